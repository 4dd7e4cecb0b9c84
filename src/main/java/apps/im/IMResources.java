/*
 * Collects the integer IDs that the instant-messaging code uses to name its resources and
 * controls, all as constants of one interface. The first block names top-level resources, which
 * callers pass to the app's resource lookups, as ImAwayMessageWindow.create does with getDialog
 * and IMServices does with getStringArray. The second block names controls inside decoded dialogs
 * and views, which are found with getDescendantWithID. Nothing here runs; each value is only a key
 * that those lookups compare against.
 */
package apps.im;

/**
 * Fields declared in an interface are implicitly public, static and final. Implementers such as
 * ImAwayMessageWindow can therefore read ID_SET_BUTTON unqualified, while IMServices, which does
 * not implement it, writes IMResources.kStr_IMServiceMessages.
 */
public interface IMResources
{
    /**
     * From here through the kString_ run, no two IDs share a value, unlike the control IDs further
     * down. Keeping a new one distinct avoids two names reaching the same resource; for example
     * ID_AWAY_MESSAGE_WINDOW is 262, the value create hands to getDialog.
     */
    final int ID_ACCEPT_MESSAGE_ALERT = 221;
    final int ID_ADVANCED_SETTINGS_SCREEN = 146;
    final int ID_AWAY_MESSAGE_ALERT = 247;
    final int ID_AWAY_MESSAGE_WINDOW = 262;
    final int ID_AWAY_STATUS_WINDOW = 177;
    final int ID_BUDDY_CONTEXT_MENU = 281;
    final int ID_BUDDY_MENU = 278;
    final int ID_CHAT_INVITE_ALERT = 216;
    final int ID_CHAT_LEAVE_ALERT = 220;
    final int ID_CONFIG_ALERT = 203;
    final int ID_CONFIRM_UNBLOCK_ALERT = 128;
    final int ID_CONVERSATION_MENU = 280;
    final int ID_DELETE_BUDDY_ALERT = 136;
    final int ID_DISCONNECTED_ALERT = 142;
    final int ID_DefaultBuddyIcon = 106;
    final int ID_DefaultBuddyIconSmall = 122;
    final int ID_EDIT_BUDDY_SCREEN = 111;
    final int ID_END_CONVERSATION_ALERT = 100;
    final int ID_GENERAL_SETTINGS_SCREEN = 145;
    final int ID_GROUP_CONTEXT_MENU = 282;
    final int ID_JOIN_CHAT_ALERT = 201;
    final int ID_LOADING_BUDDIES_WINDOW = 118;
    final int ID_LOGON_FAILED_NOTSAVED_ALERT = 184;
    final int ID_LOGON_FAILED_SAVED_ALERT = 141;
    final int ID_LOGON_SCREEN = 120;
    final int ID_MESSAGE_BOUNCED_ALERT = 137;
    final int ID_MOVE_MENU = 283;
    final int ID_MenuIconAddContact = 123;
    final int ID_NEW_ACCOUNT_ALERT = 188;
    final int ID_NEW_BUDDY_WINDOW = 163;
    final int ID_NEW_GROUP_ALERT = 204;
    final int ID_NEW_GROUP_WINDOW = 104;
    final int ID_NON_BUDDY_CHAT_WINDOW = 151;
    final int ID_NO_DUP_BUDDIES_ALERT = 152;
    final int ID_NO_DUP_GROUPS_ALERT = 154;
    final int ID_NoBuddyIcon = 114;
    final int ID_PRIVACY_POLICY_ALERT = 215;
    final int ID_REMOVE_NAMES_WINDOW = 119;
    final int ID_REPLACE_CHAT_IGNORE = 105;
    final int ID_REPLACE_CHAT_SWITCH = 103;
    final int ID_REPLACE_CHAT_WINDOW = 156;
    final int ID_SEND_TO_BLOCKED_ALERT = 129;
    final int ID_SERVER_UNREACHABLE_ALERT = 127;
    final int ID_SETTINGS_SUB_MENU = 132;
    final int ID_STATUS_ICONS_LARGE = 112;
    final int ID_STATUS_STRINGS = 126;
    final int ID_TOO_MANY_BUDDIES_ALERT = 155;
    final int ID_TOO_MANY_GROUPS_ALERT = 276;
    final int ID_TOO_MANY_LOGONS_ALERT = 125;
    final int ID_TOO_MANY_MESSAGES_WINDOW = 117;
    final int ID_UNKNOWN_FAILURE_ALERT = 200;
    final int ID_ZETTINGZ_SCREEN = 147;
    final int kChatBalloon = 20;
    final int kChatHistoryInArrow = 26;
    final int kChatHistoryOutArrow = 27;
    final int kClosedFolderIcon = 8;
    final int kDeleteGroupDialog = 266;
    final int kDisconnectTitlebarIcon = 199;
    final int kDoorClosedIcon = 19;
    final int kDoorOpenedIcon = 18;
    final int kDottedLine = 21;
    /**
     * Values in this block are not in numeric order: the kFmt_ entries mostly lie between 241 and
     * 258, yet kFmt_IdleTimeMinutes is 108 and kFmt_IsAvailable is 130, so finding a free number
     * means scanning the whole block.
     */
    final int kFmt_BuddiesOnline = 255;
    final int kFmt_BuddyBrowserTitle = 244;
    final int kFmt_BuddyMarqueeMsg = 253;
    final int kFmt_BuddyOnline = 254;
    final int kFmt_ChatLineLabel = 256;
    final int kFmt_ConversationWith = 248;
    final int kFmt_DeleteBuddyFromGroupMsg = 246;
    final int kFmt_DeleteBuddyMsg = 243;
    final int kFmt_DeleteGroupGroupCount = 268;
    final int kFmt_DeleteGroupGroupTitle = 267;
    final int kFmt_HasSignedOff = 242;
    final int kFmt_HasSignedOn = 241;
    final int kFmt_IdleTimeHoursAndMinutes = 109;
    final int kFmt_IdleTimeMinutes = 108;
    final int kFmt_IsAvailable = 130;
    final int kFmt_IsAway = 245;
    final int kFmt_LoggedOffAt = 258;
    final int kFmt_LoggedOnAt = 257;
    final int kFmt_NumChatsPending = 131;
    final int kFmt_PreviewAway = 251;
    final int kFmt_PreviewOffline = 250;
    final int kFmt_PreviewOnline = 249;
    final int kIMBannerLarge = 25;
    final int kIMRingToneArray = 271;
    final int kIcon_Away = 9;
    final int kIcon_Block = 11;
    final int kIcon_Hiptop = 15;
    final int kIcon_Idle = 12;
    final int kIcon_IdleHiptop = 13;
    final int kIcon_IdleMobile = 14;
    final int kIcon_Mobile = 16;
    final int kIcon_NewMessage = 10;
    /**
     * The sixteen kMenu_Smiley_ IDs pair with the kSmiley_ entries of the same suffix at a fixed
     * distance of 21, for example Smiling 30 and 51 or Crying 43 and 64. kString_ adds 37 and
     * kName_ adds 53 to the same base, so Smiling runs 30, 51, 67, 83.
     */
    final int kMenu_Smiley_Cool = 58;
    final int kMenu_Smiley_Crying = 64;
    final int kMenu_Smiley_Embarrassed = 61;
    final int kMenu_Smiley_FootInMouth = 60;
    final int kMenu_Smiley_Frowning = 52;
    final int kMenu_Smiley_Innocent = 62;
    final int kMenu_Smiley_Kissing = 56;
    final int kMenu_Smiley_Laughing = 66;
    final int kMenu_Smiley_LipsAreSealed = 65;
    final int kMenu_Smiley_MoneyMouth = 59;
    final int kMenu_Smiley_Smiling = 51;
    final int kMenu_Smiley_StickingOutTongue = 54;
    final int kMenu_Smiley_Surprised = 55;
    final int kMenu_Smiley_Undecided = 63;
    final int kMenu_Smiley_Winking = 53;
    final int kMenu_Smiley_Yelling = 57;
    final int kMoveBuddySelector = 29;
    /**
     * kName_ IDs 83 through 98 follow the same order as kMenu_Smiley_ 51 through 66, each exactly
     * 32 higher, for example kName_Laughing 98 against kMenu_Smiley_Laughing 66.
     */
    final int kName_Cool = 90;
    final int kName_Crying = 96;
    final int kName_Embarrassed = 93;
    final int kName_FootInMouth = 92;
    final int kName_Frowning = 84;
    final int kName_Innocent = 94;
    final int kName_Kissing = 88;
    final int kName_Laughing = 98;
    final int kName_LipsAreSealed = 97;
    final int kName_MoneyMouth = 91;
    final int kName_Smiling = 83;
    final int kName_StickingOutTongue = 86;
    final int kName_Surprised = 87;
    final int kName_Undecided = 95;
    final int kName_Winking = 85;
    final int kName_Yelling = 89;
    final int kOpenFolderIcon = 7;
    /**
     * kSmiley_ has more entries than the three parallel runs. Binky, Bird, EvilGrin, EvilWink,
     * Monkey, MonkeyLaughing, MonkeySurprised, MrYuck and WinkingYuck have no kMenu_Smiley_,
     * kString_ or kName_ partner, and four of them (101, 261, 274, 275) sit outside the 30 to 50
     * range.
     */
    final int kSmiley_Binky = 261;
    final int kSmiley_Bird = 101;
    final int kSmiley_Cool = 37;
    final int kSmiley_Crying = 43;
    final int kSmiley_Embarrassed = 40;
    final int kSmiley_EvilGrin = 47;
    final int kSmiley_EvilWink = 48;
    final int kSmiley_FootInMouth = 39;
    final int kSmiley_Frowning = 31;
    final int kSmiley_Innocent = 41;
    final int kSmiley_Kissing = 35;
    final int kSmiley_Laughing = 45;
    final int kSmiley_LipsAreSealed = 44;
    final int kSmiley_MoneyMouth = 38;
    final int kSmiley_Monkey = 46;
    final int kSmiley_MonkeyLaughing = 275;
    final int kSmiley_MonkeySurprised = 274;
    final int kSmiley_MrYuck = 49;
    final int kSmiley_Smiling = 30;
    final int kSmiley_StickingOutTongue = 33;
    final int kSmiley_Surprised = 34;
    final int kSmiley_Undecided = 42;
    final int kSmiley_Winking = 32;
    final int kSmiley_WinkingYuck = 50;
    final int kSmiley_Yelling = 36;
    final int kSoundDooropen = 1;
    final int kSoundDoorslam = 2;
    final int kSoundImrcv = 3;
    final int kStatusBanner = 270;
    final int kStr_BuddiesGroup = 212;
    final int kStr_CancelSignOn = 233;
    final int kStr_CoWorkersGroup = 214;
    final int kStr_CopyConversation = 226;
    final int kStr_DefaultGroup = 124;
    final int kStr_DisconnectMessage = 195;
    final int kStr_FamilyGroup = 213;
    final int kStr_GoneHomeMessage = 174;
    final int kStr_IMName = 99;
    /**
     * IMServices loads this ID as a string array and indexes it with its MESSAGE_ constants 0 to
     * 2. The array behind 102 therefore needs at least three entries for chat to build its error
     * results.
     */
    final int kStr_IMServiceMessages = 102;
    final int kStr_IconPickerMsg = 110;
    final int kStr_IconPickerMsgOffline = 113;
    final int kStr_IconPickerTitle = 121;
    final int kStr_MeetingMessage = 172;
    final int kStr_NewAccount = 135;
    final int kStr_NewGroupDotDotDot = 157;
    final int kStr_NoBlockedUsersItem = 190;
    final int kStr_NoBuddiesOnline = 272;
    final int kStr_NoConversations = 269;
    final int kStr_NotConnected = 260;
    final int kStr_Offline = 193;
    final int kStr_OnPhoneMessage = 168;
    final int kStr_OutToLunchMessage = 170;
    final int kStr_RemoveName = 116;
    final int kStr_RenameGroup = 218;
    final int kStr_SignOn = 133;
    final int kStr_UnavailableMessage = 166;
    final int kStr_Unblock = 189;
    final int kStr_VacationMessage = 176;
    /**
     * kString_ 67 through 82 again mirror kMenu_Smiley_ in the same order, each 16 higher, for
     * example kString_Smiling 67 against kMenu_Smiley_Smiling 51.
     */
    final int kString_Cool = 74;
    final int kString_Crying = 80;
    final int kString_Embarrassed = 77;
    final int kString_FootInMouth = 76;
    final int kString_Frowning = 68;
    final int kString_Innocent = 78;
    final int kString_Kissing = 72;
    final int kString_Laughing = 82;
    final int kString_LipsAreSealed = 81;
    final int kString_MoneyMouth = 75;
    final int kString_Smiling = 67;
    final int kString_StickingOutTongue = 70;
    final int kString_Surprised = 71;
    final int kString_Undecided = 79;
    final int kString_Winking = 69;
    final int kString_Yelling = 73;
    /**
     * These four run 3, 4, 5, 6. Like the control IDs after them, they share values with top-level
     * IDs such as kSoundImrcv 3, so they cannot be told apart from those by value alone.
     */
    final int kDeleteGroupGroupTitleID = 3;
    final int kDeleteGroupGroupCountID = 4;
    final int kDeleteGroupListViewID = 5;
    final int kDeleteGroupDoneButtonID = 6;
    
    
    /**
     * From here the IDs name controls, and their values repeat freely; the first five all equal 1.
     * ImAwayMessageWindow shows the pattern: it calls getDescendantWithID on its own dialog with
     * ID_AWAY_MESSAGE_TEXT 2 and ID_SET_BUTTON 3, so each lookup is confined to that one window's
     * controls.
     */
    final int ID_UNBLOCK_BUTTON = 1;
    final int ID_DELETE_BUDDY_BUTTON = 1;
    final int ID_MESSAGE_BOUNCED_ALERT_OK = 1;
    final int ID_JOIN_BUTTON = 1;
    final int ID_ACCEPT_BUTTON = 1;
    final int ID_DECLINE_BUTTON = 2;
    final int ID_BLOCK_BUTTON = 3;
    final int ID_ROOM_FIELD = 1;
    final int ID_NAME_FIELD = 1;
    final int ID_VALUE_FIELD = 2;
    final int ID_GROUP_NAME_FIELD = 1;
    final int ID_CONVERSATIONS_ITEM = 1;
    final int ID_NEW_BUDDY_ITEM = 1;
    final int ID_NEW_GROUP_ITEM = 2;
    final int ID_SEND_IM_ITEM = 2;
    final int ID_NEW_MENU_ITEM = 3;
    final int ID_ADD_CONTACT_ITEM = 4;
    final int ID_EDIT_BUDDY_ITEM = 5;
    final int ID_BLOCK_ITEM = 6;
    final int ID_RENAME_ITEM = 7;
    final int ID_MOVE_ITEM = 8;
    final int ID_DISCARD_ITEM = 9;
    final int ID_AWAY_MENU_ITEM = 10;
    final int ID_END_ITEM = 2;
    final int ID_BUDDY_LIST_ITEM = 3;
    final int ID_ADD_BUDDY_ITEM = 7;
    final int ID_UNBLOCK_ITEM = 8;
    final int ID_SMILEY_MENU_ITEM = 9;
    final int ID_TEXT_EDIT_MENU_ITEM = 11;
    final int ID_COPY_MENU_ITEM = 12;
    final int ID_SEND_MENU_ITEM = 13;
    final int ID_START_MENU_ITEM = 1;
    final int ID_END_MENU_ITEM = 2;
    final int ID_PLACE_BUDDY_ITEM = 1;
    final int ID_PLACE_GROUP_ITEM = 2;
    final int ID_SPLASH_IMAGE = 1;
    final int ID_TITLE_IMAGE = 2;
    final int ID_SHORT_NAME_FIELD = 3;
    final int ID_AWAY_MESSAGE_FIELD = 2;
    final int ID_SET_BUTTON = 3; // Away Window
    final int ID_AWAY_MESSAGE_TEXT = 2; // Away Window
    final int ID_NEW_BUDDY_DONE_BUTTON = 1;
    final int ID_SCREEN_NAME_FIELD = 2;
    final int ID_GROUP_POPUP = 3;
    final int ID_NEW_GROUP_DONE_BUTTON = 2;
    final int ID_START_CONVERSATION_BUTTON = 1;
    final int ID_SEND_TO_FIELD = 3;
    final int ID_SEND_TO_BUTTON = 4;
    final int ID_REPLACE_CHAT_BUTTON_1 = 1;
    final int ID_REPLACE_CHAT_BUTTON_2 = 2;
    final int ID_REPLACE_CHAT_MESSAGE = 3;
    final int ID_REPLACE_CHAT_POPUP = 4;
    final int ID_GENERAL_SETTINGS_VIEW = 16;
    final int ID_BUDDY_ICON_GROUP = 4;
    final int ID_BUDDY_ICON_PICKER = 2; 
    final int ID_BUDDY_ICON_HINT = 3;
    final int ID_ICONS_AND_AWAY_CHECK_BOX = 5;
    final int ID_SMILEYS_CHECK_BOX = 6;
    final int ID_TIMESTAMPS_CHECK_BOX = 7;
    final int ID_BUDDY_ALERT_RINGS_CHECK_BOX = 8;
    final int ID_NOTIFICATION_GROUP = 12;
    final int ID_BUDDY_ALERT_RINGS_MENU = 10;
    final int ID_BUDDY_ALERT_PICKER = 11;
    final int ID_BLOCKED_USERS_GROUP = 15;
    final int ID_BLOCKED_USERS_LIST = 13; 
    final int ID_BLOCKED_USERS_HINT = 14;
    final int ID_ADVANCED_SETTINGS_VIEW = 7;
    final int ID_SHOW_AS_IDLE_CHECK_BOX = 1;
    final int ID_RECONNECT_AUTOMATICALLY_CHECK_BOX = 2; 
    final int ID_ACCEPT_MESSAGE_CHECK_BOX = 3; 
    final int ID_ACCEPT_MESSAGE_GROUP = 4; 
    final int ID_DISABLE_CANCEL_GROUP = 6;
    final int ID_ZETTINGZ_VIEW = 34;
    final int ID_SILENT_SPAM_GROUP = 2;
 
    final int ID_SHOW_IDLE_TIMES_GROUP = 4;
    final int ID_SHOW_AWAY_MESSAGES_GROUP = 6;
    final int ID_ALLOW_MANUAL_CONFIG_GROUP = 8;
    final int ID_USE_EXTRA_SMILEYS_CHECK_BOX = 9;
    final int ID_SHOW_BUDDY_ICONS_GROUP = 16;
    final int ID_SHOW_BUDDY_ICONS_IN_CONVERSATIONS_CHECK_BOX = 12;
    final int ID_SHOW_BUDDY_ICONS_IN_BROWSER_GROUP = 15;
    final int ID_SHOW_BUDDY_ICONS_RADIO_GROUP = 14;
    final int ID_IDLE_TIMEOUT_GROUP = 20;
    final int ID_IDLE_TIMEOUT_VALUE = 19;
    final int ID_USE_TIMESTAMPS_GROUP = 28;
    final int ID_USE_TIMESTAMPS_MIN_VALUE = 25;
    final int ID_USE_TIMESTAMPS_MAX_VALUE = 27;
    final int ID_CHAT_HISTORY_LENGTH_GROUP = 31;
    final int ID_CHAT_HISTORY_MAX_VALUE = 30;
    final int ID_ENCRYPT_PASSWORDS_GROUP = 33; 
    
    // Edit Buddy View
    final int ID_EDIT_VIEW = 7;
    final int ID_EDIT_BUDDY_ICON_PICKER = 1;
    final int ID_EDIT_BUDDY_DISPLAY_GRID = 5;
    final int ID_DISPLAY_NAME_TEXT = 2;
    final int ID_EDIT_BUDDY_NICKNAME_ROW = 1;
    final int ID_DISPLAY_NICKNAME_FIELD = 4;
    
    /**
     * ID_TOO_MANY_MESSAGES_BAR and ID_LOADING_BUDDIES_BAR are both 2, as are several IDs above.
     * Nothing in this interface ties a control ID to its window except the name.
     */
    final int ID_TOO_MANY_MESSAGES_BAR = 2;
    final int ID_LOADING_BUDDIES_BAR = 2;
    final int ID_DONE_BUTTON = 1;
    final int ID_REMOVE_NAME_POPUP = 3;
    final int ID_REMOVE_BUTTON = 4;
    final int ID_LABELED_GRID = 4;
    final int ID_MENU_BUTTON = 1;
    final int ID_PASSWORD_FIELD = 3;
    final int ID_SAVE_BUTTON = 5;
    final int ID_SIGN_ON_BUTTON = 6;
    final int ID_STATUS_BAR = 7;
}
