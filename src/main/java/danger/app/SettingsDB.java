package danger.app;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Named settings (ints, strings, bytes, Storable objects) kept in a DataStore of their own, so
 * they persist the same way: one record per key, a DataRecord with the key in row 0 and the value
 * in row 1.
 */
public class SettingsDB
{
	/**
	 * Every settings store name starts with this, so findDB and the constructors look up the same
	 * store.
	 */
	private static final String kStorePrefix = "settings/";

	private DataStore mStore;

	public SettingsDB(String name)
	{
		this(name, false);
	}

	public SettingsDB(String name, boolean autoSync)
	{
		mStore = DataStore.createDataStore(kStorePrefix + name, autoSync);
	}

	/** Whether a settings DB of that name exists (made now or recovered from an earlier run). */
	public static boolean findDB(String name)
	{
		return DataStore.findDataStore(kStorePrefix + name) != null;
	}

	public final int getNumEntries()
	{
		return mStore.getRecordCount();
	}

	/**
	 * i runs from 0 to getNumEntries() - 1; the key is row 0, column 0 of that record.
	 */
	public final String getKey(int i)
	{
		return DataRecordReader.getString(mStore.getRecordData(i), 0, 0);
	}

	/** Index of the key's entry, or -1. */
	public final int find(String key)
	{
		// Linear scan that decodes each record's key; holding the store's lock keeps the count and
		// indices steady during the scan.
		synchronized (mStore) {
			int n = mStore.getRecordCount();

			for (int i = 0; i < n; i++) {
				if (key.equals(getKey(i))) {
					return i;
				}
			}
		}

		return -1;
	}

	public final void remove(String key)
	{
		// find and removeRecord run under one lock so the index cannot shift between them; the
		// lock is reentrant, so find's own lock does not block here.
		synchronized (mStore) {
			int i = find(key);

			if (i >= 0) {
				mStore.removeRecord(i);
			}
		}
	}

	public final int getIntValue(String key) throws SettingsDBException
	{
		byte data[] = value(key);

		// The byte at the value column's position is its type tag, so a string or byte value under
		// this key fails here instead of being read as an int.
		if (DataRecordReader.findColumn(data, 1, 0) < 0
			|| data[DataRecordReader.findColumn(data, 1, 0)] != DataRecordReader.kInt) {
			throw new SettingsDBException("no int value for " + key);
		}

		return DataRecordReader.getInt(data, 1, 0);
	}

	public final void setIntValue(String key, int value)
	{
		// entry() starts a fresh record, so a value of another kind under the same key is
		// replaced, not kept alongside.
		DataRecord r = entry(key);

		r.putInt(1, 0, value);
		store(key, r);
	}

	/** The flag asks for an auto sync of the change; the simulator's stores are not synced. */
	public final void setIntValue(String key, int value, boolean sync)
	{
		setIntValue(key, value);
	}

	/** The string, or null when the key has none. */
	public final String getStringValue(String key)
	{
		byte data[] = entryData(key);

		return (data == null) ? null : DataRecordReader.getString(data, 1, 0);
	}

	public final void setStringValue(String key, String value)
	{
		DataRecord r = entry(key);

		r.putString(1, 0, value);
		store(key, r);
	}

	public final byte[] getBytes(String key) throws SettingsDBException
	{
		// value() throws when the key is missing; a key with no byte array gives null and the
		// exception below.
		byte b[] = DataRecordReader.getByteArray(value(key), 1, 0);

		if (b == null) {
			throw new SettingsDBException("no bytes for " + key);
		}

		return b;
	}

	public final void setBytes(String key, byte value[])
	{
		DataRecord r = entry(key);

		r.putByteArray(1, 0, value);
		store(key, r);
	}

	/** Reads the object stored under key into obj. */
	public final void getObject(String key, Storable obj) throws SettingsDBException
	{
		try {
			// Reads with the object's own current class version.
			obj.readFromStream(new ObjectInputStream(new ByteArrayInputStream(getBytes(key))),
				obj.getClassVersion());
		} catch (IOException x) {
			throw new SettingsDBException(key + ": " + x);
		}
	}

	public final void setObject(String key, Storable obj)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// On a write failure the value stored before stays as it was.
		try {
			obj.writeToStream(new ObjectOutputStream(out));
		} catch (IOException x) {
			System.err.println("SettingsDB " + key + ": " + x);
			return;
		}

		setBytes(key, out.toByteArray());
	}

	public final void setObject(String key, Storable obj, boolean sync)
	{
		setObject(key, obj);
	}

	public final void setAutoSyncNotifyee(Listener l)
	{
		mStore.setAutoSyncNotifyee(l);
	}

	public final void registerAutoSyncBundleListener(Bundle b)
	{
		mStore.setAutoSyncNotifyee(b.mApp, b);
	}

	/** Prints every key and value to stderr. */
	public final void dump()
	{
		synchronized (mStore) {
			int n = mStore.getRecordCount();

			System.err.println("SettingsDB " + mStore.getDBName() + ": " + n + " entries");

			for (int i = 0; i < n; i++) {
				// Two rows: the key and the value.
				new DataRecord(mStore.getRecordData(i), 2).dump("*?");
			}
		}
	}

	private final byte[] entryData(String key)
	{
		synchronized (mStore) {
			int i = find(key);

			return (i < 0) ? null : mStore.getRecordData(i);
		}
	}

	private final byte[] value(String key) throws SettingsDBException
	{
		byte data[] = entryData(key);

		if (data == null) {
			throw new SettingsDBException("no value for " + key);
		}

		return data;
	}

	private final DataRecord entry(String key)
	{
		// Row 0 holds the key; callers fill row 1.
		DataRecord r = new DataRecord(2);

		r.putString(0, 0, key);

		return r;
	}

	private final void store(String key, DataRecord r)
	{
		// Updates in place when the key exists, else appends, so store never adds a second record
		// for a key.
		synchronized (mStore) {
			int i = find(key);

			if (i >= 0) {
				mStore.setRecordData(i, r.mData);
			} else {
				mStore.addRecord(r.mData);
			}
		}
	}
}
