package danger.app;

import danger.net.URL;
import danger.ui.Bitmap;
import danger.ui.RecordingPen;
import danger.ui.Screen;

import java.util.Vector;

/**
 * One installed app: its name, resources and version, and once launched its thread's dispatcher
 * and its Application. The resource database is bound before the app's constructor runs; the class
 * started is the one the bundle's string -1000 names, and -1001 is its display name.
 */
public class Bundle
{
	/** Lifecycle events, handled by the bundle's system listener on the app's thread. */
	static final int kEventLaunch = -34001;
	static final int kEventResume = -34002;
	static final int kEventSuspend = -34003;
	static final int kEventQuit = -34004;
	static final int kEventOpenURL = -34005;
	static final int kEventPaintSplash = -34069;
	static final int kEventLauncherShortcut = -34070;

	/** Every bundle, in load order; the first is the system bundle. */
	static Vector sBundles = new Vector();

	/** The bundle whose app the current thread belongs to (inherited by threads it starts). */
	private static InheritableThreadLocal sThreadBundle = new InheritableThreadLocal();

	String mName;
	int mID;
	int mSize;
	boolean mSystem;
	ResourceDatabase mResources;
	ComponentVersion mVersion;

	Dispatcher mDispatcher;
	Application mApp;
	boolean mRunning;

	RecordingPen.Record mPreview;
	boolean mDirty;
	CharSequence mChooserFolderLabel;

	private Listener mSysListener;

	Bundle(String name, ResourceDatabase r, ComponentVersion v, boolean isSystem)
	{
		mName = name;
		mResources = r;
		mVersion = v;
		mSystem = isSystem;
	}

	/** Takes every bundle the app host has loaded into the list. */
	public static void checkForBundles()
	{
		Bundle b;

		// Takes bundles from the host until it returns null. The first bundle ever added becomes
		// the system bundle.
		while ((b = Application.sAppImpl.findNextBundle()) != null) {
			synchronized (sBundles) {
				sBundles.addElement(b);
			}
		}
	}

	public static Bundle[] getList()
	{
		synchronized (sBundles) {
			Bundle rv[] = new Bundle[sBundles.size()];

			// Returns a copy, so callers can walk the list without holding the lock.
			sBundles.copyInto(rv);

			return rv;
		}
	}

	public static Bundle findByName(String name)
	{
		Bundle list[] = getList();

		for (int i = 0; i < list.length; i++) {
			if (list[i].mName.equals(name)) {
				return list[i];
			}
		}

		return null;
	}

	public static Bundle findByClassName(String className)
	{
		Bundle list[] = getList();

		for (int i = 0; i < list.length; i++) {
			// Bundles without a -1000 string give null here and simply never match. className must
			// not be null.
			if (className.equals(list[i].getClassName())) {
				return list[i];
			}
		}

		return null;
	}

	/** The system bundle (the first one loaded), or null before any is loaded. */
	static Bundle systemBundle()
	{
		synchronized (sBundles) {
			return sBundles.isEmpty() ? null : (Bundle) sBundles.firstElement();
		}
	}

	static Bundle currentThreadBundle()
	{
		return (Bundle) sThreadBundle.get();
	}

	/** The bundle whose app is being made on this thread (set by startApp). */
	static Bundle startingBundle()
	{
		// Reads the same thread-local as currentThreadBundle.
		return (Bundle) sThreadBundle.get();
	}

	/** True when some bundle's app runs this dispatcher (or is about to). */
	static boolean ownsDispatcher(Dispatcher d)
	{
		Bundle list[] = getList();

		for (int i = 0; i < list.length; i++) {
			if (list[i].mDispatcher == d) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs on the app's new thread: binds the thread to this bundle and its dispatcher and makes
	 * the class the bundle names. Returns null when the class cannot be made.
	 */
	Application startApp()
	{
		// Set before the class is made, so the Application constructor finds this bundle through
		// startingBundle. Threads the app starts inherit it.
		sThreadBundle.set(this);
		// mDispatcher must already be set when startApp runs.
		mDispatcher.attachToCurrentThread();

		String className = getClassName();

		try {
			Application app = (Application) Class.forName(className).newInstance();

			mApp = app;

			return app;
		} catch (Throwable t) {
			System.err.println("Bundle " + mName + ": cannot start " + className + ": " + t);
			t.printStackTrace();

			return null;
		}
	}

	/** Handles the lifecycle events on the app's thread, so they need no help from subclasses. */
	private final synchronized Listener sysListener()
	{
		if (mSysListener == null) {
			mSysListener = new Listener(mDispatcher) {
				public boolean receiveEvent(Event e)
				{
					return handleSystemEvent(e);
				}
			};
		}

		return mSysListener;
	}

	final void sendSystemEvent(int type)
	{
		if (mDispatcher != null) {
			sysListener().sendEvent(new Event(sysListener(), type));
		}
	}

	private final boolean handleSystemEvent(Event e)
	{
		Application app = mApp;

		// Events that arrive before the app exists, or after making it failed, are reported as
		// unhandled.
		if (app == null) {
			return false;
		}

		switch (e.type) {
		case kEventLaunch:
			app.launch();
			return true;

		case kEventResume:
			// Set before resume so the app is already in front while its resume code runs.
			Screen.setFrontApplication(app);
			app.resume();
			return true;

		case kEventSuspend:
			app.suspend();
			return true;

		case kEventQuit:
			app.quit();
			return true;

		case kEventOpenURL:
			app.openURL((URL) e.argument);
			return true;

		case kEventPaintSplash:
			app.paintSplashScreen();
			return true;

		case kEventLauncherShortcut:
			// The chooser waits for the answer before it uses the shortcut itself.
			boolean used = app.handleLauncherMenuShortcut((char) e.what);

			// The reply carries 1 when the app used the shortcut and 0 when it did not.
			Registrar.notifyChooser(new Event(-34076, 0, used ? 1 : 0));
			return true;

		default:
			return app.receiveEvent(e);
		}
	}

	/**
	 * Sends a system event to this bundle's app, on its thread. The paint-splash and
	 * launcher-shortcut events are handled for the app; any other goes to its receiveEvent. Nothing
	 * is sent while the app is not launched.
	 */
	public final void sysSendEvent(Event e)
	{
		if (mDispatcher == null) {
			return;
		}

		// Changes the caller's event: its target is replaced.
		e.target = sysListener();
		mDispatcher.post(e, false);
	}

	public final String getName()
	{
		return mName;
	}

	/** The bundle's app, or null while it is not started. */
	public final Application getApplication()
	{
		return mApp;
	}

	public final int getID()
	{
		return mID;
	}

	public final String getClassName()
	{
		return mResources.getString(-1000);
	}

	public final String getDisplayName()
	{
		return mResources.getString(-1001);
	}

	public final Bitmap getLargeIcon()
	{
		return mResources.getBitmap(-1004);
	}

	public final Bitmap getSmallIcon()
	{
		return mResources.getBitmap(-1005);
	}

	public final RecordingPen.Record getPreviewScreenRecord()
	{
		return mPreview;
	}

	public final CharSequence getChooserFolderLabel()
	{
		return mChooserFolderLabel;
	}

	public final boolean isDirty()
	{
		return mDirty;
	}

	public final void setDirty()
	{
		mDirty = true;
	}

	/** Copies this bundle's version into cv. */
	public final void getComponentVersion(ComponentVersion cv)
	{
		// Copies into the caller's object, so mVersion cannot be changed through the result.
		cv.copyFrom(mVersion);
	}

	/** The system bundle is not shown to the user as an app. */
	public final boolean invisibleToUser()
	{
		return mSystem;
	}

	/** The simulator's bundles are all apps the user runs; none is a debugging tool. */
	public final boolean isDebuggingTool()
	{
		return false;
	}

	/** The simulator runs no MIDlets. */
	public final boolean isMIDlet()
	{
		return false;
	}

	/** Launches the app if needed and brings it to the front. */
	public final void resume()
	{
		// launchApp returns at once for a running app, so here that only brings the app to the
		// front.
		Application.launchApp(this);
		Registrar.bringToForeground(this);
	}

	/** Tells the app it is no longer in front. */
	public final void suspend()
	{
		sendSystemEvent(kEventSuspend);
	}
}
