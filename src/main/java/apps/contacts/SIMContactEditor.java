/*
 * A dialog that edits a SIM phone-book entry's name and number, creates a new one, or copies a
 * device contact onto the SIM. create fetches the dialog, whose child fields onDecoded must
 * already have cached, then runs initialize to pick one of three modes from the passed item. On
 * Done, receiveEvent asks hasContactChanged and calls handleSave. handleSave either writes the
 * existing record or builds a new one, then notifies mListener. In copy mode a button opens a
 * lazily built menu of the source contact's numbers, and the picked index comes back as an event.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.system.phone.GSMADNRecord;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Menu;
import danger.ui.TextField;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.format.StringFormat;

public class SIMContactEditor extends DialogWindow
    implements ContactCommands, Resources
{
    /**
     * The SIM record being edited. It is null both for a new entry and for a copy, which makes
     * handleSave create a contact instead of rewriting one.
     */
    ContactDataRecord                   mContact;
    TextField                           mNameField;
    TextField                           mPhoneNumberField;
    
    /**
     * Set only in copy mode. It is the source of the phone-number menu's entries.
     */
    ContactDataRecord                   mContactToCopy;
    Button                              mPhoneNumberButton;
    /**
     * Built on the first showPhoneNumberMenu call and reused after that, so later changes to
     * mContactToCopy's phones would not show up.
     */
    Menu                                mPhoneNumberMenu;
    
    public static SIMContactEditor create(SIMPhoneBook inPhoneBook,
        ContactDataRecord inItem, Listener inListener)
    {
        SIMContactEditor me;
        me = (SIMContactEditor)Contacts.mMe.getDialog(kDialog_SIMContactEditor, null);
        
        me.initialize(inPhoneBook, inItem, inListener);
        // Runs after initialize, so it sees the prefilled number, and before show.
        me.disableBottomRightButtonOnEmptyField(me.mPhoneNumberField);
        me.show();

        return me;
    }

    public void onDecoded()
    {
        mNameField              = (TextField)   getDescendantWithID(ID_SIM_EDITNAME_FIELD);
        mPhoneNumberField       = (TextField)   getDescendantWithID(ID_SIM_EDIT_NUMBER_FIELD);
        mPhoneNumberButton      = (Button)      getDescendantWithID(ID_SIM_PHONENUMBER_BUTTON);
    }
    
    /**
     * Relies on onDecoded having already filled mNameField, mPhoneNumberField and
     * mPhoneNumberButton.
     */
    private final void initialize(SIMPhoneBook inPhoneBook,
        ContactDataRecord inItem, Listener inListener)
    {
        mContact    = inItem;
        mListener   = inListener;
        
        String title;
        int maxLength;
        
        // The phone book supplies the length limits per item, and it is asked even when inItem is
        // null. The name gets the GSMADNRecord name filter; the number gets only a length filter.
        maxLength = inPhoneBook.getNameLengthLimit(inItem);
        mNameField.attachInputFilter(GSMADNRecord.newNameFilter(maxLength));
        
        maxLength = inPhoneBook.getPhoneNumberLengthLimit(inItem);
        mPhoneNumberField.attachInputFilter(TextInputFilter.newLengthFilter(maxLength));
        
        if (inItem != null)
        {
            // -3 is the SIM category; anything else is a device contact being copied to the SIM
            if (inItem.getCategoryID() != -3)
            {
                String  firstName       = inItem.getFirstName();
                String  lastName        = inItem.getLastName(); 

                // Picks the name shown for a device contact. For first "Ann" and last "Lee", both
                // are non-empty, so the format string combines them. With only "Lee", the title is
                // "Lee". With neither name, the company is used.
                if (!StringUtils.isEmpty(firstName) &&
                    !StringUtils.isEmpty(lastName))
                    title = StringFormat.fromRsrc(
                        kStr_FirstLastNameFormat, firstName, lastName);
                else if (!StringUtils.isEmpty(lastName))
                    title = lastName;
                else if (!StringUtils.isEmpty(firstName))
                    title = firstName;
                else
                    title = inItem.getCompany();
                
                // Switches to copy mode. The button is shown only here, and clearing mContact
                // makes Done add a new SIM contact instead of editing the device record.
                mPhoneNumberButton.show();
                mContactToCopy = inItem;
                mContact = null;
            }
            else
            {
                title = inItem.getFirstName();
            }
            
            mNameField.setText(title);
            
            // Only the first number is prefilled. The count check keeps index 0 from being read on
            // a contact with no phones.
            if (inItem.getPhoneCount() > 0)
            {
                mPhoneNumberField.setText(inItem.getPhoneNumber(0));
            }
        }
        
    }


    /**
     * Returns true for the three events handled here; any other event goes to DialogWindow.
     */
    public boolean receiveEvent(Event inEvent)
    {
        boolean result      = true;
        
        switch (inEvent.type)
        {
            case kEvent_Done:     // done
                if (hasContactChanged())
                {
                    this.handleSave();
                }
                else
                {
                    hide();
                }
                break;

            case kEvent_ShowPhoneNumberMenu:     // show phone number menu
                showPhoneNumberMenu();
                break;
                
            case kEvent_PhonePopupChanged:     // phone number picked from the menu
                handlePhonePopupChanged(inEvent.data);
                break;

            default:
                result = super.receiveEvent(inEvent);
                break;
        }
        
        return result;
    }

    /**
     * With mContact null (new or copy), the answer is always true. The untrimmed text is compared,
     * so adding only a trailing space counts as a change, and handleSave then stores the trimmed
     * value.
     */
    private final boolean hasContactChanged()
    {
        //
        // Determine whether or not any changes were actually made
        //
        if (mContact == null)
            return true;

        if (mContact.getFirstName().compareTo(
            mNameField.toString()) != 0)
                return true;

        if (mContact.getPhoneNumber(0).compareTo(
            mPhoneNumberField.toString()) != 0)
                return true;

        return false;
    }
    
    
    
    
    private final void handleSave()
    {
        ContactDataRecord   contact             = mContact;
        
        String              name                = StringUtils.trimWhitespace(mNameField.toString());
        String              number              = StringUtils.trimWhitespace(mPhoneNumberField.toString());
        
        // When both fields are empty after trimming, for example name "  " and number "", the
        // dialog closes with no record written and no event sent.
        if (!(name.length() > 0 || number.length() > 0))
        {
            hide();
            return;
        }

        //
        // Do the save
        //
        if (contact != null)
        {
            // The name goes into both the first-name and display-name fields, and the number into
            // phone slot 0. After flush, initializeCaches refreshes the record's cached values
            // before the listener receives it.
            ContactDataRecordWriter     writer = new ContactDataRecordWriter(contact);
            
            writer.setFirstName(name);
            writer.setDisplayNameFirst(name);
            writer.setPhoneNumber(0, number);
            writer.flush();
            mContact.initializeCaches();

            // contact changed
            mListener.sendEvent(kEvent_Save, 0, 0, contact);
        }
        else
        {
            contact = SIMPhoneBook.makeContact(name, number);
            
            // A new contact has been created, so
            // send off an event to the main window
            mListener.sendEvent(kEvent_Add, 0, 0, contact);
        }
        
        hide();
    }
    
    private final void makePhoneNumberMenu()
    {
        // The menu position is relative to the screen, but our window is not fullscreen
        getFrame();
        Menu    menu    = new Menu("");
        
        menu.setWindow(this);
        // Adds the window's screen origin to the button's offset inside the window. For a window
        // left of 20 and a button left of 100, the menu x is 120.
        menu.setPosition(getLeft() + mPhoneNumberButton.getLeft(), getTop() + mPhoneNumberButton.getTop());
        
        int     phoneCount, i;
        
        // Adds one item per phone of mContactToCopy. Each item's data is its index i, which
        // returns as inEvent.data with kEvent_PhonePopupChanged.
        phoneCount = mContactToCopy.getPhoneCount();
        
        for (i = 0; i < phoneCount; i++)
        {
            String  itemText;
            
            // The item text is the translated phone label, a space, then the number.
            itemText = TranslationMap.getTranslation(TranslationMap.sLabels, mContactToCopy.getPhoneLabel(i));
            itemText = new StringBuffer().append(itemText).append(' ').append(mContactToCopy.getPhoneNumber(i)).toString();
            menu.addItem(itemText,
                kEvent_PhonePopupChanged, i, null, this);
        }

        mPhoneNumberMenu = menu;
    }
    
    private final void showPhoneNumberMenu()
    {
        if (mPhoneNumberMenu == null)
        {
            makePhoneNumberMenu();
        }
        
        mPhoneNumberMenu.enterMenu();
    }
    
    /**
     * inWhichPopup is the index given to addItem, so it selects the same phone in mContactToCopy.
     * The focus change happens without a transition.
     */
    private final void handlePhonePopupChanged(int inWhichPopup)
    {
        mPhoneNumberField.setText(mContactToCopy.getPhoneNumber(inWhichPopup));
        setFocusedChild(mPhoneNumberField, false);   // set focus without transition
    }
}
