package apps.contacts;

import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.app.DataRecordReader;
import danger.contacts.Contact;
import danger.internal.PhoneUtils;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.system.Hardware;
import danger.text.Collator;
import danger.ui.Bitmap;
import danger.ui.IconGallery;
import danger.ui.ImmutableBitmap;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;

public class ContactDataRecord extends SyncObject
                              implements Contact, ContactRecordStructure, Comparable, Storable {
    /* CONSTANTS */

    /* field IDs specified here are one-based - byte offsets in the actual
     * data record do not map directly to these constants.
     */
    static final int kField_FirstName = 1;
    static final int kField_LastName = 2;
    static final int kField_Nickname = 3;
    static final int kField_MiddleName = 4;
    static final int kField_Company = 5;
    static final int kField_Email = 6;
    static final int kField_Phone = 7;

    /* bits for mFlags */
    static final int kFlag_DisplayInfoTruncAtFront = (1<<0);
    static final int kFlag_HasCustomRingTone = (1<<1);
    static final int kFlag_HasPhoneNumber = (1<<2);

    /* special mDisplayLabelOffset values */
    static final int kLabel_None = 0;
    static final int kLabel_Nickname = -1;
    static final int kLabel_Company = -2;
    static final int kLabel_MiddleName = -3;

    static byte[] sUnlabeledBytes = null;

    /* INSTANCE VARS */

    private int mIndex;     // index of this record in DB
    byte[] mData;

    /* cached values for faster access. */
    int mCategory;
    int mFlags;

    /* The following strings are cached as offsets into the mData byte buffer */
    int mDisplayFirstOffset;    // what we show first in the list (first/last name)
    int mDisplayLastOffset;     // what we show second in the list (first/last name)
    int mDisplayInfoOffset;     // right-hand list info
    int mDisplayLabelOffset;    // offset for label of property at DisplayInfoOffset,
                    // or 0 if no label, or -1 for "nick name" or -2 for "company" or -3 for "middle name"

    // field tag of the property used as the title when there is no first/last name (0 = name)
    int mNameDisplayField;

    // used during searches to cache the property that matched
    int mMatchField;
    int mMatchIndex;    // multiple email or phone numbers might match; we show the first, then
                        // if there's a subsequent match, we show it if the user requests, etc.

    final void setIndex(int index) {
        if(index == 0)
            Monitor.print(1, "setIndex(" + index + ')');
        mIndex = index;
    }

    final void decrementIndex() {
        mIndex--;
        if(mIndex == 0)
            Monitor.print(1, "decrementIndex wound up with"+mIndex);
    }

    final DataRecord getRecord() {
        // An index of -1 marks a record not backed by the database, so there is nothing to reload.
        if(mData == null && mIndex != -1)
            this.refreshRecordFromDB();
        if(mData != null)
            return new DataRecord(mData, 14);
        // Falls back to an empty 14-column record and adopts its bytes, so later reads see the
        // same buffer.
        DataRecord dr = new DataRecord(14);
        setData(dr.mData);
        return dr;
    }

    final void refreshRecordFromDB() {
        // An out-of-range index clears mData rather than reading a wrong record.
        if(mIndex < 0 || mIndex >= Contacts.mMe.mContactsDB.getRecordCount()) {
            DEBUG.p("ContactDataRecord.refreshRecordFromDB index out of range: " + mIndex + "; max=" +
                Contacts.mMe.mContactsDB.getRecordCount());
            mData = null;
        }
        else {
            byte[] data = Contacts.mMe.mContactsDB.getRecordData(mIndex);
            // Empty stored data is replaced by a blank record so offset reads have a valid layout.
            if(data == null || data.length == 0) {
                DEBUG.p("ContactDataRecord.refreshRecordFromDB got null or 0 length data");
                DataRecord dr = new DataRecord(14);
                data = dr.mData;
            }
            this.setData(data);
        }
    }

    int getIndex() { return mIndex;}

    void setData(byte[] data) {
        mData = data;
        updateOffsetsAndFlags();
    }

    void updateFromMutableContact(MutableContact mutable) {
        mutable.updateContactDataRecord(this);
        // lastly, mutate UID, category, & lastModified from the mutable.
        mUID = mutable.mUID;
        mCategory = mutable.mCategoryID;
        mServiceLastMod = mutable.mServiceLastMod;
        mDeviceLastMod = mutable.mDeviceLastMod;

        makeDisplayStringsFromMutable(mutable);

        // update flags
        calculatePhoneFlags();
    }

    void initializeCaches() {
        if(mData == null) {
            Monitor.print(1, "contact #" + mIndex + " cannot initialize caches when mData is null");
            return; // !!
        }
        try {
            mUID = getUID();
            mCategory = this.readCategoryID();
            mServiceLastMod = getServiceLastModified();
            mDeviceLastMod = getDeviceLastModified();

            // make sure we have display names; build them only if none are stored.
            if((this.findDisplayNameFirst() >> 32) == 0)
                makeDisplayNameStrings();

            // prepare the default display info strings.
            makeDefaultInfoStrings();

            // cache the offsets of the strings into the data byte array
            updateOffsetsAndFlags();
        }
        catch(Throwable t) {
            Monitor.print(1, "exception caught initializing caches", t);
            // Zero offsets make the display getters read through DataRecordReader instead of
            // cached positions.
            mDisplayFirstOffset = 0;
            mDisplayLastOffset = 0;
            mDisplayInfoOffset = 0;
        }
    }

    void updateOffsetsAndFlags() {
        mDisplayFirstOffset = DataRecordReader.getStringOffset(mData, 13, 0);
        mDisplayLastOffset = DataRecordReader.getStringOffset(mData, 13, 1);
        calculatePhoneFlags();
    }

    public void writeToStream(ObjectOutputStream s) throws IOException {
        try {
            // we need to synthesize a mutable contact to be able to write
            MutableContact c = new MutableContact();
            // Serialization always goes through a MutableContact built from this record.
            c.ReadDataRecord(this);
            c.writeToStream(s);
        }
        catch(Exception e) {
            Monitor.print(1, "ContactDataRecord.writeToStream() caught exception: " + e, e);
            if(e instanceof IOException)
                throw (IOException)e;
            throw new IOException(e.toString());
        }
    }

    /**
     * The record as it goes to the service, for the store's checksum.
     */
    final void writeChecksumData(ObjectOutputStream s) throws IOException {
        writeToStream(s);
    }

    public void readFromStream( ObjectInputStream s, int version ) throws IOException, ObjectFormatException {
        // we need to synthesize a mutable contact to be able to read
        MutableContact c = new MutableContact();
        // Carries the current UID into the mutable before reading the stream.
        c.mUID = mUID;
        c.readFromStream(s, version);
        this.updateFromMutableContact(c);
    }

    public void update(SyncObject updatedObject) {
        Monitor.print(1, "ContactDataRecord.update() index= " + mIndex);
        super.update(updatedObject);
        try {
            ContactDataRecord item = (ContactDataRecord)updatedObject;
            mCategory = item.mCategory;
            mFlags = item.mFlags;
            DataRecord dr = item.getRecord();
            setData(dr.mData);
            // Writes back to this record's own index using the updated object's bytes.
            Contacts.mMe.mContactsDB.setRecordData(mIndex, mData);
        }
        catch(Exception e) {
            Monitor.print(1, "ContactDataRecord.update() caught exception: " + e, e);
        }
    }


    // updates the service id of this contact.
    public void updateUID(int inUID) {
        try {
            mUID = inUID;
            ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
            writer.setUID(inUID);
            writer.flush();
            // tell the browse window to update the selected UID, since
            // its copy is now out of date.
            Contacts.mBrowseWindow.updateSelectedUID();
        }
        catch(Exception e) {
            Monitor.print(1, "ContactDataRecord.updateUID() caught exception: " + e, e);
        }
    }

    /**
     * stores the last modified timestamp assigned by the service.
     */
    public void updateServiceLastMod(int timestamp) {
        super.updateServiceLastMod(timestamp);
        try {
            this.setServiceLastModified(timestamp);
        }
        catch(Exception e) {
            Monitor.print(1, "ContactDataRecord.updateServiceLastMod() caught exception: " + e, e);
        }
    }

    /* we are using 0x15 for the class ID. */
    public int getClassID() { return 21; }
    public int getClassVersion() { return Contacts.mProtocolVersion; }

    public String getDisplayNameFirst() {
        try {
            // A zero cached offset means no cached position, so the string is read through the
            // record reader.
            if(mDisplayFirstOffset == 0)
                return DataRecordReader.getString(mData, 13, 0);
            // Each string is preceded by a two-byte length, so its count sits at offset - 2.
            int count = ByteArray.readShort(mData, mDisplayFirstOffset - 2);
            return new String(mData, mDisplayFirstOffset, count);
        }
        catch(Throwable t) {
            Monitor.print(1, "caught exception in getDisplayNameFirst(): " + t);
        }
        return "";
    }


    /* combination of two 32-bit ints yielding offset | len<<32 */
    public long findDisplayNameFirst() {
        int off;
        int count;
        if(mDisplayFirstOffset == 0) {
            off = DataRecordReader.getStringOffset(mData, 13, 0);
            // An offset below 2 would put the length prefix before the buffer start; 0 means no
            // string and, in initializeCaches, triggers rebuilding the display names.
            if(off < 2) return 0L;  // weird data => huge string len, mostly...
            count = ByteArray.readShort(mData, off - 2);
        }
        else {
            off = mDisplayFirstOffset;
            count = ByteArray.readShort(mData, this.mDisplayFirstOffset - 2);
        }
        // Packs offset in the low 32 bits and length in the high 32: offset 40 with length 5 gives
        // (5L << 32) | 40; callers split it with (int)v and (int)(v >> 32).
        return ((long)count << 32) | (long)off;
    }


    public String getDisplayNameLast() {
        try {
            if(mDisplayLastOffset == 0)
                return DataRecordReader.getString(mData, 13, 1);
            int count = ByteArray.readShort(mData, this.mDisplayLastOffset - 2);
            return new String(mData, this.mDisplayLastOffset, count);
        }
        catch(Throwable t) {
            Monitor.print(1, "caught exception in getDisplayNameLast(): " + t);
        }
        return "";
    }


    /* combination of two 32-bit ints yielding offset | len<<32 */
    public long findDisplayNameLast() {
        int off;
        int count;
        if(mDisplayLastOffset == 0) {
            off = DataRecordReader.getStringOffset(mData, 13, 1);
            if(off < 2) return 0L;  // weird data => huge string len, mostly...
            count = ByteArray.readShort(mData, off - 2);
        }
        else {
            off = mDisplayLastOffset;
            count = ByteArray.readShort(mData, this.mDisplayLastOffset - 2);
        }
        return ((long)count << 32) | (long)off;
    }

    public String getDisplayInfoString() {
        if(mDisplayInfoOffset == 0)
            return "";
        try {
            int count = ByteArray.readShort(mData, mDisplayInfoOffset - 2);
            return new String(mData, mDisplayInfoOffset, count);
        }
        catch(Throwable t) {
            Monitor.print(1, "exception caught in getDisplayInfoString(); recovering", t);
            // Rebuilds offsets that pointed outside the current data so later calls do not fail
            // the same way.
            this.initializeCaches();    // avoids future problems
            return "";
        }
    }


    /* combination of two 32-bit ints yielding offset | len<<32 */
    public long findDisplayInfoString() {
        if(mDisplayInfoOffset == 0)
            return 0L;
        int count = ByteArray.readShort(mData, mDisplayInfoOffset - 2);
        return ((long)count << 32) | (long)mDisplayInfoOffset;
    }

    public String getDisplayLabel() {
        int offset = mDisplayLabelOffset;
        if(offset == 0)
            return "";
        if(offset == kLabel_Nickname)
            return Contacts.GetAppString(47);
        if(offset == kLabel_Company)
            return Contacts.GetAppString(48);
        if(offset == kLabel_MiddleName)
            return Contacts.GetAppString(45);

        // normal case - look up the string & provide a translation
        int count = ByteArray.readShort(mData, offset - 2);
        return TranslationMap.getTranslation(TranslationMap.sLabels, new String(mData, offset, count));
    }

    private final void setDisplayLabelOffset(int offset) {
        // Zero and the negative kLabel_ values are markers rather than byte offsets, so they are
        // stored without reading mData.
        if(offset <= 0) {
            mDisplayLabelOffset = offset;
            return;
        }
        if(sUnlabeledBytes == null)
            sUnlabeledBytes =  Contacts.kStrUnlabeled.getBytes();
        int count = ByteArray.readShort(mData, offset - 2);
        // A label that equals the unlabeled text is shown as no label.
        if(ByteArray.compareTo(sUnlabeledBytes, 0, sUnlabeledBytes.length,
                               mData, offset, count) == 0)
            offset = 0;
        if(offset > mData.length){
            Monitor.print(1, "attempt to set display offset to " + offset);
            offset = 0;
        }
        mDisplayLabelOffset = offset;
    }

    void setFlags(int flags) {
        ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
        writer.setFlags(flags);
        writer.flush();
    }

    void setIsTrash(boolean isTrash) {
        mDeviceLastMod = Hardware.getDate();
        ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
        writer.setIsTrash(isTrash);
        writer.setDeviceLastModified(mDeviceLastMod);
        writer.flush();
    }

    void setServiceLastModified(int time) {
        ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
        writer.setServiceLastModified(time);
        writer.flush();
    }

    void makeDisplayStringsFromMutable(MutableContact c) {
        // Before doing anything, make sure we have valid data to work off of or we throw...
        if(c == null)
            return;
        String displayFirst = "";
        String displayLast = "";
        String s = null;
        mNameDisplayField = 0;

        // start with a name.
        if(c.mLastName.length() > 0)
            displayLast = displayFirst = s = c.mLastName;

        // if we have first name or nickname, add it to last name, if any (separated by ',')
        if(c.mFirstName.length() > 0 || (c.mNickName != null && c.mNickName.length() > 0)) {
            if(s != null) { // if we have last name:
                s = c.mFirstName;
                if(s == null || s.length() == 0) {
                    // With no first name the title comes from the nickname, so a nickname search
                    // skips it as already shown.
                    mNameDisplayField = 8192;   // nickname
                    s = c.mNickName;
                }
                // as "first-name/nick-name (space) last-name (',') first-name/nick-name"
                String fusedString = s + ' ' + displayLast + ", " + s;
                // Length of "first last", e.g. 3 + 1 + 3 = 7 for "Ann Lee".
                int displayFirstLen = s.length() + 1 + displayLast.length();
                displayFirst = fusedString.substring(0, displayFirstLen);
                displayLast = fusedString.substring(s.length() + 1);
            }
            else {  // no last name, just show nickname or first name as first & last - normal case
                s = c.mFirstName;
                if(s == null || s.length() == 0) {
                    mNameDisplayField = 8192;   // nickname
                    s =  c.mNickName;
                }
                displayFirst = displayLast = s;
            }
        }
        // With no name, fall back to company, then to the first email; s stays null only when
        // nothing is found.
        if(s == null || s.length() == 0) {
            if(!StringUtils.isEmpty(c.mCompany)) {
                mNameDisplayField = 16384;  // company
                displayFirst = displayLast = s = c.mCompany;
            }
            else if(c.mEmailAddresses != null){ // local arrays can be null
                    // Only the first email is checked; a null first entry leaves the titles empty.
                    ContactEmailRecord email = c.mEmailAddresses[0];
                    if(email != null) {
                    mNameDisplayField = 32768;  // first email
                    displayFirst = displayLast = s = c.mEmailAddresses[0].mAddress;
                }
            }
        }
        if(s == null)
            displayFirst = displayLast = "";

        ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
        writer.setDisplayNameFirst(displayFirst);
        writer.setDisplayNameLast(displayLast);
        writer.flush();

        // get default info lines strings right
        makeDefaultInfoStrings();

        // Update flags & caches.  See if we can show the first phone number in the contacts
        // list, since this is the most common case.
        s = null;
        // The truncate-at-front flag is set only when the info string is a phone number.
        mFlags &= ~kFlag_DisplayInfoTruncAtFront;
        if(c.mPhoneNumbers != null) {
            // Assumes a non-null phone array has at least one element.
            s = c.mPhoneNumbers[0].mPhoneNumber;
            if(!StringUtils.isEmpty(s)) {
                setInfoStringByFieldTag(1048576);   // first phone
                mFlags |= kFlag_DisplayInfoTruncAtFront;
                return;
            }
        }

        // check for an email address if and only if we are not
        // displaying an email address as the title for the contact.
        if(this.mNameDisplayField != 32768 && c.mEmailAddresses != null) {
            s = c.mEmailAddresses[0].mAddress;
            if(!StringUtils.isEmpty(s)) {
                setInfoStringByFieldTag(32768);     // first email
                return;
            }
        }

        // no phone number, no email.  How bout a URL?
        if(c.mURLs != null){
            if(!StringUtils.isEmpty(c.mURLs[0].mURL)) {
                mDisplayInfoOffset = DataRecordReader.getStringOffset(mData, 7, 0);
                this.setDisplayLabelOffset(DataRecordReader.getStringOffset(mData, 7, 1));
                return;
            }
        }

        // Hmmm, OK - no phone, email, URL...how about a Street Address?
        if(c.mStreetAddresses != null){
            mDisplayInfoOffset = DataRecordReader.getStringOffset(mData, 12, 0);
            this.setDisplayLabelOffset(DataRecordReader.getStringOffset(mData, 12, 1));
        }
    }

    private final void makeDisplayNameStrings() {
        String displayFirst = "";
        String displayLast = "";
        String s = null;
        String lastName = this.getLastName();
        String firstName = this.getFirstName();
        String nickName = this.getNickName();
        mNameDisplayField = 0;

        // start with a name.
        if(lastName.length() > 0)
            displayLast = displayFirst = s = lastName;

        // if we have first name or nickname, add it to last name, if any (separated by ',')
        if(firstName.length() > 0 || (nickName != null && nickName.length() > 0)) {
            if(s != null) { // if we have last name:
                s = firstName;
                if(s == null || s.length() == 0){
                    mNameDisplayField = 8192;   // nickname
                    s =  nickName;
                }
                // as "first-name/nick-name (space) last-name (',') first-name/nick-name"
                String fusedString = s + ' ' + displayLast + ", " + s;
                int displayFirstLen = s.length() + 1 + displayLast.length();
                displayFirst = fusedString.substring(0, displayFirstLen);
                displayLast = fusedString.substring(s.length() + 1);
            }
            else {  // no last name, just show nickname or first name as first & last - normal case
                s = firstName;
                if(s == null || s.length() == 0){
                    mNameDisplayField = 8192;   // nickname
                    s =  nickName;
                }
                displayFirst = displayLast = s;
            }
        }
        if(s == null || s.length() == 0) {
            String company = this.getCompany();
            if(!StringUtils.isEmpty(company)) {
                mNameDisplayField = 16384;  // company
                displayFirst = displayLast = s = company;
            }
            else if(this.getEmailCount() > 0) {
                    String email = this.getEmailAddress(0);
                    if(!StringUtils.isEmpty(email)) {
                    mNameDisplayField = 32768;  // first email
                    displayFirst = displayLast = s = email;
                }
            }
        }
        if(s == null)
            displayFirst = displayLast = "";

        ContactDataRecordWriter writer = new ContactDataRecordWriter(this);
        writer.setDisplayNameFirst(displayFirst);
        writer.setDisplayNameLast(displayLast);
        writer.flush();
    }


    void makeDefaultInfoStrings() {
        // Check for all possible info fields, in priority order:
        int i;
        int n;
        mMatchField = 0;
        mMatchIndex = -1;
        mFlags &= ~kFlag_DisplayInfoTruncAtFront;
        // Show the first phone number in the contacts list, since this is the most common case.
        i = this.getPhoneCount();
        if(i > 0) {
            n = this.getPhoneNumberLength(0);
            if(n != 0) {
                this.setInfoStringByFieldTag(1048576);  // first phone
                mFlags |= kFlag_DisplayInfoTruncAtFront;
                return;
            }
        }

        // check for an email address, unless an email is shown as the title.
        if(this.mNameDisplayField != 32768) {
            i = this.getEmailCount();
            if(i > 0) {
                n = this.getEmailAddressLength(0);
                if(n != 0) {
                    this.setInfoStringByFieldTag(32768);    // first email
                    return;
                }
            }
        }

        // no phone number, no email.  How bout a URL?
        i = this.getURLCount();
        if(i > 0) {
            n = this.getURLAddressLength(0);
            if(n != 0) {
                mDisplayInfoOffset = DataRecordReader.getStringOffset(mData, 7, 0);
                this.setDisplayLabelOffset(DataRecordReader.getStringOffset(mData, 7, 1));
                return;
            }
        }

        // Hmmm, OK - no phone, email, URL...how about a Street Address?
        i = this.getAddressCount();
        if(i > 0) {
            mDisplayInfoOffset = DataRecordReader.getStringOffset(mData, 12, 0);
            this.setDisplayLabelOffset(DataRecordReader.getStringOffset(mData, 12, 1));
        }
        else {
            mDisplayInfoOffset = 0;
            this.setDisplayLabelOffset(0);
        }
    }

    /* getDeviceLastModified */
    public final int getDeviceLastModified()  { return DataRecordReader.getInt(mData, 0, 11); }

    /* getServiceLastModified */
    public final int getServiceLastModified() { return DataRecordReader.getInt(mData, 0, 10); }

    /* getCardLastModified */
    public final int getCardLastModified() { return DataRecordReader.getInt(mData, 0, 9); }


    /* getFlags */
    public final int getFlags() { return DataRecordReader.getInt(mData, 0, 8); }

    /* getDangerID */
    public final int getDangerID() { return DataRecordReader.getInt(mData, 0, 7); }

    /* getBirthDate */
    public final int getBirthDate() { return DataRecordReader.getInt(mData, 0, 6); }

    /* getBirthMonth */
    public final int getBirthMonth() { return DataRecordReader.getInt(mData, 0, 5); }

    /* getBirthYear */
    public final int getBirthYear() { return DataRecordReader.getInt(mData, 0, 4); }

    /* getIcon */
    public final int getIcon() { return DataRecordReader.getInt(mData, 0, 3); }

    /* getCustomIconData */
    public final byte[] getCustomIconData() { return DataRecordReader.getByteArray(mData, 1, 11); }

    public Bitmap getIcon(int size) {
        synchronized(this) {
            byte[] icon = this.getCustomIconData();
            // Custom icon data of two bytes or fewer is treated as absent.
            if(icon != null && icon.length > 2) {
                Bitmap jpeg;
                try {
                    jpeg = Bitmap.newFromJPEGData(icon);
                }
                catch(IOException ioe) {
                    ioe.printStackTrace();
                    return null;
                }
                Bitmap scaled;
                // Size 0 gives 64 pixels, 1 gives 32, and any other value 16.
                if(size == 0)
                    scaled = new Bitmap(64, 64);
                else if(size == 1)
                    scaled = new Bitmap(32, 32);
                else
                    scaled = new Bitmap(16, 16);
                scaled.copyScaled(jpeg);
                return new ImmutableBitmap(scaled);
            }
            // Stored icon numbers are one-based; 0 means no gallery icon and gives null.
            int iconNum = this.getIcon() - 1;
            return iconNum >= 0? IconGallery.getIcon(0, size, iconNum): null;
        }
    }

    public boolean getIconIsJPEG() {
        synchronized(this) {
            byte[] icon = this.getCustomIconData();
            if(icon != null && icon.length > 2) {
                return true;
            }
            return false;
        }
    }

    /* getCategoryID */
    public final int getCategoryID() { return mCategory; }
    /* readCategoryID */
    public final int readCategoryID() { return DataRecordReader.getInt(mData, 0, 2); }

    /* UID */
    public final int getUID() { return DataRecordReader.getInt(mData, 0, 1); }

    /* Note */
    public final String getNote() { return DataRecordReader.getString(mData, 1, 10); }

    /* CallingCardTagLine */
    public final String getCallingCardTagLine() { return DataRecordReader.getString(mData, 1, 9); }

    /* CallingCardNote */
    public final String getCallingCardNote() { return DataRecordReader.getString(mData, 1, 8); }

    /* DangerDomain */
    public final String getDangerDomain() { return DataRecordReader.getString(mData, 1, 7); }

    public final String getDangerName() { return DataRecordReader.getString(mData, 1, 6); }

    /* Title */
    public final String getTitle() { return DataRecordReader.getString(mData, 1, 5); }

    /* Company */
    public final String getCompany() { return DataRecordReader.getString(mData, 1, 4); }
    public final int getCompanyLength() { return DataRecordReader.getStringLength(mData, 1, 4); }

    /* Nickname */
    public final String getNickName() { return DataRecordReader.getString(mData, 1, 3); }
    public final int getNickNameLength() { return DataRecordReader.getStringLength(mData, 1, 3); }

    /* Middle Name */
    public final String getMiddleName() { return DataRecordReader.getString(mData, 1, 2); }

    /* Last Name */
    public final String getLastName() { return DataRecordReader.getString(mData, 1, 1); }
    public final int getLastNameLength() { return DataRecordReader.getStringLength(mData, 1, 1); }
    public final int getLastNameOffset() { return DataRecordReader.getStringOffset(mData, 1, 1); }

    /* First Name */
    public final String getFirstName() { return DataRecordReader.getString(mData, 1, 0); }
    public final int getFirstNameLength() { return DataRecordReader.getStringLength(mData, 1, 0); }
    public final int getFirstNameOffset() { return DataRecordReader.getStringOffset(mData, 1, 0); }


    public final int getEmailCount() { return DataRecordReader.countColumns(mData, 2); }
    public final int getEmailUID(int inIndex) { return DataRecordReader.getInt(mData, 2, inIndex); }
    public final String getEmailLabel(int inIndex) { return DataRecordReader.getInternString(mData, 3, (inIndex * 2) + 1); }
    public final String getEmailAddress(int inIndex) {
        return DataRecordReader.getString(mData, 3, (inIndex * 2)); }
    // added for efficiency's sake
    public final int getEmailAddressLength(int inIndex) {
        int offset = DataRecordReader.getStringOffset(mData, 3, (inIndex * 2));
        if(offset < 2) return 0; // in case of weird data
        return ByteArray.readShort(mData, offset - 2);
    }

    public final int getPhoneCount() { return DataRecordReader.countColumns(mData, 8); }
    public final int getPhoneUID(int inIndex) {
        return DataRecordReader.getInt(mData, 8, inIndex); }
    public final String getPhoneLabel(int inIndex) {
        return DataRecordReader.getInternString(mData, 9, (inIndex * 2) + 1); }
    public final String getPhoneNumber(int inIndex) {
        return DataRecordReader.getString(mData, 9, (inIndex * 2)); }
    // added for efficiency's sake
    public final int getPhoneNumberOffset(int inIndex) {
        return DataRecordReader.getStringOffset(mData, 9, (inIndex * 2)); }
    public final int getPhoneNumberLength(int inIndex) {
        int offset = this.getPhoneNumberOffset(inIndex);
        if(offset < 2) return 0;    // in case of weird data (?)
        return ByteArray.readShort(mData, offset - 2);
    }

    public final int getSMSRingToneFlags(int inIndex) {
        return DataRecordReader.getInt(mData, 10, (inIndex * 4) + 3); }
    public final int getSMSRingToneID(int inIndex) {
        return DataRecordReader.getInt(mData, 10, (inIndex * 4) + 2); }
    public final int getRingToneFlags(int inIndex) {
        return DataRecordReader.getInt(mData, 10, (inIndex * 4) + 1); }
    public final int getRingToneID(int inIndex) {
        return DataRecordReader.getInt(mData, 10, (inIndex * 4)); }

    public final int getIMCount() { return DataRecordReader.countColumns(mData, 4); }
    public final int getIMUID(int inIndex) { return DataRecordReader.getInt(mData, 4, inIndex); }
    public final String getIMLabel(int inIndex) { return DataRecordReader.getInternString(mData, 5, (inIndex * 2) + 1); }
    public final String getIMAccount(int inIndex) { return DataRecordReader.getString(mData, 5, (inIndex * 2)); }

    public final int getURLCount() { return DataRecordReader.countColumns(mData, 6); }
    public final int getURLUID(int inIndex) { return DataRecordReader.getInt(mData, 6, inIndex); }
    public final String getURLLabel(int inIndex) { return DataRecordReader.getInternString(mData, 7, (inIndex * 2) + 1); }
    public final String getURLAddress(int inIndex) { return DataRecordReader.getString(mData, 7, (inIndex * 2)); }
    // added for efficiency's sake
    public final int getURLAddressLength(int inIndex) {
        int offset = DataRecordReader.getStringOffset(mData, 7, (inIndex * 2));
        if(offset < 2) return 0; // in case of weird data
        return ByteArray.readShort(mData, offset - 2);
    }

    public final int getAddressCount() { return DataRecordReader.countColumns(mData, 11); }
    public final int getAddressUID(int inIndex) { return DataRecordReader.getInt(mData, 11, inIndex); }
    public final String getAddressLabel(int inIndex) { return DataRecordReader.getInternString(mData, 12, (inIndex * 6) + 1); }
    public final String getAddress(int inIndex) { return DataRecordReader.getString(mData, 12, (inIndex * 6)); }
    public final String getCity(int inIndex) { return DataRecordReader.getString(mData, 12, (inIndex * 6) + 2); }
    public final String getState(int inIndex) { return DataRecordReader.getString(mData, 12, (inIndex * 6) + 3); }
    public final String getZipCode(int inIndex) { return DataRecordReader.getString(mData, 12, (inIndex * 6) + 5); }
    public final String getCountry(int inIndex) { return DataRecordReader.getString(mData, 12, (inIndex * 6) + 4); }

    public final void dump() { this.getRecord().dump("i*i*i*i*i*ii*"); }

/*** OPTIONAL PRECOMPUTED ACCESSORS ***/
    public boolean isTrash() { return ((getFlags() & 4) != 0); }

    public boolean isSIM() {
        if(mCategory == -3)
            return true;
        return false;
    }

    public boolean isMine() { return ((getFlags() & 2) != 0); }
    public boolean hasCustomRingTone() { return ((mFlags & kFlag_HasCustomRingTone) != 0); }
    public boolean hasPhoneNumbers() { return ((mFlags & kFlag_HasPhoneNumber) != 0); }

    private final void calculatePhoneFlags() {
        // Both flags are cleared first so a record that lost phones or ring tones does not keep
        // stale bits.
        mFlags &= ~(kFlag_HasCustomRingTone | kFlag_HasPhoneNumber);
        // The ring tone ID for phone i is read from column 10 at i * 4.
        int count = getPhoneCount();
        if(count <= 0)
            return;
        mFlags |= kFlag_HasPhoneNumber;
        for(int i = 0; i < count; i++){
            if(getRingToneID(i) != 0) {
                mFlags |= kFlag_HasCustomRingTone;
                break;
            }
        }
    }

    public String[] getPhoneNumberAndLabel(int index) {
        final String[] ret = new String[2];

        synchronized(this) {
            ret[0] = getPhoneNumber(index);
            ret[1] = TranslationMap.getTranslation(TranslationMap.sLabels, getPhoneLabel(index));
        }

        if(ret[0] == null) ret[0] = "";
        if(ret[1] == null) ret[1] = "";

        return ret;
    }

    public String getFormattedName(int nameFormat)
    {
        // Bit 4 of nameFormat selects the nickname, used only when the title is the person's name
        // and not empty.
        if((nameFormat&4) != 0 &&
                mNameDisplayField == 0 && this.getDisplayNameFirst().length() > 0) {
            String nickName = this.getNickName();
            if(nickName.length() > 0) {
                String lastName = this.getLastName();
                if(lastName.length() == 0)
                    return nickName;
                // The low two bits choose order: 0 follows the list sort type, 1 puts the first
                // name first, and others put the last name first.
                if((nameFormat&3) == 0){
                    if(Contacts.mMe.mSortType == 0)
                        return nickName + ' ' + lastName;
                    else
                        return lastName + ", " + nickName;
                }
                else if((nameFormat&3) == 1)
                    return nickName + ' ' + lastName;
                else    // last name first
                    return lastName + ", " + nickName;
            }
        }
        // normal case - use sort type to determine first/last
        if((nameFormat&3) == 0){
            if(Contacts.mMe.mSortType == 0)
                return this.getDisplayNameFirst();
            else
                return this.getDisplayNameLast();
        }
        else if((nameFormat&3) == 1)
            return this.getDisplayNameFirst();
        else    // last name first
            return this.getDisplayNameLast();
    }

    /*
     * Comparable interface implementation
     */
    public int compareTo(Object inObject2)
    {
        ContactDataRecord d2 = (ContactDataRecord)inObject2;

        // Orders only by UID, so two records with the same UID compare equal.
        if (this.mUID < d2.mUID)
        {
            return -1;
        }
        else if (this.mUID > d2.mUID)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Checks whether this contact matches the search key and, if so, sets the
     * info strings to the matching property.
     */
    public boolean matchAndSetInfoStrings(DataFinder inFinder,
                                          byte[] inKeyUpperCase,
                                          boolean refining,
                                          boolean miniPhoneBookMode,
                                          boolean isKeyNumeric,
                                          String inKeyUpperCaseString)
    {
        // If not 'refining' the previous list contents, reset our mMatchField cache to 0.
        final int nextMatchField = (refining)? mMatchField: 0;
        if(!refining) mMatchIndex = -1;

        // always search first for the last match info string.
        long displayInfoString = this.findDisplayInfoString();
        // Rechecks the string already shown as info first, so a refined search keeps the same
        // match when it still fits.
        if(displayInfoString != 0) {
            switch(nextMatchField) {
                case 3:     // nickname
                case 4:     // middle name
                case 5:     // company
                    if(Contacts.sCollator.startsWith(mData, (int)displayInfoString,
                                                     (int)(displayInfoString>>32), inKeyUpperCaseString,
                                                     (Collator.PRIMARY | Collator.IDENTICAL))) {
                        return true;
                    }
                    break;
                case 6:     // email
                    if(Contacts.sCollator.contains(mData, (int)displayInfoString,
                                                   (int)(displayInfoString>>32), inKeyUpperCaseString,
                                                   (Collator.PRIMARY | Collator.IDENTICAL))) {
                        return true;
                    }
                    break;
                case 7:     // phone
                    // In mini phone book mode a numeric key is matched against dial characters
                    // only, so punctuation in the number is ignored.
                    if(miniPhoneBookMode && isKeyNumeric) {
                        if(PhoneUtils.filterStringForDial(new String(mData, (int)displayInfoString,
                                (int)(displayInfoString>>32))).indexOf(inKeyUpperCaseString) >= 0)
                            return true;
                    }
                    else if(Contacts.sCollator.contains(mData, (int)displayInfoString,
                                                       (int)(displayInfoString>>32), inKeyUpperCaseString,
                                                       (Collator.PRIMARY | Collator.IDENTICAL))) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        switch(nextMatchField) {
            default: {
                // first see if we have a display name match
                long displayNameFirst = this.findDisplayNameFirst();
                if(Contacts.sCollator.startsWith(mData, (int)displayNameFirst,
                                                 (int)(displayNameFirst>>32), inKeyUpperCaseString,
                                                 (Collator.PRIMARY | Collator.IDENTICAL))) {
                    // in this case, it is what we are(were) already displaying in the Contact List.
                    // don't bother re-setting.
                    if(!refining)
                        makeDefaultInfoStrings();
                    mMatchField = 1;
                    return true;
                }
            }
            // No break ends the cases from here on, so a search resumes at the field after the
            // last match and falls through every later field in order; the default case starts at
            // the display first name and falls into case 2.
            case 2: {
                // ... and the same w/ last name...
                long displayNameLast = this.findDisplayNameLast();
                if(Contacts.sCollator.startsWith(mData, (int)displayNameLast,
                                                 (int)(displayNameLast>>32), inKeyUpperCaseString,
                                                 (Collator.PRIMARY | Collator.IDENTICAL))) {
                    // in this case, it is what we are(were) already displaying in the Contact List.
                    // don't bother re-setting.
                    if(!refining) makeDefaultInfoStrings();
                    mMatchField = 2;
                    return true;
                }
                // see if we have a nickname match
                if(mNameDisplayField != 8192) { // if we aren't lkg at a nickname as title...
                    // The nickname is skipped when it is already the title.
                    if(DataRecordReader.findString(mData, Contacts.sCollator, inFinder,
                                                inKeyUpperCase, 1, 3, 32770)) {
                        mDisplayInfoOffset = this.getMatchFieldOffset(8192);
                        this.setDisplayLabelOffset(this.getLabelOffset(8192));
                        mMatchField = 3;
                        return true;
                    }
                }
            }
            case 3: {
                if(!miniPhoneBookMode) {
                    // see if we have a Middle Name match. If so, set the label & offset to it.
                    if(mNameDisplayField != kField_MiddleName) {
                        if(DataRecordReader.findString(mData, Contacts.sCollator, inFinder,
                                                    inKeyUpperCase, 1, 2, 32770)) {
                            mDisplayInfoOffset = DataRecordReader.getStringOffset(mData, 1, 2);
                            this.setDisplayLabelOffset(kLabel_MiddleName);
                            mMatchField = 4;
                            return true;
                        }
                    }
                }
            }
            case 4: {
                // see if we have a Company Name match. If so, set the label & offset to it.
                if(!miniPhoneBookMode) {
                    if(mNameDisplayField != 16384) { // if we aren't lkg at company as title...
                        if(DataRecordReader.findString(mData, Contacts.sCollator, inFinder,
                                                    inKeyUpperCase, 1, 4, 32770)) {
                            mDisplayInfoOffset = this.getMatchFieldOffset(16384);
                            this.setDisplayLabelOffset(this.getLabelOffset(16384));
                            mMatchField = 5;
                            return true;
                        }
                    }
                }
            }
            case 5: {
                // start the email search from the first address
                mMatchIndex = -1;
            }
            case 6: {
                if(!miniPhoneBookMode) {
                    // Try scanning the emails for a whiff of our keyword
                    int emailCount = this.getEmailCount();
                    // Starts one column pair before the next email to test, since the loop adds 2
                    // first; mMatchIndex -1 gives -2, so the first test reads column 0.
                    int colOffset = mMatchIndex*2; // 0-based offset for column (two entries per item)
                    int fieldTag = 16384;   // one step below the first email tag (32768)
                    // Shifts the tag once per email already passed: with mMatchIndex -1 the loop
                    // never runs and the tag stays 16384; with mMatchIndex 1 it shifts twice to
                    // 65536, and the next step below gives 131072 for email 2.
                    for(int i = 0; i <= mMatchIndex; i++) {
                        fieldTag <<= 1;
                    }
                    for(int i = mMatchIndex+1; i < emailCount; i++) {
                        colOffset += 2;
                        fieldTag <<= 1;   // tag of email i
                        if(DataRecordReader.findString(mData, inFinder, inKeyUpperCase,
                                                    3, colOffset, 32769)) {
                            // if we are not displaying this email address as the title,
                            // show it as the info string
                            if(mNameDisplayField != 32768 || i > 0) {
                                // double-secret magical "trunc at front" scheme
                                mFlags &= ~kFlag_DisplayInfoTruncAtFront;
                                mDisplayInfoOffset = this.getMatchFieldOffset(fieldTag);
                                this.setDisplayLabelOffset(this.getLabelOffset(fieldTag));
                            }
                            mMatchField = 6;
                            mMatchIndex = i;
                            return true;
                        }
                    }
                }
                // Leaving the email scan resets the index so the phone scan starts at phone 0.
                mMatchIndex = -1;
                break;
            }
            case 7:
                break;
        }

        // look for matches in phone numbers
        int phoneCount = this.getPhoneCount();
        // Same stepping as the email scan: phone i gets tag 1048576 << i, so phone 9 is 536870912,
        // the last tag getMatchFieldOffset maps.
        int fieldTag = 524288;  // one step below the first phone tag (1048576)
        // On a new search, case 6 has already reset mMatchIndex to -1, so the phone scan starts at
        // phone 0; a resumed phone search (case 7) skips phones up to the last match.
        for(int i = 0; i <= mMatchIndex; i++) {
            fieldTag <<= 1;
        }
        int colOffset = mMatchIndex*2; // 0-based offset for column (two entries per item)
        for(int i = mMatchIndex+1; i < phoneCount; i++) {
            colOffset += 2;
            fieldTag <<= 1;   // tag of phone i
            boolean match;
            if(miniPhoneBookMode && isKeyNumeric) {
                String phnumString = DataRecordReader.getString(mData, 9, colOffset);
                match = (PhoneUtils.filterStringForDial(phnumString).indexOf(inKeyUpperCaseString) >= 0);
            }
            else {
                match = DataRecordReader.findString(mData, inFinder, inKeyUpperCase, 9,
                        colOffset, 32769);
            }
            if(match) {
                // double-secret magical "trunc at front" scheme
                mFlags &= ~kFlag_DisplayInfoTruncAtFront;
                mDisplayInfoOffset = this.getMatchFieldOffset(fieldTag);
                this.setDisplayLabelOffset(this.getLabelOffset(fieldTag));
                mMatchField = 7;
                mMatchIndex = i;
                return true;
            }
        }
        // No match clears the cached search position so the next search starts over.
        mMatchField = 0;
        mMatchIndex = -1;
        return false;
    }

    public String getStringAtOffset(final int offset) {
        int count = ByteArray.readShort(mData, offset - 2);
        return new String(mData, offset, count);
    }

    public int getStrLenAtOffset(int offset) {
        if(offset == 0)
            return 0;
        return ByteArray.readShort(mData, offset - 2);
    }

    public int getMatchFieldOffset(final int fieldTag) {
        // convert matching field to string offset
        switch(fieldTag) {
            case 2048:          // display first name
                return this.mDisplayFirstOffset;
            case 4096:          // display last name
                return this.mDisplayLastOffset;
            case 8192:          // nickname
                return DataRecordReader.getStringOffset(mData, 1, 3);
            case 16384:         // company
                return DataRecordReader.getStringOffset(mData, 1, 4);
            case 32768:         // emails 0-4
                return DataRecordReader.getStringOffset(mData, 3, 0);
            case 65536:
                return DataRecordReader.getStringOffset(mData, 3, 2);
            case 131072:
                return DataRecordReader.getStringOffset(mData, 3, 4);
            case 262144:
                return DataRecordReader.getStringOffset(mData, 3, 6);
            case 524288:
                return DataRecordReader.getStringOffset(mData, 3, 8);
            case 1048576:       // phones 0-9
                return DataRecordReader.getStringOffset(mData, 9, 0);
            case 2097152:
                return DataRecordReader.getStringOffset(mData, 9, 2);
            case 4194304:
                return DataRecordReader.getStringOffset(mData, 9, 4);
            case 8388608:
                return DataRecordReader.getStringOffset(mData, 9, 6);
            case 16777216:
                return DataRecordReader.getStringOffset(mData, 9, 8);
            case 33554432:
                return DataRecordReader.getStringOffset(mData, 9, 10);
            case 67108864:
                return DataRecordReader.getStringOffset(mData, 9, 12);
            case 134217728:
                return DataRecordReader.getStringOffset(mData, 9, 14);
            case 268435456:
                return DataRecordReader.getStringOffset(mData, 9, 16);
            case 536870912:
                return DataRecordReader.getStringOffset(mData, 9, 18);
            default:
                break;
        }
        return 0;
    }

    public int getLabelOffset(final int fieldTag) {
        // convert matching field to offset in the label column
        switch(fieldTag) {
            case 8192:          // nickname
                return kLabel_Nickname;
            case 16384:         // company
                return kLabel_Company;
            case 32768:         // emails 0-4
                return DataRecordReader.getStringOffset(mData, 3, 1);
            case 65536:
                return DataRecordReader.getStringOffset(mData, 3, 3);
            case 131072:
                return DataRecordReader.getStringOffset(mData, 3, 5);
            case 262144:
                return DataRecordReader.getStringOffset(mData, 3, 7);
            case 524288:
                return DataRecordReader.getStringOffset(mData, 3, 9);
            case 1048576:       // phones 0-9
                return DataRecordReader.getStringOffset(mData, 9, 1);
            case 2097152:
                return DataRecordReader.getStringOffset(mData, 9, 3);
            case 4194304:
                return DataRecordReader.getStringOffset(mData, 9, 5);
            case 8388608:
                return DataRecordReader.getStringOffset(mData, 9, 7);
            case 16777216:
                return DataRecordReader.getStringOffset(mData, 9, 9);
            case 33554432:
                return DataRecordReader.getStringOffset(mData, 9, 11);
            case 67108864:
                return DataRecordReader.getStringOffset(mData, 9, 13);
            case 134217728:
                return DataRecordReader.getStringOffset(mData, 9, 15);
            case 268435456:
                return DataRecordReader.getStringOffset(mData, 9, 17);
            case 536870912:
                return DataRecordReader.getStringOffset(mData, 9, 19);
            default:
            case 2048:          // display first name
            case 4096:          // display last name
                return 0;
        }
    }

    /**
     * return an array of two strings - match field and label
     * @param fieldTag field tag bits
     * @return String[2]: the match field at index 0, and it's label, at index 1.
     * Never null. If there is no match for the given tag, both strings are empty.
     */
    public String[] getMatchFieldAndLabel(int fieldTag) {
        final String[] ret = new String[2];
        // Bits are tested phones before emails, so a tag holding both returns the phone.
        if((fieldTag & 0x800) != 0) {
            ret[0] = this.getFirstName();   // label not used
        }
        else if((fieldTag & 0x1000) != 0) {
            ret[0] = this.getLastName(); // label not used
        }
        else if((fieldTag & 0x2000) != 0) {
            ret[0] = this.getNickName();
        }
        else if((fieldTag & 0x4000) != 0) {
            ret[0] = this.getCompany();
        }
        else if((fieldTag & 0x100000) != 0) {
            ret[0] = this.getPhoneNumber(0); ret[1] = this.getPhoneLabel(0);
        }
        else if((fieldTag & 0x200000) != 0) {
            ret[0] = this.getPhoneNumber(1); ret[1] = this.getPhoneLabel(1);
        }
        else if((fieldTag & 0x400000) != 0) {
            ret[0] = this.getPhoneNumber(2); ret[1] = this.getPhoneLabel(2);
        }
        else if((fieldTag & 0x800000) != 0) {
            ret[0] = this.getPhoneNumber(3); ret[1] = this.getPhoneLabel(3);
        }
        else if((fieldTag & 0x1000000) != 0) {
            ret[0] = this.getPhoneNumber(4); ret[1] = this.getPhoneLabel(4);
        }
        else if((fieldTag & 0x2000000) != 0) {
            ret[0] = this.getPhoneNumber(5); ret[1] = this.getPhoneLabel(5);
        }
        else if((fieldTag & 0x4000000) != 0) {
            ret[0] = this.getPhoneNumber(6); ret[1] = this.getPhoneLabel(6);
        }
        else if((fieldTag & 0x8000000) != 0) {
            ret[0] = this.getPhoneNumber(7); ret[1] = this.getPhoneLabel(7);
        }
        else if((fieldTag & 0x10000000) != 0) {
            ret[0] = this.getPhoneNumber(8); ret[1] = this.getPhoneLabel(8);
        }
        else if((fieldTag & 0x20000000) != 0) {
            ret[0] = this.getPhoneNumber(9); ret[1] = this.getPhoneLabel(9);
        }
        else if((fieldTag & 0x8000) != 0) {
            ret[0] = this.getEmailAddress(0); ret[1] = this.getEmailLabel(0);
        }
        else if((fieldTag & 0x10000) != 0) {
            ret[0] = this.getEmailAddress(1); ret[1] = this.getEmailLabel(1);
        }
        else if((fieldTag & 0x20000) != 0) {
            ret[0] = this.getEmailAddress(2); ret[1] = this.getEmailLabel(2);
        }
        else if((fieldTag & 0x40000) != 0) {
            ret[0] = this.getEmailAddress(3); ret[1] = this.getEmailLabel(3);
        }
        else if((fieldTag & 0x80000) != 0) {
            ret[0] = this.getEmailAddress(4); ret[1] = this.getEmailLabel(4);
        }

        // Only the label is translated; name and company tags leave it null, which becomes "".
        ret[1] = TranslationMap.getTranslation(TranslationMap.sLabels, ret[1]);
        if(ret[0] == null) ret[0] = "";
        if(ret[1] == null) ret[1] = "";
        return ret;
    }


    // MEMBER FUNCTIONS UNIQUE TO ContactDataRecord
    final void setInfoStringByFieldTag(int tag) {
        // don't change the info strings if the new string is the display first/last name
        // or the field already shown as the title.
        if(tag != 0 && (tag & 0x800) == 0 &&
                (tag & 0x1000) == 0 &&
                (tag & mNameDisplayField) == 0){
            // isolate the lowest set bit of the tag
            int relevantField = tag ^ (tag & (tag - 1));
            mDisplayInfoOffset = this.getMatchFieldOffset(relevantField);
            this.setDisplayLabelOffset(this.getLabelOffset(relevantField));
        }
        else
            this.makeDefaultInfoStrings();
    }

    /**
     * convert a phone or email field tag to its 0-based index
     * @return the 0-based index of the phone/email from this contact, or 0 if the
     * tag is not a phone or email field.
     */
    public int convertMatchFieldToIndex(int tag) {
        // phones first, then emails
        if((tag & 0x100000) != 0 )
            return 0;
        else if((tag & 0x200000) != 0)
            return 1;
        else if((tag & 0x400000) != 0)
            return 2;
        else if((tag & 0x800000) != 0)
            return 3;
        else if((tag & 0x1000000) != 0)
            return 4;
        else if((tag & 0x2000000) != 0)
            return 5;
        else if((tag & 0x4000000) != 0)
            return 6;
        else if((tag & 0x8000000) != 0)
            return 7;
        else if((tag & 0x10000000) != 0)
            return 8;
        else if((tag & 0x20000000) != 0)
            return 9;
        else if((tag & 0x8000) != 0)
            return 0;
        else if((tag & 0x10000) != 0)
            return 1;
        else if((tag & 0x20000) != 0)
            return 2;
        else if((tag & 0x40000) != 0)
            return 3;
        else if((tag & 0x80000) != 0)
            return 4;
        return 0;
    }

    private final void initFields() {
        // -1 marks a record not yet tied to a database index.
        mIndex = -1;
        mNameDisplayField = 0;
        mMatchField = 0;
        mMatchIndex = -1;
    }

    public ContactDataRecord() {
        initFields();
    }

    public ContactDataRecord(int index) {
        initFields();
        mIndex = index;
        // The index is set before the data so the caches can report it in messages.
        mData = Contacts.mMe.mContactsDB.getRecordData(index);
        initializeCaches();
    }

    public ContactDataRecord(byte[] inData) {
        initFields();
        mData = inData;
        initializeCaches();
    }
}
