/*
 * Supplies the behaviour every registration panel shares: routing of common commands, username and
 * password checks, a locale menu builder, and hand-off to the phone app. A panel changes screens
 * by asking its parent RegistrationWindow to switch state, and it reaches the running app through
 * RegistrationApp.sInstance, so the app must be constructed before any panel uses it. Account
 * fields gather in the static sAccountInfo, which validatePassword reads. A static flag keeps the
 * quick tour from being offered twice in one process.
 */
package apps.registration;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.io.ServiceObjects.CreateAccountInfo;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Container;
import danger.ui.Menu;
import danger.ui.MenuItem;

/** Base class for the registration panels.  Panels which use a Menu can call
    populateMenuWithLocales to fill it with the available locales.
 */
abstract class RegistrationPanel extends Container implements RegistrationCommands, RegistrationStates, RegistrationResources
{
    //static constants
    
    public static final String kRegistrationSetLocaleKey = "registration_set_locale";
    
    //event callbacks (protected)

    
    /** Handles the commands shared by all panels. */
    public boolean receiveEvent( Event event )
    {
        // The navigation and text-field hooks called here are empty in this class, so a panel
        // reacts to them only if it overrides them; unmatched types fall through to Container.
        switch ( event.type ) 
        {
            case kCmd_ShowPreviousPanel:
            {
                showPreviousPanel();
                return true;
            }
            case kCmd_ShowNextPanel:
            {
                showNextPanel();
                return true;
            }
            case kCmd_GoToEmergencyPhone:
            {
                handleEmergencyPhone();
                return true;
            }
            case kCmd_GoToSupport:
            {
                handleSupport();
                return true;
            }
            case kCmd_FinishRegistration:
            case kCmd_FinishWithRoamingCheck:
            {
                // The app's own receiveEvent acts on these two types, so the panel passes the bare
                // type on rather than handling it.
                RegistrationApp.sInstance.sendEvent( new Event(event.type) );
                return true;
            }
            case kCmd_TextFieldContentsChanged:
            {
                handleTextFieldUpdated();
                return true;
            }
            case kCmd_GoToLocalePanel:
            {
                setState(kLocaleState);
                return true;
            }
            case kCmd_RestartTutorial:
            {
                RegistrationApp app = RegistrationApp.sInstance;
                // This case only asks first; the restart itself happens on
                // kCmd_RestartTutorialConfirmed below.
                app.showAlert( kRestartTutorialAlert, this );
                return true;
            }
            case kCmd_RestartTutorialConfirmed:
            {
                showTutorial();
                return true;
            }
            case kCmd_SkipTutorial:
            {
                setState(kWelcomeState);
                return true;
            }
            default:
            {
                return super.receiveEvent( event );
            }
        }
    }

    protected static boolean needToShowLocalePanel()
   	{
    	String[] locales = ResourceDatabase.getAvailableLocales();
    	
        // The stored value defaults to 0 when it is absent, and only exactly 1 counts as a choice
        // already made.
        boolean localeAlreadySet = 
            (Settings.getIntValue(kRegistrationSetLocaleKey, 0) == 1) ? true : false;
        
        // If the alert setting indicates that the user has not made a 
        // language choice, and there is more than 1 language available
        // to choose from.
        //
        if (locales != null    &&
            locales.length > 1 &&
            !localeAlreadySet)
        {
            return true;
        }
        
        return false;
    }
    
    protected static boolean needToShowTutorial()
    {
        // Once showTutorial has run in this process, the answer is false whatever the setting
        // says.
        if ( sShowedTutorial )
            return false;
        
        final String kOptInProperty = "VIRGINHIPTOP";
        // The default is -1 when the setting is unset, and only a positive value opts in, so 0 or
        // a missing setting means no tour.
        int setting = Settings.getIntValue(kOptInProperty, -1);
        if ( setting > 0 )
            return true;
        else
            return false;
    }
    
    protected static int getQuickTourStartState()
    {
        return kQuickTourWheelPressState;
    }
    
    protected void showTutorial()
    {
        // Setting the static flag makes needToShowTutorial return false afterwards for every
        // panel.
        setState( getQuickTourStartState() );
        sShowedTutorial = true;      
    }
        
    public void showNextPanel()
    {
    } 
    
    public void showPreviousPanel()
    {
    }
      
    /** Launch the phone bundle, if any */
    public void handleEmergencyPhone()
    {
        // Without a phone bundle, this does nothing.
        Bundle bundle = Registrar.getPhoneBundle();
        
        if ( bundle != null )
        {
            // This return event travels as the argument of the system event below; when it reaches
            // RegistrationApp, the app relaunches and resumes the registration bundle.
            Event event = new Event( RegistrationApp.sInstance, kCmd_ReturnToRegistration );
            int eventType = -28;

            Application.launchApp( bundle );
            Registrar.bringToForeground( bundle );

            bundle.sysSendEvent( new Event(eventType, 0, 0, event) );
        }
    }
    
    public void handleSupport()
    {
        // This is the same hand-off as handleEmergencyPhone, differing only in the system event
        // type sent.
        Bundle bundle = Registrar.getPhoneBundle();
        
        if ( bundle != null )
        {
            Event event = new Event( RegistrationApp.sInstance, kCmd_ReturnToRegistration );
            int eventType = -42;

            Application.launchApp( bundle );
            Registrar.bringToForeground( bundle );

            bundle.sysSendEvent( new Event(eventType, 0, 0, event) );
        }
    }
  
    /** User interaction may have caused the user's input to be made available
	    for saving. */
    public void save()
    {
    }
    
    /** User interaction may have caused the user's input to be out of date
	    with the current state. */
    public void restore()
    {
    }
    
    
    public void setState( int state )
    {        
        // Panels must be children of a RegistrationWindow, because any other parent makes this
        // cast throw ClassCastException.
        RegistrationWindow window = (RegistrationWindow) getParent();
        window.setState( state );
    }

    public void showErrorAlert( int error )
    {
        // The generic alert is the default: password errors replace it with a dedicated alert,
        // while username errors keep it and supply their localized text as its message.
        int i      = kInvalidLoginAlertID;
        String str = null;
        
        switch ( error )
        {
        case kPasswordMismatch:
            i = ID_PASSWORD_MISMATCH_ALERT;
            break;
        case kPasswordLengthWrong:
            i = ID_PASSWORD_LENGTH_WRONG_ALERT;
            break;
        case kPasswordSameAsUserName:
            i = ID_PASSWORD_EQUALS_USERNAME_ALERT;
            break;
        case kUsernameInvalidChar:
            str = getAppString( kStr_UsernameInvalidChar );
            break;
        case kUsernameStartAlpha:
            str = getAppString( kStr_UsernameStartAlpha );
            break;
        case kUsernameToLong:
            str = getAppString( kStr_UsernameToLong );
            break;
        case kUsernameToShort:
            str = getAppString( kStr_UsernameToShort );
            break;
        }
        
        RegistrationApp app = RegistrationApp.sInstance;
        
        // The alert is loaded from the app's resources with the app, not this panel, as its
        // listener.
        AlertWindow alert = app.getAlert( i, app );

        // the generic alert gets the username error text as its message
        if ( i == kInvalidLoginAlertID )
            alert.setMessage( str );
        
        alert.show();
    }


    public int validateUsername( String str )
    {
        // Length is checked before charAt(0), so an empty string returns kUsernameToShort instead
        // of throwing. For example, "a" gives kUsernameToShort, a 33-character name gives
        // kUsernameToLong, and "9lives" gives kUsernameStartAlpha.
        int length = str.length();

        if ( length < 2 )
            return kUsernameToShort;
        if ( length > 32 )
            return kUsernameToLong;
        if ( Character.isLetter( str.charAt(0) ) == false )
            return kUsernameStartAlpha;
        
        return kValidField;
    }

    public int validatePassword( String str, String str2 )
    {
        // Both entries must match exactly before anything else is checked; "abc" twice then fails
        // the length test, because 3 is below 4.
        if ( str.compareTo( str2 ) != 0 )
            return kPasswordMismatch;
        
        int length = str.length();
        
        if ( length < kMinPasswordLength ||
            length > kMaxPasswordLength )
            return kPasswordLengthWrong;
        // This compares against whatever username sAccountInfo holds at the time,
        // case-sensitively, so it catches a clash only once the username has been stored there.
        if ( str.equals( sAccountInfo.getUsername() ) )
            return kPasswordSameAsUserName;

        return kValidField;
    }

    protected final void populateMenuWithLocales( Menu menu, Listener listener )
   	{
        String[] locales = ResourceDatabase.getAvailableLocales();
   		MenuItem item;
   		
        // The current locale's string is compared with each available locale code to choose the
        // item that starts selected.
        String currentLocale = Settings.getLocale().toString();

   		for ( int i = 0; i < locales.length; i++ )
   		{
   			// Each label is looked up in that entry's own locale rather than the current one.
   			String str = Strings.getLocaleString( locales[i], -2000 );
   			item = menu.addItem( str );
   			// Choosing an item sends kCmd_LocaleSelected to this panel, with the locale code as
   			// the event argument.
   			item.setEvent(this, kCmd_LocaleSelected, 0, locales[i] );
   			
            // The loop index serves as the item position, so this selection is correct only if the
            // menu was empty before the loop.
            if ( locales[i].equals(currentLocale) )
                menu.setValue( i );
   		}
   		
   		// The listener is set after all items exist, so every added item receives it.
   		menu.setListenerForAllItems( listener );
   	}
    
    /** Return the localized string with the given ID. */
    protected final String getAppString( int stringID )
   	{
   		// The app's launch locale is used when one is set; otherwise the app's default strings are
   		// used.
   		return RegistrationApp.getAppString( stringID );
   	}

    /** Return the localized string in the given locale (such as "en_us")
	    with the given ID. */
    protected final String getLocaleString( String locale, int stringID )
  	{
   		return RegistrationApp.sInstance.getLocaleString( locale, stringID );
   	}
    
   	/**
   	 * The flag is static, so it persists across panels and window states until the process ends.
   	 */
   	private static boolean  sShowedTutorial = false;
    
    //protected static members    
    protected static CreateAccountInfo sAccountInfo = new CreateAccountInfo();
    /**
     * This is captured once, when the class loads, so later locale changes are not reflected here.
     */
    protected static String            sLocale = Settings.getLocale().toString();

    /** Called when a text field in the panel is updated. */
    protected void handleTextFieldUpdated()
   	{
    }

    //constants
    
    static final int kMaxPasswordLength = 15;
    /**
     * validatePassword accepts lengths from this minimum up to kMaxPasswordLength inclusive, that
     * is 4 to 15 characters.
     */
    static final int kMinPasswordLength = 4;

    public RegistrationPanel()
    {
    }

}
