/*
 * Shows an indeterminate-looking progress bar with a legend that depends on whether Bluetooth is
 * on when the dialog is decoded, and stays up until a Bluetooth on/off event arrives. show()
 * starts a repeating 250 ms timer that advances the bar and records the show time; hide() stops
 * that timer. The constructor registers the dialog for Bluetooth events. The first on/off event
 * after construction is ignored. Later ones hide the dialog, or schedule a one-shot hide timer so
 * the dialog stays visible for at least two whole seconds.
 */
package apps.launcher;

import danger.app.Application;
import danger.app.Event;
import danger.app.Timer;
import danger.bluetooth.Bluetooth;
import danger.ui.DialogWindow;
import danger.ui.ProgressBar;
import danger.ui.StaticTextBox;

public class ProgressDialog extends DialogWindow implements LauncherResources
{
	/**
	 * The cast assumes dialog resource 150 decodes to a ProgressDialog.
	 */
	public static ProgressDialog create()
	{
		Application app = Application.getCurrentApp();
		ProgressDialog dialog =
			(ProgressDialog) app.getDialog(150, null);
		return dialog;
	}
	
	public final void onDecoded()
	{
		mProgressBar = (ProgressBar) getDescendantWithID(1);
		mProgressBar.setValue(-1);

		StaticTextBox legend =
			(StaticTextBox) getDescendantWithID(2);
		// The legend is chosen once, at decode time, and is not refreshed when Bluetooth changes
		// state later.
		if (Bluetooth.isOn()) {
			legend.setText(Application.getCurrentApp().getString(74));
		} else {
			legend.setText(Application.getCurrentApp().getString(72));
		}
	}

	public final void show()
	{
		super.show();
		mTimer.start();
		// getAgeInSeconds measures from this moment, so a hide scheduled in handleOnOffEvents
		// counts from the latest show.
		mShownAt = System.currentTimeMillis();
	}

	public final void hide()
	{
		super.hide();
		mTimer.stop();
	}

	public final boolean receiveEvent(Event event)
	{
		switch (event.type) {

		case -121:	// Bluetooth event
			switch (event.what) {

			case 0:
			case 1:
				handleOnOffEvents();
				break;
			}
			break;
			
		case -26:	// timer tick; data is the timer id
			switch (event.data) {

			// Each tick of the repeating 250 ms timer moves the bar one state and forces a redraw.
			case TIMER_PROGRESS_BAR:
				mProgressBar.advanceState();
				mProgressBar.invalidate();
				break;
				
			// Fired once by the one-shot timer created in handleOnOffEvents.
			case TIMER_HIDE:
				hide();
				break;
			}
			break;
			
		default:
			return super.receiveEvent(event);
		}

		// Reached for any what or data value under the two handled types, so those events are
		// consumed even when nothing matched.
		return true;
	}

	private final void handleOnOffEvents()
	{
		// The flag is set per instance and never set again, so only the very first on/off event is
		// skipped.
		if (mIgnoreFirstEvent) {
			mIgnoreFirstEvent = false;
			return;
		}
		
		// Example: shown 0.8 s ago gives age 0 and ticksLeft 2, so the hide fires 2000 ms later;
		// shown 2.5 s ago gives age 2 and ticksLeft 0, so it hides at once.
		int ticksLeft = MINIMUM_SHOW_TIME_IN_SECONDS - getAgeInSeconds();
		if (ticksLeft <= 0) {
			hide();
		}
		else {
			(new Timer(ticksLeft * 1000, false, this, TIMER_HIDE)).start();
		}
	}

	private final int getAgeInSeconds()
	{
		// Integer division truncates, so 1999 ms counts as 1 second.
		return (int) ((System.currentTimeMillis() - mShownAt) / 1000);
	}

	// ---------------------------------------------------------------------
	
	private final int MINIMUM_SHOW_TIME_IN_SECONDS = 2;
	private final int TIMER_PROGRESS_BAR = 1;
	private final int TIMER_HIDE = 2;

	// ---------------------------------------------------------------------
	
	private final Timer mTimer;
	private ProgressBar mProgressBar;
	private long mShownAt;
	private boolean mIgnoreFirstEvent;

	{	// initializers
		// Instance initializers run before the constructor body, so the timer exists before the
		// dialog can receive events.
		mTimer = new Timer(250, true, this, TIMER_PROGRESS_BAR);
		mIgnoreFirstEvent = true;
	}

	public ProgressDialog()
	{
		Bluetooth.registerBluetoothEventsListener(this);
	}
};
