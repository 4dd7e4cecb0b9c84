/*
 * Declares integer command codes for the IM app: menu and UI commands in a low hexadecimal range,
 * and status, message, disconnect, logon and logoff codes numbered 101 to 107. Classes
 * implementing the interface, such as IMBuddyPrefsList, reach the constants by simple name.
 */
package apps.im;

public interface IMCommands
{
	static final int kCmd_Chat = 0x0004;
	static final int kCmd_NewBuddy = 0x0005;
	static final int kCmd_NonBuddyChat = 0x0008;
	static final int kCmd_Logon = 0x0009;
	static final int kCmd_EditBuddy = 0x000a;
	static final int kCmd_ConnectNow = 0x000b;
	static final int kCmd_CancelLogon = 0x000f;
	static final int kCmd_Name = 0x0014;
	static final int kCmd_RemoveName = 0x0015;
	static final int kCmd_CancelAutoLogon = 0x001a;
	static final int kCmd_BlockBuddy = 0x0021;
	static final int kCmd_UnblockBuddy = 0x0022;
	static final int kCmd_ImAway = 0x0024;
	static final int kCmd_Unavailable = 0x0025;
	static final int kCmd_OnPhone = 0x0026;
	static final int kCmd_OutToLunch = 0x0027;
	static final int kCmd_Meeting = 0x0028;
	static final int kCmd_GoneHome = 0x0029;
	static final int kCmd_Vacation = 0x002a;
	static final int kCmd_ImAwayMessage = 0x002b;
	static final int kCmd_ReplaceChat = 0x002e;
	static final int kCmd_AutoChat = 0x0036;
	static final int kCmd_RenameGroup = 0x003a;
	static final int kCmd_DeleteGroup = 0x003b;
	static final int kCmd_Mail = 0x003c;
	static final int kCmd_CancelReplaceChat = 0x003d;
	static final int kCmd_CloseAllChats = 0x003f;
	static final int kCmd_GotoThingy = 0x0042;
	static final int kCmd_CallPhoneNumber = 0x004a;
	static final int kCmd_InfoBuddy = 0x004d;

	/**
	 * These decimal codes stand apart from the hexadecimal commands above; their names parallel
	 * the EVENT_IM_* codes in IMNetworkEvents, which are negative, so the two sets cannot share a
	 * value.
	 */
	static final int kCmd_EVENT_IM_STATUS         = 101;
	static final int kCmd_THROTTLE_WARNING         = 102;
	static final int kCmd_EVENT_IM_MESSAGE         = 103;
	static final int kCmd_EVENT_DISCONNECT         = 104;
	static final int kCmd_EVENT_IM_LOGON_INFO = 105;
	static final int kCmd_EVENT_IM_LOGOFF         = 106;
	static final int kCmd_EVENT_IM_AUTO_MESSAGE   = 107;
}
