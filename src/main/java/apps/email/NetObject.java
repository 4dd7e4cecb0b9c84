/*
 * Base for stream-serialised records. Both methods are no-ops, so subclasses override only the
 * direction they use, with v as the format version.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public abstract class NetObject
{
    public void WriteToStream (ObjectOutputStream s) throws IOException
    {
    }


    public void ReadFromStream (ObjectInputStream s, int v) throws IOException, ObjectFormatException
    {
    }
    
}
