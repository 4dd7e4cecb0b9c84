/*
 * Quick-tour step with no setup whose NEXT moves to state 21.
 */
package apps.registration;

public class QuickTourWheelPressPanel extends RegistrationPanel
{
	public void onDecoded ()
	{
	}

	public void restore ()
	{
	}

	public void showNextPanel ()
	{
		setState (21);
	}
}
