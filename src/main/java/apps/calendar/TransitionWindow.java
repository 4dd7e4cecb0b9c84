/*
 * A window that delivers one stored event the next time it paints, then hides itself.
 */
package apps.calendar;

import danger.app.Event;
import danger.ui.Pen;
import danger.ui.ScreenWindow;

public class TransitionWindow extends ScreenWindow
	implements CalendarEvents,
			   Resources
{
	public static final int kEvent_Hide = 1;
	public Event mEvent;

	public void paint(Pen pen) {

		if (mEvent != null) {

			// Post the pending event.
			sendLowPriorityEvent(mEvent);

			// Request that this window be hidden.
			sendLowPriorityEvent(new Event(this, kEvent_Hide));

			// Clearing the event stops a later repaint from posting it a second time.
			mEvent = null;
		}
	}

	public boolean receiveEvent(Event e)
	{
		// Handles the hide request that paint posted after the stored event.
		if (e.type == kEvent_Hide) {
			hide();
			return true;
		}
		return super.receiveEvent(e);
	}

// Constructor
	public TransitionWindow() {

		super();

		setTitle(Calendar.getInstance().getString(5));
		setIcon(Calendar.mIcon_Small);
	}
}
