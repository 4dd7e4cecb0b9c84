package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;

import java.util.Vector;

import org.junit.Test;

public class NetworkStatusTest
{
	/** Collects the data of the -31 events it is sent. */
	static class Recorder extends Listener
	{
		final Vector mStates = new Vector();

		Recorder(Dispatcher d)
		{
			super(d);
		}

		public boolean receiveEvent(Event e)
		{
			if (e.type == -31)
			{
				// The list is guarded by its own lock, which next() waits on.
				synchronized (mStates)
				{
					mStates.addElement(new Integer(e.data));
					mStates.notifyAll();
				}
			}
			return true;
		}

		int next() throws InterruptedException
		{
			synchronized (mStates)
			{
				long end = System.currentTimeMillis() + 5000;
				while (mStates.isEmpty() && System.currentTimeMillis() < end)
					mStates.wait(100);
				// After 5 s with nothing, remove(0) on the empty Vector throws, so the test fails
				// instead of hanging.
				return ((Integer)mStates.remove(0)).intValue();
			}
		}
	}

	/**
	 * Attach, service up and radio off each move the state, and each change reaches the
	 * registered listeners as event -31 with the new state.
	 */
	@Test
	public void eventsChangeStateAndNotify() throws Exception
	{
		// Another test may already have installed the hardware.
		if (Hardware.sImpl == null)
			Hardware.installImpl(new SimHardwareImpl());
		Recorder recorder = new Recorder(new Dispatcher());
		NetworkStatus ns = NetworkStatus.instance();
		ns.registerListener(recorder);

		ns.sendEvent(new Event(ns, 400, 0, 1));
		// Event 400 (attach) gives state 7, and event 500 (service up) then gives state 8.
		assertEquals(7, recorder.next());
		ns.sendEvent(new Event(ns, 500, 0, 1));
		assertEquals(8, recorder.next());
		assertEquals(8, ns.getState());
		assertFalse(ns.isInInsufficientFundsState());

		ns.sendEvent(new Event(ns, 1200, 0, 1));
		// The radio is switched off before event 100 is sent, and that event moves the state to 1.
		Hardware.enableRadio(false);
		ns.sendEvent(new Event(ns, 100));
		assertEquals(1, recorder.next());
		assertTrue(ns.isNetworkBusy());
		assertEquals("0.0.0.0", ns.getIPAddress());
		Hardware.enableRadio(true);

		// leave the network as the other tests find it: attached, with service
		ns.sendEvent(new Event(ns, 400, 0, 1));
		ns.sendEvent(new Event(ns, 500, 0, 1));
		long end = System.currentTimeMillis() + 5000;
		// No listener is waited on here, so the loop polls the state for up to 5 s.
		while (ns.getState() != 8 && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertEquals(8, ns.getState());
	}
}
