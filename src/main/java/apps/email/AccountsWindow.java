/*
 * Settings window that hosts an AccountsView and routes menu and event commands to it. The action
 * menu is enabled according to which row has focus. receiveEvent dispatches add, edit, a two-step
 * delete through a confirmation alert, removal by slot, refresh (27), and type 44, which shows the
 * window, starts a new account and then passes the event on. show and Refresh rebuild the list
 * from MailPrefs each time. SaveSettings stores the signatures and the primary account, then
 * refreshes the other preference windows.
 */
package apps.email;

import danger.app.AppResources;
import danger.app.Event;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.View;

public class AccountsWindow extends SettingsWindow
                            implements EmailCommands, AppResources
{
	//***************************************************************************
	static final int CMD_ADD_ENTRY    = 1;
	static final int CMD_EDIT_ENTRY   = 2;
	static final int CMD_DELETE_ENTRY = 3;
	static final int CMD_REMOVE_EMPTY = 4;
	                    
	//***************************************************************************
	public final void		adjustActionMenuState(Menu inMenu)
	{
		AccountView		v;
		MenuItem		mi;
		
		// Focus may rest on a non-row child, in which case prof_slot stays -1.
		View child = mView.getFocusedChild();
		
		int child_idx = mView.getChildIndex(child);
		int count = mView.childCount();
		int prof_slot = -1;
		
		if (child instanceof AccountView)
		{
			v = (AccountView) child;
			prof_slot = v.GetProfile().GetSlot();
		}
		
		mi = inMenu.getItemWithID(2);
		// Adding is disabled once the number of rows equals the number of slots.
		if (mView.NumProfiles() == MailPrefs.MaxProfiles())	mi.disable();
		else
		{
			mi.enable();
			mi.setEvent(this, CMD_ADD_ENTRY, 0, null);
		}
		
		mi = inMenu.getItemWithID(CMD_DELETE_ENTRY);
		// Deletion is disabled for slot 0 and when focus is not on a row; the menu event carries
		// data 0, meaning not yet confirmed.
		if (prof_slot < 1)	mi.disable();
		else
		{
			mi.enable();
			mi.setEvent(this, CMD_DELETE_ENTRY, 0, child);
		}
	}

	//***************************************************************************
	public boolean			receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
		case CMD_ADD_ENTRY:
			mView.MakeNewAccount();
			return true;
		
		case CMD_EDIT_ENTRY:
			{
				// Before editing the accounts, save the signatures.
				mView.SaveSignatures();

				MailProfile mp = (MailProfile) (inEvent.argument);

				// MakeNewAccount sends data 1, which opens the incoming editor; a row's button
				// sends 0.
				boolean editIncoming = (inEvent.data == 1);

				ProfileEditWindow pe = new ProfileEditWindow(mp, editIncoming);
				pe.show();
			}
			return true;
		
		case CMD_DELETE_ENTRY:
			// Data 0 asks for confirmation first; the alert sends the same command with data 1,
			// which deletes the row.
			if (inEvent.data == 0)
				ConfirmAccountDeletion((AccountView) inEvent.argument);
			else
				mView.DeleteEntry((AccountView) inEvent.argument);
			return true;
		
		case CMD_REMOVE_EMPTY:
			// Here data holds a slot number, not a child index.
			mView.DeleteEntry(inEvent.data);
			return true;

		case 27:
			Refresh();
			return true;
			
		// After starting a new account, control falls through to the superclass handler.
		case 44:
			show();
			mView.MakeNewAccount();
			// BREAK INTENTIONALLY OMITTED
		default:
			return super.receiveEvent(inEvent);
		}
	}
	
	//***************************************************************************
	public boolean			eventKeyUp(char inChar, Event inEvent)
	{
		// A backspace key-up without modifier 16 is consumed here, so the superclass never sees
		// it.
		if (inChar == '\b' && !inEvent.modifierIsActive(16))
			return true;

		return super.eventKeyUp(inChar, inEvent);
	}
	
	//***************************************************************************
	protected void		SaveSettings()
	{
		// Save the signatures and the primary account.
		mView.SaveSignatures();
		mView.SavePrimaryAccount();

		// Update the other preferences windows.
		Email.GetInstance().GetPrefsWindow().Refresh();
		Email.GetInstance().GetAttachmentLimits().Refresh();
		Email.GetInstance().GetMessageManagement().Refresh();
		return;
	}
	
	//****************************************************************
	public void				show()
	{
		// The rows are rebuilt before showing, so they reflect current MailPrefs.
		Refresh();
		super.show();
		return;
	}
	
	//****************************************************************
	public final void			Refresh()
	{
		// The children must be cleared because Init adds rows without removing old ones.
		mView.removeAllChildren();
		mView.Init();
		invalidate();
		return;
	}
	
	//**************************************************************************************
	private final void		ConfirmAccountDeletion(AccountView inAccount)
	{
		// The alert's message is formatted with the profile's display string.
		AlertWindow aw = Email.GetInstance().getAlert(256, this);
		aw.setMessageFormatText(inAccount.GetProfile().GetDisplayString(true));
		// Confirming sends the delete command again, this time marked as confirmed.
		aw.setEventForControlWithID(1, 
			new Event(CMD_DELETE_ENTRY, 0, 1, inAccount));
		aw.show();
	}
	
	//***************************************************************************
	public AccountsWindow()
	{
		m_settingsSubMenuItemID = 2;
		setTitle(Email.GetInstance().getString(181));
		setIcon(Email.GetInstance().getBitmap(-1005));
		buildActionMenu(67, 1);
		
		mView = new AccountsView();
		mView.setPosition(0, 0);
		// The list view fills the whole window.
		mView.setActualSize(getWidth(), getHeight());
		addChild(mView);
		mView.Init();
		mView.show();
		setFocusedChild(mView);
	}
	
	// data structures
	AccountsView	mView;
}
