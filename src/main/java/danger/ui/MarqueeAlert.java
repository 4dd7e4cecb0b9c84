package danger.ui;

/**
 * A short notice that runs across the bottom of the screen a number of times (NotificationManager
 * shows it), with an optional icon.
 */
public class MarqueeAlert
{
	String mText;
	Bitmap mIcon;
	int mLoop;

	public MarqueeAlert(CharSequence text, int loop)
	{
		this(text, null, loop);
	}

	/** Styled text shows as its plain characters. */
	public MarqueeAlert(CharSequence text, Bitmap icon, int loop)
	{
		// toString() drops any styling. A null text stays null.
		mText = (text == null) ? null : text.toString();
		mIcon = icon;
		mLoop = loop;
	}

	public void setText(String text)
	{
		mText = text;
		// Repaints the front window, so a notice already showing picks up the new text.
		WindowManager.repaintFront();
	}

	/** How many times the text runs across. */
	public void setLoop(int loop)
	{
		mLoop = loop;
	}
}
