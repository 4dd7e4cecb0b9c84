package danger.app;

import danger.net.URL;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.MenuWindow;
import danger.ui.Pen;
import danger.ui.RecordingPen;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of every app. An app is made by its Bundle on the app's own thread, after the bundle's
 * resource database is bound, and its events are handled on that thread. Subclasses override the
 * lifecycle calls (launch, resume, suspend, quit, exit) and receiveEvent.
 */
public class Application extends Listener
{
	static AppImpl sAppImpl;

	/** Event type -> Vector of listeners that asked for copies of that system event. */
	private static Hashtable sRegistered = new Hashtable();

	Bundle mBundle;
	private ResourceDatabase mResources;
	/** Quick access items: each is { Bitmap, CharSequence, Object }. */
	Vector mQuickAccessItems = new Vector();

	public Application()
	{
		mBundle = Bundle.startingBundle();

		if (mBundle != null) {
			mResources = mBundle.mResources;
			mBundle.mApp = this;
			mDispatcher = mBundle.mDispatcher;
			mBundle.mDispatcher.setDefaultListener(this);
		} else {
			mResources = ResourceDatabase.sSystemDB;
		}
	}

	public static final void setAppImpl(AppImpl impl)
	{
		sAppImpl = impl;
	}

	/**
	 * The app whose thread (or a thread it started) is calling; on any other thread (AWT, main)
	 * the app in front.
	 */
	public static Application getCurrentApp()
	{
		Bundle b = Bundle.currentThreadBundle();

		if (b == null || b.mApp == null) {
			b = Registrar.getVisibleBundle();
		}

		return (b != null) ? b.mApp : null;
	}

	/** Starts the bundle's app on its own thread unless it is running already; launch() follows. */
	public static void launchApp(Bundle b)
	{
		synchronized (b) {
			if (b.mRunning) {
				return;
			}

			b.mRunning = true;

			sAppImpl.launchApp(b);

			// Queued while the bundle is held: the new app's own system events (a preview paint
			// from its constructor) wait for the bundle, so launch() comes first; the dispatcher
			// starts once the app is made.
			b.sendSystemEvent(Bundle.kEventLaunch);
		}
	}

	/** l gets a copy of every system event of this type that broadcastEvent sends. */
	public static void registerForEvent(Listener l, int type)
	{
		synchronized (sRegistered) {
			Integer key = new Integer(type);
			Vector v = (Vector) sRegistered.get(key);

			if (v == null) {
				v = new Vector();
				sRegistered.put(key, v);
			}

			if (!v.contains(l)) {
				v.addElement(l);
			}
		}
	}

	public static void unregisterForEvent(Listener l, int type)
	{
		synchronized (sRegistered) {
			Vector v = (Vector) sRegistered.get(new Integer(type));

			if (v != null) {
				v.removeElement(l);
			}
		}
	}

	/**
	 * Sends a copy of a system event (hinge, battery, time changed, ...) to every listener
	 * registered for its type, each on its own dispatcher. Returns the number of listeners.
	 */
	public static int broadcastEvent(Event e)
	{
		Vector v;

		synchronized (sRegistered) {
			v = (Vector) sRegistered.get(new Integer(e.type));

			if (v == null) {
				return 0;
			}

			v = (Vector) v.clone();
		}

		for (int i = 0; i < v.size(); i++) {
			Listener l = (Listener) v.elementAt(i);
			Event copy = new Event(e);

			copy.target = l;
			l.sendEvent(copy);
		}

		return v.size();
	}

	public final Bundle getBundle()
	{
		return mBundle;
	}

	public final ResourceDatabase getResources()
	{
		return mResources;
	}

	public final String getString(int id)
	{
		return mResources.getString(id);
	}

	public final String[] getStringArray(int id)
	{
		return mResources.getStringArray(id);
	}

	public final Bitmap getBitmap(int id)
	{
		return mResources.getBitmap(id);
	}

	public final String getLocaleString(String locale, int id)
	{
		return mResources.getLocaleString(locale, id);
	}

	public final AlertWindow getAlert(int id, Listener l)
	{
		return mResources.getAlert(id, l);
	}

	public final DialogWindow getDialog(int id, Listener l)
	{
		return mResources.getDialog(id, l);
	}

	public final TextInputAlertWindow getTextInputAlert(int id, Listener l)
	{
		return mResources.getTextInputAlert(id, l);
	}

	public final AlertWindow showAlert(int id)
	{
		return showAlert(id, this);
	}

	public final AlertWindow showAlert(int id, Listener l)
	{
		AlertWindow w = getAlert(id, l);

		if (w != null) {
			w.show();
		}

		return w;
	}

	public final DialogWindow showDialog(int id, Listener l)
	{
		DialogWindow w = getDialog(id, l);

		if (w != null) {
			w.show();
		}

		return w;
	}

	public final TextInputAlertWindow showTextInputAlert(int id, Listener l)
	{
		TextInputAlertWindow w = getTextInputAlert(id, l);

		if (w != null) {
			w.show();
		}

		return w;
	}

	public final Window getFrontWindow()
	{
		return WindowManager.getFrontWindow(this);
	}

	public final ScreenWindow getFrontScreenWindow()
	{
		return WindowManager.getFrontScreenWindow(this);
	}

	/** Hides this app's front window if it is a menu. */
	public final void hideActiveMenu()
	{
		Window w = getFrontWindow();

		if (w instanceof MenuWindow) {
			w.hide();
		}
	}

	public final void bringToForeground()
	{
		Registrar.bringToForeground(mBundle);
	}

	public final void returnToLauncher()
	{
		Registrar.showChooser();
	}

	/** The label the chooser shows for this app's folder. */
	public final void setChooserFolderLabel(CharSequence label)
	{
		mBundle.mChooserFolderLabel = label;
		Registrar.notifyChooser(new Event(-34068, 0, 0, mBundle));
	}

	/**
	 * Marks the preview out of date and has it painted again on this app's thread, once the event
	 * in hand is done (apps call this from their constructors before their splash state is made).
	 */
	public final void updatePreviewScreen()
	{
		mBundle.setDirty();
		mBundle.sendSystemEvent(Bundle.kEventPaintSplash);
	}

	/**
	 * Records renderSplashScreen into the bundle's preview (the chooser plays it back) and tells
	 * the chooser it changed.
	 */
	public final void paintSplashScreen()
	{
		RecordingPen pen = new RecordingPen();
		View view = new View();

		view.setSize(Screen.getWidth(), Screen.getHeight());
		renderSplashScreen(view, pen);
		mBundle.mPreview = pen.getRecord();
		mBundle.mDirty = false;
		Registrar.notifyChooser(new Event(-34068, 0, 0, mBundle));
	}

	/** Adds an item the quick access window offers; picking it calls onQuickAccessItemSelected. */
	public final void addQuickAccessItem(Bitmap icon, CharSequence text, Object data)
	{
		synchronized (mQuickAccessItems) {
			mQuickAccessItems.addElement(new Object[] { icon, text, data });
		}
	}

	public final void removeAllQuickAccessItems()
	{
		synchronized (mQuickAccessItems) {
			mQuickAccessItems.removeAllElements();
		}
	}

	/** The quick access items of every running app, each { Application, Bitmap, CharSequence, Object }. */
	public static Vector getQuickAccessItems()
	{
		Vector out = new Vector();
		Bundle[] all = Bundle.getList();

		for (int i = 0; i < all.length; i++) {
			Application app = all[i].mApp;

			if (app == null) {
				continue;
			}

			synchronized (app.mQuickAccessItems) {
				for (int j = 0; j < app.mQuickAccessItems.size(); j++) {
					Object[] item = (Object[]) app.mQuickAccessItems.elementAt(j);
					out.addElement(new Object[] { app, item[0], item[1], item[2] });
				}
			}
		}

		return out;
	}

	/** Called on this app's thread once, right after it is made. */
	public void launch()
	{
	}

	/** Called on this app's thread when it comes to the front. */
	public void resume()
	{
	}

	/** Called on this app's thread when another app comes to the front. */
	public void suspend()
	{
	}

	/** Called on this app's thread when the system asks the app to end. */
	public void quit()
	{
	}

	/** Asks the app to close; the base goes back to the chooser. */
	public void exit(boolean force)
	{
		returnToLauncher();
	}

	/** A chooser menu shortcut while this app is selected there; true when it was used. */
	public boolean handleLauncherMenuShortcut(char c)
	{
		return false;
	}

	/** Whether this app may come to the front while the system lock is up. */
	public boolean allowEntryInSystemLock()
	{
		return false;
	}

	/** Network results for the app; the base has nothing to do with them. */
	public void networkEvent(Object arg)
	{
	}

	/** A URL of a scheme this app registered for; the base ignores it. */
	public void openURL(URL url)
	{
	}

	public void onQuickAccessItemSelected(Object argument)
	{
	}

	/** Paints the app's preview for the chooser; the base paints nothing. */
	public void renderSplashScreen(View view, Pen pen)
	{
	}

	public boolean receiveEvent(Event e)
	{
		return false;
	}
}
