package apps.calendar;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.internal.Date;

/**
 * This class implements the public services available to other applications.
 */
public class CalendarServices extends Listener implements CalendarEvents
{
	private static CalendarServices sRegistered;
	
	/**
	 * Must match the what value that clients send; receiveEvent checks it before handling a
	 * message.
	 */
	private static final int kCalendarQueryWhat            = 1684108389;

	// singleton class
	/**
	 * Register the provider, so that clients stand a chance of finding it. 
	 */
	static void Register()
	{
		if (sRegistered == null)
		{
			sRegistered = new CalendarServices();
			// If registration fails, sRegistered is cleared, so a later Register call tries again.
			if (!Registrar.registerProvider("Calendar",
							sRegistered, kCalendarQueryWhat))
				sRegistered = null;
		}
	}

	/* (non-Javadoc)
	 * @see danger.app.Listener#receiveEvent(danger.app.Event)
	 */
	public final boolean receiveEvent(Event e)
	{
		// Only IPC events with the calendar's query value are taken; everything else returns false
		// for other listeners.
		if (e.type == -34 && e.what == kCalendarQueryWhat)
		{
			HandleMessage((IPCIncoming)e.argument);
			return true;
		}
		return false;
	}

	/**
	 * Handle an incoming message to the application
	 * @param inIPC
	 */
	private final void HandleMessage(IPCIncoming inIPC)
	{
		IPCMessage message = inIPC.getMessage();

		String command;
		
		// find the action command
		command = message.findString("action");
		if (command == null)
			return;

		// We support commands: new
		if (!command.equals("new"))
			return;
		
		// get call specific parameters
		EventRecord e;
		String title = message.findString("title");
		String notes = message.findString("notes");
		String location = message.findString("location");
		int start = message.findInt("start");
		int end  = message.findInt("end");
		int duration = message.findInt("duration");
		int allDay = message.findInt("allday");

		// calculate the duration if we have to
		if (end > 0)
			duration = end - start;

		// default minimum duration is a half hour
		if (duration < 1800)
			duration = 1800;

		// create the date
		Date startDate = new Date(); 
		// "start" is read as Unix seconds in GMT; if it is missing, findInt gives whatever default
		// it returns.
		startDate.setUnixTimeGMT(start);

		// handle the all day event
		if (allDay != 0)
		{
			startDate.setTime(0);
			// For an all-day event, "allday" is the number of days and replaces any duration
			// given, e.g. 2 gives 172800.
			duration = allDay * 86400;
		}

		e = new EventRecord(startDate, duration, title);

		if (allDay != 0)
			e.Type(2);
		if (notes != null)
			e.Notes(notes);
		if (location != null)
			e.Location(location);
		
		sendEvent(new Event(Calendar.getInstance(), kEvent_AddEvent, 0, 0, e));
	}
}
