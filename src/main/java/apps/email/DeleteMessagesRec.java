/*
 * Carries a folder name and an array of int indices across a NetObject stream, written as the
 * string, a short count, then each int, and read back in that same order.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class DeleteMessagesRec extends NetObject
{

    //
    //  Methods
    //

    public DeleteMessagesRec()
    {
    }

    public DeleteMessagesRec(int inNumIndices)
    {
        mIndices = new int[inNumIndices];
    }

    //
    //  NetObject overrides.
    //

    public final void ReadFromStream(ObjectInputStream inStream, int inVersion)
        throws IOException, ObjectFormatException
    {
        mFolder = inStream.readString();
        // The count travels as a signed short, so only arrays of up to 32767 indices round-trip
        // intact.
        int numItems = inStream.readShort();
        mIndices = new int[numItems];
        for (int i = 0; i < numItems; i++)
        {
            mIndices[i] = inStream.readInt();
        }
    }

    public final void WriteToStream(ObjectOutputStream inStream) 
        throws IOException
    {
        inStream.writeString(mFolder);
        inStream.writeShort((short) mIndices.length);
        for (int i = 0; i < mIndices.length; i++)
        {
            inStream.writeInt(mIndices[i]);
        }
    }

    //
    //  Data
    //

    public String mFolder;
    public int[] mIndices;
}
