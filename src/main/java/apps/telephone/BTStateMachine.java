/*
 * Serves as the base for per-device Bluetooth state machines owned by a BluetoothController. It
 * holds the device, its address string and the controller. Its defaults report connected without
 * audio, and its disconnect just notifies. Subclasses override connect, disconnect and the hf_ and
 * hs_ event hooks. Shared helpers send stack commands either synchronously through
 * Bluetooth.btCommand with status parsing, or as IPC messages to "Bluetooth", and show failures in
 * an alert. A one-shot listener set by disconnectAndNotify receives event 1 at the next
 * notifyDisconnected and is then cleared.
 */
package apps.telephone;

import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.bluetooth.Bluetooth;
import danger.bluetooth.Device;
import danger.bluetooth.InvalidAddressException;
import danger.ui.AlertWindow;
import danger.util.DEBUG;

// ----------------------------------------------------------------------------

class BTStateMachine extends Listener {

    // public constants

    static final int		kState_NotConnected = 0;
    static final int		kState_ConnectedNoAudio = 1;
    static final int		kState_ConnectedWithAudio = 2;

    // the state a machine is heading for: the same numbers as the states
    static final int		P_DISCONNECT = kState_NotConnected;
    /**
     * P_ aliases equal the kState_ values, so either can be passed to toNewState.
     */
    static final int		P_SERVICECONNECTED = kState_ConnectedNoAudio;
    static final int		P_AUDIOCONNECTED = kState_ConnectedWithAudio;

    /**
     * Settings key under which the headset machine stores its device address after an hs_conn
     * event.
     */
    static final String		kSetting_PreferredBTDevice =
        "phone-preferred-bluetooth-device";

    // instance variables

    private Listener		mDiscoListener;
    protected Device		mDevice;
    protected String		mAddress;
    protected final BluetoothController
    mBTController;

    void connect(boolean audio) {
    }

    /**
     * There is no link to close by default, so only the pending listener is released.
     */
    void disconnect() {
        notifyDisconnected();
    }

    /**
     * By default, dropping audio drops the whole link.
     */
    void disconnectAudio() {
        disconnect();
    }

    /**
     * The listener is stored before disconnect runs, so a subclass that finishes at once still
     * reaches it. It replaces any earlier listener, which then never gets notified.
     */
    final void disconnectAndNotify(Listener disconnectListener) {
        mDiscoListener = disconnectListener;
        disconnect();
    }

    /**
     * One-shot: the listener is cleared after sending, so later notifications skip it. With no
     * listener this is a no-op.
     */
    final void notifyDisconnected() {
        if (mDiscoListener != null) {
            mDiscoListener.sendEvent(1);
            mDiscoListener = null;
        }
    }

    void connectAudioOnIncomingCall() {
        // default implementation (for BT Headset)
    }

    boolean isConnected() {
        return true;	// default implementation
    }

    boolean isAudioConnected() {
        return false;	// default implementation
    }

    void ring() {
        // default implementation (for BT Headset)
    }

    void callWaiting(String phoneNumber) {
    }

    void sendCallerID(String phoneNumber) {
    }

    void hf_svcconn_event(int hf_svcconn_status, int hf_peer) {
    }

    void hf_svcdisc_event(int hf_disc_reason) {
    }

    void hf_svcind_event(String address, int hf_svcind) {
    }

    void hf_audconn_event(int hf_audio_status) {
    }

    void hf_auddisc_event() {
    }

    void hf_audind_event(int hf_audio_status) {
    }

    void hf_gain_event(int hf_gain) {
    }

    void hf_setgain_event(int hf_setgain) {
    }

    final void hf_status(
        boolean serviceAvailable, boolean speakerIsOn, int callSetupIndicator)
    {
        // Builds e.g. "hf_status 1 0 2" from true, false and 2.
        String hf_status =
            "hf_status "
            + (serviceAvailable ? "1 " : "0 ")
            + (speakerIsOn      ? "1 " : "0 ")
            + Integer.toString(callSetupIndicator);
        System.err.println("BTStateMachine: Sending " + hf_status);
//XXX should check for errors.
Bluetooth.btCommand(hf_status);
        // A call-setup indicator of 0 cancels queued ring and caller-ID events through the hook
        // below, which is empty by default.
        if (callSetupIndicator == 0) {
            DEBUG.p("BTStateMachine: Cancelling pending ring and caller ID events.");
            // Cancel pending ring event.
            cancelPendingRingAndCallerID();
        }
    }

    void cancelPendingRingAndCallerID() {}

    void hs_conn_event(String address) {
        DEBUG.p("BTStateMachine: hs_conn_event address " + address);
    }

    void hs_disc_event() {
    }

    // support routines ///////////

    protected final int btCommand(String command) {
        int status;
        String returnValue = Bluetooth.btCommand(command);
        // The stack is expected to reply "status <n>". For example, "status 2" gives 2, and any
        // other reply maps to 1. Text after the prefix that is not an integer makes
        // Integer.parseInt throw NumberFormatException to the caller.
        if (!returnValue.startsWith("status ")) {
            DEBUG.p("BTController: NOT A VALID RETURN FROM btCommand: " +
                    returnValue);
            status = 1;
        }
        else {
            status = Integer.parseInt(returnValue.substring(7));
            DEBUG.p(
                "BTController: btCommand returned status " + status);
        }
        return status;
    }

    protected final void btSendCommand(String command) {
        btSendCommand(command, null);
    }

    protected final void btSendCommand(
        String command, String addressString)
    {
        // Sent without waiting for a reply. The address item is added only when given.
        IPCMessage m = new IPCMessage();
        m.addItem("action", command);
        if (addressString != null) {
            m.addItem("address", addressString);
        }
        Registrar.sendMessage("Bluetooth", m, null);
    }

    protected final void btReportFailure(String error) {
        // Hides the controller's transfer alert before showing the error alert.
        mBTController.hideTransferAlertWindow();
        new AlertWindow("Bluetooth error", error).show();
    }

    final Device getDevice() {
        return mDevice;
    }

    final String getAddress() {
        return mAddress;
    }

    final void setNewAddress(String addressString)
        throws InvalidAddressException
    {
        // The lookup runs first, so if it throws InvalidAddressException, neither mDevice nor
        // mAddress changes.
        mDevice = mBTController.getDeviceFromAddress(addressString);
        mAddress = addressString;
    }

    // constructor ////////////////////////

    BTStateMachine(Device device, BluetoothController btc) {
        mDevice = device;
        // A null device gives an empty address string.
        mAddress = (device != null) ? device.getAddress().toString() : "";

        mBTController = btc;
    }
}
