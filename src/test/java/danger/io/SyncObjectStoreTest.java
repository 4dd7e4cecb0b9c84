package danger.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import danger.app.Event;
import danger.app.Listener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

public class SyncObjectStoreTest
{
	public static class Note extends SyncObject
	{
		String mText = "";

		public void writeToStream(ObjectOutputStream s) throws IOException
		{
			// super first, so the base fields precede mText both ways.
			super.writeToStream(s);
			s.writeString(mText);
		}

		public void readFromStream(ObjectInputStream s, int version) throws IOException
		{
			super.readFromStream(s, version);
			mText = s.readString();
		}

		public void update(SyncObject o)
		{
			super.update(o);
			mText = ((Note) o).mText;
		}
	}

	public static class NoteTransaction extends SyncObjectTransaction
	{
		public NoteTransaction()                             { super(1); }
		protected SyncObjectTransaction newSyncObjectTransaction() { return new NoteTransaction(); }
		protected SyncObject newSyncObject()                 { return new Note(); }
		/**
		 * Must match the id registered with registerClassID(99).
		 */
		public int getClassID()                              { return 99; }
	}

	static class Recorder extends Listener
	{
		Vector mEvents = new Vector();

		public synchronized boolean receiveEvent(Event e)
		{
			mEvents.addElement(e);
			notifyAll();
			return true;
		}

		synchronized Event next() throws InterruptedException
		{
			while (mEvents.isEmpty())
				wait(5000);
			return (Event) mEvents.remove(0);
		}
	}

	/**
	 * Everything the stores send after sign-in; mSentRead is how far sent() has consumed it.
	 */
	ByteArrayOutputStream mSent = new ByteArrayOutputStream();
	int mSentRead;

	/** The next transaction the store sent: checks its command, gives a stream over its data. */
	ObjectInputStream sent(int command) throws IOException
	{
		byte[] all = mSent.toByteArray();
		ByteArrayInputStream b = new ByteArrayInputStream(all, mSentRead, all.length - mSentRead);
		Storable t;
		// what earlier tests' stores left held for the next sign-in goes out first
		do
			t = new ObjectInputStream(b).readObject();
		while (!(t instanceof NoteTransaction));
		// Resumes after the transaction just found.
		mSentRead = all.length - b.available();
		assertEquals(command, ((NoteTransaction) t).mCommand);
		return new ObjectInputStream(new ByteArrayInputStream(((NoteTransaction) t).mBytes));
	}

	/** A transaction as the service sends it. */
	static NoteTransaction fromService(int command, int[] ints, String text)
		throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(b);
		// Payload is the ints, then the optional text.
		for (int i = 0; i < ints.length; i++)
			o.writeInt(ints[i]);
		if (text != null)
			o.writeString(text);
		NoteTransaction t = new NoteTransaction();
		t.mCommand = command;
		t.mBytes = b.toByteArray();
		return t;
	}

	@Test
	public void addUpdateRemoveBothWays() throws Exception
	{
		NetworkObject.registerClassID(99, NoteTransaction.class);
		Recorder app = new Recorder();
		SyncObjectStore store = new SyncObjectStore(1, app, new NoteTransaction());
		// Signed in, so the store's sends go straight to mSent.
		Service.loggedIn(new ObjectOutputStream(mSent));
		try {
			// added on the device: sent with a temporary UID, then confirmed by the service
			Note a = new Note();
			a.mText = "milk";
			int temp = a.mUID;
			// A new note has a negative temporary UID until the service confirms it.
			assertTrue(temp < 0);
			store.addAndUpdateObject(a);
			assertEquals(0, store.findObjectByID(temp));
			ObjectInputStream in = sent(-1006);
			assertEquals(temp, in.readInt());
			in.readInt();
			in.readInt();
			assertEquals("milk", in.readString());

			// -1005 carries the temporary UID, the new UID 42 and last-mod 1000; the same object
			// is updated in place and stays at index 0.
			assertTrue(store.handleNetworkEvent(fromService(-1005, new int[] { temp, 42, 1000 }, null)));
			assertEquals(42, a.mUID);
			assertEquals(1000, a.mServiceLastMod);
			assertEquals(0, store.findObjectByID(42));

			// updated on the device, then on the service
			a.mText = "eggs";
			store.updateObject(a);
			in = sent(-1001);
			assertEquals(42, in.readInt());
			store.handleNetworkEvent(fromService(-1001, new int[] { 42, 5, 1001 }, "bread"));
			Event e = app.next();
			assertEquals(-1001, e.type);
			// The app gets the same object, already updated.
			assertSame(a, e.argument);
			assertEquals("bread", a.mText);

			// added and deleted on the service
			store.handleNetworkEvent(fromService(-1006, new int[] { 43, 6, 1002 }, "jam"));
			// A note added on the service goes to index 1 and reaches the app as a new Note.
			e = app.next();
			assertEquals(-1006, e.type);
			assertEquals("jam", ((Note) e.argument).mText);
			assertEquals(1, store.findObjectByID(43));
			store.handleNetworkEvent(fromService(-1003, new int[] { 43 }, null));
			e = app.next();
			assertEquals(-1003, e.type);
			assertEquals(43, ((Note) e.argument).mUID);
			// Absent UIDs give -1.
			assertEquals(-1, store.findObjectByID(43));

			// trashed, then removed on the device
			store.moveToTrash(a);
			in = sent(-1007);
			// -1007 carries the UID, then 1.
			assertEquals(42, in.readInt());
			assertEquals(1, in.readInt());
			Vector v = new Vector();
			v.addElement(a);
			store.removeObjects(v);
			assertEquals(42, sent(-1003).readInt());
			assertEquals(-1, store.findObjectByID(42));
		} finally {
			Service.disconnected(0, false);
		}
	}
}
