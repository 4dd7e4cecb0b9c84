/*
 * Edit dialog for one IM account entry of a contact, built on ItemEditWindow. create loads dialog
 * resource 138, whose onDecoded binds the service popup and the account field; init then fills
 * them from the record. Save mirrors the email dialog: an unchanged entry is ignored, an empty one
 * is removed, and any other is copied into the original.
 */
package apps.contacts;

import danger.app.Listener;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.StringUtils;

public class IMEditWindow extends ItemEditWindow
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
	    IMEditWindow dialog = (IMEditWindow)
            (Contacts.mMe.getResources().getDialog(138, null));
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

        UpdateSimple(((ContactIMRecord)inItem).GetLabel(),
                    ((ContactIMRecord)inItem).mIMAccount);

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
        // The popup lists IM services instead of the generic labels that the email dialog uses.
        addItemsToLabelPopup(mLabelPopup, Contacts.GetIMServices());
        mLabelPopup.resizeToFitLongestItem();
    }

	//
	// Instance METHODS
	//

    protected LabelObject Save(int labelValue, String labelString)
    {
		ContactIMRecord rec = (ContactIMRecord)mItem;
        rec.SetLabel(labelString);
		rec.mIMAccount = mValueField.toString();

        // An unchanged entry returns null and leaves the contact untouched.
        if (((ContactIMRecord)mOriginalItem).Equals(rec))
        {
            return null;
        }

		// An empty account name removes the entry instead of saving it.
		if (StringUtils.isEmpty(rec.mIMAccount))
		{
			HandleRemove();

            return null;
		}

		((ContactIMRecord)mOriginalItem).Copy(rec);
        ((MutableContact)mContact).Touch();
        
        // The original record now holds the edits and is returned once the contact is marked
        // touched.
        return mOriginalItem;
	}
};
