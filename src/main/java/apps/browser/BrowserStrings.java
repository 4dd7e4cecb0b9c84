/*
 * Shared browser string constants: URL scheme prefixes ending in a colon for prefix tests, address
 * pieces, search and edit keys, a default search engine name and one encoding label.
 */
package apps.browser;

// String constants shared by the browser code

public interface BrowserStrings
{
	static final String kDefaultSearchEngine	= "default";

	static final String kSearchURLKey			= "search:";
	static final String kEditURLKey				= "edit:";

	static final String kPendingIconAppName		= "browser";
	static final String kJavascriptProtocol		= "javascript:";

	static final String kClientProtocol			= "client:";
	static final String kMailToProtocol			= "mailto:";
	static final String kMMSProtocol			= "mms:";

	static final String khttpProtocol			= "http:";
	static final String khttpsProtocol			= "https:";
	/**
	 * The http prefix with slashes, for building a full address.
	 */
	static final String khttpProtocolSlash		= "http://";
	static final String kUrlWWWPart				= "www.";
	static final String kUrlDotComPart			= ".com";

	static final String kCharEncoding_ISO8859_1 = "iso-8859-1";

}
