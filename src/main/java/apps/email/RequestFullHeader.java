/*
 * Request naming a folder, a message index and a caller value, written as one string followed by
 * two ints.
 */
package apps.email;

import danger.io.ObjectOutputStream;

import java.io.IOException;

public class RequestFullHeader
{
	public String				mFolder;
	public int					mIndex;
	public int					mRefCon;
	
	public void WriteToStream( ObjectOutputStream inStream )
		throws IOException
	{
		inStream.writeString( mFolder );
		inStream.writeInt( mIndex );
		inStream.writeInt( mRefCon );
	}
}
