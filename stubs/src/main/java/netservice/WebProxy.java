package netservice;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.Adler32;

/**
 * Stands in for the phone's network service: the browser's web proxy. Over the same encrypted
 * connection as the service it takes the browser's requests (apps.browser FetchRequestMessage 1,
 * ImageRequestMessage 2, FormSubmitMessage 3), fetches the URL over HTTP and answers DocBegin
 * (11), the content, DocEnd (12), each with the request's sequence number: an HTML page as a
 * page document (9, laid out by PageWriter), anything else as data (59); a failure as
 * ErrorMessage (13). The view width comes from the browser's capabilities message (74).
 */
class WebProxy implements Runnable
{
	static final int kFetch = 1;
	static final int kImage = 2;
	static final int kFormSubmit = 3;
	static final int kPage = 9;
	static final int kDocBegin = 11;
	static final int kDocEnd = 12;
	static final int kError = 13;
	static final int kData = 59;
	static final int kGeneric = 74;

	/** FetchMessage flag: the device shows no images. */
	static final int kFlagNoImage = 1;
	static final String kFileIndicator = "X-Danger-Form-Submit-File-Control";
	/** ErrorMessage codes the browser knows besides HTTP's: no connection, protocol not served. */
	static final int kErrorConnect = 1000;
	static final int kErrorProtocol = 1004;
	static final int kTimeout = 20000;

	private Socket mSocket;
	private ObjectOutputStream mOut;
	/** The browser's view width: its "view" capability, the screen less its frame until told. */
	private int mViewWidth = 236;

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

				if (b.mID == kFetch || b.mID == kImage || b.mID == kFormSubmit)
					request(b);
				else if (b.mID == kGeneric)
					capabilities(b.in());
				// protocol version, authentication and cache list: nothing for this proxy to keep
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

		try {
			URL u = new URL(url);

			if (!u.getProtocol().equals("http") && !u.getProtocol().equals("https")) {
				error(url, kErrorProtocol, "this service fetches http and https only", seq);
				return;
			}
			c = (HttpURLConnection) u.openConnection();
			c.setConnectTimeout(kTimeout);
			c.setReadTimeout(kTimeout);
			if (referer != null && referer.length() > 0)
				c.setRequestProperty("Referer", referer);
			if (post != null) {
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", postType);
				c.getOutputStream().write(post);
			}
			status = c.getResponseCode();
			if (status >= 400) {
				error(url, status, c.getResponseMessage(), seq);
				return;
			}
			content = readAll(c.getInputStream());
		} catch (java.net.MalformedURLException e) {
			error(url, kErrorProtocol, e.toString(), seq);
			return;
		} catch (IOException e) {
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
						HttpURLConnection ic = (HttpURLConnection) new URL(imageURL).openConnection();

						ic.setConnectTimeout(kTimeout);
						ic.setReadTimeout(kTimeout);
						return readAll(ic.getInputStream());
					}
				};
			}

			byte[] page = new PageWriter(c.getURL(), mViewWidth, images)
				.write(new String(content, charset.length() > 0 ? charset : "UTF-8"));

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
