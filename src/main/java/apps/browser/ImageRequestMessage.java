package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * A class to communicate image fetch request message between browser
 * instance.
 * <p> It used by the browser instance send image fetch request.
 */
public class ImageRequestMessage
	extends FetchMessage
	implements Storable
{

    /**
     * Writes flattend image request messages to stream.
     *
     * @param os The output stream.
     * @exception IOException
     */

    public void writeToStream(ObjectOutputStream os) 
	throws IOException {
	// Field order here defines the wire format; any reader must use the same order and the same
	// short widths.
	os.writeString(mURL);
	os.writeString(mReferer);
	// Flags and the sequence ID are written as shorts, so only the low 16 bits travel.
	os.writeShort(mFlags);
	os.writeShort(mSequenceID);
    }

    /**
     * Required by Storable; reads nothing.
     *
     * @param is The input stream.
     * @param version The stored class version.
     * @exception IOException
     */

    public void readFromStream(ObjectInputStream is, int version)
	throws IOException {
    }

    /**
     * required by storable
     *
     *@return unique ID of this class
     */
    public int getClassID()
    {
	// The class ID and version are what Storable uses to pick this type when reading.
	return 2;
    }

    /**
     *required by storable
     *
     *@return class's version flag
     */
    public int getClassVersion()
    {
	return 2;
    }

    public String toString()
    {
	StringBuffer strBuf;

	strBuf = new StringBuffer();
	strBuf.append('[');
	strBuf.append(mURL);
	strBuf.append(",referer=");
	strBuf.append(mReferer);
	strBuf.append(",flag=");
	strBuf.append(mFlags);
	strBuf.append(",seqID=");
	strBuf.append(mSequenceID);
	strBuf.append(']');

        return strBuf.toString();
    }
}
