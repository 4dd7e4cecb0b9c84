/*
 * Settings screen with two check boxes: showing online status and showing the birthday calendar.
 * onDecoded binds the boxes and loads the current settings. Done writes them back and hides the
 * screen; cancel hides it and discards any changes.
 */
package apps.contacts;

import danger.app.Event;
import danger.ui.CheckBox;
import danger.ui.ScreenWindow;

public class ExtraSettingsWindow extends ScreenWindow
implements ContactCommands, Resources
{
	//
	// INITIALIZATION
	//

	public final void onDecoded()
	{
		mShowOnlineStatus = (CheckBox)getDescendantWithID(1);
		mShowBirthCalendar = (CheckBox)getDescendantWithID(2);
		restore();
	}

	//
	// EVENTS
	//

	public final boolean receiveEvent(Event inEvent)
	{
		boolean result = false;

		switch (inEvent.type)
		{
			case kEvent_Done:
				save();

				hide();
				result = true;
				break;

			case EVENT_CANCEL:
				hide();
				result = true;
				break;

			default:
				result = super.receiveEvent(inEvent);
				break;
		}

		return result;
	}

	//
	// Instance METHODS
	//

	private final void save()
	{
		// Any non-zero check box value counts as checked.
		Contacts.mMe.setShowOnlineStatus(mShowOnlineStatus.getValue() != 0 ? true : false);
		Contacts.mMe.setShowBirthCalendar(mShowBirthCalendar.getValue() != 0 ? true : false);
	}


	/** Loads the current Contacts settings into the check boxes.
	*/
	private final void restore()
	{
		mShowOnlineStatus.setValue(Contacts.mMe.getShowOnlineStatus() ? 1 : 0);
		mShowBirthCalendar.setValue(Contacts.mMe.getShowBirthCalendar() ? 1 : 0);
	}
	
	CheckBox mShowOnlineStatus;
	CheckBox mShowBirthCalendar;
}
