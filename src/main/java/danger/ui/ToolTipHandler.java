package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

/** Asks its owner to show its tool tip once the focus has rested for kDelay ms. */
public class ToolTipHandler extends Listener
{
	private static final int kDelay = 1500;

	private ToolTipOwner mOwner;
	private Timer mTimer;

	public ToolTipHandler(ToolTipOwner owner)
	{
		mOwner = owner;
		mTimer = new Timer(kDelay, false, this);
	}

	/** Starts the wait over (and takes down a tool tip that shows). */
	public void resetTimer()
	{
		ToolTipWindow.hideToolTip();
		// Restarting the timer delays the tip by the full kDelay again.
		mTimer.start();
	}

	public void stopTimer()
	{
		// Stopped first, so the timer cannot show a tip after it is hidden.
		mTimer.stop();
		ToolTipWindow.hideToolTip();
	}

	public boolean receiveEvent(Event e)
	{
		// Runs once for each timer start that is not reset or stopped first.
		mOwner.showToolTip();
		return true;
	}
}
