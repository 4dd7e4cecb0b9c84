package danger.io;

import danger.app.Listener;
import danger.util.DEBUG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.Adler32;

/**
 * Keeps an app's sync records (mObjects) and keeps them in step with the service. The app adds
 * the records it restores from its data store (addObject) and reports its own changes (add,
 * update, trash, remove); those go to the service at once. Changes from the service arrive as
 * transactions through the app's networkEvent (handleNetworkEvent) and are handed to the app's
 * listener as events, which the app applies to its lists and data store:
 *   -1000 version chosen by the service (data)      -1001 record updated (argument: the record)
 *   -1002 all records replaced (argument: Vector)    -1003 record deleted (argument: the record)
 *   -1004 all records deleted                        -1006 record added (argument: the record)
 *   -1007 record moved into (data 1) or out of (data 0) the trash (argument: the record)
 *
 * Sync commands (each a transaction body: int command, then the data listed; "record" is the
 * record as SyncObject.writeToStream writes it, UID first, then the app's fields):
 *   device to service
 *     -1000 start: int version the app speaks, int checksumAll()
 *     -1006 add: record (temporary negative UID; sent again for a record still unconfirmed)
 *     -1001 update: record                            -1003 delete: int UID
 *     -1007 trash: int UID, int 1 in / 0 out
 *     -1008 record list: [int serial, if version >= 2] int count, count x (int UID,
 *           int device mod time, int service mod time); Contacts then adds its categories and
 *           labels, each int count, count x (int id, string name)
 *   service to device
 *     -1000 version: int version (at most the one offered)
 *     -1001 update / -1006 add: record (an unknown UID is added, a known one updated)
 *     -1002 replace all: int count, count x record (Contacts: its categories, labels and IM
 *           services come first, each int count, count x (int id, string name))
 *     -1003 delete: int UID                           -1004 delete all
 *     -1007 trash: int UID, int 1 in / 0 out
 *     -1005 confirm: int UID sent, int UID given, int service mod time (answers add and update)
 *     -1008 send your record list: [int serial, if version >= 2]
 *     -1009 send these records: int count, count x int UID (answered with add or update)
 * A transaction's class version is the sync version (the service's -1000 answer; before it, the
 * version the store was made with). A start is sent again each time the connection comes up. A service answers a start with its
 * version and a -1008; from the list it sends what the device lacks or has older, asks (-1009)
 * for records that are new or changed on the device, and deletes those it no longer has.
 * Apps may send transactions of their own through the same class (other commands), which the
 * store leaves to the app.
 */
public class SyncObjectStore
{
	/**
	 * This holds only SyncObjects. Its order is the order of the checksum and of the record list.
	 */
	protected Vector mObjects = new Vector();
	/**
	 * This starts as the constructor's version and is replaced by the service's -1000 answer.
	 * Every outgoing transaction carries it.
	 */
	protected int mProtocolVersion;
	protected Listener mListener;
	protected SyncObjectTransaction mProto;

	private String mAppName = "";
	/** Version given to start(); 0 until the app starts syncing. */
	private int mStartVersion;

	public SyncObjectStore(int inProtocolVersion, Listener inListener, SyncObjectTransaction inProto)
	{
		mProtocolVersion = inProtocolVersion;
		mListener = inListener;
		mProto = inProto;
	}

	public void debugAppName(String name)
	{
		mAppName = name;
	}

	protected void dp(String s)
	{
		DEBUG.p("SyncObjectStore(" + mAppName + "): " + s);
	}

	protected SyncObjectTransaction newTransaction()
	{
		SyncObjectTransaction t = mProto.newSyncObjectTransaction();

		t.mVersion = mProtocolVersion;
		return t;
	}

	/**
	 * Starts (or restarts) syncing, offering the service inVersion.
	 */
	public void start(int inVersion)
	{
		// The version is kept so that handleNetworkEvent restarts with it when the connection
		// comes up again.
		mStartVersion = inVersion;

		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream o = begin(b, -1000);

			o.writeInt(inVersion);
			// The checksum covers mObjects as they are now, so records restored with addObject
			// must be added before start.
			o.writeInt(checksumAll());
			send(-1000, b);
		} catch (IOException e) {
			dp("start: " + e);
		}
	}

	/**
	 * Nothing is sent: this is for records the service already has, such as those restored from
	 * the data store.
	 */
	public void addObject(SyncObject obj)
	{
		mObjects.addElement(obj);
	}

	public void addAndUpdateObject(SyncObject obj)
	{
		addObject(obj);
		sendObject(-1006, obj);
	}

	/**
	 * The object replaces the store's record of the same UID (or is added), then goes to the
	 * service; one the service has not confirmed yet goes as an add.
	 */
	public void updateObject(SyncObject obj)
	{
		int i = findObjectByID(obj.mUID);

		if (i == -1)
			mObjects.addElement(obj);
		else
			mObjects.setElementAt(obj, i);
		// A positive UID goes as an update. A record still unconfirmed is sent as an add again.
		sendObject(obj.isConfirmed() ? -1001 : -1006, obj);
	}

	public void moveToTrash(SyncObject obj)
	{
		// mObjects is unchanged here, and only the service's -1007 raises the trash event.
		sendTrash(obj, 1);
	}

	public void retrieveFromTrash(SyncObject obj)
	{
		sendTrash(obj, 0);
	}

	public void removeObjects(Vector objects)
	{
		int n = objects.size();

		for (int i = 0; i < n; i++) {
			SyncObject obj = (SyncObject) objects.elementAt(i);
			// A -1003 is sent even when the record is not in the store.
			int index = findObjectByID(obj.mUID);

			if (index != -1)
				mObjects.removeElementAt(index);
			try {
				ByteArrayOutputStream b = new ByteArrayOutputStream();

				begin(b, -1003).writeInt(obj.mUID);
				send(-1003, b);
			} catch (IOException e) {
				dp("remove: " + e);
			}
		}
	}

	/**
	 * Index in mObjects of the record with this UID, or -1.
	 */
	public int findObjectByID(int uid)
	{
		int n = mObjects.size();

		for (int i = 0; i < n; i++) {
			if (((SyncObject) mObjects.elementAt(i)).mUID == uid)
				return i;
		}
		return -1;
	}

	/**
	 * Takes the sync transactions of this store's kind (and ConnectionStatus, to start again when
	 * the connection comes up). Returns true when the object was a sync command it handled.
	 */
	public boolean handleNetworkEvent(Object inObject)
	{
		// There is a restart only if start was called before. Returning false leaves the status
		// for the app too.
		if (inObject instanceof ConnectionStatus) {
			if (((ConnectionStatus) inObject).mConnectionStatus == ConnectionStatus.kUp && mStartVersion != 0)
				start(mStartVersion);
			return false;
		}

		// The class must match exactly, so other apps' transactions and subclasses of mProto's
		// class are left to the app.
		if (!(inObject instanceof SyncObjectTransaction) || inObject.getClass() != mProto.getClass())
			return false;

		SyncObjectTransaction t = (SyncObjectTransaction) inObject;
		int command = t.mCommand;

		// Commands outside -1009 .. -1000 are the app's own.
		if (command > -1000 || command < -1009)
			return false;

		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(t.mBytes != null ? t.mBytes : new byte[0]));
		// Records are read with the transaction's class version, not with mProtocolVersion.
		int version = t.mVersion;

		try {
			switch (command) {
			case -1000:
				// Later outgoing transactions carry the service's version.
				mProtocolVersion = in.readInt();
				tell(-1000, mProtocolVersion, null);
				break;

			case -1001:
			case -1006:
				{
					SyncObject obj = readObject(in, version);
					int i = findObjectByID(obj.mUID);

					if (i == -1) {
						mObjects.addElement(obj);
						tell(-1006, 0, obj);
					} else {
						SyncObject old = (SyncObject) mObjects.elementAt(i);

						// The record held by the store is updated in place, so references the app
						// holds stay current. The event carries that record, not the new copy.
						old.update(obj);
						tell(-1001, 0, old);
					}
				}
				break;

			case -1002:
				handleNetworkUpdateAll(in, version);
				break;

			case -1003:
				{
					// A delete for an unknown UID is ignored.
					int i = findObjectByID(in.readInt());

					if (i != -1) {
						SyncObject old = (SyncObject) mObjects.elementAt(i);

						mObjects.removeElementAt(i);
						tell(-1003, 0, old);
					}
				}
				break;

			case -1004:
				mObjects.removeAllElements();
				tell(-1004, 0, null);
				break;

			case -1005:
				{
					// This UID is the one sent, usually a temporary one.
					int i = findObjectByID(in.readInt());
					int uid = in.readInt();
					int serviceLastMod = in.readInt();

					// No listener event follows, so the app is not told of the new UID.
					if (i != -1) {
						SyncObject obj = (SyncObject) mObjects.elementAt(i);

						obj.updateUID(uid);
						obj.mUID = uid;
						obj.updateServiceLastMod(serviceLastMod);
					}
				}
				break;

			case -1007:
				{
					int i = findObjectByID(in.readInt());
					int inTrash = in.readInt();

					// Only the event is raised; mObjects is unchanged.
					if (i != -1)
						tell(-1007, inTrash, mObjects.elementAt(i));
				}
				break;

			case -1008:
				handleNetworkObjectList(in, version);
				break;

			case -1009:
				{
					int count = in.readInt();

					for (int n = 0; n < count; n++) {
						// Unknown UIDs are skipped. An unconfirmed record is answered as an add.
						int i = findObjectByID(in.readInt());

						if (i != -1) {
							SyncObject obj = (SyncObject) mObjects.elementAt(i);

							sendObject(obj.isConfirmed() ? -1001 : -1006, obj);
						}
					}
				}
				break;
			}
		} catch (IOException e) {
			dp("bad command " + command + ": " + e);
		}
		// The result is true even after an IOException, because a malformed sync command is still
		// this store's.
		return true;
	}

	/**
	 * Reads the records of a replace-all (-1002) and hands them to the app.
	 */
	protected void handleNetworkUpdateAll(ObjectInputStream o, int version) throws IOException
	{
		int count = o.readInt();
		Vector all = new Vector();

		// Every record is read before mObjects is cleared, so a read failure leaves the store as
		// it was. A count of 0 or less empties it.
		for (int i = 0; i < count; i++)
			all.addElement(readObject(o, version));

		mObjects.removeAllElements();
		// mObjects and the Vector given to the app are separate Vectors holding the same records.
		for (int i = 0; i < count; i++)
			mObjects.addElement(all.elementAt(i));
		tell(-1002, 0, all);
	}

	/**
	 * Answers the service's -1008 with the UID and modification times of every record.
	 */
	protected void handleNetworkObjectList(ObjectInputStream inStream, int version) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream o = begin(b, -1008);

		// The serial is echoed only at version 2 or later; a version 1 request carries no data.
		// This checks mProtocolVersion, not the transaction's version.
		if (mProtocolVersion >= 2)
			o.writeInt(inStream.readInt());

		int count = mObjects.size();

		o.writeInt(count);
		for (int i = 0; i < count; i++) {
			SyncObject obj = (SyncObject) mObjects.elementAt(i);

			o.writeInt(obj.mUID);
			o.writeInt(obj.mDeviceLastMod);
			o.writeInt(obj.mServiceLastMod);
		}
		send(-1008, b);
	}

	/**
	 * Adler-32 over every record as it goes on the wire.
	 */
	protected int checksumAll()
	{
		Adler32 ad = new Adler32();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// One stream serves every record, so the bytes are the records back to back, UID first, in
		// mObjects order.
		ObjectOutputStream o = new ObjectOutputStream(b);

		try {
			int count = mObjects.size();

			for (int i = 0; i < count; i++)
				((SyncObject) mObjects.elementAt(i)).writeToStream(o);
		} catch (IOException e) {
			dp("checksumAll: " + e);
		}
		ad.update(b.toByteArray());
		// The cast keeps the low 32 bits of the Adler-32, so the result may be negative.
		return (int) ad.getValue();
	}

	private SyncObject readObject(ObjectInputStream in, int version) throws IOException
	{
		// The UID is read here because SyncObject.readFromStream starts after it.
		int uid = in.readInt();
		SyncObject obj = mProto.newSyncObject();

		obj.mUID = uid;
		obj.readFromStream(in, version);
		return obj;
	}

	private void tell(int type, int data, Object arg)
	{
		mListener.sendEvent(type, 0, data, arg);
	}

	private void sendObject(int command, SyncObject obj)
	{
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();

			obj.writeToStream(begin(b, command));
			send(command, b);
		} catch (IOException e) {
			dp("send " + command + ": " + e);
		}
	}

	private void sendTrash(SyncObject obj, int inTrash)
	{
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream o = begin(b, -1007);

			o.writeInt(obj.mUID);
			o.writeInt(inTrash);
			send(-1007, b);
		} catch (IOException e) {
			dp("trash: " + e);
		}
	}

	/**
	 * Every body starts with its command. SyncObjectTransaction sends mBytes as the whole body.
	 */
	private static ObjectOutputStream begin(ByteArrayOutputStream b, int command) throws IOException
	{
		ObjectOutputStream o = new ObjectOutputStream(b);

		o.writeInt(command);
		return o;
	}

	/**
	 * Sends quietly: while the service is out of reach the change stays on the device, and the
	 * next start's record list brings the service up to date.
	 */
	private void send(int command, ByteArrayOutputStream b)
	{
		SyncObjectTransaction t = newTransaction();

		t.mCommand = command;
		t.mBytes = b.toByteArray();
		Service.send(t, false);
	}
}
