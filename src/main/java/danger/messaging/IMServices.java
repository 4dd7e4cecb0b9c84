package danger.messaging;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;

import java.util.Hashtable;
import java.util.Vector;

/**
 * IM as other apps see it. The IM app reports sign-on and sign-off and which buddies are online;
 * apps such as Contacts ask whether a buddy is online and start chats through the IM app's
 * provider (IMIPCServices). Registered listeners get a -107 event whose argument is an IPCMessage
 * with "action" (an int code), "service", "buddy" and, for some actions, "args"; the code
 * 'budy' (1651860601) says the online buddies changed, 'log+' and 'log-' sign-on and sign-off.
 */
public class IMServices
{
	static final int kEvent = -107;
	static final int kActionBuddiesChanged = 1651860601;
	static final int kActionLoggedOn = 1819240235;
	static final int kActionLoggedOff = 1819240237;

	private static Vector sListeners = new Vector();
	/** Normalized names of the buddies online. */
	private static Hashtable sOnline = new Hashtable();

	private IMServices()
	{
	}

	public static void registerListener(Listener l)
	{
		// A listener registered twice still gets each event once.
		if (!sListeners.contains(l))
			sListeners.addElement(l);
	}

	/**
	 * Screen names compare without case and spaces: "Joe Smith" is "joesmith".
	 */
	public static String normalizeBuddyName(String name)
	{
		// Only ' ' is dropped, so tabs and other whitespace stay; case is folded one char at a
		// time.
		if (name == null)
			return null;
		StringBuffer b = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (c != ' ')
				b.append(Character.toLowerCase(c));
		}
		return b.toString();
	}

	/**
	 * A name a chat can be started with: letters, digits, spaces and . _ @ - only, not blank.
	 */
	public static boolean isValidBuddyName(String name)
	{
		// Checked after normalizing, so inner spaces pass, and a name of spaces only is blank and
		// invalid.
		String n = normalizeBuddyName(name);
		if (n == null || n.length() == 0)
			return false;
		for (int i = 0; i < n.length(); i++)
		{
			char c = n.charAt(i);
			if (!Character.isLetterOrDigit(c) && "._@-".indexOf(c) < 0)
				return false;
		}
		return true;
	}

	/**
	 * True when an IM app serves accounts with this label ("AIM").
	 */
	public static boolean isValidServiceLabel(String label)
	{
		return IMIPCServices.findByLabel(label) != null;
	}

	public static boolean isBuddyOnline(String name, String serviceLabel)
	{
		String n = normalizeBuddyName(name);
		// The label only has to belong to a registered service; the online set is shared, so the
		// name alone decides.
		return n != null && isValidServiceLabel(serviceLabel) && sOnline.containsKey(n);
	}

	/**
	 * Opens a chat with the buddy, the message (if any) typed in, in the IM app serving the label.
	 */
	public static void chat(String buddy, String message, String serviceLabel)
	{
		IMIPCServices service = IMIPCServices.findByLabel(serviceLabel);
		// With no service for the label nothing is sent, and the caller is not told.
		if (service == null)
			return;

		IPCMessage msg = new IPCMessage();
		msg.addItem("action", "chat");
		msg.addItem("buddy", buddy);
		// A null message is sent as "", so the provider always finds a "message" item.
		msg.addItem("message", (message != null) ? message : "");
		Registrar.sendMessage(service.mServiceName, msg, null);
	}

	public static void addBuddy(String name)
	{
		// Hashtable.put returns the old value, so only a newly online name is broadcast; the
		// latest spelling is stored. A null name throws NullPointerException.
		if (sOnline.put(normalizeBuddyName(name), name) == null)
			broadcast(kActionBuddiesChanged, null, name, null);
	}

	public static void removeBuddy(String name)
	{
		// Only a name that was online causes a broadcast.
		if (sOnline.remove(normalizeBuddyName(name)) != null)
			broadcast(kActionBuddiesChanged, null, name, null);
	}

	public static void removeBuddies(String[] names)
	{
		boolean changed = false;
		// A null array counts as empty; all removals share one broadcast, which names no buddy.
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (sOnline.remove(normalizeBuddyName(names[i])) != null)
				changed = true;
		}
		if (changed)
			broadcast(kActionBuddiesChanged, null, null, null);
	}

	public static void loggedOn()
	{
		broadcast(kActionLoggedOn, null, null, null);
	}

	/**
	 * Signed off: nobody is online any more.
	 */
	public static void loggedOff()
	{
		// Cleared first so listeners that ask isBuddyOnline see nobody; buddies-changed is sent
		// even if nobody was online.
		sOnline.clear();
		broadcast(kActionLoggedOff, null, null, null);
		broadcast(kActionBuddiesChanged, null, null, null);
	}

	public static void broadcastBuddyEvent(String service, String buddy, int action)
	{
		broadcast(action, service, buddy, null);
	}

	public static void broadcastBuddyEvent(String service, String buddy, int action, String[] args)
	{
		broadcast(action, service, buddy, args);
	}

	private static void broadcast(int action, String service, String buddy, String[] args)
	{
		// Copied first so that registering during the loop does not disturb it.
		Object[] list = sListeners.toArray();

		for (int i = 0; i < list.length; i++)
		{
			// Each listener gets its own message, so one that changes it cannot affect another.
			IPCMessage msg = new IPCMessage();
			msg.addItem("action", action);
			if (service != null)
				msg.addItem("service", service);
			if (buddy != null)
				msg.addItem("buddy", buddy);
			if (args != null)
				msg.addItem("args", args);

			Listener l = (Listener) list[i];
			l.sendEvent(new Event(l, kEvent, 0, 0, msg));
		}
	}
}
