/*
 * Quick-tour panel that opens app dialog 205 when widget -9 is released and passes other widgets
 * to the superclass; NEXT moves to state 29, BACK to 27.
 */
package apps.registration;

import danger.app.Event;

public class QuickTourJumpButtonPanel extends RegistrationPanel
{
	public void onDecoded()
	{
	}

	public boolean eventWidgetUp (int widget, Event event)
	{
		switch (widget)
		{
			case -9:
				RegistrationApp.sInstance.showDialog (205, null);
				return true;
			default:
				return super.eventWidgetUp (widget, event);
		}
	}

	public void restore ()
	{
	}

	public void showNextPanel ()
	{
		setState (29);
	}

	public void showPreviousPanel ()
	{
		setState (27);
	}
}
