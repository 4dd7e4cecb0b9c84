/*
 * Checks how PhoneModemDriver turns +CCFC call-forwarding response lines into
 * CallForwardingControlResponse objects, and how ModemDriver's getCallForwardingNumber reads a
 * forwarding number through the AT interface. The parser test feeds fixed string arrays straight
 * to the static generateCFResultsFromCCResponses and checks the count, active flag, number and
 * service class of each result. The second test scripts a reply on the shared TEST_ATInterface
 * instance for one exact command string, makes the call, and removes the scripted reply in a
 * finally block.
 */
package apps.telephone;

import danger.system.phone.PhoneException;
import danger.system.phone.TEST_ATInterface;
import danger.util.DEBUG;

import java.util.Vector;

import junit.framework.TestCase;

/** Simple JUnit testcase for PhoneModemDriver's. */
public final class TEST_PhoneModemDriver extends TestCase {

	/**
	 * Taken from TEST_ATInterface.sMe in the constructor; it lets a test set the reply returned
	 * for a given AT command.
	 */
	private TEST_ATInterface mATInterface;

	/** JUnit TestClass method; called before each test. */
	protected final void setUp() throws Exception {
	}

	/** JUnit TestClass method; called after each test. */
	protected final void tearDown() throws Exception {
	}

	/**
	 * JUnit TestCase method.  Verify generateCFResultsFromCCResponses()
	 * handles valid responses correctly.
 	 */
	 public static final void testGenerateCFResultsFromCCResponses() {
		String[] lines;
		// Starts null; if the parser throws, fail() ends the test before results is read.
		Vector results = null;

		// valid input 
		lines = new String[] {"+CCFC: 0,7", "+CCFC: 1,2,\"+4915550100000\",145"};
		try {
			results = PhoneModemDriver.generateCFResultsFromCCResponses(lines, true);
		} catch (PhoneException e) {
			e.printStackTrace();
			fail();
		}
		boolean hasExpectedCount = false;
		if (results.size() == 3) { // one result for each 1 bit in the code
			hasExpectedCount = true;
		}
		assertTrue(hasExpectedCount);
		boolean sawExpectedLine = false;
		for (int i=0; i < results.size(); i++) {
			CallForwardingControlResponse result =
				(CallForwardingControlResponse)results.elementAt(i);
			if (result.service_class == 2) {
				assertFalse(sawExpectedLine);
				sawExpectedLine = true;
				assertTrue(result.number.equals("+4915550100000"));
				assertTrue(result.active);
			} else {
				assertFalse(result.active);
				boolean noNumber = false;
				if (result.number == null) {
					noNumber = true;
				}
				assertTrue(noNumber);
			}
		}
		assertTrue(sawExpectedLine);

		// other service class
		lines = new String[] {"+CCFC: 0,7", "+CCFC: 1,4,\"+4915550100000\",145"};
		try {
			results = PhoneModemDriver.generateCFResultsFromCCResponses(lines, true);
		} catch (PhoneException e) {
			e.printStackTrace();
			fail();
		}
		hasExpectedCount = false;
		if (results.size() == 3) { // one result for each 1 bit in the code
			hasExpectedCount = true;
		}
		assertTrue(hasExpectedCount);
		sawExpectedLine = false;
		for (int i=0; i < results.size(); i++) {
			CallForwardingControlResponse result =
				(CallForwardingControlResponse)results.elementAt(i);
			if (result.service_class == 4) {
				assertFalse(sawExpectedLine);
				sawExpectedLine = true;
				assertTrue(result.number.equals("+4915550100000"));
				assertTrue(result.active);
			} else {
				assertFalse(result.active);
				boolean noNumber = false;
				if (result.number == null) {
					noNumber = true;
				}
				assertTrue(noNumber);
			}
		}
		assertTrue(sawExpectedLine);

		// no plus
		lines = new String[] {"+CCFC: 0,7", "+CCFC: 1,4,\"4915550100000\",145"};
		try {
			results = PhoneModemDriver.generateCFResultsFromCCResponses(lines, true);
		} catch (PhoneException e) {
			e.printStackTrace();
			fail();
		}
		hasExpectedCount = false;
		if (results.size() == 3) { // one result for each 1 bit in the code
			hasExpectedCount = true;
		}
		assertTrue(hasExpectedCount);
		sawExpectedLine = false;
		for (int i=0; i < results.size(); i++) {
			CallForwardingControlResponse result =
				(CallForwardingControlResponse)results.elementAt(i);
			if (result.service_class == 4) {
				assertFalse(sawExpectedLine);
				sawExpectedLine = true;
				assertTrue(result.number.equals("+4915550100000"));
				assertTrue(result.active);
			} else {
				assertFalse(result.active);
				boolean noNumber = false;
				if (result.number == null) {
					noNumber = true;
				}
				assertTrue(noNumber);
			}
		}
		assertTrue(sawExpectedLine);

		// no numbers or active bits
		lines = new String[] {"+CCFC: 0,7"};
		try {
			results = PhoneModemDriver.generateCFResultsFromCCResponses(lines, true);
		} catch (PhoneException e) {
			e.printStackTrace();
			fail();
		}
		hasExpectedCount = false;
		if (results.size() == 3) { // one result for each 1 bit in the code
			hasExpectedCount = true;
		}
		assertTrue(hasExpectedCount);
		for (int i=0; i < results.size(); i++) {
			CallForwardingControlResponse result =
				(CallForwardingControlResponse)results.elementAt(i);
			assertFalse(result.active);
			boolean noNumber = false;
			if (result.number == null) {
				noNumber = true;
			}
			assertTrue(noNumber);
		}

		// single result, e.g. all bits clear but voice
		lines = new String[] {"+CCFC: 1,1,\"+999\",145"};
		try {
			results = PhoneModemDriver.generateCFResultsFromCCResponses(lines, true);
		} catch (PhoneException e) {
			e.printStackTrace();
			fail();
		}
		hasExpectedCount = false;
		if (results.size() == 1) { // one result for each 1 bit in the code
			hasExpectedCount = true;
		}
		assertTrue(hasExpectedCount);
		CallForwardingControlResponse result =
			(CallForwardingControlResponse)results.elementAt(0);
		assertTrue(result.active);
		assertTrue(result.number.equals("+999"));
	}

	/**
	 * JUnit TestCase method.  Verify getCallForwardingNumber().
 	 */
	public final void testGetCallForwardingNumber() {
		try {
			// The reply is tied to the exact string "AT+CCFC=1,2", so getCallForwardingNumber(1,
			// ...) must issue that command for this reply to be used.
			mATInterface.pushResponseForCommand(
				"AT+CCFC=1,2",
				"+CCFC: 1,1,\"15555550100\",145\r" +
				"OK\r"
			);
			// One-element array used as an output parameter; it starts false, so a true afterwards
			// shows the call set it from the reply's status of 1.
			boolean[] enabledFlagOut = new boolean[1];
			enabledFlagOut[0] = false;
			try {
				String number = ModemDriver.getInstance().getCallForwardingNumber(
						1, // voice
						enabledFlagOut
				);
				// The reply holds the number without '+', and the expected value has one
				// prepended, as in the parser test above.
				assertTrue(number.equals("+15555550100"));
				assertTrue(enabledFlagOut[0]);
			} catch (PhoneException e) {
				e.printStackTrace();
				fail();
			}
		} finally {
			// Runs even when an assertion fails, so the scripted reply does not stay registered
			// for later tests.
			mATInterface.popResponseForCommand("AT+CCFC=1,2");
		}
	}

	/** Create a TEST_PhoneModemDriver. */
	public TEST_PhoneModemDriver() {
		// Reading sMe is wrapped so that a failure prints a note that the test needs the
		// simulator's test AT interface, then throws NullPointerException to stop construction.
		try {
			mATInterface = TEST_ATInterface.sMe;
		} catch (Exception e) {
			DEBUG.p(
				"TEST_PhoneModemDriver can only be run in simulator with " +
				"com.danger.ATInterface.useTestInterface = 1"
			);
			e.printStackTrace();
			throw new NullPointerException();
		}
	}
}
