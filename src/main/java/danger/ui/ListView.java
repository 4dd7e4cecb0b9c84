package danger.ui;

import danger.app.Event;
import danger.app.Listener;

import java.util.Comparator;
import java.util.Vector;

/**
 * A list of items (menu items: a title and an event). The value is the index of the selected
 * item; the up / down keys and the wheel move the selection, keeping it in view, and selecting
 * sends the item's event (its data set to the item's index).
 */
public class ListView extends Control
{
	/**
	 * Orders items by title as the present locale sorts text.
	 */
	public static final Comparator LOCALE_SENSITIVE_COMPARATOR = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			String ta = ((MenuItem)a).getTitle();
			String tb = ((MenuItem)b).getTitle();
			// Null titles sort as "". The collator follows the default locale current at each
			// comparison.
			return java.text.Collator.getInstance().compare((ta == null) ? "" : ta, (tb == null) ? "" : tb);
		}
	};

	private static final Comparator sTitleComparator = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			String ta = ((MenuItem)a).getTitle();
			String tb = ((MenuItem)b).getTitle();
			// compareTo orders by UTF-16 code units, so "Zebra" sorts before "apple".
			return ((ta == null) ? "" : ta).compareTo((tb == null) ? "" : tb);
		}
	};

	public ListView()
	{
		mItems = new Vector();
		mFont = Font.findSystemFont();
		mComparator = sTitleComparator;
		// -1 means no selection; the first added item becomes selected.
		mValue = -1;
		mHasBorder = true;
		mTopMargin = 2;
		mBottomMargin = 2;
		mLeftMargin = 3;
		mRightMargin = 3;
		recalcDisplayArea();
	}

	//	----------------------------------------------------------------	items

	public void addItem(String inTitle)
	{
		addItem(inTitle, null, 0, 0, null);
	}

	public void addItem(String inTitle, int inEventType, int inData, Object inArgument)
	{
		addItem(inTitle, null, inEventType, inData, inArgument);
	}

	public void addItem(String inTitle, Listener inTarget, int inEventType, int inData, Object inArgument)
	{
		MenuItem item = new MenuItem(inTitle);
		item.setEvent(inTarget, inEventType, inData, inArgument);
		if (mInsertSorted)
		{
			int i = 0;
			// "<= 0" places a new item after equal ones, so ties keep their insertion order.
			while (i < mItems.size() && mComparator.compare(mItems.elementAt(i), item) <= 0)
				i++;
			mItems.insertElementAt(item, i);
			// Inserting at or before the selected item shifts the index so the same item stays
			// selected.
			if (mValue >= i)
				mValue++;
		}
		else
			mItems.addElement(item);
		if (mValue < 0)
			mValue = 0;
		itemsChanged();
	}

	public void setItem(int inIndex, String inTitle, int inEventType, int inData, Object inArgument)
	{
		MenuItem item = getItem(inIndex);
		item.setTitle(inTitle);
		// The item's listener is kept; only type, data and argument change.
		item.setEvent(item.getEvent().getListener(), inEventType, inData, inArgument);
		invalidate();
	}

	public MenuItem getItem(int inIndex)
	{
		if (inIndex < 0 || inIndex >= mItems.size())
			return null;
		return (MenuItem)mItems.elementAt(inIndex);
	}

	public String getItemText(int inIndex)
	{
		MenuItem item = getItem(inIndex);
		return (item == null) ? null : item.getTitle();
	}

	public MenuItem getSelectedItem()
	{
		return getItem(mValue);
	}

	public int itemCount()
	{
		return mItems.size();
	}

	public void removeItem(int inIndex)
	{
		if (inIndex < 0 || inIndex >= mItems.size())
			return;
		mItems.removeElementAt(inIndex);
		// Removing above the selection shifts it up one. Removing the selected last item selects
		// the new last. Example: 3 items, value 2, remove 2 gives 1.
		if (mValue > inIndex || mValue >= mItems.size())
			mValue--;
		// Emptying the list leaves -1 from the step above.
		if (mValue < 0 && mItems.size() > 0)
			mValue = 0;
		itemsChanged();
	}

	public void removeAllItems()
	{
		mItems.removeAllElements();
		mValue = -1;
		mTopItem = 0;
		itemsChanged();
	}

	public void setSelection(int inIndex)
	{
		// Indexes past the end clamp to the last item; on an empty list that is -1.
		if (inIndex >= mItems.size())
			inIndex = mItems.size() - 1;
		mValue = inIndex;
		scrollSelectionIntoView();
		invalidate();
	}

	public void setValue(int inValue)
	{
		setSelection(inValue);
	}

	public void setInsertSorted(boolean inSorted)
	{
		mInsertSorted = inSorted;
	}

	public void setComparator(Comparator inComparator)
	{
		mComparator = inComparator;
	}

	/**
	 * Sorts the items; the same item stays selected.
	 */
	public void sort()
	{
		Object selected = getSelectedItem();
		Object[] items = new Object[mItems.size()];
		mItems.copyInto(items);
		// Arrays.sort on objects is stable, so equal titles keep their order.
		java.util.Arrays.sort(items, mComparator);
		mItems.removeAllElements();
		for (int i = 0; i < items.length; i++)
			mItems.addElement(items[i]);
		// The selection follows the item, not the index.
		if (selected != null)
			mValue = mItems.indexOf(selected);
		scrollSelectionIntoView();
		invalidate();
	}

	//	----------------------------------------------------------------	size and looks

	public void setFont(Font inFont)
	{
		mFont = inFont;
		recalcDisplayArea();
		if (mAutoResize)
			doAutoResize();
		invalidate();
	}

	public Font getFont()
	{
		return mFont;
	}

	/**
	 * A fixed row height (instead of the font's height plus one).
	 */
	public void setLineHeight(int inLineHeight)
	{
		mFixedLineHeight = inLineHeight;
		recalcDisplayArea();
	}

	/**
	 * With auto resize on, the list is always as high as its items.
	 */
	public void autoResize(boolean inAutoResize)
	{
		mAutoResize = inAutoResize;
		if (inAutoResize)
			doAutoResize();
	}

	/**
	 * Turns auto resize on, with the list's present height as the most it grows to: more items
	 * than that holds scroll.
	 */
	public void snapHeight()
	{
		if (!mAutoResize)
			mMaxHeight = getHeight();
		autoResize(true);
	}

	public void setSize(int inWidth, int inHeight)
	{
		super.setSize(inWidth, inHeight);
		// If a superclass constructor calls setSize, mItems and mFont are not yet set, so the
		// display area waits.
		if (mItems != null)
			recalcDisplayArea();
	}

	protected void recalcDisplayArea()
	{
		// Example: ascent 10 and descent 3 give rows 14 high.
		mLineHeight = (mFixedLineHeight > 0) ? mFixedLineHeight : mFont.getAscent() + mFont.getDescent() + 1;
		int visibleHeight = getHeight() - mTopMargin - mBottomMargin;
		// Only whole rows count. Example: height 100 with margins 2 + 2 and rows 14 high gives 96
		// / 14 = 6 rows.
		mNumDisplayLines = visibleHeight / mLineHeight;
		// The scroll focus margin is kept at one row.
		setScrollFocusMargin(mLineHeight);
	}

	private final void doAutoResize()
	{
		int oldHeight = getHeight();
		recalcDisplayArea();
		int rows = mItems.size();
		// mMaxHeight 0 means no cap. Example: cap 100 with 14-pixel rows allows 6 rows, so the
		// list is 88 high.
		if (mMaxHeight > 0)
			rows = Math.min(rows, (mMaxHeight - mTopMargin - mBottomMargin) / mLineHeight);
		int h = rows * mLineHeight + mTopMargin + mBottomMargin;
		if (h == oldHeight)
			return;
		setHeight(h);
		// The visible row count is recomputed for the new height.
		recalcDisplayArea();
		if (getParent() != null)
			getParentContainer().reflowChildren(this, h - oldHeight);
	}

	private final void itemsChanged()
	{
		if (mAutoResize)
			doAutoResize();
		scrollSelectionIntoView();
		invalidate();
	}

	private final void scrollSelectionIntoView()
	{
		// Math.max keeps the top at 0 when the value is -1.
		if (mValue < mTopItem)
			mTopItem = Math.max(0, mValue);
		else if (mNumDisplayLines > 0 && mValue >= mTopItem + mNumDisplayLines)
			mTopItem = mValue - mNumDisplayLines + 1;
		// The top never passes the point where the last item fills the last row, so no blank rows
		// show while items exist.
		int maxTop = Math.max(0, mItems.size() - mNumDisplayLines);
		if (mTopItem > maxTop)
			mTopItem = maxTop;
	}

	//	----------------------------------------------------------------	keys

	public boolean isFocusable()
	{
		// An empty list cannot take focus.
		return super.isFocusable() && mItems.size() > 0;
	}

	public void takeFocus(boolean inFromAbove)
	{
		// With no selection, entering from above selects the first item and from below the last.
		if (mValue < 0 && mItems.size() > 0)
			mValue = inFromAbove ? 0 : mItems.size() - 1;
		scrollSelectionIntoView();
		super.takeFocus(inFromAbove);
	}

	/**
	 * Moves the selection down; false at the end of the list so the focus can leave it.
	 */
	protected boolean advanceHilite(int inDelta)
	{
		// Returns false at the last item so the focus can move on.
		if (mValue >= mItems.size() - 1)
			return false;
		// A wheel step larger than the rows left stops at the last item.
		mValue = Math.min(mItems.size() - 1, mValue + inDelta);
		selectionMoved();
		return true;
	}

	protected boolean reverseHilite(int inDelta)
	{
		if (mValue <= 0)
			return false;
		mValue = Math.max(0, mValue - inDelta);
		selectionMoved();
		return true;
	}

	private final void selectionMoved()
	{
		scrollSelectionIntoView();
		invalidate();
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			case -8:
			case -1:
				if (advanceHilite(1))
					return true;
				break;
			case -6:
				if (reverseHilite(1))
					return true;
				break;
			case -32:
			{
				// The sign of the wheel count gives the direction, and its size gives the number
				// of rows.
				int v = inEvent.getVerticalCount();
				if (v > 0 && advanceHilite(v))
					return true;
				if (v < 0 && reverseHilite(-v))
					return true;
				break;
			}
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			case -2:
				if (isEnabled() && getSelectedItem() != null)
				{
					selectItem();
					return true;
				}
				break;
			case -1:
				if (reverseHilite(1))
					return true;
				break;
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		if (inChar == '\r' && isEnabled() && getSelectedItem() != null)
		{
			selectItem();
			return true;
		}
		return super.eventKeyUp(inChar, inEvent);
	}

	/**
	 * Sends the selected item's event, with its index as data; an event without a target goes
	 * to the window.
	 */
	protected void selectItem()
	{
		MenuItem item = getSelectedItem();
		Event stored = item.getEvent();
		// Items with event type 0, as from addItem(String), send nothing.
		if (stored == null || stored.type == 0)
			return;
		// A copy is sent, so the stored event's data is not overwritten.
		Event e = new Event(stored);
		e.data = mValue;
		if (e.getListener() != null)
			e.sendToTarget();
		else
			sendEventToWindow(e);
	}

	//	----------------------------------------------------------------	drawing

	public void paint(Pen p)
	{
		Rect bounds = getBounds();
		if (!isTransparent())
			drawBackground(p, bounds);
		if (mHasBorder)
			drawIdleBox(p, bounds, true);
		p.setFont(mFont);
		boolean focused = isFocused();
		Rect r = new Rect(mLeftMargin, mTopMargin, getWidth() - mRightMargin, mTopMargin + mLineHeight);
		// At least one row is drawn even when the list is shorter than a row.
		int last = Math.min(mItems.size(), mTopItem + Math.max(1, mNumDisplayLines));
		for (int i = mTopItem; i < last; i++)
		{
			// The selection is highlighted only while the list has focus.
			boolean selected = focused && i == mValue;
			if (selected)
			{
				p.setColor(mStyle.getBackgroundColor(true, true));
				p.fillRoundRect(r, 3, 3);
			}
			drawListItem(p, (MenuItem)mItems.elementAt(i), r, selected);
			r.translate(0, mLineHeight);
		}
	}

	protected void drawBackground(Pen p, Rect bound)
	{
		p.setColor(getBackgroundColor());
		p.fillRect(bound);
	}

	public void drawListItem(Pen p, MenuItem inItem, Rect inRect, boolean isSelected)
	{
		p.setColor(mStyle.getLabelColor(isEnabled() && !inItem.isDisabled(), isSelected));
		p.setFont(mFont);
		drawItem(p, inRect, inItem, isSelected);
	}

	protected void drawItem(Pen p, Rect r, MenuItem itm, boolean isSelected)
	{
		p.drawText(r.left, r.top + mFont.getAscent(), itm.getTitle());
	}

	protected Font		mFont;
	protected int		mTopMargin;
	protected int		mBottomMargin;
	protected int		mLeftMargin;
	protected int		mRightMargin;
	protected int		mLineHeight;
	protected int		mNumDisplayLines;

	private Vector		mItems;
	private Comparator	mComparator;
	private boolean		mInsertSorted;
	private boolean		mAutoResize;
	private int			mMaxHeight;
	private int			mFixedLineHeight;
	private int			mTopItem;
}
