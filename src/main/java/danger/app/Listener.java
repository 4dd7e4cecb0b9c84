package danger.app;

/**
 * Something that receives events. A listener belongs to the dispatcher of the thread that made it
 * (or the one passed in), and its events are handed to receiveEvent on that dispatcher's thread.
 */
public class Listener
{
	Dispatcher mDispatcher;

	public Listener()
	{
		mDispatcher = Dispatcher.current();
	}

	public Listener(Dispatcher d)
	{
		mDispatcher = d;
	}

	public final Dispatcher getDispatcher()
	{
		return mDispatcher;
	}

	/** Called on this listener's dispatcher thread; true when the event was used. */
	public boolean receiveEvent(Event e)
	{
		return false;
	}

	/**
	 * Queues e to its target's dispatcher; an event without a target is addressed to this
	 * listener.
	 */
	public void sendEvent(Event e)
	{
		post(e, false);
	}

	public final void sendEvent(int type)
	{
		post(new Event(this, type), false);
	}

	public final void sendEvent(int type, int what, int data, Object argument)
	{
		post(new Event(this, type, what, data, argument), false);
	}

	/** Like sendEvent, but the event waits until the target's dispatcher has nothing else. */
	public final void sendLowPriorityEvent(Event e)
	{
		post(e, true);
	}

	private final void post(Event e, boolean lowPriority)
	{
		// This sets the target on the caller's event object itself.
		if (e.target == null) {
			e.target = this;
		}

		// The target's dispatcher picks the thread, not this listener's.
		Dispatcher d = e.target.mDispatcher;

		// A listener made on a thread without a dispatcher falls back to the posting thread's
		// dispatcher.
		if (d == null) {
			d = Dispatcher.current();
		}

		d.post(e, lowPriority);
	}
}
