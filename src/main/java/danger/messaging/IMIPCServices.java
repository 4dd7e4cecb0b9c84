package danger.messaging;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;

import java.util.Vector;

/**
 * The provider an IM app registers so that other apps can reach it: it answers the IPC messages
 * sent to its service name (IMServices.chat sends them) on the IM app's thread, calls the method
 * the "action" names, and puts the result's "result" code and "message" into the reply.
 */
public abstract class IMIPCServices extends Listener
{
	/** The registered services, for IMServices to find a service by its label. */
	static Vector sServices = new Vector();

	String mAppName;
	String mServiceLabel;
	String mServiceName;

	public abstract IMIPCResult chat(String inBuddy, String inMessage);

	public abstract IMIPCResult chatRoom(String inRoom, String[] inBuddies);

	public abstract IMIPCResult addBuddy(String inBuddy, String inGroup);

	/**
	 * Gets the incoming message itself, so the groups can be added to the reply.
	 */
	public abstract IMIPCResult getGroups(IPCMessage outMessage);

	public abstract IMIPCResult logon(String inName, String inPassword);

	public abstract IMIPCResult logoff();

	/**
	 * Registers this provider under the service name ("aim"); the label ("AIM") is the one
	 * contacts carry on their IM accounts.
	 */
	public final void register(String appName, String serviceLabel, String serviceName)
	{
		mAppName = appName;
		mServiceLabel = serviceLabel;
		mServiceName = serviceName;

		// Listed only when the Registrar accepts it, so findByLabel finds only providers whose
		// registration succeeded.
		if (Registrar.registerProvider(serviceName, this, 1, null, appName))
			sServices.addElement(this);
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type != -34)
			return super.receiveEvent(e);

		IPCMessage msg = ((IPCIncoming) e.argument).getMessage();
		String action = msg.findString("action");
		IMIPCResult result;

		// An action matching none of these, null included, gets code -1 and no message; the event
		// is still consumed.
		if ("chat".equals(action))
			result = chat(msg.findString("buddy"), msg.findString("message"));
		else if ("chatroom".equals(action))
			result = chatRoom(msg.findString("room"), msg.findStringArray("buddies"));
		else if ("addbuddy".equals(action))
			result = addBuddy(msg.findString("buddy"), msg.findString("group"));
		else if ("getgroups".equals(action))
			result = getGroups(msg);
		else if ("logon".equals(action))
			result = logon(msg.findString("name"), msg.findString("password"));
		else if ("logoff".equals(action))
			result = logoff();
		else
			result = new IMIPCResult(-1, null);

		// The reply travels in the incoming message: the fields are added to msg, not to a new
		// message.
		msg.addItem("result", result.mCode);
		if (result.mMessage != null)
			msg.addItem("message", result.mMessage);
		return true;
	}

	/**
	 * The registered service whose label is the given one (case ignored), or null.
	 */
	static IMIPCServices findByLabel(String label)
	{
		// A null label matches nothing; otherwise the first registered service whose label
		// matches, case ignored, wins.
		if (label == null)
			return null;
		for (int i = 0; i < sServices.size(); i++)
		{
			IMIPCServices s = (IMIPCServices) sServices.elementAt(i);
			if (label.equalsIgnoreCase(s.mServiceLabel))
				return s;
		}
		return null;
	}
}
