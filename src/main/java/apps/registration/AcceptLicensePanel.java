package apps.registration;

import danger.app.Event;

public class AcceptLicensePanel extends RegistrationPanel
{
	public void showNextPanel ()
	{
		// The account info is handed over as the event argument, so it must already hold every
		// earlier panel's saved input.
		setState (10);
		
		// Hand the account info over to the app.
        sendEvent (new Event (RegistrationApp.sInstance, 2003, 0, 0, sAccountInfo));
	}
	
	public void showPreviousPanel ()
	{
		setState (8);
	}

}
