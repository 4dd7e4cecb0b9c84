package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;

import java.util.Vector;

/**
 * A list of menu items. enterMenu() opens it in a menu window over its window (the one set with
 * setWindow, else the window it was added to, else the front window of the application); choosing
 * an item sends the item's event, to that window when the event has no target. A menu is a view
 * only to have a place and a window; it is drawn in its menu window. Its value is the index of
 * the marked item.
 */
public class Menu extends Control
{
	String mTitle;
	boolean mShowTitle;
	Vector mItems = new Vector();
	int mMaxItemID;
	Window mWindow;
	/** Set once the menu has been given a place to open at. */
	boolean mPlaced;
	boolean mCenterOnScreen;
	boolean mCenterOnParent;
	boolean mEllipsize;
	boolean mFirstItemSelected = true;
	boolean mPrefixHilite;
	Class mWindowClass;
	/** The menu window showing this menu, while it is open. */
	MenuWindow mOpenWindow;

	public Menu(String title)
	{
		this(title, false);
	}

	public Menu(String title, boolean showTitle)
	{
		mTitle = title;
		mShowTitle = showTitle;
		mAcceptFocus = false;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setShowTitle(boolean show)
	{
		mShowTitle = show;
	}

	//	----------------------------------------------------------------	items

	/** Adds an item; it gets the ID one past the highest so far. */
	public MenuItem addItem(String title)
	{
		MenuItem item = new MenuItem(title);
		addItem(item);
		return item;
	}

	public MenuItem addItem(String title, int type, int data, Object argument, Listener target)
	{
		MenuItem item = new MenuItem(title, type, data, argument, target);
		addItem(item);
		return item;
	}

	/** The same, with the item's ID given. */
	public MenuItem addItem(String title, int type, int data, Object argument, Listener target, int id)
	{
		// This call has already given the item an automatic ID and advanced mMaxItemID. That ID
		// stays used up even though the item takes id instead.
		MenuItem item = addItem(title, type, data, argument, target);
		item.mID = id;
		if (id > mMaxItemID)
			mMaxItemID = id;
		return item;
	}

	/** With the event's what given as well. */
	public MenuItem addItem(String title, int type, int what, int data, Object argument, Listener target, int id)
	{
		MenuItem item = new MenuItem(title, type, what, data, argument, target);
		// Set before addItem, so addItemAtPosition keeps it rather than assigning one. An id of 0
		// still gets an automatic ID.
		item.mID = id;
		addItem(item);
		return item;
	}

	public void addItem(MenuItem item)
	{
		addItemAtPosition(item, mItems.size());
		invalidate();
	}

	public void addItemAtPosition(MenuItem item, int position)
	{
		// An ID of 0 means none was given. With a highest ID of 5, the item gets 6. A given ID
		// above the highest raises it, so later automatic IDs never repeat it.
		if (item.mID == 0)
			item.mID = ++mMaxItemID;
		else if (item.mID > mMaxItemID)
			mMaxItemID = item.mID;
		// The position is clamped to 0..size. A negative or too-large position puts the item first
		// or last instead of throwing.
		mItems.insertElementAt(item, Math.min(Math.max(position, 0), mItems.size()));
	}

	public void addDivider()
	{
		addItem(MenuItem.newDivider());
	}

	public void addDividerAtPosition(int position)
	{
		addItemAtPosition(MenuItem.newDivider(), position);
	}

	/** The highest item ID so far; the next item added gets the one after it. */
	public void setMaxItemID(int id)
	{
		mMaxItemID = id;
	}

	public int itemCount()
	{
		return mItems.size();
	}

	public MenuItem getItem(int index)
	{
		// An index out of range gives null, not an exception.
		return (index >= 0 && index < mItems.size()) ? (MenuItem) mItems.elementAt(index) : null;
	}

	/** IllegalArgumentException when the menu has no item (or divider) with this ID. */
	public MenuItem getItemWithID(int id)
	{
		MenuItem item = findItemWithID(id);
		if (item == null)
			throw new IllegalArgumentException("no menu item " + id);
		return item;
	}

	/** The item (or divider) with this ID, or null. */
	MenuItem findItemWithID(int id)
	{
		// When IDs repeat, the first item in order wins. Dividers have IDs too.
		for (int i = 0; i < mItems.size(); i++) {
			MenuItem item = (MenuItem) mItems.elementAt(i);
			if (item.mID == id)
				return item;
		}
		return null;
	}

	public int indexOfItem(MenuItem item)
	{
		return mItems.indexOf(item);
	}

	public void removeItem(int index)
	{
		if (index >= 0 && index < mItems.size())
			mItems.removeElementAt(index);
	}

	public void removeItemWithID(int id)
	{
		MenuItem item = findItemWithID(id);
		if (item != null)
			mItems.removeElement(item);
	}

	public void removeAllItems()
	{
		mItems.removeAllElements();
	}

	public void enableItemWithID(int id, boolean enabled)
	{
		MenuItem item = findItemWithID(id);
		if (item != null)
			item.setEnabled(enabled);
	}

	public void showItemWithID(int id, boolean shown)
	{
		MenuItem item = findItemWithID(id);
		if (item != null)
			item.show(shown);
	}

	public void unmarkAll()
	{
		for (int i = 0; i < mItems.size(); i++)
			((MenuItem) mItems.elementAt(i)).unmark();
	}

	/** Marks item index (only it) as the chosen one. */
	public void setValue(int index)
	{
		// Unmarks everything first, so at most one item is marked. An index with no item leaves
		// none marked, but the value is still set.
		unmarkAll();
		MenuItem item = getItem(index);
		if (item != null)
			item.mark();
		super.setValue(index);
	}

	/** Makes target the target of every item's event. */
	public void setListenerForAllItems(Listener target)
	{
		for (int i = 0; i < mItems.size(); i++) {
			MenuItem item = (MenuItem) mItems.elementAt(i);
			// Dividers are skipped. setListener would give them an event.
			if (!item.mDivider)
				item.setListener(target);
		}
	}

	/** The item whose shortcut is c (case does not matter), among the shown and enabled ones. */
	MenuItem findShortcut(char c, int modifiers)
	{
		for (int i = 0; i < mItems.size(); i++) {
			MenuItem item = (MenuItem) mItems.elementAt(i);
			// The submenu of a hidden or disabled item is not searched either.
			if (item.mDivider || item.mHidden || item.mDisabled)
				continue;
			// A shortcut of 0 means none. The item's own shortcut modifiers are not compared here.
			if (item.mShortcut != 0 && Character.toLowerCase(item.mShortcut) == Character.toLowerCase(c))
				return item;
			// Submenus are searched as they are met. An earlier item's submenu wins over a later
			// item of this menu.
			if (item.mSubMenu != null) {
				MenuItem sub = item.mSubMenu.findShortcut(c, modifiers);
				if (sub != null)
					return sub;
			}
		}
		return null;
	}

	/** Where the menu opens (screen coordinates), or null for the usual place. */
	Point openAt()
	{
		// A new Point each time, since localToGlobal changes the point it is given.
		return mPlaced ? new Point(mLeft, mTop) : null;
	}

	/** Called when an item has been chosen, before its event is sent. */
	void itemChosen(MenuItem item)
	{
	}

	/** The view that typed characters go to while the menu is open; null: the menu takes them. */
	View keyTarget()
	{
		return null;
	}

	/** Adds the items of menu resource id. */
	public void addFromResource(ResourceDatabase db, int id)
	{
		addFromResource(db, id, null, null);
	}

	/** Adds the items of menu resource id, their events going to target. */
	public void addFromResource(ResourceDatabase db, int id, Listener target)
	{
		addFromResource(db, id, target, null);
	}

	/** The same, and the menu belongs to window. */
	public void addFromResource(ResourceDatabase db, int id, Listener target, Window window)
	{
		// When the resource has no menu, nothing is added, but the window is still set.
		Menu m = db.getMenu(id, target);
		if (m != null) {
			// Each item goes through addItemAtPosition, so a nonzero ID is kept and raises
			// mMaxItemID.
			for (int i = 0; i < m.itemCount(); i++)
				addItem(m.getItem(i));
		}
		if (window != null)
			setWindow(window);
	}

	/** Adds item itemID of menu resource menuID, its event going to target. */
	public MenuItem addItemFromResource(ResourceDatabase db, int menuID, int itemID, Listener target)
	{
		Menu m = db.getMenu(menuID, target);
		MenuItem item = (m == null) ? null : m.findItemWithID(itemID);
		if (item != null)
			addItem(item);
		return item;
	}

	/** The same, with the event's data and argument given. */
	public MenuItem addItemFromResource(ResourceDatabase db, int menuID, int itemID, int data, Object argument,
		Listener target)
	{
		MenuItem item = addItemFromResource(db, menuID, itemID, target);
		// An item without an event is returned unchanged.
		if (item != null && item.mEvent != null) {
			item.mEvent.data = data;
			item.mEvent.argument = argument;
		}
		return item;
	}

	/**
	 * Chooses the item whose shortcut is a key typed without MENU (not a letter or digit, say
	 * backspace) with the same shift and alt; true when one was chosen.
	 */
	public boolean matchAndDispatchNonMenuShortcut(char c, Event e)
	{
		// Letters and digits are left to MENU shortcuts (findShortcut).
		if (Character.isLetterOrDigit(c))
			return false;
		int mod = Shortcut.getShortcutModifiersForEvent(e);
		for (int i = 0; i < mItems.size(); i++) {
			MenuItem item = (MenuItem) mItems.elementAt(i);
			// Unlike findShortcut, the character must match exactly (case counts), and so must the
			// modifiers.
			if (!item.mDivider && !item.mHidden && !item.mDisabled && item.mShortcut == c
				&& item.mShortcutModifiers == mod) {
				item.activate(getWindow());
				return true;
			}
		}
		return false;
	}

	//	----------------------------------------------------------------	window and place

	/** The window whose events the items send when they have no target of their own. */
	public void setWindow(Window w)
	{
		mWindow = w;
	}

	public Window getWindow()
	{
		// A window set here wins over the window the view was added to.
		return (mWindow != null) ? mWindow : super.getWindow();
	}

	/** The menu window class to open this menu in (a MenuWindow subclass). */
	public void setMenuWindowClass(Class c)
	{
		mWindowClass = c;
	}

	/** Where the menu opens, in screen coordinates. */
	public void setPosition(int left, int top)
	{
		super.setPosition(left, top);
		// Makes openAt return this place. It clears centering on the screen, but not centering on
		// the parent.
		mPlaced = true;
		mCenterOnScreen = false;
	}

	public void centerOnScreen()
	{
		mCenterOnScreen = true;
	}

	public void centerOnParentWindow(boolean center)
	{
		mCenterOnParent = center;
	}

	public void setEllipsizeTruncatedMenuText(boolean ellipsize)
	{
		mEllipsize = ellipsize;
	}

	/** Whether the first item (rather than the marked one) is selected when the menu opens. */
	public void setDefaultSelectionToFirstMenuItem(boolean first)
	{
		mFirstItemSelected = first;
	}

	/** Whether typing letters selects the item whose title starts with them. */
	public void enablePrefixHilite(boolean on)
	{
		mPrefixHilite = on;
	}

	/** The height the menu takes when open. */
	public int getHeight()
	{
		// Counts the title row and the shown items, so it can be read while the menu is closed.
		return MenuWindow.heightFor(this);
	}

	/** Turns p from the menu's coordinates into the screen's. */
	public Point localToGlobal(Point p)
	{
		// While open, the menu window's place is used; otherwise the place set with setPosition. p
		// is changed in place and returned.
		if (mOpenWindow != null) {
			p.h += mOpenWindow.getLeft();
			p.v += mOpenWindow.getTop();
		} else {
			p.h += mLeft;
			p.v += mTop;
		}
		return p;
	}

	//	----------------------------------------------------------------	opening

	public void enterMenu()
	{
		enterMenu(0);
	}

	/** Opens the menu; with continuous set, the selection starts on the first item. */
	public void enterMenu(boolean continuous)
	{
		enterMenu(continuous ? 1 : 0);
	}

	/** Opens the menu in a menu window; flags bit 1 selects the first item. */
	public void enterMenu(int flags)
	{
		// Does nothing while the menu is already open.
		if (mOpenWindow != null)
			return;
		MenuWindow w = null;
		if (mWindowClass != null) {
			try {
				// Needs an accessible no-argument constructor. On any failure, a message is
				// printed and a plain MenuWindow is used.
				w = (MenuWindow) mWindowClass.newInstance();
			} catch (Exception e) {
				System.err.println("Menu: cannot make " + mWindowClass + ": " + e);
			}
		}
		if (w == null)
			w = new MenuWindow();
		// Bit value 1 in flags means start on the first item.
		w.open(this, null, (flags & 1) != 0);
	}

	/** Closes the menu (and its submenus); with all set, the menus it was opened from too. */
	public void exitMenu(boolean all)
	{
		// Does nothing when the menu is not open.
		MenuWindow w = mOpenWindow;
		if (w == null)
			return;
		if (all)
			w.completelyCloseMenu();
		else
			w.hide();
	}
}
