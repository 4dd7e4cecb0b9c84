/*
 * Defines the integer event codes that the SMS screens use as menu commands, incoming
 * notifications, background task types and debug actions. SMSBrowserWindow implements this
 * interface so that it can use the codes without a prefix, both as the events attached to its menu
 * items and as case labels in its receiveEvent switch. All values shown are positive and lie in
 * the 0x8000 block, so they stay apart from the negative system event types that the window also
 * handles, such as -26 for its timer. Any two codes used as labels in the same switch must differ,
 * because Java rejects duplicate case labels.
 */
package apps.sms;

/**
    Event type codes for the commands used throughout the SMS application.
**/
public interface SMSCommands
{
    /**
     * The browser window passes this on to the application instance with a null argument, so the
     * new message does not depend on the current selection.
     */
    public final static int kCmd_NewMessage = 0x8000;
    /**
     * Reply through Retrieve, along with ExportToSIM, share one case in the browser window. They
     * are forwarded only when a message, and not a folder, is selected. The argument is the
     * selected container, except for AddToContacts, which carries only its address.
     */
    public final static int kCmd_ReplyMessage = 0x8001;
    public final static int kCmd_ResendMessage = 0x8002;
    public final static int kCmd_ForwardMessage = 0x8003;
    public final static int kCmd_CallBack = 0x8004;
    /**
     * adjustActionMenuState attaches this to menu item 5 only for a T-Mobile voicemail
     * notification. It replaces that item's title and event.
     */
    public final static int kCmd_DialVoiceMail = 0x8005;
    public final static int kCmd_AddToContacts = 0x8006;
    /**
     * Menu item 7 gets this code when the message is stored on the SIM, and it is disabled if the
     * device has no room for it. Otherwise the item gets kCmd_ExportToSIM instead.
     */
    public final static int kCmd_ImportFromSIM = 0x8007;
    public final static int kCmd_MoveMessageToTrash = 0x8008;
    public final static int kCmd_RetrieveMessage = 0x8009;
    public final static int kCmd_BrowseNextMessage = 0x800a;
    public final static int kCmd_BrowsePreviousMessage = 0x800b;
    public final static int kCmd_SendMessage = 0x800c;
    public final static int kCmd_SaveAsDraft = 0x800d;
    public final static int kCmd_AddRecipientField = 0x800e;
    public final static int kCmd_AttachVCard = 0x800f;
 /*
  **** COMMANDS RELATED TO BROWSER CONTEXTUAL MENU ******************************
  */
    public final static int kCmd_SortNewerAtTop = 0x8011;
    public final static int kCmd_SortNewerAtBottom = 0x8012;
    public final static int kCmd_SortSIMAtTop = 0x8013;
    public final static int kCmd_SortSIMAtBottom = 0x8014;
    public final static int kCmd_ShowSettingsScreen = 0x8015;
    /**
     * This is forwarded to the application with the trash folder as its argument, so whatever
     * handles it knows which folder to empty.
     */
    public final static int kCmd_ConfirmDiscardTrashContents = 0x8016;
    /**
     * The browser window handles this itself. It fakes a backspace key-up on the folder view and
     * returns that call's result.
     */
    public final static int kCmd_ConfirmDiscardFolderContents = 0x8017;
    public final static int CMD_DONE = 0x8018;
    public final static int kCmd_ShowAdvancedSettings = 0x8019;
    public final static int kCmd_ConfirmRestoreDefaultSettings = 0x801a;
    public final static int kCmd_Cancel = 0x801b;
    public final static int kCmd_ShowGeneralSettings = 0x801c;
	
    public final static int kCmd_ShowEmoticonMenu = 0x801d;
    public final static int kCmd_ShowCannedMessagesMenu = 0x801e;	
    public final static int kCmd_ImportVCard = 0x801f;

 /*
  **** COMMANDS RELATED TO MESSAGE ACTIONS *******************************
  */
    public final static int kCmd_Discard = 0x8020;
    public final static int kCmd_DeleteMessage = 0x8021;
    public final static int kCmd_DismissDeliveryReportDialog = 0x8022;
    public final static int kCmd_ShowNextDeliveryReport = 0x8023;
    public final static int kCmd_ShowPreviousDeliveryReport = 0x8024;
    public final static int kCmd_SaveCannedMessageEdit = 0x8025;
    public final static int kCmd_Hide = 0x8026;

 /*
    **** COMMANDS RELATED TO SPAM SETTINGS *******************************
  */
  public final static int kCmd_StartStopSpamming = 0x8027 ;
  public final static int kCmd_ShowMiniAddressList = 0x8028 ;

 /*
    **** COMMANDS RELATED TO GENERAL SETTINGS *******************************
  */

    public final static int kCmd_RestoreDefaultSettings = 0x802b;
    public final static int kCmd_UnlockSIM = 0x802c;

 /*
    **** INCOMING (from Container) COMMANDS ************************************
    */
    public final static int kCmd_MessageAddedToFolder = 0x802d;
    /**
     * These two codes, along with FolderManagerMessagesUpdated and kCmd_MessageContainerUpdated,
     * all lead to the same steps. The window redraws the folder view, the preview and the
     * SIM/device usage subtitle, then repaints the splash screen.
     */
    public final static int kCmd_MessageRemovedFromFolder = 0x802e;
    public final static int kCmd_FolderManagerMessagesUpdated = 0x802f;

 /*
    **** Action (Incoming and/or Outgoing) COMMANDS *****************************
    */


    public final static int kCmd_ConfirmDiscardMessage = 0x8030;
    public final static int kCmd_ConfirmMoveFolderContentsToTrash = 0x8031;
    public final static int kCmd_ReadMessage = 0x8032;
    public final static int kCmd_EditDraft = 0x8033;
    /**
     * This rebuilds only the preview pane. That stops any pending mark-read timer and starts a new
     * one-second timer for the selected message.
     */
    public final static int kCmd_UpdateMessagePreview = 0x8034;
    public final static int kCmd_SpamSent =0x8035;
    public final static int kCmd_HandleIPCMessage = 0x8036;
    public final static int kCmd_SIMReady = 0x8037;
    public final static int kCmd_SysAtChannelAvailable = 0x8038;
    public final static int kCmd_SysAtChannelClose = 0x8039;
    public final static int kCmd_RestoreMessagesFromDatastore = 0x803a;
    public final static int kCmd_BrowseMessages = 0x8041;
    public final static int kCmd_DialPhoneLink = 0x8042;
    
    public final static int kCmd_MoveToTrashBrowseNext = 0x8043;
    public final static int kCmd_DiscardFolderContents = 0x8044;
    public final static int kCmd_MoveFolderContentsToTrash = 0x8045;


    /**
     * Command for SMS Export to SIM
     */
    public final static int kCmd_ExportToSIM = 0x8046;


    public final static int kCmd_InitializationComplete = 0x8047;
    public final static int kCmd_SendMessageCompleted      = 0x8048;

/**
    Sent when a message container has been updated, so that views can
    refresh.
**/
  public final static int kCmd_MessageContainerUpdated = 0x8058;
  public final static int kCmd_EditCannedMessage = 0x8059;

   /*
    **** commands to handle incoming SMS ******************************
  */
  public final static int kCmd_HandleSmsReceived = 0x805b;
  public final static int kCmd_HandleUnsolicitedNotification = 0x805c;

    public final static int kTask_InitializeSMSChannel = 0x805f;
    public final static int kTask_ImportMessageFromSIM = 0x8060;
    public final static int kTask_ExportMessageToSIM   = 0x8061;
    public final static int kTask_DeliverMessage   = 0x8062;

  /*
  **** Commands used for EDIT **************************************************
  */


    public final static int kCmd_AddressFieldContentsChanged =0x8066;
    public final static int kCmd_NameQueryCompleted     = 0x8068;

    public final static int kCmd_EmoticonSelected  = 0x806a;
    public final static int kCmd_CannedMessageSelected  = 0x806b;

    public final static int kCmd_TriggerMenuSelection = 0x8071;

	/**
	 * VCard commands
	 */
    public final static int kCmd_DiscardVCard = 0x8073;
    public final static int kCmd_VCardSelected  = 0x8074;


	 /** DEBUGGING CMND||||||||||||||||||||||||||||||||||||||||CMND DEBUGGING**/
    public final static int kDebug_CreateSpecialCharactersAlphabet = 0x806c;
    public final static int kDebug_CreateExtendedAlphabet = 0x806d;
    public final static int kDebug_CreateDefaultAlphabet = 0x806e;
    public final static int kDebug_CreateBody = 0x806f;
    public final static int kDebug_SetMessageClass = 0x8070;

    public final static int kDebug_UseCommonEncodingExt = 0x807a;

    /**
     * These two are added to the action menu, and handled in receiveEvent, only when
     * SMSDebug.DEBUG_BUILD is set. ShowSpammerDialog opens dialog resource 111.
     */
    public final static int kDebug_ShowSpammerDialog = 0x807f;
    public final static int kDebug_CreateDemoData = 0x8080;
   /*
    **** Task commands ****************************
    */

    public final static int kTask_SendMessage  = 0x8087;
    public final static int kTask_SaveMessageToSIM  = 0x8088;
    public final static int kTask_ProcessUnsolicitatedNotification = 0x808a;
    public final static int kTask_ReadMessage  = 0x808b;
    public final static int kTask_DeleteMessage  = 0x808c;
    public final static int kTask_SendATCommand  = 0x8095;

}
