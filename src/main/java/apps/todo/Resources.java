package apps.todo;

// ID for all the todo app resources.

public interface Resources 
    {
    //bitmap resources:
    final public static int kPaperHole               = 1;
    /**
     * Value 2 is skipped, and bitmaps take 1, 3, 4 and 7 to 14, so a new bitmap needs an unused
     * value, not just the next one.
     */
    final public static int kCornerTopRight          = 3;
    final public static int kCornerBottomRight       = 4;
    final public static int kOverdueIndicator        = 7;
    final public static int kTodayIndicator          = 8;
    final public static int kNoteIcon                = 9;
    final public static int kPriorityHighestBitmap   = 10;
    final public static int kPriorityHighBitmap      = 11;
    final public static int kPriorityMediumBitmap    = 12;
    final public static int kPriorityLowBitmap       = 13;
    final public static int kPriorityLowestBitmap    = 14;
    
    //string resources
    //we simply leave gaps between our sections.
    
    //our misc strings
    final public static int kStr_DefaultTitle   = 15;
    final public static int kStr_AllTitle   = 16;
    final public static int kStr_TrashTitle = 17;
    
    /**
     * The numbering has gaps: 18, 20, 24 and 28 are unused, and 26 belongs to the edit screen, so
     * check every group before taking a value.
     */
    final public static int kStr_TaskNoTitle   = 19;
    
    //splash screen
    final public static int kStr_SplashHeading = 21;
    final public static int kStr_MoreTodosFormat = 22;
    
    final public static int kStr_DiscardCompletedSingular = 23;
    final public static int kStr_DiscardCompletedPlural = 25;
    
    //menu item names are localized
    final public static int kStr_MarkCompletedItemTitle = 27;
    final public static int kStr_EmptyTrashItemTitle = 37;
    
    /**
     * The four limit messages take 38 to 41 in a row, right after the empty-trash item title at
     * 37.
     */
    final public static int kStr_ReachedLimitMessage = 38;
    final public static int kStr_ExceededLimitMessage = 39;
    final public static int kStr_LimitDiscardMessage = 40;
    final public static int kStr_LimitEmptyTrashMessage = 41;
    
    /**
     * These three headings sit at 67 to 69, after the alerts at 65 and 66, not beside
     * kStr_SplashHeading at 21.
     */
    final public static int kStr_SplashHeadingNoneOverdue = 67;
    final public static int kStr_SplashHeadingNoneToday = 68;
    final public static int kStr_SplashHeadingNone = 69;
    
    //menu resources
    final public static int kDueMenu    = 29;
    /**
     * These kStr_ entries at 54 to 57 share one numbering with the menus and alerts around them,
     * so none may equal a menu or alert ID.
     */
    final public static int kStr_DueDateEditorLabel = 54;
    final public static int kStr_Today    = 55;
    final public static int kStr_Tomorrow = 56;
    final public static int kStr_Yesterday = 57;
    
    /**
     * The edit window's two action menus take 59 and 60, and the main window's take 63 and 64,
     * which leaves 58, 61 and 62 free.
     */
    final public static int kTodoEditWindowActionNewMenu = 59;
    final public static int kTodoEditWindowActionMenu = 60;
    
    final public static int kTodoWindowActionMenu = 63;
    final public static int kTodoWindowActionTrashMenu = 64;
    
    //alert resources
    final public static int kTodoDiscardNewTaskAlert = 32;
    /**
     * Listed after 32 but numbered 30, so alert IDs are not in order, and the highest value used
     * so far, 69, must be found by scanning every group.
     */
    final public static int kTodoDiscardEditsAlert = 30;
    final public static int kTodoEmptyTrashAlert = 65;
    final public static int kTodoLimitAlert = 66;
    
    
    //screen resources
    final public static int ID_EDIT_SCREEN = 26;
    
    //menu item ids
    final public static int kTodoSortSubmenuAtoZItem        = 1;
    /**
     * Item IDs restart at 1 and repeat the window-menu item values below, so a handler must know
     * which menu an item came from before acting on its ID.
     */
    final public static int kTodoSortSubmenuZtoAItem        = 2;
    final public static int kTodoSortSubmenuDueDateItem     = 3;
    final public static int kTodoSortSubmenuPriorityItem    = 4;
    final public static int kTodoSortSubmenuStatusItem      = 5;
    
    final public static int kTodoWindowNewTaskItem                  = 1;
    final public static int kTodoWindowActionToggleStatusItem       = 2;
    final public static int kTodoWindowActionDiscardItem            = 3;
    final public static int kTodoWindowActionDiscardCompletedItem   = 4;
    final public static int kTodoWindowActionSortSubmenuItem        = 5;
    
    /**
     * The trash menu reuses 1 to 3, so 1 means retrieve here but new task in the main window menu.
     */
    final public static int kTodoWindowActionRetrieveItem           = 1;
    final public static int kTodoWindowActionTrashSortSubmenuItem   = 2;
    final public static int kTodoWindowActionEmptyTrashItem         = 3;
    
    //button item ids
    final public static int kTodoEmptyTrashButton = 1;
  
    //component resources
    final public static int ID_SPLASH_IMAGE = 1;
    final public static int ID_HEADING_STRING = 3;
    final public static int ID_TODO_VIEW = 4;
   
    /**
     * The edit screen's components use 2 to 11, and 3 repeats ID_HEADING_STRING's value, so each
     * list is distinct only within its own view.
     */
    final public static int ID_EDIT_BASE_VIEW = 12;
    final public static int ID_TITLE_FIELD = 2;
    final public static int ID_COMPLETED_CHECKBOX = 3;
    final public static int ID_DUE_POPUP = 6;
    final public static int ID_OVERDUE_TEXT = 7;
    final public static int ID_OVERDUE_IMAGE = 8;
    final public static int ID_PRIORITY_POPUP = 10;
    final public static int ID_NOTES_LABEL = 11;
    }
