/*
 * Quick-tour panel that answers kCmd_TryDoneButton by showing app alert 207 and hides the button
 * with ID 8 when the tour started at state 22. NEXT moves to state 23, BACK to 21.
 */
package apps.registration;

import danger.app.Event;
import danger.ui.Button;

public class QuickTourDoneButtonPanel extends RegistrationPanel
{
	public void onDecoded()
	{
		// Hide the jump button when the quick tour started at this state.
		if (getQuickTourStartState () == 22)
		{
			Button doneButton = (Button) getDescendantWithID (6);
			Button jumpButton = (Button) getDescendantWithID (8);
			jumpButton.hide ();
		}
	}

	public boolean receiveEvent (Event event)
	{
		switch (event.type)
		{
			// Returning true marks the command as handled, so the superclass never sees it.
			case kCmd_TryDoneButton:
				RegistrationApp.sInstance.showAlert (207);
				return true;
			default:
				return super.receiveEvent (event);
		}
	}

	public void restore ()
	{
	}

	public void showNextPanel ()
	{
		setState (23);
	}

	public void showPreviousPanel ()
	{
		setState (21);
	}
}
