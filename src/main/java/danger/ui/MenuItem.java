package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * One entry of a menu: a title with an optional icon, shortcut and submenu, and the event it
 * sends when chosen. An event without a target goes to the window the menu belongs to.
 */
public class MenuItem implements Cloneable
{
	int mID;
	String mTitle;
	Event mEvent;
	char mShortcut;
	int mShortcutModifiers;
	String mShortcutLabel;
	int mShortcutColor = -1;
	Menu mSubMenu;
	Bitmap mIcon;
	Font mFont;
	Font mSelectedFont;
	Object mUserData;
	boolean mDisabled;
	boolean mHidden;
	boolean mMarked;
	boolean mDivider;
	/** The window that keeps the keys typed after this item is chosen (see Window.startQueueingEvents). */
	Window mQueueWindow;

	public MenuItem()
	{
		this("");
	}

	public MenuItem(String title)
	{
		mTitle = title;
	}

	public MenuItem(String title, int type, int data, Object argument, Listener target)
	{
		mTitle = title;
		setEvent(target, type, data, argument);
	}

	public MenuItem(String title, int type, int what, int data, Object argument, Listener target)
	{
		mTitle = title;
		mEvent = new Event(target, type, what, data, argument);
	}

	/** A divider line between groups of items. */
	public static MenuItem newDivider()
	{
		MenuItem item = new MenuItem("");
		item.makeDivider();
		return item;
	}

	public void makeDivider()
	{
		mDivider = true;
	}

	public boolean isDivider()
	{
		return mDivider;
	}

	public Object clone()
	{
		try {
			MenuItem m = (MenuItem) super.clone();
			// The clone gets its own Event, so changing its data or argument leaves the original
			// alone. Submenu, icon, fonts and user data stay shared.
			if (mEvent != null)
				m.mEvent = new Event(mEvent);
			return m;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}

	public int getID()
	{
		return mID;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	/** Styled text shows as its plain characters. */
	public void setTitle(CharSequence title)
	{
		setTitle(title == null ? null : title.toString());
	}

	//	----------------------------------------------------------------	event

	/** The event sent when the item is chosen: (target, type, 0, data, argument). */
	public void setEvent(Listener target, int type, int data, Object argument)
	{
		mEvent = new Event(target, type, 0, data, argument);
	}

	public void setEvent(Event e)
	{
		mEvent = e;
	}

	public Event getEvent()
	{
		return mEvent;
	}

	public void setEventArg(Object argument)
	{
		// An event with no target and type 0 is made just to hold the argument.
		if (mEvent == null)
			mEvent = new Event(null, 0);
		mEvent.argument = argument;
	}

	public Object getEventArg()
	{
		return (mEvent == null) ? null : mEvent.argument;
	}

	public void setListener(Listener target)
	{
		if (mEvent == null)
			mEvent = new Event(null, 0);
		mEvent.setListener(target);
	}

	/** When chosen, window starts keeping the keys typed until the next window takes them. */
	public void queueEventsOnActivation(Window window)
	{
		mQueueWindow = window;
	}

	/** Sends a copy of the item's event; one without a target goes to window. */
	void activate(Window window)
	{
		if (mEvent == null)
			return;
		// Queueing starts before the event is sent, so keys typed while it is handled are kept.
		if (mQueueWindow != null)
			mQueueWindow.startQueueingEvents();
		// Sent as a copy, so filling in the window leaves the stored event without a target. It
		// then follows whatever window the menu has next time.
		Event e = new Event(mEvent);
		if (e.getListener() == null)
			e.setListener(window);
		// With no target and no window, nothing is sent.
		if (e.getListener() != null)
			e.getListener().sendEvent(e);
	}

	//	----------------------------------------------------------------	shortcut

	public void setShortcut(char c)
	{
		setShortcut(c, 0);
	}

	/** A key that chooses the item while MENU is held, with the modifiers that must go with it. */
	public void setShortcut(char c, int modifiers)
	{
		mShortcut = c;
		mShortcutModifiers = modifiers;
	}

	public char getShortcut()
	{
		return mShortcut;
	}

	public int getShortcutModifiers()
	{
		return mShortcutModifiers;
	}

	/** Text shown in place of the shortcut key. */
	public void setShortcutLabel(String label)
	{
		mShortcutLabel = label;
	}

	public void setShortcutColor(int color)
	{
		mShortcutColor = color;
	}

	//	----------------------------------------------------------------	submenu

	public void addSubMenu(Menu m)
	{
		mSubMenu = m;
	}

	public void removeSubMenu()
	{
		mSubMenu = null;
	}

	public Menu getSubMenu()
	{
		return mSubMenu;
	}

	public boolean hasSubmenu()
	{
		return mSubMenu != null;
	}

	//	----------------------------------------------------------------	state

	public void enable()
	{
		mDisabled = false;
	}

	public void disable()
	{
		mDisabled = true;
	}

	public void setEnabled(boolean enabled)
	{
		mDisabled = !enabled;
	}

	public boolean isDisabled()
	{
		return mDisabled;
	}

	public void show()
	{
		mHidden = false;
	}

	public void show(boolean shown)
	{
		mHidden = !shown;
	}

	public void hide()
	{
		mHidden = true;
	}

	public boolean isHidden()
	{
		return mHidden;
	}

	public void mark()
	{
		mMarked = true;
	}

	public void unmark()
	{
		mMarked = false;
	}

	public void setMarked(boolean marked)
	{
		mMarked = marked;
	}

	public void setIcon(Bitmap icon)
	{
		mIcon = icon;
	}

	public Bitmap getIcon()
	{
		return mIcon;
	}

	/** The fonts the item is drawn in: normally and while selected. */
	public void setFont(Font normal, Font selected)
	{
		mFont = normal;
		mSelectedFont = selected;
	}

	/** The item's font while selected (or not); the menu font when none was set. */
	public Font getFont(boolean selected)
	{
		Font f = selected ? mSelectedFont : mFont;
		// The fallback is the unselected menu font, even when selected is true.
		return (f != null) ? f : Style.getSystemStyle().getMenuFont(false);
	}

	public void setUserData(Object data)
	{
		mUserData = data;
	}

	public Object getUserData()
	{
		return mUserData;
	}

	public String toString()
	{
		return mTitle;
	}
}
