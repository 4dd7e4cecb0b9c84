/*
 * Holds the integer constants the SMS application shares: resource IDs for strings, icons, menus,
 * screens and alerts; control IDs inside each screen and dialog; message status bit flags; compose
 * modes; folder IDs and their display positions; sort settings; and a few limits. Fields declared
 * in an interface are implicitly public, static and final, so a class implementing it can use
 * these names unqualified. Resource IDs never repeat across kinds, while control and menu item IDs
 * restart at small numbers for each screen, menu or dialog and only mean something together with
 * that container.
 */
package apps.sms;

/**
 * Contains application-wide constant resource definitions.
 */

public interface SMSResources {
	/**
	 * The string constants here and under Text literals, together with the icon, menu, screen and
	 * alert IDs below, take values from 2 to 125 with no two constants sharing one, so each value
	 * names one resource whatever its kind; a new resource ID must take a value not yet in use,
	 * such as 13 or 21.
	 */
	static final public int kStr_MarqueTag = 55;
	static final public int kStr_MessageFailedToSendMarqueTag = 22;
	static final public int kStr_DeviceMemoryFullMarqueTag = 57;
	static final public int kStr_SimMemoryFullMarqueTag = 56;
	static final public int kStr_SimAndDeviceMemoryFullMarqueTag = 58;
	
	static final public int kStr_MessageUsage = 46;
	
	static final public int kStr_WaitingForSimCardDialogTitle = 59;
	static final public int kStr_WaitingForSimCardDialogText = 60;
	static final public int kStr_LoadingMessagesDialogTitle = 61;
	static final public int kStr_LoadingMessagesDialogText = 62;
	static final public int kStr_SendingMessageDialogTitle = 63;
	static final public int kStr_SendingMessageDialogText = 64;
	static final public int kStr_SendingMessageSubDialogText = 65;
	
	static final public int kStr_ConcatenationLimitAlertText = 66;
	static final public int kStr_SimMemoryFullAlertTitle = 67;
	static final public int kStr_DeviceMemoryFullAlertTitle = 68;
	static final public int kStr_SimAndDeviceMemoryFullAlertTitle = 69;
	static final public int kStr_SimMemoryFullAlertText = 70;
	static final public int kStr_SimMemoryFullNoTrashAlertText = 71;
	static final public int kStr_DeviceMemoryFullAlertText = 72;
	static final public int kStr_DeviceMemoryFullNoTrashAlertText = 73;
	static final public int kStr_SimAndDeviceMemoryFullAlertText = 74;
	static final public int kStr_SimAndDeviceMemoryFullNoTrashAlertText = 75;
	static final public int kStr_ImportExportProgressAlertTitle = 76;
	static final public int kStr_ExportingToSIMProgressAlertText = 77;
	static final public int kStr_ImportingFromSIMProgressAlertText = 78;
	static final public int kStr_DeliveryReportSucceededAlertTitle = 79;
	static final public int kStr_DeliveryReportPendingAlertTitle = 80;
	static final public int kStr_DeliveryReportUnsuccessfulAlertTitle = 81;
	static final public int kStr_DeliveryReportReceivedSuccessText = 82;
	static final public int kStr_DeliveryReportReceivedTemporaryErrorText = 83;
	static final public int kStr_DeliveryReportReceivedPermanentErrorText = 84;
	
	/**
	 * One resource ID per menu; the item IDs inside each menu are defined under Menus further down
	 * and restart at 1 for every menu.
	 */
	static final public int kReadScreenMenuResourceID = 86;
	static final public int kComposeScreenMenuResourceID = 87;
	static final public int kSortMenuResourceID = 88;
	static final public int kBrowseMessageMenuResourceID = 89;
	static final public int kBrowseFolderMenuResourceID = 90;
	static final public int kSettingsGeneralMenuResourceID = 91;
	static final public int kSettingsAdvancedMenuResourceID = 92;
	
	/**
	 * Icons
	 */
	 static final public int kRsrc_ForwardIcon = 2;
	 /**
	  * Icon IDs are not declared in numeric order and leave gaps (13, 14, 16 to 19);
	  * kRsrc_RadioIcon sits at 123, between the string IDs 121 and 122 and the alert IDs 124 and
	  * 125.
	  */
	 static final public int kRsrc_ReplyIcon = 3;
	 static final public int kRsrc_ReceivingIcon = 4;
	 static final public int kRsrc_SimIcon = 5;
	 static final public int kRsrc_VCardIcon = 7;
	 static final public int kRsrc_PencilIcon = 9;
	 static final public int kRsrc_DraftsAlertIcon = 12;
	 static final public int kRsrc_EmoticonIcon = 10;
	 static final public int kRsrc_AttachmentIcon = 11;
	 static final public int kRsrc_HiptopIcon = 6;
	 static final public int kRsrc_OpenPartsFolderIcon = 15;
	 static final public int kRsrc_ClosedPartsFolderIcon = 20;
	 static final public int kRsrc_Plus = 8;
	 static final public int kRsrc_RadioIcon = 123;

	/**
	 * Alerts
	 */
	 static final public int kDiscardOrSendAlert = 99;
	 /**
	  * Alert and dialog resource IDs run from 99 to 120, then 124 and 125; the button and field
	  * IDs inside these alerts are defined near the end of this interface, each set starting from
	  * 1.
	  */
	 static final public int kDiscardComposeAlert = 100;
	 static final public int kBackButtonComposeAlert = 101;
	 static final public int kMemoryFullAlert = 102;
	 static final public int kConfirmDeleteMessageAlert = 103;
	 static final public int kConfirmDiscardFolderContentsAlert = 104;
	 static final public int kConfirmDiscardTrashContentsAlert = 105;
	 static final public int kMoveFolderContentsToTrashAlert = 106;
	 static final public int kNewVoiceMailAlert = 107;
	 static final public int kMessageReceivedAlert = 108;
	 static final public int kDeliveryReportDialog = 109;
	 static final public int kEditCannedMessageDialog = 110;
	 static final public int kSpammerDialog = 111;
	 static final public int kVCardWarningAlert = 112;
	 static final public int kMessageFailedToSendAlert = 113;
	 static final public int kMessageHasBeenSentAlert = 114;
	 static final public int kMessageSavedAsDraftAlert = 115;
	 static final public int kExportToSIMFailedAlert = 116;
	 static final public int kConcatenationLimitAlert = 117;
	 
	 // Settings screen alerts.
	 static final public int kConfirmRestoreSettingsAlert = 118;
	 static final public int kWirelessServicesOffAlert = 119;
	 static final public int kSimPinRequiredAlert = 120;
	 
	 static final public int kCannotSaveVCardDraftAlert = 124;
	 static final public int kConfirmDiscardEditsAlert = 125;
	 
	/**
	* Number literals
	*/

	static final public int kUnread = 2;
	/**
	 * Status flags are single bits (1, 2, 4 up to 256), so one int can hold several at once: a
	 * read message that was replied to carries kRead | kReplied = 1 + 32 = 33, and (flags &
	 * kDraft) != 0 tests one state without touching the others. kEmptyFlag is 0, no bit set, so it
	 * can only be compared with ==, never tested with &.
	 */
	static final public int kRead = 1;
	static final public int kPending = 8;
	static final public int kReplied = 32;
	static final public int kForwarded = 64;
	static final public int kSent = 4;
	static final public int kDraft = 256;
	static final public int kError = 128;
	static final public int kSending = 16;
	static final public int kEmptyFlag = 0;

	static final public int kNewMessageComposeMode = 2000;
	/**
	 * Compose modes are the consecutive values 2000 to 2004, above every possible combination of
	 * the status flags (at most 511), so a mode value never equals a flag set.
	 */
	static final public int kReplyMessageComposeMode = 2001;
	static final public int kForwardMessageComposeMode = 2002;
	static final public int kVCardComposeMode = 2003;
	static final public int kDraftComposeMode = 2004;
    
    //Debug Flags
    static final public int kDebugAutoReply = 1;
    /**
     * Debug flags are separate bits, so both can be enabled together as 1 | 2 = 3.
     */
    static final public int kDebugLeaveOnSIM = 2;
    
	/**
	* Text literals
	*/
            
	static final public int kStr_Compose = 32;
	/**
	 * These continue the string numbering from the block above; kStrArray_PrewrittenMessages at 85
	 * is the one entry named as a string array rather than a single string.
	 */
	static final public int kStr_Resend = 24;
	static final public int kStr_Reply = 23;
	static final public int kStr_Forward = 25;
	static final public int kStr_Send = 33;
	static final public int kStr_SaveAsDraft = 34;
	static final public int kStr_AttachVCard = 26;
	static final public int kStr_DiscardVCard = 27;
	static final public int kStr_To = 35;
	static final public int kStr_From = 36;
	static final public int kStr_Inbox = 50;
	static final public int kStr_Empty = 38;

	static final public int kStr_ForwardPrefix = 39;
	static final public int kStr_ReplyPrefix = 40;
	static final public int kStr_ReplyRequested = 37;
	static final public int kStr_VCardMimeType = 28;
	static final public int kStr_ImportFromSIM = 29;
	static final public int kStr_ExportToSIM = 30;
	static final public int kStr_DialVoiceMail = 31;
	static final public int kStr_VCardAttachedMessage = 42;
    
	static final public int kStr_UnsupportedContentTypeMessage = 41;
	static final public int kStr_CannedMessages = 43;
	static final public int kStr_Message = 44;
	static final public int kStr_Messages = 45;
	static final public int kStr_ReadScreenTitle = 47;
	static final public int kStr_SendViaItemName = 49;
	static final public int kStr_ConfirmMoveFolderContentsToTrash = 48;
	static final public int kStr_Drafts = 51;
	static final public int kStr_Sent = 52;
	static final public int kStr_Trash = 53;
	static final public int kStr_MessageParts = 54;
    
	static final public int kStrArray_PrewrittenMessages = 85;
	static final public int kStr_Unread = 121;
	static final public int kStr_NoUnreadMessages = 122;
    
    /**
     * Screens
     */
	static final public int kRestoringScreen = 93;
	/**
	 * Screen resource IDs occupy 93 to 98, between the menu IDs (86 to 92) and the alert IDs that
	 * start at 99.
	 */
	static final public int kBrowserScreen = 94;
	static final public int kComposeScreen = 95;
	static final public int kReadScreen = 96;
	static final public int kSettingsScreen = 97;
	static final public int kProgressDialog = 98;
    
    /**
     * Menus
     */
    static final public int kReadScreenNewMessageMenuItemID = 1;
    /**
     * Item IDs restart at 1 in each menu, so the same value means different items in different
     * menus: 2 is Reply on the read screen but SaveAsDraft on the compose screen, and only the
     * menu that raised the selection tells them apart.
     */
    static final public int kReadScreenReplyMenuItemID = 2;
    static final public int kReadScreenResendMenuItemID = 3;
    static final public int kReadScreenForwardMenuItemID = 4;
    static final public int kReadScreenCallBackMenuItemID = 5;
    static final public int kReadScreenDialVoiceMailMenuItemID = 6;
    static final public int kReadScreenAddContactMenuItemID = 7;
    static final public int kReadScreenImportExportMenuItemID = 8;
    static final public int kReadScreenDiscardMenuItemID = 9;
    static final public int kReadScreenRetrieveMenuItemID = 10;
    /**
     * Next and Previous come after the message actions, making twelve read-screen items numbered 1
     * to 12.
     */
    static final public int kReadScreenNextMenuItemID = 11;
    static final public int kReadScreenPreviousMenuItemID = 12;
   
    static final public int kComposeScreenSendMenuItemID = 1;
    static final public int kComposeScreenSaveAsDraftMenuItemID = 2;
    static final public int kComposeScreenAddRecipientMenuItemID = 3;
    static final public int kComposeScreenAddContactMenuItemID = 4;
    static final public int kComposeScreenAttachVCardMenuItemID = 5;
    static final public int kComposeScreenCancelMenuItemID = 6;
    static final public int kComposeScreenTextEditMenuID = 7;
    static final public int kComposeScreenDiscardEditsMenuItemID = 8;

static final public int kSortNewerAtTopMenuItemID = 1;
    static final public int kSortNewerAtBottomMenuItemID = 2;
    static final public int kSortSIMAtTopMenuItemID = 3;
    static final public int kSortSIMAtBottomMenuItemID = 4;
	
	/**
	 * The browse-message menu offers many of the read-screen actions with its own numbers: Discard
	 * is 9 on the read screen but 8 here, and Retrieve 10 against 9, so one switch cannot serve
	 * both menus.
	 */
	static final public int kBrowseMessageNewMessageMenuItemID = 1;
    static final public int kBrowseMessageReplyMenuItemID = 2;
    static final public int kBrowseMessageResendMenuItemID = 3;
    static final public int kBrowseMessageForwardMenuItemID = 4;
    static final public int kBrowseMessageCallBackMenuItemID = 5;
    static final public int kBrowseMessageAddContactMenuItemID = 6;
    static final public int kBrowseMessageImportExportMenuItemID = 7;
    static final public int kBrowseMessageDiscardMenuItemID = 8;
    static final public int kBrowseMessageRetrieveMenuItemID = 9;
    static final public int kBrowseMessageSortMenuItemID = 10;
    static final public int kBrowseMessageSettingsMenuItemID = 11;
    static final public int kBrowseMessageEmptyTrashMenuItemID = 12;
    
    /**
     * Folder-browsing items are numbered 1 to 5 within their own menu, so
     * kBrowseFolderEmptyTrashMenuItemID (5) equals kBrowseMessageCallBackMenuItemID.
     */
    static final public int kBrowseFolderNewMenuItemID = 1;
    static final public int kBrowseFolderDiscardMessagesMenuItemID = 2;
    static final public int kBrowseFolderSortMenuItemID = 3;
    static final public int kBrowseFolderSettingsMenuItemID = 4;
    static final public int kBrowseFolderEmptyTrashMenuItemID = 5;
    
    static final public int kSettingsGeneralDoneMenuItemID = 1;
    static final public int kSettingsGeneralShowGeneralMenuItemID = 2;
    static final public int kSettingsGeneralRestoreDefaultsMenuItemID = 3;
    static final public int kSettingsGeneralCancelMenuItemID = 4;
    
    /**
     * Equal to kSettingsGeneralDoneMenuItemID (both 1); which one a selection means depends on the
     * menu it came from.
     */
    static final public int kSettingsShowGeneralMenuItemID = 1;
    
    /*
     * Restore Screen
     */
    static final public int kRestoreScreenCurrentLabelID = 1;
    /**
     * Restore screen controls are a label and progress bar for the current step and a second pair
     * for the total, IDs 1 to 4.
     */
    static final public int kRestoreScreenCurrentProgressBarID = 2;
    static final public int kRestoreScreenTotalLabelID = 3;
    static final public int kRestoreScreenTotalProgressBarID = 4;
    
    /**
     * Browser Screen
     */
    static final public int kBrowserScreenMessageFolderViewID = 1;
    static final public int kBrowserScreenPreviewTextBoxID = 2;

    /**
     * Compose Screen
     */
   static  final public int kComposeScreenScrollViewID = 0x10;
    // Address
   static public final int kComposeScreenAddressViewID = 0x00000001;
    // Body
    static public final int kComposeScreenBodyEditGroupBoxID = 0x00000005;
    /**
     * Compose screen control IDs run from 0x01 to 0x10 with none repeated; each group box takes a
     * higher value than the controls declared after it in its section (body box 0x05 over 0x02 to
     * 0x04, vCard box 0x08 over 0x06 and 0x07, send-options box 0x0b over 0x09 and 0x0a, footer
     * 0x0f over 0x0c to 0x0e), and the scroll view takes the last value, 0x10.
     */
    static public final int kComposeScreenBodyEditTextID = 0x00000002;
    static public final int kComposeScreenEmoticonButton = 0x00000003;
    static public final int kComposeScreenCannedMessageButton = 0x00000004;
	// VCard
    static public final int kComposeScreenVCardGroupBoxID = 0x00000008;
   static public final int kComposeScreenVCardIconID = 0x00000006;
   static public final int kComposeScreenVCardTextBoxID = 0x00000007;
    // Send Options
    static public final int kComposeScreenSendOptionsGroupBoxID = 0x0000000b;
   static public final int kComposeScreenRequestReplyCheckBoxID = 0x00000009;
   static public final int kComposeScreenDeliveryReportCheckBoxID = 0x0000000a;
    // Buttons
   static public final int kComposeScreenFooterGroupBoxID = 0x0000000f;
   static public final int kComposeScreenSendButtonID = 0x0000000c;
   static public final int kComposeScreenHiptopIconID = 0x0000000d;
   static public final int kComposeScreenStatusLabelID = 0x0000000e;

   /**
    * Read Screen
    */
   static public final int kReadScreenScrollViewID = 0x00000011;
   static public final int kReadScreenAddressLabelID = 0x00000001;
   static public final int kReadScreenAddressFieldID = 0x00000002;
   static public final int kReadScreenDateLabelID = 0x00000003;
   static public final int kReadScreenDateFieldID = 0x00000004;
   static public final int kReadScreenCallBackButtonID = 0x00000005;
   static public final int kReadScreenVoicemailButtonID = 0x00000006;
   static public final int kReadScreenProgressBarID = 0x00000007;
   static public final int kReadScreenBodyTextBoxID = 0x00000008;
   static public final int kReadScreenVCardGroupBoxID = 0x0000000c;
   static public final int kReadScreenVCardIconID = 0x00000009;
   static public final int kReadScreenVCardTextBoxID = 0x0000000a;
    static public final int kReadScreenImportVCardButtonID = 0x0000000b;
    // Button Box
    static public final int kReadScreenReplyButtonID = 0x0000000d;
    static public final int kReadScreenDiscardButtonID = 0x0000000e;
    static public final int kReadScreenHiptopIconID = 0x0000000f;
    static public final int kReadScreenStatusFieldID = 0x00000010;

    /**
     * Settings Screen
     */
    static public final int kSettingsScreenGeneralViewID = 0x0000000b;
    static public final int kSettingsGeneralGroupBoxID = 0x00000006;
   static public final int kSettingsShowMessageSizeCheckBoxID = 0x00000001;
   static public final int kSettingsSaveOutgoingCheckBoxID = 0x00000002;
   static public final int kSettingsIncludeOriginalInReplyCheckBoxID = 0x00000003;
   static public final int kSettingsRequestReplyCheckBoxID = 0x00000004;
   static public final int kSettingsRequestDeliveryReport = 0x00000005;
    // Ringtone chooser
    static public final int kSettingsRingtoneGroupBoxID = 0x00000008;
    static public final int kSettingsRingTonePickerID = 0x00000007;
    // Prewritten messages
    static public final int kSettingsPrewrittenMessagesGroupBoxID = 0x0000000a;
    static public final int kSettingsPrewrittenMessagesListViewID = 0x00000009;
    
    static public final int kSettingsScreenAdvancedViewID = 0x00000015;
    static public final int kSettingsAdvancedGroupBoxID = 0x00000014;
    static public final int kSettingsServiceCenterCheckBoxID = 0x0000000c;
    static public final int kSettingsServiceCenterGroupBoxID = 0x00000010;
    static public final int kSettingsServiceCenterWarningLabelID = 0x0000000d;
    static public final int kSettingsServiceCenterLabelID = 0x0000000e;
    static public final int kSettingsServiceCenterTextFieldID = 0x0000000f;
    // Validity Period
    static public final int kSettingsValidityPeriodLabelID = 0x00000011;
    static public final int kSettingsValidityPeriodPickerID = 0x00000012;
    static public final int kSettingsValidityPeriodDaysLabelID = 0x00000013;
    
    /**
     * Progress Dialog
     */
    static public final int kProgressDialogIconID = 1;
    /**
     * Progress dialog controls are numbered 1 to 3 locally, the same values other dialogs use, so
     * they only identify controls when looked up in the progress dialog itself.
     */
    static public final int kProgressDialogTextBoxID = 2;
    static public final int kProgressDialogProgressBarID = 3;
    
    /**
     * Discard or Send Alert
     */
    static public final int kDiscardOrSendAlertSendButtonID = 1;
    
    /**
     * BackButton Compose Alert
     */
    static public final int kBackButtonComposeAlertSendButtonID = 1;
    
    /**
     * Memory Full Alert
     */
    static public final int kMemoryFullAlertTrashButtonID = 1;
    
    /**
     * Confirm Delete Message Alert
     */
    static public final int kConfirmDeleteMessageAlertOkButtonID = 1;
    
    /**
     * Confirm Discard Folder Contents Alert
     */
    static public final int kConfirmDiscardFolderContentsAlertOkButtonID = 1;

    /**
     * Confirm Discard Trash Contents Alert
     */
    static public final int kConfirmDiscardTrashContentsAlertOkButtonID = 1;
    
    /**
     * Move Folder Contents To Trash Alert
     */
    static public final int kMoveFolderContentsToTrashAlertOkButtonID = 1;
    
    /**
     * New Voice Mail Alert
     */
    static public final int ID_DIAL_VM_BUTTON = 1;
    
	// Delivery Report Dialog
    static final public int kDeliveryReportDialogIconID = 1;
    /**
     * Delivery report dialog controls take 1 to 5: the icon and text box first, then the Ok, Next
     * and Previous buttons.
     */
    static final public int kDeliveryReportDialogTextBoxID = 2;
    static final public int kDeliveryReportDialogOkButtonID = 3;
    static final public int kDeliveryReportDialogNextButtonID = 4;
    static final public int kDeliveryReportDialogPreviousButtonID = 5;
    
    // Edit Canned Message Dialog
    static final public int kEditCannedMessageDialogDoneButtonID = 1;
    static final public int kEditCannedMessageDialogNameFieldID = 2;
    
    // Spammer Dialog
    static final public int kSpammerDialogLabeledGridID = 5;
    /**
     * The labeled grid takes 5, between the fields numbered 1 to 4 and the start/stop button at 6.
     */
    static final public int kSpammerDialogToFieldID = 1;
    static final public int kSpammerDialogBodyFieldID = 2;
    static final public int kSpammerDialogCountFieldID = 3;
    static final public int kSpammerDialogProgressFieldID = 4;
    static final public int kSpammerDialogStartStopButtonID = 6;
    
    // VCard Warning Alert
    static final public int kVCardWarningAlertAttachVCardButtonID = 1;
    
    /**
     * Splash Screen.
     */
    public static final int ID_SPLASH_IMAGE = 1;
    /**
     * The splash screen IDs, like ID_DIAL_VM_BUTTON above, use upper-case names but are numbered
     * from 1 within their own view like the other control IDs.
     */
    public static final int ID_NAME_FIELD = 2;
    public static final int ID_STATUS_TEXT = 3;
    public static final int ID_MESSAGES_VIEW = 4;
    
    /**
     * Folder IDs 5000 to 5004 do not give display order: Drafts has ID 5004 but sort position 1,
     * so the order must come from the position constants below.
     */
    public static final int kInboxFolderID = 5000;
    public static final int kSentFolderID = 5001;
    public static final int kTrashFolderID = 5002;
    public static final int kMessagePartsFolderID = 5003;
    public static final int kDraftsFolderID = 5004;
    
    // Message Folder sort order
    public static final int kInboxSortOrderPosition = 0;
    /**
     * Positions 0 to 4 each appear once, giving the order Inbox (0), Drafts (1), Sent (2), Trash
     * (3), Message Parts (4).
     */
    public static final int kSentFolderSortOrderPosition = 2;
    public static final int kTrashFolderSortOrderPosition = 3;
    public static final int kMessagePartsFolderSortOrderPosition = 4;
    public static final int kDraftsFolderSortOrderPosition = 1;
    
    // Sort
    public static final int SORT_DESCENDING = 0;
    /**
     * Direction and sort key are separate sets that reuse values: SORT_ASCENDING and SORT_BY_DATE
     * are both 1, so each belongs in its own variable and is compared only against its own set.
     */
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_BY_DATE = 1;
    public static final int SORT_BY_LOCATION = 2;

    // General preferences
    public static final int kDisableCMEError = 0;
    /**
     * The three CME error settings are numbered disable 0, result code 1, verbose 2, which is not
     * the order they are declared in.
     */
    public static final int kVerboseCMEError = 2;
    public static final int kResultCodeCMEError = 1;
    public static final int kMaxCannedMessageLength = 100;
    public static final int kPDUFormat = 0;
    
    /**
     * Shares the value 100 with kMaxCannedMessageLength, but the two are separate limits.
     */
    public static final int kMaxDeviceMemory = 100;
    public static final int kMarkReadDelay = 1000;
    /**
     * Storage locations are single bits like the status flags, so device and SIM together can be
     * written as kDeviceStorage | kSIMStorage = 1 + 4 = 5.
     */
    public static final int kDeviceStorage = 1;
    public static final int kRadioStorage = 2;
    public static final int kSIMStorage = 4;
}
