package danger.system;

import danger.app.Event;

/**
 * The radio's data side: whether packet data is on, and the access point it uses.
 */
public class RadioInterface
{
	static RadioInterface sInstance;

	/**
	 * Packet data starts out on.
	 */
	boolean mDataEnabled = true;

	public static synchronized RadioInterface getRadioInterface()
	{
		if (sInstance == null)
			sInstance = new RadioInterface();
		return sInstance;
	}

	/**
	 * Not while the radio is being reset.
	 */
	public boolean safeToEnterSleep()
	{
		return !NetworkStatus.instance().isRadioResetting();
	}

	/**
	 * Turns packet data on or off; the network status follows as an attach or detach.
	 */
	public void setDataEnable(boolean enable)
	{
		mDataEnabled = enable;
		NetworkStatus ns = NetworkStatus.instance();
		// Sent as the same event 400 a data attach brings, so the state is recomputed on
		// NetworkStatus's own dispatcher.
		ns.sendEvent(new Event(ns, 400, 0, enable ? 1 : 0));
	}

	/**
	 * Drops the access point stored under the key, before a new one is stored.
	 */
	public void resetAPN(String key)
	{
		Settings.remove(key);
	}
}
