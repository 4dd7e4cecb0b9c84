package danger.ui;

import danger.app.Event;

/**
 * The window an open menu is shown in. Up, down and the wheel move the selection; the select
 * key, return (as it comes up) or RIGHT choose the selected item (an item with a submenu opens it); a letter
 * chooses the item with that shortcut; BACK, CANCEL and LEFT close this level, MENU closes all.
 * Choosing an item closes every level and sends the item's event, to the menu's window when the
 * event has no target.
 */
public class MenuWindow extends BaseMenuWindow
{
	Menu mMenu;
	/** The menu window this one was opened from (for a submenu). */
	MenuWindow mParentMenu;
	/** The popup menu control this window chooses for, if any. */
	PopupMenu mPopup;
	/** ENTER went down in this menu: it chooses when the key comes up, so the window below never gets that key up. */
	private boolean mEnterDown;

	public MenuWindow()
	{
	}

	static int heightFor(Menu m)
	{
		// A title row is counted for any non-null title. open() shows the title only when it is
		// non-empty.
		int rows = m.mShowTitle && m.mTitle != null ? 1 : 0;
		for (int i = 0; i < m.mItems.size(); i++) {
			if (!((MenuItem) m.mItems.elementAt(i)).mHidden)
				rows++;
		}
		return rows * itemHeight();
	}

	/** Shows menu m; parent is the menu window it opens from, for a submenu. */
	void open(Menu m, MenuWindow parent, boolean firstSelected)
	{
		mMenu = m;
		mParentMenu = parent;
		m.mOpenWindow = this;
		// The chosen window is stored in the menu, so later getWindow calls and activate use it.
		if (m.getWindow() == null)
			m.mWindow = (parent != null) ? parent.mMenu.getWindow() : WindowManager.getFrontWindow(mApplication);
		setItems(m.mItems, (m.mShowTitle && m.mTitle != null && m.mTitle.length() > 0) ? m.mTitle : null);

		int sel = -1;
		// Runs only when neither flag asks for the first item. When several items are marked, the
		// last one wins.
		for (int i = 0; i < mShown.size() && !firstSelected && !m.mFirstItemSelected; i++) {
			if (((MenuItem) mShown.elementAt(i)).mMarked)
				sel = i;
		}
		// Cleared so no selection carries over from an earlier open.
		mSelected = -1;
		if (sel >= 0)
			select(sel);
		else
			moveSelection(true);

		int left, top;
		Point at = m.openAt();
		// Centering wins over a place set with setPosition. Centering on the parent also centers
		// on the screen.
		if (m.mCenterOnScreen || m.mCenterOnParent) {
			left = (Screen.getWidth() - mWidth) / 2;
			top = (Screen.getHeight() - mHeight) / 2;
		} else if (at != null) {
			left = at.h;
			top = at.v;
		} else if (parent != null) {
			// A submenu overlaps its parent's right edge by 8 and starts at the parent's selected
			// row. For example, selected 5 with top index 2 puts it 3 rows down.
			left = parent.getLeft() + parent.getWidth() - 8;
			top = parent.getTop() + (parent.mSelected - parent.mTopIndex) * itemHeight();
		} else {
			left = kMargin + 1;
			top = Screen.kTitleBarHeight + 1;
		}
		// Keeps the window kMargin inside the screen. When it is too big to fit, the max makes the
		// margin win.
		left = Math.max(kMargin, Math.min(left, Screen.getWidth() - mWidth - kMargin));
		top = Math.max(kMargin, Math.min(top, Screen.getHeight() - mHeight - kMargin));
		setPosition(left, top);
		show();
	}

	public void hide()
	{
		super.hide();
		// Cleared only if this is still the menu's window, so a newer window for the same menu is
		// not forgotten.
		if (mMenu != null && mMenu.mOpenWindow == this)
			mMenu.mOpenWindow = null;
		if (mPopup != null)
			mPopup.onExit();
	}

	/** Closes this menu and every menu it was opened from. */
	public void completelyCloseMenu()
	{
		for (MenuWindow w = this; w != null; w = w.mParentMenu)
			w.hide();
	}

	/** Chooses the selected item. */
	boolean choose()
	{
		MenuItem item = getSelectedItem();
		// No item or a disabled one: the key is used up and the menu stays open.
		if (item == null || item.mDisabled)
			return true;
		if (item.mSubMenu != null) {
			// The submenu's items send to the same window as this menu.
			item.mSubMenu.mWindow = mMenu.getWindow();
			new MenuWindow().open(item.mSubMenu, this, true);
			return true;
		}
		PopupMenu popup = mPopup;
		// Every level closes (a popup gets onExit) before itemChosen and the event, so both run
		// with no menu window open.
		completelyCloseMenu();
		mMenu.itemChosen(item);
		if (popup != null)
			popup.itemChosen(mMenu.indexOfItem(item));
		item.activate(mMenu.getWindow());
		return true;
	}

	public boolean eventWidgetDown(int widget, Event e)
	{
		switch (widget) {
		case EventManager.kWidgetDown:
		case EventManager.kWidgetWheel:
			moveSelection(true);
			return true;
		case EventManager.kWidgetUp:
			moveSelection(false);
			return true;
		}
		// Other widgets are used up too, so nothing below the menu gets them.
		return true;
	}

	public boolean eventWidgetUp(int widget, Event e)
	{
		switch (widget) {
		case EventManager.kWidgetWheel:
			moveSelection(false);
			return true;
		case EventManager.kWidgetSelect:
		case EventManager.kWidgetRight:
			return choose();
		case EventManager.kWidgetBack:
		case EventManager.kWidgetCancel:
		case EventManager.kWidgetLeft:
			hide();
			return true;
		case EventManager.kWidgetMenu:
			completelyCloseMenu();
			return true;
		}
		return true;
	}

	public boolean eventKeyDown(char c, Event e)
	{
		View target = mMenu.keyTarget();
		// with no item selected, a type-ahead list leaves ENTER to its field
		if ((c == '\r' || c == '\n') && (getSelectedItem() != null || target == null)) {
			// Choosing waits for the key to come up (see eventKeyUp).
			mEnterDown = true;
			return true;
		}
		if (target != null) {
			// the field sees the key with the list still open, so a separator can take the
			// highlighted item; the list then closes unless the key opened a new one
			boolean handled = EventManager.route(target, EventManager.kCallKeyDown, c, e);
			if (mMenu.mOpenWindow == this)
				hide();
			return handled;
		}
		MenuItem item = mMenu.findShortcut(c, e.modifiers);
		if (item == null)
			item = prefixMatch(c);
		if (item != null) {
			// An item found in a submenu is not in mShown, so the key does nothing.
			int i = mShown.indexOf(item);
			if (i >= 0) {
				select(i);
				// A prefix match only selects. A shortcut also chooses.
				if (item.mShortcut != 0)
					return choose();
			}
		}
		return true;
	}

	/** With prefix highlighting on, the next item after the selection whose title starts with c. */
	private MenuItem prefixMatch(char c)
	{
		if (!mMenu.mPrefixHilite)
			return null;
		int n = mShown.size();
		for (int k = 1; k <= n; k++) {
			// Starts after the selection and wraps. With 4 items and 2 selected it checks 3, 0, 1,
			// 2. With none selected (-1) it starts at 0.
			MenuItem item = (MenuItem) mShown.elementAt((mSelected + k) % n);
			if (selectable(item) && item.mTitle != null && item.mTitle.length() > 0
				&& Character.toLowerCase(item.mTitle.charAt(0)) == Character.toLowerCase(c))
				return item;
		}
		return null;
	}

	public boolean eventShortcut(char c, Event e)
	{
		return eventKeyDown(c, e);
	}

	/** Keys never reach the windows below an open menu. */
	public boolean eventKeyUp(char c, Event e)
	{
		// A key up with no matching key down in this window is still used up.
		if ((c == '\r' || c == '\n') && mEnterDown) {
			mEnterDown = false;
			return choose();
		}
		return true;
	}
}
