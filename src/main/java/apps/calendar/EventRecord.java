/*
 * Models one calendar event whose values live in a six-row DataRecord, with a few of them also
 * held in fields. The UID, the two last-mod stamps, the duration and a cached local start time are
 * the mirrored values. Each setter writes into the record and then calls UpdateDataStore, which
 * copies the record bytes into the shared static DataStore once the event has a store index.
 * Changing the start time or the zone recomputes the cached local start time, and compareTo sorts
 * on that cached time. The class also reads and writes the event to sync streams in a fixed field
 * order, makes repeat occurrences that point back to a root event, and computes when the next
 * reminder is due. Static scratch Dates and a repeater are shared by every instance, so each call
 * to UpdateLocalTime or GetNextReminderDue overwrites them.
 */
package apps.calendar;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.util.ActiveObject;

import java.io.IOException;

public class EventRecord extends SyncObject implements Comparable, Storable,
		ActiveObject {
	/**
	 * Record layout: row 0 holds base ints at the kCol_* columns, row 1 holds base strings, and
	 * row 2 holds the repeat settings. Row 3 is the repeat-exception list, and rows 4 and 5 are
	 * parallel lists of reminder type and seconds-prior. kCount_Rows must cover every row index
	 * used here.
	 */
	static final int kRow_BaseInts = 0;
	static final int kCol_Flags = 0;
	static final int kCol_Icon = 1;
	static final int kCol_Type = 2;
	static final int kCol_Category = 3;
	static final int kCol_TimeZone = 4; // Event Time Zone
	static final int kCol_Duration = 5; // event duration in seconds
	static final int kCol_StartTime = 6; // in GMT
	static final int kCol_ServiceLastMod = 7;
	static final int kCol_DeviceLastMod = 8;
	static final int kCol_UID = 9;
	static final int kRow_BaseStrings = 1;
	static final int kCol_Notes = 0;
	static final int kCol_Title = 1;
	static final int kCol_Location = 2;
	static final int kRow_Repeat = 2;
	static final int kCol_RepeatEndTime = 0; // repeat end date
	static final int kCol_RepeatWeekDays = 1;
	static final int kCol_RepeatInterval = 2;
	static final int kCol_RepeatPrimary = 3;
	static final int kCol_RepeatType = 4;
	static final int kRow_RepeatExceptions = 3;
	static final int kRow_ReminderType = 4;
	static final int kRow_ReminderSecondsPrior = 5;
	static final int kCount_Rows = 6;
	/**
	 * Static state shared by all events: the backing store, plus scratch objects that are reused
	 * across calls instead of being allocated each time.
	 */
	static DataStore mDataStore;
	static Date mLocalDate;
	static DateRepeater mReminderRepeater;
	static Date mReminderStartDate, mReminderRepeatDate, mReminderRepeatEndDate;
	/**
	 * Bit in the flags column, set and cleared by InTrash(boolean) without touching the other
	 * bits.
	 */
	static final int kFlag_IsInTrash = 1 << 0;
	public static final int kType_TimedEvent = 0;
	public static final int kType_Task = 1;
	public static final int kType_AllDay = 2;

	/**
	 * Backing storage; its mData byte array is exactly what goes into the data store.
	 */
	DataRecord mRecord;
	/**
	 * Local-time start in seconds, derived from the GMT start and zone column; refreshed by
	 * UpdateLocalTime whenever either changes.
	 */
	int mStartTimeLocal;
	/**
	 * Slot in mDataStore, or -1 while unstored; at -1, UpdateDataStore and RemoveFromDataStore do
	 * nothing.
	 */
	int mIndex;
	/**
	 * Mirror of the duration column, kept equal to it by Duration(int); the getters read this
	 * field, not the column.
	 */
	int mDuration; // in seconds
	/**
	 * Root event for a repeat occurrence; null means this event is itself a root.
	 */
	EventRecord mRootEvent;
	/**
	 * Holds one delegate, or a WeakDelegateList once a second delegate is added.
	 */
	ActiveObject.Delegate mDelegate;

	// orders by local start time, then by duration
	public int compareTo(Object inObject2) {
		// Throws ClassCastException for anything that is not an EventRecord. Example: two events
		// both starting at 3600, with durations 1800 and 3600, give -1, so the shorter one sorts
		// first.
		EventRecord rec2 = (EventRecord) inObject2;
		int time1 = mStartTimeLocal; // assume both times have the same zone!!!
		int time2 = rec2.mStartTimeLocal;
		if (time1 < time2)
			return -1;
		if (time1 > time2)
			return 1;

		time1 = mDuration;
		time2 = rec2.mDuration;
		if (time1 < time2)
			return -1;
		if (time1 > time2)
			return 1;
		return 0;
	}

	/**
	 * Must run only after mRecord holds a start time. A zone ID with no match falls back to the
	 * default zone, and the shared mLocalDate is reused after its first creation.
	 */
	void UpdateLocalTime() {
		Date localDate = mLocalDate;
		TimeZone tz = TimeZone.getTimeZone(TimeZone());
		if (tz == null)
			tz = TimeZone.getDefault();
		int startTimeGMT = mRecord.getInt(kRow_BaseInts, kCol_StartTime);
		if (localDate != null) {
			localDate.setTimeZone(tz);
			localDate.setUnixTimeGMT(startTimeGMT);
		} else
			localDate = mLocalDate = new Date(startTimeGMT, tz);
		mStartTimeLocal = localDate.getUnixTimeLocal();
	}

	/**
	 * Takes over the other event's DataRecord object itself, not a copy of its bytes, then pushes
	 * the bytes to the store and notifies delegates. Any exception is swallowed, so the steps
	 * completed before it stay applied.
	 */
	public void update(SyncObject inObject) {
		try {
			super.update(inObject);
			EventRecord event = (EventRecord) inObject;
			mRecord = event.mRecord;
			mStartTimeLocal = event.mStartTimeLocal;
			mDuration = event.mDuration;
			UpdateDataStore();
			update();
		} catch (Exception ex) {
			// ignored
		}
	}

	public void updateUID(int inUID) {
		UID(inUID);
	}

	public void updateServiceLastMod(int inServiceLastMod) {
		ServiceLastMod(inServiceLastMod);
	}

	// methods for Storable
	public int getClassID() {
		// Fixed Storable class identifier for this type; the version reported next is the calendar
		// protocol version.
		return 31;
	}

	public int getClassVersion() {
		return Calendar.sProtocolVersion;
	}

	/**
	 * Copies the sync stamps and bytes of inEvent while keeping this object's own identity. The
	 * root is skipped when inEvent's root is this event, so an event never becomes its own root.
	 * The byte array is duplicated so the two events stop sharing storage.
	 */
	public final void Copy(EventRecord inEvent) {
		mDeviceLastMod = inEvent.mDeviceLastMod;
		mServiceLastMod = inEvent.mServiceLastMod;
		if (inEvent.mRootEvent != this)
			mRootEvent = inEvent.mRootEvent;
		byte[] data = inEvent.mRecord.mData;
		mRecord.mData = new byte[data.length]; // must allocate a new record
												// otherwise all recurring
												// events on the same time
												// share the same event
		System.arraycopy(data, 0, mRecord.mData, 0, data.length);
		// The copied bytes carry inEvent's UID; rewriting mUID restores this object's own UID in
		// them.
		UID(mUID); // ensures that the correct UID is set into mData
		mStartTimeLocal = inEvent.mStartTimeLocal;
		mDuration = inEvent.mDuration;
		UpdateDataStore();
	}

	/**
	 * The new occurrence gets its own bytes through the copy constructor. Moving its start also
	 * recomputes its local time. Its index stays -1, so it is not written to the store until
	 * AddToDataStore.
	 */
	public EventRecord CreateRepeatEvent(Date inStartDate) {
		EventRecord newEvent = new EventRecord(this);
		newEvent.StartTimeGMT(inStartDate.getUnixTimeGMT());
		newEvent.mRootEvent = this;
		return newEvent;
	}

	/**
	 * The field order here must match readFromStream exactly. Values written as shorts are
	 * narrowed, so anything outside -32768..32767 wraps.
	 */
	public void writeToStream(ObjectOutputStream s) throws IOException {
		super.writeToStream(s);
		s.writeShort((short) Type()); // INT not str255
		s.writeShort((short) Icon()); // INT
		s.writeInt(StartTimeGMT()); // INT
		s.writeShort((short) TimeZone()); // DUR
		s.writeInt(Duration()); // DUR
		s.writeShort((short) Category()); // CAT
		s.writeString(Title()); // STR
		s.writeString(Notes()); // NOTE
		s.writeShort((short) Flags()); // INT
		s.writeShort((short) RepeatType()); // INT
		s.writeShort((short) RepeatPrimary()); // INT
		s.writeShort((short) RepeatInterval()); // INT
		s.writeShort((short) RepeatWeekDays()); // INT
		s.writeInt(RepeatEndTimeGMT()); // INT
		// Location exists only from protocol version 2 on; readFromStream applies the same test to
		// the version it is given.
		if (Calendar.sProtocolVersion > 1) {
			s.writeString(Location()); // STR
		}
		int count = RepeatExceptionCount();
		s.writeShort((short) count); // CNT
		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				s.writeInt(RepeatExceptions(i)); // INT
			}
		}
		count = ReminderCount();
		s.writeShort((short) count); // CNT
		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				s.writeShort((short) ReminderType(i)); // INT
				s.writeInt(ReminderSecondsPrior(i)); // INT
			}
		}
		// A trailing empty count; readFromStream reads it back and discards it.
		s.writeShort((short) 0); // CNT
	}

	/**
	 * After the superclass fills the inherited mUID and stamps, their values are copied into the
	 * record columns so the bytes match the fields.
	 */
	public void readFromStream(ObjectInputStream s, int version)
			throws IOException, ObjectFormatException {
		int count;
		super.readFromStream(s, version);
		UID(mUID);
		DeviceLastMod(mDeviceLastMod);
		ServiceLastMod(mServiceLastMod);
		Type(s.readShort()); // INT
		Icon(s.readShort()); // INT

		// The start time is stored before the zone; each of the two setters recomputes
		// mStartTimeLocal, so it ends up consistent with both values.
		StartTimeGMT(s.readInt()); // GMT start time

		int tz = s.readShort(); // DUR
		// A zero zone value from the stream is never stored; it is replaced before TimeZone(int)
		// recomputes the local time.
		if (tz == 0)
			tz = 5;
		TimeZone(tz);

		Duration(s.readInt()); // DUR
		Category(s.readShort()); // CAT
		Title(s.readString()); // STR
		Notes(s.readString()); // NOTE
		Flags(s.readShort()); // INT
		RepeatType(s.readShort()); // INT
		RepeatPrimary(s.readShort()); // INT
		RepeatInterval(s.readShort()); // INT
		RepeatWeekDays(s.readShort()); // INT
		RepeatEndTimeGMT(s.readInt()); // INT
		if (version > 1) {
			Location(s.readString()); // STR
		}
		// Exceptions are appended after any already in row 3; the row is not cleared first.
		count = s.readShort(); // CNT
		for (int i = 0; i < count; ++i) {
			AddRepeatException(s.readInt()); // INT
		}
		count = s.readShort(); // CNT
		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				AddReminder(s.readShort(), s.readInt()); // INT,INT
			}
		}
		// Read only to consume the trailing count that writeToStream emits.
		count = s.readShort(); // CNT
	}

	/**
	 * Compares against the root's UID for an occurrence, or against this event's own UID for a
	 * root.
	 */
	public boolean EqualsRootUID(int inUID) {
		if (mRootEvent == null)
			return (mUID == inUID);
		else
			return (mRootEvent.mUID == inUID);
	}

	/**
	 * True when both events resolve to the same root UID, whichever of them are occurrences.
	 */
	public boolean EqualsRootUID(EventRecord inEvent) {
		if (mRootEvent == null) {
			if (inEvent.mRootEvent == null)
				return (mUID == inEvent.mUID);
			else
				return (mUID == inEvent.mRootEvent.mUID);
		} else if (inEvent.mRootEvent == null)
			return (mRootEvent.mUID == inEvent.mUID);
		else
			return (mRootEvent.mUID == inEvent.mRootEvent.mUID);
	}

	/**
	 * The comparison depends on order: reminders must match index by index. Example: counts of 0
	 * and 0 give true, and counts of 1 and 0 give false.
	 */
	public boolean EqualsReminders(EventRecord inEvent) {
		int thisCount = ReminderCount(), otherCount = inEvent.ReminderCount();
		if ((thisCount > 0) && (otherCount > 0)) {
			if (thisCount != otherCount)
				return false;
			for (int i = 0; i < thisCount; ++i) {
				if (ReminderType(i) != inEvent.ReminderType(i))
					return false;
				if (ReminderSecondsPrior(i) != inEvent.ReminderSecondsPrior(i))
					return false;
			}
			return true;
		}
		return (thisCount == otherCount);
	}

	/**
	 * Keeps the inherited mUID and the UID column equal; readers of mUID and UID() rely on that.
	 */
	void UID(int inValue) {
		mUID = inValue;
		mRecord.putInt(kRow_BaseInts, kCol_UID, inValue);
		UpdateDataStore();
	}

	int UID() {
		return mRecord.getInt(kRow_BaseInts, kCol_UID);
	}

	void DeviceLastMod(int inValue) {
		mDeviceLastMod = inValue;
		mRecord.putInt(kRow_BaseInts, kCol_DeviceLastMod, inValue);
		UpdateDataStore();
	}

	int DeviceLastMod() {
		return mRecord.getInt(kRow_BaseInts, kCol_DeviceLastMod);
	}

	void ServiceLastMod(int inValue) {
		mServiceLastMod = inValue;
		mRecord.putInt(kRow_BaseInts, kCol_ServiceLastMod, inValue);
		UpdateDataStore();
	}

	int ServiceLastMod() {
		return mRecord.getInt(kRow_BaseInts, kCol_ServiceLastMod);
	}

	/**
	 * After the superclass hook runs, the inherited mDeviceLastMod is copied into its column so
	 * the stored bytes carry the same stamp.
	 */
	public void touchDeviceMod() {
		super.touchDeviceMod();
		DeviceLastMod(mDeviceLastMod);
	}

	void Icon(int inValue) {
		mRecord.putInt(kRow_BaseInts, kCol_Icon, inValue);
		UpdateDataStore();
	}

	int Icon() {
		return mRecord.getInt(kRow_BaseInts, kCol_Icon);
	}

	/**
	 * Changing the zone shifts the local start time even though the GMT start stays the same.
	 */
	void TimeZone(int inValue) {
		mRecord.putInt(kRow_BaseInts, kCol_TimeZone, inValue);
		UpdateLocalTime();
		UpdateDataStore();
	}

	int TimeZone() {
		return mRecord.getInt(kRow_BaseInts, kCol_TimeZone);
	}

	void Type(int inValue) {
		mRecord.putInt(kRow_BaseInts, kCol_Type, inValue);
		UpdateDataStore();
	}

	int Type() {
		return mRecord.getInt(kRow_BaseInts, kCol_Type);
	}

	void Category(int inValue) {
		mRecord.putInt(kRow_BaseInts, kCol_Category, inValue);
		UpdateDataStore();
	}

	int Category() {
		return mRecord.getInt(kRow_BaseInts, kCol_Category);
	}

	public boolean IsRoot() {
		return (mRootEvent == null);
	}

	/**
	 * Occurrences report their root's UID, so every occurrence of one series yields the same ID.
	 */
	public int RootEventID() {
		return (mRootEvent != null) ? mRootEvent.mUID : mUID;
	}

	int StartTimeLocal() {
		return mStartTimeLocal;
	}

	int StartTimeGMT() {
		return mRecord.getInt(kRow_BaseInts, kCol_StartTime);
	}

	/**
	 * Recomputes the cached local start before pushing bytes, so compareTo sees the new time.
	 */
	void StartTimeGMT(int inValue) { // Our time is in GMT, not TZ
		mRecord.putInt(kRow_BaseInts, kCol_StartTime, inValue);
		UpdateLocalTime();
		UpdateDataStore();
	}

	/**
	 * get the start date in the event's time zone
	 * 
	 * @return
	 */
	public Date StartDate() {
		// Allocates a new Date on each call; the overload below fills a caller's Date instead.
		TimeZone tz = TimeZone.getTimeZone(TimeZone());
		if (tz == null)
			tz = TimeZone.getDefault();

		return new Date(StartTimeGMT(), tz);
	}

	/**
	 * set outDate to the start date in the event's time zone
	 * 
	 * @param outDate
	 */
	public void StartDate(Date outDate) {
		// Sets the zone before the GMT time, so the Date interprets that time in the event's zone.
		TimeZone tz = TimeZone.getTimeZone(TimeZone());
		if (tz == null)
			tz = TimeZone.getDefault();

		outDate.setTimeZone(tz);
		outDate.setUnixTimeGMT(StartTimeGMT());
	}

	/**
	 * get the end date in the event's time zone. all-day events end one
	 * second before their duration runs out.
	 * 
	 * @return
	 */
	public Date EndDate() {
		// Example: an all-day event starting at GMT 0 with duration 86400 ends at 86399, the last
		// second of the same day, not at midnight of the next day.
		TimeZone tz = TimeZone.getTimeZone(TimeZone());
		if (tz == null)
			tz = TimeZone.getDefault();

		int d = mDuration;
		if (Type() == EventRecord.kType_AllDay)
			--d; // all-day events end one second early
		return new Date(StartTimeGMT() + d, tz);
	}

	/**
	 * Same result as EndDate(), written into the caller's Date.
	 */
	public void EndDate(Date outDate) {
		TimeZone tz = TimeZone.getTimeZone(TimeZone());
		if (tz == null)
			tz = TimeZone.getDefault();

		int d = mDuration;
		if (Type() == EventRecord.kType_AllDay)
			--d; // all-day events end one second early
		outDate.setTimeZone(tz);
		outDate.setUnixTimeGMT(StartTimeGMT() + d);
	}

	public int Duration() {
		return mDuration;
	}

	void Duration(int inValue) {
		mDuration = inValue;
		mRecord.putInt(kRow_BaseInts, kCol_Duration, inValue);
		UpdateDataStore();
	}

	public int Flags() {
		return mRecord.getInt(kRow_BaseInts, kCol_Flags);
	}

	void Flags(int inValue) {
		mRecord.putInt(kRow_BaseInts, kCol_Flags, inValue);
		UpdateDataStore();
	}

	public final String Title() {
		return mRecord.getString(kRow_BaseStrings, kCol_Title);
	}

	public final void Title(String inTitle) {
		mRecord.putString(kRow_BaseStrings, kCol_Title, inTitle);
		UpdateDataStore();
	}

	public final String Location() {
		return mRecord.getString(kRow_BaseStrings, kCol_Location);
	}

	public final void Location(String inLocation) {
		mRecord.putString(kRow_BaseStrings, kCol_Location, inLocation);
		UpdateDataStore();
	}

	/**
	 * Description
	 * 
	 * @return notes for the event
	 */
	public final String Notes() {
		return mRecord.getString(kRow_BaseStrings, kCol_Notes);
	}

	public final void Notes(String inNote) {
		mRecord.putString(kRow_BaseStrings, kCol_Notes, inNote);
		UpdateDataStore();
	}

	// actions
	final void InTrash(boolean inValue) {
		int flags = Flags();
		if (inValue)
			flags |= kFlag_IsInTrash;
		else
			flags &= ~kFlag_IsInTrash;
		Flags(flags);
	}

	final boolean InTrash() {
		return (Flags() & kFlag_IsInTrash) != 0;
	}

	// repeat behavior
	void SetDateRepeater(DateRepeater inRepeat) {
		mRecord.clearRowInt(kRow_RepeatExceptions);
		RepeatType(inRepeat.mRepeatType);
		RepeatPrimary(inRepeat.mPrimary);
		RepeatInterval(inRepeat.mInterval);
		RepeatWeekDays(inRepeat.mWeekDays);
		RepeatEndTimeGMT(inRepeat.mRepeatEndRefTime);
		int count = inRepeat.mExceptionCount;
		for (int i = 0; i < count; ++i) {
			AddRepeatException(inRepeat.mExceptions[i]);
		}
	}

	/**
	 * Fills and returns the caller's repeater. Any exception leaves it partly filled, for example
	 * with only some of its exceptions.
	 */
	DateRepeater GetDateRepeater(DateRepeater inRepeat) {
		inRepeat.ClearRepeat();
		try {
			inRepeat.mRepeatType = RepeatType();
			inRepeat.mPrimary = RepeatPrimary();
			inRepeat.mInterval = RepeatInterval();
			inRepeat.mWeekDays = RepeatWeekDays();
			inRepeat.mRepeatEndRefTime = RepeatEndTimeGMT();
			int count = RepeatExceptionCount();
			for (int i = 0; i < count; ++i) {
				inRepeat.AddRepeatException(RepeatExceptions(i));
			}
		} catch (Exception ex) {
		}
		return inRepeat;
	}

	DateRepeater GetDateRepeater() {
		return GetDateRepeater(new DateRepeater());
	}

	/**
	 * Type 0 makes IsRepeating false. An end of -1 matches what the default constructor stores.
	 */
	void ClearRepeat() {
		RepeatType(0);
		RepeatPrimary(0);
		RepeatInterval(0);
		RepeatWeekDays(0);
		RepeatEndTimeGMT(-1);
		mRecord.clearRowInt(kRow_RepeatExceptions);
	}

	// reminder behavior
	public final void AddReminder(int inType, int inSecondsPrior) {
		int count = mRecord.countColumns(kRow_ReminderType);
		mRecord.putInt(kRow_ReminderType, count, inType);
		mRecord.putInt(kRow_ReminderSecondsPrior, count, inSecondsPrior);
		UpdateDataStore();
	}

	/**
	 * Snapshots both lists, clears them and rewrites them without inIndex. Example: with three
	 * reminders, removing index 1 moves entry 2 to column 1. An index out of range rewrites the
	 * list unchanged.
	 */
	public final void RemoveReminder(int inIndex) {
		int count = ReminderCount();
		int[] types = new int[count];
		int[] secondsPrior = new int[count];
		for (int i = 0; i < count; ++i) {
			types[i] = ReminderType(i);
			secondsPrior[i] = ReminderSecondsPrior(i);
		}
		mRecord.clearRowInt(kRow_ReminderType);
		mRecord.clearRowInt(kRow_ReminderSecondsPrior);
		for (int i = 0, j = 0; i < count; ++i) {
			if (i == inIndex)
				continue;
			mRecord.putInt(kRow_ReminderType, j, types[i]);
			mRecord.putInt(kRow_ReminderSecondsPrior, j, secondsPrior[i]);
			++j;
		}
		UpdateDataStore();
	}

	/**
	 * Any exception from the record yields null instead of a partly filled reminder.
	 */
	public ReminderRecord ReminderAt(ReminderRecord outReminder, int inIndex) {
		try {
			outReminder.mType = (short) mRecord.getInt(kRow_ReminderType,
					inIndex);
			outReminder.mSecondsPrior = mRecord.getInt(
					kRow_ReminderSecondsPrior, inIndex);
			return outReminder;
		} catch (Exception ex) {
			return null;
		}
	}

	public ReminderRecord ReminderAt(int inIndex) {
		return ReminderAt(new ReminderRecord(), inIndex);
	}

	/**
	 * Overwrites both parallel columns at inIndex; a failure is printed, and the store is not
	 * updated.
	 */
	public void SetReminderAt(ReminderRecord inReminder, int inIndex) {
		try {
			mRecord.putInt(kRow_ReminderType, inIndex, inReminder.mType);
			mRecord.putInt(kRow_ReminderSecondsPrior, inIndex,
					inReminder.mSecondsPrior);
			UpdateDataStore();
		} catch (Exception ex) {
			System.err.println("EventRecord.SetReminderAt: " + ex);
		}
	}

	public int ReminderType(int inIndex) {
		return mRecord.getInt(kRow_ReminderType, inIndex);
	}

	public int ReminderSecondsPrior(int inIndex) {
		return mRecord.getInt(kRow_ReminderSecondsPrior, inIndex);
	}

	public int ReminderCount() {
		return mRecord.countColumns(kRow_ReminderType);
	}

	/**
	 * Returns the local time of the next type-0 reminder at or after inTimeLocal, floored to a
	 * whole minute, or 0 when none is due; outEventDate receives the matching occurrence. Example
	 * without repeats: the event starts at local 36000 with reminders 600 and 1800 seconds prior,
	 * and now is 34500. That gives 35400 and 34200; 34200 has passed, so 35400 is returned.
	 */
	public int GetNextReminderDue(int inTimeLocal, Date outEventDate) {
		int reminderCount = ReminderCount();
		if (reminderCount == 0)
			return 0; // no due date!
		Date repeatDate, startDate = mReminderStartDate;
		if (startDate == null)
			startDate = mReminderStartDate = new Date(0, null);
		// The minimum search starts at MAX_VALUE; an index of -1 afterwards means no reminder
		// qualified.
		int minReminderDue = Integer.MAX_VALUE, eventTime = 0, earliestReminderIndex = -1;
		int startTime = mStartTimeLocal;
		int repeatEndDateTime, repeatNextDateTime;

		if (!IsRepeating()) { // short case, non-repeating event
			StartDate(outEventDate);
			int reminderTimeLocal;
			for (int i = 0; i < reminderCount; ++i) {
				if (ReminderType(i) != 0)
					continue; // only type 0 reminders
				reminderTimeLocal = startTime - ReminderSecondsPrior(i);
				if ((reminderTimeLocal >= inTimeLocal)
						&& (reminderTimeLocal < minReminderDue)) {
					minReminderDue = reminderTimeLocal;
					earliestReminderIndex = i;
				}
			}
		} else { // we're a repeater
			DateRepeater repeat = mReminderRepeater;
			if (repeat != null)
				GetDateRepeater(repeat);
			else
				repeat = mReminderRepeater = GetDateRepeater();

			// A bounded series whose end, converted to local time, is already at or before now has
			// no future reminder.
			if (!repeat.IsRepeatForever()) {
				repeatDate = mReminderRepeatEndDate;
				if (repeatDate != null)
					StartDate(repeatDate);
				else
					repeatDate = mReminderRepeatDate = StartDate();
				repeatDate.setUnixTimeGMT(repeat.mRepeatEndRefTime);
				repeatEndDateTime = repeatDate.getUnixTimeLocal();
				if (repeatEndDateTime <= inTimeLocal)
					return 0;
			} else
				repeatEndDateTime = Integer.MAX_VALUE;

			// get the most recent occurrence
			repeatDate = mReminderRepeatDate;
			if (repeatDate != null)
				StartDate(repeatDate);
			else
				repeatDate = mReminderRepeatDate = StartDate();
			int repeatTime = 0, lastRepeatTime;
			// Base event in the past: starting a day before now, step through occurrences until
			// one is not an exception or is no longer before now. Each step must advance at least
			// a day, otherwise the method gives up with 0 to avoid an endless loop.
			if (startTime < inTimeLocal) { // base event in the past, walk up to
											// the most recent~
				repeatDate.setUnixTimeLocal(inTimeLocal);
				repeatDate.addDays(-1); // start a day early so the first repeat
										// found is not beyond inTimeLocal
				StartDate(startDate);
				do {
					lastRepeatTime = repeatTime;
					repeat.GetRepeatDateAfter(startDate, repeatDate);
					repeatTime = repeatDate.getUnixTimeLocal();
					if ((repeatTime - lastRepeatTime) < 24 * 60 * 60) {
						System.err
								.println("EventRecord.GetNextReminderDue 1: repeat time didn't change enough! aborting <##");
						return 0; // SANITY
					}
				} while (repeat.IsRepeatDateException(repeatDate)
						&& (repeatDate.getUnixTimeLocal() < inTimeLocal)); // inTimeLocal
																			// is
																			// 'now'
			}
			repeatNextDateTime = repeatDate.getUnixTimeLocal();
			// Unlike the non-repeating branch, past reminders are not filtered here; the loop
			// below pushes the earliest one forward instead.
			if (startTime < repeatEndDateTime) {
				startTime = repeatNextDateTime; // may have changed
				// we have to search all reminders to see when the next one is
				// due
				for (int i = 0; i < reminderCount; ++i) {
					if (ReminderType(i) != 0)
						continue; // only type 0 reminders
					eventTime = startTime - ReminderSecondsPrior(i);
					if (eventTime < minReminderDue) {
						minReminderDue = eventTime;
						earliestReminderIndex = i;
					}
				}
				if (earliestReminderIndex != -1) {
					// While the chosen reminder is still before now, move to the next
					// non-exception occurrence and shift the reminder by the same offset. Example:
					// occurrence 100000 with a reminder 600 prior gives 99400; with now at 99500,
					// the next occurrence 186400 moves it to 185800.
					while (minReminderDue < inTimeLocal) {
						do {
							lastRepeatTime = eventTime;
							repeat.GetRepeatDateAfter(startDate, repeatDate);
							eventTime = repeatDate.getUnixTimeLocal();
							if (eventTime - lastRepeatTime < 24 * 60 * 60) {
								System.err
										.println("EventRecord.GetNextReminderDue 2: repeat time didn't change enough! aborting <##");
								return 0; // SANITY
							}
						} while (repeat.IsRepeatDateException(repeatDate));
						repeatNextDateTime = repeatDate.getUnixTimeLocal();
						// An occurrence beyond the series end means no reminder remains.
						if (repeatNextDateTime > repeatEndDateTime)
							return 0; // we're done, looked ahead to see if
										// another number fell before repeat
										// ended
						// advance the reminder we found by the delta between
						// this repeat and the last
						minReminderDue += repeatNextDateTime - startTime;
						startTime = repeatNextDateTime;
					}
				}
			}
			outEventDate.set(repeatDate); // return the actual date instead of
											// just the template's
		}
		// floor down to minutes
		if (earliestReminderIndex != -1)
			minReminderDue -= (minReminderDue % 60);
		else
			minReminderDue = 0;
		return minReminderDue;
	}

	// repeat things
	boolean IsRepeating() {
		return RepeatType() != 0;
	}

	/**
	 * A failed read counts as type 0, so IsRepeating then reports false.
	 */
	public int RepeatType() {
		try {
			return mRecord.getInt(kRow_Repeat, kCol_RepeatType);
		} catch (Exception ex) {
			return 0;
		}
	}

	void RepeatType(int inValue) {
		mRecord.putInt(kRow_Repeat, kCol_RepeatType, inValue);
		UpdateDataStore();
	}

	public int RepeatPrimary() {
		return mRecord.getInt(kRow_Repeat, kCol_RepeatPrimary);
	}

	void RepeatPrimary(int inValue) {
		mRecord.putInt(kRow_Repeat, kCol_RepeatPrimary, inValue);
		UpdateDataStore();
	}

	public int RepeatInterval() {
		return mRecord.getInt(kRow_Repeat, kCol_RepeatInterval);
	}

	void RepeatInterval(int inValue) {
		mRecord.putInt(kRow_Repeat, kCol_RepeatInterval, inValue);
		UpdateDataStore();
	}

	public int RepeatWeekDays() {
		return mRecord.getInt(kRow_Repeat, kCol_RepeatWeekDays);
	}

	void RepeatWeekDays(int inValue) {
		mRecord.putInt(kRow_Repeat, kCol_RepeatWeekDays, inValue);
		UpdateDataStore();
	}

	public int RepeatEndTimeGMT() {
		return mRecord.getInt(kRow_Repeat, kCol_RepeatEndTime);
	}

	void RepeatEndTimeGMT(int inValue) {
		mRecord.putInt(kRow_Repeat, kCol_RepeatEndTime, inValue);
		UpdateDataStore();
	}

	public int RepeatExceptionCount() {
		return mRecord.countColumns(kRow_RepeatExceptions);
	}

	/**
	 * Appends at the first free column of row 3, so adding the same time twice stores it twice.
	 */
	public void AddRepeatException(int inValue) {
		int count = mRecord.countColumns(kRow_RepeatExceptions);
		mRecord.putInt(kRow_RepeatExceptions, count, inValue);
		UpdateDataStore();
	}

	/**
	 * This function returns the time that has been excluded from the repeat.
	 * 
	 * @param inIndex
	 * @return
	 */
	public int RepeatExceptions(int inIndex) {
		return mRecord.getInt(kRow_RepeatExceptions, inIndex);
	}

	void RepeatExceptions(int inIndex, int inValue) {
		mRecord.putInt(kRow_RepeatExceptions, inIndex, inValue);
		UpdateDataStore();
	}

	/**
	 * Compares only the repeat settings; exception lists are not compared.
	 */
	boolean EqualsRepeat(EventRecord inEvent) {
		if (RepeatType() != inEvent.RepeatType())
			return false;
		if (RepeatPrimary() != inEvent.RepeatPrimary())
			return false;
		if (RepeatInterval() != inEvent.RepeatInterval())
			return false;
		if (RepeatWeekDays() != inEvent.RepeatWeekDays())
			return false;
		if (RepeatEndTimeGMT() != inEvent.RepeatEndTimeGMT())
			return false;
		return true;
	}

	// data store behavior
	void AddToDataStore() {
		mIndex = mDataStore.addRecord(mRecord.mData, 0, mUID);
	}

	/**
	 * Resetting to -1 makes a second call, and any later UpdateDataStore, do nothing.
	 */
	void RemoveFromDataStore() {
		if (mIndex != -1) {
			mDataStore.removeRecord(mIndex);
			mIndex = -1;
		}
	}

	void UpdateDataStore() {
		if (mIndex != -1)
			mDataStore.setRecordData(mIndex, mRecord.mData);
	}

	// Active Object Change Tracking.
	public final synchronized void addDelegate(Delegate delegate) {
		if (delegate == null)
			throw new NullPointerException("delegate == null");
		if (mDelegate == null) {
			mDelegate = delegate;

		} else {
			ActiveObject.WeakDelegateList newList = new ActiveObject.WeakDelegateList();
			newList.add(delegate);

			if (mDelegate instanceof ActiveObject.WeakDelegateList) {
				ActiveObject.WeakDelegateList oldList = (ActiveObject.WeakDelegateList) mDelegate;
				for (int index = 0, size = oldList.size(); index < size; ++index)
					newList.add(oldList.get(index));
			} else {
				newList.add(mDelegate);
			}
			mDelegate = newList;
		}
	}

	/**
	 * Once a list exists it is kept, even if removals leave it empty.
	 */
	public final synchronized void removeDelegate(
			ActiveObject.Delegate delegate) {
		if (mDelegate == null)
			throw new IllegalArgumentException("not a delegate: " + delegate);
		else if (mDelegate instanceof ActiveObject.WeakDelegateList)
			((ActiveObject.WeakDelegateList) mDelegate).remove(delegate);
		else if (delegate == mDelegate)
			mDelegate = null;
		else
			throw new IllegalArgumentException("not a delegate: " + delegate);
	}

	/**
	 * Copies the field into a local first, so a concurrent removal cannot turn it null between the
	 * check and the call.
	 */
	public final void update() {
		ActiveObject.Delegate d = mDelegate;
		if (d != null)
			d.onUpdate(this);
	}

	// object behavior
	private final void initFields() {
		mIndex = -1;
	}

	// generate a new event
	public EventRecord() {
		initFields();
		mRecord = new DataRecord(kCount_Rows);
		UID(mUID);
		Location(""); // init this (must not be null)
		touchDeviceMod();
		RepeatType(0);
		RepeatEndTimeGMT(-1);
		TimeZone(TimeZone.getDefault().getID());
		UpdateLocalTime();
	}

	// create an event from a record in the data store
	public EventRecord(int inIndex, byte[] inData) {
		initFields();
		mIndex = inIndex;
		mRecord = new DataRecord(inData, kCount_Rows);
		if (Location() == null)
			Location(""); // init this (must not be null)
		mUID = UID();
		mDeviceLastMod = DeviceLastMod();
		mServiceLastMod = ServiceLastMod();
		mDuration = mRecord.getInt(kRow_BaseInts, kCol_Duration);
		UpdateLocalTime();
	}

	// generate an EventRecord given certain parameters
	public EventRecord(Date inDate, int inDuration, String inTitle) {
		this();
		TimeZone tz = inDate.getTimeZone();
		if (tz == null)
			tz = TimeZone.getDefault();
		TimeZone(tz.getID());
		StartTimeGMT(inDate.getUnixTimeGMT());
		Duration(inDuration);
		Title(inTitle);
		Location(""); // init this (must not be null)
	}

	// generate a fresh duplicate of a different event
	public EventRecord(EventRecord inEvent) {
		this();
		Copy(inEvent);
	}

}
