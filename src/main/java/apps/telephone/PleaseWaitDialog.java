/*
 * Shows a "please wait" dialog whose progress bar advances on every tick of a repeating timer.
 * show starts the timer and hide stops it, so the bar moves only while the dialog is visible. The
 * constructor sets the title from string 250, adds a bar 200 wide and fits the dialog around it.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.DialogWindow;
import danger.ui.ProgressBar;

/*
 * This class implements a "please wait" dialog
 * with a busy progress bar.
 */
final class PleaseWaitDialog extends DialogWindow
	implements	Resources
{
	//
	//	Instance channels
	//
	public final void	show()
	{
		super.show();
		mThrobberTimer.start();
	}
	
	public final void	hide()
	{
		// The timer is stopped before the window hides, so no tick lands on a hidden dialog.
		mThrobberTimer.stop();
		super.hide();
	}

	public final boolean	receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			case -26:
			{
				// Each timer tick moves the busy bar one step.
				mProgress.advanceState();
				return true;
			}
		}
		
		return super.receiveEvent(inEvent);
	}
	
	
	//
	//	Constructor
	//
	PleaseWaitDialog(boolean inCancelable)
	{
		super(inCancelable);
		
		Telephone telephone = Telephone.sMe;
		setTitle(telephone.getString(250));
		mProgress = new ProgressBar(0, -1, 100);
		addChild(mProgress);
		mProgress.show();
		mProgress.setWidth(200);
		
		mThrobberTimer = new Timer(kThrobberTime, true, this);
		mThrobberTimer.start();
		
		// Sizes the dialog to its children, with a margin of 5 on each side.
		snapToChildren(5,5,5,5);
	}
	
	
	//
	//	Private members
	//
	private final ProgressBar	mProgress;
	private final Timer			mThrobberTimer;

	//
	//	Static consts
	//
	private static final int	kThrobberTime = 100;
}
