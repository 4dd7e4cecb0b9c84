/*
 * Builds a scrolling list of account rows from the profile slots in MailPrefs, with a
 * primary-account popup and an explanatory note when more than one profile exists. Init only adds
 * children, so AccountsWindow.Refresh clears the view before calling it again. The other methods
 * scan the children for AccountView rows, skipping the header widgets. MakeNewAccount and
 * DeleteEntry change MailPrefs and then post events 2 and 27 to the window. SaveSignatures and
 * SavePrimaryAccount write the UI state back.
 */
package apps.email;

import danger.app.Event;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

class AccountsView extends ScrollView implements EmailResources, EmailCommands
{
	//****************************************************************
	void Init()
	{
		// count is the number of slots, not the number of profiles; an empty slot returns null and
		// is skipped.
		int		i, count = MailPrefs.MaxProfiles();
		// This stays true when no header is built, so the row for slot 0 can sit at the very top.
		boolean	needsPrimaryLabel = true;
		
		setHasScrollbar(true);
		mPrimaryMenu = null;
		
		if (MailPrefs.NumProfiles() > 1)
		{
			int		    index = 0;
			StaticText	l = new StaticText(Email.GetInstance().getString(250), Font.findBoldSystemFont());
			MailProfile	p;
			int			psi;
			
			psi = 2;
			l.setPosition(psi, 3);
			addChild(l);
			needsPrimaryLabel = false;

			mPrimaryMenu = new PopupMenu("Primary Account");
			// index counts only non-null profiles, so the menu value is an item position, not a
			// slot; with slots 0 and 2 used and slot 2 as default, the value becomes 1.
			mPrimaryMenu.setValue(0);
			for (i = 0, count = MailPrefs.MaxProfiles(); i < count; i++)
			{
				p = MailPrefs.GetProfile(i);
				if (p == null)	continue;
				
				// Each item carries its profile as the event argument, which SavePrimaryAccount
				// reads back.
				mPrimaryMenu.addItem(p.GetAddressDisplayString(), 0, 0, p, this);

				if (MailPrefs.GetDefaultAccountSlot() == p.GetSlot())
				{
					mPrimaryMenu.setValue(index);
				}
				
				index++;
			}
			Layout.positionToRight(mPrimaryMenu, l, 2);
			mPrimaryMenu.setWidth(getContentWidth() - mPrimaryMenu.getLeft() - 5);
			addChild(mPrimaryMenu);
			mPrimaryMenu.show();
			
			l.show();

			StaticTextBox stb = new StaticTextBox();
			int myLeft = 5;
			Layout.positionBelow(stb, mPrimaryMenu, 5);
			stb.setLeft(myLeft);
			stb.setHasBorder(false);
			stb.setWidth(getContentWidth() - 5 - myLeft);
			stb.setAutoResize(true);
			
			stb.setText(Email.GetInstance().getString(237));
			addChild(stb);
			stb.show();
		}
		
		for (i = 0; i < count; i++)
		{
			MailProfile		p = MailPrefs.GetProfile(i);
			AccountView		v;
			
			if (p == null)	continue;
			
			v = new AccountView(p);
			// With no header, the slot-0 row sits at the top; every other row goes 2 pixels below
			// the current bottom child, so rows stack in slot order.
			if (i == 0 && needsPrimaryLabel)
			{
				v.Init(this);
				v.setPosition(0, 0);
			} else
			{
				v.Init(this);
				Layout.positionBelow(v, getBottomChild(), 2);
			}
			addChild(v);
			v.show();
			
			if (i == 0)
				setFocusedChild(v);
		}
	}

	//****************************************************************
	final int		NumProfiles()
	{
		// The children also include the header label, the menu and the note, so only AccountView
		// instances are counted.
		int count = childCount();
		int numProfiles = 0;
		int i;
		
		for (i = 0; i < count; i++)
		{
			Object	o = getChildAt(i);
			if (!(o instanceof AccountView))	continue;
			numProfiles++;
		}
		
		return numProfiles;
	}
	
	
	//****************************************************************
	final void		MakeNewAccount()
	{
		// i ends at the first empty slot, or at the slot count if none is empty; with slots 0 and
		// 1 used, i is 2.
		int i, maxProfiles = MailPrefs.MaxProfiles();
		
		// Find an unused profile slot.
		for (i = 0; i < maxProfiles; i++)
			if (MailPrefs.GetProfile(i) == null)
				break;
		
		// If there aren't any available slots, don't make a new one.
		if (i == MailPrefs.MaxProfiles())
			return;
		
		// Allow the user to edit this new profile.
		MailProfile		p = new MailProfile();
		// The slot is set before storing, so the editor and later saves use the same index.
		p.SetSlot(i);
		MailPrefs.SetProfile(p, i, false);
		// Type 2 with data 1 reaches AccountsWindow as CMD_EDIT_ENTRY with editIncoming true.
		sendEventToWindow(new Event(getWindow(), 2, 0, 1, p));
	}
	
	//****************************************************************
	final void		DeleteEntry(AccountView  inView)
	{
		// Clear the first stored profile whose slot equals the slot
		// of the specified profile view.
		
		int profileCount = MailPrefs.MaxProfiles();
		int i;
		// Profiles are matched by slot value, and only the first match is cleared.
		for (i = 0; i < profileCount; i++)
		{
			MailProfile currentProfile = MailPrefs.GetProfile(i);
			if (currentProfile == null)
				continue;
			if (currentProfile.GetSlot() != inView.GetProfile().GetSlot())
				continue;
			
			MailPrefs.SetProfile(null, i, true);
			break;
		}
		
		// The row is removed even when no stored profile matched.
		removeChild(inView);
		
		// Event 27 makes AccountsWindow rebuild every row from MailPrefs.
		sendEventToWindow(new Event(getWindow(), 27));
	}
	
	final void		DeleteEntry(int inEntry)
	{
		int					i, count = childCount();
		AccountView			v;
		
		// inEntry is compared with profile slots; only the first matching row is removed, and
		// MailPrefs is left unchanged.
		for (i = 0; i < count; i++)
		{
			Object	o = getChildAt(i);
			if (!(o instanceof AccountView))	continue;
			v = (AccountView) o;
			
			v = (AccountView) getChildAt(i);
			if (v.mProfile.GetSlot() != inEntry)	continue;
			removeChild(v);
			return;
		}
	}
	
	//****************************************************************
	final void		SaveSignatures()
	{
		int count = childCount();
		for (int i = 0; i < count; i++)
		{
			Object	o = getChildAt(i);
			if (!(o instanceof AccountView))	continue;
			((AccountView) o).SaveSignature();
		}
		
		return;
	}
	
	//****************************************************************
	final void		SavePrimaryAccount()
	{
		MenuItem	mi;
		MailProfile	p;
		int			i;
		
		if (mPrimaryMenu == null)
		{
			// If there is no primary menu, then there is
			// only one profile. Configure the fetch/send
			// system so that the default account is the
			// account slot numbered zero.
			MailPrefs.SetDefaultAccountSlot(0, true);
			return;
		}
		
		// The profile is taken from the chosen item's event argument, so the right slot is found
		// even when used slots have gaps.
		i  = mPrimaryMenu.getValue();
		mi = mPrimaryMenu.getItem(i);
		
		p = (MailProfile) mi.getEvent().argument;
		MailPrefs.SetDefaultAccountSlot(p.GetSlot(), true);
	}
	
	//****************************************************************
	PopupMenu			mPrimaryMenu;
}
