/*
 * Looks up contacts whose names start with typed text and fills a ListSelectMenu with the matches.
 * search sends an asynchronous query to the Contacts service through Registrar and remembers the
 * returned token. receiveEvent acts only on progress and completion events whose data equals that
 * token, so replies to cancelled queries are ignored. Each phone number of each matching contact
 * becomes a menu item sent to mListener. When mAddressField is set, its progress window is reset,
 * updated and hidden as the query proceeds.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.TextFinder;

import java.util.Vector;

final
class ContactsFinder
	extends Listener
	implements TextFinder, SystemStrings
{
	public final void
	search(ListSelectMenu menu, String inKey)
	{
		// An empty key sends no query: it empties the menu and cancels any pending query.
		if (inKey.length() > 0)
		{
			String[]		queryFields = {"name"};
			String[]		addFields = {"phone", "phone-label"};
			IPCMessage		message;
		
			message = new IPCMessage();
			message.addItem("type", "startswith");
			message.addItem("queryfields", queryFields);
			message.addItem("query", inKey);
			message.addItem("addfields", addFields);
			message.addItem("nameformat", "first");
			// Only one query is kept in flight; the previous one is cancelled before the new one
			// is sent.
			if (mLastToken != 0)
				Registrar.cancelMessage(mLastToken);
			mMenu = menu;
			mLastToken = Registrar.sendMessage("Contacts", message,
						new Event(this, CMD_QUERY_COMPLETE), this,
						new Event(this, CMD_QUERY_PROGRESS));

			if (mAddressField != null)
			{
				mAddressField.mProgressWindow.hide();
				// The progress window is reset to -1 and hidden, and its show timer is restarted
				// with a delay of 1000.
				mAddressField.mProgressWindow.setProgress(-1);
				mAddressField.mProgressWindow.layout();
				mAddressField.mShowProgressTimer.resetDelay(1000);
			}
		}
		else
		{
			menu.updateMenuContents(new MenuItem[0]);
			if (mLastToken != 0)
			{
				Registrar.cancelMessage(mLastToken);
				mLastToken = 0;
			}

			if (mAddressField != null)
			{
				mAddressField.mProgressWindow.hide();
				mAddressField.mShowProgressTimer.stop();
			}
		}
	}
	
	public final boolean
	receiveEvent(Event e)
	{
		boolean		ret;
		
		ret = false;
		
		if (e.type == CMD_QUERY_PROGRESS &&
			e.data == mLastToken)
		{
			if (mAddressField != null)
				mAddressField.mProgressWindow.setProgress(e.what / 1000);
			ret = true;
		}
		else if (e.type == CMD_QUERY_COMPLETE &&
				 e.data == mLastToken)
		{
			IPCMessage			message;
			IPCMessage			result[];
			int				i;
			Vector			items;
			
			if (mAddressField != null)
			{
				mAddressField.mProgressWindow.hide();
				mAddressField.mShowProgressTimer.stop();
			}

			message = (IPCMessage)e.argument;
			result = message.findMessageArray("results");
			if (result != null)
			{
				items = new Vector(result.length);
				for(i = 0; i < result.length; i++)
				{
					String			name;
					String[]				phones;
					String[]				labels;
					int				j;
					
					name = result[i].findString("name");
					phones = result[i].findStringArray("phones");
					labels = result[i].findStringArray("phone-labels");
					// labels is indexed in step with phones. Each item shows "name: label", or
					// just the name when the label is empty, and carries the phone index and the
					// contact's result message.
					for(j = 0; phones != null && j < phones.length; j++)
					{
						if (labels[j].length() > 0)
						{
							items.addElement(new MenuItem(
									name + ": " + labels[j], 0, j, 
									result[i], mListener));
						}
						else
							items.addElement(new MenuItem(name, 
									0, j, result[i], mListener));
					}
				}
				mMenu.updateMenuContents(items);
			}
			// Cleared even when there are no results, in which case the menu keeps its old
			// contents.
			mMenu = null;
			mLastToken = 0;
			ret = true;
		}
		else
			ret = super.receiveEvent(e);
		
		return(ret);
	}
	
	private static final int CMD_QUERY_COMPLETE = 10;
	private static final int CMD_QUERY_PROGRESS = 11;
	private ListSelectMenu	mMenu;
	/**
	 * 0 means no query is pending.
	 */
	int				mLastToken;
	Listener		mListener;
	NameField 		mAddressField;

	private final void
	initFields()
	{
		mLastToken = 0;
	}
	
	ContactsFinder()
	{
		initFields();
	}
}
