package danger.system.phone;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;

import java.util.Vector;

/**
 * The phone radio and SIM, as Hardware.getPhoneInterface() gives them: SystemPhone on a modem,
 * SimPhone where the simulator has none. Requests with a completion event answer through it,
 * mostly with an AsyncResult as its argument.
 */
public abstract class Phone
{
	/** getActiveSpeaker(): 0 handset, 1 headset, 2 speakerphone, 3 Bluetooth. */
	public static final int SPEAKER_BLUETOOTH = 3;

	// ---- events ----

	/** Lines from the modem that start with prefix come to l as event what, the line as argument. */
	public abstract void registerForUnsolicited(String prefix, Listener l, int what);
	/**
	 * SystemPhone removes every prefix l registered, not only the first.
	 */
	public abstract void unregisterForUnsolicited(Listener l);
	/**
	 * SystemPhone also sends the event at once when the SIM is already ready, so a listener need
	 * not check isSIMReady() first.
	 */
	public abstract void registerForSIMReady(Listener l, int what);
	/**
	 * In SystemPhone this also drops l's early SIM-ready registrations, which have no unregister
	 * of their own.
	 */
	public abstract void unregisterForSIMReady(Listener l);
	/**
	 * Early listeners hear before the SIM's files are read, so isSIMReady() may still be false
	 * when they do.
	 */
	public abstract void registerForEarlySIMReady(Listener l, int what);
	public abstract void registerForNetworkRegistrationChanged(Listener l, int what);
	public abstract void unregisterForNetworkRegistrationChanged(Listener l);
	/**
	 * Listeners hear once the channel's init sequence has run, not when the channel first opens.
	 */
	public abstract void registerForSysAT_OnChannelAvailable(Listener l, int what);
	public abstract void unregisterForSysAT_OnChannelAvailable(Listener l);
	public abstract void registerForSysAT_OnChannelClose(Listener l, int what);
	public abstract void unregisterForSysAT_OnChannelClose(Listener l);
	/** The system AT channel, or null when there is none. */
	public abstract ATDriver getSysATDriver();
	public abstract void debugPostUnsolicitedResponse(String response);

	// ---- the radio ----

	public abstract boolean doesRadioSupportFeature(int feature);
	/**
	 * SystemPhone gives 1 when the modem's revision starts with '(' and 0 otherwise.
	 */
	public abstract int getATCommandSet();
	public abstract int getRadioBandSupport();
	public abstract ComponentVersion getRadioComponentVersion();
	public abstract String getIMEI();
	public abstract String getIMEISV();
	/**
	 * Turning fast polling off ends SystemPhone's poll thread within one poll period.
	 */
	public abstract void setPollFast(boolean fast);
	public abstract void dataRoamingChanged();
	public abstract String debugGetSignalStrength();
	public abstract String debugGetBitErrorRate();
	public abstract String debugGetRegStatus();
	public abstract String debugGetGprsStatus();

	// ---- the network ----

	public abstract String getOperatorAlpha();
	public abstract boolean isOperatorSelectAutomatic();
	public abstract void selectOperatorAutomatic() throws PhoneException;
	public abstract void selectOperatorManual(String numericOperator) throws PhoneException;
	public abstract GSMOperatorRecord[] scanForOperators() throws PhoneException;
	/**
	 * Values 1 and 5 count as registered; 5 alone means roaming.
	 */
	public abstract int getRegistrationStatus();
	public abstract boolean isRegisteredToNetwork();
	public abstract boolean isRoaming();
	public abstract boolean isGPRSAttached();
	/**
	 * Only registration values 0 and 3 show no service.
	 */
	public abstract boolean shouldDisplayNoService();

	// ---- calls and audio ----

	public abstract boolean isOffHookOrRinging();
	public abstract boolean isOffHook();
	public abstract void voiceStatusChanged(boolean isRinging, boolean isOffHook);
	public abstract void PTTCallActive(boolean active);
	public abstract boolean isVMCallActive();
	public abstract void setVMCallActive(boolean active);
	/**
	 * speaker takes the getActiveSpeaker() values; SystemPhone uses speaker & 3 as the index.
	 */
	public abstract void setSpeakerVolume(int speaker, int volume);
	public abstract int getSpeakerVolume(int speaker);
	public abstract void setBTSpeakerVolume(int volume);
	public abstract int getActiveSpeaker();
	public abstract void setActiveSpeaker(int speaker);
	public abstract void muteMicrophone();
	public abstract void unmuteMicrophone();
	public abstract void muteSpeaker();
	public abstract void unmuteSpeaker();
	public abstract void enableSidetone(boolean enable);
	public abstract void setStandbyTextLine(String text);
	public abstract String getStandbyTextLine();

	// ---- the SIM ----

	public abstract boolean isSIMReady();
	public abstract String getIMSI();
	public abstract String getICCID();
	public abstract String getSPN();
	public abstract String getPrimaryPhoneNumber();
	public abstract String getPrimaryPhoneNumberAlphaTag();
	public abstract void setPrimaryPhoneNumber(String number, Event done);
	public abstract String getVoiceMailboxNumber();
	public abstract String getVoiceMailNumberAlphaTag();
	public abstract void setVoiceMailNumber(String number, Event done);
	/**
	 * SystemPhone keeps these two flags in memory only and sends nothing to the modem.
	 */
	public abstract boolean getForwardUnconditionalFlag();
	public abstract void setForwardUnconditionalFlag(boolean flag);
	public abstract boolean getMessageWaitingFlag();
	public abstract void setMessageWaitingFlag(boolean flag);
	public abstract boolean isSIMServiceAllocated(int service);
	public abstract boolean isSIMServiceActivated(int service);
	public abstract boolean isCSPServiceEnabled(int group);
	/** The SIM phone book: a String[2] (name, number) per used record. */
	public abstract Vector getPhoneBookData();

	// ---- PINs and fixed dialling ----

	/** 1 ready, 2 PIN needed, 3 PUK needed, 17 blocked, 20 not ready, 26 no SIM. */
	abstract int getSIMStatus();
	/**
	 * Asks the modem each time; false when the answer cannot be read.
	 */
	abstract boolean isPINEnabled();
	/**
	 * done's argument becomes the PhoneException or null itself, not an AsyncResult as in the
	 * other requests.
	 */
	public abstract void unlock(String pin, Event done);
	public abstract void enableLock(boolean enable, String pin, Event done);
	public abstract void unlockPIN2(String pin2, Event done);
	public abstract void unlockPUK(String puk, String newPin, Event done);
	public abstract void unlockPUK(String puk, String newPin) throws PhoneException;
	public abstract void unlockPUK2(String puk2, String newPin2, Event done);
	public abstract void unlockPUK2(String puk2, String newPin2) throws PhoneException;
	/** The result goes into done.argument as an AsyncResult; done is not sent. */
	abstract void changePIN(String oldPin, String newPin, Event done);
	/**
	 * The forms without an event block on the caller's thread and throw instead.
	 */
	abstract void changePIN(String oldPin, String newPin) throws PhoneException;
	abstract void changePIN2(String oldPin, String newPin, Event done);
	abstract void changePIN2(String oldPin, String newPin) throws PhoneException;
	public abstract boolean isFDNActive();
	/**
	 * The kept flag changes only when the modem accepts the command.
	 */
	public abstract void setFDNActive(boolean on, String pin2, Event done);
}
