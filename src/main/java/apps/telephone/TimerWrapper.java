package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

/**
 * Provide a common Listener that can listen to a telephone Timer and callback
 * on a client Listener.  The event type sent to the client is specified by
 * the creator.  This allows the client Listener to only implement one
 * receiveEvent() method but still deal with multiple timers.
 */
final class TimerWrapper extends Listener {
	
	private final Timer mTimer;	// handle for the timer
	private final Listener mListener;	// handle backlink to the parent
	private final int mType;	// timer type

	/** Start the timer. */
	final void start() {
		mTimer.start();
	}

	/**
	 * TimerWrapper is responsible for allocating its Timer and processing
	 * timeout events.
	 *
	 * @param	l Listener for this Timer
	 * @param	type Timer type
	 * @param	timeout Timeout to use for the Timer.
	 */
	TimerWrapper(Listener l, int type, int timeout) {
		mListener = l; // keep a backpointer to the owning telephone
		mType = type; // remember the message to send on the owner
		// The timer reports to this wrapper, which relays it to the client, so the client can tell
		// timers apart by type.
		mTimer = new Timer(timeout, false, this);
	}

	/**
	 * Process timeout messages from mTimer.
	 *
	 * @param	e The event to process
	 */
	public final boolean receiveEvent(Event e) {
		switch (e.type) {
		// -26 is the Timer timeout event type this wrapper expects to receive from mTimer.
		case -26:	// timer timeout
			// forward the timeout to the owner as an event of our type
			Event newEvent = new Event(mListener, mType);
			// A new event is sent rather than the timer's own, so the client sees mType.
			newEvent.sendToTarget();
			return true;
		default:
			return super.receiveEvent(e);
		}
	}

}
