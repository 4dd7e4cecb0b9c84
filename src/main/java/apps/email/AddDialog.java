/*
 * Dialog that collects a name in a text field filtered by FolderNameFilter and, on OK, sends the
 * trimmed name as event 91 to the listener given to init. init must run before OK because it binds
 * the field and the listener.
 */
package apps.email;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.DialogWindow;
import danger.ui.TextField;
import danger.util.StringUtils;

public class AddDialog extends DialogWindow
                       implements EmailResources, EmailCommands, EmailEvents
{
	//***************************************************************************
	void				init(Listener inBrowser)
	{
		mBrowser = inBrowser;
		mName = (TextField) getDescendantWithID(2);
		mName.setInputFilter(new FolderNameFilter());
		setFocusedChild(mName);
		disableBottomRightButtonOnEmptyField(mName);
	}
	
	//***************************************************************************
	public boolean		receiveEvent(Event e)
	{
		switch (e.type)
		{
		case EVENT_OK:
			{
				// After trimming, a whitespace-only name is empty and nothing is sent; the dialog
				// hides either way.
				String name = StringUtils.trimWhitespace(mName.toString());

				if (!StringUtils.isEmpty(name))
					sendEventToWindow(new Event(mBrowser, 91, 0, 1, name));
				hide();
			}
			return true;
		default:
			return super.receiveEvent(e);
		}
	}

	//***************************************************************************
	Listener			mBrowser;
	TextField			mName;
}
