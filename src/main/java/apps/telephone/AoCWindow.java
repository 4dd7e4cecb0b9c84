/*
 * Shows the ACM and AMM values in a settings window and lets the user clear the ACM or set the AMM
 * with a PIN2. Both values are re-queried through ModemDriver each time the window is shown, when
 * the call log changes and after each clear or set attempt. The replies come back as events that
 * receiveEvent writes into two static text views. When the driver is a PhoneModemDriver, clear and
 * set are sent as raw +CACM and +CAMM AT commands, whose failures can raise a PUK2-specific alert;
 * otherwise the driver's clearACM and setAMM methods are called. Registration for call-log changes
 * follows show and hide and is tracked by a flag.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.system.phone.ATDriverAsyncResult;
import danger.system.phone.GSMStrings;
import danger.system.phone.ModemErrorResult;
import danger.ui.DialogWindow;
import danger.ui.StaticText;
import danger.ui.TextInputAlertWindow;
import danger.util.AsyncResult;
import danger.util.StringUtils;

final public class AoCWindow extends SettingsWindow implements TelephoneEvents,
        Resources {
    /**
     * Each asynchronous request carries its own event type so receiveEvent can tell which reply
     * arrived. The AT-driver types are separate because their argument is an ATDriverAsyncResult
     * rather than a plain AsyncResult.
     */
    private static final int kEventCallLogChanged = 1;

    private static final int kEvent_ACMRetrieved = 2;

    private static final int kEvent_AMMRetrieved = 3;

    private static final int kEventACMCleared = 6;

    private static final int kEventAMMSet = 8;

    private static final int kEventAMMSetATDriver = 9;

    private static final int kEventACMClearedATDriver = 10;

    /**
     * True from show until hide while registered for call-log change events, so that repeated show
     * calls register only once.
     */
    private boolean mRegisteredForCallLogChanged;

    /** Implements SettingsWindow **/
    protected final int getSettingsSubMenuItemID() {
        return 7;
    }

    /**
     * Both requests are asynchronous, so the text views keep their old numbers until the matching
     * retrieved events arrive.
     */
    private final void updateDisplay() {
        // Update the ACM
        ModemDriver.getInstance().getACM(new Event(this, kEvent_ACMRetrieved));
        // Update the AMM
        ModemDriver.getInstance().getAMM(new Event(this, kEvent_AMMRetrieved));
    }

    /**
     * Writes the count as plain decimal into the view with ID 3; for example, 1250 is shown as
     * "1250".
     */
    private final void updateACM(int pulseCount) {
        // Show the ACM value
        StaticText acmText = (StaticText) getDescendantWithID(3);
        acmText.setText(String.valueOf(pulseCount));
    }

    private final void updateAMM(int maxPulseCount) {
        // Show the AMM value
        StaticText ammText = (StaticText) getDescendantWithID(4);
        ammText.setText(String.valueOf(maxPulseCount));
    }

    public final void show() {
        updateDisplay();
        super.show();
        // Registering only when the flag is clear stops a second show from adding a duplicate
        // call-log listener.
        if (!mRegisteredForCallLogChanged) {
            CallLog callLog = CallLog.getCallLog();
            callLog.registerForCallLogChangedEvent(this, kEventCallLogChanged);
            mRegisteredForCallLogChanged = true;
        }
    }

    public final void hide() {
        // Unregisters without checking the flag and then clears it, so the next show registers
        // again.
        CallLog callLog = CallLog.getCallLog();
        callLog.unregisterForCallLogChangedEvent(this);
        mRegisteredForCallLogChanged = false;
        super.hide();
    };

    public final void onDecoded() {
    }

    /** Window Events **/
    public final boolean receiveEvent(Event ev) {
        switch (ev.type) {
            case kEventCallLogChanged:
                updateDisplay();
                return true;
            case kEvent_ACMRetrieved:
                {
                    // A reply that has an error or a null result leaves the previously shown ACM
                    // text unchanged; only an Integer result is displayed.
                    AsyncResult result = (AsyncResult) ev.argument;
                    // If the result does not contain error when querying the
                    // ACM
                    if (result.mError == null && result.mResult != null) {
                        // Display the ACM
                        updateACM(((Integer) result.mResult).intValue());
                    }
                    return true;
                }
            case kEvent_AMMRetrieved:
                {
                    AsyncResult result = (AsyncResult) ev.argument;
                    // If the result does not contain error when querying the
                    // AMM
                    if (result.mError == null && result.mResult != null) {
                        // Display the AMM
                        updateAMM(((Integer) result.mResult).intValue());
                    }
                    return true;
                }
            // If ACM is cleared
            case kEventACMCleared:
                {
                    // A failed clear raises alert 266, and the display is refreshed either way so
                    // the views reflect the state after the attempt.
                    AsyncResult ar = (AsyncResult) ev.argument;
                    // If clearing the ACM failed
                    if (ar.mError != null) {
                        // Show a alert dialog indicating the problem happened
                        // while clearing the ACM
                        Telephone.sMe.showAlert(266);
                    }
                    updateDisplay();
                    return true;
                }
            case kEventAMMSet:
                {
                    AsyncResult ar = (AsyncResult) ev.argument;
                    if (ar.mError != null) {
                        Telephone.sMe.showAlert(267);
                    }
                    updateDisplay();
                    return true;
                }
            case kEventAMMSetATDriver:
                {
                    // Only a ModemErrorResult carries the raw modem response. When that response
                    // is exactly the SIM PUK2 required CME error, alert 334 is shown instead of
                    // the AMM failure alert 267. Errors of any other type still get 267, and a
                    // null error shows no alert.
                    ATDriverAsyncResult ar = (ATDriverAsyncResult) ev.argument;
                    // A PUK2 request gets its own alert, other errors the AMM
                    // error alert
                    if ((Object) ar.mError instanceof ModemErrorResult) {
                        String res = ((ModemErrorResult) (Object) ar.mError).response;
                        if (res.equals("+CME ERROR: SIM PUK2 required")) {
                            Telephone.sMe.showAlert(334);
                        }
                        else if (ar.mError != null) {
                            Telephone.sMe.showAlert(267);
                        }
                    }
                    else if (ar.mError != null) {
                        Telephone.sMe.showAlert(267);
                    }
                    updateDisplay();
                    return true;
                }
            case kEventACMClearedATDriver:
                {
                    // Mirrors the AMM case, using alert 266 for failures other than a PUK2
                    // request.
                    ATDriverAsyncResult ar = (ATDriverAsyncResult) ev.argument;
                    // A PUK2 request gets its own alert, other errors the ACM
                    // error alert
                    if ((Object) ar.mError instanceof ModemErrorResult) {
                        String res = ((ModemErrorResult) (Object) ar.mError).response;
                        if (res.equals("+CME ERROR: SIM PUK2 required")) {
                            Telephone.sMe.showAlert(334);
                        }
                        else if (ar.mError != null) {
                            Telephone.sMe.showAlert(266);
                        }
                    }
                    else if (ar.mError != null) {
                        Telephone.sMe.showAlert(266);
                    }
                    updateDisplay();
                    return true;
                }
            // Confirmed the set AMM dialog
            case kEvent_SetACMMaxDialog_Done:
                {
                    // The new limit comes from the dialog view with ID 2 and the PIN2 from the
                    // view with ID 1, both read through toString.
                    DialogWindow dialogWindow = (DialogWindow) ev.argument;
                    // Get the AMM value
                    String ammStr = ((Object) dialogWindow
                            .getDescendantWithID(0x0002)).toString();

                    // Get the PIN2
                    String pin2Str = ((Object) dialogWindow
                            .getDescendantWithID(0x0001)).toString();

                    // Detect if the ModemDriver is an instance of the
                    // PhoneModemDriver
                    if (ModemDriver.getInstance() instanceof PhoneModemDriver) {
                        // The limit is parsed with StringUtils.toInt and turned to hex by
                        // GSMStrings.toHexString with width 6. The command reads +CAMM="<hex>" and
                        // gains ,"<pin2>" only when the PIN2 string is non-null. The reply arrives
                        // as kEventAMMSetATDriver.
                        StringBuffer command = new StringBuffer();
                        command.append("+CAMM=\"");
                        // Convert the amm from decimal to hex
                        String hexStr = GSMStrings.toHexString(StringUtils
                                .toInt(ammStr), 6);
                        command.append(hexStr).append('"');
                        if (pin2Str != null) {
                            command.append(",\"").append(pin2Str).append('"');
                        }
                        // Send the AT command
                        ((PhoneModemDriver) (ModemDriver.getInstance())).mAT
                                .sendATCommandAsync(command.toString(),
                                        new Event(this,
                                                kEventAMMSetATDriver));
                    }
                    else {
                        // Call setAMM with the new maximum limit and optional
                        // PIN2
                        ModemDriver.getInstance().setAMM(
                                StringUtils.toInt(ammStr), pin2Str,
                                new Event(this, kEventAMMSet));
                    }
                    return true;
                }
            // Clear ACM menu item
            case kEventClearACMClicked:
                {
                    // Opens text-input alert 293 in GSM PIN/PUK mode. The user's answer comes back
                    // as kEventClearACM_PIN2_Entered or kEventClearACM_PIN2_Canceled.
                    TextInputAlertWindow inputWindow = Telephone.sMe
                            .getResources().getTextInputAlert(293, this);
                    inputWindow.setGSMPINPUKMode(true);
                    inputWindow.show();
                    return true;
                }
            // Set AMM menu item
            case kEventSetMaxACMClicked:
                {
                    // Bring up a new dialog with the maximum limit of ACM and
                    // optional PIN2
                    DialogWindow dialog = Telephone.sMe.getResources()
                            .getDialog(268);
                    // With this window as the listener, confirming dialog 268 comes back here as
                    // kEvent_SetACMMaxDialog_Done.
                    dialog.setListener(this);
                    dialog.show();
                    return true;
                }
            // Cancelled
            case kEventClearACM_PIN2_Canceled:
                // Cancelling PIN2 entry sends nothing to the modem and leaves the display
                // unchanged.
                return true;
            // Receive text input
            case kEventClearACM_PIN2_Entered:
                {
                    // The PIN2 is read from text field 1 of the alert's IPC message. It is sent as
                    // +CACM="<pin>", or passed to clearACM for other drivers.
                    IPCMessage msg = (IPCMessage) ev.argument;
                    // Get the PIN2 entered by the user
                    String pin = TextInputAlertWindow.getTextFieldValue(msg, 1);
                    // If the ModemDriver is an instance of the
                    // PhoneModemDriver
                    if (ModemDriver.getInstance() instanceof PhoneModemDriver) {
                        StringBuffer command = new StringBuffer();
                        command.append("+CACM=\"").append(pin).append('"');
                        // Send the AT command
                        ((PhoneModemDriver) (ModemDriver.getInstance())).mAT
                                .sendATCommandAsync(command.toString(),
                                        new Event(this,
                                                kEventACMClearedATDriver));
                    }
                    else {
                        // Call ClearACM with PIN2
                        ModemDriver.getInstance().clearACM(pin,
                                new Event(this, kEventACMCleared));
                    }
                    return true;
                }
            default:
                // Events this window does not handle fall through to SettingsWindow.
                return super.receiveEvent(ev);
        }
    }

    public AoCWindow() {
        // Builds the window's action menu from resource 303, which supplies the clear and set menu
        // items handled above.
        buildActionMenu(303, 1);
    }
}
