/*
 * Counts how many times the app is run while the network connection is down. validate loads that
 * count from a SettingsDB store named after the app's class, increments it and writes it back. At
 * the warning threshold it shows a warning with the remaining uses. At the error threshold it
 * shows an alert whose OK button sends EVENT_MRC_FAILED to MRCListener, which returns to the
 * launcher and suspends the app. Once the device is back online, the count is cleared if
 * mRestartOnG allows. MRCListener also registers an IPC service whose text commands dump or change
 * the thresholds and the restart flag.
 */
package apps.im;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.io.Service;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

public class MRC implements MRCStrings
{
	/**
	 * The store name includes the current app's bundle class name, so each app keeps its own retry
	 * count.
	 */
	private static final String mDSName = ("mrc." +
	    Application.getCurrentApp().getBundle().getClassName() +
        ":mrc");  
    private static final String mDSKey = "count";
    
    
    // warning must be greater than 0, error must be greater than warning
    private static int mWarningCount = 3;   // write a warning to the user
    /**
     * Both thresholds are static and can be changed at run time through the listener's warn and
     * error commands.
     */
    private static int mErrorCount   = 6;   // past this we shut ourselves down
    private static SettingsDB mDS;
    
    private static int mRetries = 0;

	
	private static MRCListener mListener;  // listener for user alerts

	public static int getWarningThreshold()
    {
        return( mWarningCount );
    }
    
	public static int getErrorThreshold()
    {
        return( mErrorCount );
    }
    
	public static int getCurrentRetryCount()
    {
        return( mRetries );
    }

    public static void validate()
    {
        final boolean mDebug = true;
        // The listener and its service registration are created on the first validate call only.
        if( mListener == null )
        {
            // set up to listen for user alerts on launch
        	mListener = new MRCListener();
        }
        if( Service.isConnectionDown() )
        {
            // check for MRC threshold cross
            mDS = new SettingsDB(mDSName);
            try
            {
                mRetries = mDS.getIntValue(mDSKey);
            }
            catch (SettingsDBException s)
            {
                mRetries = 0;
            }
            
            // The stored value is compared before the increment. A stored 6 with the default
            // threshold of 6 passes, and the alert then reports 7 uses.
            if( mRetries++ >= mErrorCount )
            {
                // display user alert and quit the app
                if( mDebug )
                    DEBUG.p( MRCListener.mServiceName + ": error threshold exceeded (" +
                        mRetries + ">=" + mErrorCount + ")" );
            	// The alert's only button is wired to EVENT_MRC_FAILED, so dismissing it shuts the
            	// app down through the listener.
            	AlertWindow erralert = new AlertWindow( mErrorTitle,
            	    StringFormat.withFormat( mErrorText, String.valueOf(mRetries) ), false, 2 );
            	Button okButton = erralert.addFrameButton( 0,
                    null, 4, 0, 0, null, '\2' );
            	okButton.setEvent( mListener, MRCListener.EVENT_MRC_FAILED );
            	erralert.show();
            }
            else if( mRetries >= mWarningCount )
            {
                if( mDebug )
                    DEBUG.p( MRCListener.mServiceName + ": warning threshold exceeded (" +
                        mRetries + ">=" + mWarningCount + ")" );
            	AlertWindow warn;
            	String grammarPolice;
            	// Chooses the wording for the remaining uses. Stored 2 becomes 3, leaving 3 and
            	// giving "3 more uses"; stored 4 becomes 5, giving "1 more use"; stored 5 becomes
            	// 6, giving "this use".
            	switch( mErrorCount - mRetries )
            	{
            	    case 0:
            	        grammarPolice = StringFormat.withFormat( mWarningText, String.valueOf(mRetries), mWarningText0 );
            	        break;
            	    case 1:
            	        grammarPolice = StringFormat.withFormat( mWarningText, String.valueOf(mRetries), mWarningText1 );
            	        break;
            	    default:
            	        grammarPolice = StringFormat.withFormat( mWarningText, String.valueOf(mRetries),
            	            StringFormat.withFormat( mWarningText2, String.valueOf(mErrorCount - mRetries )));
            	        break;
            	}
            	warn = new AlertWindow( mWarningTitle, grammarPolice, false, 2 );
            	warn.show();
            }
            else
            {
                if( mDebug )
                    DEBUG.p( MRCListener.mServiceName + ": offline retry count = " + mRetries );
            }
            // Every offline launch writes the new count, whichever message was shown.
            mDS.setIntValue( mDSKey, mRetries );
        }
        else if( mRetries != 0 )
        {
            // disable MRC
            if( MRCListener.mRestartOnG )
            {
                // reset count
                if( mDebug )
                    DEBUG.p( MRCListener.mServiceName + ": device online, MRC count reset" );
                mRetries = 0;
                // Removes the stored key, so the next offline launch reads a SettingsDBException
                // and starts again from 0.
                mDS.remove(mDSKey);
            }
            else
            {
                if( mDebug )
                    DEBUG.p( MRCListener.mServiceName + ": device online but MRC not reset, RestartOnG=" + MRCListener.mRestartOnG );
            }
        }
    }

    static class MRCListener extends Listener
    {
        static final boolean mDebug = true;
        static final int EVENT_MRC_FAILED = 666;
	    static String mServiceName;
	    static boolean mRestartOnG = true;

	    /**
	     * Handles the shutdown event from the error alert and IPC messages sent to the registered
	     * service.
	     */
	    public boolean receiveEvent( Event e )
        {
            switch( e.type )
            {
                case EVENT_MRC_FAILED:
                    DEBUG.p( "App shutdown in process" );
                    Application.getCurrentApp().returnToLauncher();
                    Application.getCurrentApp().suspend();
                    return true;
                
                case -34: // IPC data
                    // The command text is taken from the message's "usb_data" byte array; messages
                    // without it are ignored but still consumed.
                    byte[] messagedata = ((IPCIncoming)(e.argument)).getMessage().findByteArray( "usb_data" );
                    if( messagedata != null )
                    {
                        String commandline = new String( messagedata );
                        String command = commandline;
                        // "warn 4" gives command "warn" and param 4. With no space, indexOf
                        // returns -1, so the whole text is the command and also the number to
                        // parse; a word like "dump" then fails to parse and param becomes -1.
                        if( commandline.indexOf(" ") > 0 )
                            command = commandline.substring( 0, commandline.indexOf(" ") );
                        int param;
                        try
                        {
                            param = Integer.parseInt( commandline.substring( commandline.indexOf(" ") + 1 ) );
                        }
                        catch( NumberFormatException f )
                        {
                            param = -1;
                        }
                        if( command.compareTo("dump") == 0 )
                        {
                            DEBUG.p( "App=" + Application.getCurrentApp().getBundle().getName() );
                            DEBUG.p( "Retries=" + mRetries );
                            DEBUG.p( "Restart=" + (mRestartOnG?"on":"off") );
                            DEBUG.p( "Warn=" + mWarningCount );
                            DEBUG.p( "Error=" + mErrorCount );
                        }
                        else if( command.compareTo("warn") == 0 )
                        {
                            if( param > 0 )
                            {
                                DEBUG.p( "Warn=" + param );
                                mWarningCount = param;
                            }
                            else
                            {
                                DEBUG.p( "Warn Invalid: " + param );
                            }
                        }
                        else if( command.compareTo("error") == 0 )
                        {
                            // A new error threshold must exceed the current warning threshold; a
                            // new warning threshold only has to be positive.
                            if( param > mWarningCount )
                            {
                                DEBUG.p( "Error=" + param );
                                mErrorCount = param;
                            }
                            else
                            {
                                DEBUG.p( "Error Invalid: " + param + " (must be >" + mWarningCount + ")" );
                            }
                        }
                        else if( command.compareTo("restart") == 0 )
                        {
                            // Only 0 and 1 are accepted; any other value leaves mRestartOnG
                            // unchanged.
                            if( param == 0 )
                                mRestartOnG = false;
                            else if( param == 1 )
                                mRestartOnG = true;
                            else
                                DEBUG.p( "Restart must be 0 or 1" );
                        }
                        else
                        {
                            // Unknown commands print usage lines naming the service.
                            DEBUG.p( "send " + mServiceName + " warn n - set warning threshold to n" );
                            DEBUG.p( "send " + mServiceName + " error n - set error threshold to n" );
                            DEBUG.p( "send " + mServiceName + " restart (0|1) - restart app on 'G' after disabling" );
                        }
                    }
                    return true;
                    
   	        }
   	        return super.receiveEvent(e);
        } // receiveEvent
        
        // create a listener and register a service
        public MRCListener()
        {
            if( mDebug )
                DEBUG.p( "MRC Wrapper $" + "Change: 153604 $ running for " +
                    Application.getCurrentApp().getBundle().getName() );
               
            // The service name is "$mrc" followed by the bundle ID. It is registered only when no
            // provider holds that name yet, so a second listener does not replace the first.
            mServiceName = "$mrc" + String.valueOf(Application.getCurrentApp().getBundle().getID());
            if( Registrar.getProvider( mServiceName ) == null )
            {
                Registrar.registerProvider( mServiceName, this, 0 );
                if( mDebug )
                    DEBUG.p( mServiceName + ": listener for " +
                        Application.getCurrentApp().getBundle().getName() );
            }
	    }
	}	            

}
