package danger.util;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class ActiveListTest
{
	/** Records each call as "name item index". */
	static class Recorder implements ActiveList.Delegate
	{
		Vector mCalls = new Vector();

		public void onItemUpdated(ActiveList l, Object item, int i) { mCalls.addElement("updated " + item + " " + i); }
		public void onItemAdded(ActiveList l, Object item, int i) { mCalls.addElement("added " + item + " " + i); }
		public void onRangeAdded(ActiveList l, Object[] items, int i) { mCalls.addElement("rangeAdded " + items.length + " " + i); }
		public void onItemRemoved(ActiveList l, Object item, int i) { mCalls.addElement("removed " + item + " " + i); }
		public void onRangeRemoved(ActiveList l, Object[] items, int i) { mCalls.addElement("rangeRemoved " + items.length + " " + i); }
		public void onItemsReordered(ActiveList l) { mCalls.addElement("reordered"); }
	}

	@Test
	public void changesReachTheDelegatesOfTheListAndOfItsFilteredView()
	{
		StdActiveList list = new StdActiveList();
		Recorder all = new Recorder();
		list.addDelegate(all);
		FilteredActiveList odd = new FilteredActiveList(list)
		{
			protected boolean isVisible(Object item)
			{
				// Only odd values are in the filtered view.
				return ((Integer) item).intValue() % 2 == 1;
			}
		};
		Recorder filtered = new Recorder();
		odd.addDelegate(filtered);

		list.addItem(Integer.valueOf(1));
		list.addItem(Integer.valueOf(2));
		// Both go in ascending order with null passed: 3 at index 2, 0 at index 0.
		list.insertItemSorted(null, Integer.valueOf(3));
		list.insertItemSorted(null, Integer.valueOf(0));
		// The list is now 0, 1, 2, 3, so index 1 holds 1, which is index 0 in the odd view.
		list.removeItemAt(1);
		// Reported as one range of the 3 left; the view sees only its odd item, 3.
		list.removeAllItems();

		assertEquals("[added 1 0, added 2 1, added 3 2, added 0 0, removed 1 1, rangeRemoved 3 0]", all.mCalls.toString());
		// The view numbers its own items: 3 is at index 1 there but at index 2 in the list.
		assertEquals("[added 1 0, added 3 1, removed 1 0, rangeRemoved 1 0]", filtered.mCalls.toString());
		assertEquals(0, odd.size());
	}
}
