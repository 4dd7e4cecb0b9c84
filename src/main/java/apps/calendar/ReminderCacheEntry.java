/*
 * Holds one pending reminder: its event, the local time the reminder is due and the event time.
 * Entries compare by due time alone, so sorted insertion keeps the earliest due first, and
 * toString renders the due time with the locale's short date and time patterns.
 */
package apps.calendar;

import danger.internal.Date;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

//struct to hold a cached event reminder time
public class ReminderCacheEntry implements Comparable {
	int mRemindTime;    // local time of reminder, in seconds
	int mEventTime;     // local time of event, in seconds
	EventRecord mEvent; // event record
	Date mDate;
	boolean mIsSnoozed;

	public String toString() {
		Date d = mEvent.StartDate();
		// Replaces the event's start with the reminder time, so the text shows when the reminder
		// fires.
		d.setUnixTimeLocal(mRemindTime);
		String format = LocaleUtils.getDateTimePattern();
		String time = DateFormat.withFormat(LocaleUtils.getShortTimeFormat(), d);
		String date = DateFormat.withFormat(LocaleUtils.getShortDateFormat(), d);
		StringBuffer buf = new StringBuffer();
		buf.append("Remind at ");
		buf.append(StringFormat.withFormat(format, time, date));
		buf.append(" for ").append(mEvent.Title());
		return buf.toString();
	}

    /**
     * Equal due times compare as 0; a non-entry argument throws ClassCastException at the cast.
     */
    public int compareTo(Object other) {
        ReminderCacheEntry me    = this;
        ReminderCacheEntry rem2  = (ReminderCacheEntry) other;
        int                time1 = me.mRemindTime;
        int                time2 = rem2.mRemindTime;

        if (time1 < time2) {
            return -1;
        }
        else if (time1 > time2) {
            return 1;
        }
        else { 
            // same remind times
            return 0;
        }
    }

    /**
     * New entries start unsnoozed, so a purge of non-snoozed reminders drops them.
     */
    ReminderCacheEntry(EventRecord inEvent, int inRemindTime, int inEventTime) {
        mEvent = inEvent;
        mRemindTime = inRemindTime;
        mEventTime = inEventTime;
    }
}
