/*
 * Reads a short count and then that many folder name strings. Writing falls back to NetObject's
 * empty method.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

public class NewMailRec extends NetObject
{
    public String[]     mFolders;
    
    public final void ReadFromStream (ObjectInputStream s, int v) throws IOException, ObjectFormatException
    {
        int i, len;
        len = s.readShort ();
        mFolders = new String[len];
        for (i = 0; i < len; i++)
            mFolders[i] = s.readString ();
    }
}
