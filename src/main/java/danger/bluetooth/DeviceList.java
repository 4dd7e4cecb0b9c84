package danger.bluetooth;

import danger.app.Event;
import danger.app.Listener;

import java.util.Vector;

/**
 * The Bluetooth devices the phone knows of. A listener hears of each device that changes as
 * event -121 with what -5 and the device as argument.
 */
public class DeviceList
{
	private static final DeviceList sInstance = new DeviceList();
	/**
	 * Static and shared, while the list itself is a single instance.
	 */
	private static final Vector sListeners = new Vector();

	private final Vector mDevices = new Vector();

	public static DeviceList getInstance()
	{
		return sInstance;
	}

	public static void registerListener(Listener l)
	{
		synchronized (sListeners)
		{
			if (!sListeners.contains(l))
				sListeners.addElement(l);
		}
	}

	public synchronized Device findByAddress(Address address)
	{
		for (int i = 0; i < mDevices.size(); i++)
		{
			Device d = (Device) mDevices.elementAt(i);
			// Address equality compares upper-cased text, so case does not matter.
			if (d.getAddress().equals(address))
				return d;
		}
		return null;
	}

	public void add(Device device)
	{
		synchronized (this)
		{
			// A device whose address is already known is not added again, but listeners are still
			// told.
			if (!mDevices.contains(device))
				mDevices.addElement(device);
		}
		// Outside the lock, so events are sent without holding the list.
		changed(device);
	}

	/**
	 * The devices, or only the paired ones.
	 */
	public synchronized Device[] getList(boolean pairedOnly)
	{
		Vector list = new Vector();
		for (int i = 0; i < mDevices.size(); i++)
		{
			Device d = (Device) mDevices.elementAt(i);
			if (!pairedOnly || d.isPaired())
				list.addElement(d);
		}
		Device[] result = new Device[list.size()];
		list.copyInto(result);
		return result;
	}

	void changed(Device device)
	{
		Vector listeners;
		synchronized (sListeners)
		{
			listeners = (Vector) sListeners.clone();
		}
		for (int i = 0; i < listeners.size(); i++)
			new Event((Listener) listeners.elementAt(i), -121, -5, 0, device).sendToTarget();
	}
}
