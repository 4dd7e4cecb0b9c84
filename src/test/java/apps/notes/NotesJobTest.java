package apps.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import danger.app.DataStore;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.SimHeap;
import danger.ui.AlertWindow;
import danger.ui.View;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Notes' jobs as a user does them, in the running simulator. */
public class NotesJobTest
{
	@BeforeClass
	public static void boot()
	{
		SimHarness.boot();
	}

	@Before
	public void toNotes()
	{
		SimHarness.bringToFront("apps.notes");
		// A test that ends in the trash leaves Notes showing it; BACK returns to the notes before
		// the next test.
		if (Notes.mMe.mNotesWindow.mCategory == Notes.kCat_Trash)
			SimHarness.key(SimHarness.kKeyBack);
	}

	static NoteRecord newNote(String text)
	{
		SimHarness.menuShortcut('n');
		SimHarness.type(text);
		SimHarness.key(SimHarness.kKeyWheelPress);
		// The note selected after the press is taken to be the new one.
		return Notes.mMe.mNotesWindow.GetSelectedNote();
	}

	/** The body the store holds for the note, once its save (done after a moment) is written. */
	static String stored(NoteRecord n, String body)
	{
		String s = null;
		// Polls for up to 10 s, waiting for idle between reads, and returns the last body read
		// (null if the record has no data), so a timeout shows up as a mismatch in the caller's
		// assertion.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; SimHarness.waitIdle()) {
			byte[] d = DataStore.findDataStore("Notes-1").getRecordData(n.mIndex);
			s = (d == null) ? null : new NoteRecord(0, d).Body();
			if (body.equals(s))
				break;
		}
		return s;
	}

	static int storeCount()
	{
		return DataStore.findDataStore("Notes-1").getRecordCount();
	}

	@Test
	public void newNoteIsListedAndStored()
	{
		int before = storeCount();
		NoteRecord n = newNote("Shopping list\nMilk, 2 eggs!");

		assertNotNull("a note is selected", n);
		// The typed newline is stored as a carriage return.
		assertEquals("Shopping list\rMilk, 2 eggs!", n.Body());
		assertTrue("closed", !n.IsOpen());
		assertEquals(before + 1, storeCount());
		assertEquals("Shopping list\rMilk, 2 eggs!", stored(n, "Shopping list\rMilk, 2 eggs!"));
	}

	@Test
	public void notesComeBackAfterRestart() throws Exception
	{
		NoteRecord n = newNote("Kept over a restart");
		stored(n, "Kept over a restart");
		// The stores are written out to their files and then recovered as a start would, so the
		// note must come back from the files.
		DataStore.flattenStores();

		// what the next start reads from the data store files
		SimHeap.recoverDataStores();
		Method next = SimHeap.class.getDeclaredMethod("nextDataStore");
		next.setAccessible(true);
		DataStore ds;
		// nextDataStore is private; the loop skips stores until Notes-1 and ends on null when none
		// are left.
		while ((ds = (DataStore) next.invoke(null)) != null && !ds.getDBName().equals("Notes-1"))
			;
		assertNotNull("Notes-1 is read back", ds);
		assertEquals("Kept over a restart", new NoteRecord(0, ds.getRecordData(n.mIndex)).Body());
	}

	@Test
	public void discardRetrieveAndEmptyTrash()
	{
		NoteRecord n = newNote("Throw me away");
		SimHarness.pick("Discard");
		assertTrue("in the trash", n.InTrash());

		SimHarness.pick("Show Trash");
		assertEquals("Trash", SimHarness.text(SimHarness.frontWindow()));
		assertTrue(Notes.mMe.mNotesWindow.GetSelectedNote() != null);
		// The loop has no bound, so the note must be in the list being stepped through.
		while (Notes.mMe.mNotesWindow.GetSelectedNote() != n)
			SimHarness.key(SimHarness.kKeyDown);
		SimHarness.pick("Retrieve");
		assertTrue("back among the notes", !n.InTrash() && Notes.mMe.mNotes.contains(n));

		SimHarness.key(SimHarness.kKeyBack);
		while (Notes.mMe.mNotesWindow.GetSelectedNote() != n)
			SimHarness.key(SimHarness.kKeyDown);
		SimHarness.pick("Discard");
		SimHarness.pick("Show Trash");
		SimHarness.pick("Empty Trash");
		assertTrue(SimHarness.frontWindow() instanceof AlertWindow);
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals(0, Notes.mMe.mTrash.size());
		// -1 means no record with the note's UID is left in the store.
		assertEquals(-1, DataStore.findDataStore("Notes-1").getRecordIndexByUID(n.mUID));
	}

	@Test
	public void sortTitleZToA()
	{
		newNote("aaa first");
		newNote("zzz last");
		SimHarness.pick("Sort", "Title Z to A");
		View first = Notes.mMe.mNotesWindow.mNotesContainer.getFirstChild();
		assertEquals("zzz last", ((NoteView) first).mNote.Body());
		SimHarness.pick("Sort", "Title A to Z");
		// After A to Z the first body must sort before "zzz last", ignoring case.
		assertTrue(((NoteView) Notes.mMe.mNotesWindow.mNotesContainer.getFirstChild()).mNote.Body()
			.compareToIgnoreCase("zzz last") < 0);
	}

	@Test
	public void pushedVNoteBecomesANote()
	{
		int before = storeCount();
		IPCMessage m = new IPCMessage();
		m.addItem("action", "importvnote");
		m.addItem("vnote", "BEGIN:VNOTE\r\nVERSION:1.1\r\nBODY:From a vNote\r\nEND:VNOTE\r\n".getBytes());
		Registrar.sendMessage("Notes", m, null);
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the message to add a record.
		while (storeCount() == before && System.currentTimeMillis() < end)
			SimHarness.waitIdle();

		assertEquals(before + 1, storeCount());
		boolean listed = false;
		for (int i = 0; i < Notes.mMe.mNotes.size(); i++)
			listed |= ((NoteRecord) Notes.mMe.mNotes.elementAt(i)).Body().equals("From a vNote");
		assertTrue("listed", listed);
	}

	@Test
	public void mailNoteOpensTheComposer()
	{
		newNote("Mail this");
		SimHarness.pick("Mail Note");
		long end = System.currentTimeMillis() + 10000;
		while (!"apps.email".equals(SimHarness.frontApp().getBundle().getName()) && System.currentTimeMillis() < end)
			SimHarness.waitIdle();
		assertEquals("apps.email", SimHarness.frontApp().getBundle().getName());
		assertNotNull(SimHarness.frontWindow());
	}
}
