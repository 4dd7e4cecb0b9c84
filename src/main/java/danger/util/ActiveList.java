package danger.util;

/**
 * A list that tells its delegates about every change, so views showing it stay current.
 */
public interface ActiveList
{
	/**
	 * Receives the changes of an ActiveList, on the thread that made them.
	 */
	public interface Delegate
	{
		void onItemUpdated(ActiveList inList, Object inItem, int inIndex);

		void onItemAdded(ActiveList inList, Object inItem, int inIndex);

		/**
		 * The removal is reported with the index the range held before it went.
		 */
		void onRangeAdded(ActiveList inList, Object[] inItems, int atIndex);

		/**
		 * inIndex is where the item was before it was removed.
		 */
		void onItemRemoved(ActiveList inList, Object inItem, int inIndex);

		void onRangeRemoved(ActiveList inList, Object[] inItems, int atIndex);

		/**
		 * Only the order changed; no item was added or removed.
		 */
		void onItemsReordered(ActiveList inList);
	}

	int size();

	Object getItem(int index);

	/**
	 * Index of the item itself (identity, not equals), or -1.
	 */
	int eqIndexOf(Object item);

	void addDelegate(Delegate delegate);

	void removeDelegate(Delegate delegate);
}
