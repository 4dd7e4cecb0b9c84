/*
 * Runs one background thread that calls check() on every registered InputStreamStatus about once a
 * second. The static field is initialised when the class loads, so first use of the class creates
 * the singleton and starts the thread. register, deregister and the sweep are all synchronized on
 * the thread object, so a list change never overlaps a sweep.
 */
package apps.browser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* Runs a thread that periodically checks every registered
	InputStreamStatus.
*/
public class InputStreamStatusMonitor
{
	public static
	InputStreamStatusMonitor	getMonitor()
	{
		// The field is already initialised at class load, so this branch runs only if the public
		// field has been set to null.
		if (gInputStreamStatusMonitor == null)
		{
			gInputStreamStatusMonitor = new InputStreamStatusMonitor();	
		}
		return	gInputStreamStatusMonitor;
	}

	public static
	InputStreamStatusMonitor	gInputStreamStatusMonitor = new InputStreamStatusMonitor();	

	public
	void	register(InputStreamStatus aStatus)
	{
		mThread.register(aStatus);
	}

	public
	void	deregister(InputStreamStatus aStatus)
	{
		mThread.deregister(aStatus);
	}

	/* ctor */
	private	InputStreamStatusMonitor()
	{
		/* Create a monitor thread. */

		mThread = new BusyMonitorThread(this);
		// The thread starts inside the constructor, before the new monitor is returned.
		mThread.start();	/* kick it off */
	}


	BusyMonitorThread mThread;
	static
	class	BusyMonitorThread extends Thread
	{
		//outer class
		final InputStreamStatusMonitor monitor;	

		public
		synchronized void	register(InputStreamStatus aStatus)
		{
			mBusyStatusList.add(aStatus);
		}

		public
		synchronized void	deregister(InputStreamStatus aStatus)
		{
			mBusyStatusList.remove(aStatus);
		}

		public
		void run()
		{
		  // Loops forever. An interrupt only cuts the one-second sleep short, so a sweep happens
		  // early and sleeping then resumes.
		  for(;;) {
	    		try {
	      				sleep(1000);
				}
			catch (InterruptedException ex) {
			}
			checkAll();
		  }
		}

		/**
		 * Holding the same lock as register and deregister keeps the list from changing while the
		 * iterator walks it.
		 */
		private final
		synchronized void checkAll()
		{
			Iterator it = mBusyStatusList.iterator();
			while (it.hasNext()) {
				InputStreamStatus t = (InputStreamStatus)it.next();
				/*ask for status and print*/
				t.check();
			}
		}

		private final
		void	initList() 
		{ 
			// The list allows duplicates: registering one status twice checks it twice per sweep,
			// and one deregister removes only the first copy.
			mBusyStatusList = new ArrayList(); 
		}

		List mBusyStatusList;
		BusyMonitorThread(InputStreamStatusMonitor aMonitor)
		{
			super("KBWSR:ConnMon");
			this.monitor = aMonitor;
			initList();
		}

	}
}
