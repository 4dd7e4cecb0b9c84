package apps;

import apps.contacts.TEST_ContactSIMSlurper;
import apps.sms.TEST_DecodePDU;
import apps.sms.TEST_EncodePDU;
import apps.telephone.TEST_MMIInfo;
import apps.telephone.TEST_PhoneModemDriver;
import apps.telephone.TEST_Telephone;

import danger.system.phone.TEST_ATInterface;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The first commit's own JUnit tests that run unattended (TEST_Interactive needs a person and
 * TEST_RandomCall never ends). The phone tests drive the running simulator through the scripted
 * modem, so loading this class boots it (SimHarness, with the scripted modem) and waits for the
 * modem before suite() makes the tests (their constructors already need it). The simulator's window
 * needs a display: run it under xvfb-run where there is none.
 */
public class FirstCommitTestsSuite
{
	public static Test suite()
	{
		TestSuite s = new TestSuite();
		s.addTestSuite(TEST_MMIInfo.class);
		s.addTestSuite(TEST_EncodePDU.class);
		s.addTestSuite(TEST_DecodePDU.class);
		s.addTestSuite(TEST_PhoneModemDriver.class);
		s.addTestSuite(TEST_ContactSIMSlurper.class);
		s.addTestSuite(TEST_Telephone.class);
		return s;
	}

	private static final int kModemTimeoutMSec = 60000;

	/**
	 * A static initializer runs when the class loads, before suite() builds the tests, so their
	 * constructors already see a booted simulator and a ready modem.
	 */
	static
	{
		SimHarness.boot();
		long end = System.currentTimeMillis() + kModemTimeoutMSec;
		// After 60 s the wait just ends, without failing; the tests then fail on their own.
		while (System.currentTimeMillis() < end && !modemReady())
		{
			try { Thread.sleep(100); } catch (InterruptedException e) {}
		}
	}

	private static boolean modemReady()
	{
		try
		{
			// The scripted interface's sMe and a free AT channel are both required.
			return TEST_ATInterface.sMe != null
				&& danger.system.Hardware.getPhoneInterface().getSysATDriver().isChannelAvailable();
		}
		catch (RuntimeException e)
		{
			// A RuntimeException while the phone is still starting up counts as not ready, and the
			// loop polls again.
			return false;
		}
	}
}
