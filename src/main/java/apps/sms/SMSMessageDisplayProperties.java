package apps.sms;

import danger.internal.Date;
import danger.util.format.DateFormat;

/**
 * What the lists, the preview and the notifications show of a message container, worked out
 * again whenever the container changes (its parts, flags or contact name).
 */
final class SMSMessageDisplayProperties
    implements SMSResources
{
    /**
     * Longest text kept for a list row; the row cuts it further to its width.
     */
    private static final int kTruncatedBodyLength = 80;

    private String mName = "";
    private String mBody = "";
    private String mTruncatedBody = "";
    private String mDate = "";

    final void updateProperties(SMSMessageContainer message)
    {
        SMS app = SMS.getInstance();

        String name = message.getContactName();
        // The contact name falls back to the address, then to the empty-name string.
        if (name == null || name.length() == 0)
            name = message.getAddress();
        if (name.length() == 0)
            name = app.getString(kStr_Empty);

        String body;
        // Type 0 shows its own text. Type 6 shows the contact card notice, and any other type the
        // unsupported content notice.
        switch (message.getUserDataType()) {
            case 0:
                body = message.getUserData();
                break;
            case 6:
                body = app.getString(kStr_VCardAttachedMessage);
                break;
            default:
                body = app.getString(kStr_UnsupportedContentTypeMessage);
                break;
        }

        // one line: line breaks become spaces
        String line = body.replace('\r', ' ').replace('\n', ' ');
        // A 100-character text keeps its first 80 characters.
        if (line.length() > kTruncatedBodyLength)
            line = line.substring(0, kTruncatedBodyLength);

        Date date = message.getDate();
        String dateString = "";
        if (date != null) {
            Date local = new Date(date.getUnixTimeGMT());
            Date today = new Date();
            // Only a date on the current calendar day shows a time. Any other day, including one
            // from a past year, shows the day and month.
            if (local.getYear() == today.getYear() && local.getMonth() == today.getMonth() &&
                local.getDay() == today.getDay())
                dateString = DateFormat.getShortTime(local);
            else
                dateString = DateFormat.getShortDateNoYear(local);
        }

        // Everything is worked out outside the lock and stored in one step. A reader never sees
        // the name from one update with the body from another.
        synchronized (this) {
            mName = name;
            mBody = body;
            mTruncatedBody = line;
            mDate = dateString;
        }
    }

    final synchronized String getName()
    {
        return mName;
    }

    final synchronized String getBody()
    {
        return mBody;
    }

    final synchronized String getTruncatedBody()
    {
        return mTruncatedBody;
    }

    /**
     * The time for a message of today, else the day and month; empty without a date.
     */
    final synchronized String getDate()
    {
        return mDate;
    }
}
