package netservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.notes.NoteRecord;
import apps.notes.NotesTransaction;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.SyncObjectStore;
import danger.system.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.Test;

/**
 * A note synced through danger.io.Service and SyncObjectStore (apps.notes' transaction and
 * record) comes back to a store that starts empty, as after its data store was deleted.
 */
public class SyncTest
{
	/** One run of the Notes app: its store, and the events the store gives the app. */
	static class Run extends Listener
	{
		SyncObjectStore mStore;
		Vector mEvents = new Vector();

		Run(Dispatcher d)
		{
			super(d);
			mStore = new SyncObjectStore(1, this, new NotesTransaction());
			NetworkObject.registerHandler(32, new Application()
			{
				public void networkEvent(Object o)
				{
					mStore.handleNetworkEvent(o);
				}
			}, this, NotesTransaction.class);
		}

		public synchronized boolean receiveEvent(Event e)
		{
			mEvents.addElement(e);
			notifyAll();
			return true;
		}

		synchronized Event await(int type) throws InterruptedException
		{
			for (;;) {
				for (int i = 0; i < mEvents.size(); i++) {
					if (((Event) mEvents.elementAt(i)).type == type)
						return (Event) mEvents.elementAt(i);
				}
				wait(100);
			}
		}
	}

	static String body(NoteRecord note) throws Exception
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();

		note.writeToStream(new ObjectOutputStream(b));

		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b.toByteArray()));

		in.skipBytes(12);	// UID and modification times
		return in.readString();
	}

	@Test(timeout = 60000)
	public void noteComesBackToAnEmptyStore() throws Exception
	{
		Fixture f = new Fixture();

		try {
			assertEquals(1, AccountTest.create("nina", "secret"));
			Settings.setUserName("nina");
			Settings.setPassword("secret");
			NetworkObject.registerClassID(33, NoteRecord.class);

			Dispatcher d = new Dispatcher();
			Thread t = new Thread(d, "notes");

			t.setDaemon(true);
			t.start();

			Run first = new Run(d);

			while (!Service.isLoggedIn())
				Thread.sleep(100);
			first.mStore.start(1);
			first.await(-1000);

			// the note as the app reads it: device and service mod times, body, user mod time,
			// category, flags
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(b);

			o.writeInt(1000);
			o.writeInt(0);
			o.writeString("buy milk");
			o.writeInt(1000);
			o.writeInt(0);
			o.writeInt(0);

			NoteRecord note = new NoteRecord();

			note.readFromStream(new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())), 1);
			first.mStore.addAndUpdateObject(note);
			while (!note.isConfirmed())
				Thread.sleep(100);

			// the next run starts with no records
			Run second = new Run(d);

			second.mStore.start(1);

			NoteRecord back = (NoteRecord) second.await(-1006).argument;

			assertEquals(note.mUID, back.mUID);
			assertEquals("buy milk", body(back));
			assertTrue(second.mStore.findObjectByID(note.mUID) >= 0);
		} finally {
			Service.Shutdown();
			f.stop();
		}
	}
}
