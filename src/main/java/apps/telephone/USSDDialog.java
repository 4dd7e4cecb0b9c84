package apps.telephone;

import danger.ui.DialogWindow;
import danger.ui.StaticTextBox;

/**
 * Dialog used to convey USSD messages from the network to the user.
 */
public final class USSDDialog extends DialogWindow implements Resources {

	private String mUSSDMessage; // make current message available for sleepscreen

	/**
	 * Expose just enough of StaticTextBox API to set the USSD
	 * message of the USSDDialog.
	 */
	final void setUSSDMessage(String text) {
		((StaticTextBox)getDescendantWithID(1)).setText(text);
		// The text is kept so getSleepScreenMessage() can return it; it stays null until the
		// message is set.
		mUSSDMessage = text;
	}

	/**
	 * @see	DialogWindow#getSleepScreenMessage
	 */
	public final String getSleepScreenMessage() { return mUSSDMessage; }
}
