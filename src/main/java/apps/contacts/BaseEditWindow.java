/*
 * Dialog for editing a contact's company, job title and birth date, plus a flag for adding the
 * birthday to the calendar. create loads the dialog, whose onDecoded finds the widgets, then calls
 * setContact to fill them, so setContact depends on decoding being done. The birth-date checkbox
 * decides whether the date editor, picker and calendar box are enabled, and typing or picking a
 * date checks it. On Done, UpdateContact writes the fields back and refreshes the owning card
 * window.
 */
package apps.contacts;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.CheckBox;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.DialogWindow;
import danger.ui.TextField;

/**
 An editor to display and modify personal information.
 <p>
 */
public class BaseEditWindow extends DialogWindow implements ContactCommands, Resources {

   // ======================================================================
   // data
   // ======================================================================
   MutableContact mContact;
   CardWindow mCardWindow;
   TextField mCompanyField;
   TextField mJobTitleField;
   DateTimeEditor mDateEditor;
   DatePicker mDatePicker;
   CheckBox mBirthCalendar;
   CheckBox mDateCheckBox;

   // ======================================================================
   public static BaseEditWindow create(CardWindow inCardWindow,MutableContact inContact) {
      BaseEditWindow theWindow = (BaseEditWindow)Contacts.mMe.getResources().getDialog(37);
      theWindow.mCardWindow = inCardWindow;
      theWindow.setContact(inContact);
      return(theWindow);
   }

   // ======================================================================
   public void onDecoded() {
      mCompanyField = (TextField)getDescendantWithID(2);
      mJobTitleField = (TextField)getDescendantWithID(1);
      mDateCheckBox = (CheckBox)getDescendantWithID(3);
      mDateEditor = (DateTimeEditor)getDescendantWithID(5);
      Date d = new Date();
      // The editor starts at time 0 until setContact supplies the contact's date.
      d.setTime(0);
      mDateEditor.setDate(d);
      mDatePicker = (DatePicker)getDescendantWithID(7);
      mBirthCalendar = (CheckBox)getDescendantWithID(6);
      if (!Contacts.mMe.getShowBirthCalendar()) {
         // With the preference off the checkbox is removed from the window, but the field still
         // holds it, so later setValue and enable calls still run on it.
         removeChild(mBirthCalendar);
      }
   }

   // ======================================================================
   /**
    Loads the contact's personal information into the dialog's fields. */
   public void setContact(MutableContact inContact) {
      mContact = inContact;
      mCompanyField.setText(mContact.getCompany());
      mJobTitleField.setText(mContact.getTitle());
      mDateCheckBox.setValue(mContact.HasBirthDate() ? 1 : 0);
      mDateCheckBox.invalidate();
      mDateEditor.setDate(mContact.BirthDate());
      mBirthCalendar.setValue((inContact.addBirthdayToCalendar())? 1 : 0);
      // The date widgets are enabled only while the checkbox is set, the same rule the
      // kEvent_BornSelect case applies.
      if (mDateCheckBox.getValue() == 0) {
         mDateEditor.disable();
         mDatePicker.disable();
         mBirthCalendar.disable();
      } else {
         mDateEditor.enable();
         mDatePicker.enable();
         mBirthCalendar.enable();
      }
   }

   final void UpdateDateDisplay(Date inDate) {
      try {
         // Year, day and month are copied into the editor's own date object, which is then pushed
         // to both editor and picker so they show the same day. A NullPointerException, such as
         // from a null inDate, is only printed.
         Date d = mDateEditor.getDate();
         d.setYear(inDate.getYear());
         d.setDay(inDate.getDay());
         d.setMonth(inDate.getMonth());
         mDateEditor.setDate(d);
         mDatePicker.setDate(d);
      } catch (NullPointerException e) {
         e.printStackTrace();
      }
   }

   final void UpdateContact() {
      String theValue = mCompanyField.toString();
      // Empty text is stored as null rather than as an empty string.
      if (theValue.length() > 0) {
         mContact.mCompany = theValue;
      } else {
         mContact.mCompany = null;
      }
      theValue = mJobTitleField.toString();
      if (theValue.length() > 0) {
         mContact.mTitle = theValue;
      } else {
         mContact.mTitle = null;
      }
      Date theDate = mDateEditor.getDate();
      // Unchecked means no birth date: all three parts become 0 and the calendar flag is cleared
      // whatever its checkbox says.
      if (mDateCheckBox.getValue() != 0) {
         mContact.mBirthYear = theDate.getYear();
         mContact.mBirthMonth = theDate.getMonth();
         mContact.mBirthDate = theDate.getDay();
         mContact.addBirthdayToCalendar(mBirthCalendar.getValue() != 0);
      } else {
         mContact.mBirthYear = 0;
         mContact.mBirthMonth = 0;
         mContact.mBirthDate = 0;
         mContact.addBirthdayToCalendar(false);
      }
      // The contact is marked touched, then the card window redraws its personal info from it.
      mContact.Touch();
      mCardWindow.UpdatePersonalInfoDisplay();
      mCardWindow.invalidate();
   }

   // ======================================================================
   public final boolean receiveEvent(Event e) {
      switch (e.type) {
      case kEvent_Done:
         UpdateContact();
         return(true);
      case kEvent_BornSelect:
         if (mDateCheckBox.getValue()==0) {
            mDateEditor.disable();
            mDatePicker.disable();
            mBirthCalendar.disable();
         } else {
            mDateEditor.enable();
            mDatePicker.enable();
            mBirthCalendar.enable();
         }
         return(true);
      case kEvent_EditDate:
         UpdateDateDisplay(mDateEditor.getDate());
         // Editing or picking a date means the contact now has one, so the checkbox is set.
         mDateCheckBox.setValue(1);
         mDateCheckBox.invalidate();
         return(true);
      case kEvent_PickDate:
         UpdateDateDisplay((Date)e.argument);
         mDateCheckBox.setValue(1);
         mDateCheckBox.invalidate();
         return(true);
      default:
         return(super.receiveEvent(e));
      }
   }

}
