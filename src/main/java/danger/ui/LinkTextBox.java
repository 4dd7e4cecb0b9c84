package danger.ui;

import danger.app.Event;
import danger.text.span.ClickableSpan;

/**
 * A text box whose clickable spans (links) are drawn in the link colour and can be stepped
 * through with the up / down keys; selecting a link clicks it.
 */
public class LinkTextBox extends StaticTextBox
{
	public LinkTextBox()
	{
		super();
		// -1 means no link is focused.
		mFocusedLink = -1;
	}

	/**
	 * With this set, the box takes focus only when a link is in view.
	 */
	public void setAcceptFocusOnlyWhenLinksVisible(boolean inOnlyWhenVisible)
	{
		mOnlyWhenLinksVisible = inOnlyWhenVisible;
	}

	protected void textChanged()
	{
		// Indexes into the old spans mean nothing after a text change.
		mFocusedLink = -1;
		super.textChanged();
	}

	/**
	 * The links in text order.
	 */
	private final Object[] links()
	{
		// The links are rebuilt on every call. mFocusedLink indexes this order, so it must come
		// out the same each time.
		Object[] spans = mText.getSpansOverlapping(0, mText.length(), ClickableSpan.class);
		// No spans gives an empty array rather than null.
		if (spans == null)
			return new Object[0];
		// sort by start
		for (int i = 1; i < spans.length; i++)
		{
			// Insertion sort by span start is stable: links starting at the same offset keep the
			// order getSpansOverlapping gave them.
			Object s = spans[i];
			int j = i;
			while (j > 0 && mText.getSpanStart(spans[j - 1]) > mText.getSpanStart(s))
			{
				spans[j] = spans[j - 1];
				j--;
			}
			spans[j] = s;
		}
		return spans;
	}

	private final boolean isLinkVisible(Object inLink)
	{
		// A link counts as in view only if the whole line holding its start is scrolled into the
		// text area; its later lines are not checked.
		int y = getLineForOffset(mText.getSpanStart(inLink)) * lineHeight();
		return y >= mScroll && y + lineHeight() <= mScroll + getTextAreaHeight();
	}

	protected boolean wantsFocus()
	{
		Object[] links = links();
		for (int i = 0; i < links.length; i++)
			if (!mOnlyWhenLinksVisible || isLinkVisible(links[i]))
				return true;
		// In only-when-visible mode, with no link in view, the box refuses focus entirely, even
		// the base text box's.
		return !mOnlyWhenLinksVisible && super.wantsFocus();
	}

	public void takeFocus(boolean inFromAbove)
	{
		Object[] links = links();
		// Entering from above focuses the first link in view, from below the last one; with none
		// in view it stays -1.
		mFocusedLink = -1;
		if (inFromAbove)
		{
			for (int i = 0; i < links.length && mFocusedLink < 0; i++)
				if (isLinkVisible(links[i]))
					mFocusedLink = i;
		}
		else
		{
			for (int i = links.length - 1; i >= 0 && mFocusedLink < 0; i--)
				if (isLinkVisible(links[i]))
					mFocusedLink = i;
		}
		super.takeFocus(inFromAbove);
	}

	public void loseFocus()
	{
		mFocusedLink = -1;
		super.loseFocus();
	}

	/**
	 * Moves to the next / previous link when it is in view, else scrolls.
	 */
	private final boolean stepLink(int inDelta)
	{
		Object[] links = links();
		int next = mFocusedLink + inDelta;
		// With no link focused, stepping forward starts at the first link and stepping back at the
		// last.
		if (mFocusedLink < 0)
			next = (inDelta > 0) ? 0 : links.length - 1;
		// A target out of view returns false, so the event goes on to the base class.
		if (next >= 0 && next < links.length && isLinkVisible(links[next]))
		{
			mFocusedLink = next;
			invalidate();
			return true;
		}
		return false;
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		if ((inWhichWidget == -8 || inWhichWidget == -1) && stepLink(1))
			return true;
		if (inWhichWidget == -6 && stepLink(-1))
			return true;
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		if (inWhichWidget == -2)
		{
			Object[] links = links();
			// The bounds are checked because the spans may have changed since the focus was set.
			if (mFocusedLink >= 0 && mFocusedLink < links.length)
				return ((ClickableSpan)links[mFocusedLink]).click(mText);
		}
		if (inWhichWidget == -1 && stepLink(-1))
			return true;
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	protected void drawLine(Pen p, int inLine, int inLeft, int inTop, int inWidth)
	{
		super.drawLine(p, inLine, inLeft, inTop, inWidth);
		int start = getLineStart(inLine);
		int end = getLineVisibleEnd(inLine);
		Object[] links = links();
		String line = visibleText(start, end);
		int x0 = inLeft + lineIndent(inLine, line);
		int h = mFont.getAscent() + mFont.getDescent();
		for (int i = 0; i < links.length; i++)
		{
			// The span is clipped to this line. Spans not on the line give a >= b and are skipped.
			int a = Math.max(start, mText.getSpanStart(links[i]));
			int b = Math.min(end, mText.getSpanEnd(links[i]));
			if (a >= b)
				continue;
			// x positions are the measured width of the line's text up to the offset, so offsets
			// are taken relative to the line start.
			int ax = x0 + mFont.getWidth(line.substring(0, a - start));
			int bx = x0 + mFont.getWidth(line.substring(0, b - start));
			boolean focused = (i == mFocusedLink) && isFocused();
			p.setColor(focused ? mStyle.getBackgroundColor(true, true) : getBackgroundColor());
			// A focused link is always highlighted; an unfocused one gets a background only when
			// the box is opaque.
			if (focused || !isTransparent())
				p.fillRect(ax, inTop, bx, inTop + h);
			p.setColor(focused ? mStyle.getLabelColor(true, true) : mStyle.getColor(16));
			p.drawText(ax, inTop + mFont.getAscent(), line.substring(a - start, b - start));
			// The underline sits one pixel below the baseline and ends at bx - 1 so it stays
			// within the link's width.
			p.drawLine(ax, inTop + mFont.getAscent() + 1, bx - 1, inTop + mFont.getAscent() + 1);
		}
	}

	private boolean		mOnlyWhenLinksVisible;
	private int			mFocusedLink;
}
