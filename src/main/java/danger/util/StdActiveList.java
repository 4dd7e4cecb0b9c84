package danger.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * An ActiveList kept in a Vector.
 */
public class StdActiveList extends BaseActiveList
{
	private Vector mItems = new Vector();

	public StdActiveList()
	{
	}

	public int size()
	{
		return mItems.size();
	}

	public Object getItem(int index)
	{
		return mItems.elementAt(index);
	}

	public Vector getItems()
	{
		// This is the live Vector. Changes made through it bypass the delegates.
		return mItems;
	}

	public int eqIndexOf(Object item)
	{
		return VectorUtils.eqIndexOf(mItems, item);
	}

	public void addItem(Object item)
	{
		insertItemAt(item, mItems.size());
	}

	public void insertItemAt(Object item, int index)
	{
		// The item goes in first, so delegates find it at index when they are told.
		mItems.insertElementAt(item, index);
		Delegate[] d = delegates();
		for (int i = 0; i < d.length; i++) {
			d[i].onItemAdded(this, item, index);
		}
	}

	/**
	 * Inserts after the items that sort before or equal to it; a null comparator uses the items'
	 * own Comparable order. Returns the index.
	 */
	public int insertItemSorted(Comparator comparator, Object item)
	{
		int index = VectorUtils.sortedInsertionPoint(mItems, item, comparator);
		insertItemAt(item, index);
		return index;
	}

	public void removeItemAt(int index)
	{
		// The item is read before removal, so delegates get the item that was removed.
		Object item = mItems.elementAt(index);
		mItems.removeElementAt(index);
		Delegate[] d = delegates();
		for (int i = 0; i < d.length; i++) {
			d[i].onItemRemoved(this, item, index);
		}
	}

	/**
	 * Removes the item itself (identity); an item not in the list is ignored.
	 */
	public void removeItem(Object item)
	{
		int index = eqIndexOf(item);
		if (index >= 0) {
			removeItemAt(index);
		}
	}

	public void removeAllItems()
	{
		if (mItems.size() == 0) {
			return;
		}
		// The items are copied before clearing, so delegates get them all in a single
		// onRangeRemoved starting at 0.
		Object[] items = new Object[mItems.size()];
		mItems.copyInto(items);
		mItems.removeAllElements();
		Delegate[] d = delegates();
		for (int i = 0; i < d.length; i++) {
			d[i].onRangeRemoved(this, items, 0);
		}
	}

	/**
	 * Sorts stably; a null comparator uses the items' own Comparable order.
	 */
	public void sort(Comparator comparator)
	{
		// Delegates hear one onItemsReordered, not each move, so they must reread the whole list.
		Collections.sort(mItems, comparator);
		Delegate[] d = delegates();
		for (int i = 0; i < d.length; i++) {
			d[i].onItemsReordered(this);
		}
	}
}
