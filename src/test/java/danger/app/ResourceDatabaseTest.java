package danger.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import danger.ui.Button;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.ImageView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.SplashScreen;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads the compiled bundles with ResourceDatabase: lookups with their fallback to the system
 * bundle, and menus and windows decoded from their text.
 */
public class ResourceDatabaseTest
{
	static ResourceDatabase sNotes, sLauncher;

	@BeforeClass
	public static void load() throws Exception
	{
		// views look up their fonts on the installed screen
		danger.ui.PageTestScreen.install();
		ResourceIdsTest.compile();
		sNotes = (ResourceDatabase) ResourceIdsTest.sBundles.get("apps.notes");
		sLauncher = (ResourceDatabase) ResourceIdsTest.sBundles.get("apps.launcher");
	}

	@Test
	public void lookupsFallBackToTheSystemBundle()
	{
		assertEquals("apps.notes.Notes", sNotes.getString(-1000));
		assertEquals("Trash", sNotes.getString(11));
		// not in the notes bundle: found in the system bundle
		assertEquals("OK", sNotes.getString(-9071));
		assertEquals(9, sNotes.getBitmapArray(-1252).length);
		assertEquals("en_US", ResourceDatabase.getAvailableLocales()[0]);
		assertNull(sNotes.getString(12345));
	}

	@Test
	public void menuKeepsItemIdsEventsShortcutsAndSubmenus()
	{
		Menu m = sNotes.getMenu(24);
		MenuItem newNote = m.getItemWithID(1);
		assertEquals('n', newNote.getShortcut());
		assertEquals(32779, newNote.getEvent().type);
		Menu sort = m.getItemWithID(5).getSubMenu();
		assertEquals(32790, sort.getItemWithID(6).getEvent().type);
		// dividers take their ids too: the item after divider 12 keeps 13
		assertEquals("Theme", sLauncher.getMenu(210).getItemWithID(13).getTitle());
	}

	@Test
	public void windowGetsNestedViewsWithTheirIds()
	{
		DialogWindow d = sLauncher.getDialog(256);
		Container hint = (Container) d.getDescendantWithID(5);
		assertEquals(hint, d.getDescendantWithID(3).getParent());
		assertEquals(76, hint.getWidth());
		// each view is made of the class its line names
		assertEquals(ImageView.class, d.getDescendantWithID(7).getClass());
	}

	@Test
	public void windowHeadGivesActionMenuClassAndEventTargets() throws Exception
	{
		File dir = Files.createTempDirectory("rsrc").toFile();
		Files.write(new File(dir, "system.txt").toPath(), ("class danger.system.SysApp\n"
			+ "screen 1 \"Settings\" menu 2\nend\n"
			+ "menu 2 \"Settings\"\nitem 1 \"Done\" event 32809 key '\\u0002'\nend\n"
			+ "splash 3 class danger.ui.SplashScreen\nview danger.ui.StaticText id 4\nend\n"
			+ "dialog 5 \"D\"\nview danger.ui.Container id 6 target self {\nview danger.ui.Button id 7 event 99\n}\n"
			+ "view danger.ui.Button id 8 event 98\nend\n").getBytes("UTF-8"));
		File dat = new File(dir, "out.dat");
		dir.deleteOnExit();
		new File(dir, "system.txt").deleteOnExit();
		dat.deleteOnExit();
		rsrc.ResourceCompiler.main(new String[] { dir.getPath(), dat.getPath() });
		byte b[] = Files.readAllBytes(dat.toPath());
		byte chunk[] = new byte[ResourceIdsTest.readInt(b, 264 + 8)];
		System.arraycopy(b, 264, chunk, 0, chunk.length);
		ResourceDatabase db = new SimRsrcDatabase(chunk);
		ScreenWindow w = db.getScreen(1);
		assertEquals(32809, w.getActionMenu().getItemWithID(1).getEvent().type);
		SplashScreen splash = db.getSplashScreen(3);
		assertNotNull(splash.getDescendantWithID(4));
		// controls inside a "target self" view report to it, the others to the window
		DialogWindow d = db.getDialog(5);
		assertEquals(d.getDescendantWithID(6), ((Button) d.getDescendantWithID(7)).getEvent().getListener());
		assertNull(((Button) d.getDescendantWithID(8)).getEvent().getListener());
	}
}
