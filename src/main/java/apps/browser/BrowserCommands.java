/*
 * Command codes that browser events carry, covering bookmark dialogs, window menu items, form and
 * page-load progress, and audio install results. Values run in order from 0x8000 to 0x8048, then
 * sparsely from 0x8062 to 0x806E. Handlers compare an event's type against these names, and
 * BrowserSound posts kCmd_Content_Install_Succeeded or kCmd_Content_Install_Failed to the current
 * browser instance when a tone is added. Each value must stay distinct, because Java rejects two
 * case labels with the same value in one switch.
 */
package apps.browser;

public interface BrowserCommands
{
	//////////////////////////////////////////
	// Bookmarks
	//////////////////////////////////////////

	static final int	kCmd_AddFolder				= 0x8000;
	/**
	 * Bookmark and folder codes come first in the range, starting at 0x8000 for folder creation.
	 */
	static final int	kCmd_AddBookmark			= 0x8001;
	static final int	kCmd_EditFolder				= 0x8002;
	static final int	kCmd_DeleteFolder			= 0x8003;
	static final int	kCmd_EditBookmark			= 0x8004;
	static final int	kCmd_DeleteBookmark			= 0x8005;

	//////////////////////////////////////////
	// Browser Window Menu
	//////////////////////////////////////////

	static final int	kCmd_Forward				= 0x8006;
	static final int	kCmd_Home					= 0x8007;
	static final int	kCmd_History				= 0x8008;
	static final int	kCmd_PasteURL				= 0x8009;
	static final int	kCmd_DisplayFindWindow		= 0x800A;
	static final int	kCmd_FindPrev				= 0x800B;
	static final int	kCmd_FindNext				= 0x800C;
	static final int	kCmd_NewWindow				= 0x800D;
	static final int	kCmd_PageInfo				= 0x800E;
	static final int	kCmd_ViewCharacterEncodingMenu	= 0x800F;
	static final int	kCmd_SubmitBugReport		= 0x8010;
	static final int	kCmd_ReportBug				= 0x8011;
	static final int	kCmd_ViewBookmarks			= 0x8012;
	static final int	kCmd_OpenURL				= 0x8013;
	static final int	kCmd_Refresh				= 0x8014;
	static final int	kCmd_StopLoading			= 0x8015;
	static final int	kCmd_Settings				= 0x8016;
	static final int	kCmd_DebugCache				= 0x8017;

	//////////////////////////////////////////
	// Misc
	//////////////////////////////////////////

	static final int	kCmd_ClearHistory			= 0x8018;
	/**
	 * Unlike its neighbours this name does not use the kCmd_ prefix, yet it sits in the same
	 * numeric range.
	 */
	static final int	CMD_DONE					= 0x8019;

	//////////////////////////////////////////
	// other added commands
	//////////////////////////////////////////

	static final int 	kCmd_Cancel					= 0x801A;

	static final int	kCmd_CharacterEncoding			= 0x801B;

	/**
	 * The Commit codes follow the matching Add and Edit codes that open a dialog, and confirm it.
	 */
	static final int	kCmd_AddBookmarkCommit			= 0x801C;
	static final int	kCmd_EditBookmarkCommit			= 0x801D;
	static final int	kCmd_EditTextContentChanged		= 0x801E;
	static final int	kCmd_AddFolderCommit			= 0x801F;
	static final int	kCmd_EditFolderCommit			= 0x8020;

	static final int	kCmd_MakeHomeURL			= 0x8021;
	static final int	kCmd_ClearCache				= 0x8022;
	static final int	kCmd_ClearCookies			= 0x8023;

	static final int	kCmd_SubmitIncompleteFormNow		= 0x8024;
	static final int	kCmd_RefreshPageSaveFormData		= 0x8025;

	static final int 	kCmd_SSLCertificate_Done			= 0x8026;
	static final int 	kCmd_Authentication_Cancel			= 0x8027;
	static final int 	kCmd_Authentication_Login			= 0x8028;

	/**
	 * Event code for the OK button of a script dialog, named without the kCmd_ prefix.
	 */
	static final int	JSSCRIPT_DIALOG_OK_EVENT			= 0x8029;

	static final int 	kCmd_SetWindow						= 0x802A;

	static final int	kCmd_FollowLinkInNewWindow	 		= 0x802B ;
	static final int	kCmd_OpenURL_PrefillChar			= 0x802C ;
	static final int	kCmd_GotoURL							= 0x802D ;
	static final int	kCmd_CopyLink						= 0x802E ;
	static final int	kCmd_FindNextFromTop				= 0x802F ;

	static final int 	kCmd_FollowLink						= 0x8030 ;
	static final int 	kCmd_ParseTest						= 0x8031 ;

	static final int	kCmd_StreamLoaded					= 0x8032 ;
	static final int	kCmd_DownLoadFinished				= 0x8033 ;
	static final int	kCmd_ShowAuthenticationPrompt		= 0x8034 ;
	static final int	kCmd_ShowSSLCertificatePrompt	 	= 0x8035 ;
	static final int	kCmd_UpdateProgress					= 0x8036 ;

	static final int	kCmd_Draw							= 0x8037 ;
	static final int	kCmd_InitialPageParsed				= 0x8038 ;
	static final int	kCmd_PageLoaded						= 0x8039 ;
	static final int	kCmd_InitialPageLoaded				= 0x803A ;

	static final int	kCmd_SubmitIncompleteForm			= 0x803B ;
	static final int 	kCmd_SubmitForm						= 0x803C ;

	/**
	 * kCmd_BackList_GotoIndex here and kCmd_Backlist_GotoIndex further down differ only in letter
	 * case and have different values, so a handler must use the exact one posted.
	 */
	static final int 	kCmd_BackList_GotoIndex				= 0x803D ;

	static final int 	kCmd_RecentPages					= 0x803E ;

	static final int	kCmd_SetPageLoadError				= 0x803F ;
	static final int	kCmd_SetParserError					= 0x8040 ;

	/**
	 * Back has its own code after the page-load codes, separate from kCmd_Forward.
	 */
	static final int  kCmd_Back = 0x8041 ;

	static final int kCmd_CancelPageLoadNotification = 0x8042 ;

	static final int kCmd_GotoPageTarget = 0x8043 ;

	static final int kCmd_Backlist_GotoIndex = 0x8044 ;
	static final int kCmd_RestoreBackURLPageOffset = 0x8045 ;

	static final int kCmd_PreviewAudio = 0x8046 ;
	static final int kCmd_InstallAudio = 0x8047 ;

	static final int kCmd_FindPrevFromTop = 0x8048 ;

	/**
	 * Codes from here on skip values, so the next free number is not simply the last plus one.
	 */
	static final int kCmd_OutOfMemoryError				= 0x8062 ;
	static final int kCmd_InputFilePicker				= 0x8063 ;
	static final int kCmd_PhotoPicked					= 0x8065 ;
	static final int kCmd_ShowAudioInstallWindow		= 0x8067 ;

	/**
	 * These two carry the RingToneInstaller as the event argument when BrowserSound posts them.
	 */
	static final int kCmd_Content_Install_Succeeded		= 0x806B ;
	static final int kCmd_Content_Install_Failed		= 0x806C ;
	static final int kCmd_HideAudioInstallWindow		= 0x806D ;

	static final int kCmd_FollowLinkFromEvent		     = 0x806E ;   

}
