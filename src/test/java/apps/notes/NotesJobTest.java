package apps.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import danger.app.DataStore;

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

	@Test
	public void newNoteIsListedAndStored()
	{
		SimHarness.bringToFront("apps.notes");
		DataStore ds = DataStore.findDataStore("Notes-1");
		int before = ds.getRecordCount();
		SimHarness.menuShortcut('n');
		SimHarness.type("Shopping list\nMilk, 2 eggs!");
		SimHarness.key(SimHarness.kKeyWheelPress);

		NotesWindow w = (NotesWindow) SimHarness.frontWindow();
		assertEquals("Notes", SimHarness.text(w));
		NoteView v = (NoteView) SimHarness.find(w, NoteView.class);
		assertTrue(v.mTitle, v.mTitle.startsWith("Shopping list"));
		assertTrue("closed", !v.IsOpen());
		assertEquals(before + 1, ds.getRecordCount());
		assertEquals("Shopping list\rMilk, 2 eggs!", new NoteRecord(before, ds.getRecordData(before)).Body());
	}
}
