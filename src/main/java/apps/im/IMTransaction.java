/*
 * Serializes one command together with a list of strings. writeToStream emits the command, the
 * count and each string, and readFromStream reads them back in that same order, keeping the class
 * version it was given.
 */
package apps.im;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;
import java.util.LinkedList;

public class IMTransaction implements Storable
{
    public void writeToStream(ObjectOutputStream s) throws IOException
    {
        s.writeInt(mCommand);
        s.writeInt(mNumStrings);
        for (int i=0; i<mNumStrings; i++)
            s.writeString(mStrings[i]);
    }
    public void readFromStream(ObjectInputStream s, int inClassVersion) throws IOException
    {
        mVersion = inClassVersion;
        mCommand = s.readInt();
        mNumStrings = s.readInt();
        // A negative count ends the read with an IOException instead of reaching the array
        // allocation.
        if (mNumStrings < 0)
            throw new IOException("invalid string count: " + mNumStrings);
        LinkedList theStrings = new LinkedList();
        for (int i=0; i<mNumStrings; i++)
            theStrings.add(s.readString());
        mStrings = new String[theStrings.size()];
        theStrings.toArray(mStrings);
    }
    
    /**
     * Writers stamp PROTOCOL_VERSION, while the version seen on read is kept separately in
     * mVersion.
     */
    public int getClassVersion() { return PROTOCOL_VERSION; }
    public int getClassID() { return IM.mClassID; }
                    
    static int      PROTOCOL_VERSION        = 5;
    static int      DEFAULT_PROTOCOL_VERSION        = 5;
    
    int             mVersion;
    int             mCommand;
    int             mNumStrings;
    String[]        mStrings;
}
