package danger.ui;

import danger.app.Event;

/**
 * A container whose children may reach below its bottom: it scrolls (its vertical origin goes
 * negative) to keep the focused child in view, and scrolls by lines when the focus cannot move
 * on. An optional scrollbar shows the part in view.
 */
public class ScrollView extends Container
{
	public ScrollView()
	{
		// the children scroll: a child that grows or shrinks leaves the scroll view's own size
		setReflowAdjustHeight(false);
	}

	/**
	 * The size of the visible part.
	 */
	public void setActualSize(int inWidth, int inHeight)
	{
		// This sets only the visible size; calcBottom() takes the content height from the
		// children.
		setSize(inWidth, inHeight);
	}

	public void setHasScrollbar(boolean inHasScrollbar)
	{
		mHasScrollbar = inHasScrollbar;
		invalidate();
	}

	/**
	 * With this set, space pages down and '@' pages up.
	 */
	public void setAtAndSpacePage(boolean inAtAndSpacePage)
	{
		mAtAndSpacePage = inAtAndSpacePage;
	}

	/**
	 * Width children can use (the scrollbar takes the rest).
	 */
	public int getContentWidth()
	{
		// A width of 100 with a scrollbar leaves 96 for the children: 3 for the bar and a 1-pixel
		// gap.
		return getWidth() - (mHasScrollbar ? kScrollbarWidth + 1 : 0);
	}

	/**
	 * Bottom of the lowest shown child, in content coordinates.
	 */
	public int calcBottom()
	{
		int bottom = 0;
		for (View v = mFirstChild; v != null; v = v.mSibling)
			if (v.mVisible && v.mTop + v.mHeight > bottom)
				bottom = v.mTop + v.mHeight;
		// Hidden children do not count toward the content height.
		mContentHeight = bottom;
		// If the content shrank below the scroll position, the origin is pulled back so the
		// content's bottom meets the view's bottom.
		if (mOriginV < 0 && -mOriginV > maxScroll())
			setOrigin(mOriginH, -maxScroll());
		invalidate();
		return bottom;
	}

	private final int maxScroll()
	{
		// The scroll is -mOriginV and runs 0..maxScroll. Content of 300 in a view of 100 gives
		// 200; content shorter than the view gives 0.
		return Math.max(0, mContentHeight - mHeight);
	}

	/**
	 * Scrolls by dv pixels (positive is down); false when it cannot move.
	 */
	protected boolean scrollBy(int dv)
	{
		// Measured first, so the limit fits the children as they are now.
		calcBottom();
		int scroll = -mOriginV + dv;
		if (scroll > maxScroll())
			scroll = maxScroll();
		if (scroll < 0)
			scroll = 0;
		// At the limit this returns false, so the key goes unhandled.
		if (scroll == -mOriginV)
			return false;
		setOrigin(mOriginH, -scroll);
		return true;
	}

	/**
	 * Scrolls to the top and focuses the first child.
	 */
	public void pageToHome()
	{
		setOrigin(mOriginH, 0);
		View first = getFirstFocusableChild();
		if (first != null)
			setFocusedChild(first, true);
	}

	/**
	 * Scrolls so that r (in the child's coordinates) is in view; true if it scrolled.
	 */
	public boolean keepRectInView(View inChild, Rect r)
	{
		calcBottom();
		int top = inChild.mTop + r.top;
		int bottom = inChild.mTop + r.bottom;
		int scroll = -mOriginV;
		// The child's margin keeps space around the rect once it is scrolled into view.
		int margin = inChild.getScrollFocusMargin();
		int newScroll = scroll;
		// The bottom is brought into view first and the top second, so a rect taller than the view
		// shows its top.
		if (bottom + margin > scroll + mHeight)
			newScroll = bottom + margin - mHeight;
		if (top - margin < newScroll)
			newScroll = top - margin;
		if (newScroll > maxScroll())
			newScroll = maxScroll();
		if (newScroll < 0)
			newScroll = 0;
		if (newScroll == scroll)
			return false;
		setOrigin(mOriginH, -newScroll);
		return true;
	}

	public void setFocusedChild(View v, boolean fromAbove)
	{
		super.setFocusedChild(v, fromAbove);
		if (v != null)
			keepRectInView(v, v.getInterestingRect());
	}

	/**
	 * Moves the focus on, or when no child follows scrolls down by up to inMaxScroll pixels.
	 */
	public boolean advanceFocusOrScroll(int inMaxScroll)
	{
		View next = getNextFocusableChild(mFocusedChild);
		// The next child gets the focus only if its top is less than inMaxScroll below the visible
		// bottom. Farther children are reached by scrolling first.
		if (next != null && next.mTop + getOriginY() < mHeight + inMaxScroll)
		{
			setFocusedChild(next, true);
			return true;
		}
		// Scrolls at most one line step, and never more than inMaxScroll.
		return scrollBy(Math.min(inMaxScroll, lineStep()));
	}

	/**
	 * Moves the focus on within this view, or else on in the window.
	 */
	public void advanceFocusInWindow()
	{
		if (!advanceFocus() && getWindow() != null)
			getWindow().advanceFocus();
	}

	/**
	 * The step that a line scroll moves (0 for the default, an eighth of the height).
	 */
	public void setScrollDelta(int inDelta)
	{
		mScrollDelta = inDelta;
	}

	/**
	 * Moves the origin by dv (kept within the content) and focuses the first focusable child that
	 * shows at the new top.
	 */
	public void offsetOriginAndSelect(int dv)
	{
		calcBottom();
		// A long sum keeps the offset from overflowing before it is clamped to -maxScroll..0.
		long origin = (long) mOriginV + dv;
		origin = Math.max(-maxScroll(), Math.min(0, origin));
		setOrigin(mOriginH, (int) origin);
		for (View c = mFirstChild; c != null; c = c.mSibling)
		{
			// Picks the first focusable child whose bottom lies below the new top, so it is at
			// least partly in view.
			if (c.isFocusable() && c.mTop + c.mHeight > -origin)
			{
				// Calling super skips keepRectInView, which could move away from the origin just
				// set.
				super.setFocusedChild(c, true);
				break;
			}
		}
		invalidate();
	}

	private final int lineStep()
	{
		// A height of 160 gives 20; the default step is never below 10.
		return (mScrollDelta > 0) ? mScrollDelta : Math.max(10, mHeight / 8);
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		// Children get the widget first, and if they use it, the focused child is scrolled into
		// view.
		if (super.eventWidgetDown(inWhichWidget, inEvent))
		{
			if (mFocusedChild != null)
				keepRectInView(mFocusedChild, mFocusedChild.getInterestingRect());
			return true;
		}
		switch (inWhichWidget)
		{
			case -8:
			case -1:
				return scrollBy(lineStep());
			case -6:
				return scrollBy(-lineStep());
			case -12:
				// A page moves the height less one line step, so the edge of the previous view
				// stays visible.
				return scrollBy(mHeight - lineStep());
			case -11:
				return scrollBy(-(mHeight - lineStep()));
		}
		return false;
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		if (super.eventWidgetUp(inWhichWidget, inEvent))
		{
			if (mFocusedChild != null)
				keepRectInView(mFocusedChild, mFocusedChild.getInterestingRect());
			return true;
		}
		if (inWhichWidget == -1)
			return scrollBy(-lineStep());
		return false;
	}

	public boolean eventKeyDown(char inChar, Event inEvent)
	{
		if (mAtAndSpacePage)
		{
			if (inChar == ' ')
				return scrollBy(mHeight - lineStep());
			if (inChar == '@')
				return scrollBy(-(mHeight - lineStep()));
		}
		return super.eventKeyDown(inChar, inEvent);
	}

	public void paint(Pen p)
	{
		super.paint(p);
		if (mHasScrollbar)
		{
			calcBottom();
			// No scrollbar thumb is drawn when all the content fits.
			if (mContentHeight > mHeight)
			{
				int x = mWidth - kScrollbarWidth;
				int track = mHeight - 2;
				// Content 400, view 100 and scroll 100 give a track of 98, a thumb top of 1 + 24 =
				// 25 and a thumb height of 24. The height is never under 3.
				int thumbTop = 1 + (int)((long)(-mOriginV) * track / mContentHeight);
				int thumbHeight = Math.max(3, (int)((long)mHeight * track / mContentHeight));
				p.setColor(mStyle.getFrameColor(false));
				p.fillRect(x, thumbTop, x + kScrollbarWidth, thumbTop + thumbHeight);
			}
		}
	}

	private static final int	kScrollbarWidth = 3;

	private boolean		mHasScrollbar;
	private boolean		mAtAndSpacePage;
	private int			mContentHeight;
	private int			mScrollDelta;
}
