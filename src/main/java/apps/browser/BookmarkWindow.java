package apps.browser;

import danger.app.CategoryDB;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.text.DangerCollator;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.util.Folder;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This class encapsulates Browser's bookmark window, where users view/launch 
 * their bookmarks.
 */
public class BookmarkWindow extends ScreenWindow implements Resources, BrowserCommands
{
	// ========================================================================
    // Constants
	// ========================================================================
    static final Comparator sFolderComparator = Folder.LOCALE_SENSITIVE_TITLE_COMPARATOR;

    static final int kCmd_BookmarkGotoURL = 100;
	static final int kCmd_MoveBookmark    = 101;
    
	// ========================================================================
    // Member Data
	// ========================================================================
    BookmarkFolderView  mFolderView;				// list view showing bookmarks/folders 
    StaticText 			mNoBookmarkMessageField;	// message text when no bookmark exist
    int					mEditBookmarkID;			// saved bookmark id while editing bookmark
    
    // Menus
    private Menu		mMoveMenu;

	// ========================================================================
    // Methods
	// ========================================================================
  
    /**
     * Sets up the action menu listener and the folder view of this window.
     */
    void Init()
    {
    	Browser me = Browser.getInstance();

        // setup menu on pressing the menu button
        Menu menu = getActionMenu();
		menu.setListenerForAllItems(me);
		
        // show bookmark list
        mFolderView = (BookmarkFolderView)getDescendantWithID(1);
        mNoBookmarkMessageField = (StaticText)getDescendantWithID(2);      
        ReBuildFolderView();
        
        // The view was just built from current data, so a pending modified flag would only cause a
        // redundant rebuild on the first paint.
        if (Bookmarks.sMe.IsModified())
        	Bookmarks.sMe.SetModified(false);
    }

    /**
     * Rebuild the bookmark folder view from bookmark manager.
     */
    void ReBuildFolderView()
    {
        Bookmarks bm = Bookmarks.sMe;
        int numBookmarks = bm.NumBookmarks();
        int numFolders = bm.NumFolders();
        
        mFolderView.removeAll();
        
        // add folders to folder view first
        for (int i = 0; i < numFolders; ++i) {
            String folder = bm.GetFolder(i);
            if(folder==null) {
                folder="";
            }
            mFolderView.CreateFolder(folder, bm.IsFolderOpen(i));
        }
        
        // Folders are sorted before bookmarks are added so each bookmark lands in its final folder
        // position; folders with a null title are shown with an empty title instead.
        mFolderView.sortFolders(sFolderComparator);
        
        // add items to folder view
        for (int i = 0; i < numBookmarks; ++i) {
            int id = bm.GetRecordUID(i);
            // The sort flag keeps each folder's items ordered as they are inserted one at a time.
            AddBookmark(id, bm.GetBookmark(i).mFolder, true);
        }

        // see if we need to show something
        if (numFolders > 0 || numBookmarks > 0) {
            mFolderView.show();
            mNoBookmarkMessageField.hide();
        } else {
            mFolderView.hide();
            mNoBookmarkMessageField.show();
        }
    }

   	/**
     * Handles the window's own commands (go to URL, move, remove bookmark
     * and remove folder), then passes the event on.
     */
    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            case kCmd_BookmarkGotoURL:
                BookmarkGotoURL((String)e.argument);
                break;
                
			case kCmd_MoveBookmark:
		        moveBookmark((String)e.argument);
		        break;
		
            // The confirmation alert in RemoveBookmark posts this same type back with data 1, so
            // e.data of 0 means a direct request that still needs confirming and 1 means the user
            // already confirmed.
            case kCmd_DeleteBookmark:
            {
                // remove bookmark
                boolean shouldConfirm = (e.data == 0);
                RemoveBookmark((Bookmark)e.argument, shouldConfirm);
                break;
            }
            
            // Same two-pass scheme as bookmark removal: the alert built in RemoveFolder re-sends
            // this type with data 1, which deletes without asking again.
            case kCmd_DeleteFolder:
            {
                // remove folder
                boolean shouldConfirm = (e.data == 0);
                RemoveFolder((Folder)e.argument, shouldConfirm);
                break;
            }
        }
        return super.receiveEvent(e);
    }

    /**
     * Add a bookmark to the folder view.
     */
    boolean AddBookmark(int bookmarkID, int FolderID, boolean sort)
    {
        // Adding into an empty window must swap the no-bookmarks message for the list, mirroring
        // ReBuildFolderView.
        if (!mFolderView.isVisible()) {
            mFolderView.show();
            mNoBookmarkMessageField.hide();
        }
        return mFolderView.AddItem(bookmarkID, FolderID, sort);
    }

    
    /**
     * Add given bookmark to Bookmark manager, and update
     * folder view.
     */
    void addBookmark(Bookmark bm)
    {
        int idx = Bookmarks.sMe.addBookmark(bm);
        int uid = Bookmarks.sMe.GetRecordUID(idx);
        mFolderView.AddItem(uid, bm.getFolder(), true);
    }

    /**
     * Shows up the edit bookmark window, using your selected bookmark
     * to initialize it.
     */
    void ShowEditBookmarkWindow()
    {
        Browser me = Browser.getInstance();
        EditBookmarkWindow editBookmarkWin = me.getEditBookmarkWindow();
        mEditBookmarkID = getSelectedBookmark();
        editBookmarkWin.Init(mEditBookmarkID);
        editBookmarkWin.show();
    }

    /**
     * This is the command handler for commiting any changes to the titleview/urlfield
     * input fields within the EditBookmark window.
     */
    void EditBookmark()
    {
        Browser me = Browser.getInstance();
        EditBookmarkWindow editBookmarkWin = me.getEditBookmarkWindow();
        Bookmarks bm = Bookmarks.sMe;
        Bookmark bookmark = bm.GetBookmarkByUID(mEditBookmarkID);
        
        // Title and folder are captured before the commit so the changes it makes can be detected
        // afterwards.
        String oldtitle = bookmark.getTitle();
        int oldFolder = bookmark.getFolder();
        
        int result = editBookmarkWin.CommitBookmark();

        // If the commit did not succeed, bail
        if (result == -1) {
            return;
        }
        
        boolean needSort = false;
        Folder folder = null;
        
		// get the edited bookmark
		bookmark = bm.GetBookmarkByUID(mEditBookmarkID);

        if (!oldtitle.equals(bookmark.mTitle)) {
            // title changed, need to sort
            needSort = true;
        }
        
        if (oldFolder != bookmark.mFolder) {
            // A folder change moves the item in the view and returns its new folder; otherwise the
            // current folder is looked up by title.
            folder = mFolderView.ChangeFolder(mEditBookmarkID);
        }
        
        if (folder == null) {
            folder = mFolderView.getFolder(bm.GetFolderByID(bookmark.mFolder));
        }
        
        if (needSort) {
            folder.sort(BookmarkFolderView.sComparator);
        }
        
        // Selection needs a visible row, so a closed folder just closes the editor.
        if (!folder.isOpen()) {
            // folder is closed, nothing to select
            editBookmarkWin.hide();
            return;
        }
        
        int nFolderIdx = mFolderView.getFolderIndex(folder.getTitle());
        int nFolderItemIdx = -1;
        for (int i = 0, n = folder.size(); i < n; i++) {
            Integer idInList = (Integer)folder.getItem(i);
            if (idInList.intValue() == mEditBookmarkID) {
                nFolderItemIdx = i;
                break;
            }
        }
        
        // The index stays -1 if the bookmark is not in the folder, in which case the selection is
        // left unchanged.
        if (nFolderItemIdx != -1) {
            mFolderView.setSelection(nFolderIdx, nFolderItemIdx);
        }
       	editBookmarkWin.hide();
    }

    /**
     * Delete specified bookmark from Bookmark Manager.
     */
    void RemoveBookmark(Bookmark bm, boolean showConfirmation)
    {
        Bookmarks bma = Bookmarks.sMe;
        int uid;
        
        if (showConfirmation) {
        	Browser me = Browser.getInstance();
            Bookmark bookmark;
            if (bm == null) {
            	uid = ((Integer)mFolderView.getSelection()).intValue();
                bookmark = bma.GetBookmarkByUID(uid);
            } else {
                bookmark = bm;
            }
            AlertWindow alertWin;
            alertWin = me.getAlert(101, this);
            alertWin.setMessageFormatText(bookmark.getTitle());
            Button b = (Button)alertWin.getDescendantWithID(1);
            // the confirmed event carries the given bookmark, or null for the selection
            b.setEvent(new Event(this, kCmd_DeleteBookmark, 0, 1, bm));
            alertWin.show();
        } else {
            String folderTitle;
            if (bm != null) {
                // explicit bookmark given, find its bookmarkID
                int idx = bma.Find(bm);
                uid = bma.GetRecordUID(idx);
                folderTitle = bma.GetFolderByID(bm.mFolder);
                int numItems;
                int folderIdx = mFolderView.getFolderIndex(folderTitle);
                Folder folder = mFolderView.getFolder(folderIdx);
                numItems = folder.size();
                for (int i = 0; i < numItems; ++i) {
                    Integer uidInList = (Integer)folder.getItem(i);
                    if (uidInList.intValue() == uid) {
                        mFolderView.removeFolderItem(folderIdx, i);
                        break;
                    }
                }
            } else {
                Integer selected = (Integer)mFolderView.getSelection();
                uid = selected.intValue();
                bm = bma.GetBookmarkByUID(uid);
                folderTitle = bma.GetFolderByID(bm.mFolder);
                // A bookmark whose folder id has no title is removed from the manager only.
                if (folderTitle != null) {
                    mFolderView.removeFolderItem(folderTitle, selected);
                }
            }
            // The manager record is removed last, after the view lookups that still need it.
            Bookmarks.sMe.RemoveBookmarkByUID(uid);
        }
    }

    /**
     * ShowAddFolderWindow. Opens up the Add Folder dialog window, 
     * though with a clear name text view.
     */
    void ShowAddFolderWindow()
    {
    	Browser me = Browser.getInstance();

        Bookmarks bma = Bookmarks.sMe;
        AddFolderWindow folderWin = me.getAddFolderWindow();
      
        int maxFoldersCount = ProvisioningInfo.getMaxBookmarkFoldersCount();
        int numFolders = bma.NumFolders();      
        // The same limit is checked here and again in AddFolder, since a folder may be added while
        // the dialog is open.
        if (numFolders >= maxFoldersCount) {
        	Browser.showErrorAlert(me.getString(20),
        			StringFormat.fromRsrc(21, 
        								String.valueOf(maxFoldersCount)), 
        			Browser.getAppAlertIcon(), true);
            return;
        }     
        
        folderWin.Init();
        folderWin.show();
    }

    /**
     * AddFolder.  This is the command handler to add a folder to your 
     * bookmark folder collection.
     */
    void AddFolder()
    {
    	Browser me = Browser.getInstance();
        Bookmarks bma = Bookmarks.sMe;
        AddFolderWindow folderWin = me.getAddFolderWindow();
       
        int maxFoldersCount = ProvisioningInfo.getMaxBookmarkFoldersCount();
        int numFolders = bma.NumFolders();      
        if (numFolders >= maxFoldersCount) {
        	Browser.showErrorAlert(me.getString(20),
        			StringFormat.fromRsrc(21, 
        								String.valueOf(maxFoldersCount)), 
        			Browser.getAppAlertIcon(), true);
            return;
        }
        
        String folderName = folderWin.GetFolderTitle();
        // Blank or whitespace-only names are rejected, but the untrimmed name is what gets stored
        // and checked for duplicates.
        String trimmedFolderName = folderName.trim();
        if (StringUtils.isEmpty(trimmedFolderName)) {
        	Browser.showErrorAlert(me.getString(30),
        				   me.getString(12),
        				   Browser.getAppAlertIcon(), true);
            return;
        }
        
        if (bma.FindFolder(folderName) != -1) {
            // Folder already exists
            String errMsg = StringFormat.fromRsrc(8, me.getString(10));
			Browser.showErrorAlert(me.getString(30), errMsg,
								   Browser.getAppAlertIcon(), true);
            folderWin.ResetFocus();
            return;
        } else {
            // add to the databases
            int folderID = bma.AddFolder(folderName);
            // New folders start open, both in the stored state and in the view.
            bma.SetIsFolderOpen(bma.GetFolderIndexByID(folderID), true);
            Folder folder = mFolderView.CreateFolder(folderName, true);
            folderWin.hide();
            if (folder != null) {
                mFolderView.sortFolders(sFolderComparator);
                EditBookmarkWindow editBookmarkWin = me.getEditBookmarkWindow();
                // An open edit or add bookmark dialog is given the new folder so its folder choice
                // can include it.
                if (editBookmarkWin.isVisible()) {
                    editBookmarkWin.UpdateFolders(folderName);
                } else {
				    AddBookmarkWindow addBookmarkWin = me.getAddBookmarkWindow();
					if (addBookmarkWin.isVisible()) {
	                    addBookmarkWin.setDefaultFolderSelection(folderName);
					} 
                }
                if (!mFolderView.isVisible()) {
                    mFolderView.show(); 
                    mNoBookmarkMessageField.hide();
                }
                
                // Selecting the new folder only matters when this window is on screen, since it
                // may have been added from a bookmark dialog.
                if (isVisible()) {
                    int idx = mFolderView.getFolderIndex(folder);
                    mFolderView.setSelection(idx, -1);
                }
            }
        }
    }

    /**
     * ShowEditFolderWindow.  This opens up the Edit Folder view window, which
     * allows you to change the folder name.
     */
    void ShowEditFolderWindow(){
        Browser me = Browser.getInstance();
        EditFolderWindow editFolderWin = me.getEditFolderWindow();
        Folder folder = (Folder)mFolderView.getSelection();
        int FolderIndex = Bookmarks.sMe.FindFolder(folder.getTitle());
        editFolderWin.Init(FolderIndex, folder);
        editFolderWin.show();
    }

    /**
     * EditFolder.  This is the command handler that will check errors and 
     * folder changes when editing folder information.
     */
    void EditFolder(){
    	Browser me = Browser.getInstance();
        EditFolderWindow editFolderWin = me.getEditFolderWindow();       
        String newTitle = editFolderWin.GetFolderTitle();
        String trimmedNewTitle = newTitle.trim();
        if (StringUtils.isEmpty(trimmedNewTitle)) {
            Browser.showErrorAlert(me.getString(30),
            					   me.getString(12));
            return;
        }
        
        // The trimmed-empty check comes before committing, so a blank title never reaches the
        // stored folder.
        boolean success = editFolderWin.CommitChange();
        editFolderWin.hide();
        
        if (!success) {
            // the change could not be committed
            String errMsg = StringFormat.fromRsrc(9, me.getString(10));
            Browser.showErrorAlert(me.getString(30), errMsg);
        } else {
            // A renamed folder can change position, so the folders are sorted again.
            mFolderView.sortFolders(sFolderComparator);
        }
    }

    /**
     * RemoveFolder.  This will show a confirm window dialog to make sure you want to 
     * remove a folder.  If confirmed, then will delete folders and bookmarks.
     */
    void RemoveFolder(Folder folder, boolean showConfirmation){
        if (folder == null) {
            folder = (Folder)mFolderView.getSelection();
        }
        
        // Nothing selected means there is nothing to remove.
        if (folder == null) {
            return;
        }
        
        if(showConfirmation){        
            Browser me = Browser.getInstance();
            AlertWindow alertWin;
            alertWin = me.getAlert(102, this);
            alertWin.setMessageFormatText(folder.getTitle());
            alertWin.setEventForControlWithID(1,
                     new Event(this, kCmd_DeleteFolder, 0, 
                     1, folder));
            alertWin.show();
        } else {
            // remove from database
            Bookmarks bm = Bookmarks.sMe;
            String folderTitle = folder.getTitle();
            int folderIdx = bm.FindFolder(folderTitle);
            // The folder's bookmarks are removed by id, which is read before the folder record is
            // deleted.
            if (folderIdx != -1) {
                int folderID = bm.GetFolderID(folderIdx);
                bm.RemoveFolder(folderIdx);
                bm.RemoveBookmarksOfFolder(folderID);
            }
            mFolderView.removeFolder(folderTitle);
            
            // Removing the last folder brings back the no-bookmarks message.
            if(mFolderView.folderCount()==0){
                mFolderView.hide();
                mNoBookmarkMessageField.show();
            }
        }        
    }

	/** Move the selected bookmark to specified folder */
	void moveBookmark(String dstFolder) 
	{
		// get selected bookmark
		int uid = getSelectedBookmark();
		Bookmark bm = Bookmarks.sMe.GetBookmarkByUID(uid);
		
        CategoryDB folderDB = Bookmarks.sMe.getFolders();
		int folderIdx = folderDB.find(dstFolder);
		int folderID  = folderDB.getCategoryID(folderIdx);
		// A bookmark with the same title and URL already in the target folder blocks the move,
		// leaving the original untouched.
		if (Bookmarks.sMe.has(bm.getTitle(), bm.getURL(), folderID)) {
            String errMsg = StringFormat.fromRsrc(11, dstFolder);
            Browser me = Browser.getInstance();
            Browser.showErrorAlert(me.getString(30), errMsg, 
								   Browser.getAppAlertIcon(), true);
            return;
        }
		
		// Remove then add the bookmark
		RemoveBookmark(bm, false);
		bm.setFolder(folderID);
		addBookmark(bm);
	}
		
    void BookmarkGotoURL(String url)
    {
        // A null url means the currently selected bookmark; if that bookmark is missing, url stays
        // null and is still passed on.
        if (url == null) {
            // selected Bookmark from folderView
            int uid = getSelectedBookmark();
            Bookmark bm = Bookmarks.sMe.GetBookmarkByUID(uid);
            if (bm != null) {
            	url = bm.getURL();
            }
        }
        // Hidden before navigating, which also clears the title bar icon through the overridden
        // hide.
        hide();
    	Browser me = Browser.getInstance();
        me.getCurrentBrowserInstance().gotoURL(url, null, false);
    }

	/** Get selected bookmark's UID from folder view. -1 if not a bookmark */
	int getSelectedBookmark()
	{
		Object data = mFolderView.getSelection();
		// A selection is a bookmark uid when it is an Integer and a folder when it is a Folder.
		if (data instanceof Integer) {
			return ((Integer)data).intValue();
		}
		return -1;
	}

   	/** Get selected folder's name. If selected item is a bookmark, get the folder
   	 *  name where the bookmark is. */
	String getSelectedFolderTitle()
	{
		String title = null;
		Object obj = mFolderView.getSelection();
		if (obj == null) {
			return null;
		} else if (obj instanceof Folder) {
			title = ((Folder)obj).getTitle();
		} else {
			// Any failure while resolving the bookmark or its folder leaves the title null.
			try {
				Integer value = (Integer)obj;
				Bookmark bm = Bookmarks.sMe.GetBookmarkByUID(value.intValue());
				title = Bookmarks.sMe.GetFolderByID(bm.mFolder);
			} catch (Exception ex) {
				// hmm, we got something weird
			}
		}
		return title;
	}
	
	// ========================================================================
    // Overridden Methods
	// ========================================================================
    /**
     * Overriden method to make sure we toggle off data status icon.
     */
    public void hide() 
    {
        // Every path that hides this window also turns off the title bar icon.
        super.hide();
        Browser.getInstance().hideTitleBarIcon();
    }

	/**
	 * Override paint to perform a modification check each time
	 * the window is painted, rebuilding the folder view if the
	 * bookmarks were modified.
	 */
	public void paint(Pen p)
	{
		// Clearing the flag before rebuilding means a rebuild happens once per change, not on
		// every repaint.
		if (Bookmarks.sMe.IsModified()) {
			Bookmarks.sMe.SetModified(false);
			ReBuildFolderView();
		}
		super.paint(p);
	}

	/** Make menu based on selection. If a folder or nothing is selected, make folder
	 *  menus, and if bookmark is selected, make bookmark related menus. */
	public void adjustActionMenuState(Menu menu)
	{
    	Browser me = Browser.getInstance();
        ResourceDatabase resources = me.getResources();

		Object sel = mFolderView.getSelection();

        // All selection-dependent items are removed first so repeated menu opens never duplicate
        // them.
        menu.removeItemWithID(3);
        menu.removeItemWithID(4);
        menu.removeItemWithID(5);
        menu.removeItemWithID(6);
        menu.removeItemWithID(7);
        if (sel == null || sel instanceof Folder) {
        	// Folders or nothing selected
        	menu.addItemFromResource(resources, 53, 3, 0, null, me);
		    menu.addItemFromResource(resources, 53, 4, 0, null, this);
        } else {
        	// Bookmark selected
        	menu.addItemFromResource(resources, 53, 5, 0, null, me);
	        menu.addItemFromResource(resources, 53, 
	        						 7, 0, null, this);
	        menu.addItemFromResource(resources, 53, 6, 0, null, this);
        	MenuItem item = menu.getItemWithID(7);
        	// A fresh submenu is built on each open so it reflects the current folders and
        	// selection.
        	mMoveMenu = new Menu("Move");
        	buildMoveMenu();
        	item.addSubMenu(mMoveMenu);
        }
	}
	
	/** Build the "Move" submenu. Add sorted list of folders which does
	 *  not include the folder for the selected bookmark */
	void buildMoveMenu() 
	{
		Bookmarks bm      = Bookmarks.sMe;
        CategoryDB folders = bm.getFolders();
		int uid = getSelectedBookmark();
		Bookmark bookmark = bm.GetBookmarkByUID(uid);
		int folderID = bookmark.getFolder();
		String folder = folders.getCategoryByID(folderID);
		
		// Sort the folders
        TreeSet set = new TreeSet(DangerCollator.getInstance());
        for (int i = folders.numCategories() - 1; i >= 0; --i) {
            String fn = bm.GetFolder(i);
            // The bookmark's own folder is left out, since moving there would do nothing.
            if (!folder.equals(fn)) {
            	set.add(fn);
            }
        }
        
        // Add the folders to menu
        Iterator iter = set.iterator();
		while (iter.hasNext()) {
			String fn = (String)iter.next();
			mMoveMenu.addItem(fn, kCmd_MoveBookmark, 0, fn, this);
		}
	}

    /** 
     * eventWidgetUp. This method is called when some widget as notified us 
     * of user interaction.
     * @param inWhichWidget The id of the widget.
     * @param inEvent was the original event used to cause the eventual
     * call to eventWidgetUp. The data field of this event can contain
     * additional information.
     */
    public boolean eventWidgetUp(int inWhichWidget, Event inEvent){
    	boolean result = true;

        switch (inWhichWidget){
            case -20:
            // For these two widgets, the window hides itself when the parent class does not handle
            // the event.
            case -3: {
                if(!super.eventWidgetUp(inWhichWidget, inEvent)){
                    hide(); 
                }
                break;
            }
            
            default: {
            	result = super.eventWidgetUp(inWhichWidget, inEvent);
                break;
            }
        }

        return result;
    }
    
}
