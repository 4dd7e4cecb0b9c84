package netservice;

import static org.junit.Assert.assertEquals;

import apps.browser.DocBeginMessage;
import apps.browser.FetchRequestMessage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import danger.io.ProgressiveInputStream;
import danger.kimba.KDHTMLAnchorElement;
import danger.kimba.KDHTMLDocument;
import danger.kimba.KDHTMLFormElement;
import danger.kimba.KDHTMLSelectElement;
import danger.kimba.KDHTMLTextAreaElement;
import danger.kimba.PageTest;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.w3c.dom.html2.HTMLCollection;

/**
 * The browser's request through the proxy for a page of a local HTTP server: the page comes back
 * in the binary page format, parses in the page engine, and its link, clicked, leads to the next
 * page, fetched the same way; its form's textarea and select come with their values.
 */
public class WebProxyTest
{
	static final String kIndex = "<html><head><title>Index</title></head><body>"
		+ "<p>Some text, then <a href=\"next.html\">the next page</a>.</p><form action=\"f\"><textarea name=\"t\">A\nB</textarea>"
		+ "<select name=\"s\"><option value=\"1\">One<option value=\"2\" selected>Two</select></form></body></html>";
	static final String kNext = "<html><head><title>Next page</title></head><body>Done.</body></html>";

	/** Fetches url through the proxy as the browser does; returns the page's bytes. */
	static byte[] fetch(Fixture.Device browser, String url, short seq) throws Exception
	{
		FetchRequestMessage request = new FetchRequestMessage();

		request.setURL(url);
		request.setReferer("");
		request.setUserForcedCharset("");
		request.setSequenceID(seq);
		browser.send(request);

		Block begin = browser.read();
		DocBeginMessage doc = new DocBeginMessage();

		assertEquals(11, begin.mID);
		doc.readFromStream(begin.in(), begin.mVersion);

		Block page = browser.read();

		assertEquals(9, page.mID);
		assertEquals(page.mBody.length + 4, doc.getMainDocTotalSize());
		assertEquals(12, browser.read().mID);

		// the page block's header, as apps.browser.CacheEntry reads it
		ProgressiveInputStream in = new ProgressiveInputStream(page.mBody);

		in.setWriteOffset(page.mBody.length);
		assertEquals(url, in.readString());
		assertEquals(seq, in.readShort());
		assertEquals(200, in.readShort());
		in.skipBytes(12);

		byte[] kbc = new byte[in.readVarLength()];

		in.readFully(kbc);
		return kbc;
	}

	@Test(timeout = 60000)
	public void pageShowsAndItsLinkIsFollowed() throws Throwable
	{
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

		http.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws java.io.IOException
			{
				byte[] b = (ex.getRequestURI().getPath().endsWith("next.html") ? kNext : kIndex).getBytes("UTF-8");

				ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		http.start();

		Fixture f = new Fixture();

		try {
			PageTest.installScreen();

			String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
			Fixture.Device browser = new Fixture.Device(f.mService.getProxyPort());
			PageTest.Requests requests = new PageTest.Requests();
			KDHTMLDocument doc = PageTest.load(new KDHTMLDocument(), fetch(browser, base + "index.html", (short) 1), null, requests);

			assertEquals("Index", doc.getTitle());
			assertEquals(base + "next.html", ((KDHTMLAnchorElement) doc.getLinks().item(0)).getHref());

			HTMLCollection fields = ((KDHTMLFormElement) doc.getForms().item(0)).getElements();

			assertEquals("A\nB", ((KDHTMLTextAreaElement) fields.item(0)).getValue());
			assertEquals("2", ((KDHTMLSelectElement) fields.item(1)).getValue());

			PageTest.clickFirstLink(doc);

			String next = requests.waitForUrl();

			assertEquals(base + "next.html", next);
			doc = PageTest.load(new KDHTMLDocument(), fetch(browser, next, (short) 2), null, new PageTest.Requests());
			assertEquals("Next page", doc.getTitle());
		} finally {
			f.stop();
			http.stop(0);
		}
	}
}
