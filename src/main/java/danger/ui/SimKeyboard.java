package danger.ui;

import danger.system.Hardware;

import java.awt.event.KeyEvent;

/**
 * Key events from the AWT thread pass one at a time through mPendingEvent to a daemon thread. That
 * thread forwards them to the screen and produces auto-repeat. All fields are guarded by mThread's
 * monitor.
 */
class SimKeyboard {

	///////////////////////////////////////////////////////////////////////////////////////////////
	//						Utilities and Callbacks																						///
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void processEvent(KeyEvent inEvent){
		synchronized (mThread) {
			// The slot holds a single event. The caller blocks until the keyboard thread has taken
			// the previous one, so events are neither dropped nor reordered.
			while (mPendingEvent != null) {
				try {
					mThread.wait();
				} catch (InterruptedException inError) {
				}
			}
			mPendingEvent = inEvent;
			mThread.notifyAll();
		}
	}

	public void clear(){
		synchronized (mThread) {
			mPendingEvent = null;
			mRepeatingEvent = null;
			mNextRepeatTime = 0;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//						Keyboard Input Thread																							///
	//																																										///
	// Key events are handed over to a dedicated keyboard thread, which delivers them to the		///
	// screen and also generates key repeats while a key is held down.									///
	///////////////////////////////////////////////////////////////////////////////////////////////
	private AWTScreen	mScreen;		// parent screen

	private KeyboardThread mThread;			// The input processing thread
	private KeyEvent mPendingEvent;			// a communications slot between event thread and key thread

	private KeyEvent mRepeatingEvent;		// If repeating key, pointer to the repeating event
	private long mNextRepeatTime;			// the system time of the next time to generate a repeat


	private static class KeyboardThread extends Thread {
		final SimKeyboard keyboard;

		public void run() {
			while (true) {
				// Each iteration holds the thread's monitor. The wait() calls inside it release
				// the monitor so processEvent and clear can get in.
				synchronized (this) {
					keyboard.keyboardThreadIteration();
				}
			}
		}

		public KeyboardThread(SimKeyboard k) {
			super("Keyboard Thread");
			keyboard = k;

			// A daemon thread, so it never keeps the JVM running.
			setDaemon (true);
		}
	}

	private final void keyboardThreadIteration() {
		// Process an incoming key event (it should only be down or up ...
		if (mPendingEvent != null) processEventInternal();

		// if not repeating then just sleep
		if (mRepeatingEvent == null){
			try {
				mThread.wait();
			} catch (InterruptedException inError) {
			}
			return;
		}

		// we're currently repeating, so we need to keep delivering repeat keys until we're done
		// wakeMS is the number of milliseconds until the next key
		int			wakeMS = 1000 / Hardware.getKeyRepeatRate();
		long		now = System.currentTimeMillis();
		if (now >= mNextRepeatTime)	{
			mScreen.processCookedKeyEvent(mRepeatingEvent);
			// we want key repeat to work so prepare for next iteration
			mNextRepeatTime = now + wakeMS;
		} else wakeMS = (int)(mNextRepeatTime - now);

		try {
			mThread.wait(wakeMS);
		} catch (InterruptedException inError) {}
	}

	private final void processEventInternal() {
		KeyEvent		theEvent;
		theEvent = mPendingEvent;
		mPendingEvent = null;
		// notify anybody who was waiting on the event being cleared
		mThread.notifyAll();

		// only key presses and releases are handled; other event types are ignored
		switch (theEvent.getID()) {
		case KeyEvent.KEY_PRESSED:
			processDown(theEvent);
			return;
		case KeyEvent.KEY_RELEASED:
			processUp(theEvent);
			return;
		}
	}

	private final void processDown(KeyEvent inEvent) {
		if ((mRepeatingEvent != null)&& (mRepeatingEvent.getKeyCode() == inEvent.getKeyCode())){
			// already repeating this key: just use the new event in the repeat loop
			mRepeatingEvent = inEvent;
			return;
		}

		mRepeatingEvent = inEvent;
		int			theRepeatDelay = Hardware.getKeyRepeatDelay();
		// The delay is counted in 250 ms units, e.g. a delay of 2 puts the first repeat 500 ms
		// after the press.
		mNextRepeatTime = System.currentTimeMillis() + (theRepeatDelay * 250);
		mScreen.processCookedKeyEvent(inEvent);
	}

	private final void processUp( KeyEvent inEvent) {
		// if we were repeating a matching key, stop the repeat operation
		if ((mRepeatingEvent == null) || (mRepeatingEvent.getKeyCode() != inEvent.getKeyCode())) {
			// not the repeating key, so there is no repeat to stop
		} else {
			mRepeatingEvent = null;
			mNextRepeatTime = 0;
		}

		// The release is always delivered, whether or not it ended a repeat.
		mScreen.processCookedKeyEvent(inEvent);
	}


	public SimKeyboard(AWTScreen inScreen) {
		mScreen = inScreen;

		mPendingEvent = null;

		mRepeatingEvent = null;
		mNextRepeatTime = 0;

		mThread = new KeyboardThread(this);
		mThread.start();
	}
}
