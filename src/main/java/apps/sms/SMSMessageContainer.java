/*
 * Holds one SMS message, possibly assembled from several concatenated parts, together with its
 * header fields, folder, flags and storage location. A container is built from a parsed PDU,
 * rebuilt from an older byte layout, or filled by readFromStream after the no-argument
 * constructor. Parts can be added in any order and stay sorted by sequence, so getUserData can
 * join them into the full text. Each non-email container joins a class-wide queue that sends one
 * Contacts phone lookup at a time. The reply arrives as an event, sets mContactName and may
 * release a new-message notification that was held back until the name was known.
 */
package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.Meta;
import danger.contacts.Contact;
import danger.contacts.ContactSearchResult;
import danger.internal.Date;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.parsing.SMSPDUParser;
import danger.parsing.SMSParserConstants;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Acts as a Listener so Contacts replies and wait-timer events reach the container that queued the
 * lookup, and as a Storable so the folder store can persist it.
 */
final class SMSMessageContainer
    extends Listener
    implements AppResources, SMSCommands, SMSParserConstants, SMSResources,
               Storable
{
    /**
     * Returned by getClassVersion as the persisted format version of this record.
     */
    static final int kDataStoreFormatVersion = 6;

    /**
     * Delay in milliseconds of the timer that wakeQueryQueue starts when Registrar.sendMessage
     * returns 0.
     */
    private static final int kContactsWaitMSecs = 500;

    /**
     * Parts in ascending sequence order; addMessagePart and getUserData lock on this vector while
     * they use it.
     */
    private final Vector mMessageParts;
    private int mMessageType;
    private int mMessageStat;
    private int mFlags;
    /**
     * Bitwise OR of the storage value of every added part; isStoredOnSim tests bit 4.
     */
    private int mStorageLocation;
    private String mSmscAddress;
    private int mSmscAddressType;
    private int mMessageClass;
    private int mProtocolIdentifier;
    private int mDataCodingGroup;
    private int mEncodingAlphabet;
    private int mDestinationPort;
    private int mMessageWaitingActivation;
    private boolean mReplyPathSet;
    private int mDeliveryReportStatus;
    /**
     * Expected number of parts: the total concatenation count, or 1 for a single message.
     * hasAllMessageParts compares it with the number of parts held.
     */
    private int mMessageSize;
    /**
     * Set only by the parser constructor and reported by shouldDeleteMessageFromSim.
     */
    private boolean mDiscardMessage;
    private boolean mIsConcatenatedMessage;
    /**
     * shouldIncludeMessagePart treats -1 here, or on the incoming part, as having no reference.
     */
    private int mConcatenationReferenceNumber;
    private Date mDate;
    private String mAddress;
    private int mAddressType;
    private int mUserDataType;

    private String mContactName;

    private SMSMessageFolder mMessageFolder;

    /**
     * Kept so stopNotification can remove the same alert it posted.
     */
    private MarqueeAlert mMarqueeAlert;
    private String mNotificationString;
    /**
     * Set once a Contacts reply has been handled, including when handling it threw.
     */
    private boolean mContactQueryResultReceived;
    /**
     * Records that startNotification was called before the contact reply arrived; the reply
     * handler replays the notification.
     */
    private boolean mShowNotification;
    /**
     * When non-null, isEmailMessage is true and this text becomes the contact name instead of a
     * Contacts lookup.
     */
    private String mEmailOriginatingAddress;

    final int getMessageType()
    {
        return mMessageType;
    }

    final void setMessageType(int messageType)
    {
        mMessageType = messageType;
    }

    final int getMessageStat()
    {
        return mMessageStat;
    }

    final void setMessageStat(int messageStat)
    {
        mMessageStat = messageStat;
    }

    final int getMessageSize()
    {
        return mMessageSize;
    }

    final void setMessageSize(int messageSize)
    {
        mMessageSize = messageSize;
    }

    final int getSmscAddressType()
    {
        return mSmscAddressType;
    }

    final String getSmscAddress()
    {
        return mSmscAddress;
    }

    final int getMessageClass()
    {
        return mMessageClass;
    }

    final void setMessageClass(int messageClass)
    {
        mMessageClass = messageClass;
    }

    final int getProtocolIdentifier()
    {
        return mProtocolIdentifier;
    }

    final int getDataCodingGroup()
    {
        return mDataCodingGroup;
    }

    final int getEncodingAlphabet()
    {
        return mEncodingAlphabet;
    }

    final int getDestinationPort()
    {
        return mDestinationPort;
    }

    final int getMessageWaitingActivation()
    {
        return mMessageWaitingActivation;
    }

    final boolean isReplyPathSet()
    {
        return mReplyPathSet;
    }

    final int getDeliveryReportStatus()
    {
        return mDeliveryReportStatus;
    }

    final Date getDate()
    {
        return mDate;
    }

    final void setDate(Date date)
    {
        mDate = date;
    }

    private final int getAddressType()
    {
        return mAddressType;
    }

    /**
     * For address type 1, a leading plus is added when missing, for example "123456" becomes
     * "+123456". A null address is returned as an empty string, so callers can call equals on the
     * result.
     */
    final String getAddress()
    {
        if (mAddressType == 1 &&
            mAddress != null &&
            mAddress.length() > 0 &&
            !mAddress.startsWith("+")) {
            return "+" + mAddress;
        }
        return (mAddress != null ? mAddress : "");
    }

    final void setAddress(String address, int addressType)
    {
        mAddress = address;
        mAddressType = addressType;
    }

    final String getContactName()
    {
        return mContactName;
    }

    final int getUserDataType()
    {
        return mUserDataType;
    }

    final void setUserDataType(int userDataType)
    {
        mUserDataType = userDataType;
    }

    /**
     * Joins the data of every part into one string; with no parts the result is empty.
     */
    final String getUserData()
    {
        // Parts are joined in list order, which addMessagePart keeps sorted by sequence.
        synchronized (mMessageParts) {
            StringBuffer buffer = new StringBuffer();
            int count = mMessageParts.size();
            for (int i = 0; i < count; i++) {
                SMSMessagePart part =
                    (SMSMessagePart) mMessageParts.elementAt(i);
                buffer.append(part.getData());
            }
            return buffer.toString();
        }
    }

    /**
     * Event type -26 advances the contact lookup queue, and the name-query reply is handled here;
     * any other event goes to the Listener superclass.
     */
    public final boolean receiveEvent(Event e)
    {
        switch (e.type) {

            case -26:
                wakeQueryQueue();
                return true;

            case kCmd_NameQueryCompleted:
                handleContactNameQueryResult(e);
                return true;
        }
        return super.receiveEvent(e);
    }

    /**
     * Writes fields in a fixed order that readFromStream reads back in the same order, so both
     * methods must change together.
     */
    public final void writeToStream(ObjectOutputStream s)
        throws IOException
    {
        s.writeInt(mMessageType);
        s.writeInt(mMessageStat);
        s.writeInt(mFlags);
        s.writeInt(mMessageFolder.getFolderID());
        s.writeString(mSmscAddress);
        s.writeInt(mSmscAddressType);
        s.writeInt(mMessageClass);
        s.writeInt(mProtocolIdentifier);
        s.writeInt(mDataCodingGroup);
        s.writeInt(mConcatenationReferenceNumber);
        s.writeInt(mIsConcatenatedMessage ? 1 : 0);
        s.writeInt(mReplyPathSet ? 1 : 0);
        s.writeInt(mDeliveryReportStatus);
        s.writeInt(mDestinationPort);
        s.writeInt(mMessageWaitingActivation);
        // A missing date is written as 0, which readFromStream treats as no date.
        int unixGMT = 0;
        if (mDate != null) {
            unixGMT = mDate.getUnixTimeGMT();
        }
        s.writeInt(unixGMT);
        s.writeString(mAddress);
        s.writeInt(mAddressType);
        s.writeInt(mUserDataType);
        s.writeInt(mMessageSize);

        // The part count precedes the parts so the reader knows how many to read.
        int partCount = mMessageParts.size();
        s.writeInt(partCount);

        for (int i = 0; i < partCount; i++) {
            SMSMessagePart part = (SMSMessagePart) mMessageParts.elementAt(i);
            part.writeToStream(s);
        }
    }

    /**
     * Mirrors writeToStream field by field. The stored message size is read back but not checked
     * against the number of parts read.
     */
    public final void readFromStream(ObjectInputStream s, int version)
        throws IOException
    {
        mMessageType = s.readInt();
        mMessageStat = s.readInt();
        mFlags = s.readInt();
        int folderID = s.readInt();
        // An unknown ID leaves the folder unset, so getFolder reports the inbox.
        setFolderFromID(folderID);
        mSmscAddress = s.readString();
        mSmscAddressType = s.readInt();
        mMessageClass = s.readInt();
        mProtocolIdentifier = s.readInt();
        mDataCodingGroup = s.readInt();
        mConcatenationReferenceNumber = s.readInt();
        boolean isConcatenated = false;
        if (s.readInt() == 1) {
            isConcatenated = true;
        }
        mIsConcatenatedMessage = isConcatenated;
        boolean replyPathSet = false;
        if (s.readInt() == 1) {
            replyPathSet = true;
        }
        mReplyPathSet = replyPathSet;
        mDeliveryReportStatus = s.readInt();
        mDestinationPort = s.readInt();
        mMessageWaitingActivation = s.readInt();
        int unixGMT = s.readInt();
        // A stored value of 0 or less leaves mDate untouched, which is null on a new container.
        if (unixGMT > 0) {
            mDate = new Date(unixGMT);
        }
        mAddress = s.readString();
        mAddressType = s.readInt();
        mUserDataType = s.readInt();
        mMessageSize = s.readInt();
        int partCount = s.readInt();

        for (int i = 0; i < partCount; i++) {
            SMSMessagePart part = new SMSMessagePart();
            part.readFromStream(s, version);
            // Going through addMessagePart re-sorts the parts, rebuilds mStorageLocation from
            // their storage values and refreshes the display.
            addMessagePart(part.getSlot(), part.getSequence(), part.getData(),
                           part.getStorage());
        }
        // The email sender address is not written by writeToStream, so it is parsed again from the
        // joined user data.
        if (isEmailMessage()) {
            mEmailOriginatingAddress =
                SMSPDUParser.parseUserDataAsEmailGatewayFormat(getUserData());
        }
        // Runs after every field and part is restored, because the lookup uses getAddress and
        // isEmailMessage.
        queryForContactName();
        updateDisplayProperties();
    }

    public final int getClassID()
    {
        return -1;
    }

    public final int getClassVersion()
    {
        return kDataStoreFormatVersion;
    }

    /**
     * Example: held sequences 1 and 3, adding 2 stops at index 1, giving 1, 2, 3. With equal
     * sequences the new part goes before the existing one.
     */
    final void addMessagePart(int slot, int sequence, String data, int storage)
    {
        synchronized (mMessageParts) {
            // A part goes after every held part with a lower sequence, so parts stay sorted by
            // sequence whatever order they arrive in; sequence 0 or negative goes to the front.
            int index = 0;
            while (index < mMessageParts.size() &&
                   ((SMSMessagePart) mMessageParts.elementAt(index))
                       .getSequence() < sequence) {
                index++;
            }

            mMessageParts.insertElementAt(new SMSMessagePart(slot, sequence,
                                                             data, storage),
                                          index);
        }
        // Updated outside the lock; storage bits only accumulate and are never cleared here.
        mStorageLocation |= storage;
        updateDisplayProperties();
    }

    /**
     * True only for message class 0 from address "724" whose text starts with "Prepaid Refill".
     */
    final boolean isTMobilePrepayRefillMessage()
    {
        boolean result = false;
        if (getMessageClass() == 0 && getAddress().equals("724") &&
            getUserData().startsWith("Prepaid Refill")) {
            result = true;
        }
        return result;
    }

    /**
     * Decides whether a newly parsed PDU belongs to this concatenated message. It returns true
     * only when both carry a reference number, the numbers match and the address matches.
     */
    final boolean shouldIncludeMessagePart(SMSPDUParser messagePart)
    {
        boolean result = false;
        // Stats fall into two groups, 0/1 and 2/3; a part from the other group is rejected. For
        // example, container stat 1 with part stat 3 gives false.
        if (((mMessageStat == 1 ||
              mMessageStat == 0)
             &&
             (messagePart.getMessageStat() == 3 ||
              messagePart.getMessageStat() == 2)) ||
            ((mMessageStat == 3 ||
              mMessageStat == 2)
             &&
             (messagePart.getMessageStat() == 1 ||
              messagePart.getMessageStat() == 0))) {
            return false;
        }

        // If either reference number is -1, result stays false and the part is not merged.
        if (mConcatenationReferenceNumber != -1 &&
            messagePart.getConcatenationReferenceNumber() != -1) {
            result = true;
            if (mConcatenationReferenceNumber !=
                messagePart.getConcatenationReferenceNumber()) {
                return false;
            }

            if (mAddress == null) {
                return false;
            }

            // Type 0 compares the part's originating address and type 1 its destination address.
            // Other types pass on the reference match alone.
            if (mMessageType == 0 &&
                !mAddress.equals(messagePart.getOriginatingAddress())) {
                return false;
            }
            if (mMessageType == 1 &&
                !mAddress.equals(messagePart.getDestinationAddress())) {
                return false;
            }
        }
        return result;
    }

    /**
     * True once at least mMessageSize parts are held, for example 3 of 3. Duplicate parts also
     * count toward the total.
     */
    final boolean hasAllMessageParts()
    {
        boolean result = false;
        if (mMessageParts.size() >= mMessageSize) {
            result = true;
        }
        return result;
    }

    /**
     * Notifies only for inbox messages whose contact lookup has finished, so the alert text can
     * show the looked-up name.
     */
    public final void startNotification()
    {
        synchronized (this) {

            if (mMessageFolder ==
                SMSFolderManager.instance().getInboxFolder() &&
                mContactQueryResultReceived) {

                Bitmap icon =
                    Application.getCurrentApp().getBitmap(-1005);
                Meta.play(SMSSettings.instance().getNewMessageNotification(),
                          -1, 2);
                buildNotificationString();
                mMarqueeAlert = new MarqueeAlert(mNotificationString, icon, 1);
                NotificationManager.marqueeAlertNotify(mMarqueeAlert);
                SMS app = SMS.getInstance();
                app.addQuickAccessItem(mNotificationString, mMessageFolder);

            } else if (!mContactQueryResultReceived) {
                // Holds the notification until handleContactNameQueryResult sees this flag and
                // calls startNotification again.
                mShowNotification = true;
            }
        }
    }

    /**
     * Removes the marquee alert if one was posted and stops the configured new-message sound.
     */
    final void stopNotification()
    {
        if (mMarqueeAlert != null) {
            NotificationManager.marqueeAlertRemove(mMarqueeAlert);
        }
        NotificationManager.stopNotify(
            SMSSettings.instance().getNewMessageNotification());
    }

    /**
     * True only when the raw stored address is exactly "123".
     */
    final boolean isTMobileVoicemailNotification()
    {
        boolean result = false;
        if (mAddress != null && mAddress.equals("123")) {
            result = true;
        }
        return result;
    }

    /**
     * Every compared field must match: protocol identifier, address, address type, SMSC address
     * and SMSC address type.
     */
    final boolean shouldReplaceMessageWith(
        SMSMessageContainer replacementContainer)
    {
        if (getProtocolIdentifier() !=
            replacementContainer.getProtocolIdentifier()) {
            return false;
        }
        // Compares the normalised addresses from getAddress, so two type-1 addresses "123" and
        // "+123" are equal.
        if (!getAddress().equals(replacementContainer.getAddress())) {
            return false;
        }
        if (getAddressType() != replacementContainer.getAddressType()) {
            return false;
        }
        // getSmscAddress can return null; two null addresses count as equal.
        if (getSmscAddress() == null ?
            replacementContainer.getSmscAddress() != null :
            !getSmscAddress().equals(replacementContainer.getSmscAddress())) {
            return false;
        }
        if (getSmscAddressType() !=
            replacementContainer.getSmscAddressType()) {
            return false;
        }
        return true;
    }

    final boolean shouldDeleteMessageFromSim()
    {
        return mDiscardMessage;
    }

    final int getStorageLocation()
    {
        return mStorageLocation;
    }

    final void setStorageLocation(int storageLocation)
    {
        mStorageLocation = storageLocation;
    }

    /**
     * Example: a storage location of 5 (1 OR 4) gives true.
     */
    final boolean isStoredOnSim()
    {
        boolean result = false;
        if ((mStorageLocation & 4) == 4) {
            result = true;
        }
        return result;
    }

    /**
     * True if any bit of flag is set, so a mask with several bits needs only one of them.
     */
    final boolean isFlagSet(int flag)
    {
        boolean result = false;
        if ((mFlags & flag) != 0) {
            result = true;
        }
        return result;
    }

    /**
     * Sets or clears the given bits, keeps 64 and 32 from both being set, then refreshes the
     * display.
     */
    final void setFlag(int flag, boolean value)
    {
        if (value) {
            mFlags |= flag;
        } else {
            mFlags &= ~flag;
        }

        // flags 64 and 32 exclude each other
        if (flag == 64 && value) {
            setFlag(32, false);
        } else if (flag == 32 && value) {
            setFlag(64, false);
        }
        updateDisplayProperties();
    }

    /**
     * Created in every constructor before the first addMessagePart, because addMessagePart calls
     * updateDisplayProperties.
     */
    private final SMSMessageDisplayProperties mDisplayProperties;

    final SMSMessageDisplayProperties getDisplayProperties()
    {
        return mDisplayProperties;
    }

    /**
     * Returns the vector itself, so callers see later additions; addMessagePart and getUserData
     * lock on it.
     */
    final Vector getMessageParts()
    {
        return mMessageParts;
    }

    final int getMessagePartCount()
    {
        return mMessageParts.size();
    }

    final void setFolder(SMSMessageFolder messageFolder)
    {
        mMessageFolder = messageFolder;
    }

    /**
     * Maps a stored folder ID back to the shared folder object from SMSFolderManager; other IDs
     * change nothing.
     */
    private final void setFolderFromID(int id)
    {
        switch (id) {

            case kInboxFolderID:
                setFolder(SMSFolderManager.instance().getInboxFolder());
                break;
            case kSentFolderID:
                setFolder(SMSFolderManager.instance().getSentFolder());
                break;
            case kTrashFolderID:
                setFolder(SMSFolderManager.instance().getTrashFolder());
                break;
            case kMessagePartsFolderID:
                setFolder(SMSFolderManager.instance().getMessagePartsFolder());
                break;
            case kDraftsFolderID:
                setFolder(SMSFolderManager.instance().getDraftsFolder());
                break;
        }
    }

    /**
     * Falls back to the inbox when no folder has been set.
     */
    final SMSMessageFolder getFolder()
    {
        return (mMessageFolder != null ? mMessageFolder :
                SMSFolderManager.instance().getInboxFolder());
    }

    final boolean isInTrash()
    {
        boolean result = false;
        if (getFolder() == SMSFolderManager.instance().getTrashFolder()) {
            result = true;
        }
        return result;
    }

    final boolean isInSentFolder()
    {
        boolean result = false;
        if (getFolder() == SMSFolderManager.instance().getSentFolder()) {
            result = true;
        }
        return result;
    }

    final boolean isInDraftsFolder()
    {
        boolean result = false;
        if (getFolder() == SMSFolderManager.instance().getDraftsFolder()) {
            result = true;
        }
        return result;
    }

    /**
     * True if an email sender address was parsed, or if the address read as a number lies between
     * 500 and 699. For example, "600" gives true.
     */
    final boolean isEmailMessage()
    {
        if (mAddress == null) {
            return false;
        }
        int originatingAddress = StringUtils.toInt(mAddress);
        boolean result = false;
        if (mEmailOriginatingAddress != null ||
            (originatingAddress >= 500 && originatingAddress <= 699)) {
            result = true;
        }
        return result;
    }

    /**
     * Recomputes the cached display values from this container's current state.
     */
    final void updateDisplayProperties()
    {
        mDisplayProperties.updateProperties(this);
    }

    /**
     * Builds "name: body" from the display properties, then passes it to makeDisplayString with a
     * limit of 150 and the system font.
     */
    private final void buildNotificationString()
    {
        mNotificationString = mDisplayProperties.getName() + ": " +
                              mDisplayProperties.getBody();
        mNotificationString = StringUtils.makeDisplayString(
            mNotificationString, 150, Font.findSystemFont());
    }

    /**
     * Class-wide lookup state shared by all containers: the container whose query is in flight,
     * the containers waiting behind it, and one reusable retry timer.
     */
    private static SMSMessageContainer sPendingQuery = null;
    private static final Vector sQueryQueue = new Vector();
    private static Timer sContactsWaitTimer = null;

    /**
     * Email messages use the parsed email address as their name and are never queued. Other
     * containers are queued, and the queue is woken only when no query is pending.
     */
    private final void queryForContactName()
    {
        if (isEmailMessage()) {
            mContactName = mEmailOriginatingAddress;
        } else {
            synchronized (sQueryQueue) {

                sQueryQueue.addElement(this);
                if (sPendingQuery == null) {
                    wakeQueryQueue();
                }
            }
        }
    }

    /**
     * Takes the next queued container when none is pending, then sends it a single-result phone
     * lookup asking for the first-name format. The reply event is addressed to that container.
     */
    private static final void wakeQueryQueue()
    {
        // With a query still pending (timer wake-up) it is sent again.
        if (sPendingQuery == null) {
            synchronized (sQueryQueue) {

                if (sQueryQueue.size() == 0) {
                    return;
                }
                sPendingQuery =
                    (SMSMessageContainer) sQueryQueue.elementAt(0);
                sQueryQueue.removeElementAt(0);
            }
        }
        // The query uses getAddress, so a type-1 address is looked up with its leading plus.
        IPCMessage queryInfo = new IPCMessage();
        String[] addFields = { "name" };
        queryInfo.addItem("type", "phonelookup");
        queryInfo.addItem("query", sPendingQuery.getAddress());
        queryInfo.addItem("addfields", addFields);
        queryInfo.addItem("nameformat", "first");
        queryInfo.addItem("maxresults", 1);
        // A result of 0 starts the timer so the same pending query is sent again after
        // kContactsWaitMSecs. The timer is created once, with the pending container at that moment
        // as its target.
        if (Registrar.sendMessage(
            "Contacts", queryInfo,
            new Event(sPendingQuery, kCmd_NameQueryCompleted)) == 0) {
            if (sContactsWaitTimer == null) {
                sContactsWaitTimer = new Timer(kContactsWaitMSecs, false,
                                               sPendingQuery);
            }
            sContactsWaitTimer.start();
        } else {
            // Once sent, the timer is dropped while sPendingQuery stays set; the reply, which the
            // Contacts service always sends, advances the queue.
            sContactsWaitTimer = null;
        }
    }

    /**
     * Handles the Contacts reply: it releases the queue, takes the first result's formatted name,
     * and marks the lookup as finished.
     */
    private final void handleContactNameQueryResult(Event e)
    {
        // Cleared and woken before the reply is parsed, so the next container's lookup goes out
        // even if parsing throws.
        sPendingQuery = null;
        wakeQueryQueue();

        synchronized (this) {
            try {
                IPCMessage msg = (IPCMessage) e.argument;
                ContactSearchResult searchResults[] =
                    msg.findContactSearchResult("results");
                // With no results, mContactName keeps its previous value.
                if (searchResults != null && searchResults.length > 0) {
                    Contact c = searchResults[0].mContact;
                    mContactName = c.getFormattedName(1);
                    if (mContactName != null) {
                        // A name was found, so flag 0 is cleared on this message through the
                        // folder manager.
                        SMSFolderManager.instance().setFlagOnMessage(
                            0, false, this);
                    }
                }
            } catch (Exception ex) {
                DEBUG.p("*** SHOW TARLO ***");
                DEBUG.p("SMSMessageContainer.handleContactNameQueryResult() caught exception = " + ex.toString());
                ex.printStackTrace();
            }
            // Set even after an exception, so a deferred notification is not held forever.
            mContactQueryResultReceived = true;
            if (mShowNotification) {
                mShowNotification = false;
                startNotification();
            }
        }
    }

    /**
     * Leaves all fields at their defaults; used before readFromStream fills the container.
     */
    public SMSMessageContainer()
    {
        mMessageParts = new Vector();
        mDisplayProperties = new SMSMessageDisplayProperties();
    }

    /**
     * Copies the header fields from an already parsed PDU and adds its user data as the first
     * part.
     */
    public SMSMessageContainer(SMSPDUParser parser)
    {
        mMessageParts = new Vector();
        mDisplayProperties = new SMSMessageDisplayProperties();
        mMessageType = parser.getMessageType();
        mMessageStat = parser.getMessageStat();
        mSmscAddress = parser.getSmscAddress();
        mSmscAddressType = parser.getSmscAddressType();
        mMessageClass = parser.getMessageClass();
        mProtocolIdentifier = parser.getProtocolIdentifier();
        mDataCodingGroup = parser.getDataCodingGroup();
        mEncodingAlphabet = parser.getEncodingAlphabet();
        mReplyPathSet = parser.isReplyPathSet();
        mDeliveryReportStatus = parser.getStatus();
        mDestinationPort = parser.getDestinationPort();
        mMessageWaitingActivation = parser.getMessageWaitingActivation();
        mDiscardMessage = parser.shouldDiscardMessage();

        mIsConcatenatedMessage = parser.isConcatenatedMessage();
        mConcatenationReferenceNumber =
            parser.getConcatenationReferenceNumber();
        // For example, part 1 of a 3-part message gives a size of 3, so hasAllMessageParts stays
        // false until two more parts arrive.
        mMessageSize =
            (parser.isConcatenatedMessage() ?
             parser.getTotalConcatenationPartCount() : 1);
        mDate = parser.getDate();

        mUserDataType = parser.getUserDataContentType();

        // Incoming messages (type 0) take the originating address and any email sender; types 1
        // and 2 take the destination. Any other type leaves the address null.
        if (mMessageType == 0) {
            mAddress = parser.getOriginatingAddress();
            mAddressType = parser.getOriginatingAddressType();
            mEmailOriginatingAddress = parser.getEmailOriginatingAddress();
        } else if (mMessageType == 1 ||
                   mMessageType == 2) {
            mAddress = parser.getDestinationAddress();
            mAddressType = parser.getDestinationAddressType();
        }
        // Runs after all header fields are set, because addMessagePart refreshes the display
        // properties from them.
        addMessagePart(parser.getStorageSlot(),
                       parser.getConcatenationSequenceNumber(),
                       parser.getUserData(), parser.getStorageLocation());
        queryForContactName();
    }

    /*
      Stream layout: int message type (ignored), int flags, int folder ID,
      int part count, then per part: int slot, int message stat,
      int unix time GMT, string PDU.
    */
    SMSMessageContainer(byte[] data)
    {
        SMSDebug.Print("Tarlo: ever call here anymore?");
        // Reads the legacy layout in the comment above, parsing each stored PDU again.
        mMessageParts = new Vector();
        mDisplayProperties = new SMSMessageDisplayProperties();
        ByteArrayInputStream bytestream = new ByteArrayInputStream(data);
        ObjectInputStream s = new ObjectInputStream(bytestream);
        try {
            s.readInt();
            mFlags = s.readInt();
            int folderID = s.readInt();
            setFolderFromID(folderID);

            // The stored part count becomes mMessageSize, so hasAllMessageParts is true once every
            // part is read.
            mMessageSize = s.readInt();
            for (int i = 0; i < mMessageSize; i++) {
                int slot = s.readInt();
                // Overwritten on each pass, so the last part's stat is the one kept.
                mMessageStat = s.readInt();
                int unixTime = s.readInt();
                String pdu = s.readString();
                SMSPDUParser parser = new SMSPDUParser(pdu);
                parser.parse();
                // Header fields come from the first PDU only; later PDUs contribute just their
                // data and sequence.
                if (i == 0) {
                    DEBUG.p("i = 0");
                    mMessageType = parser.getMessageType();
                    mSmscAddress = parser.getSmscAddress();
                    mSmscAddressType = parser.getSmscAddressType();
                    mMessageClass = parser.getMessageClass();
                    mProtocolIdentifier = parser.getProtocolIdentifier();
                    mDataCodingGroup = parser.getDataCodingGroup();
                    mEncodingAlphabet = parser.getEncodingAlphabet();
                    mConcatenationReferenceNumber =
                        parser.getConcatenationReferenceNumber();
                    mIsConcatenatedMessage = parser.isConcatenatedMessage();
                    mReplyPathSet = parser.isReplyPathSet();
                    mDeliveryReportStatus = parser.getStatus();
                    mDestinationPort = parser.getDestinationPort();
                    mMessageWaitingActivation =
                        parser.getMessageWaitingActivation();
                    // Incoming messages use the date inside the PDU; all others use the stored
                    // unix time.
                    if (mMessageType == 0) {
                        mAddress = parser.getOriginatingAddress();
                        mAddressType = parser.getOriginatingAddressType();
                        mDate = parser.getDate();
                    } else {
                        mAddress = parser.getDestinationAddress();
                        mAddressType = parser.getDestinationAddressType();
                        mDate = new Date();
                        mDate.setUnixTimeGMT(unixTime);
                    }
                    mUserDataType = parser.getUserDataContentType();
                }
                // A positive slot maps to storage 4 and any other slot to 1; for example slot 3
                // gives 4, which makes isStoredOnSim true.
                addMessagePart(slot, parser.getConcatenationSequenceNumber(),
                               parser.getUserData(),
                               (slot > 0 ? 4 : 1));
            }
            updateDisplayProperties();
            queryForContactName();
        } catch (Exception e) {
            SMSDebug.Print("SMSMessageContainer.Constructor(byte[]) caught exception = " + e.toString());
            e.printStackTrace();
        }
    }
}
