package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

/**
 * The full header of a message, as read from the network.
 */

public class FullHeader extends NetObject
{
	public byte[] mContent;
	public short mKind;
	public int mRefCon;

    public void ReadFromStream( ObjectInputStream s, int version ) throws IOException, ObjectFormatException
    {
        // Both leading fields must still be consumed to keep the stream aligned.
        s.readString();	// Ignored.
        s.readInt();	// Ignored.
        mRefCon = s.readInt();
        mKind = s.readShort();

        // Kind 0 arrives as a string and kind 1 as binary; any other kind leaves mContent unset.
        if ( mKind == 0 ) {
            // Read a string from the stream and convert back to bytes.
            mContent = s.readString().getBytes();
        } else if ( mKind == 1 ) {
            mContent = s.readBinary();
        }
    }
} /* FullHeader */
