/*
 * Runs the SMS application as a singleton. The constructor records the instance and builds the
 * browser, the progress dialog and the alerts. It also registers the URL and IPC providers and the
 * phone and network callbacks, picks a starting state from the SIM and radio, and asks the folder
 * manager to restore stored messages. receiveEvent is the central dispatcher: commands from
 * windows, menus, IPC and phone callbacks land there. They become compose, read or settings
 * windows, confirmation alerts, folder-manager moves and deletions, or tasks queued on the worker
 * thread. setState shows or hides the wireless-off, SIM PIN and progress dialogs, and quit removes
 * the constructor's registrations.
 */
package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.helpers.AddToContactsHelper;
import danger.internal.BitmapIDs;
import danger.io.obex.VEntityField;
import danger.io.obex.VEntityParser;
import danger.io.obex.VTokenizer;
import danger.net.URL;
import danger.parsing.SMSParserConstants;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.phone.GSMSecurity;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.format.StringFormat;

import java.util.Vector;

public final class SMS
    extends Application
    implements AppResources, BitmapIDs, SMSCommands, SMSParserConstants,
               SMSResources
{
    /**
     * Connection states held in mState. kInvalidState is only the value the constructor starts
     * from, so the first setState call never hits its equal-state early return.
     */
    private static final int kInvalidState = -1;
    private static final int kNormalState = 0;
    private static final int kWirelessOffState = 1;
    private static final int kSimPinRequiredState = 2;
    private static final int kWaitingForSimState = 3;
    private static final int kLoadingMessagesState = 4;
    
    /**
     * Assigned at the start of the constructor; getInstance returns null until the app has been
     * constructed.
     */
    private static SMS sInstance;
    
    public static final SMS getInstance() { return sInstance; }

    /**
     * The indication is cleared only when the browser window is in front; with a read or compose
     * window in front it stays set.
     */
    public final void resume()
    {
        // make sure the icon isn't set.
        if (getFrontWindow() instanceof SMSBrowserWindow)
            setNewMessagesIndication(false);
    }

    /**
     * Besides refreshing the preview, this revokes the permission granted by an IPC send request,
     * so returnToCallerSafe answers false once the app has been suspended.
     */
    public final void suspend()
    {
        updatePreviewScreen();
        mReturnToCallerSafe = false;
    }

    /**
     * Notifies the worker thread first, then drops each phone and network callback registered in
     * the constructor before the base class quits.
     */
    public final void quit()
    {
        SMSWorkerThread.getInstance().onAppQuit();
        Hardware.getPhoneInterface().unregisterForSIMReady(this);
        Hardware.getPhoneInterface().unregisterForSysAT_OnChannelAvailable(this);
        Hardware.getPhoneInterface().unregisterForSysAT_OnChannelClose(this);
        NetworkStatus.instance().deregisterListener(this);
        super.quit();
    }
    
    /**
     * Maps the shortcut of the item with ID 1 in menu 89 to a new-message command, but only while
     * the browser or read window is in front; any other key or window falls back to the base
     * class.
     */
    public final boolean handleLauncherMenuShortcut(char c)
    {
        Menu appMenu = getResources().getMenu(89);
        MenuItem newMenuItem = appMenu.getItemWithID(1);
        // Only the lower-case form of the menu shortcut is compared, so an upper-case c never
        // matches here.
        if (c == Character.toLowerCase(newMenuItem.getShortcut())) {
            Window front = WindowManager.getFrontWindow(this);
            if ((front instanceof SMSBrowserWindow) || (front instanceof SMSReadWindow)) {
                // Posted as an event instead of calling openComposeWindow directly, so it goes
                // through the same kCmd_NewMessage case below.
                sendEvent(new Event(this, kCmd_NewMessage));
                return true;
            }
        }
        return super.handleLauncherMenuShortcut(c);
    }
    
    /**
     * Every handled case returns true and unmatched types go to the base class. Only an IPC event
     * whose what value is neither kCmd_HandleIPCMessage nor -1 breaks out to the final return
     * false, apart from handleIPCMessage returning false itself.
     */
    public final boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
            case -34:               // incoming IPC request or URL
                // kCmd_HandleIPCMessage is the command registered with both providers in the
                // constructor; a what of -1 instead carries a URL string under the key url.
                if (event.what == kCmd_HandleIPCMessage)
                    return handleIPCMessage((IPCIncoming)event.argument);
                else if (event.what == -1) {
                    URL url = new URL(((IPCIncoming)event.argument).getMessage().findString("url"));
                    openURL(url);
                    return true;
                }
                break;
                
            case -31:
                // While a PIN is pending, a SIM status of 1 moves to waiting-for-SIM; otherwise a
                // data value of 1 switches to wireless off. Any other combination leaves the state
                // unchanged but still consumes the event.
                if (mWaitingForSimUnlock && GSMSecurity.getSIMStatus() == 1) {
                    setState(kWaitingForSimState);
                } else if (event.data == 1)
                    setState(kWirelessOffState);
                return true;
                
            case -23:
                // Relayed only once the settings window has been opened; the event is consumed
                // either way.
                if (mSettingsWindow != null)
                    sendEvent(new Event(mSettingsWindow, event.type));
                return true;
                
            case kCmd_NewMessage:        // compose a new message
                openComposeWindow(kNewMessageComposeMode, null, null, null);
                return true;
            
            case kCmd_ReplyMessage: {    // reply to message
                SMSMessageContainer message = (SMSMessageContainer)event.argument;
                // Only user-data type 0 has its text copied into the reply; any other type starts
                // with an empty body.
                String text = (message.getUserDataType() == 0) ? message.getUserData() : "";
                openComposeWindow(kReplyMessageComposeMode, message.getAddress(), text, message);
                return true;
            }
                
            case kCmd_ResendMessage: {  // resend a message
                SMSMessageContainer forwardMessage = (SMSMessageContainer)event.argument;
                
                // Type 6 user data is handed to openComposeWindowWithVCard as a vCard attachment
                // instead of body text; forwarding below makes the same split but uses forward
                // mode.
                if (forwardMessage.getUserDataType() == 6) {
                    openComposeWindowWithVCard(kNewMessageComposeMode, forwardMessage.getAddress(),
                                               forwardMessage.getUserData(), forwardMessage);
                }
                else {
                    String vtext = (forwardMessage.getUserDataType() == 0) ? forwardMessage.getUserData() : "";
                    openComposeWindow(kNewMessageComposeMode, forwardMessage.getAddress(), vtext, forwardMessage);
                }
                return true;
            }
            
            case kCmd_ForwardMessage: {   // forward a message
                SMSMessageContainer rresendMessage = (SMSMessageContainer)event.argument;
                if (rresendMessage.getUserDataType() == 6) {
                    openComposeWindowWithVCard(kForwardMessageComposeMode, rresendMessage.getAddress(),
                            rresendMessage.getUserData(), rresendMessage);
                }
                else {
                    String text = (rresendMessage.getUserDataType() == 0) ? rresendMessage.getUserData() : "";
                    openComposeWindow(kForwardMessageComposeMode, rresendMessage.getAddress(), text, rresendMessage);
                }
                return true;
            }
            
            // The original message is passed along with draft mode; a draft whose user-data type
            // is not 0 reopens with an empty body.
            case kCmd_EditDraft: {    // edit a draft
                SMSMessageContainer continueMessage = (SMSMessageContainer)event.argument;
                String continueText = (continueMessage.getUserDataType() == 0) ? continueMessage.getUserData() : "";
                openComposeWindow(kDraftComposeMode, continueMessage.getAddress(), continueText, continueMessage);
                return true;
            }
            
            case kCmd_CallBack: { // call the number of the message
                SMSMessageContainer callMessage = (SMSMessageContainer)event.argument;
                callBackNumber(callMessage.getAddress());
                return true;
            }
            
            case kCmd_DialVoiceMail: {
                // ask the telephone app to dial voicemail
                IPCMessage message = new IPCMessage();
                message.addItem("action", "dial-voicemail");
                Registrar.sendMessage("telephone", message, null);
                return true;
            }
            
            case kCmd_AddToContacts:
                addToContacts((String)event.argument);
                return true;

            case kCmd_ImportFromSIM: {
                // The import runs on the worker thread; the event argument goes into the task
                // unchanged and no completion event is attached.
                SMSTaskContainer task = new SMSTaskContainer(kTask_ImportMessageFromSIM, event.argument, false, null);
                mWorker.queueTask(task);
                return true;
            }
            
            case kCmd_MoveMessageToTrash: {
                // The message's notification is stopped and the title-bar indication cleared
                // before the move, then the same sound as the other trash moves plays.
                SMSMessageContainer message = (SMSMessageContainer)event.argument;
                message.stopNotification();
                setNewMessagesIndication(false);
                mFolderManager.moveMessageToFolder(message, mFolderManager.getTrashFolder());
                Meta.play(1879048283);
                return true;
            }
            
            case kCmd_RetrieveMessage: {
                SMSMessageContainer message = (SMSMessageContainer)event.argument;
                SMSMessageFolder dest = mFolderManager.getInboxFolder();
                // Stat 2 or 3 goes to Drafts when flag 256 is set and to Sent otherwise; every
                // other stat lands in the Inbox. For example, stat 3 without flag 256 goes to
                // Sent, and stat 0 goes to the Inbox.
                if ((message.getMessageStat() == 3) || (message.getMessageStat() == 2)) {
                    if (message.isFlagSet(256))
                        dest = mFolderManager.getDraftsFolder();
                    else
                        dest = mFolderManager.getSentFolder();
                }
                mFolderManager.moveMessageToFolder(message, dest);
                return true;
            }
            
            case kCmd_BrowseNextMessage:      // flip to next message in folder
                browseNextMessage();
                return true;
                
            case kCmd_BrowsePreviousMessage:  // flip to previous message in folder
                browsePreviousMessage();
                return true;
                
            case kCmd_ShowSettingsScreen:
                openSettingsScreen();
                return true;
                
            case kCmd_ConfirmDiscardTrashContents:
                confirmDiscardFolderContents(mFolderManager.getTrashFolder());
                return true;
                
            case kCmd_ConfirmDiscardFolderContents: {
                SMSMessageFolder folder = (SMSMessageFolder)event.argument;
                confirmDiscardFolderContents(folder);
                return true;
            }
            
            case kCmd_ConfirmMoveFolderContentsToTrash: {
                SMSMessageFolder folder = (SMSMessageFolder)event.argument;
                confirmMoveFolderContentsToTrash(folder);
                return true;
            }
            
            case kCmd_ReadMessage: {
                // Opens whatever the browser has selected; the event argument is not used.
                readMessage(mBrowserWindow.selectedMessage());
                return true;
            }
                
            case kCmd_DeleteMessage: {
                SMSMessageContainer message = (SMSMessageContainer)event.argument;
                // Reached only when control 1 of the alert built in confirmDiscardMessage fires
                // the event prepared there.
                mFolderManager.removeMessage(message, true);
                return true;
            }
                
            case kCmd_SIMReady:
                // Entering the loading state also starts worker initialization in setState.
                setState(kLoadingMessagesState);
                return true;
                
            case kCmd_SysAtChannelAvailable:
                // A SIM status of 2 asks for the PIN, the same test the constructor uses; with no
                // SIM present the state is left as it is.
                if (GSMSecurity.getSIMStatus() == 2)
                    setState(kSimPinRequiredState);
                else if (Hardware.isSIMPresent())
                    setState(kWaitingForSimState);
                return true;
                
            case kCmd_ConfirmDiscardMessage:
                confirmDiscardMessage((SMSMessageContainer)event.argument);
                return true;
            
            case kCmd_SysAtChannelClose:
                setState(kWirelessOffState);
                return true;
                
            case kCmd_InitializationComplete:
                // Arrives through the event handed to mWorker.initialize in the loading state; the
                // normal state hides all three dialogs.
                setState(kNormalState);
                return true;
                
            case kCmd_UnlockSIM:
                Authentication.simValidation();
                return true;
                
            case kCmd_BrowseMessages:
                mBrowserWindow.show();
                return true;
                
            case kCmd_DialPhoneLink:
                callBackNumber((String)event.argument);
                return true;
                
            case kCmd_MoveToTrashBrowseNext:     // trash the message and show the next selected one
                // Unlike kCmd_MoveMessageToTrash, this neither stops the message notification nor
                // clears the indication; it reopens the read window on the browser selection read
                // after the move.
                mFolderManager.moveMessageToFolder((SMSMessageContainer)event.argument,
                        mFolderManager.getTrashFolder());
                Meta.play(1879048283);
                readMessage(mBrowserWindow.selectedMessage());
                return true;
                
            case kCmd_DiscardFolderContents: {   // discard all messages in a folder
                SMSMessageFolder folder = (SMSMessageFolder)event.argument;
                // A null or empty folder is ignored, so no removal, indication change or sound
                // happens for it.
                if (folder != null && folder.size() > 0) {
                    mFolderManager.removeAllMessagesFromFolder(folder);
                    setNewMessagesIndication(false);
                    Meta.play(1879048284);
                }
                return true;
            }
            
            case kCmd_MoveFolderContentsToTrash: {   // move all messages in a folder to the trash
                SMSMessageFolder folder = (SMSMessageFolder)event.argument;
                // Same guard as discarding: a null or empty folder triggers no move and no sound.
                if (folder != null && folder.size() > 0) {
                    mFolderManager.moveAllMessagesInFolder(folder, mFolderManager.getTrashFolder());
                    Meta.play(1879048283);
                }
                return true;
            }
            
            case kCmd_ExportToSIM: {
                // Mirrors the SIM import: the argument is queued on the worker thread with no
                // completion event.
                SMSTaskContainer task = new SMSTaskContainer(kTask_ExportMessageToSIM, event.argument, false, null);
                mWorker.queueTask(task);
                return true;
            }
                
            default:
                return super.receiveEvent(event);
        }
        
        return false;
    }
    
    /**
     * A compose window already in front is saved as a draft and hidden first, so its text is kept
     * before the new one opens. The recipient is the URL's file part with a leading sms: removed;
     * for example, a file part of sms:5551234 becomes 5551234.
     */
    public final void openURL(URL inURL)
    {
        // Create a new message with the given URL
        bringToForeground();
        
        if (getFrontScreenWindow() instanceof SMSComposeWindow) {
            SMSComposeWindow win = (SMSComposeWindow)getFrontScreenWindow();
            win.saveAsDraft();
            win.hide();
        }
        
        String to = inURL.getFile();
        
        // The prefix check is case-sensitive; a file part without it is used as the address
        // unchanged.
        if (to.startsWith("sms:"))
            to = to.substring(4, to.length());

        openComposeWindow(kNewMessageComposeMode, to, null, null);
    }

    /**
     * Turning on shows the voicemail icon, with sound only when a valid default voicemail tone
     * exists, shows the voicemail alert and sets the phone's message-waiting flag. Turning off
     * clears the icon and the flag but leaves the alert alone.
     */
    public final void setVoicemailIndication(boolean inState)
    {
        if (inState) {
        
            RingToneObject vmTone = ToneGallery.getDefaultVoicemailRingTone();
            boolean playSound = ((vmTone != null) && (vmTone.isValid()));
            
            NotificationManager.setPendingIconVisible("voicemail", true, playSound);
            
            // show the alert window unless it is already showing.
            if (mVoicemailAlert == null) {
                // The alert is created once and kept in mVoicemailAlert, and its tone is set only
                // then, so later calls reuse both.
                mVoicemailAlert = getAlert(107, this);
                mVoicemailAlert.setShowTone(vmTone);
            }
            
            if (mVoicemailAlert.getShowState() == 0)
                mVoicemailAlert.show();
                
            Hardware.getPhoneInterface().setMessageWaitingFlag(true);
        }
        else {
            NotificationManager.setPendingIconVisible("voicemail", false);
            Hardware.getPhoneInterface().setMessageWaitingFlag(false);
        }
    }

    public final void setNewMessagesIndication(boolean inState)
    {
        // mTitleBarIndication mirrors the sms icon, so a call that repeats the current value
        // returns early and the notification sound cannot replay until the indication has been
        // cleared.
        if (mTitleBarIndication == inState)
            return;
            
        if (inState) {
            RingToneObject tone = SMSSettings.instance().getNewMessageNotification();
            boolean playSound = ((tone != null) && (tone.isValid()));
            
            NotificationManager.setPendingIconVisible("sms", true, playSound);
            mTitleBarIndication = true;
        }
        else {
            NotificationManager.setPendingIconVisible("sms", false);
            mTitleBarIndication = false;
        }
    }
    
    public final void renderSplashScreen(View inView, Pen inPen)
    {
        mBrowserWindow.renderSplashScreen(inView, inPen);
    }
    
    /**
     * True only between an IPC send or send-vcard request bringing the app forward and the next
     * suspend.
     */
    public final boolean returnToCallerSafe()
    {
        return mReturnToCallerSafe;
    }
    
    /**
     * In the wireless-off state, this shows the alert and returns false, so a caller should
     * abandon its action on false; every other state, including the SIM and loading states,
     * returns true.
     */
    final boolean verifyWirelessOn()
    {
        if (mState == kWirelessOffState) {
            mWirelessOffAlert.show();
            return (false);
        }
        
        return (true);
    }

    /**
     * Opens the next selection only if the browser could advance it; otherwise a sound plays and
     * the read window keeps its message. browsePreviousMessage below works the same way in
     * reverse.
     */
    private final void browseNextMessage()
    {
        if (mBrowserWindow.advanceSelectedMessage())
            readMessage(mBrowserWindow.selectedMessage());
        else
            Meta.play(1879048202);
    }
    
    private final void browsePreviousMessage()
    {
        if (mBrowserWindow.reverseSelectedMessage())
            readMessage(mBrowserWindow.selectedMessage());
        else
            Meta.play(1879048202);
    }
    
    /**
     * The read window is loaded from screen 96 on first use and reused for every later message.
     */
    private final void readMessage(SMSMessageContainer inMessage)
    {
        if (mReadingWindow == null)
           mReadingWindow = (SMSReadWindow)getResources().getScreen(96);

        mReadingWindow.setMessage(inMessage);
        mReadingWindow.show();
    }
    
    /**
     * Loads screen 95, fills it for the given mode and shows it; to, body and message may be null,
     * as a new message passes them.
     */
    private final SMSComposeWindow openComposeWindow(int mode, String to, String body, SMSMessageContainer message)
    {
        SMSComposeWindow win = (SMSComposeWindow)getResources().getScreen(95);
        win.setComposeFields(mode, to, body, message);
        win.show();
        
        // if the address field has any buffered events, forward them on to
        // the newly-created compose window's address bar.
        mBrowserWindow.forwardQueuedEvents(win);

        return (win);
    }
    
    /**
     * Builds a compose window with an empty body and attaches the vCard wrapped in an IPC message
     * along with a display name taken from its N field.
     */
    private final SMSComposeWindow openComposeWindowWithVCard(int mode, String to,
                                                              String vcard, SMSMessageContainer message)
    {
        SMSComposeWindow win = (SMSComposeWindow)getResources().getScreen(95);
        win.setComposeFields(mode, to, "", message);

        // extract the person's name from the vcard for use in the panel.
        String vcardName = "vcard";
        
        try {
            if (vcard != null && vcard.length() > 0) {
                VEntityParser vparser = new VEntityParser(vcard);
                Vector v = vparser.getFields("N");
                if (v.size() > 0) {
                    VEntityField vcard_field = (VEntityField)v.elementAt(0);
                    // The first two tokens of N are taken as last then first name, so tokens Smith
                    // and Jane give the label Jane Smith.
                    VTokenizer vtokenizer = new VTokenizer(vcard_field.mValue);
                    String last = vtokenizer.next();
                    String first = vtokenizer.next();
                    vcardName = first + ' ' + last;
                }
            }
        }
        catch (Throwable ex) {
            // The error is printed and swallowed, leaving whatever label was set, so a malformed
            // vCard still opens the compose window.
            ex.printStackTrace();
        }
    
        IPCMessage vcardIpc = new IPCMessage();
        vcardIpc.addItem("vcard", vcard);
        vcardIpc.addItem("vcard_name", vcardName);
        win.attachVCard(vcardIpc);

        
        win.show();
        
        // if the address field has any buffered events, forward them on to
        // the newly-created compose window's address bar.
        mBrowserWindow.forwardQueuedEvents(win);
        
        return win;
    }
    
    /**
     * Asks the telephone app over IPC to dial the number, except the exact string 123, which asks
     * it to show the dial pad with the number attached. inNumber must not be null, since equals is
     * called on it.
     */
    private static final void callBackNumber(String inNumber)
    {
        IPCMessage message = new IPCMessage();
        message.addItem("number", inNumber);
        
        // Test for 123 to show the dial pad
        if (inNumber.equals("123")) {
            message.addItem("action", "dial-show-pad");
        }
        else {
            message.addItem("action", "dial");
        }
            
        Registrar.sendMessage("telephone", message, null);
    }

    /**
     * Loaded from screen 97 on first use; once it is non-null, receiveEvent relays the -23 event
     * to it.
     */
    private final void openSettingsScreen()
    {
        if (mSettingsWindow == null)
            mSettingsWindow = (SMSSettingsWindow)getResources().getScreen(97);

        mSettingsWindow.show();
    }
    
    /**
     * A repeat of the current state returns at once. Otherwise the dialogs that do not belong to
     * the new state are hidden and the one that does is shown, and mState is updated last, so the
     * early-return check always compares against the previous state.
     */
    private final void setState(int newState)
    {
        if (mState == newState)
            return;
            
        // True only on a move into the PIN state, so the SIM-status test in receiveEvent applies
        // only while the PIN alert is up.
        mWaitingForSimUnlock = (newState == kSimPinRequiredState);
        
        switch (newState)
        {
            case kNormalState:
                // make sure that the progress and wireless radio alerts aren't showing
                mWirelessOffAlert.hide();
                mSimPinRequiredAlert.hide();
                mProgressDialog.hide();
                break;
                
            case kWirelessOffState:
                // check progress/sim alerts
                mProgressDialog.hide();
                mSimPinRequiredAlert.hide();
                break;
                
            case kSimPinRequiredState:
                mWirelessOffAlert.hide();
                mProgressDialog.hide();
                mSimPinRequiredAlert.show();
                break;
                
            case kWaitingForSimState:
                mWirelessOffAlert.hide();
                mSimPinRequiredAlert.hide();
                
                // load progress strings.
                mProgressDialog.setTitle(getString(59));
                mProgressDialog.setDescription(getString(60));
                mProgressDialog.show();
                break;
                
            case kLoadingMessagesState: {
                mSimPinRequiredAlert.hide();
                mWirelessOffAlert.hide();
                
                // load progress strings.
                mProgressDialog.setTitle(getString(61));
                mProgressDialog.setDescription(getString(62));
                mProgressDialog.show();
                
                // The voicemail icon is synced with the phone's message-waiting flag, with sound
                // gated by the new-message tone setting.
                RingToneObject vmTone = SMSSettings.instance().getNewMessageNotification();
                boolean playSound = ((vmTone != null) && (vmTone.isValid()));
            
                NotificationManager.setPendingIconVisible("voicemail", Hardware.getPhoneInterface().getMessageWaitingFlag(), playSound);
        
                // The completion event comes back as kCmd_InitializationComplete, which sets the
                // normal state and hides the progress dialog.
                mWorker.initialize(new Event(this, kCmd_InitializationComplete));
                break;
            }
                
            default:
                break;
        }
        
        mState = newState;
    }
    
    /**
     * Opens the add-to-contacts helper with the number in phone slot 0, or with no phone filled in
     * when the number is null.
     */
    private static final void addToContacts(String inNumber)
    {
        AddToContactsHelper helper = AddToContactsHelper.newPhoneInterface(1);
        if (inNumber != null)
            helper.setPhone(0, inNumber);
        
        helper.show();
    }
    
    /**
     * Refused with the wireless-off alert in that state. Otherwise control 1 of alert 0x0067 is
     * bound to a kCmd_DeleteMessage event carrying the message, so the message is removed only
     * when that control is pressed.
     */
    private final void confirmDiscardMessage(SMSMessageContainer message)
    {
        if (mState == kWirelessOffState) {
            mWirelessOffAlert.show();
            return;
        }
        
        AlertWindow alert = getResources().getAlert(0x0067, mFolderManager);
        Event discardEvent = new Event(this, kCmd_DeleteMessage, 0, 0, message);
        alert.setEventForControlWithID(1, discardEvent);
        alert.show();
    }
    
    /**
     * The trash folder gets alert 105 and any other folder alert 104. Either way, control 1 fires
     * kCmd_DiscardFolderContents for the folder, which is then handled by the size check in
     * receiveEvent.
     */
    private final void confirmDiscardFolderContents(SMSMessageFolder inFolder)
    {
        if (mState == kWirelessOffState) {
            mWirelessOffAlert.show();
            return;
        }
        
        AlertWindow alert;
        int buttonAction;
        
        if (inFolder == mFolderManager.getTrashFolder()) {
            alert = getResources().getAlert(105, mFolderManager);
            buttonAction = 1;
        }
        else {
            alert = getResources().getAlert(104, mFolderManager);
            buttonAction = 1;
        }
        
        Event discardFolderContents = new Event(this, kCmd_DiscardFolderContents, 0, 0, inFolder);
        alert.setEventForControlWithID(buttonAction, discardFolderContents);
        alert.show();
    }
    
    /**
     * The alert text comes from string resource 0x0030 formatted with the folder title, and
     * control 1 fires kCmd_MoveFolderContentsToTrash. Unlike the discard confirmations, this one
     * is shown even in the wireless-off state.
     */
    private final void confirmMoveFolderContentsToTrash(SMSMessageFolder inFolder)
    {
        String text = StringFormat.fromRsrc(0x0030, inFolder.getTitle());
        AlertWindow alert = getResources().getAlert(106, mFolderManager);
        Event moveFolderToTrash = new Event(this, kCmd_MoveFolderContentsToTrash, 0, 0, inFolder);
        alert.setMessage(text);
        alert.setEventForControlWithID(1, moveFolderToTrash);
        alert.show();
    }

    /**
     * Returns false only when the message has no action string; unknown actions are still reported
     * as handled. send-noui builds an SMSTransaction and queues it on the worker, while send and
     * send-vcard save any compose window in front as a draft, then open a new one linked to the
     * caller.
     */
    private final boolean handleIPCMessage(IPCIncoming in)
    {
        IPCMessage msg = in.getMessage();

        String action_str = msg.findString("action");
        if (action_str == null) {
            return false;
        }
        
        if (action_str.equals("send-noui")) {
            // send an SMS message to one or more recipients without showing the UI
            SMSTransaction trans = new SMSTransaction();
            // A body of type 3 is read as a string and one of type 6 as a byte array; any other
            // type leaves the user data unset.
            if (msg.findType("body") == 3)
                trans.setUserData(msg.findString("body"));
            else if (msg.findType("body") == 6) {
                trans.setUserData(msg.findByteArray("body"));
            }
            // Both flags are on only when their value is exactly 1; any other value means off.
            trans.setRequestReply(msg.findInt("request-reply") == 1 ? true : false);
            trans.setRequestDeliveryReport(msg.findInt("delivery-report") == 1 ? true : false);
            // The given message class is used only when that item's type is 1; otherwise class 4
            // is sent.
            trans.setMessageClass((msg.findType("message-class") == 1) ? msg.findInt("message-class") : 4);
            trans.setPorts(msg.findInt("src-port"), msg.findInt("dst-port"));
            
            // The validity period always comes from the app settings, never from the IPC message.
            trans.setMessageValidityPeriod(SMSSettings.instance().getMessageValidityPeriod());
            
            // "recipients" may be a single string or a string array
            if (msg.findType("recipients") == 3)
                trans.addRecipient(msg.findString("recipients"));
            else if (msg.findType("recipients") == 4) {
                String[] addresses = msg.findStringArray("recipients");
                
                for (int i = 0; i < addresses.length; i++)
                    trans.addRecipient(addresses[i]);
            }
            
            // Saving to the Sent folder is switched off unless save-to-sent-folder equals exactly
            // 1; otherwise the transaction's own default stands.
            if (msg.findInt("save-to-sent-folder") != 1)
                trans.setSaveToSentFolder(false);
            
            // The incoming IPC rides on the completion event, so the handler of
            // kCmd_SendMessageCompleted can reach the original request.
            Event event = new Event(this, kCmd_SendMessageCompleted, 0, 0, in);
            SMSTaskContainer task = new SMSTaskContainer(kTask_DeliverMessage, trans, false, event);
            mWorker.queueTask(task);
        }
        else if (action_str.equals("send")) {
        
            // Send an SMS and show the UI
            in.setAutoComplete(false);
            
            // Either value may be absent and is passed to openComposeWindow exactly as found.
            String body = msg.findString("body");
            String to = msg.findString("to");
            
            if (getFrontScreenWindow() instanceof SMSComposeWindow) {
                SMSComposeWindow win = (SMSComposeWindow)getFrontScreenWindow();
                win.saveAsDraft();
                win.hide();
            }
            
            SMSComposeWindow window = openComposeWindow(kNewMessageComposeMode, to, body, null);
            window.setCallingIPC(in);
            // Granted here and revoked in suspend, so returnToCallerSafe is true only while this
            // request's window session lasts.
            mReturnToCallerSafe = true;
            SMS.getInstance().bringToForeground();
        }
        else if (action_str.equals("send-vcard")) {
        
            // Send an SMS and show the UI with the vCard as an attachment
            
            // first, we have to save the draft, if one exists.
            if (getFrontScreenWindow() instanceof SMSComposeWindow) {
                SMSComposeWindow win = (SMSComposeWindow)getFrontScreenWindow();
                win.saveAsDraft();
                win.hide();
            }
            
            // open the compose window, and set the IPC message for it to work on.
            SMSComposeWindow window = openComposeWindow(kNewMessageComposeMode, "", "", null);
            // Unlike openComposeWindowWithVCard, which wraps the vCard text in a new IPC message,
            // attachVCard here receives the caller's whole message.
            window.setCallingIPC(in);
            
            // now initiate the vCard attachment
            window.attachVCard(msg);
            
            // now bring it to the front.
            mReturnToCallerSafe = true;
            SMS.getInstance().bringToForeground();
        }
        
        return true;
    }

    final void addQuickAccessItem(CharSequence text, Object data)
    {
        // Supplies bitmap -1014 as the icon for every quick-access item the app adds.
        addQuickAccessItem(getBitmap(-1014), text, data);
    }

    public SMS()
    {
        // Set first, so code reached during construction can already call getInstance.
        sInstance = this;
        SMSDebug.init();
        mFolderManager = SMSFolderManager.instance();
        mWorker = SMSWorkerThread.getInstance();
        mWaitingForSimUnlock = false;
        mState = kInvalidState;
        mBrowserWindow = (SMSBrowserWindow)getResources().getScreen(94);
        mBrowserWindow.show();

	    Registrar.registerURLSchemeHandler("sms:");
        Registrar.registerProvider("SMS", this, kCmd_HandleIPCMessage);
        Registrar.registerProvider("send-via", this, kCmd_HandleIPCMessage, Bitmaps.get(-1174), getString(49));

        // this is what appears in the title bar when new, unread messages are available
        NotificationManager.registerPendingIcon("sms", Bitmaps.get(-1174), Bitmaps.get(-1175));
        NotificationManager.registerPendingIcon("voicemail", Bitmaps.get(-1176), Bitmaps.get(-1177));
        
        updatePreviewScreen();
        
        // The progress dialog and alerts must exist before the initial setState below, which shows
        // and hides them.
        mProgressDialog = (SMSProgressDialog)getDialog(98, null);
        
        mWirelessOffAlert = getAlert(0x0077, this);
        mSimPinRequiredAlert = getAlert(0x0078, this);
        // The PIN alert does not hide itself on a button press; setState hides it when the state
        // moves on.
        mSimPinRequiredAlert.setHideOnButtonEvent(false);

        // With no SIM, the state stays kInvalidState until a phone callback arrives; with a SIM,
        // the radio is checked before the PIN status.
        if (Hardware.isSIMPresent()) {
        if (!Hardware.isRadioEnabled())
            setState(kWirelessOffState);
        else if (GSMSecurity.getSIMStatus() == 2)
            setState(kSimPinRequiredState);
        else
            setState(kWaitingForSimState);
        }
        
        Hardware.getPhoneInterface().registerForSIMReady(this, kCmd_SIMReady);
        Hardware.getPhoneInterface().registerForSysAT_OnChannelAvailable(this, kCmd_SysAtChannelAvailable);
        Hardware.getPhoneInterface().registerForSysAT_OnChannelClose(this, kCmd_SysAtChannelClose);
        NetworkStatus.instance().registerListener(this);
        
        // Restoration is requested last, after every window, dialog and callback exists.
        mFolderManager.sendEvent(new Event(kCmd_RestoreMessagesFromDatastore));
    }
    
    private final SMSWorkerThread mWorker;
    private final SMSFolderManager mFolderManager;
    private final SMSProgressDialog mProgressDialog;
    private final AlertWindow mWirelessOffAlert;
    private final AlertWindow mSimPinRequiredAlert;
    /**
     * Created on the first voicemail indication and reused afterwards.
     */
    private AlertWindow mVoicemailAlert;
    private final SMSBrowserWindow mBrowserWindow;
    /**
     * Null until the first message is read.
     */
    private SMSReadWindow mReadingWindow;
    /**
     * Null until the settings screen is first opened.
     */
    private SMSSettingsWindow mSettingsWindow;
    /**
     * Whether the sms pending icon is shown; guards setNewMessagesIndication against repeats.
     */
    private boolean mTitleBarIndication;
    /**
     * True only while in kSimPinRequiredState.
     */
    private boolean mWaitingForSimUnlock;
    /**
     * One of the state constants, starting at kInvalidState.
     */
    private int mState;
    private boolean mReturnToCallerSafe;
}
