/*
 * All user actions and completions are handled in receiveEvent. Each PIN, PIN2 or FDN action opens
 * a GSMSecurityPrompts flow with a completion event aimed at this window. Those completions, and
 * the SIM-ready notification, all call updateWindowState, which rereads SIM status, PIN and FDN
 * state to choose the visible button set. SIM-ready registration follows the window: it is made in
 * onShow and removed in onHide. SIM contacts and FDN settings open in other apps over IPC; the FDN
 * reply decides whether the launcher returns here.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.system.Hardware;
import danger.system.phone.GSMSecurity;
import danger.system.phone.GSMSecurityPrompts;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.GroupBox;
import danger.ui.ScrollView;
import danger.ui.View;
import danger.util.StringUtils;

/**
 * Controls the module that allows users to lock or unlock the SIM card, modify
 * the SIM PIN, and launch the contacts application to access SIM contacts.
 */
final public class SIMCenterWindow extends ModuleWindow implements LauncherResources,
    LauncherResourceEvents
{

    static final public ModuleWindow createAndShow()
    {
        // The cast assumes screen 76 decodes to this class.
        SIMCenterWindow window = (SIMCenterWindow)(Launcher.sMe.getResources()
                .getScreen(76));
        window.show();
        return window;
    }


    public final void onDecoded()
    {
        addPrefsMenu( 1 );
        
        mSlGroupbox = (GroupBox)this.getDescendantWithID(11);
        
        mSIM_PINActivatedButtons = (Container)this.getDescendantWithID(7);
        mSIM_PINDeactivatedButtons = (Container)this.getDescendantWithID(8);
        mSIM_PINLockedButtons = (Container)this.getDescendantWithID(10);
        mButton_UnlockPIN = (Button)this.getDescendantWithID(9);
		mViewSIMContactsButton = (Button) this.getDescendantWithID(3);

		// remove FDN component if the service is not allocated to us
		if( !Hardware.getPhoneInterface().isSIMServiceAllocated( 2 ) )
		{
			View fdnPane = this.getDescendantWithID(15);
			ScrollView v = (ScrollView)fdnPane.getParent();
			v.removeChild(fdnPane);
			v.calcBottom();
		}

        // Focus is dropped and taken again after the button sets are chosen.
        updateWindowState();
        loseFocus();
        takeFocus( true );
    }


    protected final void onShow()
    {
        // The flag stops duplicate registration on repeated shows; onHide unregisters and clears
        // it.
        if ( !mRegisteredForSIMReady )
        {
            Hardware.getPhoneInterface().registerForSIMReady( this, kEvent_OnSIMReady );
            mRegisteredForSIMReady = true;
        }

        super.onShow();
    }


    protected final void onHide()
    {
        Hardware.getPhoneInterface().unregisterForSIMReady( this );
        mRegisteredForSIMReady = false;

        super.onHide();
    }

    
    public final boolean receiveEvent( Event event )
    {
        switch ( event.type )
        {
            case kEvent_Hide:
                hide();
                return true;

            case kEvent_UnlockSIM:
                // The completion event lands in the shared case that refreshes the window state.
                GSMSecurityPrompts.promptForPIN( new Event( this, kEvent_OperationDone ) );
                return true;

            case kEvent_ToggleSIM_PIN_Lock:
                // Asks for the opposite of the current PIN state, so each press toggles it.
                GSMSecurityPrompts.setPINActive( !GSMSecurity.isPINEnabled(),
                    new Event( this, kEvent_OperationDone ) );
                return true;

            case kEvent_SIMChangePin:
                GSMSecurityPrompts.changeSIM_PIN( new Event( this, kEvent_OperationDone ) );
                return true;

            case kEvent_ViewSIMCardContacts:
    			viewSIMCardContacts();
    			return true;

    		case kEvent_ViewFDNContactList:
    		{
                IPCMessage libMsg = new IPCMessage();
                libMsg.addItem("action", "fdn-settings");
                // The telephone app's reply comes back as kEvent_ViewFDNDone, with the reply
                // IPCMessage as the event argument.
                Registrar.sendMessage("telephone", libMsg, new Event(kEvent_ViewFDNDone), this);
				Launcher.sMe.setCurrModuleWindow( null ); // don't switch to a new module in the preferences
    			return true;
    		}

    		case EVENT_CHANGE_SIMPIN2:
    			GSMSecurityPrompts.changeSIM_PIN2( new Event( this, kEvent_ChangePIN2Done ) );
    			return true;

    		case EVENT_TOGGLE_FDN_LOCK:
    			// Requests the opposite of the current FDN state; the prompt asks for PIN2.
    			GSMSecurityPrompts.setFDNActivePromptForPIN2( !Hardware.getPhoneInterface().isFDNActive(), new Event( this, kEvent_ChangeFDNActiveDone ) );
    			return true;

    		case kEvent_OnSIMReady:
    			// fall through to FDN actions handles the rest
    			
    		case kEvent_ChangeFDNActiveDone:
    		case kEvent_ChangePIN2Done:
    		case kEvent_OperationDone:
    			updateWindowState();
    			return true;

    		case kEvent_ViewFDNDone: {
    			final IPCMessage msg = (IPCMessage)event.argument;
    			// Unless the reply's response is exactly "dont-show-on-complete", the launcher
    			// makes this window current again and comes to the foreground.
    			if ( !StringUtils.equalsHandleNulls( msg.findString( "response" ), "dont-show-on-complete" ) )
    			{
    		        Launcher.sMe.setCurrModuleWindow(this);
    		        Launcher.sMe.bringToForeground();
    			}
			}
    			return true;

    		default:
    			return super.receiveEvent( event );
        }
    }

    private final void viewSIMCardContacts()
    {
    	IPCMessage libMsg = new IPCMessage();
    	libMsg.addItem("action", "view-sim-contacts");
    	Registrar.sendMessage("Contacts", libMsg, null );
    	// Marks the window so the next resume() hides it once the contacts app has been opened.
    	mHideOnResume = true;
    }

    final void resume()
    {
    	// The flag is cleared before hiding, so only the first resume after viewing contacts hides
    	// the window.
    	if ( mHideOnResume )
    	{
    		mHideOnResume = false;
    		hide();
    	}
    }

    // --------------------------------------------------------------------
    // preferences
    
    final int getPrefsSubMenuItemID()
    {
        return 13;
    }
    
    final boolean save()
    {
        return true;
    }

    final boolean revert()
    {
        return true;
    }
    
    // --------------------------------------------------------------------
    // utility

	private final void updateWindowState()
	{
		// Enable/disable FDN option
		Button enableDisable = (Button)this.getDescendantWithID(13);
		// The FDN button's title tracks the current FDN state and is refreshed on every state
		// update.
		if (Hardware.getPhoneInterface().isFDNActive())
			enableDisable.setTitle(Launcher.sMe.getString(73));
		else
			enableDisable.setTitle(Launcher.sMe.getString(65));
		
		int simState = GSMSecurity.getSIMStatus();

		// hide all the buttons up front, and show the appropriate set later
		mSIM_PINActivatedButtons.hide();
		mSIM_PINDeactivatedButtons.hide();
		mSIM_PINLockedButtons.hide();

		if ( ( simState == 20 ) 
			|| (simState == 26) )
		{
		    // SIM contacts can't be viewed in these SIM states
			mViewSIMContactsButton.disable();
		}
		else
		{
			mViewSIMContactsButton.enable();
		}
		
		// Priority order: status 20 or 26, or radio off, shows the locked set with unlock
		// disabled; status 2 or 3 shows it with unlock enabled; otherwise the PIN setting picks
		// the activated or deactivated set. Since all three sets were hidden above, exactly one is
		// shown.
		if ((		simState == 20
				||	simState == 26
			)
			||	!Hardware.isRadioEnabled()
		   )
		{
			mButton_UnlockPIN.disable();
			mSIM_PINLockedButtons.show();
		}
		else if (	simState == 2
				 || simState == 3 )
		{
			mButton_UnlockPIN.enable();
			mSIM_PINLockedButtons.show();
		}
		else
		{
			boolean lockEnabled = GSMSecurity.isPINEnabled();
			
			if ( lockEnabled )
			{
				mSIM_PINActivatedButtons.show();
			}
			else
			{
				mSIM_PINDeactivatedButtons.show();
			}
		}

		// Hiding a button set can leave focus on a hidden control, so focus moves to the first
		// descendant in that case.
		if ( !focusedDescendantIsValid() )
		{
			// ensure that one of our descendants has the focus
			setFocusToFirstDescendant();
		}

		// The group box height is fitted again because the visible button set may have changed
		// size.
		mSlGroupbox.snapHeightToChildren( 4, true );
	}

    // --------------------------------------------------------------------
	// data

    private GroupBox mSlGroupbox;
    private Container mSIM_PINActivatedButtons;
    private Container mSIM_PINDeactivatedButtons;
    private Container mSIM_PINLockedButtons;
    private Button mButton_UnlockPIN;
    private Button mViewSIMContactsButton;
    private boolean mRegisteredForSIMReady;
    private boolean mHideOnResume;

}
