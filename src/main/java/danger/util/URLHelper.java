package danger.util;

import danger.net.URLException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL strings as the browser handles them.
 */
public class URLHelper
{
	/**
	 * The URL as written in a page attribute, without surrounding spaces and without the line
	 * breaks and tabs that long attribute values carry.
	 */
	public static String canonicalizeURL(String url)
	{
		if (url == null) {
			return null;
		}
		// Trimming first lets a value that only had surrounding spaces take the no-copy return
		// below.
		url = url.trim();
		// Nothing to strip: the trimmed string comes back without a copy.
		if (url.indexOf('\r') < 0 && url.indexOf('\n') < 0 && url.indexOf('\t') < 0) {
			return url;
		}
		// Only CR, LF and tab are dropped; inner spaces stay, so "a\r\nb c" gives "ab c".
		StringBuffer b = new StringBuffer(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c != '\r' && c != '\n' && c != '\t') {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * The scheme with its colon ("http:", "mailto:"), lower case; "" when there is none.
	 */
	public static String getProtocol(String url)
	{
		int colon = url.indexOf(':');
		// a scheme starts with a letter ("127.0.0.1:80" has none)
		if (colon <= 0 || !Character.isLetter(url.charAt(0))) {
			return "";
		}
		// Every character before the colon must be a letter, digit, '+', '-' or '.'; "a b:x" gives
		// "" because of the space.
		for (int i = 0; i < colon; i++) {
			char c = url.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.') {
				return "";
			}
		}
		// The colon is kept, so callers compare with "javascript:" and normalize can skip the
		// scheme by its length.
		return url.substring(0, colon + 1).toLowerCase();
	}

	public static boolean isJavaScriptUrl(String url)
	{
		// Trimmed because a leading space is not a letter and would give "".
		return url != null && getProtocol(url.trim()).equals("javascript:");
	}

	/**
	 * url resolved against base (a page's address); a url with its own scheme, or one that does
	 * not resolve, comes back as it is.
	 */
	public static String resolveFullPathUrl(String base, String url)
	{
		// A null base or url, or a url with its own scheme, comes back as written, without going
		// through java.net.URL.
		if (base == null || url == null || getProtocol(url).length() > 0) {
			return url;
		}
		try {
			// java.net.URL resolves the relative forms: "../up.html", "?q=2" and "#frag" against
			// the page's address.
			return new URL(new URL(base), url).toString();
		} catch (MalformedURLException e) {
			return url;
		}
	}

	/**
	 * The same URL: equal ignoring the case of scheme and host, and a missing path counting as
	 * "/".
	 */
	public static boolean equalURL(String a, String b)
	{
		if (a == null || b == null) {
			// Two nulls are equal; a null and a string are not.
			return a == b;
		}
		return normalize(a).equals(normalize(b));
	}

	public static boolean equalURLNoFragment(String a, String b)
	{
		if (a == null || b == null) {
			return a == b;
		}
		return equalURL(stripFragment(a), stripFragment(b));
	}

	private static String stripFragment(String url)
	{
		int hash = url.indexOf('#');
		return (hash < 0) ? url : url.substring(0, hash);
	}

	private static String normalize(String url)
	{
		String protocol = getProtocol(url);
		String rest = url.substring(protocol.length());
		// Without a "//" authority ("mailto:..."), only the scheme's case is evened out.
		if (!rest.startsWith("//")) {
			return protocol + rest;
		}
		// The host ends at the first '/', '?' or '#' after "//", whichever comes first:
		// "//Example.com?x" gives host "//example.com" and path "/?x".
		int slash = rest.indexOf('/', 2);
		int query = rest.indexOf('?', 2);
		int hash = rest.indexOf('#', 2);
		int end = rest.length();
		if (slash >= 0) {
			end = slash;
		}
		if (query >= 0 && query < end) {
			end = query;
		}
		if (hash >= 0 && hash < end) {
			end = hash;
		}
		String host = rest.substring(0, end).toLowerCase();
		String path = rest.substring(end);
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return protocol + host + path;
	}

	/**
	 * The URL with spaces, quotes, angle brackets, control and non-ASCII characters written as
	 * %XX (UTF-8); what is already escaped stays.
	 */
	public static String encodeHrefURL(String url)
	{
		StringBuffer b = null;
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// '%' is not escaped, so an existing "%20" passes through unchanged. Up to ' ' covers
			// controls and space; 0x7f and up covers DEL and non-ASCII.
			boolean escape = c <= ' ' || c >= 0x7f || c == '"' || c == '<' || c == '>';
			// The buffer is made only at the first character that needs escaping, seeded with the
			// prefix; a URL needing none comes back as the same string.
			if (escape && b == null) {
				b = new StringBuffer(url.substring(0, i));
			}
			if (b == null) {
				continue;
			}
			if (!escape) {
				b.append(c);
				continue;
			}
			// Each char is encoded on its own: 'é' gives bytes C3 A9, written "%C3%A9".
			byte[] bytes = String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8);
			for (int k = 0; k < bytes.length; k++) {
				int v = bytes[k] & 0xff;
				b.append('%').append(Character.toUpperCase(Character.forDigit(v >> 4, 16)))
					.append(Character.toUpperCase(Character.forDigit(v & 15, 16)));
			}
		}
		return (b == null) ? url : b.toString();
	}

	/**
	 * The URL without its #target, escaped as encodeHrefURL does.
	 */
	public static String getEncodedURLNoTarget(URL url)
	{
		return encodeHrefURL(stripFragment(url.toString()));
	}

	/**
	 * Opens the URL in the application registered for its scheme.
	 */
	public static void gotoURL(String url) throws MalformedURLException
	{
		try {
			danger.net.URL.gotoURL(url);
		} catch (URLException e) {
			// Only the message of the URLException is carried over.
			throw new MalformedURLException(e.getMessage());
		}
	}

	/**
	 * Debug command: prints how a few URLs resolve, compare and encode.
	 */
	public static void urlTest()
	{
		parseURLTest();
		canonicalizeURLTest();
		DEBUG.p("equal " + equalURL("HTTP://Example.com", "http://example.com/"));
		DEBUG.p("equal no fragment " + equalURLNoFragment("http://a.com/x#1", "http://a.com/x#2"));
		DEBUG.p("encode " + encodeHrefURL("http://a.com/a b\u00e9"));
	}

	/**
	 * Debug command: prints the scheme and the resolution of relative URLs.
	 */
	public static void parseURLTest()
	{
		String base = "http://example.com/dir/page.html?q=1";
		String[] tests = { "other.html", "/root.html", "../up.html", "?q=2", "#frag", "mailto:a@b.com" };
		for (int i = 0; i < tests.length; i++) {
			DEBUG.p(tests[i] + " -> " + resolveFullPathUrl(base, tests[i]) + " (" + getProtocol(tests[i]) + ")");
		}
	}

	/**
	 * Debug command: prints canonicalized attribute values.
	 */
	public static void canonicalizeURLTest()
	{
		String[] tests = { "  http://example.com/  ", "http://exa\r\nmple.com/\tpath" };
		for (int i = 0; i < tests.length; i++) {
			DEBUG.p("[" + tests[i] + "] -> [" + canonicalizeURL(tests[i]) + "]");
		}
	}
}
