/*
 * Shows a dialog before a call is placed, and lets the user dial either directly or through a
 * calling card. Each static showLameDialog entry point fetches the dialog resource, lays it out,
 * then shows it. Layout fills exactly one of three number sources: a CallInfo, a Dialable with a
 * number index, or a plain phone number string. Every later action reads these sources in the same
 * order: CallInfo first, then the Dialable, then the string. Confirming goes through dial().
 * Picking a card from the button, the menu, a shortcut or a held key calls
 * CallingCardInfo.dialWithNumber with numberToDial(). The layout helpers use widgets that
 * onDecoded looks up, so decoding has to happen before any layout.
 */
package apps.telephone;

import danger.app.Event;
import danger.contacts.Contact;
import danger.contacts.Dialable;
import danger.internal.PhoneNumberFormatter;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.StaticText;
import danger.util.format.StringFormat;

import java.util.Vector;

final public class LamePatentAvoidanceDialog extends DialogWindow implements Resources, TelephoneEvents
{
    /**
     * Event type that each multi-card menu item sends back to this dialog, with that item's
     * CallingCardInfo as the argument.
     */
    private static final int kEventCallingCardEntrySelected = 1;
    private StaticText      mLabelField;
    private StaticText      mPhoneNumberField;
    private ImageView       mImage;
    private Button          mCallingCardButton;
    /**
     * The three number sources. numberToDial() and dial() both test mInfo first, then mItem at
     * mNumberIndex, then mPhoneNumber.
     */
    private CallInfo        mInfo;
    private Dialable        mItem;
    private int             mNumberIndex;
    /**
     * layout(String) first stores the raw string here. The shared layout then overwrites it with
     * the formatted number, because that path passes no entry name.
     */
    private String          mPhoneNumber;


    
    /*
     *
     *      Public interface 
     *
     */

    public static final void showLameDialog(Dialable inContact, int inNumberIndex)
    {
        // Lays out before show, so the title, image, text fields and calling-card button are
        // already set when the dialog appears.
        LamePatentAvoidanceDialog dialog =
            (LamePatentAvoidanceDialog) Telephone.sMe.getDialog(227,
                                                                null);
        dialog.layout(inContact, inNumberIndex);
        dialog.show();
    }

    /**
     * CallInfo entry point; the info then drives both the display and dial().
     */
    public static final void showLameDialog(CallInfo info)
    {
        LamePatentAvoidanceDialog dialog =
            (LamePatentAvoidanceDialog) Telephone.sMe.getDialog(227,
                                                                null);
        dialog.layout(info);
        dialog.show();
    }
    
    /**
     * Plain-number entry point, with no name, label or icon.
     */
    public static final void showLameDialog(String inPhoneNumber)
    {
        LamePatentAvoidanceDialog dialog =
            (LamePatentAvoidanceDialog) Telephone.sMe.getDialog(227,
                                                                null);
        dialog.layout(inPhoneNumber);
        dialog.show();
    }
    
    /*
     *
     *      Rendering
     *
     */

    public final void onDecoded()
    {
        // Widget lookups by resource ID. Every layout path dereferences these fields, so this has
        // to run before any showLameDialog call lays the dialog out.
        mImage = (ImageView) getDescendantWithID(2);
        mPhoneNumberField = (StaticText) getDescendantWithID(3);
        mLabelField = (StaticText) getDescendantWithID(4);
        mCallingCardButton = (Button) getDescendantWithID(1);
        // Passes false for ID 1, the calling-card button. The card branches in receiveEvent call
        // hide() themselves after dialing.
        setHideOnButtonWithID(1, false);
    }
    

    public final boolean receiveEvent(Event inEvent)
    {
        boolean    result = false;

        switch (inEvent.type)
        {
            // A card was chosen from the multi-card menu. The dialog dials the selected number
            // through it and closes.
            case kEventCallingCardEntrySelected:
            {
                CallingCardInfo info;

                info = (CallingCardInfo) inEvent.argument;
                info.dialWithNumber(numberToDial());
                hide();
                result = true;
            }
                break;

            // checkSetCallingCardButton set the button's argument. It is a Menu when there are two
            // or more cards and the single CallingCardInfo when there is one.
            case kEvent_CallingCardButton:
            {
                if (inEvent.argument instanceof Menu)
                {
                    Menu    menu;
                    
                    menu = (Menu) inEvent.argument;
                    // Drops the menu's top edge to the button's vertical midpoint. For example, a
                    // button at top 100 with height 30 puts the menu top at 115.
                    menu.setTop(mCallingCardButton.getTop() + (mCallingCardButton.getHeight() / 2));
                    menu.enterMenu();
                    result = true;
                }
                else
                {
                    //
                    //  A single calling card comes as the button's argument
                    //
                    CallingCardInfo info;

                    info = (CallingCardInfo) inEvent.argument;
                    info.dialWithNumber(numberToDial());
                    hide();
                    result = true;
                }
            }
                break;

            // Places the call through dial(), with the same source order as widget -13.
            case kEvent_DialAfterLameness:
                dial();
                result = true;
                break;
            
            default:
                result = super.receiveEvent(inEvent);
                break;
        }

        return result;
    }
    
        
    public final boolean eventWidgetUp(int inWhichWidget, Event inEvent)
    {
        boolean result = false;

        switch (inWhichWidget)
        {
            // Widget -13 places the call through dial() and then hides the dialog.
            case   -13:
                dial();
                hide();
                result = true;
                break;
            
            default:
                result = super.eventWidgetUp(inWhichWidget, inEvent);
                break;
        }

        return result;
    }


    public final boolean eventShortcut(char inKey, Event inEvent)
    {
        boolean result = false;
        
        // A calling-card shortcut dials the current number through that card. The cast depends on
        // isShortcutCallingCard having matched an entry that is a CallingCardInfo.
        if (SpeedDialInfo.isShortcutCallingCard(inKey))
        {
            SpeedDialInfo info;
            
            info = SpeedDialInfo.getEntryForShortcut(inKey);
            ((CallingCardInfo) info).dialWithNumber(numberToDial());
            result = true;
        }
        else
        {
            result = super.eventShortcut(inKey, inEvent);
        }
        
        return result;
    }
    
    public final boolean eventKeyHeld(char inChar, Event inEvent)
    {
        boolean result = false;
        
        // Held keys get the same calling-card shortcut handling as eventShortcut; any other key
        // goes to the base class.
        if (SpeedDialInfo.isShortcutCallingCard(inChar))
        {
            SpeedDialInfo info;
            
            info = SpeedDialInfo.getEntryForShortcut(inChar);
            ((CallingCardInfo) info).dialWithNumber(numberToDial());
            result = true;
        }
        else
        {
            result = super.eventKeyHeld(inChar, inEvent);
        }
        
        return result;
    }
    
    
    public final boolean wantsSendButton()
    {
        return true;
    }
    
    public final boolean wantsEndButton()
    {
        return true;
    }
    

    /*
     *
     *      Private support
     *
     */
        
    private final String numberToDial()
    {
        // Result is the CallInfo's raw number, else element 0 of the Dialable's number and label
        // at mNumberIndex, else mPhoneNumber. It is null if none was set.
        String  result = null;

        if (mInfo != null)
        {
            result = mInfo.mPhoneNumber;
        }
        else if (mItem != null)
        {
            result = mItem.getPhoneNumberAndLabel(mNumberIndex)[0];
        }
        else
        {
            result = mPhoneNumber;
        }

        return result;
    }
    
    
    final void dial()
    {
        // Every branch first switches to the phone main screen.
        WindowController.sMe.showPhoneMainScreen();
        if (mInfo != null)
        {
            // A call described by a CallInfo is redialed with callAgain instead of a fresh
            // initiateCall.
            mInfo.callAgain();
        }
        else if ((mItem != null) && (mItem instanceof SpeedDialInfo))
        {
            SpeedDialInfo   info;

            info = (SpeedDialInfo) mItem;
            // Speed-dial entries dial themselves, so mNumberIndex is not used here.
            info.dial();
        }
        else if (mItem != null)
        {
            // Any other Dialable passes its number at mNumberIndex together with the item and the
            // index.
            PhoneController.sMe.initiateCall(mItem.getPhoneNumberAndLabel(mNumberIndex)[0], mItem, mNumberIndex);
        }
        else
        {
            // The string path dials mPhoneNumber, which holds the formatted number after layout.
            PhoneController.sMe.initiateCall(mPhoneNumber);
        }
    }


    /**
     * Shared layout behind every entry point, in three cases. Voice mail uses the voice-mail alpha
     * tag for the title and the text. An unnamed number uses its formatted form. A named entry
     * puts its name in the title and its number and label in the text fields.
     */
    private final void layout(
        boolean     inIsVoiceMail,
        String      inPhoneNumber,
        String      inEntryName,
        String      inEntryLabel,
        Bitmap      inIconImage,
        boolean     inIconIsJPEG)
    {
        if (inIsVoiceMail == true)
        {
            // Voice mail uses a fixed bitmap and ignores the number, name, label and icon
            // arguments.
            mImage.setImage(Telephone.sMe.getBitmap(15));
            String alpha;
            alpha = Telephone.sMe.getVMAlphaTag();
            setTitle(StringFormat.fromRsrc(333, alpha));
            setTextFields(alpha, null);
        }
        else
        {
            if (inEntryName == null)
            {
                // The formatted number is kept in mPhoneNumber, so numberToDial() and dial() use
                // it for the string path.
                mPhoneNumber = PhoneNumberFormatter.formatPhoneNumber(inPhoneNumber);
                mImage.setImage(Telephone.sMe.getBitmap(325));
                setTitle(StringFormat.fromRsrc(333, mPhoneNumber));
                setTextFields(mPhoneNumber, null);
            }
            else
            {
                setTitle(StringFormat.fromRsrc(333, inEntryName));
                // Without an icon the default bitmap is used; otherwise the frame follows the JPEG
                // flag.
                if (inIconImage == null)
                {
                    mImage.setImage(Telephone.sMe.getBitmap(325));
                }
                else
                {
                    mImage.setImage(inIconImage);
            	    mImage.setHasFrame(inIconIsJPEG);
                }
            
                // Labels that isUnlabeled flags are dropped, so setTextFields gives the number the
                // full width and hides the label field.
                if (Telephone.isUnlabeled(inEntryLabel))
                {
                    inEntryLabel = null;
                }
            
                setTextFields(PhoneNumberFormatter.formatPhoneNumber(inPhoneNumber), inEntryLabel);
            }
        }
        
        // Voice mail never offers calling cards; every other case rebuilds the card button.
        if (inIsVoiceMail)
        {
            mCallingCardButton.hide();
        }
        else
        {
            checkSetCallingCardButton();
        }
    }
    
    
    /**
     *  Special case when we want to dial out a contact or speed dial shortcut
     */
    private final void layout(Dialable inDialable, int inNumberIndex)
    {
        // Kept so that dial() and numberToDial() can read the number at this index again later.
        mItem = inDialable;
        mNumberIndex = inNumberIndex;
        
        // Element 0 is the number and element 1 its label, in both branches below and in
        // numberToDial().
        String[] phoneNumberAndLabel = inDialable.getPhoneNumberAndLabel(inNumberIndex);

        if (inDialable instanceof SpeedDialInfo)
        {
            SpeedDialInfo     info;

            info = (SpeedDialInfo) inDialable;
            
            // Speed-dial entries may be voice mail and pass no icon.
            layout(info.IsVoiceMailEntry(),
                   phoneNumberAndLabel[0],
                   inDialable.getDisplayNameFirst(),
                   phoneNumberAndLabel[1],
                   null,
                   false);
        }
        else
        {
            Contact     contact;
       
                // Any Dialable that is not a SpeedDialInfo is cast to Contact, which supplies the
                // icon and the JPEG flag.
                contact = (Contact) inDialable;
       
            layout(false,
                   phoneNumberAndLabel[0],
                   contact.getDisplayNameFirst(),
                   phoneNumberAndLabel[1],
                   contact.getIcon(1),
                   contact.getIconIsJPEG());
        }
    }
    
    
    /**
     *  Special case when we to dial out a phone number
     */
    private final void layout(String inPhoneNumber)
    {
        // Stored before the shared layout, which replaces it with the formatted form because no
        // entry name is passed.
        mPhoneNumber = inPhoneNumber;
        layout(false, inPhoneNumber, null, null, null, false);
    }
    
    
    /**
     *  Lays out the dialog for a call described by a CallInfo.
     */
    private final void layout(CallInfo inInfo)
    {
        // Setting mInfo makes it the first source in numberToDial() and dial().
        mInfo = inInfo;
        
        layout(inInfo.mIsVoiceMail,
               inInfo.mPhoneNumber,
               inInfo.mEntryName,
               inInfo.mEntryLabel,
               inInfo.mIconMed,
               inInfo.mIconIsJPEG);
    }
    
    
    /**
     *  Use a button if there's a single, specific calling card, but
     *  a menu otherwise.
     */
    private final void checkSetCallingCardButton()
    {
        Vector callingCards;
        int    size;
        
        callingCards = CallingCardInfo.getCallingCardInfos();
        // The card count picks the case: 0 hides the button, 1 sets up a direct button, and
        // anything more builds a menu.
        size = callingCards.size();
        
        if (size == 0)
        {
            //
            //  No calling cards, no problem
            //
            mCallingCardButton.hide();
        }
        else if (size == 1)
        {
            //
            //  Single calling cards, don't bother with menu.
            //
            CallingCardInfo    info;
            
            mCallingCardButton.show();
            info = (CallingCardInfo) callingCards.elementAt(0);
            mCallingCardButton.setTitle(StringFormat.fromRsrc(81, info.mFavoriteLabel));
            mCallingCardButton.setBitmap(info.getIcon(), true);
            // The button carries the card as its event argument, and receiveEvent casts it back
            // when the button fires.
            mCallingCardButton.setEventArg(info);
        }
        else
        {
            //
            // Return multiple calling cards as a menu
            //
            mCallingCardButton.show();

            Menu      menu;

            menu = new Menu("");
            
            try
            {
                // The menu window class is loaded by name. If it is not found, the stack trace is
                // printed and the menu is still built and used.
                menu.setMenuWindowClass(Class.forName("apps.telephone.MenuWindowSendSelects"));
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            addChild(menu);

            mCallingCardButton.setTitle(Telephone.sMe.getString(87));
            mCallingCardButton.setBitmap(null);
            
            for (int i = 0; i < size; i += 1)
            {
                CallingCardInfo    info;
                String             label;
                MenuItem           item;
                
                info = (CallingCardInfo) callingCards.elementAt(i);
                label = info.mFavoriteLabel;

                // Each item sends kEventCallingCardEntrySelected to this dialog with its card as
                // the argument, and takes the card's own shortcut and icon.
                item = menu.addItem(StringFormat.fromRsrc(81, label),
                                    kEventCallingCardEntrySelected,
                                    0,
                                    info,
                                    this);
                item.setShortcut(info.mShortcut);
                item.setIcon(info.getIcon());
            }
            // The button's argument becomes the menu, which receiveEvent recognises with
            // instanceof and opens.
            mCallingCardButton.setEventArg(menu);
        }
    }
    
    
    /**
     *      Lays out the phone number and label fields.
     */
    private final void setTextFields(String inPhoneNumber, String inLabel)
    {
        //
        //  Width left to the right of the image, less a fixed gap
        //
        int contentRight;
        
        // For example, a dialog width of 176 with the image's right edge at 48 leaves 120.
        contentRight = getWidth() - mImage.getRight() - 8;
        
        if (inLabel == null)
        {
            mPhoneNumberField.setWidth(contentRight);
            mPhoneNumberField.setText(inPhoneNumber, 2);
            mLabelField.hide();
        }
        else
        {
            int     numberWidth;
            int     labelWidth;

            numberWidth = mPhoneNumberField.getFont().getWidth(inPhoneNumber);
            labelWidth = mLabelField.getFont().getWidth(inLabel);
            
            // If number plus label would overflow, the label keeps its full width and the number
            // gets what is left minus a gap of 2. For example, contentRight 120 and a label width
            // of 40 leave 78 for the number. Otherwise each field gets its measured width.
            if (numberWidth + labelWidth > contentRight)
            {
                mLabelField.setWidth(labelWidth);
                mPhoneNumberField.setWidth(contentRight - labelWidth - 2);
                Layout.positionToRight(mLabelField, mPhoneNumberField, 2);
            }
            else
            {
                mLabelField.setWidth(labelWidth);
                mPhoneNumberField.setWidth(numberWidth);
                Layout.positionToRight(mLabelField, mPhoneNumberField, 2);
            }

            mPhoneNumberField.setText(inPhoneNumber, 2);
            mLabelField.setText(inLabel, 2);
        }
    }
}
