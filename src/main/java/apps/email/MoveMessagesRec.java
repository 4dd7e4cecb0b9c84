/*
 * Carries a move of messages between two named folders as a list of UIDPair entries that can be
 * read from and written to a stream.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class MoveMessagesRec extends NetObject
{
    public String       mFromFolder;
    public String       mToFolder;
    public UIDPair[]    mIndices;


    public final void ReadFromStream (ObjectInputStream s, int v) throws IOException, ObjectFormatException
    {
        mFromFolder = s.readString ();
        mToFolder = s.readString ();
        mIndices = UIDPair.ReadArrayFromStream (s, v);
    }


    /**
     * Writes the pair count as a short before the pairs, so mIndices must be set and hold at most
     * 32767 entries.
     */
    public final void WriteToStream (ObjectOutputStream s) throws IOException
    {
        int len;
        s.writeString (mFromFolder);
        s.writeString (mToFolder);
        len = mIndices.length;
        s.writeShort ((short) len);
        for (int i = 0; i < len; i++)
            mIndices[i].WriteToStream (s);
    }
    
    
    public MoveMessagesRec ()
    {
    }
    
    
    /**
     * Every slot gets a fresh UIDPair. The no-argument constructor leaves mIndices null until
     * ReadFromStream fills it.
     */
    public MoveMessagesRec (int inNumIndices)
    {
        int i, len;
        len = inNumIndices;
        mIndices = new UIDPair[len];
        for (i = 0; i < len; i++)
            mIndices[i] = new UIDPair ();
    }
}
