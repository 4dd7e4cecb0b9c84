/*
 * Decodes a reply to a sent message: a reference id and flags, then, unless flags are 0, the
 * destination, size, an error for flags 2 and, from version 9, per-recipient errors.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

public class SentMessageResponse extends NetObject
{
	public int					mRefID;
	public int					mFlags;

	public MailSpec				mDestination;
	public int					mSize;
	public short				mError;
	public String				mErrorString;
	
	public final void ReadFromStream( ObjectInputStream inStream, int version )
		throws IOException, ObjectFormatException
	{
		mRefID = inStream.readInt();
		mFlags = inStream.readShort();
		// Error fields are cleared before the flags test, so flags of 0 leave no error behind.
		mError = 0;
		mErrorString = null;
		if( mFlags == 0 ) return;
		mDestination = new MailSpec();
		mDestination.ReadFromStream( inStream, version );
		mSize = inStream.readInt();
		if ( mFlags == 2 )
		{
			mError = inStream.readShort();
			mErrorString = inStream.readString();
		}
		if( version >= 9 ) {
			// per-recipient errors: address, code and message
			int errcount = inStream.readShort();
			for (int i = 0; i < errcount; i++)
			{
				String addr = inStream.readString();
				int code = inStream.readShort();
				String message = inStream.readString();
				// Each recipient error becomes "address (code) message"; several are joined by two
				// carriage returns and appended after any error read for flags 2.
				if( mErrorString == null )
					mErrorString = addr + " (" + code + ") " + message;
				else
					mErrorString += "\r\r" + addr + " (" + code + ") "
							+ message;
			}
		}
	}
}
