package danger.ui;

import danger.app.Event;

/**
 * A menu shown as a control: the chosen item's title with arrows. The select key or return opens
 * the list in a menu window; the item chosen becomes the value (its index) and its event is sent.
 */
public class PopupMenu extends Menu
{
	private static final int kArrowWidth = 5;
	private static final int kArrowHeight = 3;

	private boolean mAdvanceFocusOnExit;
	private Font mClosedFont;
	private Event mExitEvent;

	public PopupMenu()
	{
		this("");
	}

	public PopupMenu(String title)
	{
		super(title);
		mAcceptFocus = true;
		mValue = 0;
		Font f = Font.findSystemFont();
		// One line of the system font plus 4 pixels; 14 when there is no system font.
		setSize(60, (f == null) ? 14 : f.getAscent() + f.getDescent() + 4);
	}

	/** The control's own height (not the open list's). */
	public int getHeight()
	{
		return mHeight;
	}

	public int getIDOfItem(MenuItem item)
	{
		return (item == null) ? -1 : item.getID();
	}

	/** The index of the item with this title, or -1. */
	public int indexOfItem(String title)
	{
		for (int i = 0; i < itemCount(); i++) {
			// A null title never matches; with duplicate titles the first one wins.
			if (title != null && title.equals(getItem(i).getTitle()))
				return i;
		}
		return -1;
	}

	/** Sorts the items by title. */
	public void collateMenuItems()
	{
		// mValue is an index, so after sorting it names whichever item now sits there.
		java.util.Collections.sort(mItems, ListView.LOCALE_SENSITIVE_COMPARATOR);
		invalidate();
	}

	/** Widens the control to show its longest item. */
	public void resizeToFitLongestItem()
	{
		Font f = closedFont();
		int w = 0;
		for (int i = 0; i < itemCount(); i++) {
			String t = getItem(i).getTitle();
			if (t != null)
				w = Math.max(w, f.getWidth(t));
		}
		// Longest title plus the arrow and 12 pixels of margin; a 50-pixel title gives a width of
		// 67.
		setWidth(w + kArrowWidth + 12);
	}

	/** The ID of the item chosen, or -1. */
	public int getValueAsItemID()
	{
		return getIDOfItem(getItem(mValue));
	}

	public void setValueWithItemID(int id)
	{
		MenuItem item = findItemWithID(id);
		// An ID with no item leaves the value unchanged.
		if (item != null)
			setValue(indexOfItem(item));
	}

	/** Whether the focus moves to the next control after a choice. */
	public void setAdvanceFocusOnExit(boolean advance)
	{
		mAdvanceFocusOnExit = advance;
	}

	/** The font the chosen title is shown in while the list is closed. */
	public void setClosedFont(Font f)
	{
		mClosedFont = f;
		invalidate();
	}

	private Font closedFont()
	{
		return (mClosedFont != null) ? mClosedFont : mStyle.getFont(Style.kControlFont);
	}

	/** The event sent each time the list closes. */
	public void setExitEvent(Event e)
	{
		mExitEvent = e;
	}

	//	----------------------------------------------------------------	opening

	/** Called when the list opens. */
	protected void onEnter()
	{
	}

	/** Called when the list closes. */
	protected void onExit()
	{
		invalidate();
		if (mExitEvent != null)
			new Event(mExitEvent).sendToTarget();
	}

	/** Opens the list over the control, the chosen item selected. */
	public void enterMenu(int flags)
	{
		// Nothing opens when the menu is empty, disabled or already open, so a second select while
		// open does nothing.
		if (itemCount() == 0 || !isEnabled() || mOpenWindow != null)
			return;
		onEnter();
		setValue(mValue);
		setDefaultSelectionToFirstMenuItem(false);
		MenuWindow w = new MenuWindow();
		w.mPopup = this;
		w.open(this, null, false);
	}

	/** The list opens over the control. */
	Point openAt()
	{
		return new Point(getGlobalLeft(), getGlobalTop());
	}

	/** The list chose item index. */
	void itemChosen(int index)
	{
		setValue(index);
		// The focus moves only when an item is chosen.
		if (mAdvanceFocusOnExit && mParent != null)
			mParent.moveFocus(true, 0);
	}

	public boolean eventWidgetUp(int widget, Event e)
	{
		if (widget == EventManager.kWidgetSelect) {
			enterMenu();
			return true;
		}
		return super.eventWidgetUp(widget, e);
	}

	public boolean eventKeyDown(char c, Event e)
	{
		if (c == '\r') {
			enterMenu();
			return true;
		}
		return super.eventKeyDown(c, e);
	}

	//	----------------------------------------------------------------	drawing

	public void paint(Pen p)
	{
		drawClosedMenu(p);
	}

	/** Draws the control as it is while the list is closed: the chosen title and the arrows. */
	public void drawClosedMenu(Pen p)
	{
		boolean focused = isFocused();
		Rect r = getBounds();
		p.setColor(mStyle.getBackgroundColor(isEnabled(), focused));
		p.fillRoundRect(r, 4, 4);
		p.setColor(mStyle.getFrameColor(isEnabled(), focused));
		p.drawRoundRect(r, 4, 4);
		Font f = closedFont();
		MenuItem item = getItem(mValue);
		if (item != null && item.getTitle() != null) {
			p.setFont(f);
			p.setColor(mStyle.getLabelColor(isEnabled(), focused));
			String t = item.getTitle();
			// A title wider than the room left of the arrows is cut to what fits from the left,
			// without an ellipsis.
			int room = mWidth - kArrowWidth - 10;
			if (f.getWidth(t) > room)
				t = t.substring(0, f.getFitLtoR(t, 0, room));
			p.drawText(4, (mHeight - (f.getAscent() + f.getDescent())) / 2 + f.getAscent(), t);
		}
		// The two arrows and a 2-pixel gap are centred vertically; a height of 18 puts their top
		// at 5.
		Style.drawPopupArrows(p, mStyle, mWidth - kArrowWidth - 4, (mHeight - 2 * kArrowHeight - 2) / 2, kArrowWidth,
			kArrowHeight, focused);
	}
}
