/*
 * Builds the IM settings screen: it loads stored preferences into checkboxes, a buddy-icon picker,
 * one ringtone picker and a blocked-user list, and writes back only what changed when the settings
 * are saved. onDecoded binds the child views, and Init must come after it because Reset reads
 * those fields to fill the controls from IMPrefs. One ringtone picker serves three notifications:
 * mCurrentPicker records which one it shows, and the other two wait in their RingToneObject
 * fields. Unblocking is staged: a confirmed removal takes the row out and records the name, and
 * SaveSettings applies those names only if the list was changed.
 */
package apps.im;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.CheckBox;
import danger.ui.GroupBox;
import danger.ui.IconPicker;
import danger.ui.ListView;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;
import danger.ui.View;

import java.util.Vector;

public class PrefsView extends ScrollView implements IMResources, IMEvents
{
	/**
	 * Static, so every PrefsView shares the app last passed to Init.
	 */
	private static IM			mApp;
	/**
	 * Event types: the first is sent by blocked-list rows, the second by the confirm alert's OK
	 * control.
	 */
	static final int			kEvent_ConfirmUnblockUser	= 101;
	static final int			kEvent_UnblockUser			= 102;
	/**
	 * Values of mCurrentPicker, telling which notification the shared ringtone picker is showing.
	 */
	static final int			kPicker_Logon		= 0;
	static final int			kPicker_Logoff		= 1;
	static final int			kPicker_NewMessage	= 2;
	/**
	 * Preference values as read in Reset; SaveSettings compares the controls against these so that
	 * only changed values are written.
	 */
	int							mHasBuddyIcon;
	int							mDoAcceptMessage;
	int							mDoBuddyAlertRings;
	int							mShowIcons;
	int							mShowAwayMessages;
	int							mShowGraphicalSmileys;
	int							mShowTimestamps;
	int							mCurrentPicker;
	/**
	 * Unsaved tone choices; the field for mCurrentPicker may be stale, because the live choice
	 * sits in mNotificationPicker until switchPicker or SaveSettings reads it.
	 */
	RingToneObject				mLogonNotification;
	RingToneObject				mLogoffNotification;
	RingToneObject				mNewMessageNotification;
	GroupBox					mBuddyIconGroup;
	CheckBox					mShowIconsNAwayCheckBox;
	CheckBox					mShowSmileysCheckBox;
	CheckBox					mShowTimestampsCheckBox;
	GroupBox					mBlockedUsersGroup;
	ListView					mBlockedUsersList;
	StaticTextBox				mBlockedUsersHint;
	/**
	 * Set when a row is removed; SaveBlockedList runs only when this is true.
	 */
	boolean						mBlockedUsersListDirty;
	AlertWindow					mBlockedUserAlert;
	/**
	 * Names taken out of the list and waiting to be unblocked on save; created in Init after
	 * Reset.
	 */
	Vector<String>				mUsersToUnblock;
	GroupBox					mNotificationGroup;
	PopupMenu					mNotificationMenu;
	CheckBox					mNotificationCheckBox;
	RingTonePicker				mNotificationPicker;
	StaticTextBox				mIconPickerHint;
	IconPicker					mIconPicker;

	/**
	 * Binds child views by resource ID; these fields must be set before Reset runs, since Reset
	 * uses them without null checks.
	 */
	public void						onDecoded()
	{
											// Buddy Icon Stuff
		mBuddyIconGroup = (GroupBox) getDescendantWithID(4);
		mBuddyIconGroup.setReflowAdjustHeight(false);
		mIconPickerHint = (StaticTextBox) getDescendantWithID(3);
		mIconPicker = (IconPicker) getDescendantWithID(2);
		mIconPicker.setMaxRows(3);
		mIconPicker.setMaxColumns(1);
		mShowIconsNAwayCheckBox = (CheckBox) getDescendantWithID(5);
		mShowSmileysCheckBox = (CheckBox) getDescendantWithID(6);
		mShowTimestampsCheckBox = (CheckBox) getDescendantWithID(7);
		mNotificationCheckBox = (CheckBox) getDescendantWithID(8);
											// Notification Sound Stuff
		mNotificationGroup = (GroupBox) getDescendantWithID(12);
		mNotificationMenu = (PopupMenu) getDescendantWithID(10);
		// Menu items send their commands here, where receiveEvent maps kCmd_SignOnAlert and the
		// others to switchPicker.
		mNotificationMenu.setListenerForAllItems(this);
		mNotificationPicker = (RingTonePicker) getDescendantWithID(11);
		mNotificationPicker.setAdvanceFocusOnExit(false);
											// Blocked List Stuff
		mBlockedUsersGroup = (GroupBox) getDescendantWithID(15);
		mBlockedUsersList = (ListView) getDescendantWithID(13);
		mBlockedUsersHint = (StaticTextBox) getDescendantWithID(14);
	}

	final void						Init(IM inApp)
	{
		mApp = inApp;
		Reset();

		// Make a new list of users to unblock when we save
		mUsersToUnblock = new Vector<String>();
	}

	/**
	 * Reloads every preference, sets the controls, puts the picker back on the logon tone and
	 * rebuilds the parts that depend on logon state.
	 */
	void				Reset()
	{
											// Get User Prefs
		mHasBuddyIcon = IMPrefs.GetHasBuddyIcon();
		mDoBuddyAlertRings = IMPrefs.GetDoBuddyAlertRings();
		mShowIcons = IMPrefs.GetShowBuddyIcons();
		mShowAwayMessages = IMPrefs.GetShowAwayMessages();
		mShowGraphicalSmileys = IMPrefs.GetDoSmileys();
		// Turns any positive stored value into 1 to match the checkbox, e.g. a stored 3 becomes 1,
		// so an untouched box does not count as a change on save.
		mShowTimestamps = (IMPrefs.GetDoTimestamps() > 0) ? 1 : 0;
		mLogonNotification = IMPrefs.GetLogonNotification();
		mLogoffNotification = IMPrefs.GetLogoffNotification();
		mNewMessageNotification = IMPrefs.GetNewMessageNotification();
											// Init UI
		mShowIconsNAwayCheckBox.setValue((mShowAwayMessages > 0 && mShowIcons > 0) ? 1 : 0);
		mShowSmileysCheckBox.setValue(mShowGraphicalSmileys);
		mShowTimestampsCheckBox.setValue(mShowTimestamps);
		mNotificationCheckBox.setValue(mDoBuddyAlertRings);
		// set the ringtone group filter
		mNotificationPicker.addToGroupFilter(65536);
		// Matches mCurrentPicker being set to logon just below.
		mNotificationPicker.setRingTone(IMPrefs.GetLogonNotification());
		mCurrentPicker = kPicker_Logon;
		updateIconPicker();
		// Must follow the loads above, because updateLogonState sets the icon group from
		// mHasBuddyIcon.
		updateLogonState(mApp.LoggedOn());	// enables dimmed state and blocked user list, maybe

		// Runs only when nothing inside this view holds focus.
		if (getFocusedChild() == null)
		{
			View	parent = getParent();
			parent.loseFocus();
			parent.takeFocus(true);
		}
		invalidate();
	}

	/**
	 * Clears the list, then either shows the hint and disables the group when logged out, or lists
	 * the app's blocked names; each row carries its name as the event argument.
	 */
	public final void		RebuildBlockedUsersList(boolean loggedOn)
	{
		mBlockedUsersList.removeAllItems();

		if (!loggedOn)
		{
			mBlockedUsersHint.show();
			mBlockedUsersList.hide();
			mBlockedUsersGroup.disable();
			return;
		}

		mBlockedUsersHint.hide();
		mBlockedUsersList.show();
		mBlockedUsersGroup.enable();

											// Add Blocked users
		String[] blockedUsers = mApp.GetBlockedUserNames();

		if (blockedUsers.length > 0)
		{
			int		i;

			for (i = 0; i < blockedUsers.length; i++)
			{
				mBlockedUsersList.addItem(blockedUsers[i], this, kEvent_ConfirmUnblockUser, 0, blockedUsers[i]);
			}
		}
		else
		{
			// Placeholder row with a null argument, which receiveEvent ignores, so it cannot start
			// an unblock.
			mBlockedUsersList.addItem(mApp.getString(190), this, kEvent_ConfirmUnblockUser, 0, null);
			mBlockedUsersList.disable();
		}

		mBlockedUsersList.snapHeight();
	}

	public final boolean 		receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			case kEvent_ConfirmUnblockUser:
				// A null argument means the placeholder row.
				if (inEvent.argument != null)
					ConfirmUnblockUser((String) inEvent.argument);
				return true;

			case kEvent_UnblockUser:
				mBlockedUserAlert.hide();

				// The user wants to go through with it.
				mUsersToUnblock.addElement(mBlockedUsersList.getItemText(inEvent.data));
				mBlockedUsersList.removeItem(inEvent.data);
											// But if the list is now empty,
											// show the placeholder entry
											// and disable it
			    if (mBlockedUsersList.itemCount() == 0)
				{
					mBlockedUsersList.addItem(mApp.getString(190), this, kEvent_ConfirmUnblockUser, 0, null);
											// Then disable it
					mBlockedUsersList.disable();
					mBlockedUsersGroup.disable();
					// The removed row held the selection, so focus moves back and then forward
					// again within the view.
					reverseFocus();			// we lost the selection, so back up
					advanceFocusOrScroll(getHeight());
				}

				mBlockedUsersList.snapHeight();	// size to fit entries
				mBlockedUsersList.invalidate();

				mBlockedUsersListDirty = true;
											// the unblocking is only applied
											// when the settings are saved
				return true;

			// Commands from the notification popup menu load the matching tone into the shared
			// picker.
			case kCmd_SignOnAlert:
				switchPicker(kPicker_Logon);
				return true;

			case kCmd_SignOffAlert:
				switchPicker(kPicker_Logoff);
				return true;

			case kCmd_NewMessageAlert:
				switchPicker(kPicker_NewMessage);
				return true;
			default:
				return super.receiveEvent(inEvent);
		}
	}

	public final boolean		eventKeyUp(char inChar, Event inEvent)
	{
		switch (inChar)
		{
			// Delete unblocks the selected row, but only while the list has focus and the app
			// reports blocked users; otherwise the key goes unhandled.
			case 8:		// delete key
				if (mBlockedUsersList.isFocused())
				{
					if (!mApp.NoBlockedUsers())
					{
						ConfirmUnblockUser(mBlockedUsersList.getSelectedItem().getTitle());
						return true;
					}
				}
				return false;

			default:
				return super.eventKeyUp(inChar, inEvent);
		}
	}

	public boolean 		eventShortcut(char inShortcut, Event inEvent)
	{
		switch (inShortcut)
		{
			// Clears the stored buddy icon at once, without waiting for a save.
			case 'Z':
				IMPrefs.SetBuddyIcon(null);
				return true;

			default:
				return super.eventShortcut(inShortcut, inEvent);
		}
	}

	/**
	 * Finds the row index now and builds the alert with the name in its message; the OK control
	 * (ID 1) carries that index in its event's data field, or -1 if the name is not listed.
	 */
	final void		ConfirmUnblockUser(String inUserName)
	{
		int		i = GetItemIndex(inUserName);
		mBlockedUserAlert = mApp.getAlert(128, this);
		mBlockedUserAlert.setMessageFormatText(inUserName);

		mBlockedUserAlert.setEventForControlWithID(1, new Event(this, kEvent_UnblockUser, 0, i, null));
		mBlockedUserAlert.show();
	}

	/**
	 * Linear search comparing row text; returns the first matching index, or -1.
	 */
	final int		GetItemIndex(String inUserName)
	{
		int			i, limit = mBlockedUsersList.itemCount();

		for (i = 0; i < limit; i++)
		{
			if (inUserName.equals(mBlockedUsersList.getItemText(i)))
			{
				return i;
			}
		}
		return -1;
	}
		
	/**
	 * Unblocks the staged names in the order they were removed.
	 */
	final void		SaveBlockedList()
	{
		int		i, sz = mUsersToUnblock.size();

		for (i = 0; i < sz; i++)
		{
			mApp.UnblockUser((String) mUsersToUnblock.elementAt(i));
		}
	}

	/**
	 * For each tone, reads the live picker value into its field if that tone is on screen, then
	 * writes it only if it differs from the stored value; next come the icon, the checkboxes and
	 * any staged unblocks.
	 */
	final void		SaveSettings()
	{
		if (mCurrentPicker == kPicker_Logon)
		{
			mLogonNotification = mNotificationPicker.getRingTone();
		}
		if (!IMPrefs.GetLogonNotification().equals(mLogonNotification))
		{
			IMPrefs.SetLogonNotification(mLogonNotification);
		}
		if (mCurrentPicker == kPicker_Logoff)
		{
			mLogoffNotification = mNotificationPicker.getRingTone();
		}
		if (!IMPrefs.GetLogoffNotification().equals(mLogoffNotification))
		{
			IMPrefs.SetLogoffNotification(mLogoffNotification);
		}
		if (mCurrentPicker == kPicker_NewMessage)
		{
			mNewMessageNotification = mNotificationPicker.getRingTone();
		}
		if (!IMPrefs.GetNewMessageNotification().equals(mNewMessageNotification))
		{
			IMPrefs.SetNewMessageNotification(mNewMessageNotification);
		}

		if (mHasBuddyIcon != mBuddyIconGroup.getValue())
		{
			mHasBuddyIcon = mBuddyIconGroup.getValue();
			IMPrefs.SetHasBuddyIcon(mHasBuddyIcon);
		}
		// Writes the icon when the icon group is on and either the default icon is chosen or a new
		// photo was picked; e.g. group 1 with the default selected stores the default, scaled to
		// 48x48.
		if ((mHasBuddyIcon > 0)
			&& ((mIconPicker.getValue() == mIconPicker.getDefaultIconIndex())
			|| (mIconPicker.photoChanged() == true)))
		{
			IMPrefs.SetBuddyIcon(getBuddyIcon());
		}

		if (mDoBuddyAlertRings != mNotificationCheckBox.getValue())
		{
			IMPrefs.SetDoBuddyAlertRings(mNotificationCheckBox.getValue());
		}

		// Written every time, unlike the other checkboxes; the icon flags are read back from
		// IMPrefs so that bits other than the ones below keep their values.
		int		showIconsNAway = mShowIconsNAwayCheckBox.getValue();

		IMPrefs.SetShowAwayMessages(showIconsNAway);

		int		showBuddyIcons = IMPrefs.GetShowBuddyIcons();

		// bits 1 and 2 of the buddy icon flags follow the checkbox
		if (showIconsNAway > 0)
			showBuddyIcons |= 6;
		else
			showBuddyIcons &= ~6;

		IMPrefs.SetShowBuddyIcons(showBuddyIcons);
		
		if (mShowGraphicalSmileys != mShowSmileysCheckBox.getValue())
		{
			IMPrefs.SetDoSmileys(mShowSmileysCheckBox.getValue());
		}
		if (mShowTimestamps != mShowTimestampsCheckBox.getValue())
		{
			IMPrefs.SetDoTimestamps(mShowTimestampsCheckBox.getValue());
		}
				
		if (mBlockedUsersListDirty)
			SaveBlockedList();
	}

	/**
	 * Logged on: enables the icon group, restores its value and adds the stored icon. Logged off:
	 * disables the group and shows a fixed bitmap. Either way the blocked list is rebuilt.
	 */
	final void		updateLogonState(boolean logonState)
	{
		if (logonState)
		{
			mBuddyIconGroup.enable();
			mIconPickerHint.setText(mApp.getString(110));
			mBuddyIconGroup.setValue(mHasBuddyIcon);
			setBuddyIcon(IMPrefs.GetBuddyIcon());
		}
		else
		{
			mBuddyIconGroup.disable();
			mIconPickerHint.setText(mApp.getString(113));
			setBuddyIcon(mApp.getBitmap(114));
		}
		RebuildBlockedUsersList(logonState);
	}

	/**
	 * Stores the outgoing tone in its field before loading the incoming one, so no choice is lost;
	 * an unknown picker value stores the outgoing tone but leaves mCurrentPicker unchanged.
	 */
	void			switchPicker(int inNewPicker)
	{
		RingToneObject		ringTone = mNotificationPicker.getRingTone();
		
		// Save the new 'unsaved' setting
		switch (mCurrentPicker)
		{
			case kPicker_Logon:
				mLogonNotification = ringTone;
				break;

			case kPicker_Logoff:
				mLogoffNotification = ringTone;
				break;

			case kPicker_NewMessage:
				mNewMessageNotification = ringTone;
				break;
		}

		switch (inNewPicker)
		{
			case kPicker_Logon:
				mNotificationPicker.setRingTone(mLogonNotification);
				mCurrentPicker = kPicker_Logon;
				break;

			case kPicker_Logoff:
				mNotificationPicker.setRingTone(mLogoffNotification);
				mCurrentPicker = kPicker_Logoff;
				break;

			case kPicker_NewMessage:
				mNotificationPicker.setRingTone(mNewMessageNotification);
				mCurrentPicker = kPicker_NewMessage;
				break;
		}
	}

	Bitmap			getBuddyIcon()
	{
		// Stored icons are 48x48 whatever size the picker holds.
		return mIconPicker.getScaledPhoto(48, 48);
	}

	/**
	 * A null bitmap adds nothing; otherwise a copy scaled to the picker's cell size is added as
	 * the photo icon.
	 */
	void			setBuddyIcon(Bitmap buddyIcon)
	{
		// if we can't get one, bail.
		if (buddyIcon == null)
			return;
		Bitmap buddyIconThumbnail =
			new Bitmap(mIconPicker.getIconCellWidth(), mIconPicker.getIconCellHeight());
		buddyIconThumbnail.copyScaled(buddyIcon);
		mIconPicker.addPhotoIcon(buddyIconThumbnail);
    }

	/**
	 * Adds entries in this order: a photo icon (only when an icon is stored), the photo-picker
	 * entry, then the default icon; it selects the default when no icon is stored and the photo
	 * otherwise.
	 */
	void			updateIconPicker()
	{
		boolean usingDefaultIcon = false;
		Bitmap buddyIcon = IMPrefs.GetBuddyIcon();
		
		if (buddyIcon == null)
			usingDefaultIcon = true;
		if (usingDefaultIcon == false)
			setBuddyIcon(mApp.getBitmap(122));
		mIconPicker.addPhotoPickerIcon();
		mIconPicker.setPhotoPickerIconAndTitle
			(mApp.getBitmap(-1005), mApp.getString(121));
			
		mIconPicker.addDefaultIcon(mApp.getBitmap(122));
		
		if (usingDefaultIcon == true)
			mIconPicker.setValue(mIconPicker.getDefaultIconIndex());
		else
			mIconPicker.setValue(mIconPicker.getPhotoIconIndex());
	}
	
	/**
	 * The field starts on the logon tone even before Reset runs.
	 */
	public PrefsView()
	{
		// fields initialized in initCurrentPicker().
		initCurrentPicker();
	}

	private final void initCurrentPicker()
	{
		mCurrentPicker = kPicker_Logon;
	}
}
