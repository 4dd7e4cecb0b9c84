/*
 * Quick-tour step that caches the button with ID 15 when decoded; NEXT moves to state 22, BACK to
 * 20.
 */
package apps.registration;

import danger.ui.Button;

public class QuickTourScrollWheelPanel extends RegistrationPanel
{
    private Button        mBackButton;

	public void onDecoded()
	{
		mBackButton = (Button)getDescendantWithID (15);
	}

	public void showNextPanel ()
	{
		setState (22);
	}

	public void showPreviousPanel ()
	{
		setState (20);
	}
}
