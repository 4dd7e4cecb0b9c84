package danger.internal.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import danger.app.Event;
import danger.ui.EventManager;

import java.util.Comparator;

import org.junit.Test;

public class RingTest
{
	static Item item(String title)
	{
		Item i = new Item();
		i.setPreviewTitle(title);
		return i;
	}

	/**
	 * Orders by preview title text.
	 */
	static final Comparator kByTitle = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			return ((Item) a).getPreviewTitle().toString().compareTo(((Item) b).getPreviewTitle().toString());
		}
	};

	static String titles(Model m)
	{
		// Titles in model order, joined: "abcf".
		String s = "";
		for (int i = 0; i < m.getNumItems(); i++)
			s += m.getItem(i).getPreviewTitle();
		return s;
	}

	/**
	 * Sorting keeps the selection on its item; the wheel goes round the ring; a folder opens on the
	 * click, its items are found from the ring, and BACK closes it.
	 */
	@Test
	public void orderSelectionAndFolders()
	{
		Model model = new Model();
		Item c = item("c"), a = item("a"), b = item("b");
		FolderItem folder = new FolderItem();
		folder.setPreviewTitle("f");
		folder.setAutoPromoteSingleItem(false);
		Item inside = item("x");
		folder.addItem(inside);
		model.addItem(c);
		model.addItem(a);
		model.addItem(b);
		model.addItem(folder);

		RingView ring = new RingView();
		ring.setModel(model);
		// c is selected before the sort and must stay selected though its index goes from 0 to 2.
		ring.setSelectedItem(c, false);
		model.sort(kByTitle);
		assertEquals("abcf", titles(model));
		assertSame(c, ring.getSelectedItem());

		// From c the wheel goes to f, then wraps round to a.
		ring.eventWidgetDown(EventManager.kWidgetWheel, new Event());
		assertSame(folder, ring.getSelectedItem());
		ring.eventWidgetDown(EventManager.kWidgetWheel, new Event());
		assertSame(a, ring.getSelectedItem());
		ring.eventWidgetUp(EventManager.kWidgetWheel, new Event());
		assertSame(folder, ring.getSelectedItem());

		// The click on a folder opens it and selects its first item.
		ring.eventWidgetUp(EventManager.kWidgetSelect, new Event());
		assertSame(folder, ring.getActiveFolder());
		assertSame(inside, ring.getSelectedItem());
		// BACK returns true when it has closed the folder.
		assertTrue(ring.eventWidgetUp(EventManager.kWidgetBack, new Event()));
		assertFalse(ring.folderIsActive());

		// With true, findItem also reaches items inside folders.
		assertSame(inside, model.findItem(new ItemTester()
		{
			public boolean test(Item i)
			{
				return i.getPreviewTitle().equals("x");
			}
		}, true));
		// Selecting an item inside a folder opens that folder.
		ring.setSelectedItem(inside, false);
		assertSame(folder, ring.getActiveFolder());
	}

	/**
	 * While reordering the selected item moves with the wheel (round the ends); the click keeps
	 * the new order, BACK puts the item back where it was.
	 */
	@Test
	public void reorder()
	{
		Model model = new Model();
		Item a = item("a"), b = item("b"), c = item("c");
		model.addItem(a);
		model.addItem(b);
		model.addItem(c);
		RingView ring = new RingView();
		ring.setModel(model);
		ring.setSelectedItem(a, false);

		ring.reorderStart();
		assertTrue(ring.reorderIsActive());
		// Wheel down moves a past b: abc becomes bac.
		ring.eventWidgetDown(EventManager.kWidgetWheel, new Event());
		assertEquals("bac", titles(model));
		ring.eventWidgetUp(EventManager.kWidgetSelect, new Event());
		assertFalse(ring.reorderIsActive());
		assertEquals("bac", titles(model));

		ring.reorderStart();
		// Two wheel ups: bac to abc, then a wraps to the end, giving bca.
		ring.eventWidgetUp(EventManager.kWidgetWheel, new Event());
		ring.eventWidgetUp(EventManager.kWidgetWheel, new Event());
		assertEquals("bca", titles(model));
		// Cancel returns to the order at reorderStart (bac), not the first one (abc).
		assertTrue(ring.reorderCancel());
		assertEquals("bac", titles(model));
		assertSame(a, ring.getSelectedItem());
	}
}
