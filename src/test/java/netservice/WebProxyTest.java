package netservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.browser.AuthenticationInformationRequestMessage;
import apps.browser.AuthenticationInformationResponseMessage;
import apps.browser.CertificateApprovalRequestMessage;
import apps.browser.CertificateApprovalResponseMessage;
import apps.browser.CookiesMessage;
import apps.browser.DocBeginMessage;
import apps.browser.ErrorMessage;
import apps.browser.FetchRequestMessage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import danger.io.ProgressiveInputStream;
import danger.io.Storable;
import danger.kimba.KDHTMLAnchorElement;
import danger.kimba.KDHTMLDocument;
import danger.kimba.KDHTMLFormElement;
import danger.kimba.KDHTMLSelectElement;
import danger.kimba.KDHTMLTextAreaElement;
import danger.kimba.KFrameWindow;
import danger.kimba.KView;
import danger.kimba.PageTest;
import danger.kimba.ResourceLoader;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.Pen;
import danger.ui.SimGIFCodecImpl;
import danger.ui.SimJPEGCodecImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.html2.HTMLCollection;

/**
 * The browser's requests through the proxy for the pages of a local HTTP(S) server, made with the
 * browser's own messages: pages come back in the binary page format and parse in the page engine;
 * cookies, logins and certificates go through the browser's messages; pictures are drawn.
 */
public class WebProxyTest
{
	/**
	 * One link, and a form whose select has its second option selected; the tests check "A\nB" and
	 * "2".
	 */
	static final String kIndex = "<html><head><title>Index</title></head><body>"
		+ "<p>Some text, then <a href=\"next.html\">the next page</a>.</p><form action=\"f\"><textarea name=\"t\">A\nB</textarea>"
		+ "<select name=\"s\"><option value=\"1\">One<option value=\"2\" selected>Two</select></form></body></html>";
	static final String kNext = "<html><head><title>Next page</title></head><body>Done.</body></html>";
	static final String kPictures = "<html><body><img src=\"p.png\"><img src=\"j.jpg\"><img src=\"g.gif\"></body></html>";

	static Fixture sFixture;
	static Fixture.Device sBrowser;
	static HttpServer sHttp;
	static HttpsServer sHttps;
	static String sBase;
	/** Files of the web server by path. */
	static Hashtable sFiles = new Hashtable();
	/** The cookie messages the proxy sent with the last request. */
	static CookiesMessage sCookies;

	/**
	 * The web server's pages: /set sets a cookie, /echo has the request's cookies as its title,
	 * /login asks for a login (bob, pw) in realm "R", other paths are files or the index and next
	 * page.
	 */
	static class Web implements HttpHandler
	{
		public void handle(HttpExchange ex) throws java.io.IOException
		{
			String path = ex.getRequestURI().getPath();
			// Any path ending in next.html gives kNext, "/pictures" gives kPictures, and every
			// other path the index.
			String page = path.endsWith("next.html") ? kNext : path.equals("/pictures") ? kPictures : kIndex;
			int status = 200;

			if (path.equals("/set"))
				ex.getResponseHeaders().add("Set-Cookie", "a=1; Path=/");
			if (path.equals("/echo"))
				page = "<html><head><title>" + ex.getRequestHeaders().getFirst("Cookie") + "</title></head></html>";
			// Any other Authorization header, or none, gets 401 and the realm R; the body then is
			// the index page.
			if (path.equals("/login") && !"Basic Ym9iOnB3".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"R\"");
				status = 401;
			} else if (path.equals("/login"))
				page = "<html><head><title>In</title></head></html>";

			// A file in sFiles wins over any page.
			byte[] b = sFiles.containsKey(path) ? (byte[]) sFiles.get(path) : page.getBytes("UTF-8");

			// The type is the path from its fourth character: "/j.jpg" gives "image/jpg". This
			// holds only for paths of one character, a dot and the extension.
			ex.getResponseHeaders().set("Content-Type", sFiles.containsKey(path) ? "image/" + path.substring(3) : "text/html; charset=UTF-8");
			// The whole body is known, so its exact length is sent.
			ex.sendResponseHeaders(status, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		PageTest.installScreen();
		sFixture = new Fixture();
		// One proxy connection for the class; each test numbers its requests from 1.
		sBrowser = new Fixture.Device(sFixture.mService.getProxyPort());
		// Port 0 lets the system choose a free port; sBase is built from the one chosen.
		sHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sHttp.createContext("/", new Web());
		sHttp.start();
		sBase = "http://127.0.0.1:" + sHttp.getAddress().getPort() + "/";

		// an https server with a certificate of its own, which no one vouches for
		File keys = new File(sFixture.mData, "keys.p12");
		// keytool of the running Java; the certificate's CN is the host the approval test expects.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
			keys.getPath(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-alias", "web").start();

		// Setup fails here if keytool could not make the key store.
		assertEquals(0, keytool.waitFor());

		KeyStore store = KeyStore.getInstance("PKCS12");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		SSLContext context = SSLContext.getInstance("TLS");

		store.load(new FileInputStream(keys), "secret".toCharArray());
		kmf.init(store, "secret".toCharArray());
		// No trust managers and no random source are given, so the defaults are used.
		context.init(kmf.getKeyManagers(), null, null);
		sHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sHttps.setHttpsConfigurator(new HttpsConfigurator(context));
		sHttps.createContext("/", new Web());
		sHttps.start();

		// 20 by 20 pictures, red, blue and green, the colours picturesAreDrawn looks for.
		sFiles.put("/p.png", image("png", 0xff0000));
		sFiles.put("/j.jpg", image("jpeg", 0x0000ff));
		sFiles.put("/g.gif", image("gif", 0x00ff00));
	}

	@AfterClass
	public static void stop()
	{
		sFixture.stop();
		sHttp.stop(0);
		sHttps.stop(0);
	}

	static byte[] image(String format, int rgb) throws Exception
	{
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream b = new ByteArrayOutputStream();

		// 400 pixels row by row: i = 21 is x 1, y 1.
		for (int i = 0; i < 400; i++)
			image.setRGB(i % 20, i / 20, rgb);
		ImageIO.write(image, format, b);
		return b.toByteArray();
	}

	/**
	 * Sends a request for url as the browser does; returns the proxy's first answer that is no
	 * cookie message (the last of those is kept in sCookies).
	 */
	static Block request(String url, short seq) throws Exception
	{
		FetchRequestMessage request = new FetchRequestMessage();

		request.setURL(url);
		request.setReferer("");
		request.setUserForcedCharset("");
		request.setSequenceID(seq);
		sBrowser.send(request);

		Block b;

		sCookies = null;
		// Blocks with id 8 are cookie messages; only the last is kept, and sCookies stays null
		// when none come.
		while ((b = sBrowser.read()).mID == 8)
			sCookies = (CookiesMessage) read(b, new CookiesMessage());
		return b;
	}

	static Storable read(Block b, Storable s) throws Exception
	{
		s.readFromStream(b.in(), b.mVersion);
		return s;
	}

	/** Fetches url through the proxy as the browser does; returns the page's bytes. */
	static byte[] fetch(String url, short seq) throws Exception
	{
		Block begin = request(url, seq);
		DocBeginMessage doc = new DocBeginMessage();

		// A page comes as three blocks in order: 11 (read as DocBeginMessage), 9 with the page,
		// then 12.
		assertEquals(11, begin.mID);
		doc.readFromStream(begin.in(), begin.mVersion);

		Block page = sBrowser.read();

		assertEquals(9, page.mID);
		// The total size is the page block plus 4: a 100-byte block gives 104.
		assertEquals(page.mBody.length + 4, doc.getMainDocTotalSize());
		assertEquals(12, sBrowser.read().mID);

		// the page block's header, as apps.browser.CacheEntry reads it
		ProgressiveInputStream in = new ProgressiveInputStream(page.mBody);

		// The whole body is already there, so the write offset is its end.
		in.setWriteOffset(page.mBody.length);
		assertEquals(url, in.readString());
		// The sequence id must be the one the request was sent with.
		assertEquals(seq, in.readShort());
		assertEquals(200, in.readShort());
		in.skipBytes(12);

		// A length, then that many bytes of the binary page that PageTest.load parses.
		byte[] kbc = new byte[in.readVarLength()];

		in.readFully(kbc);
		return kbc;
	}

	static String title(String url, short seq) throws Throwable
	{
		return PageTest.load(new KDHTMLDocument(), fetch(url, seq), null, new PageTest.Requests()).getTitle();
	}

	@Test(timeout = 60000)
	public void pageShowsAndItsLinkIsFollowed() throws Throwable
	{
		PageTest.Requests requests = new PageTest.Requests();
		KDHTMLDocument doc = PageTest.load(new KDHTMLDocument(), fetch(sBase + "index.html", (short) 1), null, requests);

		assertEquals("Index", doc.getTitle());
		assertEquals("UTF-8", doc.getCharset());
		// The relative href comes back resolved against sBase.
		assertEquals(sBase + "next.html", ((KDHTMLAnchorElement) doc.getLinks().item(0)).getHref());

		HTMLCollection fields = ((KDHTMLFormElement) doc.getForms().item(0)).getElements();

		assertEquals("A\nB", ((KDHTMLTextAreaElement) fields.item(0)).getValue());
		assertEquals("2", ((KDHTMLSelectElement) fields.item(1)).getValue());

		PageTest.clickFirstLink(doc);

		String next = requests.waitForUrl();

		assertEquals(sBase + "next.html", next);
		assertEquals("Next page", title(next, (short) 2));
	}

	@Test(timeout = 60000)
	public void cookiesOfPagesAndScriptsGoWithTheNextRequest() throws Throwable
	{
		fetch(sBase + "set", (short) 1);
		// The cookie set by /set comes with command 11, as domain with port, path, then
		// name=value.
		assertEquals(11, sCookies.getCommand());
		assertEquals("domain=127.0.0.1:" + sHttp.getAddress().getPort() + ";path=/;a=1", sCookies.getCookiesList().elementAt(0));

		// a cookie set by a script, as the browser's CookiesManager sends it
		CookiesMessage script = new CookiesMessage();

		// Command 4 with uid 7: the proxy answers with command 8 and the same uid.
		script.setCommand(4);
		script.addCookieInfo("domain=127.0.0.1:" + sHttp.getAddress().getPort() + ";path=/;js=2", 7);
		sBrowser.send(script);

		CookiesMessage answer = (CookiesMessage) read(sBrowser.read(), new CookiesMessage());

		assertEquals(8, answer.getCommand());
		assertEquals(7, answer.getResponseUids()[0]);
		// Both the page's cookie and the script's go with the next request.
		assertEquals("a=1; js=2", title(sBase + "echo", (short) 2));
	}

	@Test(timeout = 60000)
	public void loginIsAskedForAndAWrongOneRefused() throws Throwable
	{
		AuthenticationInformationRequestMessage ask = (AuthenticationInformationRequestMessage) read(request(sBase + "login", (short) 1),
			new AuthenticationInformationRequestMessage());
		AuthenticationInformationResponseMessage login = new AuthenticationInformationResponseMessage();

		assertEquals("R", ask.GetRealm());
		assertEquals(1, ask.GetSequenceID());
		login.setHostname(ask.GetHostname());
		login.setRealm(ask.GetRealm());
		login.setUsername("bob");
		login.setPassword("no");
		sBrowser.send(login);
		// With the wrong password the next request for the page gets error 1012.
		assertEquals(1012, ((ErrorMessage) read(request(sBase + "login", (short) 2), new ErrorMessage())).GetErrorCode());

		// The third request must come back as block 16 before the right password is sent.
		assertEquals(16, request(sBase + "login", (short) 3).mID);
		login.setPassword("pw");
		sBrowser.send(login);
		assertEquals("In", title(sBase + "login", (short) 4));
	}

	@Test(timeout = 60000)
	public void untrustedCertificateIsApproved() throws Throwable
	{
		String url = "https://127.0.0.1:" + sHttps.getAddress().getPort() + "/next.html";
		CertificateApprovalRequestMessage ask = (CertificateApprovalRequestMessage) read(request(url, (short) 1),
			new CertificateApprovalRequestMessage());
		CertificateApprovalResponseMessage approval = new CertificateApprovalResponseMessage();

		assertEquals("127.0.0.1", ask.GetHostname());
		approval.setHostname(ask.GetHostname());
		approval.setFingerprint(ask.GetFingerprint());
		approval.setLifetime(60);
		sBrowser.send(approval);
		assertEquals("Next page", title(url, (short) 2));
	}

	@Test(timeout = 60000)
	public void picturesAreDrawn() throws Throwable
	{
		// JPEG and GIF decode through these simulator codecs.
		ImageCodec.installJPEGImpl(new SimJPEGCodecImpl());
		ImageCodec.installGIFImpl(new SimGIFCodecImpl());

		KDHTMLDocument doc = new KDHTMLDocument();
		Bitmap screen = new Bitmap(240, 160);
		Pen pen = screen.createPen();
		int[] colors = { 0xff0000, 0x0000ff, 0x00ff00 };

		doc.setDisplayImage(true);
		doc.setResourceLoader(new ResourceLoader()
		{
			public danger.kimba.ByteResource getDataAsBytes(String url, boolean ignoreExpiry)
			{
				// Pictures come only through getImageAsBitmap.
				return null;
			}

			public Bitmap getImageAsBitmap(String url, int width, int height)
			{
				// The file is found by the URL's last path part, sBase + "p.png" giving "/p.png";
				// an unknown one gives null and b.length throws.
				byte[] b = (byte[]) sFiles.get(url.substring(url.lastIndexOf('/')));

				return ImageCodec.decodeImage(b, 0, b.length);
			}
		});
		PageTest.load(doc, fetch(sBase + "pictures", (short) 1), null, new PageTest.Requests());

		// the page in a view of its own, to paint
		KView view = new KView();

		view.setSize(240, 160);
		// The frame's scrollbar and tooltip calls do nothing; only painting is checked.
		view.init(new KFrameWindow()
		{
			public void updateScrollbar() { }
			public void showSelectionToolTip() { }
			public void hideSelectionToolTip() { }
		});
		view.setPage(doc, null);
		pen.setColor(0xffffff);
		// White first, so no picture colour is already on the screen.
		pen.fillRect(0, 0, 240, 160);
		view.paint(pen);
		for (int i = 0; i < colors.length; i++) {
			int n = 0;

			for (int p = 0; p < 240 * 160; p++) {
				// XOR with the expected colour leaves small channels where the colours are close,
				// which allows for JPEG loss: 0xf80008 against 0xff0000 gives 0x070008, which
				// counts.
				int c = screen.getPoint(p % 240, p / 240) ^ colors[i];

				n += (((c >> 16) & 0xff) < 16 && ((c >> 8) & 0xff) < 16 && (c & 0xff) < 16) ? 1 : 0;
			}
			// Over 300 of the 400 pixels of each picture must show its colour.
			assertTrue("picture " + i + " drawn", n > 300);
		}
	}

	@Test(timeout = 60000)
	public void refusedConnectionIsReported() throws Throwable
	{
		// Bound and closed at once, the port has nothing listening, so the connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));

		closed.close();
		assertEquals(1028, ((ErrorMessage) read(request("http://127.0.0.1:" + closed.getLocalPort() + "/", (short) 1),
			new ErrorMessage())).GetErrorCode());
	}
}
