/*
 * Reads a message header from a versioned stream and builds a MailDataRecord from it. Only the
 * record's byte array is kept in mBytes, along with the folder name and index. Fields arrive in a
 * fixed order: folder, index, message id, size and dates, subject, flags, then four counted lists
 * of name and address pairs for from, reply-to, to and cc. Streams up to version 8 also carry an
 * attachment list, which processAttachments stores in the record.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.util.StringUtils;

import java.io.IOException;

public class MessageHeader extends NetObject implements EmailStrings
{
    public int      mIndex;
    public String   mFolder;
    public byte[]       mBytes;
    
    public void ReadFromStream (ObjectInputStream s, int v) throws IOException, ObjectFormatException
    {
        String[]    attachName = null;
        String[]    attachType = null;
        int[]       attachSize = null;
        mFolder = s.readString ();
        mIndex = s.readInt ();
        String  msgid = s.readString ();
        if (v >= 9)
            s.readString ();    // read and discarded
        int size = s.readInt ();
        int date = s.readInt ();
        // Before version 9 the sent date equals the date.
        int sentDate = date;
        if (v >= 9)
            sentDate = s.readInt ();
        String  subj = s.readString ();
        short   flags = s.readShort ();
        int     n;
        n = s.readShort ();
        String  fromNames[] = new String[n];
        String  fromAddresses[] = new String[n];
        for (int i = 0; i < n; i++)
        {
            fromNames[i] = s.readString ();
            fromAddresses[i] = s.readString ();
        }
        n = s.readShort ();
        String  replyToNames[] = new String[n];
        String  replyToAddresses[] = new String[n];
        for (int i = 0; i < n; i++)
        {
            replyToNames[i] = s.readString ();
            replyToAddresses[i] = s.readString ();
        }
        n = s.readShort ();
        String  toNames[] = new String[n];
        String  toAddresses[] = new String[n];
        for (int i = 0; i < n; i++)
        {
            toNames[i] = s.readString ();
            toAddresses[i] = s.readString ();
        }
        n = s.readShort ();
        String  ccNames[] = new String[n];
        String  ccAddresses[] = new String[n];
        for (int i = 0; i < n; i++)
        {
            ccNames[i] = s.readString ();
            ccAddresses[i] = s.readString ();
        }
        if (v <= 8)
        {
            n = s.readShort ();
            attachName = new String[n];
            attachType = new String[n];
            attachSize = new int[n];
            for (int i = 0; i < n; i++)
            {
                attachName[i] = s.readString ();
                attachType[i] = s.readString ();
                attachSize[i] = s.readInt ();
            }
        }
        MailDataRecord mdr = new MailDataRecord ();
        mdr.SetProfile (0);
        mdr.SetCurrentFolder (mFolder);
        mdr.SetCurrentIndex (mIndex);
        mdr.SetLastFolder (mFolder);
        mdr.SetLastIndex (mIndex);
        mdr.SetMessageID (msgid);
        mdr.SetSize (size);
        mdr.SetDate (date);
        mdr.SetSentDate (sentDate);
        mdr.SetAndAssignSubject (subj);
        mdr.SetFlags (flags);
        // Folder names are matched ignoring case, and these records get bit 1024, which
        // MemoryManager checks before stripping mail in those folders.
        if (mFolder.equalsIgnoreCase ("Sent") || mFolder.equalsIgnoreCase ("Drafts"))
            mdr.SetFlag (1024, true);
        int     count;
        count = fromNames.length;
        for (int i = 0; i < count; i++)
        {
            mdr.SetFromName (i, fromNames[i]);
            mdr.SetFromAddress (i, fromAddresses[i]);
        }
        // Even with no sender, an empty name and address are written at slot 0.
        if (count == 0)
        {
            mdr.SetFromName (0, "");
            mdr.SetFromAddress (0, "");
        }
        count = replyToNames.length;
        // Reply-to pairs are stored only when their count equals the from count and at least one
        // pair differs. From A with reply-to B is kept. Reply-to A is dropped as a copy. An empty
        // reply-to list with one sender is dropped because the counts differ.
        if (count == fromNames.length)
        {
            boolean sameAsFrom = true;
            for (int i = 0; i < count; i++)
            {
                if (fromNames[i].equals (replyToNames[i]) == false || fromAddresses[i].equals (replyToAddresses[i]) == false)
                    sameAsFrom = false;
            }
            if (sameAsFrom == false)
            {
                for (int i = 0; i < count; i++)
                {
                    mdr.SetReplyToName (i, replyToNames[i]);
                    mdr.SetReplyToAddress (i, replyToAddresses[i]);
                }
            }
        }
        count = toNames.length;
        for (int i = 0; i < count; i++)
        {
            mdr.SetToName (i, toNames[i]);
            mdr.SetToAddress (i, toAddresses[i]);
        }
        count = ccNames.length;
        for (int i = 0; i < count; i++)
        {
            mdr.SetCCName (i, ccNames[i]);
            mdr.SetCCAddress (i, ccAddresses[i]);
        }
        // From version 9 on, the header carries no attachment list, so processAttachments is not
        // called.
        if (v <= 8)
            processAttachments (mdr, attachName, attachType, attachSize);
        mBytes = mdr.mData;
    }

    /**
     * Copies each attachment's name, original type and size into the record, with part IDs counted
     * from 1. Bit 8192 is set when any part has a non-text type or a non-empty name, not counting
     * "application/pgp-signature" parts. An unnamed text/plain part plus a signature leaves the
     * bit clear. After the first match the checks are skipped.
     */
    public static void processAttachments (MailDataRecord mdr, String[] attachName, String[] attachType, int[] attachSize)
    {
        boolean flags_haveAttach = false;
        int count = attachName.length;
        for (int i = 0; i < count; i++)
        {
            mdr.SetAttachmentName (i, attachName[i]);
            mdr.SetAttachmentOriginalType (i, attachType[i]);
            mdr.SetAttachmentOriginalSize (i, attachSize[i]);
            mdr.SetAttachmentPartID (i, i + 1);
            if (!flags_haveAttach)
            {
                // a non-text part counts as an attachment, unless it is a pgp signature
                if (!StringUtils.startsWithIgnoreCase (attachType[i], "text/") && !attachType[i].equals ("application/pgp-signature"))
                    flags_haveAttach = true;
                // look for a file name
                if (!StringUtils.isEmpty (attachName[i]) && !attachType[i].equals ("application/pgp-signature"))
                    flags_haveAttach = true;
            }
        }
        mdr.SetFlag (8192, flags_haveAttach);
    }
}
