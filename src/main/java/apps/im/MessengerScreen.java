package apps.im;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.IPCRegistryRecord;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.system.HardwareCapabilities;
import danger.system.NoServiceErrorHandler;
import danger.text.span.Spanned;
import danger.text.span.SpannedString;
import danger.ui.AlertWindow;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.Scrollbar;
import danger.ui.View;
import danger.util.Pasteboard;
import danger.util.StringUtils;
import danger.util.TextBuffer;
import danger.util.TextInputFilter;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.io.IOException;

public class MessengerScreen
extends ScreenWindow
implements Comparable, IMResources, IMCommands, IMNetworkEvents, IMEvents {
    private static IM               mApp;
    
    //------------------------------------------------------------------------
    // Private constants
    static final int kMinTimeBetweenIMs = 1;
    static final int kMaxRapidIMs = 5;
    
    static final int kCmd_Smiley = 200;
        
    static final int kMax_Message_Length = 1024;
    
    static final int kTime_To_Date_Threshold = 3; // 3 hours
    static final int kMin_Message_Lines = 1;
    static final int kMax_Message_Lines = 3;
    static final int kHistory_Message_Gap = 2;

    static final int kScrollbarOffset = 4;

    // URL protocols
    static final String URL_PROTOCOL_EMAIL = "mailto:";
    static final String URL_PROTOCOL_PHONE = "phone:";
    
    // URL types
    static final int LINK_TYPE_NONE  = 0;
    static final int LINK_TYPE_EMAIL = 1;
    static final int LINK_TYPE_PHONE = 2;
    static final int LINK_TYPE_URL   = 3;

    //------------------------------------------------------------------------
    // Private fields
    private MenuItem                mAutoChatItem,
                                    mEndAutoChatItem,
                                    mCopyConversationItem;
    private BuddyRecord             mBuddy;
    private BuddyGroup              mBuddyGroup;
    private SelectableChatHistory   mHistory;
    private Scrollbar               mScrollbar;
    private EditText                mMessage;
    private Date                    mLastMsgDate,
                                    mTimeNow;
    private TimeZone                mLastTimeZone;
    private Font                    mOnlineTitleFont, 
                                    mOfflineTitleFont;
    private boolean                 mDirty;
    private boolean                 mPendingOutput;
    private int                     mRapidIMCounter;
    private int                     mSecondsSinceLastMessage;

    //========================================================================
    // Comparable
    //========================================================================
    // Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object. 
    public int compareTo(Object inObject2) {
        MessengerScreen inMessengerScreen2 = (MessengerScreen)inObject2;
        return mLastMsgDate.compareTo(inMessengerScreen2.mLastMsgDate);
    }

    //========================================================================
    // IMEvents
    //========================================================================
    private final void messageInsert(String s) {
        if (getFocusedChild() == mMessage) {
            mMessage.insert(s);
        }
        else if (mMessage.isFocusable()) {
            mHistory.scrollToEnd();
            setFocusedChild(mMessage);
            mMessage.setInsertionPoint(mMessage.length());
            mMessage.insert(s);
        }
        else {
            Meta.play(1879048194);
        }
    }
    
    /**
    *   @return true if it handled the event.
    */
    @Override
    public final boolean receiveEvent(Event e) {
        switch (e.type) {
            case kCmd_Smiley : {
                messageInsert(IM.mSmileyStrings[e.data]);
                return true;
            }
                
            case SMILEY_EVENT_SMILING: {
                messageInsert(IM.mSmileyStrings[0]);
                return true;
            }
            case SMILEY_EVENT_FROWNING: {
                messageInsert(IM.mSmileyStrings[1]);
                return true;
            }

            case IM_AWAY_EVENT:
            case AWAY_UNAVAILABLE_EVENT:
            case AWAY_ON_PHONE_EVENT:
            case AWAY_OUT_TO_LUNCH_EVENT:
            case AWAY_MEETING_EVENT:
            case AWAY_GONE_HOME_EVENT:
            case AWAY_VACATION_EVENT:
            case kCmd_Browse: {
                mApp.receiveEvent(e);   /* let the application object manage this */
                return true;
            }

            case SMILEY_EVENT_WINKING: {
                messageInsert(IM.mSmileyStrings[2]);
                return true;
            }
                
            case SMILEY_EVENT_TONGUE: {
                messageInsert(IM.mSmileyStrings[3]);
                return true;
            }
            case SMILEY_EVENT_SURPRISED: {
                messageInsert(IM.mSmileyStrings[4]);
                return true;
            }
            case SMILEY_EVENT_KISSING: {
                messageInsert(IM.mSmileyStrings[5]);
                return true;
            }
            case SMILEY_EVENT_YELLING: {
                messageInsert(IM.mSmileyStrings[6]);
                return true;
            }
                
            case SMILEY_EVENT_COOL: {
                messageInsert(IM.mSmileyStrings[7]);
                return true;
            }
            case SMILEY_EVENT_MONEY: {
                messageInsert(IM.mSmileyStrings[8]);
                return true;
            }

            case SMILEY_EVENT_FOOT: {
                messageInsert(IM.mSmileyStrings[9]);
                return true;
            }
            case SMILEY_EVENT_EMBARRASSED: {
                messageInsert(IM.mSmileyStrings[10]);
                return true;
            }
                
            case SMILEY_EVENT_INNOCENT: {
                messageInsert(IM.mSmileyStrings[11]);
                return true;
            }
            case SMILEY_EVENT_UNDECIDED: {
                messageInsert(IM.mSmileyStrings[12]);
                return true;
            }
            case SMILEY_EVENT_CRYING: {
                messageInsert(IM.mSmileyStrings[13]);
                return true;
            }
            case SMILEY_EVENT_LIPS: {
                messageInsert(IM.mSmileyStrings[14]);
                return true;
            }
            case SMILEY_EVENT_LAUGHING: {
                messageInsert(IM.mSmileyStrings[15]);
                return true;
            }
                
            // copy conversation
            case kCmd_CopyConversation: {
                Pasteboard.setString(GetConversation());
                return true;
            }
            // close chat
            case kCmd_CloseChat: {
                mApp.CloseChat(this, true);
                return true;
            }

            // send conversation via an IPC provider
            case kCmd_SendConversation: {
                IPCMessage msg = new IPCMessage();
                msg.addItem("action", "send");
                msg.addItem("subject", StringFormat.fromRsrc(248, getTitle()));
                msg.addItem("body", GetConversation());
                Registrar.sendMessage((IPCRegistryRecord)e.argument, msg, null);
                return true;
            }
        }
            
        return super.receiveEvent(e);
    }

    //========================================================================
    // eventKeyDown()
    //========================================================================
    @Override
    public boolean eventKeyDown(char inWhichKey, Event event) {
        // ignore keys without a character
        if (inWhichKey < 1) return false;
                
        mDirty = true;
        return super.eventKeyDown(inWhichKey, event);
    }

    //========================================================================
    // eventWidgetUp()
    //========================================================================
    @Override
    public boolean eventWidgetUp(int inWhichWidget, Event event) {
        boolean outWasHandled = true;

        switch (inWhichWidget) {
            case -20: {
                if (1 == (event.modifiers & 1)) {
                    new Event(mApp, 63).sendToTarget();
                }
                else {
                    if (mDirty == false) {
                        new Event(mApp, kCmd_CloseChat, 0, 0, this).sendToTarget();
                    }
                    else if (IMPrefs.GetDisableCancel() == 0) {
                        AlertWindow warnAlert = mApp.getAlert(100, this);
                        warnAlert.setMessageFormatText(Buddy().DisplayName());
                        warnAlert.show();
                    }
                }
                break;
            }

            case -18: {
                if (mApp.ShowPreviousChat(this))
                    break;
                
                outWasHandled = super.eventWidgetUp(inWhichWidget, event);
                break;
            }

            case -17: {
                if (mApp.ShowNextChat(this))
                    break;
                    
                outWasHandled = super.eventWidgetUp(inWhichWidget, event);
                break;
            }
            
            case -11: {
                outWasHandled = super.eventWidgetUp(inWhichWidget, event);
                break;
            }
            
            case -10:
            case -1: {
                if (!event.modifierIsActive(2)) {
                    outWasHandled = super.eventWidgetUp(inWhichWidget, event);
                }
                else {
                    // modified presses are passed on as well
                    outWasHandled = super.eventWidgetUp(inWhichWidget, event);
                }
                break;
            }
            
            case -3: {
                if (mDirty == false) {
                    new Event(mApp, kCmd_CloseChat, 0, 0, this).sendToTarget();
                }
                else if (!HardwareCapabilities.hasCancelButton() && (1 == (event.modifiers & 1))) {
                    new Event(mApp, 63).sendToTarget();
                }
                else {
                    if (IM.mLoggedOn) {
                        // go to location in Browse window
                        BuddyGroup group = BuddyGroup();
                        if (group == null)
                            IM.mBrowseWindow.Update(Buddy());
                        else
                            IM.mBrowseWindow.Update(Buddy(), group);
                    
                        // show Browse window
                        new Event(mApp, kCmd_Browse).sendToTarget();
                    }
                    else
                        IM.mLogonWindow.show();
                }
                
                break;
            }
            
            default: {
                outWasHandled = super.eventWidgetUp(inWhichWidget, event);
                break;
            }
        }
        
        return outWasHandled;
    }

    //========================================================================
    // eventWidgetDown()
    //========================================================================
    @Override
    public boolean eventWidgetDown(int inWhichWidget, Event event) {
        boolean outWasHandled = true;

        switch (inWhichWidget) {
            case -12: {
                outWasHandled = super.eventWidgetDown(inWhichWidget, event);
                break;
            }

            case -10:
            case -1: {
                if (!event.modifierIsActive(2)) {
                    // send to super
                    outWasHandled = super.eventWidgetDown(inWhichWidget, event);
                    break;
                }
                // modified presses go to super through the default case
            }

            default: {
                outWasHandled = super.eventWidgetDown(inWhichWidget, event);
                break;
            }
        }

        return outWasHandled;
    }

    //========================================================================
    // eventShortcut()
    //========================================================================
    @Override
    public boolean eventShortcut(char inKey, Event inEvent)
    {
        // '0' .. '9'
        if ((('0' <= inKey) && ('9' >= inKey))) {
            if (mDirty == false) {
                new Event(mApp, kCmd_CloseChat, 0, 1, this).sendToTarget();
            }
            mApp.SwitchToChat(BuddyRecord.ShortcutToChatSlot(inKey));
            return true;
        }
        
        switch (inKey) {
            case '\u0003': {
                if (mApp.ShowPreviousChat(this)) {
                    return true;
                }
                break;
            }

            case '\u0004': {
                if (mApp.ShowNextChat(this)) {
                    return true;
                }
                break;
            }
            
            case '.': {
                mApp.CloseChat(this, true);
                return true;
            }
        }

        if (super.eventShortcut(inKey, inEvent))
            return true;

        View v;
        // control-S focuses the first focusable child
        // control-T focuses the last focusable child
        switch (inKey) {
            case '\u0013': {
                v = getFirstFocusableChild();
                if (v != null) {
                    if (v == getFocusedChild())
                        return false;

                    setFocusedChild(v, false);
                    return true;
                }
                break;
            }

            case '\u0014': {
                v = getLastFocusableChild();
                if (v != null) {
                    if (v == getFocusedChild())
                        return false;

                    setFocusedChild(v, true);
                    return true;
                }
                break;
            }
        }

        return false;
    }

    //========================================================================
    // show()
    //========================================================================
    @Override
    public void show() {
        super.show();
        
        // set localized timestamp
        if (mLastMsgDate == null)
            UpdateLastMsgSent(false);
            
        // clear unread status of Pending Window items
        mBuddy.PendingMessages(0);
        updateBuddyGroup();
        
        mApp.ShowStatusWindows();
    }

    //========================================================================
    // reflowChildren()
    //========================================================================
    @Override
    public void reflowChildren(View inBaseChild, int inAmount) {
    }

    //========================================================================
    // Update()
    //========================================================================
    public void Update() {
        mBuddy.PendingMessages(0);
    }
    
    //========================================================================
    // paint()
    //========================================================================
    @Override
    public void paint(Pen p) {
        mApp.SetActiveIMWindow(this);
    
        super.paint(p);
        IM.mPendingWindow.Paint(p);
    }

    //========================================================================
    // NewAwayStatusMessage()
    //========================================================================
    public void NewAwayStatusMessage(String inMessage) {
        mHistory.RemoveStatus();
        mHistory.AddStatus(inMessage);
        mHistory.invalidate();
    }

    //========================================================================
    // NewStatusMessage()
    //========================================================================
    public void NewStatusMessage(String inMessage) {
        mHistory.AddInput(new SpannedString(inMessage));
        mHistory.invalidate();
    }

    //========================================================================
    // NewIncomingMessage()
    //========================================================================
    public void NewIncomingMessage(Spanned inMessage) {
        NewIncomingMessage(inMessage, 0);
    }

    //========================================================================
    // NewIncomingMessage()
    //========================================================================
    public void NewIncomingMessage(Spanned inMessage, int inTimestamp) {
        if (inTimestamp > 0) {
            if (mLastMsgDate == null)
                mLastMsgDate = new Date();
            else
                calcSecondsSinceLastMessage(inTimestamp);
            
            mLastMsgDate.setDangerTimeGMT(inTimestamp);
        }
        else {
            UpdateLastMsgSent(false);
            inTimestamp = mLastMsgDate.getDangerTimeGMT();
        }
        
        addTimestamp(inTimestamp);
        mHistory.AddInput(inMessage);
        
        mDirty = true;
        if (!Screen.isScreenWindowActive(this)) {
            mBuddy.PendingMessages(1);
        }
        
        mHistory.invalidate();
    }

    //========================================================================
    // NewOutgoingMessage()
    //========================================================================
    public void NewOutgoingMessage(String inMessage) {
        mDirty = true;
        messageInsert(inMessage);
    }

    //========================================================================
    // SendOutgoingMessage()
    //========================================================================
    public void SendOutgoingMessage(String[] inStrings) {
        mMessage.clear();
        
        // skip if message is empty
        if(inStrings[1].length() == 0)
            return;
       
        // send message to network
        boolean sendWasSuccessful = SendIMMessage(inStrings);
        
        // add to history
        if (!mBuddy.IsChatRoom()) {
            Date now = new Date();
            now.setToday();
            int timestamp = now.getDangerTimeGMT();
            calcSecondsSinceLastMessage(timestamp);
            addTimestamp(timestamp);
            mLastMsgDate.setDangerTimeGMT(timestamp);
            
            if (sendWasSuccessful)
                mHistory.AddOutput(inStrings[1]);        
            else {
                mPendingOutput = true;
                mHistory.AddOutputPending(inStrings[1]);
            }
                    
            mHistory.invalidate();
        }

        // warn if sending rapidly
        if (mRapidIMCounter > kMaxRapidIMs) {
            new Event(mApp, 102).sendToTarget();
        }
        
        mDirty = true;
    }

    //========================================================================
    // SendMessage()
    //========================================================================
    public boolean SendIMMessage(final String[] inStrings)
    {
        IMTransaction im = new IMTransaction();
        
        if (mBuddy.IsChatRoom())
            im.mCommand = -534;
        else
            im.mCommand = -500;
        
        im.mNumStrings = inStrings.length;
        im.mStrings = inStrings;
        
        try {
            Service.send_ThrowError(im);

            // sending counts as successful only while connected
            boolean outSuccessful = false;
            if (IM.mConnectStatus == 1) {
                outSuccessful = true;
            }
            
            return outSuccessful;
        }
        catch (NoServiceException ex)
        {
            switch(ex.getResult())
            {
                case -999:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 11:
                case 13:
                case 14:
                case 15:
                case 17:
                    NoServiceErrorHandler.AlertHandleError(ex.getResult(), mApp.getString(99), true);
                    break;
                case 18:
                case 21:
                    NoServiceErrorHandler.priority2AlertHandleError(ex.getResult());
                    break;
            }
        }
        catch (IOException IOEx) {
        }

        return false;
    }

    //========================================================================
    // Message()
    //========================================================================
    public EditText Message() {
        return mMessage;
    }

    //------------------------------------------------------------------------
    // accessors
    //------------------------------------------------------------------------
    public BuddyRecord Buddy() {
        return mBuddy; 
    }

    //========================================================================
    // Buddy(BuddyRecord inBuddy)
    //========================================================================
    public void Buddy(BuddyRecord inBuddy) {
        mBuddy = inBuddy;

        updateBuddyGroup();

        // update action menu with new buddy data
        getActionMenu().removeAllItems();
        setupActionMenu();

        NewBuddyStatus();
    }

    //========================================================================
    // BuddyGroup()
    //========================================================================
    public BuddyGroup BuddyGroup() {
        return mBuddyGroup;
    }
    
    //========================================================================
    // updateBuddyGroup()
    //========================================================================
    void updateBuddyGroup() {
        int countOfGroups = mBuddy.NumGroups();
        if (countOfGroups == 0)
            mBuddyGroup = null;
        else if (countOfGroups == 1)
            mBuddyGroup = mBuddy.Group(0);
        else
            mBuddyGroup = IM.mBrowseWindow.GetSelectedGroup();
    }
    
    //========================================================================
    // setupActionMenu()
    //========================================================================
    public void setupActionMenu() {
        Menu menu = getActionMenu();
        menu.addFromResource(mApp.getResources(), 280, this, this);
        
        MenuItem item;
        item = menu.getItemWithID(2);
        item.setEvent(null, kCmd_CloseChat, 0, this);
        
        // Auto-Chat stuff
        if (IM.mEnableAutoChat) {
            menu.addDivider();

            mAutoChatItem = menu.addItem("Auto Chat", 54, 0, mBuddy, null);
            mEndAutoChatItem = menu.addItem("End Auto Chat", 54, 0, mBuddy, null);
        }

        mCopyConversationItem = new MenuItem(mApp.getString(226), kCmd_CopyConversation, 0, null, this);

        item = menu.getItemWithID(7);
        item.setEvent(null, kCmd_AddBuddy, 0, this);

        item = menu.getItemWithID(4);
        item.setEvent(null, kCmd_AddContact, 0, mBuddy);

        item = menu.getItemWithID(5);
        item.setEvent(null, 10, 0, mBuddy);

        item = menu.getItemWithID(8);
        item.setEvent(null, 34, 0, mBuddy);

        item = menu.getItemWithID(6);
        item.setEvent(null, 33, 0, mBuddy);
    }

    //========================================================================
    // adjustActionMenuState()
    //========================================================================
    public void adjustActionMenuState(Menu menu) {
        boolean loggedOn = IM.mLoggedOn;

        super.adjustActionMenuState(menu);
                
        // add Chat menu items
        MenuItem item;
        item = menu.getItemWithID(1);
        mApp.AddChatMenuItems(item);
        
        // disable some menu items that require the service
        menu.enableItemWithID(3, loggedOn);
        
        // show items depending on whether the buddy is in a group
        boolean isInGroup = false;
        if (mBuddy.NumGroups() > 0)
            isInGroup = true;
        menu.showItemWithID(5, isInGroup);
        menu.showItemWithID(7, !isInGroup);
        menu.enableItemWithID(5, loggedOn);
        menu.enableItemWithID(7, loggedOn);

        boolean isBlocked = mBuddy.IsBlocked();
        menu.showItemWithID(6, !isBlocked);
        menu.showItemWithID(8, isBlocked);
        menu.enableItemWithID(6, loggedOn);
        menu.enableItemWithID(8, loggedOn);

        menu.enableItemWithID(9, loggedOn);
        menu.enableItemWithID(10, loggedOn);

        // show the logged-on or the logged-off variant of the submenu
        menu.showItemWithID(12, !loggedOn);
        menu.showItemWithID(11, loggedOn);
        item = menu.getItemWithID(11);
        Menu submenu = item.getSubMenu();
        if (submenu != null) {
            if (item.isDisabled()) {
                // disable all submenu items
                for (int i=submenu.itemCount()-1;i>=0;i--) {
                    submenu.getItem(i).disable();
                }
            }

            // add Copy Conversation item after the item with ID 2
            item = submenu.getItemWithID(2);
            int index = submenu.indexOfItem(item);
            if (!submenu.getItem(index + 1).getTitle().equals(mCopyConversationItem.getTitle()))
                submenu.addItemAtPosition(mCopyConversationItem, index + 1);
        }
        if (loggedOn) {
            // enable submenu if history not empty
            if (!mHistory.Empty())
                menu.getItemWithID(11).enable();
            mCopyConversationItem.setEnabled(!mHistory.Empty());
        }
        else {
            // enable submenu if history not empty
            menu.enableItemWithID(12, !mHistory.Empty());
        }

        // add available IPC senders
        item = menu.getItemWithID(13);
        IPCRegistryRecord[] sendViaMethods = Registrar.getProviderList("send-via");
        Menu sendViaSubmenu = new Menu("");
        int count = sendViaMethods.length;
        for (int i=0;i<count;i++) {
            MenuItem sub = new MenuItem(StringFormat.fromRsrc(-8202, sendViaMethods[i].getMenuItemName()), kCmd_SendConversation, 0, sendViaMethods[i], this);
            sub.setIcon(sendViaMethods[i].getMenuItemIcon());
            char shortcut = sendViaMethods[i].getMenuItemShortcut();
            if (shortcut != 0)
                sub.setShortcut(shortcut);
            sendViaSubmenu.addItem(sub);
        }
        item.addSubMenu(sendViaSubmenu);
        // enable sending if history not empty
        if (loggedOn)
            item.setEnabled(!mHistory.Empty());
        else
            menu.enableItemWithID(13, !mHistory.Empty());

        // Auto-Chat stuff
        if (IM.mEnableAutoChat) {
            boolean hasTimer = false;
            boolean autoChatActive = (mBuddy.mAutoChatTimer != null);
            if (autoChatActive)
                hasTimer = true;

            // show/enable one option and hide the other...
            mAutoChatItem.show(!hasTimer);
            mEndAutoChatItem.show(hasTimer);

            mAutoChatItem.setEnabled(loggedOn);
            mEndAutoChatItem.setEnabled(loggedOn);
        }
    }

    //========================================================================
    // UpdateBuddy()
    //========================================================================
    public void UpdateBuddy() {
        BuddyRecord b = mApp.FindBuddyRecord(mBuddy.Name());
        
        // found, update buddy pointer
        if (b != null) {
            b.ChatSlot(mBuddy.ChatSlot());
            mBuddy = b;
        }
    }

    //========================================================================
    // UpdateLastMsgTimeZone()
    //========================================================================
    public void UpdateLastMsgTimeZone() {
        mLastTimeZone = TimeZone.getDefault();
        
        int unixTimeGMT = mLastMsgDate.getUnixTimeGMT();
        mLastMsgDate.setTimeZone(mLastTimeZone);
        mLastMsgDate.setUnixTimeGMT(unixTimeGMT);
    }
    
    //========================================================================
    // UpdateLastMsgSent()
    //========================================================================
    public void UpdateLastMsgSent(boolean throttleCheck) {
        if (mLastMsgDate == null) {
            mLastMsgDate = new Date();
            mLastTimeZone = TimeZone.getDefault();
        }
        else {
            int lastTime = mLastMsgDate.getTime();
            mLastMsgDate.setToday();
            if (throttleCheck) {
                int timeDelta = mLastMsgDate.getTime() - lastTime;
                if (timeDelta <= kMinTimeBetweenIMs) {
                    ++mRapidIMCounter;
                }
                else {
                    mRapidIMCounter = 0;
                }
            }
        }
    }

    //========================================================================
    // GetConversation()
    //========================================================================
    public String GetConversation() {
        return mBuddy.IsChatRoom() ? mHistory.GetStringValue() 
                                   : mHistory.GetStringValue(IM.mLogonWindow.GetScreenName(), Buddy().getFriendlyName());
    }

    //========================================================================
    // LastMsgWasAgesAgo()
    //========================================================================
    public boolean LastMsgWasAgesAgo() {
        if (mTimeNow == null)
            mTimeNow = new Date();
 
        mTimeNow.setTimeZone(mLastTimeZone);
        mTimeNow.setToday();
        
        int daysBetween = 0;
        if (mLastMsgDate != null) {
            daysBetween = mTimeNow.getDaysBetween(mLastMsgDate);
        }
        if (daysBetween > 1) {
            return true;
        }
        else if (daysBetween > 0) {
            // hours passed since the last message across midnight
            int hoursPassed = 24 - mLastMsgDate.getHours() + mTimeNow.getHours();

            return hoursPassed >= kTime_To_Date_Threshold;
        }
        
        return false;
    }
    
    //========================================================================
    // IsDirty()
    //========================================================================
    public boolean IsDirty() {
        return mDirty;
    }    

    //========================================================================
    // UpdateHistoryWindow()
    //========================================================================
    public void UpdateHistoryWindow()
    {
        if (mPendingOutput) {
            mHistory.OutputNoLongerPending();
            mPendingOutput = false;
        }
    }
    
    //========================================================================
    // UpdateMessageWindow()
    //========================================================================
    public void UpdateMessageWindow(boolean inLoggedOn) {
        UpdateHistoryWindow();
        if (inLoggedOn) {
            mMessage.enable();
        }
        else {
            mMessage.disable();
    
            View v = mHistory;
            if (v.isFocusable()) {
                setFocusedChild(mHistory);
                mHistory.scrollToEnd();
            }
        }
    }

    //========================================================================
    // NewBuddyStatus()
    //========================================================================
    void NewBuddyStatus() {
        NewBuddyStatus(true);
    }
    
    //========================================================================
    // NewBuddyStatus()
    //========================================================================
    void NewBuddyStatus(boolean inCheckLastStatus) {
        String buddyName = mBuddy.DisplayName();

        SetTitleBarStatus();
        SetTitleBarTitle(mBuddy.getFriendlyName());
        
        // return if nothing has changed and we are checking status changes
        if (!mBuddy.StatusChanged() && !mBuddy.CustomMessageChanged() && inCheckLastStatus)
            return;
            
        String customMessage = mBuddy.CustomMessage();

        // add status if not same
        Date d = new Date();
        switch (mBuddy.Status()) {
            // away
            case 99:
            {
                NewCustomMessage(customMessage);
                break;
            }

            // available
            case 0:
            {
                if (mBuddy.LastStatus() == -1) {
                    if (mBuddy.AfterLogonFlurry())
                        NewStatusMessage(StringFormat.fromRsrc(257, buddyName, DateFormat.getShortTime(d)));
                }
                else {
                    mHistory.RemoveStatus();
                    mHistory.invalidate();
                }
                NewCustomMessage(customMessage);
                break;
            }
            // offline
            case -1:
            {
                if (mBuddy.LastStatus() != -1 && mBuddy.AfterLogonFlurry())
                    NewStatusMessage(StringFormat.fromRsrc(258, buddyName, DateFormat.getShortTime(d)));
                break;
            }
            default:break;
        }
    }

    //========================================================================
    // NewCustomMessage()
    //========================================================================
    void NewCustomMessage(String inCustomMessage) {
        String preCustom = inCustomMessage == null ? "" : inCustomMessage;
        String message = "";
        
        if (mBuddy.Status() == 0) {
            if (!StringUtils.isEmpty(preCustom))
                message = StringFormat.fromRsrc(130, preCustom);
        }
        else {
            if (preCustom == null)
                message = StringFormat.fromRsrc(245, "");
            else
                message = StringFormat.fromRsrc(245, preCustom);
        }

        if (!StringUtils.isEmpty(message))
            NewAwayStatusMessage(message);
    }

    //========================================================================
    // SetTitleBarStatus()
    //========================================================================
    void SetTitleBarStatus()
    {
        setIcon(mBuddy.GetLargeStatusIcon());
        setSubTitle(mBuddy.GetStatusString());
    }

    //========================================================================
    // SetTitleBarTitle()
    //========================================================================
    private final void SetTitleBarTitle(String inBuddyName)
    {
        if ((mBuddy.Status() == -1) && (mApp.FindBuddyRecord(mBuddy.Name()) != null)) {
            setTitle(inBuddyName, mOfflineTitleFont);
        }
        else // online, or offline and not in the buddy list
        {
            setTitle(inBuddyName, mOnlineTitleFont);
        }
    }

    //========================================================================
    // calcSecondsSinceLastMessage()
    //========================================================================
    int calcSecondsSinceLastMessage(int inTimestamp) {
        mSecondsSinceLastMessage = inTimestamp - mLastMsgDate.getDangerTimeGMT();
        return mSecondsSinceLastMessage;
    }
    
    int secondsSinceLastMessage() {
        return mSecondsSinceLastMessage;
    }
    
    //========================================================================
    // addTimestamp()
    //========================================================================
    void addTimestamp(int inTimestamp) {
        System.err.println("IM:addTimestamp:" + Buddy().Name() + ',' + inTimestamp);
    
        if (IMPrefs.GetDoTimestamps() == 0) {
            System.err.println("    returning cuz GetDoTimestamps == 0");
            return;
        }
        
        boolean lastMessageTooLongAgo = false;
        boolean lastTimestampTooLongAgo = false;
        
        boolean empty = mHistory.Empty();
        
        if (mSecondsSinceLastMessage > (IMPrefs.GetTimestampsMin() * 60)) {
            lastMessageTooLongAgo = true;
        }

        if (mHistory.calcSecondsSinceLastTimestamp(inTimestamp) > (IMPrefs.GetTimestampsMax() * 60)) {
            lastTimestampTooLongAgo = true;
        }
        
        System.err.print("    (empty:" + (empty ? "1" : "0"));
        System.err.print(", mesg:" + (lastMessageTooLongAgo ? "1" : "0"));
        System.err.println(", stmp:" + (lastTimestampTooLongAgo ? "1)" : "0)"));
        
        if (empty || lastMessageTooLongAgo || lastTimestampTooLongAgo)
            mHistory.AddTimestamp(inTimestamp);
    }

    //========================================================================
    // updateBuddyIcon()
    //========================================================================
    void updateBuddyIcon() {
        mHistory.setBuddyIcon(mBuddy.getIconBytes());
        
        invalidate();
    }

    //========================================================================
    // showBuddyIcon()
    //========================================================================
    void showBuddyIcon(boolean showBuddyIcon) {
        mHistory.showBuddyIcon(showBuddyIcon);
        
        invalidate();
    }

    //========================================================================
    // updateMessageHeight()
    //========================================================================
    public void updateMessageHeight() {
        int myHeight      = getHeight();
        int messageHeight = mMessage.getHeight();
        int historyHeight = myHeight - messageHeight;

        mHistory.setHeight(historyHeight - kHistory_Message_Gap);
        if (mScrollbar != null)
            mScrollbar.setHeight(((View)mHistory).getHeight() - (kScrollbarOffset * 2));
        Layout.positionBelow(mMessage, mHistory, 0, kHistory_Message_Gap);

        invalidate();
    }
    
    //========================================================================
    // resetMessageHeight()
    //========================================================================
    public void resetMessageHeight() {
        mHistory.setSize(getWidth(), getHeight() - mMessage.getHeightForLines(kMin_Message_Lines) -
                                                         kHistory_Message_Gap);
        if (mScrollbar != null)
            mScrollbar.setHeight(((View)mHistory).getHeight() - (kScrollbarOffset * 2));
        Layout.positionBelow(mMessage, mHistory, 0, kHistory_Message_Gap);
        mMessage.setSize(getWidth(), getHeight() - mMessage.getTop());
        mMessage.setAutoResize(true);
        invalidate();
    }

    //========================================================================
    // updateTimestampsForNewTimezone()
    //========================================================================
    public void updateTimestampsForNewTimezone() {
        mHistory.updateTimestampsForNewTimezone();
    }
    
    //========================================================================
    // initFields()
    //--------------------------------------------------
    // This method should be called before any other initialization that
    // uses the fields.
    //========================================================================
    private final void initFields() {
        mLastMsgDate = null;
        mOnlineTitleFont = Font.findBoldOutlineSystemFont();
        mOfflineTitleFont = Font.findItalicOutlineSystemFont();
        mRapidIMCounter = 0;
    }

    //========================================================================
    // Constructor
    //========================================================================
    public MessengerScreen(IM inApp, BuddyRecord inBuddy)
    {
        // initialize fields before anything else
        initFields();
        String buddyName = inBuddy.DisplayName();
           
        // initialize class fields
        mApp = inApp;
        mBuddy = inBuddy;
        updateBuddyGroup();
        mLastMsgDate   = null;
        mDirty         = false;
        mPendingOutput = false;

        // set sendto name
        IMPrefs.SetSendToUserName(buddyName);
        
        // set the title
        SetTitleBarStatus();
        SetTitleBarTitle(inBuddy.getFriendlyName());

        // add children
        mHistory = new SelectableChatHistory(mApp, this, new TextBuffer());
        mHistory.setBlankAfterFinalNewline(false);
        mHistory.setGrowFromBottom(true);
        mHistory.setBuddyIcon(inBuddy.getIconBytes());
        mHistory.show();
        addChild(mHistory);
        
        mScrollbar = new Scrollbar(true);
        mScrollbar.setSize(2, ((View)mHistory).getHeight() - (kScrollbarOffset * 2));
        mScrollbar.setTop(kScrollbarOffset);
        mScrollbar.setRight(getWidth());
        mScrollbar.show();
        addChild(mScrollbar);
                
        mHistory.attachScrollbar(mScrollbar);
        
        mMessage = new SmileyEditText(true, true, mApp, this);
        mMessage.setAutoResize(true);
        mMessage.setInputFilter(TextInputFilter.newLengthFilter(kMax_Message_Length));
        resetMessageHeight();        
        mMessage.show();
        addChild(mMessage);
            
        // show the buddy's custom message, if any
        String customMessage = mBuddy.CustomMessage();
        
        if (!StringUtils.isEmpty(customMessage) || mBuddy.Status() == 99)
            NewCustomMessage(customMessage);
            
        // set focus to the editfield
        setFocusedChild(mMessage);
        
        setupActionMenu();
    }
}
