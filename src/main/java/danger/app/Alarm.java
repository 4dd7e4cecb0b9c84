package danger.app;

import danger.system.Clock;

import java.util.TimerTask;
import java.util.Vector;

/**
 * Sends an alarm event (type -27, with the given data and argument) to its listener a number of
 * seconds after it is activated, once. Like a Timer, it only queues the event; the listener's
 * dispatcher thread delivers it.
 */
public class Alarm
{
	static final int kAlarmEvent = -27;

	/** Active alarms, for forceProcessAlarms. */
	private static Vector sActive = new Vector();

	private int mSeconds;
	private Listener mListener;
	private int mData;
	private Object mArgument;
	private long mWakeTime;
	private TimerTask mTask;

	public Alarm(int seconds, Listener l)
	{
		this(seconds, l, 0, null);
	}

	public Alarm(int seconds, Listener l, Object argument)
	{
		this(seconds, l, 0, argument);
	}

	public Alarm(int seconds, Listener l, int data, Object argument)
	{
		mSeconds = seconds;
		mListener = l;
		mData = data;
		mArgument = argument;
	}

	/** Arms the alarm to go off mSeconds from now (again, if it was armed). */
	public final synchronized void activate()
	{
		// Cancels any earlier arming first, so the old task cannot still fire and the alarm is
		// never listed twice in sActive.
		deactivate();

		// The 1000L keeps the product a long, so large second counts do not overflow int.
		// forceProcessAlarms compares the clock against this time.
		mWakeTime = System.currentTimeMillis() + mSeconds * 1000L;
		mTask = new TimerTask() {
			public void run()
			{
				// The thread is shared with the timers: one failing alarm must not stop the others.
				try {
					fire(this);
				} catch (RuntimeException x) {
					x.printStackTrace();
				}
			}
		};
		sActive.addElement(this);
		// A negative count fires at once instead of being passed on as a negative delay.
		Timer.timerThread().schedule(mTask, Math.max(0L, mSeconds * 1000L));
	}

	public final synchronized void deactivate()
	{
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}

		sActive.removeElement(this);
	}

	/** Arms the alarm for a new number of seconds from now. */
	public final synchronized void resetWake(int seconds)
	{
		mSeconds = seconds;
		activate();
	}

	/** Sends the events of every armed alarm whose time has come (after the clock moved). */
	public static void forceProcessAlarms()
	{
		// Works on a copy because fire removes alarms from sActive during the loop.
		Vector v = (Vector) sActive.clone();
		long now = System.currentTimeMillis();

		for (int i = 0; i < v.size(); i++) {
			Alarm a = (Alarm) v.elementAt(i);

			if (a.mWakeTime <= now) {
				// Passing the current task lets fire's check pass. fire then clears mTask, so when
				// the timer later runs that task it sees a stale task and sends nothing, and the
				// event goes out once.
				a.fire(a.mTask);
			}
		}
	}

	private final synchronized void fire(TimerTask task)
	{
		// one due before the clock has told its minute goes when it has (Clock.update)
		if (task == null || task != mTask || !Clock.isMinuteTold()) {
			return;
		}

		mTask = null;
		sActive.removeElement(this);

		mListener.sendEvent(new Event(mListener, kAlarmEvent, 0, mData, mArgument));
	}
}
