package danger.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Events and timer events reach a listener on its own dispatcher's thread.
 */
public class DispatcherTest
{
	/** Keeps the events it gets and the threads it got them on. */
	static class Recorder extends Listener
	{
		java.util.Vector mEvents = new java.util.Vector();
		java.util.Vector mThreads = new java.util.Vector();

		Recorder(Dispatcher d)
		{
			super(d);
		}

		/**
		 * Synchronized with await so both Vectors change together and the waiter is woken.
		 */
		public synchronized boolean receiveEvent(Event e)
		{
			mEvents.addElement(e);
			mThreads.addElement(Thread.currentThread());
			notifyAll();
			return true;
		}

		/**
		 * Waits up to 5 s for the nth event (1-based). If fewer arrived, elementAt throws and the
		 * test fails.
		 */
		synchronized Event await(int n) throws InterruptedException
		{
			long end = System.currentTimeMillis() + 5000;

			while (mEvents.size() < n && System.currentTimeMillis() < end) {
				// Releases the lock so receiveEvent can run, and wakes every 100 ms to check the
				// deadline.
				wait(100);
			}

			return (Event) mEvents.elementAt(n - 1);
		}
	}

	@Test
	public void eventsAndTimersArriveOnTheListenersThread() throws Exception
	{
		Dispatcher d = new Dispatcher();
		Recorder r = new Recorder(d);
		Thread t = new Thread(d, "test-dispatcher");

		t.setDaemon(true);
		t.start();
		// Sends only after the dispatcher thread waits, so delivery happens on it.
		while (t.getState() != Thread.State.WAITING) {
			Thread.sleep(5);
		}

		// sent from this thread, delivered on the dispatcher's
		r.sendEvent(new Event(1234, 5, 6, "arg"));
		Event e = r.await(1);

		assertEquals(1234, e.type);
		assertSame(r, e.target);
		assertSame(t, r.mThreads.elementAt(0));

		// a timer posts its event (type -26, data and argument as given) the same way
		new Timer(20, false, r, 7, "tick").start();
		e = r.await(2);

		assertEquals(-26, e.type);
		assertEquals(7, e.data);
		assertEquals("tick", e.argument);
		assertSame(t, r.mThreads.elementAt(1));

		// a stopped timer sends nothing
		Timer stopped = new Timer(50, false, r, 8, null);

		stopped.start();
		stopped.stop();
		// Four times the 50 ms period: a timer that fired would have been counted.
		Thread.sleep(200);
		assertEquals(2, r.mEvents.size());
	}

	@Test
	public void aListenerWithAnUnrunDispatcherStillGetsItsEvents() throws Exception
	{
		// new Dispatcher() that nobody runs (as NetworkStatus and Boot do) gets its own thread
		Recorder r = new Recorder(new Dispatcher());

		r.sendEvent(new Event(r, 99));

		assertEquals(99, r.await(1).type);
		// Delivered on a thread other than the sender's.
		assertEquals(false, r.mThreads.elementAt(0) == Thread.currentThread());
	}
}
