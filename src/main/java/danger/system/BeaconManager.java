package danger.system;

/**
 * Blinks the LED after the installed profile while started (the screen saver's beacon).
 */
public class BeaconManager implements Runnable
{
	static BeaconProfile sProfile;
	static Thread sThread;

	public static synchronized void installProfile(BeaconProfile profile)
	{
		sProfile = profile;
	}

	/**
	 * Restarts the blink with the installed profile.
	 */
	public static synchronized void update()
	{
		// This cuts the current sleep short, and the loop then reads the profile again. Without
		// it, a new profile waits for the current lit or dark time to end.
		if (sThread != null)
			sThread.interrupt();
	}

	public static synchronized void start()
	{
		if (sThread != null)
			return;
		sThread = new Thread(new BeaconManager(), "Beacon");
		sThread.setDaemon(true);
		sThread.start();
	}

	public static synchronized void stop()
	{
		if (sThread == null)
			return;
		sThread.interrupt();
		// Cleared at once so start() can make a new thread. The old thread sees it is no longer
		// sThread, quits and turns the LED off.
		sThread = null;
	}

	public void run()
	{
		Thread me = Thread.currentThread();
		while (true)
		{
			BeaconProfile profile;
			synchronized (BeaconManager.class)
			{
				// Checked under the lock every round, so a stopped or replaced thread leaves the
				// loop.
				if (sThread != me)
					break;
				profile = sProfile;
			}
			try
			{
				if (profile == null)
				{
					// With no profile the LED stays dark and the profile is looked at again each
					// second.
					Hardware.setLEDRGB(0, 0, 0);
					Thread.sleep(1000);
					continue;
				}
				Hardware.setLEDRGB(profile.mRed, profile.mGreen, profile.mBlue);
				Thread.sleep(profile.mOnTime);
				Hardware.setLEDRGB(0, 0, 0);
				Thread.sleep(profile.mOffTime);
			}
			catch (InterruptedException e)
			{
				// a new profile or a stop: look again
			}
		}
		Hardware.setLEDRGB(0, 0, 0);
	}
}
