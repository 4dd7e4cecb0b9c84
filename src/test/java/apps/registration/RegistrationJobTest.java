package apps.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import danger.internal.DangerLicenseWindow;
import danger.system.Settings;
import danger.ui.BaseMenuWindow;
import danger.ui.MenuItem;
import danger.ui.TextField;

import java.io.File;
import java.nio.file.Files;

import netservice.NetService;

import org.junit.BeforeClass;
import org.junit.Test;

/** Registration as a new user runs it, against the network service replacement. */
public class RegistrationJobTest
{
	/**
	 * Boots the simulator once for the whole class, so every test here shares its state and
	 * windows.
	 */
	@BeforeClass
	public static void boot()
	{
		SimHarness.boot();
	}

	/**
	 * Null while the front screen window is not a RegistrationWindow; waitFor treats that as "not
	 * there yet".
	 */
	static RegistrationPanel panel()
	{
		Object w = RegistrationApp.sInstance.getFrontScreenWindow();
		return (w instanceof RegistrationWindow) ? ((RegistrationWindow) w).GetCurrentPanel() : null;
	}

	/**
	 * Gives up after 100 rounds of a 100 ms sleep plus an idle wait, so at least 10 s, and then
	 * fails naming the panel it found.
	 */
	static void waitFor(Class panelClass)
	{
		for (int i = 0; i < 100 && !panelClass.isInstance(panel()); i++) {
			try { Thread.sleep(100); } catch (InterruptedException e) {}
			SimHarness.waitIdle();
		}
		assertTrue("panel " + panelClass.getName() + ", not " + panel(), panelClass.isInstance(panel()));
	}

	/** Types the text in the focused field, then moves down and presses (the panel's Next). */
	static void fill(String... fields)
	{
		// The Down key follows every field, the last one too, so the final wheel press lands on
		// the control below the last field.
		for (int i = 0; i < fields.length; i++) {
			SimHarness.type(fields[i]);
			SimHarness.key(SimHarness.kKeyDown);
		}
		SimHarness.key(SimHarness.kKeyWheelPress);
	}

	@Test
	public void newAccountWithATakenNameTakesASuggestion() throws Exception
	{
		// A fresh directory per run, so the account check at the end sees only what this run
		// stored.
		File data = Files.createTempDirectory("registration").toFile();
		NetService service = new NetService(data, 0, 0);
		service.start();
		// These three settings are changed by the run, so their values are kept here and put back
		// in the finally block.
		String[] keys = { "dispatcher", "USERNAME", "PASSWORD" };
		String[] saved = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			saved[i] = Settings.getStringValue(keys[i]);
		try {
			// The port is read from the service after start(), not fixed here.
			Settings.setStringValue("dispatcher", "127.0.0.1:" + service.getServicePort());
			// "amyt" is taken before the app asks for it, so the service must answer with a
			// suggestion.
			netservice.MailPeer.createAccount(service, "amyt", "other");	// the name is taken

			SimHarness.bringToFront("apps.registration");
			waitFor(WelcomePanel.class);
			SimHarness.key(SimHarness.kKeyWheelPress);		// New User
			waitFor(FirstLastNamePanel.class);
			fill("Amy", "Tester");
			waitFor(UsernamePanel.class);
			fill("amyt");
			waitFor(PasswordPanel.class);
			fill("secret1", "secret1");
			waitFor(SecretQuestionPanel.class);
			SimHarness.key(SimHarness.kKeyDown);
			fill("Smith");
			waitFor(TimezonePanel.class);
			SimHarness.key(SimHarness.kKeyDown);
			SimHarness.key(SimHarness.kKeyWheelPress);
			waitFor(TermsOfServicePanel.class);
			SimHarness.key(SimHarness.kKeyWheelDown);		// View License
			SimHarness.key(SimHarness.kKeyWheelPress);
			assertTrue(RegistrationApp.sInstance.getFrontWindow() instanceof DangerLicenseWindow);
			SimHarness.key(SimHarness.kKeyMenu);
			MenuItem accept = ((BaseMenuWindow) SimHarness.frontWindow()).getSelectedItem();
			assertEquals("Accept", accept.getTitle());
			SimHarness.key(SimHarness.kKeyWheelPress);
			waitFor(AcceptLicensePanel.class);
			SimHarness.key(SimHarness.kKeyWheelPress);		// I Accept: the account is asked for

			waitFor(SuggestUsernamePanel.class);
			TextField name = (TextField) SimHarness.find(panel(), 3);
			String suggested = name.toString();
			// The suggestion must be non-empty and differ from the taken name.
			assertTrue("a free name is offered: " + suggested, suggested.length() > 0 && !suggested.equals("amyt"));
			SimHarness.key(SimHarness.kKeyDown);
			SimHarness.key(SimHarness.kKeyDown);
			SimHarness.key(SimHarness.kKeyWheelPress);
			waitFor(SuccessPanel.class);
			assertEquals(suggested, Settings.getUserName());
			assertEquals("secret1", Settings.getPassword());
			// The service keeps each account in a directory named by the lower-cased user name.
			assertTrue("the service keeps the account", new File(new File(data, suggested.toLowerCase()), "account").exists());
		} finally {
			for (int i = 0; i < keys.length; i++) {
				// A setting that was absent before is removed, not set to null.
				if (saved[i] != null)
					Settings.setStringValue(keys[i], saved[i]);
				else
					Settings.remove(keys[i]);
			}
		}
		// This runs after the settings are restored; Done leaves the registration app for the
		// launcher.
		SimHarness.key(SimHarness.kKeyWheelPress);		// Done
		assertEquals("apps.launcher", SimHarness.frontApp().getBundle().getName());
	}

	@Test
	public void quickTourTakesTheWheelAndShowsTheJumpScreen()
	{
		SimHarness.bringToFront("apps.registration");
		if (!(panel() instanceof WelcomePanel))		// another test left it further on
			((RegistrationWindow) RegistrationApp.sInstance.getFrontScreenWindow()).setState(2);
		waitFor(WelcomePanel.class);
		SimHarness.pick("Tour");
		SimHarness.key(SimHarness.kKeyWheelPress);		// Restart
		waitFor(QuickTourWheelPressPanel.class);
		SimHarness.key(SimHarness.kKeyWheelPress);
		waitFor(QuickTourScrollWheelPanel.class);
		// Seven Nexts lead from the scroll wheel panel to the jump button panel; a change in the
		// tour's length breaks this count.
		for (int i = 0; i < 7; i++)
			SimHarness.pick("Next");
		waitFor(QuickTourJumpButtonPanel.class);
		SimHarness.key(SimHarness.kKeyJump);
		assertEquals("Jump", SimHarness.text(SimHarness.frontWindow()));
		SimHarness.key(SimHarness.kKeyWheelPress);		// OK
		SimHarness.pick("Skip Tour");
		waitFor(WelcomePanel.class);
	}
}
