/*
 * Animates a progress bar while this panel is on screen. restore starts a timer built with 250 and
 * true that targets this panel, each event of type -26 advances and repaints the bar, and save,
 * which the window calls before leaving this state, stops the timer.
 */
package apps.registration;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.ProgressBar;

public class TransmittingPanel extends RegistrationPanel
{
	private ProgressBar mProgressBar;
	private Timer mTimer = new Timer(250, true, this);

	/*
	 * onDecoded
	 */
	public void onDecoded()
	{
		mProgressBar = (ProgressBar)getChildWithID(3);
		// The bar starts from -1 before the first tick arrives.
		mProgressBar.setValue(-1);
	} /* onDecoded */

	/*
	 * receiveEvent
	 */
	public boolean receiveEvent(Event event)
	{
		if ( event.type == -26 )
		{
			mProgressBar.advanceState();
			mProgressBar.invalidate();
			return true;
		}
		return super.receiveEvent(event);
	} /* receiveEvent */

	/*
	 * save
	 */
	public void save()
	{
		mTimer.stop();
	} /* save */

	/*
	 * restore
	 */
	public void restore()
	{
		mTimer.start();
	} /* restore */
} /* TransmittingPanel */
