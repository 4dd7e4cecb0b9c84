package danger.util;

/**
 * Measures elapsed milliseconds between startTimer and stopTimer (or now, while running).
 */
public class SimpleTimer
{
	private long mStart;
	private long mStop;
	private boolean mRunning;

	public void startTimer()
	{
		mStart = System.currentTimeMillis();
		mRunning = true;
	}

	public void stopTimer()
	{
		mStop = System.currentTimeMillis();
		mRunning = false;
	}

	public int getTime()
	{
		// Before any startTimer this gives 0. The cast to int wraps for spans over 2^31 ms, about
		// 24.8 days.
		return (int) ((mRunning ? System.currentTimeMillis() : mStop) - mStart);
	}
}
