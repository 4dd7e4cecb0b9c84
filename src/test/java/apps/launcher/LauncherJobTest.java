package apps.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.audio.ProfileGallery;
import danger.internal.DangerLicenseWindow;
import danger.internal.ring.RingView;
import danger.io.Service;
import danger.lock.SystemLockManager;
import danger.storage.StorageManager;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.CheckBox;
import danger.ui.DateTimeEditor;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.PopupMenu;
import danger.ui.Slider;
import danger.ui.TextField;
import danger.ui.View;
import danger.ui.Window;
import danger.util.MetaStrings;
import danger.util.ShortcutDictionary;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import netservice.NetService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The launcher's jobs as a user does them, in the running simulator. */
public class LauncherJobTest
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
		for (int i = 0; i < 5 && !(SimHarness.frontWindow() instanceof LauncherWindow); i++) {
			if (SimHarness.frontWindow() instanceof AlertWindow)
				SimHarness.key(SimHarness.kKeyCancel);
			SimHarness.key(SimHarness.kKeyBack);
		}
		SimHarness.key(SimHarness.kKeyJump);
	}

	static void widget(int type, int code)
	{
		danger.ui.EventManager.processEvent(new Event(null, type, code, 0, 0, Hardware.getSystemTime(), null));
		SimHarness.waitIdle();
	}

	@Test
	public void everySettingsScreenOpensAndCloses()
	{
		String[] titles = { "Auto Text", "Battery & Display", "Date & Time", "Jump Shortcuts", "Keyboard",
			"Language", "Network", "Security", "Sounds", "Memory Card", "SIM Card", "System Info",
			"Network Status", "Trackball" };
		StringBuffer failed = new StringBuffer();
		for (int i = 0; i < titles.length; i++) {
			toLauncher();
			SimHarness.pick("Settings", titles[i]);
			Window w = SimHarness.frontWindow();
			if (!(w instanceof ModuleWindow) || !titles[i].equals(SimHarness.text(w)))
				failed.append(titles[i]).append(" -> ").append(w).append('\n');
			SimHarness.key(SimHarness.kKeyBack);
			if (!(SimHarness.frontWindow() instanceof LauncherWindow))
				failed.append(titles[i]).append(" back -> ").append(SimHarness.frontWindow()).append('\n');
		}
		assertEquals("", failed.toString());
	}

	/** About, MENU > License: BACK closes the licence and About's credits show again. */
	@Test
	public void aboutLicenseClosesOnBack()
	{
		SimHarness.pick("Settings", "About " + MetaStrings.get(2));
		Window about = SimHarness.frontWindow();
		SimHarness.pick("License");
		assertTrue(SimHarness.frontWindow() instanceof DangerLicenseWindow);
		SimHarness.key(SimHarness.kKeyBack);
		assertEquals(about, SimHarness.frontWindow());
	}

	/** Security: "Lock after" set to 1 minute, left with MENU > Done, is kept and shown again. */
	@Test
	public void securityDoneKeepsTheLockDelay()
	{
		int before = SystemLockManager.getKeyGuardDelay();
		try {
			SimHarness.pick("Settings", "Security");
			PopupMenu delay = (PopupMenu) SimHarness.find(SimHarness.frontWindow(), 5);
			SimHarness.focus(delay, SimHarness.kKeyDown);
			SimHarness.key(SimHarness.kKeyWheelPress);
			SimHarness.pickInMenu("1 minute");
			SimHarness.pick("Done");
			assertEquals(60 * 1000, SystemLockManager.getKeyGuardDelay());
			toLauncher();
			SimHarness.pick("Settings", "Security");
			delay = (PopupMenu) SimHarness.find(SimHarness.frontWindow(), 5);
			assertEquals("1 minute", delay.getItem(delay.getValue()).getTitle());
		} finally {
			SystemLockManager.setKeyGuardDelay(before);
		}
	}

	@Test
	public void ringOpensTheChosenApp()
	{
		RingView ring = (RingView) SimHarness.find(SimHarness.frontWindow(), RingView.class);
		for (int i = 0; i < 12 && !"Organizer".equals(String.valueOf(ring.getSelectedItem().getPreviewTitle())); i++)
			SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		for (int i = 0; i < 12 && !"Notes".equals(String.valueOf(ring.getSelectedItem().getPreviewTitle())); i++)
			SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals("apps.notes", SimHarness.frontApp().getBundle().getName());
		assertTrue(SimHarness.frontWindow().isVisible());
	}

	@Test
	public void batteryDisplayTurnsAutomaticBacklightOff()
	{
		SimHarness.pick("Settings", "Battery & Display");
		CheckBox auto = (CheckBox) SimHarness.find(SimHarness.frontWindow(), 4);
		SimHarness.focus(auto, SimHarness.kKeyDown);
		boolean before = SysApp.automaticBacklight();
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals(!before, SysApp.automaticBacklight());
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals(before, SysApp.automaticBacklight());
	}

	@Test
	public void keyboardSliderSetsRepeatDelay()
	{
		SimHarness.pick("Settings", "Keyboard");
		Slider delay = (Slider) SimHarness.find(SimHarness.frontWindow(), 1);
		SimHarness.focus(delay, SimHarness.kKeyDown);
		int before = delay.getValue();
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.key(before < 4 ? SimHarness.kKeyRight : SimHarness.kKeyLeft);
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(delay.getValue() != before);
		assertEquals(delay.getValue(), Hardware.getKeyRepeatDelay());
	}

	@Test
	public void dateAndTimeShowsTheClock()
	{
		SimHarness.pick("Settings", "Date & Time");
		DateTimeEditor date = (DateTimeEditor) SimHarness.find(SimHarness.frontWindow(), 2);
		long now = System.currentTimeMillis() / 1000;
		assertTrue("the device clock is the PC's", Math.abs(Hardware.getDate() - now) < 120);
		assertTrue(SimHarness.text(date) == null || SimHarness.text(date).indexOf("1970") < 0);
	}

	@Test
	public void reorderProfilesListsTheProfiles()
	{
		SimHarness.pick("Settings", "Sounds");
		SimHarness.pick("Edit Profiles");
		SimHarness.pick("Move Profile");
		ListView list = (ListView) SimHarness.find(SimHarness.frontWindow(), ProfilesListView.class);
		Font f = Font.findBoldSystemFont();
		assertEquals(ProfileGallery.getSize(), list.itemCount());
		assertTrue("a row for each profile", list.getHeight() >= list.itemCount() * (f.getAscent() + f.getDescent() + 2));
		SimHarness.key(SimHarness.kKeyBack);
	}

	/** Auto Text > Add Rule: Done adds the rule and closes the dialog. */
	@Test
	public void autoTextDoneAddsTheRuleAndCloses()
	{
		SimHarness.pick("Settings", "Auto Text");
		Window rules = SimHarness.frontWindow();
		SimHarness.pick("Add Rule");
		SimHarness.type("zqx");
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type("quick");
		SimHarness.focusButton("Done");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals(rules, SimHarness.frontWindow());
		assertEquals("quick", ShortcutDictionary.getInstance().get("zqx"));
	}

	/** About, then MENU+ALT+8: the game; a trail left to fall crashes at the edge, and a key starts a new game. */
	@Test
	public void snowTrailCrashesAtTheEdgeAndAKeyStartsAgain() throws Exception
	{
		SimHarness.pick("Settings", "About " + MetaStrings.get(2));
		int[] chord = { SimHarness.kKeyMenu, 89, 23 };
		for (int i = 0; i < chord.length; i++)
			widget(-73, chord[i]);
		for (int i = chord.length - 1; i >= 0; i--)
			widget(-74, chord[i]);
		SnowView game = (SnowView) SimHarness.find(SimHarness.frontWindow(), SnowView.class);
		Field state = SnowView.class.getDeclaredField("mState");
		state.setAccessible(true);
		for (int i = 0; i < 100 && state.getInt(game) != 4; i++)	// crashed, knocked out
			Thread.sleep(50);
		assertEquals(4, state.getInt(game));
		SimHarness.type("a");
		assertEquals(2, state.getInt(game));	// playing
		SimHarness.key(SimHarness.kKeyBack);
	}

	/** Settings > Network as it shows: the network's name and how it was chosen. */
	String network()
	{
		toLauncher();
		SimHarness.pick("Settings", "Network");
		Window w = SimHarness.frontWindow();
		return SimHarness.text(SimHarness.find(w, 7)) + ", " + SimHarness.text(SimHarness.find(w, 8));
	}

	@Test
	public void networkChosenByHandStaysChosen()
	{
		assertEquals("Test Network, Chosen Automatically", network());
		SimHarness.focusButton("Choose Network");
		SimHarness.key(SimHarness.kKeyWheelPress);	// the scan, then the networks found
		SimHarness.key(SimHarness.kKeyWheelPress);	// its list: the second, Other Network
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.focusButton("Done");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals("Other Network, Chosen Manually", network());
		SimHarness.focusButton("Automatic");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.key(SimHarness.kKeyWheelPress);	// the alert's OK
		assertEquals("Test Network, Chosen Automatically", network());
	}

	static void typeCode(String code)
	{
		SimHarness.type(code);
		for (int i = 0; i < 10; i++) {	// the code is checked 200 ms after its last digit
			try { Thread.sleep(100); } catch (InterruptedException e) {}
			SimHarness.waitIdle();
		}
	}

	@Test
	public void privacyLockNeedsThePasscodeToUnlock()
	{
		danger.system.Authentication.registrationFinished();	// a registered device may be locked
		SimHarness.pick("Settings", "Security");
		View privacy = SimHarness.find(SimHarness.frontWindow(), 11);
		SimHarness.focus(privacy, SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		Window dial = SimHarness.frontWindow();
		assertTrue(dial instanceof PasscodeWindow);
		Bitmap drawn = new Bitmap(dial.getWidth(), dial.getHeight() + 40);
		dial.paint(drawn.createPen());
		for (int x = 0; x < drawn.getWidth(); x++)	// the rings and the dial lie whole inside the dialog
			assertEquals(0, drawn.getPoint(x, dial.getHeight()) >>> 24);
		typeCode("123");
		typeCode("123");
		assertTrue("the passcode is set", danger.system.Security.isSecurityEnabled());
		SimHarness.key(SimHarness.kKeyWheelPress);	// OK

		toLauncher();
		SimHarness.pick("Lock Keyboard");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals("apps.lock.DefaultPrivacyUnlockWindow", SimHarness.frontWindow().getClass().getName());
		typeCode("123");
		assertTrue(SimHarness.frontWindow() instanceof LauncherWindow);

		SimHarness.pick("Settings", "Security");
		SimHarness.focus(SimHarness.find(SimHarness.frontWindow(), 11), SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		typeCode("123");
		assertTrue("privacy is off again", !danger.system.Security.isSecurityEnabled());
	}

	@Test
	public void flightModeSaysWhatItDoesAndTurnsBack() throws Exception
	{
		String[] turn = { "Turn Flight Mode On", "Turn Flight Mode Off" };
		for (int i = 0; i < turn.length; i++) {
			SimHarness.pick("Flight Mode", turn[i]);
			Window w = SimHarness.frontWindow();
			assertTrue(w instanceof AlertWindow);
			assertEquals("Flight Mode", SimHarness.text(w));
			for (int t = 0; t < 100 && !Launcher.sMe.canToggleAirplaneMode(); t++)
				Thread.sleep(50);
			SimHarness.key(SimHarness.kKeyWheelPress);	// OK
			assertEquals(i == 1, Hardware.isRadioEnabled());
			toLauncher();
		}
	}

	@Test
	public void turnOffAsksFirst()
	{
		SimHarness.pick("Turn Off");
		Window w = SimHarness.frontWindow();
		assertTrue(w instanceof AlertWindow);
		assertEquals("Turn Off", SimHarness.text(w));
		SimHarness.key(SimHarness.kKeyCancel);
		assertTrue(SimHarness.frontWindow() instanceof LauncherWindow);
	}

	@Test
	public void signInItemSignsIn() throws Exception
	{
		File data = Files.createTempDirectory("signin").toFile();
		NetService service = new NetService(data, 0, 0);
		service.start();
		int port = service.getServicePort();
		netservice.MailPeer.createAccount(service, "signer", "pw1");
		service.stop();		// the device cannot reach the service
		String[] keys = { "dispatcher", "USERNAME", "PASSWORD" };
		String[] saved = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			saved[i] = Settings.getStringValue(keys[i]);
		try {
			Settings.setStringValue("dispatcher", "127.0.0.1:" + port);
			Settings.setUserName("signer");
			Settings.setPassword("pw1");
			Service.wakeupFromExpBackoff(true);
			for (int i = 0; i < 100 && Service.getConnectionError() == 0; i++)
				Thread.sleep(50);
			SimHarness.pick("Sign In");		// unreachable: its progress, then the error
			assertTrue(Authentication.loginProgressWindowIsVisible());
			for (int i = 0; i < 60 && Authentication.loginProgressWindowIsVisible(); i++)
				Thread.sleep(50);
			SimHarness.waitIdle();
			assertEquals(AlertWindow.class, SimHarness.frontWindow().getClass());
			SimHarness.key(SimHarness.kKeyWheelPress);
			service = new NetService(data, port, 0);
			service.start();
			SimHarness.key(SimHarness.kKeyMenu);
			assertEquals("Sign In", SimHarness.selectedItem());
			SimHarness.key(SimHarness.kKeyWheelPress);
			for (int i = 0; i < 60 && !Service.isLoggedIn(); i++)
				Thread.sleep(50);
			assertTrue("signed in at once", Service.isLoggedIn());
		} finally {
			service.stop();
			for (int i = 0; i < keys.length; i++) {
				if (saved[i] != null)
					Settings.setStringValue(keys[i], saved[i]);
				else
					Settings.remove(keys[i]);
			}
		}
	}

	static void awtKey(Frame f, int id, int code, char c, int modifiers)
	{
		f.dispatchEvent(new KeyEvent(f, id, System.currentTimeMillis(), modifiers, code, c));
	}

	@Test
	public void capitalsTypedWithShiftLetGoFirstAllCome()
	{
		SimHarness.pick("Settings", "Security");
		TextField message = (TextField) SimHarness.find(SimHarness.frontWindow(), 6);
		SimHarness.focus(message, SimHarness.kKeyDown);
		Frame screen = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i].getClass().getName().equals("danger.ui.AWTScreen"))
				screen = frames[i];
		String typed = "Dentist Dentist";
		for (int i = 0; i < typed.length(); i++) {
			char c = typed.charAt(i);
			char lower = Character.toLowerCase(c);
			int code = KeyEvent.getExtendedKeyCodeForChar(lower);
			if (c != lower) {
				awtKey(screen, KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK);
				awtKey(screen, KeyEvent.KEY_PRESSED, code, c, InputEvent.SHIFT_DOWN_MASK);
				awtKey(screen, KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, 0);
			} else {
				awtKey(screen, KeyEvent.KEY_PRESSED, code, c, 0);
			}
			awtKey(screen, KeyEvent.KEY_RELEASED, code, lower, 0);
		}
		for (int i = 0; i < 20 && !typed.equals(message.toString()); i++)
			SimHarness.waitIdle();
		String got = message.toString();
		message.setText("");
		assertEquals(typed, got);
	}

	/** An empty card in the slot: Memory Card, Format Card, Format; it ends mounted under its new name. */
	@Test
	public void formatCardMountsTheEmptyCard() throws Exception
	{
		File card = new File("removable0");
		File[] old = card.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		card.mkdir();
		SimHarness.pick("Settings", "Memory Card");
		Window w = SimHarness.frontWindow();
		assertEquals("", SimHarness.text(SimHarness.find(w, 4)));
		SimHarness.focusButton("Format Card");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.focusButton("Format");
		SimHarness.key(SimHarness.kKeyWheelPress);
		for (int i = 0; i < 100 && !(SimHarness.frontWindow() instanceof AlertWindow); i++)
			Thread.sleep(50);
		assertTrue("the format's result", SimHarness.frontWindow() instanceof AlertWindow);
		SimHarness.key(SimHarness.kKeyWheelPress);
		String name = StorageManager.findDeviceByName("sd0").getSnappedSize() + " CARD";
		assertEquals(name, StorageManager.getRemovableMounts().getMount(0).getVolumeName());
		assertEquals(name, SimHarness.text(SimHarness.find(w, 4)));
	}

	/** Jump Shortcuts: the menu's Discard Shortcut removes the selected row's shortcut; Restore Defaults stays enabled. */
	@Test
	public void jumpShortcutsMenuDiscardsTheShortcut()
	{
		SimHarness.pick("Settings", "Jump Shortcuts");
		ShortcutListView list = (ShortcutListView) SimHarness.find(SimHarness.frontWindow(), 1);
		Bundle app = ((JumpInfo) list.getSelectedItem().getEvent().argument).app;
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.type("q");
		assertEquals('q', HotKeyManager.hotKeyForApp(app));
		SimHarness.pick("Discard Shortcut");
		assertEquals(0, HotKeyManager.hotKeyForApp(app));
		SimHarness.pick("Restore Defaults");
		assertEquals("Restore Defaults", SimHarness.text(SimHarness.frontWindow()));
		SimHarness.key(SimHarness.kKeyCancel);
	}

	/** Sounds > Restore Defaults puts the switch times back to 10:00 pm and 7:30 am, whatever was saved. */
	@Test
	public void soundRestoreDefaultsResetsTheSwitchTimes()
	{
		Preferences.setIntValue("SWITCHTOTIME", 21 * 3600);
		Preferences.setIntValue("SWITCHBACKTIME", 6 * 3600);
		SimHarness.pick("Settings", "Sounds");
		Window sounds = SimHarness.frontWindow();
		SimHarness.pick("Restore Defaults");
		SimHarness.focusButton("Restore");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals(22 * 3600, ((DateTimeEditor) SimHarness.find(sounds, 22)).getDate().getTime());
		assertEquals(7 * 3600 + 1800, ((DateTimeEditor) SimHarness.find(sounds, 26)).getDate().getTime());
		SimHarness.key(SimHarness.kKeyBack);
	}
}
