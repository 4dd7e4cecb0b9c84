package netservice;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Adler32;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stands in for the phone's network service: the browser's web proxy. Over the same encrypted
 * connection as the service it takes the browser's requests (apps.browser FetchRequestMessage 1,
 * ImageRequestMessage 2, FormSubmitMessage 3), fetches the URL over HTTP and answers DocBegin
 * (11), the content, DocEnd (12), each with the request's sequence number: an HTML page as a
 * page document (9, laid out by PageWriter), anything else as data (59); a failure as
 * ErrorMessage (13). The view width comes from the browser's capabilities message (74).
 * For each device (by the user id of its AuthenticationMessage, 4) it keeps the cookies, sent
 * with its requests and handed to it as CookiesMessages (8); the logins it gave for a host and
 * realm, asked for when a page answers 401 (AuthenticationInformationRequest 16, Response 17);
 * and the certificates it approved that the proxy cannot trust itself (CertificateApproval
 * Request 14, Response 15). Once answered, the browser sends the request again.
 * The search address the service provisions (kSearchPath on this port) is a plain stand-in page
 * of its own (searchPage): the operator's search portal and its engines cannot be had.
 */
class WebProxy implements Runnable, HostnameVerifier
{
	static final int kFetch = 1;
	static final int kImage = 2;
	static final int kFormSubmit = 3;
	static final int kAuthentication = 4;
	static final int kCookies = 8;
	static final int kPage = 9;
	static final int kDocBegin = 11;
	static final int kDocEnd = 12;
	static final int kError = 13;
	static final int kData = 59;
	static final int kGeneric = 74;
	static final int kCertRequest = 14;
	static final int kCertResponse = 15;
	static final int kLoginRequest = 16;
	static final int kLoginResponse = 17;

	/** FetchMessage flag: the device shows no images. */
	static final int kFlagNoImage = 1;
	static final String kFileIndicator = "X-Danger-Form-Submit-File-Control";
	/**
	 * ErrorMessage codes the browser knows besides HTTP's: no such host, protocol not served,
	 * login refused, no connection to the server.
	 */
	static final int kErrorNoHost = 1001;
	static final int kErrorProtocol = 1004;
	static final int kErrorLogin = 1012;
	static final int kErrorConnect = 1028;
	static final int kTimeout = 20000;
	static final String kSearchPath = "/search";

	private Socket mSocket;
	private ObjectOutputStream mOut;
	/** The browser's view width: its "view" capability, the screen less its frame until told. */
	private int mViewWidth = 236;

	/**
	 * What the proxy keeps for one device: its cookies; its logins ("Basic" credentials) by
	 * "host realm"; the end (ms) of its approval of a certificate by "host fingerprint".
	 */
	static class Device
	{
		CookieStore mCookies = new CookieManager().getCookieStore();
		Hashtable mLogins = new Hashtable();
		Hashtable mApproved = new Hashtable();
	}

	private static Hashtable sDevices = new Hashtable();
	private Device mDevice = device(0);
	/** Host and fingerprint of the certificate the last connection could not trust, or null. */
	private String[] mUntrusted;

	WebProxy(Socket socket)
	{
		mSocket = socket;
	}

	public void run()
	{
		SecureStream stream = null;

		try {
			stream = new SecureStream(mSocket);
			mOut = new ObjectOutputStream(stream.getOutputStream());

			Block.Reader in = new Block.Reader(stream.getInputStream());

			for (;;) {
				Block b = in.readBlock();
				ObjectInputStream m = b.in();

				if (b.mID == kFetch || b.mID == kImage || b.mID == kFormSubmit)
					request(b);
				else if (b.mID == kGeneric)
					capabilities(m);
				else if (b.mID == kAuthentication) {
					if (b.mVersion < 5)
						m.readShort();	// protocol revision
					mDevice = device(m.readInt());
				} else if (b.mID == kCookies)
					cookies(m);
				else if (b.mID == kLoginResponse) {
					String key = m.readString() + " " + m.readString();
					String login = m.readString() + ":" + m.readString();

					mDevice.mLogins.put(key, "Basic " + Base64.getEncoder().encodeToString(login.getBytes("UTF-8")));
				} else if (b.mID == kCertResponse)
					mDevice.mApproved.put(m.readString() + " " + m.readString(), Long.valueOf(System.currentTimeMillis() + 1000L * m.readInt()));
				// protocol version and cache list: nothing for this proxy to keep
			}
		} catch (IOException e) {
			// the browser closed the connection
		} finally {
			if (stream != null)
				stream.close();
			else {
				try {
					mSocket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void capabilities(ObjectInputStream in) throws IOException
	{
		for (int n = in.readShort(); n > 0; n--) {
			String key = in.readString();
			String value = in.readString();
			int x = value.indexOf('x');

			if (key.equals("view") && x > 0)
				mViewWidth = Integer.parseInt(value.substring(0, x));
		}
	}

	private void request(Block b) throws IOException
	{
		ObjectInputStream in = b.in();
		String url = in.readString();
		String referer = in.readString();

		if ((b.mID == kFetch && b.mVersion >= 5) || (b.mID == kFormSubmit && b.mVersion >= 3))
			in.readString();	// the charset the user chose for display

		int flags = in.readShort();
		int seq = in.readShort();
		byte[] post = null;
		String postType = null;

		if (b.mID == kFormSubmit) {
			boolean isPost = in.readByte() == 1;
			boolean multipart = in.readByte() == 1;
			String charset = in.readString();
			String boundary = "netservice" + System.currentTimeMillis();
			ByteArrayOutputStream form = new ByteArrayOutputStream();

			if (charset.length() == 0)
				charset = "UTF-8";
			for (int n = in.readShort(); n > 0; n--) {
				String name = in.readString();
				String value = in.readString();

				if (multipart) {
					if (value.equals(kFileIndicator)) {
						for (int f = in.readShort(); f > 0; f--) {
							String file = in.readString();
							String type = in.readString();

							in.readString();	// the file's charset
							byte[] data = new byte[in.readInt()];

							in.readFully(data);
							form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
								+ "\"; filename=\"" + file + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(charset));
							form.write(data);
							form.write("\r\n".getBytes(charset));
						}
					} else
						form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
							+ value + "\r\n").getBytes(charset));
				} else if (!value.equals(kFileIndicator)) {
					if (form.size() > 0)
						form.write('&');
					form.write((URLEncoder.encode(name, charset) + "=" + URLEncoder.encode(value, charset)).getBytes(charset));
				} else {
					// a file control in a form sent without multipart: its files are left out
					for (int f = in.readShort(); f > 0; f--) {
						in.readString();
						in.readString();
						in.readString();
						in.readFully(new byte[in.readInt()]);
					}
				}
			}
			if (multipart)
				form.write(("--" + boundary + "--\r\n").getBytes(charset));
			if (isPost) {
				post = form.toByteArray();
				postType = multipart ? "multipart/form-data; boundary=" + boundary : "application/x-www-form-urlencoded";
			} else
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + new String(form.toByteArray(), charset);
		}

		HttpURLConnection c;
		byte[] content;
		int status;

		mUntrusted = null;
		try {
			URL u = new URL(url);
			String login = null;

			if (!u.getProtocol().equals("http") && !u.getProtocol().equals("https")) {
				error(url, kErrorProtocol, "this service fetches http and https only", seq);
				return;
			}
			// a page that asks for a login is fetched again with the one the device gave for its
			// realm; without one the device is asked, and a login refused is forgotten
			for (;;) {
				c = open(u, login);
				if (referer != null && referer.length() > 0)
					c.setRequestProperty("Referer", referer);
				if (post != null) {
					c.setDoOutput(true);
					c.setRequestMethod("POST");
					c.setRequestProperty("Content-Type", postType);
					c.getOutputStream().write(post);
				}
				status = c.getResponseCode();
				cookies(u, c);

				String challenge = c.getHeaderField("WWW-Authenticate");

				if (status != 401 || challenge == null || !challenge.regionMatches(true, 0, "Basic", 0, 5))
					break;

				int r = challenge.indexOf("realm=\"");
				int e = challenge.indexOf('"', r + 7);
				String realm = (r >= 0 && e > r) ? challenge.substring(r + 7, e) : "";
				String key = u.getHost() + " " + realm;

				if (login != null) {
					mDevice.mLogins.remove(key);
					error(url, kErrorLogin, c.getResponseMessage(), seq);
					return;
				}
				login = (String) mDevice.mLogins.get(key);
				if (login == null) {
					ask(kLoginRequest, u.getHost(), realm, seq);
					return;
				}
			}
			if (status >= 400) {
				error(url, status, c.getResponseMessage(), seq);
				return;
			}
			content = readAll(c.getInputStream());
		} catch (java.net.MalformedURLException e) {
			error(url, kErrorProtocol, e.toString(), seq);
			return;
		} catch (UnknownHostException e) {
			error(url, kErrorNoHost, e.toString(), seq);
			return;
		} catch (IOException e) {
			if (mUntrusted != null)
				ask(kCertRequest, mUntrusted[0], mUntrusted[1], seq);
			else
				error(url, kErrorConnect, e.toString(), seq);
			return;
		}

		String type = c.getContentType();
		String charset = "";

		if (type == null)
			type = "application/octet-stream";
		if (type.indexOf("charset=") >= 0)
			charset = type.substring(type.indexOf("charset=") + 8).trim().replace("\"", "");
		if (type.indexOf(';') >= 0)
			type = type.substring(0, type.indexOf(';')).trim();

		String finalURL = c.getURL().toString();
		Block answer;

		if (b.mID != kImage && type.equalsIgnoreCase("text/html")) {
			PageWriter.Fetcher images = null;

			if ((flags & kFlagNoImage) == 0) {
				images = new PageWriter.Fetcher()
				{
					public byte[] fetch(String imageURL) throws IOException
					{
						return readAll(open(new URL(imageURL), null).getInputStream());
					}
				};
			}

			String read = charset.length() > 0 ? charset : "UTF-8";
			byte[] page = new PageWriter(c.getURL(), mViewWidth, images).write(new String(content, read), read);

			answer = new Block(kPage, 2);

			ObjectOutputStream o = answer.body();

			o.writeString(finalURL);
			o.writeShort(seq);
			o.writeShort(status);
			o.writeInt(0);	// expiry
			o.writeInt(checksum(page));
			o.writeInt((int) (c.getLastModified() / 1000));
			withLength(o, page);
		} else {
			answer = new Block(kData, 3);

			ObjectOutputStream o = answer.body();

			o.writeString(finalURL);
			o.writeShort(seq);
			o.writeString(type);
			o.writeString(charset);
			o.writeShort(status);
			o.writeInt(0);	// expiry
			o.writeInt(checksum(content));
			withLength(o, content);
		}

		ByteArrayOutputStream body = new ByteArrayOutputStream();

		answer.writeToStream(new ObjectOutputStream(body));

		Block begin = new Block(kDocBegin, 1);

		begin.body().writeInt(body.size() + 4);
		begin.body().writeInt(0);	// sub-files: the browser asks for images itself
		begin.body().writeShort(seq);

		Block end = new Block(kDocEnd, 1);

		end.body().writeShort(seq);
		send(begin);
		send(answer);
		send(end);
	}

	/**
	 * Asks the device for a login (host, realm) or its approval of a certificate (host,
	 * fingerprint); it sends the request again when it has answered.
	 */
	private void ask(int id, String host, String about, int seq) throws IOException
	{
		Block b = new Block(id, 1);

		b.body().writeString(host);
		b.body().writeString(about);
		b.body().writeShort(seq);
		send(b);
	}

	/**
	 * A connection to u with the device's cookies for it and the login when given; over https,
	 * the server's certificate passes when the JDK trusts it or the device approved it.
	 */
	private HttpURLConnection open(URL u, String login) throws IOException
	{
		if (u.getHost().equals("127.0.0.1") && u.getPort() == mSocket.getLocalPort() && u.getPath().equals(kSearchPath))
			return searchPage(u);

		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		StringBuffer cookies = new StringBuffer();
		String path = (u.getPath().length() > 0) ? u.getPath() : "/";

		c.setConnectTimeout(kTimeout);
		c.setReadTimeout(kTimeout);
		try {
			List list = mDevice.mCookies.get(new URI(u.getProtocol(), u.getHost(), "/", null));

			for (int i = 0; i < list.size(); i++) {
				HttpCookie k = (HttpCookie) list.get(i);

				if (path.startsWith(k.getPath()))
					cookies.append(cookies.length() > 0 ? "; " : "").append(k.getName() + "=" + k.getValue());
			}
		} catch (URISyntaxException e) {
		}
		if (cookies.length() > 0)
			c.setRequestProperty("Cookie", cookies.toString());
		if (login != null)
			c.setRequestProperty("Authorization", login);
		if (c instanceof HttpsURLConnection) {
			final String host = u.getHost();

			try {
				TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

				f.init((KeyStore) null);

				final X509TrustManager jdk = (X509TrustManager) f.getTrustManagers()[0];
				SSLContext context = SSLContext.getInstance("TLS");

				context.init(null, new TrustManager[] { new X509TrustManager()
				{
					public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException
					{
						try {
							jdk.checkServerTrusted(chain, type);
						} catch (CertificateException e) {
							if (!approved(host, chain[0]))
								throw e;
						}
					}

					public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException
					{
						jdk.checkClientTrusted(chain, type);
					}

					public X509Certificate[] getAcceptedIssuers()
					{
						return jdk.getAcceptedIssuers();
					}
				} }, null);
				((HttpsURLConnection) c).setSSLSocketFactory(context.getSocketFactory());
				((HttpsURLConnection) c).setHostnameVerifier(this);
			} catch (java.security.GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		return c;
	}

	/**
	 * Stands in for the operator's search portal and the engines behind it, which cannot be had:
	 * a plain page that shows the words, the engine and the locale of the browser's search
	 * (apps.browser.BrowserInstance.getSearchURL: key, engine, locale, in ISO-8859-1).
	 */
	private static HttpURLConnection searchPage(URL u) throws IOException
	{
		String q = u.getQuery() != null ? u.getQuery() : "";
		String words = parameter(q, "key");
		String engine = parameter(q, "engine");
		final byte[] page = ("<html><head><title>Search: " + words + " (" + engine + ")</title></head><body><p>Search for: " + words
			+ "</p><p>Engine: " + engine + "</p><p>Locale: " + parameter(q, "locale")
			+ "</p><p>(A stand-in page of the network service: no search portal here.)</p></body></html>").getBytes("UTF-8");

		// Unlike a real HttpURLConnection, this one never connects and carries no headers.
		// getResponseCode gives the preset 200 without a request. getHeaderField gives null, so
		// the login loop in request ends at once and the cookie scan finds nothing.
		// getLastModified falls back to 0, and getURL returns u unchanged.
		return new HttpURLConnection(u)
		{
			{
				responseCode = 200;
			}

			public InputStream getInputStream()
			{
				return new ByteArrayInputStream(page);
			}

			public String getContentType()
			{
				return "text/html; charset=UTF-8";
			}

			public void connect()
			{
			}

			public void disconnect()
			{
			}

			public boolean usingProxy()
			{
				return false;
			}
		};
	}

	/**
	 * A parameter of a query, decoded and with its markup shown as text; "" when absent.
	 */
	private static String parameter(String query, String key) throws IOException
	{
		String value = attribute(query.replace('&', ';'), key);

		return value == null ? "" : URLDecoder.decode(value, "ISO-8859-1").replace("&", "&amp;").replace("<", "&lt;");
	}

	/**
	 * A certificate whose names do not hold the host passes when the device approved it.
	 */
	public boolean verify(String host, SSLSession session)
	{
		try {
			return approved(host, (X509Certificate) session.getPeerCertificates()[0]);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whether the device approved this certificate of host and the approval lasts; when not, it
	 * is the one to ask the device about.
	 */
	private boolean approved(String host, X509Certificate cert) throws CertificateException
	{
		StringBuffer fingerprint = new StringBuffer();

		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(cert.getEncoded());

			// hex pairs with spaces between, so that it wraps in the device's dialog
			for (int i = 0; i < d.length; i++)
				fingerprint.append((i > 0 ? " " : "") + String.format("%02X", d[i] & 0xff));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new CertificateException(e);
		}

		Long until = (Long) mDevice.mApproved.get(host + " " + fingerprint);

		if (until != null && until.longValue() > System.currentTimeMillis())
			return true;
		mUntrusted = new String[] { host, fingerprint.toString() };
		return false;
	}

	/**
	 * The cookies the response sets are kept for the device and handed to it (CookiesMessage
	 * 11, and 12 for the ones it deletes), each as a line that apps.browser.Cookie reads.
	 */
	private void cookies(URL u, HttpURLConnection c) throws IOException
	{
		Vector[] lines = { new Vector(), new Vector() };
		String header;

		for (int i = 1; (header = c.getHeaderField(i)) != null; i++) {
			if (!"Set-Cookie".equalsIgnoreCase(c.getHeaderFieldKey(i)))
				continue;
			try {
				List list = HttpCookie.parse(header);

				for (int j = 0; j < list.size(); j++) {
					HttpCookie k = (HttpCookie) list.get(j);
					String path = u.getPath();

					if (k.getDomain() == null)
						k.setDomain(u.getHost());
					if (k.getPath() == null)
						k.setPath(path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/') + 1) : "/");
					if (!HttpCookie.domainMatches(k.getDomain(), u.getHost()))
						continue;
					mDevice.mCookies.add(null, k);

					// the device keeps a page's cookies under its host with the port when it has one
					String line = "domain=" + k.getDomain() + (u.getPort() >= 0 ? ":" + u.getPort() : "") + ";path=" + k.getPath() + ";";

					if (k.getMaxAge() > 0)
						line += "expires=" + DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(k.getMaxAge())) + ";";
					if (k.getSecure())
						line += "secure;";
					lines[k.getMaxAge() == 0 ? 1 : 0].addElement(line + k.getName() + "=" + k.getValue());
				}
			} catch (IllegalArgumentException e) {
				// no cookie the JDK can read
			}
		}
		for (int i = 0; i < 2; i++) {
			if (lines[i].isEmpty())
				continue;

			Block b = new Block(kCookies, 1);
			ObjectOutputStream o = b.body();

			o.writeByte(11 + i);
			o.writeShort(lines[i].size());
			for (int j = 0; j < lines[i].size(); j++)
				o.writeString((String) lines[i].elementAt(j));
			send(b);
		}
	}

	/**
	 * The device's CookiesMessage: clear all (1, answered 7); the cookies it dropped under a
	 * domain and path (2); cookies set by its scripts (4, answered 8 with their uids); at its
	 * start, the session's cookies end (6). Its lines are as apps.browser.Cookie writes them,
	 * their domain with the page's port when it has one.
	 */
	private void cookies(ObjectInputStream in) throws IOException
	{
		int command = in.readByte();
		CookieStore jar = mDevice.mCookies;
		// a copy: the store's list is a view of the store, which the removals below would shift
		List all = new Vector(jar.getCookies());
		Block answer = new Block(kCookies, 1);

		if (command == 1) {
			jar.removeAll();
			answer.body().writeByte(7);
			send(answer);
		} else if (command == 2) {
			String line = in.readString();
			String domain = attribute(line, "domain");
			String path = attribute(line, "path");

			for (int i = 0; i < all.size(); i++) {
				HttpCookie k = (HttpCookie) all.get(i);

				if (k.getDomain().endsWith(domain) && (path == null || k.getPath().startsWith(path)))
					jar.remove(null, k);
			}
		} else if (command == 4) {
			int n = in.readShort();
			ObjectOutputStream o = answer.body();

			o.writeByte(8);
			o.writeShort(n);
			for (int i = 0; i < n; i++) {
				o.writeInt(in.readInt());

				// the line ends in name=value, which the JDK reads first
				String line = in.readString();
				String domain = attribute(line, "domain");

				try {
					HttpCookie k = (HttpCookie) HttpCookie.parse(line.substring(line.lastIndexOf(';') + 1) + ";" + line).get(0);

					k.setDomain(domain.indexOf(':') >= 0 ? domain.substring(0, domain.indexOf(':')) : domain);
					if (k.getPath() == null)
						k.setPath("/");
					jar.add(null, k);
				} catch (RuntimeException e) {
					// a line without a cookie
				}
			}
			send(answer);
		} else if (command == 6) {
			for (int i = 0; i < all.size(); i++) {
				if (((HttpCookie) all.get(i)).getMaxAge() < 0)
					jar.remove(null, (HttpCookie) all.get(i));
			}
		}
	}

	/**
	 * The value of key in a cookie line ("key=value;..."), or null.
	 */
	private static String attribute(String line, String key)
	{
		for (StringTokenizer t = new StringTokenizer(line, ";"); t.hasMoreTokens(); ) {
			String a = t.nextToken().trim();

			if (a.regionMatches(true, 0, key + "=", 0, key.length() + 1))
				return a.substring(key.length() + 1).trim();
		}
		return null;
	}

	/**
	 * The device by the user id of its authentication message.
	 */
	private static Device device(int id)
	{
		synchronized (sDevices) {
			Device d = (Device) sDevices.get(Integer.valueOf(id));

			if (d == null) {
				d = new Device();
				sDevices.put(Integer.valueOf(id), d);
			}
			return d;
		}
	}

	private void error(String url, int code, String message, int seq) throws IOException
	{
		Block e = new Block(kError, 1);
		ObjectOutputStream o = e.body();

		o.writeString(url);
		o.writeInt(code);
		o.writeString("");	// the browser words it from the code
		o.writeString(message != null ? message : "");
		o.writeShort(seq);
		send(e);
	}

	/**
	 * Content in a page or data block: its length in 7-bit groups, then the bytes.
	 */
	private static void withLength(ObjectOutputStream o, byte[] data) throws IOException
	{
		ByteArrayOutputStream length = new ByteArrayOutputStream();

		PageWriter.unsigned(length, data.length);
		o.writeBytes(length.toByteArray());
		o.writeBytes(data);
	}

	private static int checksum(byte[] data)
	{
		Adler32 a = new Adler32();

		a.update(data);
		return (int) a.getValue();
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;

			while ((n = in.read(buf)) > 0)
				b.write(buf, 0, n);
			return b.toByteArray();
		} finally {
			in.close();
		}
	}

	private void send(Block b) throws IOException
	{
		mOut.writeObject(b);
		mOut.flush();
	}
}
