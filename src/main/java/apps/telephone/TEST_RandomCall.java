package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.system.Hardware;
import danger.util.DEBUG;

import java.util.Date;
import java.util.Random;

import junit.framework.TestCase;

/** TEST_RandomCall makes calls at random times. */
public final class TEST_RandomCall extends TestCase {

	private static final int kEventIPCComplete = 1;
	private String[] sCallList;
	private final TEST_Listener mTestListener;

	/** JUnit TestClass method; called before each test. */
	protected final void setUp() throws Exception {
	}

	/** JUnit TestClass method; called after each test. */
	protected final void tearDown() throws Exception {
	}

	private final void initiateCall(final String dialString) {
		IPCMessage msg = new IPCMessage();
		msg.addItem("action", "dial");
		msg.addItem("number", dialString);
		Registrar.sendMessage(
			"telephone",
			msg,
			new Event(
				mTestListener,
				kEventIPCComplete
			)
		);
	
		// then wait for the IPC to complete
		Event e = mTestListener.getNextEvent();
		boolean isExpectedEvent = false;
		if (e.type == kEventIPCComplete) {
			isExpectedEvent = true;
		}
		assertTrue(isExpectedEvent);
	}

	private final void hangupCall() {
		IPCMessage msg = new IPCMessage();
		msg.addItem("action", "hangup");
		Registrar.sendMessage(
			"telephone",
			msg,
			new Event(
				mTestListener,
				kEventIPCComplete
			)
		);
	
		Event e = mTestListener.getNextEvent();
		boolean isExpectedEvent = false;
		if (e.type == kEventIPCComplete) {
			isExpectedEvent = true;
		}
		assertTrue(isExpectedEvent);
	}

	/**
	 * JUnit TestCase method.  Continuously place a call and then hangup.
 	 */
	public final void testRepeatedCall() {
		// Never returns; the test runs until the process is stopped.
		while (true) {
			initiateCall("15555550101");
			
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			
			hangupCall();
			// wait some more
			for (int i = 0; i < 30; i++) {
				if (Hardware.getPhoneInterface().isOffHook()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				} else {
					break;
				}
			}
			assertTrue(!Hardware.getPhoneInterface().isOffHook());
		}
	}

	/** At random times call the next number in the list, then hang up.  Repeat. */
	public final void dontTestRandomCall() {
		int curNumber = 0;
		Random random = new Random();
		while (true) {
			try {
				// The total cycle is 240 seconds divided across the list, so five numbers gives 48
				// seconds between attempts.
				Thread.sleep(240000 / sCallList.length);
			} catch (InterruptedException e) {
			}
			int r = random.nextInt();
			// The threshold keeps only the part of the nextInt() range below it, so most
			// iterations place no call.
			if (r < -85899348) {
				// place a new call
				DEBUG.p(
					"TEST_RandomCall: Calling " + sCallList[curNumber] +
					" at " + new Date()
				);
				CallInfo curCall = PhoneController.getInstance().initiateCall(
					sCallList[curNumber]
				);
				// and hang it up about 20 seconds later
				try {
					Thread.sleep(20000);
				} catch (InterruptedException e) {
				}
				DEBUG.p(
					"TEST_RandomCall: Hanging up " + sCallList[curNumber] +
					" at " + new Date()
				);
				curCall.hangup();
				// Moves through the numbers round-robin, wrapping back to index 0 after the last
				// one.
				curNumber = (curNumber + 1) % sCallList.length;
			}
		}
	}

	private final void initCallList() {
		sCallList = new String[] {
			"+15555550102",
			"+15555550103",
			"+15555550104",
			"+15555550105",
			"+15555550106",
		};
	}

	/** Create a TEST_RandomCall. */
	public TEST_RandomCall() {
		initCallList();
		mTestListener = TEST_Listener.newListener("TEST_RandomCall");
	}

}
