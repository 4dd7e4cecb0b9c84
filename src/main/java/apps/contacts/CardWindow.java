/*
 * Shows one contact as a scrollable card and lets the user edit it in place, then save, revert,
 * duplicate, discard or send it. The constructor loads the stored record into a working
 * MutableContact, or starts an empty one, and Init stacks the card's views top to bottom: identity
 * block, personal-info block, category popup, one heading-and-list section per kind of item, a
 * note editor and a Done button. Edit windows, list selections and context menus post events to
 * receiveEvent. Each handler changes mContact, mirrors the change in the matching list view and
 * calls Touch. HasChanged compares the touch count against a baseline. Save writes the working
 * copy back through the shared Contacts instance, and Update redraws every section from mContact.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Registrar;
import danger.messaging.IMServices;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.IconGallery;
import danger.ui.IconLabel;
import danger.ui.ImageCodec;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ListContainer;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.ui.Window;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.VectorUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * Each instance adds itself to the static mCardWindows in its constructor and removes itself in
 * Close. Layout and editing both work on mContact; mOriginalContact and mCacheItem link the card
 * to stored data and are null while the contact is new.
 */
public class CardWindow
    extends ScreenWindow
    implements ContactCommands, Resources
{
    //------------------------------------
    // MEMBERS
    //------------------------------------    

    final static int SET_AS_MY_CONTACT = 1;
    /**
     * Besides 0, mMyContactChange takes one of these two values. SET_AS_MY_CONTACT and
     * CLEAR_MY_CONTACT record a pending change to the my-contact mark. The display and the action
     * menu reflect it at once, but only Save applies it to stored data.
     */
    final static int CLEAR_MY_CONTACT = 2;

    /**
     * Shared by all card windows and created lazily by the first constructor. It holds each open
     * card until Close removes it, so a card that is hidden without going through Close stays
     * listed.
     */
    static Vector mCardWindows;

    /**
     * Loaded once, the first time any card needs the my-contact mark, and then reused by every
     * later card.
     */
    static Bitmap sMyContactBitmap;

    /**
     * Layout constants. LEFT_MARGIN reserves the icon column at the left of the identity block.
     * RIGHT_MARGIN is the small gap used between most stacked views and at the edges.
     * kIconLabel_Height is the fixed height of section headings and of the Edit and Add buttons.
     */
    final static int LEFT_MARGIN          = 36;
    final static int RIGHT_MARGIN         = 2;
    final static int kIconGap             = 4;
    final static int kInitialGap          = 1;
    final static int kInterEntryGap       = 3;
    final static int kIconLabel_Height    = 16;

    /**
     * Event data values for items in the shared context menu; the Handle*ContextSelect methods
     * switch on them. BuildContextMenu emits Action1, Action2 and Remove. The handlers also accept
     * Edit.
     */
    final static int kContextItem_Action1 = 1;
    final static int kContextItem_Action2 = 2;
    final static int kContextItem_Action3 = 3;
    final static int kContextItem_Edit    = 5;
    final static int kContextItem_Remove  = 6;    
 

    /**
     * Pending my-contact change: 0, SET_AS_MY_CONTACT or CLEAR_MY_CONTACT. The SetMyContact and
     * ClearMyContact events set it relative to mCacheItem, and Save applies it.
     */
    int mMyContactChange;
    /**
     * Snapshot of the stored contact. It stays null for a new contact until the first successful
     * Save, and the code tests it for null to choose between the new-contact and existing-contact
     * paths.
     */
    MutableContact mOriginalContact;
    MutableContact mContact;   // Values displayed within card
    /**
     * Stored record behind the card. It is null for a new contact, and Duplicate sets it back to
     * null when the card turns into a new unsaved contact. Save, Revert and the send and
     * my-contact handlers read it.
     */
    ContactDataRecord mCacheItem;
    /**
     * Baseline touch count. HasChanged reports a change when mContact's count differs from it. The
     * constructor and Revert set it.
     */
    int mSaveTouchCount;

    /**
     * True for calling cards. A read-only card gets no Edit or Add buttons, skips empty sections,
     * and acts on a selection (call, open or chat) instead of opening an editor.
     */
    boolean mIsReadOnly;
    ScrollView mBaseView;
    Container mIdentityContainer;
    Container mPersonalInfoContainer;
    PopupMenu mCategoryPopup;
    StaticTextBox mNameView;
    StaticText mTitleView;
    StaticText mCompanyView;
    StaticText mBirthDayView;
    EditText mNoteEditText;

    ListContainer mPhoneListView;
    LabelListView mEmailListView;
    LabelListView mIMListView;
    LabelListView mURLListView;
    ListContainer mAddressListView;

    Button mPhoneAddButton;
    Button mEmailAddButton;
    Button mIMAddButton;
    Button mURLAddButton;
    Button mAddressAddButton;

    MenuItem mDuplicateMenuItem;
    MenuItem mRemoveMenuItem;
    MenuItem mRevertMenuItem;
    MenuItem mSaveMenuItem;

    /**
     * One context menu shared by all lists. It is created on first use and refilled by
     * BuildContextMenu each time a row is held.
     */
    Menu mContextMenu;

    Font mPlainFont;
    Font mBoldFont;
    /**
     * Most recent edit window opened from this card. forceClose commits it, and HandleAcceptUpdate
     * closes it before reloading.
     */
    DialogWindow mEditWindow;
    /**
     * Pending IPC request that opened this card. hide completes it.
     */
    IPCIncoming mCallingIPC;

    //------------------------------------
    // CLASS FUNCTIONS
    //------------------------------------    

    public final void Init()
    {
        // Read-only status is fixed here, once, from the contact loaded by the constructor. Init
        // therefore must run after mOriginalContact and mContact are set.
        boolean isReadOnly;
        
        // Calling cards are shown read-only
        isReadOnly = ((mOriginalContact != null) && (mOriginalContact.IsCallingCard()));
        mIsReadOnly = isReadOnly;
 
        StaticText headerView;
        Button doneButton;

        // Get Fonts
        mPlainFont = Font.findSystemFont(); 
        mBoldFont = Font.findBoldSystemFont(); 

        // Create a ScrollView where we can put all of this stuff
        mBaseView = new ScrollView();
        mBaseView.setPosition(0, 0);
        // The scroll view fills the window except for one row at the bottom. Every later view is
        // added inside it, so the whole card scrolls as one.
        mBaseView.setActualSize(this.getWidth(), this.getHeight()-1);
        this.addChild(mBaseView);
        mBaseView.show();
        this.setFocusedChild(mBaseView);
        
        // Show identity container which will display contact name
        LayoutIdentityContainer();
        // Must come after LayoutIdentityContainer, because the new personal-info container is
        // placed at, and initially sized to, the identity container's height plus RIGHT_MARGIN.
        LayoutPersonalInfoContainer();

        // Category row
        // ------------
        headerView = new StaticText(Contacts.GetAppString(29));
        headerView.setFont(mBoldFont);
        Layout.positionBelow(headerView, mPersonalInfoContainer, 20, 4);
        mBaseView.addChild(headerView);
        headerView.show();

        {
            PopupMenu thePopup;
            Vector catItems;
            int catCount, catValue;
            IDString catItem;

            thePopup = new PopupMenu("");
            mCategoryPopup = thePopup;
                
            Layout.positionToRight(thePopup, headerView, headerView.getTop()-2, RIGHT_MARGIN);
            thePopup.setSize(this.getWidth()-thePopup.getLeft()-10, thePopup.getHeight());

            // Index 0 of the popup is the unfiled entry, so category i lands at index i + 1. For
            // example, with categories ids 7 and 9 and a contact in category 9, catValue becomes
            // 2. An id with no match leaves catValue at 0, which shows unfiled.
            catItems = Contacts.GetCategories();
            catCount = catItems.size();
            catValue = 0;
            // First entry is "unfiled", so category items are offset by one
            thePopup.addItem(Contacts.kStrUnfiled, kEvent_CardWindowEditCategory, 0, null, this);    
            for (int i = 0; i < catCount; i++)
            {
                catItem = (IDString)catItems.elementAt(i);    
                thePopup.addItem(TranslationMap.getTranslation(TranslationMap.sCategories, catItem.mString), kEvent_CardWindowEditCategory, catItem.mID, null, this);
                // The loop does not break, so when several categories share an id the last one
                // wins. Update stops at the first match instead.
                if (catItem.mID == mContact.mCategoryID)
                    catValue = i + 1;
            }
            catItems = null;
    
            thePopup.setValue(catValue);
    
            mBaseView.addChild(thePopup);
            thePopup.show();

            // one_above always holds the lowest view built so far. Each builder places its heading
            // below it and returns its list, so the sections stack in this order. A read-only card
            // skips any section whose array is null, while an editable card always shows every
            // section so the Add buttons are reachable.
            View one_above = thePopup;
            if ((!isReadOnly) || (mContact.mPhoneNumbers != null))
                one_above = BuildPhoneList(one_above);

            if ((!isReadOnly) || (mContact.mEmailAddresses != null))
                one_above = BuildEmailList(one_above);

            if ((!isReadOnly) || (mContact.mIMAccounts != null))
                one_above = BuildIMList(one_above);

            if ((!isReadOnly) || (mContact.mURLs != null))
                one_above = BuildWebList(one_above);
    
            if ((!isReadOnly) || (mContact.mStreetAddresses != null))
                one_above = BuildAddressList(one_above);

            
            // Note field
            // -----------
            one_above = BuildIconLabelWidget(one_above, Contacts.GetAppString(30),
                                             Bitmaps.get(-7320));
            ((IconLabel)one_above).setIconVerticalAlignment(1);
          

            // The note editor sits inside the note heading row, just below the row's current
            // height. Its input is capped at 250 characters, and it starts 8 high and
            // auto-resizes.
            mNoteEditText = new EditText(null, true, true);
            mNoteEditText.setInputFilter(TextInputFilter.newLengthFilter(250));
            mNoteEditText.setPosition(RIGHT_MARGIN, one_above.getHeight());
            mNoteEditText.setSize(one_above.getWidth()-(RIGHT_MARGIN*2), 8);
            mNoteEditText.setAutoResize(true);
            ((Container)one_above).addChild(mNoteEditText);     

            // Grows the heading row to enclose the editor plus a RIGHT_MARGIN gap. Without this
            // the Done row, which is positioned below the heading, would overlap the note.
            one_above.setHeight(one_above.getHeight() + mNoteEditText.getHeight() + RIGHT_MARGIN);
            mNoteEditText.setText(mContact.mNote);
            // Puts the caret at the start, so a long note shows from its beginning.
            mNoteEditText.setInsertionPoint(0);
            mNoteEditText.show();

            // Done button
            // -----------
            doneButton = new Button(Strings.get(-9071));
            doneButton.setShortcut('\002');
            doneButton.setBitmapInvertOnHighlight(true);
            doneButton.setEvent(this, kEvent_Save, 0, null);
            
            // Full-width strip that holds the Done button at its right edge. The strip is placed
            // below the note row. It takes focus only on an editable card.
            Container bgRectView = new Container(0, 0, this.getWidth()-2, doneButton.getHeight());
            Layout.positionBelow(bgRectView, one_above, RIGHT_MARGIN);
            bgRectView.setBackgroundColor(mStyle.getColor(2));
            bgRectView.setAcceptFocus(!isReadOnly);
            mBaseView.addChild(bgRectView);
            bgRectView.show();

            doneButton.setRight(bgRectView.getWidth());
            bgRectView.addChild(doneButton);
            doneButton.show();

            // Scrolls back to the top and focuses the identity block, so the card opens at its
            // start no matter what the section builders focused or scrolled.
            mBaseView.setOrigin(0);
            mBaseView.setFocusedChild(mIdentityContainer);
            
            this.invalidate();
        }
    }

    
    // Builds (or rebuilds) the icon, name, nick name and "my contact" mark
    final void LayoutIdentityContainer()
    {
        // Safe to call repeatedly: the container is created once and its children are rebuilt on
        // every call. UpdateIdentityDisplay compares the container's height before and after the
        // call to reflow the views below it.
        Container bgRectView;
        boolean isReadOnly;
            
        isReadOnly = mIsReadOnly;
        int displayNameWidth = getWidth()-RIGHT_MARGIN;
        int identityWidth;
        // The base height is one heading row (16). Name and nickname heights add to it, and the
        // icon height sets a minimum.
        int identityHeight = kIconLabel_Height;
        int iconHeight = 0;
        int icon = mContact.mIcon;
        byte[] customIconData = mContact.mCustomIcon;
        boolean hadFocus = false;
    
        // On the first call this creates the container at a provisional height of 120; the height
        // is corrected at the end of the method. On later calls it reuses the container and notes
        // whether it had focus, so that focus can move to the new Edit button.
        if (mIdentityContainer == null)
        {
            // Setup a container to hold some other stuff
            // ------------------------------------------
            bgRectView = new Container(0, 0, displayNameWidth, 120);
            bgRectView.setBackgroundColor(mStyle.getColor(28));
            bgRectView.setAcceptFocus(!isReadOnly);
            mBaseView.addChild(bgRectView);
            bgRectView.show();
            mIdentityContainer = bgRectView; 
        }
        else
        {
            bgRectView = mIdentityContainer;
            if (mBaseView.getFocusedChild() == bgRectView)
                hadFocus = true;
        }
    
        ImageView iconView;

        identityWidth = displayNameWidth - LEFT_MARGIN-kIconGap-RIGHT_MARGIN;
            
        // Drops all old child views and the stale focus before adding the new ones, so views are
        // never duplicated on a rebuild.
        bgRectView.removeAllChildren();
        bgRectView.setFocusedChild(null);

        // Display icon
        iconView = null;
        // An icon is shown when mIcon is 0 or more, or when it is -1 and custom image data exists.
        // Any other value, or -1 without data, shows no icon and shifts the name to a fixed left
        // offset.
        if ((icon >= 0) || ((icon == -1) && (customIconData != null)))
        {
            iconView = new ImageView();
            iconView.setHasFrame(false);
            iconView.setMargin(0);

            if ((icon == -1) && (customIconData != null))
            {
                // Decodes the stored JPEG at 32x32 and copies it scaled into a fresh 32x32 bitmap.
                // If decoding returns null, the blank bitmap is shown, so bad data never fails the
                // layout.
                Bitmap bitmap = ImageCodec.decodeJPEG(customIconData, 0, customIconData.length, 265, 32, 32);
                Bitmap scaledBitmap = new Bitmap(32, 32);
                if (bitmap != null)
                    scaledBitmap.copyScaled(bitmap);
                iconView.setImage(scaledBitmap);
                iconView.setTransparent(true);
            }
            else
                iconView.setImage(icon>0 ? Contacts.GetIcon(icon-1) : IconGallery.getGenericContactIcon(1));
            // For a stock icon, a value above 0 selects gallery entry mIcon - 1 and 0 selects the
            // generic contact icon. For example, mIcon 3 shows Contacts.GetIcon(2).
            iconView.setPosition(2, 2);
            bgRectView.addChild(iconView);
            iconView.show();
            // Icon height plus kIconGap; identityHeight is raised to this value at the end so the
            // container never cuts off the icon.
            iconHeight = iconView.getHeight()+kIconGap;
        }
    
        // Display the name
        StaticTextBox tb = new StaticTextBox();
        tb.setAutoResize(true);
        String textString;

        // Joins first, middle and last names with a single space between non-empty parts only. For
        // example, "Ann", "", "Lee" gives "Ann Lee", and "", null, "Lee" gives "Lee". First and
        // last names must be non-null; the middle name may be null.
        textString = mContact.mFirstName;
        if ((mContact.mMiddleName != null) && (mContact.mMiddleName.length() > 0))    
            textString = new StringBuffer().append(textString).append((textString.length() > 0) ? " " : "").append(mContact.mMiddleName).toString();
        if (mContact.mLastName.length() > 0)    
            textString = new StringBuffer().append(textString).append((textString.length() > 0) ? " " : "").append(mContact.mLastName).toString();
    
        tb.setText(textString);

        tb.setWidth(identityWidth);

        tb.setBackgroundColor(mStyle.getColor(28));
        tb.setFont(mBoldFont);
        // With an icon, the name starts to its right at the same top. Without one, it starts where
        // it would start next to an icon, so names line up across cards.
        if (iconView != null)
            Layout.positionToRight(tb, iconView, iconView.getTop(), RIGHT_MARGIN);
        else
            tb.setPosition(LEFT_MARGIN+kIconGap+RIGHT_MARGIN, kIconGap);
        bgRectView.addChild(tb);
        tb.setHasBorder(false);
        tb.show();
        mNameView = tb;
        
        // An empty name adds no height. For example, with a name box 14 high the height becomes 16
        // + 14 + 3 = 33.
        if (textString.length() > 0)
            identityHeight += tb.getHeight()+kInterEntryGap;

        StaticText nickNameText;
        int charSkip;
            
        // Draw the nick name
        nickNameText = null;
        textString = mContact.getNickName();
        // charSkip is the pixel width that the surrounding format adds around the nickname. The
        // nickname alone is truncated to the remaining width, so the formatted text still fits.
        // For example, if the format adds 10 pixels and identityWidth is 150, the nickname may use
        // 150 - 2 - 10 = 138.
        if (textString.length() != 0)
        {
            // Width taken by the format around the nick name
            charSkip = mPlainFont.getWidth(StringFormat.fromRsrc(56, textString)) - mPlainFont.getWidth(textString);
            // Truncate the string if needed
            textString = StringUtils.truncate(textString, identityWidth-RIGHT_MARGIN-charSkip, mPlainFont, 2);
    
            // The format is applied after truncation, so the decorations are never cut off.
            textString = StringFormat.fromRsrc(56, textString);
            nickNameText = new StaticText(textString);
            nickNameText.setBackgroundColor(mStyle.getColor(28));
            Layout.positionBelow(nickNameText, tb, tb.getLeft(), RIGHT_MARGIN);
            nickNameText.setFont(mPlainFont);
            bgRectView.addChild(nickNameText);
            nickNameText.show();
            
            // Only a non-empty nickname adds height (its text height plus kIconGap). The mark
            // below uses the nickname view, when there is one, as its anchor.
            identityHeight += (nickNameText.getHeight()+kIconGap);    
        }

        // Mark MyContact
        ImageView markView = null;
        // The mark reflects the pending state: it shows when the contact is mine and no clear is
        // pending, or when a set is pending. adjustActionMenuState uses the same test to pick
        // between the set and clear menu items.
        if (((mContact.isMine()) && (mMyContactChange != CLEAR_MY_CONTACT)) ||
            (mMyContactChange == SET_AS_MY_CONTACT))
        {
            if (sMyContactBitmap == null)
                sMyContactBitmap = Contacts.mMe.getBitmap(68);
            markView = new ImageView(sMyContactBitmap);
            if (nickNameText != null)
                Layout.positionBelow(markView, nickNameText, nickNameText.getLeft(), RIGHT_MARGIN);
            else
                Layout.positionBelow(markView, tb, tb.getLeft(), RIGHT_MARGIN);
            bgRectView.addChild(markView);
            markView.show();
        }
        
        // Height is at least the icon's height plus gap. For example, with a 32-high icon and
        // identityHeight 33, the result is 36.
        if ((iconView != null) && (identityHeight < iconHeight))
            identityHeight = iconHeight;

        // Finish up Container
        // -------------------
        bgRectView.setSize(this.getWidth()-RIGHT_MARGIN, identityHeight);
        
        // Edit button
        // -----------
        if (!isReadOnly)
        {
            // Sits at the bottom-right corner of the finished container, so the container must
            // already have its final size. If the container had focus before the rebuild, focus
            // moves to this button because the old button no longer exists.
            Button editButton = new Button(Contacts.GetAppString(26));
            editButton.setHeight(kIconLabel_Height);
            editButton.setPosition(bgRectView.getWidth() - editButton.getWidth(), bgRectView.getHeight() - editButton.getHeight()); 
            editButton.setEvent(this, kEvent_EditIdentity);
            bgRectView.addChild(editButton);
            editButton.show(); 
            if (hadFocus)
                bgRectView.setFocusedChild(editButton);
        }
    }


    // Builds (or rebuilds) the title, company and birthday rows
    final void LayoutPersonalInfoContainer()
    {
        // Same rebuild pattern as LayoutIdentityContainer: the container is created once, then
        // cleared and refilled on each call. Only rows whose field is present are shown.
        Container bgRectView;
        boolean isReadOnly;
        boolean hadFocus;
    
        isReadOnly = mIsReadOnly;    
        
        int displayNameWidth = this.getWidth()-RIGHT_MARGIN;
        int personalInfoHeight = 0;
        int fieldTop;
    
        // The container starts just below the identity container. Its provisional height is
        // replaced by setSize once the rows are known.
        if (mPersonalInfoContainer == null)
        {
            // Setup a container to hold some other stuff
            // ------------------------------------------
            bgRectView = new Container(0, mIdentityContainer.getHeight()+RIGHT_MARGIN, displayNameWidth, mIdentityContainer.getHeight()+RIGHT_MARGIN);
            bgRectView.setBackgroundColor(mStyle.getColor(28));
            bgRectView.setAcceptFocus(!isReadOnly);
            mBaseView.addChild(bgRectView);
            bgRectView.show();
            mPersonalInfoContainer = bgRectView;         
            hadFocus = false;
        }
        else
        {
            bgRectView = mPersonalInfoContainer;
            if (mBaseView.getFocusedChild() == bgRectView)
                hadFocus = true;
            else
                hadFocus = false;
        }
    
        // Clears old rows and stale focus, so a rebuild after an edit never leaves removed fields
        // on screen.
        bgRectView.removeAllChildren();
        bgRectView.setFocusedChild(null);

        // Determine left margin
        int maxWidth = 0, thisWidth;
        
        // fieldTop is the y position of the next row. It starts 3 below the top and advances by
        // each row's value height plus kInitialGap.
        fieldTop = 3;
        // maxWidth is the widest heading among the rows that will actually be shown, so every
        // value column starts at the same x position.
        if (mContact.getTitle().length() != 0)
            maxWidth = mBoldFont.getWidth(Contacts.GetAppString(95));
        if (mContact.getCompany().length() != 0)
        {
            thisWidth = mBoldFont.getWidth(Contacts.GetAppString(48));
            if (thisWidth > maxWidth)
                maxWidth = thisWidth;
        }
        if (mContact.HasBirthDate())
        {
            thisWidth = mBoldFont.getWidth(Contacts.GetAppString(24));
            if (thisWidth > maxWidth)
                maxWidth = thisWidth;
        }
        int headingLeft = kIconGap;
        // For example, if the shown headings are 30 and 45 pixels wide in the bold font, fieldLeft
        // is 4 + 45 + 2 = 51 for every row.
        int fieldLeft = headingLeft + maxWidth + RIGHT_MARGIN;
         
        // Title group
        String labelString;
        StaticText firstLabel, secondLabel;

        // firstLabel ends up holding the last value view added, or null when no row is shown. The
        // final height is computed from it.
        firstLabel = null;
        
        // Title
        labelString = mContact.getTitle();
        if (labelString.length() != 0)
        {
            firstLabel = new StaticText(Contacts.GetAppString(95));
            firstLabel.setBackgroundColor(mStyle.getColor(28));
            firstLabel.setStyleColor(6, mStyle.getLightTextColor(false));
            firstLabel.setPosition(headingLeft, fieldTop);
            firstLabel.setFont(mBoldFont);
            bgRectView.addChild(firstLabel);
            firstLabel.show();
            // Truncated to the identity text width so that a long title stays on one line.
            labelString = StringUtils.truncate(labelString, displayNameWidth-LEFT_MARGIN-kIconGap-RIGHT_MARGIN, mPlainFont, 2);
            secondLabel = new StaticText(labelString);
            secondLabel.setBackgroundColor(mStyle.getColor(28));
            Layout.positionToRight(secondLabel, firstLabel, firstLabel.getTop(), RIGHT_MARGIN);
            secondLabel.setLeft(fieldLeft);     // Make sure left margin is even
            secondLabel.setFont(mBoldFont);
            bgRectView.addChild(secondLabel);
            secondLabel.show();
            mTitleView = secondLabel;
            // Makes the value view the reference for the height computation at the end; the
            // heading view is not used again.
            firstLabel = secondLabel;
            fieldTop += secondLabel.getHeight()+kInitialGap;
            
            // The 4 is added to the bottom of the last row below, as extra space.
            personalInfoHeight = 4;
        }
        
        // Company
        labelString = mContact.getCompany();
        if (labelString.length() != 0)
        {
            firstLabel = new StaticText(Contacts.GetAppString(48));
            firstLabel.setBackgroundColor(mStyle.getColor(28));
            firstLabel.setStyleColor(6, mStyle.getLightTextColor(false));
            firstLabel.setPosition(headingLeft, fieldTop);
            firstLabel.setFont(mBoldFont);
            bgRectView.addChild(firstLabel);
            firstLabel.show();
            labelString = StringUtils.truncate(labelString, displayNameWidth-LEFT_MARGIN-kIconGap-RIGHT_MARGIN, mBoldFont, 2);
            secondLabel = new StaticText(labelString);
            secondLabel.setBackgroundColor(mStyle.getColor(28));
            Layout.positionToRight(secondLabel, firstLabel, firstLabel.getTop(), RIGHT_MARGIN);
            secondLabel.setLeft(fieldLeft);     // Make sure left margin is even
            secondLabel.setFont(mBoldFont);
            bgRectView.addChild(secondLabel);
            secondLabel.show();
            mCompanyView = secondLabel;
            firstLabel = secondLabel;
            fieldTop += secondLabel.getHeight()+kInitialGap;

            personalInfoHeight = 4;
        }
        
        // BirthDay
        if (mContact.HasBirthDate())
        {
            firstLabel = new StaticText(Contacts.GetAppString(24));
            firstLabel.setBackgroundColor(mStyle.getColor(28));
            firstLabel.setStyleColor(6, mStyle.getLightTextColor(false));
            firstLabel.setPosition(headingLeft, fieldTop);
            firstLabel.setFont(mBoldFont);
            bgRectView.addChild(firstLabel);
            firstLabel.show();
            // The birthday is shown as a long-format date. Unlike title and company, it is not
            // truncated.
            StaticText dateText = new StaticText(DateFormat.getLongDate(mContact.BirthDate()));
            dateText.setBackgroundColor(mStyle.getColor(28));
            Layout.positionToRight(dateText, firstLabel, firstLabel.getTop(), RIGHT_MARGIN);
            dateText.setLeft(fieldLeft);     // Make sure left margin is even
            dateText.setFont(mBoldFont);
            bgRectView.addChild(dateText);
            dateText.show();
            mBirthDayView = dateText;
            firstLabel = dateText;
            fieldTop += dateText.getHeight()+kInitialGap;

            personalInfoHeight = 4;
        }
        
        // With rows, the height is 4 + bottom of the last value + 14. For example, one row at top
        // 3 and 14 high gives 4 + 17 + 14 = 35. With no rows, the height is a fixed 18, which
        // leaves room for the Edit button.
        if (firstLabel != null)
            personalInfoHeight += firstLabel.getTop()+firstLabel.getHeight()+14;
        else
            personalInfoHeight = 18;

        // Finish up Container
        // -------------------
        bgRectView.setSize(this.getWidth()-RIGHT_MARGIN, personalInfoHeight);
        
        // Edit button
        // -----------
        if (!isReadOnly)
        {
            // Bottom-right of the container, with the same focus carry-over as the identity Edit
            // button.
            Button editButton = new Button(Contacts.GetAppString(28));
            editButton.setHeight(kIconLabel_Height);
            editButton.setPosition(bgRectView.getWidth() - editButton.getWidth(), bgRectView.getHeight() - editButton.getHeight()); 
            editButton.setEvent(this, kEvent_EditPersonalInfo);
            bgRectView.addChild(editButton);
            editButton.show(); 
            if (hadFocus)
                bgRectView.setFocusedChild(editButton);

        }
    }


    /**
     * Creates a section heading with an icon and a label, below inViewAbove with a RIGHT_MARGIN
     * gap, at full width minus RIGHT_MARGIN and 16 high. It returns the heading so callers can
     * chain the next view below it.
     */
    public final View BuildIconLabelWidget(View inViewAbove, String inLabel, Bitmap inIcon)
    {
        IconLabel iconLabel;
        
        iconLabel = new IconLabel(inIcon, inLabel);
        Layout.positionBelow(iconLabel, inViewAbove, RIGHT_MARGIN);
        iconLabel.setSize(this.getWidth()-RIGHT_MARGIN, kIconLabel_Height);
        mBaseView.addChild(iconLabel);
        iconLabel.show();
        
        return iconLabel;
    }
    
    
    /**
     * The list sends selectEvent and deleteEvent to this window. It is 4 narrower than the window,
     * auto-resizes with its items, and is placed below inViewAbove with a RIGHT_MARGIN gap.
     */
    final LabelListView BuildLabelListView(View inViewAbove, int selectEvent, int deleteEvent)
    {
        LabelListView listView;
        
        listView=new LabelListView();
        listView.setEventTypes(this, selectEvent, deleteEvent);
        listView.setHasBorder(false);
        listView.setSize(this.getWidth()-RIGHT_MARGIN-RIGHT_MARGIN, listView.getHeight());
        listView.AutoResize(true);
        Layout.positionBelow(listView, inViewAbove, RIGHT_MARGIN, RIGHT_MARGIN);
        mBaseView.addChild(listView);
        listView.show();
        
        return listView;
    }

    
    /**
     * inEventData is the item kind (0 phone, 1 email, 2 IM, 3 URL, 4 address). NewItem switches on
     * it when kEvent_AddCard arrives.
     */
    Button BuildIconLabelAddButton(IconLabel inView, int inEventData)
    {
        Button addButton;
        
        addButton = inView.addButton(Contacts.GetAppString(32));
        addButton.setHeight(kIconLabel_Height);
        // Resets the heading to 16 after adding the button, so the button cannot change the
        // heading's height.
        inView.setHeight(kIconLabel_Height);
        addButton.setEvent(this, kEvent_AddCard, inEventData, null);
        
        return addButton;
    }

    
    /**
     * Only the first call uses inViewAbove, to build the heading, Add button and list. Later
     * calls, such as Update passing null, reuse mPhoneListView and just clear and refill it.
     */
    View BuildPhoneList(View inViewAbove)
    {
        ContactPhoneRecord[] phoneList;
        ListContainer phoneView;
        int phoneCount;

        phoneList = mContact.mPhoneNumbers;
        phoneCount = mContact.getPhoneCount();

        // The Add button exists only on editable cards. On a read-only card mPhoneAddButton stays
        // null, which the null check below relies on.
        if (mPhoneListView == null)
        {
            // Setup the phone widgets
            // -----------------------------------------------
            View headingWid = BuildIconLabelWidget(inViewAbove, Contacts.GetAppString(31), Contacts.mMe.getBitmap(1));
            
            // Add button
            // ----------
            if (!mIsReadOnly)
                mPhoneAddButton = BuildIconLabelAddButton((IconLabel)headingWid, 0);
    
            // Now build the phone display widget
            // ----------------------------------
            phoneView = new ListContainer(1, true);
            phoneView.setActualSize(this.getWidth()-RIGHT_MARGIN-RIGHT_MARGIN, 0);
            phoneView.setSelectEvent(this, kEvent_PhoneListSelect);
            phoneView.setDeleteEvent(this, kEvent_DeletePhone);
            Layout.positionBelow(phoneView, headingWid, RIGHT_MARGIN, RIGHT_MARGIN);
            mBaseView.addChild(phoneView);
            phoneView.show();
            
            mPhoneListView = phoneView;
        }
        else
        {
            phoneView = mPhoneListView;
            phoneView.removeAllItems();
        }
        
        // Read-only cards have no add button
        if (mPhoneAddButton != null)
        {
            // Ten phone numbers is the cap. For example, at count 10 the button is disabled, and
            // it is enabled again as soon as the count drops to 9.
            if (phoneCount >= 10)
                mPhoneAddButton.disable();
            else
                mPhoneAddButton.enable();
        }
        if (phoneList != null)
        {
            ContactPhoneRecord phoneRecord;
    
            // Loops over getPhoneCount entries, not the array length. List children are added in
            // array order, and the Remove and Edit methods rely on that shared order when they map
            // a list index to an array index.
            for (int i = 0; i < phoneCount; i++)
            {
                phoneRecord = phoneList[i];
                phoneView.addItem(new PhoneNumberView(phoneRecord));
            }

        }
      
        // An empty list refuses focus, so focus skips over it when moving through the card.
        phoneView.setAcceptFocus((phoneView.childCount() > 0));
        
        return phoneView;
    }

    
    /**
     * Same build-once, refill-later pattern as BuildPhoneList. Entries are label and address pairs
     * in a LabelListView, with a cap of 5 emails.
     */
    View BuildEmailList(View inViewAbove)
    {
        ContactEmailRecord[] emailList;
        ContactEmailRecord emailRecord;
        LabelListView emailView;
        int emailCount;

        emailList = mContact.mEmailAddresses;
        emailCount = mContact.getEmailCount();

        if (mEmailListView == null)
        {
            // Setup the email widgets
            // -----------------------------------------------
            View headingWid = BuildIconLabelWidget(inViewAbove, Contacts.GetAppString(33),  Bitmaps.get(-7180));
    
            // Email add button and email list combo
            // -----------------------------------------------
    
            // Email add button
            // ----------------
            if (!mIsReadOnly)
                mEmailAddButton = BuildIconLabelAddButton((IconLabel)headingWid, 1);
    
            // Now build the email display widget
            // ----------------------------------
            emailView = BuildLabelListView(headingWid, kEvent_EmailListSelect, kEvent_EmailListDelete);
            mEmailListView = emailView;
        }
        else
        {
            emailView = mEmailListView;
            emailView.RemoveAllItems();
        }

        // Read-only cards have no add button
        if (mEmailAddButton != null)
        {
            // Five email addresses is the cap; the button is disabled at 5 or more.
            if (emailCount >= 5)
                mEmailAddButton.disable();
            else
                mEmailAddButton.enable();
        }
        if (emailList != null)
        {
            for (int i = 0; i < emailCount; i++)
            {
                emailRecord = emailList[i];
                // An unlabeled entry shows an empty label; any other label is shown translated.
                emailView.AddItem(canonicalDisplayLabel(emailRecord.GetLabel()), emailRecord.mAddress);
            }
        }
      
        return emailView;
    }

    
    /**
     * Same pattern as BuildEmailList for IM accounts, with a cap of 5.
     */
    View BuildIMList(View inViewAbove)
    {
        ContactIMRecord[] imList;
        ContactIMRecord imRecord;
        LabelListView imView;
        int imCount;

        imList = mContact.mIMAccounts;
        imCount = mContact.getIMCount();

        if (mIMListView == null)
        {
            // Setup the IM widgets
            // -----------------------------------------------
            View headingWid = BuildIconLabelWidget(inViewAbove, Contacts.GetAppString(34), Bitmaps.get(-7040));
            
            // Add button
            // ----------
            if (!mIsReadOnly)
                mIMAddButton = BuildIconLabelAddButton((IconLabel)headingWid, 2);
    
            // Now build the im display widget
            // ----------------------------------
            imView = BuildLabelListView(headingWid, kEvent_IMListSelect, kEvent_IMListDelete);
            mIMListView = imView;
        }
        else
        {
            imView = mIMListView;
            imView.RemoveAllItems();
        }

        // Read-only cards have no add button
        if (mIMAddButton != null)
        {
            if (imCount >= 5)
                mIMAddButton.disable();
            else
                mIMAddButton.enable();
        }
        
        if (imList != null)
        {
            for (int i = 0; i < imCount; i++)
            {
                imRecord = imList[i];
                // The row text is the account name. HandleIMItemSelect and BuildSubItemMenu later
                // index mIMAccounts by the list's selected row.
                imView.AddItem(canonicalDisplayLabel(imRecord.GetLabel()), imRecord.mIMAccount);
            }
        }
      
        return imView;
    }

    
    /**
     * Same pattern for web addresses, with a cap of 3.
     */
    View BuildWebList(View inViewAbove)
    {
        ContactURLRecord[] urlList;
        ContactURLRecord urlRecord;
        LabelListView urlView;
        int urlCount;

        urlList = mContact.mURLs;
        urlCount = mContact.getURLCount();

        if (mURLListView == null)
        {
            // Setup the list
            // -----------------------------------------------
            View headingWid = BuildIconLabelWidget(inViewAbove, Contacts.GetAppString(35),  Bitmaps.get(-7030));
            
            // Add button
            // ----------
            if (!mIsReadOnly)
                mURLAddButton = BuildIconLabelAddButton((IconLabel)headingWid, 3);
    
            // Now build the display widget
            // ----------------------------------
            urlView = BuildLabelListView(headingWid, kEvent_URLListSelect, kEvent_URLListDelete);
            mURLListView = urlView;
        }
        else
        {
            urlView = mURLListView;
            urlView.RemoveAllItems();
        }

        // Read-only cards have no add button
        if (mURLAddButton != null)
        {
            if (urlCount >= 3)
                mURLAddButton.disable();
            else
                mURLAddButton.enable();
        }
        if (urlList != null)
        {
            String stringRec;
    
            for (int i = 0; i < urlCount; i++)
            {
                urlRecord = urlList[i];
                stringRec = urlRecord.mURL;
                // Show URLs without the "http://" prefix
                if (stringRec.startsWith("http://"))
                    stringRec = stringRec.substring(7);
                urlView.AddItem(canonicalDisplayLabel(urlRecord.GetLabel()), stringRec);
            }
        }
      
        return urlView;
    }

    
    /**
     * Same pattern as BuildPhoneList, using AddressView rows in a ListContainer, with a cap of 3
     * addresses.
     */
    View BuildAddressList(View inViewAbove)
    {
        ContactAddressRecord[] addressList;
        ListContainer addressView;
        int addressCount;

        addressList = mContact.mStreetAddresses;
        addressCount = mContact.getAddressCount();
    
        if (mAddressListView == null)
        {
            // Setup the address widgets
            // -----------------------------------------------
            View headingWid = BuildIconLabelWidget(inViewAbove, Contacts.GetAppString(36), Bitmaps.get(-7230));
            
            // Add button
            // ----------
            if (!mIsReadOnly)
                mAddressAddButton = BuildIconLabelAddButton((IconLabel)headingWid, 4);
    
            // Now build the address display widget
            // ----------------------------------
            addressView = new ListContainer(1, true);
            addressView.setActualSize(this.getWidth()-RIGHT_MARGIN-RIGHT_MARGIN, 0);
            addressView.setSelectEvent(this, kEvent_AddressListSelect);
            addressView.setDeleteEvent(this, kEvent_DeleteAddress);
    
            Layout.positionBelow(addressView, headingWid, RIGHT_MARGIN, RIGHT_MARGIN);
            mBaseView.addChild(addressView);
            addressView.show();
            
            mAddressListView = addressView;
        }
        else
        {
            addressView = mAddressListView;
            addressView.removeAllItems();
        }

        // Read-only cards have no add button
        if (mAddressAddButton != null)
        {
            if (addressCount >= 3)
                mAddressAddButton.disable();
            else
                mAddressAddButton.enable();
        }
            
        if (addressList != null)
        {
            ContactAddressRecord addressRecord;
    
            for (int i = 0; i < addressCount; i++)
            {
                addressRecord = addressList[i];
                addressView.addItem(new AddressView(addressRecord));
            }
        }
        
        // An empty address list refuses focus, the same as the phone list.
        addressView.setAcceptFocus((addressView.childCount() > 0));
    
        return addressView;
    }

    /**
     * Leaves the registry before hiding. hide then completes any pending IPC.
     */
    void Close()
    {
        VectorUtils.eqRemoveElement(mCardWindows, this);    
        hide();
    }

    
    // Completes a pending IPC request before hiding
    public void hide()
    {
        // When the card was opened for another application's request, hiding completes that
        // request: it returns to the sender when ReturnToCallerSafe is true, and otherwise just
        // completes. Every path that hides the card, including Close, passes through here.
        if (mCallingIPC != null)
        {
            if (Contacts.mMe.ReturnToCallerSafe() == true)
                Registrar.completeIPCReturnToSender(mCallingIPC);
            else
                Registrar.completeIPC(mCallingIPC);
        }
        super.hide();
    }

    /**
     * Stores the request for hide to complete; set it before the card can be hidden.
     */
    public final void SetCallingIPC(IPCIncoming inIPC)
    {
        mCallingIPC = inIPC;
    }
    
    /**
     * Rebuilds the action menu from scratch on each call, so it always matches the current state:
     * read-only or editable, new or stored, the pending my-contact change, and the focused list.
     */
    public void adjustActionMenuState(Menu menu)
    {
        boolean isNewContact = mOriginalContact == null;
        
        menu.removeAllItems();
    
        if (mIsReadOnly)
        {
            menu.addFromResource(Contacts.mMe.getResources(), 121, this);
            // At the contact limit, item 1 of the read-only menu is disabled.
            if (Contacts.getTotalContactCount() >= (Contacts.kLimit_ContactCount))
                menu.getItemWithID(1).disable(); 
        }
        else
        {
            // Without hardware feature 23, item 3 is removed from the submenu of item 8. This runs
            // before the new-contact branch, which removes item 8 entirely.
            menu.addFromResource(Contacts.mMe.getResources(), 120, this);
            // No SMS: drop the SMS entry of the send submenu
            if (!(HardwareCapabilities.hasFeature(23)))
            {
                MenuItem sendItem = menu.getItemWithID(8);
                Menu sendSubMenu = sendItem.getSubMenu();
                sendSubMenu.removeItemWithID(3);
            }
            
            // A new contact has no stored record, so record-based items are dropped and item 6
            // gets a new title.
            if (isNewContact)
            {
                menu.removeItemWithID(1);
                menu.removeItemWithID(2);
                menu.removeItemWithID(7);
                menu.removeItemWithID(8);
                menu.removeItemWithID(4);
                menu.removeItemWithID(5);
                MenuItem removeItem = menu.getItemWithID(6);
                removeItem.setTitle(Contacts.GetAppString(122));
            }
            else
            {
                // Item 2 is disabled once the total contact count reaches
                // Contacts.kLimit_ContactCount.
                if (Contacts.getTotalContactCount() >= (Contacts.kLimit_ContactCount))
                    menu.getItemWithID(2).disable(); 
    
                // Same pending-state test as the identity mark. When the contact counts as mine,
                // item 4 is removed; otherwise item 5 is removed, so exactly one of the pair
                // remains.
                if (((mContact.isMine()) && (mMyContactChange != CLEAR_MY_CONTACT)) ||
                    (mMyContactChange == SET_AS_MY_CONTACT))   
                    menu.removeItemWithID(4);
                else
                    menu.removeItemWithID(5);
                    
                // Adjust the send submenu
                MenuItem sendMenuItem = menu.getItemWithID(8);
                Menu sendSubMenu = sendMenuItem.getSubMenu();
                // The browse window adjusts the send submenu for this record, and the result
                // replaces the submenu on item 8.
                menu.getItemWithID(8).addSubMenu(Contacts.mBrowseWindow.adjustSendSubMenu(sendSubMenu,mCacheItem));
            }
     
            // Item 3 is removed for new contacts and for a stored contact that is already mine.
            if (mOriginalContact == null || mOriginalContact.isMine())
                menu.removeItemWithID(3);
    
            // Appends actions for the focused list row, after the resource items and before the
            // superclass items.
            BuildSubItemMenu(menu);

        }
        // Now fill in from the super menu
        super.adjustActionMenuState(menu);
    }
    
    // Adds the actions for the focused list item to the menu
    final void BuildSubItemMenu(Menu m)
    {
        // Starts empty. For the phone list it is replaced by the focused row's number. It stays
        // empty for the address list, which is a ListContainer with no row text.
        String itemString = "";
        View fwid;
        int itemCount;

        // Only the direct focused child of the scroll view is examined. When a heading, container
        // or button has focus, nothing is added.
        fwid = mBaseView.getFocusedChild();
        if (fwid == null)
            return;
      
        if (fwid instanceof LabelListView)
        {
            LabelListView llv = (LabelListView)fwid;
            itemCount = llv.GetItemCount();
            itemString = llv.GetItemText(llv.getValue());
            // The selected row text is truncated to half the screen width, so it fits inside the
            // menu titles built below.
            itemString = StringUtils.truncate(itemString, Screen.getWidth()/2, Font.findBoldSystemFont(), 2);
        }
        else if (fwid instanceof ListContainer)
        {
            ListContainer lc = (ListContainer)fwid;
            itemCount = lc.childCount();
        }
        else
            return;
    
        // An empty focused list adds no items.
        if (itemCount > 0)
        {
            if (fwid == mPhoneListView)
            {
                PhoneNumberView phoneView;
                
                // For the phone list, the number text comes from the focused PhoneNumberView. If
                // another kind of view has focus, the entry is built with an empty string.
                fwid = mPhoneListView.getFocusedChild(); 
                if (fwid instanceof PhoneNumberView)
                {
                    phoneView = (PhoneNumberView)fwid;
                    itemString = phoneView.mNumberDrawString;
                }
                m.addDivider();
                m.addItem(StringFormat.fromRsrc(73, itemString), kEvent_PhoneContextSelect, 1, null, this);
                m.addItem(Contacts.GetAppString(76), kEvent_PhoneContextSelect, 2, null, this);
            }
            else if (fwid == mEmailListView)
            {
                m.addDivider();
                m.addItem(StringFormat.fromRsrc(77, itemString), kEvent_EmailContextSelect, 1, null, this);
            }
            else if (fwid == mIMListView)
            {
                // The IM action is offered only for a valid buddy name and service label. The
                // label is taken from the account at the list's selected index, which matches the
                // row order set by BuildIMList.
                if ((IMServices.isValidBuddyName(itemString)) &&
                    (IMServices.isValidServiceLabel(mContact.mIMAccounts[mIMListView.getValue()].GetLabel())))
                {
                    m.addDivider();
                    m.addItem(StringFormat.fromRsrc(86, itemString), kEvent_IMContextSelect, 1, null, this);
                }
            }
            else if (fwid == mURLListView)
            {
                m.addDivider();
                m.addItem(StringFormat.fromRsrc(79, itemString), kEvent_URLContextSelect, 1, null, this);
            }
            else if (fwid == mAddressListView)
            {
                m.addDivider();
                m.addItem(StringFormat.fromRsrc(81, itemString), kEvent_AddressContextSelect, 1, null, this);
            }
        }
    }
    
    
    //  Edits

    final void EditIdentity()
    {
        // Opens the identity editor without tying its Cancel button to this card.
        EditIdentity(false);
    }
    
    // -------------------------------------------------
    // @return the new identity window
    final Window EditIdentity(boolean cancelContactOnCancel)
    // -------------------------------------------------
    {
        // With cancelContactOnCancel, the editor's Cancel posts EVENT_CANCEL to this card, which
        // closes it. Either way the editor works on mContact directly and is remembered in
        // mEditWindow.
        mEditWindow = EditIdentityWindow.create(this, mContact);
        if (cancelContactOnCancel)
            mEditWindow.setCancelButtonEvent(new Event(this, EVENT_CANCEL));
        mEditWindow.show();
        return mEditWindow;
    }

    final void EditPersonalInfo()
    {   
        BaseEditWindow w;
        
        // The personal-info editor also works on mContact and is remembered so that forceClose can
        // commit it.
        w = BaseEditWindow.create(this, mContact);
        mEditWindow = w;
        w.show();
    }

    final void EditCategory(int inCategory)
    {
        // Only mContact changes. Touch makes HasChanged report the edit, and Save later persists
        // it.
        mContact.mCategoryID = inCategory;    
        mContact.Touch();
    }

    // -------------------------------------------------
    // @see Window#receiveEvent(Event)
    public final boolean receiveEvent(Event event)
    // -------------------------------------------------
    {
        // handle system events our way    
        switch (event.type)
        {
            // The superclass handles this event type first. The card acts only when the superclass
            // declines, and returns false for sub-codes other than -3.
            case -7:
                if (!super.receiveEvent(event))
                {
                    switch (event.what)
                    {
                        // Close: save pending changes first
                        case -3:
                            if (HasChanged())
                            {   
                                // With unsaved changes, an incomplete contact shows the
                                // completeness alert and the card stays open (the event is still
                                // consumed). Otherwise the changes are saved before closing.
                                // Without changes, the card just closes.
                                if (!CanSaveContact())
                                    return true;
                                Save();
                            }
                            Close();
                            break;

                        default:
                            return false;
                    }
                }
                break;

            case kEvent_EditIdentity:
                EditIdentity();
                break;

            case kEvent_EditPersonalInfo:
                EditPersonalInfo();
                break;
            
            case kEvent_Save:
                handleSave();
                break;

            // Send the card; unsaved changes need confirmation first
            case kEvent_SMSAsVCard:
            case kEvent_BluetoothAsVCard:
            case kEvent_MailAsVCard:
                // Data 0 with unsaved changes shows alert 124 and sends nothing. Data 1 saves
                // before sending. Any other data, or data 0 with no changes, sends the stored
                // record as it is.
                if ((event.data == 0) && HasChanged())
                {
                    AlertWindow alert = Contacts.mMe.getAlert(124, this);
                    alert.show();
                }
                else
                {
                    if (event.data == 1)
                        Save();

                    if (event.type == kEvent_SMSAsVCard)
                            Contacts.SMSVCard(mCacheItem);
                    else
                        if (event.type == kEvent_BluetoothAsVCard)
                            Contacts.BeamVCard(mCacheItem);
                        else 
                            if (event.type == kEvent_MailAsVCard)
                                Contacts.MailVCard(mCacheItem);
                   
                }
                break;
                    
            case kEvent_CardWindowEditCategory:
                EditCategory(event.data);
                break;

            case kEvent_AddCard:
                NewItem(event.data);
                break;

            // Item selection: a held key opens the context menu
            case kEvent_PhoneListSelect:
                // When event.what is -9, the select counts as held and event.argument carries the
                // menu flags as an Integer. Otherwise the flags are null, and the handlers read
                // them only on the held path.
                HandlePhoneItemSelect((event.what == -9), event.data, (event.what == -9) ? (Integer)event.argument : null);
                break;

            case kEvent_EmailListSelect:
                HandleEmailItemSelect((event.what == -9), (event.what == -9) ? (Integer)event.argument : null);
                break;

            case kEvent_IMListSelect:
                HandleIMItemSelect((event.what == -9), (event.what == -9) ? (Integer)event.argument : null);
                break;

            case kEvent_URLListSelect:
                HandleURLItemSelect((event.what == -9), (event.what == -9) ? (Integer)event.argument : null);
                break;

            case kEvent_AddressListSelect:
                HandleAddressItemSelect((event.what == -9), event.data, (event.what == -9) ? (Integer)event.argument : null);
                break;

            case kEvent_PhoneContextSelect:
                HandlePhoneContextSelect(event.data);
                break;

            case kEvent_EmailContextSelect:
                HandleEmailContextSelect(event.data);
                break;

            case kEvent_IMContextSelect:
                HandleIMContextSelect(event.data);
                break;

            case kEvent_URLContextSelect:
                HandleURLContextSelect(event.data);
                break;

            case kEvent_AddressContextSelect:
                HandleAddressContextSelect(event.data);
                break;

            case kEvent_Duplicate:
                Duplicate();
                break;
                
            case kEvent_Discard:
                Discard();
                break;                    

            case kEvent_AcceptUpdate:
                HandleAcceptUpdate();
                break;
                
            case kEvent_IgnoreUpdate:
                HandleIgnoreUpdate();
                break;
                
            // Results of the item edit window for new items
            case kEvent_AddPhone:
                // The item editor posts these for new items. A null argument means nothing came
                // back, so the list is left unchanged.
                if (event.argument != null)
                    AddPhone((ContactPhoneRecord)event.argument);
                break;
            
            case kEvent_AddEMail:
                if (event.argument != null)
                    AddEmail((ContactEmailRecord)event.argument);
                break;

            case kEvent_AddIM:
                if (event.argument != null)
                    AddIM((ContactIMRecord)event.argument);
                break;
                
            case kEvent_AddURL:
                if (event.argument != null)
                    AddURL((ContactURLRecord)event.argument);
                break;
                
            case kEvent_AddAddress:
                if (event.argument != null)
                    AddAddress((ContactAddressRecord)event.argument);
                break;

            // Results of the item edit window for existing items; no item means removal
            case kEvent_EditPhone:
                // For existing items, a non-null argument is the edited record, the same object
                // that is already in the contact. A null argument removes the currently selected
                // or focused item.
                if (event.argument != null)
                    EditPhone((ContactPhoneRecord)event.argument);
                else
                    RemovePhone();
                break;
                
            case kEvent_EditEmail:
                if (event.argument != null)
                    EditEmail((ContactEmailRecord)event.argument);
                else
                    RemoveEmail();
                break;

            case kEvent_EditIM:
                if (event.argument != null)
                    EditIM((ContactIMRecord)event.argument);
                else
                    RemoveIM();
                break;
                
            case kEvent_EditURL:
                if (event.argument != null)
                    EditURL((ContactURLRecord)event.argument);
                else
                    RemoveURL();
                break;
                
            case kEvent_EditAddress:
                if (event.argument != null)
                    EditAddress((ContactAddressRecord)event.argument);
                else
                    RemoveAddress();
                break;

            case kEvent_DeletePhone:
                RemovePhone();
                break;

            case kEvent_EmailListDelete:
                RemoveEmail();
                break;

            case kEvent_IMListDelete:
                RemoveIM();
                break;

            case kEvent_URLListDelete:
                RemoveURL();
                break;

            case kEvent_DeleteAddress:
                RemoveAddress();
                break;
                
            // Set as my contact
            case kEvent_SetMyContact:
                // The pending state is always derived from the stored record, not toggled. For
                // example, on a card that is already mine, Clear sets CLEAR_MY_CONTACT, and a
                // later Set resets it to 0. Touch runs only when a real change is pending.
                mMyContactChange = 0;
                if (!mCacheItem.isMine())
                {
                    mMyContactChange = SET_AS_MY_CONTACT;
                    mContact.Touch();
                }
                UpdateIdentityDisplay();
                this.invalidate();
                break;

            // Clear my contact
            case kEvent_ClearMyContact:
                mMyContactChange = 0;
                if (mCacheItem.isMine())
                {
                    mMyContactChange = CLEAR_MY_CONTACT;
                    mContact.Touch();
                }
                UpdateIdentityDisplay();
                this.invalidate();
                break;

            // Both close without checking for unsaved changes.
            case kEvent_CloseAndDontSave:
                Close();
                break;

            case EVENT_CANCEL:
                Close();
                break;
            
            default:
                return super.receiveEvent(event);
        }

        return true;
    }
    
    /**
     * Commits any open edit window into mContact first, so that its values are part of the save.
     * Then, like Done, it saves if the contact is complete and closes. An incomplete contact stays
     * open after the alert.
     */
    void forceClose()
    {
        if (mEditWindow != null)
        {
            // An item editor finishes through HandleDone. The personal-info and identity editors
            // copy their fields into the contact and are hidden. Any other window type is only
            // forgotten.
            if (mEditWindow instanceof ItemEditWindow)
            {
                ((ItemEditWindow)mEditWindow).HandleDone();
            }
            else
            {
                if (mEditWindow instanceof BaseEditWindow)
                {
                    ((BaseEditWindow)mEditWindow).UpdateContact();
                    mEditWindow.hide();
                }
            	else if(mEditWindow instanceof EditIdentityWindow)
            	{
                    ((EditIdentityWindow)mEditWindow).UpdateContact();
                    mEditWindow.hide();
                }
            }
            // Cleared so that no later path commits or hides the same window again.
            mEditWindow = null;
        }
        handleSave();
    }
    
    /**
     * Done path: completeness is checked before anything else, so an incomplete card is neither
     * saved nor closed.
     */
    private final void handleSave()
    {
        if (CanSaveContact())
        {
            if (HasChanged())
                Save();
            Close();
        }
    }
    
    public boolean eventShortcut(char key, Event event)
    {
        switch (key)
        {
            // This shortcut closes at once, without the change check done by the Done or Cancel
            // paths.
            case '.':
                Close();
                return true;
            default:
                return super.eventShortcut(key, event);
        }
    }

    public boolean eventKeyUp(char key, Event event)
    {
        // Backspace is handed only to the focused child and is always consumed, so the superclass
        // never sees it. A focused child must exist when it arrives.
        View view = (View)getFocusedChild();
        // Backspace goes to the focused child only
        if (key == '\b')
        {
            view.eventKeyUp(key, event);
            return true;    
        }           
        
        return super.eventKeyUp(key, event);
    }
    
    
    public boolean eventWidgetUp(int widget, Event event)
    {
        // Widget -20 goes to handleCancelButton; all other widgets go to the superclass.
        switch (widget)
        {
            // WIDGET: CANCEL button ------------------------------
            case -20:
                handleCancelButton();
                break;
    
            default:
                return super.eventWidgetUp(widget, event);
        }
        return true;
    }
    
    
    /**
     * Without changes the card closes directly. With changes, an alert is shown instead, alert 133
     * for a new contact and 132 for a stored one. The card stays open until the alert's result
     * arrives.
     */
    private final void handleCancelButton()
    {
        if (!HasChanged())
        {
            Close();
        }
        else
        {
            AlertWindow alert;
            
            if (mOriginalContact == null)
                alert = Contacts.mMe.getAlert(133, this);
            else
                alert = Contacts.mMe.getAlert(132, this);
            alert.show();
        }
    }
        
    void HandleAcceptUpdate()
    {
        // A visible editor is closed and forgotten before the reload, so it cannot write stale
        // values into the replaced mContact later.
        if ((mEditWindow != null) && (mEditWindow.isVisible()))
        {
            mEditWindow.hide();
            mEditWindow = null;
        }
        
        // Reloads the snapshot from the stored record and gives mContact a fresh copy, discarding
        // local edits. Update then redraws every section. mSaveTouchCount is not reset here.
        Contacts.mMe.getMutableContactFromRecord(mCacheItem, mOriginalContact);
        mContact = new MutableContact(mOriginalContact);
        Update();
    }

    void HandleIgnoreUpdate()
    {
        // Update revisions to external update
        mOriginalContact.mServiceLastMod = mCacheItem.mServiceLastMod;
        // Local edits are kept. Both contacts take the record's service and device modification
        // stamps, and the snapshot is saved with them.
        mOriginalContact.mDeviceLastMod = mCacheItem.mDeviceLastMod;
        mContact.mServiceLastMod = mOriginalContact.mServiceLastMod;
        mContact.mDeviceLastMod = mOriginalContact.mDeviceLastMod;
        Contacts.mMe.SaveContact(mOriginalContact);        
    }


    /**
     * A contact counts as complete when at least one of first name, last name, a phone, an email,
     * or a non-empty company is present. For example, a contact with only a URL and a note is
     * incomplete. First and last names must be non-null.
     */
    boolean IsContactComplete()
    {
        if ((mContact.mFirstName.length() > 0) ||
            (mContact.mLastName.length() > 0) ||
            (mContact.getPhoneCount() > 0) ||
            (mContact.getEmailCount() > 0) ||
            !StringUtils.isEmpty(mContact.mCompany))
            return true;
        else
            return false;
    }
    
    
    /**
     * Shows alert 115 and returns false for an incomplete contact. Callers stop without saving
     * when it returns false.
     */
    final boolean CanSaveContact()
    {
        if (!IsContactComplete())
        {
            Contacts.mMe.showAlert(115, this);
            return false;
        }
    
        return true;
    }
    
    
    final void Duplicate()
    {
        // At the contact limit, CheckContactLimit is handed a kEvent_Duplicate event and this
        // method returns without copying.
        if (!Contacts.mMe.CheckContactLimit(new Event(this, kEvent_Duplicate), 101))
            return;
        
        if (mIsReadOnly)
        {
            // Clears the calling-card flag on this window's own contact and copies the note editor
            // text before copying, so the new card is editable and carries the current note.
            mContact.IsCallingCard(false);    
            mContact.mNote = mNoteEditText.toString();
            
            CardWindow newCardWindow; 
            // The new card is constructed as a new contact (null record), then given a copy of
            // this contact. Update redraws it, because its Init ran before the copy was assigned.
            newCardWindow = new CardWindow(null, mContact.mCategoryID);
            newCardWindow.mContact = new MutableContact(mContact);
            newCardWindow.mOriginalContact = null;
            newCardWindow.Update();
            newCardWindow.show();    
            Close();
        }        
        else
        {
            // Turn this card into a new, unsaved contact
            mCacheItem = null;
            // With both links cleared, the next Save takes the new-contact path and adds a
            // separate record, leaving the stored original untouched.
            mOriginalContact = null;
    
            // Scrolls to the top and focuses the identity block, the same as a freshly opened
            // card.
            mBaseView.setOrigin(0,0);
            mBaseView.setFocusedChild(mIdentityContainer);
    
            // A duplicate is never the my-contact. Touch makes the card count as changed, so
            // closing it prompts a save.
            mContact.setIsMine(false);
            mContact.Touch();
            
            // When new custom icons are not allowed, a custom icon is dropped and mIcon is set to
            // 0. The identity block is redrawn and then shows the generic icon.
            if (mContact.mIcon == -1 && mContact.mCustomIcon != null && !Contacts.mMe.newCustomIconAllowed())
            {
                // Drop the custom icon if no new one is allowed
                mContact.mCustomIcon = null;
                mContact.mIcon = 0;
                UpdateIdentityDisplay();
            }
        }
    }
    
    
    final void Discard()
    {
        // A stored contact is saved first, including pending edits, and then its record is moved
        // to the trash. A new contact has nothing stored, so the card just closes.
        if ((mOriginalContact != null) && (mCacheItem != null))
        {
            Save();
            Contacts.mMe.MoveToTrash(mCacheItem);
        }
        
        Close();
    }


    final void Revert()
    {
        if (mOriginalContact != null)
        {
            // Reloads the snapshot from the stored record, copies it into mContact, refreshes the
            // record from it and redraws the card.
            Contacts.mMe.getMutableContactFromRecord(mCacheItem, mOriginalContact);
            mContact.Copy(mOriginalContact);
            mCacheItem.updateFromMutableContact(mOriginalContact);
            Update();
        }
        
        // Resets the baseline even for a new contact, so HasChanged no longer sees earlier
        // touches.
        mSaveTouchCount = mContact.GetTouchCount();
    }


    final void Save()
    {    
        // The my-contact change is applied before the contact is written. Set clears the current
        // my-contact and registers this record. Clear only unregisters.
        if (mMyContactChange != 0)
        {
            if (mMyContactChange == SET_AS_MY_CONTACT)
            {
                Contacts.mMe.clearMyContact();
                mContact.setIsMine(true);
                Contacts.mMe.setMyContact(mCacheItem);
            }
            else
            {
                mContact.setIsMine(false); 
                Contacts.mMe.setMyContact(null);
            }
        }
        
        // Existing contact: the snapshot is reloaded from the record, UpdateContact copies the
        // working values into it and refreshes the record, and the device modification date is set
        // just before the save.
        if (mOriginalContact != null)
        {
            Contacts.mMe.getMutableContactFromRecord(mCacheItem, mOriginalContact);
            UpdateContact();
            mOriginalContact.mDeviceLastMod = Hardware.getDate();          
            Contacts.mMe.SaveContact(mOriginalContact);
        }
        else
        {
            // New contact
            mContact.mNote = mNoteEditText.toString();
            // New contact: the note is copied from the editor and the contact is stamped before
            // AddContact.
            mContact.mDeviceLastMod = Hardware.getDate();
            mCacheItem = Contacts.mMe.AddContact(mContact);
            // On success, the saved object becomes the snapshot and mContact becomes a fresh copy,
            // so later saves take the existing-contact path. If AddContact returns null, both
            // links stay null and a later Save tries adding again.
            if (mCacheItem != null)
            {
                mOriginalContact = mContact;
                mContact = new MutableContact(mContact);
            }
        } 
    }


    final void NewItem(int inItemType)
    {
        // Maps an item kind to an empty record and to the add event that the item editor posts
        // back. A kind outside 0 to 4 leaves newItem null and opens nothing.
        LabelObject newItem = null;
        int eventType = 0;
        switch (inItemType)
        {
            case 0:
                newItem = new ContactPhoneRecord();
                eventType = kEvent_AddPhone;
                break;

            case 1:
                newItem = new ContactEmailRecord();
                eventType = kEvent_AddEMail;
                break;
                    
            case 2:
                newItem = new ContactIMRecord();
                eventType = kEvent_AddIM;
                break;
                    
            case 3:
                newItem = new ContactURLRecord();
                eventType = kEvent_AddURL;
                break;
                    
            case 4:
                newItem = new ContactAddressRecord();
                eventType = kEvent_AddAddress;
                break;
        }
        
        if (newItem != null)
            OpenItemEditWindow(inItemType, newItem, true, eventType);
    }


    final void AddPhone(ContactPhoneRecord inItem)
    {
        // The record is appended to the contact and to the list in the same order, keeping the
        // index correspondence that Remove and Edit rely on.
        mContact.AddPhoneNumber(inItem);    
        mPhoneListView.addItem(new PhoneNumberView(inItem));
        mPhoneListView.setAcceptFocus((mPhoneListView.childCount() > 0));
        mContact.Touch();
    
        int itemCount = mContact.getPhoneCount();
        // Reaching the cap disables the Add button and moves focus onward. keepRectInView then
        // scrolls so that the updated list is visible.
        if (itemCount >= 10)
        {
            mPhoneAddButton.disable();
            mBaseView.advanceFocus();
        }
    
        mBaseView.keepRectInView((View)mPhoneListView, mPhoneListView.getInterestingRect());
    }

    
    /**
     * Same steps as AddPhone for email, with a cap of 5. LabelListView needs no setAcceptFocus
     * call.
     */
    final void AddEmail(ContactEmailRecord inItem)
    {
        mContact.AddEmailAddress(inItem);
        mEmailListView.AddItem(canonicalDisplayLabel(inItem.GetLabel()), inItem.mAddress);
        mContact.Touch();
    
        int itemCount = mContact.getEmailCount();
        if (itemCount >= 5)
        {
            mEmailAddButton.disable();
            mBaseView.advanceFocus();
        }
    
        mBaseView.keepRectInView((View)mEmailListView, mEmailListView.getInterestingRect());
    }


    /**
     * Same steps as AddEmail for IM accounts, with a cap of 5.
     */
    final void AddIM(ContactIMRecord inItem)
    {
        mContact.AddIMAccount(inItem);    
        mIMListView.AddItem(canonicalDisplayLabel(inItem.GetLabel()), inItem.mIMAccount);
        mContact.Touch();
        
        int itemCount = mContact.getIMCount();
        if (itemCount >= 5)
        {
            mIMAddButton.disable();
            mBaseView.advanceFocus();
        }

        mBaseView.keepRectInView((View)mIMListView, mIMListView.getInterestingRect());
    }
    
    
    final void AddURL(ContactURLRecord inItem)
    {
        mContact.AddURL(inItem);    
        String stringRec = inItem.mURL;
        if (stringRec.startsWith("http://"))
            stringRec = stringRec.substring(7);
    
        mURLListView.AddItem(canonicalDisplayLabel(inItem.GetLabel()), stringRec);
        mContact.Touch();
        
        int urlCount = mContact.getURLCount();
        if (urlCount >= 3)
        {
            mURLAddButton.disable();
            mBaseView.advanceFocus();
        }
    
        mBaseView.keepRectInView((View)mURLListView, mURLListView.getInterestingRect());
    }


    /**
     * Same steps as AddPhone for street addresses, with a cap of 3.
     */
    final void AddAddress(ContactAddressRecord inItem)
    {
        mContact.AddStreetAddress(inItem);
        mAddressListView.addItem(new AddressView(inItem));
        mAddressListView.setAcceptFocus((mAddressListView.childCount() > 0));
        mContact.Touch();
        
        int itemCount = mContact.getAddressCount();
        if (itemCount >= 3)
        {
            mAddressAddButton.disable();
            mBaseView.advanceFocus();
        }
    
        mBaseView.keepRectInView((View)mAddressListView, mAddressListView.getInterestingRect());
    }

    
    /**
     * Removes the focused phone row. Its child index is also its index in mPhoneNumbers, since the
     * two are kept in the same order. Nothing happens when no row has focus.
     */
    final void RemovePhone()
    {
        View v = (View)mPhoneListView.getFocusedChild();
        if (v == null)
            return;
        
        // Delete from the contact and the list
        mContact.RemovePhoneNumber(mPhoneListView.getChildIndex(v));
        mPhoneListView.removeItem(v);
        mPhoneListView.setAcceptFocus((mPhoneListView.childCount() > 0));
        
        mContact.Touch();
    
        // Removing any item brings the count under the cap of 10, so the Add button is enabled
        // again.
        int itemCount = mContact.getPhoneCount();
        if (itemCount < 10)
            mPhoneAddButton.enable();
    
        // When the contact's array is null after the removal, focus moves back to the previous
        // view.
        if (mContact.mPhoneNumbers == null)
            mBaseView.reverseFocus();
    }

    
    final void RemoveEmail()
    {
        // Uses the list's selected row as the array index. The row must correspond to an entry in
        // mEmailAddresses.
        int itemIndex = mEmailListView.getValue();
        mContact.RemoveEmailAddress(itemIndex);
        mEmailListView.RemoveItem(itemIndex);
        mContact.Touch();
    
        int itemCount = mContact.getEmailCount();
        if (itemCount < 5)
            mEmailAddButton.enable();
    
        if (mContact.mEmailAddresses == null)
            mBaseView.reverseFocus();
    }


    /**
     * Same as RemoveEmail, for IM accounts with a cap of 5.
     */
    final void RemoveIM()
    {
        int itemIndex = mIMListView.getValue();
        mContact.RemoveIMAccount(itemIndex);
        mIMListView.RemoveItem(itemIndex);
        mContact.Touch();
    
        int itemCount = mContact.getIMCount();
        if (itemCount < 5)
            mIMAddButton.enable();
    
        if (mContact.mIMAccounts == null)
            mBaseView.reverseFocus();
    }


    /**
     * Same as RemoveEmail, for web addresses with a cap of 3.
     */
    final void RemoveURL()
    {
        int itemIndex = mURLListView.getValue();
        
        mContact.RemoveURL(itemIndex);
        mURLListView.RemoveItem(itemIndex);
        mContact.Touch();
    
        int itemCount = mContact.getURLCount();
        if (itemCount < 3)
            mURLAddButton.enable();
    
        if (mContact.mURLs == null)
            mBaseView.reverseFocus();
    }


    /**
     * Same as RemovePhone, for addresses with a cap of 3.
     */
    final void RemoveAddress()
    {
        View v = (View)mAddressListView.getFocusedChild();
        if (v == null)
            return;
        
        // Delete from the contact and the list
        mContact.RemoveStreetAddress(mAddressListView.getChildIndex(v));
        mAddressListView.removeItem(v);
        mAddressListView.setAcceptFocus((mAddressListView.childCount() > 0));
        
        mContact.Touch();
    
        int itemCount = mContact.getAddressCount();
        if (itemCount < 3)
            mAddressAddButton.enable();
    
        if (mContact.mStreetAddresses == null)
            mBaseView.reverseFocus();
    }


    /**
     * Finds the edited record by identity (==), not by value. The item editor returns the same
     * object that is already in the array, so its index also gives the list row to refresh.
     */
    final void EditPhone(ContactPhoneRecord inItem)
    {
        int itemCount;
    
        itemCount = mContact.getPhoneCount();
        for (int i = 0; i < itemCount; i++)
        {
            if (inItem == mContact.mPhoneNumbers[i])
            {
                // If the row at that index is missing or of another type, the display update is
                // skipped, but the contact is still touched.
                try
                {
                    PhoneNumberView v = (PhoneNumberView)mPhoneListView.getChildAt(i);
                    v.Set(inItem);
                }
                catch (Exception ex)
                {}
                mContact.Touch();
                break;
            }
        }
    }

    
    /**
     * Identity search as in EditPhone. The row at the same index gets the new label and address.
     */
    final void EditEmail(ContactEmailRecord inItem)
    {
        int itemCount;
    
        itemCount = mContact.getEmailCount();
        for (int i = 0; i < itemCount; i++)
        {
            if (inItem == mContact.mEmailAddresses[i])
            {
                mEmailListView.SetItem(i, canonicalDisplayLabel(inItem.GetLabel()), inItem.mAddress);
                mContact.Touch();
                break;
            }
        }
    }


    /**
     * Identity search as in EditPhone. The matching row gets the new label and account name.
     */
    final void EditIM(ContactIMRecord inItem)
    {
        int itemCount;
    
        itemCount = mContact.getIMCount();
        for (int i = 0; i < itemCount; i++)
        {
            if (inItem == mContact.mIMAccounts[i])
            {
                mIMListView.SetItem(i, canonicalDisplayLabel(inItem.GetLabel()), inItem.mIMAccount);
                mContact.Touch();
                break;
            }
        }
    }


    final void EditURL(ContactURLRecord inItem)
    {
        String stringRec;
        int itemCount;
    
        itemCount = mContact.getURLCount();
        for (int i = 0; i < itemCount; i++)
        {
            if (inItem == mContact.mURLs[i])
            {
                stringRec = inItem.mURL;
                if (stringRec.startsWith("http://"))
                    stringRec = stringRec.substring(7);
                mURLListView.SetItem(i, canonicalDisplayLabel(inItem.GetLabel()), stringRec);
                mContact.Touch();
                break;
            }
        }
    }


    /**
     * Identity search as in EditPhone, refreshing the matching AddressView.
     */
    final void EditAddress(ContactAddressRecord inItem)
    {
        int itemCount;
    
        itemCount = mContact.getAddressCount();
        for (int i = 0; i < itemCount; i++)
        {
            if (inItem == mContact.mStreetAddresses[i])
            {
                try
                {
                    AddressView v = (AddressView)mAddressListView.getChildAt(i);
                    v.Set(inItem);
                }
                catch (Exception ex)
                {}
                mContact.Touch();
                break;
            }
        }
    }
    
    
    // Fills the shared context menu and places it next to the given row
    final void BuildContextMenu(int top, int inEventType, String inAction1Title, String inAction2Title)
    {
        // Created on first use, attached to this window, and reused afterwards. Each call empties
        // it, so items from an earlier list never remain.
        Menu m = mContextMenu;
        if (m == null)
        {
            mContextMenu = new Menu(null, false);
            m = mContextMenu;
            m.setWindow(this);
        }
    
        m.removeAllItems();
        // A null title omits that action, so a menu may hold only Remove, or nothing at all on a
        // read-only card.
        if (inAction1Title != null)
            m.addItem(inAction1Title, inEventType, kContextItem_Action1, null, this);
        if (inAction2Title != null)
            m.addItem(inAction2Title, inEventType, kContextItem_Action2, null, this);
        
        if (!mIsReadOnly)
        {
            m.addDivider();
            m.addItem(Strings.get(-9061), inEventType, kContextItem_Remove, null, this);
        }
        
        // x is fixed at 100. y is the row's top plus the scroll origin's v, the title bar height
        // and 1. For example, a row at 40 with origin v 0 and a 20-pixel title bar opens at 61.
        m.setPosition(100, top+mBaseView.getOrigin().v+Screen.getTitleBarHeight()+1);
    }

    
    //  Context Menu event handlers
    final void HandlePhoneItemSelect(boolean inIsHeld, int inIndex, Integer enterMenuFlags)
    {
        // inIndex comes from the list's select event and indexes mPhoneNumbers directly, which
        // relies on rows being in array order.
        ContactPhoneRecord item;
    
        item = mContact.mPhoneNumbers[inIndex];
        // A plain select opens the editor on an editable card, or places a call to the number on a
        // read-only card.
        if (!inIsHeld)
        {
            if (!mIsReadOnly)
                OpenItemEditWindow(0, item, kEvent_EditPhone);
            else
                Contacts.InitiatePhoneCall(item.mPhoneNumber);
        }
        else
        {
            PhoneNumberView v;
                
            try
            {
                v = (PhoneNumberView)mPhoneListView.getChildAt(inIndex);
            }
            catch (Exception ex)
            {
                return;
            }
            
            // The menu is anchored at the row's own position (list top plus row top), because
            // phone rows can differ in height.
            BuildContextMenu(mPhoneListView.getTop()+v.getTop(), kEvent_PhoneContextSelect, Contacts.GetAppString(74), Contacts.GetAppString(76));        
            mContextMenu.enterMenu(enterMenuFlags.intValue());
        }
    }

    
    final void HandleEmailItemSelect(boolean inIsHeld, Integer enterMenuFlags)
    {
        // The selected row index is also the index into mEmailAddresses.
        int value = mEmailListView.getValue();
        ContactEmailRecord item = mContact.mEmailAddresses[value];
        
        if (!inIsHeld)
        {
            if (!mIsReadOnly)
                OpenItemEditWindow(1, item, kEvent_EditEmail);
            else
                Contacts.GotoURL("mailto:" + item.mAddress);
        }
        else
        {
            // Email rows are placed by index, assuming each row is 12 high. For example, row 2
            // anchors at the list top + 24.
            BuildContextMenu(mEmailListView.getTop()+(value*12), kEvent_EmailContextSelect, Contacts.GetAppString(78), null);            
            mContextMenu.enterMenu(enterMenuFlags.intValue());
        }
    }

    
    final void HandleIMItemSelect(boolean inIsHeld, Integer enterMenuFlags)
    {
        int value = mIMListView.getValue();
        ContactIMRecord item = mContact.mIMAccounts[value]; 
        
        if (!inIsHeld)
        {
            if (!mIsReadOnly)
                OpenItemEditWindow(2, item, kEvent_EditIM);  
            else
                IMServices.chat(item.mIMAccount, null, item.GetLabel());
        }
        else
        {
            // A held row opens a menu only for a valid buddy name and service label. Otherwise
            // nothing happens.
            if ((IMServices.isValidBuddyName(item.mIMAccount)) && (IMServices.isValidServiceLabel(item.GetLabel())))
            {
                BuildContextMenu(mIMListView.getTop()+(value*12), kEvent_IMContextSelect, Contacts.GetAppString(97), null);                
                mContextMenu.enterMenu(enterMenuFlags.intValue());
            }
        }
    }
    
    
    final void HandleURLItemSelect(boolean inIsHeld, Integer enterMenuFlags)
    {
        // The selected row indexes mURLs. A read-only select opens the stored URL as it is, while
        // the context action adds a scheme when one is missing.
        int value = mURLListView.getValue();
        ContactURLRecord item = mContact.mURLs[mURLListView.getValue()];  
        
        if (!inIsHeld)
        {
            if (!mIsReadOnly)
                OpenItemEditWindow(3, item, kEvent_EditURL);
            else
                Contacts.GotoURL(item.mURL);
        }
        else
        {
            BuildContextMenu(mURLListView.getTop()+(value*12), kEvent_URLContextSelect, Contacts.GetAppString(80), null);            
            mContextMenu.enterMenu(enterMenuFlags.intValue());
        }
    }
    
    
    final void HandleAddressItemSelect(boolean inIsHeld, int inIndex, Integer enterMenuFlags)
    {
        // inIndex comes from the select event and indexes mStreetAddresses directly.
        ContactAddressRecord item = mContact.mStreetAddresses[inIndex];
    
        if (!inIsHeld)
        {
            if (!mIsReadOnly)
                OpenItemEditWindow(4, item, kEvent_EditAddress);
            else
            {
                // A read-only select opens the lookup URL only when BuildLookupURL returns one.
                String url = item.BuildLookupURL();
                if (url != null)
                    Contacts.GotoURL(url);
            }
        }
        else
        {
            AddressView v;
            String actionItemName = null;
            
            try
            {
                v = (AddressView)mAddressListView.getChildAt(inIndex);
            }
            catch (Exception ex)
            {
                return;
            }
            // Offer a lookup only if there is something to look up
            if (!StringUtils.isEmpty(item.mStreet) || !StringUtils.isEmpty(item.mCity) || !StringUtils.isEmpty(item.mState) || !StringUtils.isEmpty(item.mZip))
                actionItemName = Contacts.GetAppString(82);
            // actionItemName is null when street, city, state and zip are all empty, so no lookup
            // item is shown.
            BuildContextMenu(mAddressListView.getTop() + v.getTop(), kEvent_AddressContextSelect, actionItemName, null);
            mContextMenu.enterMenu(enterMenuFlags.intValue());
        }
    }

    //  Funcs used by both new and edits
    final void OpenItemEditWindow(int inItemType, LabelObject inItem , int inEventType)
    {
        // Convenience overload for editing an existing item.
        OpenItemEditWindow(inItemType, inItem, false, inEventType);
    }
    
    
    final void OpenItemEditWindow(int inItemType, LabelObject inItem, boolean inIsNew, int inEventType)
    {
        ItemEditWindow editWindow;
        
        // The editor works on mContact and posts inEventType back with the resulting record. It is
        // remembered in mEditWindow so that forceClose can commit it.
        editWindow = ItemEditWindow.create(mContact, inItemType, inItem, inIsNew, inEventType, this);
        mEditWindow = editWindow;
        editWindow.show();
    }
    
    
    //  Context functions
    final void HandlePhoneContextSelect(int inItemIndex)
    {
        // The target is the focused PhoneNumberView's record, not the index of the original
        // select. If no phone row has focus, or the cast fails, the method returns without acting.
        ContactPhoneRecord item;
        
        {
            PhoneNumberView v;
            
            try
            {
                v = (PhoneNumberView)mPhoneListView.getFocusedChild();
                item = v.mRecord;
            }
            catch (Exception ex)
            {
                return;
            }
        }
        
        // Action 1 places a call and action 2 opens an "sms:" URL for the number. Remove deletes
        // the focused row.
        switch (inItemIndex)
        {
            case kContextItem_Action1:
                Contacts.InitiatePhoneCall(item.mPhoneNumber);
                break;
                    
            case kContextItem_Action2:
                Contacts.GotoURL("sms:" + item.mPhoneNumber);
                break;
 
            case kContextItem_Edit:
                OpenItemEditWindow(0, item, kEvent_EditPhone);
                break;

            case kContextItem_Remove:
                RemovePhone();
                break;
                    
            default:
                break;
        }
    }

    
    final void HandleEmailContextSelect(int inItemIndex)
    {
        // The selected row locates the record. Remove acts on the same selection.
        int itemIndex = mEmailListView.getValue();
        ContactEmailRecord item = mContact.mEmailAddresses[itemIndex];
        
        switch (inItemIndex)
        {
            case kContextItem_Action1:
                Contacts.GotoURL("mailto:" + item.mAddress);
                break;
                    
            case kContextItem_Edit:
                OpenItemEditWindow(1, item, kEvent_EditEmail);
                break;

            case kContextItem_Remove:
                RemoveEmail();
                break;
                    
            default:
                break;
        }
    }

    /**
     * Action 1 starts a chat with the account under its service label.
     */
    final void HandleIMContextSelect(int inItemIndex)
    {
        int itemIndex = mIMListView.getValue();
        ContactIMRecord item = mContact.mIMAccounts[itemIndex];
        switch (inItemIndex)
        {
            case kContextItem_Action1:
                IMServices.chat(item.mIMAccount, null, item.GetLabel());
                break;
                    
            case kContextItem_Edit:
                OpenItemEditWindow(2, item, kEvent_EditIM);
                break;

            case kContextItem_Remove:
                RemoveIM();
                break;
                    
            default:
                break;
        }
    }
    
    
    final void HandleURLContextSelect(int inItemIndex)
    {
        int itemIndex = mURLListView.getValue();
        ContactURLRecord item = mContact.mURLs[itemIndex];
        switch (inItemIndex)
        {
            case kContextItem_Action1:
                String url = item.mURL;
                if (!url.startsWith("http"))
                    url = "http://" + url;
                Contacts.GotoURL(url);
                break;
                    
            case kContextItem_Edit:
                OpenItemEditWindow(3, item, kEvent_EditURL);
                break;

            case kContextItem_Remove:
                RemoveURL();
                break;
                    
            default:
                break;
        }
    }
    
    
    final void HandleAddressContextSelect(int inItemIndex)
    {
        ContactAddressRecord item;
        
        {
            AddressView v;
            
            try
            {
                // As for phones, the target is the focused AddressView. Without one, the method
                // returns without acting.
                v = (AddressView)mAddressListView.getFocusedChild();
                item = v.mRecord;
            }
            catch (Exception ex)
            {
                return;
            }
        }
    
        switch (inItemIndex)
        {
            case kContextItem_Action1:
            {   // braced: javac 17 emits an unverifiable stack map for this case's local otherwise
                // Opens the lookup URL only when one can be built from the address.
                String url = item.BuildLookupURL();
                if (url != null)
                    Contacts.GotoURL(url);
                break;
            }

            case kContextItem_Edit:
                OpenItemEditWindow(4, item, kEvent_EditAddress);
                break;
                
            case kContextItem_Remove:
                RemoveAddress();
                break;
            
            default:
                break;
        }
    }
    
 
    /**
     * Redraws every part of the card from mContact, for use after mContact has been replaced or
     * reloaded. All views must already exist, which Init ensures.
     */
    final void Update()
    {
        // Each field of the card has it's own management functions
        // that are to be called for display update
        int catID;
        
        UpdateIdentityDisplay();
        UpdatePersonalInfoDisplay();
        catID = mContact.mCategoryID;
        // Stops at the first category whose id matches. An id with no match selects index 0,
        // unfiled.
        Vector catItems = Contacts.GetCategories();
        int catCount = catItems.size();
        int catValue = 0;
        for (int i = 0; i < catCount; i++)
        {
            IDString catItem = (IDString)catItems.elementAt(i);    
            if (catItem.mID == catID)
            {
                catValue = i + 1;
                break;
            }
        }
        catItems = null;
        mCategoryPopup.setValue(catValue);
    
        // Passing null is safe only when each section's list view already exists, since an
        // existing view is refilled and the argument is ignored.
        BuildPhoneList(null);
        BuildEmailList(null);
        BuildIMList(null);
        BuildWebList(null);
        BuildAddressList(null);
        mNoteEditText.setText(mContact.getNote());
        
        // Scrolls back to the top and focuses the identity block.
        mBaseView.setOrigin(0); 
        mBaseView.setFocusedChild(mIdentityContainer);
        this.invalidate();
    }


    // Re-lays out the identity container and moves the views below it
    final void UpdateIdentityDisplay()
    {
        // When the rebuilt identity block changes height, every view below it moves by the
        // difference. For example, a height change from 36 to 52 moves the following views down by
        // 16.
        int oldHeight = mIdentityContainer.getHeight();
        
        LayoutIdentityContainer();
    
        int newHeight = mIdentityContainer.getHeight();
        if (oldHeight != newHeight)
            mBaseView.reflowChildren((View)mIdentityContainer, newHeight-oldHeight);
    }


    // Re-lays out the personal info container and moves the views below it
    final void UpdatePersonalInfoDisplay()
    {
        // Same reflow as UpdateIdentityDisplay, for the personal-info block.
        int oldHeight = mPersonalInfoContainer.getHeight();
        
        LayoutPersonalInfoContainer();
    
        int newHeight = mPersonalInfoContainer.getHeight();
        if (oldHeight != newHeight)
            mBaseView.reflowChildren((View)mPersonalInfoContainer, newHeight-oldHeight);
    }


    /**
     * Requires mOriginalContact and mCacheItem to be non-null. The note is taken from the editor,
     * and the snapshot's service stamp is copied into mContact before the full copy, so the copy
     * keeps that stamp. The record is then refreshed from the snapshot.
     */
    final void UpdateContact()
    {
        mContact.mNote = mNoteEditText.toString();
    
        mContact.mServiceLastMod = mOriginalContact.mServiceLastMod;
        mOriginalContact.Copy(mContact);
    
        mCacheItem.updateFromMutableContact(mOriginalContact);
    }


    /**
     * Two checks: the editor's note differs from mContact's note, or the touch count has moved
     * since the baseline. Either one counts as a change. Edits made in the note editor never call
     * Touch, which is why the text itself is compared.
     */
    final boolean HasChanged()
    {
        // Do a check against note        
        if (mContact.getNote().compareTo(mNoteEditText.toString()) != 0)
            return true;
    
        // Check for any changes
        if (mSaveTouchCount != mContact.GetTouchCount())
            return true;

        return false;
    }


    /**
     * An unlabeled label, matched without regard to case, is shown as an empty string. Any other
     * label is shown translated through the label map.
     */
    final static String canonicalDisplayLabel(String inLabel)
    {
        if (inLabel.compareToIgnoreCase(Contacts.kStrUnlabeled) == 0)
            return "";
        else
            return TranslationMap.getTranslation(TranslationMap.sLabels, inLabel);
    }


    /**
     * Like canonicalDisplayLabel, except that an unlabeled address shows app string 118 instead of
     * nothing.
     */
    final static String canonicalAddressDisplayLabel(String inLabel)
    {
        if (inLabel.compareToIgnoreCase(Contacts.kStrUnlabeled) == 0)
             return Contacts.GetAppString(118);
        else
             return TranslationMap.getTranslation(TranslationMap.sLabels, inLabel);
    }
    

    /**
     * Initialization order matters. The card is registered, then the contact is loaded or created,
     * then the baseline touch count is taken. Init runs last, because it reads the contact, the
     * read-only state and the background color.
     */
    public CardWindow(ContactDataRecord inItem, int inCategory)
	{
        // add to vector
        if (mCardWindows == null)
            mCardWindows = new Vector();
        mCardWindows.addElement(this);
    
        // Set our title based on the data type
        if (inItem != null)
        {
            // The title is the record's display name, or app string 4 when that name is empty. A
            // new card uses app string 6.
            setTitle(inItem.getDisplayNameFirst().length() > 0 ? inItem.getDisplayNameFirst() : Contacts.GetAppString(4));
            // mOriginalContact holds the loaded snapshot and mContact a separate working copy, so
            // edits do not reach the snapshot until Save.
            mOriginalContact = Contacts.mMe.getMutableContactFromRecord(inItem);
            mContact = new MutableContact(mOriginalContact);
        }
        else
        {
            setTitle(Contacts.GetAppString(6));
            mOriginalContact = null;
            // An empty contact in the requested category. mOriginalContact stays null, which marks
            // the card as new.
            mContact = new MutableContact();
            mContact.mCategoryID = inCategory;
        }

        mCacheItem = inItem;    
        this.setIcon(Contacts.mIcon_Small);
        // Taken after the contact is set up, so a freshly opened card starts with HasChanged
        // false.
        mSaveTouchCount = mContact.GetTouchCount();
    
        this.setBackgroundColor(mStyle.getColor(28));
    
        Init();
    }
}
