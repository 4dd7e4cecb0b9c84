/*
 * Quick-tour step with an empty restore: NEXT moves to state 26, BACK to 24.
 */
package apps.registration;

public class QuickTourThumbTypingPanel extends RegistrationPanel
{
	public void restore ()
	{
	}

	public void showNextPanel ()
	{
		setState (26);
	}

	public void showPreviousPanel ()
	{
		setState (24);
	}
}
