package apps.contacts;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.util.DEBUG;

/**
 * Hands events one at a time from the dispatcher thread to the test thread: receiveEvent blocks
 * until the previous event has been taken.
 */
class TEST_Listener extends Listener {
	// Creates its own Dispatcher with this Listener as default listener.
	// Initialize with a string to associate with the named Thread.
	static TEST_Listener New(String tag) {
		Dispatcher d = new Dispatcher();
		TEST_Listener ret = new TEST_Listener(d);
		d.setDefaultListener(ret);
		ret.mThread = new Thread(d, tag);
		ret.mThread.start();
		return ret;
	}
	
	/**
	 * Waits on mInterlock until the slot is empty, then fills it under this object's lock and
	 * wakes getNextEvent.
	 */
	public boolean receiveEvent(Event e) {
		try {
			synchronized (mInterlock) {
				while (mEvent != null) mInterlock.wait();
			}
			synchronized(this) {
				mEvent = e;
				notify();
			}
		} catch (InterruptedException ex) {}
		return true;
	}
	
	/**
	 * Blocks until an event is available, clears the slot and wakes the dispatcher. Returns null
	 * only if interrupted.
	 */
	public Event getNextEvent() {
		DEBUG.p("+TEST_Listener.getNextEvent");
		try {
			Event ret;
			synchronized(this) {
				while (mEvent == null) wait();
			}
			synchronized (mInterlock) {
				ret = mEvent;
				mEvent = null;
				mInterlock.notify();
			}
			DEBUG.p("-TEST_Listener.getNextEvent: " + ret.type);
			return ret;
		} catch (InterruptedException ex) {}
		return null;
	}
	
	private final void initInterlock() {
		mInterlock = new Object();
	}
	
	public TEST_Listener(Dispatcher d) {
		super(d);
		initInterlock();
	}
	
	// Must be synchronized with object lock
	Event	mEvent;
	Object	mInterlock;
	
	Thread	mThread; // The Dispatcher thread.
}
