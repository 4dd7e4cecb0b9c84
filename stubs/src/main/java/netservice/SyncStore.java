package netservice;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stands in for the phone's network service: an account's synced records of one app (the sync
 * commands are written at the top of danger.io.SyncObjectStore), kept in one file. Each record is
 * kept as the bytes the app wrote (UID, device and service modification times, the app's fields);
 * the service gives the UIDs and service modification times and leaves the fields alone. Contacts'
 * categories and labels and Calendar's settings are kept too, and given back at each sync.
 */
class SyncStore
{
	static final int kClassContacts = 7;
	static final int kClassCalendar = 30;
	static final int kClassNotes = 32;
	static final int kClassTodo = 34;

	static final int kStart = -1000;
	static final int kUpdate = -1001;
	static final int kDelete = -1003;
	static final int kConfirm = -1005;
	static final int kAdd = -1006;
	static final int kTrash = -1007;
	static final int kList = -1008;
	static final int kSendThese = -1009;
	/** Contacts' own commands: its labels, its categories (int count, count x (int id, string name)). */
	static final int kContactLabels = -404;
	static final int kContactCategories = -406;
	/**
	 * Contacts' changes to them (apps.contacts.ContactsTransaction), each for categories and one
	 * less for labels: delete ([int mod time,] int count, count x int id), edit ([int mod time,]
	 * int count, count x (int id, string name)), create (as edit, with no mod time).
	 */
	static final int kContactDelete = -408;
	static final int kContactEdit = -410;
	static final int kContactCreate = -412;
	/** Calendar's own command: its settings, as apps.calendar.Settings.SendUpdate writes them. */
	static final int kCalendarSettings = 2000;

	private int mClassID;
	private File mFile;
	private int mNextUID = 1;
	private int mLastMod;
	/** Protocol version chosen at the last start. */
	private int mVersion = 1;
	/** Contacts' categories and labels as its first record list carried them and its commands changed them; null when none. */
	private byte[] mCategories;
	private byte[] mLabels;
	/** Calendar's settings as last sent; null when none. */
	private byte[] mSettings;
	/** Record bytes by UID. */
	private Hashtable mRecords = new Hashtable();
	/** UIDs of records in the trash. */
	private Vector mTrashed = new Vector();
	/** UID given for a temporary UID, so a record sent again is not added twice. */
	private Hashtable mGiven = new Hashtable();

	SyncStore(int classID, File file) throws IOException
	{
		mClassID = classID;
		mFile = file;
		if (file.exists())
			load();
	}

	synchronized void received(Session s, Block b) throws IOException
	{
		ObjectInputStream in = b.in();
		int command = in.readInt();

		switch (command) {
		case kStart:
			// the service speaks every version the apps offer
			mVersion = in.readInt();
			send(s, kStart, ints(new int[] { mVersion }));
			if (mSettings != null)
				send(s, kCalendarSettings, mSettings);
			send(s, kList, (mVersion >= 2) ? ints(new int[] { 1 }) : null);
			break;

		case kList:
			list(s, in);
			break;

		case kAdd:
		case kUpdate:
			{
				byte[] record = Block.rest(in);
				int uid = readInt(record, 0);
				int given = uid;

				if (uid <= 0) {
					Integer g = (Integer) mGiven.get(Integer.valueOf(uid));

					given = (g != null) ? g.intValue() : mNextUID++;
					mGiven.put(Integer.valueOf(uid), Integer.valueOf(given));
				}
				mLastMod = Math.max((int) (System.currentTimeMillis() / 1000), mLastMod + 1);
				putInt(record, 0, given);
				putInt(record, 8, mLastMod);
				mRecords.put(Integer.valueOf(given), record);
				save();
				send(s, kConfirm, ints(new int[] { uid, given, mLastMod }));
			}
			break;

		case kDelete:
			{
				Integer uid = Integer.valueOf(in.readInt());

				mRecords.remove(uid);
				mTrashed.removeElement(uid);
				save();
			}
			break;

		case kTrash:
			{
				Integer uid = Integer.valueOf(in.readInt());

				mTrashed.removeElement(uid);
				if (in.readInt() != 0)
					mTrashed.addElement(uid);
				save();
			}
			break;

		case kContactDelete:
		case kContactDelete - 1:
		case kContactEdit:
		case kContactEdit - 1:
		case kContactCreate:
		case kContactCreate - 1:
			contactList(s, in, command);
			break;

		case kCalendarSettings:
			mSettings = Block.rest(in);
			save();
			break;

		default:
			System.err.println("netservice: sync class " + mClassID + " command " + command + " is the app's own; not kept");
			break;
		}
	}

	/**
	 * The device's record list (answer to the service's -1008): the device gets what it lacks or
	 * has older, loses what the service no longer has, and is asked for what is newer on the
	 * device. A device with no records (its data store lost) so gets them all back; Contacts first
	 * gets the categories and labels kept (taken from its first list, then changed by its commands).
	 */
	private void list(Session s, ObjectInputStream in) throws IOException
	{
		if (mVersion >= 2)
			in.readInt();	// serial

		int count = in.readInt();
		Hashtable onDevice = new Hashtable();
		Vector ask = new Vector();

		for (int i = 0; i < count; i++) {
			Integer uid = Integer.valueOf(in.readInt());
			int deviceMod = in.readInt();
			int serviceMod = in.readInt();
			byte[] record = (byte[]) mRecords.get(uid);

			onDevice.put(uid, uid);
			if (uid.intValue() <= 0) {
				Integer given = (Integer) mGiven.get(uid);

				record = (given != null) ? (byte[]) mRecords.get(given) : null;
				if (record != null) {
					onDevice.put(given, given);
					send(s, kConfirm, ints(new int[] { uid.intValue(), given.intValue(), readInt(record, 8) }));
				} else
					ask.addElement(uid);
			} else if (record == null)
				send(s, kDelete, ints(new int[] { uid.intValue() }));
			else if (readInt(record, 8) > serviceMod)
				send(s, kUpdate, record);
			else if (deviceMod > readInt(record, 4))
				ask.addElement(uid);
		}

		if (mClassID == kClassContacts) {
			byte[] categories = idStrings(in);
			byte[] labels = idStrings(in);

			if (mCategories != null) {
				send(s, kContactCategories, mCategories);
				send(s, kContactLabels, mLabels);
			} else {
				mCategories = categories;
				mLabels = labels;
				save();
			}
		}
		for (Enumeration e = mRecords.keys(); e.hasMoreElements(); ) {
			Integer uid = (Integer) e.nextElement();

			if (!onDevice.containsKey(uid))
				send(s, kAdd, (byte[]) mRecords.get(uid));
		}
		for (Enumeration e = mTrashed.elements(); e.hasMoreElements(); )
			send(s, kTrash, ints(new int[] { ((Integer) e.nextElement()).intValue(), 1 }));

		if (!ask.isEmpty()) {
			int[] uids = new int[ask.size() + 1];

			uids[0] = ask.size();
			for (int i = 0; i < ask.size(); i++)
				uids[i + 1] = ((Integer) ask.elementAt(i)).intValue();
			send(s, kSendThese, ints(uids));
		}
	}

	/**
	 * A change to Contacts' categories (even commands) or labels (odd ones): made to the list kept,
	 * which goes back whole (-406, -404) for the device to keep.
	 */
	private void contactList(Session s, ObjectInputStream in, int command) throws IOException
	{
		boolean labels = (command & 1) != 0;
		Vector ids = new Vector();
		Vector names = new Vector();

		if (mCategories == null)
			mCategories = mLabels = ints(new int[] { 0 });

		ObjectInputStream kept = new ObjectInputStream(new ByteArrayInputStream(labels ? mLabels : mCategories));

		for (int n = kept.readInt(); n > 0; n--) {
			ids.addElement(Integer.valueOf(kept.readInt()));
			names.addElement(kept.readString());
		}
		if (command >= kContactEdit - 1)
			in.readInt();	// the device's mod time
		for (int n = in.readInt(); n > 0; n--) {
			Integer id = Integer.valueOf(in.readInt());
			int i = ids.indexOf(id);

			if (command >= kContactDelete - 1) {
				if (i >= 0) {
					ids.removeElementAt(i);
					names.removeElementAt(i);
				}
			} else if (i >= 0)
				names.setElementAt(in.readString(), i);
			else {
				ids.addElement(id);
				names.addElement(in.readString());
			}
		}

		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(b);

		o.writeInt(ids.size());
		for (int i = 0; i < ids.size(); i++) {
			o.writeInt(((Integer) ids.elementAt(i)).intValue());
			o.writeString((String) names.elementAt(i));
		}
		if (labels)
			mLabels = b.toByteArray();
		else
			mCategories = b.toByteArray();
		save();
		send(s, labels ? kContactLabels : kContactCategories, b.toByteArray());
	}

	/**
	 * One list of Contacts' categories or labels, as its bytes.
	 */
	private static byte[] idStrings(ObjectInputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(b);
		int n = in.readInt();

		o.writeInt(n);
		for (int i = 0; i < n; i++) {
			o.writeInt(in.readInt());
			o.writeString(in.readString());
		}
		return b.toByteArray();
	}

	private void send(Session s, int command, byte[] data) throws IOException
	{
		Block b = new Block(mClassID, mVersion);
		ObjectOutputStream o = b.body();

		o.writeInt(command);
		if (data != null)
			o.writeBytes(data);
		s.send(b);
	}

	private static byte[] ints(int[] values) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(b);

		for (int i = 0; i < values.length; i++)
			o.writeInt(values[i]);
		return b.toByteArray();
	}

	private static int readInt(byte[] b, int off)
	{
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void putInt(byte[] b, int off, int v)
	{
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	private void load() throws IOException
	{
		FileInputStream f = new FileInputStream(mFile);

		try {
			ObjectInputStream in = new ObjectInputStream(f);

			mNextUID = in.readInt();
			mLastMod = in.readInt();
			mVersion = in.readInt();
			int kept = in.readByte();

			if ((kept & 1) != 0) {
				mCategories = in.readBinary();
				mLabels = in.readBinary();
			}
			if ((kept & 2) != 0)
				mSettings = in.readBinary();
			for (int n = in.readInt(); n > 0; n--) {
				boolean trashed = in.readByte() != 0;
				byte[] record = in.readBinary();
				Integer uid = Integer.valueOf(readInt(record, 0));

				mRecords.put(uid, record);
				if (trashed)
					mTrashed.addElement(uid);
			}
			for (int n = in.readInt(); n > 0; n--)
				mGiven.put(Integer.valueOf(in.readInt()), Integer.valueOf(in.readInt()));
		} finally {
			f.close();
		}
	}

	private void save() throws IOException
	{
		FileOutputStream f = new FileOutputStream(mFile);

		try {
			ObjectOutputStream out = new ObjectOutputStream(f);

			out.writeInt(mNextUID);
			out.writeInt(mLastMod);
			out.writeInt(mVersion);
			out.writeByte((mCategories != null ? 1 : 0) | (mSettings != null ? 2 : 0));
			if (mCategories != null) {
				out.writeBinary(mCategories);
				out.writeBinary(mLabels);
			}
			if (mSettings != null)
				out.writeBinary(mSettings);
			out.writeInt(mRecords.size());
			for (Enumeration e = mRecords.keys(); e.hasMoreElements(); ) {
				Integer uid = (Integer) e.nextElement();

				out.writeByte(mTrashed.contains(uid) ? 1 : 0);
				out.writeBinary((byte[]) mRecords.get(uid));
			}
			out.writeInt(mGiven.size());
			for (Enumeration e = mGiven.keys(); e.hasMoreElements(); ) {
				Integer temp = (Integer) e.nextElement();

				out.writeInt(temp.intValue());
				out.writeInt(((Integer) mGiven.get(temp)).intValue());
			}
		} finally {
			f.close();
		}
	}
}
