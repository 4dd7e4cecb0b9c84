/*
 * Decodes one mail message body from a versioned stream. It reads the MailSpec, then the header as
 * text or as raw bytes, then a counted list of content parts with their types, sizes and data, and
 * finally a URL list. The version v decides which fields are present, so the read order must match
 * the writer for every version.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;

import java.io.IOException;

public class Message extends NetObject
{
    public MailSpec     mSpec;
    public String       mTextHeader;
    public URLList      mURLList;
    public String[]     mAttachmentNames;
    public String[]     mOriginalTypes;
    public int[]        mOriginalSizes;
    public String[]     mTranscodedTypes;
    public int[]        mTranscodedSizes;
    public byte[][]         mContent;
    public TextStyle[]      mStyle;
    public byte[]           mLZSSHeader;
    public short            mExtraFlags;


    public void ReadFromStream (ObjectInputStream s, int v) throws IOException, ObjectFormatException
    {
        mSpec = new MailSpec ();
        mSpec.ReadFromStream (s, v);
        if (v >= 8)
            mExtraFlags = s.readShort ();
        // Before version 8 the flags are not read, so a new object keeps 0 and reads the text
        // header.
        if ((mExtraFlags & 1) != 0)
            mLZSSHeader = s.readBinary ();
        else
            mTextHeader = s.readString ();
        int itemCount = s.readShort ();
        mTranscodedTypes = new String[itemCount];
        mTranscodedSizes = new int[itemCount];
        mContent = new byte[itemCount][];
        // Part names, original types and original sizes exist from version 9, and styles from
        // version 10. For older streams these arrays stay null.
        if (v >= 9)
        {
            mAttachmentNames = new String[itemCount];
            mOriginalTypes = new String[itemCount];
            mOriginalSizes = new int[itemCount];
        }
        if (v >= 10)
            mStyle = new TextStyle[itemCount];
        for (int i = 0; i < itemCount; i++)
        {
            if (v >= 9)
            {
                mAttachmentNames[i] = s.readString ();
                mOriginalTypes[i] = s.readString ();
            }
            mTranscodedTypes[i] = s.readString ();
            if (v >= 9)
                mOriginalSizes[i] = s.readInt ();
            mTranscodedSizes[i] = s.readInt ();
            mContent[i] = s.readBinary ();
            if (v >= 10)
            {
                // Only parts whose transcoded type starts with "text/" carry a style, so the other
                // mStyle slots stay null.
                if (mTranscodedTypes[i].startsWith ("text/"))
                    mStyle[i] = new TextStyle (s);
            }
        }
        mURLList = new URLList ();
        mURLList.ReadFromStream (s, v);
    }

}
