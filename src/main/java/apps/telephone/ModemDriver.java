package apps.telephone;

import danger.app.Event;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.phone.PhoneException;
import danger.util.DEBUG;

public abstract class ModemDriver {

	public static final int kForwardUnconditional = 0;
	public static final int kForwardBusy = 1;
	public static final int kForwardUnanswered = 2;
	public static final int kForwardOutOfRange = 3;

	/** Call restricted by fixed dialing numbers */
	public static final int kCause_RestrictedByFDN = -3;
	/** User tried to make a call when ACM exceeded ACMMax. No more calls may be made in this session */
	public static final int kCause_ACMLimitExceeded = -2;
	/** Dropped a call (i.e. due to lost of signal strength) */
	public static final int kCause_SignalDropped = -1;
	/** Operator Determined Barring */
	public static final int kCause_OperatorDeterminedBarring = 8;
	/** Normal call clearing */
	public static final int kCause_NormalClearing = 16;
	/** User busy */
	public static final int kCause_UserBusy = 17;
	/** Number changed */
	public static final int kCause_NumberChanged = 22;
	public static final int kCause_InvalidNumberFormat = 28;
	public static final int kCause_FacilityRejected = 29;
	/** Congestion */
	public static final int kCause_Congestion = 34;
	public static final int kCause_QoSUnavailable = 49;
	/** Incompatible destination */
	public static final int kCause_IncompatibleDestination = 88;
	public static final int kCause_IncompatibleMessage = 101;
	public static final int kCause_RecoveryOnTimerExpiry = 102;

	/** Call forwarding reasons */
	public static final int kCFReason_Unconditional = 0;
	public static final int kCFReason_Busy = 1;
	public static final int kCFReason_NoReply = 2;
	public static final int kCFReason_NotReachable = 3;
	public static final int kCFReason_All = 4;
	public static final int kCFReason_AllConditional = 5;

	/** Deactivate or disable specified service */
	public static final int kCFMode_Disable = 0;
	/** Activate or enable specified service */
	public static final int kCFMode_Enable = 1;
	/** Query status */
	public static final int kCFMode_QueryStatus = 2;
	/** Registration */
	public static final int kCFMode_Registration = 3;
	/** Erasure */
	public static final int kCFMode_Erasure = 4;

	public static final int kCFServiceFlag_Voice = 1;
	public static final int kCFServiceFlag_Data = 2;
	public static final int kCFServiceFlag_Fax = 4;
	public static final int kCFServiceFlag_SMS = 8;
	public static final int kCFServiceFlag_DataSync = 16;
	public static final int kCFServiceFlag_DataAsync = 32;
	public static final int kCFServiceFlag_Packet = 64;
	public static final int kCFServiceFlag_PAD = 128;
	/** Voice+Data+Fax */
	public static final int kCFServiceFlag_Default = kCFServiceFlag_Voice+kCFServiceFlag_Data+kCFServiceFlag_Fax;	

	/**
	 * Registers the event used to notify a reset of the modem.
	 * Cancel the reset notification by passing in null.
	 */
	public final void registerResetEvent(Event e) {
		mResetEvent = e;
	}

	Event mResetEvent;

	// debug function to send AT commands to modem
	public abstract void debugSendATCommand(String command);

	// answer current incoming call
	public abstract void answer();

	// hangup a specified call
	public abstract void hangup(int cause) throws PhoneException;

	// hangup all calls
	public abstract void hangupAll(Event event);

	// hangup a specified call asynchronously
	public abstract void hangupAsync(int index, Event event);

	// hangup active call and pickup held line
	public abstract void hangupActivePickupHeld() throws PhoneException;

	// refuse an incoming call waiting
	public abstract void refuseIncomingCall() throws PhoneException;

	// hold the current line (make it held, and pickup held one if there is one)
	public abstract void holdActivePickupHeld(Event event);

	// hold the current line (make it held)
	public abstract void holdActivePickupHeld() throws PhoneException;

	// hold all active calls, except for the specified call
	public abstract void holdAllExcept(int index, Event event);

	// add all held calls to the conference 
	public abstract void addHeldToConference(Event event);

	// hangup calls on hold
	public abstract void hangupCallsOnHold(Event event);

	// hangup calls on hold
	public abstract void hangupCallsOnHold() throws PhoneException;

	public abstract void CLIRSendID();

	public abstract void CLIRHideID();

	public abstract void activateCLIP(Event event);

	public abstract void deactivateCLIP(Event event);

	public abstract void activateCallWaiting(int classFlag, Event event);
	public abstract void deactivateCallWaiting(int classFlag, Event event);
	public abstract void interrogateCallWaiting(Event event);

	public abstract void dial(String theUUID, Event event);

	// dial, holding the active call first
	public abstract void dialHoldFirst(String theUUID, Event event);

	// acknowledges a SIM initiated call
	public abstract void acknowledgeSIMInitiatedCall();

	// DTMF tone generation
	public abstract void dialDTMF(char digit, Event event);

	public abstract void playCallWaitingTone(int value);


	/**
	 * Returns info describing the current calls.
	 */ 
	public abstract DriverCallInfo[] getActiveCallInfos() throws PhoneException;

	/**
	 * Returns the currently registered forwarding number, if any.
	 */
	public abstract String getCallForwardingNumber(int forwardingType, boolean[] isÉnabled) throws PhoneException;
	public abstract void setCallForwardingNumber(int forwardingType, String newNumber, boolean enabled) throws PhoneException;

	// MMI Support Application Services

	public abstract void enableFacility(
		java.lang.String facility,
		java.lang.String password,
		int classFlag,
		danger.app.Event event);

	public abstract void disableFacility(
		java.lang.String facility,
		java.lang.String password,
		int classFlag,
		danger.app.Event event);

	public abstract void interrogateFacility(
		java.lang.String facility,
		int classFlag,
		danger.app.Event event);

	public abstract void changeFacilityPassword(
		java.lang.String facility,
		java.lang.String oldPassword,
		java.lang.String newPassword,
		java.lang.String newPasswordAgain,
		danger.app.Event event);

	public abstract void interrogateCLIP(Event event);

	public abstract void interrogateCLIR(Event event);

	public abstract void callForwardingControl(
		int mode,
		int reason,
		java.lang.String number,
		int serviceFlag,
		int timeSeconds,
		danger.app.Event event);

	public abstract void getACM(Event event);
	public abstract void getAMM(Event event);
	public abstract void clearACM(String codePIN2, Event event);
	public abstract void setAMM(int aocType, String codePIN2, Event event);

	public abstract void sendUSSD(String command, Event event);

	public abstract void cancelUSSD();

	public abstract int getHangupCauseCode() throws PhoneException;

	// called when the app quits
	public abstract void onAppQuit();


	private final void initFields() {
		mResetEvent = null;
		// One row per forwarding type and kForwardSlots columns per row; the values are loaded
		// from settings only after the singleton is built.
		savedForwardNumbers = new String[kNumberForwardTypes][kForwardSlots];
	}

	public ModemDriver() {
		initFields();
	}


	//
	// functions used for continuous storage and retreival
	// of forwarding numbers
	//

	// number of slots for each forwarding setting
	private static final int kForwardSlots = 3;

	// Each of the forwarding numbers is stored in its own setting,
	// which is updated whenever the number changes.
	static String getForwardingNumber(int forwardingType, int forwardingSlot) {
		return sInstance.savedForwardNumbers[forwardingType][forwardingSlot];
	}

	/**
	 * Acts as a most-recently-used list: an existing number moves to slot 0, otherwise the oldest
	 * entry in the last slot is dropped. For example, setting B on [A, B, C] gives [B, A, C].
	 */
	static void setForwardingNumber(int forwardingType, String number) {
		int index = numberInStorage(forwardingType, number);
		if (index != -1) {
			// shift slots down until the slot holding the number
			shiftSlotsDown(forwardingType, index);
		} else {
			shiftSlotsDown(forwardingType, kForwardSlots-1);
		}
		sInstance.savedForwardNumbers[forwardingType][0] = number;
		Settings.setStringValue(getKeyName(forwardingType, 0), number);
	}

	/**
	 * Copies each slot from the one above it, working down from lastSlotToChange to 1, and saves
	 * each one so the stored settings match the array; slot 0 is left for the caller to fill.
	 */
	private static final void shiftSlotsDown(int forwardingType, int lastSlotToChange) {
		for (int slot = lastSlotToChange; slot > 0; slot--) {
			sInstance.savedForwardNumbers[forwardingType][slot] = sInstance.savedForwardNumbers[forwardingType][slot-1];
			Settings.setStringValue(getKeyName(forwardingType, slot), sInstance.savedForwardNumbers[forwardingType][slot-1]);
		}
	}

	private static final String getKeyName(int forwardingType, int forwardingSlot) {
		return new StringBuffer("ModemDriver_type_").append(Integer.toString(forwardingType)).append("_slot_").append(Integer.toString(forwardingSlot)).toString();
	}

	/**
	 * Only these four reasons are stored, so kCFReason_All and kCFReason_AllConditional must never
	 * be passed to the storage methods.
	 */
	private static final int kNumberForwardTypes = 4;	// kCFReason_Unconditional, kCFReason_Busy, kCFReason_NoReply, kCFReason_NotReachable

	static int getStorageCapacity() {
		return kForwardSlots;
	}

	// return -1 if number is not in that forwarding type's list
	private static final int numberInStorage(int forwardingType, String number) {
		for (int slotIdx = 0; slotIdx < kForwardSlots; slotIdx++) {
			if (sInstance.savedForwardNumbers[forwardingType][slotIdx] != null && sInstance.savedForwardNumbers[forwardingType][slotIdx].equals(number)) return slotIdx;
		}
		return -1;
	}

	private String[][] savedForwardNumbers;

	// singleton support
	public static ModemDriver getInstance() {
		// Locking ensures that only one driver is created and that its forwarding numbers are
		// loaded before any caller sees it.
		synchronized (kSyncObject) {
			if (sInstance == null) {
				// On the simulator the real driver is used only when an AT driver is present;
				// otherwise a stub is used.
				if (Config.SIMULATOR()) {
					if (Hardware.getPhoneInterface().getSysATDriver() != null) {
						sInstance = new PhoneModemDriver();
					} else {
						DEBUG.p("ModemDriver: Using StubModemDriver");
						sInstance = new StubModemDriver();
					}
				} else {
					sInstance = new PhoneModemDriver();
				}
				initForwardingNumbers();
			}
		}
		return sInstance;
	}


	private static final void initForwardingNumbers() {
		for (int type = 0; type < kNumberForwardTypes; type++) {
			for (int slot = 0; slot < kForwardSlots; slot++) {
				sInstance.savedForwardNumbers[type][slot] = Settings.getStringValue(getKeyName(type, slot));
			}
		}
	}

	// the single instance of the ModemDriver object
	private static ModemDriver sInstance;

	// management lock for instantiation
	private static final String kSyncObject = "";
}
