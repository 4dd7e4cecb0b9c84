package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;

import java.util.Vector;

/**
 * A window: the top container of a tree of views, belonging to the application on whose thread it
 * was made. Each application keeps its shown windows in a stack (WindowManager); the top one of the
 * application in front is drawn over the ones below and gets the keys. A window's position and
 * size are those of its content, in screen coordinates; a title bar or frame is drawn around it.
 *
 * Events sent to the window that it does not use go to its listener, or to the application when
 * it has none. The MENU key opens the window's action menu.
 */
public class Window extends Container
{
	Application mApplication;
	protected Listener mListener;
	/** The event being handed to receiveEvent was sent up from a view (see sendEventToWindow). */
	boolean mSentUp;
	String mTitle;
	Font mTitleFont;
	/** The level a dialog was shown at (DialogWindow.show(int)), over the application in front; 0 for none. */
	int mLevel;
	Menu mActionMenu;
	private View mDefaultFocus;
	/** Key events held back while the next window is made: see startQueueingEvents. */
	private Vector mQueuedEvents;

	/** A new window covers the screen until it is given its own size. */
	public Window()
	{
		mApplication = WindowManager.appOf(this);
		mWidth = Screen.getWidth();
		mHeight = Screen.getHeight();
	}

	public Application getApplication()
	{
		return mApplication;
	}

	public void setListener(Listener l)
	{
		mListener = l;
	}

	public Listener getListener()
	{
		return mListener;
	}

	//	----------------------------------------------------------------	title

	public void setTitle(String title)
	{
		mTitle = title;
		invalidate();
	}

	/** Styled text shows as its plain characters. */
	public void setTitle(CharSequence title)
	{
		setTitle(title == null ? null : title.toString());
	}

	public void setTitle(String title, Font font)
	{
		mTitleFont = font;
		setTitle(title);
	}

	public String getTitle()
	{
		return mTitle;
	}

	/** Puts text in place of the %s in the current title. */
	public void setTitleFormatText(String text)
	{
		if (mTitle != null)
			setTitle(format(mTitle, new String[] { text }));
	}

	/** Puts args in place of the %s (or ^1, ^2 ...) markers of s, in order. */
	static String format(String s, String[] args)
	{
		StringBuffer b = new StringBuffer();
		int next = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 1 < s.length() && s.charAt(i + 1) == 's' && next < args.length) {
				b.append(args[next++]);
				i++;
			} else if (c == '^' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1))) {
				int n = s.charAt(i + 1) - '1';
				if (n >= 0 && n < args.length && args[n] != null)
					b.append(args[n]);
				i++;
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	//	----------------------------------------------------------------	showing

	/** Puts the window on top of its application's windows and draws it. */
	public void show()
	{
		boolean wasVisible = mVisible;
		mVisible = true;
		WindowManager.showWindow(this);
		if (mFocusedChild == null || !focusedDescendantIsValid()) {
			if (mDefaultFocus != null && mDefaultFocus.isFocusable())
				setFocusedDescendant(mDefaultFocus);
			else
				setFocusToFirstDescendant();
		} else if (!wasVisible) {
			mFocusedChild.takeFocus(true);
		}
		if (!wasVisible)
			onShow();
	}

	public void hide()
	{
		if (!mVisible)
			return;
		mVisible = false;
		WindowManager.hideWindow(this);
		onHide();
	}

	/** Called when the window is shown. */
	protected void onShow()
	{
	}

	/** Called when the window is hidden. */
	protected void onHide()
	{
	}

	/**
	 * Told whether a shortcut typed in the window was used; an unused one would be answered with
	 * the error sound, which is off in the simulator.
	 */
	protected void onShortcutConsumed(char key, boolean consumed)
	{
	}

	/** The view that gets the focus when the window is shown. */
	public void setDefaultFocus(View v)
	{
		mDefaultFocus = v;
	}

	/** A window is the root of its tree and is focused while it is shown. */
	public boolean isFocused()
	{
		return mVisible;
	}

	/** A window made from a resource is not shown by decoding; show() opens it. */
	public void onDecoded()
	{
	}

	public void centerOnScreen()
	{
		centerHorizontal();
		centerVertical();
	}

	public void centerHorizontal()
	{
		setPosition((Screen.getWidth() - mWidth) / 2, mTop);
	}

	public void centerVertical()
	{
		setPosition(mLeft, (Screen.getHeight() - mHeight) / 2);
	}

	/** Whether the window has no title bar and takes the whole screen. */
	public boolean isFullScreen()
	{
		return false;
	}

	/** Hooks the system asks the front window: whether it wants the SEND and END keys itself. */
	public boolean wantsSendButton()
	{
		return false;
	}

	public boolean wantsEndButton()
	{
		return false;
	}

	/** Called after each input event the window got, to bring state that follows the keys up to date. */
	void eventDone()
	{
	}

	/** Draws the frame around the content (title bar, border); pen at the screen origin. */
	void paintFrame(Pen p)
	{
	}

	//	----------------------------------------------------------------	menu

	/** The window's action menu; an empty one is made on first use when none was set. */
	public Menu getActionMenu()
	{
		if (mActionMenu == null)
			setActionMenu(new Menu(""));
		return mActionMenu;
	}

	public void setActionMenu(Menu m)
	{
		mActionMenu = m;
		if (m != null)
			m.setWindow(this);
	}

	/** Called before the action menu opens, to enable, mark or hide its items. */
	public void adjustActionMenuState(Menu menu)
	{
	}

	/** Opens the action menu; false when the window has none or it holds no items. */
	boolean showActionMenu()
	{
		Menu m = getActionMenu();
		if (m == null)
			return false;
		m.setWindow(this);
		adjustActionMenuState(m);
		if (m.itemCount() == 0)
			return false;
		m.enterMenu();
		return true;
	}

	//	----------------------------------------------------------------	events

	/**
	 * A character that reaches the window after a view moved the focus (say, opened a find field
	 * for it) goes to the newly focused view, as if typed there.
	 */
	public boolean eventKeyDown(char c, Event e)
	{
		View f = getFocusedDescendant();
		if (f != null && f != this && f != EventManager.sKeyFocus) {
			EventManager.sKeyFocus = f;
			return EventManager.route(f, EventManager.kCallKeyDown, c, e);
		}
		return super.eventKeyDown(c, e);
	}

	/** The shortcuts that mark an item or button as the one BACK or CANCEL picks. */
	static final char kBackShortcut = '\u0002';
	static final char kCancelShortcut = '\u0010';

	/** The MENU key opens the action menu; BACK and CANCEL pick its item marked with them. */
	public boolean eventWidgetUp(int widget, Event e)
	{
		if (widget == EventManager.kWidgetMenu)
			return showActionMenu();
		if (widget == EventManager.kWidgetBack && pickActionMenuItem(kBackShortcut, 0))
			return true;
		if (widget == EventManager.kWidgetCancel && pickActionMenuItem(kCancelShortcut, 0))
			return true;
		return super.eventWidgetUp(widget, e);
	}

	/** A character typed with MENU held picks the action menu item with that shortcut. */
	public boolean eventShortcut(char c, Event e)
	{
		return pickActionMenuItem(c, e.modifiers) || super.eventShortcut(c, e);
	}

	/** Activates the action menu item with shortcut c, if there is one. */
	private boolean pickActionMenuItem(char c, int modifiers)
	{
		Menu m = getActionMenu();
		if (m == null)
			return false;
		adjustActionMenuState(m);
		MenuItem item = m.findShortcut(c, modifiers);
		if (item != null)
			item.activate(this);
		return item != null;
	}

	/**
	 * Events the window does not use go to its focused view and that view's parents (an edit
	 * menu's command reaches the focused field, a button's event the pane around it), then on to
	 * its listener, or else to its application.
	 */
	public boolean receiveEvent(Event e)
	{
		// an event sent up from a view has been to the views around it already
		boolean sentUp = mSentUp;
		mSentUp = false;
		for (View v = sentUp ? null : getFocusedDescendant(); v != null && v != this; v = v.mParent) {
			if (v.receiveEvent(e))
				return true;
		}
		Listener to = (mListener != null) ? mListener : mApplication;
		if (to == null || to == this)
			return false;
		if (to.getDispatcher() == getDispatcher())
			return to.receiveEvent(e);
		Event copy = new Event(e);
		copy.setListener(to);
		to.sendEvent(copy);
		return true;
	}

	/**
	 * From now on the keys for this window are kept, to be handed to the window made next
	 * (forwardQueuedEvents) or dropped.
	 */
	public void startQueueingEvents()
	{
		mQueuedEvents = new Vector();
	}

	boolean isQueueingEvents()
	{
		return mQueuedEvents != null;
	}

	void queueEvent(Event e)
	{
		mQueuedEvents.addElement(e);
	}

	/** Stops queueing and hands the kept keys to target, as if typed there. */
	public void forwardQueuedEvents(Window target)
	{
		Vector q = mQueuedEvents;
		mQueuedEvents = null;
		if (q == null)
			return;
		for (int i = 0; i < q.size(); i++)
			EventManager.dispatchToWindow(target, (Event) q.elementAt(i));
	}

	/** Stops queueing; the kept keys go to this window when deliver is set, else they are dropped. */
	public void dropOrphanedEvents(boolean deliver)
	{
		if (deliver)
			forwardQueuedEvents(this);
		mQueuedEvents = null;
	}
}
