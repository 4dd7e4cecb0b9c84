package apps.telephone;

import static org.junit.Assert.assertTrue;

import apps.SimHarness;
import apps.launcher.Launcher;

import danger.system.phone.TEST_ATInterface;

import org.junit.BeforeClass;
import org.junit.Test;

/** A call that rings while another app is in front comes over that app, and the wheel answers it there. */
public class CallOverOtherAppJobTest
{
	@BeforeClass
	public static void boot()
	{
		SimHarness.boot();
	}

	@Test
	public void incomingCallOverTheLauncherIsAnswered()
	{
		SimHarness.bringToFront("apps.launcher");
		TEST_ATInterface.sMe.mShouldBlankCLCCAfterATA = false;
		TEST_ATInterface.sMe.makeOneRingingCall();
		// The alert belongs to Telephone, yet the launcher stays the front app: the call comes up
		// over it.
		for (int i = 0; i < 100 && !(Telephone.sMe.getFrontWindow() instanceof IncomingCallAlert); i++)
			SimHarness.waitIdle();
		assertTrue(SimHarness.frontApp() instanceof Launcher);
		SimHarness.key(SimHarness.kKeyWheelPress);
		for (int i = 0; i < 100 && !(SimHarness.frontWindow() instanceof InCallScreen); i++)
			SimHarness.waitIdle();
		assertTrue(String.valueOf(SimHarness.frontWindow()), SimHarness.frontWindow() instanceof InCallScreen);
		// Ends the call so no later test starts with one in progress.
		TEST_ATInterface.sMe.endAllCalls();
	}
}
