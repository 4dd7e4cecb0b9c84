/*
 * Shows bookmarks grouped into folders. Each item is an Integer bookmark UID, and titles and URLs
 * are looked up through Bookmarks.sMe. View folders are matched to model folders by title. AddItem
 * and ChangeFolder place a UID in the view folder named after its model folder, creating that view
 * folder, or the unfiled one, when needed. Key presses and selections become events sent to the
 * window, and opening or closing a folder is written back to the model.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.FolderView;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.Folder;
import danger.util.StringUtils;

public class BookmarkFolderView extends FolderView implements Resources {
    /**
     * Orders UIDs by bookmark title for sorted insertion.
     */
    static BookmarkIdComparator sComparator = new BookmarkIdComparator();

    static final int kIconIndent = 8;

    private final void sendEventToWindow(int inWhat, int inRefCon, int inCode, Object inObj) {
        sendEventToWindow(new Event(getWindow(), inWhat, inRefCon, inCode, inObj));
    }

    /**
     * Consumes backspace only while a folder is current. The event sent depends on whether an item
     * is also selected.
     */
    public boolean eventKeyUp(char inKey, Event event) {
        if ((char)8 == inKey && -1 != mCurrentFolder) {
            // send a delete to de selected item
            if (-1 != mCurrentItem) {
                // now post the same event to the app
                sendEventToWindow(32773, 0, 0, null);
            } else { // send a request to delete this folder
                sendEventToWindow(32771, 0, 0, null);
            }
            return true;
        }
        return super.eventKeyUp(inKey, event);
    }

    public Folder CreateFolder(String inFolderName, boolean openFolder) {
        Folder folder = new Folder(inFolderName);

	if (openFolder) {
	    folder.setOpen(true);
	}
        return addFolder(folder);
    }

    /**
     * An unknown UID gives the text "null".
     */
    public CharSequence getItemTitle(Object item) {
        Integer intObj = (Integer)item;
        Bookmark m = Bookmarks.sMe.GetBookmarkByUID(intObj);
        if (null != m) { return m.mTitle; }
        return "null";
    }

    /**
     * Indents by kIconIndent, truncates to the remaining width and places the baseline one ascent
     * below the row top.
     */
    public void drawItemLine(Pen p, Object inItem, Rect r, boolean inSelected) {
        int xoffset = r.left + kIconIndent;
        String title = getItemTitle(inItem).toString();

        title = StringUtils.truncate(title, r.right - xoffset, mFontPlain, 2);
        p.setFont(mFontPlain);
        p.drawText(xoffset, r.top + mAscent, title);
    }

    /**
     * The UID must resolve to a bookmark, since its URL is read without a null check.
     */
    public void selectItem(Object inItem) {
        Integer intObj = (Integer)inItem;
        Bookmark m = Bookmarks.sMe.GetBookmarkByUID(intObj);
        sendEventToWindow(100, 0, 0, m.getURL());
    }

    /**
     * The model's folder name picks the view folder. If the ID has no folder, the bookmark is
     * first refiled into the unfiled folder in the model, and if that fails false is returned with
     * the view untouched.
     */
    public boolean AddItem(int inBookmark, int inFolderID, boolean inSorted) {
        String folderName = null;
        Bookmarks bookmarks = Bookmarks.sMe;

        // find the folder name by the folder ID
        folderName = bookmarks.GetFolderByID(inFolderID);
        // if there isn't a folder, then add to unfiled folder
        if (null == folderName) {
            if (!AddToUnfiledFolder(inBookmark)) { return false; }
            folderName = Browser.getInstance().getString(7);
        }

        // Then look for the folder
        Folder fldr = getFolder(folderName);

        // Make an Integer to add to the lists
        Integer myBookmark = new Integer(inBookmark);
        
        // A new view folder takes its open state from the model folder of the same name.
        if (null == fldr) {
            // didn't find the folder, so create it
            int idx = bookmarks.FindFolder(folderName);
            CreateFolder(folderName, bookmarks.IsFolderOpen(idx));
            fldr = getFolder(folderName);
        }
        if (inSorted) {
            fldr.insertItemSorted(sComparator, myBookmark);
        } else {
            fldr.addItem(myBookmark);
        }
        invalidate();
        return true;
    }

    /**
     * Creates the unfiled model folder, opened, if it is missing, then moves the bookmark into it
     * with its title and URL unchanged. It succeeds when EditBookmarkByUID returns a non-negative
     * index; any exception gives false.
     */
    boolean AddToUnfiledFolder(int inBookmark) {
        boolean retVal = false;
        Bookmarks bookmarks = Bookmarks.sMe;
        Bookmark bookmark = bookmarks.GetBookmarkByUID(inBookmark);
        String unfiledFolderName = Browser.getInstance().getString(7);
        int idx = bookmarks.FindFolder(unfiledFolderName);
        int folderID;

        try {
            if (-1 == idx) {
                folderID = bookmarks.AddFolder(unfiledFolderName);
                // default open the Unfiled folder
                int folderIdx = bookmarks.GetFolderIndexByID(folderID);
                bookmarks.SetIsFolderOpen(folderIdx, true);
            } else {
                folderID = bookmarks.GetFolderID(idx);
            }
            // now add / edit the new bookmark
            idx = bookmarks.EditBookmarkByUID(inBookmark, bookmark.getTitle(), bookmark.getURL(), folderID);
            retVal = idx >= 0 ? true : false;
        } catch (Exception e) {
            if (BDEBUG.DEBUG_VERBOSE) {
                BDEBUG.print("BookmarkFolderView.AddToUnfiledFolder: caught " + e);
            }
        }
        return retVal;
    }

    /**
     * Moves a UID's entry to the view folder named after its bookmark's current model folder and
     * returns that folder. It returns null if the entry is already there or no view folder has
     * that name. found gains 1 on removal and bit 2 on insertion, and the loop stops at 3.
     * Example: UID 7 under A while the model says B is removed at A and inserted at B, and B is
     * returned.
     */
    Folder ChangeFolder(int inItemIdx) {
        Bookmarks bookmarks = Bookmarks.sMe;
        Folder retFolder = null;
        Bookmark bookmark = bookmarks.GetBookmarkByUID(inItemIdx);
        String original = bookmarks.GetFolderByID(bookmark.mFolder);

        // iterate over the folders; bit 1 = removed from old folder, bit 2 = added to new folder
        for (int folderIdx = 0, found = 0; folderIdx < folderCount() && ((~0 & found) != 3); folderIdx++) {
            Folder folder = getFolder(folderIdx);
            int numItems = folder.size();
            for (int itemIdx = 0; itemIdx < numItems; itemIdx++) {
                Integer intObj = (Integer)folder.getItem(itemIdx);
                if (intObj.intValue() == inItemIdx) {
                    // it's not changing folders, so just get out
                    if (original.equals(folder.getTitle())) { return null; }

                    removeFolderItem(folderIdx, itemIdx);
                    found++;
                    break;
                }
            }
            // Insertion happens at most once, into the folder whose title matches.
            if (!((found & 2) != 0) && original.equals(folder.getTitle())) {
                Integer inObj = new Integer(inItemIdx);
                folder.insertItemSorted(sComparator, inObj);
                found |= 2;
                retFolder = folder;
            }
        }
        return retFolder;
    }

    /**
     * Copies the new open state to the model folder with the same title; folders the model does
     * not know are left alone.
     */
    protected void toggleFolder(Folder inFolder) {
	Bookmarks bookmarks = Bookmarks.sMe;

	super.toggleFolder(inFolder);
	if (null != inFolder) {
	    int folderIdx = bookmarks.FindFolder(inFolder.getTitle());
	    if (-1 != folderIdx) {
		bookmarks.SetIsFolderOpen(folderIdx, inFolder.isOpen());
	    }
	}
    }

    /**
     * Caches the fonts and ascent that drawItemLine uses.
     */
    public BookmarkFolderView() {
        mFontPlain = Font.findSystemFont();
        mFontBold = Font.findBoldSystemFont();
        mAscent = mFontPlain.getAscent();
        setHasBorder(false);
        setHasScrollbar(true);
    }
}
