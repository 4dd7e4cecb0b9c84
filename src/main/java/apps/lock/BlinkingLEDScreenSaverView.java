/*
 * Keyguard screen saver that drives the beacon from a profile chosen by device state. Event -15,
 * registered in the constructor, triggers update only while the view is visible. update picks the
 * low-battery, pending or default profile and installs it only when it differs from the last one.
 * onEnter clears the LCD constraint, refreshes the profile and starts the beacon with minute
 * tracking off; onExit sets the constraint again, stops the beacon and restores minute tracking.
 */
package apps.lock;

import danger.app.Application;
import danger.app.Event;
import danger.lock.CustomScreenSaverView;
import danger.lock.SystemLockManager;
import danger.system.BatteryMonitor;
import danger.system.BeaconManager;
import danger.system.BeaconProfile;
import danger.system.Clock;
import danger.ui.Pen;

/*
 * Handles the behavior of the default screen saver mode for the keyguard.
 */
public class BlinkingLEDScreenSaverView extends CustomScreenSaverView
{
    /**
     * Last installed profile; null until the first update.
     */
    BeaconProfile	mProfile;

    public boolean receiveEvent(Event event) {
        switch (event.type) {
        
            // Consumed even when hidden, so the superclass never sees it.
            case -15:
                if (isVisibleOnScreen())
                    update();
                return true;
            default:
                return super.receiveEvent(event);
        }
    }
    
    public void paint(Pen g)
    {
        clear(g);
    }
    
    public void update() 
    {
        BeaconProfile	profile;
        
        // 2: battery low, 1: something pending, 0: default keyguard profile
        if (BatteryMonitor.isBatteryLow())
            profile = SystemLockManager.getBeaconProfile(2);
        else if (SystemLockManager.isAnythingPending())
            profile = SystemLockManager.getBeaconProfile(1);
        else
            profile = SystemLockManager.getBeaconProfile(0);
        
        // Reference comparison: an unchanged profile skips reinstalling and updating the beacon.
        if (profile != mProfile) 
        {
           BeaconManager.installProfile(profile);
           BeaconManager.update();
           
           mProfile = profile;
        }
    }
    
    public void onEnter() 
    {
        SystemLockManager.clearLCDConstraint();
    
        update();
        BeaconManager.start();
        Clock.setTrackMinutes(false);
    }

    public void onExit() 
    {
        SystemLockManager.setLCDConstraint(this.getClass().getName()+"_onExit");
    
        BeaconManager.stop();
        Clock.setTrackMinutes(true);
    }

    public BlinkingLEDScreenSaverView() 
    {
        Application.registerForEvent(this, -15);
    }
}
