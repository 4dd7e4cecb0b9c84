package apps.browser;

import danger.kimba.KDHTMLDocument;
import danger.util.StringUtils;
import danger.util.URLHelper;

/**
 * MetaRefresh parser class.
 * A 'refresh' tag is one of the 'meta' tags. Its 'content' value consists of a
 * number of seconds until the page should be refreshed, optionally followed by
 * a URL to automatically go to after that many seconds.
 * The value without the URL is used if it appears first and before a ";" or ","
 * separator if one exists.
 * The URL is used if after a ";" or "," and starting with "url=" (ignoring case)
 * optionally surrounded by " or ' characters.
 */
public class MetaRefresh {

    /**
     * mTimeout: number of seconds until should go to 'url'.
     */
    int mTimeout;
    /**
     * mURL: the URL to go to for a meta refresh, empty if none was given.
     */
    String mURL;
    KDHTMLDocument mDoc;

    static final String URL_KEY = "URL";

    static final boolean META_REFRESH_TEST = false;

    public int getTimeout() {
        return mTimeout;
    }

    public String getURL() {
        return mURL;
    }

    /**
     * Resets mURL to "" and mTimeout to 0 first, so a parse that stops early leaves those values
     * and not the constructor's -1.
     */
    public void parse(String content) {
        mURL = "";
        mTimeout = 0;
        try {
            int len = content.length();
            int i;
            // skip any preceding white space: up to 'timeout'
            for (i=0; i<len; i++) {
                if (!Character.isSpaceChar(content.charAt(i)))
                    break;
            }
            // found the start of a number?
            int start = i;

            // skip initial + or -
            for ( ; i<len; i++) {
                char c = content.charAt(i);
                // Any run of signs is skipped; only the first one decides the sign, so "-+5" gives
                // -5.
                if (c != '+' && c != '-')
                    break;
            }
            // accumulate as many digits as there are
            int timeout = 0;
            for ( ; i<len; i++) {
                char c = content.charAt(i);
                if (!Character.isDigit(c))
                    break;
                // No overflow check: a long digit run wraps the int silently.
                timeout = 10*timeout + Character.getNumericValue(c);
            }
            // change sign if the number starts with '-'
            if (len > start && content.charAt(start) == '-')
                timeout = -timeout;
            // store the timeout seconds
            mTimeout = timeout;
            // skip any fractional part (".", followed by any number of digits)
            if (i < len && '.' == content.charAt(i)) {
                // The fraction is dropped, so "2.9" gives a timeout of 2.
                for (i++; i<len; i++) {
                    if (!Character.isDigit(content.charAt(i)))
                        break;
                }
            }
            // skip white space
            for ( ; i<len; i++) {
                if (!Character.isSpaceChar(content.charAt(i)))
                    break;
            }
            // skip ; or ,
            if (i < len) {
                char c= content.charAt(i);
                if ((c == ';') || (c == ',')) {
                    i++;
                }
            }
            // skip white space
            for ( ; i<len; i++) {
                if (!Character.isSpaceChar(content.charAt(i)))
                    break;
            }
            start = i;
            // is the URL keyword 'url' present (case-insensitive)?
            if (i+3 < len 
                && (content.charAt(i) == 'u' || content.charAt(i) == 'U') 
                && (content.charAt(i+1) == 'r' || content.charAt(i+1) == 'R') 
                && (content.charAt(i+2) == 'l' || content.charAt(i+2) == 'L')) {

                i += 3;
                // skip white space up to =
                for ( ; i<len; i++) {
                    if (!Character.isSpaceChar(content.charAt(i)))
                        break;
                }
                // if we have 'url' followed by '=', then valid, skip '='
                if (content.charAt(i) == '=') {
                    // skip any white space after '=' and then we have the url:
                    i++;
                    for ( ; i<len; i++) {
                        if (!Character.isSpaceChar(content.charAt(i)))
                            break;
                    }
                    start = i; // position of the 'url' value itself
                }
            }

            // matching " or ' around the quoted url?
            int quote;
            if (i<len && (content.charAt(i) == '\'' || content.charAt(i) == '\"')) {
                quote = i;
                // skip over the quote for the URL value itself
                start++;
                i++;
            } else
                quote = -1;     // no " or ' present

            // skip everything until white space (quote<0) or closing quote
            if (quote < 0) {
                // the url ends at the first white space
                for ( ; i<len; i++) {
                    // Unquoted values end at the first whitespace, so "url=a b" gives "a".
                    if (Character.isWhitespace(content.charAt(i)))
                        break;
                }
            } else {
                // read everything until the same matching quote
                for ( ; i<len; i++) {
                    // A missing closing quote takes everything to the end of the string.
                    if (content.charAt(i) == content.charAt(quote))
                        break;
                }
            }

            // Example: "5; URL='/next'" gives timeout 5 and URL "/next", then resolved against the
            // document base.
            String url = content.substring(start, i);
            mURL = url;
            if (BDEBUG.DEBUG_VERBOSE) {
                BDEBUG.print(new StringBuffer("[MetaRefresh] timeout=")
                        .append(mTimeout).append(", url=").append(mURL).toString());
            }

            // now that we have the url setup, possibly resolve relative against base url
            if (!StringUtils.isEmpty(mURL) && mDoc != null) {
                mURL = URLHelper.resolveFullPathUrl(mDoc.getBaseURL(),mURL);
            }
        } catch (Exception ex) {
            if (BDEBUG.DEBUG_ERROR) {
                BDEBUG.print(new StringBuffer("[MetaRefresh] parser caught ").append(ex).toString());
            }
        }
    }

    public static void tests() {
    }

    public static boolean test(String content, int timeout, String url) {
        return true;
    }

    public MetaRefresh(KDHTMLDocument doc, String content) {
        mDoc = doc;
        // Overwritten at once by parse, which sets it to 0 before reading.
        mTimeout = -1;
        parse(content);
    }
}
