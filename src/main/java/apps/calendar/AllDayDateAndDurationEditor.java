package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.NumberEditor;

/**
 * Edits the start date and the duration in days of an "all-day" event.
 */
public class AllDayDateAndDurationEditor extends DateAndDurationEditor implements CalendarEvents, Resources
{
	DateTimeEditor mStartDateEditor;
    DatePicker mStartDatePicker;
    DateTimeEditor mStartTimeEditor;
    NumberEditor mDurationEditor;

	public void onDecoded()
	{
		// The views are found by their layout IDs, and the editor's date limits are set as soon as
		// it is decoded.
		mStartDateEditor = (DateTimeEditor)getDescendantWithID(26);
		setDateEditorLimits(mStartDateEditor);
		mStartDatePicker = (DatePicker)getDescendantWithID(27);
		mDurationEditor = (NumberEditor)getDescendantWithID(29);
	}
	
	public boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
		case kEvent_StartDateChanged:
			
			mStartDatePicker.setDate(mStartDateEditor.getDate());
			Calendar.sMe.mEventEditWindow.updateRepeatDate();
			return true;

		case kEvent_StartDatePickerChanged:
			handleStartDatePickerChanged((Date)inEvent.argument);
			Calendar.sMe.mEventEditWindow.updateRepeatDate();
			return true;
		}
		
		return super.receiveEvent(inEvent);
	}
	
	// handle a choice in a date pickers
	//
	final void handleStartDatePickerChanged(Date inDate)
	{
		mStartDateEditor.setDate(inDate);
		mStartDatePicker.setDate(inDate);
	}

	public void SetDateAndDuration(Date inDate, int inDuration)
	{
		// the editor and the picker both get a copy of the incoming date;
		// the duration is shown in whole days
		Date d;
		// Copied so that the caller's date is not shared with the views.
		d = new Date(inDate);
		mStartDateEditor.setDate(d);
		mStartDatePicker.setDate(d);
		
		// Turns seconds into days; as GetDuration stores days * 86400 - 1, e.g. 86399 gives 0 + 1
		// = 1 day.
		mDurationEditor.setValue(inDuration / 86400 + 1);
	}
	
	// the start date at midnight
	public Date GetDate()
	{
		Date startDate = mStartDateEditor.getDate();
		// Sets the time of day to 0 so that an all-day event starts at midnight.
		startDate.setTime(0);
		return startDate;
	}

	// the duration in seconds, ending one second before the following midnight
	public int GetDuration()
	{
		// e.g. 2 days gives 172799 s, which ends one second before the third midnight.
		return mDurationEditor.getValue() * 86400 - 1;
	}
}
