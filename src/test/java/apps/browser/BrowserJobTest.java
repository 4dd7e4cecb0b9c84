package apps.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import danger.app.Application;
import danger.app.DataStore;
import danger.app.SimAppImpl;
import danger.app.SimHeap;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.kimba.KDHTMLDocument;
import danger.system.Settings;
import danger.ui.BaseMenuWindow;
import danger.ui.Button;
import danger.ui.Menu;
import danger.ui.PopupMenu;
import danger.ui.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import netservice.MailPeer;
import netservice.NetService;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The browser's jobs as a user does them, in the running simulator: pages come from a local web
 * server through the network service's web proxy.
 */
public class BrowserJobTest
{
	/**
	 * A Hashtable, since the server thread reads pages that tests add later.
	 */
	static Hashtable sPages = new Hashtable();
	/** Each request the web server got: path, then "?query" or " body" of a form. */
	static Vector sRequests = new Vector();
	static String sSite;
	/** A MIDI file: one empty track. */
	static final byte[] kTone = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0 };
	/** The bookmark limit the service provisions. */
	static final int kMaxBookmarks = 6;

	@BeforeClass
	public static void boot() throws Exception
	{
		SimHarness.boot();
		// The provisioning file is written before the service is made, so its bookmark limit is
		// the one bookmarkLimitFromTheService expects.
		File data = Files.createTempDirectory("browser").toFile();
		OutputStream settings = new FileOutputStream(new File(data, "provisioning.properties"));
		settings.write(("maxbookmarks=" + kMaxBookmarks + "\n").getBytes("UTF-8"));
		settings.close();
		NetService service = new NetService(data, 0, 0);
		service.start();
		MailPeer.createAccount(service, "bea", "secret");
		SimHarness.signIn(service.getServicePort(), "bea", "secret");	// the browser's provisioning request goes out
		// The browser's pages go through the service's proxy on loopback, which forwards them to
		// the local web server.
		Settings.setStringValue("browser_proxy_machine", "127.0.0.1");
		Settings.setIntValue("browser_proxy_port", service.getProxyPort());

		// Port 0 takes any free port; it is read back into sSite.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange x) throws java.io.IOException
			{
				InputStream in = x.getRequestBody();
				// The body is read fully before answering, so a posted form's fields are recorded.
				String body = new String(in.readAllBytes(), "UTF-8");
				String path = x.getRequestURI().getPath();
				String query = x.getRequestURI().getRawQuery();
				// A record looks like "/send q=hi+there&c=on" for a post, or "/query.html?q=1" for
				// a query.
				sRequests.addElement(path + (query != null ? "?" + query : "") + (body.length() > 0 ? " " + body : ""));
				String page = (String) sPages.get(path);
				if (page == null)
					page = "<html><head><title>Sent</title></head><body>" + query + body + "</body></html>";
				// Any path ending in ".mid" gets the tone as audio/midi.
				byte[] b = path.endsWith(".mid") ? kTone : page.getBytes("UTF-8");
				x.getResponseHeaders().set("Content-Type", path.endsWith(".mid") ? "audio/midi" : "text/html");
				x.sendResponseHeaders(200, b.length);
				OutputStream out = x.getResponseBody();
				out.write(b);
				out.close();
			}
		});
		web.start();
		sSite = "127.0.0.1:" + web.getAddress().getPort();

		sPages.put("/a.html", "<html><head><title>Page A</title></head><body><p>First page</p>"
			+ "<a href=\"b.html\">To B</a></body></html>");
		sPages.put("/b.html", "<html><head><title>Page B</title></head><body><p>Second page</p></body></html>");
		sPages.put("/c.html", "<html><head><title>Page C</title></head><body><p>Third page</p></body></html>");
		sPages.put("/form.html", "<html><head><title>Form</title></head><body><form action=\"send\" method=\"post\">"
			+ "<input type=\"text\" name=\"q\"> <input type=\"checkbox\" name=\"c\" value=\"on\" checked>"
			+ "<input type=\"submit\" value=\"Go\"><textarea name=\"t\">Some text</textarea>"
			+ "<select name=\"s\"><option>One<option value=\"2\" selected>Two</select></form></body></html>");
		// onload sets the title to "Loaded"; the link's onclick sets it from confirm() and returns
		// false, so b.html is not loaded.
		sPages.put("/script.html", "<html><head><title>Script</title><script>function ask() {"
			+ " document.title = confirm('Sure?') ? 'Yes' : 'No'; }</script></head>"
			+ "<body onload=\"document.title = 'Loaded'\"><a href=\"b.html\" onclick=\"ask(); return false;\">Ask</a>"
			+ "</body></html>");
	}

	static BrowserWindow window()
	{
		return Browser.getInstance().getCurrentBrowserInstance().getBrowserWindow();
	}

	static KDHTMLDocument document()
	{
		return window().GetView().getHTMLDocument();
	}

	/** Waits until the shown page has this title. */
	static void waitForTitle(String title)
	{
		// Polls for 20 s; on timeout the assert below shows the title actually shown.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			KDHTMLDocument doc = document();
			if (doc != null && title.equals(doc.getTitle()))
				break;
			try { Thread.sleep(100); } catch (InterruptedException e) {}
		}
		// Waiting for idle lets the events the new page sets off finish before the next key.
		SimHarness.waitIdle();
		assertEquals(title, document() == null ? null : document().getTitle());
	}

	/** Types the address on the browser's page (its first key opens the address field) and ENTER. */
	static void open(String path, String title)
	{
		SimHarness.bringToFront("apps.browser");
		// The first character goes alone: it opens the address field, and type() waits for idle
		// before the rest goes into the field.
		SimHarness.type(sSite.substring(0, 1));
		SimHarness.type(sSite.substring(1) + path + "\n");
		waitForTitle(title);
	}

	@Test
	public void pageLinkBackAndHistory()
	{
		open("/a.html", "Page A");
		// The wheel turn focuses the link and the press follows it.
		SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		waitForTitle("Page B");
		SimHarness.key(SimHarness.kKeyBack);
		waitForTitle("Page A");

		// The cast below needs this event to leave the history window in front.
		Browser.getInstance().sendEvent(32776, 0, 0, null);
		SimHarness.waitIdle();
		HistoryWindow history = (HistoryWindow) SimHarness.frontWindow();
		HistoryView list = (HistoryView) SimHarness.find(history, HistoryView.class);
		// The list starts with the page seen last.
		assertEquals("the page seen last first", "http://" + sSite + "/a.html", list.GetSelectedURL());
		SimHarness.key(SimHarness.kKeyWheelDown);
		assertEquals("http://" + sSite + "/b.html", list.GetSelectedURL());
		SimHarness.key(SimHarness.kKeyWheelPress);
		waitForTitle("Page B");
	}

	@Test
	public void bookmarkAddedAndOpened()
	{
		open("/a.html", "Page A");
		// Counted first because bookmarks persist from test to test in the one simulator.
		int before = Bookmarks.sMe.NumBookmarks();
		// MENU + d opens the add-bookmark window.
		SimHarness.menuShortcut('d');
		AddBookmarkWindow add = (AddBookmarkWindow) SimHarness.frontWindow();
		assertEquals("Page A", add.GetBookmarkTitle());
		SimHarness.focusButton("Add");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals(before + 1, Bookmarks.sMe.NumBookmarks());

		open("/b.html", "Page B");
		SimHarness.key(SimHarness.kKeyMenu);
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(SimHarness.frontWindow() instanceof BookmarkWindow);
		SimHarness.key(SimHarness.kKeyWheelPress);	// opens the folder
		SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		waitForTitle("Page A");
	}

	@Test
	public void currentPageBecomesHome()
	{
		open("/b.html", "Page B");
		Browser.getInstance().sendEvent(32790, 0, 0, null);	// Settings, from the menu
		SimHarness.waitIdle();
		SimHarness.focusButton("Use Current Page");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.key(SimHarness.kKeyMenu);
		SimHarness.key(SimHarness.kKeyWheelPress);	// Done
		// The home page is stored as the full URL of the page shown.
		assertEquals("http://" + sSite + "/b.html", Pref.GetHomeURL());

		open("/a.html", "Page A");
		// MENU + h loads the home page, which is now Page B.
		SimHarness.menuShortcut('h');
		waitForTitle("Page B");
	}

	@Test
	public void formIsSent()
	{
		open("/form.html", "Form");
		// The turns focus the text field, then pass the checkbox to the submit button.
		SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.type("hi there");
		SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		waitForTitle("Sent");
		// Fields are sent in page order with spaces as '+': the checkbox left checked gives c=on,
		// the textarea its initial text, and the select its option's value "2".
		assertEquals("/send q=hi+there&c=on&t=Some+text&s=2", sRequests.lastElement());
	}

	@Test
	public void scriptsRun()
	{
		open("/script.html", "Loaded");
		SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		long end = System.currentTimeMillis() + 10000;
		// The confirm opens from the script, possibly after several idle spells, so this polls for
		// up to 10 s.
		while (!(SimHarness.frontWindow() instanceof ScriptConfirm) && System.currentTimeMillis() < end)
			SimHarness.waitIdle();
		Window confirm = SimHarness.frontWindow();
		assertTrue(String.valueOf(confirm), confirm instanceof ScriptConfirm);
		SimHarness.focusButton("OK");
		SimHarness.key(SimHarness.kKeyWheelPress);
		// OK makes confirm() true, so the script sets the title to "Yes".
		waitForTitle("Yes");
	}

	/** A bookmark without a title is refused and the dialog stays with what was typed. */
	@Test
	public void emptyBookmarkTitleKeepsTheDialog()
	{
		open("/a.html", "Page A");
		SimHarness.menuShortcut('d');
		AddBookmarkWindow add = (AddBookmarkWindow) SimHarness.frontWindow();
		// Emptied directly instead of by typing deletions.
		add.SetBookmarkTitle("");
		SimHarness.focusButton("Add");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue("the alert", SimHarness.frontWindow() instanceof danger.ui.AlertWindow);
		// This press dismisses the alert; the dialog must still be open with the page's address.
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(add.isVisible());
		assertEquals("http://" + sSite + "/a.html", add.GetBookmarkURL());
		// CANCEL closes the dialog, so the next test starts without it.
		SimHarness.key(SimHarness.kKeyCancel);
	}

	/** New Folder keeps its Add button (bottom right) dimmed while the name is empty. */
	@Test
	public void newFolderDimsAddWhileTheNameIsEmpty()
	{
		SimHarness.bringToFront("apps.browser");
		Browser.getInstance().sendEvent(32786, 0, 0, null);	// Bookmarks, from the menu
		SimHarness.waitIdle();
		SimHarness.pick("New Folder");
		// Found by its id; the cast fails if that view is not a Button.
		Button add = (Button) SimHarness.find((AddFolderWindow) SimHarness.frontWindow(), 3);
		assertFalse(add.isEnabled());
		SimHarness.type("x");
		assertTrue(add.isEnabled());
		SimHarness.key(SimHarness.kKeyCancel);
		// CANCEL closes New Folder and BACK leaves the bookmarks.
		SimHarness.key(SimHarness.kKeyBack);
	}

	/** Go To lists the pages seen, and History once. */
	@Test
	public void goToListsHistoryOnce()
	{
		open("/a.html", "Page A");
		SimHarness.key(SimHarness.kKeyMenu);
		// Read after the menu has been open once; BACK closes it before the items are counted.
		Menu go = window().getActionMenu().getItemWithID(5).getSubMenu();
		SimHarness.key(SimHarness.kKeyBack);
		int history = 0;
		for (int i = 0; i < go.itemCount(); i++)
			history += "History".equals(go.getItem(i).getTitle()) ? 1 : 0;
		assertEquals(1, history);
	}

	/**
	 * A sound opened from a page is offered, kept as a ring tone (its confirmation names it) and
	 * listed with the tones, also after a restart, until the browser uninstalls it.
	 */
	@Test
	public void soundBecomesARingTone() throws Exception
	{
		SimHarness.bringToFront("apps.browser");
		SimHarness.type(sSite.substring(0, 1));
		SimHarness.type(sSite.substring(1) + "/chime.mid\n");
		// Up to 50 idle waits for the "Sound" window.
		for (int i = 0; i < 50 && !"Sound".equals(SimHarness.text(SimHarness.frontWindow())); i++)
			SimHarness.waitIdle();
		SimHarness.focusButton("Keep");
		SimHarness.key(SimHarness.kKeyWheelPress);
		Window done = SimHarness.frontWindow();
		assertEquals("Ring Tone", SimHarness.text(done));
		assertEquals("chime.mid", SimHarness.text(SimHarness.find(done, 2)));
		// Hidden so the confirmation does not stay in front for later tests.
		done.hide();
		// The tone just kept is expected last.
		RingToneObject[] tones = ToneGallery.getRingTones(1);
		assertEquals("chime.mid", ToneGallery.getNameFromID(tones[tones.length - 1].getID()));
		// Checked in another JVM, so the name must come from the stored data and not from this
		// one's memory.
		assertTrue(tonesAfterRestart().contains("chime.mid"));

		String id = Utils.getHash("chime.midchime.mid" + kTone.length) + "";	// as the browser names the sound
		BrowserSound.uninstallSound(new RingToneInstaller("chime.mid", "audio/midi", kTone, id));
		// After uninstalling, a fresh JVM must no longer list the name.
		assertFalse(tonesAfterRestart().contains("chime.mid"));
	}

	/** The added tones' names, from another JVM that loads the gallery from this folder's data stores as the boot does. */
	static String tonesAfterRestart() throws Exception
	{
		// Stores are flattened first so the other JVM reads what this one holds now.
		DataStore.flattenStores();
		// Same java and class path, running main() below; its errors go to this console and its
		// output is one tone name per line.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			BrowserJobTest.class.getName()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String names = new String(p.getInputStream().readAllBytes(), "UTF-8");
		// A non-zero exit from the other JVM fails the test.
		assertEquals(0, p.waitFor());
		return names;
	}

	public static void main(String[] args)
	{
		// Loads the stores as the boot does, without starting the simulator's UI.
		Application.setAppImpl(new SimAppImpl());
		SimHeap.recoverDataStores();
		DataStore.recoverDataStores();
		RingToneObject[] tones = ToneGallery.getRingTones(1);
		for (int i = 0; i < tones.length; i++)
			System.out.println(ToneGallery.getNameFromID(tones[i].getID()));
	}

	/** Settings lists the service's search engines; a search shows the words and the engine chosen on the service's page. */
	@Test
	public void searchWithTheChosenEngine()
	{
		SimHarness.bringToFront("apps.browser");
		Browser.getInstance().sendEvent(32790, 0, 0, null);	// Settings, from the menu
		SimHarness.waitIdle();
		PopupMenu engines = (PopupMenu) SimHarness.find(SimHarness.frontWindow(), 3);
		String listed = "";
		for (int i = 0; i < engines.itemCount(); i++)
			listed += engines.getItem(i).getTitle() + " ";
		// The order, and the space after each title, are part of the expected text.
		assertEquals("Web News Images ", listed);
		SimHarness.focus(engines, SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pickInMenu("News");
		SimHarness.key(SimHarness.kKeyMenu);
		SimHarness.key(SimHarness.kKeyWheelPress);	// Done

		// Split as in open(): the first key opens the field.
		SimHarness.type("b");
		SimHarness.type("lue whales");
		SimHarness.key(SimHarness.kKeyDown);	// Search for "blue whales"
		SimHarness.type("\n");
		// The service's search page names the words and the engine chosen, "(news)".
		waitForTitle("Search: blue whales (news)");
	}

	/** Waits for the Go-to field's list of completions to open. */
	static void waitForList()
	{
		// Up to 50 idle waits.
		for (int i = 0; i < 50 && !(SimHarness.frontWindow() instanceof BaseMenuWindow); i++)
			SimHarness.waitIdle();
		assertTrue(String.valueOf(SimHarness.frontWindow()), SimHarness.frontWindow() instanceof BaseMenuWindow);
	}

	/** A page chosen in the Go-to list fills in its address; another address typed over it is the one loaded. */
	@Test
	public void goToChoiceGivesWayToTheTypedAddress()
	{
		open("/b.html", "Page B");
		open("/a.html", "Page A");
		// Split as in open(): the first key opens the field.
		SimHarness.type("b");
		SimHarness.type(".html");
		waitForList();
		SimHarness.key(SimHarness.kKeyDown);
		assertEquals(sSite + "/b.html", SimHarness.selectedItem());
		SimHarness.key(SimHarness.kKeyWheelPress);
		OpenURLWindow go = Browser.getInstance().getOpenURLWindow();
		assertEquals(sSite + "/b.html", go.GetURL());
		// One backspace per character of the filled-in address empties the field.
		for (int i = go.GetURL().length(); i > 0; i--)
			SimHarness.type("\b");
		SimHarness.type("http://" + sSite + "/c.html\n");
		waitForTitle("Page C");
		// The last request must be c.html: the chosen b.html was not loaded over the typed
		// address.
		assertEquals("/c.html", sRequests.lastElement());
	}

	/** A Search for item chosen in the Go-to list loads the search at once. */
	@Test
	public void goToSearchItemLoadsOnOnePress()
	{
		SimHarness.bringToFront("apps.browser");
		SimHarness.type("w");
		SimHarness.type("hales");
		waitForList();
		SimHarness.key(SimHarness.kKeyDown);
		assertEquals("Search for \"whales\"", SimHarness.selectedItem());
		SimHarness.key(SimHarness.kKeyWheelPress);
		// Up to 100 idle waits; String.valueOf copes with a page still untitled.
		for (int i = 0; i < 100 && (document() == null || !String.valueOf(document().getTitle()).startsWith("Search: whales")); i++)
			SimHarness.waitIdle();
		assertTrue(String.valueOf(document().getTitle()), document().getTitle().startsWith("Search: whales"));
	}

	/** Adding a bookmark past the service's limit gets the limit alert. */
	@Test
	public void bookmarkLimitFromTheService()
	{
		open("/a.html", "Page A");
		Vector added = new Vector();
		try {
			// Fills up to the limit directly through Bookmarks, keeping each UID so the finally
			// block can remove them.
			while (Bookmarks.sMe.NumBookmarks() < kMaxBookmarks)
				added.addElement(Integer.valueOf(Bookmarks.sMe.GetRecordUID(Bookmarks.sMe.AddBookmark("B", "http://" + sSite + "/b.html", 0))));
			SimHarness.menuShortcut('d');
			assertEquals("Too Many Bookmarks", SimHarness.text(SimHarness.frontWindow()));
		} finally {
			// Runs even when the assert fails: BACK closes the alert and the added bookmarks are
			// removed, so later tests see the count as before.
			SimHarness.key(SimHarness.kKeyBack);
			for (int i = 0; i < added.size(); i++)
				Bookmarks.sMe.RemoveBookmarkByUID(((Integer) added.elementAt(i)).intValue());
		}
	}

	/** The certificate dialog (from its debug address) fills in the site and the fingerprint. */
	@Test
	public void certificateDialogNamesTheSite()
	{
		// Needed for the "client:certdiag" address to open the dialog.
		BDEBUG.ENABLE_CLIENT_FUNCTION = true;
		SimHarness.bringToFront("apps.browser");
		SimHarness.type("c");
		SimHarness.type("lient:certdiag\n");
		Window d = SimHarness.frontWindow();
		try {
			assertTrue(String.valueOf(d), d instanceof SSLCertificateDialog);
			assertEquals("The site www.certTest.com sent a certificate that cannot be checked.", SimHarness.text(SimHarness.find(d, 1)));
			assertEquals("Fingerprint: FINGERPRINT123", SimHarness.text(SimHarness.find(d, 2)));
		} finally {
			d.hide();
		}
	}

	/** A script that sets location.search with its "?" loads the page with that one query. */
	@Test
	public void scriptSetsTheQuery()
	{
		sPages.put("/query.html", "<html><head><title>Query</title></head><body>"
			+ "<a href=\"b.html\" onclick=\"location.search = '?q=1'; return false;\">Search</a></body></html>");
		open("/query.html", "Query");
		SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		// Waits while the last request is still the page itself; then exactly one "?" must be
		// sent.
		for (int i = 0; i < 50 && "/query.html".equals(sRequests.lastElement()); i++)
			SimHarness.waitIdle();
		assertEquals("/query.html?q=1", sRequests.lastElement());
	}

	/** Open in Window, shown again for another link, opens that link. */
	@Test
	public void openInWindowTakesTheLinkShownLast()
	{
		SimHarness.bringToFront("apps.browser");
		Menu windows = new Menu("Open in Window");
		// The same Menu is rebuilt twice; its first item must carry the URL given last.
		Browser.getInstance().rebuildOpenInNthWindowSubMenu(windows, "http://" + sSite + "/a.html");
		Browser.getInstance().rebuildOpenInNthWindowSubMenu(windows, "http://" + sSite + "/b.html");
		assertEquals("http://" + sSite + "/b.html", windows.getItem(0).getEventArg());
	}

	/** Pressing on the checked radio keeps it checked, and its value is sent. */
	@Test
	public void checkedRadioStaysChecked()
	{
		sPages.put("/radio.html", "<html><head><title>Radio</title></head><body><form action=\"send\" method=\"post\">"
			+ "<input type=\"radio\" name=\"r\" value=\"a\" checked><input type=\"radio\" name=\"r\" value=\"b\">"
			+ "<input type=\"submit\" value=\"Go\"></form></body></html>");
		open("/radio.html", "Radio");
		// The turn focuses the checked radio and the press hits it; two more turns reach the
		// submit button.
		SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		waitForTitle("Sent");
		// Only r=a is sent: pressing the checked radio did not uncheck it.
		assertEquals("/send r=a", sRequests.lastElement());
	}
}
