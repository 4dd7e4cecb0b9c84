/*
 * Event time editor that shows a start as a date editor, a date picker and a time editor, plus a
 * duration as hours and minutes. SetDateAndDuration splits a duration in seconds across the two
 * number editors, and GetDuration joins them back. GetDate merges the date editor's day with the
 * time editor's time. Start date changes keep the picker and the editor in step and tell the event
 * edit window to update its repeat date.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.NumberEditor;

public class StartDateAndDurationEditor extends DateAndDurationEditor implements
    CalendarEvents, Resources
{
    DateTimeEditor  mStartDateEditor;
    DatePicker      mStartDatePicker;
    DateTimeEditor  mStartTimeEditor;

    NumberEditor    mDurationHoursEditor;
    NumberEditor    mDurationMinutesEditor;

    /////////////////////////////////////////////////////////////////////////////

    public void onDecoded ()
    {
        mStartDateEditor = (DateTimeEditor) getDescendantWithID( kV_StartDateAndDurationEditor_StartDateEditor );
        setDateEditorLimits( mStartDateEditor );

        mStartDatePicker = (DatePicker) getDescendantWithID( kV_StartDateAndDurationEditor_StartDatePicker );

        mStartTimeEditor = (DateTimeEditor) getDescendantWithID( kV_StartDateAndDurationEditor_StartTimeEditor );
        setDateEditorLimits( mStartTimeEditor );

        mDurationHoursEditor = (NumberEditor) getDescendantWithID( kV_StartDateAndDurationEditor_DurationHoursEditor );
        mDurationMinutesEditor = (NumberEditor) getDescendantWithID( kV_StartDateAndDurationEditor_DurationMinutesEditor );
        // Minutes step by 5, as in the settings window's duration editor.
        mDurationMinutesEditor.setIncrement( 5 );
    }

    /////////////////////////////////////////////////////////////////////////////

    public boolean receiveEvent (Event inEvent)
    {
        switch (inEvent.type) {
            case kEvent_StartDateAndDurationEditor_StartDateEditor:
                handleStartDateChanged();
                return true;
            case kEvent_StartDateAndDurationEditor_StartDatePicker:
                handleStartDatePickerChanged( (Date) inEvent.argument );
                return true;
        }

        return super.receiveEvent( inEvent );
    }

    final void handleStartDatePickerChanged (Date inDate)
    {
        mStartDateEditor.setDate( inDate );
        mStartDatePicker.setDate( inDate );
        // Both start date paths update the repeat date after the controls change.
        Calendar.sMe.mEventEditWindow.updateRepeatDate();
    }

    final void handleStartDateChanged ()
    {
        mStartDatePicker.setDate( mStartDateEditor.getDate() );
        Calendar.sMe.mEventEditWindow.updateRepeatDate();
    }

    /////////////////////////////////////////////////////////////////////////////

    public void SetDateAndDuration (Date inDate, int inDuration)
    {
        mStartDateEditor.setDate( inDate );
        mStartDatePicker.setDate( inDate );
        mStartTimeEditor.setDate( inDate );

        // For example 5400 seconds shows as 1 hour and 30 minutes; seconds under a minute are
        // dropped, so GetDuration returns whole minutes only.
        int hours = inDuration / 3600;
        mDurationHoursEditor.setValue( hours );

        int minutes = (inDuration % 3600) / 60;
        mDurationMinutesEditor.setValue( minutes );
    }

    public Date GetDate ()
    {
        // The day comes from the date editor and the time of day from the time editor.
        Date date = mStartDateEditor.getDate();
        int time = mStartTimeEditor.getDate().getTime();

        date.setTime( time );

        return date;
    }

    public int GetDuration ()
    {
        int hours = mDurationHoursEditor.getValue();
        int minutes = mDurationMinutesEditor.getValue();

        // Result in seconds; for example 2 hours and 15 minutes give 8100.
        return (hours * 3600) + (minutes * 60);
    }
}
