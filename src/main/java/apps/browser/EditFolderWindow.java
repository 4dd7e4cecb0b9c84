package apps.browser;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.TextField;
import danger.util.Folder;

/***********************************************************************
 *		EditFolderWindow
 ***********************************************************************/
public class EditFolderWindow extends DialogWindow implements Resources 
{
	/*=====================================================================================
		C O N S T A N T S
	======================================================================================*/
	static final int kEvent_RemoveFolder = 100;
	
	/*=====================================================================================
		D A T A
	======================================================================================*/
	TextField		mTitleField;
	Folder			mEditFolder;
	int				mEditCategoryIndex;

	/*=====================================================================================
		M I S C
	======================================================================================*/
	void InitControls()
	{
		mTitleField = (TextField) getControlWithID(3);
		// The confirm button stays disabled while the title is empty, so CommitChange never sees
		// an empty title from the UI.
		disableBottomRightButtonOnEmptyField(mTitleField);
		
		Button discardButton = (Button) getControlWithID( 1);
	
		discardButton.setEvent(this, kEvent_RemoveFolder);
	}
	
	//########################################
	// INIT
	//########################################

	void Init(int inCategoryIndex, Folder inFolder)
	{
		// The return value is unused; the call only makes sure the Browser instance exists.
		Browser.getInstance();
	
		mEditFolder = inFolder;
		mEditCategoryIndex = inCategoryIndex;
	
		SetFolderTitle(mEditFolder.getTitle());
	}
	
	//########################################
	// MUTATORS
	//########################################

	void SetFolderTitle(String inTitle)
	{
		mTitleField.setText(inTitle);
	}
	
	String GetFolderTitle()
	{
		return mTitleField.toString();
	}
	
	/*=====================================================================================
		M I S C
	======================================================================================*/

	boolean CommitChange()
	{
		String folderTitle = GetFolderTitle();

		// save back to persistent storage
		if (Bookmarks.sMe.EditFolder(mEditCategoryIndex, folderTitle))
		{
			// update the folder object
			mEditFolder.setTitle(folderTitle);
			return true;
		}
	
		return false;
	}
	
	//########################################
	// E V E N T S
	//########################################

	public boolean receiveEvent (Event e) 
	{
		switch(e.type)
		{
			case kEvent_RemoveFolder:
				// ask the bookmark window to delete this folder
				Browser.getInstance().sendEvent(
					new Event(
						Browser.getInstance().getBookmarkWindow(), 
						32771, 
						0, 
						0,
						mEditFolder));			
				hide();
				return true;
			
			case 32800:
				// Saving goes through the bookmark window, which is expected to call CommitChange.
				Browser.getInstance().getBookmarkWindow().EditFolder();	
				return true;
				
			default:
				break;
		}
			
		return super.receiveEvent(e);	
	}
	
	public void show()
	{
		// The title field takes focus before the dialog is shown, so typing starts there.
		setFocusedChild(mTitleField);
		super.show();
	}

	/*=====================================================================================
		C O N S T R U C T I O N
	======================================================================================*/
	
	public EditFolderWindow() 
	{	
		super(true);	// isModal
	}
}
