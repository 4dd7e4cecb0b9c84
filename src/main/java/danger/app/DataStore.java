package danger.app;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.TimerTask;
import java.util.Vector;

/**
 * A named, persistent list of records (bytes, a UID and flags). Every change is written, shortly
 * after and in one piece, through AppImpl.makeDataStoreOutputStream(name), and record data changed
 * in place with the next write or flattenStores() at exit; after a restart the
 * stores come back through SimHeap.recoverDataStores and recoverDataStores(). The file holds: name,
 * flags (1 auto sync, 2 discard on reboot), version, next UID, record count, then per record its
 * UID, flags and data.
 */
public class DataStore
{
	/** Writes wait this long so that a burst of changes is written once. */
	private static final int kWriteDelay = 200;

	/**
	 * Guarded by locking the Vector itself; find and create both hold it so a name maps to one
	 * store.
	 */
	static Vector sStores = new Vector();
	private static Vector sAutoSyncDoneListeners = new Vector();
	private static volatile boolean sAutoSynced;
	private static java.util.Timer sWriter;

	private String mName;
	private boolean mAutoSync;
	private boolean mDiscardOnReboot;
	private int mVersion;
	/**
	 * UIDs handed out by addRecord(data) start at 1.
	 */
	private int mNextUID = 1;
	private Vector mRecords = new Vector();
	/**
	 * Set by changed() and cleared by write(); while set, further changes schedule no extra write,
	 * since the pending one writes the whole store.
	 */
	private boolean mWritePending;
	/**
	 * Once set, changed() schedules nothing, so a deleted store is not written again by later
	 * changes.
	 */
	private boolean mDeleted;

	private static final class Record
	{
		byte mData[];
		int mUID;
		int mFlags;

		Record(byte data[], int flags, int uid)
		{
			mData = data;
			mFlags = flags;
			mUID = uid;
		}
	}

	private DataStore(String name, boolean autoSync, boolean discardOnReboot)
	{
		mName = name;
		mAutoSync = autoSync;
		mDiscardOnReboot = discardOnReboot;
	}

	/** Reads a store written by write(). */
	DataStore(ObjectInputStream in) throws IOException
	{
		mName = in.readString();

		int flags = in.readInt();

		mAutoSync = (flags & 1) != 0;
		mDiscardOnReboot = (flags & 2) != 0;
		mVersion = in.readInt();
		mNextUID = in.readInt();

		int n = in.readInt();

		for (int i = 0; i < n; i++) {
			int uid = in.readInt();
			int recordFlags = in.readInt();

			mRecords.addElement(new Record(in.readBinary(), recordFlags, uid));
		}
	}

	public static DataStore createDataStore(String name)
	{
		return createDataStore(name, false, false);
	}

	public static DataStore createDataStore(String name, boolean autoSync)
	{
		return createDataStore(name, autoSync, false);
	}

	/** The store of that name; made (empty) if there is none yet. */
	public static DataStore createDataStore(String name, boolean autoSync,
		boolean discardOnReboot)
	{
		// Lookup and insertion happen under one lock so two callers with the same name get the
		// same store; an existing store keeps its own flags and the arguments are then ignored.
		synchronized (sStores) {
			DataStore ds = findDataStore(name);

			if (ds == null) {
				ds = new DataStore(name, autoSync, discardOnReboot);
				sStores.addElement(ds);
				// Schedules a write so even an empty new store gets its file.
				ds.changed();
			}

			return ds;
		}
	}

	public static DataStore findDataStore(String name)
	{
		synchronized (sStores) {
			for (int i = 0; i < sStores.size(); i++) {
				DataStore ds = (DataStore) sStores.elementAt(i);

				if (ds.mName.equals(name)) {
					return ds;
				}
			}
		}

		return null;
	}

	/** Forgets the store; its file is written empty, so the next start drops it. */
	public static void deleteDataStore(DataStore ds)
	{
		synchronized (sStores) {
			// Taken out of the list first, so flattenStores() no longer writes it.
			sStores.removeElement(ds);
		}

		synchronized (ds) {
			ds.mRecords.removeAllElements();
			ds.mDeleted = true;
		}

		// Called directly because mDeleted makes changed() return at once; this writes the store
		// with zero records.
		ds.write();
	}

	/** Takes in the stores the app host recovered at boot. */
	public static void recoverDataStores()
	{
		DataStore ds;

		while ((ds = Application.sAppImpl.recoverDataStore()) != null) {
			synchronized (sStores) {
				sStores.addElement(ds);
			}
		}
	}

	/** Writes every store now, with the record data its holders changed in place. */
	public static void flattenStores()
	{
		Vector v;

		synchronized (sStores) {
			// A snapshot, so each store's write (which locks that store) runs without holding the
			// sStores lock.
			v = (Vector) sStores.clone();
		}

		for (int i = 0; i < v.size(); i++) {
			((DataStore) v.elementAt(i)).write();
		}
	}

	/**
	 * l hears (event -67) when an auto sync pass is done, at once if one is done already. The
	 * simulator's stores are not synced with the service, so the pass at each sign-in finds
	 * nothing to restore.
	 */
	public static void registerListenerForAutoSyncDone(Listener l)
	{
		// A listener registered twice is only told once.
		if (!sAutoSyncDoneListeners.contains(l)) {
			sAutoSyncDoneListeners.addElement(l);
			if (sAutoSynced) {
				l.sendEvent(new Event(l, -67));
			}
		}
	}

	/**
	 * Tells the listeners that the auto sync pass of a sign-in is done.
	 */
	public static void autoSyncDone()
	{
		// Set before telling the listeners, so one registering from now on is told at once.
		sAutoSynced = true;

		// A snapshot, so listeners that register during the loop don't disturb the iteration.
		Vector v = (Vector) sAutoSyncDoneListeners.clone();

		for (int i = 0; i < v.size(); i++) {
			Listener l = (Listener) v.elementAt(i);
			l.sendEvent(new Event(l, -67));
		}
	}

	/**
	 * Who would be told when the service restores this store; the simulator's stores are not synced
	 * with the service (see registerListenerForAutoSyncDone), so no restore comes to tell of.
	 */
	public final void setAutoSyncNotifyee(Listener l)
	{
	}

	public final void setAutoSyncNotifyee(Listener l, Bundle b)
	{
	}

	/** Conflicts are resolved by the caller's own changes, which are already saved. */
	public final void doneResolvingConflict()
	{
		changed();
	}

	public final String getDBName()
	{
		return mName;
	}

	public final boolean discardOnReboot()
	{
		return mDiscardOnReboot;
	}

	public final synchronized int getVersion()
	{
		return mVersion;
	}

	public final synchronized void setVersion(int version)
	{
		mVersion = version;
		changed();
	}

	public final synchronized int getRecordCount()
	{
		return mRecords.size();
	}

	/** Bytes of record data held. */
	public final synchronized int getBytesUsed()
	{
		int n = 0;

		for (int i = 0; i < mRecords.size(); i++) {
			n += rec(i).mData.length;
		}

		return n;
	}

	/** Bytes the store takes in its file: the data plus 12 bytes per record. */
	public final synchronized int getByteSize()
	{
		// Example: 3 records of 10 bytes give 30 + 3 * 12 = 66.
		return getBytesUsed() + 12 * mRecords.size();
	}

	/** Appends a record with a new UID; returns its index. */
	public final synchronized int addRecord(byte data[])
	{
		// noteUID then moves mNextUID on; with a next UID of 5 the record gets 5 and the next gets
		// 6.
		return addRecord(data, 0, mNextUID);
	}

	public final synchronized int addRecord(byte data[], int flags, int uid)
	{
		mRecords.addElement(new Record(data, flags, uid));
		// Keeps mNextUID above every UID in use: adding UID 40 while the next is 5 makes the next
		// 41.
		noteUID(uid);
		changed();

		return mRecords.size() - 1;
	}

	/** Inserts the record where its UID keeps the store in UID order; returns its index. */
	public final synchronized int insertRecordSorted(int uid, byte data[])
	{
		int i = 0;

		// Linear scan; a record goes before existing records with the same UID.
		while (i < mRecords.size() && rec(i).mUID < uid) {
			i++;
		}

		mRecords.insertElementAt(new Record(data, 0, uid), i);
		noteUID(uid);
		changed();

		return i;
	}

	/** Index of the record with the UID in a store kept in UID order, or -1. */
	public final synchronized int binarySearch(int uid)
	{
		// Only correct while the records are in UID order, as insertRecordSorted keeps them;
		// setRecordUID, swapRecords and sort can break that order.
		int lo = 0;
		int hi = mRecords.size() - 1;

		while (lo <= hi) {
			// The unsigned shift gives the right midpoint even if lo + hi overflows an int.
			int mid = (lo + hi) >>> 1;
			int u = rec(mid).mUID;

			if (u < uid) {
				lo = mid + 1;
			} else if (u > uid) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}

		return -1;
	}

	/** The data of record i; null when there is no such record. */
	public final synchronized byte[] getRecordData(int i)
	{
		// The store's own array is returned; changes made to it in place are written with the next
		// write.
		return (i >= 0 && i < mRecords.size()) ? rec(i).mData : null;
	}

	public final synchronized byte[] getRecordDataByUID(int uid)
	{
		int i = getRecordIndexByUID(uid);

		return (i < 0) ? null : rec(i).mData;
	}

	public final synchronized int getRecordIndexByUID(int uid)
	{
		for (int i = 0; i < mRecords.size(); i++) {
			if (rec(i).mUID == uid) {
				return i;
			}
		}

		return -1;
	}

	public final synchronized int getRecordUID(int i)
	{
		return rec(i).mUID;
	}

	public final synchronized void setRecordUID(int i, int uid)
	{
		// A UID is never checked for duplicates.
		rec(i).mUID = uid;
		noteUID(uid);
		changed();
	}

	public final synchronized int getRecordFlags(int i)
	{
		return rec(i).mFlags;
	}

	public final synchronized void setRecordFlags(int i, int flags)
	{
		rec(i).mFlags = flags;
		changed();
	}

	public final synchronized void setRecordFlagsByUID(int uid, int flags)
	{
		int i = getRecordIndexByUID(uid);

		if (i >= 0) {
			setRecordFlags(i, flags);
		}
	}

	public final synchronized void setRecordData(int i, byte data[])
	{
		rec(i).mData = data;
		changed();
	}

	/** The flag asks for an auto sync of the change; the simulator's stores are not synced. */
	public final synchronized void setRecordData(int i, byte data[], boolean sync)
	{
		setRecordData(i, data);
	}

	public final synchronized void removeRecord(int i)
	{
		mRecords.removeElementAt(i);
		changed();
	}

	public final synchronized void removeRecordWithoutAutoSync(int i)
	{
		removeRecord(i);
	}

	public final synchronized void removeRecordByUID(int uid)
	{
		int i = getRecordIndexByUID(uid);

		if (i >= 0) {
			removeRecord(i);
		}
	}

	public final synchronized void removeAllRecords()
	{
		mRecords.removeAllElements();
		changed();
	}

	public final synchronized void swapRecords(int i, int j)
	{
		Object a = mRecords.elementAt(i);

		mRecords.setElementAt(mRecords.elementAt(j), i);
		mRecords.setElementAt(a, j);
		changed();
	}

	/** Sorts the records by their data with c (which compares byte arrays); stable. */
	public final synchronized void sort(final Comparator c)
	{
		// Arrays.sort on objects is stable, so records with equal data keep their order.
		Record all[] = new Record[mRecords.size()];

		mRecords.copyInto(all);
		java.util.Arrays.sort(all, new Comparator() {
			public int compare(Object a, Object b)
			{
				return c.compare(((Record) a).mData, ((Record) b).mData);
			}
		});

		mRecords.removeAllElements();

		for (int i = 0; i < all.length; i++) {
			mRecords.addElement(all[i]);
		}

		changed();
	}

	private final Record rec(int i)
	{
		return (Record) mRecords.elementAt(i);
	}

	private final void noteUID(int uid)
	{
		// Only raises the next UID; lowering a record's UID never lowers it.
		if (uid >= mNextUID) {
			mNextUID = uid + 1;
		}
	}

	/** Schedules one write of the whole store on the writer thread. */
	private final synchronized void changed()
	{
		// At most one write is scheduled per store; the later changes are written with it, since
		// write() reads the store as it is when it runs.
		if (mWritePending || mDeleted) {
			return;
		}

		mWritePending = true;

		writer().schedule(new TimerTask() {
			public void run()
			{
				// The writer thread is shared: one failing store must not stop the others.
				try {
					writeIfPending();
				} catch (RuntimeException x) {
					x.printStackTrace();
				}
			}
		}, kWriteDelay);
	}

	private static synchronized java.util.Timer writer()
	{
		if (sWriter == null) {
			// A daemon thread, so the writer does not keep the JVM alive; the shutdown hook below
			// writes what is still pending.
			sWriter = new java.util.Timer("DataStoreWriter", true);

			// Changes still waiting when the simulator quits are written before it ends.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run()
				{
					flattenStores();
				}
			});
		}

		return sWriter;
	}

	/** Writes the store if it has changes not yet written. */
	final synchronized void writeIfPending()
	{
		// The store may have been written already (by flattenStores or deleteDataStore) before the
		// timer fires.
		if (mWritePending) {
			write();
		}
	}

	/** Writes the store through the app host; a host that gives no stream keeps nothing. */
	final synchronized void write()
	{
		// Without an app host (nothing installed it) the store lives in memory only.
		if (Application.sAppImpl == null) {
			mWritePending = false;
			return;
		}

		try {
			OutputStream os = Application.sAppImpl.makeDataStoreOutputStream(mName);

			if (os == null) {
				return;
			}

			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(os));

			mWritePending = false;
			out.writeString(mName);
			out.writeInt((mAutoSync ? 1 : 0) | (mDiscardOnReboot ? 2 : 0));
			out.writeInt(mVersion);
			out.writeInt(mNextUID);
			out.writeInt(mRecords.size());

			for (int i = 0; i < mRecords.size(); i++) {
				Record r = rec(i);

				out.writeInt(r.mUID);
				out.writeInt(r.mFlags);
				out.writeBinary(r.mData);
			}

			out.flush();
			os.close();
		} catch (IOException x) {
			System.err.println("DataStore " + mName + ": " + x);
		}
	}
}
