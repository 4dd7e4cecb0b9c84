/*
 * Quick-tour panel whose NEXT moves to state 2 and BACK to 28; onDecoded only caches the button
 * with ID 6.
 */
package apps.registration;

import danger.ui.Button;

public class QuickTourCongratulationsPanel extends RegistrationPanel
{
    private Button        mNextButton;

	public void onDecoded()
	{
        mNextButton = (Button)getDescendantWithID (6);
	}

	public void showNextPanel ()
	{
		setState (2);
	}

	public void showPreviousPanel ()
	{
		setState (28);
	}
}
