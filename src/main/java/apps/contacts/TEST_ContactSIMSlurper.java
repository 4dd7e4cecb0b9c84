/*
 * Drives ContactSIMSlurper against a scripted AT command interface and checks the events it sends
 * back to a test listener. The test queues a canned reply for each AT+CRSM command the slurper is
 * expected to issue and then starts the import. It pulls events one at a time, skipping type 1
 * events, and expects one type 3 event per contact in order, then a type 2 event whose data field
 * holds the run's result. It runs the import twice more on the same interface: once expecting 0
 * for a repeated import, and once expecting -1 when the first command answers ERROR. The
 * constructor must find the shared test interface and start the listener's dispatcher thread, or
 * no test can run.
 */
package apps.contacts;

import danger.app.Event;
import danger.internal.PhoneNumberFormatter;
import danger.system.phone.TEST_ATInterface;
import danger.util.DEBUG;

import junit.framework.TestCase;

public class TEST_ContactSIMSlurper extends TestCase {
    /**
     * Every reply is queued before start is called, so each command the slurper sends already has
     * its answer waiting.
     */
    public void testImportSIMContacts() {
	// Setup:
	mATInterface.pushResponseForCommand("AT+CRSM=192,28474,0,0,15", 
		"+CRSM: 144,0,\"000002586F3A040111F0220502011E\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,1,4,30", 
		"+CRSM: 144,0,\"466F6FFFFFFFFFFFFFFFFFFFFFFFFFFF03812143FFFFFFFFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,2,4,30", 
		"+CRSM: 144,0,\"456E747279FFFFFFFFFFFFFFFFFFFFFF0B8110325476981032547698FFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,3,4,30", 
		"+CRSM: 144,0,\"5E6D6C417574FFFFFFFFFFFFFFFFFFFF07914421436587F9FFFFFFFFFFFF\"\rOK\r");
	// Records 4 and 10 hold only FF bytes, and exactly eight contacts are expected from this run.
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,4,4,30", 
		"+CRSM: 144,0,\"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,5,4,30", 
		"+CRSM: 144,0,\"44616E612044756E6D6F7265FFFFFFFF07A15155100000F0FFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,6,4,30", 
		"+CRSM: 144,0,\"44756E6D6F72652C2044616E61FFFFFF07A15155100000F0FFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,7,4,30", 
		"+CRSM: 144,0,\"456D696C2074657220427275676765FF06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,8,4,30", 
		"+CRSM: 144,0,\"746572204272756767652C20456D696C06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,9,4,30", 
		"+CRSM: 144,0,\"4261722CFFFFFFFFFFFFFFFFFFFFFFFF00A1FFFFFFFFFFFFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,10,4,30", 
		"+CRSM: 144,0,\"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF\"\rOK\r");
	// Records 11 through 20 repeat the reply given for record 8, and no assertion below refers to
	// them.
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,11,4,30", 
		"+CRSM: 144,0,\"746572204272756767652C20456D696C06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,12,4,30", 
		"+CRSM: 144,0,\"746572204272756767652C20456D696C06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,13,4,30", 
		"+CRSM: 144,0,\"746572204272756767652C20456D696C06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,14,4,30", 
		"+CRSM: 144,0,\"746572204272756767652C20456D696C06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,15,4,30", 
		"+CRSM: 144,0,\"746572204272756767652C20456D696C06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,16,4,30", 
		"+CRSM: 144,0,\"746572204272756767652C20456D696C06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,17,4,30", 
		"+CRSM: 144,0,\"746572204272756767652C20456D696C06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,18,4,30", 
		"+CRSM: 144,0,\"746572204272756767652C20456D696C06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,19,4,30", 
		"+CRSM: 144,0,\"746572204272756767652C20456D696C06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	mATInterface.pushResponseForCommand("AT+CRSM=178,28474,20,4,30", 
		"+CRSM: 144,0,\"746572204272756767652C20456D696C06912143658709FFFFFFFFFFFFFF\"\rOK\r");
	ContactSIMSlurper    slurp;
	
	slurp = new ContactSIMSlurper();
	// Results arrive as Events on mTestListener, which hands them over one at a time through
	// getNextEvent.
	slurp.start(mTestListener, 8);
	Event e;
	boolean	pass;
	pass = false;
	// getNextEvent waits with no timeout, so a missing event hangs the test rather than failing
	// it; type 1 events are passed over wherever they appear.
	do {
	    e = mTestListener.getNextEvent();
	} while(e.type == 1);
	// A type 3 event carries the parsed contact as its argument, which is cast to MutableContact
	// below.
	if (e.type == 3) pass = true;
	assertTrue(pass);
	MutableContact mc;
	pass = false;
	mc = (MutableContact)e.argument;
	if (mc.mFirstName.equals("Foo") && mc.mLastName.equals("")) pass = true;
	assertTrue(pass);
	pass = false;
	if (mc.getPhoneCount() == 1) pass = true;
	assertTrue(pass);
	// The expected number goes through the same formatter with the second argument true, so the
	// comparison follows any change in that formatting.
	assertTrue(mc.mPhoneNumbers[0].mPhoneNumber.equals(PhoneNumberFormatter.formatPhoneNumber("1234", true)));
	
	do {
	    e = mTestListener.getNextEvent();
	} while(e.type == 1);
	pass = false;
	if (e.type == 3) pass = true;
	assertTrue(pass);

	pass = false;
	mc = (MutableContact)e.argument;
	if (mc.mFirstName.equals("Entry") && mc.mLastName.equals("")) pass = true;
	assertTrue(pass);
	pass = false;
	if (mc.getPhoneCount() == 1) pass = true;
	assertTrue(pass);
	assertTrue(mc.mPhoneNumbers[0].mPhoneNumber.equals(PhoneNumberFormatter.formatPhoneNumber("01234567890123456789", true)));

	do {
	    e = mTestListener.getNextEvent();
	} while(e.type == 1);
	pass = false;
	if (e.type == 3) pass = true;
	assertTrue(pass);

	pass = false;
	mc = (MutableContact)e.argument;
	if (mc.mFirstName.equals("\u00dcmlAut") && mc.mLastName.equals("")) pass = true;
	assertTrue(pass);
	pass = false;
	if (mc.getPhoneCount() == 1) pass = true;
	assertTrue(pass);
	assertTrue(mc.mPhoneNumbers[0].mPhoneNumber.equals(PhoneNumberFormatter.formatPhoneNumber("+44123456789", true)));
	
	do {
	    e = mTestListener.getNextEvent();
	} while(e.type == 1);
	pass = false;
	if (e.type == 3) pass = true;
	assertTrue(pass);

	pass = false;
	mc = (MutableContact)e.argument;
	// This contact and the next expect identical names and numbers, so two records that yield the
	// same contact are each reported rather than merged.
	if (mc.mFirstName.equals("Dana") && mc.mLastName.equals("Dunmore")) pass = true;
	assertTrue(pass);
	pass = false;
	if (mc.getPhoneCount() == 1) pass = true;
	assertTrue(pass);
	assertTrue(mc.mPhoneNumbers[0].mPhoneNumber.equals(PhoneNumberFormatter.formatPhoneNumber("15550100000", true)));

 	do {
	    e = mTestListener.getNextEvent();
	} while(e.type == 1);
	pass = false;
	if (e.type == 3) pass = true;
	assertTrue(pass);

	pass = false;
	mc = (MutableContact)e.argument;
	if (mc.mFirstName.equals("Dana") && mc.mLastName.equals("Dunmore")) pass = true;
	assertTrue(pass);
	pass = false;
	if (mc.getPhoneCount() == 1) pass = true;
	assertTrue(pass);
	assertTrue(mc.mPhoneNumbers[0].mPhoneNumber.equals(PhoneNumberFormatter.formatPhoneNumber("15550100000", true)));
	
	do {
	    e = mTestListener.getNextEvent();
	} while(e.type == 1);
	pass = false;
	if (e.type == 3) pass = true;
	assertTrue(pass);

	pass = false;
	mc = (MutableContact)e.argument;
	if (mc.mFirstName.equals("Emil") && mc.mLastName.equals("ter Brugge")) pass = true;
	assertTrue(pass);
	pass = false;
	if (mc.getPhoneCount() == 1) pass = true;
	assertTrue(pass);
	assertTrue(mc.mPhoneNumbers[0].mPhoneNumber.equals(PhoneNumberFormatter.formatPhoneNumber("+1234567890", true)));

	do {
	    e = mTestListener.getNextEvent();
	} while(e.type == 1);
	pass = false;
	if (e.type == 3) pass = true;
	assertTrue(pass);

	pass = false;
	mc = (MutableContact)e.argument;
	if (mc.mFirstName.equals("Emil") && mc.mLastName.equals("ter Brugge")) pass = true;
	assertTrue(pass);
	pass = false;
	if (mc.getPhoneCount() == 1) pass = true;
	assertTrue(pass);
	assertTrue(mc.mPhoneNumbers[0].mPhoneNumber.equals(PhoneNumberFormatter.formatPhoneNumber("+1234567890", true)));
	
	do {
	    e = mTestListener.getNextEvent();
	} while(e.type == 1);
	pass = false;
	if (e.type == 3) pass = true;
	assertTrue(pass);

	pass = false;
	mc = (MutableContact)e.argument;
	// An empty first name and zero phone numbers are expected here, so a record without a number
	// still produces a contact.
	if (mc.mFirstName.equals("") && mc.mLastName.equals("Bar")) pass = true;
	assertTrue(pass);
	pass = false;
	if (mc.getPhoneCount() == 0) pass = true;
	assertTrue(pass);
	
	do {
	    e = mTestListener.getNextEvent();
	} while(e.type == 1);
	pass = false;
	// After the last contact, a type 2 event ends the run; its data of 8 matches the eight
	// contacts checked above.
	if (e.type == 2) pass = true;
	assertTrue(pass);
	pass = false;
	if (e.data == 8) pass = true;
	assertTrue(pass);

	// The interface's monitor is held while the second import starts. waitForCommandStartsWith
	// then waits, with a limit of 2000, for the first command before stop is called. The result
	// expected below for this run is 0.
	synchronized (mATInterface) {
		// Re-import, should not run.
		slurp.start(mTestListener, 9);
		mATInterface.waitForCommandStartsWith("AT+CRSM=192", 2000);
		slurp.stop();
	}
	
	do {
	    e = mTestListener.getNextEvent();
	} while(e.type == 1);
	pass = false;
	if (e.type == 2) pass = true;
	assertTrue(pass);
	pass = false;
	if (e.data == 0) pass = true;
	assertTrue(pass);

	// Import fail:
	mATInterface.pushResponseForCommand("AT+CRSM=192,28474,0,0,15", 
		"ERROR\r");
	// With ERROR queued as the only answer to the first command, this run must end with a type 2
	// event whose data is -1.
	slurp.start(mTestListener, 9);
	do {
	    e = mTestListener.getNextEvent();
	} while(e.type == 1);
	pass = false;
	if (e.type == 2) pass = true;
	assertTrue(pass);
	pass = false;
	if (e.data == -1) pass = true;
	assertTrue(pass);
	mATInterface.popResponseForCommand("AT+CRSM=192,28474,0,0,15");
    }
    
    protected void setUp() throws Exception {
	// Do any creation in constructor.
    }
    
    protected void tearDown() throws Exception {
    }
    
    TEST_ATInterface mATInterface;
    TEST_Listener mTestListener;
    
    /**
     * Both lookups happen here rather than in setUp. Any exception from them is logged with a hint
     * about the simulator setting and rethrown as a NullPointerException, so construction fails.
     */
    public TEST_ContactSIMSlurper() {
	super();
	try {
	    mATInterface = TEST_ATInterface.sMe;
	    mTestListener = TEST_Listener.New("TEST_ContactSIMSlurper");
	} catch (Exception e) {
	    DEBUG.p("TEST_Telephone can only be run in simulator " +
    	    "with com.danger.ATInterface.useTestInterface = 1");
	    e.printStackTrace();
	    throw new NullPointerException();
	}
    }
}
