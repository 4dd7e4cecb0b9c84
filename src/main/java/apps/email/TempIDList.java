/*
 * Reads a short count, rejecting negatives, then that many pairs of an int temporary ID and a
 * MailSpec into mIDList and mFinal, parallel arrays sharing one index.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

public class TempIDList extends NetObject
{
	public  int[]			mIDList;
	public  MailSpec[]		mFinal;
	
	public final void ReadFromStream (ObjectInputStream inStream, int inVersion) throws IOException, ObjectFormatException
	{
		int count = inStream.readShort ();
		if (count < 0)
			throw new IOException ("bad id count " + count);
		mIDList = new int [count];
		mFinal = new MailSpec [mIDList.length];
	
		for (int i = 0; i < mIDList.length; i++)
		{
			mIDList [i] = inStream.readInt ();
			mFinal [i] = new MailSpec ();
			mFinal [i].ReadFromStream (inStream, inVersion);
		}
	}
}
