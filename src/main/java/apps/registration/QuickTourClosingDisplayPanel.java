/*
 * Quick-tour step with no setup: NEXT moves to state 27, BACK to 25.
 */
package apps.registration;

public class QuickTourClosingDisplayPanel extends RegistrationPanel
{
	public void onDecoded()
	{
	}

	public void restore ()
	{
	}

	public void showNextPanel ()
	{
		setState (27);
	}

	public void showPreviousPanel ()
	{
		setState (25);
	}
}
