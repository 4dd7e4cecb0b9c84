package danger.lock;

import danger.app.Alarm;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.system.BeaconProfile;
import danger.system.Preferences;
import danger.system.Security;
import danger.ui.Bitmap;
import danger.ui.NotificationManager;
import danger.util.DEBUG;

import java.io.PrintStream;
import java.util.Vector;

/**
 * The state of the system lock (keyguard, screen saver, passcode window) and the requests to
 * change it. Any thread may ask for a change; each request is queued as an event (type: 1 enter
 * keyguard, 2 enter screen saver, 3 enter passcode window, 4 system sleep, 5 leave the lock, 6
 * update the keyguard's alert, 7/8/9 the selected keyguard / screen saver / passcode view
 * changed; what: where it came from, 1 user, 2 timer, 3 menu key, 5 keyguard, 6 screen saver, 7
 * passcode window, 8 phone, 10 notifications, 12 an application, 14 debug). One thread hands the
 * queued events to the lock app, one at a time: it sends an "event" IPC message to the lock app
 * (service "SystemLock", registered by init), whose handler takes the event from getCurrentEvent,
 * acts on it, sets the handled flag and notifies the event. The lock app decides what a request
 * does; the lock windows report, through onEnter and onExit, which lock is up.
 *
 * The keyguard timer (lock app timer 1) locks after the keyguard delay without keys; the
 * screen saver alarm starts the screen saver from the keyguard; the sleep timer (lock app timer 2)
 * runs only while no LCD constraint is set, that is while the screen saver has the screen off.
 */
public class SystemLockManager implements Runnable
{
	static final int kNone = 0;
	static final int kKeyGuard = 1;
	static final int kScreenSaver = 2;
	static final int kPrivacyUnlock = 3;

	static final String kServiceName = "SystemLock";

	/** Seconds in the keyguard before the screen saver comes; after a wake from it, the shorter. */
	static final int kScreenSaverDelay = 30;
	static final int kScreenSaverSecondaryDelay = 10;
	/**
	 * 2 * 60 * 1000 = 120000 ms, used while the KGTO preference is unset.
	 */
	private static final int kDefaultKeyGuardDelay = 2 * 60 * 1000;
	private static final int kSystemSleepDelay = 60 * 1000;
	/**
	 * Milliseconds the queue thread waits for the lock app to mark an event handled.
	 */
	private static final int kHandledTimeout = 10000;
	private static final int kLogSize = 200;
	/**
	 * The event type the lock app sends through getExitEvent; sNotifier broadcasts it to all apps.
	 */
	private static final int kEventExited = -112;
	/**
	 * The event type NotificationManager sends to sNotifier when the pending notices change.
	 */
	private static final int kEventPendingChanged = -33968;

	private static final String kKeyGuardDelayPref = "KGTO";

	/**
	 * Requests not yet handed on, oldest first. Its own monitor guards it and wakes the queue
	 * thread.
	 */
	private static Vector sQueue = new Vector();
	private static Event sCurrentEvent;
	/**
	 * volatile because the lock app's thread sets it and the queue thread reads it.
	 */
	private static volatile boolean sQueueEventHandled;
	private static int sMessageID;

	/**
	 * Which lock window is up, or kNone when none is.
	 */
	private static int sWindow = kNone;
	private static boolean sInSystemLock;
	private static boolean sPrivacyLocked;
	/** Why the LCD must stay on; it is on from boot until a screen saver lets it go off. */
	private static String sLCDConstraint = "boot";

	/**
	 * These are null until init. Every use checks for null, so calls before init leave them alone.
	 */
	private static Timer sKeyGuardTimer;
	private static Timer sSleepTimer;
	private static Alarm sScreenSaverAlarm;
	private static Listener sNotifier;

	/** Registered views: each { view, icon }. */
	private static Vector sKeyGuardViews = new Vector();
	private static Vector sScreenSaverViews = new Vector();

	/** The beacon while locked: 0 normal, 1 something pending, 2 battery low. */
	private static final BeaconProfile[] sBeaconProfiles = {
		new BeaconProfile(0, 255, 0, 100, 5000),
		new BeaconProfile(0, 0, 255, 100, 2000),
		new BeaconProfile(255, 0, 0, 100, 2000),
	};

	private static Vector sLog = new Vector();
	private static boolean sSyslog;

	private SystemLockManager()
	{
	}

	/**
	 * Called by the lock app, on its thread, once its views are registered: makes the app the
	 * "SystemLock" service, sets up its timers and starts handing it the queued requests.
	 */
	public static synchronized void init()
	{
		// This must run on the lock app's thread, because the current app is the one that gets the
		// service messages and the timer and alarm events.
		Application app = Application.getCurrentApp();

		Registrar.registerProvider(kServiceName, app, 0);
		sKeyGuardTimer = new Timer(getKeyGuardDelay(), false, app, 1, null);
		sSleepTimer = new Timer(kSystemSleepDelay, false, app, 2, null);
		sScreenSaverAlarm = new Alarm(kScreenSaverDelay, app);

		sNotifier = new Listener()
		{
			public boolean receiveEvent(Event e)
			{
				switch (e.type)
				{
					// Re-sent as a broadcast so that every app hears the lock was left.
					case kEventExited:
						Application.broadcastEvent(new Event(kEventExited));
						return true;

					case kEventPendingChanged:
						// In the screen saver, a notice brings back the keyguard. In the keyguard,
						// it only refreshes the icons. Anywhere else, nothing happens.
						if (inScreenSaver())
							queue(1, 10, null);
						else if (inKeyGuard())
							queue(6, 10, null);
						return true;
				}
				return false;
			}
		};
		NotificationManager.addStatusListener(sNotifier);

		// The thread starts after the service is registered, so the first message has somewhere to
		// go.
		new Thread(new SystemLockManager(), "SystemLockManager").start();
		resetKeyGuardTimer();
		debug("init");
	}

	// ------------------------------------------------------------------ state

	public static boolean inKeyGuard()
	{
		return sWindow == kKeyGuard;
	}

	public static boolean inScreenSaver()
	{
		return sWindow == kScreenSaver;
	}

	public static boolean inPrivacyUnlock()
	{
		return sWindow == kPrivacyUnlock;
	}

	public static boolean inKeyGuardOrScreenSaver()
	{
		return inKeyGuard() || inScreenSaver();
	}

	/**
	 * While a lock window shows; with a passcode, from the first lock window until the passcode
	 * is entered (clearSystemLockFlags), even while another app (the phone) is in front.
	 */
	public static boolean inSystemLock()
	{
		return sInSystemLock;
	}

	/**
	 * In the system lock of a device with a passcode: nothing but calls until it is entered.
	 */
	public static boolean inPrivacyLockedSystemLock()
	{
		return sInSystemLock && sPrivacyLocked;
	}

	static void windowEntered(int kind)
	{
		sWindow = kind;
		sInSystemLock = true;
		// sPrivacyLocked is set only here and cleared only in clearSystemLockFlags.
		if (Security.isSecurityEnabled())
			sPrivacyLocked = true;
		debug("entered window " + kind);
	}

	/**
	 * Without a passcode the lock ends with its last window (another app came in front); with one
	 * it lasts until the passcode is entered.
	 */
	static void windowExited(int kind)
	{
		// Cleared only if the window leaving is the one recorded, so a late exit does not undo the
		// next window's entry.
		if (sWindow == kind)
			sWindow = kNone;
		if (!sPrivacyLocked)
			sInSystemLock = false;
		// The screen saver countdown runs only from the keyguard.
		if (kind == kKeyGuard && sScreenSaverAlarm != null)
			sScreenSaverAlarm.deactivate();
		debug("left window " + kind);
	}

	/**
	 * The lock has been left: the flags go, and the screen saver and sleep wait no more.
	 */
	public static void clearSystemLockFlags()
	{
		sInSystemLock = false;
		sPrivacyLocked = false;
		if (sScreenSaverAlarm != null)
			sScreenSaverAlarm.deactivate();
		if (sSleepTimer != null)
			sSleepTimer.stop();
		debug("system lock flags cleared");
	}

	/**
	 * The keyguard is not put over the passcode window.
	 */
	public static boolean isKeyGuardConstrained()
	{
		return inPrivacyUnlock();
	}

	/**
	 * The device does not sleep while something needs the LCD on.
	 */
	public static boolean isSystemSleepConstrained()
	{
		return sLCDConstraint != null;
	}

	/**
	 * Keeps the LCD on (and so the device awake) for the named reason.
	 */
	public static void setLCDConstraint(String reason)
	{
		// One reason is kept at a time, so a new one replaces the old. Any running sleep countdown
		// stops.
		sLCDConstraint = reason;
		if (sSleepTimer != null)
			sSleepTimer.stop();
	}

	/**
	 * The LCD may go off: the sleep timer starts.
	 */
	public static void clearLCDConstraint()
	{
		sLCDConstraint = null;
		resetSystemSleepTimer();
	}

	/**
	 * True when a notice (missed call, message ...) is pending.
	 */
	public static boolean isAnythingPending()
	{
		return NotificationManager.getStatusIcons(0, 0).length > 0;
	}

	public static BeaconProfile getBeaconProfile(int which)
	{
		// which is 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
		return sBeaconProfiles[which];
	}

	/**
	 * Would tell the display that the reduced screen depth is over; the simulator's screen has no
	 * such mode to report to.
	 */
	public static void sendTalkback()
	{
	}

	// ------------------------------------------------------------------ timers

	/**
	 * Milliseconds without keys before the keyguard comes.
	 */
	public static int getKeyGuardDelay()
	{
		return Preferences.getIntValue(kKeyGuardDelayPref, kDefaultKeyGuardDelay);
	}

	public static void setKeyGuardDelay(int ms)
	{
		Preferences.setIntValue(kKeyGuardDelayPref, ms);
		// The delay is stored even before init, and init then makes the timer with it.
		if (sKeyGuardTimer != null)
			sKeyGuardTimer.resetDelay(ms);
	}

	/**
	 * Starts the keyguard delay over (a key was pressed, or the lock was left).
	 */
	public static void resetKeyGuardTimer()
	{
		if (sKeyGuardTimer != null)
			sKeyGuardTimer.start();
	}

	public static void resetSystemSleepTimer()
	{
		if (sSleepTimer != null && sLCDConstraint == null)
			sSleepTimer.start();
	}

	/**
	 * The screen saver comes after this many seconds more in the keyguard.
	 */
	public static void resetScreenSaverAlarm(int seconds)
	{
		if (sScreenSaverAlarm != null)
			sScreenSaverAlarm.resetWake(seconds);
	}

	public static int getScreenSaverSecondaryDelay()
	{
		return kScreenSaverSecondaryDelay;
	}

	// ------------------------------------------------------------------ views

	public static void registerKeyGuardView(CustomKeyGuardView view, Bitmap icon)
	{
		// find returns the first entry of a class, so a second view of the same class is never
		// looked up.
		sKeyGuardViews.addElement(new Object[] { view, icon });
	}

	public static void registerScreenSaverView(CustomScreenSaverView view, Bitmap icon)
	{
		sScreenSaverViews.addElement(new Object[] { view, icon });
	}

	private static Object[] find(Vector views, String className)
	{
		for (int i = 0; i < views.size(); i++)
		{
			Object[] entry = (Object[]) views.elementAt(i);
			if (entry[0].getClass().getName().equals(className))
				return entry;
		}
		return null;
	}

	public static CustomKeyGuardView getKeyGuardView(String className)
	{
		Object[] entry = find(sKeyGuardViews, className);
		return (entry != null) ? (CustomKeyGuardView) entry[0] : null;
	}

	public static CustomScreenSaverView getScreenSaverView(String className)
	{
		Object[] entry = find(sScreenSaverViews, className);
		return (entry != null) ? (CustomScreenSaverView) entry[0] : null;
	}

	/**
	 * The class names of the keyguard views the user can pick (those registered with an icon;
	 * the default view has none).
	 */
	public static Vector getKeyGuardViewClassNames()
	{
		Vector names = new Vector();
		for (int i = 0; i < sKeyGuardViews.size(); i++)
		{
			Object[] entry = (Object[]) sKeyGuardViews.elementAt(i);
			if (entry[1] != null)
				names.addElement(entry[0].getClass().getName());
		}
		return names;
	}

	public static Bitmap getKeyGuardViewIcon(String className)
	{
		Object[] entry = find(sKeyGuardViews, className);
		return (entry != null) ? (Bitmap) entry[1] : null;
	}

	// ------------------------------------------------------------------ requests

	public static void enterKeyGuardFromDebug()
	{
		queue(1, 14, null);
	}

	public static void enterKeyGuardFromMenu()
	{
		queue(1, 3, null);
	}

	public static void enterKeyGuardFromPhone()
	{
		queue(1, 8, null);
	}

	public static void enterKeyGuardFromTimer()
	{
		queue(1, 2, null);
	}

	/**
	 * A key in the screen saver: back to the keyguard.
	 */
	static void wakeFromScreenSaver()
	{
		queue(1, 6, null);
	}

	public static void enterScreenSaverFromDebug()
	{
		queue(2, 14, null);
	}

	public static void enterScreenSaverFromTimer()
	{
		queue(2, 2, null);
	}

	public static void enterPrivacyUnlockFromDebug()
	{
		queue(3, 14, null);
	}

	public static void enterPrivacyUnlockFromPhone()
	{
		queue(3, 8, null);
	}

	/**
	 * The app (its class name) becomes the one shown when the lock is left.
	 */
	public static void enterPrivacyUnlockFromApplication(String className)
	{
		queue(3, 12, className);
	}

	/**
	 * The wheel was pressed in the keyguard: the lock is left, through the passcode window when
	 * the device has a passcode.
	 */
	static void unlockFromKeyGuard()
	{
		// The passcode setting is read at the press. Type 3 goes to the passcode window, and type
		// 5 leaves the lock at once.
		queue(Security.isSecurityEnabled() ? 3 : 5, 5, null);
	}

	public static void enterSystemSleep()
	{
		queue(4, 2, null);
	}

	public static void exitSystemLockFromDebug()
	{
		queue(5, 14, null);
	}

	public static void exitSystemLockFromPrivacyUnlock()
	{
		queue(5, 7, null);
	}

	public static void updateSelectedKeyGuardView()
	{
		queue(7, 12, null);
	}

	public static void updateSelectedScreenSaverView()
	{
		queue(8, 12, null);
	}

	/**
	 * The event the lock app is handling now.
	 */
	public static Event getCurrentEvent()
	{
		return sCurrentEvent;
	}

	public static void setQueueEventHandled(boolean handled)
	{
		sQueueEventHandled = handled;
	}

	/**
	 * Sent by the lock app once the lock is left: the apps registered for -112 hear of it.
	 */
	public static Event getExitEvent()
	{
		// null before init. The event is addressed to sNotifier, which re-broadcasts it.
		return (sNotifier != null) ? new Event(sNotifier, kEventExited) : null;
	}

	private static void queue(int type, int what, Object argument)
	{
		Event e = new Event(type, what, 0, argument);
		synchronized (sQueue)
		{
			sQueue.addElement(e);
			sQueue.notifyAll();
		}
		debug("queued " + describe(e));
	}

	/**
	 * Hands the queued events to the lock app, each after the one before was handled (or given
	 * up on after a while).
	 */
	public void run()
	{
		while (true)
		{
			Event e;
			// An interrupt drops the event being waited on, if any, and the loop goes on.
			try
			{
				synchronized (sQueue)
				{
					// A loop, not an if: a wake that finds the queue still empty waits again.
					while (sQueue.isEmpty())
						sQueue.wait();
					e = (Event) sQueue.elementAt(0);
					// Removed before it is sent, so dumpQueue shows it as current, not as queued.
					sQueue.removeElementAt(0);
				}

				// The event's monitor is held from before the send. The lock app's notify needs
				// that monitor, so it can only come once wait has let it go, and no notify is
				// lost.
				synchronized (e)
				{
					sCurrentEvent = e;
					// Cleared before the send, so a flag left by the previous event does not count
					// for this one.
					sQueueEventHandled = false;

					IPCMessage msg = new IPCMessage();
					msg.addItem("action", "event");
					msg.addItem("messageID", ++sMessageID);
					// Only a non-zero result is waited for; otherwise the event counts as not
					// handled at once.
					if (Registrar.sendMessage(kServiceName, msg, null) != 0)
					{
						// The wait lasts up to kHandledTimeout (10 s) in all. Waiting on the time
						// left keeps early wakes from restarting it.
						long end = System.currentTimeMillis() + kHandledTimeout;
						long left;
						while (!sQueueEventHandled && (left = end - System.currentTimeMillis()) > 0)
							e.wait(left);
					}
					// An unhandled event is not retried; the next event goes out either way.
					if (!sQueueEventHandled)
						debug("not handled: " + describe(e));
				}
			}
			catch (InterruptedException x)
			{
			}
		}
	}

	// ------------------------------------------------------------------ debugging

	private static String describe(Event e)
	{
		return "event " + e.type + " from " + e.what + ((e.argument != null) ? " (" + e.argument + ")" : "");
	}

	public static void debug(String s)
	{
		String line = System.currentTimeMillis() + ": " + s;
		synchronized (sLog)
		{
			sLog.addElement(line);
			// Past kLogSize (200) lines, the oldest drops out.
			if (sLog.size() > kLogSize)
				sLog.removeElementAt(0);
		}
		if (sSyslog)
			DEBUG.p("SLM: " + s);
	}

	public static void debugToSyslog(boolean on)
	{
		sSyslog = on;
	}

	public static void clearLog()
	{
		sLog.removeAllElements();
	}

	public static void dumpLog(PrintStream out)
	{
		// Vector.toArray copies under the Vector's lock, so lines added in the meantime do not
		// upset the loop.
		Object[] lines = sLog.toArray();
		for (int i = 0; i < lines.length; i++)
			out.println(lines[i]);
		out.flush();
	}

	public static void dumpQueue(PrintStream out)
	{
		Object[] events = sQueue.toArray();
		out.println("current: " + ((sCurrentEvent != null) ? describe(sCurrentEvent) : "none")
			+ (sQueueEventHandled ? " (handled)" : ""));
		for (int i = 0; i < events.length; i++)
			out.println("queued: " + describe((Event) events[i]));
		out.flush();
	}

	public static void dumpState(PrintStream out)
	{
		out.println("in system lock: " + sInSystemLock + ", privacy locked: " + sPrivacyLocked
			+ ", window: " + sWindow + ", LCD constraint: " + sLCDConstraint
			+ ", keyguard delay: " + getKeyGuardDelay());
		out.flush();
	}
}
