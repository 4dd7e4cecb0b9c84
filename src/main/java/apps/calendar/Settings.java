/*
 * Keeps the calendar's user settings in one static record of two rows, backed by record 0 of a
 * named data store. The first row holds the ring tone ID and filter flags. The second holds the
 * event length mode, default duration, default reminder and core hours. Init must run before any
 * accessor, since every getter and setter reads or writes mRecord. The ring tone is kept twice: as
 * an object in mReminderRingTone and as two ints in the record. SendUpdate serializes these fields
 * into a transaction for the service, and readFromStream parses the same layout back through the
 * setters.
 */
package apps.calendar;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.audio.RingToneObject;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Settings implements CalendarEvents, Resources {

    /**
     * Command code written both as the first int of the update payload and into the transaction's
     * command field.
     */
    static final public int NETWORK_EVENT_UPDATE_SETTINGS   = 2000;

    /**
     * The accessors change this record in place; its data is the data store's record 0, which the
     * store keeps.
     */
    static DataRecord           mRecord;
    /**
     * Assigned at the end of Init, whether the store was found or newly created.
     */
    static DataStore            mDataStore;
    /**
     * Held alongside the record's ring tone columns; GetReminderRingTone returns this object, not
     * one rebuilt from the record, so the two can differ when a null tone is set.
     */
    static RingToneObject       mReminderRingTone;

    static final String         kStr_CalendarSettingsDataStoreName = "Settings";

    /**
     * Row and column indices into mRecord; they define the stored layout, so changing them makes
     * existing store data read from the wrong cells.
     */
    static final int            kRow_RingTone               = 0;
    static final int            kCol_RingToneID             = 0;  // int
    static final int            kCol_RingToneFilter         = 1;  // int

    static final int            kRow_TimeSettings           = 1;
    static final int            kCol_EventLengthSpecifier   = 0;  // int 32
    static final int            kCol_DefaultDuration        = 1;  // int 32
    static final int            kCol_DefaultReminder        = 2;  // int 32
    static final int            kCol_CoreHours              = 3;  // int 32

    /**
     * Row count given to the DataRecord constructor; it must cover every kRow_ value above.
     */
    static final int            kCount_Rows                 = 2;

    /**
     * The only two values the event length column accepts: events created with an explicit end
     * time, or with a duration.
     */
    static final public int kSettings_EndTime   = 0;
    static final public int kSettings_Duration  = 1;

    ////////////////////////////////////////////////
    //
    // One-time Initialization
    //
    ////////////////////////////////////////////////

    public static void Init ()
    {
        // A fresh record is built on each call; when the store exists its data is replaced by
        // stored record 0, so this row count only shapes the defaults branch.
        mRecord = new DataRecord (kCount_Rows);
        DataStore theDataStore = DataStore.findDataStore( kStr_CalendarSettingsDataStoreName );

        // No store yet, so create one and seed it with defaults; once it exists, later calls take
        // the else branch and load record 0.
        if (theDataStore == null) {

            System.err.println( "Calendar: no Settings datastore" );

            theDataStore = DataStore.createDataStore( kStr_CalendarSettingsDataStoreName, false, false );

            // default reminder ring tone
            mReminderRingTone = new RingToneObject( 1879048409 );

            mRecord.putInt( kRow_RingTone, kCol_RingToneID,     mReminderRingTone.getID() );
            mRecord.putInt( kRow_RingTone, kCol_RingToneFilter, mReminderRingTone.getFilterFlags() );

            // Defaults, times in seconds: duration mode, a 3600 second (one hour) default
            // duration, a 900 second (15 minute) reminder, and a core hours value of 9.
            mRecord.putInt( kRow_TimeSettings, kCol_EventLengthSpecifier,   kSettings_Duration );
            mRecord.putInt( kRow_TimeSettings, kCol_DefaultDuration,        3600 );
            mRecord.putInt( kRow_TimeSettings, kCol_DefaultReminder,        900 );
            mRecord.putInt( kRow_TimeSettings, kCol_CoreHours,              9 );

            // The record's data becomes the store's first record, which the else branch reads back
            // as index 0.
            theDataStore.addRecord( mRecord.mData );

        } else {

            // Relies on record 0 existing, which the seeding branch above guarantees for a store
            // created here.
            mRecord.mData = theDataStore.getRecordData( 0 );

            // Rebuilds the ring tone object from the stored ID and filter flags so the getter
            // agrees with the record.
            mReminderRingTone = new RingToneObject( mRecord.getInt( kRow_RingTone, kCol_RingToneID),
                                                    mRecord.getInt( kRow_RingTone, kCol_RingToneFilter)
                                                    );
        }

        mDataStore = theDataStore;
    }

    ////////////////////////////////////////////////
    //
    // Setting Accessors
    //
    ////////////////////////////////////////////////

    public static void SetReminderRingTone (RingToneObject inRingTone)
    {
        // A null tone is kept as the object, so GetReminderRingTone can return null while the
        // record holds the default ID and flags.
        mReminderRingTone = inRingTone;
        // without a ring tone, store the default ring tone ID and filter flags
        mRecord.putInt( kRow_RingTone, kCol_RingToneID,     inRingTone != null ? inRingTone.getID() : 1879048409 );
        mRecord.putInt( kRow_RingTone, kCol_RingToneFilter, inRingTone != null ? inRingTone.getFilterFlags() : 7 );
    }

    public static void SetEventLengthSpecifier (int inValue)
    {
        // Only the two kSettings_ values are stored; any other value is logged and the previous
        // value stays in the record.
        switch (inValue) {
            case kSettings_EndTime:
            case kSettings_Duration:
                mRecord.putInt( kRow_TimeSettings, kCol_EventLengthSpecifier, inValue );
                break;
            default:
                System.err.println( "SetEventLengthSpecifier: invalid value=" + inValue );
                break;
        }
    }

    /**
     * Value in seconds, as the settings window splits it into hours and minutes; no range check is
     * made.
     */
    public static void SetDefaultDuration (int inValue)
    {
        mRecord.putInt( kRow_TimeSettings, kCol_DefaultDuration, inValue );
    }

    /**
     * Value in seconds; the settings window shows it as minutes, hours or days.
     */
    public static void SetDefaultReminder (int inValue)
    {
        mRecord.putInt( kRow_TimeSettings, kCol_DefaultReminder, inValue );
    }

    /**
     * Stored as given, but SendUpdate writes it as a short, so only values in the short range keep
     * their value on the wire.
     */
    public static void SetCoreHours (int inValue)
    {
        mRecord.putInt( kRow_TimeSettings, kCol_CoreHours, inValue );
    }

    public static RingToneObject GetReminderRingTone ()
    {
        return mReminderRingTone;
    }

    public static int GetEventLengthSpecifier ()    // kSettings_EndTime or kSettings_Duration
    {
        return mRecord.getInt( kRow_TimeSettings, kCol_EventLengthSpecifier );
    }

    public static int GetDefaultDuration ()
    {
        return mRecord.getInt( kRow_TimeSettings, kCol_DefaultDuration );
    }

    public static int GetDefaultReminder ()
    {
        return mRecord.getInt( kRow_TimeSettings, kCol_DefaultReminder );
    }

    public static int GetCoreHours ()
    {
        return mRecord.getInt( kRow_TimeSettings, kCol_CoreHours );
    }

    ////////////////////////////////////////////////
    //
    // Update Network
    //
    ////////////////////////////////////////////////

    public static void SendUpdate ()
    {
        // Any failure while building or sending is caught and printed here, so callers never see
        // an exception and nothing is retried.
        try {
            CalendarTransaction transaction = new CalendarTransaction();

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // Payload order, which readFromStream mirrors from the ring tone ID onward: command
            // int, ring tone ID int, filter flags int, length mode short, duration int, reminder
            // int, core hours short.
            ObjectOutputStream o = new ObjectOutputStream( byteStream );

            o.writeInt     (NETWORK_EVENT_UPDATE_SETTINGS);
            // The ring tone is taken from the record, which holds the default when it was set to
            // null.
            o.writeInt     (mRecord.getInt( kRow_RingTone, kCol_RingToneID ));
            o.writeInt     (mRecord.getInt( kRow_RingTone, kCol_RingToneFilter ));
            // Length mode and core hours are narrowed to short; the other fields stay int.
            o.writeShort   ((short) GetEventLengthSpecifier());
            o.writeInt     (GetDefaultDuration());
            o.writeInt     (GetDefaultReminder());
            o.writeShort   ((short) GetCoreHours());

            // The command code travels both in this field and as the first int of the bytes.
            transaction.mCommand = NETWORK_EVENT_UPDATE_SETTINGS;
            transaction.mBytes = byteStream.toByteArray();

            System.out.println( "Calendar: sending " + "NETWORK_EVENT_UPDATE_SETTINGS" );

            Service.send( transaction );

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    ////////////////////////////////////////////////
    //
    // readFromStream
    //
    ////////////////////////////////////////////////

    public static void readFromStream (ObjectInputStream inStream, int inVersion)
    throws IOException, ObjectFormatException
    {
        // Argument order is ID then filter flags, matching the write order in SendUpdate. The ring
        // tone is set through the setter, so the ring tone columns of mRecord are updated too.
        SetReminderRingTone( new RingToneObject( inStream.readInt(),
                                                 inStream.readInt()
                                               ) );

        // readShort widens to int; an unknown length mode is rejected and logged by the setter,
        // yet the remaining fields are still read, so the stream position stays aligned.
        SetEventLengthSpecifier( inStream.readShort() );
        SetDefaultDuration( inStream.readInt() );
        SetDefaultReminder( inStream.readInt() );
        // Nothing is read after core hours, so the stream must follow exactly the SendUpdate
        // order; inVersion is not consulted.
        SetCoreHours( inStream.readShort() );
    }
}
