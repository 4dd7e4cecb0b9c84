package apps.browser;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Registrar;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * Dialog for adding a bookmark; the OK button (control 4) posts event 32796, which is validated
 * here before the Browser does the actual insert.
 */
public class AddBookmarkWindow extends DialogWindow
	implements Resources
{
	private TextField		mTitleField;
	private TextField		mURLField;
	private PopupMenu		mFolderMenu;
		
	private	int			mSelectedFolder;
		
	private	IPCIncoming	mCallingIPC;
		
	static final int	kEvent_SelectFolder	= 100;	
	public boolean receiveEvent( Event ev )
	{
		switch ( ev.type ) {
			case kEvent_SelectFolder:
				// The folder popup items carry the folder ID as event data, so this stores an ID,
				// not a menu index.
				mSelectedFolder = ev.data;
				return true;

			case 32796: {
				Browser b = Browser.getInstance();

				String title = GetBookmarkTitle().trim();
				String url = GetBookmarkURL().trim();
				// Read once so the empty, duplicate and add checks all use the same trimmed values
				// and folder.
				int parent = GetSelectedFolder();

				// don't allow user to add an empty bookmark
				if (StringUtils.isEmpty(title) || StringUtils.isEmpty(url)) {

					Browser.showErrorAlert( b.getString( 30 ),
							b.getString( 13 ),
							Browser.getAppAlertIcon(), true );

				// reject adding a duplicate item to the bookmarks
				} else if (Bookmarks.sMe.has( title, url, parent )) {
					// this URL already exists in the bookmarks
					String folderName = Bookmarks.sMe.GetFolderByID( parent );
					// Resource string 11 is formatted with the folder name so the alert says where
					// the duplicate already lives.
					String err = StringFormat.fromRsrc( 11, folderName );
					Browser.showErrorAlert( b.getString( 30 ), err, Browser.getAppAlertIcon(), true );				

				// okay to add the bookmark, send an event to the Browser to do the actual work
				} else {
					// Only this branch forwards the event; an invalid entry leaves the dialog open
					// for the user to edit.
					b.sendEvent( new Event( b, 32796 ) );
				}
				// Consumed in every branch so the default handler never also acts on the OK event.
				return true;
			}

			default:
				return super.receiveEvent( ev );
		}		
	} 

	public AddBookmarkWindow()
	{
		super( true );
	}
	
	void InitControls()
	{
		// Control IDs 1 to 4 must match the dialog resource layout; a mismatch fails the casts
		// here.
		mTitleField = (TextField) getControlWithID( 1 );
		mURLField = (TextField) getControlWithID( 2 );
		mFolderMenu = (PopupMenu) getControlWithID( 3 );
		Button	okButton = (Button)getControlWithID( 4 );
		okButton.setEvent( this, 32796 );
	}

		
	void Init( String title, String url )
	{
		try {
			// Clears any IPC caller left over from an earlier use, so hide() does not complete a
			// stale request.
			setCallingIPC( null );
			SetBookmarkTitle( title );
			SetBookmarkURL( url );
			// Defaults the folder to the one currently selected in the bookmark window.
			setDefaultFolderSelection( Browser.getInstance().getBookmarkWindow().getSelectedFolderTitle() );
			
			// focus the first non-blank field
			if (StringUtils.isEmpty( mTitleField.toString() )) {
				setFocusedDescendant( mTitleField );
			}
			else if (StringUtils.isEmpty( mURLField.toString() )) {
				setFocusedDescendant( mURLField );
			}
			else {
				// Both fields already filled, so the folder choice is the only thing left to pick.
				setFocusedDescendant( mFolderMenu );
			}
			
		}
		catch ( Exception e )
		{
			// Failures are swallowed so the dialog still opens with whatever was set before the
			// exception.
			if (BDEBUG.DEBUG_VERBOSE) {
				BDEBUG.print("AddBookmarkWin.Init: caught " + e );
				e.printStackTrace();
			}
		}
	}

	void SetBookmarkTitle( String inTitle )
	{
		mTitleField.setText( inTitle );
	}
	
	String GetBookmarkTitle()
	{
		return mTitleField.toString();
	}
	
	void SetBookmarkURL( String inURL )
	{
		mURLField.setText( inURL );
	}
	
	String GetBookmarkURL()
	{
		return mURLField.toString();
	}
	
	/**
	 * Rebuilds the folder popup and resets mSelectedFolder; -1 means there are no folders.
	 */
	void setDefaultFolderSelection( String defaultFolderName )
	{
		Browser		b = Browser.getInstance();
		Bookmarks	bookmarks = Bookmarks.sMe;
		int			numFolders = bookmarks.NumFolders();
		int			defaultItem = -1;
		
		// this replaces the contents of the popup
		mFolderMenu.removeAllItems();
		
		if ( numFolders != 0 )
		{
			// add a menu item for each folder
			for ( int i = 0; i < numFolders; i++ )
			{
				String	cat = bookmarks.GetFolder( i );
				int		catID = bookmarks.GetFolderID( i );
				
				mFolderMenu.addItem( cat, kEvent_SelectFolder, catID, null, this );
			}
			
			// collate the items so a long folder list stays manageable
			mFolderMenu.collateMenuItems();
			
			// select the default choice
			if ( defaultFolderName != null )
				defaultItem = mFolderMenu.indexOfItem( defaultFolderName );
			else
				defaultItem = 0;
			
			// remember the default id
			MenuItem	menuItem = (MenuItem)mFolderMenu.getItem( defaultItem );
			Event		menuEvent = menuItem.getEvent();

			// The default folder ID is taken from the chosen item's event data, matching what
			// kEvent_SelectFolder stores.
			mSelectedFolder = menuEvent.data;
		}
		else {
			// add a single placeholder item
			mFolderMenu.addItem( b.getString( 6 ), kEvent_SelectFolder, -1, null, this );
			mSelectedFolder = -1;
		}

		// add item to create a new folder
		mFolderMenu.addDivider();
		// This item sends event 32768 to the Browser rather than to this window, so choosing it
		// never changes mSelectedFolder.
		mFolderMenu.addItem( b.getString( 48 ), 32768, 0, null, b );

		
		// display the default choice
		if ( defaultItem >= 0 )
			mFolderMenu.setValue( defaultItem );
			
		mFolderMenu.show();	
		setFocusedDescendant( mFolderMenu );
	}

	int GetSelectedFolder()
	{
		return mSelectedFolder;
	}
	
	void setCallingIPC( IPCIncoming inIPC )
	{
		mCallingIPC = inIPC;
	}
	
	public final void hide()
	{
		if (mCallingIPC != null) {
			// The caller is told the IPC is complete before the window is hidden; when returning
			// to the caller, the one second sleep delays the hide.
			if (Browser.getInstance().returnToCallerSafe()) {
				Registrar.completeIPCReturnToSender(mCallingIPC);
				try {
					Thread.sleep(1000);
				}
				catch (Exception oops) {
					oops.printStackTrace();
				}
			}
			else {
				Registrar.completeIPC( mCallingIPC );
			}
		}
		super.hide();
	}
}
