package apps.browser;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.ui.TextInputAlertWindow;

import java.io.IOException;

/** Dialog prompting the user for credentials the server requested
 *
 */
public class AuthenticationPromptDialog extends TextInputAlertWindow
{

	/** the BrowserInstance that is fetching the page */
	BrowserInstance mBrowserInstance;

	/** Authentication Request */
	AuthenticationInformationRequestMessage mAuthRequest;
	
	void setBrowserInstance(BrowserInstance browserInstance)
	{
		mBrowserInstance = browserInstance;
	}
	
	void setAuthRequest ( AuthenticationInformationRequestMessage msg )
	{
		mAuthRequest = msg;

		// The request is stored first; the host and realm fill the prompt text.
		setMessageFormatText( mAuthRequest.GetHostname(), mAuthRequest.GetRealm() );
	}
	
	public boolean receiveEvent(Event e)
	{
		switch ( e.type )
		{
			case 32807:
			{
				if (BDEBUG.DEBUG_VERBOSE) BDEBUG.print("Auth login cancelled");
				
				// Cancelling stops the page load instead of sending an empty login.
				mBrowserInstance.stopPageLoad();
				return true;
			}
			
			case 32808:
			{
				IPCMessage ipcMsg = (IPCMessage)e.argument;
				// Text fields 1 and 2 are username and password, matching the alert layout.
				String username = getTextFieldValue( ipcMsg, 1 );
				String password = getTextFieldValue( ipcMsg, 2 );
	
				// Only the username is logged, never the password.
				if (BDEBUG.DEBUG_VERBOSE) BDEBUG.print("Auth login: username=" + username);
	
				sendLogin ( username, password );
				
				return true;
			}
		}
		return super.receiveEvent(e);
	    }

	void sendLogin ( String username, String password )
	{
    		AuthenticationInformationResponseMessage login = new AuthenticationInformationResponseMessage();
    		
    		login.setHostname( mAuthRequest.GetHostname() );
    		login.setRealm( mAuthRequest.GetRealm() );
			login.setUsername( username );
			login.setPassword( password );

			try {
				// The request's sequence ID pairs this reply with the proxy's pending request.
				Browser.getInstance().getNetworkDispatcher().sendSSLCertOrAuthResponse(login, mBrowserInstance, mAuthRequest.GetSequenceID());
			}
			catch (IOException ex) {
				if (BDEBUG.DEBUG_ERROR) {
					BDEBUG.print("[AuthPrompt.sendLogin] caught " + ex);
					ex.printStackTrace();
				}
			}
	}

}
