package netservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.calendar.CalendarTransaction;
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
import danger.io.SyncObjectTransaction;
import danger.system.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Records synced through danger.io.Service and SyncObjectStore (the apps' own transactions and
 * records) come back to a device that lost them.
 */
public class SyncTest
{
	static Fixture sFixture;
	/**
	 * One dispatcher for every Run; signIn runs it on a daemon thread, so it never keeps the JVM
	 * alive.
	 */
	static Dispatcher sDispatcher = new Dispatcher();

	/** One run of an app: its store, and the events the store gives the app. */
	static class Run extends Listener
	{
		SyncObjectStore mStore;
		Vector mEvents = new Vector();

		Run(int classID, int version, SyncObjectTransaction proto)
		{
			super(sDispatcher);
			mStore = new SyncObjectStore(version, this, proto);
			NetworkObject.registerHandler(classID, new Application()
			{
				public void networkEvent(Object o)
				{
					// Transactions the store does not take go to other(), which ignores them
					// unless overridden.
					if (!mStore.handleNetworkEvent(o) && o instanceof SyncObjectTransaction)
						other((SyncObjectTransaction) o);
				}
			}, this, proto.getClass());
		}

		/** A transaction of the app's own. */
		void other(SyncObjectTransaction t)
		{
		}

		public synchronized boolean receiveEvent(Event e)
		{
			// Events are kept, not consumed, so await finds ones that came before it was called.
			mEvents.addElement(e);
			notifyAll();
			return true;
		}

		/**
		 * Returns the first kept event of the type, so an earlier event of that type is returned
		 * again. wait(100) also polls, and only the test timeout ends a wait for an event that
		 * never comes.
		 */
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

	@BeforeClass
	public static void signIn() throws Exception
	{
		sFixture = new Fixture();
		assertEquals(1, AccountTest.create("nina", "secret"));
		Settings.setUserName("nina");
		Settings.setPassword("secret");

		Thread t = new Thread(sDispatcher, "apps");

		t.setDaemon(true);
		t.start();
	}

	@AfterClass
	public static void signOut()
	{
		Service.Shutdown();
		sFixture.stop();
	}

	@Test(timeout = 60000)
	public void noteComesBackToAnEmptyStore() throws Exception
	{
		// Class id 33 reads back as NoteRecord, which the cast of the returned record relies on.
		NetworkObject.registerClassID(33, NoteRecord.class);

		Run first = new Run(32, 1, new NotesTransaction());

		// The store is started only after the service connection has signed in.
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

		// Read at version 1, the version the store was made with.
		note.readFromStream(new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())), 1);
		first.mStore.addAndUpdateObject(note);
		// The note must be confirmed before the second run starts, or it may not be there to come
		// back.
		while (!note.isConfirmed())
			Thread.sleep(100);

		// the next run starts with no records
		Run second = new Run(32, 1, new NotesTransaction());

		second.mStore.start(1);

		NoteRecord back = (NoteRecord) second.await(-1006).argument;

		assertEquals(note.mUID, back.mUID);
		assertEquals("buy milk", body(back));
		// The returned record is also in the second store, not only in the event.
		assertTrue(second.mStore.findObjectByID(note.mUID) >= 0);
	}

	/** Calendar's settings, sent as its settings window sends them, come back at its next start. */
	@Test(timeout = 60000)
	public void calendarSettingsComeBackAtTheNextStart() throws Exception
	{
		// Calendar's settings do not go through the store, so they arrive at other().
		Run run = new Run(30, 2, new CalendarTransaction())
		{
			void other(SyncObjectTransaction t)
			{
				// as apps.calendar.Calendar.networkEvent reads them
				try {
					apps.calendar.Settings.readFromStream(new ObjectInputStream(new ByteArrayInputStream(t.mBytes)), t.mVersion);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// The transaction's command becomes the event type that await(2000) below waits
				// for.
				receiveEvent(new Event(t.mCommand));
			}
		};

		apps.calendar.Settings.Init();
		apps.calendar.Settings.SetDefaultDuration(7200);
		apps.calendar.Settings.SendUpdate();
		// 7200 was sent and 3600 is set locally, so reading 7200 at the end shows the value came
		// from the service.
		apps.calendar.Settings.SetDefaultDuration(3600);	// as at the next start, from the data store
		// Version 2, the same as the store's.
		run.mStore.start(2);
		run.await(2000);
		assertEquals(7200, apps.calendar.Settings.GetDefaultDuration());
	}
}
