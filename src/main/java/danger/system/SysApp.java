package danger.system;

import danger.app.Alarm;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.ProfileGallery;
import danger.ui.AlertWindow;
import danger.util.DEBUG;

import java.io.File;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The system app, started from the system bundle. It applies the stored hardware preferences at
 * start, runs the backlight (on with activity, off after the chosen delay when automatic), the
 * sound profile schedule, the power-off confirmation and the battery cover notice, and keeps a
 * few system-wide flags for the other apps.
 */
public class SysApp extends Application
{
	/** System alerts: the power-off question and the battery cover notice. */
	static final int kAlertPowerOff = -8300;
	static final int kAlertBatteryCover = -8301;
	/** The power-off alert's confirming button sends this event. */
	static final int kEventPowerOff = 33024;

	/**
	 * Preference keys. The backlight is automatic unless set otherwise, with a delay of 15
	 * seconds.
	 */
	static final String kAutoBacklightPref = "BKLA";
	static final String kBacklightDelayPref = "BKLD";
	static final int kDefaultBacklightDelay = 15;

	static final String kSwitchToContext = "switch-to";
	static final String kSwitchBackContext = "switch-back";

	static SysApp sMe;
	static Listener sTimers;
	static Timer sBacklightTimer;
	static Alarm sSwitchToAlarm;
	static Alarm sSwitchBackAlarm;

	static boolean sInRegistration;
	static boolean sTogglingAirplaneMode;
	static boolean sPowerSwitchEnabled = true;
	static boolean sHasAutoSynced;

	public SysApp()
	{
		// Set on construction. Static calls made earlier see sMe as null: timers() then makes its
		// own Dispatcher and the alerts get a null owner.
		sMe = this;
	}

	public void launch()
	{
		Log.capture();
		DataStore.registerListenerForAutoSyncDone(this);
		// -118 is the battery cover event handled in receiveEvent.
		Application.registerForEvent(this, -118);

		// Key repeat preferences default to the hardware's current values, so when they are unset
		// the hardware is left as it is.
		Hardware.setContrast(Preferences.getIntValue("CTRA", Preferences.getDefaultContrast()));
		Hardware.useLightMeter(Preferences.getBooleanValue("LTMR", true));
		Hardware.setKeyRepeatDelay(Preferences.getIntValue("KDLY", Hardware.getKeyRepeatDelay()));
		Hardware.setKeyRepeatRate(Preferences.getIntValue("KRAT", Hardware.getKeyRepeatRate()));
		// The light comes on at launch; the off timer starts only when the backlight is automatic.
		activateBacklight();
	}

	public boolean receiveEvent(Event e)
	{
		// -67 is checked before the switch, and the flag only ever goes from false to true.
		if (e.type == -67)
		{
			// an auto sync pass is done
			sHasAutoSynced = true;
			return true;
		}
		switch (e.type)
		{
		case -118:
			// battery cover: what is 1 when on, 0 when removed
			Sysctl.setLong("drivers.batt_cover.present", e.what);
			// Only removal is announced, and the alert is shown in the front app.
			if (e.what == 0)
				inFrontApp(new Runnable()
				{
					public void run()
					{
						handleBatteryCoverRemoved();
					}
				});
			return true;
		case kEventPowerOff:
			Hardware.powerOff();
			return true;
		}
		return super.receiveEvent(e);
	}

	/**
	 * Receives the system's own timers and alarms: backlight off and the profile switches. It
	 * runs on the system app's thread, or on a thread of its own before the app is started.
	 */
	static synchronized Listener timers()
	{
		if (sTimers == null)
		{
			// The dispatcher is chosen once. A listener made before SysApp exists keeps its own
			// Dispatcher even after the app starts.
			sTimers = new Listener((sMe != null) ? sMe.getDispatcher() : new Dispatcher())
			{
				public boolean receiveEvent(Event e)
				{
					// Compared by identity: only the exact context strings given to the alarms
					// match. Any other event is the backlight timer, which turns the light off
					// only when automatic.
					if (e.argument == kSwitchToContext)
						switchProfile(ProfileGallery.getSwitchToProfileName());
					else if (e.argument == kSwitchBackContext)
						switchProfile(ProfileGallery.getSwitchBackProfileName());
					else if (automaticBacklight())
						Hardware.setBacklight(false);
					return true;
				}
			};
		}
		return sTimers;
	}

	//-----------------------------------------------------------------------------------------
	// Backlight
	//-----------------------------------------------------------------------------------------

	public static boolean automaticBacklight()
	{
		return Preferences.getBooleanValue(kAutoBacklightPref, true);
	}

	/**
	 * Turning it off leaves the backlight off until forced on.
	 */
	public static void automaticBacklight(boolean on)
	{
		// Stored first, so restartBacklightTimer() reads the new value.
		Preferences.setBooleanValue(kAutoBacklightPref, on);
		if (on)
			activateBacklight();
		else
			deactivateBacklight();
	}

	/**
	 * Seconds the backlight stays on after activity.
	 */
	public static int getBacklightDelay()
	{
		return Preferences.getIntValue(kBacklightDelayPref, kDefaultBacklightDelay);
	}

	public static void setBacklightDelay(int seconds)
	{
		// Takes effect at the next timer start; a running timer keeps its old delay.
		Preferences.setIntValue(kBacklightDelayPref, seconds);
	}

	/**
	 * Lights the backlight; when automatic it goes off after the delay.
	 */
	public static void activateBacklight()
	{
		Hardware.setBacklight(true);
		// The timer starts only when automatic, so with manual backlight the light stays on.
		restartBacklightTimer();
	}

	/**
	 * Lights the backlight only when it is automatic.
	 */
	public static void autoActivateBacklight()
	{
		if (automaticBacklight())
			activateBacklight();
	}

	/**
	 * Lights the backlight even when it is not automatic (an incoming call), for the delay.
	 */
	public static void activateBacklightForced()
	{
		Hardware.setBacklight(true);
		startBacklightTimer();
	}

	public static synchronized void deactivateBacklight()
	{
		if (sBacklightTimer != null)
			sBacklightTimer.stop();
		Hardware.setBacklight(false);
	}

	static void restartBacklightTimer()
	{
		if (automaticBacklight())
			startBacklightTimer();
	}

	static synchronized void startBacklightTimer()
	{
		// Stopping the old timer leaves at most one pending; this lock also covers
		// deactivateBacklight().
		if (sBacklightTimer != null)
			sBacklightTimer.stop();
		// The delay is in seconds and the timer in milliseconds: 15 gives 15000.
		sBacklightTimer = new Timer(getBacklightDelay() * 1000, false, timers());
		sBacklightTimer.start();
	}

	//-----------------------------------------------------------------------------------------
	// Sound
	//-----------------------------------------------------------------------------------------

	public static void showSoundControls()
	{
		VolumeControl.SoundVolumeControlWindow.open();
	}

	/**
	 * Puts in force the profile the schedule wants now, then sets the schedule's alarms.
	 */
	public static void checkSoundProfileOnBoot()
	{
		ProfileGallery.load();
		// Times are seconds since local midnight. The defaults are 22:00 (79200) and 07:30
		// (27000).
		if (Preferences.getBooleanValue("SWITCHTOENABLED", false))
		{
			int now = secondsOfDay();
			int to = Preferences.getIntValue("SWITCHTOTIME", 22 * 3600);
			int back = Preferences.getIntValue("SWITCHBACKTIME", 7 * 3600 + 1800);
			// Inside the switched period, which may run over midnight.
			boolean inside = (to <= back) ? (now >= to && now < back) : (now >= to || now < back);
			// Outside the period, the switch-back profile is set only if switch-back is enabled;
			// otherwise the current profile stays.
			if (inside)
				setProfile(ProfileGallery.getSwitchToProfileName());
			else if (Preferences.getBooleanValue("SWITCHBACKENABLED", false))
				setProfile(ProfileGallery.getSwitchBackProfileName());
		}
		resetMuteAlarms();
	}

	/**
	 * Sets the alarms that switch the sound profile at the chosen times of day.
	 */
	public static synchronized void resetMuteAlarms()
	{
		// Old alarms go first so that a switch never has two alarms pending.
		if (sSwitchToAlarm != null)
			sSwitchToAlarm.deactivate();
		if (sSwitchBackAlarm != null)
			sSwitchBackAlarm.deactivate();
		sSwitchToAlarm = null;
		sSwitchBackAlarm = null;
		if (Preferences.getBooleanValue("SWITCHTOENABLED", false))
			sSwitchToAlarm = scheduleSwitch("SWITCHTOTIME", 22 * 3600, kSwitchToContext);
		if (Preferences.getBooleanValue("SWITCHBACKENABLED", false))
			sSwitchBackAlarm = scheduleSwitch("SWITCHBACKTIME", 7 * 3600 + 1800, kSwitchBackContext);
	}

	static Alarm scheduleSwitch(String timePref, int defaultTime, String context)
	{
		// Seconds until the next occurrence. A time already reached today moves to tomorrow: 27000
		// at now 30000 gives -3000 + 86400 = 83400.
		int seconds = Preferences.getIntValue(timePref, defaultTime) - secondsOfDay();
		if (seconds <= 0)
			seconds += 24 * 3600;
		// The context is the same constant string that timers() compares by identity.
		Alarm alarm = new Alarm(seconds, timers(), context);
		alarm.activate();
		return alarm;
	}

	static void switchProfile(String profilePref)
	{
		setProfile(profilePref);
		// Re-arms both alarms; the one just fired is due now or earlier, so it moves a day ahead.
		resetMuteAlarms();
	}

	static void setProfile(String profilePref)
	{
		// profilePref is a preference key holding the profile name. An unset key leaves the
		// profile as it is.
		String name = Preferences.getStringValue(profilePref);
		if (name != null)
			ProfileGallery.setCurrent(name);
	}

	/**
	 * Local seconds since midnight by the device clock.
	 */
	static int secondsOfDay()
	{
		// getDate() is in seconds; the offset is asked for the same instant in milliseconds, so
		// daylight saving at that moment counts.
		long seconds = Hardware.getDate();
		seconds += TimeZone.getDefault().getOffset(seconds * 1000) / 1000;
		// The double modulo keeps negative values in range: -3600 gives 82800.
		return (int)(((seconds % 86400) + 86400) % 86400);
	}

	/**
	 * The simulator plays no media, so there is no player to hide.
	 */
	public static void hideMiniMediaPlayer()
	{
	}

	//-----------------------------------------------------------------------------------------
	// Power, registration and the rest
	//-----------------------------------------------------------------------------------------

	public static void setPowerSwitchEnabled(boolean enabled)
	{
		sPowerSwitchEnabled = enabled;
	}

	/**
	 * Asks before turning the device off; not while an upgrade or airplane toggle runs.
	 */
	public static void showConfirmPowerOffDialog()
	{
		// The request is ignored silently, with no alert.
		if (!sPowerSwitchEnabled || sTogglingAirplaneMode)
			return;
		AlertWindow alert = ResourceDatabase.sSystemDB.getAlert(kAlertPowerOff, sMe);
		alert.show();
	}

	public static void setTogglingAirplaneMode(boolean toggling)
	{
		sTogglingAirplaneMode = toggling;
	}

	public static boolean isInRegistration()
	{
		return sInRegistration;
	}

	public static void setInRegistration(boolean inRegistration)
	{
		sInRegistration = inRegistration;
	}

	/**
	 * Runs r on the thread of the app in front, so that the windows it shows are seen there.
	 */
	static void inFrontApp(final Runnable r)
	{
		// With no visible bundle or app, r runs at once on the caller's thread.
		Bundle front = Registrar.getVisibleBundle();
		Application app = (front != null) ? front.getApplication() : null;
		if (app == null)
		{
			r.run();
			return;
		}
		// A one-off listener on the front app's dispatcher; the event it is sent makes r run
		// there.
		new Listener(app.getDispatcher())
		{
			public boolean receiveEvent(Event e)
			{
				r.run();
				return true;
			}
		}.sendEvent(0);
	}

	public static void handleBatteryCoverRemoved()
	{
		AlertWindow alert = ResourceDatabase.sSystemDB.getAlert(kAlertBatteryCover, sMe);
		alert.show();
	}

	public static void leftShoulderButtonHeld()
	{
		QuickAccessWindow.open();
	}

	public static boolean hasAutoSynced()
	{
		return sHasAutoSynced;
	}

	/**
	 * What is known of the serving cell: the network's name.
	 */
	public static Vector getCellInfo()
	{
		Vector info = new Vector();
		// A null operator name gives an empty vector.
		String operator = Hardware.getPhoneInterface().getOperatorAlpha();
		if (operator != null)
			info.addElement(operator);
		return info;
	}

	/**
	 * Deletes the data stores and settings, then restarts.
	 */
	public static void clearUserDataAndReboot()
	{
		// Relative to the working directory. Null when the directory is missing or cannot be read;
		// only its direct entries are deleted.
		File[] stores = new File("datastores").listFiles();
		if (stores != null)
		{
			for (int i = 0; i < stores.length; i++)
				stores[i].delete();
		}
		// Settings are cleared before the reboot so the restart begins from defaults.
		Settings.clear();
		Hardware.reboot();
	}

	public static void authenticationForceServiceLogin()
	{
		Authentication.serviceLogin(false);
	}

	/**
	 * Logs the radio error the message describes ("title", "event").
	 */
	public static void reportRadioErrorCondition(IPCMessage msg)
	{
		DEBUG.p("SysApp: radio error: " + msg.findString("title") + " (" + msg.findString("event") + ')');
	}
}
