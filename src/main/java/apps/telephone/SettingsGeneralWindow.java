/*
 * General phone settings panel: it shows the primary phone number and total call time and edits
 * the call and voicemail ringtones, three speaker volumes, the mono headset setting, the phone
 * number and the call-time odometer. The constructor registers an odometer update event that
 * refreshes the call-time label, and hide clears it. onDecoded binds and sizes the widgets and
 * records the starting volumes. save stores the ringtones and headset type, while revert restores
 * the recorded volumes on cancel. Changing the phone number is asynchronous: a dialog collects it,
 * a progress alert is shown, and the reply event hides the alert and reports any failure.
 */
package apps.telephone;

import danger.app.Event;
import danger.audio.ToneGallery;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Sysctl;
import danger.ui.AlertWindow;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.GroupBox;
import danger.ui.RingTonePicker;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.AsyncResult;

/**
 * Settings General Window
 * <p/>
 */

// ------------------------------------------------------------------------
//  •   public final class SettingsGeneralWindow
// ------------------------------------------------------------------------
public final class SettingsGeneralWindow extends SettingsWindow implements TelephoneEvents, Resources {

    /*
     * Local Variables
     */
    private RingTonePicker mCallPicker;
    /**
     * This stays null when configuration hides the voicemail picker; save checks for that.
     */
    private RingTonePicker mVMPicker;
    private CheckBox mMonoHeadsetCheckBox;
    /**
     * Volumes recorded in onDecoded, which revert writes back for speakers 0, 1 and 2.
     */
    private int mOriginalMainVolume;
    private int mOriginalHeadsetVolume;
    private int mOriginalSpeakerphoneVolume;

    //Event Ids
    private static final int kEvent_OdometerUpdate = 1;
    /**
     * This is the reply event for setPrimaryPhoneNumber, and it carries the progress alert as its
     * user argument.
     */
    private static final int kEvent_SetPhoneNumberDone = 2;

    // ------------------------------------------------------------------------
    //  •   getSettingsSubMenuItemID
    // ------------------------------------------------------------------------
    protected final int getSettingsSubMenuItemID() {
        // This panel's item ID in the settings submenu.
        return 1;
    }

    // ------------------------------------------------------------------------
    //  •   updateDisplay
    // ------------------------------------------------------------------------
    private final void updateDisplay() {
        String phoneNumber = Hardware.getPhoneInterface().getPrimaryPhoneNumber();
        StaticText phoneNumberLabel = (StaticText) getDescendantWithID(1);
        // With no number, the label shows string 192 followed by string 271 instead of a formatted
        // number.
        if (phoneNumber == null)
            phoneNumberLabel.setText(Telephone.sMe.getString(192) + Telephone.sMe.getString(271));
        else
            phoneNumberLabel.setText(Telephone.sMe.getString(192) + PhoneNumberFormatter.formatPhoneNumber(phoneNumber));
        // The call-time label is refreshed on every show, in addition to the odometer update
        // events.
        updateCallTime();
    }

    // ------------------------------------------------------------------------
    //  •   updateCallTime
    // ------------------------------------------------------------------------
    private final void updateCallTime() {
        StaticText totalCallText = (StaticText) getDescendantWithID(4);
        // The label with ID 4 shows string 196 followed by the current odometer string.
        totalCallText.setText(Telephone.sMe.getString(196) + PhoneUtils.getOdometerString());
    }

    // ------------------------------------------------------------------------
    //  •   show
    // ------------------------------------------------------------------------
    public final void show() {
        // The number and call time are refreshed before the panel becomes visible.
        updateDisplay();
        super.show();
    }

    // ------------------------------------------------------------------------
    //  •   hide
    // ------------------------------------------------------------------------
    public final void hide() {
        //  •   stop the call time updates
        //v============================================================v\\\
        Telephone.sMe.setOdometerUpdateEvent(null);
        //^============================================================^\\\
        super.hide();
    }

    // ------------------------------------------------------------------------
    //  •   onDecoded
    // ------------------------------------------------------------------------
    public final void onDecoded() {
        // Initialize the Call and Voice Mail ringtone pickers with the current ringtone.
        mCallPicker = (RingTonePicker) getDescendantWithID(7);
        // The call picker is restricted to group 265 before the current default ringtone is
        // selected.
        mCallPicker.setGroupFilter(265);
        mCallPicker.setRingTone(Telephone.getDefaultCallRingtone());

        // When the option is set, the volume group moves up to the voicemail group's top and the
        // voicemail group is hidden, so no gap remains. mVMPicker is then never assigned.
        if (Config.hasOption("hide_voice_mail_ringtones_picker") == true) {
            // Remove the Voicemail Ringtone picker if there's no support for it.
            GroupBox voiceMailGB;
            voiceMailGB = (GroupBox) getDescendantWithID(10);

            GroupBox volumeGB;
            volumeGB = (GroupBox) getDescendantWithID(14);
            volumeGB.setTop(voiceMailGB.getTop());
            voiceMailGB.hide();
        } else {
            mVMPicker = (RingTonePicker) getDescendantWithID(9);
            mVMPicker.setRingTone(Telephone.getDefaultVMRingtone());
        }

        // Make all the volume buttons the same size.
        VolumeButton volumeMain = (VolumeButton) (Object) getDescendantWithID(11);
        VolumeButton volumeHeadset = (VolumeButton) (Object) getDescendantWithID(12);
        VolumeButton volumeSpeakerphone = (VolumeButton) (Object) getDescendantWithID(13);
        // All three widgets take the widest width: widths 80, 95 and 90 give 95 for each.
        int maxSliderWidth = Math.max(volumeMain.getWidth(), volumeHeadset.getWidth());
        maxSliderWidth = Math.max(maxSliderWidth, volumeSpeakerphone.getWidth());

        // Initialize the main volume up/down widget.
        volumeMain.setWidth(maxSliderWidth);
        // Speaker indexes 0, 1 and 2 match the indexes revert passes to setSpeakerVolume.
        volumeMain.setSpeaker(0);
        // The value is read after setSpeaker, so it is the one recorded for that speaker.
        mOriginalMainVolume = volumeMain.getValue();

        // Initialize the headset volume up/down widget.
        volumeHeadset.setWidth(maxSliderWidth);
        volumeHeadset.setSpeaker(1);
        mOriginalHeadsetVolume = volumeHeadset.getValue();

        // Initialize the speakerphone volume up/down widget.
        volumeSpeakerphone.setWidth(maxSliderWidth);
        volumeSpeakerphone.setSpeaker(2);
        mOriginalSpeakerphoneVolume = volumeSpeakerphone.getValue();

        // Initialize either the mono or stereo headset.
        mMonoHeadsetCheckBox = (CheckBox)getDescendantWithID(15);
        int headsetValue = 0;
        // If the Sysctl read throws, the trace is printed and the box stays unchecked.
        try {
            // A headset type of 2 checks the mono box.
            headsetValue = Sysctl.getLong("drivers.audio_codec.update_headset_type") == 2 ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMonoHeadsetCheckBox.setValue(headsetValue);
    }

    // ------------------------------------------------------------------------
    //  •   save
    // ------------------------------------------------------------------------
    protected final boolean save() {
        // Each preview is stopped before its ringtone is stored as the default.
        mCallPicker.stopPreview();
        ToneGallery.setDefaultCallRingTone(mCallPicker.getRingTone());

        if (mVMPicker != null) {
            mVMPicker.stopPreview();
            ToneGallery.setDefaultVoicemailRingTone(mVMPicker.getRingTone());
        }

        if (mMonoHeadsetCheckBox != null) {
            try {
                // Checked writes headset type 2 and unchecked writes 3; onDecoded treats only 2 as
                // mono.
                int headsetValue = mMonoHeadsetCheckBox.getValue() == 1 ? 2 : 3;
                Sysctl.setLong("drivers.audio_codec.update_headset_type", headsetValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This always returns true, so saveAndShowNext goes on to the next panel.
        return true;
    }

    // ------------------------------------------------------------------------
    //  •   revert
    // ------------------------------------------------------------------------
    protected final void revert() {
        // Only the volumes are restored; ringtone and headset choices are never saved on cancel,
        // so they need no undo.
        Hardware.getPhoneInterface().setSpeakerVolume(0, mOriginalMainVolume);
        Hardware.getPhoneInterface().setSpeakerVolume(1, mOriginalHeadsetVolume);
        Hardware.getPhoneInterface().setSpeakerVolume(2, mOriginalSpeakerphoneVolume);
    }

    // ------------------------------------------------------------------------
    //  •   receiveEvent
    // ------------------------------------------------------------------------
    public final boolean receiveEvent(Event e) {
        switch (e.type) {
            // This case is triggered by the odometer update event that the constructor registers.
            case kEvent_OdometerUpdate:
                //  •   Call time has changed, so update the label.
                //v============================================================v\\\
                updateCallTime();
                //^============================================================^\\\
                return true;

            case kEvent_EnterPhoneNumberDone:
                //  •   New phone number was entered. Store it while showing
                //      a progress alert.
                //v============================================================v\\\
                DialogWindow sender = (DialogWindow) e.argument;
                // The new number is the string form of the view with ID 3 in the returned dialog.
                String phoneNumber = sender.getDescendantWithID(3).toString();

                // Alert 150 is a progress indicator. It is shown before the request and hidden
                // when kEvent_SetPhoneNumberDone arrives.
                AlertWindow alert = Telephone.sMe.getResources().getAlert(150, this);
                alert.setBitmap(Bitmaps.get(-1434));
                alert.show();

                // The alert is passed as the event argument and comes back as AsyncResult.mUserArg
                // in the SetPhoneNumberDone case.
                Hardware.getPhoneInterface().setPrimaryPhoneNumber(phoneNumber, new Event(this, kEvent_SetPhoneNumberDone, 0, 0, alert));
                return true;
            //^============================================================^\\\

            case kEventEditNumberClicked:
                //  •   Change phone number button was pressed. Display the
                //      phone number dialog.
                //v============================================================v\\\
                phoneNumber = Hardware.getPhoneInterface().getPrimaryPhoneNumber();
                // Dialog 272 is prefilled only with the values that are not null, and it reports
                // back as kEvent_EnterPhoneNumberDone.
                String alphaTag = Hardware.getPhoneInterface().getPrimaryPhoneNumberAlphaTag();
                DialogWindow dialog = Telephone.sMe.getResources().getDialog(272, this);

                // Initialize the number field if there is one.
                if (phoneNumber != null)
                    ((TextField) dialog.getChildWithID(3)).setText(PhoneNumberFormatter.formatPhoneNumber(phoneNumber));

                if (alphaTag != null)
                    ((StaticText) dialog.getChildWithID(4)).setText(alphaTag);
                dialog.show();
                return true;
            //^============================================================^\\\

            case kEventResetCallTime:
                //  •   Odometer reset.
                //v============================================================v\\\
                Telephone.sMe.resetPhoneOdometer();
                // The label is refreshed at once instead of waiting for the next odometer event.
                updateCallTime();
                //^============================================================^\\\
                return true;

            case kEvent_SetPhoneNumberDone:
                //  •   Response from setting the primary phone number. Kill the storing dialog
                //      and show an error if we failed.
                //v============================================================v\\\
                AsyncResult result = (AsyncResult) e.argument;
                AlertWindow progressAlert = (AlertWindow) result.mUserArg;
                // The progress alert is hidden whether or not the request succeeded.
                progressAlert.hide();

                if (result.mError != null) {
                    alert = Telephone.sMe.getResources().getAlert(151, this);
                    alert.show();
                }

                // The display is reloaded from the phone interface in both cases, so it shows the
                // number that is actually stored.
                updateDisplay();
                return true;
            //^============================================================^\\\
        }

        return super.receiveEvent(e);
    }

    // ------------------------------------------------------------------------
    //  •   Class Constructor
    // ------------------------------------------------------------------------
    /**
     * Class constructor
     * <p/>
     * Registers for call time updates and builds the settings action menu.
     */
    public SettingsGeneralWindow() {
        //v============================================================v\\\
        Telephone.sMe.setOdometerUpdateEvent(new Event(this, kEvent_OdometerUpdate));
        //^============================================================^\\\

             //   Handles menu bar creation.
        buildActionMenu(303, 1);
    }
}
