package danger.system;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;

import java.net.InetAddress;
import java.util.Vector;

/**
 * Keeps the state of the wireless data connection and tells registered listeners of each change
 * with event -31, the new state in its data field.
 *
 * States: 1 radio off, 3 no coverage (not attached), 4 service refused, 7 attached and reaching
 * the service, 8 connected to the service. Events taken: 100 radio switched (read back from
 * Hardware), 400 data attach (data 1 attached, 0 detached), 500 service connection (data 1 up,
 * 0 down, 2 refused for insufficient funds), 1000 signal strength, 1200 calls in progress (data
 * is their count).
 */
public class NetworkStatus extends Listener
{
	static NetworkStatus sInstance;

	Vector mListeners = new Vector();
	int mState;
	boolean mAttached;
	int mServiceState;
	int mCallsInProgress;
	boolean mRadioResetting;
	long mConnectedSince;

	// Traffic counts; nothing on the simulator reports traffic, so they stay at what was counted.
	long mPacketsTransmitted;
	long mPacketsReceived;
	long mBytesTransmitted;
	long mBytesReceived;
	long mCurrentData;
	long mMonthData;

	/**
	 * The one instance, made on first use with a dispatcher of its own (which runs on a thread
	 * of its own), so that events sent to it are handled whichever thread asked first.
	 */
	public static synchronized NetworkStatus instance()
	{
		if (sInstance == null)
			sInstance = new NetworkStatus();
		return sInstance;
	}

	NetworkStatus()
	{
		super(new Dispatcher());
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
		// The radio's on/off state is read back from Hardware in updateState.
		case 100:
			mRadioResetting = false;
			break;
		case 400:
			mAttached = (e.data != 0);
			break;
		case 500:
			mServiceState = e.data;
			break;
		case 1000:
			// Signal strength is shown by the phone itself; the connection state does not change.
			return true;
		// Only the call count changes here, so the state is not recomputed.
		case 1200:
			mCallsInProgress = e.data;
			return true;
		default:
			return false;
		}
		updateState();
		return true;
	}

	void updateState()
	{
		int state;
		// Checked in order: radio off outranks not attached, which outranks a refused service.
		if (!Hardware.isRadioEnabled())
			state = 1;
		else if (!mAttached)
			state = 3;
		else if (mServiceState == 2)
			state = 4;
		else if (mServiceState == 1)
			state = 8;
		else
			state = 7;

		int old;
		Vector listeners;
		// The swap and the listener copy happen under the lock. Events are sent outside it, so
		// listeners are not called with it held, and registering or deregistering meanwhile does
		// not disturb the loop.
		synchronized (this)
		{
			old = mState;
			mState = state;
			// The connect time starts only on the change into state 8, not on each repeated event
			// 500.
			if (state == 8 && old != 8)
				mConnectedSince = System.currentTimeMillis();
			listeners = (Vector)mListeners.clone();
		}
		// Listeners hear of changes only; an event that leaves the state as it was sends nothing.
		if (state == old)
			return;

		if (state == 8)
			ServiceInfo.serviceConnected();
		for (int i = 0; i < listeners.size(); i++)
		{
			Listener l = (Listener)listeners.elementAt(i);
			l.sendEvent(new Event(l, -31, 0, state));
		}
	}

	public synchronized int getState()
	{
		return mState;
	}

	public synchronized void registerListener(Listener l)
	{
		if (!mListeners.contains(l))
			mListeners.addElement(l);
	}

	public synchronized void deregisterListener(Listener l)
	{
		mListeners.removeElement(l);
	}

	/**
	 * The data link is held up while calls are in progress.
	 */
	public synchronized boolean isNetworkBusy()
	{
		return mCallsInProgress > 0;
	}

	public synchronized boolean isRadioResetting()
	{
		return mRadioResetting;
	}

	/**
	 * Set by Hardware.hackResetRadio; the radio's next event 100 clears it.
	 */
	synchronized void setRadioResetting()
	{
		mRadioResetting = true;
	}

	public synchronized boolean isInInsufficientFundsState()
	{
		return mState == 4;
	}

	/**
	 * This host's address while connected, else "0.0.0.0".
	 */
	public String getIPAddress()
	{
		// Below 7 the device is not attached, so there is no address to give.
		if (getState() < 7)
			return "0.0.0.0";
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e)
		{
			return "0.0.0.0";
		}
	}

	public synchronized String getPacketsTransmitted()
	{
		return String.valueOf(mPacketsTransmitted);
	}

	public synchronized String getPacketsReceived()
	{
		return String.valueOf(mPacketsReceived);
	}

	public synchronized String getBytesTransmitted()
	{
		return String.valueOf(mBytesTransmitted);
	}

	public synchronized String getBytesReceived()
	{
		return String.valueOf(mBytesReceived);
	}

	/**
	 * How long the service connection has been up, as h:mm:ss; "0:00:00" when it is down.
	 */
	public synchronized String getConnectTime()
	{
		// Hours are not wrapped: 3725 s gives "1:02:05" and 90000 s gives "25:00:00".
		long seconds = (mState == 8) ? (System.currentTimeMillis() - mConnectedSince) / 1000 : 0;
		long minutes = (seconds / 60) % 60;
		long secs = seconds % 60;
		return (seconds / 3600) + ":" + (minutes < 10 ? "0" : "") + minutes
			+ ":" + (secs < 10 ? "0" : "") + secs;
	}

	public synchronized String getTotalDataString()
	{
		return dataString(mBytesTransmitted + mBytesReceived);
	}

	public synchronized String getMonthDataString()
	{
		return dataString(mMonthData);
	}

	public synchronized String getCurrentDataString()
	{
		return dataString(mCurrentData);
	}

	public synchronized void resetCurrentData()
	{
		mCurrentData = 0;
	}

	static String dataString(long bytes)
	{
		if (bytes < 1024)
			return bytes + " B";
		// Whole KB, rounded down: 1536 bytes gives "1 KB".
		return (bytes / 1024) + " KB";
	}
}
