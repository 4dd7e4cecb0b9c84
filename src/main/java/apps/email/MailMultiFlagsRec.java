package apps.email;

import danger.io.ObjectOutputStream;

import java.io.IOException;

// a single flags edit applied to a group of messages in the same folder
public class MailMultiFlagsRec extends NetObject
{
    public String mFolder;
    public short mFlags;
    public short mMask;
    public int[] mIDs;
    
    /////////////////////////////////////////////////////////////////////
    // write the flags to the service
    /////////////////////////////////////////////////////////////////////
    public final void WriteToStream(ObjectOutputStream s) throws IOException
    {
        // Field order is the wire format: folder, flags, mask, count, then each ID as an int.
        s.writeString(mFolder);
        s.writeShort(mFlags);
        s.writeShort(mMask);
        // The count is written as a short, so mIDs must hold at most 32767 entries for the reader
        // to get the right count.
        s.writeShort((short)mIDs.length);
        for (int i = 0; i < mIDs.length; i++)
        {
            s.writeInt(mIDs[i]);
        }
    }
}
