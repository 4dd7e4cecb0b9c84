/*
 * Holds the codes the calendar's classes pass as Event types, such as new Event(target,
 * kEvent_ShowDay, 0, 30, date), plus two popup item indices. Several names are aliases that reuse
 * another constant's number, so a receiver sees them as the same event. Two names with the same
 * value cannot both be case labels in one switch, so a handler tests only one of them.
 */
package apps.calendar;

/**
 * Constants shared by the entire application
 */
public interface CalendarEvents
{
	// popup list constants
	//
	public static final int kPopupItem_Interval = 0;
	/**
	 * Popup list indices, not event types.
	 */
	public static final int kPopupItem_DayRepeat = 1;

	// common events
	//
	public static final int kEvent_NewEvent = 5;
	/**
	 * CalendarServices sends this with a new EventRecord as the argument.
	 */
	public static final int kEvent_AddEvent = 6;
	/**
	 * ActiveEventList sends this with the activated EventRecord as the argument.
	 */
	public static final int kEvent_EditEvent = 10;
	public static final int kEvent_Save = 11;
	public static final int kEvent_SaveAndContinue = 12;
	public static final int kEvent_SaveSeriesAndContinue = 13;
	public static final int kEvent_Continue = 14;
	public static final int kEvent_DuplicateEvent = 15;
	public static final int kEvent_DiscardEventRequest = 20;
	public static final int kEvent_DiscardEventConfirm = 21;
	
	// menu events
	//
	public static final int kEvent_ShowUpcoming = 30;
	/**
	 * ActiveEventList sends this with the header's Date as the argument.
	 */
	public static final int kEvent_ShowDay = 35;
	public static final int kEvent_ShowDayFocus = 36;
	public static final int kEvent_ShowWeek = 40;
	public static final int kEvent_ShowMonth = 42;
	public static final int kEvent_ShowYear = 45;
	public static final int kEvent_ShowTrash = 46;
	public static final int kEvent_GotoToday = 50;
	public static final int kEvent_GotoDate = 55;
	public static final int kEvent_ShowGotoWindow = 56;
	public static final int kEvent_EventEditWindowClosed = 57;
	public static final int kEvent_EventChanged = 60;
	public static final int kEvent_EventDiscarded = 61;
	public static final int kEvent_ShowCalendar = 70;
	public static final int kEvent_GoNext = 95;
	public static final int kEvent_GoPrevious = 100;
    /**
     * Also reachable as kEventCancelSettings.
     */
    public static final int EVENT_CANCEL = 115;
    public static final int kEvent_ChangeTimeView = 120;
	public static final int kEvent_ShowCategory = 155;

	// date pickers
    public static final int kEvent_PickDate = 161;
    /**
     * AllDayDateAndDurationEditor handles this by copying the editor's date into the picker; two
     * aliases below share its value.
     */
    public static final int kEvent_StartDateChanged = 162;
    public static final int kEvent_EndDateChanged = 163;
	/**
	 * Carries the picked Date as the argument, which AllDayDateAndDurationEditor casts and applies
	 * to both the editor and the picker.
	 */
	public static final int kEvent_StartDatePickerChanged = 164;
	public static final int kEvent_EndDatePickerChanged = 165;
    
    // IPC messages
    //
 	public static final int kEvent_RetrieveEvent = 170;
 	
 	//Trashcan events
 	//
 	public static final int kEvent_EmptyTrash           = 175;
 	public static final int kEvent_EmptyTrashAndContinue= 176;
 	public static final int kEvent_EmptyTrashConfirmed = 177;
 	
	// events
	//
	public static final int kEvent_Update = 200;

	// reminder view events
	//
	public static final int kEvent_ReminderViewEvent = 300;
	/**
	 * Shares the value 300 with kEvent_ReminderViewEvent, so a receiver cannot tell the two apart
	 * by type.
	 */
	public static final int kEvent_RepeatPopup = kEvent_ReminderViewEvent; 
	public static final int kEvent_ReminderSnooze = 305;

	// recurring events
	//
	public static final int kEvent_EveryWeek = 400;
	public static final int kEvent_EveryOtherWeek = 401;
	public static final int kEvent_EveryNthOrdinalWeek = 402;
	public static final int kEvent_EveryNthDay = 500;
	public static final int kEvent_EveryNthWeek = 501;
	public static final int kEvent_EveryNthMonthByDay = 502;
	public static final int kEvent_EveryNthMonthByDate = 503;
	public static final int kEvent_EveryNthYear = 504;

	/**
	 * Reused below as kEventSaveSettings.
	 */
	public static final int kEvent_Done = 555;
	public static final int kEvent_ShowSettings = 600;

	// discard requests
	public static final int kEvent_DiscardOldRequest = 610;
	public static final int kEvent_DiscardOldConfirm = 615;
	public static final int kEvent_DiscardAllRequest = 620;
	public static final int kEvent_DiscardAllConfirm = 625;
	
	// which occurrences of a repeating event are affected
	//
	public static final int kEvent_JustThisEvent = 10000;
	public static final int kEvent_SeriesOnward = 10001;
	public static final int kEvent_EntireSeries = 10002;
	// the names SettingsWindow and the date editors handle the events above by
	public static final int kEventSaveSettings = kEvent_Done;
	public static final int kEventCancelSettings = EVENT_CANCEL;
	public static final int kEvent_Settings_DiscardOldEvents_Text = kEvent_DiscardOldRequest;
	public static final int kEvent_Settings_DiscardOldEvents_Alert = kEvent_DiscardOldConfirm;
	public static final int kEvent_Settings_DiscardAllEvents_Text = kEvent_DiscardAllRequest;
	public static final int kEvent_Settings_DiscardAllEvents_Alert = kEvent_DiscardAllConfirm;
	/**
	 * kEvent_StartAndEndDateEditor_StartTimeEditor and
	 * kEvent_StartDateAndDurationEditor_StartDateEditor both equal 162, so they reach handlers as
	 * kEvent_StartDateChanged.
	 */
	public static final int kEvent_StartAndEndDateEditor_StartTimeEditor = kEvent_StartDateChanged;
	public static final int kEvent_StartAndEndDateEditor_EndTimeEditor = kEvent_EndDateChanged;
	public static final int kEvent_StartAndEndDateEditor_StartDatePicker = kEvent_StartDatePickerChanged;
	public static final int kEvent_StartAndEndDateEditor_EndDatePicker = kEvent_EndDatePickerChanged;
	public static final int kEvent_StartDateAndDurationEditor_StartDateEditor = kEvent_StartDateChanged;
	public static final int kEvent_StartDateAndDurationEditor_StartDatePicker = kEvent_StartDatePickerChanged;
}
