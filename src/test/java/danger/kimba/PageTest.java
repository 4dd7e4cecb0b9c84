package danger.kimba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.SimLoader;
import danger.io.ProgressiveInputStream;
import danger.system.Hardware;
import danger.system.SimHardwareImpl;
import danger.ui.Bitmap;
import danger.ui.PageTestScreen;
import danger.ui.Pen;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import rsrc.ResourceCompiler;

/**
 * A page in the binary format parses into a document that paints in the page view, and its link
 * is followed when the user moves to it and clicks.
 */
public class PageTest
{
	/** Records the pages a document asks for. */
	public static class Requests implements KRequestHandler
	{
		String mUrl;

		public synchronized void urlRequest(String absoluteUrl)
		{
			// Wakes waitForUrl, which waits on this object's lock.
			mUrl = absoluteUrl;
			notifyAll();
		}

		public void filePickingRequest(KDHTMLInputElement elem)
		{
		}

		public synchronized String waitForUrl() throws InterruptedException
		{
			// Polls for up to 5 s. On timeout it returns null, so the test fails instead of
			// hanging.
			long end = System.currentTimeMillis() + 5000;
			while (mUrl == null && System.currentTimeMillis() < end)
				wait(100);
			return mUrl;
		}
	}

	/** The page view's frame: the view asks it to redraw its scroll bar and tool tip. */
	static class Frame implements KFrameWindow
	{
		public void updateScrollbar() { }
		public void showSelectionToolTip() { }
		public void hideSelectionToolTip() { }
	}

	/** The simulator's hardware and a screen, and the system bundle's resources (the view draws some of its bitmaps). */
	@BeforeClass
	public static void installScreen() throws Exception
	{
		Hardware.installImpl(new SimHardwareImpl());
		PageTestScreen.install();
		// The resources are compiled and loaded once per run. Other tests may already have loaded
		// them.
		if (ResourceDatabase.sSystemDB == null) {
			File dat = File.createTempFile("sim-m2", ".dat");
			dat.deleteOnExit();
			ResourceCompiler.main(new String[] { "src/main/rsrc", dat.getPath() });
			SimLoader.loadBundleData(Files.readAllBytes(dat.toPath()));
		}
	}

	/** A title, a line of text and a link below it. */
	static byte[] linkPage()
	{
		KbcPage p = new KbcPage();
		// end() closes the document's attributes. Its children stay open until the last end()
		// calls.
		p.node(0x5e, true, true).string(4, "Link page").end();
		// html has no attributes, so it has only a children list.
		p.node(59, false, true);
		// The body's height of 60 is the page length that pageParsesAndPaints checks.
		p.node(46, true, true).box(0, 0, 240, 60).end();
		p.node(25, true, true).box(4, 4, 200, 14).end();
		p.text("Hello world", 0, 0);
		p.end();
		p.node(1, true, true).box(4, 30, 40, 14).string(20, "next.html").end();
		p.text("Next", 0, 0);
		p.end();
		// Closes the children of body, html and the document, in that order.
		p.end().end().end();
		return p.bytes();
	}

	/**
	 * Parses the page into doc as the browser does, runs its scripts when there is a window, and
	 * shows the document in a view of 240x160.
	 */
	public static KDHTMLDocument load(KDHTMLDocument doc, byte[] page, KWindow window, KRequestHandler requests)
		throws Throwable
	{
		ProgressiveInputStream in = new ProgressiveInputStream(page);
		in.setWriteOffset(page.length);
		doc.setContentStream(in);
		doc.setPageURL("http://example.com/dir/page.html");
		doc.setRequestHandler(requests);
		// Scripts run only when there is a window, both here and in runBatchedScripts below.
		doc.setDisableScripting(window == null);
		doc.setWindow(window);
		KView view = new KView();
		view.setSize(240, 160);
		view.init(new Frame());
		doc.setView(view);
		Parser parser = new Parser(window);
		parser.parse(doc);
		assertTrue(parser.isFinished());
		if (window != null)
			parser.runBatchedScripts();
		view.setPage(doc, null);
		return doc;
	}

	/** Moves to the page's first link as the user does (down key), then clicks it. */
	public static void clickFirstLink(KDHTMLDocument doc) throws InterruptedException
	{
		// Focus may arrive after handleEvent returns, so the loop waits up to 5 s for it before
		// the click.
		doc.handleEvent(new Event(-8, -8));
		long end = System.currentTimeMillis() + 5000;
		while (doc.getFocusNode() == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		doc.handleEvent(new Event(-7, -2));
	}

	@Test
	public void pageParsesAndPaints() throws Throwable
	{
		KDHTMLDocument doc = load(new KDHTMLDocument(), linkPage(), null, new Requests());

		assertEquals("Link page", doc.getTitle());
		KDHTMLAnchorElement a = (KDHTMLAnchorElement) doc.getLinks().item(0);
		assertEquals("Next", ((KDText) a.getFirstChild()).getData());
		// This is the body box's height.
		assertEquals(60, doc.getAvailablePageLength());

		Bitmap bitmap = new Bitmap(240, 160);
		Pen pen = bitmap.createPen();
		pen.setColor(0xffffff);
		pen.fillRect(0, 0, 240, 160);
		doc.getView().paint(pen);
		// The regions match the boxes of p (4, 4, 200, 14) and the link (4, 30, 40, 14).
		assertTrue("text drawn", darkPixels(bitmap, 4, 4, 200, 14) > 10);
		assertTrue("link drawn", darkPixels(bitmap, 4, 30, 40, 14) > 5);
		// Rows 60 to 159 lie below the 60-pixel body and must stay white.
		assertEquals("nothing below the page", 0, darkPixels(bitmap, 0, 60, 240, 100));
	}

	@Test
	public void linkIsFollowed() throws Throwable
	{
		Requests requests = new Requests();
		KDHTMLDocument doc = load(new KDHTMLDocument(), linkPage(), null, requests);

		clickFirstLink(doc);
		// "next.html" resolves against the directory of the page URL set in load().
		assertEquals("http://example.com/dir/next.html", requests.waitForUrl());
	}

	/** The focused link's outline is drawn when its text juts out on both sides of the link. */
	@Test
	public void focusedLinkOutlinePaints() throws Throwable
	{
		KbcPage p = new KbcPage();
		p.node(0x5e, true, true).string(4, "Outline page").end();
		p.node(59, false, true);
		p.node(46, true, true).box(0, 0, 240, 60).end();
		// The link spans x 20 to 50. The text starts at (-10, 6) from it, at absolute (10, 26), so
		// it juts out on the left and, at this length, on the right.
		p.node(1, true, true).box(20, 20, 30, 26).string(20, "next.html").end();
		p.text("Next page", -10, 6);
		p.end();
		p.end().end().end();
		KDHTMLDocument doc = load(new KDHTMLDocument(), p.bytes(), null, new Requests());
		// Focuses the link without clicking it, so the outline is drawn.
		doc.handleEvent(new Event(-8, -8));
		long end = System.currentTimeMillis() + 5000;
		while (doc.getFocusNode() == null && System.currentTimeMillis() < end)
			Thread.sleep(20);

		Bitmap bitmap = new Bitmap(240, 160);
		Pen pen = bitmap.createPen();
		pen.setColor(0xffffff);
		pen.fillRect(0, 0, 240, 160);
		doc.getView().paint(pen);
		// x 9 is one pixel left of where the text starts and y 30 lies inside the text's rows.
		assertTrue("outline drawn round the text", (bitmap.getPoint(9, 30) & 0xffffff) != 0xffffff);
		assertTrue("text drawn", darkPixels(bitmap, 10, 26, 60, 14) > 5);
	}

	static int darkPixels(Bitmap b, int x, int y, int width, int height)
	{
		int n = 0;
		for (int i = x; i < x + width; i++)
			for (int j = y; j < y + height; j++)
				if ((b.getPoint(i, j) & 0xff) < 0x80)
					n++;
		return n;
	}
}
