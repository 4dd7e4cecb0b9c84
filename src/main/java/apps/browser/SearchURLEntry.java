/*
 * Pairs a URL with a display name and bookmark flag, and orders entries by plain string comparison
 * of their URLs.
 */
package apps.browser;

class SearchURLEntry implements Comparable 
{

    String mUrl;
    String mDisplayName;
    boolean mIsBookmarkUrl;

    public int compareTo(Object o) {
        return mUrl.compareTo(((SearchURLEntry) o).mUrl);
    }

    SearchURLEntry(String displayName, String url, boolean isBookmarkUrl) {
        mDisplayName = displayName;
        mUrl = url;
        mIsBookmarkUrl= isBookmarkUrl;
    }

}
