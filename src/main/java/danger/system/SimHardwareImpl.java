/*
 * Simulates the device hardware layer for a desktop run of the system. Most queries return fixed
 * values or do nothing, while a few settings (contrast, backlight, radio flags, key repeat, wheel
 * acceleration) are kept in fields and read back. LED, backlight and vibrate requests are
 * forwarded to an optional static puppet. Device identity comes from a "clientid" file and flash
 * storage from a "flash_files" directory, both relative to the working directory. Capabilities are
 * parsed lazily per device type, the clock is an offset from the PC clock, and power-off ends the
 * JVM.
 */
package danger.system;

import danger.app.DataStore;
import danger.audio.AudioManager;
import danger.io.ATInterface;
import danger.io.Service;
import danger.system.phone.Phone;
import danger.system.phone.SimPhone;
import danger.system.phone.SystemPhone;
import danger.ui.AWTScreen;
import danger.ui.SimPen;
import danger.ui.SimPrefs;
import danger.ui.SimScreen;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SimHardwareImpl extends HardwareImpl {
	
	/**
	 * getDeviceIDType classes an ID as "ssid" only when it has exactly this many characters,
	 * starts with two hex digits and has a space third.
	 */
	static final int kSSIDLength = 23;
	/**
	 * Settings key read by getDeviceID as its fallback when the clientid file cannot be read.
	 */
	static final String kUsername = "USERNAME";

	/**
	 * Static, so it is shared by every instance. wakeupFromSleep sets it, and enterSleepMode
	 * clears it both on entry and after noticing an interruption.
	 */
	private static boolean mSleepInterrupted;
	/**
	 * One parsed table per device type index, filled on first use by getCapability. Its length
	 * must match the number of entries in CAPABILITY_STRINGS.
	 */
	private static final Hashtable[] CAPABILITIES = new Hashtable[8];
	
	private static HardwarePuppet sPuppet;
	/**
	 * Index into CAPABILITY_STRINGS and CAPABILITIES. The default 3 selects CAPABILITIES_M2, but
	 * the constructor overwrites it from SimPrefs.
	 */
	private static int sDeviceType = 3;
	
	ATInterface mATInterface;

	// Capability strings
	
	private static final String CAPABILITIES_HIPTOP = 
		"screen:color_space=GRAY4;width=240;height=160\n" + 
		"cancel_button:present=false\n" + 
		"back_button:present=true\n" + 
		"done_button:present=false\n" + 
		"send_button:present=false\n" + 
		"end_button:present=false\n" + 
		"volume_buttons:present=false\n" + 
		"speaker:type=hiptop\n" + 
		"speaker_phone:present=false\n" + 
		"external_microphone:present=false\n" + 
		"keyboard:has_dial_pad_overlay=false;has_tab_key=false;del_is_orange=true;power_is_green=true;has_sym_key=false\n" + 
		"shoulder_buttons:present=false\n" + 
		"power_button:external=false\n" + 
		"camera:present=true;capture_format=notjpeg;removable=true;can_flip=true;has_flash=false;has_led_flash=false;has_low_light_mode=false\n" + 
		"nav_devices:has_wheel=true;has_track_ball=false;has_dpad=true\n" + 
		"bluetooth:present=false\n" + 
		"sd_card:present=false\n" + 
		"bluetooth_audio:present=false\n" + 
		"remove_sim_while_running:present=true\n" + 
		"removable_battery:present=false\n" + 
		"light_meter:present=false";
	
	private static final String CAPABILITIES_COLOR_HIPTOP = 
		"screen:color_space=RGB16_BGR;width=240;height=160\n" + 
		"cancel_button:present=false\n" + 
		"back_button:present=true\n" + 
		"done_button:present=false\n" + 
		"send_button:present=false\n" + 
		"end_button:present=false\n" + 
		"volume_buttons:present=false\n" + 
		"speaker:type=hiptop\n" + 
		"speaker_phone:present=false\n" + 
		"external_microphone:present=false\n" + 
		"keyboard:has_dial_pad_overlay=false;has_tab_key=false;del_is_orange=true;power_is_green=true;has_sym_key=false\n" + 
		"shoulder_buttons:present=false\n" + 
		"power_button:external=false\n" + 
		"camera:present=true;capture_format=notjpeg;removable=true;can_flip=true;has_flash=false;has_led_flash=false;has_low_light_mode=false\n" + 
		"nav_devices:has_wheel=true;has_track_ball=false;has_dpad=true\n" + 
		"bluetooth:present=false\n" + 
		"sd_card:present=false\n" + 
		"bluetooth_audio:present=false\n" + 
		"remove_sim_while_running:present=true\n" + 
		"removable_battery:present=false\n" + 
		"light_meter:present=true";
	
	private static final String CAPABILITIES_M1 = 
		"screen:color_space=RGB16_BGR;width=240;height=160\n" + 
		"cancel_button:present=true\n" + 
		"back_button:present=false\n" + 
		"done_button:present=true\n" + 
		"send_button:present=true\n" + 
		"end_button:present=true\n" + 
		"volume_buttons:present=true\n" + 
		"speaker:type=m1\n" + 
		"speaker_phone:present=true\n" + 
		"external_microphone:present=true\n" + 
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" + 
		"shoulder_buttons:present=true\n" + 
		"power_button:external=true\n" + 
		"camera:present=true;capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=true;has_low_light_mode=true\n" + 
		"nav_devices:has_wheel=true;has_track_ball=false;has_dpad=true\n" + 
		"bluetooth:present=false\n" + 
		"sd_card:present=false\n" + 
		"bluetooth_audio:present=false\n" + 
		"remove_sim_while_running:present=true\n" + 
		"removable_battery:present=false\n" + 
		"light_meter:present=true";
	
	private static final String CAPABILITIES_M1_320x240 = 
		"screen:color_space=RGB16_BGR;width=320;height=240\n" + 
		"cancel_button:present=true\n" + 
		"back_button:present=false\n" + 
		"done_button:present=true\n" + 
		"send_button:present=true\n" + 
		"end_button:present=true\n" + 
		"volume_buttons:present=true\n" + 
		"speaker:type=m1\n" + 
		"speaker_phone:present=true\n" + 
		"external_microphone:present=true\n" + 
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" + 
		"shoulder_buttons:present=true\n" + 
		"power_button:external=true\n" + 
		"camera:present=true;capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=true;has_low_light_mode=true\n" + 
		"nav_devices:has_wheel=true;has_track_ball=false;has_dpad=true\n" + 
		"bluetooth:present=false\n" +
		"sd_card:present=false\n" + 
		"bluetooth_audio:present=false\n" + 
		"remove_sim_while_running:present=true\n" + 
		"removable_battery:present=false\n" + 
		"light_meter:present=true";
		
	private static final String CAPABILITIES_M1_220x176 = 
		"screen:color_space=RGB16_BGR;width=220;height=176\n" + 
		"cancel_button:present=true\n" + 
		"back_button:present=false\n" + 
		"done_button:present=true\n" + 
		"send_button:present=true\n" + 
		"end_button:present=true\n" + 
		"volume_buttons:present=true\n" + 
		"speaker:type=m1\n" + 
		"speaker_phone:present=true\n" + 
		"external_microphone:present=true\n" + 
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" + 
		"shoulder_buttons:present=true\n" + 
		"power_button:external=true\n" + 
		"camera:present=true;capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=true;has_low_light_mode=true\n" + 
		"nav_devices:has_wheel=true;has_track_ball=false;has_dpad=true\n" + 
		"bluetooth:present=false\n" + 
		"sd_card:present=false\n" + 
		"bluetooth_audio:present=false\n" + 
		"remove_sim_while_running:present=true\n" + 
		"removable_battery:present=false\n" + 
		"light_meter:present=true";
	
	private static final String CAPABILITIES_M2 = 
		"screen:color_space=RGB16_BGR;width=240;height=160\n" + 
		"cancel_button:present=true\n" + 
		"back_button:present=false\n" + 
		"done_button:present=true\n" + 
		"send_button:present=true\n" + 
		"end_button:present=true\n" + 
		"volume_buttons:present=true\n" + 
		"speaker:type=m2\n" + 
		"speaker_phone:present=true\n" + 
		"external_microphone:present=true\n" + 
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" + 
		"shoulder_buttons:present=true\n" + 
		"power_button:external=true\n" + 
		"camera:present=true;capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=false;has_low_light_mode=true\n" + 
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" + 
		"bluetooth:present=true\n" + 
		"sd_card:present=true\n" + 
		"bluetooth_audio:present=true\n" + 
		"remove_sim_while_running:present=false\n" + 
		"removable_battery:present=true\n" + 
		"light_meter:present=true";
	
	private static final String CAPABILITIES_M2_400x240 = 
		"screen:color_space=RGB16_BGR;width=400;height=240\n" + 
		"cancel_button:present=true\n" + 
		"back_button:present=false\n" + 
		"done_button:present=true\n" + 
		"send_button:present=true\n" + 
		"end_button:present=true\n" + 
		"volume_buttons:present=true\n" + 
		"speaker:type=m2\n" + 
		"speaker_phone:present=true\n" + 
		"external_microphone:present=true\n" + 
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" + 
		"shoulder_buttons:present=true\n" + 
		"power_button:external=true\n" + 
		"camera:present=true;capture_format=jpeg;removable=false;can_flip=false;has_flash=true;has_led_flash=false;has_low_light_mode=true\n" + 
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" + 
		"bluetooth:present=true\n" +
		"sd_card:present=true\n" + 
		"bluetooth_audio:present=true\n" + 
		"remove_sim_while_running:present=false\n" + 
		"removable_battery:present=true\n" + 
		"light_meter:present=true";
	
	private static final String CAPABILITIES_STYLE = 
		"screen:color_space=RGB16_BGR;width=240;height=160\n" + 
		"cancel_button:present=true\n" + 
		"back_button:present=false\n" + 
		"done_button:present=true\n" + 
		"send_button:present=true\n" + 
		"end_button:present=true\n" + 
		"volume_buttons:present=true\n" + 
		"speaker:type=style\n" + 
		"speaker_phone:present=true\n" + 
		"external_microphone:present=true\n" + 
		"keyboard:has_dial_pad_overlay=true;has_tab_key=true;del_is_orange=false;power_is_green=false;has_sym_key=true\n" + 
		"shoulder_buttons:present=true\n" + 
		"power_button:external=true\n" + 
		"camera:present=false;capture_format=jpeg;removable=false;can_flip=false;has_flash=false;has_led_flash=false;has_low_light_mode=false\n" + 
		"nav_devices:has_wheel=false;has_track_ball=true;has_dpad=true\n" + 
		"bluetooth:present=false\n" +
		"sd_card:present=false\n" + 
		"bluetooth_audio:present=false\n" + 
		"remove_sim_while_running:present=false\n" + 
		"removable_battery:present=true\n" + 
		"light_meter:present=false";
	
	/**
	 * The position in this array, not the order of declaration, is the device type number: 0
	 * hiptop, 1 color hiptop, 2 M1, 3 M2, 4 M1 320x240, 5 M1 220x176, 6 style, 7 M2 400x240.
	 * Adding an entry also requires enlarging CAPABILITIES.
	 */
	private static final String[] CAPABILITY_STRINGS = new String[] {
		CAPABILITIES_HIPTOP, CAPABILITIES_COLOR_HIPTOP, CAPABILITIES_M1,
		CAPABILITIES_M2, CAPABILITIES_M1_320x240, CAPABILITIES_M1_220x176,
		CAPABILITIES_STYLE, CAPABILITIES_M2_400x240
	};

	/**
	 * Vibrates through AudioManager; the static tellPuppetToVibrate is the separate path that
	 * reaches the puppet.
	 */
	void vibrate(int millis) {
		AudioManager.vibrate(millis);
	}

	/**
	 * The display scale, offset and style methods below keep no state; every getter reports 0
	 * whatever was set.
	 */
	void setDisplayScale(int scale) {
	}

	int getDisplayScale() {
		return 0;
	}

	void setDisplayScaleStyle(int style) {
	}

	int getDisplayScaleStyle() {
		return 0;
	}

	void setDisplayOffsets(int x, int y) {
	}

	int getDisplayXOffset() {
		return 0;
	}

	int getDisplayYOffset() {
		return 0;
	}

	int getDisplayMaxXOffset() {
		return 0;
	}

	int getDisplayMaxYOffset() {
		return 0;
	}

	/**
	 * The flag is kept locally so isBacklightOn works without a puppet; the puppet only mirrors
	 * it.
	 */
	void setBacklight(boolean on) {
		mIsBacklightOn = on;
		if (sPuppet != null)
			sPuppet.setBacklight(on);
	}

	boolean isBacklightOn() {
		return mIsBacklightOn;
	}

	int setKeyboardBacklightState(int state) {
		return 0;
	}

	int getKeyboardBacklightState() {
		return 0;
	}

	void setSendEndBacklight(boolean on) {
		if (sPuppet != null)
			sPuppet.setSendEndBacklight(on);
	}

	/**
	 * Unlike the main backlight, this state lives only in the puppet, so it reads as off when no
	 * puppet is set.
	 */
	boolean isSendEndBacklightOn() {
		if (sPuppet != null)
			return sPuppet.getSendEndBacklight();
		else
			return false;
	}

	void setLEDHSV(int hue, int sat, int val) {
		if (sPuppet != null)
			sPuppet.setLEDHSV(hue, sat, val);
	}

	void setLEDRGB(int red, int green, int blue) {
		if (sPuppet != null)
			sPuppet.setLEDRGB(red, green, blue);
	}

	void setFlashLEDRGB(int red, int green, int blue) {
	}

	/**
	 * Device time is mBaseSeconds plus the PC seconds elapsed since mDeltaSeconds. For example,
	 * setDate(1000) at PC second 5000 stores base 1000 and delta 5000, so a call at PC second 5030
	 * returns 1030. A zero delta is treated as unset and adopts the current second.
	 */
	int getDate() {
		int now = (int) (System.currentTimeMillis() / (long) 1000);
		
		if (mDeltaSeconds == 0) {
			mDeltaSeconds = now;
		}
		
		return mBaseSeconds + (now - mDeltaSeconds);
	}

	/**
	 * Records the current PC second as the reference, so getDate counts forward from the given
	 * value.
	 */
	void setDate(int seconds) {
		mDeltaSeconds = (int) (System.currentTimeMillis() / (long) 1000);
		mBaseSeconds = seconds;
	}

	void setTimeZoneOffset(int minutes) {
	}

	int GetCPUSpeed() {
		return 0;
	}

	/**
	 * Reads at most 32 bytes with a single read, then strips one trailing newline and then one
	 * carriage return, so "abc\r\n" becomes "abc". A missing or empty file (read returns -1) falls
	 * back to the USERNAME setting, and then to "<simulator>" when that setting is null or empty.
	 */
	String getDeviceID() {
		String result = "";

		try {
			byte[] deviceBytes = new byte[32];
			FileInputStream fis = new FileInputStream("clientid");
			int deviceBytesCount = fis.read(deviceBytes);
			fis.close();
			if (deviceBytesCount < 0) {
				throw new IOException("clientid is empty");
			}
			if (deviceBytesCount > 0 && deviceBytes[deviceBytesCount - 1] == '\n') {
				--deviceBytesCount;
			}
			if (deviceBytesCount > 0 && deviceBytes[deviceBytesCount - 1] == '\r') {
				--deviceBytesCount;
			}
			result = new String(deviceBytes, 0, deviceBytesCount);
		}
		catch (IOException e) {
			result = SimSettingsImpl.sMe.getStringValue(kUsername);
			if (result == null || result.length() == 0) {
				result = "<simulator>";
			}
		}

		return result;
	}

	/**
	 * For example, a 23-character ID beginning "0A " is reported as "ssid"; the "<simulator>"
	 * fallback and any other ID yield "simulator".
	 */
	String getDeviceIDType() {
		String result = getDeviceID();
		if (result.length() == kSSIDLength) {
			if (StringUtils.isHexDigit(result.charAt(0))
					&& StringUtils.isHexDigit(result.charAt(1))
						&& result.charAt(2) == ' ') {
				return "ssid";
			}
		}
		return "simulator";
	}

	void bootSuccess() {
	}

	int lastBootState() {
		return 0;
	}

	private Phone mPhone;

	/**
	 * Chooses the phone once, under the instance lock. The getATInterface(3) call serves only as a
	 * probe whose result is discarded. Any exception from it or from the SystemPhone constructor
	 * selects SimPhone instead.
	 */
	Phone getPhoneInterface() {
		synchronized(this) {
			if (mPhone == null)
				try {
					getATInterface(3);	
					mPhone = new SystemPhone();
					DEBUG.p("Simulator running with SystemPhone");
				}
				catch (Exception e) {					
					DEBUG.p("Simulator running with SimPhone");
					mPhone = SimPhone.getPhoneInterface();
				}
		}

		return mPhone;
	}

	boolean netHasCarrier() {
		return true;
	}

	String getBootMode() {
		return "normal";
	}

	int getBootCount() {
		return 0;
	}

	/**
	 * There is no restart in the simulator, so a reboot ends the process the same way power-off
	 * does.
	 */
	void reboot() {
		powerOff();
	}

	void resetSleepTimeout() {
	}

	void resetDeepSleepTimeout(int seconds) {
	}

	/**
	 * Polls every 300 ms until woken or until the absolute time reaches the end. For example,
	 * seconds 10 at absolute time 100 waits until 110, while seconds 0 returns true at once. An
	 * end time of zero or less, which only negative input can produce, waits until woken. Thread
	 * interrupts are swallowed and the loop keeps going.
	 */
	boolean enterSleepMode(int seconds) {
		synchronized(mSleepLock) {
			// Clearing the flag on entry discards any wake request made before this sleep began.
			mSleepInterrupted = false;
		}
		
		int endTime = seconds + getAbsoluteTime();
		while ((mSleepInterrupted == false)
			&& ((endTime <= 0) || (endTime > getAbsoluteTime()))) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException ignore) {
			}
		}
		// Clearing the flag again keeps this wake-up from cutting the next sleep short. A false
		// return tells the caller the sleep was interrupted rather than timed out.
		if (mSleepInterrupted == true) {
			synchronized (mSleepLock) {
				mSleepInterrupted = false;
			}
			DEBUG.p("SimHardwareImpl - sleep mode interrupted...");
			return false;
		}
		DEBUG.p("SimHardwareImpl - Exiting sleep mode");
		return true;
	}

	void enterKeyGuardMode(boolean on) {
	}

	/**
	 * A sleeping thread notices the flag at its next poll, at most about 300 ms later.
	 */
	public void wakeupFromSleep() {
		synchronized(mSleepLock) {
			mSleepInterrupted = true;
		}
	}

	private final void powerOff() {
		powerOff(0, 0, 0, 0);
	}

	/**
	 * Never returns. When the SaveDatastores preference is set it first flattens the data stores;
	 * a failure there is only logged, so Service.Shutdown and the exit still run. All four
	 * arguments are ignored.
	 */
	void powerOff(int reason, int arg1, int milliseconds, int arg3) {
		try {
			if (SimPrefs.getBoolean("SaveDatastores", false)) {
				DataStore.flattenStores();
			}
		} catch (Exception e) {
			System.err.println("SimHardwareImpl.poweroff - " + e);
			e.printStackTrace();
		}
		Service.Shutdown();
		System.exit(0);
	}

	void disconnectBattery() {
		powerOff();
	}

	void enterLowBatteryMode() {
	}

	boolean isBatteryDoorAttached() {
		return true;
	}

	int getLightLevel() {
		return 0;
	}

	void enablePhotoDiode(boolean on) {
	}

	void useLightMeter(boolean on) {
	}

	/**
	 * The value is stored as given; setContrast does not clamp it to the 0..31 range reported by
	 * getContrastMin and getContrastMax.
	 */
	void setContrast(int value) {
		mCurrentContrast = value;
	}

	void setTrackballVerticalSpeed(int speed) {
	}

	void setTrackballHorizontalSpeed(int speed) {
	}

	int getContrast() {
		return mCurrentContrast;
	}

	int getContrastMin() {
		return 0;
	}

	int getContrastMax() {
		return 31;
	}

	private int mBaseSeconds;
	private int mDeltaSeconds;
	/**
	 * Set in seconds by the constructor and subtracted by getAbsoluteTime.
	 */
	private long mSystemBootTime;

	public void startClockThread() {
		mClockThread = new ClockThread();
		mClockThread.start();
	}

	/**
	 * The cast keeps only the low 32 bits of the millisecond clock, so the value wraps about every
	 * 49.7 days; only differences between nearby calls are meaningful.
	 */
	int getSystemTime() {
		return (int) System.currentTimeMillis();
	}

	/**
	 * Seconds since this object was constructed, which is the timebase that enterSleepMode
	 * compares against.
	 */
	int getAbsoluteTime() {
		return (int) (System.currentTimeMillis() / (long) 1000 - mSystemBootTime);
	}

	boolean isHingeOpen() {
		return AWTScreen.getHingeState();
	}

	int getHingeRotationCount() {
		return 0;
	}

	void setHingeRotationCount(int rotations) {
	}

	/**
	 * The battery level is fixed at 750 and the battery state at 0.
	 */
	int getBatteryLevel() {
		return 750;
	}

	int getBatteryState() {
		return 0;
	}

	void installChargeParameter(String serviceName, int config, boolean enable) {
	}

	int serviceChargeFault(boolean usbHost, boolean useNMI, byte[] parms) {
		return 0;
	}

	boolean isSIMPresent() {
		return true;
	}

	void enableRadio(boolean on) {
		mIsRadioEnabled = on;
	}

	boolean isRadioEnabled() {
		return mIsRadioEnabled;
	}

	boolean isRadioBroken() {
		return false;
	}

	void setEnableRadioVoice(boolean on) {
		mIsRadioVoiceEnabled = on;
	}

	boolean isRadioVoiceEnabled() {
		return mIsRadioVoiceEnabled;
	}

	void notifyRadioAttach(boolean attach) {
	}

	boolean useProxySockets() {
		return false;
	}

	private int mKeyRepeatRate;

	/**
	 * Clamps the rate to 2..30, so 0 becomes 2 and 40 becomes 30.
	 */
	void setKeyRepeatRate(int rate) {
		if (rate < 2)
			rate = 2;
		else if (rate > 30)
			rate = 30;
		mKeyRepeatRate = rate;
	}

	int getKeyRepeatRate() {
		return mKeyRepeatRate;
	}

	private int mKeyRepeatDelay;

	/**
	 * Clamps the delay to 1..4, so -3 becomes 1 and 9 becomes 4.
	 */
	void setKeyRepeatDelay(int delay) {
		if (delay < 1)
			delay = 1;
		else if (delay > 4)
			delay = 4;
		mKeyRepeatDelay = delay;
	}

	int getKeyRepeatDelay() {
		return mKeyRepeatDelay;
	}

	private int mWheelAcceleration;

	void setWheelAcceleration(int mode) {
		mWheelAcceleration = mode;
	}

	int getWheelAcceleration() {
		return mWheelAcceleration;
	}

	void cancelModemPassthroughMode() {
	}

	void enableRestartOnX(boolean on) {
	}

	/**
	 * Only service 3 is supported; any other number throws a plain Exception, which
	 * getPhoneInterface treats as having no modem.
	 */
	public ATInterface getATInterface(int service) throws Exception {

		if (service == 3) {
			return new ATInterface(service);
		} else {
			throw new Exception();
		}
	}

	/**
	 * 4194304 bytes is 4 MiB; the RAM size below, 16777216 bytes, is 16 MiB.
	 */
	int getFlashSize() {
		return 4194304;
	}

	int getRAMSize() {
		return 16777216;
	}

	String getRadioResetReason() {
		return "";
	}

	void debugEnableTracing(String mask, boolean enable) {
	}

	int ping(String address) {
		return 0;
	}

	void traceroute(String address) {
	}

	void hackResetRadio() {
	}

	void notifyCrossedLacBoundary() {
	}

	void notifyGprsMacError() {
	}

	// For the simulator, we store each of the "files" stored in
	// flash into a file in the directory "flash_files".

	public int loadFile(int fileID, byte[] array) {
		// Reads the file named by the ID, for example ID 7 maps to "flash_files/7" on a system
		// that uses "/" as separator. The buffer must be exactly the file's length. A size
		// mismatch, a missing file or a read error is logged and returns 0, so 0 also means
		// failure.
		String filename = this.getFlashFilesPlace()
				+ Integer.toString(fileID);

		try {
			File f = new File(filename);

			if (f.length() > Integer.MAX_VALUE)
				throw new RuntimeException("File " + filename
						+ " is too big.");

			int fileLength = (int) f.length();
			if (array.length != fileLength)
				throw new RuntimeException("buffer is the wrong size.");

			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(array);
			in.close();

			return fileLength;
		} catch (Throwable t) {
			DEBUG.p("Simulator: Failed to load '" + filename + '\'');
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 * Only the byte[] overload works; this one and the int[] one always throw RuntimeException.
	 */
	public int loadFile(int fileID, char[] array) {
		throw new RuntimeException("Implement me!");
	}

	public int loadFile(int fileID, int[] array) {
		throw new RuntimeException("Implement me!");
	}

	/**
	 * Reports the file's size in bytes. File.length returns 0 for a missing file without throwing,
	 * so a missing file and an empty file both report 0.
	 */
	public int findFile(int fileID) {
		String filename = this.getFlashFilesPlace()
				+ Integer.toString(fileID);

		try {
			File f = new File(filename);

			if (f.length() > Integer.MAX_VALUE)
				throw new RuntimeException("File " + filename
						+ " is too big.");

			return (int) f.length();
		} catch (Throwable t) {
			DEBUG.p("Simulator: Failed to find '" + filename + '\'');
			t.printStackTrace();
			return 0;
		}
	}

	void takeScreenShot(byte[] file) {
		// The byte array is decoded as a file name with the platform default charset before being
		// passed to SimScreen.
		SimScreen.screenCapture(new String(file));
	}

	public void objStats(int noteNumber) {
		System.err
				.println("sorry -- no obj-stats on the simulator\n");
	}

	public void heapInfo() {
		System.err.println("sorry -- no heap-info on the simulator\n");
	}

	// Where our flash files are kept, relative to the working directory.

	final private String getFlashFilesPlace() {
		return "flash_files" + File.separator;
	}

	/**
	 * Reduced screen depth maps onto SimPen's low-bit mode, and isInReducedScreenDepth reads the
	 * same mode back.
	 */
	void useReducedScreenDepth(boolean on) {
		SimPen.setLowBitMode(on);
	}

	boolean isInReducedScreenDepth() {
		return SimPen.isInLowBitMode();
	}

	void installFont(byte[] font, byte[] smallfont, byte[] boldfont,
			int id, int arg4) {
		SimScreen
				.installFont(font, smallfont, boldfont, id, arg4);
	}

	/**
	 * Lists the "fonts" directory through FontFileFilter and drops the last five characters of
	 * each name, so a 12-character entry contributes its first 7. Each name is followed by a
	 * newline, including the last one.
	 */
	String getFontNames() {
		String[] fontList = (new File("fonts"))
				.list(new FontFileFilter());
		StringBuffer fontsBuffer = new StringBuffer();
		int listLength = fontList.length;
		for (int i = 0; i < listLength; ++i) {
			fontsBuffer.append(fontList[i].substring(0,
					fontList[i].length() - 5));
			fontsBuffer.append("\n");
		}
		return new String(fontsBuffer);
	}

	public static void setPuppet(HardwarePuppet puppet) {
		sPuppet = puppet;
	}

	/**
	 * Static, so it works without an instance, but it reaches only the puppet; the instance method
	 * vibrate goes to AudioManager.
	 */
	public static void tellPuppetToVibrate(int millis) {
		if (sPuppet != null)
			sPuppet.vibrate(millis);
	}

	public void notifySlotAllocationError() {
	}

	/**
	 * Returns the raw text after the colon, for example
	 * "color_space=RGB16_BGR;width=240;height=160" for "screen" on type 3, and null for an unknown
	 * name. A type outside 0..7 throws ArrayIndexOutOfBoundsException from the lookup before the
	 * try is reached.
	 */
	public String getCapability(String capability) {
		if (CAPABILITIES[sDeviceType] == null)
			CAPABILITIES[sDeviceType] = parseCapabilityList(CAPABILITY_STRINGS[sDeviceType]);
		try {
			return (String) CAPABILITIES[sDeviceType].get(capability);
		} catch (Throwable t) {
			System.err.println("Caught exception - " + t);
		}
		return null;
	}

	/**
	 * Splits the text into lines and keys each line by the text before its first colon. A later
	 * duplicate name overwrites an earlier one. A line without a colon makes indexOf return -1,
	 * and the substring call then throws.
	 */
	private static final Hashtable parseCapabilityList(String capList) {
		StringTokenizer st = new StringTokenizer(capList,"\n");
		Hashtable table = new Hashtable(st.countTokens());
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int ndx = token.indexOf(':');
			table.put(token.substring(0,ndx), token.substring(ndx + 1));
		}
		return table;
	}

	/**
	 * Only changes which table later getCapability calls use; tables already parsed stay cached in
	 * CAPABILITIES.
	 */
	public static final void setDeviceType(int type) {
		sDeviceType = type;
	}
	
	private final void initialize() {
		// Default settings for a fresh simulated device.
		mCurrentContrast = 5;
		mIsBacklightOn = false;
		mIsOffHook = false;
		// The device clock starts at the PC's time.
		mBaseSeconds = (int) (System.currentTimeMillis() / (long) 1000);
		// Setting delta equal to base makes getDate start from the PC's current time, and because
		// delta is nonzero, getDate's lazy first-call reset never fires.
		mDeltaSeconds = mBaseSeconds;
		mIsRadioEnabled = true;
		mIsRadioDataEnabled = true;
		mIsRadioVoiceEnabled = true;
		mKeyRepeatRate = 2;
		mKeyRepeatDelay = 3;
		mWheelAcceleration = 2;
		// The lock is created here, so enterSleepMode and wakeupFromSleep need a constructed
		// instance.
		mSleepLock = new Object();
	};
	
	/**
	 * initialize must run before the boot time is taken. Reading the device type from SimPrefs
	 * overwrites the static value for every instance and for all later getCapability calls.
	 */
	public SimHardwareImpl() {
		initialize();
		mSystemBootTime = System.currentTimeMillis() / (long) 1000;
		sDeviceType = SimPrefs.getDeviceType();
	}

	private int mCurrentContrast;
	private boolean mIsBacklightOn;
	private boolean mIsOffHook;
	private ClockThread mClockThread;
	private boolean mIsRadioEnabled;
	private boolean mIsRadioDataEnabled;
	private boolean mIsRadioVoiceEnabled;
	private Object mSleepLock;
}
