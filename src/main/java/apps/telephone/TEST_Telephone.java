/*
 * Drives the telephone application end to end against a simulated modem and checks the AT commands
 * and replies that come out. Each test sends a request to "telephone", either as an IPC message
 * through Registrar or as an event to a test hook. It then waits on TEST_ATInterface for the
 * expected AT command, or changes the simulated calls and reads the reply event from a
 * TEST_Listener. mATInterface is shared by every test and carries state from one case to the next:
 * active or ringing calls, pushed canned responses, and flags. That is why cases usually end with
 * endAllCalls or popResponseForCommand. setUp must see the Telephone singleton before any test
 * runs.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.system.Hardware;
import danger.system.phone.ATDriver;
import danger.system.phone.ATDriverAsyncResult;
import danger.system.phone.ATDriverError;
import danger.system.phone.ModemErrorResult;
import danger.system.phone.TEST_ATInterface;
import danger.util.DEBUG;

import junit.framework.TestCase;

public final class TEST_Telephone extends TestCase
{
    /**
     * Upper bound, in milliseconds, for each single waitForCommandStartsWith call; a null result
     * after this long fails the surrounding assertion.
     */
    private static final int kWaitCommandTimeoutMSec    = 1000;

    /**
     * Type given to reply events built for IPC requests, so the tests can check that a received
     * event is the completion of their request.
     */
    private static final int kEventIPCComplete = 1;


    /**
     * Driver taken from the running modem driver in the constructor; only the direct AT-command
     * test uses it.
     */
    private ATDriver mAT;
    /**
     * Simulated modem shared with the application under test. Every waitForCommandStartsWith call
     * in this class is made while holding this object's monitor.
     */
    private final TEST_ATInterface mATInterface;
    /**
     * Receives reply events and driver notifications; getNextEvent is read in order, so tests skip
     * events that do not match what they wait for.
     */
    private TEST_Listener mTestListener;


    /**
     * Blocks until Telephone.sMe is set, polling every 100 ms with no upper limit. It then waits
     * another 500 ms, so a test that starts right after launch does not talk to a half-built
     * Telephone.
     */
    @Override
    protected final void setUp() throws Exception
    {
        while (Telephone.sMe == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {}
        }
        // give Telephone a moment to finish initializing before the test runs
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {}
    }

    @Override
    protected final void tearDown() throws Exception
    {
    }



    /**
     * Checks send-dtmf over IPC in two cases. With one active call, the digit reaches the modem as
     * AT+VTS and the reply carries no error. With no call, the reply carries error
     * "no-phone-call".
     */
    public final void testSendDTMFIPC()
    {
        IPCMessage msg = new IPCMessage();
        String response;
        // Read once so the switch below can pick the expected command per command set; every set
        // currently takes the default branch.
        int commandSet = Hardware.getPhoneInterface().getATCommandSet();

        DEBUG.p("+testSendDTMFIPC: test 1");

        mATInterface.makeOneActiveCall();
        msg.addItem("action", "send-dtmf");
        msg.addItem("number", "1");
        // The request is sent and the command awaited under the same monitor on mATInterface, the
        // pattern every command wait in this class follows.
        synchronized(mATInterface) {
            Registrar.sendMessage("telephone", msg, new Event(mTestListener, kEventIPCComplete));
            switch (commandSet) {
            default:
                response = mATInterface.waitForCommandStartsWith("AT+VTS=1", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                break;
            }
        }
        // The reply event arrives only after Telephone has handled the request; its type tells it
        // apart from other listener traffic.
        Event e = mTestListener.getNextEvent();
        assertTrue(e.type == kEventIPCComplete);
        // findType returning 0 means the reply message holds no "error" item, i.e. the action
        // succeeded.
        assertTrue(msg.findType("error") == 0);

        DEBUG.p("+testSendDTMFIPC: test 2");
        // With every call ended, the same request must be refused without sending AT+VTS; no
        // command wait is done here.
        mATInterface.endAllCalls();
        msg.addItem("action", "send-dtmf");
        msg.addItem("number", "1");
        Registrar.sendMessage("telephone", msg, new Event(mTestListener, kEventIPCComplete));
        e = mTestListener.getNextEvent();
        assertTrue(e.type == kEventIPCComplete);
        assertTrue(msg.findString("error").equals("no-phone-call"));
        DEBUG.p("-testSendDTMFIPC");
    }

    /**
     * Covers how an outgoing call request finishes. It checks normal answer for
     * dial-return-to-sender and dial, a busy result, and two abnormal ends where the error text
     * comes from the AT+CEER cause. Every case reuses one IPCMessage, and the reply is matched by
     * the token that sendMessage returns.
     */
    public final void testDialReturnToSender()
    {
        IPCMessage msg = new IPCMessage();
        Event replyEvent;
        int token;
	Event e;

        // normal termination, dial-return-to-sender
        DEBUG.p("Test 1: normal termination for dial-return-to-sender");
        mATInterface.endAllCalls();
        msg.addItem("action", "dial-return-to-sender");
        msg.addItem("number", "18005551212");
        synchronized(mATInterface) {
            replyEvent = new Event(mTestListener, kEventIPCComplete);
            // The returned token is later compared against each event's data field to find the
            // reply to this exact request.
            token = Registrar.sendMessage("telephone", msg, replyEvent);
            assertTrue(mATInterface.waitForCommandStartsWith("ATD18005551212;", kWaitCommandTimeoutMSec) != null);
        }
        // Only after the ATD has been seen does the simulated modem mark the outgoing call as
        // connected, which lets Telephone complete the request.
        mATInterface.setMOCallsActive();
        // Events from earlier requests can still be queued, so events are drained until one whose
        // data equals this request's token arrives.
        do {
            e = mTestListener.getNextEvent();
        } while (e.data != token);
        assertTrue(msg.findType("error") == 0);
        mATInterface.endAllCalls();

        // now do same for dial command
        DEBUG.p("Test 2: normal termination for dial");
        mATInterface.endAllCalls();
        msg.addItem("action", "dial");
        msg.addItem("number", "18005551212");
        synchronized(mATInterface) {
            replyEvent = new Event(mTestListener, kEventIPCComplete);
            token = Registrar.sendMessage("telephone", msg, replyEvent);
            assertTrue(mATInterface.waitForCommandStartsWith("ATD18005551212;", kWaitCommandTimeoutMSec) != null);
        }
        mATInterface.setMOCallsActive();
        do {
            e = mTestListener.getNextEvent();
        } while (e.data != token);
        assertTrue(msg.findType("error") == 0);
        mATInterface.endAllCalls();

        DEBUG.p("Test 3: normal termination for dial-show-pad");
        mATInterface.endAllCalls();
        msg.addItem("action", "dial");
        msg.addItem("number", "18005551212");
        synchronized(mATInterface) {
            replyEvent = new Event(mTestListener, kEventIPCComplete);
            token = Registrar.sendMessage("telephone", msg, replyEvent);
            assertTrue(mATInterface.waitForCommandStartsWith("ATD18005551212;", kWaitCommandTimeoutMSec) != null);
        }
        mATInterface.setMOCallsActive();
        do {
            e = mTestListener.getNextEvent();
        } while (e.data != token);
        assertTrue(msg.findType("error") == 0);
        mATInterface.endAllCalls();

        // now test same as test 1, but with busy resolution sequence
        DEBUG.p("Test 4: busy termination for dial-return-to-sender");
        mATInterface.endAllCalls();
        msg.addItem("action", "dial-return-to-sender");
        msg.addItem("number", "18005551212");
        synchronized(mATInterface) {
            replyEvent = new Event(mTestListener, kEventIPCComplete);
            token = Registrar.sendMessage("telephone", msg, replyEvent);
            assertTrue(mATInterface.waitForCommandStartsWith("ATD18005551212;", kWaitCommandTimeoutMSec) != null);
        }
        // Ends the dialed call with a busy outcome instead of connecting it, so the reply must
        // carry error "busy".
        mATInterface.endMOCallsBusy();
        do {
            e = mTestListener.getNextEvent();
        } while (e.data != token);
        assertTrue(msg.findString("error").equals("busy"));
        mATInterface.endAllCalls();


        // now test same as test 1, but with abnormal resolution sequences
        DEBUG.p("Test 5: abnormal termination for dial-return-to-sender");
        mATInterface.endAllCalls();
        msg.addItem("action", "dial-return-to-sender");
        msg.addItem("number", "18005551212");
        synchronized(mATInterface) {
            replyEvent = new Event(mTestListener, kEventIPCComplete);
            token = Registrar.sendMessage("telephone", msg, replyEvent);
            assertTrue(mATInterface.waitForCommandStartsWith("ATD18005551212;", kWaitCommandTimeoutMSec) != null);
        }
        {
            switch (Hardware.getPhoneInterface().getATCommandSet()) {
            default:
                // Pushes a canned AT+CEER reply that Telephone reads when the call drops. It stays
                // in effect until the matching popResponseForCommand.
                mATInterface.pushResponseForCommand("AT+CEER",
                     "+CEER: unspecified release\r" +
                     "OK\r"
                );
                // Dropping the dialing call without connecting it triggers the cause lookup. A
                // cause of "unspecified release" is expected to map to "network-unavailable".
                mATInterface.endAllCalls();

                do {
                    e = mTestListener.getNextEvent();
                } while (e.data != token);
                assertTrue(msg.findString("error").equals("network-unavailable"));
                mATInterface.popResponseForCommand("AT+CEER");

                mATInterface.endAllCalls();
                msg.addItem("action", "dial-return-to-sender");
                msg.addItem("number", "18005551212");
                synchronized(mATInterface) {
                    replyEvent = new Event(mTestListener, kEventIPCComplete);
                    token = Registrar.sendMessage("telephone", msg, replyEvent);
                    assertTrue(mATInterface.waitForCommandStartsWith("ATD18005551212;", kWaitCommandTimeoutMSec) != null);
                }
                // Second cause case: with "Incompatible Destination" as the reported cause, the
                // expected reply error is "unspecified".
                mATInterface.pushResponseForCommand("AT+CEER",
                     "+CEER: Incompatible Destination\r" +
                     "OK\r"
                );
                mATInterface.endAllCalls();
                do {
                    e = mTestListener.getNextEvent();
                } while (e.data != token);
                assertTrue(msg.findString("error").equals("unspecified"));
                mATInterface.popResponseForCommand("AT+CEER");
                break;
            }
        }
    }

    /**
     * Fire-and-forget dial over IPC: a null reply event means no completion reply comes back, so
     * callers check progress only through the AT commands the modem sees.
     */
    private static final void initateCallNonBlock(String dialStr)
    {
        IPCMessage msg = new IPCMessage();
        msg.addItem("action", "dial");
        msg.addItem("number", dialStr);
        Registrar.sendMessage("telephone", msg, null);
    }

    /**
     * Sends event type 1 carrying the dial string to the test hook
     * TEST_TelephoneTestInterface.sMe, returning at once; used where input must be handled as
     * in-call digits rather than as a plain dial request.
     */
    private static final void initateCallOrMMINonBlock(String dialStr)
    {
        new Event(TEST_TelephoneTestInterface.sMe, 1, 0, 0, dialStr).sendToTarget();
    }

    /**
     * Sleeps for the given milliseconds and ignores interruption, so a wait may end early without
     * notice.
     */
    private static final void sleep(int millisecond)
    {
        try {
            Thread.sleep(millisecond);
        } catch (InterruptedException e) {}
    }

    /**
     * Feeds a range of dial strings through the dial request and checks the AT command sequence
     * each one produces. Cases cover plain numbers, letters, short codes, CLIR prefixes and
     * queries, USSD strings, call-hold commands during a call, call forwarding queries, and the
     * default and per-call caller-ID settings. The cases run in order on one simulated modem, so
     * call state left by one case is seen by the next.
     */
    public final void testCallSetup()
    {
        String response;

        DEBUG.p("testCallSetup Test 1");

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}

        if (true) {
            mATInterface.endAllCalls();
            synchronized(mATInterface) {
                // Each outgoing dial is expected as ATD<number>; followed by an AT+CLCC call-list
                // poll.
                initateCallNonBlock("18005551212");
                response = mATInterface.waitForCommandStartsWith("ATD18005551212;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("AT+CLCC", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();
        }

        DEBUG.p("testCallSetup Test 2");

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
        synchronized(mATInterface) {
            initateCallNonBlock("1800FLOWERS");
            // The letters in the dial string must reach the modem as their keypad digits, giving
            // this all-digit ATD command.
            response = mATInterface.waitForCommandStartsWith("ATD18003569377;", kWaitCommandTimeoutMSec);
            assertTrue(response != null);
            response = mATInterface.waitForCommandStartsWith("AT+CLCC", kWaitCommandTimeoutMSec);
            assertTrue(response != null);
        }
            mATInterface.endAllCalls();

        if (true) {
            DEBUG.p("testCallSetup Test 3");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {}
            // Dials the two-digit numbers "10" to "19". For i = 3 the string is "13" and the
            // expected command is "ATD13;", so short numbers starting with 1 go out as calls.
            for (int i= 0; i< 10; i++) {
                synchronized(mATInterface) {
                    initateCallNonBlock("1" + i);
                    response = mATInterface.waitForCommandStartsWith("ATD1" + i + ';', kWaitCommandTimeoutMSec);
                    assertTrue(response != null);
                    response = mATInterface.waitForCommandStartsWith("AT+CLCC", kWaitCommandTimeoutMSec);
                    assertTrue(response != null);
                }
                mATInterface.endAllCalls();
            }
        }

        DEBUG.p("testCallSetup Test 4");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
        synchronized(mATInterface) {
            // A "*#31#" string must produce the CLIR query AT+CLIR? and no dial; no call is
            // created, so nothing is ended afterwards.
            initateCallNonBlock("*#31#");
            response = mATInterface.waitForCommandStartsWith("AT+CLIR?", kWaitCommandTimeoutMSec);
            assertTrue(response != null);
        }

        DEBUG.p("testCallSetup Test 5");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
        synchronized(mATInterface) {
            // With the "#31#" prefix, AT+CLIR=1 must come first and the dial must carry only the
            // digits after the prefix.
            initateCallNonBlock("#31#18005551212");
            response = mATInterface.waitForCommandStartsWith("AT+CLIR=1", kWaitCommandTimeoutMSec);
            assertTrue(response != null);
            response = mATInterface.waitForCommandStartsWith("ATD18005551212;", kWaitCommandTimeoutMSec);
            assertTrue(response != null);
            response = mATInterface.waitForCommandStartsWith("AT+CLCC", kWaitCommandTimeoutMSec);
            assertTrue(response != null);
        }
        mATInterface.endAllCalls();

        DEBUG.p("testCallSetup Test 6");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}

        synchronized(mATInterface) {
            initateCallNonBlock("0");
            response = mATInterface.waitForCommandStartsWith("ATD0;",kWaitCommandTimeoutMSec);
            assertTrue(response != null);
            response = mATInterface.waitForCommandStartsWith("AT+CLCC",kWaitCommandTimeoutMSec);
            assertTrue(response != null);
        }
        mATInterface.endAllCalls();

        synchronized(mATInterface) {
            initateCallNonBlock("00");
            response = mATInterface.waitForCommandStartsWith("ATD00;",kWaitCommandTimeoutMSec);
            assertTrue(response != null);
            response = mATInterface.waitForCommandStartsWith("AT+CLCC",kWaitCommandTimeoutMSec);
            assertTrue(response != null);
        }
        mATInterface.endAllCalls();


        synchronized(mATInterface) {
            initateCallNonBlock("11");
            response = mATInterface.waitForCommandStartsWith("ATD11;",kWaitCommandTimeoutMSec);
            assertTrue(response != null);
            response = mATInterface.waitForCommandStartsWith("AT+CLCC",kWaitCommandTimeoutMSec);
            assertTrue(response != null);
        }
        mATInterface.endAllCalls();

        synchronized(mATInterface) {
            initateCallNonBlock("1");
            response = mATInterface.waitForCommandStartsWith("ATD1;",kWaitCommandTimeoutMSec);
            assertTrue(response != null);
            response = mATInterface.waitForCommandStartsWith("AT+CLCC",kWaitCommandTimeoutMSec);
            assertTrue(response != null);
        }
        mATInterface.endAllCalls();



        DEBUG.p("testCallSetup Test 7");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
        synchronized(mATInterface) {
            initateCallNonBlock("*#100#");
            // Feature 17 selects which of the two expected AT+CUSD argument forms the modem should
            // see for this same input.
            if (Hardware.getPhoneInterface().doesRadioSupportFeature(17)){
                response = mATInterface.waitForCommandStartsWith("AT+CUSD=1,\"2A2331303023\"", kWaitCommandTimeoutMSec);
            } else {
                response = mATInterface.waitForCommandStartsWith("AT+CUSD=1,\"*#100#\"", kWaitCommandTimeoutMSec);
            }
            assertTrue(response != null);
        }

        DEBUG.p("testCallSetup Test 8");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
        synchronized(mATInterface) {
            // With no call active, the two-digit "22" and the one-digit "7" are expected as USSD
            // requests rather than ATD dials.
            initateCallNonBlock("22");
            if (Hardware.getPhoneInterface().doesRadioSupportFeature(17)){
                response = mATInterface.waitForCommandStartsWith("AT+CUSD=1,\"3232\"",kWaitCommandTimeoutMSec);
            } else {
                response = mATInterface.waitForCommandStartsWith("AT+CUSD=1,\"22\"", kWaitCommandTimeoutMSec);
            }
            assertTrue(response != null);
        }

        synchronized(mATInterface) {
            initateCallNonBlock("7");
            if (Hardware.getPhoneInterface().doesRadioSupportFeature(17)){
                response = mATInterface.waitForCommandStartsWith("AT+CUSD=1,\"37\"", kWaitCommandTimeoutMSec);
            } else {
                response = mATInterface.waitForCommandStartsWith("AT+CUSD=1,\"7\"", kWaitCommandTimeoutMSec);
            }
            assertTrue(response != null);
        }

        {
            // Create 3-way call
            DEBUG.p("testCallSetup Test 9");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {}
            // Three-way setup: one active call plus a newly dialed outgoing call that
            // setMOCallsActive connects, giving the state the hold commands below act on.
            mATInterface.makeOneActiveCall();

            initateCallNonBlock("18005550000");
            // This runs outside the monitor and with no wait for the ATD, so the dial and the
            // activation may race; later waits only check AT+CHLD.
            mATInterface.setMOCallsActive();


            synchronized(mATInterface) {
                // Each in-call digit string must map to AT+CHLD with the same digits, e.g. "21"
                // becomes AT+CHLD=21; the checks are in send order.
                initateCallOrMMINonBlock("2");
                response = mATInterface.waitForCommandStartsWith("AT+CHLD=2", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                initateCallOrMMINonBlock("21");
                response = mATInterface.waitForCommandStartsWith("AT+CHLD=21", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                initateCallOrMMINonBlock("3");
                response = mATInterface.waitForCommandStartsWith("AT+CHLD=3", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                initateCallOrMMINonBlock("12");
                response = mATInterface.waitForCommandStartsWith("AT+CHLD=12",kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                initateCallOrMMINonBlock("1");
                response = mATInterface.waitForCommandStartsWith("AT+CHLD=1", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("AT+CLCC", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }

            // wait a tad for call list to update
            int n;
            // Polls up to four times at 100 ms, about 400 ms in total, for the in-progress count
            // to reach zero before asserting it.
            for(n=0; n<4; n++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}
                if (PhoneController.getInstance().getCountInProgressCalls() == 0) {
                    break;
                }
            }
            assertTrue(PhoneController.getInstance().getCountInProgressCalls() == 0);
        }

        {
            DEBUG.p("testCallSetup Test 10");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {}
            mATInterface.makeOneActiveCall();
            synchronized(mATInterface) {
                // During an active call, "*#21#" must become a call forwarding query (AT+CCFC),
                // and "*#100#" must still go out as USSD.
                initateCallNonBlock("*#21#");
                response = mATInterface.waitForCommandStartsWith("AT+CCFC", kWaitCommandTimeoutMSec);
                assertTrue(response != null);

                initateCallNonBlock("*#100#");
                if (Hardware.getPhoneInterface().doesRadioSupportFeature(17)){
                    response = mATInterface.waitForCommandStartsWith("AT+CUSD=1,\"2A2331303023\"", kWaitCommandTimeoutMSec);
                    assertTrue(response != null);
                } else {
                    response = mATInterface.waitForCommandStartsWith("AT+CUSD=1,\"*#100#\"", kWaitCommandTimeoutMSec);
                    assertTrue(response != null);
                }
            }
            mATInterface.endAllCalls();
        }

        {
            DEBUG.p("testCallSetup Test 11");
            mATInterface.makeOneActiveCall();
            synchronized(mATInterface) {
                    // During an active call, "34" is expected as USSD, not AT+CHLD. No endAllCalls
                    // follows, so the call is still active when the next case starts.
                    initateCallNonBlock("34");
                    if (Hardware.getPhoneInterface().doesRadioSupportFeature(17)){
                        response = mATInterface.waitForCommandStartsWith("AT+CUSD=1,\"3334\"", kWaitCommandTimeoutMSec);
                        assertTrue(response != null);
                    } else {
                        response = mATInterface.waitForCommandStartsWith("AT+CUSD=1,\"34\"", kWaitCommandTimeoutMSec);
                        assertTrue(response != null);
                    }
            }
        }

        DEBUG.p("testCallSetup Test 12");
        synchronized(mATInterface) {
            // "*31#" forces caller ID on for this call, sent as AT+CLIR=2 before the dial of the
            // remaining digits.
            initateCallNonBlock("*31#1234");
            response = mATInterface.waitForCommandStartsWith("AT+CLIR=2", kWaitCommandTimeoutMSec);
            assertTrue(response != null);
            response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
            assertTrue(response != null);
        }
        mATInterface.endAllCalls();

        DEBUG.p("testCallSetup Test 13");
        {
            synchronized(mATInterface) {
                initateCallNonBlock("#31#1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=1", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();
        }

        DEBUG.p("testCallSetup Test 13a");
        {
            sleep(100);
            // With an explicit prefix, the prefix alone decides: "*31#" gives CLIR=2 and "#31#"
            // gives CLIR=1 whether the default is true or false.
            PhoneController.getInstance().setDefaultSendCallerID(true);
            synchronized(mATInterface) {
                initateCallNonBlock("*31#1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=2", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();

            sleep(100);
            synchronized(mATInterface) {
                initateCallNonBlock("#31#1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=1", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();

            sleep(100);
            PhoneController.getInstance().setDefaultSendCallerID(false);
            synchronized(mATInterface) {
                initateCallNonBlock("*31#1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=2", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();

            sleep(100);
            synchronized(mATInterface) {
                initateCallNonBlock("#31#1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=1", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();
            sleep(100);
        }

        DEBUG.p("testCallSetup Test 13b");
        {
            // Without a prefix, the default decides: true gives AT+CLIR=2 and false gives
            // AT+CLIR=1, always sent before ATD.
            PhoneController.getInstance().setDefaultSendCallerID(true);
            synchronized(mATInterface) {
                initateCallNonBlock("1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=2", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();

            sleep(100);
            // A per-call override applies to the next dial only. The next dial expects CLIR=1, and
            // the one after returns to the default's CLIR=2.
            PhoneController.getInstance().setNextCallSendCallerID(false);
            synchronized(mATInterface) {
                initateCallNonBlock("1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=1", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();


            sleep(100);
            synchronized(mATInterface) {
                initateCallNonBlock("1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=2", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();

            sleep(100);
            // An override equal to the default (true) gives CLIR=2, the same as the default alone.
            PhoneController.getInstance().setNextCallSendCallerID(true);
            synchronized(mATInterface) {
                initateCallNonBlock("1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=2", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();

            sleep(100);
            // Default now false, so a plain dial expects AT+CLIR=1.
            PhoneController.getInstance().setDefaultSendCallerID(false);
            synchronized(mATInterface) {
                initateCallNonBlock("1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=1", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();

            sleep(100);
            // An override of true against a default of false gives CLIR=2 for this one dial.
            PhoneController.getInstance().setNextCallSendCallerID(true);
            synchronized(mATInterface) {
                initateCallNonBlock("1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=2", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();

            sleep(100);
            // With the override used up, the false default applies again and CLIR=1 is expected.
            synchronized(mATInterface) {
                initateCallNonBlock("1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=1", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();

            sleep(100);
            // An override of false matches the false default; CLIR=1 is expected.
            PhoneController.getInstance().setNextCallSendCallerID(false);
            synchronized(mATInterface) {
                initateCallNonBlock("1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=1", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();
            sleep(100);
            // Restores the default to true, the value set when this block began.
            PhoneController.getInstance().setDefaultSendCallerID(true);
        }


        DEBUG.p("testCallSetup Test 14");
        if (true) {
            mATInterface.makeOneActiveCall();
            synchronized(mATInterface) {
                initateCallNonBlock("1234");
                // Dialing while a call is active must first send AT+CHLD=2, which puts that call
                // on hold, and only then the ATD.
                response = mATInterface.waitForCommandStartsWith("AT+CHLD=2", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();
        }

        DEBUG.p("testCallSetup Test 15");
        if (true) {
            mATInterface.makeOneActiveCall();
            synchronized(mATInterface) {
                // With a prefix and an active call, the order must be CLIR, then AT+CHLD=2, then
                // ATD.
                initateCallNonBlock("*31#1234");
                response = mATInterface.waitForCommandStartsWith("AT+CLIR=2", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("AT+CHLD=2", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
                response = mATInterface.waitForCommandStartsWith("ATD1234;", kWaitCommandTimeoutMSec);
                assertTrue(response != null);
            }
            mATInterface.endAllCalls();
        }
    }

    /**
     * Checks how the driver handles a response that holds "NO CARRIER" using a canned AT+BOGUS
     * reply. Both the blocking and the async dial-command paths are covered. The test asserts that
     * radio feature 1 is supported before doing anything else.
     */
    public final void testNoCarrierAmbiguity()
    {
        // The cases below rely on this feature; without it the test fails here instead of on a
        // confusing later assertion.
        assertTrue(Hardware.getPhoneInterface().doesRadioSupportFeature(1));

        DEBUG.p("testNoCarrierAmbiguity : test 1");
        // A "NO CARRIER" line followed by a +CME ERROR line; the error must surface as the
        // ModemErrorResult response, not the earlier "NO CARRIER".
        mATInterface.pushResponseForCommand("AT+BOGUS",
            "NO CARRIER\r" +
            "+CME ERROR: BOGUS\r"
        );
        try {
            mAT.sendATCommand("+BOGUS");
            // Reached only if sendATCommand returned normally, which this case treats as wrong.
            fail("expected ModemErrorResponse");
        } catch (ModemErrorResult e) {
            assertTrue(e.response.equals("+CME ERROR: BOGUS"));
        } catch (ATDriverError e) {
            fail("expected ModemErrorResponse");
        }
        mATInterface.popResponseForCommand("AT+BOGUS");

        DEBUG.p("testNoCarrierAmbiguity : test 2");
        mATInterface.pushResponseForCommand("AT+BOGUS",
                "NO CARRIER\r"
        );
        try {
            // The second argument changes handling of a lone "NO CARRIER". A normal return passes,
            // and so does a ModemErrorResult whose response is "NO CARRIER"; any other
            // ATDriverError fails.
            mAT.sendATCommand("+BOGUS", true);
        } catch (ModemErrorResult e) {
            assertTrue(e.response.equals("NO CARRIER"));
        } catch (ATDriverError e) {
            fail("expected success");
        }

        DEBUG.p("testNoCarrierAmbiguity : test 3");
        // Reuses the still-pushed lone "NO CARRIER" reply. The async dial variant reports through
        // an event of type 3030, whose argument is an ATDriverAsyncResult.
        mAT.sendATCommandDialCommandAsync("+BOGUS", new Event(mTestListener, 3030));
        Event e = mTestListener.getNextEvent();
        // The error inside the async result is cast to ModemErrorResult, so any other error type
        // throws ClassCastException and fails the test.
        assertTrue(((ModemErrorResult)((ATDriverAsyncResult)e.argument).mError).response.equals("NO CARRIER"));
        mATInterface.popResponseForCommand("AT+BOGUS");
    }

    /**
     * Answers the ringing call through the incoming call alert, then returns once the modem has
     * seen ATA and the call list has settled.
     */
    private final void answerIncomingCall()
    {
        DEBUG.p("+answerIncomingCall");
        int n;
        // Waits up to ten times 100 ms, about one second, for the alert to appear; after that it
        // carries on either way.
        for(n=0; n<10; n++) {
            if (IncomingCallAlert.sAlert != null) {
                break;
            }
            sleep(100);
        }
        synchronized(mATInterface) {
            DEBUG.p("=answerIncomingCall: answering");
            // Event type 1 sent to the alert is the answer action; the ATA wait that follows
            // depends on it.
            Event e = new Event(IncomingCallAlert.sAlert, 1);
            e.sendToTarget();

            // now wait for simulated response
            mATInterface.waitForCommandStartsWith("ATA", kWaitCommandTimeoutMSec);

            // then wait until no blank CLCC responses are pending
            while(mATInterface.mBlankCLCCCount > 0) {
                // While the simulated modem still has blank AT+CLCC replies to give, each poll is
                // consumed. One more poll after that gives the call list a real reply.
                mATInterface.waitForCommandStartsWith("AT+CLCC", kWaitCommandTimeoutMSec);
            }
            // then wait for one more CLCC to cause us to stabilize
            mATInterface.waitForCommandStartsWith("AT+CLCC", kWaitCommandTimeoutMSec);
        }
    }

    /**
     * Covers three ways an answer can go: a normal answer, the call dropping as ATA is sent, and
     * ATA answered with "NO CARRIER". The two fail cases must leave the phone neither off hook nor
     * ringing.
     */
    public final void testAnswerCases()
    {
        mATInterface.endAllCalls();
        DEBUG.p("Test 1: Normal answer case");
        mATInterface.makeOneRingingCall();
        mATInterface.mShouldBlankCLCCAfterATA = false;
        answerIncomingCall();
        mATInterface.endAllCalls();

        DEBUG.p("Test 2: Answer race condition");
        mATInterface.makeOneRingingCall();
        mATInterface.mShouldBlankCLCCAfterATA = false;
        // Makes the simulated ATA fail as if the caller had hung up, the race this case checks.
        mATInterface.mATAFailsCallDropped = true;
        answerIncomingCall();
        // wait a max of 5 seconds for call to go away
        int n;
        // Polls up to ten times 500 ms, about five seconds, for the phone to leave the off-hook or
        // ringing state.
        for(n=0; n<10; n++) {
            if (!Hardware.getPhoneInterface().isOffHookOrRinging()) {
                break;
            }
            sleep(500);
        }
        assertFalse(Hardware.getPhoneInterface().isOffHookOrRinging());
        // Sets both flags to the values shown here before the next case so the earlier answer
        // flags do not carry over.
        mATInterface.mShouldBlankCLCCAfterATA = true;
        mATInterface.mATAFailsCallDropped = false;

        DEBUG.p("Test 3: ATA/NO CARRIER");
        mATInterface.makeOneRingingCall();
        // ATA is answered with "NO CARRIER" through a canned reply, popped at the end of this
        // case.
        mATInterface.pushResponseForCommand("ATA",
                "NO CARRIER\r"
        );
        answerIncomingCall();
        mATInterface.endAllCalls();
        // wait a max of 5 seconds for call to go away
        for(n=0; n<10; n++) {
            if (!Hardware.getPhoneInterface().isOffHookOrRinging()) {
                break;
            }
            sleep(500);
        }
        assertFalse(Hardware.getPhoneInterface().isOffHookOrRinging());
        mATInterface.mShouldBlankCLCCAfterATA = true;
        mATInterface.mATAFailsCallDropped = false;
        mATInterface.popResponseForCommand("ATA");
    }

    /**
     * Switches the simulated radio to AT command set 1 when it reports another set. It pushes a
     * version reply, resets the modem, and waits for the AT channel to close and come back, so the
     * command set is read again.
     */
    private final void setRadioVersionEnforaIfNecessary()
    {
        int radioVersion = Hardware.getPhoneInterface().getATCommandSet();
        // Already on command set 1: nothing to change, and no reset is done.
        if (radioVersion != 1) {
            DEBUG.p("Switching radio versions to enfora");
            // This version reply is not popped here, so it stays in effect after the method
            // returns.
            mATInterface.pushResponseForCommand("AT+CGMR",
                "(5.031.99)\r" +
                "OK\r"
            );
            mATInterface.endAllCalls();

            // Registration comes before the reset so the channel-close notification, event type
            // 50, can reach mTestListener.
            Hardware.getPhoneInterface().registerForSysAT_OnChannelClose(mTestListener, 50);
            mATInterface.simulateModemReset();
            Event e;
            do {
                e = mTestListener.getNextEvent();
            } while(e.type != 50);
            // Waits for the channel-available event, type 51, which follows the close; events of
            // other types are dropped.
            Hardware.getPhoneInterface().registerForSysAT_OnChannelAvailable(mTestListener, 51);
            do {
                e = mTestListener.getNextEvent();
            } while(e.type != 51);

            // Both registrations are removed so later tests do not get these notifications on the
            // shared listener.
            Hardware.getPhoneInterface().unregisterForSysAT_OnChannelAvailable(mTestListener);
            Hardware.getPhoneInterface().unregisterForSysAT_OnChannelClose(mTestListener);

            // After the reset the new version reply must have taken effect.
            assertTrue(Hardware.getPhoneInterface().getATCommandSet() == 1);
        }
    }

    /**
     * Checks how call failures map to reply errors on command set 1. The ATD result and the
     * AT+CEER cause are both canned, and each case expects a specific error string.
     */
    public final void testEnforaSpecific()
    {
        // these tests only apply to enfora radio versions, so switch the
        // simulated radio to enfora if it isn't already.

        setRadioVersionEnforaIfNecessary();

        mATInterface.pushResponseForCommand("AT+CEER",
            "+CEER: user busy\r" +
            "OK\r"
        );
        DEBUG.p("Test 1");
        // The dial itself ends with "NO CARRIER", and the CEER cause "user busy" must turn this
        // into error "busy".
        mATInterface.mNextATDResult = "NO CARRIER\r";
        IPCMessage msg = new IPCMessage();
        msg.addItem("action", "dial");
        msg.addItem("number", "18005551212");
        synchronized(mATInterface) {
            Registrar.sendMessage("telephone", msg, new Event(mTestListener, 60));
            assertTrue(mATInterface.waitForCommandStartsWith("ATD18005551212;", kWaitCommandTimeoutMSec) != null);
        }
        mATInterface.setMOCallsActive();
        Event e;
        do {
            e = mTestListener.getNextEvent();
        } while (e.type != 60);
        assertTrue(msg.findString("error").equals("busy"));
        mATInterface.endAllCalls();
        mATInterface.popResponseForCommand("AT+CEER");

        DEBUG.p("Test 2");
        // Cause text in the numeric-prefixed form; with an ATD result of "BUSY" the expected error
        // is again "busy".
        mATInterface.pushResponseForCommand("AT+CEER",
            "+CEER:  0,0,5,17,user busy\r" +
            "OK\r"
        );
        mATInterface.mNextATDResult = "BUSY\r";
        msg = new IPCMessage();
        msg.addItem("action", "dial");
        msg.addItem("number", "18005551212");
        synchronized(mATInterface) {
            Registrar.sendMessage("telephone", msg, new Event(mTestListener, 60));
            assertTrue(mATInterface.waitForCommandStartsWith("ATD18005551212;", kWaitCommandTimeoutMSec) != null);
        }
        mATInterface.setMOCallsActive();
        // Reads one event without filtering on type 60, so it relies on no other event being
        // queued ahead of the reply.
        e = mTestListener.getNextEvent();
        assertTrue(msg.findString("error").equals("busy"));
        mATInterface.endAllCalls();
        mATInterface.popResponseForCommand("AT+CEER");


        // "no channel available" with an ATD result of "ERROR" is expected to map to
        // "network-unavailable".
        mATInterface.pushResponseForCommand("AT+CEER",
            "+CEER:  0,0,5,34,no channel available\r" +
            "OK\r"
        );
        mATInterface.mNextATDResult = "ERROR\r";
        msg = new IPCMessage();
        msg.addItem("action", "dial");
        msg.addItem("number", "18005551212");
        synchronized(mATInterface) {
            Registrar.sendMessage("telephone", msg, new Event(mTestListener, 60));
            assertTrue(mATInterface.waitForCommandStartsWith("ATD18005551212;", kWaitCommandTimeoutMSec) != null);
        }
        mATInterface.setMOCallsActive();
        e = mTestListener.getNextEvent();
        assertTrue(msg.findString("error").equals("network-unavailable"));
        mATInterface.endAllCalls();
        mATInterface.popResponseForCommand("AT+CEER");
    }

    /**
     * Takes mAT from the running modem driver, the shared simulated interface, and a named
     * listener. Any failure, including the cast when the driver is not a PhoneModemDriver, prints
     * a hint and stack trace and then throws NullPointerException so construction fails.
     */
    public TEST_Telephone()
    {
        try {
            // The cast requires the installed modem driver to be a PhoneModemDriver; otherwise a
            // ClassCastException lands in the catch below.
            mAT = ((PhoneModemDriver)ModemDriver.getInstance()).mAT;

            mATInterface = TEST_ATInterface.sMe;

            mTestListener = TEST_Listener.newListener("TEST_Telephone");


        } catch (Exception e) {
            DEBUG.p("TEST_Telephone can only be run in simulator with com.danger.ATInterface.useTestInterface = 1");
            e.printStackTrace();
            // Rethrown as an unchecked exception because the constructor declares no checked
            // exceptions; the test object cannot be used without these references.
            throw new NullPointerException();
        }
    }
}
