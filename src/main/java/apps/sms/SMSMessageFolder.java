package apps.sms;

import danger.util.Folder;

import java.util.Comparator;

/**
 * A folder of message containers, known by its id (5000 to 5004, as stored with each message)
 * and shown in the place its sort position gives it.
 */
final class SMSMessageFolder extends Folder
{
    /**
     * Orders folders by their sort position: inbox, drafts, sent, trash, message parts.
     */
    static final Comparator sSortOrderComparator = new Comparator()
    {
        public int compare(Object a, Object b)
        {
            // A lower sort position comes first. Equal positions compare equal.
            return ((SMSMessageFolder) a).mSortPosition - ((SMSMessageFolder) b).mSortPosition;
        }
    };

    private final int mFolderID;
    private final int mSortPosition;

    SMSMessageFolder(int folderID, String title, int sortPosition)
    {
        super(title);
        mFolderID = folderID;
        mSortPosition = sortPosition;
    }

    final int getFolderID()
    {
        return mFolderID;
    }

    /**
     * Clears the unread flag of a message that was shown (stored and observers told).
     */
    final void markMessageRead(SMSMessageContainer message)
    {
        // Only a message with flag 2 set stops its notification and is written back. Calling this
        // again for the same message does nothing.
        if (message.isFlagSet(2)) {
            message.stopNotification();
            SMSFolderManager.instance().setFlagOnMessage(2, false, message);
        }
    }
}
