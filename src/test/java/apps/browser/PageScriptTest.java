package apps.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import danger.app.SettingsDB;
import danger.kimba.KDHTMLDocument;
import danger.kimba.KbcPage;
import danger.kimba.PageTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The scripts of a page run in the browser's script window: a script block as the page loads
 * (document.write among them), an onclick handler when the user clicks, and a script that never
 * ends is stopped through its process() answer.
 */
public class PageScriptTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		PageTest.installScreen();
		Pref.mSettings = new SettingsDB("browser-test");
	}

	/** A script block, and a link with an onclick handler. */
	static byte[] scriptPage()
	{
		KbcPage p = new KbcPage();
		p.node(0x5e, true, true).string(4, "Loading").end();
		p.node(59, false, true);
		p.node(46, true, true).box(0, 0, 240, 40).end();
		p.node(28, true, false).string(20, "document.write('<p>more</p>'); document.title = 'Loaded';").end();
		p.node(1, true, true).box(4, 4, 40, 14).string(20, "next.html")
			.string(196, "document.title = 'Clicked ' + event.type + ' ' + (event.timeStamp.getTime() > 0);").end();
		p.text("Next", 0, 0);
		p.end();
		p.end().end().end();
		return p.bytes();
	}

	@Test
	public void scriptBlockAndOnclickRun() throws Throwable
	{
		JSWindowObject window = new JSWindowObject(null);
		KDHTMLDocument doc = new KDHTMLDocument();
		window.setDocument(doc);
		PageTest.Requests requests = new PageTest.Requests();
		PageTest.load(doc, scriptPage(), window, requests);
		assertEquals("Loaded", doc.getTitle());

		PageTest.clickFirstLink(doc);
		assertEquals("http://example.com/dir/next.html", requests.waitForUrl());
		assertEquals("Clicked click true", doc.getTitle());
	}

	@Test
	public void runawayScriptIsStopped() throws Throwable
	{
		JSWindowObject window = new JSWindowObject(null);
		window.setDocument(new KDHTMLDocument());
		final RunnableScript script = (RunnableScript) window.getRunnableScript("for (;;) {}", null);
		Thread runner = new Thread()
		{
			public void run()
			{
				script.run();
			}
		};
		runner.start();
		long end = System.currentTimeMillis() + 5000;
		while (!window.isRunningScript() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		Thread.sleep(200);

		script.stop();
		runner.join(5000);
		assertFalse(runner.isAlive());
		assertFalse(window.isRunningScript());
	}

	/** A handler whose text is not all ASCII compiles and runs when the user clicks. */
	@Test
	public void onclickWithAccentsRuns() throws Throwable
	{
		KbcPage p = new KbcPage();
		p.node(0x5e, true, true).string(4, "Loading").end();
		p.node(59, false, true);
		p.node(46, true, true).box(0, 0, 240, 40).end();
		p.node(1, true, true).box(4, 4, 40, 14).string(20, "next.html")
			.string(196, "document.title = 'Caf\u00e9 cr\u00e8me';").end();
		p.text("Next", 0, 0);
		p.end();
		p.end().end().end();
		JSWindowObject window = new JSWindowObject(null);
		KDHTMLDocument doc = new KDHTMLDocument();
		window.setDocument(doc);
		PageTest.Requests requests = new PageTest.Requests();
		PageTest.load(doc, p.bytes(), window, requests);

		PageTest.clickFirstLink(doc);
		requests.waitForUrl();
		assertEquals("Caf\u00e9 cr\u00e8me", doc.getTitle());
	}

	/** A script reads the profile given on the page's head. */
	@Test
	public void scriptReadsTheHeadProfile() throws Throwable
	{
		KbcPage p = new KbcPage();
		p.node(0x5e, true, true).string(4, "Loading").end();
		p.node(59, false, true);
		p.node(57, true, false).string(20, "http://example.com/profile").end();
		p.node(46, true, true).box(0, 0, 240, 40).end();
		p.node(28, true, false).string(20, "document.title = document.getElementsByTagName('head')[0].profile;").end();
		p.end().end().end();
		assertEquals("http://example.com/profile", load(p).getTitle());
	}

	/** A script splits a text of the page: the tail follows it as a text of its own. */
	@Test
	public void scriptSplitsAPageText() throws Throwable
	{
		KbcPage p = new KbcPage();
		p.node(0x5e, true, true).string(4, "Loading").end();
		p.node(59, false, true);
		p.node(46, true, true).box(0, 0, 240, 40).end();
		p.node(25, true, true).box(0, 0, 240, 14).end();
		p.text("Hello world", 0, 0);
		p.end();
		p.node(28, true, false).string(20, "var t = document.getElementsByTagName('p')[0].firstChild;"
			+ " var n = t.splitText(5); document.title = t.data + '|' + n.data;").end();
		p.end().end().end();
		KDHTMLDocument doc = load(p);
		assertEquals("Hello| world", doc.getTitle());
		Node text = doc.getElementsByTagName("p").item(0).getFirstChild();
		assertEquals(" world", ((Text) text.getNextSibling()).getData());
	}

	static KDHTMLDocument load(KbcPage p) throws Throwable
	{
		JSWindowObject window = new JSWindowObject(null);
		KDHTMLDocument doc = new KDHTMLDocument();
		window.setDocument(doc);
		PageTest.load(doc, p.bytes(), window, new PageTest.Requests());
		return doc;
	}
}
