package apps.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import danger.bluetooth.Bluetooth;
import danger.system.Preferences;
import danger.ui.AlertWindow;

import org.junit.BeforeClass;
import org.junit.Test;

/** The launcher's Bluetooth items, answered by the stand-in for the radio. */
public class BluetoothJobTest
{
	@BeforeClass
	public static void boot()
	{
		SimHarness.boot();
		SimHarness.bringToFront("apps.launcher");
	}

	@Test
	public void turningBluetoothOffEndsItsDialogAndTheMenuShowsIt() throws Exception
	{
		assertTrue(Bluetooth.isOn());
		SimHarness.pick("Bluetooth", "Turn Bluetooth Off");
		assertTrue(SimHarness.frontWindow() instanceof ProgressDialog);
		// Waits at most 50 × 100 ms = 5 s for the dialog to close; if it is still up after that,
		// the next assertion fails.
		for (int i = 0; i < 50 && SimHarness.frontWindow() instanceof ProgressDialog; i++)
			Thread.sleep(100);
		assertTrue(SimHarness.frontWindow() instanceof LauncherWindow);
		// The default is true, so this passes only when false has actually been stored under
		// BT_ON, not when the key is absent.
		assertEquals(false, Preferences.getBooleanValue("BT_ON", true));
		// Bluetooth is turned back on so a later run again finds it on, as the first assertion
		// requires.
		SimHarness.pick("Bluetooth", "Turn Bluetooth On");
		for (int i = 0; i < 50 && SimHarness.frontWindow() instanceof ProgressDialog; i++)
			Thread.sleep(100);
		assertTrue(Bluetooth.isOn());
	}

	@Test
	public void pairingSaysNoDeviceIsInRange()
	{
		SimHarness.pick("Bluetooth", "Pairing");
		for (int i = 0; i < 50 && !(SimHarness.frontWindow() instanceof AlertWindow); i++)
			SimHarness.waitIdle();
		assertEquals("Bluetooth", SimHarness.text(SimHarness.frontWindow()));
		SimHarness.key(SimHarness.kKeyBack);
	}
}
