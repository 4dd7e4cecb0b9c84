/*
 * Dialog for editing one street-address item of a contact, with a label popup and street, city,
 * state, zip and country fields. create loads the dialog layout, whose decoding runs onDecoded to
 * find the widgets and build the popup. init then copies the address item into those fields, so it
 * must run after decoding. One shared text watcher enables or disables the Done button as the
 * fields change. Save writes the fields into the working item and copies it onto the original only
 * when something differs.
 */
package apps.contacts;

import danger.app.Listener;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.ui.Button;
import danger.ui.EditText;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.StringUtils;

import java.util.Vector;

/**
 A specialized dialog for editing street address records
 <p>
 */
public class AddressEditWindow extends ItemEditWindow {

   EditText mStreetField;
   TextField mCityField;
   TextField mStateField;
   TextField mZipField;
   TextField mCountryField;
   /**
    * One watcher instance, created lazily, is shared by all five fields.
    */
   private TextChangedHandler mTextChangedHandler;
   private Button mDoneButton;

   public static ItemEditWindow create(MutableContact inContact,int inItemType,LabelObject inItem,boolean inIsNew,int inEventType,Listener inListener) {
      AddressEditWindow theDialog = (AddressEditWindow)Contacts.mMe.getResources().getDialog(112,null);
      theDialog.setReflowAdjustHeight(false);
      theDialog.init(inContact, inItemType, inItem, inIsNew, inEventType, inListener);
      return(theDialog);
   }

   public void init(MutableContact inContact,int inItemType,LabelObject inItem,boolean inIsNew,int inEventType,Listener inListener) {
      super.init(inContact, inItemType, inItem, inIsNew, inEventType, inListener);
      // UpdateStreetAddress reads mItem and mIsNew, so it runs only after super.init has taken the
      // passed item.
      UpdateStreetAddress();
      postLayout(mItemType, mItem);
   }

   // ======================================================================
   /**
    Called when the Window's layout has been loaded and the objects
    are instantiated.  It's the responsibility of a subclass to actually
    initialize the internal representation of the object to reflect the
    layout.
    <p>
    Specifically, mLabelPopup must be set here.
    <p> */
   public void onDecoded() {
      // The Done button is looked up before the watchers are attached below, because their
      // callback enables or disables it.
      mDoneButton = (Button)getDescendantWithID(2);
      setReflowAdjustHeight(false);
      LayoutStreetAddress(Contacts.GetLabels());
   }

   // ======================================================================
   final void LayoutStreetAddress(Vector inItems) {
      MenuItem mi;
      mLabelPopup = (PopupMenu)getControlWithID(3);
      mLabelPopup.setAdvanceFocusOnExit(true);
      // ** build the popup from the label list, with the unlabeled entry first
      mi = new MenuItem(TranslationMap.getTranslation(TranslationMap.sLabels, Contacts.kStrUnlabeled), kEvent_LabelPopup, 0, null, this);
      mi.setUserData(Contacts.kStrUnlabeled);
      mLabelPopup.addItem(mi);
      int itemCount = inItems.size();
      for (int i=0; i<itemCount; i++) {
         IDString item1 = (IDString)inItems.elementAt(i);
         // Skips the list's unlabeled entry because it was already added first with ID 0, so it
         // appears only once.
         if (item1.mString.compareTo(Contacts.kStrUnlabeled)!=0) {
            mi = new MenuItem(TranslationMap.getTranslation(TranslationMap.sLabels, item1.mString), kEvent_LabelPopup, item1.mID, null, this);
            mi.setUserData(item1.mString);
            mLabelPopup.addItem(mi);
         }
      }
      mStreetField = (EditText)getControlWithID(4);
      mCityField = (TextField)getControlWithID(5);
      mStateField = (TextField)getControlWithID(8);
      mZipField = (TextField)getControlWithID(9);
      mCountryField = (TextField)getControlWithID(11);
      // Street gets the initial focus, and every field gets the same watcher so any edit rechecks
      // the Done button.
      setFocusedChild(mStreetField);
      setTextChangedHandler(mStreetField);
      setTextChangedHandler(mCityField);
      setTextChangedHandler(mStateField);
      setTextChangedHandler(mZipField);
      setTextChangedHandler(mCountryField);
   }

   private final void setTextChangedHandler(EditText field) {
      if (mTextChangedHandler == null) {
         mTextChangedHandler = new TextChangedHandler();
      }
      field.setSpan(mTextChangedHandler, 0, field.length(), 2);
   }

   private final void enableDoneButton() {
      // Done is disabled only while all five fields are blank after trimming whitespace; a city of
      // "  " counts as blank, but " x" enables the button.
      if (!(fieldHasText(mStreetField) || fieldHasText(mCityField) || fieldHasText(mStateField) || fieldHasText(mZipField) || fieldHasText(mCountryField))) {
         mDoneButton.disable();
      } else {
         mDoneButton.enable();
      }
   }

   private final boolean fieldHasText(EditText field) {
      String value = field.toString();
      value = StringUtils.trimWhitespace(value);
      if (StringUtils.isEmpty(value)) {
         return(false);
      }
      return(true);
   }

   // ======================================================================
   /**
    Moves the address record's data into the dialog's fields */
   final void UpdateStreetAddress() {
      ContactAddressRecord theRec = (ContactAddressRecord)mItem;
      // ** label
      if (mLabelPopup != null) {
         int itemCount = mLabelPopup.itemCount();
         String theLabel = theRec.GetLabel();
         if (theLabel != null) {
            // ** attempt to map to value
            int i=0;
            // Selects the popup entry whose stored label string equals the record's label.
            for(;i<itemCount;i++) {
               if (theLabel.equals((String)mLabelPopup.getItem(i).getUserData())) {
                  mLabelPopup.setValue(i);
                  break;
               }
            }
            // When nothing matched, i equals itemCount; for an existing item the unknown label is
            // appended at exactly that index and selected, while a new item leaves the selection
            // untouched.
            if ((i==itemCount)&&(!mIsNew)) {
               // ** we have a string that doesn't map... add it
               MenuItem mi = new MenuItem(TranslationMap.getTranslation(TranslationMap.sLabels, theLabel), kEvent_LabelPopup, 0, null, this);
               mi.setUserData(theLabel);
               mLabelPopup.addItem(mi);
               mLabelPopup.setValue(i);
            }
         }
      }
      // A null part leaves its field unchanged rather than clearing it.
      String theValue = theRec.mStreet;
      if (theValue != null) {
         mStreetField.setText(theValue);
      }
      theValue = theRec.mCity;
      if (theValue != null) {
         mCityField.setText(theValue);
      }
      theValue = theRec.mState;
      if (theValue != null) {
         mStateField.setText(theValue);
      }
      theValue = theRec.mZip;
      if (theValue != null) {
         mZipField.setText(theValue);
      }
      theValue = theRec.mCountry;
      if (theValue != null) {
         mCountryField.setText(theValue);
      }
   }

   /**
    * Copies the label and all five fields into the working item and compares it with the original.
    * On a difference the original is overwritten, the contact is marked touched and the original
    * is returned; null means nothing changed.
    */
   protected LabelObject Save(int labelValue,String labelString) {
      ContactAddressRecord theRec = (ContactAddressRecord)mItem;
      theRec.SetLabel(labelString);
      theRec.mStreet = mStreetField.toString();
      theRec.mCity = mCityField.toString();
      theRec.mState = mStateField.toString();
      theRec.mZip = mZipField.toString();
      theRec.mCountry = mCountryField.toString();
      // ** don't bother if no change
      if (!(((ContactAddressRecord)mOriginalItem).Equals(theRec))) {
         ((ContactAddressRecord)mOriginalItem).Copy(theRec);
         mContact.Touch();
         return(mOriginalItem);
      } else {
         return(null);
      }
   }

   // ======================================================================
   private class TextChangedHandler implements TextWatcherSpan {

      public void textWillChange(Spanned text, int offset, int len) {
      }

      /**
       * Runs on every change to any watched field, so the Done state tracks the text as it is
       * typed.
       */
      public void textChanged(Spanned text, int offset, int before, int after) {
         enableDoneButton();
      }

      public void afterTextChanged(Spanned text) {
      }
   }
}
