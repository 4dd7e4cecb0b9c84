/*
 * Holds the int constants the calendar app uses to look up its menus, screens, strings, alerts and
 * child controls. Classes take them in by implementing the interface, as RepeatView does, so they
 * can be named without a qualifier. Every field is a compile-time constant, so its value is copied
 * into each class that uses it, and a change reaches that class only when it is rebuilt. The kV_
 * names at the end are aliases whose values come from the kID_ and menu item constants above them.
 */
package apps.calendar;

/**
 * Interface fields are implicitly public, static and final, so the modifiers written on each line
 * change nothing.
 */
public interface Resources
{
    static final int kDayIcon                               = 1;
    static final int kFmt_UpcomingItemDate                  = 58;
    static final int kID_AlertEventLimit                    = 130;
    static final int kID_AlertEventReminder                 = 206;
    static final int kID_AlertPermanentlyDiscardAll         = 203;
    static final int kID_AlertPermanentlyDiscardOld         = 204;
    static final int kID_AlertWarnEmptyTrash                = 53;
    static final int kID_EditEventMenu                      = 208;
    static final int kID_MainCalendarMenu                   = 211;
    static final int kID_NewEventMenu                       = 207;
    static final int kID_TrashMenu                          = 212;
    /**
     * RepeatView reloads its repeat popup from this menu resource on every SetRepeater call after
     * the first, before it adds the date-dependent items.
     */
    static final int kMenu_Repeat                           = 182;
    static final int kScreenCalendarWindow                  = 61;
    static final int kScreen_EventDetail                    = 186;
    static final int kScreen_Settings                       = 205;
    static final int kStr_AllDayEventLabel                  = 66;
    static final int kStr_AllDayHeading                     = 8;
    static final int kStr_ChangeVerb                        = 140;
    static final int kStr_DateRange                         = 34;
    static final int kStr_DayViewHeader                     = 199;
    static final int kStr_DayViewTitle                      = 215;
    static final int kStr_DefaultTitle                      = 5;
    static final int kStr_DiscardVerb                       = 116;
    static final int kStr_EditEventTitle                    = 54;
    static final int kStr_EmptyTrash                        = 46;
    static final int kStr_EntireSeries                      = 57;
    static final int kStr_EventDetailTitle                  = 149;
    static final int kStr_EventNoTitle                      = 6;
    static final int kStr_ExceededLimitMessage              = 71;
    static final int kStr_GotoLabel                         = 44;
    static final int kStr_ItemTitleToday                    = 59;
    static final int kStr_ItemTitleTomorrow                 = 60;
    static final int kStr_JustThisEvent                     = 55;
    /**
     * RepeatView fills both slots of kStr_RepeatPopupItem7 with this string once the week-of-month
     * count reaches 5. It differs from kStr_last (89) only in case, so the two are easy to swap by
     * mistake.
     */
    static final int kStr_Last                              = 90;
    static final int kStr_LimitDiscardMessage               = 72;
    static final int kStr_LimitEmptyTrashMessage            = 73;
    static final int kStr_MonthViewTitle                    = 214;
    static final int kStr_MoreEvents                        = 7;
    static final int kStr_MoveVerb                          = 129;
    static final int kStr_NextDay                           = 27;
    static final int kStr_NextMonth                         = 29;
    static final int kStr_NextWeek                          = 25;
    static final int kStr_NextYear                          = 31;
    static final int kStr_NoEvents                          = 10;
    static final int kStr_NoUpcomingToday                   = 63;
    static final int kStr_NumUpcomingEvents                 = 65;
    static final int kStr_PreviousDay                       = 28;
    static final int kStr_PreviousMonth                     = 30;
    static final int kStr_PreviousWeek                      = 26;
    static final int kStr_PreviousYear                      = 32;
    static final int kStr_ReachedLimitMessage               = 70;
    static final int kStr_RemindAlertOK                     = 145;
    static final int kStr_RemindAlertSnooze                 = 146;
    static final int kStr_RemindDayFormat                   = 138;
    static final int kStr_RemindDaysFormat                  = 139;
    static final int kStr_RemindHourFormat                  = 136;
    static final int kStr_RemindHoursFormat                 = 137;
    static final int kStr_RemindMinuteFormat                = 134;
    static final int kStr_RemindMinutesFormat               = 135;
    static final int kStr_RepeatEveryDay                    = 77;
    static final int kStr_RepeatEveryMonthOnDate            = 82;
    static final int kStr_RepeatEveryMonthOnOrdinalWeekday  = 84;
    static final int kStr_RepeatEveryNDays                  = 78;
    static final int kStr_RepeatEveryNMonthsOnDate          = 83;
    static final int kStr_RepeatEveryNMonthsOnOrdinalWeekday = 85;
    static final int kStr_RepeatEveryNWeeksOn               = 80;
    static final int kStr_RepeatEveryNYears                 = 87;
    static final int kStr_RepeatEveryWeekOn                 = 79;
    static final int kStr_RepeatEveryWeekday                = 81;
    static final int kStr_RepeatEveryYear                   = 86;
    /**
     * RepeatView formats this with the ordinal day of the month and then the plain day number.
     */
    static final int kStr_RepeatPopupItem6                  = 109;
    /**
     * Formatted with three arguments in order: the ordinal or last-week string, the start date's
     * day name, and the number or last-week string.
     */
    static final int kStr_RepeatPopupItem7                  = 110;
    /**
     * Formatted with the month name first, then the ordinal day and the plain day number.
     */
    static final int kStr_RepeatPopupItem8                  = 111;
    /**
     * Read as a plain string for the item that opens RepeatMoreWindow.
     */
    static final int kStr_RepeatPopupItem9                  = 112;
    /**
     * Takes three short day names, entries 1, 3 and 5 of LocaleUtils.getShortDays().
     * kStr_RepeatPopupTuTh takes entries 2 and 4.
     */
    static final int kStr_RepeatPopupMWF                    = 107;
    /**
     * RepeatView puts these seven into an array in this order and indexes it with a day number
     * counted from Sunday, so Weekday0 is read for day number 0. Their values run 100 to 106
     * without gaps.
     */
    static final int kStr_RepeatPopupPluralizedWeekday0     = 100;
    static final int kStr_RepeatPopupPluralizedWeekday1     = 101;
    static final int kStr_RepeatPopupPluralizedWeekday2     = 102;
    static final int kStr_RepeatPopupPluralizedWeekday3     = 103;
    static final int kStr_RepeatPopupPluralizedWeekday4     = 104;
    static final int kStr_RepeatPopupPluralizedWeekday5     = 105;
    static final int kStr_RepeatPopupPluralizedWeekday6     = 106;
    static final int kStr_RepeatPopupTuTh                   = 108;
    /**
     * RepeatView adds this item only when the start date falls in its five-day weekday range.
     */
    static final int kStr_RepeatPopupWeekdays               = 99;
    static final int kStr_RepeatUntil                       = 88;
    static final int kStr_SeriesOnward                      = 56;
    static final int kStr_TimeRange                         = 156;
    static final int kStr_Today                             = 132;
    static final int kStr_Tomorrow                          = 133;
    static final int kStr_TrashEmptyMessage                 = 68;
    static final int kStr_TrashViewTitle                    = 148;
    static final int kStr_UpcomingHeading                   = 9;
    static final int kStr_UpcomingTodayTitle                = 48;
    static final int kStr_WeekViewHeader                    = 209;
    static final int kStr_WeekViewTitle                     = 47;
    static final int kStr_YearViewMonthNames                = 213;
    static final int kStr_last                              = 89;
    /**
     * Several values repeat among these ID_ constants: 4 three times, and 2 and 3 twice each. So a
     * number can only pick out one control within the layout it is looked up in.
     */
    static final int ID_SPLASH_IMAGE = 1;
    static final int ID_STATUS_TEXT = 3;
    static final int ID_EVENTS_VIEW = 4;
    static final int ID_REPEAT_MODE_POPUP = 2;
    static final int ID_REPEAT_FIXED_CONTAINER = 6;
    static final int ID_INTERVAL_EDITOR = 4;
    static final int ID_INTERVAL_POPUP = 5;
    static final int ID_REPEAT_SPECIFIC_CONTAINER = 9;
    static final int ID_EVERY_SPECIFIC_POPUP = 8;
    static final int ID_CHANGE_ALL_BUTTON = 2;
    static final int ID_CHANGE_THIS_BUTTON = 3;
    static final int ID_CHANGE_FUTURE_BUTTON = 4;
    
    /**
     * Six view numbers running 1 to 6 in order.
     */
    static final int kCalendarView_Upcoming = 1;
    static final int kCalendarView_Day = 2;
    static final int kCalendarView_Week = 3;
    static final int kCalendarView_Month = 4;
    static final int kCalendarView_Year = 5;
    static final int kCalendarView_Trash = 6;
    
    /**
     * Each container ID here is numbered above the IDs of the controls listed under it. For
     * example, kID_StartEndContainer is 15 and its members run 8 to 14.
     */
    static final int kID_EventIconPicker = 1;
    static final int kID_EventTitleField = 2;
    static final int kID_EventLocationField = 3;
    static final int kID_EventTimeEditorPopup = 6;
    static final int kID_StartEndContainer = 15;
    static final int kID_StartDate1 = 8;
    static final int kID_StartDatePicker1 = 9;
    static final int kID_StartTime1 = 10;
    static final int kID_EndDate = 12;
    static final int kID_EndDatePicker = 13;
    static final int kID_EndTime = 14;
    static final int kID_StartDurationContainer = 24;
    static final int kID_StartDate2 = 17;
    static final int kID_StartDatePicker2 = 18;
    static final int kID_StartTime2 = 19;
    static final int kID_DurationHoursEditor = 21;
    static final int kID_DurationMinutesEditor = 23;
    static final int kID_AllDayContainer = 30;
    static final int kID_StartDate3 = 26;
    static final int kID_StartDatePicker3 = 27;
    static final int kID_AllDayDurationEditor = 29;
    /**
     * The repeat group box (39) and container (38) are numbered above the four repeat controls,
     * which run 33 to 37.
     */
    static final int kID_RepeatGroupBox = 39;
    static final int kID_RepeatContainer = 38;
    /**
     * RepeatView fetches this with getDescendantWithID and casts it to PopupMenu, so the layout's
     * control with this ID has to be a popup menu.
     */
    static final int kID_RepeatPopup = 33;
    /**
     * Cast to GroupBox. RepeatView reads its value as 0 for repeat forever and nonzero for repeat
     * until a date.
     */
    static final int kID_RepeatUntilGroupBox = 37;
    /**
     * Cast to DateTimeEditor. Its minimum is the event's start date, and it sends kEvent_SetDate
     * when changed.
     */
    static final int kID_RepeatUntilDateEditor = 35;
    /**
     * Cast to DatePicker. It shares the editor's minimum date and reports a picked date with event
     * 161.
     */
    static final int kID_RepeatUntilDatePicker = 36;
    static final int kID_ReminderGroupBox = 45;
    static final int kID_ReminderContainer = 44;
    static final int kID_RemindNumberEditor = 42;
    static final int kID_RemindPopup = 43;
    static final int kID_NotesField = 48;
    static final int kID_EventDetailBaseView = 49;
    
    /**
     * The settings view is 20, above the control IDs listed under it, which run 1 to 19.
     */
    static final int kID_SettingsView = 20;
    static final int kID_SettingsReminderRingtonePicker = 1;
    static final int kID_SettingsCreateEventsPopup = 3;
    static final int kID_DefaultDurationHoursEditor = 6;
    static final int kID_DefaultDurationMinutesEditor = 8;
    static final int kID_SettingsDefaultReminderNumber = 10;
    static final int kID_SettingsDefaultReminderPopup =  11;
    static final int kID_SettingsOldEventValue = 14;
    static final int kID_SettingsButton_DiscardOldEvents = 16;
    static final int kID_SettingsTotalEventsValue = 18;
    static final int kID_SettingsButton_DiscardAllEvents = 19;
    
    // menu items for kID_MainCalendarMenu
    
    static final int kID_UpcomingViewMenuItem = 1;
    /**
     * These five, together with kID_UpcomingViewMenuItem, number the entries 1 to 6 in the same
     * order as the kCalendarView_ values.
     */
    static final int kID_DayViewMenuItem =  2;
    static final int kID_WeekViewMenuItem = 3;
    static final int kID_MnthViewMenuItem = 4;
    static final int kID_YearViewMenuItem = 5;
    static final int kID_TrashViewMenuItem = 6;
    
    /**
     * A second run of item numbers starting again at 1. These values overlap the view menu items
     * above, so a number means something only with the menu it came from.
     */
    static final int kID_NewEventMenuItem = 1;
    static final int kID_DiscardEventMenuItem = 2;
    static final int kID_AfterDiscardMenuDivider = 3;
    static final int kID_ShowTodayMenuItem = 4;
    static final int kID_MainViewSubmenuItem = 5;
    static final int kID_AfterViewMenuDivider = 6;
    static final int kID_GoNextMenuItem = 7;
    static final int kID_GoPreviousMenuItem = 8;
    static final int kID_SettingsMenuItem = 9;
    
    static final int kID_ViewEventButton = 1;
    
    /**
     * Another numbering that starts at 1. It shares values with the other menu item groups.
     */
    static final int kID_RetrieveEventMenuItem = 1;
    static final int kID_EmptyTrashMenuItem = 2;
    static final int kID_TrashViewSubmenuItem = 3;
    
    /**
     * Item numbers for the settings create-events popup. The kV_Settings_CreateEvents_ aliases
     * below take these values.
     */
    static final int kSettingsCreateEventMenuDurationItem = 1;
    static final int kSettingsCreateEventMenuEndTimeItem = 2;
    
    /**
     * Item numbers 1 to 3 for the time editor popup.
     */
    static final int kMenuItem_StartEnd = 1;
    static final int kMenuItem_StartDuration = 2;
    static final int kMenuItem_AllDay = 3;
    
    /**
     * Item numbers 1 to 3 for the reminder units.
     */
    static final int kMenuItem_RemindMinutes  = 1;
    static final int kMenuItem_RemindHours = 2;
    static final int kMenuItem_RemindDays = 3;
    
    /**
     * The two alert IDs are consecutive, and 113 just below them is the next number down.
     */
    static final int kAlert_ConfirmDiscardNewEvent = 114;
    static final int kAlert_ConfirmDiscardEventEdits = 115;
    
    static final int ID_REPEAT_MORE_DIALOG = 113;
    static final int ID_EDIT_EVENT_DIALOG = 75;
    
    static final int kStr_NoRepeat = 76;
    
    
    /**
     * Names SettingsWindow and the date editors look up their controls and alerts by: the
     * kID_* IDs above.
     */
    static final int kV_Settings_BaseView = kID_SettingsView;
    /**
     * Each alias takes its value from the constant on its right when compiled. Renumbering the
     * kID_ constant therefore renumbers the alias too, but only in classes that are rebuilt.
     */
    static final int kV_Settings_RingTonePicker = kID_SettingsReminderRingtonePicker;
    static final int kV_Settings_CreateEventsPopup = kID_SettingsCreateEventsPopup;
    /**
     * Unlike the aliases around them, these two hold menu item numbers (1 and 2), not control IDs.
     */
    static final int kV_Settings_CreateEvents_Duration = kSettingsCreateEventMenuDurationItem;
    static final int kV_Settings_CreateEvents_EndTime = kSettingsCreateEventMenuEndTimeItem;
    static final int kV_Settings_DefaultDuration_Hours = kID_DefaultDurationHoursEditor;
    static final int kV_Settings_DefaultDuration_Minutes = kID_DefaultDurationMinutesEditor;
    static final int kV_Settings_DefaultReminderNumber = kID_SettingsDefaultReminderNumber;
    static final int kV_Settings_DefaultReminderUnitsPopup = kID_SettingsDefaultReminderPopup;
    static final int kV_Settings_EventStats_OldEventCount_Count = kID_SettingsOldEventValue;
    static final int kV_Settings_EventStats_OldEventCount_Text = kID_SettingsButton_DiscardOldEvents;
    static final int kV_Settings_EventStats_TotalCount_Count = kID_SettingsTotalEventsValue;
    static final int kV_Settings_EventStats_TotalCount_Text = kID_SettingsButton_DiscardAllEvents;
    /**
     * The start-and-end aliases map to the kID_ group numbered 8 to 14, and the start-and-duration
     * aliases map to the group numbered 17 to 23.
     */
    static final int kV_StartAndEndDateEditor_StartDateEditor = kID_StartDate1;
    static final int kV_StartAndEndDateEditor_StartDatePicker = kID_StartDatePicker1;
    static final int kV_StartAndEndDateEditor_StartTimeEditor = kID_StartTime1;
    static final int kV_StartAndEndDateEditor_EndDateEditor = kID_EndDate;
    static final int kV_StartAndEndDateEditor_EndDatePicker = kID_EndDatePicker;
    static final int kV_StartAndEndDateEditor_EndTimeEditor = kID_EndTime;
    static final int kV_StartDateAndDurationEditor_StartDateEditor = kID_StartDate2;
    static final int kV_StartDateAndDurationEditor_StartDatePicker = kID_StartDatePicker2;
    static final int kV_StartDateAndDurationEditor_StartTimeEditor = kID_StartTime2;
    static final int kV_StartDateAndDurationEditor_DurationHoursEditor = kID_DurationHoursEditor;
    static final int kV_StartDateAndDurationEditor_DurationMinutesEditor = kID_DurationMinutesEditor;
    /**
     * Alert aliases: 204 and 203 are the same values as kID_AlertPermanentlyDiscardOld and
     * kID_AlertPermanentlyDiscardAll.
     */
    static final int kAlert_DiscardOldEvents = kID_AlertPermanentlyDiscardOld;
    static final int kAlert_DiscardAllEvents = kID_AlertPermanentlyDiscardAll;
}
