package apps.browser;

import java.util.Comparator;

/**
 * Orders Integer UIDs by looking up each bookmark in Bookmarks.sMe and comparing them with
 * Bookmarks.sComparator.
 */
class BookmarkIdComparator implements Comparator {
    public int compare(Object inO1, Object inO2) {
	Bookmarks bookmarks = Bookmarks.sMe;
	Integer id1 = (Integer)inO1;
	Integer id2 = (Integer)inO2;
	Bookmark bk1 = bookmarks.GetBookmarkByUID(id1);
	Bookmark bk2 = bookmarks.GetBookmarkByUID(id2);

        return Bookmarks.sComparator.compare(bk1, bk2);
    }
}
