package danger.app;

import danger.contacts.ContactSearchResult;

import java.util.Vector;

/**
 * A message between apps: named items, each an int, an int array, a string, a string array, a
 * byte array, a message array or a photo payload. Adding an item under a name that is already
 * there replaces it.
 */
public class IPCMessage
{
	/** Item kinds, as findType returns them; 0 means no such item. */
	static final int kInt = 1;
	static final int kIntArray = 2;
	static final int kString = 3;
	static final int kStringArray = 4;
	static final int kMessageArray = 5;
	static final int kBytes = 6;
	static final int kPhotoPayload = 7;
	static final int kContactResults = 8;

	/**
	 * The three vectors run in parallel: index i of each describes the same item, and put keeps
	 * them the same length.
	 */
	private Vector mNames = new Vector();
	private Vector mValues = new Vector();
	private Vector mTypes = new Vector();

	public IPCMessage()
	{
	}

	private final synchronized void put(String name, int type, Object value)
	{
		int i = mNames.indexOf(name);

		// A name already present keeps its position and takes the new value and kind, so a name
		// appears at most once.
		if (i >= 0) {
			mValues.setElementAt(value, i);
			mTypes.setElementAt(new Integer(type), i);
		} else {
			mNames.addElement(name);
			mValues.addElement(value);
			mTypes.addElement(new Integer(type));
		}
	}

	private final synchronized Object get(String name, int type)
	{
		int i = mNames.indexOf(name);

		// An item stored under another kind reads as absent. For example, findString on an int
		// item returns null rather than failing the cast.
		if (i < 0 || ((Integer) mTypes.elementAt(i)).intValue() != type) {
			return null;
		}

		return mValues.elementAt(i);
	}

	public final void addItem(String name, int value)
	{
		put(name, kInt, new Integer(value));
	}

	public final void addItem(String name, int value[])
	{
		put(name, kIntArray, value);
	}

	public final void addItem(String name, String value)
	{
		put(name, kString, value);
	}

	public final void addItem(String name, String value[])
	{
		put(name, kStringArray, value);
	}

	public final void addItem(String name, IPCMessage value[])
	{
		put(name, kMessageArray, value);
	}

	public final void addItem(String name, byte value[])
	{
		put(name, kBytes, value);
	}

	public final void addItem(String name, PhotoRecordIPCPayload value)
	{
		put(name, kPhotoPayload, value);
	}

	/** Contacts found by the Contacts app's query service (asked with "usecontacts"). */
	public final void addItem(String name, ContactSearchResult value[])
	{
		put(name, kContactResults, value);
	}

	/** The kind of the named item (1 int, 2 int array, 3 string, 4 string array, 5 messages, 6 bytes, 7 photos, 8 contacts), or 0. */
	public final synchronized int findType(String name)
	{
		int i = mNames.indexOf(name);

		// A null value added under a name still reports its kind here, although the find methods
		// return null for it.
		return (i < 0) ? 0 : ((Integer) mTypes.elementAt(i)).intValue();
	}

	/** The int, or 0 when there is no int of that name. */
	public final int findInt(String name)
	{
		Integer v = (Integer) get(name, kInt);

		// A stored 0 and a missing item both read as 0; findType tells them apart.
		return (v != null) ? v.intValue() : 0;
	}

	public final int[] findIntArray(String name)
	{
		return (int[]) get(name, kIntArray);
	}

	public final String findString(String name)
	{
		return (String) get(name, kString);
	}

	public final String[] findStringArray(String name)
	{
		return (String[]) get(name, kStringArray);
	}

	public final IPCMessage[] findMessageArray(String name)
	{
		return (IPCMessage[]) get(name, kMessageArray);
	}

	public final byte[] findByteArray(String name)
	{
		return (byte[]) get(name, kBytes);
	}

	public final ContactSearchResult[] findContactSearchResult(String name)
	{
		return (ContactSearchResult[]) get(name, kContactResults);
	}

	public final PhotoRecordIPCPayload findPhotoRecordIPCPayload(String name)
	{
		return (PhotoRecordIPCPayload) get(name, kPhotoPayload);
	}
}
