package danger.ui;

import danger.app.Event;
import danger.util.ActiveList;

/**
 * Shows the items of an ActiveList, one row each, and follows the list's changes. One item
 * has the focus; the up / down keys and the wheel move it, keeping it in view, and selecting
 * activates it.
 */
public class ActiveListView extends Control implements ActiveList.Delegate
{
	public ActiveListView()
	{
		mFont = Font.findBoldSystemFont();
		// The font's line height plus 2 pixels of spacing.
		mItemHeight = mFont.getAscent() + mFont.getDescent() + 2;
		mHasBorder = true;
		// -1 means no item has the focus.
		mFocus = -1;
	}

	//	----------------------------------------------------------------	the list

	public void setList(ActiveList inList)
	{
		// The delegate is dropped from the old list first, or its changes would still move this
		// view's focus.
		if (mList != null)
			mList.removeDelegate(this);
		mList = inList;
		mTop = 0;
		// The focus goes to the first row, or to -1 for no list or an empty one.
		mFocus = (inList != null && inList.size() > 0) ? 0 : -1;
		if (inList != null)
			inList.addDelegate(this);
		invalidate();
	}

	public ActiveList getList()
	{
		return mList;
	}

	private final int count()
	{
		return (mList == null) ? 0 : mList.size();
	}

	public Object getFocusedItem()
	{
		if (mFocus < 0 || mFocus >= count())
			return null;
		return mList.getItem(mFocus);
	}

	/**
	 * Focuses the item; false when it is not in the list.
	 */
	public boolean setFocusedItem(Object inItem)
	{
		if (mList == null || inItem == null)
			return false;
		int index = mList.eqIndexOf(inItem);
		if (index < 0)
			return false;
		setFocus(index);
		return true;
	}

	public void setFocus(int inIndex)
	{
		// An index past the end clamps to the last item; with an empty list that gives -1.
		if (inIndex >= count())
			inIndex = count() - 1;
		mFocus = inIndex;
		scrollFocusIntoView();
		invalidate();
	}

	//	----------------------------------------------------------------	looks

	public void setItemHeight(int inHeight)
	{
		mItemHeight = inHeight;
		scrollFocusIntoView();
		invalidate();
	}

	public void setHasScrollbar(boolean inHasScrollbar)
	{
		mHasScrollbar = inHasScrollbar;
		invalidate();
	}

	private final int border()
	{
		return mHasBorder ? 2 : 0;
	}

	/**
	 * Width left for the rows' content.
	 */
	protected int getContentWidth()
	{
		// A border of 2 on each side, plus 3 when the scrollbar shows. For example, width 100
		// gives 93.
		return getWidth() - 2 * border() - (mHasScrollbar ? kScrollbarWidth : 0);
	}

	private final int visibleRows()
	{
		// At least one row even when the view is shorter than a row. For example, height 40 with a
		// border and row height 12 gives (40 - 4) / 12 = 3.
		return Math.max(1, (getHeight() - 2 * border()) / mItemHeight);
	}

	private final void scrollFocusIntoView()
	{
		int rows = visibleRows();
		// Scrolls only as far as needed, then clamps mTop to 0..count - rows so the last page
		// stays full. For example, 10 items, 3 rows and focus 9 give mTop 7.
		if (mFocus >= 0 && mFocus < mTop)
			mTop = mFocus;
		else if (mFocus >= mTop + rows)
			mTop = mFocus - rows + 1;
		int maxTop = Math.max(0, count() - rows);
		if (mTop > maxTop)
			mTop = maxTop;
		if (mTop < 0)
			mTop = 0;
	}

	//	----------------------------------------------------------------	the list's changes

	public void onItemUpdated(ActiveList inList, Object inItem, int inIndex)
	{
		invalidate();
	}

	public void onItemAdded(ActiveList inList, Object inItem, int inIndex)
	{
		onRangeAdded(inList, new Object[] { inItem }, inIndex);
	}

	public void onRangeAdded(ActiveList inList, Object[] inItems, int atIndex)
	{
		// The first item added to an empty list takes the focus. Inserts at or before the focus
		// push it down, so the same item stays focused.
		if (mFocus < 0)
			mFocus = 0;
		else if (atIndex <= mFocus)
			mFocus += inItems.length;
		scrollFocusIntoView();
		invalidate();
	}

	public void onItemRemoved(ActiveList inList, Object inItem, int inIndex)
	{
		onRangeRemoved(inList, new Object[] { inItem }, inIndex);
	}

	public void onRangeRemoved(ActiveList inList, Object[] inItems, int atIndex)
	{
		int n = inItems.length;
		// A focus after the removed range shifts up. A focus inside the range moves to atIndex,
		// clamped to the last item.
		if (mFocus >= atIndex + n)
			mFocus -= n;
		else if (mFocus >= atIndex)
			mFocus = Math.min(atIndex, count() - 1);
		// An emptied list leaves the focus at -1.
		if (mFocus >= count())
			mFocus = count() - 1;
		scrollFocusIntoView();
		invalidate();
	}

	public void onItemsReordered(ActiveList inList)
	{
		invalidate();
	}

	//	----------------------------------------------------------------	keys

	private final boolean moveFocus(int inDelta)
	{
		int next = mFocus + inDelta;
		// Stops at either end without wrapping; false lets the superclass have the event.
		if (next < 0 || next >= count())
			return false;
		mFocus = next;
		scrollFocusIntoView();
		invalidate();
		return true;
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			case -8:
			case -1:
				if (moveFocus(1))
					return true;
				break;
			case -6:
				if (moveFocus(-1))
					return true;
				break;
			case -12:
				// A page down, stopped at the last item. At the last item the move is 0, which
				// still counts as handled.
				if (moveFocus(Math.min(visibleRows(), count() - 1 - mFocus)))
					return true;
				break;
			case -11:
				if (moveFocus(-Math.min(visibleRows(), mFocus)))
					return true;
				break;
			case -32:
			{
				// A move that would leave the list is dropped entirely, not clamped.
				int v = inEvent.getVerticalCount();
				if (v != 0 && moveFocus(v))
					return true;
				break;
			}
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		if (inWhichWidget == -2 && getFocusedItem() != null)
		{
			itemActivated(getFocusedItem());
			return true;
		}
		if (inWhichWidget == -1 && moveFocus(-1))
			return true;
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		// Return activates the item only when one has the focus.
		if (inChar == '\r' && getFocusedItem() != null)
		{
			itemActivated(getFocusedItem());
			return true;
		}
		return super.eventKeyUp(inChar, inEvent);
	}

	/**
	 * What selecting an item does; a list that activates nothing leaves this as is.
	 */
	protected void itemActivated(Object inItem)
	{
	}

	//	----------------------------------------------------------------	drawing

	public void paint(Pen p)
	{
		int w = getWidth();
		int h = getHeight();
		// A transparent view skips clearing so that its parent shows through.
		if (!isTransparent())
			clear(p);
		if (mHasBorder)
		{
			p.setColor(mStyle.getFrameColor(isFocused()));
			p.drawRect(0, 0, w, h);
		}
		int b = border();
		int right = b + getContentWidth();
		// The empty-list painter draws in content coordinates; push and pop restore the offset.
		if (count() == 0)
		{
			p.push();
			p.offset(b, b);
			paintEmptyList(p, right - b, h - 2 * b);
			p.pop();
			return;
		}
		boolean focused = isFocused();
		int rows = visibleRows();
		for (int i = mTop; i < count() && i < mTop + rows; i++)
		{
			int top = b + (i - mTop) * mItemHeight;
			paintItemLine(p, b, top, right, top + mItemHeight, focused && i == mFocus, mList.getItem(i));
		}
		if (mHasScrollbar && count() > rows)
		{
			int track = h - 2 * b;
			// The thumb scales the track by mTop / count and rows / count. For example, track 60,
			// 20 items, 5 rows and mTop 10 give a top of b + 30 and a height of 15. The thumb is
			// at least 3 pixels tall.
			int thumbTop = b + mTop * track / count();
			int thumbHeight = Math.max(3, rows * track / count());
			p.setColor(mStyle.getFrameColor(false));
			p.fillRect(w - b - kScrollbarWidth + 1, thumbTop, w - b, thumbTop + thumbHeight);
		}
	}

	/**
	 * Draws what an empty list shows; by default nothing.
	 */
	protected void paintEmptyList(Pen p, int width, int height)
	{
	}

	/**
	 * Draws one row: by default the item's text, on the selection colour when focused.
	 */
	protected void paintItemLine(Pen p, int left, int top, int right, int bottom, boolean focused, Object inItem)
	{
		if (focused)
			paintSelection(p, left, top, right, bottom);
		p.setColor(mStyle.getLabelColor(isEnabled(), focused));
		p.setFont(mFont);
		// Centres the text's ascent plus descent in the row.
		p.drawText(left + 2, top + (bottom - top - (mFont.getAscent() + mFont.getDescent())) / 2 + mFont.getAscent(), String.valueOf(inItem));
	}

	protected void paintSelection(Pen p, int left, int top, int right, int bottom)
	{
		p.setColor(mStyle.getBackgroundColor(true, true));
		p.fillRoundRect(left, top, right, bottom, 3, 3);
	}

	private static final int	kScrollbarWidth = 3;

	private ActiveList	mList;
	private Font		mFont;
	private int			mItemHeight;
	private int			mTop;
	private int			mFocus;
	private boolean		mHasScrollbar;
}
