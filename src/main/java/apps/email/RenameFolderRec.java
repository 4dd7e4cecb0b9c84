/*
 * Carries a folder rename as a source and a target folder name, serialized as two strings.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class RenameFolderRec extends NetObject
{
	public	String					mFromFolder;
	public	String					mToFolder;
	
	/**
	 * Reads in the same order WriteToStream writes, source first; the version argument is not
	 * used.
	 */
	public final void ReadFromStream( ObjectInputStream inStream, int version )
		throws IOException, ObjectFormatException
	{
		mFromFolder = inStream.readString();
		mToFolder = inStream.readString();
	}

	public final void WriteToStream( ObjectOutputStream inStream )
		throws IOException
	{
		inStream.writeString( mFromFolder );
		inStream.writeString( mToFolder );
	}
}
