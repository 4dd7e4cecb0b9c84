/*
 * Trackball preferences screen, decoded from launcher screen resource 141, with two speed sliders
 * and a clicks checkbox. onDecoded looks up the controls by id and snapshots the current hardware
 * settings. revert, which createAndShow calls before showing, copies that snapshot back into both
 * the controls and the hardware. Each control event is applied to the hardware at once, and
 * restoreDefaults sets both speeds to 4 with clicks allowed.
 */
package apps.launcher;

import danger.app.Event;
import danger.system.Hardware;
import danger.ui.CheckBox;
import danger.ui.Slider;

public final class TrackballWindow extends ModuleWindow {

    /**
     * Values read from the hardware in onDecoded; revert restores from these, so they must be set
     * before revert runs.
     */
    int      mOriginalVerticalSpeed;
    int      mOriginalHorizontalSpeed;
    boolean  mOriginalClicksAllowed;
    
    Slider   mVerticalSpeedSlider;
    Slider   mHorizontalSpeedSlider;
    CheckBox mAllowTrackballClicksBox;
    
 
    public static final  TrackballWindow createAndShow() {
        TrackballWindow s;
        s = (TrackballWindow)Launcher.sMe.getResources().getScreen(141, null);  
        s.revert();
        s.show();
        return s;
    }
    
    public final void onDecoded() {
        addPrefsMenu(1);
        
        mVerticalSpeedSlider = (Slider) (Object) getDescendantWithID(1);
        mHorizontalSpeedSlider = (Slider) (Object) getDescendantWithID(2);
        mAllowTrackballClicksBox = (CheckBox) getDescendantWithID(3);

        mOriginalVerticalSpeed   = Hardware.getTrackballVerticalSpeed();
        mOriginalHorizontalSpeed = Hardware.getTrackballHorizontalSpeed();
        mOriginalClicksAllowed   = Hardware.getTrackballClicksAllowed();

        setupRestoreMenu();
    }
    
    final int getPrefsSubMenuItemID() {
        return 15;
    }
    
    public final boolean receiveEvent(Event e) {
        
        switch (e.type) {
            case EVENT_VERTICAL_SPEED:
                // Applied immediately; only revert or restoreDefaults undoes it.
                Hardware.setTrackballVerticalSpeed(mVerticalSpeedSlider.getValue());
                return true;
                
            case EVENT_HORIZONTAL_SPEED:
                Hardware.setTrackballHorizontalSpeed(mHorizontalSpeedSlider.getValue());
                return true;
            
            case EVENT_ALLOW_TRACKBALL_CLICKS:
                // A box value of 1 means checked; any other value turns clicks off.
                Hardware.setTrackballClicksAllowed(mAllowTrackballClicksBox.getValue() == 1);
                return true;
            
            default:
                return super.receiveEvent(e);
        }
    }

    final boolean revert() {
        mVerticalSpeedSlider.setValue(mOriginalVerticalSpeed);
        mHorizontalSpeedSlider.setValue(mOriginalHorizontalSpeed);
        // The checkbox takes 1 or 0 rather than a boolean.
        mAllowTrackballClicksBox.setValue(mOriginalClicksAllowed ? 1 : 0);
        Hardware.setTrackballVerticalSpeed(mOriginalVerticalSpeed);
        Hardware.setTrackballHorizontalSpeed(mOriginalHorizontalSpeed);
        Hardware.setTrackballClicksAllowed(mOriginalClicksAllowed);
        return true;
    }

    /*
     * Show the restore defaults alert
     */
    final void askRestoreDefaults() {
        showRestoreDefaultsAlert(70);
    }

    /*
     * Callback from restore defaults alert
     */
    final void restoreDefaults() {
        // Controls and hardware are set together so the screen keeps matching the device.
        mVerticalSpeedSlider.setValue(4);
        mHorizontalSpeedSlider.setValue(4);
        mAllowTrackballClicksBox.setValue(1);
        Hardware.setTrackballVerticalSpeed(4);
        Hardware.setTrackballHorizontalSpeed(4);
        Hardware.setTrackballClicksAllowed(true);
    }
}
