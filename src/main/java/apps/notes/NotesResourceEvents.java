/*
 * Command and event codes used by the notes app's menus and window. The first five run from 0x8000
 * to 0x8004, and the rest start at 0x8005 plus 6.
 */
package apps.notes;

public interface NotesResourceEvents {
	int	kCmd_EmptyTrashAndCreateNew		= 0x8000;
	int	kCmd_EmptyTrashConfirmed		= 0x8001;
	int	kCmd_ShowCategory				= 0x8002;
	int	kCmd_ShowTrash					= 0x8003;
	int	kCmd_MailNoteItem				= 0x8004;
	/**
	 * 0x8005 plus 6 is 0x800B, so this sequence runs from 0x800B up to 0x8016 for
	 * kEvent_SortCreationNewerBottom.
	 */
	int	kCmd_NewNote					= 0x8005 + 6;
	int	kCmd_Retrieve					= 0x8005 + 7;
	int	kCmd_Discard					= 0x8005 + 8;
	int	kCmd_CloseAll					= 0x8005 + 9;
	int	kCmd_OpenAll					= 0x8005 + 10;
	int	kCmd_EmptyTrash					= 0x8005 + 11;
	int kEvent_SortAlphaAZ				= 0x8005 + 12;
	int kEvent_SortAlphaZA				= 0x8005 + 13;
	int kEvent_SortModificationNewerTop	= 0x8005 + 14;
	int kEvent_SortModificationNewerBottom = 0x8005 + 15;
	int kEvent_SortCreationNewerTop		= 0x8005 + 16;
	int kEvent_SortCreationNewerBottom	= 0x8005 + 17;
}
