/*
 * Holds a reminder's kind and its lead time in seconds. It formats the lead time as a localized
 * string in the largest whole unit, compares records by value, and writes and reads both fields on
 * an object stream. Every constructor first applies the defaults and then overwrites fields from
 * its arguments.
 */
package apps.calendar;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.util.format.StringFormat;

import java.io.IOException;

public class ReminderRecord implements Resources {
    public static final short   kTypeDeviceAlert = 0;
    public static final short   TYPE_EMAIL = 1;
    
    public short   mType;
    public int     mSecondsPrior;
    
    /**
     * Picks the largest unit that divides the lead time exactly. For example, 7200 is not a
     * multiple of 86400 but is a multiple of 3600, so time becomes 2 and the id goes from 136 to
     * 137 (the plural).
     */
    public String ToString() {
        int time;
        int formatString;

        // each singular format resource is followed by its plural form
        if ((mSecondsPrior % 86400) == 0) {
            time = mSecondsPrior / 86400;
            formatString = 138;
            if(time > 1)
                formatString++;
        } else if ((mSecondsPrior % 3600) == 0) {
            time = mSecondsPrior / 3600;
            formatString = 136;
            if(time > 1)
                formatString++;
        } else {
            time = mSecondsPrior / 60;
            formatString = 134;
            if(time > 1)
                formatString++;
        }
        return StringFormat.fromRsrc(formatString, (String.valueOf(time)));
    }

    /**
     * Two records match only when both the type and the lead time agree.
     */
    public boolean Equals(ReminderRecord inReminder) {
        if (mType != inReminder.mType)
            return false;
        if (mSecondsPrior != inReminder.mSecondsPrior)
            return false;
        return true;
    }

    /**
     * The short mType is widened to int for the comparison.
     */
    public boolean IsType(int inType)       { return mType == inType; }

    //========================================================================
    //  persistence
    //========================================================================
    public void WriteToStream(ObjectOutputStream s) throws IOException {
        // The order here, a short and then an int, must match the order ReadFromStream reads them
        // in.
        s.writeShort(mType);
        s.writeInt(mSecondsPrior);
    }

    public void ReadFromStream(ObjectInputStream s, int version) throws IOException {
        this.mType = s.readShort();
        this.mSecondsPrior = s.readInt();
    }

    //========================================================================
    //  Properties
    //========================================================================
    final void SetSecondsPrior(int inSeconds)   { mSecondsPrior = inSeconds; }
    public int GetSecondsPrior()                { return mSecondsPrior; }
   
    //========================================================================
    //  init
    //========================================================================

    private  final void initDefaults() {
        // The default is a device alert 15 minutes (900 seconds) ahead.
        mType = kTypeDeviceAlert;
        mSecondsPrior = 15 * 60;
    }
    
    public ReminderRecord() {
        initDefaults();
    }

    /**
     * Defaults are applied first, then both fields are replaced by the arguments.
     */
    public ReminderRecord(int inSecondsPrior, short inType) {
        initDefaults();
        mSecondsPrior = inSecondsPrior;
        mType = inType;
    }

    public ReminderRecord(ReminderRecord inReminder) {
        initDefaults();
        mSecondsPrior = inReminder.mSecondsPrior;
        mType = inReminder.mType;
    }
}
