package danger.ui;

import danger.internal.Date;
import danger.system.Settings;

/**
 * The time of day, in the system's 12 or 24 hour format; updateTime() reads the clock again
 * and sizes the view to the text.
 */
public class ClockView extends View
{
	public ClockView()
	{
		mFont = Font.findBoldSystemFont();
		updateTime();
	}

	public void updateTime()
	{
		Date now = new Date();
		int h = now.getHours();
		int m = now.getMinutes();
		String suffix = "";
		if (Settings.getTimeFormat() != 24)
		{
			suffix = (h < 12) ? " am" : " pm";
			// 0 becomes 12 am, 12 stays 12 pm, 13 becomes 1 pm.
			h = h % 12;
			if (h == 0)
				h = 12;
		}
		// Minutes below 10 get a leading zero, as in 9:05.
		mText = h + ((m < 10) ? ":0" : ":") + m + suffix;
		// Sized anew every time, since the text width changes.
		setSize(mFont.getWidth(mText) + 2, mFont.getAscent() + mFont.getDescent());
		invalidate();
	}

	public void paint(Pen p)
	{
		if (!isTransparent())
			clear(p);
		p.setFont(mFont);
		p.setColor(mStyle.getColor(6));
		p.drawText(1, mFont.getAscent(), mText);
	}

	private Font		mFont;
	private String		mText;
}
