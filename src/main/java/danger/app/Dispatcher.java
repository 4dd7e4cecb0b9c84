package danger.app;

import java.util.Vector;

/**
 * An event queue and the loop that drains it on one thread. Events are handed to their listener's
 * receiveEvent on the thread that runs the dispatcher; an event without a listener goes to the
 * default listener. Low-priority events wait until the normal queue is empty.
 */
public class Dispatcher implements Runnable
{
	/** Every dispatcher made, for anyActiveDispatchers(). */
	private static Vector sDispatchers = new Vector();
	/**
	 * The dispatcher of the current thread; threads started by an app thread inherit it, so their
	 * listeners belong to the app.
	 */
	private static InheritableThreadLocal sCurrent = new InheritableThreadLocal();
	/** Takes the events of listeners made on threads that have no dispatcher (main, AWT). */
	private static Dispatcher sShared;

	private Vector mQueue = new Vector();
	private Vector mLowQueue = new Vector();
	private Listener mDefaultListener;
	private volatile Thread mThread;
	/**
	 * True from taking an event until the loop asks for the next one, so the event being handled
	 * counts as activity.
	 */
	private boolean mBusy;

	public Dispatcher()
	{
		// Dispatchers are never taken out of this list.
		sDispatchers.addElement(this);
	}

	public final void setDefaultListener(Listener l)
	{
		mDefaultListener = l;
	}

	/** The listener that gets the events sent here without one (an app's dispatcher: the app). */
	public final Listener getDefaultListener()
	{
		return mDefaultListener;
	}

	/** Makes this the dispatcher of the calling thread, for listeners made before run(). */
	final void attachToCurrentThread()
	{
		sCurrent.set(this);
		mThread = Thread.currentThread();
	}

	/**
	 * The calling thread's dispatcher; on a thread without one, a shared dispatcher running on its
	 * own thread.
	 */
	static final Dispatcher current()
	{
		Dispatcher d = (Dispatcher) sCurrent.get();

		if (d != null) {
			return d;
		}

		// The class lock makes sure only one shared dispatcher and thread are made.
		synchronized (Dispatcher.class) {
			if (sShared == null) {
				sShared = new Dispatcher();

				Thread t = new Thread(sShared, "SharedDispatcher");

				t.setDaemon(true);
				t.start();
			}
		}

		return sShared;
	}

	/**
	 * True while any dispatcher has events waiting or is handling one; not counting the dispatcher
	 * of an app whose thread has ended (its start failed), whose events wait for good.
	 */
	public static final boolean anyActiveDispatchers()
	{
		synchronized (sDispatchers) {
			for (int i = 0; i < sDispatchers.size(); i++) {
				Dispatcher d = (Dispatcher) sDispatchers.elementAt(i);

				synchronized (d) {
					// A dispatcher whose thread has not started yet still counts when it has
					// events.
					if (d.mThread != null && !d.mThread.isAlive()) {
						continue;
					}

					if (d.mBusy || !d.mQueue.isEmpty() || !d.mLowQueue.isEmpty()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/** Queues e; an event object already waiting here is not queued twice. */
	final synchronized void post(Event e, boolean lowPriority)
	{
		// Event does not override equals, so this compares identity: the same object posted again
		// before delivery is dropped, but a copy is queued.
		if (mQueue.contains(e) || mLowQueue.contains(e)) {
			return;
		}

		if (lowPriority) {
			mLowQueue.addElement(e);
		} else {
			mQueue.addElement(e);
		}

		// Wakes the loop waiting in next().
		notifyAll();

		// A dispatcher that no thread runs and no app is about to run (made with new Dispatcher()
		// for a listener of its own) gets a thread of its own on first use.
		if (mThread == null && !Bundle.ownsDispatcher(this)) {
			mThread = new Thread(this, "Dispatcher");
			mThread.setDaemon(true);
			mThread.start();
		}
	}

	/** Takes e out of the queue if it has not been delivered yet. */
	final synchronized void remove(Event e)
	{
		mQueue.removeElement(e);
		mLowQueue.removeElement(e);
	}

	private final synchronized Event next() throws InterruptedException
	{
		mBusy = false;

		while (mQueue.isEmpty() && mLowQueue.isEmpty()) {
			// wait() gives up the lock so post() can add events meanwhile.
			wait();
		}

		// The low queue is served only while the normal queue is empty.
		Vector q = mQueue.isEmpty() ? mLowQueue : mQueue;
		Event e = (Event) q.firstElement();

		q.removeElementAt(0);
		mBusy = true;

		return e;
	}

	/** Hands one event to its listener (or the default listener) on this thread. */
	final void deliver(Event e)
	{
		Listener l = e.target;

		if (l == null) {
			l = mDefaultListener;
		}

		if (l == null) {
			return;
		}

		try {
			// Any Throwable is caught so one listener's failure does not end the loop for every
			// other listener.
			l.receiveEvent(e);
		} catch (Throwable t) {
			System.err.println("Dispatcher " + Thread.currentThread().getName() + ": " + t);
			t.printStackTrace();
		}

		// An IPC message completes when its provider is done with it, unless the provider said it
		// will complete it later.
		if (e.type == Registrar.kEventIPC && e.argument instanceof IPCIncoming) {
			((IPCIncoming) e.argument).delivered();
		}
	}

	/**
	 * The dispatcher loop. Only one thread runs it: a second caller (one that started a thread
	 * after the dispatcher had already started its own) returns at once.
	 */
	public void run()
	{
		synchronized (this) {
			if (mThread != null && mThread != Thread.currentThread() && mThread.isAlive()) {
				return;
			}

			mThread = Thread.currentThread();
		}

		sCurrent.set(this);

		while (true) {
			Event e;

			try {
				e = next();
			} catch (InterruptedException x) {
				break;
			}

			deliver(e);
		}

		synchronized (this) {
			mBusy = false;
		}
	}
}
