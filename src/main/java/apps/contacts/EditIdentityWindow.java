/*
 * Dialog that edits a contact's first, middle, last and nick names and its icon choice. create
 * loads dialog resource 127, whose onDecoded binds the fields; setContact then copies the contact
 * into those fields and fills the icon picker. On Done, UpdateContact writes the fields and the
 * icon choice back, marks the contact touched and refreshes the owning card window. Icon values
 * follow one encoding: 0 is the default icon, -1 is a custom photo, and a gallery icon is stored
 * as its index plus one.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.IconGallery;
import danger.ui.TextField;

import java.io.IOException;

public class EditIdentityWindow extends DialogWindow implements ContactCommands, Resources, ResourceIDs
{
	public static EditIdentityWindow create(CardWindow inCardWindow, MutableContact inContact)
	{
		EditIdentityWindow window = (EditIdentityWindow) (Contacts.mMe.getResources().getDialog(127));
		window.mCardWindow = inCardWindow;
		// setContact needs the text fields that onDecoded bound while the dialog was being loaded.
		window.setContact(inContact);
		return window;
	}

	public void onDecoded()
	{
		mIconPicker = (IdentityIconPicker)getDescendantWithID(1);
		mIconPicker.setPhotoPickerIconAndTitle(Contacts.mMe.getBitmap(-1005), Contacts.GetAppString(130));
		mFirstNameField = (TextField) getDescendantWithID(2);
		mMiddleNameField = (TextField) getDescendantWithID (3);
		mLastNameField = (TextField) getDescendantWithID(5);
		mNickNameField = (TextField) getDescendantWithID(7);
	}
		
	public void setContact(MutableContact inContact )
	{
	    mContact = inContact;
	    
	    mFirstNameField.setText(mContact.getFirstName());
	    mMiddleNameField.setText(mContact.getMiddleName());
	    mLastNameField.setText(mContact.getLastName());
	    mNickNameField.setText(mContact.getNickName());

		updateIconPicker();

   		invalidate();
	}

	final void UpdateContact()
	{
		mContact.mFirstName = mFirstNameField.toString();
		mContact.mLastName = mLastNameField.toString();
		
		String s = mMiddleNameField.toString();
		// An empty middle name or nickname is stored as null, while first and last names keep
		// whatever text was entered.
		mContact.mMiddleName = (s.length() > 0)? s: null;
		s = mNickNameField.toString();
		mContact.mNickName = (s.length() > 0)? s: null;

		int value = mIconPicker.getValue();
		if (value == mIconPicker.getDefaultIconIndex())
		{
			mContact.mIcon = 0; //default
			mContact.mCustomIcon = null;	//this may clobber existing
		}
		else if (value == mIconPicker.getPhotoIconIndex())
		{
			mContact.mIcon = -1;	//custom
			
			// If the photo is selected but unchanged, the existing custom icon bytes are kept.
			if (mIconPicker.photoChanged())
			{
				// A new photo is scaled to 64x64 and stored as JPEG bytes; if scaling returns
				// null, the custom icon is cleared.
				Bitmap icon = mIconPicker.getScaledPhoto(64, 64);
	
				if (icon != null)
				{
					mContact.mCustomIcon = Contacts.convertToJPEG(icon);
				}
				else
				{
					mContact.mCustomIcon = null;
				}
			}
		}
		else
		{
	
			mContact.mCustomIcon = null;	//this may clobber existing
			
			mContact.mIcon = mIconPicker.getNormalIconIndex();
			
			// Gallery indexes are shifted up by one so that 0 stays the default: gallery index 0
			// is stored as 1. Negative indexes are left as they are.
			if (mContact.mIcon >= 0)
			{
				++(mContact.mIcon);
			}
		}	
			
		mContact.Touch();

  		mCardWindow.UpdateIdentityDisplay();
		
		mCardWindow.invalidate();
	}

	final void updateIconPicker()
	{
	    Bitmap b = null;
	    
		// A photo is decoded only when the icon is marked custom and bytes exist; a decode failure
		// falls back to no photo.
		if (mContact.mIcon == -1 && mContact.mCustomIcon != null)
		{
			try
			{
				b = Bitmap.newFromJPEGData(mContact.mCustomIcon);
			}
			catch (IOException exception)
			{
				b = null;
			}
		}
	
		if (b != null)
		{
			mIconPicker.addPhotoIcon(Contacts.CreateIconFromPhoto(b, 32));
			mIconPicker.setHasCustomIcon(true);
		}
		else
		{
			mIconPicker.setHasCustomIcon(false);
		}
		
		mIconPicker.addPhotoPickerIcon();
		mIconPicker.addDefaultIcon(IconGallery.getGenericContactIcon(1));
	
		if (b == null)
		{
			mIconPicker.setValue(mIconPicker.getDefaultIconIndex());
		}
	
		int count = Contacts.GetIconCount();
		
		for (int i = 0; i < count; ++i)
		{
			mIconPicker.addIcon(Contacts.GetIcon(i));
		}
	
		// Without a photo, the picker selects position mIcon + 1; for example, a stored 3 selects
		// position 4.
		if (b == null)
		{
			mIconPicker.setValue(mContact.mIcon + 1);
		}
		else
		{
			mIconPicker.setValue(mIconPicker.getPhotoIconIndex());
		}
	}

	//
	// 	EVENTS
	//
	
	public final boolean receiveEvent (Event inEvent)
	{
		boolean result = false;

		switch (inEvent.type)
		{
			// Done saves the edits into the contact and consumes the event without passing it to
			// the superclass.
			case kEvent_Done:
				UpdateContact();
				result = true;
				break;
	
			default:
				result = super.receiveEvent(inEvent);
				break;
		}

		return (result);
	}

	//
	// DATA
	//
	
	static final int LEFT_MARGIN = 38; 
	MutableContact mContact;
   	CardWindow mCardWindow;

    /** local pointer to the TextField object that we edit
        the first name of the contact in */
    TextField mFirstNameField;

    /** local pointer to the TextField object that we edit
        the middle name of the contact in */
    TextField mMiddleNameField;
   
    /** local pointer to the TextField object that we edit
        the last name of the contact in */
    TextField mLastNameField;
    
    /** local pointer to the TextField object that we edit
        the nick name of the contact in */
    TextField mNickNameField;
	
    int mCustomIconID;
    
    IdentityIconPicker mIconPicker;
    boolean mIconChanged;
	
}
