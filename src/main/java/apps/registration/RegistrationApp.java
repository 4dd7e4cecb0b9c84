package apps.registration;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.Timer;
import danger.internal.DangerLicenseWindow;
import danger.internal.TimeZone;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.io.ServiceObjects.CreateAccountInfo;
import danger.io.ServiceObjects.CreateAccountResult;
import danger.system.Authentication;
import danger.system.Clock;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.util.MetaStrings;

import java.io.IOException;

public class RegistrationApp extends Application implements RegistrationCommands, RegistrationStates, RegistrationResources, Runnable
{
    //public static api
    
    /** Return the localized string for the specified ID, using the language the RegistrationApp was launched with, if any. */
    static public String getAppString( int id )
    {
        if ( sLocale == null )
            return sInstance.getString( id );
        else
            return sInstance.getLocaleString( sLocale, id );
    }
    
    //event callbacks (public w/ internal use)
    
    
    public void resume()
    {
        // When a license window is in front it is shown again instead of the registration window,
        // so resuming does not hide the license the user was reading.
        if ( getFrontWindow() instanceof DangerLicenseWindow )
            getFrontWindow().show();
        else
            mWindow.show();
        // SysApp is told registration is active only while this app is in front; suspend clears it
        // again.
        SysApp.setInRegistration( true );
    }
    
    
    public void suspend()
    {
        SysApp.setInRegistration( false );
    }
    
    
    public void exit( boolean force )
    {
        mWindow.hide();
        // The force flag is ignored; every exit hides the window and returns to the launcher.
        returnToLauncher();
    }
    
    
    public boolean receiveEvent( Event event )
    {
        switch (event.type)
        {
        case kCmd_ReturnToRegistration:
            
            // Relaunching the registration bundle and resuming it brings registration back after
            // the phone app was opened from a panel.
            Bundle bundle = Registrar.getRegistrationBundle();
            launchApp( bundle );
            bundle.resume();
            
            return true;
        
        case kCmd_FinishRegistration:
        
            finishRegistration();
            return true;
            
        case kCmd_FinishWithRoamingCheck:
        
            finishWithRoamingCheck();
            return true;
        
        case kCmd_CreateAccount:
        {
            // The argument must be a CreateAccountInfo; any other type throws ClassCastException
            // here.
            CreateAccountInfo info = (CreateAccountInfo) event.argument;
            createAccount( info );
            return true;
        }
        
        case kCreateAccountResult:
        
            handleCreateAccountResult( event );
            return true;
        
        // Event type -26 cancels an account creation in progress through the Service.
        case -26:
            Service.cancelCreateAccount();
            return true;
        
        default:
        
            return super.receiveEvent( event );
        }
    }
    
    
    /** @internal */
    public void handleCreateAccountResult( Event event )
    {
        // The worker has finished; a new worker may start once this result is handled.
        mThread = null;
        // event.what holds the result code from the worker thread, either a Service result or one
        // of the local failure codes below.
        switch (event.what)
        {
        case kSuccess:
        {
            // The submitted account details are saved to Settings only on success or when the user
            // already has an account.
            Settings.setUserName      ( mAccountInfo.getUsername () );
            Settings.setPassword      ( mAccountInfo.getPassword () );
            Settings.setUserFirstName ( mAccountInfo.getFirstName() );
            Settings.setUserLastName  ( mAccountInfo.getLastName () );
            
            mWindow.setState( kSuccessState );
            break;
        }
        case kUsernameReserved:
        case kUsernameExists:
        {
            mWindow.setState( kSuggestUsernameState );
    
            // The cast is valid only because setState has just made the suggest-username panel
            // current, so setState must come first.
            SuggestUsernamePanel currentPanel = (SuggestUsernamePanel) mWindow.GetCurrentPanel();
            // The argument is always the CreateAccountResult here, because a Service result code
            // is set together with the result object.
            CreateAccountResult  result       = (CreateAccountResult ) event.argument;      
    
            String thestr = result.GetSuggestedUsernames();
    
            currentPanel.setUsernameList(thestr);
            
            break;
        }
        case kUserHasAccount:
        {
            Settings.setUserName      ( mAccountInfo.getUsername () );
            Settings.setPassword      ( mAccountInfo.getPassword () );
            Settings.setUserFirstName ( mAccountInfo.getFirstName() );
            Settings.setUserLastName  ( mAccountInfo.getLastName () );
            
            mWindow.setState( kUseExistingAccountState );
            break;
        }
        default:
        {
            // Every other code, including the local exception codes from run, shows the failure
            // panel with that code.
            mWindow.setState( kFailedState );
            // set the panel's error code
            FailurePanel currentPanel = (FailurePanel) mWindow.GetCurrentPanel();
            currentPanel.setErrorCode( event.what );
            break;
        }
        }
        
        if ( mPendingInfo != null )
        {
            CreateAccountInfo next = mPendingInfo;
            mPendingInfo = null;
            createAccount( next );
        }
    }

    public void finishRegistration()
    {
        // The time zone comes from mAccountInfo, so this must run only after createAccount has
        // stored it.
        Authentication.registrationFinished();
        // Set the time zone from the account info.
        TimeZone.setDefault( mAccountInfo.getTimeZoneID() );
        Clock.update();
        // return to the launcher
        exit( true );
    }
    
    public void finishWithRoamingCheck()
    {
    	// The roaming alert is shown only when the phone is roaming and data roaming is enabled;
    	// otherwise registration finishes directly.
    	if (Hardware.getPhoneInterface().isRoaming() && 
    			Settings.isDataRoamingEnabled()) {
    		AlertWindow alert = getResources().getAlert(91, this);
    		alert.setMessageFormatText(MetaStrings.get(3));
    		alert.show();
    	} else {
    		finishRegistration();
    	}
    }
    
    /** @internal */
    public void createAccount( CreateAccountInfo info )
    {
        // A new worker starts only when none is running; a request made while busy is kept and
        // sent after the running call's result has been handled.
        
        // mThread is cleared when the worker's result is handled, which allows the next
        // request.
        if ( mThread == null )
        {
            mAccountInfo = info;
            mThread = new Thread(this, "RegistrationWorker");
            mThread.start();
        }
        else
            mPendingInfo = info;
    }
    
    /** The createAccount Service call can take a long time, so this work
        is done in a thread, with a timeout timer running while it is in
        progress.  The result is sent back to the app as an event. */
    public void run()
    {
        // The timeout timer runs for 300000 ms, which is five minutes.
        mTimeoutTimer = new Timer(300000);
        mTimeoutTimer.start();
        
        Event event = new Event(sInstance, kCreateAccountResult);
        // This stays 1 (kSuccess) only if no exception occurs and it is not overwritten below.
        event.what = 1; // success in default case
        
        try
        {
            CreateAccountResult result = new CreateAccountResult();
            
            Service.createAccount( mAccountInfo, result );
            
            event.what     = result.GetResult();
            // The argument is set only when the Service call returns, so failure events carry no
            // result object.
            event.argument = result;
        }
        catch ( NoServiceException exception )
        {
            event.what = kNoServiceExceptionFailure;
        }
        catch ( IOException  exception )
        {
            event.what = kIOExceptionFailure;
        }
        catch ( Exception e )
        {
            event.what = kGeneralExceptionFailure;
        }
        
        mTimeoutTimer.stop();
        mTimeoutTimer = null;
        // The thread reference is cleared when the event is handled, so a createAccount triggered
        // by the result can start a new worker.
        sInstance.sendEvent( event );
    }
    
    /** For getAppString */
    static RegistrationApp sInstance;
    /** For getAppString */
    private static String sLocale;
    
    /**
     * kCreateAccountResult is the event type the worker thread posts back to the app.
     */
    static final int kCreateAccountResult       = 3000;
    
    static final int kSuccess                   = 1;
    /**
     * kUserHasAccount is a positive success-like code, handled separately from the negative
     * Service errors.
     */
    static final int kUserHasAccount            = 100;

    //These are the return values from the Service call
    static final int UNKNOWN_ERROR            = -1;
    static final int kUsernameExists          = -2;
    static final int kDeviceAlreadyRegistered = -3;
    static final int kSIMIDAlreadyExists      = -4;
    static final int kSIMIDInvalid            = -5;
    static final int kUsernameReserved        = -6;
    static final int kMSISDNAlreadyInUse      = -7;
    //local error values
    static final int kNoServiceExceptionFailure = -100;
    static final int kIOExceptionFailure = -101;
    static final int kGeneralExceptionFailure = -102;

    private RegistrationWindow mWindow;
    private Timer              mTimeoutTimer;
    private CreateAccountInfo  mAccountInfo;
    private CreateAccountInfo  mPendingInfo;
    private Thread             mThread;
    
    //constructors
    
    
    public RegistrationApp()
    {
        // initialize the static app instance to this instance.
        sInstance = this;
        
        // The registration screen resource must be a RegistrationWindow, or this cast fails.
        mWindow = (RegistrationWindow) getResources().getScreen( kRegistrationScreenID );
    }
    
} // class RegistrationApp
