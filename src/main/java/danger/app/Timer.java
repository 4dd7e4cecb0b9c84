package danger.app;

import java.util.TimerTask;

/**
 * Sends a timer event (type -26, with the given data and argument) to its listener after a delay,
 * once or repeatedly. All timers (and alarms) share one thread, which only queues the event; the
 * listener's dispatcher thread delivers it. Without a listener the event goes to the default
 * listener of the dispatcher of the thread that made the timer (an app thread: the app).
 */
public class Timer
{
	static final int kTimerEvent = -26;

	private static java.util.Timer sTimerThread;

	private int mDelay;
	private boolean mRepeat;
	private Dispatcher mDispatcher;
	private Event mEvent;
	private TimerTask mTask;

	public Timer(int delay)
	{
		this(delay, false, null, 0, null);
	}

	public Timer(int delay, boolean repeat, Listener l)
	{
		this(delay, repeat, l, 0, null);
	}

	public Timer(int delay, boolean repeat, Listener l, int data)
	{
		this(delay, repeat, l, data, null);
	}

	public Timer(int delay, boolean repeat, Listener l, Object argument)
	{
		this(delay, repeat, l, 0, argument);
	}

	public Timer(int delay, boolean repeat, Listener l, int data, Object argument)
	{
		mDelay = delay;
		mRepeat = repeat;
		// A listener bound to a dispatcher gets its events there; otherwise the creating thread's
		// dispatcher is used.
		mDispatcher = (l != null && l.mDispatcher != null) ? l.mDispatcher : Dispatcher.current();
		// One event serves every tick, made once here so stop() and fire() always handle the same
		// object.
		mEvent = new Event(l, kTimerEvent, 0, data, argument);
	}

	/** The one thread of all timers and alarms. */
	static final synchronized java.util.Timer timerThread()
	{
		if (sTimerThread == null) {
			// Daemon thread, so pending timers do not keep the VM alive.
			sTimerThread = new java.util.Timer("Timers", true);
		}

		return sTimerThread;
	}

	/** (Re)starts the timer; a running timer starts over with its full delay. */
	public final synchronized void start()
	{
		stop();

		mTask = new TimerTask() {
			public void run()
			{
				// The timer thread is shared: one failing timer must not stop the others.
				try {
					fire(this);
				} catch (RuntimeException x) {
					x.printStackTrace();
				}
			}
		};

		// java.util.Timer rejects a negative delay and a period of zero or less, so 0 or less
		// becomes 1 ms.
		long delay = mDelay > 0 ? mDelay : 1;

		if (mRepeat) {
			// Fixed-delay scheduling: a late tick pushes back the next one rather than causing a
			// burst.
			timerThread().schedule(mTask, delay, delay);
		} else {
			timerThread().schedule(mTask, delay);
		}
	}

	/** Cancels the timer and drops its event if that has not been delivered yet. */
	public final synchronized void stop()
	{
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}

		// Runs even without a task: a one-shot timer has cleared mTask, but its event may still be
		// waiting.
		mDispatcher.remove(mEvent);
	}

	public final synchronized void resetDelay(int delay)
	{
		mDelay = delay;

		start();
	}

	/**
	 * Queues the event. One event object serves every tick, and the dispatcher does not queue it
	 * again while it still waits, so a busy listener is not flooded.
	 */
	private final synchronized void fire(TimerTask task)
	{
		// A tick of a task already cancelled or replaced by start() may still run; it is dropped
		// here.
		if (task != mTask) {
			return;
		}

		if (!mRepeat) {
			// A one-shot timer has nothing left to cancel after its tick.
			mTask = null;
		}

		mDispatcher.post(mEvent, false);
	}
}
