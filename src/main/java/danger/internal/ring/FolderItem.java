package danger.internal.ring;

import java.util.Comparator;

/**
 * A ring item holding items of its own; activating it opens it in the ring. An empty folder is
 * not worth showing (shouldAutoHide); one holding a single item opens that item at once unless
 * told otherwise (setAutoPromoteSingleItem).
 */
public class FolderItem extends Item
{
	private Model mContents = new Model();
	private boolean mAutoPromoteSingleItem = true;

	final Model getModel()
	{
		return mContents;
	}

	public boolean isFolder()
	{
		return true;
	}

	public void addItem(Item item)
	{
		mContents.addItem(item);
		// The item takes the folder's current ring, which may be null until RingView.setModel
		// attaches the whole tree.
		item.mRing = mRing;
	}

	public void removeAllItems()
	{
		mContents.removeAllItems();
	}

	public int getNumItems()
	{
		return mContents.getNumItems();
	}

	public Item getItem(int index)
	{
		return mContents.getItem(index);
	}

	public Item getSelectedItem()
	{
		return mContents.getSelectedItem();
	}

	public void sort(Comparator c)
	{
		mContents.sort(c);
	}

	public boolean shouldAutoHide()
	{
		return mContents.isEmpty();
	}

	public void setAutoPromoteSingleItem(boolean promote)
	{
		mAutoPromoteSingleItem = promote;
	}

	final boolean promotesSingleItem()
	{
		// Only exactly one item is promoted, so an empty folder still opens.
		return mAutoPromoteSingleItem && mContents.getNumItems() == 1;
	}
}
