/*
 * Quick-tour step with no setup: NEXT moves to state 25, BACK to 23.
 */
package apps.registration;

public class QuickTourOpeningDisplayPanel extends RegistrationPanel
{
	public void onDecoded()
	{
	}

	public void restore ()
	{
	}

	public void showNextPanel ()
	{
		setState (25);
	}

	public void showPreviousPanel ()
	{
		setState (23);
	}
}
