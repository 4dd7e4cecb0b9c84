package danger.net;

import danger.app.Registrar;

/**
 * A URL as the applications open it: "http://host/path?query", "mailto:a@b", "sms:5550100",
 * "aim:goim?screenname=x&message=y". The scheme keeps its colon ("sms:"), as the scheme handlers
 * are registered with it.
 */
public class URL
{
	private final String mSpec;
	private final String mProtocol;
	private final String mFile;

	public URL(String spec)
	{
		// A null spec throws NullPointerException; surrounding whitespace goes before the scheme
		// is looked for.
		mSpec = spec.trim();

		int colon = mSpec.indexOf(':');
		// colon > 0 and the scheme check keep "12:30" or ":x" from getting a protocol; such a spec
		// is all file.
		if (colon > 0 && isScheme(mSpec.substring(0, colon)))
			mProtocol = mSpec.substring(0, colon + 1);
		else
			mProtocol = "";

		// The file follows the scheme and, for "scheme://host" URLs, the host.
		String rest = mSpec.substring(mProtocol.length());
		if (rest.startsWith("//"))
		{
			int slash = rest.indexOf('/', 2);
			int query = rest.indexOf('?', 2);
			if (slash < 0 || (query >= 0 && query < slash))
				slash = query;
			rest = (slash < 0) ? "" : rest.substring(slash);
		}
		mFile = rest;
	}

	private static boolean isScheme(String s)
	{
		// Never empty here, as the constructor only passes a prefix when colon > 0.
		if (!Character.isLetter(s.charAt(0)))
			return false;
		for (int i = 1; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.')
				return false;
		}
		return true;
	}

	/** The whole URL as given. */
	public String getSpec()
	{
		return mSpec;
	}

	/** The scheme with its colon, e.g. "im:"; "" when there is none. */
	public String getProtocol()
	{
		return mProtocol;
	}

	/** What follows the scheme (and host): "5550100" for "sms:5550100", "/a?b" for "http://h/a?b". */
	public String getFile()
	{
		return mFile;
	}

	/** The %-decoded value of a query argument; "" when the URL has no such argument. */
	public String getArgument(String name)
	{
		// The first '?' anywhere starts the query and a '#' ends it; names match ignoring case,
		// the first match wins, and "a" without '=' gives "".
		int q = mSpec.indexOf('?');
		if (q < 0)
			return "";
		String query = mSpec.substring(q + 1);
		int hash = query.indexOf('#');
		if (hash >= 0)
			query = query.substring(0, hash);

		int start = 0;
		// <= so a query ending in '&' still checks its empty last pair; start always moves past
		// end, so the loop ends.
		while (start <= query.length())
		{
			int end = query.indexOf('&', start);
			if (end < 0)
				end = query.length();
			String pair = query.substring(start, end);
			int eq = pair.indexOf('=');
			String key = (eq < 0) ? pair : pair.substring(0, eq);
			if (key.equalsIgnoreCase(name))
				return (eq < 0) ? "" : unescape(pair.substring(eq + 1));
			start = end + 1;
		}
		return "";
	}

	/** Decodes %XX escapes (as UTF-8 bytes); a malformed escape is kept as it is. */
	public static String unescape(String s)
	{
		if (s.indexOf('%') < 0)
			return s;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int n = s.length();
		for (int i = 0; i < n; i++)
		{
			char c = s.charAt(i);
			int hi, lo;
			// A '%' without two hex digits after it is kept as text. Bytes are gathered and read
			// as UTF-8 together, so "%C3%A9" gives one 'é'.
			if (c == '%' && i + 2 < n
					&& (hi = Character.digit(s.charAt(i + 1), 16)) >= 0
					&& (lo = Character.digit(s.charAt(i + 2), 16)) >= 0)
			{
				out.write(hi * 16 + lo);
				i += 2;
			}
			else
			{
				// Plain characters go in as UTF-8 so they mix with decoded bytes in one stream.
				byte[] b = String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Hands the URL to the application registered for its scheme. */
	public static void gotoURL(String spec) throws URLException
	{
		URL url = new URL(spec);
		// A spec without a scheme is refused before the Registrar is asked.
		if (url.getProtocol().length() == 0 || !Registrar.openURL(url))
			throw new URLException("no handler for " + spec);
	}
}
