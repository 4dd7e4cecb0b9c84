package danger.app;

/**
 * A persistent list of named categories (folders), each with an ID and flags, kept in a DataStore:
 * one record per category, its data the UTF-8 name, its UID the category ID and its flags the
 * category flags.
 */
public class CategoryDB
{
	private DataStore mStore;

	public CategoryDB(String name, boolean autoSync)
	{
		mStore = DataStore.createDataStore(name, autoSync);
	}

	public final int numCategories()
	{
		return mStore.getRecordCount();
	}

	public final String getCategory(int i)
	{
		// i is a position in the store, not a category ID; getCategoryIndexByID maps from an ID.
		byte b[] = mStore.getRecordData(i);

		return DataRecordReader.utf8(b, 0, b.length);
	}

	public final int getCategoryID(int i)
	{
		return mStore.getRecordUID(i);
	}

	public final int getCategoryIndexByID(int id)
	{
		return mStore.getRecordIndexByUID(id);
	}

	/** The name of the category with that ID, or null. */
	public final String getCategoryByID(int id)
	{
		int i = getCategoryIndexByID(id);

		return (i < 0) ? null : getCategory(i);
	}

	/** Index of the category with that name, or -1. */
	public final int find(String name)
	{
		// Holds the store's lock, as addCategory does, so a category added meanwhile cannot shift
		// the scan.
		synchronized (mStore) {
			for (int i = 0; i < numCategories(); i++) {
				// An exact, case-sensitive match; with duplicate names the first one wins.
				if (getCategory(i).equals(name)) {
					return i;
				}
			}
		}

		return -1;
	}

	/** Adds a category; returns its new ID. */
	public final int addCategory(String name)
	{
		synchronized (mStore) {
			// The index and the UID are read under one lock, so another add cannot come between
			// them.
			int i = mStore.addRecord(utf8(name));

			return mStore.getRecordUID(i);
		}
	}

	public final boolean editCategory(int i, String name)
	{
		// An index out of range returns false without reaching the store.
		if (i < 0 || i >= numCategories()) {
			return false;
		}

		mStore.setRecordData(i, utf8(name));

		return true;
	}

	public final boolean removeCategory(int i)
	{
		if (i < 0 || i >= numCategories()) {
			return false;
		}

		mStore.removeRecord(i);

		return true;
	}

	public final int getCategoryFlags(int i)
	{
		return mStore.getRecordFlags(i);
	}

	public final void setCategoryFlags(int i, int flags)
	{
		mStore.setRecordFlags(i, flags);
	}

	public final void setAutoSyncNotifyee(Listener l)
	{
		mStore.setAutoSyncNotifyee(l);
	}

	/** Prints the categories to stderr. */
	public final void dumpStats()
	{
		System.err.println("CategoryDB " + mStore.getDBName() + ": " + numCategories()
			+ " categories, " + mStore.getBytesUsed() + " bytes");

		for (int i = 0; i < numCategories(); i++) {
			System.err.println("  " + getCategoryID(i) + " " + getCategory(i) + " flags "
				+ getCategoryFlags(i));
		}
	}

	private static byte[] utf8(String s)
	{
		try {
			// Java requires every runtime to support UTF-8, so the fallback to the default charset
			// does not run in practice.
			return s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException x) {
			return s.getBytes();
		}
	}
}
