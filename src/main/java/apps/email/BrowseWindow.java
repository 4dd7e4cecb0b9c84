package apps.email;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.Shortcut;
import danger.ui.View;
import danger.util.Folder;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * Main mail window: lists the folders, builds the action and sort menus, handles backspace and
 * debug shortcuts, and creates, renames and discards folders.
 */
public class BrowseWindow extends ScreenWindow
	implements EmailResources, EmailCommands, EmailEvents, EmailStrings, AppResources
	{
	MailFolderView		mFolderView;
	/**
	 * Count set by UpdateQueue; above zero it replaces the quota in the subtitle.
	 */
	int					mQueueSize;
	Menu				mMoveMenu;
	Menu				mSortMenu;
	
	// shortcut keys and modifiers of the debug menu, loaded on first use
	static char		sSyncKey; 
	static int	sSyncMod;
	static char		sReloadKey; 
	static int	sReloadMod;
	static char		sReadUnreadKey; 
	static int	sReadUnreadMod;
	static char		sPopKey;
	static int	sPopMod;
	static char		sDebug0Key;
	static int	sDebug0Mod;
	static char		sDebug1Key;
	static int	sDebug1Mod;
	static char		sDebug2Key;
	static int	sDebug2Mod;
	static char		sDebug3Key;
	static int	sDebug3Mod;
	static char		sDumpKey;
	static int	sDumpMod;
	static char		sSaneKey;
	static int	sSaneMod;
	static char		sFolderKey;
	static int	sFolderMod;
	static char		sAttachKey;
	static int	sAttachMod;
	static char		sQueueKey;
	static int	sQueueMod;
	static char		sCrunchKey;
	static int	sCrunchMod;
	static char		sMemoryStatsKey;
	static int	sMemoryStatsMod;
	static char		sGoAheadKey;
	static int	sGoAheadMod;

	
	void AdjustSortMenu()
		{
		int sort_type = MailPrefs.GetSortType();
		int sort_order = MailPrefs.GetSortOrder();
		Listener listener = getListener();
		mSortMenu.removeAllItems();
		// The menu is rebuilt from the resource on every call, which clears marks and disabled
		// states left by the previous call.
		mSortMenu.addFromResource(Email.GetInstance().getResources(), 298);
		
		MenuItem item = mSortMenu.getItemWithID(1);
		item.setEvent(listener, 59, 0, null);
		// The entry matching the current preference is marked and disabled so it cannot be chosen
		// again.
		if(sort_type == 0 && sort_order == 0)
			{
			item.mark();
			item.disable();
			}
			
		item = mSortMenu.getItemWithID(2);
		// Event data packs the sort order from bit 16 up and the sort field in the low bits: 65537
		// is order 1 with field 1, and 2 is order 0 with field 2.
		item.setEvent(listener, 59, 65536, null);
		if(sort_type == 0 && sort_order == 1)
			{
			item.mark();
			item.disable();
			}
			
		item = mSortMenu.getItemWithID(3);
		item.setEvent(listener, 59, 65537, null);
		if(sort_type == 1 && sort_order == 1)
			{
			item.mark();
			item.disable();
			}
			
		item = mSortMenu.getItemWithID(4);
		item.setEvent(listener, 59, 1, null);
		if(sort_type == 1 && sort_order == 0)
			{
			item.mark();
			item.disable();
			}
			
		item = mSortMenu.getItemWithID(5);
		item.setEvent(listener, 59, 65538, null);
		if(sort_type == 2 && sort_order == 1)
			{
			item.mark();
			item.disable();
			}
			
		item = mSortMenu.getItemWithID(6);
		item.setEvent(listener, 59, 2, null);
		if(sort_type == 2 && sort_order == 0)
			{
			item.mark();
			item.disable();
			}
			
		item = mSortMenu.getItemWithID(7);
		item.setEvent(listener, 59, 3, null);
		if(sort_type == 3 && sort_order == 0)
			{
			item.mark();
			item.disable();
			}
		item = mSortMenu.getItemWithID(8);
		item.setEvent(listener, 59, 65539, null);
		if(sort_type == 3 && sort_order == 1)
			{
			item.mark();
			item.disable();
			}
		}
						
	/*******************************************************
	*******************************************************/
	public void adjustActionMenuState(Menu actionMenu)
		{
		Application email = Email.GetInstance();
		Vector selections = mFolderView.getSelections();
		// Callers need at least one selection, since elementAt(0) throws on an empty vector.
		Object firstSelection = selections.elementAt(0);
		Folder trashFolder = mFolderView.getFolder("Trash");
		Listener listener = getListener();
		actionMenu.removeAllItems();
		actionMenu.addFromResource(Email.GetInstance().getResources(), 297);
		MenuItem item = actionMenu.getItemWithID(1);
		item.queueEventsOnActivation(this);
		item.setEvent(listener, 3, 0, null);
		item = actionMenu.getItemWithID(2);
		item.setEvent(this, 91, 0, null);
		if (firstSelection != null && !(firstSelection instanceof Folder))
			{
			boolean immovable = false;
			boolean includesDrafts = false;
			boolean allTrash = true;
			boolean allSent = true;
			boolean isDraft = false;
			boolean isSent = false;
			boolean isTrash = false;
			String last_folder = null;
			int n = selections.size();
			for (int i=0; i<n; i++)
				{
				MailBody mail = (MailBody)selections.elementAt(i);
				String folderTitle = mail.mFolder.getTitle();
				// Avoid continually recomparing strings
				if (folderTitle != last_folder)
					{
					last_folder = folderTitle;
					isDraft = (folderTitle.equals("Drafts")); 
					isSent = (folderTitle.equals("Sent")); 
					isTrash = (folderTitle.equals("Trash")); 
					}
				if (isDraft)
					includesDrafts = true;
				// Drafts are never movable, and messages in Sent are movable only while flag 1024
				// is set.
				if (isDraft || (isSent && !mail.GetFlag(1024)))
					immovable = true;
				if (!isTrash)
					allTrash = false;
				if (!isSent)
					allSent = false;
				}
			// folder items don't apply to message selections
			actionMenu.removeItemWithID(3);
			actionMenu.removeItemWithID(4);
			actionMenu.removeItemWithID(5);
			if (includesDrafts)
				{		
				actionMenu.removeItemWithID(6);
				actionMenu.removeItemWithID(7);
				actionMenu.removeItemWithID(8);
				actionMenu.removeItemWithID(9);
				}
			// multiple selections
			else if (selections.size() != 1)
				{
				actionMenu.getItemWithID(7).disable();
				actionMenu.getItemWithID(9).disable();
				actionMenu.removeItemWithID(6);
				actionMenu.removeItemWithID(8);
				}
			else
				{			  
				MailBody mail = (MailBody)selections.elementAt(0);
				if (allSent)
					{
					// a single selection in the sent folder
					actionMenu.removeItemWithID(7);
					actionMenu.removeItemWithID(8);
					actionMenu.removeItemWithID(9);
					item = actionMenu.getItemWithID(6);
					item.setEvent(listener, 43, 0, mail);
					}
				else
					{
					// a single selection not in the sent folder
					actionMenu.removeItemWithID(6);
					item = actionMenu.getItemWithID(7);
					item.setEvent(listener, 5, 0, mail);
					if (mail.HasReplyTo())
						{
						item = actionMenu.getItemWithID(8);
						item.setEvent(listener, 57, 0, mail);
						}
					else
						actionMenu.removeItemWithID(8);
					item = actionMenu.getItemWithID(9);
					item.setEvent(listener, 6, 0, mail);
					}
				}
			// Item 10 acts on one message, so with several selected it is disabled but stays in
			// the menu.
			item = actionMenu.getItemWithID(10);
			if (selections.size() == 1)
				item.setEvent(listener, 7, 0, selections.elementAt(0));
			else
				item.disable();
			item = actionMenu.getItemWithID(12);
			item.setEvent(listener, 4, 0, selections);
			// The move submenu is refilled for each selection, and a selection containing a draft
			// or an immovable sent message disables it.
			mMoveMenu.removeAllItems();
			mFolderView.BuildMoveMenu(mMoveMenu, selections, null, 0);
			mMoveMenu.enablePrefixHilite(true);
			item = actionMenu.getItemWithID(13);
			item.addSubMenu(mMoveMenu);
			if (immovable)
				item.disable();
			item = actionMenu.getItemWithID(14);
			// When every selected message is already in Trash, item 14 sends event 38 with the
			// selection instead of event 8.
			if (allTrash)
				{
				item.setEvent(listener, 38, 0, selections);	
				}
			else
				{
				item.setEvent(listener, 8, 0, null);
				}
			}
		else
			{
			// a mail folder is selected
			MailFolder folder = (MailFolder)firstSelection;
			actionMenu.removeItemWithID(6);
			actionMenu.removeItemWithID(7);
			actionMenu.removeItemWithID(8);
			actionMenu.removeItemWithID(9);
			actionMenu.removeItemWithID(10);
			actionMenu.removeItemWithID(11);
			actionMenu.removeItemWithID(12);
			actionMenu.removeItemWithID(13);
			actionMenu.removeItemWithID(14);
			if (folder.IsCustomFolder())
				{
				item = actionMenu.getItemWithID(3);
				item.setEvent(this, 92, 0, folder);
				item.setEnabled(folder.IsCustomFolder());
				}
			else
				{
				actionMenu.removeItemWithID(3);
				}
			MenuItem delete_folder = actionMenu.getItemWithID(4);
			MenuItem delete_contents = actionMenu.getItemWithID(5);
			if (folder.getTitle().equals("Trash"))
				{
				delete_folder.disable();
				delete_contents.setEvent(listener, 9, 0, null);
				if (folder.size() == 0)
					delete_contents.disable();
				}
			else if (folder.IsCustomFolder())
				{
				delete_folder.setEvent(this, 75, 0, folder);
				delete_contents.setEvent(this, 76, 0, folder);	
				if (folder.size() == 0)
					delete_contents.disable();
				}
			else
				{
				delete_folder.disable();
				delete_contents.setEvent(this, 76, 0, folder);
				if (folder.size() == 0)
					delete_contents.disable();
				}
			}
		// The sort submenu, item 16 and the empty-Trash item apply to folder and message
		// selections alike.
		item = actionMenu.getItemWithID(15);
		item.addSubMenu(mSortMenu);
		
		AdjustSortMenu();
		
		item = actionMenu.getItemWithID(16);
		item.addSubMenu(email.getResources().getMenu(151, listener));
		item = actionMenu.getItemWithID(17);
		item.setEvent(listener, 9, 0, null);
		// A missing Trash folder disables the item too.
		if (trashFolder == null || trashFolder.size() == 0)
			item.disable();
		}

	public boolean eventKeyDown(char c, danger.app.Event event)
		{
		// Backspace is tried in this order: a plain move to Trash, modifier bit 1, modifier bit 2
		// on messages, modifier bit 2 on a folder, then the action menu's shortcuts. With both
		// bits set, bit 1 wins.
		if (c == '\b')
			{
			// The delete/backspace key
			Vector selections = mFolderView.getSelections();
			// If MoveToTrash refuses, the key falls through to the action menu's shortcuts.
			if (selections.elementAt(0) instanceof MailBody && 
				event.modifiers == 0 && Email.GetInstance().MoveToTrash(selections))
				{
				return true;
				}
			else if (selections.elementAt(0) instanceof MailBody &&
					(event.modifiers & 1) != 0)
				{
				
				MailBody mb = (MailBody)selections.elementAt(0);
				// Bit 1 on a message only plays a sound and consumes the key.
				Meta.play(1879048194);
				return true;
				}
			else if (selections.elementAt(0) instanceof MailBody &&
					(event.modifiers & 2) != 0)
				{
				// discard the selected messages, unless one is unsent
				int n = selections.size();
				for (int i=0; i<n; i++)
					{
					MailBody mb = (MailBody)selections.elementAt(i);
					String f = mb.GetCurrentFolder();
					// One unsent message in Sent or Drafts blocks the whole discard, and nothing
					// is discarded.
					if ((f.equals("Sent") || f.equals("Drafts")) && mb.Sent() == false)
						{
						Email.GetInstance().WarnNotSent();
						return true;
						}
					}
				sendEvent(new Event(Email.GetInstance(), 38, 0, 3,
										selections));
				return true;
				}
			else if (selections.elementAt(0) instanceof MailFolder &&
					(event.modifiers & 2) != 0)
				{
				MailFolder mf = (MailFolder)selections.elementAt(0);
				if (mf.size() != 0)
					{
					// Data 0 makes receiveEvent ask before emptying. An empty folder is not
					// consumed here and falls through to the menu shortcuts.
					sendEvent(new Event(this, 47, 0, 0, mf));
					return true;
					}
				}
			// The menu is refreshed for the current selection before matching, so the shortcuts
			// follow the same enabling rules as the menu.
			Menu actionMenu = getActionMenu();
			adjustActionMenuState(actionMenu);
			if (actionMenu.matchAndDispatchNonMenuShortcut(c, event))
				return true;
			}
        return super.eventKeyDown(c, event);
		}

	public boolean eventKeyUp(char c, danger.app.Event event)
		{
		// Backspace key-up is swallowed to pair with the key-down handling above.
		if (c == '\b')
			return true;
        return super.eventKeyUp(c, event);
		}



	/*******************************************************
	*******************************************************/
	public boolean eventShortcut(char inKey, danger.app.Event inEvent)
		{
		// The debug shortcuts are read from menu resource 302 on first use. If item 1 has no
		// shortcut, sSyncKey stays 0 and the menu is read again on every call.
		if (sSyncKey == 0)
			{
			Application email = Email.GetInstance();

			Menu debugMenu = email.getResources().getMenu(302);
			MenuItem m = null;
			m = debugMenu.getItemWithID(1);
				sSyncKey = m.getShortcut();
				sSyncMod = m.getShortcutModifiers();
				
			m = debugMenu.getItemWithID(2);
				sReloadKey = m.getShortcut();
				sReloadMod = m.getShortcutModifiers();
				
			m = debugMenu.getItemWithID(3);
				sReadUnreadKey = m.getShortcut();
				sReadUnreadMod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(4);
				sPopKey = m.getShortcut();
				sPopMod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(5);
				sDebug0Key = m.getShortcut();
				sDebug0Mod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(6);
				sDebug1Key = m.getShortcut();
				sDebug1Mod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(7);
				sDebug2Key = m.getShortcut();
				sDebug2Mod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(8);
				sDebug3Key = m.getShortcut();
				sDebug3Mod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(9);
				sDumpKey = m.getShortcut();
				sDumpMod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(10);
				sSaneKey = m.getShortcut();
				sSaneMod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(11);
				sFolderKey = m.getShortcut();
				sFolderMod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(12);
				sAttachKey = m.getShortcut();
				sAttachMod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(13);
				sQueueKey = m.getShortcut();
				sQueueMod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(14);
				sCrunchKey = m.getShortcut();
				sCrunchMod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(15);
				sMemoryStatsKey = m.getShortcut();
				sMemoryStatsMod = m.getShortcutModifiers();

			m = debugMenu.getItemWithID(16);
				sGoAheadKey = m.getShortcut();
				sGoAheadMod = m.getShortcutModifiers();

			}

		// The key is upper-cased before comparison, so only upper-case shortcuts in the resource
		// can match. Modifiers must match exactly.
		char key = Character.toUpperCase((char)inEvent.data);
		int mod = Shortcut.getShortcutModifiersForEvent(inEvent);

		if (key == sSyncKey && mod == sSyncMod)
			{
			MailTransaction.SendMessageList();
			return true;
			}

		if (key == sReloadKey && mod == sReloadMod)
			{
			Vector selections = mFolderView.getSelections();
			int n = selections.size();
			for (int i=0; i<n; i++)
				{
				Object o = selections.elementAt(i);
				if (!(o instanceof MailBody))
					continue;
				MailBody record = (MailBody)o; 
				if (record != null)
					{
					String folderTitle = record.mFolder.getTitle();
					if ((folderTitle.equalsIgnoreCase("Drafts") || folderTitle.equalsIgnoreCase("Sent")) && !(record.Sent()))
						{
						// Stops at the first unsent message in Drafts or Sent and returns false.
						// Messages earlier in the selection stay reloaded, and the window is not
						// redrawn.
						return false;
						}
					record.Reload();
					}
				}
			invalidate();
			return true;
			}

		if (key == sReadUnreadKey && mod == sReadUnreadMod)
			{
			MailBody record;
			
			Vector selections = mFolderView.getSelections();

			if (selections != null && selections.elementAt (0) instanceof MailBody)
				{
				// Several messages are toggled together by MarkReadOrUnread, while a single one is
				// toggled and the selection moves on.
				if (selections.size() != 1)
					return MarkReadOrUnread (selections);
				record = (MailBody) selections.elementAt(0);
				if (record.IsUnread())
					MarkRead(record, true);
				else
					MarkUnread(record, true);
				}
			else if (selections != null && selections.elementAt (0) instanceof MailFolder)
				{
				return MarkFolderReadOrUnread((MailFolder) selections.elementAt (0));
				}
			return true;
			}

		if (key == sPopKey && mod == sPopMod)
			{
			boolean hasPopAccount = false;
			int numProfiles = MailPrefs.MaxProfiles();
			for (int i = 0; i < numProfiles; i++) {
				MailProfile mp = MailPrefs.GetProfile(i);
				// Any profile with a nonzero slot allows the fetch; otherwise alert 283 is shown.
				if(mp != null && mp.GetSlot() != 0) {
					hasPopAccount = true;
					break;
				}
			}
			if(hasPopAccount) {
				Email.PopFetch(new Event(Email.GetInstance(), 81));
			} else {
				AlertWindow alert = Email.GetInstance().getAlert(283, null);
				alert.show();
			
			}
			return true;
			}

		if (key == sDebug0Key && mod == sDebug0Mod)
			{
			EmailUtils.SetDebugLevel(0);
			return true;
			}

		if (key == sDebug1Key && mod == sDebug1Mod)
			{
			EmailUtils.SetDebugLevel(1);
			return true;
			}

		if (key == sDebug2Key && mod == sDebug2Mod)
			{
			EmailUtils.SetDebugLevel(2);
			return true;
			}

		if (key == sDebug3Key && mod == sDebug3Mod)
			{
			EmailUtils.SetDebugLevel(3);
			return true;
			}

		if (key == sDumpKey && mod == sDumpMod)
			{
			Object o = mFolderView.getSelection();
			if (o != null && o instanceof MailBody)
				{
				MailBody mb = (MailBody) o;

				mb.Dump ();
				}
			return true;
			}


		if (key == sSaneKey && mod == sSaneMod)
			{
			DataManager.IntegrityCheck ();
			return true;
			}


		if (key == sFolderKey && mod == sFolderMod)
			{
			DataManager.DumpFolders ();
			return true;
			}

		if (key == sAttachKey && mod == sAttachMod)
			{
			DataManager.DumpAttachments ();
			return true;
			}

		if (key == sQueueKey && mod == sQueueMod)
			{
			Email.GetMailWorker().Dump ();
			return true;
			}

		if (key == sCrunchKey && mod == sCrunchMod)
			{
			MailPrefs.setCrunchSubject (!MailPrefs.getCrunchSubject());
			invalidate();
			return true;
			}

		if (key == sMemoryStatsKey && mod == sMemoryStatsMod)
			{
			DataManager.printStats ();
			return true;
			}

		if (key == sGoAheadKey && mod == sGoAheadMod)
			{
			Email.GetInstance().goAhead();
			return true;
			}

		// dump the selected mails in RFC 822 form
		if (key == 'M' && inEvent.modifierIsActive(1)) {
			Vector selections = mFolderView.getSelections();
			int n = selections.size();
			for (int i=0; i<n; i++) {
				Object o = selections.elementAt(i);
				if(o instanceof MailBody) {
					MailBody record = (MailBody)o; 
					record.dump822();
				}
			}
			return true;
		}	

		return super.eventShortcut(inKey, inEvent);
		}

	/*******************************************************
	*******************************************************/
	public MailBody SelectedMessage()
		{
		// Returns null when nothing is selected or when the selection is a folder.
		Object selection = mFolderView.getSelection();
		if (selection == null || selection instanceof Folder)
			return null;
		return (MailBody)selection;
		}
		
	/******************************************************
	 * return false if it can't find the mail body
	 * ****************************************************/
	public boolean SelectMessage(MailBody mb) {
		// Compares by identity and opens the containing folder before selecting, so the item is
		// visible.
		int limit = mFolderView.folderCount();
		for(int i = 0; i < limit; i++) {
			Folder f = mFolderView.getFolder(i);
			int limit2 = f.size();
			for(int j = 0; j < limit2; j++) {
				if(f.getItem(j) == mb) {
					f.setOpen(true);
					mFolderView.setSelection(i, j);
					return true;
				}
			}
				
		}
		return false;
	}
	
	/**
	 * With a multiple selection this steps to the next selected item, possibly in a later folder.
	 * Otherwise it moves one item down in the current folder and returns false at the last item.
	 * In a folder of 5, index 2 moves to 3 and index 4 returns false.
	 */
	public boolean AdvanceSelectedMessage()
		{
		int next_US;
		if (mFolderView.numSelections() != 0)
			{
			Object selection = getNextSelected();
			if (selection != null)
				{
				mFolderView.SetSelection(selection);
				return true;
				}
			else
				{
				return false;
				}
			}

		next_US = 1;
		Object selection = mFolderView.getSelection();
		if (selection == null || selection instanceof Folder)
			return false;
		else
			{
			MailBody record = (MailBody) selection;
			int folderSize = record.mFolder.size();
			if (mFolderView.getCurrentItemIndex() == (folderSize-1))
				return false;
			if ((mFolderView.getCurrentItemIndex()+next_US) < folderSize)
				mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), mFolderView.getCurrentItemIndex()+next_US);
			else
				mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), folderSize-1);
			return true;
			}
		}

	/**
	 * Mirror of AdvanceSelectedMessage: index 0 returns false and index 1 moves to 0.
	 */
	public boolean ReverseSelectedMessage()
		{
		int next_US;
		if (mFolderView.numSelections() != 0)
			{
			Object selection = getPrevSelected();
			if (selection != null)
				{
				mFolderView.SetSelection(selection);
				return true;
				}
			else
				{
				return false;
				}
			}

		next_US = 1;
		Object selection = mFolderView.getSelection();
		if (selection == null || selection instanceof Folder)
			return false;
		else if (mFolderView.getCurrentItemIndex() == 0)
			{
			return false;
			}
		else if ((mFolderView.getCurrentItemIndex()-next_US) > 0)
			mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), mFolderView.getCurrentItemIndex()-next_US);
		else
			mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), 0);
		return true;
		}
		
	/**
	 * Answers whether AdvanceSelectedMessage would succeed, without moving the selection.
	 */
	public boolean NextSelectedItemIsMessage()
		{
		if (mFolderView.numSelections() != 0)
			{
			return (getNextSelected() != null);
			}
		Object selection = mFolderView.getSelection();
		if (selection == null || selection instanceof Folder)
			return false;
		MailBody record = (MailBody) selection;
		if (mFolderView.getCurrentItemIndex() == (record.mFolder.size() - 1))
			return false;
		return true;
		}
		
	/**
	 * Answers whether ReverseSelectedMessage would succeed, without moving the selection.
	 */
	public boolean PreviousSelectedItemIsMessage()
		{
		if (mFolderView.numSelections() != 0)
			{
			return (getPrevSelected() != null);
			}
		Object selection = mFolderView.getSelection();
		if (selection == null || selection instanceof Folder)
			return false;
		if (mFolderView.getCurrentItemIndex() == 0)
			return false;
		return true;
		}
		
	/**
	 * Searches past the current item in its folder, then the later folders in order. Returns null
	 * when no selected item follows.
	 */
	public Object getNextSelected()
		{
		Folder f;
		int n;
		int f_idx = mFolderView.getCurrentFolderIndex();
		int item_idx = mFolderView.getCurrentItemIndex();
		Object o;
		int nf = mFolderView.folderCount();
		f = mFolderView.getFolder(f_idx);
		n = f.size();
		for (int i=(item_idx+1); i<n; i++)
			{
			o = f.getItem(i);
			if (mFolderView.isSelected(o))
				return o;
			}
		for (int j=(f_idx+1); j<nf; j++)
			{
			f = mFolderView.getFolder(j);
			n = f.size();
			for (int i=0; i<n; i++)
				{
				o = f.getItem(i);
				if (mFolderView.isSelected(o))
					return o;
				}
			}
		return null;
		}

	/**
	 * Searches before the current item in its folder, then the earlier folders, nearest first.
	 * Returns null when none precedes.
	 */
	public Object getPrevSelected()
		{
		Folder f;
		int n;
		int f_idx = mFolderView.getCurrentFolderIndex();
		int item_idx = mFolderView.getCurrentItemIndex();
		Object o;
		mFolderView.folderCount();
		f = mFolderView.getFolder(f_idx);
		n = f.size();
		for (int i=(item_idx-1); i>=0; i--)
			{
			o = f.getItem(i);
			if (mFolderView.isSelected(o))
				return o;
			}
		for (int j=(f_idx-1); j>=0; j--)
			{
			f = mFolderView.getFolder(j);
			n = f.size();
			for (int i=0; i<n; i++)
				{
				o = f.getItem(i);
				if (mFolderView.isSelected(o))
					return o;
				}
			}
		return null;
		}


	public void ResortFolderItems()
		{
		mFolderView.getSelection();
			
		MailRecordComparator comparator = new MailRecordComparator();
		comparator.SetSortField(MailPrefs.GetSortType());
		// Sort order 0 means descending, matching the sort-menu entries whose event data has bit
		// 16 clear.
		if(MailPrefs.GetSortOrder() == 0)
			comparator.setDescending();
		else
			comparator.setAscending();
		mFolderView.sortAllFolderItems(comparator);

    	}
	
    private EmailSplashScreen mSplashScreen;
	public void RenderSplashScreen(View inView, Pen p, boolean inRestoring)
		{
		mSplashScreen.setRestoring(inRestoring);
		mSplashScreen.paint(inView, p);
		}
	    	
    MailFolderView getFolderView(){return mFolderView;}
	
    /**
     * Returns -1 for Sent, Drafts and Trash or for a negative start, and mf.size() when no unread
     * message remains. In a 10-item folder with nothing unread from item 3 on, the result is 10.
     * Junk is only searched when the start is item 0.
     */
    final int FindNextUnread(MailFolder mf, int item)
		{
		String name = mf.getTitle();
		if (name.equals("Sent") || name.equals("Drafts") || name.equals("Trash"))
			return -1;
		if (item < 0)
			return -1;
		int items = mf.size();
		// past the first item, skip the rest of Junk
		if (item > 0 && Email.hasJunkFolder() && name.equals("Junk"))
			return items;
		for (; item<items; item++)
			{
			MailBody mb = (MailBody)mf.getItem(item);
			if (mb != null && mb.IsUnread())
				break;
			}
		return item;
		}
	public final int NumUnread()
		{
		int numItems = 0;
		int numFolders = mFolderView.folderCount();
		for (int i=0; i<numFolders; i++)
			{
			MailFolder folder = (MailFolder)mFolderView.getFolder(i);
			String name = folder.getTitle();
			// Don't count Drafts, Trash, or Sent
			if (!(name.equals("Sent") || name.equals("Drafts") || name.equals("Trash")))
				{
				numItems += folder.NumUnread();
				} 
			}
		return numItems;
		}

    /**
     * Only marking read clears the pending icon. Advancing before invalidate lets the redraw show
     * the new selection.
     */
    public void MarkRead(MailBody inMail, boolean advanceSelection)
		{
		inMail.SetRead();
		Email.GetInstance().SetPendingIconState(false);

		if(advanceSelection)
			AdvanceSelectedMessage();
		
		invalidate();
		Email.StateChanged(inMail);
		}
		
    public void MarkUnread (MailBody inMail, boolean advanceSelection )
		{
		inMail.ClearRead();
		if(advanceSelection)
			AdvanceSelectedMessage();	

		invalidate();
		Email.StateChanged(inMail);
		}
		
	/*********************************************************
	 * Returns false if the folder is empty
	 * ******************************************************/
	boolean MarkFolderReadOrUnread(MailFolder mf)
		{
		int items = mf.size();
		mf.getTitle();
		Vector changedMessages = new Vector(items);
		// An empty folder returns false before MarkReadOrUnread, which would otherwise report
		// success with nothing changed.
		if (items == 0)
			{
			return false;
			}
		for(int i=0; i<items; i++)
			{
			MailBody mb = (MailBody)mf.getItem(i);
			changedMessages.addElement(mb);
			}
		return MarkReadOrUnread(changedMessages);		
		}

	/************************************************************************
	 * If none are unread, mark all unread; otherwise mark all read.
	 * *********************************************************************/
	boolean MarkReadOrUnread(Vector messages)
		{
		int i;
		int unread_count = 0;
		int items = messages.size();
		for(i = 0; i < items; i++) {
			MailBody mb = (MailBody)messages.elementAt(i);
			if (mb.IsUnread())
				unread_count++;
		}
		if (unread_count == 0)
			{
			// no unread, make all unread - all messages are changed
			for(i=0; i<items; i++)
				{
				MailBody mb = (MailBody)messages.elementAt(i);
				mb.ClearRead();
				}
			}
		else if (unread_count == items)
			{
			// all unread, make all read - all messages are changed
			for(i=0; i<items; i++)
				{
				MailBody mb = (MailBody)messages.elementAt(i);
				mb.SetRead();
				}
			Email.GetInstance().SetPendingIconState(false);
			}
		else
			{
			// some unread, make all read - build list of unread changed
			Vector changed = new Vector(unread_count);
			for(i = 0; i < items; i++) {
				MailBody mb = (MailBody)messages.elementAt(i);
				if(mb.IsUnread()) {
					mb.SetRead();
					changed.addElement(mb);
				}
			}
			messages = changed;
			Email.GetInstance().SetPendingIconState(false);
			}

        Email.UnreadStateChanged(messages);
		invalidate();
		return true;
		}

	/****************************************************************
	*****************************************************************/
	public boolean eventWidgetUp(int inWhichWidget, danger.app.Event event)
		{
		switch (inWhichWidget)
			{
			// If the parent window does not handle these widgets, the app returns to the launcher.
			// The event is consumed either way.
			case -3:
			case -20:
				if (!super.eventWidgetUp(inWhichWidget, event))
					getApplication().returnToLauncher();
				return true;
			}

		return super.eventWidgetUp(inWhichWidget, event);
		}
		
	/****************************************************************
	*****************************************************************/
    public final boolean receiveEvent(danger.app.Event e)
		{
		// Events 47, 75, 76, 91 and 92 share one pattern: data 0 asks the user, and data 1 comes
		// back from the confirming control and performs the action.
		switch (e.type)
			{
			case 38: // user discards a selection from browser window
				Meta.play(1879048283);
				e.target = null;
				sendEventToWindow(e);
				return true;

			case 47:
				if (e.data == 0)
					WarnEmptyFolder((MailFolder)e.argument);
				else
					{
					Email.GetInstance().DeleteMessage((Vector)e.argument);
					Meta.play(1879048284);
					}
				return true;

			case 75:
				if (e.data == 0)
					WarnDiscardFolder((MailFolder)e.argument);
				else
					{
					// Checked again at confirmation time, because messages in Sent or Drafts may
					// still be unsent then.
					if (!AlertCantEmpty((MailFolder)e.argument))
						DiscardFolder((MailFolder)e.argument);
					}
				return true;
				
			case 76:
				if (e.data == 0)
					WarnDiscardFolderContents((MailFolder)e.argument);
				else
					{
					if (!AlertCantEmpty((MailFolder)e.argument))
						DiscardFolderContents((MailFolder)e.argument);
					}
				return true;
				
			case 91:
				// The limit is checked before the dialog opens and again when the confirmed name
				// comes back with data 1.
				if(mFolderView.folderCount() >= 55) {
					AlertWindow alert = Email.GetInstance().getAlert(162, null);
					alert.setMessageFormatText(String.valueOf(50));
					alert.show();
					return true;
				}
				if (e.data == 0)
					{
					AddDialog a = (AddDialog)Email.GetInstance().getDialog(166, null);
					a.init(this); 
					a.show();
					}
				else
					{
					NewFolder((String)e.argument); // create the new folder:
					}
				return true;
				
			case 92:
				if (e.data == 0)
					{
					EditDialog ed = (EditDialog)Email.GetInstance().getDialog(165, null);
					ed.init(this, ((MailFolder)e.argument).getTitle());
					ed.show();
					}
				else
					{
					RenameFolder((RenameFolderRec)e.argument);
					}
				return true;
				
			default:
				return super.receiveEvent(e);
			}
		}
		
	/****************************************************************
	*****************************************************************/
    public final void UpdateQueue(int inSize)
    	{
    	mQueueSize = inSize;
		SetSubtitle();
		invalidate();
		}
		
	/****************************************************************
	*****************************************************************/
    public final void SetSubtitle()
		  {
		   String s = null;
		   
		   // A pending queue takes over the subtitle from the quota display. With no queue and no
		   // quota, s stays null.
		   if (mQueueSize > 0)
		     {
		       if (mQueueSize == 1)
				 s = Email.GetInstance().getString(74);
		       else
                 s = StringFormat.fromRsrc(75, String.valueOf(mQueueSize));
		     }
		   else
		     {
		       int usage = mFolderView.Size();
		       int quota = Email.GetInstance().mUserQuota;
		       if (quota > 0)
		         {
		           int pct = EmailUtils.GetUsagePercentage();
		           // Zero usage is shown as "0" instead of going through makeSizeString.
		           String usageString = (usage > 0) ? StringUtils.makeSizeString(usage) : "0";
		           String quotaString = StringUtils.makeSizeString(quota);
		           if (MailPrefs.ShowSizes())
                   	 s = StringFormat.fromRsrc(46, String.valueOf(pct), usageString, quotaString);
		           else
                   	 s = StringFormat.fromRsrc(45, String.valueOf(pct));
		         }
			 }
		   setSubTitle(s, null);
		  }
		  
	/****************************************************************
	**	Create a new folder with the name specified, if there is
	** no existing folder name.  returns true if it successfully
	** made a new folder of that name.
	*****************************************************************/
    public boolean NewFolder(String inFolderName)
    	{
		MailFolderView folders = Email.GetInstance().GetFolderView();
		// Localized fixed-folder names are reported as duplicates, other reserved names as
		// reserved, then existing names. Each case returns false before anything is sent.
		if (EmailUtils.IsLocalizedMagicFolderName(inFolderName))
	       	{
		   	AlertDuplicateFolder(inFolderName, false);
			return false;
		   	}
		if (EmailUtils.IsMagicFolderName(inFolderName))
	       	{
		   	AlertMagicFolder(inFolderName, false);
			return false;
		   	}
		if (folders.getFolder(inFolderName) != null)
			{
			AlertDuplicateFolder(inFolderName, false);
			return false;
			}

    	MailTransaction mt = new MailTransaction();
    	FolderRec rec = new FolderRec();
    	rec.mFolder = inFolderName;
    	mt.mCommand = 1;
    	mt.mArgument = rec;
    	// The service transaction is sent before the local folder is created.
    	MailService.send(mt);
		MailFolder folder = (MailFolder)folders.createFolder(inFolderName);
		DataManager.TouchFolders();
		invalidate();
		return true;
    	}

	/****************************************************************
	*****************************************************************/
	private final void AlertDuplicateFolder(String inFolderName, boolean renaming)
		{
		AlertWindow alert;
		if (renaming)
		    alert = Email.GetInstance().getAlert(311, null);
		else
		    alert = Email.GetInstance().getAlert(257, null);
		alert.setMessageFormatText(inFolderName);
		alert.show();
		}

	/****************************************************************
	*****************************************************************/
	private final void AlertMagicFolder(String inFolderName, boolean renaming)
		{
		AlertWindow alert;
		if (renaming)
		    alert = Email.GetInstance().getAlert(312, null);
		else
		    alert = Email.GetInstance().getAlert(258, null);
		alert.setMessageFormatText(inFolderName);
		alert.show();
		}

	/****************************************************************
	*****************************************************************/
	private final void RenameFolder(RenameFolderRec inRec)
		{
		MailFolderView folders = Email.GetInstance().GetFolderView();
		if (EmailUtils.IsLocalizedMagicFolderName(inRec.mToFolder))
	       	{
		   	AlertDuplicateFolder(inRec.mToFolder, true);
			return;
		   	}
		if (EmailUtils.IsMagicFolderName(inRec.mToFolder))
	       	{
		   	AlertMagicFolder(inRec.mToFolder, true);
			return;
		   	}
		// If a folder is already found under the new name, the rename goes ahead only when the new
		// name equals the old one ignoring case, so a change of capitalization alone passes.
		if (folders.getFolder(inRec.mToFolder) != null &&
			!inRec.mFromFolder.equalsIgnoreCase(inRec.mToFolder))
			{
			AlertDuplicateFolder(inRec.mToFolder, true);
			return;
			}
		MailTransaction mt = new MailTransaction();
		mt.mCommand = 6;
		mt.mArgument = inRec;
		MailService.send(mt);
		folders.RenameFolder(inRec);
		DataManager.TouchFolders();
		}

	/*****************************************************************
	Asks for confirmation before deleting every message in the folder.
	*****************************************************************/
	final void WarnEmptyFolder(MailFolder inFolder)
		{
		inFolder.getTitle();
		// An empty folder only plays a sound.
		if (inFolder.size() == 0)
			{
			Meta.play(1879048194);
			return;
			}
		if (AlertCantEmpty(inFolder))
			return;
		Vector v = new Vector();
		// The messages are copied under the folder's lock, so the confirmation deletes the list as
		// it stood when the alert was built.
		synchronized (inFolder)
			{
			int numItems = inFolder.size();
			for(int i=0; i<numItems; i++)
				{
				MailBody m = inFolder.GetMessage(i);
				v.addElement(m);
				}
			}
		AlertWindow alert = Email.GetInstance().getAlert(294, this);
		int rsrc;
		if(inFolder.size() == 1)
			rsrc = 260;
		else
			rsrc = 293;
		String text = StringFormat.fromRsrc(rsrc, String.valueOf(inFolder.size()),
			inFolder.getLocalizedTitle());
		alert.setMessageFormatText(text);
		// Control 1 sends event 47 with data 1, and receiveEvent then deletes the copied list.
		alert.setEventForControlWithID(1,
				new Event(47, 0,
							1, v));
		alert.show();
		}
	
	
	/*********************************************************
	*********************************************************/
	private final void WarnDiscardFolderContents(MailFolder mf)
		{
		AlertWindow alert = Email.GetInstance().getAlert(93, this);
		int rsrc;
		if (mf.size() == 1)
			rsrc = 259;
		else
			rsrc = 261;
		String text = StringFormat.fromRsrc(rsrc, String.valueOf(mf.size()),
			mf.getLocalizedTitle());
		alert.setMessageFormatText(text);
		alert.setEventForControlWithID(1,
	      new Event(76, 0, 1, mf));
		alert.show();
		}

	/*********************************************************
	*********************************************************/
	private final void WarnDiscardFolder(MailFolder mf)
		{
		AlertWindow alert = Email.GetInstance().getAlert(152, this);
		int rsrc;
		if (mf.size() == 0)
			rsrc = 190;
		else if (mf.size() == 1)
			rsrc = 191;
		else
			rsrc = 192;
		// With nothing to discard, button 1 is retitled and resized while its right edge stays
		// put.
		if (mf.size() == 0)
			{
			Button b = (Button)alert.getChildWithID(1);
			int r = b.getRight();
			b.setTitle(Email.GetInstance().getString(65));
			b.resizeWidthToFit();
			b.setRight(r);
			}
		String text = StringFormat.fromRsrc(rsrc, String.valueOf(mf.size()), mf.getLocalizedTitle());
		alert.setMessageFormatText(text);
		alert.setEventForControlWithID(1,
	      new Event(75, 0, 1, mf));
		alert.show();
		}
	
	/***********************************************************************
	***********************************************************************/
	private final void DiscardFolderContents(MailFolder mf)
		{
		int n = mf.size();
		MoveMessageRec mmr = new MoveMessageRec();
		
		mmr.mFromFolder = mf;
    	// An empty folder still produces a zero-length move to Trash.
    	mmr.mMail = new MailBody[n]; 
    	mmr.mToFolder= "Trash";
		for (int i=0; i<n; i++)
			{
			mmr.mMail[i] = (MailBody)mf.GetMessage(i);
			}
		
		Meta.play(1879048283);

		sendEvent(new Event(Email.GetInstance(),
				32, 0,
				0, mmr));

		}

	/*********************************************************
	*********************************************************/
	private final void DiscardFolder(MailFolder mf)
		{
		// The contents go to Trash before the folder itself is removed through event 75.
		DiscardFolderContents(mf);
		sendEvent(new Event(Email.GetInstance(), 75, 0,
										0, mf));
		}

	/*********************************************************
	**	If the folder isn't one where messages get sent, then
	** don't do anything, and return FALSE.
	** If it IS one and anything in it is unsent, then warn
	** the user, and return TRUE.  Otherwise return FALSE
	** without warning.
	*********************************************************/
	private final boolean AlertCantEmpty(MailFolder inFolder)
		{
		boolean warn = false;
		String folderName = inFolder.getTitle();
    	
    	if (!folderName.equalsIgnoreCase("Sent") &&
    		!folderName.equalsIgnoreCase("Drafts")) {
  	
    		return warn;
		}
    	
		// The scan holds the folder's lock, like the copy in WarnEmptyFolder.
		synchronized (inFolder)
			{
			int numItems = inFolder.size();
			for(int i=0; i<numItems; i++)
				{
				MailBody m = inFolder.GetMessage(i);
				// if anything in it is unsent, you're just not allowed to delete it.
				if (!m.Sent())
					{
					warn = true;
					break;
					}
				}
        }
		if (warn)
	    	{
			AlertWindow alert = Email.GetInstance().getAlert(262, null);
			alert.setMessageFormatText(inFolder.getLocalizedTitle());
			alert.show();
			}
		return warn;
		}
	
    	
	/*****************************************************************
	*****************************************************************/
	public BrowseWindow()
		{
		setTitle(Email.GetInstance().getString(25));

		setIcon(Email.GetInstance().getBitmap (-1005));

		
		// add our mail folder view, with template folders (folders are created even when empty)
		mFolderView = new MailFolderView();
		mFolderView.setTop(0);
		mFolderView.setLeft(0);
		mFolderView.setWidth(this.getWidth());
		mFolderView.setHeight(this.getHeight());
		addChild(mFolderView);
		// Fixed folders are marked non-custom, which makes adjustActionMenuState hide rename and
		// disable deletion of the folder itself. Junk exists only when hasJunkFolder is true.
		MailFolder folder = (MailFolder)mFolderView.createFolder("Inbox");
		 folder.setIcons(1);
		 folder.SetCustomFolder(false);
		folder = (MailFolder)mFolderView.createFolder("Saved");
		 folder.setIcons(5);
		 folder.SetCustomFolder(false);
		folder = (MailFolder)mFolderView.createFolder("Drafts");
		 folder.setIcons(4);
		 folder.SetCustomFolder(false);
		folder = (MailFolder)mFolderView.createFolder("Sent");
		 folder.setIcons(2);
		 folder.SetCustomFolder(false);
		 if (Email.hasJunkFolder()) {
			folder = (MailFolder)mFolderView.createFolder("Junk");
			 folder.setIcons(3);
			 folder.SetCustomFolder(false);
		 }
		folder = (MailFolder)mFolderView.createFolder("Trash");
		 folder.setIcons(6);
		 folder.SetCustomFolder(false);
		 
		// Created once here; both menus are emptied and refilled each time the action menu is
		// adjusted.
		mMoveMenu = new Menu("Move");
		mSortMenu = new Menu("Sort");

		mFolderView.show();
		
		setFocusedChild(mFolderView);
		
		mSplashScreen = EmailSplashScreen.create();
		}

	}
