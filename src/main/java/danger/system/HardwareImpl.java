package danger.system;

import danger.io.ATInterface;
import danger.system.phone.Phone;

/**
 * The device's hardware, as one implementation per platform provides it (SimHardwareImpl on the
 * simulator). Reached through Hardware.
 */
public abstract class HardwareImpl
{
	/**
	 * The package-private methods can be reached only from danger.system, mostly through Hardware.
	 * The public ones are open to other packages too.
	 */
	abstract void vibrate(int millis);

	abstract void setDisplayScale(int scale);

	abstract int getDisplayScale();

	abstract void setDisplayScaleStyle(int style);

	abstract int getDisplayScaleStyle();

	abstract void setDisplayOffsets(int x, int y);

	abstract int getDisplayXOffset();

	abstract int getDisplayYOffset();

	abstract int getDisplayMaxXOffset();

	abstract int getDisplayMaxYOffset();

	abstract void setBacklight(boolean on);

	abstract boolean isBacklightOn();

	abstract int setKeyboardBacklightState(int state);

	abstract int getKeyboardBacklightState();

	abstract void setSendEndBacklight(boolean on);

	abstract boolean isSendEndBacklightOn();

	abstract void setLEDHSV(int hue, int sat, int val);

	abstract void setLEDRGB(int red, int green, int blue);

	abstract void setFlashLEDRGB(int red, int green, int blue);

	/**
	 * Seconds of the device clock; Hardware.getDate and setDate pass them through unchanged.
	 */
	abstract int getDate();

	abstract void setDate(int seconds);

	abstract void setTimeZoneOffset(int minutes);

	abstract int GetCPUSpeed();

	abstract String getDeviceID();

	abstract String getDeviceIDType();

	abstract void bootSuccess();

	abstract int lastBootState();

	/**
	 * Authentication and Hardware use it for SIM state, IMSI, ICCID, network registration and call
	 * state.
	 */
	abstract Phone getPhoneInterface();

	abstract boolean netHasCarrier();

	abstract String getBootMode();

	abstract int getBootCount();

	abstract void reboot();

	abstract void resetSleepTimeout();

	abstract void resetDeepSleepTimeout(int seconds);

	/**
	 * Hardware.enterSleepMode passes 0.
	 */
	abstract boolean enterSleepMode(int seconds);

	abstract void enterKeyGuardMode(boolean on);

	public abstract void wakeupFromSleep();

	/**
	 * Hardware.powerOff passes 0 for all four.
	 */
	abstract void powerOff(int reason, int arg1, int milliseconds, int arg3);

	abstract void disconnectBattery();

	abstract void enterLowBatteryMode();

	abstract boolean isBatteryDoorAttached();

	abstract int getLightLevel();

	abstract void enablePhotoDiode(boolean on);

	abstract void useLightMeter(boolean on);

	abstract void setContrast(int value);

	abstract void setTrackballVerticalSpeed(int speed);

	/**
	 * Hardware keeps its own copy of both trackball speeds, so an implementation only needs to
	 * apply them.
	 */
	abstract void setTrackballHorizontalSpeed(int speed);

	abstract int getContrast();

	abstract int getContrastMin();

	abstract int getContrastMax();

	/**
	 * Milliseconds that wrap, unlike getAbsoluteTime, which is seconds since boot.
	 */
	abstract int getSystemTime();

	abstract int getAbsoluteTime();

	abstract boolean isHingeOpen();

	abstract int getHingeRotationCount();

	abstract void setHingeRotationCount(int rotations);

	/**
	 * Hardware.getBatteryLevel passes this on unchanged. BatteryMonitor reads it as 0 to 1000,
	 * where 1000 is full.
	 */
	abstract int getBatteryLevel();

	abstract int getBatteryState();

	abstract void installChargeParameter(String serviceName, int config, boolean enable);

	abstract int serviceChargeFault(boolean usbHost, boolean useNMI, byte[] parms);

	abstract boolean isSIMPresent();

	abstract void enableRadio(boolean on);

	abstract boolean isRadioEnabled();

	abstract boolean isRadioBroken();

	abstract void setEnableRadioVoice(boolean on);

	abstract boolean isRadioVoiceEnabled();

	abstract void notifyRadioAttach(boolean attach);

	abstract boolean useProxySockets();

	abstract void setKeyRepeatRate(int rate);

	abstract int getKeyRepeatRate();

	abstract void setKeyRepeatDelay(int delay);

	abstract int getKeyRepeatDelay();

	abstract void setWheelAcceleration(int mode);

	abstract int getWheelAcceleration();

	abstract void cancelModemPassthroughMode();

	abstract void enableRestartOnX(boolean on);

	public abstract ATInterface getATInterface(int service) throws Exception;

	abstract int getFlashSize();

	abstract int getRAMSize();

	abstract String getRadioResetReason();

	abstract void debugEnableTracing(String mask, boolean enable);

	abstract int ping(String address);

	abstract void traceroute(String address);

	/**
	 * Called after Hardware has marked the network status as resetting, and before it sends that
	 * status event 100.
	 */
	abstract void hackResetRadio();

	abstract void notifyCrossedLacBoundary();

	abstract void notifyGprsMacError();

	public abstract int loadFile(int fileID, byte[] array);

	public abstract int loadFile(int fileID, char[] array);

	public abstract int loadFile(int fileID, int[] array);

	public abstract int findFile(int fileID);

	abstract void takeScreenShot(byte[] file);

	public abstract void objStats(int noteNumber);

	public abstract void heapInfo();

	abstract void useReducedScreenDepth(boolean on);

	abstract boolean isInReducedScreenDepth();

	abstract void installFont(byte[] font, byte[] smallfont, byte[] boldfont, int id, int arg4);

	abstract String getFontNames();

	public abstract void notifySlotAllocationError();

	/**
	 * Returns key=value pairs separated by ';', or null for an unknown capability.
	 * HardwareCapabilities parses the result and treats null as absent.
	 */
	public abstract String getCapability(String capability);
}
