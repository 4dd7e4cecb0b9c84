/*
 * Runs the instant-messaging application: it signs on and off, receives service transactions and
 * UI events, keeps the buddy, group, block and decline lists, and owns up to kMaxChats chat
 * screens held in static slots. Incoming transactions enter through networkEvent, which holds them
 * in mEventQueue until the first buddy list has been loaded and then dispatches each command code
 * to a handler that updates BuddyRecord, BuddyGroup and MessengerScreen objects and refreshes the
 * browser window. Outgoing requests are built by the IMP_ helpers and pass through SendIMStrings,
 * which checks connection, logon and SIM state before sending. Logon info is parsed by
 * ProcessLogonInfo a few buddies at a time, re-posting itself as event 105 between chunks. All
 * state is static and shared with the window classes, so the constructor must load resources,
 * reset groups and create the windows before any handler runs.
 */
package apps.im;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.helpers.AddToContactsHelper;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.mime.Base64;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NoServiceErrorHandler;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.SystemTimer;
import danger.text.span.BitmapSpan;
import danger.text.span.SpanUtils;
import danger.text.span.SpannableString;
import danger.text.span.Spanned;
import danger.text.span.SpannedString;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.MarqueeAlert;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.Style;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.Collections;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/** The class definition for the IM application */
      
public class IM extends Application 
                implements
                IMSounds,IMResources,AppResources,BitmapIDs,IMCommands,IMNetworkEvents,IMEvents   
{

	/**
	 * Window the user is looking at. SetActiveIMWindow changes it only while mIMIsActive is set,
	 * suspend clears it, and IMIsShowing compares it against the browser, logon and chat windows.
	 */
	static Object mActiveIMWindow;
	static boolean mIMIsActive;
	/**
	 * Connection state: 0 before any report, 1 once ConnectionUp runs, 2 once ConnectionDown runs.
	 * SendIMStrings treats 2 as "no service".
	 */
	static int mConnectStatus = 0;
	static boolean mLoggedOn;
	/**
	 * True from BeginBuddyListProcessing until EndBuddyListProcessing. While it is set,
	 * networkEvent queues every transaction and ChangeBuddyStatus and PostInstantMessage defer
	 * their work.
	 */
	static boolean mInitialBuddyList;
	static String mMyName;
	/**
	 * Empty while not away. SetAwayStatus records it so ReSyncAwayMessage can resend the same
	 * state after a later logon.
	 */
	static String mCurrentAwayMessage;
	static PendingWindow mPendingWindow;	
	static BuddyBrowser mBrowseWindow;
	static NewBuddyWindow mNewBuddyWindow;
	static NewGroupWindow mNewGroupWindow;
	static NonBuddyChatWindow mNonBuddyChatWindow;
	static LogonWindow mLogonWindow;
	static AlertWindow mAcceptMessageWindow;
	static ReplaceChatWindow mReplaceChatWindow;
	static ImAwayMessageWindow mImAwayMessageWindow;
	static ImAwayStatusWindow mImAwayStatusWindow;
	static TooManyMessagesWindow mTooManyMessagesWindow;
	static LoadingBuddiesWindow mLoadingBuddiesWindow;
	static EditBuddyWindow mEditBuddyWindow;
	static PrefsWindow mPrefsWindow;
	static AdvancedPrefsWindow mAdvancedPrefsWindow;
	static ZettingzWindow mZettingzWindow;
	static AlertWindow mDisconnectedWindow;
	static Vector mGroups;
	static Hashtable mBuddyHashtable;
	static Hashtable mNicknameHashtable;
	/**
	 * Fixed array of kMaxChats chat slots, where null means free. Each open chat's buddy stores
	 * its own index through ChatSlot, so both sides must be changed together.
	 */
	static MessengerScreen mChats [];
	/**
	 * Snapshot built by AddChat when every slot is full. ReplaceChat indexes into it with the
	 * position the replace window reports, then clears it.
	 */
	static Vector mSortedChats;
	static PreviewScreen mPreviewScreen;
	/**
	 * Only one marquee is shown at a time; DoMarqueeAlert removes the previous one before posting
	 * a new one.
	 */
	static MarqueeAlert mMarqueeAlert = null;
	/**
	 * Set by an explicit logoff and by LogonFailedNoAlert, cleared by Logon. While set, Disconnect
	 * does not sign on again and logon info arriving as -525 is ignored.
	 */
	static boolean mManualLogoff;

	static Bitmap mSmallAppIcon;
	static Bitmap mChatBalloon;
	static Bitmap mDottedLine;
	
	static int mClassID = 53;
	
	/**
	 * Its timeout is reset to kLogonFlurryDuration each time a buddy list starts loading.
	 */
	static SystemTimer mLoggedOnTimer = null;
	/**
	 * At most one reconnect timer exists. ConnectionUp creates it, and LogonReconnectTimerCancel
	 * stops it and nulls it so a later ConnectionUp can arm a new one.
	 */
	static Timer mReconnectTimer = null;
	
	/**
	 * Milliseconds the too-many-messages window has been shown. It advances by
	 * kTooManyMessagesStep on each tick and closes the window once it exceeds
	 * kTooManyMessagesDuration: 60 ticks reach 60000, which is not greater, so the 61st tick hides
	 * it.
	 */
	static int mTooManyMessagesTimer = 0;
	static boolean mSkipCurrentChatSounds;
	static boolean mEnableAutoChat;
	
	/**
	 * Six preset away texts loaded by LoadStrings. HandleAwayMessages indexes them with the
	 * command code minus 37.
	 */
	static String mAwayMessages[];
	static String mDefaultGroups[];
	static String mSmileyNames [];
	static String mSmileyStrings [];
    /**
     * Custom smileys received by ProcessSmileys, keyed by name and matched by FindNextSmiley in
     * the form "{name}".
     */
    static Hashtable mSmileyMap;

    static Bitmap mDoorOpenedIcon;
	static Bitmap mDoorClosedIcon;
	static Bitmap mScrollUpIcon;
	static Bitmap mScrollDownIcon;
	/**
	 * Loaded in kStatusIconIDs order, so positions follow the kIdx_Icon_ constants.
	 */
	static Bitmap mStatusIcons [];
	static Bitmap mStatusIconsLarge [];
	static String mStatusStrings [];
	static Bitmap mSmileys [];
	/**
	 * Untouched copies of the built-in smileys, so ResetSmileys can undo replacements made by
	 * ProcessSmileys.
	 */
	static Bitmap mOrigSmileys [];
	/**
	 * Both lists are recreated in BeginBuddyListProcessing for each account and set to null by
	 * Logoff.
	 */
	static Hashtable mDeclinedList;
	/**
	 * Holds BuddyNameComparator entries kept sorted by insertUniqueSorted, which the binary
	 * searches in IsBlocked and UnblockUser depend on.
	 */
	static Vector mBlockedList;
	/**
	 * Events held back during logon or while a modal choice is pending. QueueEvent drops anything
	 * past kMaxEventQueueSize.
	 */
	static Vector mEventQueue;
	/**
	 * Names whose bounce alert is currently showing, so a repeated -514 does not open a second
	 * alert. The entry is removed on kCmd_MessageBouncedOK.
	 */
	static Hashtable mPendingAlertsTable;

	static int mLogonRetryTime;

	/**
	 * Recomputed in resume and prefsHaveSynced. It is true when the "im_multipass" preference is
	 * set or the "external" config option is absent, and it gates EVENT_ZETTINGZ and one smiley
	 * pattern.
	 */
	static boolean m3leet;

	/**
	 * Incremented each time ProcessLogonInfo posts event 105 and decremented when that event
	 * arrives, so it counts continuation chunks in flight.
	 */
	static int mEventRefCount;

	/**
	 * Fallback for Logon when the password field is empty. It is set after a successful logon and
	 * cleared on logoff and on failure.
	 */
	static String mLastPassword = "";
	/**
	 * True when IMPrefs.Init reported default preferences. prefsHaveSynced then waits for event
	 * -67 instead of running from the constructor.
	 */
	static boolean mWaitingForPrefs;
    static boolean mUseExtraSmileys;
	static final boolean kDebugEnabled = false;

	static final char kShortcut_Cancel = '.';
	static final char kShortcut_Delete = '\b';
	static final char kShortcut_Provider = '\r';
	static final char kShortcut_Debug = 'D';
	static final char kShortcut_Join = 'J';
	static final char kShortcut_Join_LC = 'j';
	static final char kShortcut_Config = 'C';
	static final char kShortcut_Print = 'P';
	static final char kShortcut_Print_LC = 'p';
	static final char kShortcut_AdvancedSettings = 'Z';

	static final String kStr_IM_Protocol = "im:";
	static final String kStr_AIM_Protocol = "aim:";
	static final String kStr_IMPrefDBPrefix = "apps.im.IM:";
	static final String kStr_IMPrefDBName = "im_settings";
	static final String kStr_IMAccountsDBName = "im_accounts";
	static final String kStr_IMSendToDBName = "im_sendtos";
	static final String kPrefix_HTTP = "http:";
	static final String kPrefix_HTTPS = "https:";
	static final String kPrefix_MailTo = "mailto:";
	static final String kPrefix_Phone = "phone:";

	static final String kKey_IdleTimeout = "idle-timeout";

	static final String kKey_NewAccountURL = "url-new-user";
	static final String kKey_ForgotPasswordURL = "url-forgot-password";
	static final String kKey_PrivacyPolicyURL = "url-privacy-policy";

	static final String kIMServiceLabel = "AIM";
	static final String kIMServiceName = "aim";

    static final String kShortcutGlyph = "\uf007";

	static final String kKey_MessagePending = "im";
	static final String kKey_DisconnectMsgPending = "im_disconnect";

	public final static int kMaxChats = 10;
	/**
	 * ProcessLogonInfo compares a post-incremented counter with this value, so each chunk adds
	 * seven buddies before yielding: the check is 0==6 after the first buddy and 6==6 after the
	 * seventh.
	 */
	final static int kMaxBuddyChunk = 6;
	/**
	 * Limit checked against NumBuddies, which counts group memberships, so a buddy listed in two
	 * groups counts twice.
	 */
	final static int kMaxBuddies = 200;
	final static int kMaxGroups = 60;
	final static int kMaxEventQueueSize = 200;
	/**
	 * Period of the repeating timer StartAutoChat creates for each test buddy.
	 */
	final static int kAutoChatFrequency = 30 * 1000;
	final static String kAutoChatMessage = "This is a test of the emergency chatting system.  This is only a test.";

	/**
	 * The too-many-messages window ticks once per step and closes after the duration; both values
	 * are in milliseconds.
	 */
	final static int kTooManyMessagesStep = 1000;
	final static int kTooManyMessagesDuration = 60000;

	/**
	 * Resource ids loaded into mStatusIcons in this order.
	 */
	static final int kStatusIconIDs [] = {9, 10, 11, 12, 13, 14, 15, 16};
	
	/**
	 * Twenty-five bitmap ids whose positions match the smiley index constants kSmiling (0) through
	 * kBird (24).
	 */
	static final int kSmileyIDs [] = {30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 274, 275, 47,
		48, 49, 50, 261, 101};
	
	/**
	 * These three tables have sixteen entries each, covering only the first sixteen smileys,
	 * kSmiling through kLaughing.
	 */
	static final int kSmileyMenuIDs [] = {51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66};
	
	static final int kSmileyStringIDs [] = {67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82};
	
	static final int kSmileyNameIDs [] = {83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98};
	
	/**
	 * Indexes into mSmileys and kSmileyIDs used by FindNextSmiley.
	 */
	static final int kSmiling = 0;
	static final int kFrowning = 1;
	static final int kWinking = 2;
	static final int kStickingOutTongue = 3;
	static final int kSurprised = 4;
	static final int kKissing = 5;
	static final int kYelling = 6;
	static final int kCool = 7;
	static final int kMoneyMouth = 8;
	static final int kFootInMouth = 9;
	static final int kEmbarrassed = 10;
	static final int kInnocent = 11;
	static final int kUndecided = 12;
	static final int kCrying = 13;
	static final int kLipsAreSealed = 14;
	static final int kLaughing = 15;
	static final int kMonkey = 16;
	static final int kMonkeySurprised = 17;
	static final int kMonkeyLaughing = 18;
	static final int kEvilGrin = 19;
	static final int kEvilWink = 20;
	static final int kMrYuck = 21;
	static final int kWinkingYuck = 22;
	static final int kBinky = 23;
	static final int kBird = 24;


	static final int kThingy_URL = 1;
	static final int kThingy_EmailAddress = 2;
	static final int kThingy_PhoneNumber = 3;

	/**
	 * Carried in the data field of timer events and dispatched by HandleTimerEvent.
	 */
	static final int kTimer_TooManyMessages = 1;
	static final int kTimer_AutoChat = 2;
	static final int kTimer_DoorStatus = 3;
	static final int kTimer_Reconnect = 4;

	/**
	 * 45 seconds applied to mLoggedOnTimer while a list loads, and 15 seconds before a reconnect
	 * check after the link comes back.
	 */
	static final int kLogonFlurryDuration = 45 * 1000;
	static final int kReconnectTimeout = 15 * 1000;

	/**
	 * Positions in mStatusIcons, matching the order of kStatusIconIDs.
	 */
	static final int kIdx_Icon_Away = 0;
	static final int kIdx_Icon_NewMessage = 1;
	static final int kIdx_Icon_Block = 2;
	static final int kIdx_Icon_Idle = 3;
	static final int kIdx_Icon_IdleHiptop = 4;
	static final int kIdx_Icon_IdleMobile = 5;
	static final int kIdx_Icon_Hiptop = 6;
	static final int kIdx_Icon_Mobile = 7;

	static final int STATUS_ICON_LARGE_AVAILABLE = 0;
	static final int STATUS_ICON_LARGE_AWAY = 1;
	static final int STATUS_ICON_LARGE_HIPTOP = 2;
	static final int STATUS_ICON_LARGE_HIPTOP_IDLE = 3;
	static final int STATUS_ICON_LARGE_IDLE = 4;
	static final int STATUS_ICON_LARGE_MOBILE = 5;
	static final int STATUS_ICON_LARGE_MOBILE_IDLE = 6;
	static final int STATUS_ICON_LARGE_NON_BUDDY = 7;
	static final int STATUS_ICON_LARGE_OFFLINE = 8;


	static final int STATUS_STRING_AVAILABLE = 0;
	static final int STATUS_STRING_AWAY = 1;
	static final int STATUS_STRING_IDLE = 2;
	static final int STATUS_STRING_NON_BUDDY = 3;
	static final int STATUS_STRING_OFFLINE = 4;

	/**
	 * When kCmd_CloseChat carries this data value, CloseChat is told not to bring the browser
	 * forward.
	 */
	static final int kSwitchingChats = 1;

    static final int BUDDY_ICON_SIZE = 48;

	/**
	 * Selects between AlertHandleError and priority2AlertHandleError in HandleNoServiceError.
	 */
	static final int DISPLAY_ERROR_ALERT = 1;
	static final int DISPLAY_ERROR_BALLOON = 2;

	/**
	 * Allocated only when auto chat is enabled in settings, so every use of it must be guarded by
	 * mEnableAutoChat.
	 */
	Vector mAutoChatBuddies;
	
	/**
	 * Marks the app active and clears both pending icons, since the user is now looking at it. The
	 * single | evaluates both operands.
	 */
	public void resume()
	{
		mIMIsActive = true;
		NotificationManager.setPendingIconVisible(kKey_MessagePending,false);
		NotificationManager.setPendingIconVisible(kKey_DisconnectMsgPending,false);
		m3leet = Preferences.getBooleanValue("im_multipass", false) |
			!Config.hasOption("external");
	}

	/**
	 * Repaints the preview before going inactive. Clearing mActiveIMWindow makes IMIsShowing
	 * false, so later messages raise title-bar icons and marquees.
	 */
	public void suspend()
	{
		updatePreviewScreen();
		mIMIsActive = false;
		mActiveIMWindow = null;
	
	}
	
	public void launch()
	{
		//Initial Screen //
		mLogonWindow.show();

	}
	
	/**
	 * Logoff runs first because it needs the application still alive to send the logoff
	 * transaction and reset the windows.
	 */
	public void quit()
	{
		Logoff();
		super.quit();
	}

	/**
	 * Maps a launcher shortcut character to a chat slot and reopens that chat. It returns false
	 * for characters with no slot, for out-of-range slots and for empty slots, so the launcher
	 * handles them.
	 */
	public boolean handleLauncherMenuShortcut( char inChar )
	{
		int	buddyNum = BuddyRecord.ShortcutToChatSlot( inChar );
		
		if ( buddyNum >= 0) {
        
        	if ( buddyNum < kMaxChats ) {
        	
        		if ( mChats [ buddyNum ] != null ) {
                	
                	MessengerScreen ms = mChats[ buddyNum ];
                    this.Chat(ms.Buddy());

                	return true;
                }
        	}
        }        
                
		return false;
	}

	/**
	 * Central dispatcher for UI, timer and system events. Several dialogs use two phases: data 0
	 * opens the window, and any other value reads the result, hides the window and drops the
	 * reference. Cases that end with break, such as 102 and the preset away events, also fall
	 * through to super.receiveEvent.
	 */
	public boolean receiveEvent(Event e)
    {
		switch(e.type)
        {
            // Preferences have finished syncing, so the deferred start-up work in prefsHaveSynced
            // can run now.
            case -67:
	            mWaitingForPrefs = false; prefsHaveSynced();
	            return true;
	        case -48:  
	        	// Abandons a logon in progress when no SIM is present.
	        	if (!Hardware.isSIMPresent() && LogonInProgress()) LogonFailed();
	        	return true;
	        case -30:
	            // Type -30, registered in the constructor, makes every open chat recompute its
	            // timestamps.
	            updateChatTimestamps();     return true;
	        case -26: 
		        if(HandleTimerEvent(e)) return true;
	        	break;
	        case -23:
	        {
	            // Equals kStr_IMPrefDBPrefix + kStr_IMPrefDBName. Only changes to the IM settings
	            // store reload preferences and reset the open settings windows.
	            String key = "apps.im.IM:im_settings";
	            if(key.equals(e.argument))
	            {
	                IMPrefs.InitPrefsFromStore();
			        mLogonWindow.Reset(true);
		        
			        if ( mEditBuddyWindow != null )
			        	mEditBuddyWindow.Reset();
			        
			        if ( mPrefsWindow != null )
			        	mPrefsWindow.Reset();
			        
			        if ( mAdvancedPrefsWindow != null )
				        mAdvancedPrefsWindow.Reset();
	            }
			    return true;
	        }
        	case 4: Chat((BuddyRecord)e.argument); return true;
        	case 5: HandleNewBuddy(e);  return true;
			// Non-buddy chat dialog: data 0 opens it; otherwise a non-empty name opens a chat with
			// a temporary record whose status is -1, the same value LogoffBuddy uses for offline.
			case 8:
			{	if (e.data ==0)
	        		{
	        			mNonBuddyChatWindow = NonBuddyChatWindow.create(this);
	        			mNonBuddyChatWindow.show();
    				}
	        		else 
	        		{
	        			String buddy = mNonBuddyChatWindow.GetBuddyName(); 
	        			mNonBuddyChatWindow.hide();
	        			mNonBuddyChatWindow = null;
	        			if (buddy != null && buddy.length() != 0)
	        			{
	        				Chat (new BuddyRecord(this,null,buddy,-1));
	        			}
	        		}
        		}
        	return true;
	        case 9: Logon();  return true;
			case 10: mEditBuddyWindow = EditBuddyWindow.create(this,(BuddyRecord)e.argument);  
			mEditBuddyWindow.show(); return true;
	        case 11: Logon(); return true;
        	case 26: return true;
	        // Block and unblock go by display name and send the change to the server; the browser
	        // is then repainted to update block icons.
	        case 33: BlockUser(((BuddyRecord)e.argument).DisplayName()); 
	        	mBrowseWindow.invalidate(); return true;
	        case 34: UnblockUser(((BuddyRecord)e.argument).DisplayName()); 
	        	mBrowseWindow.invalidate(); return true;
	        // Result of the replace-chat window. data is the position in mSortedChats to evict,
	        // argument is the new chat, and what==1 asks to show it. Events held while the window
	        // was up are then released.
	        case 46:
	        	mReplaceChatWindow.hide();
	        	mReplaceChatWindow = null;
	        	ReplaceChat (e.data,(MessengerScreen)e.argument,e.what == 1);
	        	SendQueuedEvents();
	        	return true;
			// Toggles the auto-chat test for a buddy: a live timer means it is running, so it is
			// stopped and removed, otherwise it is started.
			case 54: if (e.argument instanceof BuddyRecord)
										 {
											 BuddyRecord buddy = (BuddyRecord)e.argument;
											 if (buddy.mAutoChatTimer != null)
											 {
												 VectorUtils.eqRemoveElement(mAutoChatBuddies,buddy);
												 StopAutoChat (buddy);
											 }
											 else
											 {
											mAutoChatBuddies.addElement (buddy);
											 StartAutoChat (buddy);
										 }
										 	 }
										 return true;
			// Rename-group dialog. data 0 opens it prefilled from the selected group; otherwise
			// RenameGroup applies the typed name to the remembered group.
			case 58:
	        	if (e.data == 0) 
	        	{
			        if (e.argument instanceof BuddyGroup)
			        {
			            BuddyGroup buddyGroup =(BuddyGroup)e.argument;
			            mNewGroupWindow =  NewGroupWindow.create(this);
			            mNewGroupWindow.setTitle(getString(218));
			            mNewGroupWindow.SetLastGroup(buddyGroup);
			            mNewGroupWindow.SetGroupName(buddyGroup.getTitle());
			            mNewGroupWindow.show();
			        }
	        	}
	        	else 
	        	{
	        		RenameGroup(mNewGroupWindow.GetLastGroup(),mNewGroupWindow.GetGroupName());
	        		mNewGroupWindow.hide();
	        		mNewGroupWindow = null;
	        	}
        	return true;
	        // The user declined to replace a chat, so queued messages from that sender, both
	        // normal (103) and auto-reply (107), are dropped before the rest are released.
	        case 61:
	        	mReplaceChatWindow.hide();
	        	mReplaceChatWindow = null;
    			FilterQueuedEvents (103, (String)e.argument);
    			FilterQueuedEvents (107, (String)e.argument);
	        	SendQueuedEvents();
	        	return true;
	        case 63: CloseAllChats(); return true;
        	case 66: 
        	{
			try
			{
				if (e.argument instanceof String) URL.gotoURL((String)e.argument);
			}
			catch (URLException ex)
			{
	    		System.err.println ("IM: Caught exception for URL: " + (String)e.argument);
	    		ex.printStackTrace();
			}
        	}
        	return true;
        	// Asks the telephone application to dial the number through an IPC message.
        	case 74:
        	{
        		if (e.argument instanceof String)
        		{
	        		IPCMessage ipc = new IPCMessage();
					ipc.addItem("action", "dial");
					ipc.addItem("widget", "wheel");
					ipc.addItem("number", (String)e.argument);
					Registrar.sendMessage("telephone", ipc, null);
        		}
        	}
        	return true;
        	case 77: ShowBuddyInfo((BuddyRecord)e.argument); return true;
        	// Status update reposted by ChangeBuddyStatus while the buddy list was loading.
        	case 101:
        		ChangeBuddyStatus((String[])e.argument);
        		updatePreviewScreen();
        		return true;
        	case 102:
        		// Opens the too-many-messages window only if it is not already showing and starts
        		// its one-second tick timer; HandleTimerEvent keeps it ticking.
        		if (mTooManyMessagesWindow == null || !mTooManyMessagesWindow.isVisible())
        		{
        			mTooManyMessagesTimer = 0;
        			mTooManyMessagesWindow = TooManyMessagesWindow.create(this);
        			mTooManyMessagesWindow.show();
        			Timer timer = new Timer(kTooManyMessagesStep,false,null,kTimer_TooManyMessages,null);
        			timer.start();
        		}
        		break;
        	case 103:
        		PostInstantMessage((String[])e.argument,false);
        		updatePreviewScreen();
        		return true;
        	case 104:
        		Disconnect((String[])e.argument);
        		updatePreviewScreen();
        		return true;
        	// Continuation of a chunked logon-info parse. Each chunk cancels the reconnect timer
        	// so it cannot fire mid-load.
        	case 105:
        		mEventRefCount--;
        		LogonReconnectTimerCancel();
        		ProcessLogonInfo((LogonInfoState)e.argument);
        		return true;
        	case 107:
        		PostInstantMessage((String[])e.argument,true);
        		updatePreviewScreen();
        		return true;
        	case kCmd_DeleteBuddy: DeleteBuddy();
        	return true;
	        case kCmd_RemoveTitleBarIcon:
	            NotificationManager.setPendingIconVisible(kKey_MessagePending,false);
	            return true;
	        case kCmd_MessageBouncedOK:
	        	mPendingAlertsTable.remove(e.argument);
	        	return true;
	        // The chat name is the first text field of the input alert's reply.
	        case kCmd_JoinChat:
	        	if (e.argument instanceof IPCMessage)
	        	{
	        		IPCMessage ipc = (IPCMessage)e.argument;
	        		IMP_ChatJoin(TextInputAlertWindow.getTextFieldValue(ipc,1));
	        	}
	        	return true;
	        case kCmd_SetConfig:
	        	if (e.argument instanceof IPCMessage)
	        	{
	        		IPCMessage ipc = (IPCMessage)e.argument;
	        		IMP_Configure(TextInputAlertWindow.getTextFieldValue(ipc,1), TextInputAlertWindow.getTextFieldValue(ipc,2));
	        	}
	        	return true;
        	case EVENT_ZETTINGZ: 
	            if (m3leet)
	            {
	                mZettingzWindow = ZettingzWindow.create(this);
	                mZettingzWindow.show();
	            }
	            return true;
	        case IM_AWAY_EVENT: HandleAwayMessages(kCmd_ImAwayMessage); break;
	        case AWAY_UNAVAILABLE_EVENT: HandleAwayMessages(kCmd_Unavailable); break;
	        case AWAY_ON_PHONE_EVENT: HandleAwayMessages(kCmd_OnPhone); break;
	        case AWAY_OUT_TO_LUNCH_EVENT: HandleAwayMessages(kCmd_OutToLunch); break;
	        case AWAY_MEETING_EVENT: HandleAwayMessages(kCmd_Meeting); break;
	        case AWAY_GONE_HOME_EVENT: HandleAwayMessages(kCmd_GoneHome); break;
	        case AWAY_VACATION_EVENT: HandleAwayMessages(kCmd_Vacation); break;
	        case kCmd_Logoff:
	        	mManualLogoff = true;
	        	Logoff();
	        	return true;
	        case kCmd_SendMessageTo: SendMessageTo(e); return true;
	        case kCmd_Browse: mBrowseWindow.show(); return true;
	        case kCmd_AwayMessages: HandleAwayMessages(e); return true;
	        case kCmd_AddBuddy: HandleAddBuddy(e); return true;
	        case kCmd_NewGroup:
	        	// New-group dialog. Opening is refused with an alert once kMaxGroups groups exist;
	        	// on completion the group is created, offered to an open add-buddy window, shown
	        	// in the browser and sent to the server with its position.
	        	if (e.data == 0)
	        	{
	        		if (mGroups.size() == kMaxGroups)
	        		{
	        			AlertWindow aw = getAlert(276, null);
	        			aw.setMessageFormatText(String.valueOf(kMaxGroups));
	        			aw.show();
	        			return true;
	        		}
	        		mNewGroupWindow = NewGroupWindow.create(this);
	        		mNewGroupWindow.SetLastGroup(null);
	        		mNewGroupWindow.show();
	        	}
	        	else
	        	{
	        		BuddyGroup buddyGroup = FindOrCreateBuddyGroup(mNewGroupWindow.GetGroupName());
	        		mNewGroupWindow.hide();
	        		mNewGroupWindow = null;
	        		Window w = WindowManager.getFrontWindow(this);
	        		if (w instanceof NewBuddyWindow) ((NewBuddyWindow)w).AdjustGroupsMenu(buddyGroup.getTitle());
	        		mBrowseWindow.Update(buddyGroup);
	        		IMP_AddGroup(buddyGroup.getTitle(), GroupIndex(buddyGroup));
	        	}
	        	return true;
	        case kCmd_AcceptChat:
	        	if (e.argument instanceof String)
	        	{
	        		// Sends command -535 straight through Service.send, so none of the logon, SIM
	        		// or rate checks in SendIMStrings apply.
	        		IMTransaction im = new IMTransaction();
	        		im.mCommand = -535;
	        		im.mNumStrings = 1;
	        		im.mStrings = new String[1];
	        		im.mStrings[0] = (String)e.argument;
	        		Service.send(im,false);
	        	}
	        	return true;
	        case kCmd_AcceptMessage: 
	        	if (mImAwayStatusWindow != null) new Event(this, kCmd_AwayMessages, 0, kCmd_ImBack).sendToTarget();
	        	mAcceptMessageWindow.hide();
	        	mAcceptMessageWindow = null;
	        	PostNonBuddyIM((String[])e.argument); 
	        	SendQueuedEvents();
	        	return true;
	        // Decline and block both close the accept alert, record the sender, and hide the
	        // pending icon once no open chat still has pending messages.
	        case kCmd_Decline: 
	        	mAcceptMessageWindow.hide();
	        	mAcceptMessageWindow = null;
	        	DeclineUser (((String[])e.argument)[0]);
	        	if (NumPendingMessages() == 0) NotificationManager.setPendingIconVisible(kKey_MessagePending,false);
	        	SendQueuedEvents();
	        	return true;
	        case kCmd_BlockUser: 
	        	mAcceptMessageWindow.hide();
	        	mAcceptMessageWindow = null;
	        	BlockUser (((String[])e.argument)[0]);
	        	if (NumPendingMessages() == 0) NotificationManager.setPendingIconVisible(kKey_MessagePending,false);
	        	SendQueuedEvents();
	        	return true;
	        case kCmd_CloseChat: 
	            CloseChat((MessengerScreen)e.argument,e.data != kSwitchingChats);
	        return true;
	        case kCmd_AddContact: 
	        	HandleAddContact((BuddyRecord)e.argument); 
	        	return true;
        	case EVENT_GENERAL_SETTINGS: 
	            mPrefsWindow = PrefsWindow.create(this);
	            mPrefsWindow.show();
	            return true;
            case EVENT_ADVANCED_SETTINGS: 
	            mAdvancedPrefsWindow = AdvancedPrefsWindow.create(this);
	            mAdvancedPrefsWindow.show();
	            return true;
        }
        return super.receiveEvent(e);
    }

    /**
     * Handles incoming service transactions and connection status changes. Any transaction proves
     * the link is up. Transactions are queued while the first list loads, or while logged off
     * unless they are -525 (logon info), -515 (logon failed) or -510 (disconnect), which must get
     * through to change logon state.
     */
    public void networkEvent(Object source)
    {   
        boolean updatePreviewScreen = false;
        
        if(source instanceof IMTransaction)
        {
            IMTransaction transaction = (IMTransaction)source;

	        ConnectionUp();

		if (mInitialBuddyList ||
				(!LoggedOn() && transaction.mCommand != -525
				&& transaction.mCommand != -515
				&& transaction.mCommand != -510))
		{
			// Queue all messages that arrive before initial buddy list:
			QueueEvent (new Event(this, -1, 0, 0, source));
			return;
		}

	                switch(transaction.mCommand)
					{			
						case -502:   ChangeBuddyStatus(transaction.mStrings); updatePreviewScreen = true; break;
						case -501:   if (transaction.mStrings.length >= 2) AddBuddy(transaction.mStrings[0],transaction.mStrings[1]); break;
						// Server-side removal of a buddy from a named group; passing false stops
						// RemoveBuddyFromGroup from echoing the removal back to the server.
						case -505:
							if (transaction.mStrings.length >= 2)
							{
								BuddyGroup group = FindBuddyGroup(transaction.mStrings[1]);
								if (group != null)
								{
									BuddyRecord buddy = group.FindBuddyByDisplayName(transaction.mStrings[0]);
									if (buddy != null)
									{
										RemoveBuddyFromGroup(buddy,group,false);
										mBrowseWindow.Update();
									}
								}
							}
							break;
						case -504:   LogoffBuddy(transaction.mStrings); updatePreviewScreen = true; break;
						case -517:   LogoffBuddy(transaction.mStrings); updatePreviewScreen = true; break;
						case -510:   Disconnect(transaction.mStrings); updatePreviewScreen = true; break;
						case -515:   updatePreviewScreen = true; LogonFailed(transaction.mStrings); break;
						case -524:   updatePreviewScreen = true; Logon(); break;
						// Logon info arrives as one flat string array. It is parsed only if the
						// user did not log off in the meantime, starting at index 0 so
						// ProcessLogonInfo runs its first-call step.
						case -525:        
							LogonReconnectTimerCancel();
							if (!mManualLogoff)
							{
								LogonInfoState lis = new LogonInfoState();
								lis.rawInfo = transaction.mStrings;
								lis.rawInfoIndex = 0;
								lis.version = transaction.mVersion;
								ProcessLogonInfo (lis);
							}
							break;
						case -500:            PostInstantMessage(transaction.mStrings,false); updatePreviewScreen = true; break;
						case -543:  PostInstantMessage(transaction.mStrings,true); updatePreviewScreen = true; break;
						case -512:    MoveBuddies(transaction.mStrings); break;
						case -518:    BlockUsers(transaction.mStrings); break;
						case -519:     if (transaction.mStrings.length > 0) BlockUser(transaction.mStrings[0],false,true); break;
						case -520:  if (transaction.mStrings.length > 0) UnblockUser(transaction.mStrings[0],false,true); break;
						case -531:         ChatJoin(transaction.mStrings); break;
						case -532:        ChatLeave(transaction.mStrings); break;
						case -534:      PostChatMessage(transaction.mStrings); break;
						case -533:      PostChatMembers(transaction.mStrings); break;
						case -530:       ChatInvite(transaction.mStrings); break;
						case -511:     RenameGroups(transaction.mStrings); break;
						// Same handling as local event 102: open the rate-limit window once and
						// start its ticks.
						case -522:      if (mTooManyMessagesWindow == null || !mTooManyMessagesWindow.isVisible())
												{
												mTooManyMessagesTimer = 0;
												mTooManyMessagesWindow = TooManyMessagesWindow.create(this);
												mTooManyMessagesWindow.show();
												Timer timer = new Timer(kTooManyMessagesStep,false,null,kTimer_TooManyMessages,null);
												timer.start();
												}
												 break; // Handled by TooManyMessagesWindow
						case -542:      ProcessSmileys (transaction.mStrings); break;
						// An empty second field means the buddy cleared their icon; otherwise the
						// icon data is requested with command -526, whose reply goes to
						// ProcessBuddyIcon.
						case -527:       
							if (StringUtils.isEmpty(transaction.mStrings[1]))	// Icon cleared
							{
								ClearBuddyIcon(transaction.mStrings[0]);
							}
							else	// Icon added / replaced
							{
								SendIMStrings (-526, transaction.mStrings);
							}
							break;
						case -526:          ProcessBuddyIcon (transaction.mStrings); break;
						case -536:        Configure(transaction.mStrings); break;
						// Bounce alert for a name, shown once until dismissed. The name is stored
						// in mPendingAlertsTable and attached to button 1 so kCmd_MessageBouncedOK
						// can remove it.
						case -514: if (!mPendingAlertsTable.containsKey(transaction.mStrings[0])) { 
								AlertWindow inBlockedWindow = getAlert(137, this);
								mPendingAlertsTable.put(transaction.mStrings[0],transaction.mStrings[0]);
								inBlockedWindow.setMessageFormatText(transaction.mStrings[0]);
								inBlockedWindow.setEventArgForControlWithID(1,transaction.mStrings[0]);
								inBlockedWindow.show();
							} 
							break;
			           // Nickname change: fields are group, buddy and nickname; the change is
			           // applied only if both the group and the buddy are found.
			           case -538:
	                       if (transaction.mStrings.length >= 3)
	                       {
		                       String groupName = transaction.mStrings[0];
		                       String buddyName = transaction.mStrings[1];
		                       String theNickname = transaction.mStrings[2];
		                       BuddyGroup theGroup = FindBuddyGroup(groupName);
		                       if (theGroup != null)
		                       {
			                       BuddyRecord theBuddy = theGroup.FindBuddyByDisplayName( buddyName );
			                       if (theBuddy != null) 
			                       {
				                       theBuddy.setNickname(theNickname);
				                       mBrowseWindow.Update();
			                       }
		                       }
	                       }
						break;
		      }
          }
        else if(source instanceof ConnectionStatus)
        {
            if(1 == ((ConnectionStatus)source).mConnectionStatus)
            {
                ConnectionUp();
            }
            else if(2 == ((ConnectionStatus)source).mConnectionStatus)
            {
                ConnectionDown();
            }
        }
        if(updatePreviewScreen) updatePreviewScreen();
    }
    /**
     * Once the queue holds kMaxEventQueueSize events, further events are silently dropped.
     */
    void QueueEvent (Event inEvent)
    {
	    if (mEventQueue.size() < kMaxEventQueueSize) mEventQueue.addElement(inEvent);
    }
    
    /**
     * Dispatches queued events in arrival order, then empties the queue.
     */
    void SendQueuedEvents()
    {
	    int sz = mEventQueue.size();
	    for (int i = 0; i < sz; i++)
	    {
		    ((Event)mEventQueue.elementAt(i)).sendToTarget();
	    }
	    mEventQueue.removeAllElements();
    }
    
    /**
     * Removes queued events of one type whose first string matches inKey, ignoring case. Indexes
     * are gathered in ascending order and popped from a stack, so removal runs from the highest
     * index down and earlier indexes stay valid; with matches at 1 and 4, element 4 goes first,
     * then 1.
     */
    void FilterQueuedEvents (int inType, String inKey)
    {
        Stack indexes = new Stack();
	    int sz = mEventQueue.size();
	    Event e;
		String s[];
		
	    for (int i = 0; i < sz; i++)
	    {
		    e = (Event)mEventQueue.elementAt(i);
			if (e.type != inType) continue;
			s = (String[])e.argument;
			if (inKey.equalsIgnoreCase(s[0])) indexes.push (new Integer(i));
	    }
	    while (indexes.size() > 0)
	    {
		    Integer intObj = (Integer)indexes.pop();
		    mEventQueue.removeElementAt(intObj);
	    }
    }
	
    void ClearQueuedEvents()
    {
	    mEventQueue.removeAllElements();
    }
 
	/**
	 * Add-buddy dialog, optionally started from a chat screen whose buddy name is prefilled. data
	 * 0 opens it, data 2 is the reply of the new-group text prompt, and other values finish the
	 * dialog or ask for a group name first.
	 */
	void HandleAddBuddy ( Event e )
	{
		MessengerScreen ms = null;
		if (e.argument instanceof MessengerScreen) ms = (MessengerScreen)e.argument;
		if (e.data == 0)				
    	{
			if (NumBuddies() < kMaxBuddies)
			{
                mNewBuddyWindow = NewBuddyWindow.create(this,mGroups);
                if (ms != null)
                {
                	mNewBuddyWindow.mBuddyName.setText (ms.Buddy().DisplayName());
                	mNewBuddyWindow.SetMessengerScreen (ms);
                }
                mNewBuddyWindow.show();
			}
			else
			{
				AlertWindow aw = getAlert(155, null);
				aw.setMessageFormatText(String.valueOf(kMaxBuddies));
				aw.show();
			}
        }
        else if (2 == e.data )
        {
            // Field 1 of the prompt's reply is the new group name, which AddBuddy creates on
            // demand.
            IPCMessage ipc =(IPCMessage)e.argument;
            String groupName = TextInputAlertWindow.getTextFieldValue(ipc,1);
			AddBuddy (mNewBuddyWindow.GetBuddyName(),groupName);
            mNewBuddyWindow.hide();
            mNewBuddyWindow = null;
        }
		else 
    	{
			// See if we need to create the group
			if (mNewBuddyWindow.IsNewGroup())
			{
				showTextInputAlert(204,this);//We have to ask the user what group name he'd like
			}
			else
			{	
				AddBuddy (mNewBuddyWindow.GetBuddyName(),mNewBuddyWindow.GetGroupName());
				mNewBuddyWindow.hide();
				mNewBuddyWindow = null;
				if (ms != null)
				{
					// Lets the originating chat screen refresh now that its buddy is on the list.
					ms.UpdateBuddy();
				}
			}
    	}
	}

	/**
	 * Same flow as HandleAddBuddy without a chat screen; the full-list alert is shown without the
	 * limit number filled in.
	 */
	void HandleNewBuddy ( Event e )
	{
		if (e.data == 0)				
    	{
			if (NumBuddies() < kMaxBuddies)
			{
                mNewBuddyWindow = NewBuddyWindow.create(this,mGroups);
                mNewBuddyWindow.show();
			}
			else
			{
				showAlert (155);
			}
        }
		else 
    	{
			// See if we need to create the group
			if (mNewBuddyWindow.IsNewGroup())
			{
				showTextInputAlert(204,this);//We have to ask the user what group name he'd like
			}
			else
			{
				AddBuddy (mNewBuddyWindow.GetBuddyName(),mNewBuddyWindow.GetGroupName());
				mNewBuddyWindow.hide();
				mNewBuddyWindow = null;
			}
    	}
	}
	
	void HandleAddContact (BuddyRecord buddy)
	{
        // Opens the contacts helper with one IM entry set to the buddy's display name under the
        // service label.
        AddToContactsHelper helper = AddToContactsHelper.newIMInterface(1);
        helper.setIMService("AIM");
        helper.setIM(0,buddy.DisplayName());
        helper.show();

	}

	/**
	 * Handles this application's timer ticks and returns false for unknown timer ids so
	 * receiveEvent passes them on.
	 */
	boolean HandleTimerEvent(Event e)
	{
	switch(e.data)
		{
			case kTimer_TooManyMessages:
					if (mTooManyMessagesWindow != null && mTooManyMessagesWindow.isVisible())
					{
					// Each tick advances the progress bar and creates the next one-shot timer;
					// after more than kTooManyMessagesDuration ms the window is closed and no new
					// timer is started.
					mTooManyMessagesTimer += kTooManyMessagesStep;
					if (mTooManyMessagesTimer > kTooManyMessagesDuration) 
					{
						mTooManyMessagesWindow.hide();
						mTooManyMessagesWindow = null;
					}
					else
					{
					mTooManyMessagesWindow.mProgressBar.setValue(mTooManyMessagesTimer);
									mTooManyMessagesWindow.invalidate();
									Timer timer = new Timer(kTooManyMessagesStep,false,null,kTimer_TooManyMessages,null);
									timer.start();
					}
					}
				return true;
			case kTimer_AutoChat:
				// Sends a numbered test message, such as "... #0" then "... #1", into the buddy's
				// open chat. The counter advances even when no chat is open.
				if (e.argument instanceof BuddyRecord)
				{
					BuddyRecord buddy = (BuddyRecord)e.argument;
					if (buddy.mAutoChatTimer != null)
					{
						String buddyName = buddy.Name();
						int chatIndex = FindChatIndex (buddyName);
						String s[] = new String [2];
						s[0] = buddyName;
						s[1] = kAutoChatMessage + " #" + buddy.mAutoChatIndex++;
						if (chatIndex >= 0) mChats[chatIndex].SendOutgoingMessage(s);
					}
				}
				return true;
			// Resets a buddy's door status to 0 and repaints, if it was not already 0.
			case kTimer_DoorStatus:
				if (e.argument instanceof BuddyRecord)
				{
					BuddyRecord buddy = (BuddyRecord)e.argument;
					if (buddy.DoorStatus() != 0)
					{	
						buddy.DoorStatus (0);
						mBrowseWindow.Update();
						updatePreviewScreen();
					}
				}
				return true;
			// Fifteen seconds after the link came back: if still signed on, only probe the
			// session; otherwise sign on again. The timer is then cleared so the next ConnectionUp
			// can arm a fresh one.
			case kTimer_Reconnect:
			if ( mLoggedOn && !LogonInProgress() )
				LogonProbe (true);
			else
				Logon();
			LogonReconnectTimerCancel();
			return true;
		}
		return false;
		}

	/**
	 * Safe to call with no timer armed.
	 */
	void LogonReconnectTimerCancel()
	{
		if ( mReconnectTimer != null )
		{
			mReconnectTimer.stop();
			mReconnectTimer = null;
		}
		}


	/** Applies configuration sent through the IM service.
	
		@param inConfigureInfo an alternating key/value list of configuration parameters.
	
		<p>Available parameters:
		<ul>
			<li><tt>url-new-user</tt>        customized URL for creating a new user.</li>
			<li><tt>url-forgot-password</tt> customized URL for forgetting passwords.</li>
			<li><tt>url-privacy-policy</tt>  customized URL for the privacy policy.</li>
		</ul>
	*/
	public void Configure(String[] inConfigureInfo)
	{
		// Walks the array as key/value pairs. Unknown keys skip their pair, so
		// ["url-forgot-password","u","other","v"] stores u and ignores v.
		int index = 0;
		while (index < inConfigureInfo.length)
		{
			if (kKey_NewAccountURL.equals (inConfigureInfo[index]))
			{
				index++;
				IMPrefs.SetNewAccountURL (inConfigureInfo [index++]);
			}
			else if (kKey_ForgotPasswordURL.equals (inConfigureInfo[index]))
			{
				index++;
				IMPrefs.SetForgotPasswordURL (inConfigureInfo [index++]);
			}
			else if (kKey_PrivacyPolicyURL.equals (inConfigureInfo[index]))
			{
				index++;
				IMPrefs.SetPrivacyPolicyURL (inConfigureInfo [index++]);
			}
			else index += 2;
		}
	}
  

	/**
	 * Acts only on a change to the up state. If signed on or signing on, it arms the reconnect
	 * timer so kTimer_Reconnect checks the session 15 s later; chat windows are told the current
	 * logon state.
	 */
	void ConnectionUp()
	{
	Date d = new Date();
	d.setToday();
		if (mConnectStatus != 1)
		{
			mConnectStatus = 1;
		    if ((mLoggedOn || LogonInProgress()) && mReconnectTimer == null)
		    {
			    mReconnectTimer = new Timer(kReconnectTimeout, false, null, kTimer_Reconnect, null);
			    mReconnectTimer.start();
		    }
		    mBrowseWindow.Update(); //Update buddy browser 
		    UpdateChatWindows (mLoggedOn);
		}
	}
	
	/**
	 * Acts only on a change to the down state. A signon in progress gets a service error balloon;
	 * a signed-on session only repaints the browser.
	 */
	void ConnectionDown()
	{	
	Date d = new Date();
	d.setToday();
		if (mConnectStatus != 2)
		{
			mConnectStatus = 2;
			LogonReconnectTimerCancel();

			if ( LogonInProgress() ) {
				NoServiceErrorHandler.priority2AlertHandleError(Service.getConnectionError());
			} else if(mLoggedOn)
			{
				mBrowseWindow.Update(); //Update buddy browser
			}
		}
	}

	/**
	 * Marks each listed buddy offline (status -1), fires its logoff notice and tells the shared
	 * IMServices the buddies are gone.
	 */
	void LogoffBuddy (String[] inBuddies)
	{
		for (int i = 0; i < inBuddies.length; i++)
		{
			BuddyRecord buddy = FindBuddyRecord (inBuddies [i]);
			if (buddy != null)
			{
				buddy.Status(-1);
				buddy.NotifyLogoff();
			}
		}
		mBrowseWindow.Update();
		danger.messaging.IMServices.removeBuddies(inBuddies);
	}

	void LogonProbe ( boolean expectActive )
	{
	    IMP_ProbeLogon( expectActive );
	}

	/**
	 * Starts a signon with the logon window's credentials. A pending authentication error aborts
	 * first; error 21 takes the balloon path and resets the logon UI. An empty password field
	 * falls back to mLastPassword, and missing credentials lead to Logoff.
	 */
	void Logon()
	{
		String mLogin = mLogonWindow.GetScreenName();
	    String mPassword = mLogonWindow.GetPassword();
	    
			int authError = Authentication.getAuthenticationError();
			
			if ( authError != 0 ) {
				if ( authError == 21 ) {
					NoServiceErrorHandler.priority2AlertHandleError(authError);
					LogonFailedNoAlert();
				} else {
					NoServiceErrorHandler.AlertHandleError(authError, getString(99), true);
		}	
				
				return;
			}
		
		if (mPassword.length() == 0) mPassword = mLastPassword;
		mManualLogoff = false;
		if (mLogin.length() > 0 && mPassword.length() > 0) IMP_Logon (mLogin,mPassword);
		else Logoff();
	}

	/**
	 * Wraps a single name so both entry points share the array version.
	 */
	void LogonSucceeded( String inName )
	{
		String s[] = new String [1];
		s[0] = inName;
		LogonSucceeded(s);
	}
	/**
	 * Completes a signon: records state and preferences, keeps or closes chats, restores away
	 * state, saves or clears the password, creates default groups for an empty list and sends the
	 * idle timeout.
	 */
	void LogonSucceeded( String[] inStrings )
	{
	String screenName = mLogonWindow.GetScreenName();
	String lastScreenName = IMPrefs.GetLastScreenName();

	Date date = new Date();

	mLoggedOn = true;
	updateBuddyIcon();
		
	// Keep the open chats if the last logon used the same screen name, otherwise close them
	if (lastScreenName != null && screenName.equalsIgnoreCase(lastScreenName))
	{
	    ReconnectOpenChats();
    }
    else
    {
	    CloseAllChats();
    }
    UpdateChatWindows(mLoggedOn);
    
    date.setToday();
    
    IMPrefs.SetUserName (screenName);
    IMPrefs.SetLastLogon (screenName,date.getUnixTimeGMT());
    IMPrefs.SetLastScreenName (screenName);

    // Re-sync away message
    ReSyncAwayMessage();

    // Update password...
    mLastPassword = mLogonWindow.GetPassword();
    // A save button value of 1 stores the password for this screen name; otherwise both stored
    // copies are blanked.
    if (mLogonWindow.mSaveButton.getValue() == 1)
    {
        IMPrefs.SetPassword (screenName,mLastPassword);
        IMPrefs.SetLastPassword (mLastPassword);
    }
    else
    {
        IMPrefs.SetPassword (screenName,"");
        IMPrefs.SetLastPassword ("");
    }
    if (mGroups.isEmpty())
    {
	    for (int i = 0; i < mDefaultGroups.length; i++) {
		    FindOrCreateBuddyGroup(mDefaultGroups[i]);
	    }
        mBrowseWindow.Update();
    }

    if (inStrings.length != 0)
    {
	    mMyName = inStrings[0];
	    mBrowseWindow.UpdateTitle(mMyName);
    }
    mLogonWindow.Reset(true);
    mLogonWindow.hide();
    
	NotificationManager.setPendingIconVisible(kKey_DisconnectMsgPending,false);
	// The idle timeout is sent in seconds: a 10-minute preference becomes "600", and "0" when idle
	// timeout is disabled.
	IMP_Configure ( IM.kKey_IdleTimeout,
			IMPrefs.GetDoIdleTimeout() > 0 ? String.valueOf(IMPrefs.GetIdleTimeout() * 60) : "0" );

	// if window is visible, then we'll nuke it:
	if (mDisconnectedWindow != null) {
	    mDisconnectedWindow.hide();
	    mDisconnectedWindow = null;
    }
    
	danger.messaging.IMServices.loggedOn();
	}

	/**
	 * Used when a session is restored: marks every buddy offline until fresh status arrives and
	 * resends away message and icon.
	 */
	void AutoLogonSucceeded()
	{
		ResetBuddyStatus();
	    ReSyncAwayMessage();
	    updateBuddyIcon();
    }
    	
	void LogonFailed()
	{
		LogonFailed(null);
	}

	/**
	 * Resets the logon UI, then picks an alert from the error code in inStrings[1]. Without a
	 * code, -2 is assumed; codes outside -4..-1 become -1. For example, "-3" shows alert 127 and
	 * "7" shows alert 200. A null argument shows no alert.
	 */
	void LogonFailed ( String[] inStrings )
    {
     String password = IMPrefs.GetPassword (mLogonWindow.GetScreenName());
     boolean passwordSaved = false;
            
        int alertID = -1;
        
            	
	LogonFailedNoAlert();
    	
	if (password != null) passwordSaved = (password.compareTo("") != 0);
	
	if (inStrings == null) return;
	
	int errcode = -2;
	
	if (inStrings.length > 1) errcode = Integer.parseInt(inStrings[1]);
	if ((errcode > -1 || errcode < -4)) errcode = -1;
	
	// Code -2 with a saved password gets its own alert, 141, in place of 184.
	if (errcode == -2 && passwordSaved)
	{
		alertID = 141;
	}
	else 
	{
	
		switch (errcode)
		{
			case -2: alertID = 184; break;
			case -3: alertID = 127; break;
			case -4: alertID = 125; break;
			default: alertID = 200;break;
		}
    }
    
    showAlert (alertID);
	
	}

	/**
	 * Setting mManualLogoff stops a later Disconnect from signing on again by itself.
	 */
	void LogonFailedNoAlert(){
	mLoggedOn = false;
	mManualLogoff = true;
	mLastPassword = "";
	LogonReconnectTimerCancel();
    UpdateChatWindows(mLoggedOn);
	mLogonWindow.Reset(false);
	mLogonWindow.show();
	}
	boolean LoggedOn()
	{
		return mLoggedOn;
	}

	/**
	 * The logoff transaction must be sent before mLoggedOn is cleared, because SendIMStrings
	 * silently drops anything except logon (-503) once logged off. Auto-chat timers are stopped
	 * and per-account lists dropped.
	 */
	void Logoff()
	{
	    LogonReconnectTimerCancel();
		IMP_Logoff();	
		mLoggedOn = false;
		mLastPassword = "";
	    mCurrentAwayMessage = "";
	    UpdateChatWindows(mLoggedOn);
	    if (mEnableAutoChat)
	    {
		    int sz = mAutoChatBuddies.size();
		    for (int i = 0; i < sz; i++) StopAutoChat ((BuddyRecord)mAutoChatBuddies.elementAt(i));
		    mAutoChatBuddies.removeAllElements();
		}
	    ResetBrowseWindow();
	    mBrowseWindow.hide();
	    mLogonWindow.show();

	    IMPrefs.ResetAccountPrefs();
	    mDeclinedList = null;
	    mBlockedList = null;
	    updatePreviewScreen();
	}
	  
	/**
	 * Infers a signon in progress from the sign-on button showing string 233 while not yet logged
	 * on.
	 */
	boolean LogonInProgress()
	{
		if ( !mLoggedOn && mLogonWindow.mSignOnButton.getTitle().equals(getString(233)) )
			return true;
		return false;
	}

	/**
	 * Server-side disconnect. A first field parsing to 1 means signed on elsewhere, and a parse
	 * failure counts as not. Unless the user logged off, the user is notified and the code either
	 * signs on again with stored credentials or shows the disconnected alert.
	 */
	void Disconnect ( String[] inReason )
	{
	boolean signedOnElsewhere;
        
	    try
	    {
	        signedOnElsewhere = StringUtils.toInt(inReason [0]) == 1; // Signed on elsewhere	
		}
		catch (Exception ex)
		{
		    signedOnElsewhere = false;
		}
		mLoggedOn = false;
	LogonReconnectTimerCancel();
	// Queued events belong to the dropped session, so they are discarded instead of replayed.
	ClearQueuedEvents();
	HideStatusWindows();
	
	if (!mLogonWindow.isVisible())
	{
	    mLogonWindow.show();
	    ResetBrowseWindow();
    }
	IMPrefs.ResetAccountPrefs();
	if (!mManualLogoff)
	{
		// The marquee and title-bar icon are used only when the user is not looking at the app.
		if (!IMIsShowing()) 
		{
			DoMarqueeAlert (getString(195),getBitmap(199),1,null,false);
			ShowTitleBarIcon();
		}
	
		mLogonWindow.Reset(false);

		// Automatic signon is skipped after a sign-on elsewhere, since it would only knock the
		// other session off.
		if (!signedOnElsewhere && mLogonWindow.ScreenNameAndPasswordAvailable())
		{
			new Event(mLogonWindow,kCmd_SignOn).sendToTarget();
		}
		else
		{
	                    // The disconnected alert is reused if one already exists, so repeated
	                    // disconnects show a single alert.
	                    if (mDisconnectedWindow == null)
	                    {
	                        mDisconnectedWindow = getAlert(142,this);
                        }
                        mDisconnectedWindow.show();
		}
	}
	danger.messaging.IMServices.loggedOff();
	}

	/**
	 * Hides and forgets every transient status window, so a dropped connection leaves none of them
	 * open.
	 */
	void HideStatusWindows()
	{
		if (mLoadingBuddiesWindow != null) {mLoadingBuddiesWindow.hide(); mLoadingBuddiesWindow = null;}
		if (mAcceptMessageWindow != null) {mAcceptMessageWindow.hide(); mAcceptMessageWindow = null;}
		if (mReplaceChatWindow != null) {mReplaceChatWindow.hide(); mReplaceChatWindow = null;}
		if (mImAwayMessageWindow != null) {mImAwayMessageWindow.hide(); mImAwayMessageWindow = null;}
		if (mImAwayStatusWindow != null) {mImAwayStatusWindow.hide(); mImAwayStatusWindow = null;}
		if (mTooManyMessagesWindow != null) {mTooManyMessagesWindow.hide(); mTooManyMessagesWindow = null;}
	}

	/**
	 * Re-shows whichever transient windows still exist.
	 */
	void ShowStatusWindows()
	{
		if (mLoadingBuddiesWindow != null) mLoadingBuddiesWindow.show();
		if (mAcceptMessageWindow != null) mAcceptMessageWindow.show();
		if (mReplaceChatWindow != null) mReplaceChatWindow.show();
		if (mImAwayMessageWindow != null) mImAwayMessageWindow.show();
		if (mImAwayStatusWindow != null) mImAwayStatusWindow.show();
		if (mTooManyMessagesWindow != null) mTooManyMessagesWindow.show();
	}
	
       	/**
       	 * Invitations are ignored unless the "im_multipass" preference is on. The room id is
       	 * attached to button 1 so accepting can join it.
       	 */
       	void ChatInvite(String[] inStrings)
       	{
       		// Ignore 'Chat Invite' messages if 'multi-pass' is off  //
           if (!Preferences.getBooleanValue("im_multipass", false)) return;

	   	// fields: chat_id, who_invited, invite_message
       		String room = inStrings[0];
	       	String nick = inStrings[1];
       		String msg = inStrings[2];

	       	AlertWindow alert = getAlert(216, this);
       		alert.setMessageFormatText(nick, room, msg);
       		alert.setEventArgForControlWithID(1, room);
       		alert.show();

       	}
       	
       	/**
       	 * A room joins as a pseudo-buddy (status 0, IsChatRoom) in the browser's chat room folder
       	 * and opens a shown chat with cause 2; a room already in the folder is left alone.
       	 */
       	void ChatJoin(String[] inStrings)
       	{
       		String roomName = inStrings[0];
       		BuddyGroup folder = BuddyBrowser.GetChatRoomFolder();
	       	BuddyRecord buddy = folder.FindBuddyByDisplayName(roomName);
	       	if (buddy == null)
       		{
       			buddy = new BuddyRecord (this,folder,roomName,0);
       			buddy.IsChatRoom(true);
       			folder.addItem(buddy);
	       		MessengerScreen ms = new MessengerScreen(this,buddy);
       			AddChat (ms,true,2);
	       		mBrowseWindow.Update();
       		}
       	}
  

	/**
	 * Removes the room's pseudo-buddy, closes its chat and tells the user the room was left.
	 */
	void ChatLeave(String[] inStrings)
	{
		String roomName = inStrings[0];
		BuddyGroup folder = BuddyBrowser.GetChatRoomFolder();
		BuddyRecord buddy = folder.FindBuddyByDisplayName(roomName);
		if (buddy != null)
		{
		folder.removeItem(buddy);
			CloseChatsForBuddy(buddy.Name());
		mBrowseWindow.Update();
			AlertWindow alert = getAlert(220, this);
       		alert.setMessageFormatText(roomName);
			alert.show();
		}
	}

	/**
	 * Fields are room, sender, text and timestamp, then optional link pairs from index 4. The text
	 * is shown as "sender: text" and is ignored when no chat for the room is open.
	 */
	void PostChatMessage(String[] inStrings)
	{
		String roomName = inStrings[0];
		String buddyName = inStrings[1];
		SpannableString message = new SpannableString( inStrings[2] );
		int chatIndex = FindChatIndex (roomName);
		if (chatIndex < 0) return;
		MessengerScreen ms = mChats[chatIndex];
		int timestamp = StringUtils.toInt(inStrings[3]);
		
		if (inStrings.length > 4) ProcessGotoThingies (ms,inStrings,4,message);
		SpannableString prettyMessage = message.prefixWith(buddyName + ": ");
		ms.NewIncomingMessage (prettyMessage, timestamp);
		ms.Buddy().ChatSlot (chatIndex);
		String newMsg = prettyMessage.toString();
		// The notice is quiet only when this room is the active window and its title still matches
		// the room name.
		if (ms == GetActiveIMWindow() && ms.getTitle().equalsIgnoreCase(ms.Buddy().DisplayName()))
		{
			ms.Buddy().NotifyNewMessage (newMsg,false);
		}
		else
		{
			ms.Buddy().NotifyNewMessage (newMsg);
		}
		
		mBrowseWindow.invalidate();
	}
	
	/**
	 * Fields are room, a flag starting with '1' for joins, an optional all-digit timestamp, then
	 * member names. ["r","1","123","a","b"] adds "-> a" and "-> b" at time 123; without a
	 * timestamp the names start at index 2 and time is 0.
	 */
	void PostChatMembers(String[] inStrings)
	{
		int index = 0;
	String roomName = inStrings[index++];
		boolean joined = false;
		if (inStrings[index++].charAt(0) == '1') joined = true;
		int timestamp = 0;
	if (isInt(inStrings[index]))
		{
		timestamp = StringUtils.toInt(inStrings[index++]);
	}
		int chatIndex = FindChatIndex (roomName);
		if (chatIndex < 0) return;
		MessengerScreen ms = mChats[chatIndex];
		for (; index < inStrings.length; index++)
		{
			ms.NewIncomingMessage (new SpannedString((joined ? "-> " : "<- ") + inStrings[index]), timestamp);
		}
		ms.Buddy().ChatSlot (chatIndex);
		mBrowseWindow.invalidate();
   }
   
	/**
	 * True when every character is a digit, which includes the empty string.
	 */
	private final boolean isInt(String inString)
	{
		for(int i = 0; i < inString.length(); i++)
		{
			if(!Character.isDigit(inString.charAt(i))) return false;
		}
		return true;
	}
   
	void ResetBrowseWindow()
	{
        ResetGroups();
        if (mBrowseWindow != null)
        {
            mBrowseWindow.Reset();
            mBrowseWindow.Update();
        }
    }

    /**
     * Makes new name and nickname tables but clears mGroups in place, because BuddyBrowser was
     * built on that same Vector. mChats is allocated only once, so open chats survive a reset.
     */
    void ResetGroups()
    {
	    mBuddyHashtable = new  Hashtable(kMaxBuddies);
	    mNicknameHashtable = new  Hashtable(kMaxBuddies);
	    if (mGroups == null) mGroups = new Vector();
	    mGroups.removeAllElements();
	    if (mChats == null) mChats = new MessengerScreen [kMaxChats];
    }
    
	void ResetBuddyStatus()
	{
		Enumeration enumeration = mBuddyHashtable.elements();
		while (enumeration.hasMoreElements())
		{
	    BuddyRecord buddy = (BuddyRecord)enumeration.nextElement();
			buddy.Status(-1);
		}
	}

	/**
	 * Away type 99 with text marks away and shows the status window; type 0 with empty text marks
	 * back.
	 */
	void ReSyncAwayMessage()
	{
		if (mCurrentAwayMessage != null && mCurrentAwayMessage.length() > 0)
		{
			if (mImAwayStatusWindow == null) mImAwayStatusWindow = ImAwayStatusWindow.create(this);
			mImAwayStatusWindow.SetImAwayMessage(mCurrentAwayMessage);
			mImAwayStatusWindow.show();
			IMP_SetAwayMessage(99,mCurrentAwayMessage);
		}
		else
		{
			IMP_SetAwayMessage (0,"");
		}
	}

	/**
	 * Any scheme other than "im:" goes to the "aim:" handler; those are the two schemes
	 * RegisterHandlers claims.
	 */
	public void openURL(URL url) 
	{
		String theProtocol = url.getProtocol();
		if(theProtocol.equals(kStr_IM_Protocol)) 
		{
			OpenIMURL(url);
		} 
		else 
		{
			OpenAIMURL(url);
		}
	}
	
	/**
	 * When logged off, starts a signon if credentials are stored and comes forward. The URL's file
	 * part then names the buddy to chat with, if it is already known.
	 */
	public void OpenIMURL(URL url)
	{
	    // If we're not logged on, bring ourselves to the foreground
	    // and log on: 
	    if (!LoggedOn()) 
	    {
	        if(mLogonWindow.ScreenNameAndPasswordAvailable())
	        {
	            new Event(mLogonWindow, kCmd_SignOn).sendToTarget();
			}
			bringToForeground();
	    }
		BuddyRecord theBuddy = FindBuddyRecord(url.getFile());
		if (theBuddy != null)
		{
		    // A buddy of this name has been found -- chat and bring ourselves to the foreground
		    Chat(theBuddy);
		    bringToForeground();
		}
	}
	/**
	 * Returns the text between the first ':' and the first '?', so "aim:goim?screenname=x" yields
	 * "goim"; with no '?' the rest of the spec is returned.
	 */
	String GetAIMCommand(URL inURL)
	{
		String theCommand = inURL.getSpec();
	    int start = theCommand.indexOf(":") + 1;
	    int end = theCommand.indexOf("?");
	    if (start > theCommand.length()) 
	    {
			theCommand = "";
	    } 
	    else if (end == -1) 
	    {
			theCommand = theCommand.substring(start,theCommand.length());
	    } 
	    else 
	    {
			theCommand = theCommand.substring(start,end); //strip out the command
	    }
	
	    return theCommand;
	}

	/**
	 * '+' in arguments becomes a space. When logged off, the URL only starts a signon and its
	 * command is not run; "addbuddy" opens the add dialog and "goim" opens a chat, prefilled with
	 * any message.
	 */
	public void OpenAIMURL(URL inURL)
	{
        //get the type of command
		String theCommand = GetAIMCommand(inURL);
	                
		String theName = inURL.getArgument("screenname");
		boolean hasName = theName.length() > 0;
	          
		String theMessage = inURL.getArgument("message");
		boolean hasMessage = theMessage.length() > 0;
	
		theName = theName.replace('+',' ');
		theMessage = theMessage.replace('+',' ');
	 
		// If we're not logged on, bring ourselves to the foreground
		// and log on:
		if (!LoggedOn())
		{
			if(mLogonWindow.ScreenNameAndPasswordAvailable())
			{
				new Event(mLogonWindow, kCmd_SignOn).sendToTarget();
			}
			bringToForeground();
		}
		else if (theCommand.equalsIgnoreCase("addbuddy"))
		{
			mNewBuddyWindow = NewBuddyWindow.create(this,mGroups);
			if(hasName) mNewBuddyWindow.mBuddyName.setText(theName);
			mNewBuddyWindow.show();
			bringToForeground();
		}
		else if (theCommand.equalsIgnoreCase("goim"))
		{
			if(hasName)
			{
					BuddyRecord theBuddy = FindBuddyRecord(theName);
					if (theBuddy != null)
			{
				Chat(theBuddy);
				if(hasMessage)
				{
				theBuddy.Chat().NewOutgoingMessage(theMessage);
				}
				}
				else
			{
					// Unknown names get a temporary record with status 0 that is not added to the
					// buddy table.
					BuddyRecord buddy = new BuddyRecord (this,null,theName,0);
					MessengerScreen ms = new MessengerScreen(this,buddy);
					AddChat (ms,true,2);
					if(hasMessage)
					{
		            ms.NewOutgoingMessage(theMessage);
	            }
            }
            }
			bringToForeground();
		}
    }

	/**
	 * Two-phase send-to dialog. Opening forwards the browser's queued key events to it; on
	 * completion a non-empty name is remembered in prefs and a chat opens, with a temporary record
	 * for unknown names.
	 */
	void SendMessageTo ( Event e )
	{
		if(e.data == 0)
		{
		// Display Screen - Menu Command
		    mNonBuddyChatWindow = NonBuddyChatWindow.create(this);
		    mNonBuddyChatWindow.show();
		    mBrowseWindow.forwardQueuedEvents(mNonBuddyChatWindow);
		}
		else 	// If menu command IS dismiss
    	{
		        String buddyName = mNonBuddyChatWindow.GetBuddyName();
		mNonBuddyChatWindow.hide();
		mNonBuddyChatWindow = null;
		if (!StringUtils.isEmpty(buddyName))
		{
		            IMPrefs.SetSendToUserName(buddyName);
		            BuddyRecord buddy = FindBuddyRecord(buddyName);
				    if (buddy == null) 
		            {
		                buddy = new BuddyRecord(this,null,buddyName,0);
			}
		            Chat(buddy);
		        }
		    }
	    }
			
	void HandleAwayMessages ( Event e )
	{
		HandleAwayMessages (e.data);
	}

	/**
	 * Routes away commands: open the editor, accept the edited text, come back, cancel, or else
	 * choose a preset. Presets read mAwayMessages[inData-37], so preset codes must be the six
	 * values from 37 to 42.
	 */
	void HandleAwayMessages ( int inData )
	{
		if (inData == kCmd_ImAwayMessage)
		{
			mImAwayMessageWindow = ImAwayMessageWindow.create(this);
		    mImAwayMessageWindow.SetImAwayMessage (IMPrefs.GetLastAwayMessage());
		    mImAwayMessageWindow.show();
		    return;
	    }
        if (inData == kCmd_SetImAwayMessage)
		{
		    // User is posting away message
			if (mImAwayMessageWindow.ValidImAwayMessage())
			{
				IMPrefs.SetLastAwayMessage(mImAwayMessageWindow.GetImAwayMessage());
				SetAwayStatus (kCmd_ImAway,mImAwayMessageWindow.GetImAwayMessage());
		        }
		        }
		else if (inData == kCmd_ImBack)
		{
			SetAwayStatus (kCmd_ImBack,"");
		}
		else if ( inData == kCmd_CancelSetImAwayMessage )
		{
           if (mImAwayMessageWindow != null) 
           {
               mImAwayMessageWindow.hide();
               mImAwayMessageWindow = null;
            }
		}
		else
		{
			SetAwayStatus (inData,mAwayMessages[inData-37]);
		}

	}

	/**
	 * Sends type 0 with no text for "back" and type 99 for away. kCmd_ImAway also closes the
	 * editor, and the status window is created if needed. The message is kept in
	 * mCurrentAwayMessage for ReSyncAwayMessage.
	 */
	void SetAwayStatus (int inType,String inMessage)
	{
	int awayType;
	String awayMessage;
		
		if (inType == kCmd_ImBack)
		{
			awayType = 0;
			awayMessage = "";
			mImAwayStatusWindow.hide();
			mImAwayStatusWindow = null;
		}
		else
		{
			awayType = 99;
			awayMessage = inMessage;
			
			if (inType == kCmd_ImAway)
			{
				mImAwayMessageWindow.hide();
				mImAwayMessageWindow = null;
			}
			if (mImAwayStatusWindow == null) mImAwayStatusWindow = ImAwayStatusWindow.create(this);
			mImAwayStatusWindow.SetImAwayMessage(awayMessage);
	            mImAwayStatusWindow.show();
		}
		mCurrentAwayMessage = awayMessage;
		IMP_SetAwayMessage (awayType,awayMessage);
	}

	/**
	 * Status for a name that is not on the buddy list is ignored.
	 */
	void SetBuddyStatus (String inBuddyName,int inStatus,int inDeviceType,int inIdleTime,String inAwayMessage)
	{
		BuddyRecord b = FindBuddyRecord(inBuddyName);
		if (b == null) return;
		b.SetBuddyStatus (inStatus,inDeviceType,inIdleTime,inAwayMessage);
	}
	
	/**
	 * The IMP_ helpers pack their arguments into a string array and send it under one command code
	 * through SendIMStrings.
	 */
	void IMP_AddBuddy (String inBuddyName,String inGroupName)
	{
		String s[] = new String[2];
		s[0] = inBuddyName;
		s[1] = inGroupName;
		SendIMStrings(-501,s);
	}
	void IMP_BlockAdd( String inBuddy )
	{
		String s[] = new String[1];
		s[0] = inBuddy;
		SendIMStrings(-519,s);
	}

	void IMP_BlockRemove( String inBuddy )
	{
		String s[] = new String[1];
		s[0] = inBuddy;
		SendIMStrings(-520,s);
	}

	void IMP_ChatJoin( String inChat )
	{
		String s[] = new String[1];
		s[0] = inChat;
		SendIMStrings(-531,s);
	}

	void IMP_ChatLeave( String inChat )
	{
		String s[] = new String[1];
		s[0] = inChat;
		SendIMStrings(-532,s);
	}

	void IMP_Configure( String inKey, String inValue )
	{
		String[] s = new String[2];
		s[0] = inKey;
		s[1] = inValue;
		SendIMStrings(-536,s);
	}

	void IMP_Logoff()
	{
		SendIMStrings(-504,null);
	}

	void IMP_Logon(String inName,String inPassword)
	{
		String s[] = new String[4];
		s[0] = inName;
		s[1] = inPassword;
		s[2] = "0";
		s[3] = String.valueOf(Hardware.getDate());
		SendIMStrings(-503,s);
	}

        /**
         * Builds the -521 transaction by hand and sends it with Service.send, so it goes out even
         * while logged off or while the rate window is up. "1" means an active session is
         * expected.
         */
        void IMP_ProbeLogon ( boolean expectActive )
	{
		String[] params = new String[1];
		IMTransaction im = new IMTransaction();
		im.mCommand = -521;
		im.mNumStrings = 1;
		im.mStrings = params;
		if (expectActive)
			params[0] = "1";
		else
			params[0] = "0";

		Service.send(im,false);
	}
	
	void IMP_MoveBuddy(String inBuddyName, String inOldGroupName, String inNewGroupName)
	{
		String s[] = new String[3];
		s[0] = inBuddyName;
		s[1] = inOldGroupName;
		s[2] = inNewGroupName;
		SendIMStrings(-512,s);
	}

	/**
	 * The extra field carries the insert position within the new group.
	 */
	void IMP_MoveBuddy(String inBuddyName, String inOldGroupName, String inNewGroupName, int inOffset)
	{
		String s[] = new String[4];
		s[0] = inBuddyName;
		s[1] = inOldGroupName;
		s[2] = inNewGroupName;
        s[3] = String.valueOf(inOffset);
		SendIMStrings(-512,s);
	}
	void IMP_RemoveBuddy(String inBuddyName, String inGroupName)
	{
		String s[] = new String[2];
		s[0] = inBuddyName;
		s[1] = inGroupName;
		SendIMStrings(-505,s);
	}

	void IMP_AddGroup ( String inGroupName, int inPosition )
	{
		String[] params = new String[2];
		params[0] = inGroupName;
        params[1] = String.valueOf(inPosition);
		SendIMStrings(-529,params);
	}
	
	void IMP_RemoveGroup ( String inGroupName )
	{
		String[] params = new String[1];
		params[0] = inGroupName; 
		SendIMStrings(-516,params);
	}

	void IMP_RenameGroup ( String inOldName, String inNewName )
	{
		String[] params = new String[2];
		params[0] = inOldName;
		params[1] = inNewName;
		SendIMStrings(-511,params);
	}
	
	/**
	 * Sends every group title in list order so the server can match the new order.
	 */
	void IMP_ReorderGroups ( Vector inGroups )
	{
		String[] params = new String[inGroups.size()];
		int sz = inGroups.size();
		for (int i = 0; i < sz; i++)
		{
			params[i] = ((BuddyGroup)inGroups.elementAt(i)).getTitle();
		}
		SendIMStrings(-537,params);
	}
	
	void IMP_SetAwayMessage(int inAwayType,String inAwayMessage)
	{
		String s[] = new String[2];
		s[0] = String.valueOf (inAwayType);
		s[1] = inAwayMessage;
		
		SendIMStrings(-502,s);
	}

    void IMP_SetIcon(String inIcon)
	{
		String s[] = new String[1];
		s[0] = inIcon;
		
		SendIMStrings(-528,s);
	}
    
    void IMP_SetNickname (String inGroupName, String inBuddyName, String inNickname)
    {
        String[] params = new String [3];
        params[0] = inGroupName;
        params[1] = inBuddyName;
        params[2] = inNickname;
        SendIMStrings(-538,params);
    }
    
	/**
	 * A null array is sent as zero strings.
	 */
	void SendIMStrings(int inEvent, String[] inStrings)
	{
	int length = 0;
	    
		if (inStrings != null) length = inStrings.length;

		SendIMStrings(inEvent,inStrings,length);
	}

	/**
	 * Checks run in order: a down connection shows a balloon but still tries; logged off drops
	 * everything but logon (-503); an open rate window drops the request; a missing SIM alerts and
	 * aborts a logon. len allows sending only a filled prefix of the array.
	 */
	void SendIMStrings(int inEvent, String[] inStrings,int len)
	{
	IMTransaction transaction = new IMTransaction();
		boolean alertHasBeenHandled = false;
		
		if ( mConnectStatus == 2 ) {
			HandleNoServiceError(Service.getConnectionError(), inEvent, DISPLAY_ERROR_BALLOON);
			alertHasBeenHandled = true;
		}
		
        /* returning silently if logged out */
		if ( !LoggedOn() && -503 != inEvent ) {
			return;
		}
		
		if (mTooManyMessagesWindow != null) return;
		
		transaction.mCommand = inEvent;
		if (inStrings == null) transaction.mNumStrings = 0;
		else transaction.mNumStrings = len;
		transaction.mStrings = inStrings;
	
		if ( !Hardware.isSIMPresent()) {
			HandleNoServiceError(4, inEvent, DISPLAY_ERROR_ALERT);
			
			alertHasBeenHandled = true;
			
			if ( inEvent == -503 ) {
				LogonFailed();
				
		return;		
			}
		}

	try {
		Service.send_ThrowError(transaction);
	} catch ( NoServiceException e ) {
		if ( alertHasBeenHandled )
			return;
		
		int		errorNum = e.getResult();
		
		if ( inEvent == -503 || inEvent == -504 ) {
			switch ( errorNum ) {
				case -999:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 11:
				case 13:
				case 14:
				case 15:
				case 17:
				case 19:
					HandleNoServiceError(errorNum, inEvent, DISPLAY_ERROR_ALERT);
				break;
				
				case 8:
				case 9:
				case 10:
				case 12:
				case 18:
					HandleNoServiceError(errorNum, inEvent, DISPLAY_ERROR_BALLOON);
				break;
									
				// Error 21 on logon or logoff takes the balloon path and puts the logon window
				// back.
				case 21:
                	NoServiceErrorHandler.priority2AlertHandleError(e.getResult());
 					LogonFailedNoAlert();
				break;
			}
			
		} else {
			switch ( errorNum ) {
				case -999:
				case 1:
				case 6:
				case 11:
				case 13:
				case 15:
				case 19:
					HandleNoServiceError(errorNum, inEvent, DISPLAY_ERROR_ALERT);
				break;
				
				case 2:
				case 3:
				case 4:
				case 5:
				case 7:
				case 8:
				case 14:
				case 17:
					HandleNoServiceError(errorNum, inEvent, DISPLAY_ERROR_BALLOON);
				break;
			}
		}
	} catch ( IOException e ) {
	}
	}        

	/**
	 * Errors from a logon attempt are suppressed while the app is not in front.
	 */
	void HandleNoServiceError ( int inError, int inEventType, int inDisplayType){
		if (inEventType == -503 && !IMIsShowing()) return;

		switch ( inDisplayType ) {
			case DISPLAY_ERROR_ALERT:
			    NoServiceErrorHandler.AlertHandleError(inError, getString(99), true);
			break;
			
			case DISPLAY_ERROR_BALLOON:
			    NoServiceErrorHandler.priority2AlertHandleError(inError);
			break;                                 
		}
	}

	void BlockUsers(String[] inUsers)
	{
		BlockUsers (inUsers,0,inUsers.length);
		mBrowseWindow.Update();
	}
    /**
     * Blocks the names in inUsers[inOffset .. inOffset+inLength), without sending to the server or
     * repainting; callers repaint once at the end.
     */
    void BlockUsers(String[] inUsers,int inOffset, int inLength)
    {
		int limit = inOffset + inLength;
		for (int i = inOffset; i < limit; i++) {BlockUser(inUsers[i],false,false);}
    }
	
	void BlockUser(String inUser)
	{
		BlockUser(inUser,true,true);
	}
	
	/**
	 * The blocked list stays sorted with no duplicates. updateIMP is false for blocks that came
	 * from the server, so they are not echoed back.
	 */
	void BlockUser(String inUser,boolean updateIMP,boolean updateBrowser)
	{
        VectorUtils.insertUniqueSorted(mBlockedList, new BuddyNameComparator(inUser));
		BuddyRecord buddy = FindBuddyRecord(inUser);
		if (buddy != null) buddy.IsBlocked(true);
		if (updateIMP) IMP_BlockAdd(inUser);
		if (updateBrowser) mBrowseWindow.Update();
	}

	boolean NoBlockedUsers()
	{
		if(mBlockedList.size() == 0)
		return true;
		else
		return false;
	}

	/**
	 * Clears the buddy's block flag before removing the name from the sorted list.
	 */
	void UnblockUser(String inUser)
	{
		BuddyRecord buddy = FindBuddyRecord(inUser);
		if (buddy != null) buddy.IsBlocked(false);
		UnblockUser(inUser,true,true);
		}
    void UnblockUser(String inUser,boolean updateIMP,boolean updateBrowser)
	{
		mBlockedList.removeElementAt(Collections.binarySearch(mBlockedList, new BuddyNameComparator(inUser)));
		if (updateIMP) IMP_BlockRemove(inUser);
		if (updateBrowser) mBrowseWindow.Update();
		}

	boolean IsBlocked ( String inUser )
	{
		if (Collections.binarySearch(mBlockedList, new BuddyNameComparator(inUser)) < 0) return false;
		return true;
		}

	/**
	 * Returns an empty array when logged off, since the blocked list is per account.
	 */
	String[] GetBlockedUserNames()
	{		
		int index = 0;
		if ( !LoggedOn() )
			return new String[0];
		
		String blockedUserNames[] = new String[mBlockedList.size()];
		BuddyNameComparator blockedBuddy;
		Enumeration blockedUsers = mBlockedList.elements();
		while ( blockedUsers.hasMoreElements() ) {
			
			blockedBuddy = (BuddyNameComparator) blockedUsers.nextElement();
			blockedUserNames[index++] = blockedBuddy.fromBuddyName;
		}
		return blockedUserNames;
	}


	/**
	 * Declined senders are keyed by the name exactly as given, not normalized.
	 */
	void DeclineUser ( String inUser )
	{
		mDeclinedList.put (inUser,inUser);
		}
	void UndeclineUser ( String inUser )
	{
		mDeclinedList.remove (inUser);
	}
  
	boolean IsDeclined ( String inUser )
	{
		if (mDeclinedList.get(inUser) != null)
		{
			return true;
		}
		return false;
		}



	/**
	 * Starts loading a new account's list: per-account prefs and lists are reset, the flag that
	 * makes networkEvent queue traffic is set, and a loading window sized to inNumElements buddies
	 * is opened.
	 */
	void BeginBuddyListProcessing ( int inNumElements )
	{
		IMPrefs.InitAccountPrefsFromStore();
		mBlockedList = new Vector();
		mDeclinedList = new Hashtable();
		mInitialBuddyList = true;
		ResetBrowseWindow();
		
		// Reset the logon window
		mLogonWindow.Reset(false);
		
		if (mLoadingBuddiesWindow != null) mLoadingBuddiesWindow.hide();

		mLoadingBuddiesWindow = LoadingBuddiesWindow.create(this,inNumElements);
		mLoadingBuddiesWindow.show();
		mLoggedOnTimer.setTimeout(kLogonFlurryDuration);
	}
    /**
     * The flag is cleared before SendQueuedEvents so the replayed transactions are handled now
     * instead of being queued again.
     */
    void EndBuddyListProcessing()
    {
	    mInitialBuddyList = false;
	    IMPrefs.GCBuddyPrefs();
	    if (mLoadingBuddiesWindow != null) 
	    {
	        mLoadingBuddiesWindow.hide();
	        mLoadingBuddiesWindow = null;
        }
	    if (!mBrowseWindow.isVisible()) {
	    	mBrowseWindow.show();
	    }
	    SendQueuedEvents(); // send buffered events
	    mBrowseWindow.Update();
	    updatePreviewScreen();
    }

    /**
     * Reuses an existing record so a buddy in several groups shares one BuddyRecord; inIndex
     * drives the loading progress bar.
     */
    void AddBuddyToGroup(String inBuddy,BuddyGroup inGroup,String inNickname,int inIndex)
    {
	    BuddyRecord buddy = FindBuddyRecord(inBuddy);
	    if (buddy == null)
	    {
		    buddy = NewBuddyInstance(inGroup,inBuddy,inNickname,-1);
	    }
	    buddy.AddGroup(inGroup);
	    inGroup.addItem(buddy);

	    if (mLoadingBuddiesWindow != null)
	    {
	        mLoadingBuddiesWindow.mProgressBar.setValue (inIndex);
	        mLoadingBuddiesWindow.invalidate();
        }
	}
	/**
	 * Parses logon info: name, group count, then per group a title, a count and its buddies, then
	 * blocked names, then status records. The first call only validates the name, starts loading
	 * and posts event 105; later calls add seven buddies each and re-post until the groups are
	 * done, then finish everything at once.
	 */
	void ProcessLogonInfo ( LogonInfoState inState )
	{
            String userName = "";
            int numBuddiesProcessed = 0;

		IMTransaction.PROTOCOL_VERSION = IMTransaction.DEFAULT_PROTOCOL_VERSION;
		
	try
	{
			// Parse user info
			if (inState.rawInfoIndex == 0) 
			{//Get the name that was typed in on the logon screen
			    // The name typed at logon, or else the last screen name, must match the server's
			    // name ignoring case, or the whole info is ignored.
			    userName = mLogonWindow.GetScreenName();
			
			    if((userName == null) || (userName.length() == 0))
			    {
			        userName = IMPrefs.GetLastScreenName();
                }
                
			    if(userName == null) userName = "";
			
                inState.logonName = inState.rawInfo[inState.rawInfoIndex++];
                
                if((userName.length() != 0) && !(inState.logonName.equalsIgnoreCase(userName)))
                {
                    return;
                }
                BeginBuddyListProcessing(TotalBuddiesInLogonInfo(inState));
				inState.numGroups = StringUtils.toInt(inState.rawInfo[inState.rawInfoIndex++]);
			
				if (inState.numGroups > 0) 
				{
					inState.currentGroup = FindOrCreateBuddyGroup(inState.rawInfo[inState.rawInfoIndex++]);
					inState.numBuddies = StringUtils.toInt(inState.rawInfo[inState.rawInfoIndex++]);
				}

			inState.numBuddiesAdded = 0;
			mEventRefCount++;
			new Event(this,105,0,0,inState).sendToTarget();
			return;
		}

		while (inState.numGroups > 0)
        {
            if (inState.numBuddies == 0) 
            { 
             	inState.numGroups--;
                if (inState.numGroups > 0) 
                {
                    inState.currentGroup = FindOrCreateBuddyGroup(inState.rawInfo[inState.rawInfoIndex++]);
                    inState.numBuddies = StringUtils.toInt(inState.rawInfo[inState.rawInfoIndex++]);
                }
                continue;
            }

		// Get the buddy name
		String name = inState.rawInfo[inState.rawInfoIndex++];
		
		String nickname = null;
		inState.numBuddies--;
		inState.numBuddiesAdded++;
		// From version 5 each buddy carries a nickname and one more field, which is skipped.
		if (inState.version >= 5)
		{
			nickname = inState.rawInfo[inState.rawInfoIndex++];
			// skip the following field
			inState.rawInfoIndex++;
		}

		AddBuddyToGroup (name,inState.currentGroup,nickname,inState.numBuddiesAdded);
		IMPrefs.MarkPrefsForSave(BuddyRecord.NormalizeName(name));
				
		// Process the list in chunks, continuing through a posted event
		if (numBuddiesProcessed++ == kMaxBuddyChunk)
		{
				mEventRefCount++;
			new Event(this,105,0,0,inState).sendToTarget();
			return;
                }
        }
    }
	catch(ArrayIndexOutOfBoundsException ex)
    {
        System.err.println("IM: Exception trying to read buddy list");
    }

	try
	{
            // The blocked names follow their count directly and are passed to BlockUsers as a
            // slice of rawInfo.
            inState.numBlocked = StringUtils.toInt(inState.rawInfo[inState.rawInfoIndex++]);

            if (inState.numBlocked > 0)
            {
			BlockUsers(inState.rawInfo, inState.rawInfoIndex, inState.numBlocked);
			inState.rawInfoIndex += inState.numBlocked;
		}
        }
	catch(ArrayIndexOutOfBoundsException ex)
    {
        System.err.println("IM: Exception trying to read blocked list");
        
    }

	String iconRequest[] = null;
	int iconRequestIndex = 0;

	try
	{
			
	    if (NumBuddies() > 0) 
	    {
        String name;

		int status, client;

	        String buddyIcon;
        	int	   idleTime;

        	// Each status record is name, status and client, then from version 5 idle time and
        	// icon, then the away message. Negative counts become zero.
        	inState.numStatus = StringUtils.toInt(inState.rawInfo[inState.rawInfoIndex++]);
		if (inState.numStatus < 0) inState.numStatus = 0;
		int remainingFields = inState.rawInfo.length - inState.rawInfoIndex;
		if (remainingFields < 0) remainingFields = 0;
		// Sized for a name and icon pair per record, bounded by the fields left, so a bad count
		// cannot allocate a huge array.
		iconRequest = new String [2 * Math.min(inState.numStatus, remainingFields)];
		iconRequestIndex = 0;
        	while (inState.numStatus > 0)
        	{
                   //Get the status of the buddy name...
                   inState.numStatus--;

                   name = inState.rawInfo[inState.rawInfoIndex++];
                   status = StringUtils.toInt(inState.rawInfo[inState.rawInfoIndex++]);
	           client = StringUtils.toInt(inState.rawInfo[inState.rawInfoIndex++]);
		    idleTime = 0;
		    buddyIcon = null;
		    if (inState.version >= 5)
		    {
			    idleTime = StringUtils.toInt(inState.rawInfo[inState.rawInfoIndex++]);
			    buddyIcon = inState.rawInfo[inState.rawInfoIndex++];
		    }
			    String awayMessage = inState.rawInfo[inState.rawInfoIndex++];
					   if (buddyIcon != null && buddyIcon.length () > 0)
					   {
						   iconRequest[iconRequestIndex++] = name;
						   iconRequest[iconRequestIndex++] = buddyIcon;
					   }
 			    SetBuddyStatus (name,status, client,idleTime,awayMessage);
           }
	    }
	}
	catch(ArrayIndexOutOfBoundsException ex)
    {
        System.err.println("IM: Exception trying to read status list");

    }
        
        EndBuddyListProcessing();
		LogonSucceeded( inState.logonName );
		// Only the filled part of iconRequest is sent, so records with no icon leave no gaps.
		if (iconRequestIndex > 0)	SendIMStrings(-526, iconRequest, iconRequestIndex);
	}

	/**
	 * Counts buddies without consuming state, starting at the group count. It skips the title and
	 * three fields per buddy; for example, groups of 2 and 1 buddies give 3.
	 */
	int TotalBuddiesInLogonInfo(LogonInfoState inState)
    {
	    int totalBuddies = 0;

	    int rawInfoIndex = inState.rawInfoIndex;
	    int numGroups;
	    int numBuddies = 0;
	    final String[] rawInfo = inState.rawInfo;

	try
	{
        numGroups = StringUtils.toInt(rawInfo[rawInfoIndex++]);
												
        if (numGroups > 0)
        {
            rawInfoIndex++;

            numBuddies = StringUtils.toInt(rawInfo[rawInfoIndex++]);
        }
    
        while (numGroups > 0 )
        {
            if (numBuddies == 0)
            {
                numGroups--;
                
                if (numGroups > 0) 
                {
                    rawInfoIndex++;
                    numBuddies = StringUtils.toInt(rawInfo[rawInfoIndex++]);
                }
            }
            else
            {
                totalBuddies += numBuddies;
                rawInfoIndex += numBuddies;  // For buddy names
                rawInfoIndex += (2 * numBuddies); // For the two extra fields per buddy
                numBuddies = 0;
            }
        }
	}
	catch (ArrayIndexOutOfBoundsException aioobex)
	{
        System.err.println("IM: Exception trying to read buddy list");
    }
        return totalBuddies;
}

	/**
	 * During the initial load the update is re-posted as event 101 and retried until loading ends.
	 * Fields are name, status, device type, idle time and an optional away message.
	 */
	void ChangeBuddyStatus(String inBuddies[])
	{
	int index = 0;
	String buddyName;
	String buddyAwayMessage = "";
	int buddyStatus,buddyDeviceType,buddyIdle;

		if (mInitialBuddyList)
		{
		// Buffer buddy status updates until we get all of the logon info...
		new Event(this,101,0,0,inBuddies).sendToTarget();
		return;
        }
		buddyName = BuddyRecord.NormalizeName (inBuddies[index++]);
		buddyStatus = StringUtils.toInt(inBuddies[index++]);
		buddyDeviceType = StringUtils.toInt(inBuddies[index++]);
		buddyIdle = StringUtils.toInt(inBuddies[index++]);
		if (index < inBuddies.length) buddyAwayMessage = inBuddies[index];
		SetBuddyStatus (buddyName,buddyStatus,buddyDeviceType,buddyIdle,buddyAwayMessage);    
		mBrowseWindow.Update();
	}

	/**
	 * Prefs and the server are updated before setTitle, while getTitle still returns the old name
	 * they are keyed by.
	 */
	void RenameGroup (BuddyGroup inGroup,String inNewName)
	{
		IMPrefs.RenameFolderState (inGroup,inNewName);
		IMP_RenameGroup (inGroup.getTitle(),inNewName);
		inGroup.setTitle(inNewName);
		mBrowseWindow.Update();
	}
	
	/**
	 * Removes the group's saved state, tells the server, drops it from the browser's group list
	 * and rebuilds the browser index.
	 */
	void DeleteGroup (BuddyGroup group)
	{
		IMPrefs.DeleteFolderState (group);
		IMP_RemoveGroup (group.getTitle());
		VectorUtils.eqRemoveElement (BuddyBrowser.mBuddyGroups,group);
		mBrowseWindow.RebuildBuddyIndex();
		mBrowseWindow.ReverseHilite();
		mBrowseWindow.invalidate();
	}
	
	void RemoveBuddyFromGroup(BuddyRecord inBuddy,BuddyGroup inGroup, boolean inUpdateIMP)
	{
		inBuddy.RemoveGroup(inGroup);
		inGroup.removeItem(inBuddy);
		if (inUpdateIMP) IMP_RemoveBuddy(inBuddy.DisplayName(),inGroup.getTitle());
	}
	
       	/**
       	 * Deletes the selected group or removes the selected buddy from its selected group. A
       	 * buddy left in no group also loses its chat, block entry, prefs and table entries.
       	 */
       	void DeleteBuddy()
	{
		Object selection = mBrowseWindow.GetSelectedObject();
		if (selection instanceof BuddyGroup) DeleteGroup ((BuddyGroup)selection);
		else
		{
			BuddyRecord buddy = (BuddyRecord)selection;
			RemoveBuddyFromGroup (buddy,mBrowseWindow.GetSelectedGroup(),true);
			if (buddy.NumGroups() == 0)
			{
			    CloseChatsForBuddy(buddy.Name());
				if (buddy.IsBlocked())
					UnblockUser(buddy.DisplayName());
				IMPrefs.DeleteBuddyPrefs(buddy);
				mBuddyHashtable.remove(buddy.Name());
                if(buddy.getNickname() != null) mNicknameHashtable.remove(buddy.getNickname());
            }
            mBrowseWindow.RebuildBuddyIndex();
			mBrowseWindow.ReverseHilite();
			mBrowseWindow.invalidate();
		}
                        }
					            
	void ProcessGotoThingies (MessengerScreen inMS,String[] inStrings,int inOffset,SpannableString spannedMessage)
	{
		int i = inOffset;
		int prefix_HTTP_Length = kPrefix_HTTP.length();
		int prefix_HTTPS_Length = kPrefix_HTTPS.length();
		int prefix_MailTo_Length = kPrefix_MailTo.length();
		int prefix_Phone_Length = kPrefix_Phone.length();
		
		String message = spannedMessage.toString();
		
		while (i + 1 < inStrings.length)
		{
try {
			String name = inStrings[i++];
			String data = inStrings[i++];
			int begin = 0,end = 0;
			
			// A name of the form "@begin,end" marks a range in the message
			if (name.length() > 0 && name.charAt(0) == '@')
			{
				int n = name.indexOf(',',1);
				if (n >= 0)
				{
				try {
					begin = Integer.parseInt(name.substring(1,n));
				    end = Integer.parseInt(name.substring(n+1));
					
					name = message.substring(begin,end);
				} catch (NumberFormatException nfe) {}
				}
			}			
			if (data.substring(0,prefix_HTTP_Length).compareToIgnoreCase(kPrefix_HTTP) == 0)
			{
				if (end > begin) SpanUtils.addURL (spannedMessage, begin, end, data);
			}
			else if (data.substring(0,prefix_HTTPS_Length).compareToIgnoreCase(kPrefix_HTTPS) == 0)
			{
				if (end > begin) SpanUtils.addURL (spannedMessage, begin, end, data);
			}
			else if (data.substring(0,prefix_MailTo_Length).compareToIgnoreCase(kPrefix_MailTo) == 0)
			{
				if (end > begin) SpanUtils.addURL (spannedMessage, begin, end, data);
			}
			else if (data.substring(0,prefix_Phone_Length).compareToIgnoreCase(kPrefix_Phone) == 0)
			{
				if (end > begin) SpanUtils.addURL (spannedMessage, begin, end, data);
			}
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
	    			System.err.println ("IM: Caught exception while processing thingies");
		}
		}
	}

	/**
	 * The three buttons all carry the original message strings, so accept, decline and block each
	 * know the sender and text.
	 */
	void DisplayAcceptMessageAlert ( String inBuddyName, String[] inStrings )
	{
		mAcceptMessageWindow = getAlert(221, this);
		mAcceptMessageWindow.setMessageFormatText(inBuddyName);
		mAcceptMessageWindow.setEventArgForControlWithID(1,inStrings);
		mAcceptMessageWindow.setEventArgForControlWithID(2,inStrings);
		mAcceptMessageWindow.setEventArgForControlWithID(3,inStrings);
		mAcceptMessageWindow.show();

	}
	
       	/**
       	 * Fields are sender, text and timestamp, then link pairs from index 3. Messages from
       	 * unknown senders may need acceptance; blocked or declined senders are dropped unless a
       	 * chat is already open, and a new chat is added unshown. autoMessage prefixes "[AWAY] ".
       	 */
       	void PostInstantMessage(String[] inStrings, boolean autoMessage)
	{
		MessengerScreen ms = null;
		String buddyName = inStrings[0];
		SpannableString message = new SpannableString(inStrings[1]);
		boolean existingChat = false;
		int queueType = autoMessage ? 107 : 103;

        if (mInitialBuddyList)
        {
            QueueEvent(new Event(this,103,0,0,inStrings));
            return;
        }
		int chatIndex = FindChatIndex (buddyName);
		if (chatIndex >= 0)
		{
			ms = mChats[chatIndex];
			existingChat = true;
		}

		BuddyRecord buddy;
		if (existingChat)
		{
			buddy = ms.Buddy();
		}
		else
		{
			buddy = FindBuddyRecord (buddyName);
		}

		// If the 'Too many chats' window is up, we end up queueing the chat:
		if (!existingChat && getFrontWindow() instanceof ReplaceChatWindow)
		{
			BuddyRecord.NotifyQueuedMessage (inStrings[0],inStrings[1]);
			QueueEvent (new Event(this, queueType, 0, 0, inStrings));
			ShowTitleBarIcon();
			return;
		}
		
		if (buddy == null)
		{
			// Messages from non-buddies may need to be accepted first:
			
			if (IMPrefs.GetDoAcceptMessage() == 1)
        	{
        		// See if user was blocked or previously declined this user:
        		if (IsBlocked(buddyName) ||
        		    (IsDeclined(buddyName) && !existingChat)) return;

				BuddyRecord.NotifyQueuedMessage (inStrings[0],inStrings[1]);
											
			if (mAcceptMessageWindow != null && mAcceptMessageWindow.isVisible())
			{
				QueueEvent (new Event(this, queueType, 0, 0, inStrings));
				}
			else
			{
				DisplayAcceptMessageAlert (buddyName,inStrings);
			}
				ShowTitleBarIcon();
				return;
        	}
			else
			{
				buddy = new BuddyRecord(this,null,buddyName,0);
			}
		}
    		
		if (IsBlocked(buddy.DisplayName()) ||
		    (IsDeclined(buddy.DisplayName()) && !existingChat))
		{
			return;
		}
		if (!existingChat)
		{
		ms = new MessengerScreen(this,buddy);
		AddChat(ms,false,1);
	    	}
	    	if (inStrings.length > 3)
		{
			ProcessGotoThingies (ms,inStrings,3,message);
		}
		if (autoMessage) message = message.prefixWith("[AWAY] ");
	    ms.NewIncomingMessage(message,StringUtils.toInt(inStrings[2]));
	    if (existingChat)
	    {
	    	ms.Buddy().ChatSlot(chatIndex);
        	// The new-message notice is quiet when that chat is already the active screen.
        	if (WindowManager.isScreenWindowActive(ms))
	        {
		        ms.Buddy().NotifyNewMessage(message.toString(),false);
	        }
	        else
	        {
		        ms.Buddy().NotifyNewMessage(message.toString());
	        }
	    }
	    else
        {
        	buddy.NotifyNewMessage(message.toString());
        }
	    mBrowseWindow.Update();
       	}
		
	public void onQuickAccessItemSelected(Object argument)
	{
		BuddyRecord buddy = (BuddyRecord)argument;
		buddy.Chat().show();
}
	
       	/**
       	 * Posts a message the user chose to accept, reusing an open chat or adding a shown one,
       	 * and notifies quietly since the user just acted on it.
       	 */
       	void PostNonBuddyIM(String[] inStrings)
	{
		String buddyName = inStrings[0];
		SpannableString message = new SpannableString(inStrings[1]);
		BuddyRecord buddy = FindBuddyRecord(buddyName);
		if (buddy == null)
		{
			buddy = new BuddyRecord(this,null,buddyName,0);
    		}
	
		MessengerScreen ms;
		int chatIndex = FindChatIndex (buddyName);
		
		if (chatIndex >= 0)
		{
			ms = mChats[chatIndex];
		}
		else
		{
			ms = new MessengerScreen(this,buddy);
			AddChat (ms,true,1);
		}
		
		if (inStrings.length > 3)
		{
			ProcessGotoThingies (ms,inStrings,3,message);
		}

		ms.NewIncomingMessage(message,StringUtils.toInt(inStrings[2]));
		ms.Buddy().NotifyNewMessage (message.toString(),false);

		mBrowseWindow.Update();
	}

	/**
	 * Matches titles ignoring case. A new group restores its saved folder state and is appended at
	 * the end of mGroups.
	 */
	BuddyGroup FindOrCreateBuddyGroup(String inGroupName)
	{
        BuddyGroup group;
        int sz = mGroups.size();
        for (int groupIndex = 0; groupIndex < sz; groupIndex++)
        {
            group = (BuddyGroup)mGroups.elementAt(groupIndex);
            if (inGroupName.equalsIgnoreCase(group.getTitle())) return group;
		}
		group = new BuddyGroup(inGroupName);
	IMPrefs.RestoreFolderState (group);
        mGroups.addElement(group);
		return group;
    } 
    BuddyGroup FindBuddyGroup(String inGroupName)
    {
        BuddyGroup group;
        int sz = mGroups.size();
        for(int groupIndex = 0; groupIndex < sz; groupIndex++)
        {
            group = (BuddyGroup)mGroups.elementAt(groupIndex);
            if(inGroupName.equalsIgnoreCase(group.getTitle())) return group;
		}
		return null;
	}
       	
	int GroupIndex (BuddyGroup inBuddyGroup)
	{
		return VectorUtils.eqIndexOf(mGroups,inBuddyGroup);
	}
	
	/**
	 * Sums group sizes, so it counts memberships, not distinct buddies.
	 */
	int NumBuddies()
	{
        int numBuddies = 0;
         
	    int sz = mGroups.size();
        for (int groupIndex = 0; groupIndex < sz; groupIndex++)
	    {           
           numBuddies +=  ((BuddyGroup)mGroups.elementAt(groupIndex)).size();
       	}           
       	return numBuddies;
    }
    
	/**
	 * Looks up by normalized name; AddBuddyToHashtable callers are expected to store normalized
	 * keys.
	 */
	BuddyRecord FindBuddyRecord(String inBuddyName)
	{
    	 return (BuddyRecord)mBuddyHashtable.get(BuddyRecord.NormalizeName(inBuddyName));
    }

    void AddBuddyToHashtable(String inName, String inNickname, BuddyRecord inBuddy)
    {
        mBuddyHashtable.put(inName,inBuddy);
      	if (!StringUtils.isEmpty(inNickname)) mNicknameHashtable.put(inNickname,inBuddy);
    }
    
	/**
	 * Adds a buddy to a group, undeclining and creating records as needed, and rebinds any open
	 * chat with that name to the real record. If the accept alert is waiting on this sender, it is
	 * closed and the message is accepted.
	 */
	void AddBuddy(String inBuddy, String inGroup)
    {
	    
	    // If buddy was previously declined, remove him/her from the declined list:
	    if (IsDeclined(inBuddy)) UndeclineUser(inBuddy);
	
	    // Add the buddy to the group
	    BuddyGroup group = FindOrCreateBuddyGroup(inGroup);
	    BuddyRecord buddy = FindBuddyRecord(inBuddy);
	    
	    if (buddy == null)
	    {
		    buddy = NewBuddyInstance(group,inBuddy,null,-1);
	    }
	    
			int chatIndex = FindChatIndex (inBuddy);
			if (chatIndex >= 0)
			{
				buddy.ChatSlot (chatIndex);
				mChats[chatIndex].Buddy (buddy);
			}
	
	    buddy.AddGroup(group);
	    group.addItem(buddy);
	    
		IMP_AddBuddy(inBuddy,inGroup);
				if (mAcceptMessageWindow != null)
		{
				String s[] = (String[])(mAcceptMessageWindow.getControlWithID(1).getEvent().argument);
				String name = BuddyRecord.NormalizeName(s[0]);
				if (name.equals(buddy.Name()))
					{
					mAcceptMessageWindow.hide();
					mAcceptMessageWindow = null;
					PostNonBuddyIM (s);
					}
		
			}
		   mBrowseWindow.Update(buddy);
    	}  
    void MoveBuddyToNewGroup (BuddyRecord inBuddy,BuddyGroup inOldGroup, BuddyGroup inNewGroup)
    {
        MoveBuddyToNewGroup ( inBuddy, inOldGroup, inNewGroup, -1);
    }
    /**
     * Leaves the old group only when it differs, moves within the new one, and appends when
     * inNewOffset is negative. The server gets the offset only when one was given.
     */
    void MoveBuddyToNewGroup (BuddyRecord inBuddy,BuddyGroup inOldGroup, BuddyGroup inNewGroup, int inNewOffset)
    {
        if (inOldGroup != null &&  inOldGroup != inNewGroup)
        {
            RemoveBuddyFromGroup(inBuddy, inOldGroup, false);
        }
        if(inBuddy.InGroup(inNewGroup))
        {
        	inNewGroup.removeItem(inBuddy);
        }
        if(inNewOffset< 0)
        {
        	inNewGroup.addItem(inBuddy);
        }
        else
        {
        	inNewGroup.insertItemAt(inBuddy,inNewOffset);
        }
        inBuddy.AddGroup (inNewGroup);
        if (inNewOffset < 0)
        {
            IMP_MoveBuddy(inBuddy.Name(), inOldGroup.getTitle(), inNewGroup.getTitle());
        }
        else
        {
            IMP_MoveBuddy(inBuddy.Name(), inOldGroup.getTitle(), inNewGroup.getTitle(), inNewOffset );
        }
      mBrowseWindow.Update();
    }
    /**
     * Repeating timer targeted at this application, carrying the buddy so HandleTimerEvent knows
     * whom to message.
     */
    void StartAutoChat (BuddyRecord inBuddy)
    {
	    inBuddy.mAutoChatTimer = new Timer(kAutoChatFrequency,true,this,kTimer_AutoChat,inBuddy);
	    inBuddy.mAutoChatTimer.start();
		}
	
	/**
	 * Resets the message counter so the next run starts again at #0.
	 */
	void StopAutoChat (BuddyRecord inBuddy)
	{
        inBuddy.mAutoChatTimer.stop();
        inBuddy.mAutoChatTimer = null;
        inBuddy.mAutoChatIndex = 0;
	}

	/**
	 * Clears pending messages and shows the buddy's chat. With no slot, unchanged chats are closed
	 * first to free room, then an open chat with the same name is reused or a new one is added.
	 */
	void Chat( BuddyRecord inBuddy )
	{
        inBuddy.PendingMessages(0);
	
		int slot = inBuddy.ChatSlot();
		
		MessengerScreen ms;
	
		if(-1 == slot)
		{ 
		    CloseEmptyChats();
		    slot = FindChatIndex(inBuddy.Name());
		    if(-1 == slot)
		    {
			    ms = new MessengerScreen(this,inBuddy);
			    AddChat(ms,true,2);
		    }
		    else
		    {
			    ms = mChats[slot];
			    ms.show();
		    }

		    mBrowseWindow.invalidate();
	    }
	    else
	    { 
		    ms = mChats[slot];
		
		    if(inBuddy == ms.Buddy()) 
		    {
			    ms.show();
			    return;
		    }
		}
	}

    /**
     * Takes the first free slot, sets the buddy's slot before showing, and returns true. When all
     * are full it snapshots the chats and opens the replace window, returning false; the chat is
     * placed later by ReplaceChat.
     */
    boolean AddChat(MessengerScreen inMS,boolean inShowFlag,int inCause)
    {
	    for (int i = 0; i < kMaxChats; i++)
	    {
	        if (mChats[i] == null)
	        {
	            mChats[i] = inMS;
				inMS.Buddy().ChatSlot(i);
				if ( inShowFlag )
					inMS.show();		//	shown after the ChatSlot is set
	            return true;
	        }
    	}
    	mSortedChats = GetChatsSortedByTime();
    
    	if (mReplaceChatWindow == null)
    	{
    		mReplaceChatWindow = ReplaceChatWindow.create (this,mSortedChats,inMS,inShowFlag,inCause);
    	}
    	mReplaceChatWindow.show();
		return false;
	}
       
	/**
	 * Compares normalized names and returns -1 when no slot holds that buddy.
	 */
	int FindChatIndex(String inBuddyName)
    {
       String name = BuddyRecord.NormalizeName(inBuddyName);
       BuddyRecord buddy;
       for (int i = 0; i < kMaxChats; i++)
       {
           if (mChats[i] != null)
           {
               buddy = mChats[i].Buddy();
               if (name.equals(buddy.Name())) return i;
           }
        }
        return -1;
    }
	
	void CloseChatsForBuddy (String inBuddyName)
	{
		int chatIndex = FindChatIndex (inBuddyName);
		
		if (chatIndex >= 0)
		{
			CloseChat (mChats[chatIndex],true);
		}
	}
			
	/**
	 * Finds the chosen chat by identity, closes it, puts the replacement in its slot with one
	 * pending message, and drops the snapshot.
	 */
	void ReplaceChat (int inChatIndex,MessengerScreen inReplacementChat,boolean inShowFlag)
	{
		MessengerScreen theChat = (MessengerScreen)mSortedChats.elementAt(inChatIndex);

		for (int i = 0; i < kMaxChats; i++)
		{
			if (theChat == mChats [i])
			{
				BuddyRecord buddy = inReplacementChat.Buddy();
				CloseChat (mChats[i],true);
				mChats[i] = inReplacementChat;
				buddy.ChatSlot(i);
				buddy.PendingMessages(1);
				break;
			}
		}
		mSortedChats = null;
		if (inShowFlag) inReplacementChat.show();
	}
		
	/**
	 * Called only when every slot is full, so the vector holds no nulls for the sort, which uses
	 * MessengerScreen's own ordering.
	 */
	Vector GetChatsSortedByTime()
	{
		Vector chatsVector = new Vector(kMaxChats);
		for (int i = 0; i < kMaxChats; i++) chatsVector.addElement (mChats[i]);
		Collections.sort (chatsVector);
		return chatsVector;
	}
    
	/**
	 * Frees the slot and the buddy's slot index; leaving a chat room also tells the server.
	 * Nothing else happens for a chat not in a slot; after a close, the browser or logon window
	 * returns depending on logon state.
	 */
	void CloseChat (MessengerScreen inChat,boolean inShowBrowser)
    {
        boolean found = false;
       	for (int i = 0; i < kMaxChats; i++)
        {
            if (mChats[i] != null)
            {
                MessengerScreen ms = mChats[i];
                        
                        if (inChat == ms)
                        {
                            BuddyRecord buddy = ms.Buddy();
		            buddy.PendingMessages(0);
				buddy.ChatSlot(-1);
				if (buddy.IsChatRoom()) IMP_ChatLeave(buddy.DisplayName());
				found = true;
                           mChats[i] = null;
				ms.hide();
                           break;
                       }
                    }
           }
	 if (!found) return;
	 if (mLoggedOn)
	 {
		if (inShowBrowser) mBrowseWindow.show();
	 }
	 else
	 {
		mLogonWindow.show();
            }
           }  
	/**
	 * Closes every chat whose IsDirty is false, so their slots can be reused.
	 */
	void CloseEmptyChats()
    {
       for (int i = 0; i < kMaxChats; i++)
       {
           if (mChats[i] != null)
           {
               MessengerScreen ms = mChats[i];
               
               if (!ms.IsDirty())
               {
			BuddyRecord buddy = ms.Buddy();
			buddy.PendingMessages(0);
				buddy.ChatSlot(-1);
				mChats[i] = null;
				ms.hide();
              }
          }
     }
}
    void CloseAllChats()
    {
	    for (int i = 0; i < kMaxChats; i++)
	    {
	        if (mChats[i] != null)
	        {
	            MessengerScreen ms = mChats[i];
              
	            BuddyRecord buddy = ms.Buddy();
		        buddy.PendingMessages(0);
				buddy.ChatSlot(-1);
				mChats[i] = null;
				ms.hide();
	        }
        }
    }
    /**
     * Rejoins chat rooms, and rebinds each other chat to the buddy record in the rebuilt table, or
     * to a new offline record if the name is no longer listed.
     */
    void ReconnectOpenChats()
    {
	    for (int i = 0; i < kMaxChats; i++)
	    {
	        if (mChats[i] != null)
	        {
	            MessengerScreen ms = mChats[i];
		        BuddyRecord buddy = ms.Buddy();

				if(buddy.IsChatRoom())
				{
				IMP_ChatJoin (buddy.DisplayName());
		    }
		    else
		    {
		         String buddyName = buddy.Name();
                 buddy = FindBuddyRecord(buddyName);
                 if(buddy == null)
			{
                    buddy = new BuddyRecord(this,null,buddyName,-1);
                    ms.Buddy(buddy);
				}
			}
        }
        }
    }
    int NumChats()
    {
       int count = 0;
       for (int i = 0; i < kMaxChats; i++)
       {
           if (mChats[i] != null) count++;
        }
        return count;
    }
    void UpdateChatWindows ( boolean inLoggedOn )
    {
	    for (int i = 0; i < kMaxChats; i++)
	    {
	        if (mChats[i] != null) mChats[i].UpdateMessageWindow (inLoggedOn);
    	}
    }
    void updateChatTimestamps()
    {
        for (int i = 0; i < kMaxChats; i++)
        {
            if (mChats[i] != null) mChats[i].updateTimestampsForNewTimezone();
        }
    }

    /**
     * Builds the chats submenu: italic when logged off or when a buddy is offline, each item with
     * its slot shortcut, and the chat already in front marked and disabled. It is disabled when no
     * chats are open.
     */
    public void AddChatMenuItems( MenuItem inMenuItem )
    {
       BuddyRecord buddy;
       Menu menu = new Menu("");
        if (!LoggedOn())
		{
			inMenuItem.setFont(Font.findBoldItalicSystemFont(),Font.findBoldItalicSystemFont());
		}
		else
		{
			inMenuItem.setFont(Style.getSystemStyle().getMenuFont(true),Style.getSystemStyle().getMenuFont(false));
		}
		if (NumChats() == 0)
		{
			inMenuItem.disable();
			return;
		}
		inMenuItem.enable();
		for (int i = 0; i < kMaxChats; i++)
       {
           if (mChats[i] != null)
           {
               MessengerScreen ms = mChats[i];
               
               buddy = ms.Buddy();
               MenuItem item = menu.addItem(buddy.DisplayName(), 4,  0, buddy,null);
			   item.setShortcut ((char)BuddyRecord.ChatSlotToShortcut(buddy.ChatSlot()));
			   
				if (buddy.Status() == -1)
			   {
				   item.setFont(Font.findBoldItalicSystemFont(),Font.findBoldItalicSystemFont());
			   }
			   else
			   {
				   item.setFont(Style.getSystemStyle().getMenuFont(true),Style.getSystemStyle().getMenuFont(false));
			   }

			   
			   Window window = getFrontWindow ();
			   if (window instanceof ScreenWindow)
			   {
				   String title = ((ScreenWindow)window).getTitle();
				   if (title.equals(buddy.DisplayName()))
				   {	
					   item.mark();
                    	item.disable();
                   }
               }
               
               Bitmap statusIcon = buddy.GetStatusIcon();
               if (statusIcon != null) item.setIcon(statusIcon);
               
        }
       }
	   inMenuItem.addSubMenu(menu);
    }

	/**
	 * Returns null for out-of-range indexes as well as empty slots.
	 */
	MessengerScreen GetChat (int inWhichChat)
	{
		if (inWhichChat < 0) return null;
		if (inWhichChat >= kMaxChats) return null;
		return mChats [inWhichChat];
	}
  	
	/**
	 * Expects inCurrentChat to be in a slot; the first loop stops only when it finds it. It then
	 * searches forward with wraparound: with chats at 2, 5 and 7, current 5 shows 7 and current 7
	 * shows 2. Returns false if no other chat is open.
	 */
	boolean ShowNextChat (MessengerScreen inCurrentChat)
	{
        int i = 0;
		while (mChats [i++] != inCurrentChat) i %= kMaxChats;
		i %= kMaxChats;
		while (mChats [i] != inCurrentChat)
		{
			if (mChats[i] != null)
			{
				mChats[i].show();
				return true;
			}
			i++;
			i %= kMaxChats;
		}
		return false;
	}

	/**
	 * Mirror of ShowNextChat searching backward: with chats at 2, 5 and 7, current 5 shows 2 and
	 * current 2 wraps around to 7.
	 */
	boolean ShowPreviousChat (MessengerScreen inCurrentChat)
	{
		int i = kMaxChats - 1;
		while (mChats [i--] != inCurrentChat)
		{
			if (i < 0) i = kMaxChats - 1;
		}
		if (i < 0) i = kMaxChats - 1;
		while (mChats [i] != inCurrentChat)
		{
			if (mChats[i] != null)
			{
				mChats[i].show();
				return true;
			}
			if (--i < 0) i = kMaxChats - 1;
		}
		return false;
	}

	boolean ShowFirstChat ()
	{
		for (int i = 0; i < kMaxChats; i++)
		{
			if (mChats [i] != null)
			{
				mChats[i].show();
				return true;
			}
		}
		return false;
	}
	
	boolean ShowLastChat ()
	{
		for (int i = kMaxChats - 1; i >= 0; i--)
		{
			if (mChats [i] != null)
			{
				mChats[i].show();
				return true;
			}
		}
		return false;
	}
	
	int NumPendingMessages()
	{
		int pendingMessages = 0;
		for (int i = 0; i < mChats.length; i++)
		{
			if (mChats[i] != null) pendingMessages += mChats[i].Buddy().PendingMessages();
        }
        return pendingMessages;
    }
    
	/**
	 * Reads old/new title pairs; an unknown old title creates that group before renaming it.
	 */
	void RenameGroups(String[] inStrings)
	{
	int i = 0	;
	String s1,s2;
		while (i < inStrings.length)
		{
			s1 = inStrings[i++];
			s2 = inStrings[i++];
			BuddyGroup group = FindOrCreateBuddyGroup(s1);
			group.setTitle(s2);
		}
		mBrowseWindow.Update();
	}
        
	/**
	 * Server move lists are only logged, not applied.
	 */
	void MoveBuddies(String[] inStrings)
	{
        System.err.println("IM: ***MoveBuddies not supported***");
	}
	
	/**
	 * Counts distinct records whose status is not -1, the offline value.
	 */
	int NumBuddiesOnline()
	{
		int numOnline = 0;
		Enumeration enumeration = mBuddyHashtable.elements();
        while (enumeration.hasMoreElements())
        {
            BuddyRecord buddy = (BuddyRecord)enumeration.nextElement();
            if (-1 != buddy.Status() ) numOnline++;
       }
       return numOnline;
    }
    	/**
    	 * Reuses an existing record by normalized name, adding the group and updating its status.
    	 */
    	BuddyRecord NewBuddyInstance(BuddyGroup inGroup,String inName,String inNickname,int inStatus)
	{
		String buddyName = BuddyRecord.NormalizeName(inName);
		BuddyRecord buddy = (BuddyRecord)mBuddyHashtable.get(buddyName);
		
		if (buddy == null)
		{
			buddy = new BuddyRecord(this,inGroup,inName,inNickname,inStatus,true);
		}
		else
		{
			buddy.AddGroup(inGroup);
			buddy.Status(inStatus);
		}
		
		return buddy;
	}
	

	/**
	 * Ignores bad indexes, empty slots and a chat already in front.
	 */
	public void SwitchToChat (int inWhichChat)
	{
		if (inWhichChat < 0) return;
		if (inWhichChat >= kMaxChats) return;
		
		MessengerScreen ms = mChats[inWhichChat];
		if (ms == null) return;
		if (ms == getFrontWindow()) return;
		ms.show();
	}

	public void TouchWindows ()
	{
		mBrowseWindow.invalidate();
		for (int i = 0; i < kMaxChats; i++)
		{
			MessengerScreen ms = mChats[i];
			if (ms != null && ms.isVisible()) ms.invalidate();
		}
	}
	public void renderSplashScreen(View inView,Pen inPen)
	{
		mPreviewScreen.Paint(inView, inPen);
	}

	void ActiveIMWindowHasChanged()
    {
	    if (mActiveIMWindow instanceof MessengerScreen)
	    {
		    ((MessengerScreen)mActiveIMWindow).Update();
	    }
    }
    
	Object GetActiveIMWindow()
	{
		return mActiveIMWindow;
	}
	
	/**
	 * Changes are ignored while suspended, so a window activating in the background cannot claim
	 * focus.
	 */
	void SetActiveIMWindow(Object inWindow)
	{
		if (mIMIsActive && mActiveIMWindow != inWindow)
	    {
		    mActiveIMWindow = inWindow;
		    ActiveIMWindowHasChanged();
	    }
	}

	/**
	 * When the app is out of sight, raises the disconnect icon if logged off or the message icon
	 * if logged on; in sight, only the message icon and only when logged on. A valid ring tone is
	 * passed as the sound flag.
	 */
	void ShowTitleBarIcon ()
	{
	    String pendingIconKey;
        
        RingToneObject ring = IMPrefs.GetNewMessageNotification();
        
        
	    if(!IMIsShowing())
	    {
	        if(!mLoggedOn)
	        {
	            pendingIconKey = kKey_DisconnectMsgPending;
	        }
	        else
	        {
	            pendingIconKey = kKey_MessagePending;
            }
            NotificationManager.setPendingIconVisible(
                pendingIconKey, true, ring != null && ring.isValid());
	    }
        else if(mLoggedOn)
        {
            NotificationManager.setPendingIconVisible(
                            kKey_MessagePending,true, ring != null && ring.isValid());
        }
	}

	void HideTitleBarIcon ()
	{
        removeAllQuickAccessItems();
	                
	    // Hide both the disconnected and newmessage pending alerts:
        NotificationManager.setPendingIconVisible(kKey_MessagePending,false);
	    NotificationManager.setPendingIconVisible(kKey_DisconnectMsgPending,false);
	}
		
	/**
	 * True if the browser, the logon window or any open chat is the active window.
	 */
	boolean IMIsShowing()
	{
		if (mActiveIMWindow == mBrowseWindow ||
		    mActiveIMWindow == mLogonWindow ||
		    ActiveChatWindow() != null) return true;
		return false;
	}
	
	MessengerScreen ActiveChatWindow()
	{
		for (int i = 0; i < mChats.length; i++)
		{
			if (mChats[i] != null && mActiveIMWindow == mChats[i]) return mChats[i];
        }
        return null;
    }
	
	/**
	 * Carriage returns and newlines become spaces so the marquee shows a single line. Chat
	 * messages tied to a buddy also get a quick-access item.
	 */
	final void DoMarqueeAlert (String inMessage,Bitmap inBitmap,int inCycles, BuddyRecord r, boolean isChatMessage)
	{
		if (mMarqueeAlert != null) NotificationManager.marqueeAlertRemove (mMarqueeAlert);
		inMessage = inMessage.replace('\r',' ');
		inMessage = inMessage.replace('\n',' ');
		mMarqueeAlert = new MarqueeAlert (smilify(inMessage),inBitmap,inCycles);
		NotificationManager.marqueeAlertNotify (mMarqueeAlert);

		if (r != null && isChatMessage) addQuickAccessItem(getBitmap(-1014),smilify(inMessage),r);
	}

	/**
	 * Reads name and Base64 PNG pairs. Icons that fail to decode, or are narrower than 2 or wider
	 * than 20 pixels, are skipped. A name matching a built-in smiley string replaces that bitmap;
	 * any other name goes to mSmileyMap.
	 */
	void ProcessSmileys (String[] inStrings)
	{
		for (int i = 0; i < inStrings.length; i += 2)
		{
			String name = inStrings[i];
			byte data[] = Base64.decode(inStrings[i + 1]);
			if (data == null) continue;
			
			Bitmap icon = null;
			
	try {
			icon = Bitmap.newFromPNGData(data);
		} catch (IOException ioe) {}
	
			if (icon == null || icon.getWidth() < 2 || icon.getWidth() > 20)
			{
				System.err.println ("Bad icon.");
				continue;
		}
			boolean isBuiltin = false;
			for (int j = 0; j < mSmileyStrings.length; j++)
			{
				if (mSmileyStrings[j].equals(name))
				{
					System.err.println ("Replacing builtin '" + name + '\'');
					isBuiltin = true;
					mSmileys[j] = icon;
					break;
				}
			}

			if (!isBuiltin)
			{
				System.err.println ("Setting '" + name + '\'');
				mSmileyMap.put (name,icon);
			}
		}
	}

  void ClearBuddyIcon (String inBuddyName)
  {
	  BuddyRecord b = FindBuddyRecord (inBuddyName);
	  if (b != null) b.setIcon (null);
  }
  
  /**
   * Data that cannot be decoded as an image is replaced by null, which clears the buddy's icon.
   */
  void ProcessBuddyIcon (String inStrings[])
  {
	String userName = inStrings[0];
	byte[] data = Base64.decode(inStrings[1]);

      // Drop data that can't be decoded as an image
      if (data != null && data.length > 0)
      {
	      try
	      {
	          Bitmap.newFromEncodedData(data);
	      }
	      catch (IOException ioe)
	      {
	      	System.err.println ("IM: ProcessBuddyIcon: IOException!");
	      	data = null;
	      }
      }
      
      BuddyRecord buddy = FindBuddyRecord(userName);
      if (buddy != null) buddy.setIcon (data);
  }
      
	
	static void ResetSmileys()
	{
		for (int i = 0; i < mSmileys.length; i++)
		{
			mSmileys [i] = mOrigSmileys [i];
		}
		mSmileyMap.clear();
	}
	
	/**
	 * Scans inString[inOffset, inOffset+inLength) for the first smiley and returns its start,
	 * length and size in smileyInfo, reusing it when given. mStartIndex is -1 when none is found.
	 * ":-D" matches kLaughing with length 3.
	 */
	public static SmileyInfo FindNextSmiley (SmileyInfo inSmileyInfo, CharSequence inString, int inOffset, int inLength)
	{
	    SmileyInfo smileyInfo = inSmileyInfo;
	    int end = inOffset + inLength;
	    int i = inOffset;
	    
	    if (smileyInfo == null) smileyInfo = new SmileyInfo();
	    
		while (i < end)
		{
		    smileyInfo.mBitmap = null;
            smileyInfo.mStartIndex = i;
            char currentChar = inString.charAt(i);
			char nextChar;
			// Two-character ":(" and ":)" match first. After that, nextChar is '(' or ')', so the
			// three-character switch below cannot match again.
			if (currentChar == ':' && i + 1 < end)
			{
				nextChar = inString.charAt (i + 1);
				if (i + 1 < end)
				{
					switch (nextChar)
					{
						case '(': i += 2; smileyInfo.mBitmap = mSmileys [IM.kFrowning]; break;
						case ')': i += 2; smileyInfo.mBitmap = mSmileys [IM.kSmiling]; break;
					}
				}
				if (i + 2 < end) switch (nextChar) {
					case '-': nextChar = inString.charAt (i + 2);
						switch (nextChar)
						{
							case 'd': case 'D': smileyInfo.mBitmap = mSmileys [IM.kLaughing]; break;
							case '*': smileyInfo.mBitmap = mSmileys [IM.kKissing]; break;
							case 'p': case 'P': smileyInfo.mBitmap = mSmileys [IM.kStickingOutTongue]; break;
							case '/': case '\\': smileyInfo.mBitmap = mSmileys [IM.kUndecided]; break;
							case '[': smileyInfo.mBitmap = mSmileys [IM.kEmbarrassed]; break;
							case 'x': case 'X': smileyInfo.mBitmap = mSmileys [IM.kLipsAreSealed]; break;
							case '(': smileyInfo.mBitmap = mSmileys [IM.kFrowning]; break;
							case ')': smileyInfo.mBitmap = mSmileys [IM.kSmiling]; break;
							case '$': smileyInfo.mBitmap = mSmileys [IM.kMoneyMouth]; break;
							case '!': smileyInfo.mBitmap = mSmileys [IM.kFootInMouth]; break;
		                }
		                if (smileyInfo.mBitmap != null) i += 3;
					break;
					case '\'':
		                if (i + 2 >= end) break;
		                nextChar = inString.charAt (i + 2);
						if (nextChar == '(')
						{
							i += 3;
							smileyInfo.mBitmap = mSmileys [IM.kCrying];
						}
					break;
				}
			}
			else if (currentChar == ';')
			{
				if (i + 1 < end)
				{
					nextChar = inString.charAt (i + 1);
					if (nextChar == ')')
					{
						i += 2;
						smileyInfo.mBitmap = mSmileys [IM.kWinking];
					}
				}
				if (smileyInfo.mBitmap == null && i + 2 < end)
				{
					nextChar = inString.charAt (i + 1);
					if (nextChar == '-')
					{
					    nextChar = inString.charAt (i + 2);
						if (nextChar == ')')
						{
							i += 3;
							smileyInfo.mBitmap = mSmileys [IM.kWinking];
		                }
	                }
				}
			}
			else if (currentChar == '=')
			{
				if (i + 1 < end)
				{
					nextChar = inString.charAt (i + 1);
					if (nextChar == '-' && i + 2 < end)
					{
						nextChar = inString.charAt (i + 2);
						if (nextChar == 'o' || nextChar == 'O')
						{
							i += 3;
							smileyInfo.mBitmap = mSmileys [IM.kSurprised];
		                }
	                }
					else if (nextChar == '-' && i + 2 < end)
					{
						nextChar = inString.charAt (i + 2);
						if (nextChar == ')')
						{
							i += 3;
							smileyInfo.mBitmap = mSmileys [IM.kSmiling];
						}
						else if (nextChar == '(')
						{
							i += 3;
							smileyInfo.mBitmap = mSmileys [IM.kFrowning];
						}
						else if (nextChar == '/')
						{
							i += 3;
							smileyInfo.mBitmap = mSmileys [IM.kUndecided];
						}
						else if ((nextChar == 'p' || nextChar == 'P') && mUseExtraSmileys)
						{
							i += 3;
							smileyInfo.mBitmap = mSmileys[IM.kMrYuck];
						}
	                }
				}
			}
			else if (currentChar == '>' && i + 2 < end)
			{
				nextChar = inString.charAt (i + 1);
				if (nextChar == ':' || nextChar == '=')
				{
					nextChar = inString.charAt (i + 2);
					if (nextChar == 'o' || nextChar == 'O')
					{
						i += 3;
						smileyInfo.mBitmap = mSmileys [IM.kYelling];
		                }
					else if (nextChar == ')' && mUseExtraSmileys)
					{
						i += 3;
						smileyInfo.mBitmap = mSmileys[IM.kEvilGrin];
	                }
					else if ((nextChar == 'p' || nextChar == 'P') && mUseExtraSmileys)
					{
						i += 3;
						smileyInfo.mBitmap = mSmileys[IM.kMrYuck];
	                }
				    else if (nextChar == '-' && i + 3 < end && mUseExtraSmileys)
				    {
					    nextChar = inString.charAt (i + 3);
					    if (nextChar == ')')
					    {
						    i += 4;
						    smileyInfo.mBitmap = mSmileys[IM.kEvilGrin];
	                }
					    else if (nextChar == 'p' || nextChar == 'P')
					    {
						    i += 4;
						    smileyInfo.mBitmap = mSmileys[IM.kMrYuck];
						}
					}
				}
				else if (nextChar == ';' && mUseExtraSmileys)
				{
					nextChar = inString.charAt (i + 2);
					if (nextChar == ')')
					{
						i += 3;
						smileyInfo.mBitmap = mSmileys[IM.kEvilWink];
					}
					else if (nextChar == 'p' || nextChar == 'P')
					{
						i += 3;
						smileyInfo.mBitmap = mSmileys[kWinkingYuck];
				}
					else if (nextChar == '-' && i + 3 < end)
				{
						nextChar = inString.charAt (i + 3);
						if (nextChar == ')')
						{
							i += 4;
							smileyInfo.mBitmap = mSmileys[IM.kEvilWink];
					}
						else if (nextChar == 'p' || nextChar == 'P')
						{
							i += 4;
							smileyInfo.mBitmap = mSmileys[kWinkingYuck];
							}
						}
					}
				}
			else if (currentChar == '8' && i + 2 < end)
			{
				nextChar = inString.charAt (i + 1);
				if (nextChar == '-')
				{
					nextChar = inString.charAt (i + 2);
					if (nextChar == ')')
					{
						i += 3;
						smileyInfo.mBitmap = mSmileys [IM.kCool];
	     }
				}
			}
			else if ((currentChar == 'o' || currentChar == 'O') && i + 3 < end)
			{
				nextChar = inString.charAt (i + 1);
				if (nextChar == ':')
				{
					nextChar = inString.charAt (i + 2);
					if (nextChar == '-')
					{
						nextChar = inString.charAt (i + 3);
						if (nextChar == ')')
						{
							i += 4;
							smileyInfo.mBitmap = mSmileys [IM.kInnocent];
	     }
						}
					}
				}
			else if (currentChar == '@' && i + 5 < end)
			{
				nextChar = inString.charAt (i + 1);
				if (nextChar == '(')
				{
					nextChar = inString.charAt (i + 2);
					if (nextChar == 'o' || nextChar == 'O')
					{
						nextChar = inString.charAt (i + 3);
						if (nextChar == 'o' || nextChar == 'O')
						{
							nextChar = inString.charAt (i + 4);
							if (nextChar == ')')
							{
								nextChar = inString.charAt (i + 5);
								if (nextChar == '@')
								{
									i += 6;
									smileyInfo.mBitmap = mSmileys [IM.kMonkey];
								}
							}
						}
					}
					else if (nextChar == '^' && i + 6 < end)
					{
						char xChar = inString.charAt (i + 3);
						if (xChar == '_' || xChar == 'o' || xChar == 'v')
						{
							nextChar = inString.charAt (i + 4);
							if (nextChar == '^')
							{
								nextChar = inString.charAt (i + 5);
								if (nextChar == ')')
								{
									nextChar = inString.charAt (i + 6);
									if (nextChar == '@')
									{
										i += 7;
										if (xChar == 'v') smileyInfo.mBitmap = mSmileys [IM.kMonkeyLaughing];
										else if (xChar == '_') smileyInfo.mBitmap = mSmileys [IM.kMonkey];
										else smileyInfo.mBitmap = mSmileys [IM.kMonkeySurprised];
	                }
                }
					        }
				        }
                }
			}
			}
			else if (currentChar == ')' && i + 5 < end)
			{
				nextChar = inString.charAt (i + 1);
				if (nextChar == '<')
				{
					nextChar = inString.charAt (i + 2);
					if (nextChar == '#')
			 	{
						nextChar = inString.charAt (i + 3);
						if (nextChar == '#')
						{
							nextChar = inString.charAt (i + 4);
							if (nextChar == '#')
							{
								nextChar = inString.charAt (i + 5);
								if (nextChar == '!')
								{
									i += 6;
									smileyInfo.mBitmap = mSmileys [IM.kMonkey];
								}
							}
						}
					}
                }
			}
			else if (currentChar == '~' && i + 4 < end)
			{
				nextChar = inString.charAt (i + 1);
				if (nextChar == ' ')
				{
					nextChar = inString.charAt (i + 2);
					if (nextChar == ':')
					{
						nextChar = inString.charAt (i + 3);
						if (nextChar == ' ')
						{
							nextChar = inString.charAt (i + 4);
							if (nextChar == '^')
							{
								i += 5;
								smileyInfo.mBitmap = mSmileys [IM.kBinky];
		}
						}
					}
				}
				}
			else if (currentChar == '{' && i + 1 < end)
				{
                // Custom smiley: "{name}" with a short name
                int n;
                String name;
                
				for (n = i + 1; n < end && n < i + 10; n++)
				{
					if (inString.charAt (n) == '}') break;
				}
				if (n < end && n != i + 1 && inString.charAt (n) == '}')
				{
					name = StringUtils.substring(inString,i + 1,n);
                    if(mSmileyMap.containsKey(name))
					{
					smileyInfo.mBitmap = (Bitmap)mSmileyMap.get (name);
					i = n + 1;
					}
				}
				}
			else if (m3leet && currentChar == '^' && i + 4 < end)
			{
				nextChar = inString.charAt (i + 1);
				if (nextChar == '^')
					{
					nextChar = inString.charAt (i + 2);
					if (nextChar == '|')
					{
						nextChar = inString.charAt (i + 3);
						if (nextChar == '^')
						{
							nextChar = inString.charAt (i + 4);
							if (nextChar == '>')
							{
								i += 5;
								smileyInfo.mBitmap = mSmileys [IM.kBird];
	     }
				  }
				  }
				  }
				}
							
			if (smileyInfo.mBitmap != null)
			{
				smileyInfo.mLength = i - smileyInfo.mStartIndex;
				smileyInfo.mWidth = smileyInfo.mBitmap.getWidth();
				smileyInfo.mHeight = smileyInfo.mBitmap.getHeight();
				return smileyInfo;
				}
				// No match here, so the scan moves on one character and the next pass restarts at
				// the new position.
				i++;
				}
		smileyInfo.mStartIndex = -1;
		return smileyInfo;
	}
	
	/**
	 * Returns a copy of s with a bitmap span over each smiley, or a plain copy when the smiley
	 * preference is 0. Each pass resumes at the end of the last match, so matches never overlap.
	 */
	public SpannableString smilify (CharSequence s)
	{
		SpannableString out;
		
		if (s instanceof String) out = new SpannableString ((String)s);
		else out = new SpannableString ((Spanned)s);
		
		if (IMPrefs.GetDoSmileys() == 0) return out;
		
		SmileyInfo si = new SmileyInfo();
		int end = s.length();
		
		for (int i = 0; i < end; i = si.mStartIndex + si.mLength)
		{
		    FindNextSmiley (si,s,i,end - i);
		    if (si.mStartIndex == -1) break;
			out.setSpan (new BitmapSpan(si.mBitmap,1,3),si.mStartIndex,si.mStartIndex + si.mLength,1);
				}
		
		return out;
	}

	
	/**
	 * Six away presets matching mAwayMessages, three default group names for a new account, and
	 * the status strings.
	 */
	public void LoadStrings()
	{
		mAwayMessages = new String [6];
		mAwayMessages [0] = getString(166);
		mAwayMessages [1] = getString(168);
		mAwayMessages [2] = getString(170);
		mAwayMessages [3] = getString(172);
		mAwayMessages [4] = getString(174);
		mAwayMessages [5] = getString(176);
		
		mDefaultGroups = new String [3];
		mDefaultGroups [0] = getString(212);
		mDefaultGroups [1] = getString(213);
		mDefaultGroups [2] = getString(214);

		mStatusStrings = getStringArray(126);
	}
	public void LoadBitmaps()
	{
		mSmallAppIcon = getBitmap(-1005);
		mChatBalloon = getBitmap(20);
		mDottedLine = getBitmap(21);
		mDoorOpenedIcon = getBitmap(18);
		mDoorClosedIcon = getBitmap(19);
		mStatusIconsLarge = getResources().getBitmapArray(112);
		LoadStatusIcons();
		LoadSmileyBitmaps();
	}
	public void LoadStatusIcons()
	{
		int numStatusIcons = kStatusIconIDs.length;
    	mStatusIcons = new Bitmap [numStatusIcons];
		for (int i = 0; i < numStatusIcons; i++)
		{
			mStatusIcons [i] = getBitmap (kStatusIconIDs [i]);
		}
		
	}
	/**
	 * mSmileys and mOrigSmileys start with the same bitmaps, so ResetSmileys can restore
	 * replacements.
	 */
	public void LoadSmileyBitmaps()
	{
	int numSmileys = kSmileyIDs.length;
    	mSmileys = new Bitmap [numSmileys];
    	mOrigSmileys = new Bitmap [numSmileys];
		for (int i = 0; i < numSmileys; i++)
		{
			mSmileys [i] = mOrigSmileys [i] = getBitmap (kSmileyIDs [i]);
		}
		
		numSmileys = kSmileyNameIDs.length;
		mSmileyNames = new String [numSmileys];
		for (int i = 0; i < numSmileys; i++)
		{
			mSmileyNames [i] = getString (kSmileyNameIDs [i]);
		}
	
		numSmileys = kSmileyStringIDs.length;
		mSmileyStrings = new String [numSmileys];
		for (int i = 0; i < numSmileys; i++)
		{
			mSmileyStrings [i] = getString (kSmileyStringIDs [i]);
		}
	}
	/**
	 * Resolves the IMTransaction class from its array type name once, caches it, and registers
	 * this object as handler for network ids 53, 54 and 61, plus the im: and aim: URL schemes.
	 * After the first lookup the later checks find the cache filled.
	 */
	public void RegisterHandlers()
	{ // Register our network communications handler.
	Class txClass = mIMTransactionArrayClass;
	if (txClass == null)
		{
		txClass = loadClassLiteral("[Lapps.im.IMTransaction;", false);
		mIMTransactionArrayClass = txClass;
	}
	NetworkObject.registerHandler(53,this, this, txClass);
	txClass = mIMTransactionArrayClass;
	if (txClass == null)
	{
		txClass = loadClassLiteral("[Lapps.im.IMTransaction;", false);
		mIMTransactionArrayClass = txClass;
	}

	NetworkObject.registerHandler(54, this, this, txClass);

    txClass = mIMTransactionArrayClass;
    if (txClass == null)
       {
	txClass = loadClassLiteral("[Lapps.im.IMTransaction;", false);
	mIMTransactionArrayClass = txClass;
}

	NetworkObject.registerHandler(61, this, this, txClass);
	Registrar.registerURLSchemeHandler(kStr_IM_Protocol);
	Registrar.registerURLSchemeHandler(kStr_AIM_Protocol);
	}
    
	/**
	 * The browser receives the shared mGroups vector, which ResetGroups later clears in place.
	 */
	public void CreateWindows()
    {
        mPendingWindow = new PendingWindow(this);
        mBrowseWindow = new  BuddyBrowser(this,mGroups);
        mLogonWindow = LogonWindow.create(this);
        mPreviewScreen = new PreviewScreen(this);
        updatePreviewScreen();
    }
    /**
     * Widest and tallest status icons, for layout of status columns.
     */
    public int StatusIconMaxWidth()
    {
		int width = 0;
		for (int i = 0; i < kStatusIconIDs.length; i++)
		{
			width = Math.max(width,mStatusIcons[i].getWidth());
		}
		
    	return width;
   		}
	public int StatusIconMaxHeight()
	{		
		int height = 0;
        
		for (int i = 0; i < kStatusIconIDs.length; i++)
		{
			height = Math.max(height,mStatusIcons[i].getHeight());
		}
		
    	return height;
   		}

	void ShowBuddyInfo (BuddyRecord inBuddy)
	{

		AlertWindow alert;
			alert = getAlert(247, this);
		alert.setMessage(inBuddy.CustomMessage());
		alert.show();
	}
   
    static void showIdleTimes (boolean inShowIdleTimes)
    {
        BuddyBrowser.showIdleTimes(inShowIdleTimes);
    }

    static void showAwayMessages (boolean inShowAwayMessages)
    {
        BuddyBrowser.showAwayMessages(inShowAwayMessages);
    }

    /**
     * Bit 4 and bit 1 go to the browser and bit 2 to chat screens; a value of 6 gives browser
     * (true, false) and chat true.
     */
    static void showBuddyIcons (int inShowBuddyIcons)
    {
        BuddyBrowser.showBuddyIcons((inShowBuddyIcons & 4) == 4,
                                    (inShowBuddyIcons & 1) == 1);
                                    
        boolean showIconInChat = (inShowBuddyIcons & 2) == 2;
        for (int i = 0; i < kMaxChats; i++)
        {
            if (mChats[i] != null) mChats[i].showBuddyIcon(showIconInChat);
    }
    }

	static void useExtraSmileys (boolean inUseExtraSmileys)
{
    mUseExtraSmileys = inUseExtraSmileys;
}

    /**
     * Applies synced preferences, probes for an existing session without expecting one, and signs
     * on if automatic reconnect is enabled.
     */
    void prefsHaveSynced()
    {
        m3leet = Preferences.getBooleanValue("im_multipass", false) |
		!Config.hasOption("external");

        IM.useExtraSmileys(IMPrefs.GetUseExtraSmileys() > 0);
        IM.showIdleTimes(IMPrefs.GetShowIdleTimes() > 0);
        IM.showAwayMessages(IMPrefs.GetShowAwayMessages() > 0);
        IM.showBuddyIcons(IMPrefs.GetShowBuddyIcons());

        //reconnect code
        LogonProbe( false );
        if (IMPrefs.GetReconnectAutomatically() > 0) {
            mLogonWindow.SignOn();
        }
    }

    /**
     * Does nothing unless a buddy icon is enabled. A missing stored icon falls back to bitmap 106
     * converted to the screen color space before Base64 upload.
     */
    void updateBuddyIcon()
    {

    if(IMPrefs.GetHasBuddyIcon() == 0) return;
	Bitmap b = IMPrefs.GetBuddyIcon();

    if(b == null) b = Bitmap.convertToScreenColorSpace(getBitmap(106));
	String base64 = IMPrefs.GetIconBase64(b);
	IMP_SetIcon(base64);

    }
     

	/**
	 * With keepArray false, the class named by an array descriptor is reduced to its element type.
	 * A missing class becomes NoClassDefFoundError.
	 */
	static Class loadClassLiteral(String className, boolean keepArray)
	{
	try {
		Class type = Class.forName( className);
		if ( keepArray==false )
		    type = type.getComponentType();
		return type;

	} catch (ClassNotFoundException e) {
		String message = e.getMessage();
		throw new NoClassDefFoundError(message);
	    }
	}

    /**
     * Cache filled by RegisterHandlers so the class lookup happens once.
     */
    static Class mIMTransactionArrayClass;

    /**
     * Order matters: resources and strings load before windows use them, ResetGroups creates
     * mGroups and mChats before CreateWindows, and the queue and tables exist before handlers
     * register. Preferences are applied immediately unless IMPrefs.Init fell back to defaults, in
     * which case the sync event triggers them.
     */
    public IM()
    {
	    IMServices ipc = new IMServices( this );
	    ipc.register(getString(-1001), IM.kIMServiceLabel, IM.kIMServiceName);

	    LoadBitmaps();
	    LoadStrings();

	    ResetGroups();
	    mEventQueue = new Vector();
	    mPendingAlertsTable = new Hashtable();
        mSmileyMap = new Hashtable();
        // Register the pending icons:
	    NotificationManager.registerPendingIcon (kKey_MessagePending, Bitmaps.get(-1172), Bitmaps.get(-1173));
	    NotificationManager.registerPendingIcon (kKey_DisconnectMsgPending, getBitmap(199), getBitmap(199));
	    ToneGallery.register(getResources(),271, 65536);

        RegisterHandlers();

        boolean usingDefaultPrefs = IMPrefs.Init(this);
        CreateWindows();
        mLoggedOnTimer = new SystemTimer();
        mSkipCurrentChatSounds = Settings.skipCurrentChatSounds();
        mEnableAutoChat = Settings.enableAutoChat();
        if (mEnableAutoChat) mAutoChatBuddies = new Vector();
    	Application.registerForEvent (this,-30);
    	Application.registerForEvent (this,-48);
    	DataStore.registerListenerForAutoSyncDone(this);

            // With default prefs, wait until the prefs have synced
        if (usingDefaultPrefs == true) {
            mWaitingForPrefs = true;
       }else{
            mWaitingForPrefs = false;
       }
        if (mWaitingForPrefs == false) prefsHaveSynced();
}


}
