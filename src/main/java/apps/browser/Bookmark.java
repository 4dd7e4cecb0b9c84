/*
 * Holds one bookmark's title, URL and numeric folder ID, and supports keyword quick searches and a
 * compact binary form. A title may carry a keyword after its first semicolon. matchesKeyword reads
 * that keyword, while fillInQuickSearchTitle keeps only the text before it. Both fill-in methods
 * put a search argument in place of %s or %S through sedForPercentS. toBytes and setData write and
 * read the same length-prefixed layout, so the byte-array constructor restores what toBytes
 * produced.
 */
package apps.browser;

import danger.text.Collator;
import danger.util.URLHelper;

public class Bookmark {
    private static Collator sTitleCollator = null;
    static final String QUICK_SEARCH_PLACE_HOLDER = "%s";
    static final String QUICK_SEARCH_PLACE_HOLDER_UPPERCASE = "%S";

    static final String KEYWORD_ATTR = "[keyword";
    static final char KEYWORD_TERMINATION = ']';

    void setTitle(String inTitle) { mTitle = inTitle; }
    String getTitle() { return mTitle; }

    /**
     * Skips whitespace from startAt, then copies characters into outToken until the next
     * whitespace or the end, and returns the index just past the token. Characters are read from
     * mTitle and bounded by inString's length; matchesKeyword passes mTitle as inString.
     */
    private final int getToken(String inString, int startAt, StringBuffer outToken) {
        int curpos = startAt;
        int length = inString.length();

        outToken.setLength(0);
        while (curpos < length && Character.isSpace(mTitle.charAt(curpos))) { curpos++; }
        while (curpos < length) {
            char cur = mTitle.charAt(curpos);
            if (Character.isSpace(cur)) { break; }
            outToken.append(cur);
            curpos++;
        }
        return curpos;
    }

    /**
     * The keyword is the first whitespace-separated word after the first semicolon, compared
     * case-sensitively. For "News;n daily" scanning starts at index 5 and the token is "n". A null
     * title or one without a semicolon gives false.
     */
    boolean matchesKeyword(String inKeyword) {
        if (null == mTitle) { return false; }
        int semicolon = mTitle.indexOf(';');
        if (-1 == semicolon) { return false; }
        semicolon++;
        StringBuffer sb = new StringBuffer();
        semicolon = getToken(mTitle, semicolon, sb);

        // Do a single string compare instead of repeated single char compares
        String keywordTitle = sb.toString();
        if (inKeyword.equals(keywordTitle)) { return true; }

        return false;
    }

    void setURL(String inURL) { mURL = inURL; }
    String getURL() { return mURL; }

    void setFolder(int inFolder) { mFolder = inFolder; }
    int getFolder() { return mFolder; }

    // we do a sed type replace of %s for inArg
    private final String sedForPercentS(String inString, String inArg, boolean doEncode) {
        // Each %s or %S is replaced by the argument, and any other character after a percent sign
        // is stepped over and kept. The argument is encoded once, at the first placeholder, and
        // input with no placeholder comes back as the same object. Example: "q=%s&x" with "cat"
        // copies "q=", appends "cat", resumes at index 4 and appends "&x", giving "q=cat&x".
        int length = inString.length();
        int curpos = 0;
        int start = 0;
        StringBuffer retVal = null;
        String arg = inArg;
        while (curpos < length) {
            int idx = inString.indexOf('%', curpos);
            // A percent sign in the last position cannot start a placeholder, so the scan ends.
            if (-1 == idx || idx + 1 >= length) { break; }
            char cur = inString.charAt(idx + 1);
            if ('%' == cur) {
                ++idx;
            } else if ('s' == cur || 'S' == cur) {
                if (null == retVal) {
                    retVal = new StringBuffer();
                    if (doEncode) arg = URLHelper.encodeHrefURL(arg);
                }
                if (start != idx) { retVal.append(inString.substring(start, idx)); }
                retVal.append(arg);
                // Skip both placeholder characters; start marks where the next literal text
                // begins.
                idx += 2;
                start = idx;
            } else {
                ++idx;
            }
            curpos = idx;
        }
        if (null != retVal) {
            if (start != length) { retVal.append(inString.substring(start, length)); }
            return retVal.toString();
        }
        return inString;
    }

    /**
     * Drops the keyword part and inserts the argument unencoded. A null title gives null.
     */
    String fillInQuickSearchTitle(String inArg) {
        String retVal = null;
        if (null == mTitle) { return retVal; }
        int semicolon = mTitle.indexOf(';');
        retVal = semicolon != -1
            ? mTitle.substring(0, semicolon)
            : mTitle;

        return sedForPercentS(retVal, inArg, false);
    }

    /**
     * The argument is URL-encoded unless the bookmark is a javascript URL. A null URL gives null.
     */
    String fillInQuickSearchURL(String inArg) {
        if (null == mURL) { return null; }
        return sedForPercentS(mURL, inArg, !URLHelper.isJavaScriptUrl(mURL));
    }

    /**
     * A null mURL throws inside the try and is reported as no match.
     */
    boolean urlEquals(String inURL) { 
        try { return mURL.equals( inURL ); } catch (Exception e) { return false; }
    }

    /**
     * The catch turns a null inBookmark or a null mURL into false.
     */
    boolean urlEquals(Bookmark inBookmark) { 
        try { return mURL.equals( inBookmark.mURL ); } catch (Exception e) { return false; }
    }

    /**
     * Requires non-null mTitle and mURL, since both are dereferenced directly.
     */
    boolean equals(String inTitle, String inURL, int inFolder) {
        boolean retVal = false;
        if (mTitle.equals(inTitle)
            && mURL.equals(inURL)
            && mFolder == inFolder ) { retVal = true; }
        return retVal;
    }

    /**
     * Orders with one shared Collator, created on first call, instead of String.compareTo.
     */
    int compareTitleTo(Bookmark inBookmark) {
        if (null == sTitleCollator) {
            sTitleCollator = Collator.getInstance();
        }
        return sTitleCollator.compare(mTitle, inBookmark.mTitle);
    }

    /**
     * Layout: 4-byte big-endian folder ID, 2-byte title length, title bytes, 2-byte URL length,
     * URL bytes, using the default charset. A null field is written with length 0. Folder 5, title
     * "Hi" and no URL give 10 bytes: 0,0,0,5, 0,2, 'H','i', 0,0.
     */
    byte[] toBytes() {
        byte[] retVal = null;
        byte[] bytesTitle = null;
        byte[] bytesURL = null;
        int lenTitle = 0, lenURL = 0;

        if (null != mTitle) {
            bytesTitle = mTitle.getBytes();
            lenTitle = bytesTitle.length;
        }
        if (null != mURL) {
            bytesURL = mURL.getBytes();
            lenURL = bytesURL.length;
        }

        int idx = 0, size = 4 + 2 + lenTitle + 2 + lenURL;
        retVal = new byte[size];
        // put the folder UID
        retVal[idx++] = (byte)(mFolder >> 24);
        retVal[idx++] = (byte)(mFolder >> 16);
        retVal[idx++] = (byte)(mFolder >> 8);
        retVal[idx++] = (byte)(mFolder);
        // now put the length of the title 
        retVal[idx++] = (byte)(lenTitle >> 8);
        retVal[idx++] = (byte)(lenTitle);
        // now put the title
        if (null != bytesTitle) { System.arraycopy(bytesTitle, 0, retVal, idx, lenTitle); }
        idx += lenTitle;
        // now put the length of the URL
        retVal[idx++] = (byte)(lenURL >> 8);
        retVal[idx++] = (byte)(lenURL);
        // now put the URL
        if (null != bytesURL) { System.arraycopy(bytesURL, 0, retVal, idx, lenURL); }
        return retVal;
    }

    /**
     * Reads the toBytes layout. Any exception, such as an array shorter than its lengths claim, is
     * swallowed and leaves whatever was already set.
     */
    void setData(byte[] inData) { 
        try {
            int idx = 0, lenTitle, lenURL, folderID;

            // pop the folder UID
            folderID =  (inData[idx++] & 0x00FF) << 24;
            folderID |= (inData[idx++] & 0x00FF) << 16;
            folderID |= (inData[idx++] & 0x00FF) << 8;
            folderID |= (inData[idx++] & 0x00FF);
            setFolder(folderID);

            // pop the length of the title 
            lenTitle =  (inData[idx++] & 0x00FF) << 8;
            lenTitle |= (inData[idx++] & 0x00FF);
            // now get the title
            if (lenTitle > 0) {
                setTitle(new String(inData, idx, lenTitle));
                idx += lenTitle;
            } else {
                setTitle("");
            }
            // pop the length of the url 
            lenURL =  (inData[idx++] & 0x00FF) << 8;
            lenURL |= (inData[idx++] & 0x00FF);
            // now get the url
            if (lenURL > 0) {
                setURL(new String(inData, idx, lenURL));
                idx += lenURL;
            } else {
                setURL("");
            }
        } catch (Exception e) { }
    }
//  ------------------------------------------------------------------------

    int mFolder;
    String mTitle;
    String mURL;
    String mKeyword;

    Bookmark(String inTitle, String inURL, int inFolder) {
        setTitle(inTitle);
        setURL(inURL);
        setFolder(inFolder);
    }

    Bookmark(byte[] inData) {
        setData(inData);
    }
}
