package danger.app;

import danger.net.URL;
import danger.ui.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The system's registry: IPC providers by service name, URL scheme handlers, the chooser, and
 * which app is in front. A message sent to a service reaches its provider as a -34 event (what is
 * the code the provider registered, argument an IPCIncoming) on the provider's own thread.
 */
public class Registrar
{
	/**
	 * The event type every IPC delivery carries.
	 */
	static final int kEventIPC = -34;

	/** Service name -> Vector of IPCRegistryRecord, in registration order. */
	private static Hashtable sProviders = new Hashtable();
	/** URL scheme ("http:") -> Bundle. */
	private static Hashtable sSchemes = new Hashtable();
	private static Hashtable sBackgroundSchemes = new Hashtable();
	/** Token -> IPCIncoming still waiting for completion, so the sender can cancel it. */
	private static Hashtable sPending = new Hashtable();
	private static int sNextToken = 1;

	private static Listener sChooser;
	private static Bundle sVisible;

	private Registrar()
	{
	}

	/** Launches the system bundle's app: the first bundle loaded. */
	public static void initializeSystemApp()
	{
		Bundle b = Bundle.systemBundle();

		if (b != null) {
			Application.launchApp(b);
		}
	}

	public static boolean registerProvider(String name, Listener l, int what)
	{
		return registerProvider(name, l, what, null, null, (char) 0);
	}

	public static boolean registerProvider(String name, Listener l, int what, Bitmap icon,
		String menuName)
	{
		return registerProvider(name, l, what, icon, menuName, (char) 0);
	}

	/** False only when the listener is already registered for this name. */
	public static boolean registerProvider(String name, Listener l, int what, Bitmap icon,
		String menuName, char shortcut)
	{
		synchronized (sProviders) {
			Vector v = (Vector) sProviders.get(name);

			if (v == null) {
				v = new Vector();
				sProviders.put(name, v);
			}

			for (int i = 0; i < v.size(); i++) {
				// Listeners are compared by identity. The same listener may still register under
				// other names.
				if (((IPCRegistryRecord) v.elementAt(i)).mListener == l) {
					return false;
				}
			}

			// The record's owner is the registering thread's bundle. A new provider goes to the
			// end, so it never displaces the one getProvider returns.
			v.addElement(new IPCRegistryRecord(name, l, what, Bundle.currentThreadBundle(), icon,
				menuName, shortcut));
		}

		return true;
	}

	/** The first provider registered for the name, or null. */
	public static IPCRegistryRecord getProvider(String name)
	{
		synchronized (sProviders) {
			Vector v = (Vector) sProviders.get(name);

			return (v == null || v.isEmpty()) ? null : (IPCRegistryRecord) v.firstElement();
		}
	}

	/** Every provider registered for the name, or null when there is none. */
	public static IPCRegistryRecord[] getProviderList(String name)
	{
		synchronized (sProviders) {
			Vector v = (Vector) sProviders.get(name);

			if (v == null || v.isEmpty()) {
				return null;
			}

			// This is a copy, so changing it leaves the registry unchanged.
			IPCRegistryRecord rv[] = new IPCRegistryRecord[v.size()];

			v.copyInto(rv);

			return rv;
		}
	}

	public static boolean serviceExists(String name)
	{
		return getProvider(name) != null;
	}

	public static int sendMessage(String name, IPCMessage msg, Event reply)
	{
		return send(getProvider(name), msg, reply, null, null);
	}

	public static int sendMessage(String name, IPCMessage msg, Event reply, Listener replyTo)
	{
		return send(getProvider(name), msg, reply, replyTo, null);
	}

	public static int sendMessage(String name, IPCMessage msg, Event reply, Listener replyTo,
		Event progress)
	{
		return send(getProvider(name), msg, reply, replyTo, progress);
	}

	public static int sendMessage(IPCRegistryRecord provider, IPCMessage msg, Event reply)
	{
		return send(provider, msg, reply, null, null);
	}

	/**
	 * Queues the message to the provider's thread. The reply event (and the progress event), if
	 * any, go to their own listener or else to replyTo. Returns the message's token, or 0 when no
	 * provider is there.
	 */
	private static int send(IPCRegistryRecord provider, IPCMessage msg, Event reply,
		Listener replyTo, Event progress)
	{
		// Tokens start at 1, so 0 means nothing was sent.
		if (provider == null) {
			return 0;
		}

		// Only events without a target are redirected; an event with its own target keeps it.
		if (replyTo != null) {
			if (reply != null && reply.target == null) {
				reply.target = replyTo;
			}

			if (progress != null && progress.target == null) {
				progress.target = replyTo;
			}
		}

		int token;

		synchronized (sPending) {
			// Taken under the lock, so two senders never get the same token.
			token = sNextToken++;
		}

		IPCIncoming in = new IPCIncoming(msg, Bundle.currentThreadBundle(), token, reply,
			progress);

		// Entered before the event is posted, so cancelMessage works as soon as the token is
		// returned.
		sPending.put(new Integer(token), in);

		Event e = new Event(provider.mListener, kEventIPC, provider.mWhat, 0, in);

		provider.mListener.sendEvent(e);

		return token;
	}

	/**
	 * Drops the token; a later cancelMessage for it does nothing.
	 */
	static void forget(int token)
	{
		sPending.remove(new Integer(token));
	}

	/** The sender no longer wants the answer: the provider sees wasCancelled() and no reply comes. */
	public static void cancelMessage(int token)
	{
		// Removed before cancelling, so a second cancel of the same token does nothing.
		IPCIncoming in = (IPCIncoming) sPending.remove(new Integer(token));

		if (in != null) {
			in.cancel();
		}
	}

	public static void completeIPC(IPCIncoming in)
	{
		in.complete();
	}

	/**
	 * Completes the message and brings the app that sent it back to the front; without a message
	 * (a window not opened by one) there is nothing to do.
	 */
	public static void completeIPCReturnToSender(IPCIncoming in)
	{
		if (in == null)
			return;
		in.complete();

		if (in.getSender() != null) {
			bringToForeground(in.getSender());
		}
	}

	/** The current thread's app handles URLs of this scheme ("http:"). */
	public static boolean registerURLSchemeHandler(String scheme)
	{
		Bundle b = Bundle.currentThreadBundle();

		if (b == null) {
			return false;
		}

		// Keys are lowercase, and openURL lowercases the protocol to match. A later registration
		// for a scheme replaces the earlier one.
		sSchemes.put(scheme.toLowerCase(), b);

		return true;
	}

	/**
	 * The current thread's app can fetch URLs of this scheme without coming to the front. The
	 * simulator opens every URL in the front (openURL), so this only records the handler.
	 */
	public static boolean registerBackgroundURLSchemeHandler(String scheme)
	{
		Bundle b = Bundle.currentThreadBundle();

		if (b == null) {
			return false;
		}

		sBackgroundSchemes.put(scheme.toLowerCase(), b);

		return true;
	}

	/**
	 * Hands the URL to the app registered for its scheme: launched if needed, brought to the front,
	 * and given openURL on its own thread. False when no app handles the scheme.
	 */
	public static boolean openURL(final URL url)
	{
		final Bundle b = (Bundle) sSchemes.get(url.getProtocol().toLowerCase());

		if (b == null) {
			return false;
		}

		// The app is launched and brought to the front before the URL event is sent to it.
		Application.launchApp(b);
		bringToForeground(b);
		b.sysSendEvent(new Event(Bundle.kEventOpenURL, 0, 0, url));

		return true;
	}

	/** The chooser (launcher) gets the app list, splash screen and shortcut notices. */
	public static void registerChooserListener(Listener l)
	{
		sChooser = l;
	}

	static void notifyChooser(Event e)
	{
		// Read once into a local, so a concurrent registerChooserListener cannot swap it between
		// the check and the send.
		Listener l = sChooser;

		if (l != null) {
			// This overwrites any target the event already had.
			e.target = l;
			l.sendEvent(e);
		}
	}

	/** Brings the chooser's app to the front. */
	public static void showChooser()
	{
		Bundle b = chooserBundle();

		if (b != null) {
			bringToForeground(b);
		}
	}

	/** The chooser's bundle; before the chooser has registered, the launcher's. */
	private static Bundle chooserBundle()
	{
		Listener l = sChooser;

		// A chooser that is not an Application has no bundle, so the launcher's is used.
		if (l instanceof Application) {
			return ((Application) l).getBundle();
		}

		return Bundle.findByClassName("apps.launcher.Launcher");
	}

	/**
	 * Makes b the front app: launched if needed; the app in front before is suspended and b
	 * resumed, each on its own thread.
	 */
	public static void bringToForeground(Bundle b)
	{
		if (b == null) {
			return;
		}

		Application.launchApp(b);

		Bundle prev;

		// The class lock makes the swap atomic, so two concurrent calls never suspend the same app
		// twice. The events are sent outside the lock.
		synchronized (Registrar.class) {
			prev = sVisible;

			// Bringing the front app forward again sends no suspend or resume.
			if (prev == b) {
				return;
			}

			sVisible = b;
		}

		if (prev != null) {
			// Suspend is sent before resume, so the two apps get their events in that order.
			prev.sendSystemEvent(Bundle.kEventSuspend);
		}

		b.sendSystemEvent(Bundle.kEventResume);
	}

	/**
	 * The flag asks for the app even over the system lock; the simulator's lock is an app like the
	 * others, so this is bringToForeground(b).
	 */
	public static void bringToForeground(Bundle b, boolean overLock)
	{
		bringToForeground(b);
	}

	/** The bundle whose app is in front. */
	public static Bundle getVisibleBundle()
	{
		// This read takes no lock.
		return sVisible;
	}

	public static Bundle currentBundle()
	{
		return sVisible;
	}

	public static Bundle getPhoneBundle()
	{
		return Bundle.findByName("apps.telephone");
	}

	public static Bundle getRegistrationBundle()
	{
		return Bundle.findByName("apps.registration");
	}

	/** The app of the bundle that provides push-to-talk ("talknow"), or null. */
	public static Bundle getPushToTalkBundle()
	{
		IPCRegistryRecord r = getProvider("talknow");

		return (r != null) ? r.getBundle() : null;
	}

	/** The app that provides the "Bluetooth" service, or null. */
	public static Application getBluetoothDaemon()
	{
		IPCRegistryRecord r = getProvider("Bluetooth");

		return (r != null && r.getBundle() != null) ? r.getBundle().mApp : null;
	}

	/**
	 * The apps the chooser offers: every bundle but the system bundle, the chooser itself, the
	 * lock and registration, in load order.
	 */
	public static Vector getChooserRingApps()
	{
		Bundle list[] = Bundle.getList();
		Bundle chooser = chooserBundle();
		Vector v = new Vector();

		for (int i = 0; i < list.length; i++) {
			Bundle b = list[i];

			if (b.mSystem || b == chooser || b == getRegistrationBundle()
				|| "apps.lock.SystemLock".equals(b.getClassName())) {
				continue;
			}

			v.addElement(b);
		}

		return v;
	}

	public static Vector getChooserMenuApps()
	{
		return getChooserRingApps();
	}

	/** The chooser folder of the bundle: its string -1002 ("pim", "games" ...), or null. */
	public static String getAppChooserCategory(Bundle b)
	{
		// Like every lookup, this falls back to the system bundle's string; null when neither
		// bundle has it.
		return b.mResources.getString(-1002);
	}

	/** No gallery app holds downloaded apps on the simulator. */
	public static boolean isAppInGallery(Bundle b)
	{
		return false;
	}

	/** Asks the chooser to offer the pending system upgrade (with the default text). */
	public static void offerSystemUpgrade()
	{
		notifyChooser(new Event(-32867, 0, 0, new IPCMessage()));
	}

	/**
	 * "OS" and "recovery" are the system bundle's version; any other name is looked up as a bundle
	 * name or class name. Null when nothing has that name.
	 */
	public static ComponentVersion findComponentVersionByName(String name)
	{
		// the simulator boots from one image: the system bundle is the OS and the recovery image
		Bundle b = ("OS".equals(name) || "recovery".equals(name)) ? Bundle.systemBundle() : Bundle.findByName(name);

		// A name that is not a bundle name is tried as a class name.
		if (b == null) {
			b = Bundle.findByClassName(name);
		}

		return (b != null) ? b.mVersion : null;
	}
}
