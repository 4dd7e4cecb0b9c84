/*
 * Advanced telephone settings panel: jump shortcuts, shoulder-button speakerphone and mute,
 * voicemail hints, tone length, caller-ID sending and call waiting. onDecoded binds the widgets by
 * resource ID, show reloads them from preferences and the controller, and save writes back all of
 * them except the caller-ID and call-waiting controls. Caller-ID changes go to PhoneController at
 * once, and one of four caller-ID buttons is shown to match the current state. A call-waiting
 * change makes two modem round trips: interrogate, let the user choose in a dialog, then activate
 * or deactivate, with a please-wait shown during each request.
 */
package apps.telephone;

import danger.app.Event;
import danger.system.Config;
import danger.system.Preferences;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.GroupBox;
import danger.ui.RadioGroup;
import danger.ui.ScrollView;
import danger.ui.View;
import danger.util.AsyncResult;

import java.util.Vector;

// ------------------------------------------------------------------------
//  •   public final class SettingsAdvancedWindow
// ------------------------------------------------------------------------

public final class SettingsAdvancedWindow extends SettingsWindow implements TelephoneEvents, Resources {

    /** Locals. */
    private static final int kEvent_CallWaitingInterrogateDone = 3;
    /**
     * These are the reply event types passed to the modem driver's call-waiting requests and
     * handled in receiveEvent.
     */
    private static final int kEvent_CallWaitingSetDone = 4;

    private CheckBox mCallerIDCheck, mSkisterOptionCheck;
    private CheckBox mVoiceMailHintsOptionCheck;
    private CheckBox mSpeakerphoneShoulderCheck;
    private CheckBox mMuteShoulderCheck;
    private RadioGroup mToneLengthRadioGroup;
    /**
     * Exactly one of these four caller-ID buttons is visible after updateCallerIDState runs; the
     * other three are hidden.
     */
    private View mCallerIDButtonShowNextDefaultShow;
    private View mCallerIDButtonHideNextDefaultShow;
    private View mCallerIDButtonShowNextDefaultHide;
    private View mCallerIDButtonHideNextDefaultHide;

    // ------------------------------------------------------------------------
    //  •   SettingsSubMenuItemID
    // ------------------------------------------------------------------------
    protected final int getSettingsSubMenuItemID() {
        // This is the ID of this panel's entry in the settings submenu, which addMoreSettingsMenu
        // disables and marks.
        return 4;
    }

    // ------------------------------------------------------------------------
    //  •   updateDisplay
    // ------------------------------------------------------------------------
    private final void updateDisplay() {
        //  •   Update the jump shortcuts options.
        //v========================================================v\\\
        mSkisterOptionCheck.setValue(1 - (Preferences.getIntValue("CLASSIC_JUMP_SHORTCUTS_ENABLED", -1) > 0 ? 1 : 0));
        //^========================================================^\\\

        //  •   Update the shoulder button options.
        //v========================================================v\\\
        mSpeakerphoneShoulderCheck.setValue(Telephone.getSettingRightShoulderSpeakerphone() ? 1 : 0);
        mMuteShoulderCheck.setValue(Telephone.getSettingLeftShoulderMute() ? 1 : 0);
        //^========================================================^\\\

        // Update Voice Mail hints.
        mVoiceMailHintsOptionCheck.setValue(Telephone.getShowVoiceMailHints() ? 1 : 0);

        // Update Tone Length.
        switch (Preferences.getIntValue("phonechop:phone-tone-length", 1)) {
            // Stored tone length 0, 1 and 2 select radio items 11, 12 and 13. Any other value, and
            // the default of 1 when nothing is stored, select 12; save maps the IDs back.
            case 0:
                mToneLengthRadioGroup.selectItemWithID(11);
                break;

            default:
            case 1:
                mToneLengthRadioGroup.selectItemWithID(12);
                break;

            case 2:
                mToneLengthRadioGroup.selectItemWithID(13);
                break;
        }

        //  •   Update Caller-ID sending state.
        updateCallerIDState();
    }

    // ------------------------------------------------------------------------
    //  •   updateCallerIDState
    // ------------------------------------------------------------------------
    private final void updateCallerIDState() {
        // One flag is the standing default and the other is the override for the next call only.
        boolean callerIDDefaultOn = PhoneController.getDefaultSendCallerID();
        boolean callerIDOverrideOn = PhoneController.getInstance().getNextCallSendCallerID();

        mCallerIDCheck.setValue(callerIDDefaultOn ? 1 : 0);

        View buttonToShow;
        // Default and override on gives HideNextDefaultShow, default on and override off gives
        // ShowNextDefaultShow, default off and override on gives HideNextDefaultHide, and both off
        // gives ShowNextDefaultHide.
        if (callerIDDefaultOn == true && callerIDOverrideOn == true) {
            buttonToShow = mCallerIDButtonHideNextDefaultShow;
        } else if (callerIDDefaultOn == true && callerIDOverrideOn == false) {
            buttonToShow = mCallerIDButtonShowNextDefaultShow;
        } else if (callerIDOverrideOn == true) {
            buttonToShow = mCallerIDButtonHideNextDefaultHide;
        } else {
            buttonToShow = mCallerIDButtonShowNextDefaultHide;
        }

        View buttons[] = { mCallerIDButtonShowNextDefaultShow, mCallerIDButtonHideNextDefaultShow,
                mCallerIDButtonHideNextDefaultHide, mCallerIDButtonShowNextDefaultHide };
        // The chosen button is made visible before the loop, so focus taken from a hidden button
        // lands on a view that is already shown.
        buttonToShow.show();

        for (int i = 0, count = buttons.length; i < count; i++) {
            View button = buttons[i];

            if (button != buttonToShow) {
                button.hide();

                // Move the focus from a hidden button to the visible one.
                if (button.isFocused())
                    setFocusedDescendant(buttonToShow);
            }
        }
    }

    // ------------------------------------------------------------------------
    //  •   show
    // ------------------------------------------------------------------------
    public final void show() {
        // Controls are reloaded from stored state on every show, so edits left unsaved by a cancel
        // do not reappear.
        updateDisplay();
        super.show();
    }

    // ------------------------------------------------------------------------
    //  •   onDecoded
    // ------------------------------------------------------------------------
    public final void onDecoded() {
        //  •   Initialize pointers to needed internal views.
        //v========================================================v\\\
        mCallerIDCheck = (CheckBox) getDescendantWithID(5);
        // All widget fields are set here and used by updateDisplay and save, so onDecoded must run
        // before show or save.
        mCallerIDButtonShowNextDefaultShow = getDescendantWithID(7);
        mCallerIDButtonHideNextDefaultShow = getDescendantWithID(6);
        mCallerIDButtonShowNextDefaultHide = getDescendantWithID(8);
        mCallerIDButtonHideNextDefaultHide = getDescendantWithID(9);

        mSkisterOptionCheck = (CheckBox) getDescendantWithID(16);
        //^========================================================^\\\

        mSpeakerphoneShoulderCheck = (CheckBox) getDescendantWithID(1);
        mMuteShoulderCheck = (CheckBox) getDescendantWithID(2);

        mVoiceMailHintsOptionCheck = (CheckBox) getDescendantWithID(18);
        // The cast goes through Object, so the type is checked only at run time.
        mToneLengthRadioGroup = (RadioGroup) (Object) getDescendantWithID(14);

        // If there's no support for Voice Mail Hints, then remove them.
        GroupBox vmHintsGroup = (GroupBox) getDescendantWithID(19);
        // Without the option, the group is removed from its scroll view and calcBottom
        // recalculates the scroll extent. The hints checkbox field still refers to the removed
        // box, and save still stores its value.
        if (Config.hasOption("show_voicemail_hints") == false) {
            ScrollView parent = (ScrollView) vmHintsGroup.getParent();
            parent.removeChild(vmHintsGroup);
            parent.calcBottom();
        }
    }

    // ------------------------------------------------------------------------
    //  •   receiveEvent
    // ------------------------------------------------------------------------
    public final boolean receiveEvent(Event e) {
        DialogWindow cwDialog;
        RadioGroup rg;

        switch (e.type) {
        //  •   Show the caller ID default on button was hit.
        //v========================================================v\\\
            case kEvent_CallerIDCheckChanged:
                // A checkbox value of 1 makes sending caller ID the default; the visible override
                // button is then chosen again.
                PhoneController.getInstance().setDefaultSendCallerID(mCallerIDCheck.getValue() == 1);
                updateCallerIDState();
                return true;

            case kEvent_CallerIDOverrideHideNext:
                // This affects only the next call; the default is left unchanged.
                PhoneController.getInstance().setNextCallSendCallerID(false);
                updateCallerIDState();
                return true;

            case kEvent_CallerIDOverrideShowNext:
                PhoneController.getInstance().setNextCallSendCallerID(true);
                updateCallerIDState();
                return true;

            case kEvent_ChangeCallWaiting:
                // The current call-waiting state is queried first; the reply arrives as
                // kEvent_CallWaitingInterrogateDone, which stops the please-wait.
                Telephone.startPleaseWait(null);
                ModemDriver.getInstance().interrogateCallWaiting(
                        new Event(this, kEvent_CallWaitingInterrogateDone));
                return true;

            case kEvent_CallWaitingDialogDone:
                cwDialog = (DialogWindow) e.argument;
                rg = (RadioGroup) (Object) cwDialog.getDescendantWithID(3);
                // Radio item 1 activates call waiting and any other item deactivates it, both with
                // the argument 7; the result comes back as kEvent_CallWaitingSetDone.
                if (rg.getIDOfSelectedItem() == 1) {
                    ModemDriver.getInstance().activateCallWaiting(7, new Event(this,
                            kEvent_CallWaitingSetDone));
                } else {
                    ModemDriver.getInstance().deactivateCallWaiting(7, new Event(this,
                            kEvent_CallWaitingSetDone));
                }
                // The please-wait is stopped when the set reply arrives.
                Telephone.startPleaseWait(null);
                return true;

            case kEvent_CallWaitingInterrogateDone:
                AsyncResult result = (AsyncResult) e.argument;
                Telephone.stopPleaseWait();

                Vector results = (Vector) result.mResult;
                // On an error or an empty result list, alert 347 is shown and no dialog opens.
                if (result.mError != null || results.size() == 0) {
                    Telephone.sMe.showAlert(347, this);
                    return true;
                }

                // Call waiting counts as active unless an entry with bit 0 of service_class set
                // says otherwise; the first such entry decides.
                boolean active = true;
                for (int i = 0, n = results.size(); i < n; i++) {
                    CallForwardingControlResponse cfcr =
                            (CallForwardingControlResponse) results.elementAt(i);
                    if ((cfcr.service_class & 1) != 0) {
                        active = cfcr.active;
                        break;
                    }
                }

                cwDialog = Telephone.sMe.getDialog(346, this);
                rg = (RadioGroup) (Object) cwDialog.getDescendantWithID(3);
                // Active selects item 2 - 1 = 1 and inactive selects item 2, matching the IDs the
                // dialog-done case checks.
                rg.selectItemWithID(2 - (active ? 1 : 0));
                cwDialog.show();
                return true;

            case kEvent_CallWaitingSetDone:
                result = (AsyncResult) e.argument;
                Telephone.stopPleaseWait();
                // Only a failure is reported, with alert 236; success is silent.
                if (result.mError != null)
                    Telephone.sMe.showAlert(236, this);
                return true;
            //^========================================================^\\\
        }

        // Unhandled events, including the panel-switching and menu events, go to SettingsWindow.
        return super.receiveEvent(e);
    }

    // ------------------------------------------------------------------------
    //  •   save
    // ------------------------------------------------------------------------
    protected final boolean save() {
        // The checkbox is the inverse of the preference: checked stores 0. updateDisplay treats a
        // missing preference (-1) as disabled, so the box starts checked.
        int jumpShortcutsEnabled = mSkisterOptionCheck.getValue() == 0 ? 1 : 0;
        Preferences.setIntValue("CLASSIC_JUMP_SHORTCUTS_ENABLED", jumpShortcutsEnabled);
        // Checkbox values 0 and 1 are stored directly as the preference values.
        Preferences.setIntValue("phonechop:speakerphone-shoulder", mSpeakerphoneShoulderCheck.getValue());
        Preferences.setIntValue("phonechop:mute-shoulder", mMuteShoulderCheck.getValue());
        Preferences.setIntValue("phonechop:show-voicemail-hints", mVoiceMailHintsOptionCheck.getValue());

        // Save ToneLength.
        switch (mToneLengthRadioGroup.getIDOfSelectedItem()) {
            // This is the reverse of updateDisplay's mapping; an unexpected ID stores 1.
            case 11:
                Preferences.setIntValue("phonechop:phone-tone-length", 0);
                break;

            default:
            case 12:
                Preferences.setIntValue("phonechop:phone-tone-length", 1);
                break;

            case 13:
                Preferences.setIntValue("phonechop:phone-tone-length", 2);
                break;
        }

        // Returning true lets saveAndShowNext go on to open the requested panel.
        return true;
    }

    // ------------------------------------------------------------------------
    //  •   Class Constructor
    // ------------------------------------------------------------------------
    /**
     * Class Constructor
     */
    public SettingsAdvancedWindow() {
        // The action menu comes from resource 303, and item 1 holds the settings submenu.
        buildActionMenu(303, 1);
    }
}//  •   public final class SettingsAdvancedWindow
