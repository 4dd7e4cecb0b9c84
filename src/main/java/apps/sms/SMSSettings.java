package apps.sms;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.RingToneObject;

/**
 * The text messaging settings, kept in the settings DB "sms_settings" and read from it each time,
 * so every window sees a change at once. Values missing from the DB take their defaults, which
 * restoreDefaults also writes back.
 */
final class SMSSettings
    implements SMSResources
{
    static final String kDBName = "sms_settings";

    private static final String kSortType = "sorttype";
    private static final String kSortOrder = "sortorder";
    private static final String kSaveOutgoing = "saveoutgoing";
    private static final String kIncludeOriginal = "includeoriginal";
    private static final String kReplyRequest = "replyrequest";
    private static final String kDeliveryReport = "deliveryreport";
    private static final String kNotification = "notification";
    private static final String kUseServiceCenter = "useservicecenter";
    private static final String kServiceCenter = "servicecenter";
    private static final String kValidityPeriod = "validityperiod";
    private static final String kPrewrittenCount = "prewritten";

    /**
     * The system's new-message tone, as the mail app uses for new mail.
     */
    private static final int kDefaultNotification = 1879048408;
    /**
     * Days the service centre keeps trying, as a transaction has by default.
     */
    private static final int kDefaultValidityPeriod = 4;

    private static SMSSettings sInstance;

    private final SettingsDB mDB;

    static final synchronized SMSSettings instance()
    {
        // Created on first use. All callers share this one DB.
        if (sInstance == null)
            sInstance = new SMSSettings(new SettingsDB(kDBName, true));
        return sInstance;
    }

    SMSSettings(SettingsDB db)
    {
        mDB = db;
    }

    //	sorting of the browser's folders

    final int getSortType()
    {
        return getInt(kSortType, SORT_BY_DATE);
    }

    final void setSortType(int sortType)
    {
        mDB.setIntValue(kSortType, sortType, true);
    }

    final int getSortOrder()
    {
        return getInt(kSortOrder, SORT_DESCENDING);
    }

    final void setSortOrder(int sortOrder)
    {
        mDB.setIntValue(kSortOrder, sortOrder, true);
    }

    //	general settings (1 on, 0 off)

    final int getSaveOutgoingMessages()
    {
        return getInt(kSaveOutgoing, 1);
    }

    final void setSaveOutgoingMessages(int value)
    {
        mDB.setIntValue(kSaveOutgoing, value, true);
    }

    final int getIncludeOriginalInReply()
    {
        return getInt(kIncludeOriginal, 0);
    }

    final void setIncludeOriginalInReply(int value)
    {
        mDB.setIntValue(kIncludeOriginal, value, true);
    }

    final int getEnableReplyRequest()
    {
        return getInt(kReplyRequest, 0);
    }

    final void setEnableReplyRequest(int value)
    {
        mDB.setIntValue(kReplyRequest, value, true);
    }

    final int getEnableDeliveryReport()
    {
        return getInt(kDeliveryReport, 0);
    }

    final void setEnableDeliveryReport(int value)
    {
        mDB.setIntValue(kDeliveryReport, value, true);
    }

    final RingToneObject getNewMessageNotification()
    {
        return new RingToneObject(getInt(kNotification, kDefaultNotification));
    }

    final void setNewMessageNotification(RingToneObject tone)
    {
        // A null tone is stored as 0, not removed. The getter then returns a tone with id 0, not
        // the default.
        mDB.setIntValue(kNotification, (tone == null) ? 0 : tone.getID(), true);
    }

    /**
     * The canned texts the compose screen offers; the bundle's string array 85 until edited.
     */
    final String[] getPrewrittenMessages()
    {
        // A count of -1, meaning never saved, keeps the bundle's default texts.
        int count = getInt(kPrewrittenCount, -1);
        if (count < 0)
            return defaultPrewrittenMessages();
        String[] messages = new String[count];
        for (int i = 0; i < count; i++) {
            // Texts sit under "prewritten0", "prewritten1", and so on, with the count under
            // "prewritten" itself. A missing text reads as "".
            String s = mDB.getStringValue(kPrewrittenCount + i);
            messages[i] = (s != null) ? s : "";
        }
        return messages;
    }

    final void setPrewrittenMessages(String[] messages)
    {
        // The texts are written before the count, so the count never covers a key not yet written.
        // Keys beyond a smaller new count stay in the DB but are never read.
        for (int i = 0; i < messages.length; i++)
            mDB.setStringValue(kPrewrittenCount + i, messages[i]);
        mDB.setIntValue(kPrewrittenCount, messages.length, true);
    }

    //	advanced settings

    final int getUseServiceCenterNumber()
    {
        return getInt(kUseServiceCenter, 0);
    }

    final void setUseServiceCenterNumber(int value)
    {
        mDB.setIntValue(kUseServiceCenter, value, true);
    }

    final String getServiceCenterNumber()
    {
        String s = mDB.getStringValue(kServiceCenter);
        // A missing number reads as "".
        return (s != null) ? s : "";
    }

    final void setServiceCenterNumber(String number)
    {
        mDB.setStringValue(kServiceCenter, number);
    }

    final int getMessageValidityPeriod()
    {
        return getInt(kValidityPeriod, kDefaultValidityPeriod);
    }

    final void setMessageValidityPeriod(int days)
    {
        mDB.setIntValue(kValidityPeriod, days, true);
    }

    /**
     * Back to the defaults (the sort order stays as it is).
     */
    final void restoreDefaults()
    {
        setSaveOutgoingMessages(1);
        setIncludeOriginalInReply(0);
        setEnableReplyRequest(0);
        setEnableDeliveryReport(0);
        setNewMessageNotification(new RingToneObject(kDefaultNotification));
        // Writing the bundle's texts also stores a count. From then on the list no longer follows
        // the bundle.
        setPrewrittenMessages(defaultPrewrittenMessages());
        setUseServiceCenterNumber(0);
        setServiceCenterNumber("");
        setMessageValidityPeriod(kDefaultValidityPeriod);
    }

    private final int getInt(String key, int defaultValue)
    {
        // Any SettingsDBException, such as a missing key, gives the default. Nothing is written
        // back.
        try {
            return mDB.getIntValue(key);
        } catch (SettingsDBException e) {
            return defaultValue;
        }
    }

    private static String[] defaultPrewrittenMessages()
    {
        String[] messages = SMS.getInstance().getStringArray(kStrArray_PrewrittenMessages);
        // A missing string array gives an empty list.
        return (messages != null) ? messages : new String[0];
    }
}
