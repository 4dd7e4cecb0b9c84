/*
 * Shows one SMS message in a scrolling read window and turns its buttons, menu items and keys into
 * events sent to the SMS application instance. onDecoded looks up the child views by resource ID.
 * setMessage, which must run after it, fills the header, the body or vCard panel, the buttons, the
 * status row and the layout from one message. The constructor registers the window with the folder
 * manager, so folder change commands reach receiveEvent and refresh the view when they carry the
 * displayed message. The menu, key and command handlers all read mMessage, so they rely on
 * setMessage having run first. receiveEvent's first case treats a message argument as the
 * mark-read signal and a null argument as a progress-bar tick, which matches the arguments the two
 * timers are created with.
 */
package apps.sms;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.internal.Date;
import danger.internal.PhoneNumberFormatter;
import danger.io.obex.VEntityField;
import danger.io.obex.VEntityParser;
import danger.io.obex.VTokenizer;
import danger.parsing.LinkParser;
import danger.parsing.SMSParserConstants;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ProgressBar;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.DEBUG;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * The kCmd_ command constants used by the handlers come from the implemented interfaces.
 */
final public class SMSReadWindow extends ScreenWindow implements SMSCommands,
                                                                 SMSParserConstants,
                                                                 SMSResources
{
    /**
     * A one-shot timer created on every setMessage call and carrying that message. It is set to
     * null after it fires, so setMessage only stops a timer that is still pending.
     */
    private Timer mMarkReadTimer;
    /**
     * Created once in onDecoded as a repeating 250 ms timer with a null argument. setMessage runs
     * it only while the message is missing parts.
     */
    private Timer mProgressBarTimer;
    
    /**
     * Null until setMessage is called. adjustActionMenuState, eventKeyUp and receiveEvent all
     * dereference it without a check.
     */
    private SMSMessageContainer mMessage;
    private final SMSFolderManager mFolderManager =
        SMSFolderManager.instance();
    
    private ScrollView mScrollView;

    private StaticText mAddressLabel, mAddressField, mDateField, mStatusField;
    private ImageView mHiptopIcon;

    private ProgressBar mProgressBar;
    
    private Button mCallBackButton, mVoicemailButton, mDiscardButton, mReplyButton;
    /**
     * Shares its top position with mVCardGroupBox, so whichever of the two is shown sits in the
     * same place.
     */
    private SMSStaticTextBox mBodyTextBox;
    private GroupBox mVCardGroupBox;
    private StaticTextBox mVCardTextBox;
    
    public SMSReadWindow()
    {
        mFolderManager.addObserver(this);
    }

    public final void onDecoded()
    {
        // Each cast assumes the decoded resource holds a view of that type under the ID, and
        // throws ClassCastException if it does not.
        mScrollView = (ScrollView) getDescendantWithID(17);
        mScrollView.setBackgroundColor(mStyle.getColor(28));
        mScrollView.setHasScrollbar(true);
        
        mAddressLabel = (StaticText) getDescendantWithID(1);
        mAddressField = (StaticText)getDescendantWithID(2);
        mDateField = (StaticText)getDescendantWithID(4);

        mProgressBar = (ProgressBar)getDescendantWithID(7);

        mCallBackButton = (Button)getDescendantWithID(5);
        mVoicemailButton =
        (Button)getDescendantWithID(6);

        mStatusField = (StaticText)getDescendantWithID(16);

        mHiptopIcon = (ImageView)getDescendantWithID(15);
        
        mReplyButton = (Button)getDescendantWithID(13);
        mDiscardButton = (Button)getDescendantWithID(14);

        mBodyTextBox =
        (SMSStaticTextBox)getDescendantWithID(8);

        mVCardGroupBox = (GroupBox)getDescendantWithID(12);
        // Found through the scroll view rather than the window, so the vCard text lives inside the
        // scrolling content.
        mVCardTextBox = (StaticTextBox)mScrollView.getDescendantWithID(10);
        // Auto-resizing lets the body grow to fit its text, so the status row that setMessage
        // positions below it clears the whole message.
        mBodyTextBox.setAutoResize(true);

        mAddressLabel.setTransparent(true);
        
        StaticText lastMessageLabel =
            (StaticText)getDescendantWithID(3);
        
        lastMessageLabel.setTransparent(true);
        lastMessageLabel.setStyleColor(6,
                                       mStyle.getTextColor(false, false));
        
        // ID 1 is the same view already held in mAddressLabel, so these calls style that label a
        // second time.
        StaticText fromLabel =
            (StaticText)getDescendantWithID(1);
        
        fromLabel.setTransparent(true);
        fromLabel.setStyleColor(6,
                                mStyle.getTextColor(false, false));
        
        mAddressField.setTransparent(true);
        mDateField.setTransparent(true);
        mStatusField.setTransparent(true);

        // This timer is not started here; setMessage starts or stops it depending on whether all
        // message parts are present.
        mProgressBarTimer = new Timer(250, true, this, null);
        
        setFocusedChild(mScrollView);
        // setMessage repeats this focus step, because the voicemail case moves focus to a
        // different button.
        mScrollView.setFocusedChild(mReplyButton);
        mScrollView.setAtAndSpacePage(true);
        
        return;
    }

    /**
     * Rebuilds the menu from resource 86 on every call, then removes or disables items by ID
     * according to the folder, voicemail, email and SIM state. replyItemValid records whether item
     * 2 still exists, so later steps never fetch an item that has already been removed.
     */
    public final void adjustActionMenuState(Menu menu)
    {
        MenuItem menuItem;
        boolean replyItemValid = true;
        
        menu.removeAllItems();
        menu.addFromResource(SMS.getInstance().getResources(),
                             86, this);

        super.adjustActionMenuState(menu);
            
        if (mMessage.isInTrash()) {
            menu.removeItemWithID(9);
            menu.removeItemWithID(3);
        }
        else {
            menu.removeItemWithID(10);

            // Sent messages lose item 2 and keep item 3. Flag 16 leaves items 3 and 9 visible but
            // disabled.
            if (mMessage.isInSentFolder())
            {
                menu.removeItemWithID(2);
                replyItemValid = false;
                    
                if (mMessage.isFlagSet(16))
                {
                    menu.getItemWithID(3).disable();
                    menu.getItemWithID(9).disable();
                }
            }
            else
                menu.removeItemWithID(3);
        }

        // Disables whichever of items 2 or 3 survived. For example, a voicemail notice in the sent
        // folder has already lost item 2, so replyItemValid is false and item 3 is disabled
        // instead.
        if (mMessage.isTMobileVoicemailNotification()) {
            if (replyItemValid)
                menuItem = menu.getItemWithID(2);
            else
                menuItem = menu.getItemWithID(3);

            menuItem.disable();
            menu.getItemWithID(4).disable();
            menu.getItemWithID(7).disable();
            menu.removeItemWithID(5);
        }
        else
            menu.removeItemWithID(6);

        // Item 2 is disabled only if it survived; for a sent email it was already removed.
        if (mMessage.isEmailMessage())
        {
            menu.removeItemWithID(7);
            menu.removeItemWithID(5);

            //  Replying to e-mail is not supported
            if (replyItemValid)
                menu.getItemWithID(2).disable();
        }

        // Item 8 acts as a toggle. Its title and event are rebound to import or export depending
        // on whether the message is stored on the SIM.
        menuItem = menu.getItemWithID(8);
            
        if (mMessage.isStoredOnSim())
        {
            menuItem.setTitle(SMS.getInstance().
                              getString(29));
            menuItem.setEvent(this, kCmd_ImportFromSIM, 0, null);
        }
        else
        {
            menuItem.setTitle(SMS.getInstance().
                              getString(30));
            menuItem.setEvent(this, kCmd_ExportToSIM, 0, null);
        }

        menu.getItemWithID(11).
            setEnabled(shouldEnableNextMessageMenuItem());
            
        menu.getItemWithID(12).
            setEnabled(shouldEnablePreviousMessageMenuItem());

        return;
    }

    /**
     *   Method which determines if the previous message menu item
     *   should be enabled.
     **/
    
    private final boolean shouldEnablePreviousMessageMenuItem()
    {
        int messageIndex;
        boolean enabled = false;
            
        // Index 0 is the first message in the folder, so only a later position enables this item.
        messageIndex = mMessage.getFolder().eqIndexOf(mMessage);

        if (messageIndex > 0)
            enabled = true;
            
        return enabled;
    }
    
    /**
     *   Method which determines if the next message menu item
     *   should be enabled.
     **/
    
    private final boolean shouldEnableNextMessageMenuItem()
    {
        int messageIndex, folderSize;
        boolean enabled = false;
            
        messageIndex = mMessage.getFolder().eqIndexOf(mMessage);
        folderSize = mMessage.getFolder().size();
            
        // For example, in a folder of 3, index 1 gives 1 < 2 and enables the item, while index 2
        // gives 2 < 2 and leaves it disabled.
        if (messageIndex < folderSize - 1)
            enabled = true;
            
        return enabled;
    }
        
    /**
     * Backspace sends exactly one event that carries the message. The window stays open only when
     * the message is outside the trash and a later message exists; in the other two cases it
     * hides.
     */
    public final boolean eventKeyUp(char character, Event event)
    {
        switch(character)
        {
            case '\b':
                if (mMessage.getFolder() == mFolderManager.getTrashFolder())
                {
                    sendEventToWindow
                        (new Event(SMS.getInstance(), 32816,
                                   0, 0, mMessage));
                    hide();
                }
                else
                {
                    boolean showNextMessage = shouldEnableNextMessageMenuItem();

                    if (showNextMessage)
                    {
                        sendEventToWindow
                            (new Event(SMS.getInstance(), 32835, 0, 0,
                                       mMessage));
                    }
                    else
                    {
                        sendEventToWindow
                            (new Event(SMS.getInstance(),
                                       32776, 0, 0, mMessage));
                        hide();
                    }
                }

                return true;
        }

        return super.eventKeyUp(character, event);
    }

    /**
     * Both widget IDs clear the new-message indication before hiding, so closing the window this
     * way also dismisses that indication.
     */
    public final boolean eventWidgetUp(int widgetID, Event event)
    {
        switch (widgetID)
        {
            case -20:
            case -3:
                SMS.getInstance().setNewMessagesIndication(false);
                hide();
                return true;
        }

        return super.eventWidgetUp(widgetID, event);
    }
    
    /**
     * Returns true for the cases handled here; all other events fall through to the superclass.
     */
    public final boolean receiveEvent(Event event)
    {
        final int eventType = event.type;
        boolean eventIsReceived = false;

        switch (eventType)
        {
            case -26:
            {
                // A non-null argument is the message captured by the mark-read timer when it was
                // created. It is marked read in whatever folder holds it now, and nothing happens
                // if it has no folder.
                if (event.argument != null)
                {
                    SMSMessageContainer message =
                        (SMSMessageContainer)event.argument;
                SMSMessageFolder messageFolder = message.getFolder();

                if (messageFolder != null)
                    messageFolder.markMessageRead(message);
                // Clearing the field keeps the next setMessage call from stopping a timer that has
                // already fired.
                mMarkReadTimer = null;
                }
                else
                {
                    mProgressBar.advanceState();
                    mProgressBar.invalidate();
                }

                eventIsReceived = true;
            }
            break;

            // These commands go to the application with the whole message, and the window then
            // hides.
            case kCmd_NewMessage:
            case kCmd_ReplyMessage:
            case kCmd_ResendMessage:
            case kCmd_ForwardMessage:
            case kCmd_CallBack:
            case kCmd_DialVoiceMail:
            case kCmd_MoveMessageToTrash:
            case kCmd_RetrieveMessage:
            case kCmd_BrowseNextMessage:
            case kCmd_BrowsePreviousMessage:
            case kCmd_ConfirmDiscardMessage:
                //  forward to SMS
                sendEventToWindow(new Event(SMS.getInstance(), eventType, 0, 0,
                                            mMessage));
                hide();
                
                eventIsReceived = true;
                break;

            // Add to contacts sends only the sender's address, not the whole message.
            case kCmd_AddToContacts:
                sendEventToWindow
                    (new Event
                     (SMS.getInstance(), eventType, 0, 0, mMessage.getAddress()));
                
                eventIsReceived = true;
            break;

            // Unlike the commands above, SIM import and export leave the window open. The menu
            // toggle can then reflect the new state once the container update arrives.
            case kCmd_ImportFromSIM:
            case kCmd_ExportToSIM:
                sendEventToWindow
                    (new Event
                     (SMS.getInstance(), eventType, 0, 0, mMessage));
                
                eventIsReceived = true;
            break;
            
            /**
               A message has changed.
            **/
                
            case kCmd_MessageAddedToFolder:
            // The == test compares object identity, so changes to other messages are ignored. Only
            // the displayed container is redrawn.
            case kCmd_MessageRemovedFromFolder:
            case kCmd_MessageContainerUpdated:
            {
                SMSMessageContainer message =
                    (SMSMessageContainer)event.argument;
                
                if (message == mMessage)
                    setMessage(message);
                
                eventIsReceived = true;
            }
            break;
            
            // Passes the raw vCard user data to the Contacts application through an IPC message,
            // with no reply handler.
            case kCmd_ImportVCard:
            {
                DEBUG.p("IMPORT VCARD WITH USER DATA: " + mMessage.getUserData());
                IPCMessage impmsg = new IPCMessage();
                impmsg.addItem("type", "importvcard");
                impmsg.addItem("vcard", mMessage.getUserData());
                Registrar.sendMessage("Contacts", impmsg, null);
                eventIsReceived = true;
            }
            break;
        };
        
        return eventIsReceived ? true : super.receiveEvent(event);
    }

    /**
     * Stops any pending mark-read timer first, so a message replaced within one second is never
     * marked read by that timer.
     */
    public final void setMessage(SMSMessageContainer message)
    {
        if (mMarkReadTimer != null)
            mMarkReadTimer.stop();

        mMessage = message;

        String address = message.getAddress();
        String addressString = message.getContactName();
        
        // Email addresses are shown unformatted. For phone numbers, a known contact name becomes
        // "Name (formatted number)"; otherwise only the formatted number is shown.
        if (!message.isEmailMessage()) {
            address = PhoneNumberFormatter.formatPhoneNumber(address, true);
            if (addressString != null) {
                addressString =
                addressString + " (" + address + ')';
            }
        }
        
        mAddressField.setText(addressString != null ? addressString : 
                              address);
        
        mAddressField.fitTextToWidth();
        mAddressField.invalidate();

        Date origDate = message.getDate();
        Date messageDate = null;
        // The date field is cleared to an empty string when the message has no date.
        String dateString = "";
        if (origDate != null)
            messageDate = new Date(origDate.getUnixTimeGMT());
            
        if (messageDate != null)
        {
            dateString = DateFormat.getShort4DigDate(messageDate) + ' ' +
                DateFormat.getShortTime(messageDate);
        }

        mDateField.setText(dateString);

        // User data type 6 is handled as a vCard. The body box is emptied, hidden and disabled,
        // and the group box shows the name taken from the N field.
        if (mMessage.getUserDataType() == 6) {
            mBodyTextBox.setText("");
            mBodyTextBox.setShowReplyBanner(false);
            mBodyTextBox.hide();
            mBodyTextBox.setEnabled(false);
            String vcard = mMessage.getUserData();
            String person = "";
            try {
                if (vcard != null && vcard.length() > 0) {
                    VEntityParser v = new VEntityParser(vcard);
                    Vector namev = v.getFields("N");
                    if (namev.size() > 0) {
                        VEntityField f = (VEntityField)namev.elementAt(0);
                        VTokenizer t =  new VTokenizer(f.mValue);
                        // The first two tokens are read as last name then first name and shown as
                        // "first last". Any exception is printed and leaves person empty, so only
                        // the resource string appears.
                        String last = t.next();
                        String first = t.next();
                        person = first + ' ' + last;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            
            // Placing the group box at the body's top keeps the layout steps below valid for
            // either view.
            mVCardGroupBox.setTop(mBodyTextBox.getTop());
            mVCardTextBox.setText(person + '\r' + SMS.getInstance().getString(28));
            mVCardGroupBox.setEnabled(true);
            mVCardGroupBox.show();
        } else {
            // Other messages have their body run through LinkParser, and the resulting spanned
            // text is shown. The reply banner appears only when a reply path is set.
            LinkParser linkParser = new LinkParser();
            linkParser.parse(mMessage.getDisplayProperties().getBody());
            
            mBodyTextBox.setText(linkParser.getSpanned(31));
            mBodyTextBox.setShowReplyBanner(message.isReplyPathSet());
            mBodyTextBox.show();
            mBodyTextBox.setEnabled(true);
            mVCardGroupBox.hide();
            mVCardGroupBox.setEnabled(false);
            mVCardGroupBox.setTop(mBodyTextBox.getTop());
        }


        mAddressLabel.setText(mMessage.isInSentFolder() ?
                              SMS.getInstance().getString(35) :
                              SMS.getInstance().getString(36));

        mReplyButton.setTitle(mMessage.isInSentFolder() ?
                    SMS.getInstance().getString(24) :
                    SMS.getInstance().getString(23));

        // Saving the right edge and restoring it after resizing makes the button grow leftward.
        // The discard button is then placed 2 units to its left.
        int rightEdge = mReplyButton.getRight();
        mReplyButton.resizeWidthToFit();
        mReplyButton.setRight(rightEdge);

        mDiscardButton.setShortcut('\b');
        
        Layout.positionToLeft
            (mDiscardButton, mReplyButton, 2);

        // The same button replies to received messages and resends sent ones. The discard button
        // asks for confirmation in the trash and moves the message to the trash elsewhere.
        final int command = mMessage.isInSentFolder() ?
            kCmd_ResendMessage :
            kCmd_ReplyMessage;
        mReplyButton.setEvent(new Event(this, command, 0, 0, null));

        final int deleteCommand = mMessage.isInTrash() ?
            kCmd_ConfirmDiscardMessage : kCmd_MoveMessageToTrash;
        mDiscardButton.setEvent(new Event(this, deleteCommand, 0, 0, null));

        // The position is 1-based. For example, index 0 in a folder of 5 fills resource 47 with
        // "1" and "5".
        int position = message.getFolder().eqIndexOf(message) + 1;
        int numMessages = message.getFolder().size();
        
        setTitle( mMessage.getFolder().getTitle() );
                
        int parts = mMessage.getMessagePartCount();
        // A single part selects resource 44 (45 − 1), and any other count selects 45 with the part
        // count inserted.
        int offset = (parts == 1) ? 1 : 0;
        String status = StringFormat.fromRsrc
            (45 - offset, String.valueOf(parts));
                    
        String subTitle = StringFormat.fromRsrc
            (47, Integer.toString(position),
             Integer.toString(numMessages));
        
        setSubTitle(subTitle);
        mStatusField.setText(status);

        mHiptopIcon.setImage(
                             mMessage.isStoredOnSim() ?
                             SMS.getInstance().getBitmap(5) :
                             SMS.getInstance().getBitmap(6)
        );

        setFocusedChild(mScrollView);
        
        // Voicemail notices show the voicemail button and take focus there. Email hides call back
        // and disables reply; other messages show call back.
        if (mMessage.isTMobileVoicemailNotification())
        {
                mVoicemailButton.show();
                mCallBackButton.hide();
                mReplyButton.disable();
                mScrollView.setFocusedChild(mVoicemailButton);
        }
        else
        {
            mVoicemailButton.hide();
            mReplyButton.enable();
                    
            if (mMessage.isEmailMessage())
            {
                mCallBackButton.hide();
                mReplyButton.disable();
            }
            else
                mCallBackButton.show();

            mScrollView.setFocusedChild(mReplyButton);
        }

        // Incomplete messages show italic header text and an animated progress bar. Complete ones
        // restore the system font and stop the timer.
        if (!mMessage.hasAllMessageParts())
        {
            mAddressField.setFont(Font.findItalicSystemFont());
            mDateField.setFont(Font.findItalicSystemFont());
            mStatusField.setFont(Font.findItalicSystemFont());

            mProgressBar.show();
            mProgressBarTimer.start();
        }
        else
        {
            mAddressField.setFont(Font.findSystemFont());
            mDateField.setFont(Font.findSystemFont());
            mStatusField.setFont(Font.findSystemFont());

            mProgressBar.hide();
            mProgressBarTimer.stop();
        }
        
        mStatusField.calcSizeToFit(true);

        // If the sized status text overlaps the discard button, the shortcut is set to '\0' and
        // the button is positioned again to the left of reply.
        if (mStatusField.getRight() > mDiscardButton.getLeft())
        {
            mDiscardButton.setShortcut('\0');
                Layout.positionToLeft
                    (mDiscardButton, mReplyButton, 2);
        }

        // The status row goes 6 units below whichever content view is visible, and the icon and
        // both buttons are aligned to it.
        if (mMessage.getUserDataType() == 6)
                Layout.positionBelow(mStatusField, mVCardGroupBox, 6);
            else
                Layout.positionBelow(mStatusField, mBodyTextBox, 6);

            Layout.alignBottom(mHiptopIcon, mStatusField);

            Layout.alignVertical(mDiscardButton, mStatusField);
            Layout.alignVertical(mReplyButton, mStatusField);

            // Recomputes the scroll extent after the relayout and scrolls back to the top for the
            // new message.
            mScrollView.calcBottom();
            mScrollView.setOrigin(0, 0);
            
            // After one second on screen, receiveEvent marks this message read, unless another
            // setMessage call stops the timer first.
            mMarkReadTimer = new Timer(1000, false, this, mMessage);
        mMarkReadTimer.start();
        
        return;
    }
}
