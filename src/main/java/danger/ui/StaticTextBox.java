package danger.ui;

import danger.app.Event;
import danger.text.span.Spanned;
import danger.util.LineBreaker;
import danger.util.TextBuffer;

/**
 * A box of text wrapped into lines at its width. With auto resize it grows or shrinks to its
 * text (and the parent moves the views below); otherwise it scrolls when focused.
 */
public class StaticTextBox extends Control
{
	public StaticTextBox()
	{
		this(new TextBuffer());
	}

	public StaticTextBox(String inText)
	{
		this(new TextBuffer());
		setText(inText);
	}

	/**
	 * The box shows (and edits) the given buffer.
	 */
	protected StaticTextBox(TextBuffer inBuffer)
	{
		mText = inBuffer;
		mFont = Font.findSystemFont();
		mHasBorder = true;
		mAutoReflowChildren = true;
		// -1 means no separate final spacing, because getTextHeight only adjusts for values of 0
		// or more.
		mFinalLineSpacing = -1;
		mSelStart = -1;
		mSelEnd = -1;
		// The starting capacity is not 0, so addLine's doubling always grows the array.
		mLineStarts = new int[8];
		// Calls the base setSize, so no text change runs before the fields are set; the layout
		// follows explicitly.
		super.setSize(kDefaultWidth, lineHeight() + 2 * kBorder);
		layout();
	}

	//	----------------------------------------------------------------	text

	public void setText(CharSequence inText)
	{
		// Locks the buffer that getContents hands out, so changes made from outside under the same
		// lock do not interleave.
		synchronized (mText)
		{
			// Empties the buffer before the new text goes in; the spans of a Spanned input are
			// then copied at offset 0.
			mText.setPoint(mText.length());
			mText.delete(mText.length());
			if (inText != null)
			{
				mText.insert(inText.toString());
				if (inText instanceof Spanned)
					copySpans((Spanned)inText, 0);
			}
			mText.setPoint(0);
		}
		// The old scroll and selection offsets do not fit the new text.
		mScroll = 0;
		mSelStart = -1;
		mSelEnd = -1;
		textChanged();
	}

	public String getText()
	{
		return mText.toString();
	}

	public String toString()
	{
		return mText.toString();
	}

	public void clear()
	{
		setText(null);
	}

	public int length()
	{
		return mText.length();
	}

	public char charAt(int inIndex)
	{
		return mText.charAt(inIndex);
	}

	/**
	 * The text with its spans.
	 */
	public CharSequence getTextSequence()
	{
		return mText;
	}

	/**
	 * The text as it is laid out and drawn.
	 */
	public CharSequence getDisplayText()
	{
		return mText;
	}

	/**
	 * The buffer; lock it while changing the text from outside.
	 */
	public Object getContents()
	{
		return mText;
	}

	/**
	 * Adds text (and its spans) at the end.
	 */
	public void append(CharSequence inText)
	{
		synchronized (mText)
		{
			int at = mText.length();
			// Appending leaves the point where it was; the copied spans are shifted by the old
			// length.
			int point = mText.getPoint();
			mText.setPoint(at);
			mText.insert(inText.toString());
			if (inText instanceof Spanned)
				copySpans((Spanned)inText, at);
			mText.setPoint(point);
		}
		textChanged();
	}

	public Object[] getAllSpans(Class inType)
	{
		return mText.getAllSpans(inType);
	}

	public Object[] getSpansOverlapping(int inStart, int inEnd, Object inType)
	{
		return mText.getSpansOverlapping(inStart, inEnd, inType);
	}

	public int getSpanStart(Object inSpan)
	{
		return mText.getSpanStart(inSpan);
	}

	public int getSpanEnd(Object inSpan)
	{
		return mText.getSpanEnd(inSpan);
	}

	public void setSpan(Object inSpan, int inStart, int inEnd, int inFlags)
	{
		mText.setSpan(inSpan, inStart, inEnd, inFlags);
		invalidate();
	}

	public void removeSpan(Object inSpan)
	{
		mText.removeSpan(inSpan);
		invalidate();
	}

	private final void copySpans(Spanned inFrom, int inOffset)
	{
		Object[] spans = inFrom.getSpansOverlapping(0, inFrom.length(), null);
		if (spans == null)
			return;
		for (int i = 0; i < spans.length; i++)
			mText.setSpan(spans[i], inFrom.getSpanStart(spans[i]) + inOffset, inFrom.getSpanEnd(spans[i]) + inOffset, inFrom.getSpanFlags(spans[i]));
	}

	//	----------------------------------------------------------------	looks

	public void setFont(Font inFont)
	{
		mFont = inFont;
		textChanged();
	}

	public Font getFont()
	{
		return mFont;
	}

	/**
	 * 0 left, 1 centered, 2 right.
	 */
	public void setAlignment(int inAlignment)
	{
		mAlignment = inAlignment;
		invalidate();
	}

	public void setHasBorder(boolean inHasBorder)
	{
		mHasBorder = inHasBorder;
		textChanged();
	}

	public boolean getHasBorder()
	{
		return mHasBorder;
	}

	public void setAutoResize(boolean inAutoResize)
	{
		mAutoResize = inAutoResize;
		if (inAutoResize)
			resizeToText();
	}

	public boolean getAutoResize()
	{
		return mAutoResize;
	}

	/**
	 * Whether an auto resize moves the parent's views below this one.
	 */
	public void setAutoReflowChildren(boolean inReflow)
	{
		mAutoReflowChildren = inReflow;
	}

	/**
	 * Extra pixels between lines.
	 */
	public void setLineSpacing(int inSpacing)
	{
		mLineSpacing = inSpacing;
		textChanged();
	}

	/**
	 * Spacing after the last line (by default the same as between lines).
	 */
	public void setFinalLineSpacing(int inSpacing)
	{
		mFinalLineSpacing = inSpacing;
		textChanged();
	}

	/**
	 * A focused box that can scroll draws its border in the focus colour.
	 */
	public void setBorderShowsScrolling(boolean inShows)
	{
		mBorderShowsScrolling = inShows;
		invalidate();
	}

	/**
	 * Lines of a paragraph that starts with '>' (quoted mail) are drawn in the light colour.
	 */
	public void setWantQuoteHack(boolean inWant)
	{
		mWantQuoteHack = inWant;
		invalidate();
	}

	protected void setHasScrollbar(boolean inHasScrollbar)
	{
		mHasScrollbar = inHasScrollbar;
		textChanged();
	}

	//	----------------------------------------------------------------	layout

	public int getTopBorder()
	{
		return mHasBorder ? kBorder : 0;
	}

	public int getBottomBorder()
	{
		return mHasBorder ? kBorder : 0;
	}

	public int getLeftBorder()
	{
		return mHasBorder ? kBorder : 0;
	}

	public int getRightBorder()
	{
		return (mHasBorder ? kBorder : 0) + (mHasScrollbar ? kScrollbarWidth : 0);
	}

	public int getWrapWidth()
	{
		return getWidth() - getLeftBorder() - getRightBorder();
	}

	protected LineBreaker newLineBreaker()
	{
		return new LineBreaker(getDisplayText(), mFont, getWrapWidth());
	}

	/**
	 * Wraps the text again; the whole text is laid out, whatever range changed.
	 */
	public void rewrap(int inStart, int inLength)
	{
		layout();
		invalidate();
	}

	/**
	 * Breaks the text into lines.
	 */
	protected void layout()
	{
		int len = mText.length();
		// Snapshot that layoutIfChanged compares against, so edits made through getContents are
		// noticed.
		mLaidOutText = mText.toString();
		mLineCount = 0;
		if (len > 0)
		{
			LineBreaker lb = newLineBreaker();
			int off = 0;
			while (off < len)
			{
				addLine(off);
				int br = lb.nextLineBreak(off);
				// If the breaker makes no progress, the offset steps one character, so the loop
				// always ends.
				off = (br > off) ? br : off + 1;
			}
		}
		// An empty text still has one line, starting at 0. A text ending in a line break gets an
		// empty last line starting at its length, so mLineCount is at least 1 after a layout.
		if (len == 0 || isBreak(mText.charAt(len - 1)))
			addLine(len);
	}

	/**
	 * Lays the text out again if it was changed in the buffer from outside (see getContents)
	 * since it was laid out, so that the line starts fit the text they are used on.
	 */
	private final void layoutIfChanged()
	{
		if (!mLaidOutText.contentEquals(mText))
			layout();
	}

	protected final void addLine(int inStart)
	{
		if (mLineCount == mLineStarts.length)
		{
			int[] more = new int[mLineCount * 2];
			System.arraycopy(mLineStarts, 0, more, 0, mLineCount);
			mLineStarts = more;
		}
		mLineStarts[mLineCount++] = inStart;
	}

	protected static final boolean isBreak(char c)
	{
		return c == '\r' || c == '\n';
	}

	public int getLineCount()
	{
		return mLineCount;
	}

	public int numLines()
	{
		return mLineCount;
	}

	public int getLineStart(int inLine)
	{
		// Past the last line this returns the text length, so getLineVisibleEnd also works on the
		// last line.
		if (inLine >= mLineCount)
			return mText.length();
		return mLineStarts[inLine];
	}

	/**
	 * End of the line's text, before its line break.
	 */
	public int getLineVisibleEnd(int inLine)
	{
		int end = getLineStart(inLine + 1);
		// Drops one trailing break character; an empty line keeps its end at its start.
		if (end > getLineStart(inLine) && isBreak(mText.charAt(end - 1)))
			end--;
		return end;
	}

	public int getLineForOffset(int inOffset)
	{
		int line = 0;
		// An offset equal to a line's start belongs to that line, not to the one before.
		while (line + 1 < mLineCount && mLineStarts[line + 1] <= inOffset)
			line++;
		return line;
	}

	/**
	 * The line at a vertical position in the text (0 is the top of the first line).
	 */
	public int getLineForVertical(int inY)
	{
		// Negative y divides toward zero, and the clamps keep the line within 0 to mLineCount - 1.
		int line = inY / lineHeight();
		if (line < 0)
			line = 0;
		if (line >= mLineCount)
			line = mLineCount - 1;
		return line;
	}

	/**
	 * Start of the paragraph (text after a line break) holding the line.
	 */
	public int getLineParagraphStart(int inLine)
	{
		int off = getLineStart(inLine);
		while (off > 0 && !isBreak(mText.charAt(off - 1)))
			off--;
		return off;
	}

	protected final int lineHeight()
	{
		return mFont.getAscent() + mFont.getDescent() + mLineSpacing;
	}

	public int getHeightForLines(int inLines)
	{
		return inLines * lineHeight() + getTopBorder() + getBottomBorder();
	}

	public int getTextHeight()
	{
		layoutIfChanged();
		int h = mLineCount * lineHeight();
		// E.g. 3 lines with a 12 pixel font and spacing 2 give 42; a final spacing of 0 makes it
		// 40.
		if (mFinalLineSpacing >= 0)
			h += mFinalLineSpacing - mLineSpacing;
		return h;
	}

	public int getTextAreaHeight()
	{
		return getHeight() - getTopBorder() - getBottomBorder();
	}

	public void setVerticalScroll(int inScroll)
	{
		// When the text fits, max is negative; the lower clamp comes second, so the scroll becomes
		// 0.
		int max = getTextHeight() - getTextAreaHeight();
		if (inScroll > max)
			inScroll = max;
		if (inScroll < 0)
			inScroll = 0;
		mScroll = inScroll;
		invalidate();
	}

	public int getVerticalScroll()
	{
		return mScroll;
	}

	/**
	 * Scrolls down by most of a page; false when already at the end.
	 */
	public boolean scrollDown()
	{
		int old = mScroll;
		// One page is the text area less one line, and never less than a line: with an area of 60
		// and lines of 14 it is 46.
		setVerticalScroll(mScroll + Math.max(lineHeight(), getTextAreaHeight() - lineHeight()));
		return mScroll != old;
	}

	public boolean scrollUp()
	{
		int old = mScroll;
		setVerticalScroll(mScroll - Math.max(lineHeight(), getTextAreaHeight() - lineHeight()));
		return mScroll != old;
	}

	private final boolean scrollLines(int inLines)
	{
		int old = mScroll;
		setVerticalScroll(mScroll + inLines * lineHeight());
		return mScroll != old;
	}

	/**
	 * Called after every change of the text or of what its layout depends on.
	 */
	protected void textChanged()
	{
		layout();
		if (mAutoResize)
			resizeToText();
		invalidate();
	}

	private final void resizeToText()
	{
		int oldHeight = getHeight();
		// The parent moves the views below by the change in height.
		int h = getTextHeight() + getTopBorder() + getBottomBorder();
		if (h == oldHeight)
			return;
		setHeight(h);
		if (mAutoReflowChildren && getParent() != null)
			getParentContainer().reflowChildren(this, h - oldHeight);
	}

	public void setSize(int inWidth, int inHeight)
	{
		// Only a width change alters the wrapping. mText is null while the base class is still
		// being constructed.
		boolean rewrap = inWidth != getWidth();
		super.setSize(inWidth, inHeight);
		if (rewrap && mText != null)
			textChanged();
	}

	//	----------------------------------------------------------------	focus and keys

	public boolean isFocusable()
	{
		return super.isFocusable() && wantsFocus();
	}

	/**
	 * A plain text box takes focus only when there is more text than it shows.
	 */
	protected boolean wantsFocus()
	{
		// A box whose text fits takes no focus, so there is nothing to scroll.
		return getTextHeight() > getTextAreaHeight();
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			case -8:
			case -1:
				// When the box cannot scroll that way, the widget goes on to the base class.
				if (scrollLines(1))
					return true;
				break;
			case -6:
				if (scrollLines(-1))
					return true;
				break;
			case -12:
				if (scrollDown())
					return true;
				break;
			case -11:
				if (scrollUp())
					return true;
				break;
			case -32:
			{
				int v = inEvent.getVerticalCount();
				if (v != 0 && scrollLines(v))
					return true;
				break;
			}
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		if (inWhichWidget == -1 && scrollLines(-1))
			return true;
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	//	----------------------------------------------------------------	drawing

	public void paint(Pen p)
	{
		layoutIfChanged();
		drawFrame(p, getBounds());
		p.setFont(mFont);
		int top = getTopBorder();
		int bottom = getHeight() - getBottomBorder();
		int left = getLeftBorder();
		int width = getWrapWidth();
		int lh = lineHeight();
		int first = mScroll / lh;
		for (int i = first; i < mLineCount; i++)
		{
			int y = top + i * lh - mScroll;
			// Stops at the first line that starts at or below the bottom border.
			if (y >= bottom)
				break;
			drawLine(p, i, left, y, width);
		}
	}

	/**
	 * Draws one line, its selected part on the selection colour.
	 */
	protected void drawLine(Pen p, int inLine, int inLeft, int inTop, int inWidth)
	{
		int start = getLineStart(inLine);
		int end = getLineVisibleEnd(inLine);
		String s = visibleText(start, end);
		int x = inLeft + lineIndent(inLine, s);
		int baseline = inTop + mFont.getAscent();
		// Only a non-empty selection that overlaps this line is drawn.
		if (mSelStart >= 0 && mSelEnd > start && mSelStart <= end && mSelEnd > mSelStart)
		{
			int a = Math.max(mSelStart, start);
			int b = Math.min(mSelEnd, end);
			// The substring indices assume visibleText returns one character for each offset of
			// the range; overrides must keep that.
			int ax = x + mFont.getWidth(s.substring(0, a - start));
			int bx = x + mFont.getWidth(s.substring(0, b - start));
			p.setColor(mStyle.getBackgroundColor(true, true));
			p.fillRect(ax, inTop, bx, inTop + mFont.getAscent() + mFont.getDescent());
		}
		p.setColor(textColor(start));
		p.drawText(x, baseline, s);
	}

	/**
	 * The characters drawn for a range of the text.
	 */
	protected String visibleText(int inStart, int inEnd)
	{
		return mText.substring(inStart, inEnd);
	}

	/**
	 * Offset of the line's first character from the left of the text area.
	 */
	protected int lineIndent(int inLine, String inVisible)
	{
		if (mAlignment == 0)
			return 0;
		// Negative when the line is wider than the wrap width, so the line then starts left of the
		// text area.
		int room = getWrapWidth() - mFont.getWidth(inVisible);
		return (mAlignment == 1) ? room / 2 : room;
	}

	protected int textColor(int inLineStart)
	{
		if (!isEnabled())
			return mStyle.getLightTextColor(false);
		if (mWantQuoteHack)
		{
			int ps = inLineStart;
			while (ps > 0 && !isBreak(mText.charAt(ps - 1)))
				ps--;
			if (ps < mText.length() && mText.charAt(ps) == '>')
				return mStyle.getLightTextColor(false);
		}
		return mStyle.getColor(6);
	}

	/**
	 * Background and border.
	 */
	protected void drawFrame(Pen p, Rect dim)
	{
		if (!isTransparent())
		{
			p.setColor(getBackgroundColor());
			p.fillRect(dim);
		}
		if (mHasBorder)
		{
			// With mBorderShowsScrolling set, the focus colour shows only when the text overflows.
			boolean focused = isFocused() && (!mBorderShowsScrolling || getTextHeight() > getTextAreaHeight());
			p.setColor(mStyle.getFrameColor(focused));
			p.drawRect(dim);
		}
		if (mHasScrollbar && getTextHeight() > getTextAreaHeight())
		{
			// Long arithmetic keeps the products from overflowing. E.g. a track of 96, a text of
			// 200, an area of 96 and a scroll of 50 give a thumb at 26 that is 46 pixels high,
			// never under 3.
			int track = dim.bottom - dim.top - 2 * getTopBorder();
			int total = getTextHeight();
			int thumbTop = getTopBorder() + (int)((long)mScroll * track / total);
			int thumbHeight = Math.max(3, (int)((long)getTextAreaHeight() * track / total));
			// The thumb sits just right of the text area, inside the scrollbar width.
			int x = dim.right - getRightBorder() + 1;
			p.setColor(mStyle.getFrameColor(false));
			p.fillRect(x, thumbTop, x + kScrollbarWidth - 1, thumbTop + thumbHeight);
		}
	}

	private static final int	kDefaultWidth = 100;
	private static final int	kBorder = 2;
	private static final int	kScrollbarWidth = 3;

	protected TextBuffer	mText;
	protected Font			mFont;
	/**
	 * Selected range, or -1 for none.
	 */
	protected int			mSelStart;
	protected int			mSelEnd;
	/**
	 * Pixels scrolled from the top of the text, from 0 to text height minus area height.
	 */
	protected int			mScroll;

	private int				mAlignment;
	private boolean			mHasScrollbar;
	private boolean			mAutoResize;
	private boolean			mAutoReflowChildren;
	private boolean			mBorderShowsScrolling;
	private boolean			mWantQuoteHack;
	private int				mLineSpacing;
	private int				mFinalLineSpacing;
	private String			mLaidOutText;
	private int[]			mLineStarts;
	private int				mLineCount;
}
