/*
 * Settings pane that mirrors the IM preferences: Reset reads every preference from IMPrefs into
 * snapshot fields and pushes them into the widgets, and SaveSettings writes back only the values
 * whose widget state differs from that snapshot. The widget fields are looked up in onDecoded and
 * must be set before Reset runs, since Reset dereferences them directly. Numeric preferences are
 * held as strings and compared as text, so any edit to the text causes a write, even one that
 * gives the same number. The buddy-icon options share one bitmask with bits 4, 2 and 1.
 */
package apps.im;

import danger.app.Event;
import danger.ui.CheckBox;
import danger.ui.EditText;
import danger.ui.GroupBox;
import danger.ui.RadioGroup;
import danger.ui.ScrollView;
import danger.util.StringUtils;

public class ZettingzView extends ScrollView implements IMResources, IMEvents {
	
	/**
	 * Snapshot of the preference values taken by Reset; SaveSettings compares the widget state
	 * against these.
	 */
	int mSilentSpam;
	int mDoIdleTimeout;
	int mShowIdleTimes;
	int mShowAwayMessages;
	int mUseExtraSmileys;
	int mAllowManualConfig;
	int mShowBuddyIcons;
	String mIdleTimeout;
	int mDoTimestamps;
	String mTimestampsMin;
	String mTimestampsMax;
	String mChatHistoryMax;
	int mEncryptPasswords;
	GroupBox mSilentSpamGroupBox;
	GroupBox mDoIdleTimeoutGroupBox;
	GroupBox mShowIdleTimesGroupBox;
	GroupBox mShowAwayMessagesGroupBox;
	CheckBox mUseExtraSmileysCheckBox;
	GroupBox mAllowManualConfigGroupBox;
	GroupBox mShowBuddyIconsGroupBox;
	CheckBox mShowBuddyIconsCheckBox;
	GroupBox mShowBuddyIconsInBrowserGroupBox;
	RadioGroup mShowBuddyIconsRadioGroup;
	EditText mIdleTimeoutField;
	GroupBox mDoTimestampsGroupBox;
	EditText mTimestampsMinField;
	EditText mTimestampsMaxField;
	EditText mChatHistoryMaxField;
	GroupBox mEncryptPasswordsGroupBox;
	
	/**
	 * Caches the widgets by layout ID; these fields stay null until this runs.
	 */
	public void onDecoded() {
		mSilentSpamGroupBox = (GroupBox)getDescendantWithID(2);
		mDoIdleTimeoutGroupBox = (GroupBox)getDescendantWithID(20);
		mShowIdleTimesGroupBox = (GroupBox)getDescendantWithID(4);
		mShowAwayMessagesGroupBox = (GroupBox)getDescendantWithID(6);
		mUseExtraSmileysCheckBox = (CheckBox)getDescendantWithID(9);
		mAllowManualConfigGroupBox = (GroupBox)getDescendantWithID(8);
		mShowBuddyIconsGroupBox = (GroupBox)getDescendantWithID(16);
		mShowBuddyIconsCheckBox = (CheckBox)getDescendantWithID(12);
		mShowBuddyIconsInBrowserGroupBox = (GroupBox)getDescendantWithID(15);
		mShowBuddyIconsRadioGroup = (RadioGroup)(Object)getDescendantWithID(14);
		mIdleTimeoutField = (EditText)getDescendantWithID(19);
		mDoTimestampsGroupBox = (GroupBox)getDescendantWithID(28);
		mTimestampsMinField = (EditText)getDescendantWithID(25);
		mTimestampsMaxField = (EditText)getDescendantWithID(27);
		mChatHistoryMaxField = (EditText)getDescendantWithID(30);
		mEncryptPasswordsGroupBox = (GroupBox)getDescendantWithID(33);
	}
	
	/**
	 * Loads the current preferences into the widgets by way of Reset.
	 */
	final void Init(IM inApp) {
		Reset();
	}

	void Reset() {
		mSilentSpam = IMPrefs.GetSilentSpam();
		mDoIdleTimeout = IMPrefs.GetDoIdleTimeout();

		mIdleTimeout = "" + IMPrefs.GetIdleTimeout();
		mShowIdleTimes = IMPrefs.GetShowIdleTimes();

		mShowAwayMessages = IMPrefs.GetShowAwayMessages();
		mUseExtraSmileys = IMPrefs.GetUseExtraSmileys();
		mAllowManualConfig = IMPrefs.GetAllowManualConfig();

		mShowBuddyIcons = IMPrefs.GetShowBuddyIcons();
		mDoTimestamps = IMPrefs.GetDoTimestamps();
		mTimestampsMin = "" + IMPrefs.GetTimestampsMin();
		mTimestampsMax = "" + IMPrefs.GetTimestampsMax();
		// Chat history is shown in units of 1024: a stored 4096 displays as "4", and a stored 5000
		// also shows as "4" but keeps 5000 if the text is left untouched.
		mChatHistoryMax = "" + (IMPrefs.GetChatHistoryMax() / 1024);
		
		mEncryptPasswords = IMPrefs.getEncryptPasswords();

		mSilentSpamGroupBox.setValue(mSilentSpam);
		mDoIdleTimeoutGroupBox.setValue(mDoIdleTimeout);
		mIdleTimeoutField.setText(mIdleTimeout);
		mShowIdleTimesGroupBox.setValue(mShowIdleTimes);

		mShowAwayMessagesGroupBox.setValue(mShowAwayMessages);
		mUseExtraSmileysCheckBox.setValue(mUseExtraSmileys);
		mAllowManualConfigGroupBox.setValue(mAllowManualConfig);

		// The master box is on if either bit 4 or bit 2 is set; bit 1 alone leaves it off. For
		// example, 5 sets master 1, browser box 1, checkbox 0 and radio 1.
		if (((mShowBuddyIcons & 4) != 4) && ((mShowBuddyIcons & 2) != 2))
			mShowBuddyIconsGroupBox.setValue(0);
		else
			mShowBuddyIconsGroupBox.setValue(1);

		mShowBuddyIconsInBrowserGroupBox.setValue((mShowBuddyIcons & 4) == 4 ? 1 : 0);
		mShowBuddyIconsCheckBox.setValue((mShowBuddyIcons & 2) == 2 ? 1 : 0);
		mShowBuddyIconsRadioGroup.setValue((mShowBuddyIcons & 1) == 1 ? 1 : 0);

		mDoTimestampsGroupBox.setValue(mDoTimestamps);
		mTimestampsMinField.setText(mTimestampsMin);
		mTimestampsMaxField.setText(mTimestampsMax);
		mChatHistoryMaxField.setText(mChatHistoryMax);

		mEncryptPasswordsGroupBox.setValue(mEncryptPasswords);
		invalidate();
	}
		
	public final boolean receiveEvent(Event inEvent) {
		switch (inEvent.type) {
			// Consumed here after IM.ResetSmileys; every other event goes to the ScrollView.
			case EVENT_RESET_SMILEY_OVERRIDES:
				IM.ResetSmileys();
				break;
			default:
				return super.receiveEvent(inEvent);
		}
		return true;
	}
	
	final void SaveSettings() {
		String str;
		
		if (mSilentSpam != mSilentSpamGroupBox.getValue())
			IMPrefs.SetSilentSpam(mSilentSpamGroupBox.getValue());

		if (mDoIdleTimeout != mDoIdleTimeoutGroupBox.getValue())
			IMPrefs.SetDoIdleTimeout(mDoIdleTimeoutGroupBox.getValue());

		// Each text field is compared against the string Reset wrote, so unchanged text skips the
		// parse.
		str = mIdleTimeoutField.toString();
		if (mIdleTimeout.equals(str) == false)
			IMPrefs.SetIdleTimeout(StringUtils.toInt(str));

		// Idle-time display and extra smileys also notify IM right away, before the preference is
		// stored.
		if ( mShowIdleTimes != mShowIdleTimesGroupBox.getValue()) {
			int whichGBPRef = mShowIdleTimesGroupBox.getValue();
			IM.showIdleTimes(whichGBPRef != 0);
			IMPrefs.SetShowIdleTimes(whichGBPRef);
		}

		if (mShowAwayMessages != mShowAwayMessagesGroupBox.getValue()) {
			int showReference = mShowAwayMessagesGroupBox.getValue();	
			IMPrefs.SetShowAwayMessages(showReference);
		}

		if (mUseExtraSmileys != mUseExtraSmileysCheckBox.getValue()) {
			int useReference = mUseExtraSmileysCheckBox.getValue();
			IM.useExtraSmileys(useReference != 0);
			IMPrefs.SetUseExtraSmileys(useReference);
		}

		if (mAllowManualConfig != mAllowManualConfigGroupBox.getValue())
			IMPrefs.SetAllowManualConfig(mAllowManualConfigGroupBox.getValue());

		int buddyIconsTemp = 0;
		// With the master box off, only bit 1 is kept from the snapshot, so 7 saves as 1;
		// otherwise the three widgets rebuild bits 4, 2 and 1.
		if (mShowBuddyIconsGroupBox.getValue() == 0)
			buddyIconsTemp = (mShowBuddyIcons & 1);
		else {
			buddyIconsTemp |= mShowBuddyIconsInBrowserGroupBox.getValue() * 4;
			buddyIconsTemp |= mShowBuddyIconsCheckBox.getValue() * 2;
			buddyIconsTemp |= mShowBuddyIconsRadioGroup.getValue();
		}
		// Compared against the snapshot after rebuilding, so toggling options back to where they
		// started leaves the preference unwritten.
		if (mShowBuddyIcons != buddyIconsTemp) {
			IMPrefs.SetShowBuddyIcons(buddyIconsTemp);
		}
		
		if (mDoTimestamps != mDoTimestampsGroupBox.getValue())
			IMPrefs.SetDoTimestamps(mDoTimestampsGroupBox.getValue());

		str = mTimestampsMinField.toString();
		if (mTimestampsMin.equals(str) == false)
			IMPrefs.SetTimestampsMin(StringUtils.toInt(str));

		str = mTimestampsMaxField.toString();
		if (mTimestampsMax.equals(str) == false)
			IMPrefs.SetTimestampsMax(StringUtils.toInt(str));

		str = mChatHistoryMaxField.toString();
		if (mChatHistoryMax.equals(str) == false)
			IMPrefs.SetChatHistoryMax(StringUtils.toInt(str) * 1024);
		
		if (mEncryptPasswords != mEncryptPasswordsGroupBox.getValue())
			IMPrefs.setEncryptPasswords(mEncryptPasswordsGroupBox.getValue());
	}
	
}
