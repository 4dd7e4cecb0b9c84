/*
 * Event time editor that shows a start and an end, each as a date editor, a date picker and a time
 * editor, and keeps the end from going below the start. SetDateAndDuration fills both sides from a
 * start and a length in seconds. GetDate and GetDuration read them back by merging each side's
 * date with its time editor's time. Each change to the start moves the end's lower bound and, when
 * the end equals the start, pushes the end out by the default duration from Settings. Start
 * changes also tell the event edit window to update its repeat date.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;

public class StartAndEndDateEditor extends DateAndDurationEditor implements
    CalendarEvents, Resources
{
    /**
     * Set by SetDateAndDuration; the getters read the editors, not these fields.
     */
    Date mStartDate;
    Date mEndDate;

    DateTimeEditor  mStartDateEditor;
    DatePicker      mStartDatePicker;

    DateTimeEditor  mStartTimeEditor;
    DateTimeEditor  mEndDateEditor;

    DatePicker      mEndDatePicker;
    DateTimeEditor  mEndTimeEditor;

    /////////////////////////////////////////////////////////////////////////////

    public void onDecoded ()
    {
        mStartDateEditor = (DateTimeEditor) getDescendantWithID( kV_StartAndEndDateEditor_StartDateEditor );
        setDateEditorLimits( mStartDateEditor );

        mStartDatePicker = (DatePicker) getDescendantWithID( kV_StartAndEndDateEditor_StartDatePicker );

        mStartTimeEditor = (DateTimeEditor) getDescendantWithID( kV_StartAndEndDateEditor_StartTimeEditor );
        setDateEditorLimits( mStartTimeEditor );

        mEndDateEditor = (DateTimeEditor) getDescendantWithID( kV_StartAndEndDateEditor_EndDateEditor );
        setDateEditorLimits( mEndDateEditor );

        mEndDatePicker = (DatePicker) getDescendantWithID( kV_StartAndEndDateEditor_EndDatePicker );

        mEndTimeEditor = (DateTimeEditor) getDescendantWithID( kV_StartAndEndDateEditor_EndTimeEditor );
        setDateEditorLimits( mEndTimeEditor );
    }

    /////////////////////////////////////////////////////////////////////////////

    public void SetDateAndDuration (Date inDate, int inDuration)
    {
        Date date = new Date( inDate );
        mStartDate = date;

        mStartDateEditor.setDate( date );
        mStartDatePicker.setDate( date );
        mStartTimeEditor.setDate( date );

        // The end gets its own Date object, so adding the duration to it leaves the start
        // unchanged.
        date = new Date( date );

        date.addSeconds( inDuration );

        mEndDate = date;

        mEndDateEditor.setDate( date );
        mEndDatePicker.setDate( date );
        mEndTimeEditor.setDate( date );

        // Applies the end's lower bound from the new start; with a duration of 0 the end equals
        // the start, so the default duration is added.
        handleStartTimeChanged();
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
        Date startDate = mStartDateEditor.getDate();
        int startTime = mStartTimeEditor.getDate().getTime();

        Date endDate = mEndDateEditor.getDate();
        int endTime = mEndTimeEditor.getDate().getTime();

        startDate.setTime( startTime );
        endDate.setTime( endTime );

        // End minus start, both in local time, each merged from its date and time editors.
        int duration = endDate.getDangerTimeLocal() - startDate.getDangerTimeLocal();

        return duration;
    }

    /////////////////////////////////////////////////////////////////////////////

    public boolean receiveEvent (Event inEvent)
    {
        switch (inEvent.type) {
            case kEvent_StartAndEndDateEditor_StartTimeEditor:
                // The picker is synced to the start editor before the end bound is recomputed from
                // it.
                mStartDatePicker.setDate( mStartDateEditor.getDate() );
                handleStartTimeChanged();
                Calendar.sMe.mEventEditWindow.updateRepeatDate();
                return true;
            case kEvent_StartAndEndDateEditor_EndTimeEditor:
                handleEndTimeChanged();
                return true;
            case kEvent_StartAndEndDateEditor_StartDatePicker:
                handleStartDatePickerChanged( (Date) inEvent.argument );
                Calendar.sMe.mEventEditWindow.updateRepeatDate();
                return true;
            case kEvent_StartAndEndDateEditor_EndDatePicker:
                handleEndDatePickerChanged( (Date) inEvent.argument );
                return true;
        }

        return super.receiveEvent( inEvent );
    }

    final void handleStartDatePickerChanged (Date inDate)
    {
        mStartDateEditor.setDate( inDate );
        mStartDatePicker.setDate( inDate );

        handleStartTimeChanged();
    }

    final void handleEndDatePickerChanged (Date inDate)
    {
        mEndDateEditor.setDate( inDate );
        mEndDatePicker.setDate( inDate );
    }

    /**
     * Replaces only the year, day and month of the current start, keeping its time of day.
     */
    final void UpdateDateDisplay (Date inDate)
    {
        Date date = mStartDateEditor.getDate();

        date.setYear( inDate.getYear() );
        date.setDay( inDate.getDay() );
        date.setMonth( inDate.getMonth() );

        mStartDateEditor.setDate( date );
        mStartDatePicker.setDate( date );

        handleStartTimeChanged();

    }

    void handleStartTimeChanged ()
    {
        Date startDate = mStartDateEditor.getDate();

        // Sets the start as the lower bound of all three end controls.
        mEndDateEditor.min( startDate );
        mEndDatePicker.min( startDate );
        mEndTimeEditor.min( startDate );

        // end equals start: push the end out by the default duration
        if (startDate.equals( mEndDateEditor.getDate() )) {
            // For example, a start and end both at 9:00 with a default duration of 3600 move the
            // end to 10:00.
            startDate.addSeconds( Settings.GetDefaultDuration() );

            mEndDateEditor.setDate( startDate );
            mEndTimeEditor.setDate( startDate );
        }

        // Runs in both cases, so the end picker always follows the end editor.
        mEndDatePicker.setDate( mEndDateEditor.getDate() );
    }

    void handleEndTimeChanged ()
    {
        mEndDatePicker.setDate( mEndDateEditor.getDate() );
    }
}
