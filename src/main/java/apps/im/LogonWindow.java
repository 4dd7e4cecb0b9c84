/*
 * Sign-on screen. init fills the name, password and save box from IMPrefs, and
 * SetFocusAndButtonState enables the sign on button only when both fields hold text. SignOn turns
 * that button into a cancel button, shows the progress bar driven by a repeating timer, disables
 * the input widgets and posts event 11 to the application. Reset undoes all of this. It runs after
 * a cancel here and can be called by the application. receiveEvent also handles the saved screen
 * name menu, the password saving checkbox, account and privacy alerts that open URLs, and settings
 * events forwarded to the application.
 */
package apps.im;

import danger.app.Event;
import danger.app.Timer;
import danger.io.Service;
import danger.net.URL;
import danger.net.URLException;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.LabeledGrid;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PasswordTextField;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.ProgressBar;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.TextField;

public class LogonWindow extends ScreenWindow
	implements IMResources, IMCommands, IMNetworkEvents, IMEvents
{
	// variables
	private MenuItem mConversationMenuItem;
	EditText mScreenNameField;
	Button mScreenNameMenuButton;
	PasswordTextField mPasswordField;
	LabeledGrid mLabeledGrid;
	CheckBox mSaveButton;
	Button mSignOnButton;
	ProgressBar mStatusBar;
	/**
	 * Static, so it is shared by every LogonWindow; init assigns it, and adjustActionMenuState,
	 * paint and the event handlers all use it, so init must run before any of them.
	 */
	static private IM mApp;
	Timer mTimer;
	Menu mScreenNameMenu;
	RemoveNamesWindow mRemoveNamesWindow;
	AlertWindow mNewAccountWindow;

	/**
	 * Data value of a kCmd_PrivacyPolicy event that asks for the alert; kCmd_GotoPrivacyPolicyURL
	 * is the other value handled, which opens the policy page.
	 */
	final static int kCmd_ShowPrivacyPolicyAlert = 0;
	AlertWindow mPrivacyPolicyWindow;


	// construction/destruction
	public static LogonWindow create( IM inApp )
	{
		LogonWindow window;

		// get the dialog from the resources
		window = (LogonWindow)inApp.getResources().getScreen( 120 );
		// init writes into the widget fields that onDecoded caches, so it only works once those
		// fields have been assigned.
		window.init( inApp );

		return window;
	}


	// callbacks
	public void onDecoded()
	{
		Menu actionMenu = getActionMenu();
		
		/** Menu items */
		mConversationMenuItem = actionMenu.getItemWithID( 1 );
		
		mScreenNameField = (TextField) getDescendantWithID( 2 );
		mScreenNameMenuButton = (Button) getDescendantWithID( 1 );
		mLabeledGrid = (LabeledGrid) getDescendantWithID( 4 );
		mPasswordField = (PasswordTextField) getDescendantWithID( 3 );
		mSaveButton = (CheckBox) getDescendantWithID( 5 );
		mSignOnButton = (Button) getDescendantWithID( 6 );
		mStatusBar = (ProgressBar) getDescendantWithID( 7 );
	}
	
	
	// protocol
	public void init( IM inApp )
	{
		String name, password;
		
		name = IMPrefs.GetLastScreenName();
		password = IMPrefs.GetLastPassword();
		mApp = inApp;
		
		mScreenNameField.setText( name );
		mPasswordField.setText( password );

		// The save box is checked only when the remembered password is non-empty; both null and ""
		// leave it unchecked.
		if( password != null )
			mSaveButton.setValue( (password.length() > 0) ? 1 : 0 );			
		else
			mSaveButton.setValue( 0 );			
	}
	
    public final void adjustActionMenuState( Menu m )
    {
		// The old submenu is dropped before AddChatMenuItems fills the item again, so each
		// adjustment starts from an empty item.
		mConversationMenuItem.removeSubMenu();
		mApp.AddChatMenuItems( mConversationMenuItem );
			
        super.adjustActionMenuState( m );
    }

	public void show()
	{
		super.show();
		// Focus and button state are set after the window is shown, so the first empty field gets
		// focus on every show.
		SetFocusAndButtonState();
	}

	public boolean receiveEvent( Event inEvent )
	{
		switch( inEvent.type )
		{
		    case kCmd_SignOn: // sign on
				SignOn();
				break;

			// SignOn points the sign on button at this event while connecting. It marks the logoff
			// as manual, cancels the reconnect timer, sends a transaction with command -510 and
			// resets the window. Passing false keeps whatever the user typed.
			case 15: // abort sign on
			{
				IMTransaction transaction = new IMTransaction();
			
				IM.mManualLogoff = true;
				mApp.LogonReconnectTimerCancel();
                transaction.mCommand = -510;
                Service.send( transaction );
				Reset( false );
				break;
			}
			
			// Sent by mTimer, which SignOn creates to repeat every 250 ms, so the progress bar
			// steps four times a second until Reset stops the timer.
			case -26: // timer ping
				mStatusBar.advanceState();
				mStatusBar.invalidate();
				break;
				
			case kCmd_ShowScreenNameMenu: // show screen name menu
			{
				String screenName = mScreenNameField.toString();
				String screenNames[] = IMPrefs.GetUserNames();
				Point p = new Point( 0, 0 );
				
				// A fresh menu is built on every press, so it always lists the names currently
				// saved in IMPrefs.
				mScreenNameMenu = new Menu( "" );

				/** position the menu at the left edge of the View */
				p = mScreenNameMenuButton.localToGlobal( p );
				
				mScreenNameMenu.setPosition( p.h, p.v );

				// The new account item is always present; the dividers, saved names and removal
				// item are added only when at least one name is saved.
				mScreenNameMenu.addItem( mApp.getString( 135 ), kCmd_NewAccount, 0, null, this );
				
				if( screenNames != null && screenNames.length > 0 )
				{
					mScreenNameMenu.addDivider();

					for( int i = 0;	i < screenNames.length; i++ )
					{
						// Each item carries its array index as event data, and event 20 indexes a
						// fresh GetUserNames with it, so the saved list must not change between
						// opening the menu and picking. The name already in the field is marked
						// and disabled.
						MenuItem item = mScreenNameMenu.addItem( screenNames[i], 20, i, null, this );					
						boolean isSelectedScreenName = screenName.equals( screenNames[i] );
						item.setMarked( isSelectedScreenName );
                        item.setEnabled( ! isSelectedScreenName );					
					}

					mScreenNameMenu.addDivider();
		 			mScreenNameMenu.addItem( mApp.getString( 116 ), 21, 0, null, this );
		 		}
		 		
				mScreenNameMenu.setWindow( this );
				mScreenNameMenu.enterMenu();
				break;
			}
			
			case 20: // screen name picked from the menu
			{
				String screenNames[] = IMPrefs.GetUserNames();
				if( screenNames != null )
				{
					// Picking the second item sends data 1, so screenNames[1] and its stored
					// password fill the fields, and the save box is checked only if that password
					// is non-empty.
					String savedPW = IMPrefs.GetPassword( screenNames[inEvent.data] );
					mScreenNameField.setText( screenNames[inEvent.data] );
					mPasswordField.setText( savedPW );
				
					mSaveButton.setValue( (savedPW.length() > 0) ? 1 : 0 );			
				}
				SetFocusAndButtonState();
				break;
			}
			
			case 21: // remove names
				mRemoveNamesWindow = RemoveNamesWindow.create( mApp );
				mRemoveNamesWindow.show();
				break;
				
		 	case kCmd_SavePassword: // save password
			{
				String name = mScreenNameField.toString();
				String password = "";
				
				// When the box is unchecked, "" is saved as the password, which replaces any
				// stored password for this name. The last password is written even when the name
				// is empty.
				if( mSaveButton.getValue() == 1 )
					password = mPasswordField.toString();
				
				if( name.length() > 0 )
					IMPrefs.SetPassword( name, password );
		   			
				IMPrefs.SetLastPassword( password );		
				return true;
	   		}
			
			case kCmd_UpdateButtonState: // text changed
			{
				// Same test as ScreenNameAndPasswordAvailable, but it leaves focus where it is so
				// typing is not interrupted.
				if( mScreenNameField.length() > 0 && mPasswordField.length() > 0 )
					mSignOnButton.enable();					
				else
					mSignOnButton.disable();
				return true;
			}
			
			case kCmd_NewAccount: // new account
			{
				mNewAccountWindow = mApp.getAlert( 188, this );
				mNewAccountWindow.show();
				break;
			}
			
			case kCmd_NewScreenName: // new account alert confirmed
				mNewAccountWindow.hide();
 				
				// A URLException is swallowed, so a failed navigation leaves the user on this
				// screen with no message.
				try
				{
					URL.gotoURL( IMPrefs.GetNewAccountURL() );
				}
				catch( URLException ue )
				{
				}
				break;
				
			case kCmd_ForgotPassword: // forgot password
				try
				{
					URL.gotoURL( IMPrefs.GetForgotPasswordURL() );
				}
				catch( URLException ue )
				{
				}
				return true;
			
			case kCmd_PrivacyPolicy: // privacy policy
				switch(	inEvent.data )
				{
					case kCmd_ShowPrivacyPolicyAlert:
						mPrivacyPolicyWindow = mApp.getAlert( 215, this );
						mPrivacyPolicyWindow.show();
						break;

					case kCmd_GotoPrivacyPolicyURL: // view privacy policy
						// Hides the alert that the other branch created, so that branch must have
						// run earlier in this window's life.
						mPrivacyPolicyWindow.hide();
						try
						{
		    	    		URL.gotoURL( IMPrefs.GetPrivacyPolicyURL() );
						}
						catch( URLException ue )
						{
						}
						break;
				}
				return true;

			// Settings requests are passed straight to the application as new events.
			case EVENT_GENERAL_SETTINGS:
				new Event( mApp, EVENT_GENERAL_SETTINGS ).sendToTarget();
				return true;

			case EVENT_ADVANCED_SETTINGS:
				new Event( mApp, EVENT_ADVANCED_SETTINGS ).sendToTarget();
				return true;

			// Cases that end in break still reach the superclass after the switch; cases that
			// return true stop here.
			default:
				return( super.receiveEvent( inEvent ) );
		}
		
		return( super.receiveEvent( inEvent ) );
	}


	public boolean eventShortcut( char inChar, Event inEvent)
	{
		switch( inChar )
		{
			case '\r':
				// The Return shortcut is only active when IM.m3leet is true; otherwise control
				// falls into default and the superclass handles the key. The visible status bar
				// blocks the change while a sign on is in progress, but Return is still consumed.
				if( IM.m3leet == true )
				{
					if( ! mStatusBar.isVisible() )
					{
						// Cycles IM.mClassID 53 to 54 to 61 and back to 53; any other value also
						// goes to 53. The button title changes to match.
						if( IM.mClassID == 53 )
						{
							IM.mClassID = 54;
							mSignOnButton.setTitle( "Connect to Jabber" );
						}
						else if( IM.mClassID == 54)
						{ 
							IM.mClassID = 61;
							mSignOnButton.setTitle( "Connect to Say2" );
						}
						else
						{
							IM.mClassID = 53;
							mSignOnButton.setTitle( "Connect to AIM" );
						}
						
						// The button is sized to the bold title width plus 12 by 16 pixels, then
						// moved so its right edge sits 3 pixels inside the window.
						mSignOnButton.setSize( Font.findBoldSystemFont().getWidth( mSignOnButton.getTitle() ) + 12, 16 );
						mSignOnButton.setLeft( getWidth() - mSignOnButton.getWidth() - 3 );
						mSignOnButton.invalidate();
						invalidate();
					}

					return true;
				}				
				
			default:
				break;
		}
		
		return( super.eventShortcut( inChar, inEvent ) );
	}


	public boolean eventWidgetUp( int inWhichWidget, Event event )
	{
		switch( inWhichWidget )
		{
			// Both widget codes leave the application and return to the launcher.
			case -20:
			case -3:
				getApplication().returnToLauncher();
				return true;

			default:
				return( super.eventWidgetUp( inWhichWidget, event ) );
		}
	}


	// drawing
	public void paint( Pen p )
	{
		Rect r;

		r = getBounds();
		// Each repaint records this window as the active IM window.
		mApp.SetActiveIMWindow( this );

		//draw background
		clear( p );

		// The rounded background stops 3 pixels above the bottom edge.
		r.bottom -= 3;
		
        p.setColor( mStyle.getColor( 28 ) );
        p.fillRoundRect( r, 12, 12 );

		//draw bitmap
		p.drawBitmap( 8, 15, mApp.getBitmap( 25 ) );

		//draw children
		paintChildren( p );			

		//draw field border
        r.top = mLabeledGrid.getTop() - 4;
        r.bottom = mSaveButton.getTop() + mSaveButton.getHeight() + 4;
        r.left += 4;
        r.right -= 4;

        p.setColor( mStyle.getBackgroundColor( true, false ) );
        p.drawRoundRect( r, 4, 4 );
	}


	// utilities
	final void EnableWidgets()
	{
		mScreenNameField.enable();
		mScreenNameMenuButton.enable();
		mPasswordField.enable();
		mSaveButton.enable();
		mLabeledGrid.enable();
	}
	
	
	final void DisableWidgets()
	{
		mScreenNameField.disable();
		mScreenNameMenuButton.disable();
		mPasswordField.disable();
		mSaveButton.disable();
		mLabeledGrid.disable();
	}


	final void ResetToLastScreenName()
	{
		String name, password;
		boolean usingKeychain;
		
		name = IMPrefs.GetLastScreenName();
		// With no remembered name, the fields keep their current contents.
		if( name != null && name.length() > 0 )
		{
			mScreenNameField.setText( name );

			password = IMPrefs.GetPassword( name );
		
			// A null or empty stored password counts as not remembered. The box is then unchecked
			// and the password field cleared.
			usingKeychain = (password != null) ? (password.length() > 0) : false;
			mSaveButton.setValue( (usingKeychain == true) ? 1 : 0 );

			if( usingKeychain == true )
				mPasswordField.setText(	password );
			else
				mPasswordField.setText( "" );
		}
	}
	
	
	/**
	 * Reverses SignOn: it re-enables the widgets, restores the sign on title and event, stops the
	 * ping timer and hides the progress bar. Passing true also reloads the last screen name and
	 * its stored password.
	 */
	final void Reset( boolean resetLogonInfo )
	{
		EnableWidgets();
		
		mSignOnButton.setTitle( mApp.getString( 133 ) );
		mSignOnButton.setEvent( this, kCmd_SignOn );

		if( mTimer != null )
			mTimer.stop(); //turn off ping timer
			
		mStatusBar.hide(); //turn off status progress bar

		if( resetLogonInfo == true )
			ResetToLastScreenName();

		SetFocusAndButtonState();
		invalidate();
	}


    final void SetFocusAndButtonState()
    {
		// Focus goes to the first empty field. For example, a name with an empty password disables
		// the button and focuses the password field; with both filled, the button is enabled and
		// focused.
		if( mScreenNameField.length() == 0 )
		{
    	    mSignOnButton.disable();
    	    setFocusedDescendant( mScreenNameField );
    	}
    	else if( mPasswordField.length() == 0 )
    	{
       		mSignOnButton.disable();
       		setFocusedDescendant( mPasswordField );
       	}
       	else
       	{	
       		mSignOnButton.enable();
       		setFocusedDescendant( mSignOnButton );
       	}
	}


	boolean ScreenNameAndPasswordAvailable()
	{
		return( (mScreenNameField.length() > 0) && (mPasswordField.length() > 0) );
	}
	
	
	String GetScreenName()
	{
		return( mScreenNameField.toString() );
	}
	
	
	String GetPassword()
	{
		return( mPasswordField.toString() );
	}
	
	
	public final void SignOn()
	{
		// Returns without any message if either field is empty.
		if( ScreenNameAndPasswordAvailable() == false )
			return;
		
		// the sign on button becomes a cancel button while connecting
		mSignOnButton.setTitle( mApp.getString( 233 ) );
        mSignOnButton.setEvent( this, 15 );

		mStatusBar.show();
		// The timer is created once and reused on later sign ons; Reset only stops it.
		if( mTimer == null )
		{
			mTimer = new Timer( 250, true, this );
		}
		mTimer.start();
		
		// The fields stay disabled for the whole connection, so the name and password read by the
		// application cannot change under it.
		DisableWidgets();
		new Event( mApp, 11 ).sendToTarget();
		invalidate();
	}
	
}
