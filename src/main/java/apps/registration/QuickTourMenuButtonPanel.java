/*
 * Quick-tour step with no setup: NEXT moves to state 28, BACK to 26.
 */
package apps.registration;

public class QuickTourMenuButtonPanel extends RegistrationPanel
{
	public void onDecoded()
	{
	}

	public void restore ()
	{
	}

	public void showNextPanel ()
	{
		setState (28);
	}

	public void showPreviousPanel ()
	{
		setState (26);
	}
}
