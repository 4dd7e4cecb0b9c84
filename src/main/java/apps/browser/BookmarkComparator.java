/*
 * Orders Bookmark objects by compareTitleTo, returning -1 whenever that comparison throws.
 */
package apps.browser;

import java.util.Comparator;

class BookmarkComparator implements Comparator {
    public int compare(Object inO1, Object inO2) {
	Bookmark bk1 = (Bookmark)inO1;
	Bookmark bk2 = (Bookmark)inO2;
	try {
	    return bk1.compareTitleTo(bk2);
	} catch (Exception e) { }
	return -1;
    }
}
