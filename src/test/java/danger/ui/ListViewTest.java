package danger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.app.Event;
import danger.app.Listener;

import org.junit.Before;
import org.junit.Test;

public class ListViewTest
{
	@Before
	public void setUp()
	{
		FixedFontScreen.install();
	}

	/** Keeps the last event it is sent. */
	static class Catcher extends Listener
	{
		Event mLast;

		public synchronized boolean receiveEvent(Event e)
		{
			mLast = e;
			notifyAll();
			return true;
		}

		synchronized Event await() throws InterruptedException
		{
			// Gives up after 2 seconds and returns null, which then fails the test.
			long end = System.currentTimeMillis() + 2000;
			while (mLast == null && System.currentTimeMillis() < end)
				wait(100);
			return mLast;
		}
	}

	@Test
	public void theSelectionMovesAndSelectingSendsTheItemsEvent() throws Exception
	{
		Catcher target = new Catcher();
		ListView list = new ListView();
		list.setSize(100, 30);
		for (int i = 0; i < 5; i++)
			list.addItem("item " + i, target, 77, 0, "arg " + i);
		assertEquals(0, list.getValue());

		// Widget -8 and the wheel widget -1 going down each move one item, so 0 becomes 2.
		assertTrue(list.eventWidgetDown(-8, new Event()));
		assertTrue(list.eventWidgetDown(-1, new Event()));
		assertEquals(2, list.getValue());
		// the wheel turned up comes as its widget going up
		assertTrue(list.eventWidgetUp(-1, new Event()));
		assertEquals(1, list.getValue());

		list.setSelection(4);
		// at the end the key is left to the parent, so the focus can move on
		assertFalse(list.eventWidgetDown(-8, new Event()));
		assertEquals("item 4", list.getSelectedItem().getTitle());

		// Removing the selected last item moves the selection to the new last item, 3.
		list.removeItem(4);
		assertEquals(3, list.getValue());

		// Widget -2 going up selects; the item's event goes to its target.
		assertTrue(list.eventWidgetUp(-2, new Event()));
		Event e = target.await();
		assertEquals(77, e.type);
		// The data is 3, the selected index, not the 0 passed to addItem.
		assertEquals(3, e.data);
		assertEquals("arg 3", e.argument);
	}
}
