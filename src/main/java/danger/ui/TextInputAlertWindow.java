package danger.ui;

import danger.app.Event;
import danger.app.IPCMessage;

/**
 * An alert with text fields (made from its resource, IDs 1, 2, ...). When a frame button is
 * pressed, its event carries an IPCMessage with the text of each field, which
 * getTextFieldValue(message, id) reads back.
 */
public class TextInputAlertWindow extends AlertWindow
{
	private boolean mPINPUKMode;

	public TextInputAlertWindow()
	{
	}

	/** The text of field id in a message that this alert's button sent. */
	public static String getTextFieldValue(IPCMessage message, int id)
	{
		// The key must match the one that sendEvent builds.
		return message.findString("field" + id);
	}

	/** In PIN/PUK mode the fields are for digits only (the keys still type as they are). */
	public void setGSMPINPUKMode(boolean on)
	{
		mPINPUKMode = on;
	}

	/**
	 * A frame button's event leaves with the fields' texts as its argument, whether it is sent to
	 * the alert or up from the button through it (View.sendEventToWindow).
	 */
	public void sendEvent(Event e)
	{
		if (isFrameButtonEvent(e)) {
			IPCMessage m = new IPCMessage();
			// Stops at the first ID that is not an EditText, so the fields must be numbered 1, 2,
			// ... without gaps.
			for (int id = 1; ; id++) {
				View v = getDescendantWithID(id);
				if (!(v instanceof EditText))
					break;
				m.addItem("field" + id, v.toString());
			}
			e.argument = m;
		}
		super.sendEvent(e);
	}

	public boolean eventKeyDown(char c, Event e)
	{
		// Characters below space, such as return and backspace, still pass through; other
		// non-digits are swallowed.
		if (mPINPUKMode && c >= ' ' && !Character.isDigit(c))
			return true;
		return super.eventKeyDown(c, e);
	}
}
