/*
 * Edits one URL entry of a contact in a dialog loaded from resource 57. onDecoded binds the label
 * popup and the text field, init fills them from the item, and Save writes the edits back into the
 * original record.
 */
package apps.contacts;

import danger.app.Listener;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.StringUtils;

public class URLEditWindow extends ItemEditWindow
{
	public static ItemEditWindow create(MutableContact inContact, int inItemType, 
			LabelObject inItem, boolean inIsNew, int inEventType, Listener inListener)
	{
		URLEditWindow dialog = (URLEditWindow) Contacts.mMe.getResources().getDialog(
			57, null);
		dialog.setReflowAdjustHeight(false);
		dialog.init(inContact, inItemType, inItem, inIsNew, inEventType, inListener);
		return dialog;
	}


	public void init(MutableContact inContact, int inItemType, 
			LabelObject inItem, boolean inIsNew, int inEventType, Listener inListener)
	{
		super.init(inContact, inItemType, inItem, inIsNew, inEventType, inListener);
    		UpdateSimple(((ContactURLRecord) inItem).GetLabel(), ((ContactURLRecord) inItem).mURL);
		postLayout(mItemType, mItem);
		disableBottomRightButtonOnEmptyField(mValueField);
	}

	public void onDecoded() 
	{
		setReflowAdjustHeight(false);
		
		mLabelPopup = (PopupMenu) getDescendantWithID(2);
		mLabelPopup.setAdvanceFocusOnExit(true);
		
		mValueField = (TextField) getDescendantWithID(3);
		
		addItemsToLabelPopup(mLabelPopup, Contacts.GetLabels());
		
		mLabelPopup.resizeToFitLongestItem();
	}

	/**
	 * Returns null when nothing changed, or when the URL was cleared, in which case HandleRemove
	 * is called first. Otherwise the edits are copied into mOriginalItem, the contact is touched,
	 * and that original record is returned.
	 */
	protected LabelObject Save(int labelValue, String labelString)
	{
		ContactURLRecord rec = (ContactURLRecord) mItem;
		rec.SetLabel(labelString);
		rec.mURL = mValueField.toString();

		if (((ContactURLRecord) mOriginalItem).Equals(rec))
			return null;
		
		if (StringUtils.isEmpty(rec.mURL))
		{
			HandleRemove();
			return null;
		}
		
		((ContactURLRecord) mOriginalItem).Copy(rec);
		mContact.Touch();
		return mOriginalItem;
	}
}
