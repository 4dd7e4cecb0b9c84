package danger.internal;

import danger.app.Event;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

import java.util.BitSet;

/**
 * A list whose items are checked or not. With multiple selection, selecting an item checks or
 * unchecks it; otherwise selecting checks only that item and sends the deactivation event (the
 * list is done), as return does in both modes.
 */
public class ListBox extends ListView
{
	public ListBox()
	{
		mChecked = new BitSet();
	}

	public void setMultiSelect(boolean inMultiSelect)
	{
		mMultiSelect = inMultiSelect;
	}

	public void setDeactivationEvent(Event inEvent)
	{
		mDeactivationEvent = inEvent;
	}

	public void checkItem(int inIndex)
	{
		// Without multiple selection at most one item is checked.
		if (!mMultiSelect)
			mChecked.clear();
		mChecked.set(inIndex);
		invalidate();
	}

	public boolean isItemChecked(int inIndex)
	{
		return mChecked.get(inIndex);
	}

	public void removeAllItems()
	{
		// mChecked is set in the constructor body, so it is still null if this runs before that.
		if (mChecked != null)
			mChecked.clear();
		super.removeAllItems();
	}

	public void removeItem(int inIndex)
	{
		// Runs before super.removeItem, while itemCount() still includes the removed item. Checks
		// after it move down one: {1, 3} removing 2 gives {1, 2}.
		BitSet moved = new BitSet();
		for (int i = 0; i < itemCount(); i++)
			if (mChecked.get(i) && i != inIndex)
				moved.set((i > inIndex) ? i - 1 : i);
		mChecked = moved;
		super.removeItem(inIndex);
	}

	protected void selectItem()
	{
		int i = getValue();
		if (mMultiSelect)
		{
			if (mChecked.get(i))
				mChecked.clear(i);
			else
				mChecked.set(i);
			invalidate();
		}
		else
		{
			checkItem(i);
			deactivate();
		}
	}

	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		if (inChar == '\r')
		{
			deactivate();
			return true;
		}
		return super.eventKeyUp(inChar, inEvent);
	}

	private final void deactivate()
	{
		if (mDeactivationEvent != null)
			new Event(mDeactivationEvent).sendToTarget();
	}

	protected void drawItem(Pen p, Rect r, MenuItem itm, boolean isSelected)
	{
		int index = -1;
		// Index found by identity; an item not in the list draws unchecked.
		for (int i = 0; i < itemCount(); i++)
			if (getItem(i) == itm)
				index = i;
		if (index >= 0 && mChecked.get(index))
			p.drawText(r.left, r.top + mFont.getAscent(), "*");
		p.drawText(r.left + kCheckWidth, r.top + mFont.getAscent(), itm.getTitle());
	}

	private static final int	kCheckWidth = 10;

	private BitSet		mChecked;
	private boolean		mMultiSelect;
	private Event		mDeactivationEvent;
}
