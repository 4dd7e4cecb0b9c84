package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.system.Config;
import danger.system.phone.TEST_ATInterface;
import danger.util.DEBUG;

import junit.framework.TestCase;

/**
 * Interactive TEST_Telephone.
 */

public final class TEST_Interactive extends TestCase
{

/*[------------------------------------------------------------------------]*\
      INSTANCE CONSTANTS
\*[------------------------------------------------------------------------]*/

    private static final int kEventConstant = 1;

/*[------------------------------------------------------------------------]*\
      INSTANCE VARIABLES
\*[------------------------------------------------------------------------]*/

    private final TEST_ATInterface mATInterface;

    private TEST_Listener mListener;

/*[------------------------------------------------------------------------]*\
      INSTANCE METHODS
\*[------------------------------------------------------------------------]*/

    ////////////////////////////////////////
    // JUnit setup
    ////////////////////////////////////////

    protected final void setUp() throws Exception
    {
    }

    protected final void tearDown() throws Exception
    {
    }

    ////////////////////////////////////////
    // FPLMN tests
    ////////////////////////////////////////

    /**
     * Too complicated to unit test, so it'll be interactive.
     */
    public final void testFPLMN()
    {
        // Check to see if the build has fplmn_prompt.
        assertTrue(Config.hasOption("fplmn_prompt"));

        IPCMessage msg;
        boolean gotEvent;
        
        // Send the new 'wipefplmntime' command to SysApp
        msg = new IPCMessage();
        msg.addItem("usb_data", "wipefplmntime".getBytes());
        Registrar.sendMessage("SysApp", msg, new Event(mListener, kEventConstant));

        // We should get an event from SysApp when done
        gotEvent = false;
        if(mListener.getNextEvent().type == kEventConstant)
        {
            gotEvent = true;
        }
        // getNextEvent's result is read straight away. Any event type other than kEventConstant
        // fails the test.
        this.assertTrue(gotEvent);
        
        // Setup common pre-conditions        
        mATInterface.pushResponseForCommand("AT+CRSM=192,28539,0,0,15","+CRSM: 144,0,\"0000000C6F7B040111F05501020000\"\rOK\r"); // FPLMN file info
        mATInterface.pushResponseForCommand("AT+CRSM=176,28539,0,0,12","+CRSM: 144,0,\"62F210FFFFFFFFFFFFFFFFFF\"\rOK\r");            // READ FPLMN
        mATInterface.pushResponseForCommand("AT+COPS=?","+COPS: (3,\"Random\",\"Random\",\"26201\")\rOK\r");                     // Find other network
        mATInterface.pushResponseForCommand("AT+COPS=1,2,\"26201\"", "OK\r");                              // Tell server to get on another network

        // The unsolicited responses are posted and the expected commands awaited while holding the
        // interface's monitor.
        synchronized(mATInterface)
        {
            DEBUG.p("this should trigger the FPLMN prompt; please accept other network");

            // Report searching for a network
            mATInterface.postUnsolicitedResponse("+CREG: 2\r");

            // Now report not registered
            mATInterface.postUnsolicitedResponse("+CREG: 0\r");

            // Wait for the other network to be selected.
            String command = mATInterface.waitForCommandStartsWith("AT+COPS=1,2,\"26201\"", 60 * 1000);
            gotEvent = false;
            if(command != null)
                gotEvent = true;
            assertTrue(gotEvent);

            // By this time SysApp should have prompted the user
            // corresponding to the driver-initiated network selection above

            // 5 == roaming on another network
            mATInterface.postUnsolicitedResponse("+CREG: 5\r");

            // Somthing should automatically select automatic.  If it didn't then
            // this FPLMN hack probably regressed and we should be upset.
            command = mATInterface.waitForCommandStartsWith("AT+COPS=3,2", 1 * 1000);
            gotEvent = false;
            if(command != null)
                gotEvent = true;
            assertTrue(gotEvent);
        }

        // Unregister the per-test expectations we set
        mATInterface.popResponseForCommand("AT+CRSM=192,28539,0,0,15");         // FPLMN file info
        mATInterface.popResponseForCommand("AT+CRSM=176,28539,0,0,12");         // ready FPLMN
        mATInterface.popResponseForCommand("AT+COPS=?");                        // choose other network
        mATInterface.popResponseForCommand("AT+COPS=1,2,\"26201\"");            // camp on other network

        
        // Now test what happens when selectFPLMN gets an error response
        
        // Send the new 'wipefplmntime' command to SysApp
        msg = new IPCMessage();
        msg.addItem("usb_data", "wipefplmntime".getBytes());
        Registrar.sendMessage("SysApp", msg, new Event(mListener, kEventConstant));

        // We should get an event from SysApp when done
        gotEvent = false;
        if(mListener.getNextEvent().type == kEventConstant)
        {
            gotEvent = true;
        }
        this.assertTrue(gotEvent);
        
        // Setup common pre-conditions        
        mATInterface.pushResponseForCommand("AT+CRSM=192,28539,0,0,15","+CRSM: 144,0,\"0000000C6F7B040111F05501020000\"\rOK\r"); // FPLMN file info
        mATInterface.pushResponseForCommand("AT+CRSM=176,28539,0,0,12","+CRSM: 144,0,\"62F210FFFFFFFFFFFFFFFFFF\"\rOK\r");            // READ FPLMN
        mATInterface.pushResponseForCommand("AT+COPS=?","+COPS: (3,\"Random\",\"Random\",\"26201\")\rOK\r");                     // Find other network
        // Returning ERROR here is what drives the fallback that this half of the test checks.
        mATInterface.pushResponseForCommand("AT+COPS=1,2,\"26201\"", "ERROR\r");                              // Try tell server to get on another network, but it says no

        // The failed selection is expected to fall back to automatic
        // selection, so we need to prepare for it.
        mATInterface.pushResponseForCommand("AT+COPS=0", "OK\r");                              // Now just tell it automatic

        // Like last time, now go through the motions up through the 
        // automatic selection.
        synchronized(mATInterface)
        {
            DEBUG.p("this should trigger the FPLMN prompt; please accept other network");

            // Report searching for a network
            mATInterface.postUnsolicitedResponse("+CREG: 2\r");

            // Now report not registered
            mATInterface.postUnsolicitedResponse("+CREG: 0\r");

            // Wait for the other network to be selected.
            String command = mATInterface.waitForCommandStartsWith("AT+COPS=1,2,\"26201\"", 60 * 1000);
            gotEvent = false;
            if(command != null)
                gotEvent = true;
            assertTrue(gotEvent);

            // By this time SysApp should have prompted the user
            // corresponding to the driver-initiated network selection above

            // The fallback to automatic selection looks like a simple
            // 'COPS=0'.
            command = mATInterface.waitForCommandStartsWith("AT+COPS=0", 1 * 1000);
            gotEvent = false;
            if(command != null)
                gotEvent = true;
            assertTrue(gotEvent);
        }

        // Unregister the per-test expectations we set
        mATInterface.popResponseForCommand("AT+CRSM=192,28539,0,0,15");                 // FPLMN file info
        mATInterface.popResponseForCommand("AT+CRSM=176,28539,0,0,12");                 // ready FPLMN
        mATInterface.popResponseForCommand("AT+COPS=?");                                // choose other network
        mATInterface.popResponseForCommand("AT+COPS=1,2,\"26201\"");                    // camp on other network
        mATInterface.popResponseForCommand("AT+COPS=0");                                // now just select automatic
    }

/*[------------------------------------------------------------------------]*\
      Constructors
\*[------------------------------------------------------------------------]*/

    public TEST_Interactive()
    {
        // Fails unless the test AT interface and listener can be set up, which is possible only in
        // the simulator. Any failure is rethrown as NullPointerException so the test cannot run
        // half-set-up.
        try {
            mATInterface = TEST_ATInterface.sMe;
            mListener = TEST_Listener.newListener("TEST_Interactive listener");
        } catch (Exception ex) {
            DEBUG.p("TEST_Telephone can only be run in simulator with com.danger.ATInterface.useTestInterface = 1");
            ex.printStackTrace();
            throw new NullPointerException();
        }
    }

}
