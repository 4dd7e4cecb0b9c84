/*
 * Edits one buddy's nickname, group and three notification ring tones (sign-on, sign-off, new
 * message) through a single shared ring-tone picker. Init loads the buddy's values, falling back
 * to the global IMPrefs tones where the buddy has none. The alert commands call switchPicker,
 * which parks the picker's current tone in its field and loads another. SaveSettings writes back
 * only what changed, moves the buddy if its group changed and persists the prefs. Init must run
 * after onDecoded has looked up the child views.
 */
package apps.im;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.ui.Bitmap;
import danger.ui.GroupBox;
import danger.ui.IconPicker;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.TextField;

public class EditView extends ScrollView implements IMResources, IMEvents
{
	GroupBox mNotificationGroup;
	RingTonePicker mNotificationPicker;
	IconPicker mIconPicker;
	StaticText mDisplayName;
	TextField mDisplayNickname;
	PopupMenu mGroupMenu;
	private static IM mApp;
	BuddyRecord mBuddy;
	RingToneObject mLogonNotification;
	RingToneObject mLogoffNotification;
	RingToneObject mNewMessageNotification;
	/**
	 * Which of the three tone fields the shared picker is editing, as one of the kPicker
	 * constants; the live choice stays in the picker until switchPicker or SaveSettings copies it
	 * out.
	 */
	int mCurrentPicker;

	private static final int kPicker_Logon = 0;
	private static final int kPicker_Logoff = 1;
	private static final int kPicker_NewMessage = 2;

	PopupMenu mNotificationMenu;
	BuddyGroup mBuddyGroup;

	/**
	 * Child views are found by resource ID; the icon picker is disabled so it only displays the
	 * buddy's photo.
	 */
	public void onDecoded()
	{
		mIconPicker = (IconPicker)getDescendantWithID(1);
		mIconPicker.disable();
		mDisplayName = (StaticText)getDescendantWithID(2);
		mDisplayNickname = (TextField)getDescendantWithID(4);
		mGroupMenu = (PopupMenu)getDescendantWithID(3);

		mNotificationGroup = (GroupBox)getDescendantWithID(12);
		mNotificationMenu = (PopupMenu)getDescendantWithID(10);
		// Registering this view as listener on the notification menu is how the alert commands
		// reach receiveEvent.
		mNotificationMenu.setListenerForAllItems(this);
		mNotificationPicker = (RingTonePicker)getDescendantWithID(11);
		mNotificationPicker.setAdvanceFocusOnExit(false);
	}

	public boolean receiveEvent(Event inEvent)
	{
		switch(inEvent.type)
		{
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

	void Init(IM inApp, BuddyRecord inBuddy)
	{
		mApp = inApp;
		mBuddy = inBuddy;
		
		MessengerScreen ms = mBuddy.Chat();
		// The group being edited is the chat's group when the buddy's chat is the active window,
		// otherwise the browse window's selected group, and as a last resort the first entry of
		// IM.mGroups.
		if (ms != null && mApp.ActiveChatWindow() == ms)
			mBuddyGroup = ms.BuddyGroup();
		else
			mBuddyGroup = IM.mBrowseWindow.GetSelectedGroup();
		
		if (mBuddyGroup == null)
			mBuddyGroup = (BuddyGroup)IM.mGroups.elementAt(0);

		Bitmap buddyIcon = mBuddy.getIcon();
		if (buddyIcon != null)
		{
			setBuddyIcon(buddyIcon);
		}
		else
		{
			mIconPicker.hide();
		}
		mDisplayName.setText(mBuddy.DisplayName());
		if(mDisplayNickname != null)
		{
			if(mBuddy.getNickname() != null)
				mDisplayNickname.setText(mBuddy.getNickname());
			else
				mDisplayNickname.setText("");
		}

		// Menu item i is added for position i in IM.mGroups; with no groups a single item holding
		// a resource string is added instead, and SaveSettings maps whichever title is selected
		// back to a group.
		int numGroups = IM.mGroups.size();
		if (numGroups != 0)
		{
			for (int i = 0; i < numGroups; i++)
			{
				BuddyGroup buddyGroup = (BuddyGroup)IM.mGroups.elementAt(i);
				String groupName = buddyGroup.getTitle();
				mGroupMenu.addItem(groupName);
				if (buddyGroup == mBuddyGroup)
					mGroupMenu.setValue(i);
			}
		}
		else
		{
			mGroupMenu.addItem(mApp.getString(124));		
		}
		
		// The group box mirrors the custom-notification flag: 1 when set, 0 when not.
		if (mBuddy.HasCustomNotification())
			mNotificationGroup.setValue(1);
		else
			mNotificationGroup.setValue(0);

		// Each of the three fields takes the buddy's own tone, or the IMPrefs default when the
		// buddy has none.
		RingToneObject notificationRingTone = mBuddy.GetLogonNotification();
		if (notificationRingTone == null)
			notificationRingTone = IMPrefs.GetLogonNotification();
		mLogonNotification = notificationRingTone;
		
		notificationRingTone = mBuddy.GetLogoffNotification();
		if (notificationRingTone == null)
			notificationRingTone = IMPrefs.GetLogoffNotification();
		mLogoffNotification = notificationRingTone;
		
		notificationRingTone = mBuddy.GetNewMessageNotification();
		if (notificationRingTone == null)
			notificationRingTone = IMPrefs.GetNewMessageNotification();
		mNewMessageNotification = notificationRingTone;

		// Editing always starts on the sign-on tone, matching mCurrentPicker below.
		mNotificationPicker.addToGroupFilter(65536);
		mNotificationPicker.setRingTone(mLogonNotification);
		mCurrentPicker = kPicker_Logon;
	}
	
	void Reset()
	{
		// Reloads the buddy's stored prefs, then redisplays the flag and the sign-on tone (the
		// buddy's own or the global default) and repaints.
		IMPrefs.GetBuddyPrefsList().RestoreBuddyPrefs(mBuddy);
		if (mBuddy.HasCustomNotification())
			mNotificationGroup.setValue(1);
		else
			mNotificationGroup.setValue(0);

		RingToneObject notificationRingTone = mBuddy.GetLogonNotification();
		if (notificationRingTone == null)
			notificationRingTone = IMPrefs.GetLogonNotification();
		mNotificationPicker.setRingTone(notificationRingTone);
		mCurrentPicker = kPicker_Logon;
		invalidate();
	}

	void SaveSettings()
	{
		// The tone on screen has not been copied to its field yet, so it is read first; for
		// example, if the sign-off tone was last shown, mLogoffNotification is refreshed from the
		// picker before the comparison.
		if (mCurrentPicker == kPicker_Logon)
			mLogonNotification = mNotificationPicker.getRingTone();
		// A setter runs only when the buddy has no tone yet or the chosen tone is not equal to the
		// stored one.
		RingToneObject notification = mBuddy.GetLogonNotification();
		if (notification == null || !mBuddy.GetLogonNotification().equals(mLogonNotification)) 
			mBuddy.SetLogonNotification(mLogonNotification);			

		if (mCurrentPicker == kPicker_Logoff)
			mLogoffNotification = mNotificationPicker.getRingTone();
		notification = mBuddy.GetLogoffNotification();
		if (notification == null ||
			!mBuddy.GetLogoffNotification().equals(mLogoffNotification)) 
			mBuddy.SetLogoffNotification(mLogoffNotification);			

		if (mCurrentPicker == kPicker_NewMessage)
			mNewMessageNotification = mNotificationPicker.getRingTone();
		notification = mBuddy.GetNewMessageNotification();
		if (notification == null || 
			!mBuddy.GetNewMessageNotification().equals(mNewMessageNotification)) 
			mBuddy.SetNewMessageNotification(mNewMessageNotification);

		if (mNotificationGroup.getValue() == 0)
			mBuddy.SetCustomNotification(false);
		else
			mBuddy.SetCustomNotification(true);
		
		// The group is resolved by the selected title through FindOrCreateBuddyGroup, and the
		// buddy is moved only when that group is not the one captured in Init.
		String groupName = mGroupMenu.getItem(mGroupMenu.getValue()).getTitle();
		BuddyGroup newGroup = mApp.FindOrCreateBuddyGroup(groupName);
		if (mBuddyGroup != newGroup) {
			mApp.MoveBuddyToNewGroup(mBuddy, mBuddyGroup, newGroup);
		}

		if (mDisplayNickname != null) {
			// Text equal to the display name and a null stored nickname both count as empty, so
			// typing the display name when no nickname was set changes nothing; otherwise the
			// field text is stored and sent through IMP_SetNickname.
			String nickname = mDisplayNickname.toString();
			if(nickname.equals(mBuddy.DisplayName()))
				nickname = "";
			String oldNickname = mBuddy.getNickname();
			if(oldNickname == null)
				oldNickname = "";
			if(!nickname.equals(oldNickname)) {
				mBuddy.setNickname(mDisplayNickname.toString());
				mApp.IMP_SetNickname(groupName, mBuddy.Name(), mDisplayNickname.toString());
			}
		}

		// The browse window is refreshed and prefs are saved only after every buddy field has been
		// updated.
		IM.mBrowseWindow.Update();

                IMPrefs.SaveBuddyPrefs(mBuddy);
	}

	void switchPicker(int inNewPicker)
	{
		// Stores the picker's tone in the field of the slot being left, then loads the requested
		// slot; switching to the same slot stores and reloads the same tone, and an unknown index
		// matches neither switch.
		RingToneObject ringTone = mNotificationPicker.getRingTone();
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

        void setBuddyIcon(Bitmap buddyIcon)
        {
		// Scales the photo into a bitmap one icon cell in size, adds it as the picker's photo icon
		// and selects it.
		Bitmap buddyIconThumbnail = new Bitmap(
			mIconPicker.getIconCellWidth(), 
			mIconPicker.getIconCellHeight());

		buddyIconThumbnail.copyScaled(buddyIcon);
		mIconPicker.addPhotoIcon(buddyIconThumbnail);
		mIconPicker.setValue(mIconPicker.getPhotoIconIndex());
	}

	public EditView()
	{
		super();

		setHasScrollbar(false);
	}
}
