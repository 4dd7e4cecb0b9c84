/*
 * Singleton listener that drives Bluetooth handsfree connections for the telephone code by handing
 * most work, including every hf_ and hs_ event, to the BTStateMachine currently held in
 * mStateMachine. It reacts to Bluetooth power, device-list, settle-timer and its own command
 * events. Switching to another device takes three steps: build the next state machine and ask the
 * current one to disconnect and notify; on kCmd_OldDeviceDisconnected adopt the next machine and
 * restart the settle timer; when that timer fires, connect. If Bluetooth is off, the user is asked
 * through an IPC message, and the reply replays the connect. Call status is cached so the state
 * machine hears only changes.
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.bluetooth.Address;
import danger.bluetooth.Bluetooth;
import danger.bluetooth.Device;
import danger.bluetooth.DeviceList;
import danger.bluetooth.InvalidAddressException;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.util.DEBUG;

final class BluetoothController extends Listener implements Resources {

	/**
	 * Creates the shared instance on first use and keeps it in sMe, which other code also reads
	 * directly.
	 */
	static final BluetoothController getInstance() {
		if (sMe == null)
			sMe = new BluetoothController();
		return sMe;
	}

	/**
	 * Each event type listed here is consumed by returning true; any other type falls through to
	 * Listener.
	 */
	public final boolean receiveEvent(Event event) {
		switch(event.type) {
		case -34268: // Bluetooth audio event
			DEBUG.p("QQQQQQQ  Bluetooth audio event received: " + event.what);
			return true;
		case -34267: // Bluetooth power state event
			switch (event.what) {
			// Audio is moved to the fallback speaker before the state machine drops the link.
			case 0: // powered off
				mBluetoothEnabled = false;
                AudioRouteController.sMe.activateFallbackSpeaker();
                disconnect();
				break;
			case 1: // powered on
				mBluetoothEnabled = true;
                // Once power returns, the device is sent the current call status.
                updateCallStatus();
				break;
			default:
				break;
			}
			return true;
		case -121: // device list event
			switch(event.what) {
			case -5: // device updated
				updateDevice((Device) event.argument);
				break;
			default:
				break;
			}
			return true;
		// The argument is the Device to switch to; kCmd_SelectDevice has the same value as the 0
		// that updateDeviceList passes to each MenuItem along with its Device.
		case kCmd_SelectDevice:
			selectDevice((Device)event.argument);
			return true;
		// Second switching step: the old machine has finished disconnecting, so the next machine
		// becomes current and the connect waits kPostDisconnectDelay.
		case kCmd_OldDeviceDisconnected:
			mStateMachine = mNextStateMachine;
			mDisconnectSettleTimer.resetDelay(kPostDisconnectDelay);
			DEBUG.p("BTController: Starting disconnect delay timer");
			return true;
		// Third switching step, which uses the audio flag saved by connect(Device, boolean).
		case -26: // disconnect settle timer fired
			DEBUG.p("BTController: Connecting new device");
			mStateMachine.connect(mStartAudioOnNextConnect);
			return true;
		case kCmd_BluetoothOnComplete:
			handleBluetoothOnComplete((IPCMessage)event.argument);
			return true;
		default:
			return super.receiveEvent(event);
		}
	}

	private final boolean getBluetoothEnabled() {
		return mBluetoothEnabled;
	}

	/**
	 * Replays a connect that was deferred because Bluetooth was off; if Bluetooth is still off
	 * when the reply arrives, the request is dropped. withAudio travels as the int 1 or 0.
	 */
	private final void handleBluetoothOnComplete(IPCMessage message) {
		if (Bluetooth.isOn()) {
			String why = message.findString("why");
			if (why.equals("connect")) {
				String deviceString = message.findString("device");
				boolean withAudio = false;
				if (message.findInt("withAudio") != 0)
					withAudio = true;
				connect(deviceString, withAudio);
			}
		}
	}
	
	/**
	 * The reply comes back to this listener as kCmd_BluetoothOnComplete and carries the same why,
	 * device and audio flag, so handleBluetoothOnComplete can rebuild the call.
	 */
	private final void requestBluetoothOn(String why, String device, boolean withAudio) {
		// Ask the user whether to turn Bluetooth on
		IPCMessage message = new IPCMessage();
		message.addItem ("action", "on_ask_user");
		message.addItem ("why", why);
		message.addItem ("device", device);
		message.addItem ("withAudio", withAudio ? 1 : 0);
		Registrar.sendMessage("Bluetooth", message, new Event(this, kCmd_BluetoothOnComplete));
	}
	
	private final void connect(Device device, boolean withAudio) {
		// The device is recorded as active even when the connect is deferred below.
		mActiveHandsfree = device;
		String deviceAddress = device.getAddress().toString();

		// mBluetoothEnabled is kept up to date by power events, not by a live query.
		if (! mBluetoothEnabled) {
			requestBluetoothOn("connect", device.getAddress().toString(), withAudio);
			return;
		}
		
		boolean sameDevice = (mStateMachine.getAddress().equals(deviceAddress));
		// Since && binds tighter than ||, the dialog shows when audio is wanted but not up, or
		// there is no link, or the device differs; for example, the same device already connected
		// with audio and withAudio true shows no dialog.
		if (withAudio && !isAudioConnected() || !isConnected() || !sameDevice) {
			DEBUG.p("BTController: showing progress dialog");			
			mProgressDialog.setDevice(device);
			mProgressDialog.show();
		}
		
		// The same device reuses the current machine; a different one starts the three-step
		// switch.
		if (sameDevice) {
			mStateMachine.connect(withAudio);
		} else {
			mNextStateMachine = new BTHandsfreeStateMachine(device, this);
			mStartAudioOnNextConnect = withAudio;
			mStateMachine.disconnectAndNotify(this);
		}
	}
	
	/**
	 * Address-string path used by the IPC reply and the preferred-device setting; lookup and parse
	 * failures are printed and ignored.
	 */
	private final void connect(String deviceAddressString, boolean withAudio) {
		try {
			Device device = getDeviceFromAddress(deviceAddressString);
			if (device == null) {
				System.err.println("BTController: couldn't find device");
				return;
			}
			connect(device, withAudio);
		} catch (InvalidAddressException iax) {
			System.err.println("BTController: connect couldn't parse address");
		}
	}
	
	final void connectToPreferredDevice() {
		// Holds the last used device's address; with no setting, nothing happens, and a connect is
		// made without audio.
		String preferredDeviceString = Settings.getStringValue("phone-preferred-bluetooth-device");
		if (null != preferredDeviceString) {
			DEBUG.p("BTController: Trying to connect to last used device " + preferredDeviceString);
			connect(preferredDeviceString, false);
		}
	}
	
	final void connectToLastDevice(boolean withAudio) {
		mStateMachine.connect(withAudio);
	}
	
	final void disconnect() {
		mStateMachine.disconnect();
	}
	
	final void disconnectAudio() {
		mStateMachine.disconnectAudio();
	}
	
	final boolean isConnected() {
		return mStateMachine.isConnected();
	}
	
	final boolean isAudioConnected() {
		return mStateMachine.isAudioConnected();
	}
	
	final void ring() {
		// With the link already up, audio is opened for the incoming call before the ring is sent.
		if (mStateMachine.isConnected()) {
			mStateMachine.connectAudioOnIncomingCall();
		}
		mStateMachine.ring();
	}
	
	final void callWaiting(String number) {
		mStateMachine.callWaiting(number);
	}
	
	final void sendCallerID(String number) {
		mStateMachine.sendCallerID(number);
	}
	
	final void hf_svcconn_event(int result, int handsfreeFeatures) {
		DEBUG.p("BTController: Received hf_svcconn_event with status "+result);
		mStateMachine.hf_svcconn_event(result, handsfreeFeatures);
	}
	
	final void hf_svcdisc_event(int reason) {
		mStateMachine.hf_svcdisc_event(reason);
	}
	
	final void hf_svcind_event(String address, int indicator) {
		mStateMachine.hf_svcind_event(address, indicator);
	}
	
	final void hf_audconn_event(int result) {
		mStateMachine.hf_audconn_event(result);
	}
	
	final void hf_auddisc_event() {
		mStateMachine.hf_auddisc_event();
	}
	
	final void hf_audind_event(int status) {
		mStateMachine.hf_audind_event(status);
	}
	
	final void hf_gain_event(int result) {
		mStateMachine.hf_gain_event(result);
	}
	
	final void hf_setgain_event(int volumeLevel) {
		mStateMachine.hf_setgain_event(volumeLevel);
	}
	
	final void hs_conn_event(String address) {
		mStateMachine.hs_conn_event(address);
	}

	final void hs_disc_event() {
		mStateMachine.hs_disc_event();
	}
	
	final void hideTransferAlertWindow() {
		DEBUG.p("BTController: Hiding transfer alert window!");
		mProgressDialog.hide();
	}
	
	final boolean transferAlertWindowIsVisible() {
		return mProgressDialog.isVisible();
	}
	
	/**
	 * While any call is in progress, the status comes from the phone controller; otherwise
	 * call-active mirrors voice activity and setup status is 0.
	 */
	final void updateCallStatus() {
		boolean serviceAvailable = Hardware.getPhoneInterface().isRegisteredToNetwork();
		
		if (PhoneController.sMe.getCountInProgressCalls() > 0) {
			boolean hfCallActive = PhoneController.sMe.getCallActive();
			int hfCallSetupStatus = PhoneController.sMe.getCallSetupStatus();
			BluetoothController.sMe.updateCallStatus(serviceAvailable, hfCallActive, hfCallSetupStatus);
		} else {
			boolean hfCallActive = AudioRouteController.sMe.isInVoiceActivity();
			BluetoothController.sMe.updateCallStatus(serviceAvailable, hfCallActive, 0);			
		}
	}
	
	/**
	 * Forwards to the state machine only when service, call-active or setup status differ from the
	 * cached copy. mServiceAvailable starts as kStateServiceUnknown (2), which never equals the
	 * computed 0 or 1, so the first call always forwards.
	 */
	final void updateCallStatus(boolean serviceAvailable, boolean hfCallActive, int hfCallSetupStatus) {
		int internalStatus = serviceAvailable ? kStateServiceAvailable : kStateServiceUnavailable;
		
		if (internalStatus != mServiceAvailable ||
			hfCallActive != mCallActive ||
			hfCallSetupStatus != mCallSetupStatus) {

			mServiceAvailable = internalStatus;
			mCallActive = hfCallActive;
			mCallSetupStatus = hfCallSetupStatus;
			
			mStateMachine.hf_status(serviceAvailable, mCallActive, mCallSetupStatus);
		}
	}
	
	/**
	 * null replaces the machine with a fresh one that has no device; a non-null device is only
	 * recorded and leaves the machine alone.
	 */
	final void setActiveHandsfreeDevice(Device device) {
		if (device == null) {
			mStateMachine = new BTHandsfreeStateMachine(null, this);
		}
		mActiveHandsfree = device;
	}
	
	final Device getActiveHandsfreeDevice() { return mActiveHandsfree; }
	
	/**
	 * An unknown but parsable address gets a new Device added to the global list, so the result is
	 * never null; an unparsable one throws.
	 */
	final Device getDeviceFromAddress(String deviceAddressString) throws InvalidAddressException {
		Address bdAddr = new Address(deviceAddressString);
		DeviceList deviceList = DeviceList.getInstance();
		Device device = deviceList.findByAddress(bdAddr);
		if (device == null) {
			device = new Device(bdAddr);
			deviceList.add(device);
		}
		return device;
	}
	
	final void updateSubTitleAndIcon() {
		// Relies on mActiveHandsfree being set whenever the machine reports a connection.
		if (isConnected())
			WindowController.setSubTitleAndIcon(mActiveHandsfree.getName(), mActiveHandsfree.getIcon(2));
	}
	
	/**
	 * Lists only paired handsfree-capable devices, with one divider before the first; bold or
	 * italic shows whether Bluetooth is on. The active connected device is disabled while
	 * Bluetooth is the preferred speaker.
	 */
	final void updateDeviceList(Menu listMenu) {
		Device[] BTDevices = DeviceList.getInstance().getList(true);
		Font font;
		if (getBluetoothEnabled())
			font = Font.findBoldSystemFont();
		else
			font = Font.findItalicSystemFont();
		boolean addedDivider = false;
		boolean btPreferred = AudioRouteController.sMe.getPreferredSpeaker() == 3; // Bluetooth speaker
		for (int i = 0; i < BTDevices.length; i++) {
			Device d = BTDevices[i];
			if (d.isPaired() && d.supportsHandsfree()) {
				if (!addedDivider) {
					listMenu.addDivider();
					addedDivider = true;
				}
				MenuItem mi = new MenuItem(d.getName(), 0, i, d, this);
				listMenu.addItem(mi);
				mi.setIcon(d.getIcon(1));
				mi.setFont(font, font);
				if (btPreferred && d == mActiveHandsfree && isConnected()) {
					mi.disable();
				}
			}
		}
	}
	
	private final void updateDevice(Device device) {
		if (device == null) {
			System.err.println("updateDevice: device was null!!!");
			return;
		}
		System.err.println("BluetoothController: updateDevice");
		System.err.println("  mActiveHandsfree: " + mActiveHandsfree);
		System.err.println("            device: " + device.getName());
		// Only the active device matters, and only once it is no longer paired.
		if (mActiveHandsfree != null && mActiveHandsfree.equals(device)) {
			if (! device.isPaired()) {
				// Device is no longer paired.
				setActiveHandsfreeDevice(null);
				AudioRouteController.getInstance().activateFallbackSpeaker();
			}
		}
	}
	
	final void setNewStateMachine(BTStateMachine newStateMachine) {
		mStateMachine = newStateMachine;
	}

	final void setDeviceInUse(boolean inUse) {
        // The activity icon is always updated; the device flag only when the machine has a device.
        NotificationManager.setActivityIconVisible ("bluetooth_active", inUse);
		if (mStateMachine.mDevice != null) {
			mStateMachine.mDevice.setInUse(inUse);
		}
	}
	
	final void selectDevice(String address) {
		try {
			Device selectedDevice = getDeviceFromAddress(address);
			selectDevice(selectedDevice);
		} catch (Exception ex) {
			DEBUG.p("BTController: Couldn't find device with addr "+address);
		}
	}
	
	final void selectDevice(Device selectedDevice) {
		// Audio is requested only if voice activity is under way at the moment of selection.
		boolean wasInHandsfree = AudioRouteController.sMe.isInVoiceActivity();
		DEBUG.p("BTController: Selected BT device "+selectedDevice.getName()+" with addr "+selectedDevice.getAddress());
		setManualTransferInProgress(true);
		connect(selectedDevice, wasInHandsfree);
	}
	
	final void setManualTransferInProgress(boolean inProgress) {
		mManualTransferInProgress = inProgress;
	}
	
	final boolean getManualTransferInProgress() {
		return mManualTransferInProgress;
	}

	static final int kPostDisconnectDelay = 2000;

	private static final int kCmd_SelectDevice = 0;
	
	static final int kCmd_OldDeviceDisconnected = 1;
	private static final int kCmd_BluetoothOnComplete = 2; 
	
	private static final int kStateServiceUnavailable = 0;
	private static final int kStateServiceAvailable = 1;
	private static final int kStateServiceUnknown = 2;
	
	static BluetoothController sMe;
	
	/**
	 * mNextStateMachine is non-null only between disconnectAndNotify and the
	 * kCmd_OldDeviceDisconnected event.
	 */
	private BTStateMachine mStateMachine;
	private BTStateMachine mNextStateMachine;
	private boolean mStartAudioOnNextConnect;
	private boolean mBluetoothEnabled;
	private Device mActiveHandsfree;
	private final Timer mDisconnectSettleTimer;
	private int mServiceAvailable;
	private boolean mCallActive;
	private int mCallSetupStatus;
	private final BTProgressDialog mProgressDialog;
	private boolean mManualTransferInProgress;
	
	private final void initDefaults() {
		mServiceAvailable = kStateServiceUnknown;
		mCallActive = false;
		mCallSetupStatus = 0;
		// Power state is read once here; the power-state events keep it current afterwards.
		mBluetoothEnabled = Bluetooth.isOn();
	}
	
	/**
	 * Fields and the dialog are set up before the listeners are registered, so no event arrives
	 * before mStateMachine exists.
	 */
	private BluetoothController() {
		initDefaults();
		
		mStateMachine = new BTHandsfreeStateMachine(null, this);
		mNextStateMachine = null;
		
		mProgressDialog = (BTProgressDialog)Telephone.sMe.getDialog(320, null);
		mDisconnectSettleTimer = new Timer(kPostDisconnectDelay, false, this);

		DeviceList.registerListener(this);
		Bluetooth.registerBluetoothEventsListener(this);
		Application.registerForEvent(this, -34268);
	}
}
