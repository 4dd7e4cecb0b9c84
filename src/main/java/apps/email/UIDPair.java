/*
 * Reads and writes ID pairs as two ints, original first; arrays are read with a short count
 * prefix, and a negative count fails with IOException before allocation.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

// Associates an original message ID with its destination ID; used when moving messages.
public class UIDPair
{
	public int		mOriginalID;
	public int		mDestinationID;
	
	public final void ReadFromStream (ObjectInputStream inStream, int inVersion) throws IOException, ObjectFormatException
	{
		mOriginalID = inStream.readInt ();
		mDestinationID = inStream.readInt ();
	}
	
	public static final UIDPair[] ReadArrayFromStream (ObjectInputStream inStream, int inVersion) throws IOException, ObjectFormatException
	{
		UIDPair		pairs[];
		int			i, numItems;
		
		numItems = inStream.readShort ();
		if (numItems < 0)
			throw new IOException ("bad pair count " + numItems);
		pairs = new UIDPair [numItems];
		
		for (i = 0; i < numItems; i++)
		{
			pairs [i] = new UIDPair ();
			pairs [i].ReadFromStream (inStream, inVersion);
		}

		return pairs;
	}
	
	/**
	 * Writes the two ints in ReadFromStream's order with no count, so a caller writing an array
	 * must emit the short count ReadArrayFromStream expects.
	 */
	public final void WriteToStream (ObjectOutputStream inStream) throws IOException
	{
		inStream.writeInt (mOriginalID);
		inStream.writeInt (mDestinationID);
	}
}
