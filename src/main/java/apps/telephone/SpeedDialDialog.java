/*
 * Edits a single speed-dial entry, or a fixed-dialing (FDN) SIM record, in a dialog. Each static
 * create method fetches the same dialog resource from Telephone and then runs a matching init
 * variant, which sets the title, frame buttons and field text. Those variants rely on onDecoded
 * having already looked up the shortcut menu, name field and number field. On OK, receiveEvent
 * either fills a GSMADNRecord (FDN mode) or adds or updates a SpeedDialInfo, then hands the result
 * to the caller through the event given to setEditDoneEvent and hides the dialog.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.audio.Meta;
import danger.system.phone.GSMADNRecord;
import danger.ui.DialogWindow;
import danger.ui.LabeledGrid;
import danger.ui.PhoneNumberTextField;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.TextInputFilter;

public final class SpeedDialDialog extends DialogWindow implements
		Resources, SystemStrings, TelephoneEvents {
	private static final int kEventIgnore = 1;
	/**
	 * Sent by the name field when a contact is picked from type-ahead; its argument is the phone
	 * number to fill in.
	 */
	private static final int kEventTypeAheadNameSelected = 2;

	public static final SpeedDialDialog create() {
		SpeedDialDialog me = (SpeedDialDialog) Telephone.sMe.getDialog(
				331, null);
		me.init();
		return me;
	}

	public static final SpeedDialDialog create(SpeedDialInfo fi) {
		SpeedDialDialog me = (SpeedDialDialog) Telephone.sMe.getDialog(
				331, null);
		me.init(fi);
		return me;
	}

	public static final SpeedDialDialog create(CallInfo ci) {
		SpeedDialDialog me = (SpeedDialDialog) Telephone.sMe.getDialog(
				331, null);
		me.init(ci);
		return me;
	}

	public static final SpeedDialDialog create(String name, String number) {
		SpeedDialDialog me = (SpeedDialDialog) Telephone.sMe.getDialog(
				331, null);
		me.init(name, number);
		return me;
	}

	public static final SpeedDialDialog createFDN(GSMADNRecord adnRecord) {
		SpeedDialDialog me = (SpeedDialDialog) Telephone.sMe.getDialog(
				331, null);
		me.initFDN(adnRecord);
		return me;
	}

	private final void init() {
		setTitle(Telephone.sMe.getString(219));
		removeFrameButtonWithID(2);
		hideFDNHint();
	}

	private final void init(CallInfo ci) {
		setTitle(Telephone.sMe.getString(219));
		removeFrameButtonWithID(2);
		hideFDNHint();
		if (ci.mEntryLabel != null && ci.mEntryLabel.length() > 0
				&& !Telephone.isUnlabeled(ci.mEntryLabel))
			Init(ci.mEntryName + ": " + ci.mEntryLabel, ci.mPhoneNumber);
		else
			Init(ci.mEntryName, ci.mPhoneNumber);
	}

	private final void init(String name, String number) {
		setTitle(Telephone.sMe.getString(219));
		removeFrameButtonWithID(2);
		hideFDNHint();
		Init(name, number);
	}

	/**
	 * Edits an existing entry, and no title is set here. Only the voice mail entry loses frame
	 * button 2. mInfo must be assigned before layout and fillInShortCutMenu so that layout can
	 * detect the voice mail entry and the menu can list and select this entry's own slot.
	 */
	private final void init(SpeedDialInfo fi) {
		if (fi.IsVoiceMailEntry())
			removeFrameButtonWithID(2);
		hideFDNHint();
		mInfo = fi;
		layout();
		mNameField.setText(fi.mFavoriteLabel);
		mNumberField.setPhoneNumber(fi.getPhoneNumber());
		fillInShortCutMenu();
	}

	/**
	 * Called by every non-FDN init: it hides the hint view and moves the field grid up.
	 */
	private final void hideFDNHint() {
		getDescendantWithID(3).hide();
		getDescendantWithID(7).setTop(2);
		snapToChildren(0, 3, 0, 0);
	}

	/**
	 * The name and number fields are limited to the lengths the SIM record allows, and formatting
	 * is switched off so the number keeps the form typed. mFDNMode must be set before layout or
	 * Init runs so that layout takes the FDN branch. A null record means a new entry.
	 */
	private final void initFDN(GSMADNRecord adnRecord) {
		removeFrameButtonWithID(2);
		LabeledGrid grid = (LabeledGrid) getDescendantWithID(7);
		grid.showRow(1, false);
		int maxDialingNumber = GSMADNRecord.getMaxDialingNumberLength();
		int maxAlphaTag = GSMADNRecord
				.getMaxAlphaTagLength(28475);
		TextField name = (TextField) getDescendantWithID(5);
		name.attachInputFilter(GSMADNRecord.newNameFilter(maxAlphaTag));
		PhoneNumberTextField np = (PhoneNumberTextField) getDescendantWithID(6);
		np.attachInputFilter(TextInputFilter
				.newLengthFilter(maxDialingNumber));
		np.setEnablePhoneNumberFormatting(false);
		mFDNMode = true;
		mADNRecord = adnRecord;
		if (adnRecord == null) {
			setTitle(Telephone.sMe.getString(193));
			layout();
		} else {
			setTitle(Telephone.sMe.getString(203));
			Init(adnRecord.mAlphaTag, adnRecord.mDialingNumber);
		}
	}

	public final void onDecoded() {
		mShortCutMenu = (PopupMenu) getDescendantWithID(4);
		mNameField = (NameField) getDescendantWithID(5);
		mNumberField = (PhoneNumberTextField) getDescendantWithID(6);
		fillInShortCutMenu();
		mNameField.setContactSelectedEvent(new Event(this,
				kEventTypeAheadNameSelected));
		setHideOnButtonWithID(1, false);
		setHideOnButtonWithID(2, false);
	}

	/**
	 * A null name leaves the name field as it is, and a null or empty number leaves the number
	 * field untouched.
	 */
	private final void Init(String name, String number) {
		layout();
		if (name != null)
			mNameField.setText(name);
		if (number != null && number.length() > 0) {
			mNumberField.setPhoneNumber(number);
		}
	}

	/**
	 * In FDN mode the shortcut menu is disabled and the name field gets focus. For the voice mail
	 * entry only the number can be edited. Any other entry keeps every control enabled.
	 */
	private final void layout() {
		boolean VM = (mInfo != null && mInfo.IsVoiceMailEntry());
		if (mFDNMode) {
			mShortCutMenu.disable();
			setDefaultFocus(mNameField);
		} else {
			if (VM || mFDNMode) {
				mShortCutMenu.disable();
				mNameField.disable();
				setDefaultFocus(mNumberField);
			}
		}
	}

	/**
	 * Items are added only for empty slots and for mInfo's own slot, so a shortcut held by another
	 * entry cannot be chosen. When called from onDecoded, mInfo is still null. Slot 0 holds the
	 * voice mail entry and is never null, so it appears only while that entry is being edited.
	 */
	private final void fillInShortCutMenu() {
		SpeedDialInfo[] infos = SpeedDialInfo.getInfos();
		mShortCutMenu.removeAllItems();
		mShortCutMenu.setValue(0);
		for (int i = 0; i < infos.length; i++) {
			if (infos[i] == null)
				mShortCutMenu.addItem(String.valueOf(i + 1),
						1, 49 + i,
						null, this);
			else if (infos[i] == mInfo) {
				mShortCutMenu.addItem(String.valueOf(i + 1),
						1, 49 + i,
						null, this);
				// Selects the item just added, which is this entry's current shortcut. Otherwise
				// the value stays 0, the first listed free slot.
				mShortCutMenu.setValue(mShortCutMenu.itemCount() - 1);
			}
		}
	}

	public void show() {
		super.show();
		WindowController.sMe.onSecondaryWindowShow();
	}

	public void hide() {
		super.hide();
		WindowController.sMe.onSecondaryWindowHide(this);
	}

	public boolean receiveEvent(Event e) {
		switch (e.type) {
		// A null argument in the edit-done event tells its target that the entry was removed.
		case kEventDeleteConfirmed:
			// delete confirmed
			mInfo.delete();
			if (mEditDoneEvent != null) {
				mEditDoneEvent.argument = null;
				mEditDoneEvent.sendToTarget();
			}
			hide();
			return true;
		case kEventOk:
			// If both fields are empty, the dialog closes without saving. If only the name is
			// filled in, it beeps, shows an alert and stays open.
			if (mNumberField.length() == 0) {
				if (mNameField.length() == 0) {
					hide();
					return true;
				}
				Meta.play(1879048194);
				if (mFDNMode)
					Telephone.sMe.showAlert(385);
				else
					Telephone.sMe.showAlert(261);
				return true;
			}
			// In FDN mode the text is only copied into the record. The caller receives the record
			// through the edit-done event.
			if (mFDNMode) {
				if (mADNRecord == null)
					mADNRecord = new GSMADNRecord();
				mADNRecord.mAlphaTag = mNameField.toString();
				mADNRecord.mDialingNumber = mNumberField.toString();
			} else if (mInfo == null) {
				String number = mNumberField.toString();
				if (number.length() > 0) {
					String name = mNameField.toString();
					if (name.length() == 0)
						name = "";
					// The shortcut character comes from the event data of the selected menu item.
					mInfo = SpeedDialInfo.add(name, number, (char) mShortCutMenu
							.getItem(mShortCutMenu.getValue()).getEvent().data);
				}
			} else {
				// For the voice mail entry, update saves the voice mail number instead of changing
				// the table.
				mInfo.update(mNameField.toString(), mNumberField.toString(),
						(char) mShortCutMenu.getItem(mShortCutMenu.getValue())
								.getEvent().data);
			}
			if (mEditDoneEvent != null) {
				if (mFDNMode)
					mEditDoneEvent.argument = mADNRecord;
				else
					mEditDoneEvent.argument = mInfo;
				mEditDoneEvent.sendToTarget();
			}
			hide();
			return true;
		case kEventTypeAheadNameSelected:
			mNumberField.setPhoneNumber((String) e.argument);
			return true;
		case kEventDelete:
			// Unsaved entries and the voice mail entry cannot be deleted, so the dialog only
			// beeps. Otherwise a confirmation alert with this dialog as listener leads to
			// kEventDeleteConfirmed.
			if (mInfo != null && !mInfo.IsVoiceMailEntry())
				confirmDelete();
			else
				Meta.play(1879048194);
			return true;
		}

		return super.receiveEvent(e);
	}

	private final void confirmDelete() {
		Telephone.sMe.showAlert(262, this);
	}

	public void setEditDoneEvent(Event event) {
		mEditDoneEvent = event;
	}

	private Event mEditDoneEvent;

	private PopupMenu mShortCutMenu;
	private NameField mNameField;
	private PhoneNumberTextField mNumberField;
	private SpeedDialInfo mInfo;
	private GSMADNRecord mADNRecord;
	private boolean mFDNMode;
}
