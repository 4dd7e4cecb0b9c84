package danger.bluetooth;

import danger.app.Event;
import danger.app.Listener;
import danger.system.Preferences;

import java.util.Vector;

/**
 * The Bluetooth radio. Its on/off state is the preference BT_ON, which the launcher's menu reads
 * too. Switching it on or off is told to the listeners, and a new listener is told the state it
 * finds: as event -34267 and as event -121, each with what 1 for on and 0 for off.
 */
public class Bluetooth
{
	private static final String kOnPref = "BT_ON";

	private static BluetoothImpl sImpl;
	private static final Vector sListeners = new Vector();

	public static void installImpl(BluetoothImpl impl)
	{
		sImpl = impl;
	}

	public static String btCommand(String command)
	{
		// installImpl must have run first, or this throws NullPointerException.
		return sImpl.btCommand(command);
	}

	public static boolean isOn()
	{
		// On when the preference was never set.
		return Preferences.getBooleanValue(kOnPref, true);
	}

	public static void setIsOn(boolean on)
	{
		// The radio is commanded before the preference is saved.
		btCommand("man_radio " + (on ? 1 : 0));
		Preferences.setBooleanValue(kOnPref, on);
		Vector listeners;
		synchronized (sListeners)
		{
			// A copy, so events go out without holding the lock and registrations made meanwhile
			// do not disturb the loop.
			listeners = (Vector) sListeners.clone();
		}
		for (int i = 0; i < listeners.size(); i++)
			tell((Listener) listeners.elementAt(i), on);
	}

	private static void tell(Listener l, boolean on)
	{
		new Event(l, -34267, on ? 1 : 0).sendToTarget();
		new Event(l, -121, on ? 1 : 0).sendToTarget();
	}

	/** This phone's own Bluetooth address. */
	public static String getAddress()
	{
		return btCommand("man_getaddr");
	}

	public static void registerBluetoothEventsListener(Listener l)
	{
		synchronized (sListeners)
		{
			// A second registration neither adds the listener nor tells it the state again.
			if (sListeners.contains(l))
				return;
			sListeners.addElement(l);
		}
		// Told outside the lock, and with the state as it is now.
		tell(l, isOn());
	}
}
