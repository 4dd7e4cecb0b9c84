package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.lock.SystemLockManager;
import danger.system.KeyboardManager;
import danger.system.SysApp;

import java.util.Hashtable;

/**
 * Takes the device's input events (keys by scan code, widgets) from the keyboard or AWT thread and
 * queues each to the front application's thread; lid, battery cover and headset changes go to the
 * listeners registered for them (Application.broadcastEvent). Key activity lights the backlight
 * when it is automatic. On the front application's thread a key becomes
 * a raw key call (eventRawKeyDown ...), then either a widget call (eventWidgetDown ... with the
 * widget codes below) or a character call (eventKeyDown ..., or eventShortcut while MENU is held),
 * made on the focused view of the front window, then its parents, then the window, until one uses
 * it; what none uses goes to the window's receiveEvent, and from there to its listener or
 * application. The front window is drawn after each
 * event.
 */
public class EventManager
{
	/** Widget codes. The wheel turned down is a widget down of kWidgetWheel, turned up a widget up. */
	public static final int kWidgetWheel = -1;
	public static final int kWidgetSelect = -2;
	public static final int kWidgetBack = -3;
	public static final int kWidgetMenu = -4;
	public static final int kWidgetLeft = -5;
	public static final int kWidgetUp = -6;
	public static final int kWidgetRight = -7;
	public static final int kWidgetDown = -8;
	public static final int kWidgetJump = -9;
	public static final int kWidgetPageUp = -11;
	public static final int kWidgetPageDown = -12;
	public static final int kWidgetSend = -13;
	public static final int kWidgetEnd = -14;
	public static final int kWidgetCancel = -20;

	/** Event types of input: scan code down, up, repeat, held; widget down and up. */
	static final int kTypeKeyDown = -73;
	static final int kTypeKeyUp = -74;
	static final int kTypeKeyRepeat = -75;
	static final int kTypeKeyHeld = -76;
	static final int kTypeWidgetDown = -8;
	static final int kTypeWidgetUp = -7;
	/** Types of a character going down and up, as eventKeyDown and eventKeyUp see it. */
	static final int kTypeCharDown = -6;
	static final int kTypeCharUp = -5;

	/** Modifier bits (KeyboardManager keeps them): shift, alt, JUMP held, MENU held. */
	static final int kModShift = KeyboardManager.kShift;
	static final int kModAlt = KeyboardManager.kAlt;
	static final int kModMenu = KeyboardManager.kMenu;

	/** Which view method route() calls. */
	static final int kCallKeyDown = 0;
	static final int kCallKeyUp = 1;
	static final int kCallKeyRepeat = 2;
	static final int kCallKeyHeld = 3;
	static final int kCallRawDown = 4;
	static final int kCallRawUp = 5;
	static final int kCallRawHeld = 6;
	static final int kCallWidgetDown = 7;
	static final int kCallWidgetUp = 8;
	static final int kCallWidgetHeld = 9;
	static final int kCallShortcut = 10;

	/** Scan codes of the widget keys, and their widget codes. */
	private static final int[] kWidgetKeys = { 96, 97, 98, 99, 103, 104, 105, 106, 107, 108, 109, 110, 112 };
	private static final int[] kWidgetCodes = { kWidgetUp, kWidgetDown, kWidgetLeft, kWidgetRight, kWidgetJump,
		kWidgetMenu, kWidgetBack, kWidgetSelect, kWidgetWheel, kWidgetWheel, kWidgetEnd, kWidgetSend, kWidgetCancel };
	private static final int kKeyMenu = 104;
	private static final int kKeyWheelUp = 107;
	private static final int kKeyWheelDown = 108;

	/** Set when a key was used with MENU held, so letting MENU go does not open the menu. */
	private static boolean sMenuChord;
	/** The focused view a key event was first given to (see Window.eventKeyDown). */
	static View sKeyFocus;
	private static Hashtable sRouters = new Hashtable();

	/**
	 * Queues an input event to the thread of the application in front, or of the dialog shown at a
	 * level over it (any thread may call this); the other events (hinge, battery cover, headset ...)
	 * go to the listeners registered for them.
	 */
	public static void processEvent(Event e)
	{
		// Events that are not input are broadcast and neither light the backlight nor reset the
		// key guard timer.
		if (!isKey(e.type) && e.type != kTypeWidgetDown && e.type != kTypeWidgetUp) {
			Application.broadcastEvent(e);
			return;
		}
		SysApp.autoActivateBacklight();
		if (isKey(e.type)) {
			// the scan code stays in keycode when what becomes the character or widget code
			e.keycode = e.what;
			e.modifiers |= KeyboardManager.processRawKey(e.type, e.what);
			SystemLockManager.resetKeyGuardTimer();
		}
		Application app = WindowManager.getKeyApplication();
		Router r;
		synchronized (sRouters) {
			// Hashtable takes no null key, so the table itself is the key when no application
			// takes input.
			Object key = (app != null) ? (Object) app : sRouters;
			r = (Router) sRouters.get(key);
			if (r == null) {
				// only the router of the application now taking input is kept
				sRouters.clear();
				r = new Router(app);
				sRouters.put(key, r);
			}
		}
		// The router as listener makes sendEvent deliver e on the application's own thread.
		e.setListener(r);
		r.sendEvent(e);
	}

	static boolean isKey(int type)
	{
		return type == kTypeKeyDown || type == kTypeKeyUp || type == kTypeKeyRepeat || type == kTypeKeyHeld;
	}

	/** The widget code of a scan code, or 0 for a character key. */
	static int widgetFor(int key)
	{
		for (int i = 0; i < kWidgetKeys.length; i++) {
			if (kWidgetKeys[i] == key)
				return kWidgetCodes[i];
		}
		return 0;
	}

	/** Hands e, on app's thread, to its window at a level or its front window (or to app when it shows none). */
	static void dispatch(Application app, Event e)
	{
		Window w = WindowManager.getLevelWindow();
		// A window at a level is used only when it belongs to app.
		if (w == null || w.mApplication != app)
			w = WindowManager.getFrontWindow(app);
		// Any key or widget input hides a tooltip and goes to the front window instead.
		if (w instanceof ToolTipWindow && (isKey(e.type) || e.type == kTypeWidgetDown || e.type == kTypeWidgetUp)) {
			ToolTipWindow.hideToolTip();
			w = WindowManager.getFrontWindow(app);
		}
		if (w == null) {
			if (app != null)
				app.receiveEvent(e);
			return;
		}
		// Only key events are held back by a queueing window; widget events still go through.
		if (w.isQueueingEvents() && isKey(e.type)) {
			w.queueEvent(e);
			return;
		}
		dispatchToWindow(w, e);
	}

	/** Hands e to w's focused view and up, then to w's application. */
	static void dispatchToWindow(Window w, Event e)
	{
		View focus = w.getFocusedDescendant();
		if (focus == null)
			focus = w;
		boolean used;
		switch (e.type) {
		case kTypeKeyDown:
		case kTypeKeyUp:
		case kTypeKeyRepeat:
		case kTypeKeyHeld:
			used = dispatchKey(focus, e);
			break;
		case kTypeWidgetDown:
			used = route(focus, kCallWidgetDown, e.what, e);
			break;
		case kTypeWidgetUp:
			used = route(focus, kCallWidgetUp, e.what, e);
			break;
		default:
			// the window passes what it does not use on to its listener or application
			w.receiveEvent(e);
			used = true;
			break;
		}
		if (!used && e.type == kTypeWidgetDown && (e.what == -15 || e.what == -16)) {
			// the volume buttons (up -15, down -16) no window uses open the system's volume
			// control, unless the screen in front blocks them
			ScreenWindow sw = WindowManager.getFrontScreenWindow(w.mApplication);
			if (sw == null || !sw.blocksVolumeButtons())
				SysApp.showSoundControls();
			used = true;
		}
		// what no view used goes to the window's receiveEvent (windows take BACK there), which
		// passes what it does not use on to its listener or application
		if (!used)
			w.receiveEvent(e);
		// eventDone is called after every event, used or not.
		w.eventDone();
	}

	private static boolean dispatchKey(View focus, Event e)
	{
		// Set before any view sees the key.
		sKeyFocus = focus;
		int key = e.what;
		int t = e.type;
		// The raw call comes first, and a repeat reaches it as a raw down. A raw call that returns
		// true ends the key's handling.
		int raw = (t == kTypeKeyUp) ? kCallRawUp : (t == kTypeKeyHeld) ? kCallRawHeld : kCallRawDown;
		if (route(focus, raw, key, e))
			return true;

		int widget = widgetFor(key);
		if (widget != 0)
			return dispatchWidgetKey(focus, key, widget, e);

		// A key with no character under the current modifiers goes unused.
		char c = (char) KeyboardManager.translateKey(key, e.modifiers);
		if (c == 0)
			return false;
		e.data = c;
		// With MENU held no character call is made. Downs and repeats become shortcuts, ups and
		// helds are taken as used, and sMenuChord stops the MENU release from reaching the views.
		if ((e.modifiers & kModMenu) != 0) {
			sMenuChord = true;
			if (t == kTypeKeyDown || t == kTypeKeyRepeat)
				return route(focus, kCallShortcut, c, e);
			return true;
		}
		switch (t) {
		case kTypeKeyDown:
			// Downs and ups are retyped as character events; repeats and helds keep the scan code
			// type.
			return route(focus, kCallKeyDown, c, as(e, kTypeCharDown, c));
		case kTypeKeyUp:
			return route(focus, kCallKeyUp, c, as(e, kTypeCharUp, c));
		case kTypeKeyRepeat:
			return route(focus, kCallKeyRepeat, c, e);
		default:
			return route(focus, kCallKeyHeld, c, e);
		}
	}

	private static boolean dispatchWidgetKey(View focus, int key, int widget, Event e)
	{
		int t = e.type;
		// Ups and helds of the wheel keys go unused. Wheel down becomes a widget down and wheel up
		// a widget up, paging instead when MENU is held.
		if (key == kKeyWheelUp || key == kKeyWheelDown) {
			// the wheel only sends downs; with MENU held it pages
			if (t != kTypeKeyDown && t != kTypeKeyRepeat)
				return false;
			boolean paging = (e.modifiers & kModMenu) != 0;
			if (paging)
				sMenuChord = true;
			if (key == kKeyWheelDown) {
				widget = paging ? kWidgetPageDown : kWidgetWheel;
				return route(focus, kCallWidgetDown, widget, as(e, kTypeWidgetDown, widget));
			}
			widget = paging ? kWidgetPageUp : kWidgetWheel;
			return route(focus, kCallWidgetUp, widget, as(e, kTypeWidgetUp, widget));
		}
		if (key == kKeyMenu) {
			if (t == kTypeKeyDown) {
				// A new MENU press starts with no chord.
				sMenuChord = false;
				return route(focus, kCallWidgetDown, widget, as(e, kTypeWidgetDown, widget));
			}
			if (t == kTypeKeyUp && sMenuChord)
				return true;
		}
		switch (t) {
		case kTypeKeyDown:
		// A repeat of a widget key is sent as another widget down.
		case kTypeKeyRepeat:
			return route(focus, kCallWidgetDown, widget, as(e, kTypeWidgetDown, widget));
		case kTypeKeyUp:
			return route(focus, kCallWidgetUp, widget, as(e, kTypeWidgetUp, widget));
		default:
			return route(focus, kCallWidgetHeld, widget, e);
		}
	}

	/**
	 * Makes the scan code event read as the views and documents take it: a widget event (type
	 * kTypeWidgetDown/Up, what the widget code) or a character event (kTypeCharDown/Up, what the
	 * character).
	 */
	private static Event as(Event e, int type, int what)
	{
		// e is changed in place. The scan code stays in keycode.
		e.type = type;
		e.what = what;
		return e;
	}

	/** Calls method call of v, then of its parents up to the window, until one returns true. */
	static boolean route(View v, int call, int arg, Event e)
	{
		// Walks mParent until it runs out, which ends the walk at the window.
		for (View cur = v; cur != null; cur = cur.mParent) {
			if (call(cur, call, arg, e))
				return true;
		}
		return false;
	}

	private static boolean call(View v, int call, int arg, Event e)
	{
		switch (call) {
		case kCallKeyDown: return v.eventKeyDown((char) arg, e);
		case kCallKeyUp: return v.eventKeyUp((char) arg, e);
		case kCallKeyRepeat: return v.eventKeyRepeat((char) arg, e);
		case kCallKeyHeld: return v.eventKeyHeld((char) arg, e);
		case kCallRawDown: return v.eventRawKeyDown(arg, e);
		case kCallRawUp: return v.eventRawKeyUp(arg, e);
		case kCallRawHeld: return v.eventRawKeyHeld(arg, e);
		case kCallWidgetDown: return v.eventWidgetDown(arg, e);
		case kCallWidgetUp: return v.eventWidgetUp(arg, e);
		case kCallWidgetHeld: return v.eventWidgetHeld(arg, e);
		// The default case is kCallShortcut.
		default: return v.eventShortcut((char) arg, e);
		}
	}

	/** Receives the input events of one application on its thread. */
	private static final class Router extends Listener
	{
		private Application mApp;

		Router(Application app)
		{
			// With no application the router has no dispatcher.
			super(app != null ? app.getDispatcher() : null);
			mApp = app;
		}

		public boolean receiveEvent(Event e)
		{
			dispatch(mApp, e);
			WindowManager.repaintFront();
			return true;
		}
	}
}
