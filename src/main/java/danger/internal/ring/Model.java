package danger.internal.ring;

import danger.util.Collections;

import java.util.Comparator;
import java.util.Vector;

/**
 * The items of a ring (or of a folder in it), in ring order, with the one selected. The selection
 * stays on its item when the items are sorted or moved.
 */
public class Model
{
	private Vector mItems = new Vector();
	/**
	 * Index into mItems; it stays 0 while the list is empty.
	 */
	private int mSelected;

	public Model()
	{
	}

	public void addItem(Item item)
	{
		mItems.addElement(item);
	}

	public void removeAllItems()
	{
		mItems.removeAllElements();
		// Reset because the old index could point past the new, shorter list.
		mSelected = 0;
	}

	public int getNumItems()
	{
		return mItems.size();
	}

	public boolean isEmpty()
	{
		return mItems.isEmpty();
	}

	public Item getItem(int index)
	{
		return (Item) mItems.elementAt(index);
	}

	final int indexOf(Item item)
	{
		return mItems.indexOf(item);
	}

	public void sort(Comparator c)
	{
		Item selected = getSelectedItem();
		Collections.sort(mItems, c);
		if (selected != null)
			mSelected = mItems.indexOf(selected);
	}

	/**
	 * The first item the tester takes, looking into folders too when deep is set; null if none.
	 */
	public Item findItem(ItemTester tester, boolean deep)
	{
		for (int i = 0; i < mItems.size(); i++)
		{
			Item item = getItem(i);
			if (tester.test(item))
				return item;
			if (deep && item.isFolder())
			{
				Item found = ((FolderItem) item).getModel().findItem(tester, true);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public Item getSelectedItem()
	{
		return mItems.isEmpty() ? null : getItem(mSelected);
	}

	final int getSelectedIndex()
	{
		return mSelected;
	}

	/**
	 * Selects the item at the index, counted around the ring (-1 is the last).
	 */
	final void select(int index)
	{
		int n = mItems.size();
		// Java's % keeps the sign of the dividend, hence the second modulo. With n = 5, -1 becomes
		// 4 and 7 becomes 2.
		mSelected = (n == 0) ? 0 : ((index % n) + n) % n;
	}

	/**
	 * Moves the selected item one place forward (step 1) or back (-1) around the ring, the way
	 * the user reorders; it stays selected.
	 */
	final void moveSelected(int step)
	{
		int n = mItems.size();
		if (n < 2)
			return;
		Item item = getSelectedItem();
		// The new place is computed on the list before removal. Stepping forward from the last
		// place wraps the item to index 0.
		int to = ((mSelected + step) % n + n) % n;
		mItems.removeElementAt(mSelected);
		mItems.insertElementAt(item, to);
		mSelected = to;
	}

	/**
	 * Puts the item back at the index (a cancelled reorder); it stays selected.
	 */
	final void moveTo(Item item, int index)
	{
		mItems.removeElement(item);
		mItems.insertElementAt(item, index);
		// The index must lie within the list after the removal; the origin of a reorder always
		// does.
		mSelected = index;
	}
}
