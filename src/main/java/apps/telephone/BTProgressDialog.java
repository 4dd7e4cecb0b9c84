/*
 * Shows a dialog with an indeterminate progress bar and a description while a Bluetooth transfer
 * is pending. A timer that targets this dialog runs only while it is shown. Because the dialog
 * listens to the device list, it cancels itself when the device it tracks is reported missing.
 * Cancelling, whether from that or from kEvent_TransferDialogCancelled, falls back to the speaker,
 * disconnects the Bluetooth controller and hides the dialog. onDecoded must run before
 * setDescription, setSubDescription or any -26 event, since those use the text box and progress
 * bar it looks up.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.bluetooth.Device;
import danger.bluetooth.DeviceList;
import danger.ui.DialogWindow;
import danger.ui.ProgressBar;
import danger.ui.StaticTextBox;
import danger.util.DEBUG;

// ----------------------------------------------------------------------------

public final class BTProgressDialog extends DialogWindow
implements Resources, TelephoneEvents
{
    /**
     * Created with this dialog as its target; show starts it and hide stops it.
     */
    private final Timer
    mTimer;

    /**
     * Base text that setSubDescription appends to; it starts empty.
     */
    private String
    mDescription;

    private StaticTextBox
    mTextBox;

    private ProgressBar
    mProgressBar;

    private Device
    mDevice;

    // public /////////////////

    public final void onDecoded()
    {
        mTextBox = (StaticTextBox)getDescendantWithID(2);
        mProgressBar = (ProgressBar)getDescendantWithID(3);
        // indeterminate progress
        mProgressBar.setValue(-1);
    }

    public final void show()
    {
        super.show();
        mTimer.start();
    }

    public final void hide()
    {
        super.hide();
        mTimer.stop();
        // The device is forgotten on hide, so setDevice must be called again before the next show
        // for missing-device events to match.
        mDevice = null;
    }

    public final boolean receiveEvent(Event event)
    {
        switch (event.type) {
            // Events of this type come from the device-list registration and are all consumed,
            // even when their what value is not -9.
            case -34267:
                switch (event.what) {
                    // Handle missing device
                    case -9:
                        System.err.println("BTProgressDialog: isVisible: " + isVisible());
                        System.err.println("BTProgressDialog: mDevice: " + mDevice);
                        System.err.println("BTProgressDialog: argument: " + event.argument);
                        // Cancels only while shown and only when the missing device is the one
                        // this dialog tracks.
                        if (isVisible() && mDevice.equals(event.argument)) {
                            // fall back to speaker
                            onCancel();
                        }
                        break;
                }
                return true; // event has been handled
            // Each -26 event moves the indeterminate bar one step and repaints it.
            case -26:
                mProgressBar.advanceState();
                mProgressBar.invalidate();
                return true;
            case kEvent_TransferDialogCancelled:
                onCancel();
                return true;
        }
        return super.receiveEvent(event);
    }

    public final void setTitle(String title)
    {
        super.setTitle(title);
        invalidate();
    }

    final void setDescription(String description)
    {
        mDescription = description;
        mTextBox.setText(mDescription);
        invalidate();
    }

    final void setSubDescription(String subDescription)
    {
        String s;

        // Null, empty or one-character sub-descriptions are dropped. Others go on a new line, so
        // "Pairing" with "abc" shows "Pairing\nabc".
        if (subDescription == null || subDescription.length() <= 1)
            subDescription = "";
        else
            subDescription = "\n" + subDescription;

        // mDescription itself is unchanged, so repeated calls replace the sub-description instead
        // of adding to it.
        s = mDescription + subDescription;

        mTextBox.setText(s);
        invalidate();
    }

    final void setDevice(Device device)
    {
        mDevice = device;
    }

    final Device getDevice()
    {
        return mDevice;
    }

    private final void onCancel()
    {
        DEBUG.p("Transfer dialog cancelled!");

        // switch to speaker
        AudioRouteController.sMe.activateFallbackSpeaker();
        // Disconnects only after the speaker fallback, so audio is already rerouted when the link
        // drops.
        BluetoothController.sMe.disconnect();
        hide();
    }

    // contructor ///////////////

    public BTProgressDialog()
    {
        mTimer = new Timer(250,
                           true, this);
        mDescription = "";
        // Lets device-list events, including the missing-device event, reach receiveEvent.
        DeviceList.registerListener(this);
    }
}
