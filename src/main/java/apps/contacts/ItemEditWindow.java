/*
 * Dialog for editing one labeled contact entry (a phone number, email address, IM account, URL or
 * street address), chosen by item type. create picks a type-specific subclass. init stores the
 * contact, the item and the reply target, then sizes the window. postLayout points mItem at a copy
 * of the item that carries the popup's label. When the user finishes, HandleDone saves through
 * Save and, if anything changed, sends the listener an event of mEventType carrying the saved
 * item; HandleRemove sends the same event type with a null argument, and HandleDone skips saving
 * for calling-card contacts.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.DialogWindow;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.TextField;

import java.util.Vector;

class ItemEditWindow extends DialogWindow implements Resources, ContactCommands
    {
    static final int kNotify_Default = 0;
    static final int kNotify_Custom  = 1;

    /**
     * Item type codes; create, init, postLayout, getLabelString and Save all branch on them.
     */
    static final int kItem_PhoneNumber = 0;
    static final int kItem_EMail = 1;
    static final int kItem_IMAccount = 2;
    static final int kItem_URL = 3;
    static final int kItem_StreetAddress = 4;

    MutableContact mContact;
    int mItemType;

    /**
     * Working copy edited by the dialog; init sets it to the passed item and postLayout replaces
     * it with a copy.
     */
    LabelObject mItem;
    /**
     * Item as passed in; Save copies changes back into this object, so the caller's object is the
     * one updated.
     */
    LabelObject mOriginalItem;
    /**
     * True when editing a new item; it stops UpdateLabel from adding an entry for an unknown
     * label.
     */
    boolean mIsNew;
    PopupMenu mLabelPopup;
    TextField mValueField;

    /**
     * Target of the Done and Remove notifications, which are sent with event type mEventType.
     */
    Listener mListener;
    int mEventType;

    /**
     * Dispatches on item type to a subclass factory; any type outside the five known codes gets a
     * plain ItemEditWindow.
     */
    public static ItemEditWindow create( MutableContact inContact, int inItemType, LabelObject inItem, boolean inIsNew, int inEventType, Listener inListener )
        {
        if ( inItemType == kItem_StreetAddress )        
            return AddressEditWindow.create( inContact, inItemType, inItem, inIsNew, inEventType, inListener );
        if ( inItemType == kItem_PhoneNumber )        
            return PhoneNumberEditWindow.create( inContact, inItemType, inItem, inIsNew, inEventType, inListener );
        if ( inItemType == kItem_EMail )        
            return EmailAddressEditWindow.create( inContact, inItemType, inItem, inIsNew, inEventType, inListener );
        if ( inItemType == kItem_URL )        
            return URLEditWindow.create( inContact, inItemType, inItem, inIsNew, inEventType, inListener );
        if ( inItemType == kItem_IMAccount )        
            return IMEditWindow.create( inContact, inItemType, inItem, inIsNew, inEventType, inListener );
        return new ItemEditWindow( inContact, inItemType, inItem, inIsNew, inEventType, inListener );
        }

    public void init( MutableContact inContact, int inItemType, LabelObject inItem, boolean inIsNew, int inEventType, Listener inListener )
        {
        // For calling-card contacts, and for new items of any of the five item types, the frame
        // button with ID 1 is removed.
        if ( inContact.IsCallingCard() || inIsNew )
            {        
            if ( inItemType == kItem_IMAccount )            
                removeFrameButtonWithID( 1 );                         
            else if ( inItemType == kItem_StreetAddress )
                removeFrameButtonWithID( 1 );
            else if ( inItemType == kItem_PhoneNumber )
                removeFrameButtonWithID( 1 );
            else if ( inItemType == kItem_EMail )
                removeFrameButtonWithID( 1 );
            else if ( inItemType == kItem_URL )
                removeFrameButtonWithID( 1 );
            }
        mIsNew = inIsNew;
        // These sizes apply only to types other than phone, email and URL: addresses take just the
        // width, while IM accounts and unknown types take both.
        int viewWidth = 240;
        int viewHeight = 90;
        mEventType = inEventType;
        mListener = inListener;
        mContact = inContact;
        mItemType = inItemType;
        // Both fields start as the same object; postLayout later separates them so Save has
        // something to compare against.
        mOriginalItem = inItem;
        mItem = inItem;
        if ( inItemType == kItem_PhoneNumber || inItemType == kItem_EMail || inItemType == kItem_URL )
            {                
            // Keep the default size.
            }
        else if ( inItemType == kItem_StreetAddress )
            setWidth(viewWidth);
        else
            setSize(viewWidth, viewHeight);
        }
        
    /**
     * Must run after mLabelPopup is built. It sets the passed record's own label from the popup's
     * current choice, then makes mItem a copy, so edits stay off the original until Save compares
     * them. IM records take their label from the IM service list instead of the label list.
     */
    final void postLayout( int inItemType, LabelObject inItem )
        {
        int labelValue = mLabelPopup.getValue();
        String labelString = getLabelString( labelValue );
        
        switch ( inItemType )
            {
            case kItem_PhoneNumber : 
                {
                ContactPhoneRecord rec = (ContactPhoneRecord)inItem;
                rec.SetLabel( labelString );
                mItem = new ContactPhoneRecord( rec );
                break;
                }
            case kItem_EMail :
                {
                ContactEmailRecord rec = (ContactEmailRecord)inItem;
                rec.SetLabel( labelString );
                mItem = new ContactEmailRecord( rec );
                break;
                }
            case kItem_IMAccount :
                {                        
                labelString = getIMLabelString( labelValue );
                ContactIMRecord rec = (ContactIMRecord)inItem;
                rec.SetLabel( labelString );
                mItem = new ContactIMRecord( rec );
                break;
                }                
            case kItem_URL :
                {                
                ContactURLRecord rec = (ContactURLRecord)inItem;
                rec.SetLabel( labelString );
                mItem = new ContactURLRecord( rec );
                break;
                }                
            case kItem_StreetAddress :
                {
                ContactAddressRecord rec = (ContactAddressRecord)inItem;
                rec.SetLabel( labelString );
                mItem = new ContactAddressRecord( rec );
                break;                        
                }
            }
        }

    /**
     * Unlabeled always comes first with ID 0, and the loop skips it so it appears only once. Each
     * entry's user data holds the untranslated label, which UpdateLabel and getLabelString match
     * on, while the menu shows the translation.
     */
    protected void addItemsToLabelPopup( PopupMenu thePopup, Vector inItems )
        {
        // Unlabeled is special -- add it in.
        MenuItem mi = new MenuItem( TranslationMap.getTranslation( TranslationMap.sLabels, Contacts.kStrUnlabeled ), kEvent_LabelPopup, 0, null, this );
        mi.setUserData( Contacts.kStrUnlabeled );
        thePopup.addItem( mi );

        int count = inItems.size();
        for ( int i = 0; i < count; i++ )
            {
            IDString item = (IDString)inItems.elementAt( i );
            if ( 0 != item.mString.compareTo( Contacts.kStrUnlabeled ) )
                {
                mi = new MenuItem( TranslationMap.getTranslation( TranslationMap.sLabels, item.mString ), kEvent_LabelPopup, item.mID, null, this );
                mi.setUserData( item.mString );
                thePopup.addItem( mi );
                }
            }
        }
        
    /**
     * A null value leaves the field's text unchanged.
     */
    final void UpdateSimple( String inLabel, String inValue )
        {        
        UpdateLabel( inLabel );
        if ( inValue != null )
            mValueField.setText( inValue );        
        }

    /**
     * Selects the popup entry whose user data equals the label. If none matches, an existing item
     * gets a new entry for that label, which is appended and selected; for a new item the
     * selection stays as it was. A null label changes nothing.
     */
    void UpdateLabel( String inLabel )
        {        
        int itemCount = mLabelPopup.itemCount();
        int i = 0;
        if ( inLabel != null )
            {
            for ( i = 0; i < itemCount; i++ )
                {
                if ( inLabel.equals( (String)mLabelPopup.getItem(i).getUserData() ) )
                    {
                    mLabelPopup.setValue( i );
                    break;
                    }
                }
            if ( i == itemCount && !mIsNew )
                {
                MenuItem mi = new MenuItem( TranslationMap.getTranslation( TranslationMap.sLabels, inLabel ), kEvent_LabelPopup, 0, null, this );
                mi.setUserData( inLabel );
                mLabelPopup.addItem( mi );
                // i equals the old item count here, which is the index of the entry just appended.
                mLabelPopup.setValue( i );
                }
            }
        }
        
    /**
     * Only Done and Remove are handled here; every other event goes to the superclass.
     */
    public boolean receiveEvent( Event e )
        {
        switch ( e.type )
            {
            case kEvent_Done : HandleDone(); return true;
            case kEvent_Remove : HandleRemove(); return true;
            }
        return super.receiveEvent( e );
        }

    /**
     * Calling-card contacts are closed without saving. Otherwise the listener is notified only
     * when Save returns an item, meaning something changed; the window hides in every case.
     */
    final void HandleDone()
        {
        if ( !mContact.IsCallingCard() )
            {
            LabelObject obj = Save();
            if ( obj != null )                                    
                sendEventToWindow( new Event( mListener, mEventType, 0, 0, obj ) );
            }
        hide();
        }
        
    final void HandleRemove()
        {
        // The null argument is what tells the listener that this is a removal rather than a saved
        // item.
        sendEventToWindow( new Event( mListener, mEventType, 0, 0, null ) );
        hide();        
        }
        
    /**
     * Popup index 0 is Unlabeled, so index n maps to labels entry n-1 when n lies between 1 and
     * labels.size()-1; for example, index 3 gives entry 2. Any other index, including 0, falls
     * back to the popup entry's stored untranslated label. IM items use the IM service list
     * instead.
     */
    private final String getLabelString( int index )
        {
        if ( mItemType == kItem_IMAccount )
            return getIMLabelString( index );
        Vector labels = Contacts.GetLabels();
        IDString curLabel = null;
        if ( index > 0 && index < labels.size() )
            curLabel = (IDString)labels.elementAt( index - 1 );
        if ( curLabel != null )
            return curLabel.mString;
        return (String)mLabelPopup.getItem( index ).getUserData();
        }

    /**
     * Same index mapping as getLabelString, applied to the IM service list.
     */
    private final String getIMLabelString( int index )
        {
        Vector labels = Contacts.GetIMServices();
        IDString curLabel = null;
        if ( index > 0 && index < labels.size() )
            curLabel = (IDString)labels.elementAt( index - 1 );
        if ( curLabel != null )
            return curLabel.mString;
        return (String)mLabelPopup.getItem( index ).getUserData();
        }
    
    /**
     * Reads the current popup choice and passes both its index and its label string to the
     * overridable Save.
     */
    final LabelObject Save()
        {
        int labelValue = mLabelPopup.getValue();
        String labelString = getLabelString( labelValue );        
        return Save( labelValue, labelString );        
        }
    
    /**
     * Only IM accounts are handled here; every other item type returns null. The edited copy gets
     * the label and the account text, and only if it then differs from the original is the
     * original overwritten, the contact touched and the original returned. An unchanged item
     * returns null, so no event is sent.
     */
    protected LabelObject Save( int labelValue, String labelString )
        {
        switch ( mItemType )
            {
            case kItem_IMAccount : 
                {                        
                // The IM label is recomputed from the IM service list, whatever labelString was
                // passed in.
                labelString = getIMLabelString( labelValue );
                ContactIMRecord rec = (ContactIMRecord)mItem;
                rec.SetLabel( labelString );
                rec.mIMAccount = mValueField.toString();
                if ( !((ContactIMRecord)mOriginalItem).Equals( rec ) )
                    {
                    ((ContactIMRecord)mOriginalItem).Copy( rec );                    
                    mContact.Touch();                        
                    return mOriginalItem;
                    }
                break;
                }                
                                                
            }                
        return null;
        }        

    /**
     * Leaves every field unset; init must be called before the window is used.
     */
    public ItemEditWindow()
        {
        super( true );
        }

    public ItemEditWindow( MutableContact inContact, int inItemType, LabelObject inItem, boolean inIsNew, int inEventType, Listener inListener )
        {
        super( true );
        init( inContact, inItemType, inItem, inIsNew, inEventType, inListener );
        }
    }
