/*
 * Drives a Bluetooth headset link through four state objects, one of which is held in
 * mCurrentState: not connected, waiting for a connection, connected with audio, and waiting for a
 * disconnect. connect and disconnect pass a target state to the current state's toNewState. That
 * may send an hs_conn or hs_disc command and move to a waiting state. The stack's hs_conn_event
 * and hs_disc_event then set the final state, change the audio route and release any pending
 * disconnect listener. Event -26 forces the not-connected state. A hands-free service indication
 * makes the controller replace this machine with a BTHandsfreeStateMachine.
 */
package apps.telephone;

import danger.app.Event;
import danger.bluetooth.Device;
import danger.bluetooth.InvalidAddressException;
import danger.system.Settings;
import danger.util.DEBUG;

// ----------------------------------------------------------------------------

final class BTHeadsetStateMachine extends BTStateMachine {
    private NotConnectedState mNotConnectedState;
    private WaitingForConnState mWaitingForConnState;
    private ConnectedWithAudioState mConnectedWithAudioState;
    private WaitingForDiscState mWaitingForDiscState;
    private CurrentState mCurrentState;

    /**
     * Base state whose toNewState does nothing, so both waiting states ignore connect and
     * disconnect requests until an event arrives. The final event handlers behave the same in
     * every state.
     */
    private class CurrentState {
        void toNewState(int newState) {
        }
        final void hs_conn_event(String address) {
            // hs_conn <address>
            DEBUG.p("BTHeadsetStateMachine: hs_conn_event address " + address);

            // A connection reported from a different address rebinds the machine to that device.
            // If the address is invalid, the exception is swallowed and mAddress keeps the old
            // value, which is then saved as the preferred device.
            if (!mAddress.equals(address)) {
                try {
                    setNewAddress(address);
                }
                catch (InvalidAddressException e) { }
            }

            // Any hs_conn event moves to connected-with-audio, whatever the state was before,
            // including not connected.
            mCurrentState = mConnectedWithAudioState;
            DEBUG.p("BTController: switching to Phone.SPEAKER_BLUETOOTH");
            AudioRouteController.getInstance().setPreferredSpeaker
                (3);

            Settings.setStringValue(kSetting_PreferredBTDevice, mAddress);
            mBTController.hideTransferAlertWindow();
        }
        final void hs_disc_event() {
            // hs_disc
            mCurrentState = mNotConnectedState;
            // Sets the active speaker to 0, then releases any listener waiting from
            // disconnectAndNotify.
            AudioRouteController.getInstance().setActiveSpeaker(0);
            DEBUG.p("BTController: hs_disc_event");
            notifyDisconnected();
        }
        final void send_hs_conn() {
            DEBUG.p("BTController: issuing hs_conn " + mAddress);
            // btCommand returns the number after "status ", or 1 for a malformed reply. Status 0
            // (a connect already in progress) and status 2 both wait for hs_conn_event. Any other
            // status shows an alert and leaves the state unchanged.
            int _s = btCommand("hs_conn " + mAddress);
            switch (_s) {
            case 0:
                DEBUG.p("#$@!#$ BTController: a previous hs_conn is ongoing");
                mCurrentState = mWaitingForConnState;
                break;

            case 2:
                mCurrentState = mWaitingForConnState;
                break;

            default:
                btReportFailure("Bluetooth error " + _s);
                break;
            }
        }
        final void send_hs_disc() {
            // Only status 2 waits for hs_disc_event. Any other status counts as already
            // disconnected, so a pending listener is still notified.
            int _s = btCommand("hs_disc");
            switch (_s) {
            case 2:
                mCurrentState = mWaitingForDiscState;
                break;

            default:
                DEBUG.p("BTController: hs_disc error " + _s);
                mCurrentState = mNotConnectedState;
                notifyDisconnected();
                break;
            }
        }
    }

    final void connect(boolean audioOptional) {
        // Both values of audioOptional ask for the audio-connected state, since a headset has no
        // connected-without-audio state.
        mCurrentState.toNewState(kState_ConnectedWithAudio);
    }

    final void disconnect() {
        mCurrentState.toNewState(kState_NotConnected);
    }

    /**
     * Waiting states count as not connected. isAudioConnected gives the same answer because a
     * headset has no service-only link.
     */
    final boolean isConnected() {
        boolean connected = false;
        if (mCurrentState == mConnectedWithAudioState)
            connected = true;
        return connected;
    }

    final boolean isAudioConnected() {
        boolean connected = false;
        if (mCurrentState == mConnectedWithAudioState)
            connected = true;
        return connected;
    }

    /**
     * The device sent a hands-free indication, so its record is corrected before handing over.
     */
    final void hf_svcind_event(String address, int hf_svcind) {
        if (mDevice != null && !mDevice.supportsHandsfree()) {
            mDevice.setSupportsHandsfree(true);
            DEBUG.p("We thought " + address + " was a headset, but it's actually hands-free!");
        }

        // Wow, isn't this a gross hack. :)
        BTStateMachine m;
        // The replacement machine shares this device and controller, and is given the same event
        // so that it handles this indication itself.
        m = new BTHandsfreeStateMachine(mDevice, mBTController);
        mBTController.setNewStateMachine(m);
        m.hf_svcind_event(address, hf_svcind);
    }

    final void hs_conn_event(String address) {
        mCurrentState.hs_conn_event(address);
    }

    final void hs_disc_event() {
        mCurrentState.hs_disc_event();
    }

    public final boolean receiveEvent(Event e) {
        switch (e.type) {
        // From any state, -26 forces not connected and releases the listener. Only while waiting
        // for a connection is it also shown as a timeout and the audio falls back to the speaker.
        case -26:
            if (mCurrentState == mWaitingForConnState) {
                btReportFailure("Bluetooth timeout");
                // fall back to speaker
                AudioRouteController.sMe.activateFallbackSpeaker();
            }
            mCurrentState = mNotConnectedState;
            notifyDisconnected();
            return true;

        default:
            // Let the BTStateMachine base class handle this
            break;
        }

        return super.receiveEvent(e);
    }

    // support routines /////////////////

    private final void initStates() {
        mNotConnectedState = new NotConnectedState();
        mWaitingForConnState = new WaitingForConnState();
        mConnectedWithAudioState = new ConnectedWithAudioState();
        mWaitingForDiscState = new WaitingForDiscState();
    }

    BTHeadsetStateMachine(Device dev, BluetoothController controller)
    {
        super(dev, controller);
        initStates();
        // initStates must run first, because the state fields are null until then.
        mCurrentState = mNotConnectedState;
    }

    // states ///////////////////////

    private final class NotConnectedState extends CurrentState {
        /**
         * Asking for not connected while already there only releases the listener. Any other
         * value, including kState_ConnectedNoAudio, starts a connection.
         */
        final void toNewState(int newState) {
            switch (newState) {
            case kState_NotConnected:
                notifyDisconnected();
                break;

            default:
                send_hs_conn();
                break;
            }
        }
    }

    /**
     * Inherits the no-op toNewState, so requests made while a connect is pending are dropped.
     */
    private final class WaitingForConnState extends CurrentState {
    }

    private final class ConnectedWithAudioState extends CurrentState {
        /**
         * Both lower targets fully disconnect, since a headset has no service-only link; the
         * current target is a no-op.
         */
        final void toNewState(int newState) {
            switch (newState) {
            case kState_NotConnected:
            case kState_ConnectedNoAudio:
                send_hs_disc();
                break;

            case kState_ConnectedWithAudio:
                break;
            }
        }
    }

    private final class WaitingForDiscState extends CurrentState {
    }
}
