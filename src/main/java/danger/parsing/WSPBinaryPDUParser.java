package danger.parsing;

/**
 * Reads the start of a WAP push (WSP binary PDU, given in hex as the SMS user data holds it): the
 * transaction id (connectionless pushes only), the PDU type and the content type header.
 */
public class WSPBinaryPDUParser
{
	/* WSP well-known content types, by their assigned number */
	private static final String[] kWellKnownContentTypes =
	{
		"*/*", "text/*", "text/html", "text/plain", "text/x-hdml", "text/x-ttml",
		"text/x-vCalendar", "text/x-vCard", "text/vnd.wap.wml", "text/vnd.wap.wmlscript",
		"text/vnd.wap.wta-event", "multipart/*", "multipart/mixed", "multipart/form-data",
		"multipart/byteranges", "multipart/alternative", "application/*", "application/java-vm",
		"application/x-www-form-urlencoded", "application/x-hdmlc", "application/vnd.wap.wmlc",
		"application/vnd.wap.wmlscriptc", "application/vnd.wap.wta-eventc", "application/vnd.wap.uaprof",
		"application/vnd.wap.wtls-ca-certificate", "application/vnd.wap.wtls-user-certificate",
		"application/x-x509-ca-cert", "application/x-x509-user-cert", "image/*", "image/gif",
		"image/jpeg", "image/tiff", "image/png", "image/vnd.wap.wbmp", "application/vnd.wap.multipart.*",
		"application/vnd.wap.multipart.mixed", "application/vnd.wap.multipart.form-data",
		"application/vnd.wap.multipart.byteranges", "application/vnd.wap.multipart.alternative",
		"application/xml", "text/xml", "application/vnd.wap.wbxml", "application/x-x968-cross-cert",
		"application/x-x968-ca-cert", "application/x-x968-user-cert", "text/vnd.wap.si",
		"application/vnd.wap.sic", "text/vnd.wap.sl", "application/vnd.wap.slc", "text/vnd.wap.co",
		"application/vnd.wap.coc", "application/vnd.wap.multipart.related", "application/vnd.wap.sia",
		"text/vnd.wap.connectivity-xml", "application/vnd.wap.connectivity-wbxml",
		"application/pkcs7-mime", "application/vnd.wap.hashed-certificate",
		"application/vnd.wap.signed-certificate", "application/vnd.wap.cert-response",
		"application/xhtml+xml", "application/wml+xml", "text/css", "application/vnd.wap.mms-message",
	};

	private final byte[] mData;
	private final boolean mConnectionless;
	private int mPos;

	private String mContentType;

	/** Port 2948 pushes are connectionless and start with a transaction id. */
	public WSPBinaryPDUParser(String hexData, boolean connectionless)
	{
		mData = SMSPDUParser.hexToBytes(hexData);
		mConnectionless = connectionless;
	}

	public void parse()
	{
		mPos = 0;
		if (mConnectionless)
			next(); // transaction id
		next(); // PDU type: push or confirmed push
		readUintvar(); // length of the headers, content type included
		mContentType = readContentType();
	}

	/** The pushed content's type, e.g. "application/vnd.wap.sic"; null if it could not be read. */
	public String getHeaderContentType()
	{
		return mContentType;
	}

	private int next()
	{
		// Past the end this gives -1, unlike the SMS parser's 0, so the loops below can stop.
		return (mPos < mData.length) ? (mData[mPos++] & 0xFF) : -1;
	}

	private int readUintvar()
	{
		int v = 0;
		int b;
		do
		{
			b = next();
			if (b < 0)
				break;
			// Seven bits per octet, the high bit meaning more follow: 0x81 0x05 gives 133. The
			// value ends early at the end of data.
			v = (v << 7) | (b & 0x7F);
		}
		while ((b & 0x80) != 0);
		return v;
	}

	/** Constrained media (short integer or text), or general form (value length, then media). */
	private String readContentType()
	{
		if (mPos >= mData.length)
			return null;
		int b = mData[mPos] & 0xFF;
		// Values up to 0x1E are a short value length. 0x1F is followed by a uintvar length.
		if (b <= 0x1F)
		{
			mPos++;
			if (b == 0x1F)
				readUintvar();
			if (mPos >= mData.length)
				return null;
			b = mData[mPos] & 0xFF;
			// After the length, a byte up to 0x1E counts the octets of a long integer; missing
			// octets count as 0.
			if (b <= 0x1E)
			{
				// Long integer: b octets of an assigned number.
				mPos++;
				int v = 0;
				for (int i = 0; i < b; i++)
					v = (v << 8) | Math.max(next(), 0);
				return wellKnown(v);
			}
		}
		// A short integer holds the assigned number in its low 7 bits: 0xAE gives 46,
		// "application/vnd.wap.sic".
		if (b >= 0x80)
		{
			mPos++;
			return wellKnown(b & 0x7F);
		}
		StringBuffer s = new StringBuffer();
		int c;
		// Text runs to its NUL or to the end of data.
		while ((c = next()) > 0)
			s.append((char) c);
		return s.toString();
	}

	private static String wellKnown(int n)
	{
		// The table index is the assigned number, so its order must not change; numbers past it
		// give null.
		return (n >= 0 && n < kWellKnownContentTypes.length) ? kWellKnownContentTypes[n] : null;
	}
}
