package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * A column of item views, one under the other. The focus moves between them; selecting sends
 * the select event (data: the item's index; held select: what -9 and the menu flags as
 * argument) and backspace sends the delete event.
 */
public class ListContainer extends Container
{
	/**
	 * inSpacing pixels go between items; with inAutoResize the container is as high as its
	 * items.
	 */
	public ListContainer(int inSpacing, boolean inAutoResize)
	{
		mSpacing = inSpacing;
		mAutoResize = inAutoResize;
		setAcceptFocus(true);
	}

	public void setActualSize(int inWidth, int inHeight)
	{
		setSize(inWidth, inHeight);
	}

	public void setSelectEvent(Listener inTarget, int inType)
	{
		mSelectTarget = inTarget;
		mSelectType = inType;
	}

	public void setDeleteEvent(Listener inTarget, int inType)
	{
		mDeleteTarget = inTarget;
		mDeleteType = inType;
	}

	public void addItem(View inItem)
	{
		View last = getLastChild();
		// Items stack below the last child plus spacing; the first sits at 0. This holds only if
		// every child came in through addItem.
		int top = (last == null) ? 0 : last.getBottom() + mSpacing;
		inItem.setPosition(0, top);
		// The width is taken once, so a later change of the container's width does not reach
		// existing items.
		inItem.setWidth(getWidth());
		addChild(inItem);
		inItem.show();
		fitHeight();
	}

	/**
	 * Removes the item; the ones below move up.
	 */
	public void removeItem(View inItem)
	{
		// The height is read before removal. Example: height 20, spacing 4 moves every item below
		// up by 24.
		int delta = inItem.getHeight() + mSpacing;
		int index = getChildIndex(inItem);
		if (index < 0)
			return;
		boolean wasFocused = getFocusedChild() == inItem;
		removeChild(inItem);
		// After removal, the item that followed now sits at index.
		for (View v = getChildAt(index); v != null; v = v.getSibling())
			v.setTop(v.getTop() - delta);
		if (wasFocused)
		{
			// Focus moves to the item now at the same index, or to the new last item; an emptied
			// list gets no focus.
			View next = getChildAt(Math.min(index, childCount() - 1));
			if (next != null)
				setFocusedChild(next);
		}
		fitHeight();
	}

	public void removeAllItems()
	{
		removeAllChildren();
		fitHeight();
	}

	private final void fitHeight()
	{
		if (!mAutoResize)
			return;
		int old = getHeight();
		View last = getLastChild();
		int h = (last == null) ? 0 : last.getBottom();
		// An unchanged height skips the parent reflow.
		if (h == old)
			return;
		setHeight(h);
		// The parent is told the change in height so it can move the views that follow.
		if (getParent() != null)
			getParentContainer().reflowChildren(this, h - old);
	}

	/**
	 * The focused item's frame.
	 */
	public Rect getInterestingRect()
	{
		View v = getFocusedChild();
		if (v == null)
			return getBounds();
		return v.getFrame();
	}

	private final void sendSelect(int inWhat, Object inArgument)
	{
		View v = getFocusedChild();
		if (v == null || mSelectTarget == null)
			return;
		// The data is the focused item's index; what is -7 for a select press, -9 for a held
		// select.
		mSelectTarget.sendEvent(new Event(mSelectTarget, mSelectType, inWhat, getChildIndex(v), inArgument));
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		if (inWhichWidget == -2 && getFocusedChild() != null)
		{
			sendSelect(-7, null);
			return true;
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public boolean showContextMenu(int inEnterMenuFlags)
	{
		// Returns true even when nothing was sent (no focus or no target).
		sendSelect(-9, new Integer(inEnterMenuFlags));
		return true;
	}

	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		if (inChar == '\r' && getFocusedChild() != null)
		{
			sendSelect(-7, null);
			return true;
		}
		if (inChar == '\b' && getFocusedChild() != null && mDeleteTarget != null)
		{
			// The delete event carries the item index as data and what 0.
			mDeleteTarget.sendEvent(new Event(mDeleteTarget, mDeleteType, 0, getChildIndex(getFocusedChild()), null));
			return true;
		}
		return super.eventKeyUp(inChar, inEvent);
	}

	private int			mSpacing;
	private boolean		mAutoResize;
	private Listener	mSelectTarget;
	private int			mSelectType;
	private Listener	mDeleteTarget;
	private int			mDeleteType;
}
