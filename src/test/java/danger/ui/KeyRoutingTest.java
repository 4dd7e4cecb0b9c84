package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.SimHardwareImpl;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scan code events reach the focused control first and then its parents and the window; MENU
 * opens the window's menu, and choosing an item sends the item's event to the window.
 */
public class KeyRoutingTest
{
	/** A control that uses the widgets in mWanted and notes every call. */
	static class Probe extends Control
	{
		Vector mCalls = new Vector();
		int mWanted;

		Probe(int wanted)
		{
			mWanted = wanted;
			setSize(20, 10);
		}

		public boolean eventWidgetDown(int widget, Event e)
		{
			mCalls.addElement("down " + widget);
			// Only the wanted widget counts as used; any other goes on to the parents.
			return widget == mWanted;
		}
	}

	/** A window that keeps the events sent to it. */
	static class EventWindow extends ScreenWindow
	{
		Vector mEvents = new Vector();

		public synchronized boolean receiveEvent(Event e)
		{
			// input no view used comes here too (types below 0): only the others are kept
			if (e.type < 0)
				return false;
			mEvents.addElement(e);
			// Wakes waitForEvent, which waits on this window.
			notifyAll();
			return true;
		}

		synchronized Event waitForEvent() throws InterruptedException
		{
			// Gives up after 5 seconds and returns null, so a missing event fails an assertion
			// instead of hanging.
			long end = System.currentTimeMillis() + 5000;
			while (mEvents.isEmpty() && System.currentTimeMillis() < end)
				wait(100);
			return mEvents.isEmpty() ? null : (Event) mEvents.firstElement();
		}
	}

	@BeforeClass
	public static void installScreen()
	{
		Hardware.installImpl(new SimHardwareImpl());
		PageTestScreen.install();
	}

	/**
	 * A key down then a key up, dispatched with no target window.
	 */
	private static void press(int key)
	{
		EventManager.dispatch(null, new Event(null, EventManager.kTypeKeyDown, key, 0, 0, 0, null));
		EventManager.dispatch(null, new Event(null, EventManager.kTypeKeyUp, key, 0, 0, 0, null));
	}

	@Test
	public void keysGoToTheFocusedControlThenUpTheTree()
	{
		EventWindow w = new EventWindow();
		Container box = new Container(0, 0, 100, 50);
		// kWidgetSelect is widget -2, the one key 106 arrives as.
		Probe first = new Probe(EventManager.kWidgetSelect);
		// Wants widget 0, so every key it sees goes on up the tree.
		Probe second = new Probe(0);
		// Placed 20 pixels below first, so moving down takes the focus to it.
		second.setPosition(0, 20);
		box.addChild(first);
		box.addChild(second);
		w.addChild(box);
		first.show();
		second.show();
		box.show();
		w.show();
		try {
			assertSame(first, w.getFocusedDescendant());

			// the select key is the focused control's own
			press(106);
			assertEquals("down -2", first.mCalls.lastElement());
			assertSame(first, w.getFocusedDescendant());

			// down is not: it goes on to the container, which moves the focus
			press(97);
			// Key 97 arrives as widget -8.
			assertEquals("down -8", first.mCalls.lastElement());
			assertSame(second, w.getFocusedDescendant());
			assertTrue(second.isFocused());

			// at the last control down goes up past the container to the window, and stays unused
			press(97);
			assertEquals("down -8", second.mCalls.lastElement());
			assertSame(second, w.getFocusedDescendant());
		} finally {
			w.hide();
		}
	}

	@Test
	public void menuKeyOpensTheMenuAndAnItemSendsItsEventToTheWindow() throws InterruptedException
	{
		EventWindow w = new EventWindow();
		Menu m = new Menu("Actions");
		m.addItem("Open", 1001, 0, null, null);
		m.addItem("Delete", 1002, 7, "arg", null);
		w.setActionMenu(m);
		w.show();
		try {
			// Key 104 opens the menu window in front, with its first item selected.
			press(104);
			Window front = WindowManager.getFrontWindow(null);
			assertTrue(front instanceof MenuWindow);
			assertEquals("Open", ((MenuWindow) front).getSelectedItem().getTitle());

			// wheel down to the second item, then the select key
			EventManager.dispatch(null, new Event(null, EventManager.kTypeKeyDown, 108, 0, 0, 0, null));
			press(106);
			// Choosing an item closes the menu, so the window is in front again.
			assertSame(w, WindowManager.getFrontWindow(null));

			// Waited for, as the item's event may reach the window after dispatch returns.
			Event e = w.waitForEvent();
			assertNotNull(e);
			assertEquals(1002, e.type);
			// The event carries the type, data and argument given to addItem: 1002, 7 and "arg".
			assertEquals(7, e.data);
			assertEquals("arg", e.argument);
		} finally {
			w.hide();
		}
	}
}
