package apps;

import apps.launcher.Launcher;

import danger.Boot;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Registrar;
import danger.io.Service;
import danger.system.Hardware;
import danger.system.KeyboardManager;
import danger.system.Settings;
import danger.ui.BaseMenuWindow;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.EventManager;
import danger.ui.MenuItem;
import danger.ui.View;
import danger.ui.Window;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Runs the real simulator for the app job tests: boot() starts danger.Boot once per JVM, from a
 * clean data state in the working directory (which must not be the project folder: data stores and
 * settings files are written there), with the scripted modem, and waits until the launcher is up.
 * Tests then drive it as the keyboard does (scan codes through EventManager) and read what the
 * front app shows. The simulator's window needs a display: run under xvfb-run where there is none.
 */
public class SimHarness
{
	/** Scan codes of the device's buttons (the keyboard's own keys: see type()). */
	public static final int kKeyUp = 96;
	public static final int kKeyDown = 97;
	public static final int kKeyLeft = 98;
	public static final int kKeyRight = 99;
	public static final int kKeyJump = 103;
	public static final int kKeyMenu = 104;
	public static final int kKeyBack = 105;
	public static final int kKeyWheelPress = 106;
	public static final int kKeyWheelUp = 107;
	public static final int kKeyWheelDown = 108;
	public static final int kKeyEnd = 109;
	public static final int kKeySend = 110;
	public static final int kKeyCancel = 112;
	/**
	 * Held by type() around the characters that need shift.
	 */
	private static final int kKeyShift = 88;

	private static final int kTypeKeyDown = -73;
	private static final int kTypeKeyUp = -74;
	private static final int kTimeoutMSec = 60000;
	private static boolean sBooted;

	/** Boots the simulator unless this JVM has already; returns when the launcher is up. */
	public static synchronized void boot()
	{
		if (sBooted)
			return;
		// Set before booting, so a boot that fails or times out is not retried in this JVM.
		sBooted = true;
		// A pom.xml here is taken as the sign of the project folder, which the deletions below
		// must not touch.
		if (new File("pom.xml").exists())
			throw new IllegalStateException("app tests write data stores and settings into the working "
				+ "directory: run them from a scratch one (surefire workingDirectory)");
		// A fresh data state: stores, settings and SIM files from an earlier run are removed
		// before Boot reads them.
		deleteAll(new File("datastores"));
		new File("FLASH.Settings.out").delete();
		new File("SIM.card").delete();
		new File("DangerM2SimulatorProperties").delete();

		// Set before the boot thread starts, so the simulator comes up with the scripted modem.
		System.setProperty("com.danger.ATInterface.useTestInterface", "1");
		// Headless is switched off only when there is a display; otherwise the property is left as
		// it is.
		if (System.getenv("DISPLAY") != null)
			System.setProperty("java.awt.headless", "false");
		Thread boot = new Thread(new Runnable()
		{
			public void run()
			{
				Boot.main(new String[0]);
			}
		}, "SimHarness boot");
		// A daemon, so the simulator's thread does not keep the JVM alive once the tests end.
		boot.setDaemon(true);
		boot.start();

		long end = System.currentTimeMillis() + kTimeoutMSec;
		// Waits up to 60 s for the launcher to be in front with a window; on timeout it returns
		// without failing.
		while (!(frontApp() instanceof Launcher && frontWindow() != null) && System.currentTimeMillis() < end)
			sleep(100);
		waitIdle();
	}

	private static void deleteAll(File f)
	{
		File[] in = f.listFiles();
		// listFiles is null for a file or a missing path, which ends the recursion. Children go
		// first because a non-empty directory cannot be deleted.
		for (int i = 0; in != null && i < in.length; i++)
			deleteAll(in[i]);
		f.delete();
	}

	private static void sleep(int ms)
	{
		try { Thread.sleep(ms); } catch (InterruptedException e) {}
	}

	/**
	 * Returns once no dispatcher has had an event waiting or in hand for a while (an event handled
	 * now may make the next one a moment later, from a timer or another thread), or after 10 s.
	 */
	public static void waitIdle()
	{
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		// Five quiet polls 20 ms apart (about 100 ms) are needed in a row; any active dispatcher
		// starts the count again.
		while (quiet < 5 && System.currentTimeMillis() < end) {
			sleep(20);
			quiet = Dispatcher.anyActiveDispatchers() ? 0 : quiet + 1;
		}
	}

	/** Brings the bundle's app (e.g. "apps.notes") to the front as the launcher does; waits for its window. */
	public static Application bringToFront(String bundleName)
	{
		Bundle b = Bundle.findByName(bundleName);
		Registrar.bringToForeground(b);
		long end = System.currentTimeMillis() + kTimeoutMSec;
		// The bundle is compared too, since the old app stays front until the switch. Its window
		// is awaited as well.
		while ((frontApp() == null || frontApp().getBundle() != b || frontWindow() == null)
			&& System.currentTimeMillis() < end)
			sleep(50);
		waitIdle();
		return frontApp();
	}

	/** The app in front. */
	public static Application frontApp()
	{
		return Application.getCurrentApp();
	}

	/** The top window of the app in front (a menu or alert when one is open), or null. */
	public static Window frontWindow()
	{
		Application app = frontApp();
		return (app == null) ? null : app.getFrontWindow();
	}

	//	----------------------------------------------------------------	keys

	private static void send(int type, int code)
	{
		// Stamped with the system time, as a real key event would be.
		EventManager.processEvent(new Event(null, type, code, 0, 0, Hardware.getSystemTime(), null));
	}

	/** Presses and lets go of the key with this scan code (the wheel turns send a press only), then waits until idle. */
	public static void key(int code)
	{
		send(kTypeKeyDown, code);
		// A wheel turn is a press only; a release for it would be an extra event.
		if (code != kKeyWheelUp && code != kKeyWheelDown)
			send(kTypeKeyUp, code);
		waitIdle();
	}

	/** Types c with MENU held: the shortcut of an action menu item. */
	public static void menuShortcut(char c)
	{
		// MENU stays down while the character is typed, which makes it a shortcut rather than
		// text.
		send(kTypeKeyDown, kKeyMenu);
		type(String.valueOf(c));
		send(kTypeKeyUp, kKeyMenu);
		waitIdle();
	}

	/** Types s on the keyboard, with shift held for the characters that need it ('\n' is ENTER). */
	public static void type(String s)
	{
		for (int i = 0; i < s.length(); i++) {
			// ENTER gives '\r', so '\n' is looked up as '\r'.
			char c = (s.charAt(i) == '\n') ? '\r' : s.charAt(i);
			// The unshifted key is tried first, so a character on both gets the plain key.
			int code = scanCode(c, 0);
			if (code >= 0) {
				send(kTypeKeyDown, code);
				send(kTypeKeyUp, code);
				continue;
			}
			code = scanCode(c, KeyboardManager.kShift);
			if (code < 0)
				throw new IllegalArgumentException("no key types '" + c + "'");
			// Shift goes down before the key and up after it, as on the keyboard.
			send(kTypeKeyDown, kKeyShift);
			send(kTypeKeyDown, code);
			send(kTypeKeyUp, code);
			send(kTypeKeyUp, kKeyShift);
		}
		waitIdle();
	}

	/** The scan code whose key gives c under the modifiers, or -1. */
	private static int scanCode(char c, int modifiers)
	{
		// All 256 scan codes are searched and the first match wins. Widgets (the device buttons)
		// are skipped, so only keyboard keys type.
		for (int code = 0; code < 256; code++) {
			if (!KeyboardManager.isWidget(code) && KeyboardManager.translateKey(code, modifiers, null) == c)
				return code;
		}
		return -1;
	}

	/** Points the device at the service on this port as user, and waits until it is signed in. */
	public static void signIn(int port, String user, String password)
	{
		// The dispatcher setting takes host:port; the service listens on loopback.
		Settings.setStringValue("dispatcher", "127.0.0.1:" + port);
		Settings.setUserName(user);
		Settings.setPassword(password);
		// Wakes the service from its backoff so it tries to sign in now, not after its delay.
		Service.wakeupFromExpBackoff(true);
		// Up to 200 polls of 50 ms: 10 s.
		for (int i = 0; i < 200 && !Service.isLoggedIn(); i++)
			sleep(50);
		if (!Service.isLoggedIn())
			throw new AssertionError("not signed in");
	}

	//	----------------------------------------------------------------	menus

	/** The title of the item selected in the open menu, or null. */
	public static String selectedItem()
	{
		// Throws ClassCastException when the front window is not a menu.
		MenuItem it = ((BaseMenuWindow) frontWindow()).getSelectedItem();
		return (it == null) ? null : it.getTitle();
	}

	/**
	 * Opens the front window's action menu and chooses the item with this title (a title may leave
	 * out its "..."), then in each submenu it opens the next title, as the user does with the keys.
	 */
	public static void pick(String... path)
	{
		key(kKeyMenu);
		pickInMenu(path);
	}

	/** As pick, in the menu already open. */
	public static void pickInMenu(String... path)
	{
		for (int p = 0; p < path.length; p++) {
			// up to the first item: a menu opens on its marked item
			for (int i = 0; i < 40; i++) {
				MenuItem before = ((BaseMenuWindow) frontWindow()).getSelectedItem();
				key(kKeyUp);
				// An UP that leaves the same item selected means the top is reached; at most 40
				// presses.
				if (((BaseMenuWindow) frontWindow()).getSelectedItem() == before)
					break;
			}
			// The title matches as given or with "..." added; after 41 DOWN presses without a
			// match it fails.
			for (int i = 0; !path[p].equals(selectedItem()) && !(path[p] + "...").equals(selectedItem()); i++) {
				if (i > 40)
					throw new AssertionError("no menu item " + path[p]);
				key(kKeyDown);
			}
			// RIGHT opens the submenu for every title but the last, which the wheel press chooses.
			key(p < path.length - 1 ? kKeyRight : kKeyWheelPress);
		}
	}

	//	----------------------------------------------------------------	views

	/** Presses the key (down, or a wheel turn) until v has the focus in the front window. */
	public static void focus(View v, int key)
	{
		// At most 30 presses.
		for (int i = 0; i < 30 && frontWindow().getFocusedDescendant() != v; i++)
			key(key);
		if (frontWindow().getFocusedDescendant() != v)
			throw new AssertionError("the focus does not reach " + v);
	}

	/** Turns the wheel until the button with this title has the focus. */
	public static void focusButton(String title)
	{
		// Checked before each turn, so a button that already has the focus costs no key; at most 8
		// turns.
		for (int i = 0; i < 8; i++) {
			View f = frontWindow().getFocusedDescendant();
			if (f instanceof Button && title.equals(text(f)))
				return;
			key(kKeyWheelDown);
		}
		throw new AssertionError("no button " + title);
	}

	/** The first view under c (depth first) that is a cls. */
	public static View find(Container c, Class cls)
	{
		for (int i = 0; i < c.childCount(); i++) {
			View v = c.getChildAt(i);
			if (cls.isInstance(v))
				return v;
			// Depth first: a child is checked before its own children, and v is reused for what
			// the subtree search found.
			if (v instanceof Container && (v = find((Container) v, cls)) != null)
				return v;
		}
		return null;
	}

	/** The first view under c (depth first) with this id. */
	public static View find(Container c, int id)
	{
		for (int i = 0; i < c.childCount(); i++) {
			View v = c.getChildAt(i);
			if (v.getID() == id)
				return v;
			if (v instanceof Container && (v = find((Container) v, id)) != null)
				return v;
		}
		return null;
	}

	/** What v shows: its getText() (text views, fields), else its getTitle() (windows, buttons). */
	public static String text(View v)
	{
		String[] getters = { "getText", "getTitle" };
		for (int i = 0; i < getters.length; i++) {
			try {
				// Reflection, because views have no shared text getter. getMethod sees public
				// methods, inherited ones too; setAccessible lets a public method of a non-public
				// class be called. getText is tried first, and a null result ends the search.
				Method m = v.getClass().getMethod(getters[i]);
				m.setAccessible(true);
				Object o = m.invoke(v);
				return (o == null) ? null : o.toString();
			} catch (NoSuchMethodException e) {
				// try the next
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	/** Writes the device screen as it is shown to a PNG file, for looking at a failing test. */
	public static void screenshot(String path)
	{
		try {
			// getDeclaredMethod with setAccessible reaches a method that is not public.
			Method m = Class.forName("danger.ui.AWTScreen").getDeclaredMethod("screenCapture", String.class);
			m.setAccessible(true);
			m.invoke(null, path);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
