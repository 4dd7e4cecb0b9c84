/*
 * Declares event codes for the IM screens in a block from 32768 to 32843, with a few values left
 * unused. They stay above the IMCommands codes, which go no higher than 107. EditBuddyWindow
 * handles kCmd_Save and kCmd_Discard from this set, and EditView handles the three alert codes.
 */
package apps.im;

public interface IMEvents
{
	static final int kCmd_NewScreenName = 32768;
	static final int kCmd_DeleteBuddy = 32769;
	static final int kCmd_RemoveTitleBarIcon = 32770;
	static final int kCmd_MessageBouncedOK = 32771;
	static final int kCmd_JoinChat = 32772;
	static final int kCmd_SetConfig = 32774;
	static final int kCmd_NewAccount = 32775;
	static final int kCmd_ForgotPassword = 32776;
	static final int kCmd_PrivacyPolicy = 32777;
	/**
	 * Smiley, away and command codes are interleaved rather than grouped, so a new code has to be
	 * checked against every existing value, not just its neighbours; 32773, 32831, 32835, 32840
	 * and 32842 are unassigned.
	 */
	static final int EVENT_ZETTINGZ = 32778;
	static final int SMILEY_EVENT_SMILING = 32779;
	static final int SMILEY_EVENT_FROWNING = 32780;
	static final int IM_AWAY_EVENT = 32781;
	static final int AWAY_UNAVAILABLE_EVENT = 32782;
	static final int AWAY_ON_PHONE_EVENT = 32783;
	static final int AWAY_OUT_TO_LUNCH_EVENT = 32784;
	static final int AWAY_MEETING_EVENT = 32785;
	static final int AWAY_GONE_HOME_EVENT = 32786;
	static final int AWAY_VACATION_EVENT = 32787;
	static final int SMILEY_EVENT_WINKING = 32788;
	static final int kCmd_Logoff = 32789;
	static final int kCmd_SendMessageTo = 32790;
	static final int SMILEY_EVENT_TONGUE = 32791;
	static final int SMILEY_EVENT_SURPRISED = 32792;
	static final int SMILEY_EVENT_KISSING = 32793;
	static final int SMILEY_EVENT_YELLING = 32794;
	static final int SMILEY_EVENT_COOL = 32795;
	static final int SMILEY_EVENT_MONEY = 32796;
	static final int SMILEY_EVENT_FOOT = 32797;
	static final int SMILEY_EVENT_EMBARRASSED = 32798;
	static final int SMILEY_EVENT_INNOCENT = 32799;
	static final int SMILEY_EVENT_UNDECIDED = 32800;
	static final int SMILEY_EVENT_CRYING = 32801;
	static final int SMILEY_EVENT_LIPS = 32802;
	static final int SMILEY_EVENT_LAUGHING = 32803;
	static final int kCmd_Browse = 32804;
	static final int kCmd_CopyConversation = 32805;
	static final int kCmd_PlaceBuddy = 32806;
	static final int kCmd_PlaceGroup = 32807;
	static final int kCmd_CancelMove = 32808;
	/**
	 * Both close EditBuddyWindow; only kCmd_Save first has EditView store the edited settings.
	 */
	static final int kCmd_Save = 32809;
	static final int kCmd_Discard = 32810;
	static final int kCmd_AwayMessages = 32811;
	static final int kCmd_SetImAwayMessage = 32812;
	static final int kCmd_ImBack = 32813;
	static final int kCmd_AddBuddy = 32814;
	static final int kCmd_NewGroup = 32815;
	static final int kCmd_UpdateButtonState = 32816;
	static final int kCmd_ShowSendToNameMenu = 32817;
	static final int kCmd_Yes = 32818;
	static final int kCmd_Cancel = 32819;
	static final int CMD_DONE = 32820;
	static final int kCmd_Remove = 32821;
	static final int kCmd_ShowScreenNameMenu = 32822;
	static final int kCmd_SignOn = 32823;
	static final int kCmd_GotoPrivacyPolicyURL = 32824;
	static final int kCmd_AcceptChat = 32825;
	static final int kCmd_AcceptMessage = 32826;
	static final int kCmd_Decline = 32827;
	static final int kCmd_BlockUser = 32828;
	static final int kCmd_CloseChat = 32829;
	static final int kCmd_CancelSetImAwayMessage = 32830;
	static final int kCmd_AddContact = 32832;
	static final int EVENT_GENERAL_SETTINGS = 32833;
	static final int EVENT_RESET_SMILEY_OVERRIDES = 32834;
	/**
	 * EditView.receiveEvent maps these three, in order, to the sign-on, sign-off and new-message
	 * tone slots of its shared picker.
	 */
	static final int kCmd_SignOnAlert = 32836;
	static final int kCmd_SignOffAlert = 32837;
	static final int kCmd_NewMessageAlert = 32838;
	static final int kCmd_SendConversation = 32839;
	static final int EVENT_ADVANCED_SETTINGS = 32841;
	static final int kCmd_SavePassword = 32843;
}
