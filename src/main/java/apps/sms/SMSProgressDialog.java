/*
 * Shows a dialog with a text box and a progress bar whose animation is driven by a timer (interval
 * 250) aimed at the dialog, which runs only while the dialog is shown. onDecoded must run before
 * setDescription or any timer tick, since it looks up the text box and the bar by ID.
 */
package apps.sms;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.DialogWindow;
import danger.ui.ProgressBar;
import danger.ui.StaticTextBox;

public final class
SMSProgressDialog extends DialogWindow implements SMSResources {

	// Instance Variables
	private final Timer			mTimer;
	/**
	 * Base text is kept so setSubDescription can add a second line without losing it.
	 */
	private String				mDescription;
	private StaticTextBox		mTextBox;
	private ProgressBar			mProgressBar;

	// Methods
	public SMSProgressDialog() {
		mDescription = "";
		mTimer = new Timer(250, true, this);
	}

	public final void onDecoded() {
		mTextBox = (StaticTextBox) getDescendantWithID(2);
		mProgressBar = (ProgressBar) getDescendantWithID(3);
		mProgressBar.setValue(-1);
	}

	/**
	 * The timer starts and stops with visibility, so no ticks arrive while the dialog is hidden.
	 */
	public final void show() {
		super.show();
		mTimer.start();
	}

	public final void hide() {
		super.hide();
		mTimer.stop();
	}

	public final boolean receiveEvent(Event event) {
		// timer tick: animate the progress bar
		if (event.type == -26) {
			mProgressBar.advanceState();
			mProgressBar.invalidate();
			return true;
		}
		return super.receiveEvent(event);
	}

	public final void setTitle(String title) {
		super.setTitle(title);
		invalidate();
	}

	public final void setDescription(String description) {
		mDescription = description;
		mTextBox.setText(mDescription);
		invalidate();
	}

	/**
	 * The sub-description goes on a new line only when it is longer than one character; null,
	 * empty or one-character values show the stored description alone.
	 */
	public final void setSubDescription(String subDescription) {
		String text =
			mDescription + ((subDescription != null && subDescription.length() > 1)
							 ? "\n" + subDescription
							 : "");
		mTextBox.setText(text);
		invalidate();
	}
}
