/*
 * Wraps one note as a two-row DataRecord, with ints in row 0 and the body text in row 1, and
 * mirrors it into a DataStore shared by every record. Each setter writes its column and then
 * pushes the whole record's bytes to the store, but only once the note has a store index from
 * AddToDataStore or the index constructor. The sync methods fill the inherited UID and
 * modification fields and copy them into the record. The stream methods write and read the body,
 * user modification time, category and flags in one fixed order after the superclass data. The app
 * flags live only in memory.
 */
package apps.notes;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.internal.Date;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;

import java.io.IOException;

public class NoteRecord extends SyncObject implements Storable {
    /**
     * Cell coordinates into mRecord: row 0 holds six ints at these columns, row 1 column 0 holds
     * the body, and kCount_Rows sizes the record.
     */
    static final int kRow_BaseInts = 0;
    static final int kCol_Flags = 0, kCol_Category = 1, kCol_UserLastMod = 2,
        kCol_ServiceLastMod = 3, kCol_DeviceLastMod = 4, kCol_UID = 5;
    static final int kRow_Body = 1, kCol_Body = 0, kCount_Rows = 2;
    /**
     * Static store shared by all notes; it has to be assigned before any store write, add or
     * removal runs.
     */
    static DataStore mDataStore;

    DataRecord mRecord;
    /**
     * mIndex is -1 until the record is added to the store and again after removal; mAppFlags holds
     * the kAppFlag bits.
     */
    int mIndex = -1, mAppFlags;
    NoteView mNoteView;

    /**
     * The trash bit lives in the stored flags column while the kAppFlag bits live in mAppFlags, so
     * both can use bit 0 without clashing.
     */
    static final int kFlag_IsInTrash		= (1 << 0);
    static final int kAppFlag_IsOpen		= (1 << 0);
    static final int kAppFlag_NeedsUpdate	= (1 << 1);
    static final int kAppFlag_PendingSave	= (1 << 2);


// Storable methods....................

    public void update (SyncObject inObject)
    {
        // Adopts the incoming note's DataRecord object itself rather than copying its values. It
        // then writes that record to this note's store slot and marks the note so NoteView.paint
        // reloads text, title and date. Any exception, including a cast failure, is swallowed.
        try
        {
            super.update (inObject);
            NoteRecord note = (NoteRecord)inObject;
            mRecord = note.mRecord;
            UpdateDataStore ();
            NeedsUpdate (true);
        } catch (Exception e)
        {

        }
    }

    public void updateUID (int inUID)
    {
        UID (inUID);
    }

    public void updateServiceLastMod (int inServiceLastMod)
    {
        ServiceLastMod (inServiceLastMod);
    }

    public int getClassID ()
    {
        return 33;
    }

    public int getClassVersion ()
    {
        return Notes.mProtocolVersion;
    }

    public void writeToStream (ObjectOutputStream s) throws IOException
    {
        int noteVersion = Notes.mProtocolVersion;

        // readFromStream reads these four values back in the same order, so the two methods must
        // change together.
        super.writeToStream (s);
        s.writeString (Body ());
        s.writeInt (UserLastMod ());
        s.writeInt (Category ());
        s.writeInt (Flags ());
    }

    public void readFromStream (ObjectInputStream s, int version) throws IOException, ObjectFormatException
    {
        int noteVersion = Notes.mProtocolVersion;

        super.readFromStream (s, version);

        // The superclass read fills the inherited fields; these calls copy them into the record
        // columns and the store.
        UID (mUID);
        DeviceLastMod(mDeviceLastMod);
        ServiceLastMod(mServiceLastMod);

        Body (s.readString ());
        UserLastMod (s.readInt ());
        Category (s.readInt ());
        Flags (s.readInt ());
    }

// Store accessors....................
    void UID (int inValue)
    {
        mUID = inValue;
        mRecord.putInt (kRow_BaseInts, kCol_UID, inValue);
        UpdateDataStore ();
    }

    int UID ()
    {
        // Reads the record column, not mUID; the two agree as long as changes go through the
        // setter.
        return mRecord.getInt (kRow_BaseInts, kCol_UID);
    }

    void DeviceLastMod (int inValue)
    {
        mDeviceLastMod = inValue;
        mRecord.putInt (kRow_BaseInts, kCol_DeviceLastMod, inValue);
        UpdateDataStore ();
    }

    int DeviceLastMod ()
    {
        return mRecord.getInt (kRow_BaseInts, kCol_DeviceLastMod);
    }

    void ServiceLastMod (int inValue)
    {
        mServiceLastMod = inValue;
        mRecord.putInt (kRow_BaseInts, kCol_ServiceLastMod, inValue);
        UpdateDataStore ();
    }

    int ServiceLastMod ()
    {
        return mRecord.getInt (kRow_BaseInts, kCol_ServiceLastMod);
    }

    void UserLastMod (int inValue)
    {
        // Unlike the UID and service and device setters, this one and those below update only the
        // record column, not an inherited field.
        mRecord.putInt (kRow_BaseInts, kCol_UserLastMod, inValue);
        UpdateDataStore ();
    }

    int UserLastMod ()
    {
        return mRecord.getInt (kRow_BaseInts, kCol_UserLastMod);
    }

    void Category (int inValue)
    {
        mRecord.putInt (kRow_BaseInts, kCol_Category, inValue);
        UpdateDataStore ();
    }

    int Category ()
    {
        return mRecord.getInt (kRow_BaseInts, kCol_Category);
    }

    void Flags (int inValue)
    {
        mRecord.putInt (kRow_BaseInts, kCol_Flags, inValue);
        UpdateDataStore ();
    }

    int Flags ()
    {
        return mRecord.getInt (kRow_BaseInts, kCol_Flags);
    }

    void Body (String inValue)
    {
        mRecord.putString (kRow_Body, kCol_Body, inValue);
        UpdateDataStore ();
    }

    String Body ()
    {
        // A missing body cell reads as an empty string, so callers can compare and hash without a
        // null check.
        String s = mRecord.getString (kRow_Body, kCol_Body);
        if (s != null)
            return s;

        return "";
    }

    public void touchDeviceMod ()
    {
        // The superclass updates mDeviceLastMod; copying it here keeps the record column in step.
        super.touchDeviceMod ();
        DeviceLastMod (mDeviceLastMod);
    }

    /**
     * Stamps both the device time and the user time, the latter from the current GMT Unix time.
     * GetModDate turns that value back into a Date.
     */
    public final void Touch ()
    {
        touchDeviceMod ();
        UserLastMod (new Date ().getUnixTimeGMT ());
        UpdateDataStore ();
    }

    public Date GetModDate ()
    {
        return new Date (UserLastMod ());
    }


// Flags......................................
// Note state.................................
    final void InTrash (boolean inValue)
    {
        // Read-modify-write of the stored flags: for example, 0b110 with true becomes 0b111, and
        // with false stays 0b110. Other bits are left alone.
        int flags = Flags ();

        if (inValue)
            flags |= kFlag_IsInTrash;
        else
            flags &= ~kFlag_IsInTrash;

        Flags (flags);
    }

    final boolean InTrash ()
    {
        if ((Flags () & kFlag_IsInTrash) != 0)
            return true;

        return false;
    }

// App specific...............................
    final void IsOpen (boolean inValue)
    {
        // App flags change only the in-memory field and never reach the store.
        if (inValue)
            mAppFlags |= kAppFlag_IsOpen;
        else
            mAppFlags &= ~kAppFlag_IsOpen;
    }

    final boolean IsOpen ()
    {
        if ((mAppFlags & kAppFlag_IsOpen) != 0)
            return true;

        return false;
    }

    final void NeedsUpdate (boolean inValue)
    {
        if (inValue)
            mAppFlags |= kAppFlag_NeedsUpdate;
        else
            mAppFlags &= ~kAppFlag_NeedsUpdate;
    }

    final boolean NeedsUpdate ()
    {
        if ((mAppFlags & kAppFlag_NeedsUpdate) != 0)
            return true;

        return false;
    }

    final void IsPendingSave (boolean inValue)
    {
        if (inValue)
            mAppFlags |= kAppFlag_PendingSave;
        else
            mAppFlags &= ~kAppFlag_PendingSave;
    }

    final boolean IsPendingSave ()
    {
        if ((mAppFlags & kAppFlag_PendingSave) != 0)
            return true;

        return false;
    }

    void AddToDataStore ()
    {
        // Stores the current bytes keyed with mUID and keeps the returned index for later writes
        // and removal.
        mIndex = mDataStore.addRecord (mRecord.mData, 0,
            mUID);
    }

    void RemoveFromDataStore ()
    {
        // Resetting to -1 stops later setters from writing to a removed slot, and a second call
        // does nothing.
        if (mIndex != -1)
        {
            mDataStore.removeRecord (mIndex);
            mIndex = -1;
        }
    }

    void UpdateDataStore ()
    {
        if (mIndex != -1)
            mDataStore.setRecordData (mIndex, mRecord.mData);
    }


// Constructors...........................
    public NoteRecord ()
    {
        // mIndex is still -1 here, so these setters fill the new record without touching the store
        // until AddToDataStore runs.
        mRecord = new DataRecord (kCount_Rows);

        UID (mUID);
        Body ("");
        Touch ();
    }

    public NoteRecord (int inIndex, byte [] inData)
    {
        // Rebuilds a note from stored bytes and loads the inherited sync fields from its columns,
        // the reverse of the three sync setters.
        mIndex = inIndex;
        mRecord = new DataRecord (inData, kCount_Rows);
        mUID = UID ();
        mDeviceLastMod = DeviceLastMod ();
        mServiceLastMod = ServiceLastMod ();
    }
}
