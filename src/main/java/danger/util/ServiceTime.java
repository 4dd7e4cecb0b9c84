package danger.util;

/**
 * When the service last set the device clock.
 */
public class ServiceTime
{
	// The simulator's clock is the PC's; no service time sync sets it, so it stays "never".
	private static int sLastSyncTime = -1;

	/**
	 * The time of the last sync, or -1 when the clock was never synced.
	 */
	public static int getLastSyncTime()
	{
		// Callers must treat -1 as "never synced", not as a time.
		return sLastSyncTime;
	}
}
