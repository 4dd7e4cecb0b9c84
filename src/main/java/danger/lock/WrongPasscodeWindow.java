package danger.lock;

import danger.app.Event;
import danger.app.Timer;
import danger.system.Strings;
import danger.ui.AlertWindow;

/**
 * Says that the passcode just entered was wrong. After repeated failures the caller gives a delay:
 * the alert then stays up, counting down the seconds, and takes no keys until the next try is
 * allowed; then it closes itself. Without a delay the select key closes it.
 */
public class WrongPasscodeWindow extends AlertWindow
{
	private String mPasscode = "";
	private int mSecondsLeft;
	private Timer mTimer;

	public WrongPasscodeWindow()
	{
		super(Strings.get(-9206), "", false);
		mTimer = new Timer(1000, true, this);
	}

	/**
	 * The code that was entered, shown in the message.
	 */
	public void setPasscode(String passcode)
	{
		mPasscode = passcode;
		updateMessage();
	}

	/**
	 * Stops any count-down.
	 */
	public void reset()
	{
		mTimer.stop();
		mSecondsLeft = 0;
		updateMessage();
	}

	/**
	 * Seconds until the next try; above 0 the count-down starts.
	 */
	public void setDelay(int seconds)
	{
		// Set before updateMessage so the first message already shows the full delay; 0 or less
		// starts no count-down and leaves keys working.
		mSecondsLeft = seconds;
		updateMessage();
		if (seconds > 0)
			mTimer.start();
	}

	private final void updateMessage()
	{
		String s = "Wrong passcode: " + mPasscode;
		if (mSecondsLeft > 0)
			s += "\nTry again in " + mSecondsLeft + " seconds.";
		setMessage(s);
		invalidate();
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == -26 && e.target == this)
		{
			// Each event of this type aimed at the window takes one second off; at 0 the timer
			// stops and the window hides itself.
			mSecondsLeft--;
			updateMessage();
			if (mSecondsLeft <= 0)
			{
				mTimer.stop();
				hide();
			}
			return true;
		}
		return super.receiveEvent(e);
	}

	public boolean eventKeyDown(char c, Event e)
	{
		// While seconds remain every key is consumed, so the select key cannot close the alert
		// before the delay ends.
		return (mSecondsLeft > 0) || super.eventKeyDown(c, e);
	}

	public boolean eventWidgetUp(int widget, Event e)
	{
		return (mSecondsLeft > 0) || super.eventWidgetUp(widget, e);
	}
}
