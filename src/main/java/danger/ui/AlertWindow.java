package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * A dialog that tells something: an icon and a message, and frame buttons. An alert without
 * buttons closes with the select, back or cancel key, or by itself (setAutoDismiss).
 */
public class AlertWindow extends DialogWindow
{
	private static final int kMargin = 4;
	/**
	 * Argument that marks the dismiss timer's tick; receiveEvent compares it by identity.
	 */
	private static final Object kDismissMarker = new Object();

	private String mMessage;
	private String mMessageFormat;
	private Bitmap mBitmap;
	private Event mDismissEvent;
	private danger.app.Timer mDismissTimer;

	public AlertWindow()
	{
	}

	public AlertWindow(String title, String message)
	{
		mTitle = title;
		setMessage(message);
	}

	public AlertWindow(String title, String message, boolean cancelable)
	{
		this(title, message, cancelable, 0);
	}

	/** An alert that closes with BACK when cancelable, in the given window style. */
	public AlertWindow(String title, String message, boolean cancelable, int windowStyle)
	{
		super(title, windowStyle, cancelable);
		setMessage(message);
	}

	public void setMessage(String message)
	{
		mMessage = message;
		// Kept apart from mMessage so that formatting again starts from the markers, not from an
		// earlier result.
		mMessageFormat = message;
		invalidate();
	}

	/** Puts the text(s) into the %s (or ^1 ^2 ^3) markers of the message as it came. */
	public void setMessageFormatText(String text)
	{
		setMessageFormatText(new String[] { text });
	}

	public void setMessageFormatText(String a, String b)
	{
		setMessageFormatText(new String[] { a, b });
	}

	public void setMessageFormatText(String a, String b, String c)
	{
		setMessageFormatText(new String[] { a, b, c });
	}

	private void setMessageFormatText(String[] args)
	{
		// With no message set, the texts are ignored.
		if (mMessageFormat != null) {
			mMessage = format(mMessageFormat, args);
			invalidate();
		}
	}

	public void setBitmap(Bitmap b)
	{
		mBitmap = b;
		invalidate();
	}

	/** 1 while shown, 0 while hidden. */
	public int getShowState()
	{
		return mVisible ? 1 : 0;
	}

	/** Sets the argument of the event of the control (frame button) with this ID. */
	public void setEventArgForControlWithID(int id, Object argument)
	{
		Control c = getControlWithID(id);
		// Controls without an event are left alone.
		if (c != null && c.getEvent() != null)
			c.getEvent().argument = argument;
	}

	public void hideControlWithID(int id)
	{
		View v = getDescendantWithID(id);
		if (v != null) {
			v.hide();
			// The remaining frame buttons take up the hidden one's place.
			reflowFrameButtons();
		}
	}

	/** Closes the alert after ms milliseconds and then sends e (when not null). */
	public void setAutoDismiss(int ms, Event e)
	{
		mDismissEvent = e;
		mDismissTimer = new danger.app.Timer(ms, false, this, kDismissMarker);
		// Started now only while shown; otherwise show starts it.
		if (mVisible)
			mDismissTimer.start();
	}

	/** The same, with the event given as its type, data, target and argument. */
	public void setAutoDismiss(int ms, int type, int data, Listener target, Object argument)
	{
		// A null target gives no event; the alert just closes.
		setAutoDismiss(ms, (target == null) ? null : new Event(target, type, 0, data, argument));
	}

	public void show()
	{
		if (!mVisible)
			layoutMessage();
		super.show();
		if (mDismissTimer != null)
			mDismissTimer.start();
	}

	/** Makes room for the icon and the wrapped message above the other children. */
	private void layoutMessage()
	{
		Font f = Font.findSystemFont();
		// With no font, or nothing to show, the children keep their places.
		if (f == null || (mMessage == null && mBitmap == null))
			return;
		int textLeft = kMargin + (mBitmap != null ? mBitmap.getWidth() + kMargin : 0);
		// Lines wrap to the minimum content width less the icon column and margins. For example, a
		// screen 240 wide with a 16-pixel icon gives 216 - 24 - 4 = 188.
		int lines = (mMessage == null) ? 0 : wrap(f, minContentWidth() - textLeft - kMargin).length;
		// The taller of the text block (ascent + descent + 1 per line) and the icon, plus the top
		// and bottom margins.
		int h = Math.max(lines * (f.getAscent() + f.getDescent() + 1), mBitmap != null ? mBitmap.getHeight() : 0) + 2 * kMargin;
		for (View v = mFirstChild; v != null; v = v.mSibling) {
			// Frame buttons stay put. Other children move by the change in message height, so
			// laying out again shifts them only by the difference.
			if (!isFrameButton(v))
				v.mTop += h - mMessageHeight;
		}
		mMessageHeight = h;
	}

	private int mMessageHeight;

	int minContentWidth()
	{
		return Screen.getWidth() - 24;
	}

	int minContentHeight()
	{
		return mMessageHeight;
	}

	/** The message broken into lines that fit width. */
	String[] wrap(Font f, int width)
	{
		java.util.Vector lines = new java.util.Vector();
		// Limit -1 keeps empty trailing pieces, so a trailing newline gives an empty last line.
		String[] paras = mMessage.split("\n", -1);
		for (int p = 0; p < paras.length; p++) {
			String s = paras[p];
			while (f.getWidth(s) > width) {
				int n = f.getFitLtoR(s, 0, width);
				// Breaks at the last space at or before the fitting count. Without one, it cuts at
				// the fitting count, and at least one character, so the loop always advances.
				int cut = s.lastIndexOf(' ', n);
				if (cut <= 0)
					cut = Math.max(n, 1);
				lines.addElement(s.substring(0, cut));
				// trim drops the space at the break and any run of spaces.
				s = s.substring(cut).trim();
			}
			lines.addElement(s);
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	public void paint(Pen p)
	{
		super.paint(p);
		int x = kMargin;
		if (mBitmap != null) {
			p.drawBitmap(x, kMargin, mBitmap);
			x += mBitmap.getWidth() + kMargin;
		}
		if (mMessage == null)
			return;
		Font f = Font.findSystemFont();
		p.setFont(f);
		p.setColor(mStyle.getLabelColor(true, false));
		// Wraps to the window's current width at each paint.
		String[] lines = wrap(f, mWidth - x - kMargin);
		int y = kMargin + f.getAscent();
		for (int i = 0; i < lines.length; i++) {
			p.drawText(x, y, lines[i]);
			y += f.getAscent() + f.getDescent() + 1;
		}
	}

	public boolean receiveEvent(Event e)
	{
		if (e.argument == kDismissMarker) {
			hide();
			if (mDismissEvent != null)
				new Event(mDismissEvent).sendToTarget();
			return true;
		}
		return super.receiveEvent(e);
	}

	/** Without buttons, the select key and return close the alert too. */
	public boolean eventWidgetUp(int widget, Event e)
	{
		// No focusable child means there is no button to take the key.
		if (widget == EventManager.kWidgetSelect && getFirstFocusableChild() == null) {
			hide();
			return true;
		}
		return super.eventWidgetUp(widget, e);
	}

	public boolean eventKeyUp(char c, Event e)
	{
		if (c == '\r' && getFirstFocusableChild() == null) {
			hide();
			return true;
		}
		return super.eventKeyUp(c, e);
	}
}
