package apps.telephone;

import danger.app.Event;
import danger.bluetooth.Bluetooth;
import danger.bluetooth.Device;
import danger.bluetooth.InvalidAddressException;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.SysApp;
import danger.system.phone.Phone;
import danger.ui.AlertWindow;
import danger.util.DEBUG;

//
// State machine that tracks the handsfree profile connection of a
// bluetooth headset, both the service link and the audio link.
//
final class BTHandsfreeStateMachine extends BTStateMachine implements Resources
{
	//
	// connect does just that: moves the state machine towards a
	// service connection, optionally with audio.
	//
	final void connect(boolean enableAudio)
	{
		if (enableAudio) {
			mIntendedState = P_AUDIOCONNECTED;

			// An explicit connect-with-audio is not speculatory, so we
			// set the flag to false
			//
			mSpeculatoryAudioConnect = false;
		}
		else {
			mIntendedState = P_SERVICECONNECTED;
		}

		mCurrentState.toNewState(mIntendedState);

		// The preferred speaker is switched only if the state transition left us connected, and
		// only when it is not already bluetooth.
		if (isConnected() && AudioRouteController.getInstance().getPreferredSpeaker() != Phone.SPEAKER_BLUETOOTH) {
			AudioRouteController.getInstance().setPreferredSpeaker(Phone.SPEAKER_BLUETOOTH);
		}
	}


	//
	// Tear down the handsfree connection.  See the CurrentState class
	// and its subclasses for how each state handles this.
	//
	final void disconnect()
	{
		mIntendedState = P_DISCONNECT;
		mCurrentState.toNewState(mIntendedState);
	}


	//
	// This function is called when we want to stop audio, but
	// remain connected in service mode.
	//
	final void disconnectAudio()
	{
		// An explicit disconnect already in progress is not downgraded to service-only; the
		// current state is still nudged towards whatever is intended.
		if (mIntendedState != P_DISCONNECT) {
			mIntendedState = P_SERVICECONNECTED;
		}

		mCurrentState.toNewState(mIntendedState);
	}

	//
	// This function is called when an incoming call is waiting for the
	// user to accept it.
	//
	final void connectAudioOnIncomingCall()
	{
		mIntendedState = P_AUDIOCONNECTED;

		// The flag is set only when audio is not already up, so an existing user-chosen audio link
		// is not treated as speculatory and its speaker preference is kept.
		if (!isAudioConnected()) {
			mSpeculatoryAudioConnect = true;
			DEBUG.p("BTController: setting mSpeculatoryAudioConnect true");
		}

		mCurrentState.toNewState(mIntendedState);
	}


	//
	// isConnected/isAudioConnected are self-descriptive.
	//
	final boolean isConnected()
	{
		// Waiting for a service disconnect counts as not connected, while waiting for audio
		// connect or audio disconnect still counts as connected.
		return (mCurrentState != mNotConnectedState
		     && mCurrentState != mWaitingForSvcConnState
		     && mCurrentState != mWaitingForSvcDiscState);
	}

	final boolean isAudioConnected()
	{
		return (mCurrentState == mConnectedWithAudioState);
	}

	final boolean isCallActive()
	{
		// A call setup status above zero counts as active, so calls being dialled or ringing are
		// included.
		return (PhoneController.sMe.getCallActive() ||
			PhoneController.sMe.getCallSetupStatus() > 0);
	}

	//
	// The ring, callWaiting, and sendCallerID requests are held as
	// pending until the handsfree service is connected, and sent
	// directly to the headset once it is.
	//
	final void ring() {
		mCurrentState.ring();
	}

	final void callWaiting(String clid) {
		mCurrentState.callWaiting(clid);
	}

	final void sendCallerID(String clid) {
		mCurrentState.sendCallerID(clid);
	}

	final void hf_svcconn_event(int status, int features)
	{
		DEBUG.p("Handsfree features are 0x" + Integer.toString(features, 16));
		// Feature bit 0x10 decides whether hf_setgain_event forwards gain to the headset.
		mSupportsVolumeControl = (features & 0x10) != 0;
		mCurrentState.hf_svcconn_event(status);
	}

	final void hf_svcdisc_event(int reason)
	{
		mCurrentState.hf_svcdisc_event(reason);
	}

	// audio indications this soon after a service indication are
	// ignored while a call is active
	private final int AUDIO_IND_EVENT_DEBOUNCE_TIME = 2000;

	final void hf_svcind_event(String BDAddr, int features) {
		mLastServiceIndication = System.currentTimeMillis();
		DEBUG.p("Handsfree features are 0x" + Integer.toString(features, 16));
		mSupportsVolumeControl = (features & 0x10) != 0;
		mCurrentState.hf_svcind_event(BDAddr);
	}

	final void hf_audconn_event(int status)
	{
		// The first gain event after an audio connect is only recorded, not shown, so the volume
		// sync that follows a connect does not pop up the sound controls.
		mIgnoreFirstGainEvent = true;
		mCurrentState.hf_audconn_event(status);
	}

	final void hf_auddisc_event()
	{
		DEBUG.p("HFStateMachine received hf_auddisc event");
		mCurrentState.hf_auddisc_event();
	}

	final void hf_audind_event(int status)
	{
		DEBUG.p("HFStateMachine received hf_audind event");

		 // Silently disconnect the audio if we just got a service
		 // indication and have an active call.
		if (isCallActive()) {
			long diff = System.currentTimeMillis() - mLastServiceIndication;
			// With a 2000 ms window, an audio indication 1500 ms after the last service indication
			// is refused during a call, while one at 2500 ms is accepted.
			if (diff < AUDIO_IND_EVENT_DEBOUNCE_TIME) {
				System.err.println("hf_audind_event: ignoring cuz we're in a call.");
				// The refusal is done by actively sending hf_auddisc rather than just returning,
				// so the headset does not keep an audio link the phone is not using.
				mCurrentState.send_hf_auddisc();
				return;
			}
		}

		// A headset-initiated audio link is not speculatory, and the intended state is raised to
		// audio so hf_audconn_event keeps the link instead of disconnecting it.
		mSpeculatoryAudioConnect = false;
		mIgnoreFirstGainEvent = true;
		mIntendedState = P_AUDIOCONNECTED;
		mCurrentState.hf_audconn_event(status);
	}

	final void hf_gain_event(int gain)
	{
		DEBUG.p("HFStateMachine received gain " + gain);
		Hardware.getPhoneInterface().setBTSpeakerVolume(gain);
		mDevice.setVolume(gain);
		// Only a gain change while audio is up, after the first one, shows the sound controls; any
		// other gain event clears the ignore flag.
		if (mCurrentState == mConnectedWithAudioState && !mIgnoreFirstGainEvent) {
			SysApp.showSoundControls();
		}
		else {
			mIgnoreFirstGainEvent = false;
		}
	}

	final void hf_setgain_event(int gain)
	{
		DEBUG.p("HFStateMachine received setgain " + gain);
		mDevice.setVolume(gain);
		// The gain is always stored on the device, but only sent to the headset when its features
		// reported volume control.
		if (mSupportsVolumeControl) {
			Bluetooth.btCommand("hf_gain " + gain);
		}
	}

	final void cancelPendingRingAndCallerID()
	{
		mPendingRing = false;
		mPendingCallWaiting = null;
		mPendingCallerID = null;
	}

	//
	// Handle the unexpected received Event.
	//
	public final boolean receiveEvent(Event e)
	{
		switch (e.type) {
		case -26:
			// if the current state didn't handle the timer events,
			// then we have an unexpected event
			DEBUG.p("BTHandsfreeStateMachine: Unexpected timer event!");
			return true;

		default:
			return super.receiveEvent(e);
		}
	}

	//
	// Accept a new connection: marks the device as supporting the
	// handsfree profile and routes audio to bluetooth.
	//
	final void acceptNewConnection() {
		// A pending disconnect intent is replaced by one matching the phone: audio when off hook
		// or ringing, otherwise service only.
		if (mIntendedState == P_DISCONNECT)
			if (Hardware.getPhoneInterface().isOffHookOrRinging())
				mIntendedState = P_AUDIOCONNECTED;
			else
				mIntendedState = P_SERVICECONNECTED;

		AudioRouteController.sMe.setPreferredSpeaker(Phone.SPEAKER_BLUETOOTH);

		// The device is marked as handsfree-capable before the service event so that
		// send_hf_svcconn, reached on a later reconnect, does not hand it over to a headset
		// profile state machine.
		if (mDevice != null && ! mDevice.supportsHandsfree())
			mDevice.setSupportsHandsfree(true);
		// Status 0 is fed to the current state as if the service had just connected, so it runs
		// the same path as a real hf_svcconn success, including flushing pending ring and caller
		// ID.
		mCurrentState.hf_svcconn_event(0);
	}

	//
	// As the name suggests, this rejects a connection.
	//
	final void rejectNewConnection() {
		mIntendedState = P_DISCONNECT;
		// With the intended state at P_DISCONNECT, the faked success lands in
		// ConnectedNoAudioState and immediately sends hf_svcdisc, so a rejected link is torn down
		// through the normal path.
		mCurrentState.hf_svcconn_event(0);
	}


	//
	// Base state: ring and caller ID requests are kept pending until
	// a connected state can send them.
	//
	private class CurrentState
	{
		void toNewState(int newState) { }

		void ring()
		{
			mPendingRing = true;
		}

		void callWaiting(String clid)
		{
			mPendingCallWaiting = clid;
		}

		void sendCallerID(String clid)
		{
			mPendingCallerID = clid;
		}

		//
		// Status 2 is transient and ignored; 0 and 99 mean the service
		// is connected; anything else is treated as a failure.
		//
		final void hf_svcconn_event(int status)
		{
			DEBUG.p("BTController: hf_svcconn_event status " + status);
			AudioRouteController controller = AudioRouteController.sMe;

			switch (status) {
			case 2:				// (this case is silent and can be ignored)
				return;

			case 0:				// success
			case 99:			// already connected
				// The state is set to connected before pending ring and caller ID are flushed,
				// because the flush dispatches through mCurrentState and only connected states
				// send them to the headset.
				mCurrentState = mConnectedNoAudioState;
				handlePendingRingAndCallerID();
				switch (mIntendedState) {

				case P_DISCONNECT:
					send_hf_svcdisc();
					break;

				case P_AUDIOCONNECTED:
					send_hf_audconn();
					break;

				default:
					// On a status 99 (already connected) the speaker is left alone; otherwise
					// bluetooth is preferred only during a manual transfer or when no call would
					// be disrupted.
					if (status != 99 && (BluetoothController.sMe.getManualTransferInProgress() || !isCallActive()))
						AudioRouteController.getInstance().setPreferredSpeaker(Phone.SPEAKER_BLUETOOTH);

					if (mBTController.transferAlertWindowIsVisible()) {
						mBTController.hideTransferAlertWindow();
					}
					break;
				}
				break;

			default:			// (includes 100)

				//
				// Recover from the failure so that future attempts
				// to connect/disconnect can start over.
				//
				mCurrentState = mNotConnectedState;
				// The speaker is moved off bluetooth only if it was the preferred one, so a failed
				// connect does not override another user choice.
				if (controller.getPreferredSpeaker() == Phone.SPEAKER_BLUETOOTH)
					controller.activateFallbackSpeaker();
				if (mBTController.transferAlertWindowIsVisible()) {
					mBTController.hideTransferAlertWindow();
					AlertWindow w = Telephone.sMe.getAlert(326, null);
					w.setMessageFormatText(mDevice.getName());
					w.show();
				}

				break;
			}

			// Any result, success or failure, ends a manual transfer; status 2 returns early and
			// leaves it in progress.
			BluetoothController.sMe.setManualTransferInProgress(false);
		}

		final void hf_svcind_event(String BDAddr)
		{
			DEBUG.p("BTController: hf_svcind_event address " + BDAddr);

			// An incoming service indication means the headset wants a link, so an idle disconnect
			// intent is raised to service-only.
			if (mIntendedState == P_DISCONNECT) {
				mIntendedState = P_SERVICECONNECTED;
			}

			// Same device: treat it as already connected
			if (mAddress.equals(BDAddr))
				hf_svcconn_event(99);
			else {
				try {
					setNewAddress(BDAddr);
				}
				catch (InvalidAddressException iae) {
					DEBUG.p("BTController: invalid address exception for " + BDAddr);
					// An unusable address leaves the state and speaker untouched.
					return;
				}
				mBTController.setActiveHandsfreeDevice(mDevice);
				hf_svcconn_event(99);
			}

			// Only route audio to bluetooth when no call is active.
			//
			if (!isCallActive()) {
				System.err.println("hf_svcind_event: " +
						"setting speaker to bluetooth");
				AudioRouteController.getInstance().setPreferredSpeaker(Phone.SPEAKER_BLUETOOTH);
			}
		}

		final void hf_svcdisc_event(int status)
		{
			switch (status) {
			case 0:
			case 1:
				// we might want to bring the link back up in some cases
				DEBUG.p("BTController: hf_svcdisc error " + status);
				mCurrentState = mNotConnectedState;
				break;

			case 11:
				//
				// The audio link is still active.
				//
				DEBUG.p("BTController: unexpected audio link active!");
				mCurrentState = mConnectedWithAudioState;
				// Status 11 means the service is still held up by audio, so the state is corrected
				// to audio-connected and pushed again towards the intended state.
				mCurrentState.toNewState(mIntendedState);
				break;

			case 2:				// (this case could be ignored)
			default:
				break;
			}

			// Only an intended disconnect reports completion; an unexpected loss moves audio to
			// the fallback speaker.
			if (mIntendedState == P_DISCONNECT) {
				notifyDisconnected();
			} else {
				AudioRouteController.sMe.activateFallbackSpeaker();
			}
		}

		final void hf_audconn_event(int status)
		{
			DEBUG.p("BTController: hf_audconn_event status " + status);

			switch (status) {
			case 2:		// (this case is silent and can be ignored)
				return;

			case 0:		// success
				//
				// Audio without an active call is dropped again.
				//
				if (!isCallActive()) {
					DEBUG.p("HFStateMachine: audio connected without call - disconnecting");
					mCurrentState = mConnectedNoAudioState;
					// A link with no call is dropped with hf_auddisc when service-only is intended;
					// otherwise it is routed through the no-audio state, which sends hf_audconn
					// again only if audio is still intended.
					if (mIntendedState == P_SERVICECONNECTED) {
						send_hf_auddisc();
					}
					else {
						mCurrentState.toNewState(mIntendedState);
					}
					return;
				}
				else {
					mCurrentState = mConnectedWithAudioState;

					DEBUG.p("HFStateMachine: mIntendedState = " + mIntendedState);
					switch (mIntendedState) {
					case BTStateMachine.P_SERVICECONNECTED:
						DEBUG.p("HFStateMachine: intented state is no audio - disconnecting");
						// fall through
					case BTStateMachine.P_DISCONNECT:
						send_hf_auddisc();
						break;
					case BTStateMachine.P_AUDIOCONNECTED:
						// A speculatory link set up for a ringing call does not change the
						// preferred speaker or remembered device until the user actually takes
						// audio.
						if (!mSpeculatoryAudioConnect) {
							DEBUG.p("BTController: switching to Phone.SPEAKER_BLUETOOTH");
							AudioRouteController.getInstance().setPreferredSpeaker(Phone.SPEAKER_BLUETOOTH);
							Settings.setStringValue("phone-preferred-bluetooth-device",
							                        mAddress);
							mBTController.hideTransferAlertWindow();
						}
						break;
					}
				}
				DEBUG.p("BTController: hf_audconn_event done");
				break;

			default:	// (includes 100)
				//
				// Audio connection failed: fall back to the no-audio
				// state and move on towards the intended state.
				//
				mCurrentState = mConnectedNoAudioState;
				mCurrentState.toNewState(mIntendedState);
				break;
			}

		}

		final void hf_auddisc_event()
		{
			// When disconnecting, audio loss is the first half of teardown, so the service link is
			// dropped next.
			if (mIntendedState == P_DISCONNECT) {
				mCurrentState = mWaitingForSvcDiscState;
				DEBUG.p("BTController: Issuing hf_svcdisc");
				btSendCommand("hf_svcdisc");
			}
			else if (mCurrentState == mWaitingForAudioDiscState) {
				DEBUG.p("BTController: received expected hf_auddisc event");
				mCurrentState = mConnectedNoAudioState;
				mCurrentState.toNewState(mIntendedState);
			}
			else {
				DEBUG.p("BTController: staying in mConnectedNoAudioState (" + mIntendedState + ')');
				mCurrentState = mConnectedNoAudioState;
				// An audio drop we did not ask for is accepted as the new intent, so nothing tries
				// to reconnect audio behind the user's back.
				mIntendedState = P_SERVICECONNECTED;
				if (AudioRouteController.getInstance().isInVoiceActivity())
					AudioRouteController.getInstance().activateFallbackSpeaker();
			}
		}

		final void handlePendingRingAndCallerID()
		{
			// Each pending item is cleared after sending, so a second flush does not repeat a ring
			// or caller ID.
			if (mPendingRing) {
				mCurrentState.ring();
				mPendingRing = false;
			}
			if (mPendingCallWaiting != null) {
				mCurrentState.callWaiting(mPendingCallWaiting);
				mPendingCallWaiting = null;
			}
			if (mPendingCallerID != null) {
				mCurrentState.sendCallerID(mPendingCallerID);
				mPendingCallerID = null;
			}
		}

		final void send_hf_svcconn()
		{
			//
			// Devices without the handsfree profile are handed over to
			// a headset profile state machine instead.
			//
			if (mDevice.supportsHandsfree()) {
				DEBUG.p("Congratulations, headset supports the hands-free profile!");
				DEBUG.p("BTController: sending hf_svcconn " + mAddress);
				btSendCommand("hf_svcconn" , mAddress);
				mCurrentState = mWaitingForSvcConnState;
			}
			else {
				DEBUG.p("This is a very old headset that doesn't support the hands-free profile");
				// The handsfree machine replaces itself; the headset machine is asked for audio
				// only if audio was intended, otherwise it stays idle.
				BTHeadsetStateMachine stateMachine =
					new BTHeadsetStateMachine(mDevice, mBTController);
				mBTController.setNewStateMachine(stateMachine);
				if (mIntendedState == P_AUDIOCONNECTED) {
					stateMachine.connect(true);
				}
			}
		}

		final void send_hf_svcdisc()
		{
			DEBUG.p("BTController: sending hf_svcdisc");
			btSendCommand("hf_svcdisc");
			mCurrentState = mWaitingForSvcDiscState;
		}

		final void send_hf_audconn()
		{
			DEBUG.p("BTController: sending hf_audconn");
			int blackbirdStatus = btCommand("hf_audconn");

			// hf_audconn returns 0 when audio already exists, 1 on failure and 2 when a connect
			// event will follow; other values leave the state unchanged.
			switch (blackbirdStatus) {
			case 0:
				DEBUG.p("BTController: Audio connection already exists!");
				mCurrentState = mConnectedWithAudioState;
				break;
			case 1:
				DEBUG.p("BTController: problem connecting audio");
				mCurrentState = mNotConnectedState;
				// After a failure the machine restarts from not connected, which sends hf_svcconn
				// again unless disconnect is intended.
				mCurrentState.toNewState(mIntendedState);
				break;
			case 2:
				mCurrentState = mWaitingForAudioConnState;
				break;
			default:
				break;
			}
		}

		final void send_hf_auddisc()
		{
			DEBUG.p("BTController: sending hf_auddisc");
			int blackbirdStatus = btCommand("hf_auddisc");

			// Only status 2 waits for an hf_auddisc event; 0 means there was nothing to drop, and
			// 11 and 19 leave the state as it is.
			switch (blackbirdStatus) {
			case 0:
				DEBUG.p("BTController: no audio connection exists!");
				mCurrentState = mConnectedNoAudioState;
				break;
			case 2:
				mCurrentState = mWaitingForAudioDiscState;
				if (AudioRouteController.getInstance().isInVoiceActivity()) {
					AudioRouteController.getInstance().activateFallbackSpeaker();
				}
				break;
			case 11:
				DEBUG.p("BTController: still connecting!");
				break;
			case 19:
				DEBUG.p("BTController: already disconnecting!");
				break;
			default:
				break;
			}
		}
	}


	// The states
	private final class NotConnectedState extends CurrentState
	{
		final void toNewState(int newState)
		{
			if (newState == P_DISCONNECT) {
				//
				// Not connected, so no hf_svcdisc is sent
				//
				notifyDisconnected();
			}
			else {
				send_hf_svcconn();
			}
		}
	}

	private final class WaitingForSvcConnState extends CurrentState
	{
		final void toNewState(int newState)
		{
			// Waiting states only react to disconnect; other intents are picked up when the
			// pending event arrives.
			if (newState == P_DISCONNECT) {
				send_hf_svcdisc();
			}
		}
	}

	private class ConnectedBaseState extends CurrentState
	{
		void ring()
		{
			DEBUG.p("BTController: ringing");
			Bluetooth.btCommand("hf_ring");
		}

		final void callWaiting(String clid)
		{
			DEBUG.p("BTController: call waiting: " + clid);
			Bluetooth.btCommand("hf_sendcallwaiting " + clid);
		}

		final void sendCallerID(String clid)
		{
			DEBUG.p("BTController: caller ID: " + clid);
			Bluetooth.btCommand("hf_sendcallid " + clid);
		}
	}

	private final class ConnectedNoAudioState extends ConnectedBaseState
	{
		final void toNewState(int newState)
		{
			switch (newState) {
				case P_DISCONNECT:
					send_hf_svcdisc();
					break;
				case P_SERVICECONNECTED:
					if (AudioRouteController.getInstance().isInVoiceActivity() == false) {
						// A speculatory audio request is forgotten once the phone is idle and
						// service-only is intended.
						if (mSpeculatoryAudioConnect == true) {
							DEBUG.p("BTController: setting mSpeculatoryAudioConnect false");
							mSpeculatoryAudioConnect = false;
						}
					}
					break;
				case P_AUDIOCONNECTED:
					send_hf_audconn();
					break;
			}
		}
	}

	private final class WaitingForAudioConnState extends ConnectedBaseState
	{
		final void toNewState(int newState) {
			if (newState == P_DISCONNECT) {
				DEBUG.p("WaitingForAudioConn: disconnecting!");
				send_hf_svcdisc();
			}
		}
	}

	private final class ConnectedWithAudioState extends ConnectedBaseState
	{
		final void ring()
		{
			DEBUG.p("BTController: ConnectedWithAudio so we'll play the ringtone");
			Bluetooth.btCommand("hf_ring");
		}

		final void toNewState(int newState)
		{
			if (newState == P_DISCONNECT || newState == P_SERVICECONNECTED)
				send_hf_auddisc();
		}
	}

	/**
	 * Waiting-for-disconnect states keep the base behaviour, so rings and caller IDs are held as
	 * pending.
	 */
	private final class WaitingForSvcDiscState extends CurrentState
	{
	}

	private final class WaitingForAudioDiscState extends CurrentState
	{
	}

	// fields
	private int mIntendedState;
	private CurrentState mCurrentState;

	private boolean mPendingRing;
	private String mPendingCallWaiting;
	private String mPendingCallerID;

	private boolean mSupportsVolumeControl;
	private boolean mIgnoreFirstGainEvent;
	private boolean mSpeculatoryAudioConnect;

	// state singletons
	private NotConnectedState mNotConnectedState;
	private WaitingForSvcConnState mWaitingForSvcConnState;
	private ConnectedNoAudioState mConnectedNoAudioState;
	private WaitingForAudioConnState mWaitingForAudioConnState;
	private ConnectedWithAudioState mConnectedWithAudioState;
	private WaitingForSvcDiscState mWaitingForSvcDiscState;
	private WaitingForAudioDiscState mWaitingForAudioDiscState;

	// debounce assist
	private long mLastServiceIndication;

	private void initStates() {
		mNotConnectedState = new NotConnectedState();
		mWaitingForSvcConnState = new WaitingForSvcConnState();
		mConnectedNoAudioState = new ConnectedNoAudioState();
		mWaitingForAudioConnState = new WaitingForAudioConnState();
		mConnectedWithAudioState = new ConnectedWithAudioState();
		mWaitingForSvcDiscState = new WaitingForSvcDiscState();
		mWaitingForAudioDiscState = new WaitingForAudioDiscState();
	}

	// constructor
	BTHandsfreeStateMachine(Device device, BluetoothController pController) {
		super(device, pController);

		initStates();
		// A new machine starts idle with a disconnect intent, so nothing happens until connect or
		// an incoming indication.
		mIntendedState = P_DISCONNECT;
		mCurrentState = mNotConnectedState;
	}
}
