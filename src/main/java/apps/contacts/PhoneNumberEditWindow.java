/*
 * Edits one phone entry of a contact, covering its label, number and ring tone, on a dialog loaded
 * from resources. onDecoded binds the dialog's widgets by ID, and init then fills them from the
 * record through UpdatePhone. Save writes the widget values into the working record mItem,
 * compares it with mOriginalItem, and then either reports no change, removes the entry, or copies
 * the edit back into the original.
 */
package apps.contacts;

import danger.app.Listener;
import danger.ui.PhoneNumberTextField;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.util.StringUtils;

//
// *** PhoneNumberEditWindow ***
//	Edits a phone number item: label, number and ring tone
// 
public class PhoneNumberEditWindow	extends ItemEditWindow
{
	PhoneNumberTextField	mPhoneNumberField;
	RingTonePicker			mRingPicker;

	public static ItemEditWindow create(
		MutableContact		inContact,
		int					inItemType,
		LabelObject			inItem,
		boolean				inIsNew,
		int					inEventType,
		Listener			inListener)
	{
		// The dialog resource must decode as a PhoneNumberEditWindow, or this cast fails.
		PhoneNumberEditWindow		editWindow = (PhoneNumberEditWindow)Contacts.mMe.getResources().getDialog(128, null);
		editWindow.setReflowAdjustHeight(false);
		editWindow.init(inContact, inItemType, inItem, inIsNew, inEventType, inListener);

		return editWindow;
	}

	public void init(
		MutableContact		inContact,
		int					inItemType,
		LabelObject			inItem,
		boolean				inIsNew,
		int					inEventType,
		Listener			inListener)
	{
		super.init(inContact, inItemType, inItem, inIsNew, inEventType, inListener);

		// Reads mPhoneNumberField and mRingPicker, so it depends on onDecoded having bound them
		// already.
		UpdatePhone(((ContactPhoneRecord)inItem).GetLabel(), ((ContactPhoneRecord)inItem).mPhoneNumber);
		postLayout(mItemType, mItem);

		// mValueField is the phone number field, so the bottom-right button follows whether the
		// number is empty.
		disableBottomRightButtonOnEmptyField(mValueField);
	}

	public void onDecoded()
	{
		setReflowAdjustHeight(false);
		mPhoneNumberField = (PhoneNumberTextField)getDescendantWithID(3);
		mRingPicker = (RingTonePicker)getDescendantWithID(5);

		// Aliasing the number field as mValueField lets base-class logic and Save treat the number
		// as the item's value.
		mValueField = mPhoneNumberField;
		mLabelPopup = (PopupMenu)getDescendantWithID(2);
		
		mLabelPopup.setAdvanceFocusOnExit(true);
		mRingPicker.setGroupFilter(265);
 
 		addItemsToLabelPopup(mLabelPopup, Contacts.GetLabels());
 	}
 	
	final void UpdatePhone(String inLabel, String inValue)
	{
		UpdateLabel(inLabel);
		// A null number leaves the field's current text alone, but the ring tone is always reset
		// from mItem.
		if (inValue != null)
			mPhoneNumberField.setPhoneNumber(inValue);
		
		ContactPhoneRecord	cpr = (ContactPhoneRecord)mItem;
		mRingPicker.setRingTone(cpr.mPhoneRingTone);
	}

	/**
	 * Returns null when nothing is committed: either the edit matches the original, or an empty
	 * number removes the item through HandleRemove. Otherwise it returns the updated original
	 * after marking the contact touched.
	 */
	protected LabelObject Save(
		int						labelValue,
		String					labelString)
	{
		ContactPhoneRecord		rec = (ContactPhoneRecord)mItem;
	
		rec.SetLabel(labelString);
		rec.mPhoneNumber = mValueField.toString();
		rec.mPhoneRingTone = mRingPicker.getRingTone();
	
		// The compare must happen before Copy, because after the copy the two records would always
		// match.
		if (((ContactPhoneRecord) mOriginalItem).Equals(rec))
			return null;
		else if (StringUtils.isEmpty(rec.mPhoneNumber))
		{
			HandleRemove();
			return null;
		}
	
		((ContactPhoneRecord) mOriginalItem).Copy(rec);
		mContact.Touch();
	
		return mOriginalItem;
	} 	
}
