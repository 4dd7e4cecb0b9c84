/*
 * Request for one part of a message, written as the folder string, then index, part and caller
 * value as ints in that order.
 */
package apps.email;

import danger.io.ObjectOutputStream;

import java.io.IOException;

public class RequestMessagePart
{
	public String				mFolder;
	public int					mIndex;
	public int					mPart;
	public int					mRefCon;

	public void WriteToStream( ObjectOutputStream inStream )
		throws IOException
	{
		inStream.writeString( mFolder );
		inStream.writeInt( mIndex );
		inStream.writeInt( mPart );
		inStream.writeInt( mRefCon );
	}
}
