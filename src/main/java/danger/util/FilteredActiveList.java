package danger.util;

import java.util.Vector;

/**
 * Shows the items of another ActiveList for which isVisible is true, in the same order, and
 * passes the source's changes on to its own delegates.
 */
public abstract class FilteredActiveList extends BaseActiveList implements ActiveList.Delegate
{
	private ActiveList mSource;
	private Vector mVisible = new Vector();

	public FilteredActiveList(ActiveList source)
	{
		mSource = source;
		// Registers before the first build, so no change the source makes after the build is
		// missed.
		source.addDelegate(this);
		// This calls isVisible from the constructor, before a subclass's constructor has run, so
		// isVisible must not rely on the subclass's fields.
		rebuild();
	}

	protected abstract boolean isVisible(Object item);

	public int size()
	{
		return mVisible.size();
	}

	public Object getItem(int index)
	{
		return mVisible.elementAt(index);
	}

	public int eqIndexOf(Object item)
	{
		return VectorUtils.eqIndexOf(mVisible, item);
	}

	private void rebuild()
	{
		mVisible.removeAllElements();
		for (int i = 0, n = mSource.size(); i < n; i++) {
			Object item = mSource.getItem(i);
			if (isVisible(item)) {
				mVisible.addElement(item);
			}
		}
	}

	/**
	 * Call when the rule of isVisible has changed: the list is rebuilt from the source, and the
	 * delegates see the old items removed and the new ones added.
	 */
	public void visibilityChanged()
	{
		Object[] old = new Object[mVisible.size()];
		mVisible.copyInto(old);
		rebuild();
		Object[] now = new Object[mVisible.size()];
		mVisible.copyInto(now);
		Delegate[] d = delegates();
		for (int i = 0; i < d.length; i++) {
			// Empty ranges are not sent; the whole list is reported as replaced, not item by item.
			if (old.length > 0) {
				d[i].onRangeRemoved(this, old, 0);
			}
			if (now.length > 0) {
				d[i].onRangeAdded(this, now, 0);
			}
		}
	}

	/**
	 * Where a visible source item goes: after the visible items that come before it in the source.
	 */
	private int visibleIndexFor(int sourceIndex)
	{
		int index = 0;
		for (int i = 0; i < sourceIndex; i++) {
			// Counts the earlier source items that are already visible, by identity. For source A
			// B C with A and C visible, B turning visible goes to index 1.
			if (VectorUtils.eqIndexOf(mVisible, mSource.getItem(i)) >= 0) {
				index++;
			}
		}
		return index;
	}

	public void onItemAdded(ActiveList inList, Object inItem, int inIndex)
	{
		if (!isVisible(inItem)) {
			return;
		}
		int index = visibleIndexFor(inIndex);
		mVisible.insertElementAt(inItem, index);
		Delegate[] d = delegates();
		for (int i = 0; i < d.length; i++) {
			d[i].onItemAdded(this, inItem, index);
		}
	}

	public void onItemRemoved(ActiveList inList, Object inItem, int inIndex)
	{
		// Found by identity in the visible list, so the source index inIndex is not used; an item
		// that was not shown is ignored.
		int index = VectorUtils.eqIndexOf(mVisible, inItem);
		if (index < 0) {
			return;
		}
		mVisible.removeElementAt(index);
		Delegate[] d = delegates();
		for (int i = 0; i < d.length; i++) {
			d[i].onItemRemoved(this, inItem, index);
		}
	}

	public void onItemUpdated(ActiveList inList, Object inItem, int inIndex)
	{
		int index = VectorUtils.eqIndexOf(mVisible, inItem);
		boolean visible = isVisible(inItem);
		if (index >= 0 && !visible) {
			// An update can move an item into or out of view; delegates then see a remove or an
			// add instead of an update.
			onItemRemoved(inList, inItem, inIndex);
		} else if (index < 0 && visible) {
			onItemAdded(inList, inItem, inIndex);
		} else if (index >= 0) {
			Delegate[] d = delegates();
			for (int i = 0; i < d.length; i++) {
				d[i].onItemUpdated(this, inItem, index);
			}
		}
	}

	public void onRangeAdded(ActiveList inList, Object[] inItems, int atIndex)
	{
		// Ranges are not mapped item by item; the whole list is rebuilt and reported as removed
		// and added again.
		visibilityChanged();
	}

	public void onRangeRemoved(ActiveList inList, Object[] inItems, int atIndex)
	{
		visibilityChanged();
	}

	public void onItemsReordered(ActiveList inList)
	{
		// Rebuilt without item notices; delegates get only the reorder.
		rebuild();
		Delegate[] d = delegates();
		for (int i = 0; i < d.length; i++) {
			d[i].onItemsReordered(this);
		}
	}
}
