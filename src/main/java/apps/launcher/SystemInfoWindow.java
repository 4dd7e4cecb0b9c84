/*
 * Launcher window that shows one full-size SystemInfoView and adds key shortcuts and two erase
 * events. The constructor builds and focuses the view, and createAndShow then shows the window.
 * The shortcuts cover a view mode toggle, network audio feedback, diagnostics, a DNS module switch
 * and two alerts. Other keys and events go to ModuleWindow.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.audio.Meta;
import danger.system.Config;
import danger.system.Settings;
import danger.util.DEBUG;

final class SystemInfoWindow extends ModuleWindow
                             implements LauncherResources, ResourceIDs, LauncherResourceEvents
{

    private SystemInfoView mView;

    public static final ModuleWindow createAndShow() {
        ModuleWindow	w = new SystemInfoWindow();
            
        w.show();
        return w;
    }
    
    final int getPrefsSubMenuItemID() {
        return 1;
    }    
    
    /**
     * Both erase events return true after clearing, so ModuleWindow never sees them; any other
     * event type goes to the superclass.
     */
    public final boolean receiveEvent(Event event) {
        switch (event.type) {

            case kEvent_EraseFlash:
                /*
                 * Zero the prefs database.
                 */
                Settings.clear();
                return true;
    
            case kEvent_EraseSignInInfo:
                Settings.clearAuthenticationInfo();
                return true;
    
            default:
                return super.receiveEvent(event);
        }
    }
    
    public final boolean eventShortcut(char code, Event event) {
        // A code below 1 (the null character) returns false at once, bypassing both the switch and
        // the superclass.
        if (code < 1) {
            return false;
        }
    
        switch (code) {
            case 'm': {
                /*
                 * Toggle between the main view and the memory view.
                 */
            	mView.ToggleMode();
                return true;
            }
            case 'i' : {
                 // The 'i' toggle acts only when network audio feedback is enabled: it plays a
                 // sound chosen by the current state, then stores the opposite state. When
                 // feedback is disabled it breaks out, so the key falls through to ModuleWindow.
                 boolean  enabled = Settings.getNetworkAudioFeedbackEnabled();
               	 if (enabled) {
                          boolean  on = Settings.getNetworkAudioFeedback();
                          if (on) {
                               Meta.play(0x70000064);
                          }else{
                               Meta.play(0x70000067);
                          }
                          Settings.setNetworkAudioFeedback(!on);
                        	return true;
                        }
                       
                        break;
            }    
            case 'D': {
                /*
                 * Run the hidden diagnostics application
                 */
                 Bundle bundle = Bundle.findByClassName("apps.diags.Diags");
                 
                 // A NullPointerException here, for example when no bundle matched the class name,
                 // is only logged; the key counts as handled either way.
                 try {
                    	Registrar.bringToForeground(bundle);
                 }catch(NullPointerException np) {
                    	DEBUG.p("Could not run the diagnostics tool.");
                 }	
                 return true;
            }
            case 'N': {
                /*
                 * New user shortcut
                 */
                if (!Config.hasOption("external"))
                    Launcher.sMe.sendEvent(new Event(kEvent_SwitchToDNSModule));
                    
                // Returns true even when the external option suppresses the switch, so the key is
                // still consumed.
                return true;
            }
            case 'X': {
                Launcher.sMe.showAlert(211, this);                
                return true;
            }
            case 'R': {
                Launcher.sMe.showAlert(212, this);
                return true;
            }
        
            default:
                break;
        }

        return super.eventShortcut(code, event);
    }
    
    

    
    public SystemInfoWindow() {
        setTitle(Launcher.sMe.getString (159));
        setIcon(Launcher.sMe.getBitmap(25));

        mView = new SystemInfoView();
        mView.setPosition(0, 0);
        mView.setActualSize(getWidth(), getHeight());
        mView.show();
        addChild(mView);
        setFocusedChild(mView);
       
        setupMinimalMenu();
    }
}
