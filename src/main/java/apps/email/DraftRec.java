/*
 * Plain holder bundling a MailBody, its Attachment array, an unread flag and an original MailBody,
 * filled by the constructor.
 */
package apps.email;

public class DraftRec
{
    public DraftRec(MailBody inMailBody, Attachment[] inAttachments, boolean inMarkUnread, MailBody inOriginal)
    {
        mMailBody     = inMailBody;
        mAttachments  = inAttachments;
        mMarkUnread   = inMarkUnread;
        mOriginal     = inOriginal;
    }
    
    public MailBody mMailBody;
    public Attachment[] mAttachments;
    public boolean      mMarkUnread;
    public MailBody     mOriginal;
}
