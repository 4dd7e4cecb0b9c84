package apps.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import danger.app.Application;
import danger.app.Event;
import danger.lock.KeyGuardWindow;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.QuickAccessWindow;
import danger.system.VolumeControl;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.EventManager;
import danger.ui.Screen;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The keyguard and the system's own jobs (quick access, volume, battery cover), as a user meets them. */
public class SystemJobTest
{
	@BeforeClass
	public static void boot()
	{
		SimHarness.boot();
	}

	@Before
	public void toLauncher()
	{
		SimHarness.bringToFront("apps.launcher");
		// Matched by class name; stops when no window is in front, and after five BACKs at most.
		for (int i = 0; i < 5 && SimHarness.frontWindow() != null
			&& !"apps.launcher.LauncherWindow".equals(SimHarness.frontWindow().getClass().getName()); i++)
			SimHarness.key(SimHarness.kKeyBack);
	}

	static void send(int type, int code, int time)
	{
		EventManager.processEvent(new Event(null, type, code, 0, 0, time, null));
		SimHarness.waitIdle();
	}

	@Test
	public void lockKeyboardThenUnlockWithTheWheel()
	{
		// UMSG is cleared first so no earlier message affects what is drawn.
		Preferences.setStringValue("UMSG", "");
		SimHarness.pick("Lock Keyboard");
		assertTrue(SimHarness.frontWindow() instanceof KeyGuardWindow);
		Bitmap shown = new Bitmap(Screen.getWidth(), Screen.getHeight());
		SimHarness.frontWindow().paint(shown.createPen());
		boolean name = false;
		for (int y = Screen.getHeight() - 16; y < Screen.getHeight(); y++)
			for (int x = 0; x < Screen.getWidth(); x++)
				name |= (shown.getPoint(x, y) & 0xffffff) == 0;
		assertTrue("the network name is drawn in black", name);

		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals("apps.launcher", SimHarness.frontApp().getBundle().getName());
	}

	@Test
	public void holdingTheLeftShoulderListsItemsAndApps()
	{
		Application notes = danger.app.Bundle.findByName("apps.notes").getApplication();
		notes.addQuickAccessItem(null, "A note for later", "item");
		try {
			int t = Hardware.getSystemTime();
			send(-8, -17, t);
			// Two press events 2000 ms apart by their timestamps stand for a held key, so no real
			// time has to pass.
			send(-8, -17, t + 2000);
			assertTrue(SimHarness.frontWindow() instanceof QuickAccessWindow);
			SimHarness.key(SimHarness.kKeyWheelPress);
			assertEquals("the item's app comes to the front", "apps.notes", SimHarness.frontApp().getBundle().getName());
		} finally {
			notes.removeAllQuickAccessItems();
			// The release is sent in finally so the key is not left held for later tests.
			send(-7, -17, Hardware.getSystemTime());
		}
	}

	@Test
	public void volumeButtonsShowAndStepTheVolume()
	{
		VolumeControl.SoundVolumeState state = VolumeControl.SoundVolumeState.getInstance();
		send(-8, -16, Hardware.getSystemTime());
		assertTrue(SimHarness.frontWindow() instanceof VolumeControl.SoundVolumeControlWindow);
		int before = state.activeCallSpeakerVolume;
		send(-8, -16, Hardware.getSystemTime());
		// The first press only shows the control; the second lowers the speaker volume by one but
		// never below 1, so 5 becomes 4 and 1 stays 1.
		assertEquals(Math.max(1, before - 1), state.activeCallSpeakerVolume);
		SimHarness.key(SimHarness.kKeyBack);
	}

	@Test
	public void removingTheBatteryCoverWarns()
	{
		send(-118, 0, Hardware.getSystemTime());
		try {
			assertTrue(SimHarness.frontWindow() instanceof AlertWindow);
			assertEquals("Battery Cover", SimHarness.text(SimHarness.frontWindow()));
		} finally {
			SimHarness.key(SimHarness.kKeyWheelPress);
			// The code 1 event follows even when an assertion fails, so later tests never start
			// after only the code 0 event.
			send(-118, 1, Hardware.getSystemTime());
		}
	}
}
