/*
 * Defines the shared integer IDs for the browser's screens, dialogs, menus, strings, alerts, icons
 * and the controls inside them. Java makes interface fields implicitly public, static and final,
 * so a class implementing this interface can use any of them without qualifying. Values fall into
 * two kinds. Resource-level numbers for screens, dialogs, menus, strings and alerts run up to 149,
 * in no numeric order. Control and menu-item IDs restart at 1 for each dialog, menu or screen.
 * Because of this, equal values such as 1 appear many times, and a value can only be read together
 * with the resource it belongs to.
 */
package apps.browser;

public interface Resources {
	
    /**
     * The two message parts are not adjacent numbers: 137 and 141 sit on either side of 138 to
     * 140, and the audio option window is 142, further down the file.
     */
    public static final int kStr_AudioOptionMsgPart1=137;
    public static final int kStr_AudioOptionMsgPart2=141;


// Icon IDs
    public static final int ID_PendingIcon = 2;
    public static final int ID_SecureIcon = 1;
    /**
     * Small and medium variants run 58 to 60. ID_PARTIAL_PAGE_SMALL and ID_PARTIAL_PAGE_MEDIUM sit
     * next to the partial-page controls kID_PartialPageIcon and kID_SubmitNowButton defined later.
     */
    public static final int ID_SECURE_ICON_MEDIUM = 58;
    public static final int ID_PARTIAL_PAGE_SMALL = 59;
    public static final int ID_PARTIAL_PAGE_MEDIUM = 60;
    public static final int ID_AlertIcon = 16;
    public static final int ID_AlertIcon_Invert = 17;
    public static final int ID_BookmarkIcon = 67;
	public static final int ID_RingtoneIcon=136;

	
	/**
	 * kSettingsScreen and kHistoryScreen (97, 98) are declared apart from kBrowserScreen (86) and
	 * kBookmarkWindowScreen (85) further down. Check the whole file before picking a free number.
	 */
	public static final int kSettingsScreen = 97;
    public static final int kHistoryScreen = 98;
    public static final int kSettingsMenuResID = 77;
    public static final int kFindSubMenuResID = 89;
	/**
	 * The three clear labels (94 to 96) line up with the kStr_Clear…Message strings (40, 41, 43)
	 * and the settings buttons kID_SettingsButton_ClearHistory, ClearCache and ClearCookies (11 to
	 * 13).
	 */
	public static final int kClearHistoryLabel = 95;
	public static final int kClearCacheLabel = 94;
	public static final int kClearCookiesLabel = 96;
	public static final int kContinueButtonLabel = 88;
	
	public static final int kEmailLinkOptionsMenuResID = 131;
	public static final int kURLLinkOptionsMenuResID = 132;
	public static final int kUnfiledFolderName =  7;
	
	/**
	 * Alert titles 116 to 124 pair with body strings spread elsewhere. For example,
	 * kAlertWebPageNotFoundTitle is 124 while kAlertWebPageNotFound is 115, and
	 * kAlertDataTruncatedTitle is 123 while kAlertDataTruncated is 39.
	 */
	public static final int JS_OUT_OF_MEMORY_ALERT = 104;
	public static final int JSSCRIPT_CONFIRM = 106;
	public static final int JS_RUN_AWAY_CONFIRM = 107;
	public static final int JSSCRIPT_PROMPT = 108;
	public static final int kAlertPageContainsNoDataError = 109;
	/**
	 * The ID_JAVASCRIPT_ names (110, 112, and 100 further down) and the JSSCRIPT_ names (106, 108,
	 * 62) are separate constants with different values. Don't swap one for the other.
	 */
	public static final int ID_JAVASCRIPT_PROMPT = 110;
	public static final int kFindDialog = 111;
	public static final int ID_JAVASCRIPT_CONFIRM = 112;
	public static final int kAlertConnectionDropped = 113;
	public static final int kAlertServerError = 114;
	public static final int kAlertWebPageNotFound = 115;
	public static final int kAlertNoConnectionTitle = 116;
	public static final int kAlertConnectionDroppedTitle = 117;
	public static final int kAlertServerNotRespondingTitle = 118;
	public static final int kAlertInvalidURLTitle = 119;
	public static final int kAlertJavaScriptTurnedOffTitle = 120;
	public static final int kAlertMissingJavaScriptFilesTitle = 121;
	public static final int kAlertPageParsingErrorTitle = 122;
	public static final int kAlertDataTruncatedTitle = 123;
	public static final int kAlertWebPageNotFoundTitle = 124;
	
	public static final int kStr_WebPageLoadNotifyError = 126;
	/**
	 * The dialog's controls are kID_SSLCertSite through kID_AcceptSSLCertDoneButton (1 to 4). Its
	 * popup uses kSSLCertOptionMenu (47), whose items are also numbered 1 to 4.
	 */
	public static final int kSSLCertDialog = 127;
	
	/**
	 * The dialog's two fields are kID_AuthPrompt_Username (1) and kID_AuthPrompt_Password (2).
	 */
	public static final int kAuthenticationPromptDialog = 128;
	public static final int kAlertWebPageForbiddenTitle = 129;
	public static final int kAlertWebPageForbidden = 130;
	public static final int kAlertAuthenticationFailedTitle=134;
	public static final int kAlertAuthenticationFailed=135;
	public static final int kRingToneInstalledDialog = 143;
	public static final int kRsrc_kAudioOptionWindow = 142;
	public static final int kPageAndLinksSubMenuResID =138;
	public static final int kReportBugCategoryMenuResID=140;
	public static final int kAlertContentNotSupportedTitle=133;
	/**
	 * These body strings have low numbers, while their matching titles are in the 116 to 124 block
	 * above.
	 */
	public static final int kAlertDataTruncated=39;
	public static final int kAlertServerNotResponding=33;
	public static final int kAlertPageParsingError = 38;
    public static final int SEND_VIA_MENU_ITEM_STR = 29;
	public static final int JSSCRIPT_ALERT = 62;
	public static final int kReportBugDialog = 66;
	public static final int kBookmarkWindowScreen = 85;
	public static final int kBookmarkMenuResID = 53;
	public static final int kBookmarkEmptyTitleOrURLError = 13;
	public static final int kBookmarksLimitExceededError = 19;
	public static final int kBookmarksLimitExceededAlertTitle = 18;
	public static final int kBookmarkFoldersLimitExceededAlertTitle = 20;
	public static final int kBookmarkFoldersLimitExceededError = 21;
	public static final int kFolder_DuplicateError = 10;
	public static final int kRenameFolder_DuplicateError = 9;
	public static final int kStr_ClearCacheMessage = 40;
	public static final int kStr_ClearHistoryMessage = 41;
	public static final int kStr_ClearCookiesMessage = 43;
	/**
	 * Alert controls are 1 to 3. The confirm dialog reuses 1 to 3 and adds a cancel at 4. The
	 * prompt keeps 1 and 2, and its 3 is a text field rather than an OK button.
	 */
	public static final int JSSCRIPT_ALERT_ICON = 1;
	public static final int JSSCRIPT_ALERT_LABEL = 2;
	public static final int JSSCRIPT_ALERT_OK = 3;
	public static final int ID_JAVASCRIPT_ALERT = 100;
	public static final int kRsrc_DiscardBookmarkConfirmAlert = 101;
	public static final int kRsrc_DiscardFolderConfirmAlert = 102;
	public static final int kAlertMissingJavaScriptFiles = 103;
	public static final int kWindowSubMenuResID = 105;
	public static final int kString_Window = 74;
	public static final int kCharacterEncodingMenu = 73;
	/**
	 * Encoding menu entries take 68, 69, 70 and 72, with 71 used by kViewSubMenuResID, while the
	 * Windows-1252 entry was given 125. kID_AutoDetectMenuItem (1) belongs to the item numbering,
	 * not to this range.
	 */
	public static final int ENCODING_WINDOWS_1252 = 125;
	public static final int ENCODING_ISO_8859_15 = 72;
	public static final int ENCODING_ISO_8859_3 = 70;
	public static final int ENCODING_ISO_8859_1 = 69;
	public static final int ENCODING_UTF_8 = 68;
	public static final int kViewSubMenuResID = 71;
	public static final int kBrowserScreen = 86;
	public static final int kBrowserMenuResID = 76;
	public static final int kFinishedSearchTitle = 87;
	public static final int kFolderEmptyTitleError = 12;
	public static final int kDuplicateBookmarkError = 11;
	public static final int kOpenInWindowSubMenuResID = 65;
	public static final int kSelectPhotoStr = 46;
	public static final int kSSLCertOptionMenu = 47;
	public static final int kNewFolderString = 48;
	public static final int kEditFolderString = 49;
	public static final int kDeleteFolderString = 50;
	public static final int kEditBookmarkString = 51;
	public static final int kDeleteBookmarkString = 52;
	public static final int kNewFolderNameString = 6;
	public static final int JSSCRIPT_CONFIRM_ICON = 1;
	public static final int JSSCRIPT_CONFIRM_LABEL = 2;
	public static final int JSSCRIPT_CONFIRM_OK = 3;
	public static final int JSSCRIPT_CONFIRM_CANCEL = 4;
	/**
	 * Report-bug controls run 1 to 11 inside kReportBugDialog (66). The category popup is
	 * kReportBugCategoryMenuResID (140).
	 */
	public static final int kID_ReportBugDialogURLField = 1;
	public static final int kID_ReportBugDialogURL = 2;
	public static final int kID_ReportBugDialogTitleField = 3;
	public static final int kID_ReportBugDialogTitle = 4;
	public static final int kID_ReportBugDialogDescLabel = 5;
	public static final int kID_ReportBugDialogDescField = 6;
	public static final int kID_ReportBugDialogMenuLabel = 7;
	public static final int kID_ReportBugDialogCategoryMenu = 8;
	public static final int kID_ReportBugDialogScreenShotCheckbox = 9;
	public static final int kID_ReportBugDialogVerboseCheckbox = 10;
	public static final int kID_ReportBugDialogSubmitButton = 11;

	/**
	 * Edit-bookmark controls (dialog 82) start with the discard button at 1, which pushes the rest
	 * to 2 to 5. Add-bookmark (dialog 81) has no discard, so the same fields take 1 to 4.
	 */
	public static final int kID_DiscardButton = 1;
	public static final int kID_EditTitleTextField = 2;
	public static final int kID_EditURLTextField = 3;
	public static final int kID_EditFolderPopupMenu = 4;
	public static final int kID_EditBookmarkDoneButton = 5;
	public static final int kEditBookmarkDialog = 82;
	public static final int kID_TitleTextField = 1;
	public static final int kID_URLTextField = 2;
	public static final int kID_FolderPopupMenu = 3;
	public static final int kID_AddBookmarkDoneButton = 4;
	public static final int kAddBookmarkDialog = 81;
	public static final int kFolderStaticTextString = 80;
	public static final int kNameStaticTextString = 78;
	public static final int kURLStaticTextString = 79;
	/**
	 * Add-folder (dialog 83) uses 1 to 3. Edit-folder (dialog 84) puts discard at 1 and shifts
	 * name label, field and done to 2 to 4.
	 */
	public static final int kID_FolderNameStaticText = 1;
	public static final int kID_FolderNameTextField = 2;
	public static final int kID_AddFolderDoneBUtton = 3;
	public static final int kAddFolderDialog = 83;
	public static final int kID_EditFolderDiscardButton = 1;
	public static final int kID_EditFolderNameStaticText = 2;
	public static final int kID_EditFolderNameTextField = 3;
	public static final int kID_EditFolderDoneBUtton = 4;
	public static final int kEditFolderDialog = 84;
	/**
	 * These are the views within kBookmarkWindowScreen (85).
	 */
	public static final int kID_BookmarkFolderView = 1;
	public static final int kID_NoBookmarkMessageText = 2;
	public static final int kPageInfoDialog = 61;
	/**
	 * The tooltip window is 147 and its text string is kSelectionToolTipText (148), declared near
	 * the end of the file.
	 */
	public static final int kSelectionToolTipWindow = 147;
	public static final int JSSCRIPT_PROMPT_ICON = 1;
	public static final int JSSCRIPT_PROMPT_LABEL = 2;
	public static final int JSSCRIPT_PROMPT_TEXTFIELD = 3;
	/**
	 * Settings control IDs are split up: the home page field is 1 (declared further down), this
	 * picker is 5, and the rest take 2 to 4 and 6 to 18 in the block further down. Together they
	 * fill 1 to 18 with no gap.
	 */
	public static final int kID_SettingsRingTonePicker=5;

	public static final int kHistoryMenuResID = 91;
	public static final int kAlertJavaScriptTurnedOff = 75;

	/**
	 * These alerts (92, 93) follow the find dialog (111), whose controls are kID_FindTextLabel to
	 * kID_FindButton (1 to 4).
	 */
	public static final int kRsrc_FindNextFinishedAlert = 92;
	public static final int kRsrc_FindPrevFinishedAlert = 93;
	public static final int kRsrc_SubmitFormOnTruncatedPageOptionWindow = 99;
    public static final int kRecentPageMenuTitle = 4;
    public static final int kDefaultSearchEngineDisplayName = 5;

	/**
	 * Status strings take 25 to 28, except the running-script status, which is 139.
	 */
	public static final int kEditURLPattern = 24;
	public static final int kSearchURLPattern = 23;
	public static final int kStatusConnectString = 25;
	public static final int kStatusRequestString = 26;
	public static final int kStatusRunningScriptString=139;
	public static final int kID_SettingsHomePageField = 1;

	public static final int kStr_WebPageLoadNotify = 44;
	public static final int kStr_WebPageLoadNotifyShort = 45;

	public static final int kGotoSubMenuResID = 57;
	public static final int kStatusLoadingString = 27;
	public static final int kAddBookmarkString = 35;
	public static final int kAlertInvalidURL = 34;
    public static final int kAlertTitle = 30;
	public static final int kAlertServerErrorTitle = 31;

	public static final int kAlertNoConnection = 32;
	public static final int kAlertNotSupported = 36;
	public static final int kAlertProtocolNotSupported = 37;
	public static final int kAlertContentNotSupported=42;
	public static final int kAddFolder_DuplicateError = 8;

	/**
	 * Bookmark menu items run 1 to 7. kID_MoveBookmarkMenuItem goes with kMoveBookmarkString
	 * (149).
	 */
	public static final int kID_NewFolderMenuItem = 1;
	public static final int kID_AddBookmarkMenuItem = 2;
	public static final int kID_EditFolderMenuItem = 3;
	public static final int kID_DeleteFolderMenuItem = 4;
	public static final int kID_EditBookmarkMenuItem = 5;
	public static final int kID_DeleteBookmarkMenuItem = 6;
	public static final int kID_MoveBookmarkMenuItem = 7;

	/**
	 * Each menu numbers its items from 1, so the same value appears in several menus. In the
	 * follow-link group no constant here takes 2: the items are 1, 3, 4 and 5.
	 */
	public static final int kID_DoneMenuItem = 1;
	public static final int kID_CancelMenuItem = 2;
	/**
	 * These three item IDs (1 to 3) pair with the menu strings kMenuText_Forward,
	 * kMenuText_HomePage and kMenuText_History (54 to 56).
	 */
	public static final int kID_ForwardMenuItem = 1;
	public static final int kID_HomeMenuItem = 2;
	public static final int kID_HistoryMenuItem = 3;
	public static final int kID_TextEditSubMenuCopyItem = 1;
	public static final int kID_TextEditSubMenuPasteItem = 2;
	public static final int kID_TextEditSubMenuSelectAllItem = 3;
	public static final int kID_FindMenuItem = 1;
	public static final int kID_FindPrevMenuItem = 2;
	public static final int kID_FindNextMenuItem = 3;
	public static final int kID_NewWindowMenuItem = 1;
	public static final int kID_PageInfoMenuItem = 1;
	public static final int kID_CharacterEncodingMenuItem = 2;
	public static final int kID_AutoDetectMenuItem = 1;
	public static final int kID_FollowLinkInNewWindowMenuItem = 1;
	public static final int kID_FollowLinkInNthWindowMenuItem = 3;
	public static final int kID_FollowLinkMenuItem = 4;
	public static final int kID_CopyLinkMenuItem = 5;
	public static final int kID_EmailLinkOptionEmailMenuItem = 1;
	public static final int kID_EmailLinkOptionMMSMenuItem = 2;
	public static final int kID_EmailLinkOptionCopyAddressMenuItem = 3;
	/**
	 * Top-level browser menu items run 1 to 15 with no gaps. Item 13 is named as a divider, and 14
	 * and 15 follow it.
	 */
	public static final int kID_SendPageMenuItem = 1;
	public static final int kID_LinkOptionsMenuItem = 2;
	public static final int kID_WindowSubmenuItem = 1;
	public static final int kID_ViewBookmarksMenuItem = 2;
	public static final int kID_AddBookmarksMenuItem = 3;
	public static final int kID_GotoPageMenuItem = 4;
	public static final int kID_GotoSubmenuItem = 5;
	public static final int kID_ViewMenuItem = 6;
	public static final int kID_RefreshMenuItem = 7;
	public static final int kID_StopLoadingMenuItem = 8;
	public static final int kID_PageAndLinksMenuItem = 9;
	public static final int kID_TextEditMenuItem = 10;
	public static final int kID_FindSuperMenuItem = 11;
	public static final int kID_SettingsMenuItem = 12;
	public static final int kID_InternalMenuItemsDivider = 13;
	public static final int kID_DebugCacheMenuItem = 14;
	public static final int kID_ReportBugMenuItem = 15;
	/**
	 * These are the controls in kBrowserScreen (86).
	 */
	public static final int kID_BrowserView = 1;
	public static final int kID_Scrollbar = 2;
	public static final int kID_HintText = 3;
	public static final int kID_SettingsHomePageGroupBox = 2;
	public static final int kID_SettingsSearchEnginePopupMenu = 3;
	public static final int kID_SettingsSearchEngineGroupBox = 4;
	public static final int kID_SettingsRingToneGroupBox = 6;
	public static final int kID_SettingsDownLoadImageCheckbox = 7;
	public static final int kID_SettingsDisplayGroupBox = 8;
	public static final int kID_SettingsEnableScriptingCheckbox = 9;
	public static final int kID_SettingsScriptingGroupBox = 10;
	public static final int kID_SettingsButton_ClearHistory = 11;
	public static final int kID_SettingsButton_ClearCache = 12;
	public static final int kID_SettingsButton_ClearCookies = 13;
	public static final int kID_SettingsPrivacyGroupBox = 14;
	public static final int kID_ServerAndPortLabel = 15;
	public static final int kID_SettingsServerAndPortField = 16;
	public static final int kID_SettingsDebugOptionsGroupBox = 17;
	public static final int kID_SettingsView = 18;
	/**
	 * Every discard button here is 1, like kID_DiscardButton and kID_EditFolderDiscardButton,
	 * because each is the first control of its own dialog.
	 */
	public static final int kID_BookmarkDiscardButton = 1;
	public static final int kID_FolderDiscardButton = 1;
	public static final int kID_HistoryView = 1;
	public static final int kID_NoHistoryMessageText = 2;
	/**
	 * Partial-page controls are numbered 1 and 2. The matching icons are ID_PARTIAL_PAGE_SMALL and
	 * ID_PARTIAL_PAGE_MEDIUM.
	 */
	public static final int kID_PartialPageIcon = 1;
	public static final int kID_SubmitNowButton = 2;
	public static final int kID_PageInfoIcon = 1;
	public static final int kID_PageInfoTitle = 2;
	public static final int kID_PageInfoURL = 3;
	public static final int kID_PageInfoEncodingLabel = 4;
	public static final int kID_PageInfoEncoding = 5;
	public static final int kID_FindTextLabel = 1;
	public static final int kID_FindTextField = 2;
	public static final int kID_MatchCaseCheckbox = 3;
	public static final int kID_FindButton = 4;
	/**
	 * Menu item values 1 to 4 of kSSLCertOptionMenu, listed in order from deny through accept
	 * forever.
	 */
	public static final int kID_SSLCertOptionDeny = 1;
	public static final int kID_SSLCertOptionAcceptOneDay = 2;
	public static final int kID_SSLCertOptionAcceptOneMonth = 3;
	public static final int kID_SSLCertOptionAcceptForever = 4;
	public static final int kID_SSLCertSite = 1;
	public static final int kID_SSLCertInfo = 2;
	public static final int kID_AcceptSSLCertPopupMenu = 3;
	public static final int kID_AcceptSSLCertDoneButton = 4;
	public static final int kID_AuthPrompt_Username = 1;
	public static final int kID_AuthPrompt_Password = 2;

	/**
	 * These four sit among the IDs but are not part of any numbered group. Their values 3 and 5
	 * also equal other constants, so search by name, not by value.
	 */
	public static final int kMaxTitleLength = 64;
	public static final int kHorizontalSpacing = 5;
	public static final int kVerticalSpacing = 3;
	public static final int kTextFieldWidth = 90;
	/**
	 * Controls 1 to 5 of the audio option window (142).
	 */
	public static final int kID_AudioOptionWindowCancelButton = 1;
	public static final int kID_RingToneIcon = 2;
	public static final int kID_AudioOptionWindowMessage = 3;
	public static final int kID_PreviewAudioButton = 4;
	public static final int kID_InstallAudioButton = 5;

	/**
	 * Controls 1 to 4 of kRingToneInstalledDialog (143).
	 */
	public static final int kID_SmallRingToneIcon = 1;
	public static final int kID_RingToneTitle = 2;
	public static final int kID_RingToneInstalledMessage=3;
	public static final int kID_RingToneInstalledOKButton=4;

	/**
	 * 144 to 146 are the next numbers after the ringtone dialog (143). New resource-level
	 * constants were appended here and below rather than in numeric order.
	 */
	public static final int kFilePickerButtonTitle=144;
	public static final int kInputElementResetButtonDefaultTitle=145;
	public static final int kInputElementSubmitButtonDefaultTitle=146;

	public static final int kMenuText_Forward = 54;
	public static final int kMenuText_HomePage = 55;
	public static final int kMenuText_History = 56;

	/**
	 * kMoveBookmarkString (149) is the highest resource-level value in the file.
	 */
	public static final int kGotoLabel = 22;
	public static final int kTextEditSubMenuResID = 63;
	public static final int kMoveBookmarkString = 149;
	public static final int kSelectionToolTipText = 148;
	public static final int kStatusDisplayString = 28;
}
