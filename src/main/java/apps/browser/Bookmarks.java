/*
 * Keeps the browser's bookmarks in a persistent record store and their folders in a category
 * database, reached through the single instance that Init creates. Each record holds one
 * serialized Bookmark. Reads go through GetBookmark, which can keep parsed objects in an array
 * indexed like the records, and every add or remove drops that array so indexes stay aligned. A
 * bookmark names its folder by category ID, not by folder index. As a Listener it is the auto-sync
 * notifyee of both stores: sync events rewrite folder IDs of unsynced records or drop duplicate
 * synced records, then raise the modified flag that callers read through IsModified.
 */
package apps.browser;

import danger.app.Application;
import danger.app.CategoryDB;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.system.SysApp;
import danger.util.StringUtils;

//---------------------------------------------------------------------
// class Bookmarks
//
public class Bookmarks extends Listener
{
	/////////////////////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	static Bookmarks	sMe;

	static BookmarkComparator	sComparator  = new BookmarkComparator();

	/**
	 * Bit in a folder's category flags that marks the folder as expanded; the open/close helpers
	 * change only this bit and keep the other stored flags.
	 */
	static final int		kIsFolderOpen			= 0x1000;

	/**
	 * Written into a newly created store; resolveAutoSyncConflicts raises any older stored version
	 * to this value.
	 */
	static final int		kCurrentDBVersion		= 1;

	static final String		kDBName					= "bookmarks";
	static final String		kFolderDBName			= "bkCategory";

	static final boolean	DEBUG_AUTO_SYNC = false;

	static final boolean	QUICK_SEARCH_KEYWORD_ENABLED = true;

	/**
	 * Special folders are found by name, so renaming one makes lookups such as
	 * findQuickSearchBookmarkByKeyword return nothing.
	 */
	static final String		CUSTOM_MAIN_MENU_FOLDER_NAME = "Personal Menu";
	static final String		CUSTOM_SEARCH_FOLDER_NAME = "Personal Search";

	
	
	/////////////////////////////////////////////////////////////////////////////////
	//
	// Internals
	//
	DataStore	mBookmarkDB;
	CategoryDB	mFolderDB;	
	
	/**
	 * Set true by refreshFromDB, folder ID remapping and conflict resolution; the constructor
	 * clears it.
	 */
	boolean		mModified;
	/**
	 * When false, GetBookmark parses a fresh Bookmark on every call instead of filling the cache.
	 */
	boolean		mUseCache;

	/**
	 * Null means not built; slots stay null until first read, and the length is compared against
	 * the record count to detect adds and removes.
	 */
	Bookmark[]	mBookmarks; 	// cache of bookmark objects, indexed like the records

	/**
	 * Must run before sMe is used; each call builds a new instance and replaces the previous one.
	 */
	static void Init()
	{
		sMe = new Bookmarks();
	}
		
	/**
	 * Both stores must exist before setDefaultAutoSyncNotifyee registers them; conflict resolution
	 * runs only for an existing store after an auto sync, since a new store has no records to
	 * clash.
	 */
	void InitDB() 
	{
		// Create DB's
		mFolderDB = new CategoryDB(Bookmarks.kFolderDBName, true);
		
		mBookmarkDB = DataStore.findDataStore(Bookmarks.kDBName);

		// create on first launch
		if (mBookmarkDB == null) {
			mBookmarkDB = DataStore.createDataStore(Bookmarks.kDBName, true);
			mBookmarkDB.setVersion(kCurrentDBVersion);  
		} else {
			if (SysApp.hasAutoSynced()) {
				// after auto sync  	
				resolveAutoSyncConflicts();
			}
		}

		setDefaultAutoSyncNotifyee();
	} 
	
	/**
	 * Drops the cache so the next reads re-parse record data, and flags the change for callers.
	 */
	void refreshFromDB()
	{
		FlushCachedBookmarks();
		SetModified(true);
	}	
	

	/**
	 * Handled sync events return true; any other type falls through to the Listener default.
	 */
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case -24:	// auto sync mapped an unsynced folder ID to its synced ID
				{
					int fromID = e.what;
					int toID = e.data;
					UpdateFolderIDsForUnsynced(fromID, toID);
				return true;
			}

			case -23:	// auto sync asks to resolve conflicts
			{
				resolveAutoSyncConflicts();
				return true;
			}
		}

		return super.receiveEvent(e);
	} 
	

	void setDefaultAutoSyncNotifyee() {
		boolean doIt = true;
		if (doIt) {
			// The bookmark store is registered together with the current app's bundle; the folder
			// database gets only the listener.
			mBookmarkDB.setAutoSyncNotifyee(this, Application.getCurrentApp().getBundle());
			mFolderDB.setAutoSyncNotifyee(this);			
		}
	}	
	

	int NumBookmarks()
	{
		return mBookmarkDB.getRecordCount();
	}
	
	/**
	 * Only the record count is checked, so a change that keeps the count needs
	 * FlushCachedBookmarks. Example: with 5 cached slots and a sixth record added unflushed, the
	 * array is dropped and a new one of 6 empty slots is made.
	 */
	Bookmark[] GetCachedBookmarks()
	{
		// check size, see if we gotta change what we have
		if (mBookmarks != null && mBookmarks.length != NumBookmarks())
			FlushCachedBookmarks();

		// alloc if necessary.
		if (mBookmarks == null)
			mBookmarks = new Bookmark[NumBookmarks()];
		
		return mBookmarks;
	}
	
	void FlushCachedBookmarks()
	{
		mBookmarks = null;
	}
	
	/** Determines whether the given bookmark is already in the list.
	 * @return true if exists, false otherwise.
	 */
	boolean has(String title, String url, int folder)
	{
		int size = mBookmarkDB.getRecordCount();
		for (int i=0; i<size; i++)
		{
			Bookmark bookmark = GetBookmark(i);
			if (bookmark.equals(title, url, folder))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Locates the given bookmark and returns its index.
	 * @param inBookmark
	 * @return	The index of the bookmark if found, -1 otherwise.
	 */
	int Find(Bookmark inBookmark)
	{
		int count = mBookmarkDB.getRecordCount();
		for (int i=0; i < count; ++i)
		{
			if (inBookmark.equals(GetBookmark(i)))
			{
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Negative UIDs mark records not yet synced; this returns the magnitude, and 0 for an index
	 * outside the store.
	 */
	int GetRecordUID(int i)
	{
		if (i >=0 &&  i < NumBookmarks())
			return Math.abs(mBookmarkDB.getRecordUID(i));
		else
			return 0;
	} 
	
	/**
	 * Compares magnitudes, so a record stored with UID -7 matches 7; the first match wins and -1
	 * means none.
	 */
	int GetBookmarkIndexByUID(int uid)
	{
		int retVal = -1;
		int count = NumBookmarks();
		
		for (int i=0; i < count; i++)
		{
			//this is not the way we should use the UID, but it's safe here since it would definitely 
			//not be a negative number
			int ithUID = Math.abs(mBookmarkDB.getRecordUID(i));
			if (uid == ithUID)
			{
				retVal = i;
				break;
			}
		}
		return retVal;
	}
	
	Bookmark GetBookmarkByUID(int uid)
	{
		final int index = GetBookmarkIndexByUID(uid);
		if (index < 0)
			return null;
		
		return GetBookmark(index);
	}
	
	/**
	 * In cache mode the same object is returned on every call, so a caller's changes to it are
	 * seen by later readers; EditBookmark relies on this.
	 */
	Bookmark GetBookmark(int i)
	{
		if (i < 0  ||   i >= NumBookmarks())
			return null;
		
		if (mUseCache)
		{
			Bookmark[] list = GetCachedBookmarks();
			// Rebuilds the cache if it is still shorter than the record count.
			if (i >= list.length)
			{
				FlushCachedBookmarks();
				list = GetCachedBookmarks();
			}
			
			if (list[i] == null)
				list[i] = new Bookmark(mBookmarkDB.getRecordData(i));
			
			return list[i];
		} 
		else 
		{
			return new Bookmark(mBookmarkDB.getRecordData(i));
		}
	}
	
	int AddBookmark(String title, String url, int catID)
	{
		Bookmark  bookmark = new Bookmark(title, url, catID);
		return addBookmark(bookmark);
	}

	int addBookmark(Bookmark bm)
	{
		// The new record changes the record count, so the cached array is dropped and rebuilt on
		// the next read.
		int recordIndex = mBookmarkDB.addRecord(bm.toBytes());
		FlushCachedBookmarks();
		return recordIndex;
	}
	
	int EditBookmarkByUID(int uid, String title, String url, int Folder)
	{
		final int index = GetBookmarkIndexByUID(uid);
		if (index < 0) 
			return -1;
		
		return EditBookmark(index, title, url, Folder);
	}
	
	
	/**
	 * Writes the record back only when at least one field differs, and returns the index or -1
	 * when out of range. The cached object is edited in place, so the cache needs no flush.
	 */
	int EditBookmark(int i, String title, String url, int folder)
	{
		if (i < 0 || i >= NumBookmarks())
			return -1;

		boolean changed = false;

		Bookmark bookmark = GetBookmark(i);
		
		final int result = i;
		
		if (!title.equals(bookmark.getTitle()))
		{
			bookmark.setTitle(title);
			changed = true;
		}

		if (!bookmark.getURL().equals(url))
		{
			bookmark.setURL(url);
			changed = true;
		}

		if (bookmark.getFolder() != folder)
		{
			bookmark.setFolder(folder);
			changed = true;
		}

		if (changed)
		{
			mBookmarkDB.setRecordData(i, bookmark.toBytes());
		}
		
		return result;
	}
	
	boolean RemoveBookmarkByUID(int uid)
	{
		int index = GetBookmarkIndexByUID(uid);
		if (index < 0)  
			return false;
		
		return RemoveBookmark(index);
	}
	
	boolean RemoveBookmark(int i)
	{
		if (i < 0 || i >= NumBookmarks())
			return false;

		// Removal moves every later record down one index, so the cached array must be dropped.
		mBookmarkDB.removeRecord(i);
		FlushCachedBookmarks();

		return true;
	}
	
	/**
	 * After each removal the next record slides into slot i, so i and count step back to check
	 * that slot again: with matches at 2 and 3, removing 2 moves the old 3 to 2, which is checked
	 * next. The cache is off during the loop and on again afterwards.
	 */
	void RemoveBookmarksOfFolder(int inFolder)
	{
		mUseCache = false;
		int count = NumBookmarks();
		for (int i=0; i < count; i++)
		{
			Bookmark bookmark = GetBookmark(i);
			if (bookmark.getFolder() == inFolder)
			{
				RemoveBookmark(i);
				i--;
				count--;
			}
		}
		mUseCache = true;
	}
	
	Bookmark findQuickSearchBookmarkByKeyword(String inKeyword)
	{
		// Null results cover an empty keyword, a missing search folder and no match; folder name
		// is turned into index and then ID because bookmarks store IDs.
		if (StringUtils.isEmpty(inKeyword))	return null;
		
		final int menuFolderIndex = FindFolder(Bookmarks.CUSTOM_SEARCH_FOLDER_NAME);
		if (menuFolderIndex == -1)  return null;			
		final int menuFolderID = GetFolderID(menuFolderIndex);
	
		final int count = NumBookmarks();
		for (int i=0; i < count; i++)
		{
			final Bookmark bookmark = GetBookmark(i);
			if (bookmark.getFolder() == menuFolderID && bookmark.matchesKeyword(inKeyword))
				return bookmark;
		}
		
		return null;
	}
	
	
	int NumFolders()
	{
		return mFolderDB.numCategories();
	}
	
	
	//return -1 if specified folder is not found
	int FindFolder(String inFolder)
	{
		return mFolderDB.find(inFolder);
	}
	
	int GetFolderIndexByID(int id) {
		return mFolderDB.getCategoryIndexByID(id);
	}
	
	String GetFolderByID(int id) {
		return mFolderDB.getCategoryByID(id);
	}
	
	String GetFolder(int i)
	{
		return mFolderDB.getCategory(i);
	}
	
	CategoryDB getFolders() {
		return mFolderDB;
	}

	int GetFolderID(int i)
	{
		return mFolderDB.getCategoryID(i);
	}
	
	int AddFolder(String inFolderName)
	{
		return mFolderDB.addCategory(inFolderName);
	}
	
	boolean EditFolder(int i, String inName)
	{
		return mFolderDB.editCategory(i, inName);
	}
	
	boolean RemoveFolder(int i)
	{
		return mFolderDB.removeCategory(i);
	}
	
	boolean IsFolderOpen(int i)
	{
		// Open only when the flag bit is set; other flag bits are ignored.
		int		flags = mFolderDB.getCategoryFlags(i);
		
		if ((flags & kIsFolderOpen) != 0)
			return true;
		else
			return false;
	}
	
	void SetIsFolderOpen(int i, boolean inFlag)
	{
		int		flags = mFolderDB.getCategoryFlags(i);
		
		if (inFlag)
			flags |= kIsFolderOpen;
		else
			flags &= (~kIsFolderOpen);
		
		mFolderDB.setCategoryFlags(i, flags);
	}

	public boolean IsModified()
	{
		if (mModified)
			return true;
		else
			return false;
	}
	
	public void SetModified(boolean inFlag)
	{
		mModified = inFlag;
	}

	/**
	 * Only records with a negative UID (not yet synced) move to the new folder ID; synced records
	 * keep the old ID. Each changed record is written back to the store.
	 */
	void UpdateFolderIDsForUnsynced(int fromCatID, int toCatID) {
		int count = NumBookmarks();
		for (int i=0; i < count; i++)
		{
			Bookmark bookmark = GetBookmark(i);
			if (bookmark.getFolder() == fromCatID  &&  mBookmarkDB.getRecordUID(i) < 0)
			{
				bookmark.setFolder(toCatID);
				mBookmarkDB.setRecordData(i, bookmark.toBytes());
			}
		}

		SetModified(true);
	}

	/**
	 * Bumps an old store version first, then removes later records whose UID equals an earlier
	 * synced record's, without sending those removals to sync. Example: UIDs [4, -1, 4, 4] leave
	 * [4, -1]. doneResolvingConflict is called last, after the store has been cleaned.
	 */
	public void resolveAutoSyncConflicts() {

		{	
			int dbVersion = mBookmarkDB.getVersion();
			final int currentVersion = kCurrentDBVersion;
			if (dbVersion < currentVersion) {
				BDEBUG.print("[bookmarks.resolveConflict] wrong db version! dbVersion = " + dbVersion + ", currentVersion=" + currentVersion );
				mBookmarkDB.setVersion(currentVersion);
			}
		}

		int count = mBookmarkDB.getRecordCount();

		for (int i=0; i < count; i++) {
			int uidA = mBookmarkDB.getRecordUID(i);

			if (uidA < 0) {
				// A is not synced yet, only synced records are checked for duplicates
				continue;
			}

			for (int j=i+1; j < count; j++) {		
				int uidB = mBookmarkDB.getRecordUID(j);

				if (uidA == uidB) {
					// remove B
					mBookmarkDB.removeRecordWithoutAutoSync(j);
					j--;
	
					// Delete succeeded, need to update count
					// and decrement j so that we don't jump to next j+1 in the for loop 
					// and skip over records (since the j+1 element becomes current element j)
					// new count (and new j) must be greater than i, since i < j
					--count;
				}
			}
		}
		SetModified(true);

		mBookmarkDB.doneResolvingConflict();
	}


	
	void DumpStats()
	{
		// Reads records straight from the store, bypassing the cache, and only when the debug flag
		// is on.
		if (BDEBUG.ENABLE_CLIENT_FUNCTION)
		{
			Bookmark	bk;
			int	count = mBookmarkDB.getRecordCount();
			BDEBUG.print(">>> BOOKMARK STATS <<<");
			BDEBUG.print("----------------------");
			for (int i = 0; i < count; i++)
			{
				bk = new Bookmark(mBookmarkDB.getRecordData(i));
				BDEBUG.print("(" + i + ") title= " + bk.getTitle() + ",  Folder=" + bk.getFolder());
				BDEBUG.print("    url= " + bk.getURL());
			}				
			BDEBUG.print("");
			mFolderDB.dumpStats();
		}
	}

	//---------------------------------------------------------------------
	// CTor
	//
	protected Bookmarks() {			
		// InitDB opens the stores first; the modified flag is then cleared and caching switched
		// on.
		InitDB();
		SetModified(false);
		mUseCache = true;
	}
}
