/*
 * Holds strings serialized as a short count followed by that many strings; reading replaces the
 * array, and writing treats a null array as empty.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class URLList
{
	/**
	 * Starts empty so writing before any read emits a zero count.
	 */
	String[]		mEntries = new String [0];
	
	public final void ReadFromStream (ObjectInputStream inStream, int inVersion) throws IOException, ObjectFormatException
	{
		int numEntries = inStream.readShort ();
		if (numEntries < 0)
			throw new IOException ("bad entry count " + numEntries);
		mEntries = new String [numEntries];
		
		for (int i = 0; i < numEntries; i++)
			mEntries [i] = inStream.readString ();
	}

	public final void WriteToStream (ObjectOutputStream inStream) throws IOException
	{
		if (mEntries == null)
		{
			inStream.writeShort (0);
			return;
		}
		
		inStream.writeShort (mEntries.length);
		
		for (int i = 0; i < mEntries.length; i++)
			inStream.writeString (mEntries [i]);
	} 
}
