package danger.system;

import danger.app.Event;
import danger.system.phone.Phone;
import danger.ui.AWTScreen;
import danger.util.DEBUG;

/**
 * The device's hardware, reached through the installed HardwareImpl.
 */
public class Hardware
{
	/**
	 * Set by installImpl. Until then, every call that goes to it throws NullPointerException.
	 */
	static HardwareImpl sImpl;

	/**
	 * The trackball speeds are kept here as well as passed to the impl, so the getters answer
	 * without asking it. Each setter stores its value, then passes it on.
	 */
	static int sTrackballVerticalSpeed = 4;
	static int sTrackballHorizontalSpeed = 4;
	static boolean sTrackballClicksAllowed = true;

	public static void installImpl(HardwareImpl impl)
	{
		sImpl = impl;
	}

	public static Phone getPhoneInterface()
	{
		return sImpl.getPhoneInterface();
	}

	/**
	 * Seconds of the device clock.
	 */
	public static int getDate()
	{
		return sImpl.getDate();
	}

	public static void setDate(int seconds)
	{
		sImpl.setDate(seconds);
	}

	/**
	 * Milliseconds, wrapping.
	 */
	public static int getSystemTime()
	{
		// The value wraps, so compare two readings by their difference rather than by which is
		// larger.
		return sImpl.getSystemTime();
	}

	/**
	 * Seconds since boot.
	 */
	public static int getAbsoluteTime()
	{
		return sImpl.getAbsoluteTime();
	}

	public static int getBootCount()
	{
		return sImpl.getBootCount();
	}

	public static String getDeviceID()
	{
		return sImpl.getDeviceID();
	}

	public static boolean isRadioEnabled()
	{
		return sImpl.isRadioEnabled();
	}

	public static void enableRadio(boolean on)
	{
		sImpl.enableRadio(on);
	}

	public static boolean isRadioBroken()
	{
		return sImpl.isRadioBroken();
	}

	public static boolean isSIMPresent()
	{
		return sImpl.isSIMPresent();
	}

	/**
	 * Restarts the radio; the network status counts as resetting until the radio reports back.
	 */
	public static void hackResetRadio(String reason)
	{
		DEBUG.p("Hardware: radio reset: " + reason);
		NetworkStatus ns = NetworkStatus.instance();
		// Marked before the reset starts, so a status read during the reset already sees it
		// resetting.
		ns.setRadioResetting();
		sImpl.hackResetRadio();
		ns.sendEvent(new Event(ns, 100));
	}

	public static void powerOff()
	{
		// All four arguments are 0.
		sImpl.powerOff(0, 0, 0, 0);
	}

	public static void reboot()
	{
		sImpl.reboot();
	}

	/**
	 * Sleeps until woken; the simulator returns at once, having no power to save.
	 */
	public static void enterSleepMode()
	{
		sImpl.enterSleepMode(0);
	}

	/**
	 * Safe while no call is up and the battery is not low.
	 */
	public static boolean isSafeToUpgrade()
	{
		// Either low battery or a call alone makes it unsafe. This asks the phone interface, so
		// the impl must be installed.
		return !BatteryMonitor.isBatteryLow() && !getPhoneInterface().isOffHookOrRinging();
	}

	public static void setBacklight(boolean on)
	{
		sImpl.setBacklight(on);
	}

	public static boolean isBacklightOn()
	{
		return sImpl.isBacklightOn();
	}

	public static void setLEDRGB(int red, int green, int blue)
	{
		sImpl.setLEDRGB(red, green, blue);
	}

	public static void setLEDHSV(int hue, int sat, int val)
	{
		sImpl.setLEDHSV(hue, sat, val);
	}

	public static void useLightMeter(boolean on)
	{
		sImpl.useLightMeter(on);
	}

	public static int getContrast()
	{
		return sImpl.getContrast();
	}

	public static void setContrast(int value)
	{
		sImpl.setContrast(value);
	}

	public static int getContrastMin()
	{
		return sImpl.getContrastMin();
	}

	public static int getContrastMax()
	{
		return sImpl.getContrastMax();
	}

	public static boolean isInReducedScreenDepth()
	{
		return sImpl.isInReducedScreenDepth();
	}

	public static boolean isHingeOpen()
	{
		return sImpl.isHingeOpen();
	}

	public static int getKeyRepeatRate()
	{
		return sImpl.getKeyRepeatRate();
	}

	public static void setKeyRepeatRate(int rate)
	{
		sImpl.setKeyRepeatRate(rate);
	}

	public static int getKeyRepeatDelay()
	{
		return sImpl.getKeyRepeatDelay();
	}

	public static void setKeyRepeatDelay(int delay)
	{
		sImpl.setKeyRepeatDelay(delay);
	}

	public static int getTrackballVerticalSpeed()
	{
		return sTrackballVerticalSpeed;
	}

	public static void setTrackballVerticalSpeed(int speed)
	{
		sTrackballVerticalSpeed = speed;
		sImpl.setTrackballVerticalSpeed(speed);
	}

	public static int getTrackballHorizontalSpeed()
	{
		return sTrackballHorizontalSpeed;
	}

	public static void setTrackballHorizontalSpeed(int speed)
	{
		sTrackballHorizontalSpeed = speed;
		sImpl.setTrackballHorizontalSpeed(speed);
	}

	public static boolean getTrackballClicksAllowed()
	{
		return sTrackballClicksAllowed;
	}

	public static void setTrackballClicksAllowed(boolean allowed)
	{
		// Kept only here; unlike the speeds, it is not passed to the impl.
		sTrackballClicksAllowed = allowed;
	}

	public static int getBatteryLevel()
	{
		return sImpl.getBatteryLevel();
	}

	public static int getBatteryState()
	{
		return sImpl.getBatteryState();
	}

	static String getCapability(String name)
	{
		return sImpl.getCapability(name);
	}

	// The simulator has no buttons of its own, no USB cable and no separate voice or Bluetooth
	// audio paths: these report nothing attached and switch nothing.

	public static boolean isAnyButtonDown()
	{
		return false;
	}

	public static boolean isUSBOnline()
	{
		return false;
	}

	/**
	 * 1 when a headset is in the jack (the simulator window's headset toggle).
	 */
	public static int getMicjackStatus()
	{
		// Read from the simulator window, not from the impl.
		return AWTScreen.getHeadsetState() ? 1 : 0;
	}

	public static void enableExternalHookDetect(boolean on)
	{
	}

	public static void beginVoiceActivity()
	{
	}

	public static void endVoiceActivity()
	{
	}

	public static void beginBTPhoneAudio()
	{
	}

	public static void endBTPhoneAudio()
	{
	}
}
