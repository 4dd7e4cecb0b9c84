/*
 * Delays index rebuilds: each wake restarts a 12-second timer, and only its expiry lets the
 * background thread call requestBuildIndex. Several wakes within 12 seconds therefore lead to one
 * rebuild. The mNeedsRebuild flag, guarded by this object's monitor, carries the signal from the
 * timer event to the thread.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

class IndexWorkerThread
	extends Listener
	implements Runnable
{
	private static IndexWorkerThread sInstance = null;

	public static IndexWorkerThread getInstance(ContactsManagerImplementation inContactsManager)
	{
		if (sInstance == null)
		{
			sInstance = new IndexWorkerThread(inContactsManager);
		}

		return sInstance;
	}

	// Override from Runnable
	public void run()
	{
		while (true)
		{
			synchronized (this)
			{
				// The wait sits in a loop, so an interrupt or a wakeup without the flag set simply
				// waits again.
				while (mNeedsRebuild == false)
				{
					try
					{
						this.wait();
					}
					catch (InterruptedException exception)
					{
					}
				}

				// The flag is cleared before the rebuild, so a timer that fires during the rebuild
				// sets it again and causes one more pass.
				mNeedsRebuild = false;
			}

			// The rebuild runs outside the lock, so receiveEvent is not blocked while it works.
			mManager.requestBuildIndex();
		}
	}

	public void wake()
	{
		// Stopping before starting restarts the countdown from the full 12 seconds.
		mTimer.stop();
		mTimer.start();
	}

// Override from Listener
	public boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			// timer expired, signal rebuilding the index
			case -26:
			{
				synchronized (this)
				{
					mNeedsRebuild = true;
					this.notify();
				}

				return (true);
			}

			default:
				return (super.receiveEvent(inEvent));
		}
	}

	private void initialize()
	{
		mNeedsRebuild = false;
		mTimer = new Timer(kTimeoutMillis, false, this);
	}

	private ContactsManagerImplementation mManager;
	private boolean mNeedsRebuild;
	private Timer mTimer;

	static final int kTimeoutMillis = 12000;

    private IndexWorkerThread(ContactsManagerImplementation inContactsManager)
	{
		initialize();

		mManager = inContactsManager;

		// The thread starts only after the timer and manager are set.
		new Thread(this, "ContactsIndexer").start();
	}
}
