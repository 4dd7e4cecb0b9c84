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
		// Measured before the new text goes in. Measured after, the new lines would already put a
		// box that was at the end above it, and it would stop following.
		boolean atEnd = mScroll >= getTextHeight() - getTextAreaHeight();
		synchronized (mText)
		{
			int len = mText.length() + inText.length();
			if (mMaxCharacters > 0 && len > mMaxCharacters)
			{
				int point = mText.getPoint();
				// Never more than the text already held. For example, with 90 held, 30 coming and
				// a limit of 100, cut starts at 20.
				int cut = Math.min(len - mMaxCharacters, mText.length());
				// drop whole lines where possible
				while (cut < mText.length() && !isBreak(mText.charAt(cut - 1)))
					cut++;
				mText.setPoint(cut);
				mText.delete(cut);
				// The insertion point moves back by the characters dropped, but not below 0.
				mText.setPoint(Math.max(0, point - cut));
			}
		}
		super.append(inText);
		if (atEnd)
			setVerticalScroll(getTextHeight() - getTextAreaHeight());
	}

	/**
	 * Without it, a final line break starts no blank last line.
	 */
	public void setBlankAfterFinalNewline(boolean inBlank)
	{
		mNoBlankAfterFinalNewline = !inBlank;
		textChanged();
	}

	/**
	 * With it, text shorter than the box sits at its bottom (new lines push the old ones up).
	 */
	public void setGrowFromBottom(boolean inGrowFromBottom)
	{
		mGrowFromBottom = inGrowFromBottom;
		invalidate();
	}

	/**
	 * The scrollbar shows which part of the text is in view.
	 */
	public void attachScrollbar(Scrollbar inScrollbar)
	{
		mScrollbar = inScrollbar;
		invalidate();
	}

	public int getTextHeight()
	{
		int h = super.getTextHeight();
		int len = mText.length();
		// Guarded by len > 0, so an empty box never reads charAt(-1).
		if (mNoBlankAfterFinalNewline && len > 0 && isBreak(mText.charAt(len - 1)))
			h -= lineHeight();
		return h;
	}

	public void paint(Pen p)
	{
		if (mScrollbar != null)
			mScrollbar.setData(mScroll, getTextAreaHeight(), Math.max(getTextHeight(), getTextAreaHeight()));
		// Positive only when the text is shorter than the area. That is the space left above it
		// when growing from the bottom.
		int gap = getTextAreaHeight() - getTextHeight();
		if (!mGrowFromBottom || gap <= 0)
		{
			super.paint(p);
			return;
		}
		drawFrame(p, getBounds());
		p.setFont(mFont);
		int top = getTopBorder() + gap;
		int lh = lineHeight();
		for (int i = 0; i < getLineCount(); i++)
			drawLine(p, i, getLeftBorder(), top + i * lh, getWrapWidth());
	}

	private int			mMaxCharacters;
	private boolean		mNoBlankAfterFinalNewline;
	private boolean		mGrowFromBottom;
	private Scrollbar	mScrollbar;
}
