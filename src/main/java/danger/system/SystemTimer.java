package danger.system;

/**
 * A deadline to poll: it has expired once its timeout (milliseconds) has passed since it was
 * set. A timer never set counts as expired.
 */
public class SystemTimer
{
	long mDeadline;

	public SystemTimer()
	{
		// A deadline of 0 is always in the past, so a timer that was never set reports expired.
		mDeadline = 0;
	}

	public SystemTimer(int timeout)
	{
		setTimeout(timeout);
	}

	public void setTimeout(int timeout)
	{
		// The deadline uses the wall clock, so changing the system time moves the expiry.
		mDeadline = System.currentTimeMillis() + timeout;
	}

	public boolean hasExpired()
	{
		return System.currentTimeMillis() >= mDeadline;
	}
}
