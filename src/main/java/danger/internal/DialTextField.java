package danger.internal;

import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.TextField;

/**
 * A field for one recipient number (or name). When asked to, an empty field shows a comma hint
 * telling that more recipients can follow.
 */
public class DialTextField extends TextField
{
	public DialTextField()
	{
		super();
	}

	/**
	 * Whether the text holds something that can be dialled.
	 */
	public boolean hasDialableSelection()
	{
		return PhoneUtils.filterStringForDial(toString()).length() > 0;
	}

	/**
	 * Takes the entry as finished: a dialable number is shown formatted.
	 */
	public void triggerMenuSelection()
	{
		String s = toString();
		if (s.length() > 0 && PhoneUtils.filterStringForDial(s).length() == s.length())
			setText(PhoneNumberFormatter.formatPhoneNumber(s));
	}

	public void setShowCommaHint(boolean inShow)
	{
		mShowCommaHint = inShow;
		invalidate();
	}

	public void paint(Pen p)
	{
		super.paint(p);
		if (mShowCommaHint && isFocused() && length() > 0)
		{
			Font f = getFont();
			int x = getLeftBorder() + f.getWidth(toString()) + 3;
			p.setColor(mStyle.getLightTextColor(false));
			p.drawText(x, getTopBorder() + f.getAscent(), ",");
		}
	}

	private boolean		mShowCommaHint;
}
