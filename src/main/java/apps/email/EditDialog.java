package apps.email;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.DialogWindow;
import danger.ui.TextField;
import danger.util.StringUtils;

/**
 * Dialog that asks for a folder's new name and passes the rename to the listener given to init.
 */
public class EditDialog extends DialogWindow
                        implements EmailResources, EmailCommands, EmailEvents
{
	//***************************************************************************
	void				init(Listener inBrowser, String inFolderName)
	{
		mBrowser = inBrowser;
		mFolderName = inFolderName;
		mName = (TextField) getDescendantWithID(TEXT_FIELD_EDIT);
		// The text is set after the filter is installed.
		mName.setInputFilter(new FolderNameFilter());
		mName.setText(inFolderName);
		setFocusedChild(mName);
		// The bottom right button stays disabled while the name field is empty.
		disableBottomRightButtonOnEmptyField(mName);
	}

	//***************************************************************************
	public boolean		receiveEvent(Event e)
	{
		switch (e.type)
		{
		case EVENT_OK:
			{
				// Trimmed before comparing, so " Work " counts as the unchanged name "Work".
				String name = StringUtils.trimWhitespace(mName.toString());

				// An unchanged or empty name renames nothing; the dialog closes either way.
				if (!StringUtils.isEmpty(name) && !name.equals(mFolderName))
				{
					RenameFolderRec rec = new RenameFolderRec();
					rec.mFromFolder = mFolderName;
					rec.mToFolder = name;
					// 92 is CMD_RENAME_FOLDER; data 1 says the argument is the RenameFolderRec.
					sendEventToWindow(new Event(mBrowser, 92, 0, 1, rec));
				}
				hide();
			}
			return true;
		default:
			return super.receiveEvent(e);
		}
	}

	//***************************************************************************
	Listener			mBrowser;
	String				mFolderName;
	TextField			mName;
}
