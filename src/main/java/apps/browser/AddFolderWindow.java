package apps.browser;

import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.TextField;

/** This is a dialog that the user uses to add a folder during editing or
	adding a bookmark. 
 */
public class AddFolderWindow extends DialogWindow
	implements Resources
{
	/**
	 * Folder name entry; the bottom right button stays disabled while this field is empty.
	 */
	TextField			mTitleField;

	void InitControls()
	{
		mTitleField = (TextField) getControlWithID( 2 );
		disableBottomRightButtonOnEmptyField( mTitleField );
	}

	void Init()
	{
		Browser.getInstance();
		Bookmarks bookmarks = Bookmarks.sMe;
		bookmarks.NumFolders();
		boolean hasConflict = true;
		int n = 1;
		SetFolderTitle( "" );
	}
	
	
	public boolean receiveEvent( Event ev )
	{
		switch (ev.type)
		{
			// Confirm: the bookmark window creates the folder.
			case 32799:
				Browser.getInstance().getBookmarkWindow().AddFolder();
				return true;

			// After a folder is added, the open add or edit dialog refreshes its popup; edit takes
			// precedence if both are visible.
			case 32794: {
				Browser b = Browser.getInstance();

				// reset the popup menu at whatever level AddFolder was called from
				
				EditBookmarkWindow	editWindow = b.getEditBookmarkWindow();
				if ( editWindow.isVisible() ) {
					editWindow.setDefaultFolderSelection();
					return true;	
				}
				
				AddBookmarkWindow	addWindow = b.getAddBookmarkWindow();
				if ( addWindow.isVisible() ) {
					// null selects the first item rather than looking up a name.
					addWindow.setDefaultFolderSelection( null );
				}
				
				return true;
			}

			default:
				return super.receiveEvent( ev );
		}
	}
	
	void SetFolderTitle( String inTitle )
	{
		mTitleField.setText( inTitle );
	}
	
	String GetFolderTitle()
	{
		return mTitleField.toString();
	}
	
	public void show() {
		// Focus is set before showing, so the dialog opens with the title field active.
		setFocusedChild(mTitleField);
		super.show();
	}
	
	void ResetFocus()
	{
		setFocusedChild(mTitleField);
	}
}
