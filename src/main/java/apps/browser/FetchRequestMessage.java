/*
 * Serializes a fetch request as a Storable with class ID 1 and version 5: URL, referer, charset,
 * flags and sequence ID in that fixed order; toString gives a one-line text form of the same
 * fields.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class FetchRequestMessage extends FetchMessage
    implements Storable
{
    //
    // Write methods for objects messages
    //
    public void writeToStream(ObjectOutputStream out)
	throws IOException
    {
		out.writeString(mURL);
		out.writeString(mReferer);
		// Since getClassVersion returns 5, the user-forced charset is always written here, between
		// referer and flags, and a reader must expect the fields in this order.
		if (getClassVersion() >= 5)
			out.writeString(mUserForcedCharset);
		out.writeShort(mFlags);
		out.writeShort(mSequenceID);
    }

    //
    // Read method for object messages
    //
    public void readFromStream(ObjectInputStream in, int version)
	throws IOException
    {
    }

    public int getClassID()
    {
	return 1;
    }

    public int getClassVersion()
    {
	return 5;
    }

    public String toString()
    {
	StringBuffer strBuf = new StringBuffer();
	
	strBuf.append("FetchRequestMessage[");
	strBuf.append(mURL);
	strBuf.append(",referer=");
	strBuf.append(mReferer);
	strBuf.append(", user_charset=");
	strBuf.append(mUserForcedCharset);
	
	strBuf.append(",flag=");
	strBuf.append(mFlags);

	strBuf.append(",seqID=");
	strBuf.append(mSequenceID);
	strBuf.append(']');

	return strBuf.toString();
    }
}
