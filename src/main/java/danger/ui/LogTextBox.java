package danger.ui;

import danger.util.TextBuffer;

/**
 * A text box that text is appended to. When it holds more than its limit, the oldest
 * characters go; a box scrolled to the end stays at the end as text comes in.
 */
public class LogTextBox extends StaticTextBox
{
	public LogTextBox(String inText, int inMaxCharacters, TextBuffer inBuffer)
	{
		super(inBuffer);
		mMaxCharacters = inMaxCharacters;
		if (inText != null)
			setText(inText);
	}

	public void append(CharSequence inText)
	{
		boolean atEnd = mScroll >= getTextHeight() - getTextAreaHeight();
		synchronized (mText)
		{
			int len = mText.length() + inText.length();
			if (mMaxCharacters > 0 && len > mMaxCharacters)
			{
				int point = mText.getPoint();
				int cut = Math.min(len - mMaxCharacters, mText.length());
				// drop whole lines where possible
				while (cut < mText.length() && !isBreak(mText.charAt(cut - 1)))
					cut++;
				mText.setPoint(cut);
				mText.delete(cut);
				mText.setPoint(Math.max(0, point - cut));
			}
		}
		super.append(inText);
		if (atEnd)
			setVerticalScroll(getTextHeight() - getTextAreaHeight());
	}

	private int		mMaxCharacters;
}
