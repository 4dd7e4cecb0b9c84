package danger.system;

import danger.app.Alarm;
import danger.app.Application;
import danger.app.Event;

/**
 * Tells the applications that the time has moved on (event -30, "current time has changed or
 * been set"): once a minute from the clock thread, and whenever the time or zone is set.
 * Minute tracking is turned off while nothing needs it (the LED screen saver).
 */
public class Clock
{
	static boolean sTrackMinutes = true;
	/** The minute last told, counted as the clock thread counts (System.currentTimeMillis). */
	private static volatile long sToldMinute;

	public static void update()
	{
		if (sTrackMinutes)
		{
			// Worked out before the broadcast, so the minute recorded is the one that was told,
			// even if the broadcast runs into the next minute.
			long minute = System.currentTimeMillis() / 60000;
			Application.broadcastEvent(new Event(-30, 0, Hardware.getDate()));
			// Set only after the broadcast: alarms of this minute wait until the applications have
			// heard of it.
			sToldMinute = minute;
			// the alarms that came in this minute before its notice go now, after it
			Alarm.forceProcessAlarms();
		}
	}

	/**
	 * False from the start of a minute until the clock thread has told it: an alarm due then
	 * waits for the notice, so the applications hear of the new minute first (the calendar,
	 * which builds its reminders again from the notice, would else remind twice).
	 */
	public static boolean isMinuteTold()
	{
		// sToldMinute == 0 means no notice has been sent since start. With tracking off, alarms
		// never wait.
		return !sTrackMinutes || sToldMinute == 0 || System.currentTimeMillis() / 60000 <= sToldMinute;
	}

	/**
	 * Turning tracking back on catches up at once.
	 */
	public static void setTrackMinutes(boolean track)
	{
		sTrackMinutes = track;
		if (track)
			update();
	}
}
