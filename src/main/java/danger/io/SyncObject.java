package danger.io;

import java.io.IOException;

/**
 * A record that a SyncObjectStore keeps in step with the service. Until the service confirms it,
 * a new object carries a temporary negative UID; the service's confirmation gives it its real
 * (positive) UID through updateUID.
 *
 * On the wire an object is its UID, device modification time and service modification time (ints),
 * then the subclass's fields. readFromStream starts after the UID: the store reads the UID first
 * to find the object it belongs to and sets mUID before calling it.
 */
public abstract class SyncObject
{
	/**
	 * The clock's seconds are masked to 30 bits, negated and lowered by one, so the start is at
	 * most -1 and counting down cannot wrap for about 2^30 UIDs. For example, 1000 gives -1001,
	 * then -1002.
	 */
	private static int sNextTempUID = -(int) ((System.currentTimeMillis() / 1000) & 0x3fffffff) - 1;

	public int mUID;
	public int mDeviceLastMod;
	public int mServiceLastMod;

	protected SyncObject()
	{
		mUID = nextTempUID();
	}

	/**
	 * Temporary UIDs count down from a start taken from the clock, so those handed out in an
	 * earlier run (and kept in the app's data store) are not handed out again.
	 */
	private static synchronized int nextTempUID()
	{
		return sNextTempUID--;
	}

	public boolean isConfirmed()
	{
		// Temporary UIDs are negative, and 0 also counts as unconfirmed.
		return mUID > 0;
	}

	/**
	 * Takes the modification times of the newer copy; subclasses take their fields.
	 */
	public void update(SyncObject inObject)
	{
		mDeviceLastMod = inObject.mDeviceLastMod;
		mServiceLastMod = inObject.mServiceLastMod;
	}

	public void updateUID(int inUID)
	{
		mUID = inUID;
	}

	public void updateServiceLastMod(int inServiceLastMod)
	{
		mServiceLastMod = inServiceLastMod;
	}

	/**
	 * Marks a change made on the device (seconds since 1970, GMT).
	 */
	public void touchDeviceMod()
	{
		mDeviceLastMod = (int) (System.currentTimeMillis() / 1000);
	}

	public void writeToStream(ObjectOutputStream s) throws IOException
	{
		s.writeInt(mUID);
		s.writeInt(mDeviceLastMod);
		s.writeInt(mServiceLastMod);
	}

	/**
	 * No UID is read here: the store reads it first and sets mUID.
	 */
	public void readFromStream(ObjectInputStream s, int version) throws IOException, ObjectFormatException
	{
		mDeviceLastMod = s.readInt();
		mServiceLastMod = s.readInt();
	}
}
