/*
 * Declares integer resource IDs for the notes app as interface constants: bitmaps, strings, alert
 * texts, menus, menu items and layout views. Classes that implement the interface can use the
 * names directly instead of raw numbers.
 */
package apps.notes;

public interface Resources {
	// Bitmaps
	public static final int kGrayCornerOpen = 3;
	public static final int kGrayCornerClosed = 4;
	public static final int kFoldUnderGray = 5;
	public static final int kFoldUnderWhite = 6;
	public static final int kWhiteCornerOpen = 1;
	public static final int kWhiteCornerClosed = 2;

	// Metas
	public static final int kRsrc_DefaultTitle = 7;
	public static final int kRsrc_NoNotes = 8;
	public static final int kRsrc_TrashIsEmpty = 9;
	public static final int kRsrc_NoteMailSubject = 10;
	public static final int kRsrc_TrashTitle = 11;

	// i18n
	public static final int kRsrc_SingularNoteTotal = 14;
	public static final int kRsrc_PluralNotesTotal = 15;
	public static final int kRsrc_ExceededLimitMessage = 16;
	public static final int kRsrc_ReachedLimitMessage = 17;
	public static final int kRsrc_NoteLimitDiscardMessage = 18;
	public static final int kRsrc_NoteLimitEmptyTrashMessage = 19;
	public static final int kRsrc_NoteLimitAlert = 20;
	public static final int kRsrc_EmptyTrashAlert = 21;

	// Menus
	public static final int kRsrc_MainMenu = 24;
	public static final int kRsrc_TrashMenu = 25;

	// Menu items
	public static final int kID_EmptyTrashButton = 1;
	public static final int kID_SortAlphaAZItem = 1;
	public static final int kID_SortAlphaZAItem = 2;
	public static final int kID_SortModificationNewerTop = 3;
	public static final int kID_SortModificationNewerBottom = 4;
	public static final int kID_SortCreationNewerTop = 5;
	public static final int kID_SortCreationNewerBottom = 6;
	public static final int kID_NewNoteItem = 1;
	public static final int kID_DiscardItem = 2;
	public static final int kID_MainCloseAllItem = 3;
	public static final int kID_MainOpenAllItem = 4;
	public static final int kID_MainSortSubMenu = 5;
	public static final int kID_MainMailNoteItem = 6;
	public static final int kID_RetrieveNoteItem = 1;
	public static final int kID_TrashCloseAllItem = 2;
	public static final int kID_TrashOpenAllItem = 3;
	public static final int kID_TrashSortSubMenu = 4;
	public static final int kID_EmptyTrashItem = 5;

	// Layouts
	public static final int ID_SPLASH_BACKGROUND = 1;
	public static final int ID_NUM_WRITTEN = 3;
	public static final int ID_NOTES_VIEW = 4;

}
