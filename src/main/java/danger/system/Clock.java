package danger.system;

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

	public static void update()
	{
		if (sTrackMinutes)
			Application.broadcastEvent(new Event(-30, 0, Hardware.getDate()));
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
