package apps.browser;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/***********************************************************************
 *		EditBookmarkWindow
 ***********************************************************************/
public class EditBookmarkWindow extends DialogWindow implements Resources 
{
	/*=====================================================================================
		C O N S T A N T S
	======================================================================================*/
	static final int kEvent_SelectFolder = 100;
	static final int kEvent_RemoveBookmark = 200;
	
	/*=====================================================================================
		D A T A
	======================================================================================*/
	TextField		mTitleField;		
	TextField		mURLField;
	PopupMenu		mFolderMenu;
	int				mEditBookmark;
	int				mSelectedFolder;
	String			mOldURL;
	
	/*=====================================================================================
		E V E N T S
	======================================================================================*/
	public boolean receiveEvent (Event e) 
	{
		switch(e.type)
		{
			case kEvent_SelectFolder:
				// The event data carries the folder id that UpdateFolders gave the menu item, or
				// -1 for the placeholder item.
				mSelectedFolder = e.data;
				return true;
				
			case kEvent_RemoveBookmark:
				Bookmarks bookmarks = Bookmarks.sMe; 
				// The bookmark object is looked up and sent to the bookmark window, which does the
				// deletion; this dialog only hides.
				Bookmark bookmark = bookmarks.GetBookmarkByUID(mEditBookmark);				
				Browser browser = Browser.getInstance();
				
				// ask the bookmark window to delete this bookmark
				browser.sendEvent(new Event( browser.getBookmarkWindow(),
					32773,
					0,
					0,
					bookmark));
	
				hide();
				return true;
				
			case 32797:
				// save the new bookmark
				Browser b = Browser.getInstance();
	
				// The trimmed strings are checked here, yet CommitBookmark reads the fields again
				// without trimming.
				String title = GetBookmarkTitle().trim();
				String url = GetBookmarkURL().trim();
				int folder = getSelectedFolder();
	
				// check to see if this is actually a change
				bookmarks = Bookmarks.sMe;
				bookmark = bookmarks.GetBookmarkByUID (mEditBookmark);
				// This is checked before the empty test, so an unchanged bookmark is accepted
				// without any further checks.
				if (bookmark.equals( title, url, folder))
				{
					// there's no change so it's already "okay"
					return true;
				}
	
				// if either part of the data is empty, don't allow save
				if (StringUtils.isEmpty(title) || StringUtils.isEmpty(url))
				{
					Browser.showErrorAlert(b.getString(30),
										b.getString(13),
										Browser.getAppAlertIcon(),
										true);
					return true;
				}
			
				// if it already exists, put up a dialog
				if (Bookmarks.sMe.has(title, url, folder))
				{
					// UI error - put something up
					String folderName = Bookmarks.sMe.GetFolderByID(folder);
					String errMsg = StringFormat.fromRsrc(11, folderName);
							
					Browser.showErrorAlert(b.getString(30),
										errMsg,
										Browser.getAppAlertIcon(),
										true);
					return true;
				}
			
				// send the event to writeback the data
				b.sendEvent(new Event(b, 32797));
	
				return true;
		}
			
		return super.receiveEvent(e);	
	}
	
	void InitControls()
	{
		// The control ids must match the dialog resource: 1 remove, 2 title, 3 url, 4 folder menu,
		// 5 save.
		mTitleField = (TextField) getControlWithID(2);
		mURLField = (TextField) getControlWithID(3);
		mFolderMenu = (PopupMenu) getControlWithID(4);
		Button b;
		
	
		b = (Button) getControlWithID(1);
		b.setEvent(this, kEvent_RemoveBookmark);
	
		b = (Button) getControlWithID(5);
		b.setEvent(this, 32797);
	}
	
	void Init(int bookmarkId)
	{
		mEditBookmark = bookmarkId;		// set context
	
		// Any failure here is swallowed, and only logged in verbose mode, leaving the fields as
		// they were.
		try
		{
			Bookmarks bookmarks = Bookmarks.sMe;
			Bookmark bookmark = bookmarks.GetBookmarkByUID( mEditBookmark);
	
			mOldURL = bookmark.mURL;
			
			SetBookmarkTitle( bookmark.mTitle);
			SetBookmarkURL( mOldURL);
			
			setDefaultFolderSelection();
		}
		catch(Exception e)
		{
			if ( BDEBUG.DEBUG_VERBOSE )
			{
				BDEBUG.print(
					new StringBuffer().
					append("EditBookmarkWin.Init: ").
					append("caught ").
					append(e).
					toString());
				
				e.printStackTrace();
			}
		}
	
	}
	
	void setDefaultFolderSelection()
	{
		try
		{
			Bookmarks bookmarks = Bookmarks.sMe;
			Bookmark bookmark = bookmarks.GetBookmarkByUID (mEditBookmark);
			
			String defaultFolder = bookmarks.GetFolderByID( bookmark.mFolder);
			UpdateFolders( defaultFolder);
		}
		catch(Exception e)
		{
			if ( BDEBUG.DEBUG_VERBOSE )
			{
				BDEBUG.print(
					new StringBuffer().
					append("EditBookmarkWin.setDefaultFolderSelection: ").
					append("caught ").
					append(e).
					toString());
				
				e.printStackTrace();
			}
		}
	}
		
	void SetBookmarkTitle(String inTitle)
	{
		mTitleField.clear( );
		mTitleField.setText(inTitle);
	}
	
	String GetBookmarkTitle()
	{
		return mTitleField.toString();
	}
	void SetBookmarkURL(String inURL)
	{
		mURLField.clear( );
		mURLField.setText(inURL);
	}
	String GetBookmarkURL()
	{
		return mURLField.toString();
	}
	
	private final int getSelectedFolder()
	{
		return mSelectedFolder;
	}
	
	// ************************************************************************
	// ** Popup Menu
	// ************************************************************************
	void UpdateFolders(String defaultFolderName)
	{
		Browser browser = Browser.getInstance();
		Bookmarks bookmarks = Bookmarks.sMe;
		String name;
		int numFolders = bookmarks.NumFolders();
		int	i;
		int defaultItem = -1;
		// The menu is rebuilt from scratch each time, so calling this again does not pile up
		// items.
		mFolderMenu.removeAllItems();		
	
		if (numFolders != 0)
		{
			for (i = 0; i < numFolders; i++)
			{
				name = bookmarks.GetFolder(i);
				int itemID = bookmarks.GetFolderID(i);
				
				mFolderMenu.addItem(name, kEvent_SelectFolder, itemID, null, this);
			}
			
			// Collating may reorder the items, so the default is found by name afterwards rather
			// than by loop index.
			mFolderMenu.collateMenuItems();
			
			if ( defaultFolderName != null )
			{
				// If the name isn't found this gives -1, and getItem(-1) below would throw.
				defaultItem = mFolderMenu.indexOfItem( defaultFolderName);
			}
			else
			{
				// item 0 is the default when there's no default folder name
				defaultItem = 0;
			}
			
			MenuItem item = mFolderMenu.getItem( defaultItem);
			Event e = item.getEvent();
			mSelectedFolder = e.data;
		}
		else
		{
			// no bookmark folders, so we just put up a dummy
			mFolderMenu.addItem(		
				browser.getString(6),
				kEvent_SelectFolder,
				-1,
				null,		/* no action */
				this);
			// -1 marks that no real folder is selected while only the placeholder is shown.
			mSelectedFolder = -1;
		}
		
		// SEPARATOR
		mFolderMenu.addDivider( );
	
		// ADD NEW FOLDER
		mFolderMenu.addItem(		
				browser.getString(48),
				32768,
				0,
				null,
				browser);
	
		// SET THE POPUP
		if (defaultItem >= 0)
		{
			mFolderMenu.setValue( defaultItem);
		}
	
		mFolderMenu.show();	
		
		setFocusedDescendant( mFolderMenu);		
	}
	
	// ************************************************************************
	// ** User modified controls.
	// ************************************************************************
	int CommitBookmark()
	{
		int result = -1;
	
		// commit the UI stuff to data structure / bookmark file.
		String title = GetBookmarkTitle( );
		String url = GetBookmarkURL();

		// The result comes straight from EditBookmarkByUID; -1 is returned only if that call
		// leaves it unchanged.
		result = Bookmarks.sMe.EditBookmarkByUID(mEditBookmark, title, url, mSelectedFolder);
		
		return result;
	}
	
	/*=====================================================================================
		C O N S T R U C T I O N
	======================================================================================*/
	
	public EditBookmarkWindow() 
	{	
		super(true); // isModal
	}
}
