package apps.todo;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.internal.Date;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.util.format.DateFormat;

import java.io.IOException;

public class TodoRecord extends SyncObject
	implements Storable, Resources{
	static DataStore		mDataStore;

	/**
	 * Row and column indices into mRecord: rows 0 and 2 hold ints, row 1 holds strings, and rows 3
	 * and 4 are parallel reminder lists indexed by the same column.
	 */
	static final int kRow_BaseInts			= 0;	// todo field list
		static final int kCol_Flags				= 0;

		static final int kCol_Category			= 3;

		static final int kCol_DueDate			= 6;
		static final int kCol_ServiceLastMod	= 7;
		static final int kCol_DeviceLastMod		= 8;
		static final int kCol_UID				= 9;
		static final int kCol_Priority			= 10;

	static final int kRow_BaseStrings		= 1;	// notes and title

		static final int kCol_Notes				= 0;
		static final int kCol_Title				= 1;

	static final int kRow_Repeat			= 2;	// repeat field list

		static final int kCol_RepeatEndTime		= 0;
		static final int kCol_RepeatWeekDays	= 1;
		static final int kCol_RepeatInterval	= 2;
		static final int kCol_RepeatPrimary		= 3;
		static final int kCol_RepeatType		= 4;

	static final int kRow_ReminderType		= 3;	// reminder types
	static final int kRow_ReminderSecondsPrior	= 4;	// reminder seconds prior

	/**
	 * Row count passed to every DataRecord built here, so it must exceed the highest row index
	 * above.
	 */
	static final int kCount_Rows			= 5;

	/**
	 * Bits within the stored Flags cell; they combine, so a value of 3 means both in trash and
	 * done.
	 */
	protected static final int kFlag_InTrash 	= 1;	
	protected static final int kFlag_IsDone		= 2;

	protected static final int kAppFlag_NeedsUpdate = 1;

	DataRecord	mRecord;
	/**
	 * Position in mDataStore, or -1 while the record is not stored, in which case UpdateDataStore
	 * writes nothing.
	 */
	int			mIndex;
	short		mAppFlags;

	public final void Copy( TodoRecord inTodo )
	{
		mDeviceLastMod	= inTodo.mDeviceLastMod;
		mServiceLastMod	= inTodo.mServiceLastMod;

		// We need to create a new byte array otherwise there
		//	could be an aliasing problem.
		byte[] data = inTodo.mRecord.mData;
		mRecord.mData = new byte[ data.length ];
		System.arraycopy( data, 0, mRecord.mData, 0, data.length );

		// Update these guys
		UID( mUID );
		UpdateDataStore();
	}

	public void update(SyncObject inObject)
	{
		try {
			super.update(inObject);
			TodoRecord todo = (TodoRecord)inObject;

			mRecord = todo.mRecord;
			UpdateDataStore();

		} catch (Exception e) { }
	}

	public void updateUID(int inUID) { UID(inUID); }
	public void updateServiceLastMod(int inServiceLastMod) { ServiceLastMod(inServiceLastMod); }

	// Storable

	public int getClassID() { return 35; }
	public int getClassVersion() { return Todo.mProtocolVersion; }

	/**
	 * Field order must match readFromStream: a reserved short of 0, then flags, due date,
	 * category, title and notes. The five repeat values follow, then the priority only when the
	 * protocol version exceeds 1, and last a reminder count that is always 0. Int cells sent as
	 * shorts are narrowed by the casts.
	 */
	public void writeToStream(final ObjectOutputStream s) throws IOException
	{
		final int 	version = Todo.mProtocolVersion;

		super.writeToStream(s);

		int borrowed = 0;
		s.writeShort((short)borrowed);

		s.writeShort((short)Flags());
		s.writeInt((int)DueDate());

		s.writeShort((short)Category());

		s.writeString(Title());
		s.writeString(Notes());

		s.writeShort((short)RepeatType());
		s.writeShort((short)RepeatPrimary());
		s.writeShort((short)RepeatInterval());
		s.writeShort((short)RepeatWeekDays());
		s.writeInt(RepeatEndTime());

		if (version > 1) {
			s.writeShort((short)GetPriority());
		}
		
		//
		// We just write out an empty list of reminders for now
		//

		int count = 0;
		s.writeShort((short)count);
	}

	public void readFromStream(final ObjectInputStream s, final int version)
		throws IOException, ObjectFormatException
	{
		super.readFromStream(s,version);

		// The superclass read just filled mUID and the two stamps; copying them into the cells
		// keeps the getters, which read cells, in step.
		UID(mUID);
		DeviceLastMod(mDeviceLastMod);
		ServiceLastMod(mServiceLastMod);

		s.readShort();										// unused

		Flags(s.readShort());
		DueDate(s.readInt());

		Category(s.readShort());

		Title(s.readString());
		Notes(s.readString());

		RepeatType(s.readShort());
		RepeatPrimary(s.readShort());
		RepeatInterval(s.readShort());
		RepeatWeekDays(s.readShort());
		RepeatEndTime(s.readInt());

		if (version > 1) {
			SetPriority(s.readShort());
		}

		//
		// Without intending to write any reminders out of the Todo app, we
		//	may end up receiving some.  That being the case,
		//	we'll just hang on to them.
		//

		int count = s.readShort();

		// Each reminder is a short type followed by an int seconds-prior, appended after any
		// reminders already in the record; a count of zero or less reads nothing more.
		if ( count > 0)
		{
			for (int i = 0; i < count; i++)
			{
				AddReminder( s.readShort(), s.readInt() );	// ( inType, inSecondsPrior )
			}
		}

		Date dueDate = GetDueDate();
		if (dueDate != null && dueDate.getTime() == 0) {
			DueDate( DueDate() - 1 );
		}

		Todo.mMe.mTodoWindow.invalidate();

	}

	//	------------------------------------------
	//	Accessors / Setters 
	//	------------------------------------------


	//

	void UID(int inValue)
	{
		mUID = inValue;
		mRecord.putInt( kRow_BaseInts, kCol_UID, inValue );
		
		UpdateDataStore();
	}

	int UID()
	{
		// Reads the cell rather than mUID; every setter here writes both, which keeps them equal.
		return mRecord.getInt( kRow_BaseInts, kCol_UID );
	}

	//

	void DeviceLastMod(int inValue)
	{
		mDeviceLastMod = inValue;
		mRecord.putInt( kRow_BaseInts, kCol_DeviceLastMod, inValue );
		
		UpdateDataStore();
	}
	
	int DeviceLastMod()
	{
		return mRecord.getInt( kRow_BaseInts, kCol_DeviceLastMod );
	}


	//

	void ServiceLastMod(int inValue)
	{
		mServiceLastMod = inValue;
		mRecord.putInt( kRow_BaseInts, kCol_ServiceLastMod, inValue );
		
		UpdateDataStore();
	}
	
	int ServiceLastMod()
	{
		return mRecord.getInt( kRow_BaseInts, kCol_ServiceLastMod );
	}

	//

	public void touchDeviceMod() {
		super.touchDeviceMod();
		DeviceLastMod(mDeviceLastMod);	// NB: PARENT updates the local field, we update the field in the record
	}


	//
	// Due date
	//
	
	public int DueDate()
	{
		// Holds the value from Date.getUnixTimeGMT; GetDueDate treats 0 or below as no due date.
		return mRecord.getInt( kRow_BaseInts, kCol_DueDate );
	}

	void DueDate(int inValue)
	{
		mRecord.putInt( kRow_BaseInts, kCol_DueDate, inValue );
		
		UpdateDataStore();
	}

	//
	// Priority
	//	
	// If OutOfRange, use the default.
	//
	//

	public int GetPriority() {
		// Clamps only on read: a stored 7 or -1 gives 2, while 0 through 4 pass through.
		// SetPriority stores any value, and writeToStream sends the clamped one.
		int priority = mRecord.getInt( kRow_BaseInts, kCol_Priority );
		if (priority > 4 || priority < 0) {
			priority = 2;
		}
		return priority;
	}
	

	void SetPriority(int inValue)
	{
		mRecord.putInt( kRow_BaseInts, kCol_Priority, inValue );
		
		UpdateDataStore();
	}

	//

	void Category(final int inValue)
	{
		mRecord.putInt( kRow_BaseInts, kCol_Category, inValue );
		
		UpdateDataStore();
	}

	int Category()
	{
		return mRecord.getInt( kRow_BaseInts, kCol_Category );
	}

	//
	//

	public int Flags()
	{
		return mRecord.getInt( kRow_BaseInts, kCol_Flags );
	}

	void Flags(final int inValue)
	{
		mRecord.putInt( kRow_BaseInts, kCol_Flags, inValue );
		
		UpdateDataStore();
	}

	//  Title/Notes

	final public String Title()
	{
		return mRecord.getString( kRow_BaseStrings, kCol_Title );
	}

	final public void Title(String inTitle)
	{
		mRecord.putString( kRow_BaseStrings, kCol_Title, inTitle );
		
		UpdateDataStore();
	}

	final public String Notes()
	{
		return mRecord.getString( kRow_BaseStrings, kCol_Notes );
	}

	final public void Notes(String inNote)
	{
		mRecord.putString( kRow_BaseStrings, kCol_Notes, inNote );

		UpdateDataStore();
	}

	final void InTrash(boolean inValue)
	{
		// Read-modify-write keeps the other bit: flags 2 with inValue true becomes 3.
		int flags = Flags();
		if (inValue) {
			flags |= kFlag_InTrash;
		} else {
			flags &= ~kFlag_InTrash;
		}	
		Flags(flags);
	}

	final boolean InTrash()
	{
		boolean result = false;
		if ((Flags() & kFlag_InTrash) != 0) {
			result = true;
		}
		return result;
	}

	final void IsDone(boolean inValue)
	{
		int flags = Flags();
		if (inValue) {
			flags |= kFlag_IsDone;
		} else {
			flags &= ~kFlag_IsDone;
		}	
		Flags(flags);
	}	

	final boolean IsDone()
	{
		boolean result = false;
		if ((Flags() & kFlag_IsDone) != 0) {
			result = true;
		}
		return result;
	}
	

	public void SetDueDate(Date inDate)
	{
		// inDate is dereferenced, so it must not be null.
		DueDate( inDate.getUnixTimeGMT() );
	}

	public Date GetDueDate()
	{
		int timeval = DueDate();
		return (timeval > 0) ? new Date(timeval) : null;
	}

	//
	// This method will replace "Today" and a few other values
	//

	public final String GetDueDateString()
	{
		Date dueDate = GetDueDate();
		if (dueDate == null) return "-    ";
		String date;
	
		Date today = new Date();
		switch (dueDate.getDaysBetween(today)) {
			case -1: {
				date = Todo.kStrYesterday;
			} break;

			case 0: {
				date = Todo.kStrToday;
			} break;

			case 1: {
				date = Todo.kStrTomorrow;
			} break;

			default:
				date = DateFormat.getShortDate(dueDate);
				break;
		}

		return date;
	}

	public int RepeatType()
	{
		return mRecord.getInt( kRow_Repeat, kCol_RepeatType );
	}

	void RepeatType(int inValue)
	{
		mRecord.putInt( kRow_Repeat, kCol_RepeatType, inValue );
		
		UpdateDataStore();
	}

	public int RepeatPrimary()
	{
		return mRecord.getInt( kRow_Repeat, kCol_RepeatPrimary );
	}

	void RepeatPrimary(int inValue)
	{
		mRecord.putInt( kRow_Repeat, kCol_RepeatPrimary, inValue );
		
		UpdateDataStore();
	}

	public int RepeatInterval()
	{
		return mRecord.getInt( kRow_Repeat, kCol_RepeatInterval );
	}

	void RepeatInterval(int inValue)
	{
		mRecord.putInt( kRow_Repeat, kCol_RepeatInterval, inValue );
		
		UpdateDataStore();
	}

	public int RepeatWeekDays()
	{
		return mRecord.getInt( kRow_Repeat, kCol_RepeatWeekDays );
	}

	void RepeatWeekDays(int inValue)
	{
		mRecord.putInt( kRow_Repeat, kCol_RepeatWeekDays, inValue );
		
		UpdateDataStore();
	}

	public int RepeatEndTime()
	{
		return mRecord.getInt( kRow_Repeat, kCol_RepeatEndTime );
	}

	void RepeatEndTime(int inValue)
	{
		mRecord.putInt( kRow_Repeat, kCol_RepeatEndTime, inValue );
		
		UpdateDataStore();
	}

	public final void AddReminder(int inType, int inSecondsPrior) {
		// The column count is taken before writing, so the new reminder lands in the next free
		// column of both rows; with two stored, it goes to column 2.
		int count 	= mRecord.countColumns( kRow_ReminderType );
		mRecord.putInt( kRow_ReminderType, count, inType );
		mRecord.putInt( kRow_ReminderSecondsPrior, count, inSecondsPrior );


	
		UpdateDataStore();
	}

	final void NeedsUpdate(boolean inValue)
	{
		if (inValue) {
			mAppFlags |= kAppFlag_NeedsUpdate;
		} else {
		
			mAppFlags &= ~kAppFlag_NeedsUpdate;
		}	
	}

	final boolean NeedsUpdate()
	{
		boolean result = false;
		if ((mAppFlags & kAppFlag_NeedsUpdate) != 0) {
			result = true;
		}
		return result;
	}

	// Data store interface

	void AddToDataStore() { mIndex = mDataStore.addRecord( mRecord.mData, 0, mUID ); }

	/**
	 * Resetting to -1 stops later setters from writing to the store and makes a second call a
	 * no-op.
	 */
	void RemoveFromDataStore()
	{
		if (mIndex != -1)
		{
			mDataStore.removeRecord(mIndex);
			mIndex = -1;
		}
	}

	/**
	 * Sends the whole record buffer, not only the changed cell, on every setter call while stored.
	 */
	void UpdateDataStore()
	{
		if (mIndex != -1)
		{
			mDataStore.setRecordData( mIndex, mRecord.mData );
		}
	}

	//	------------------------------------------
	//	constructors/other stuff
	//	------------------------------------------

	private final void initFields()
	{
		mIndex = -1;
	}

	/**
	 * Starts unstored, so none of these writes reach the store. It writes the inherited mUID into
	 * a new record, stamps the device time, and sets repeat type 0 with an end time of -1.
	 */
	public TodoRecord()
	{
		initFields();

		mRecord = new DataRecord( kCount_Rows );

		UID( mUID );
		touchDeviceMod();
		RepeatType(0);
		RepeatEndTime(-1);
	}

	public TodoRecord( int inIndex, byte[] inData )
	{
		initFields();

		mIndex = inIndex;
		mRecord = new DataRecord( inData, kCount_Rows );

		mUID = UID();
		mDeviceLastMod = DeviceLastMod();
		mServiceLastMod = ServiceLastMod();
	}

	public TodoRecord( String inTitle )
	{
		this();
		Title( inTitle );
	}

	/**
	 * this() builds a fresh record and UID; Copy then replaces the bytes and stamps but keeps that
	 * UID.
	 */
	public TodoRecord( TodoRecord inTodo )
	{
		this();

		Copy( inTodo );
	}

};
