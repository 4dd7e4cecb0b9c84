/*
 * Decodes one requested message part: a reference number and a kind, then, for kinds 0 and 1, the
 * content bytes, content type and a counted list of string attribute pairs.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;
import java.util.Hashtable;

public class MessagePart extends NetObject
{
    public Hashtable    mAttributes;
    public String       mContentType;
    public byte[]           mContent;
    public int              mKind;
    public int              mRefCon;


    public void ReadFromStream (ObjectInputStream s, int v) throws IOException, ObjectFormatException
    {
        mRefCon = s.readInt ();
        mKind = s.readShort ();
        // Any other kind is only logged, leaving content, type and attributes null.
        switch (mKind)
        {
            case 0:
            case 1:
                mContent = s.readBinary ();
                mContentType = s.readString ();
                mAttributes = new Hashtable ();
                int n = s.readShort ();
                for (int i = 0; i < n; i++)
                {
                    String key = s.readString ();
                    String value = s.readString ();
                    // For a repeated key the last value wins, since Hashtable.put replaces it.
                    mAttributes.put (key, value);
                }
                break;
            default:
                EmailUtils.Println (0, "MessagePart error-- Show Pat" );
                break;
        }
    }


}
