package danger.audio;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * A choice of ring tone: the ID of a tone in the ToneGallery (0 for none) and the gallery groups
 * it was chosen from.
 */
public class RingToneObject implements Storable
{
	/** Its class in stored settings; stored as the ID, then the filter flags. */
	private static final int kClassID = 0x52544F42;

	/**
	 * 0 means no tone is chosen, as isValid reads it.
	 */
	public int mID;
	private int mFilterFlags;

	public RingToneObject()
	{
	}

	public RingToneObject(int id)
	{
		mID = id;
	}

	public RingToneObject(int id, int filterFlags)
	{
		mID = id;
		mFilterFlags = filterFlags;
	}

	public RingToneObject(RingToneObject other)
	{
		mID = other.mID;
		mFilterFlags = other.mFilterFlags;
	}

	public int getID()
	{
		return mID;
	}

	public void setID(int id)
	{
		mID = id;
	}

	public int getFilterFlags()
	{
		return mFilterFlags;
	}

	public void setFilterFlags(int flags)
	{
		mFilterFlags = flags;
	}

	/** Whether a tone is chosen at all. */
	public boolean isValid()
	{
		return mID != 0;
	}

	public String getName()
	{
		// Null when the gallery has no tone with this ID.
		return ToneGallery.getNameFromID(mID);
	}

	/** The tone's sound data, null when there is none to give. */
	public byte[] getBytes()
	{
		return ToneGallery.getData(mID);
	}

	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		// The order, ID then flags, must match readFromStream.
		out.writeInt(mID);
		out.writeInt(mFilterFlags);
	}

	public void readFromStream(ObjectInputStream in, int version) throws IOException, ObjectFormatException
	{
		// version is not checked. getClassVersion only ever writes 1.
		mID = in.readInt();
		mFilterFlags = in.readInt();
	}

	public int getClassID()
	{
		return kClassID;
	}

	public int getClassVersion()
	{
		return 1;
	}
}
