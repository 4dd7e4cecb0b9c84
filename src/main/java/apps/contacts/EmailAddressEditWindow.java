/*
 * Edit dialog for one email entry of a contact, built on ItemEditWindow. create loads dialog
 * resource 55, whose onDecoded binds the label popup and the address field; init then fills them
 * from the record. init also disables the bottom-right button while the address field is empty.
 * Save copies the UI into the working item, then either ignores it, removes the entry or commits
 * it to the original record.
 */
package apps.contacts;

import danger.app.Listener;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.StringUtils;

public class EmailAddressEditWindow extends ItemEditWindow
{

    /** Create and return a new window. mItem is modified to reflect
        UI settings. */
    public static ItemEditWindow create(MutableContact  inContact,
								int             inItemType,
								LabelObject     inItem,
								boolean         inIsNew, 
								int				inEventType,
								Listener		inListener)
	{
	    EmailAddressEditWindow dialog = (EmailAddressEditWindow)
            (Contacts.mMe.getResources().getDialog(55, null));
		dialog.setReflowAdjustHeight(false);
		dialog.init(inContact, inItemType, inItem, inIsNew, inEventType, inListener);

		return dialog;
	}

	public void init(
		MutableContact	inContact,
        int             inItemType,
        LabelObject     inItem,
        boolean         inIsNew, 
        int				inEventType,
        Listener		inListener)
	{
		super.init(inContact, inItemType, inItem, inIsNew, inEventType, inListener);

        UpdateSimple(((ContactEmailRecord)inItem).GetLabel(),
                    ((ContactEmailRecord)inItem).mAddress);

		postLayout(mItemType, mItem);
        disableBottomRightButtonOnEmptyField(mValueField);
	}
	
    //
    // AppObject, Window, etc
    //
    
    public void onDecoded()
    {
        setReflowAdjustHeight(false);

        mLabelPopup = (PopupMenu)getDescendantWithID(2);
        mLabelPopup.setAdvanceFocusOnExit(true);
        mValueField = (TextField)getDescendantWithID(3);
        // The popup is filled with the app's generic labels and then sized to its longest item.
        addItemsToLabelPopup(mLabelPopup, Contacts.GetLabels());
        mLabelPopup.resizeToFitLongestItem();
    }

	//
	// Instance METHODS
	//

    protected LabelObject Save(int labelValue, String labelString)
    {
		ContactEmailRecord rec = (ContactEmailRecord)mItem;
        rec.SetLabel(labelString);
        rec.mAddress = mValueField.toString();

        // When nothing differs from the original, null is returned and neither the original nor
        // the contact is changed.
        if (((ContactEmailRecord)mOriginalItem).Equals(rec))
        {
            return null;
        }

		// An empty address removes the entry through HandleRemove rather than saving an empty
		// value.
		if (StringUtils.isEmpty(rec.mAddress))
		{
			HandleRemove();

            return null;
		}

		((ContactEmailRecord)mOriginalItem).Copy(rec);
        ((MutableContact)mContact).Touch();
        
        // The original record, now holding the edits, is returned after the contact is marked
        // touched.
        return mOriginalItem;
	}
};
