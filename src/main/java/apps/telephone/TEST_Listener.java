package apps.telephone;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.util.DEBUG;

/**
 * A Listener subclass that is used to emulate event senders and receivers.
 * Also provides a function to create a new Listener and its associated
 * Dispatcher and Thread.
 *
 */
final class TEST_Listener extends Listener {

	private Event mEvent;			///< Event we are currently holding
	private Thread mThread;			///< Thread this listener is processed from
	private Object mInterlock;			///< for enforcing 1 event at a time

	/**
	 * Factory method to create a new Listener and its associated
	 * Dispatcher and Thread.
	 *
	 * @param	threadName Name to use for the Thread created to drive
	 *			this listener.
	 * @return A new TEST_Listener driven by a new Thread.
	 */
	static final TEST_Listener newListener(String threadName) {
		Dispatcher dispatcher = new Dispatcher();
		TEST_Listener ret = new TEST_Listener(dispatcher);
		
		// Will automatically route to this instance when a recievers go to
		// find a target for our events
		dispatcher.setDefaultListener(ret);

		// The Dispatcher runs on this thread, so events sent to the listener are delivered there
		// rather than on the caller's thread.
		ret.mThread = new Thread(dispatcher, threadName);
		ret.mThread.start();
		return ret;
	}

	/**
	 * Override receiveEvent() to grab this event.  This is called by the
	 * sender, so this code runs in the sender's thread.  We enforce that
	 * only one event gets grabbed at a time by having the source wait until
	 * we have a chance to process this one.
	 *
	 * @param	e	Event to be grabbed by this Listener
	 * 
	 * @return		Whether the event was grabbed by this Listener
     */
	public final boolean receiveEvent(Event e) {
		try {
			// wait until we can grab an event
			while (true) { // forever == until we grab the event
				// Senders wait on mInterlock until getNextEvent() clears mEvent, so a second event
				// cannot overwrite one that has not been read yet.
				synchronized(mInterlock) {
					if (mEvent == null)
						break;
					mInterlock.wait();
				}
			}
			// The reader waits on this object, not on mInterlock, so this notify() wakes
			// getNextEvent() and no blocked sender.
			synchronized (this) {
				// grab the event
				mEvent = e;
				// deep copy the event -- because the original is only
				// guaranteeded to live as long as the event propagates
				// and wakes up the sender.
				mEvent = new Event(e);
				// signal any waiter
				notify();
			}
		} catch (InterruptedException ex) {}
		// Returns true even when interrupted, in which case the event is dropped without being
		// stored.
		return true;
	}

	/**
	 * @return		The next Event we have received, or null if interrupted
	 */
	public final Event getNextEvent() {
		DEBUG.p("+TEST_Listener.getNextEvent");
		try {
			// wait for and then grab the event
			synchronized(this) {
				// The loop guards against spurious wakeups; the method returns only once an event
				// has been stored.
				while (mEvent == null)
					wait();
			}
			// and clear it out so that we can recieve the next one
			Event ret;
			// Clearing the slot under mInterlock and notifying releases one sender blocked in
			// receiveEvent().
			synchronized (mInterlock) {
				ret = mEvent;
				mEvent = null;
				mInterlock.notify();	// signal any waiter
			}
			DEBUG.p("-TEST_Listener.getNextEvent");
			return ret;
		} catch (InterruptedException ex) {}
		// Null is returned only if the wait was interrupted.
		return null;
	}

	/**
	 * Initialize our interlock object.  This is called by the
	 * constructor.
	 */
	 private final void initInterlock() {
		mInterlock = new Object();
	}

	/** @see Listener#Listener(Dispatcher) */
	private TEST_Listener(Dispatcher d) {
		super(d);
		// mInterlock must exist before any event can arrive, because receiveEvent() synchronizes
		// on it.
		initInterlock();
	}

}
