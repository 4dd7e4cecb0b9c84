package danger.system.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.io.ATInterface;
import danger.io.SimModemInterfaceFactory;
import danger.parsing.SMSPDUEncoder;
import danger.parsing.SMSPDUParser;
import danger.system.Hardware;
import danger.system.SimHardwareImpl;

import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SystemPhone and its AT driver against the scripted modem: the result rules, unsolicited lines,
 * SIM phone book reads and an SMS send.
 */
public class SystemPhoneTest
{
	static SystemPhone sPhone;
	static ATDriver sAT;
	static TEST_ATInterface sModem;

	/** Keeps the events it gets. */
	static class Recorder extends Listener
	{
		final Vector mEvents = new Vector();

		Recorder(Dispatcher d)
		{
			super(d);
		}

		public synchronized boolean receiveEvent(Event e)
		{
			mEvents.addElement(new Event(e));
			notifyAll();
			return true;
		}

		synchronized Event await(int type) throws InterruptedException
		{
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end)
			{
				for (int i = 0; i < mEvents.size(); i++)
				{
					if (((Event) mEvents.elementAt(i)).type == type)
						return (Event) mEvents.remove(i);
				}
				wait(100);
			}
			return null;
		}
	}

	@BeforeClass
	public static void startModem() throws Exception
	{
		// Both are set before the hardware is installed, since that is where the phone and its AT
		// channel are made.
		System.setProperty("com.danger.ATInterface.useTestInterface", "1");
		ATInterface.setATInterfaceImplFactory(new SimModemInterfaceFactory());
		// the phone the simulator's hardware makes, which the scripted modem waits on
		Hardware.installImpl(new SimHardwareImpl());
		sPhone = (SystemPhone) Hardware.getPhoneInterface();
		sAT = sPhone.getSysATDriver();
		sModem = TEST_ATInterface.sMe;
		// Waits up to 5 s (100 × 50 ms) for the channel.
		for (int i = 0; i < 100 && !sAT.isChannelAvailable(); i++)
			Thread.sleep(50);
		assertTrue(sAT.isChannelAvailable());
	}

	static Recorder newRecorder()
	{
		Dispatcher d = new Dispatcher();
		Recorder r = new Recorder(d);
		// The recorder's events are delivered on this thread. It is a daemon so it does not keep
		// the JVM alive.
		Thread t = new Thread(d, "test-dispatcher");
		t.setDaemon(true);
		t.start();
		return r;
	}

	@Test
	public void initReadsTheModem()
	{
		assertEquals(1, sPhone.getATCommandSet());
		assertEquals(1, sPhone.getSIMStatus());
		assertEquals("Test Network", sPhone.getOperatorAlpha());
		assertTrue(sPhone.isRegisteredToNetwork());
	}

	@Test
	public void noCarrierEndsOnlyDialCommands() throws Exception
	{
		Recorder r = newRecorder();
		sPhone.registerForUnsolicited("NO CARRIER", r, 7);
		// For a command that is not a dial, NO CARRIER is not a final result. It goes to the
		// unsolicited listeners as event 7, and the CME error that follows ends the command.
		sModem.pushResponseForCommand("AT+BOGUS", "NO CARRIER\r+CME ERROR: BOGUS\r");
		try
		{
			sAT.sendATCommand("+BOGUS");
			fail("expected a modem error");
		}
		catch (ModemErrorResult e)
		{
			assertEquals("+CME ERROR: BOGUS", e.response);
		}
		Event e = r.await(7);
		assertEquals("NO CARRIER", e.argument);
		// Pops the scripted response so other tests see the modem's usual answer.
		sModem.popResponseForCommand("AT+BOGUS");

		sModem.pushResponseForCommand("AT+BOGUS", "NO CARRIER\r");
		try
		{
			// With the flag set, NO CARRIER alone ends the command as an error. The async dial
			// below does the same.
			sAT.sendATCommand("+BOGUS", true);
			fail("expected a modem error");
		}
		catch (ModemErrorResult er)
		{
			assertEquals("NO CARRIER", er.response);
		}
		sAT.sendATCommandDialCommandAsync("+BOGUS", new Event(r, 8));
		e = r.await(8);
		assertEquals("NO CARRIER", ((ModemErrorResult) ((ATDriverAsyncResult) e.argument).mError).response);
		sModem.popResponseForCommand("AT+BOGUS");
		sPhone.unregisterForUnsolicited(r);
	}

	@Test
	public void responseLinesSplitByFormat()
	{
		// The format has one letter per field. Only four fields are present, so four values come
		// back, and the quotes are removed.
		List v = ATDriver.parseResponseLine("iisii", "+CCFC: 1,2,\"+4915550100000\",145");
		assertEquals(4, v.size());
		assertEquals("+4915550100000", v.get(2));
		// Text where the format wants numbers gives an empty list, not null.
		v = ATDriver.parseResponseLine("iiiis", "+CEER: unspecified release");
		assertEquals(0, v.size());
		v = ATDriver.parseResponseLine("s", "+CEER: unspecified release");
		assertEquals("unspecified release", v.get(0));
		// An 'h' field is a hex string and is decoded, here to "*#100#".
		v = ATDriver.parseResponseLine("ih", "+CUSD: 0,\"2A2331303023\",15");
		assertEquals("*#100#", v.get(1));
		assertNull(ATDriver.parseResponseLine("i", null));
	}

	@Test
	public void phoneBookSkipsEmptyRecords()
	{
		// Command 192 is GET RESPONSE and 178 is READ RECORD on file 28474 (6F3A, the SIM's ADN
		// phone book). The 0x78 = 120 byte file has 30-byte records, so records 1 to 4 are read.
		sModem.pushResponseForCommand("AT+CRSM=192,28474,0,0,15",
			"+CRSM: 144,0,\"000000786F3A040111F0220502011E\"\rOK\r");
		sModem.pushResponseForCommand("AT+CRSM=178,28474,1,4,30",
			"+CRSM: 144,0,\"466F6FFFFFFFFFFFFFFFFFFFFFFFFFFF03812143FFFFFFFFFFFFFFFFFFFF\"\rOK\r");
		sModem.pushResponseForCommand("AT+CRSM=178,28474,2,4,30",
			"+CRSM: 144,0,\"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF\"\rOK\r");
		sModem.pushResponseForCommand("AT+CRSM=178,28474,3,4,30",
			"+CRSM: 144,0,\"5E6D6C417574FFFFFFFFFFFFFFFFFFFF07914421436587F9FFFFFFFFFFFF\"\rOK\r");
		sModem.pushResponseForCommand("AT+CRSM=178,28474,4,4,30",
			"+CRSM: 144,0,\"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF\"\rOK\r");
		// Records that are all FF are empty and left out, so four records give two entries.
		Vector book = sPhone.getPhoneBookData();
		assertEquals(2, book.size());
		assertEquals("Foo", ((String[]) book.elementAt(0))[0]);
		assertEquals("1234", ((String[]) book.elementAt(0))[1]);
		assertEquals("\u00dcmlAut", ((String[]) book.elementAt(1))[0]);
		assertEquals("+44123456789", ((String[]) book.elementAt(1))[1]);

		// An ERROR on the header read makes the whole read return null.
		sModem.pushResponseForCommand("AT+CRSM=192,28474,0,0,15", "ERROR\r");
		assertNull(sPhone.getPhoneBookData());
		// Pops both header responses pushed for this command.
		sModem.popResponseForCommand("AT+CRSM=192,28474,0,0,15");
		sModem.popResponseForCommand("AT+CRSM=192,28474,0,0,15");
	}

	@Test
	public void smsGoesOutAfterThePrompt() throws Exception
	{
		SMSPDUEncoder encoder = new SMSPDUEncoder();
		encoder.setDestinationAddress("15555550123");
		encoder.setUserData(0, "Hello");
		encoder.encode(null);
		String pdu = (String) encoder.getEncodedMessageParts().get(0);
		// The SMSC part is not counted. Its first octet gives its length, so with no SMSC ("00")
		// the length is hex chars / 2 - 1.
		int length = (pdu.length() - (Integer.parseInt(pdu.substring(0, 2)) * 2 + 2)) / 2;
		String answer = sAT.sendSMSATCommandGetResponse("+CMGS=" + length, "+CMGS", pdu);
		assertTrue(answer.startsWith("+CMGS: "));
		Vector sent = sModem.getSentPDUs();
		assertEquals(pdu, sent.lastElement());
		SMSPDUParser parser = new SMSPDUParser((String) sent.lastElement());
		parser.parse();
		assertEquals("Hello", parser.getUserData());
	}

	@Test(timeout = 10000)
	public void commandAfterDisconnectFails() throws Exception
	{
		ATDriver at = new ATDriver(5, "test") { { init(); } };
		at.disconnectFromChannel();
		// Gives the disconnect time to take effect before the command is tried.
		Thread.sleep(200);
		try
		{
			at.sendATCommand("");
			fail("expected the channel closed");
		}
		catch (ATDriverError e)
		{
			assertEquals(ATDriverError.kChannelClosed, e.mCode);
		}
		// the scripted modem has one connection: the system channel opens it again
		for (int i = 0; i < 100 && !sAT.isChannelAvailable(); i++)
			Thread.sleep(50);
	}

	@Test
	public void dialledCallBecomesActive() throws Exception
	{
		Recorder r = newRecorder();
		String command;
		// sModem's lock is held from before the send, so the ATD line cannot arrive and notify
		// before waitForCommandStartsWith waits.
		synchronized (sModem)
		{
			sAT.sendATCommandDialCommandAsync("D18005551212;", new Event(r, 9));
			command = sModem.waitForCommandStartsWith("ATD", 2000);
		}
		assertEquals("ATD18005551212;", command);
		assertNull(((ATDriverAsyncResult) r.await(9).argument).mError);
		// This makes the dialled call active, so +CLCC lists it.
		sModem.setMOCallsActive();
		String[] calls = sAT.sendATCommandGetMultilineResponse("+CLCC", "+CLCC:");
		assertEquals(1, calls.length);
		assertEquals("+CLCC: 1,0,0,0,0,\"18005551212\",129", calls[0]);
		// Leaves no calls for the other tests.
		sModem.endAllCalls();
		assertEquals(0, sAT.sendATCommandGetMultilineResponse("+CLCC", "+CLCC:").length);
	}
}
