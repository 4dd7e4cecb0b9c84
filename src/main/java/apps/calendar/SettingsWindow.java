/*
 * Screen for editing the calendar settings. On show it copies Settings into the ring tone picker,
 * popups and number editors and remembers the values shown. On save it converts the controls back
 * into seconds and mode values, stores them through the Settings setters and sends an update. The
 * static mInstance points to the window only while it is shown, so static callers can refresh it
 * through Update or UpdateEventManagementViews, and those calls do nothing while it is hidden. It
 * also shows event counts and, after a confirmation alert, discards old or all events and
 * refreshes the views.
 */
package apps.calendar;

import danger.app.Application;
import danger.app.Event;
import danger.audio.RingToneObject;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.View;

public class SettingsWindow extends ScreenWindow implements
    CalendarEvents, Resources
{
    /**
     * Set in show and cleared in hide; the static methods test it for null before touching any
     * view.
     */
    static SettingsWindow   mInstance;
    Container               mBaseView;

    RingTonePicker          mRingTonePicker;

    /**
     * Values shown by the last UpdateViews; HasChanged compares the current controls against
     * these.
     */
    int mCreateEventsPopupValue;
    int mDefaultDuration;
    int mDefaultReminderNumberValue;
    int mDefaultReminderPopupValue;

    /////////////////////////////////////////////////////////////////////////////

    public void onDecoded ()
    {
        // Descendant lookups need the decoded view tree, so the references are resolved here once
        // decoding is done.
        mBaseView = (Container) getDescendantWithID( kV_Settings_BaseView );

        mRingTonePicker = (RingTonePicker) getDescendantWithID( kV_Settings_RingTonePicker );
        // restrict the picker to reminder sounds
        mRingTonePicker.setGroupFilter( 265 );

        NumberEditor ne = (NumberEditor) getDescendantWithID( kV_Settings_DefaultDuration_Minutes );
        // The minutes editor steps by 5.
        ne.setIncrement( 5 );
    }

    /////////////////////////////////////////////////////////////////////////////

    public static void Update ()
    {
        // Callable from anywhere; it does nothing unless the window is currently shown.
        if (mInstance != null) {
           mInstance.UpdateViews();
           mInstance.invalidate();
        }
    }

    void UpdateViews ()
    {
        // All three groups are refreshed on each call, and the event count group queries the
        // calendar again each time.
        UpdateReminderViews();
        UpdateTimeSettingsViews();
        UpdateEventManagementViews();
    }

    void UpdateReminderViews ()
    {
        mRingTonePicker.setRingTone( Settings.GetReminderRingTone() );
    }

    void UpdateTimeSettingsViews ()
    {
        PopupMenu popup = (PopupMenu) getDescendantWithID( kV_Settings_CreateEventsPopup );
        // Maps the stored mode to a popup index through the item ID, so the order of popup items
        // can change without touching this code.
        switch (Settings.GetEventLengthSpecifier()) {
            case Settings.kSettings_EndTime:
                mCreateEventsPopupValue = popup.indexOfItem( popup.getItemWithID( kV_Settings_CreateEvents_EndTime ) );
                break;
            case Settings.kSettings_Duration:
                mCreateEventsPopupValue = popup.indexOfItem( popup.getItemWithID( kV_Settings_CreateEvents_Duration ) );
                break;
        }

        popup.setValue( mCreateEventsPopupValue );

        mDefaultDuration = Settings.GetDefaultDuration();

        NumberEditor numEditor = (NumberEditor) getDescendantWithID( kV_Settings_DefaultDuration_Hours );
        // Duration seconds split into whole hours and remaining minutes; for example 5400 gives 1
        // hour and 30 minutes, and any seconds under a minute are dropped.
        numEditor.setValue( mDefaultDuration / 3600 );

        numEditor = (NumberEditor) getDescendantWithID( kV_Settings_DefaultDuration_Minutes );
        numEditor.setValue( (mDefaultDuration % 3600) / 60  );

        numEditor = (NumberEditor) getDescendantWithID( kV_Settings_DefaultReminderNumber );
        popup = (PopupMenu) getDescendantWithID( kV_Settings_DefaultReminderUnitsPopup );

        // pick the largest unit (days, hours, minutes) that divides the reminder time evenly
        int reminderNumber = Settings.GetDefaultReminder();
        int reminderUnitsValue;
        // For example 172800 becomes 2 with unit 2 (days), 7200 becomes 2 with unit 1 (hours), and
        // 900 becomes 15 with unit 0 (minutes); 0 divides evenly by a day, so it shows as 0 days.
        // The unit indexes match the reminderUnits array in Save.
        if ( (reminderNumber % (24 * 60 * 60)) == 0 ) {
            reminderNumber /= (24 * 60 * 60);
            reminderUnitsValue = 2;
        }
        else if ((reminderNumber % (60 * 60)) == 0 ) {
            reminderNumber /= (60 * 60);
            reminderUnitsValue = 1;
        } else {
            reminderNumber /= 60;
            reminderUnitsValue = 0;
        }

        numEditor = (NumberEditor) getDescendantWithID( kV_Settings_DefaultReminderNumber );
        popup = (PopupMenu) getDescendantWithID( kV_Settings_DefaultReminderUnitsPopup );

        numEditor.setValue( reminderNumber );
        popup.setValue( reminderUnitsValue );

        // Kept so HasChanged can detect edits made against these displayed values.
        mDefaultReminderNumberValue = reminderNumber;
        mDefaultReminderPopupValue = reminderUnitsValue;
    }

    /**
     * Static so outside code can refresh the counts; it works through mInstance rather than this.
     */
    public static void UpdateEventManagementViews ()
    {
        if (mInstance == null) return;

        Container override = mInstance.mBaseView;

        StaticText staticText;
        Button textButton;
        View viewToFocus = null;

        int currentEventCount = Calendar.getTotalEventCount();

        staticText = (StaticText) mInstance.getDescendantWithID( kV_Settings_EventStats_TotalCount_Count );
        staticText.setText( String.valueOf( currentEventCount ) );

        textButton = (Button) mInstance.getDescendantWithID( kV_Settings_EventStats_TotalCount_Text );
        // The button beside each count is enabled only when that count is above zero.
        if (currentEventCount > 0) {
            textButton.enable();
        } else {
            textButton.disable();
        }

        // Old events are only counted when there are events at all, so an empty calendar skips the
        // scan.
        int oldEvents = currentEventCount > 0 ? Calendar.countOldEvents() : 0;

        staticText = (StaticText) mInstance.getDescendantWithID( kV_Settings_EventStats_OldEventCount_Count );
        staticText.setText( String.valueOf( oldEvents ) );

        textButton = (Button) mInstance.getDescendantWithID( kV_Settings_EventStats_OldEventCount_Text );
        if (oldEvents > 0) {
            textButton.enable();
        } else {
            textButton.disable();
        }
    }

    /////////////////////////////////////////////////////////////////////////////

    public void show ()
    {
        // mInstance must be set before UpdateViews, because the static UpdateEventManagementViews
        // it calls returns early while mInstance is null.
        mInstance = this;
        UpdateViews();
        super.show();
    }

    public void hide ()
    {
        // Cleared so later static refresh calls skip this hidden window.
        mInstance = null;
        super.hide();
    }

    /////////////////////////////////////////////////////////////////////////////

    public boolean receiveEvent (Event e)
    {
        switch (e.type) {
            // Save stores and sends the values before the window closes; cancel closes without
            // storing, and the controls are reloaded from Settings on the next show.
            case kEventSaveSettings:
                Save();
                hide();
                return true;
            case kEventCancelSettings:
                hide();
                return true;
            case kEvent_Settings_DiscardOldEvents_Text:
                // The _Text events only open a confirmation alert, with this window passed in; the
                // removal runs on the matching _Alert event.
                ShowDiscardAlert( kAlert_DiscardOldEvents );
                return true;
            case kEvent_Settings_DiscardOldEvents_Alert:
                HandleDiscardOld();
                return true;
            case kEvent_Settings_DiscardAllEvents_Text:
                ShowDiscardAlert( kAlert_DiscardAllEvents );
                return true;
            case kEvent_Settings_DiscardAllEvents_Alert:
                HandleDiscardAll();
                return true;
        }
        return super.receiveEvent( e );
    }

    /////////////////////////////////////////////////////////////////////////////

    void ShowDiscardAlert (int inID)
    {
        Application.getCurrentApp().showAlert( inID, this );
    }

    void HandleDiscardOld ()
    {
        // Views are refreshed so the counts and buttons reflect the removal; this also reloads the
        // settings controls from Settings, so unsaved edits on the screen are replaced.
        Calendar.removeOldEvents();

        UpdateViews();
    }

    void HandleDiscardAll ()
    {
        Calendar.removeAllEvents();

        UpdateViews();
    }

    /////////////////////////////////////////////////////////////////////////////

    boolean HasChanged ()
    {
        // check ringtone

        RingToneObject  currentRingTone = mRingTonePicker.getRingTone();
        RingToneObject  savedRingTone = Settings.GetReminderRingTone();

        // One null and one non-null ring tone counts as a change; both null falls through to the
        // next check.
        if ((savedRingTone == null || currentRingTone == null) && savedRingTone != currentRingTone) {
            return true;
        }

        // When both tones are non-null they are compared with equals.
        if (currentRingTone != null && currentRingTone.equals( savedRingTone ) == false) {
            return true;
        }

        // check rest of settings

        PopupMenu   timeSettingsPopup = (PopupMenu) getDescendantWithID( kV_Settings_CreateEventsPopup );

        if (mCreateEventsPopupValue != timeSettingsPopup.getValue()) {
            return true;
        }

        // Splits the saved duration the same way UpdateTimeSettingsViews did, so an untouched
        // editor compares equal.
        int defaultDurationHours = mDefaultDuration / 3600;
        int defaultDurationMinutes = (mDefaultDuration % 3600) / 60;

        NumberEditor numEditor = (NumberEditor) getDescendantWithID( kV_Settings_DefaultDuration_Hours );
        if (numEditor.getValue() != defaultDurationHours) {
            return true;
        }
        numEditor = (NumberEditor) getDescendantWithID( kV_Settings_DefaultDuration_Minutes );
        if (numEditor.getValue() != defaultDurationMinutes) {
            return true;
        }

        numEditor = (NumberEditor) getDescendantWithID( kV_Settings_DefaultReminderNumber );
        if (mDefaultReminderNumberValue != numEditor.getValue()) {
            return true;
        }

        timeSettingsPopup = (PopupMenu) getDescendantWithID( kV_Settings_DefaultReminderUnitsPopup );
        if (mDefaultReminderPopupValue != timeSettingsPopup.getValue()) {
            return true;
        }

        return false;   // Nope, nothing changed
    }

    /////////////////////////////////////////////////////////////////////////////

    void Save ()
    {
        // A null picker value is passed on as is, and the setter then records the default ID and
        // flags.
        Settings.SetReminderRingTone( mRingTonePicker.getRingTone() );

        PopupMenu   timeSettingsPopup = (PopupMenu) getDescendantWithID( kV_Settings_CreateEventsPopup );
        // Reads the selected item's ID rather than its index; an unknown ID falls through to
        // duration mode.
        int         popupID = timeSettingsPopup.getIDOfItem( timeSettingsPopup.getItem( timeSettingsPopup.getValue() ) );

        switch (popupID) {
            case kV_Settings_CreateEvents_EndTime:
                Settings.SetEventLengthSpecifier( Settings.kSettings_EndTime );
                break;
            case kV_Settings_CreateEvents_Duration:
            default:
                Settings.SetEventLengthSpecifier( Settings.kSettings_Duration );
                break;
        }

        NumberEditor numEditor = (NumberEditor) getDescendantWithID( kV_Settings_DefaultDuration_Hours );
        int defaultDurationHours = numEditor.getValue();

        numEditor = (NumberEditor) getDescendantWithID( kV_Settings_DefaultDuration_Minutes );
        int defaultDurationMinutes = numEditor.getValue();

        // For example 1 hour and 30 minutes gives 3600 + 1800 = 5400 seconds.
        Settings.SetDefaultDuration( (defaultDurationHours * 3600) + (defaultDurationMinutes * 60)  );

        timeSettingsPopup = (PopupMenu) getDescendantWithID( kV_Settings_DefaultReminderUnitsPopup );
        numEditor = (NumberEditor) getDescendantWithID( kV_Settings_DefaultReminderNumber );

        // Indexed by the units popup value in the order UpdateTimeSettingsViews assigns: 0
        // minutes, 1 hours, 2 days. For example 2 with unit 1 gives 7200 seconds.
        int     reminderUnits[] = new int[] { 60, 60 * 60, 60 * 60 * 24 }; // seconds

        int defaultReminderNumber = (numEditor.getValue()) * reminderUnits[timeSettingsPopup.getValue()];

        Settings.SetDefaultReminder( defaultReminderNumber );
        // Sent only after every setter has run, so the payload carries all the new values.
        Settings.SendUpdate();
    }
}
