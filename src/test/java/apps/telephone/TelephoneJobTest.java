package apps.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.system.Hardware;
import danger.system.phone.TEST_ATInterface;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.EventManager;
import danger.ui.ListView;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;
import danger.ui.Window;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The phone's jobs as a user does them, in the running simulator with the scripted modem. */
public class TelephoneJobTest
{
	@BeforeClass
	public static void boot()
	{
		SimHarness.boot();
	}

	@After
	public void endCalls()
	{
		// Runs after every test, so the next one starts with no call. Up to five Back presses then
		// close alerts and menus left in front.
		TEST_ATInterface.sMe.endAllCalls();
		for (int i = 0; i < 5 && (SimHarness.frontWindow() instanceof AlertWindow
			|| SimHarness.frontWindow() instanceof danger.ui.MenuWindow); i++)
			SimHarness.key(SimHarness.kKeyBack);
	}

	/** Runs the keys while watching the modem; returns the first command starting with prefix, or null. */
	static String modemSees(final String prefix, Runnable keys)
	{
		final String[] seen = new String[1];
		Thread t = new Thread()
		{
			public void run()
			{
				// The watcher holds the modem's monitor while it waits, for 8000 ms at most.
				synchronized (TEST_ATInterface.sMe)
				{
					seen[0] = TEST_ATInterface.sMe.waitForCommandStartsWith(prefix, 8000);
				}
			}
		};
		t.start();
		// The keys run only after this pause, so the watcher is already waiting when the command
		// goes out; a command sent before it waits is not seen.
		try { Thread.sleep(100); } catch (InterruptedException e) {}	// the watcher waits first
		keys.run();
		// Returns after the watcher finishes, so a command that never comes costs the full 8 s and
		// gives null.
		try { t.join(); } catch (InterruptedException e) {}
		return seen[0];
	}

	static Window dialScreen()
	{
		SimHarness.bringToFront("apps.telephone");
		for (int i = 0; i < 5 && !(SimHarness.frontWindow() instanceof DialScreen); i++)
			SimHarness.key(SimHarness.kKeyBack);
		// End clears typed digits, so each test starts on an empty dial screen.
		if (!DialController.sMe.isEmpty())
			SimHarness.key(SimHarness.kKeyEnd);	// clears what was typed
		return SimHarness.frontWindow();
	}

	@Test
	public void dialAnsweredCallAndHangUp()
	{
		dialScreen();
		assertNotNull(modemSees("ATD5551234;", new Runnable() { public void run() { SimHarness.type("5551234\n"); } }));
		assertTrue(SimHarness.frontWindow() instanceof InCallScreen);
		// The scripted network answers the outgoing call only now; until then it is not in state
		// 2.
		TEST_ATInterface.sMe.setMOCallsActive();
		SimHarness.waitIdle();
		assertTrue(WindowController.sMe.mPrimaryCall.inCallState(2));
		// End on the only call sends AT+CHLD=11.
		assertNotNull(modemSees("AT+CHLD=11", new Runnable() { public void run() { SimHarness.key(SimHarness.kKeyEnd); } }));
		assertEquals(0, PhoneController.sMe.getCountInProgressCalls());
	}

	/** Polls (5 s at most) until the front window is a cls. */
	static Window waitForWindow(Class cls)
	{
		for (int i = 0; i < 100 && !cls.isInstance(SimHarness.frontWindow()); i++)
			SimHarness.waitIdle();
		assertTrue(String.valueOf(SimHarness.frontWindow()), cls.isInstance(SimHarness.frontWindow()));
		return SimHarness.frontWindow();
	}

	static void activeCall()
	{
		dialScreen();
		TEST_ATInterface.sMe.makeOneActiveCall();
		waitForWindow(InCallScreen.class);
	}

	@Test
	public void answerIncomingCallAndSeeItInTheLog()
	{
		dialScreen();
		TEST_ATInterface.sMe.mShouldBlankCLCCAfterATA = false;
		TEST_ATInterface.sMe.makeOneRingingCall();
		waitForWindow(IncomingCallAlert.class);
		assertNotNull(modemSees("ATA", new Runnable() { public void run() { SimHarness.key(SimHarness.kKeyWheelPress); } }));
		waitForWindow(InCallScreen.class);
		TEST_ATInterface.sMe.endAllCalls();
		Window dial = waitForWindow(DialScreen.class);
		// Moves up (three steps at most) until the Recent button, view 4, has focus.
		for (int i = 0; i < 3 && dial.getFocusedDescendant() != SimHarness.find(dial, 4); i++)
			SimHarness.key(SimHarness.kKeyUp);
		SimHarness.key(SimHarness.kKeyWheelPress);	// "Recent"
		CallLogWindow log = (CallLogWindow) waitForWindow(CallLogWindow.class);
		CallLogViewItem top = (CallLogViewItem) ((CallLogWindow.MyActiveListView) SimHarness.find(log, CallLogWindow.MyActiveListView.class)).getFocusedItem();
		assertEquals("15555550123", top.mInfo.mPhoneNumber);
		assertTrue(top.mDateString, top.mDateString.startsWith("Today"));
		// mInfo is the log entry itself, so the day is put back before Send dials the entry.
		top.mInfo.mCallStart.addDays(-1);	// a call from yesterday says so
		CallLogViewItem yesterday = new CallLogViewItem(top.mInfo);
		// The extra item is kept out of event handling, so only the list's own item receives
		// events.
		yesterday.unregisterForAllEvents();
		assertTrue(yesterday.mDateString, yesterday.mDateString.startsWith("Yesterday"));
		top.mInfo.mCallStart.addDays(1);
		assertNotNull(modemSees("ATD15555550123;", new Runnable() { public void run() { SimHarness.key(SimHarness.kKeySend); } }));
	}

	@Test
	public void typedDigitsInACallGoOutAsTones()
	{
		activeCall();
		assertNotNull(modemSees("AT+VTS=7", new Runnable() { public void run() { SimHarness.type("7"); } }));
	}

	@Test
	public void holdFromTheMenu()
	{
		activeCall();
		assertNotNull(modemSees("AT+CHLD=2", new Runnable() { public void run() { SimHarness.pick("Hold"); } }));
	}

	static String message(AlertWindow a)
	{
		try {
			// mMessage is private, so it is read by reflection. Any failure is thrown again
			// unchecked and fails the test.
			java.lang.reflect.Field f = AlertWindow.class.getDeclaredField("mMessage");
			f.setAccessible(true);
			return (String) f.get(a);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** On the dial screen the keys type their dial pad overlay: G is '#'. */
	@Test
	public void mmiCodesShowTheirAnswers()
	{
		dialScreen();
		// With G as '#', this types *#06#.
		SimHarness.type("*g06g");
		AlertWindow a = (AlertWindow) waitForWindow(AlertWindow.class);
		assertEquals("001010000000001", message(a));
		SimHarness.key(SimHarness.kKeyBack);
		dialScreen();
		SimHarness.type("*g8888g");
		a = (AlertWindow) waitForWindow(AlertWindow.class);
		assertEquals("Hardware version", SimHarness.text(a));
		assertEquals("1.0", message(a));
	}

	/** *21*number# registers forwarding of all calls, and ##21# erases it: the forwarding flag follows both. */
	@Test
	public void mmiRegistersAndErasesForwardingOfAllCalls()
	{
		dialScreen();
		// "*21*5557777g" types *21*5557777#, and "gg21g" below types ##21#.
		assertNotNull(modemSees("AT+CCFC=0,3", new Runnable() { public void run() { SimHarness.type("*21*5557777g\n"); } }));
		waitForWindow(AlertWindow.class);
		assertTrue(Hardware.getPhoneInterface().getForwardUnconditionalFlag());
		SimHarness.key(SimHarness.kKeyBack);
		dialScreen();
		assertNotNull(modemSees("AT+CCFC=0,4", new Runnable() { public void run() { SimHarness.type("gg21g\n"); } }));
		waitForWindow(AlertWindow.class);
		assertTrue(!Hardware.getPhoneInterface().getForwardUnconditionalFlag());
	}

	/** Contacts names the caller: the phone asks it for the number's contact. */
	@Test
	public void incomingCallShowsTheCallersName()
	{
		apps.contacts.ContactsJobTest.newContact("Cal", "Ringer", "5550123");
		dialScreen();
		TEST_ATInterface.sMe.makeOneRingingCall();	// from 1 555 555 0123
		waitForWindow(IncomingCallAlert.class);
		assertEquals("Cal Ringer", ((CallInfo) PhoneController.sMe.getInProgressCalls().elementAt(0)).mEntryName);
	}

	/** "Add ... to Contacts" on the dial screen adds a contact with the number and shows Contacts. */
	@Test
	public void addTypedNumberToContacts()
	{
		dialScreen();
		int before = danger.contacts.ContactsManager.getInstance().getContactsForPhoneBook().size();
		SimHarness.type("5550199");
		SimHarness.key(SimHarness.kKeyMenu);
		danger.ui.BaseMenuWindow m = (danger.ui.BaseMenuWindow) SimHarness.frontWindow();
		for (int i = 0; i < 10 && !m.getSelectedItem().getTitle().endsWith("to Contacts"); i++)
			SimHarness.key(SimHarness.kKeyDown);
		assertEquals("Add 555-0199 to Contacts", m.getSelectedItem().getTitle());
		SimHarness.key(SimHarness.kKeyWheelPress);
		waitForWindow(apps.contacts.ContactBrowser.class);
		assertEquals(before + 1, danger.contacts.ContactsManager.getInstance().getContactsForPhoneBook().size());
	}

	/** The default run's modem (no AT driver); one, made on first use, joined to the controller. */
	static StubModemDriver sStub;

	static StubModemDriver stubModem()
	{
		// Made once and shared by every test that uses it.
		if (sStub == null)
			sStub = new StubModemDriver();
		return sStub;
	}

	/** On the default run a dialled call turns active after the modem's timer, and the controller is told to read the calls again. */
	@Test
	public void stubModemTellsTheControllerADialledCallConnected()
	{
		// Cleared in the finally block, so the stub's controller reference does not outlive this
		// test.
		stubModem().mPhoneController = PhoneController.sMe;	// reads its calls from the scripted modem here
		try {
			assertNotNull(modemSees("AT+CLCC", new Runnable() { public void run() { sStub.dial("5551234", null); } }));
			assertEquals(0, sStub.getActiveCallInfos()[0].state);
		} finally {
			sStub.mPhoneController = null;
			// Hangs up call 0, so no dialled call outlives the test.
			sStub.hangupAsync(0, new Event(0));
		}
	}

	/** The default run's modem answers a USSD request with its AsyncResult, which the controller takes. */
	@Test
	public void stubModemUSSDAnswerIsReadByTheController()
	{
		Event done = new Event(17);	// the controller's kEvent_SendUSSDDone
		stubModem().sendUSSD("*100#", done);
		assertTrue(PhoneController.sMe.receiveEvent(done));
	}

	/** In a call the dial pad draws its keys and sends the key chosen with the wheel as a tone. */
	@Test
	public void dialPadInACallSendsTheChosenKey()
	{
		activeCall();
		SimHarness.pick("Dial Pad");
		DialPad pad = (DialPad) SimHarness.find(SimHarness.frontWindow(), DialPad.class);
		// Paints into a 240 x 160 bitmap before the key is pressed.
		pad.paint(new Bitmap(240, 160).createPen());
		assertNotNull(modemSees("AT+VTS=1", new Runnable() { public void run() { SimHarness.key(SimHarness.kKeyWheelPress); } }));
	}

	/** In a call space shows the dial pad and hides it again; the call stays up. */
	@Test
	public void spaceTogglesTheDialPadInACall()
	{
		activeCall();
		// The first space shows the pad and the second hides it.
		SimHarness.type("  ");
		assertEquals(1, PhoneController.sMe.getCountInProgressCalls());
	}

	/** On the dial screen the Dial Pad button shows the pad, and the key chosen on it is typed. */
	@Test
	public void dialPadOnTheDialScreenTypesTheChosenKey()
	{
		dialScreen();
		SimHarness.focusButton("Dial Pad");
		SimHarness.key(SimHarness.kKeyWheelPress);
		// The first press opens the pad and the second takes the focused key, '1'.
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals("1", DialController.sMe.getAsQwerty());
		SimHarness.key(SimHarness.kKeyEnd);
		// End clears the digit, then hides the pad.
		SimHarness.key(SimHarness.kKeyEnd);	// clears the digit, then hides the pad
	}

	/** Settings > General: the number line reads whole, and the mono headset box (read from the system values) scrolls into view. */
	@Test
	public void generalSettingsReadRight()
	{
		dialScreen();
		SimHarness.pick("Settings", "General");
		Window w = waitForWindow(SettingsGeneralWindow.class);
		assertTrue(SimHarness.text(SimHarness.find(w, 1)).startsWith("My number: "));
		assertEquals(3, danger.system.Sysctl.getLong("drivers.audio_codec.update_headset_type"));
		danger.ui.View mono = SimHarness.find(w, 15);
		SimHarness.focus(mono, SimHarness.kKeyDown);
		// The box's bottom edge must lie within 160, the height of the bitmap the dial pad test
		// paints into.
		assertTrue(mono.getGlobalTop() + mono.getHeight() <= 160);
		SimHarness.pick("Done");
	}

	static void menuChord(char c)
	{
		// The character is typed between the two MENU events, so it arrives with MENU held.
		EventManager.processEvent(new Event(null, -73, SimHarness.kKeyMenu, 0, 0, Hardware.getSystemTime(), null));
		SimHarness.type(String.valueOf(c));
		EventManager.processEvent(new Event(null, -74, SimHarness.kKeyMenu, 0, 0, Hardware.getSystemTime(), null));
		SimHarness.waitIdle();
	}

	/** A speed dial is added in Settings, dialled with MENU and its key, and deleted. */
	@Test
	public void speedDialAddedUsedAndDeleted()
	{
		dialScreen();
		SimHarness.pick("Settings", "Speed Dial");
		SimHarness.pick("New Speed Dial");
		waitForWindow(SpeedDialDialog.class);
		SimHarness.type("Bob");
		SimHarness.key(SimHarness.kKeyDown);
		// Two Downs move from the name field to the number field.
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type("5550100");
		SimHarness.focusButton("Done");
		SimHarness.key(SimHarness.kKeyWheelPress);
		waitForWindow(SpeedDialSettingsWindow.class);
		SimHarness.pick("Done");
		dialScreen();
		// The new entry is expected to sit at key 2; the delete below selects "2." and checks that
		// shortcut is empty.
		assertNotNull(modemSees("ATD5550100", new Runnable() { public void run() { menuChord('2'); } }));
		TEST_ATInterface.sMe.endAllCalls();
		dialScreen();
		SimHarness.pick("Settings", "Speed Dial");
		ListView list = (ListView) SimHarness.find(waitForWindow(SpeedDialSettingsWindow.class), ListView.class);
		for (int i = 0; i < 9 && !list.getSelectedItem().getTitle().startsWith("2."); i++)
			SimHarness.key(SimHarness.kKeyDown);
		SimHarness.pick("Delete");
		SimHarness.focusButton("Delete");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertNull(SpeedDialInfo.getEntryForShortcut('2'));
		SimHarness.pick("Done");
	}

	/** Polls (5 s at most) until v shows text. */
	static void waitForText(View v, String text)
	{
		for (int i = 0; i < 100 && !text.equals(SimHarness.text(v)); i++)
			SimHarness.waitIdle();
		assertEquals(text, SimHarness.text(v));
	}

	/** Types the PIN2 in its prompt and presses OK. */
	static void pin2(String pin)
	{
		waitForWindow(TextInputAlertWindow.class);
		SimHarness.type(pin);
		SimHarness.focusButton("OK");
		SimHarness.key(SimHarness.kKeyWheelPress);
	}

	/** Types first in the focused field and second in the one below, then presses the button. */
	static void fill(String first, String second, String button)
	{
		SimHarness.type(first);
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type(second);
		SimHarness.focusButton(button);
		SimHarness.key(SimHarness.kKeyWheelPress);
	}

	/** Settings > Call Charges: a call's units show; a wrong PIN2 does not clear them, the right one does; the limit is set. */
	@Test
	public void callChargesClearedAndLimitSetWithThePIN2()
	{
		dialScreen();
		SimHarness.type("5551234\n");
		ScriptedModemJobTest.waitForCalls(1, 2);	// the network answers and charges a unit
		SimHarness.key(SimHarness.kKeyEnd);
		dialScreen();
		SimHarness.pick("Settings", "Call Charges");
		Window w = waitForWindow(AoCWindow.class);
		// Waits for a positive unit count with no leading zero; "0" does not match.
		for (int i = 0; i < 100 && !SimHarness.text(SimHarness.find(w, 3)).matches("[1-9][0-9]*"); i++)
			SimHarness.waitIdle();
		String units = SimHarness.text(SimHarness.find(w, 3));
		assertTrue(units, units.matches("[1-9][0-9]*"));
		SimHarness.focusButton("Clear Units");
		SimHarness.key(SimHarness.kKeyWheelPress);
		// 0000 is refused, so the units must stay as they were; 1234 below is accepted.
		pin2("0000");
		for (int i = 0; i < 100 && !(SimHarness.frontWindow() instanceof AlertWindow); i++)
			SimHarness.waitIdle();
		assertEquals("The call units could not be cleared.", message((AlertWindow) SimHarness.frontWindow()));
		SimHarness.key(SimHarness.kKeyBack);
		assertEquals(units, SimHarness.text(SimHarness.find(w, 3)));
		SimHarness.focusButton("Clear Units");
		SimHarness.key(SimHarness.kKeyWheelPress);
		pin2("1234");
		waitForText(SimHarness.find(w, 3), "0");
		SimHarness.focusButton("Set Limit");
		SimHarness.key(SimHarness.kKeyWheelPress);
		waitForWindow(DialogWindow.class);
		fill("50", "1234", "Set");
		waitForText(SimHarness.find(w, 4), "50");
	}

	/** Changes my number through Settings > General's dialog, which names the number's SIM entry. */
	static void changeMyNumber(String number)
	{
		SimHarness.focusButton("Change My Number");
		SimHarness.key(SimHarness.kKeyWheelPress);
		DialogWindow d = (DialogWindow) waitForWindow(DialogWindow.class);
		assertEquals("Line 1", SimHarness.text(SimHarness.find(d, 4)));
		((danger.ui.TextField) SimHarness.find(d, 3)).setText("");
		SimHarness.type(number);
		SimHarness.focusButton("Done");
		SimHarness.key(SimHarness.kKeyWheelPress);
		for (int i = 0; i < 100 && !number.equals(Hardware.getPhoneInterface().getPrimaryPhoneNumber()); i++)
			SimHarness.waitIdle();
		assertEquals(number, Hardware.getPhoneInterface().getPrimaryPhoneNumber());
	}

	/** Settings > General changes my number and resets the call timer. */
	@Test
	public void generalChangesMyNumberAndResetsTheCallTimer()
	{
		dialScreen();
		SimHarness.pick("Settings", "General");
		Window w = waitForWindow(SettingsGeneralWindow.class);
		changeMyNumber("15555559876");
		waitForText(SimHarness.find(w, 1), "My number: 1 (555) 555-9876");
		// The number goes back to 15555550100, which the own-number and USSD tests expect.
		changeMyNumber("15555550100");
		SimHarness.focusButton("Reset Call Timer");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals("Total call time: 0:00:00", SimHarness.text(SimHarness.find(w, 4)));
		SimHarness.pick("Done");
	}

	/** Settings > Call Forwarding: all calls go to a number typed under Other..., which the window reads back when opened again. */
	@Test
	public void allCallsForwardedToAnotherNumber()
	{
		dialScreen();
		SimHarness.pick("Settings", "Call Forwarding");
		Window w = waitForWindow(ForwardingWindow.class);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pickInMenu("All calls");
		SimHarness.focus(SimHarness.find(w, 4), SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pickInMenu("Other");
		waitForWindow(ForwardOtherDialog.class);
		SimHarness.type("5557777");
		SimHarness.focusButton("Done");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("Done");
		dialScreen();
		SimHarness.pick("Settings", "Call Forwarding");
		ForwardingWindow f = (ForwardingWindow) waitForWindow(ForwardingWindow.class);
		assertEquals("5557777", f.mUnconditional.mNumber);
		assertTrue(f.mUnconditional.mEnabled);
		SimHarness.focus(SimHarness.find(f, 1), SimHarness.kKeyUp);
		SimHarness.key(SimHarness.kKeyWheelPress);
		// Forwarding goes back to voice mail, so later tests do not find all calls forwarded.
		SimHarness.pickInMenu("To voice mail");
		SimHarness.pick("Done");
	}

	/** Fixed dialing, as the SIM card settings open it: a number is added with the PIN2, dialled from its menu and discarded. */
	@Test
	public void fixedDialingNumberAddedDialledAndDiscarded()
	{
		dialScreen();
		// The same message opens the window again for the discard.
		IPCMessage m = new IPCMessage();
		m.addItem("action", "fdn-settings");
		Registrar.sendMessage("telephone", m, null);
		waitForWindow(FDNWindow.class);
		int used = FDNFunctions.sMe.getCountUsedSlots();
		SimHarness.pick("New Number");
		pin2("1234");
		waitForWindow(SpeedDialDialog.class);
		fill("Desk", "5550142", "Done");
		// Polls the slot count (100 idle rounds at most) until the SIM has taken the entry; the
		// discard waits the same way.
		for (int i = 0; i < 100 && FDNFunctions.sMe.getCountUsedSlots() == used; i++)
			SimHarness.waitIdle();
		assertEquals(used + 1, FDNFunctions.sMe.getCountUsedSlots());
		SimHarness.key(SimHarness.kKeyWheelPress);	// the entry's menu
		assertNotNull(modemSees("ATD5550142", new Runnable() { public void run() { SimHarness.pickInMenu("Call 555-0142"); } }));
		TEST_ATInterface.sMe.endAllCalls();
		dialScreen();
		Registrar.sendMessage("telephone", m, null);
		waitForWindow(FDNWindow.class);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pickInMenu("Discard");
		pin2("1234");
		waitForWindow(AlertWindow.class);
		SimHarness.focusButton("Delete");
		SimHarness.key(SimHarness.kKeyWheelPress);
		for (int i = 0; i < 100 && FDNFunctions.sMe.getCountUsedSlots() != used; i++)
			SimHarness.waitIdle();
		assertEquals(used, FDNFunctions.sMe.getCountUsedSlots());
	}

	/** A number with a wait mark: the call connects, then asks before it sends the tones after the mark. */
	@Test
	public void waitMarkAsksBeforeSendingTheTones()
	{
		dialScreen();
		// The ';' is the wait mark: 5550123 is dialled, and 45 is held back until the user says
		// yes.
		SimHarness.type("5550123;45\n");
		TEST_ATInterface.sMe.setMOCallsActive();
		AlertWindow a = (AlertWindow) waitForWindow(AlertWindow.class);
		assertEquals("Send the tones 45?", message(a));
		assertNotNull(modemSees("AT+VTS=4", new Runnable() { public void run() { SimHarness.key(SimHarness.kKeyWheelPress); } }));
	}

	/** A call chosen in the call log asks first; the confirmation's Call button dials it. */
	@Test
	public void callConfirmationDialogDials()
	{
		dialScreen();
		// Dialled and ended only to put 5550123 at the top of the call log.
		SimHarness.type("5550123\n");
		SimHarness.key(SimHarness.kKeyEnd);
		Window dial = dialScreen();
		SimHarness.focus(SimHarness.find(dial, 4), SimHarness.kKeyUp);
		SimHarness.key(SimHarness.kKeyWheelPress);	// "Recent"
		waitForWindow(CallLogWindow.class);
		SimHarness.key(SimHarness.kKeyWheelPress);
		waitForWindow(LamePatentAvoidanceDialog.class);
		SimHarness.focusButton("Call");
		assertNotNull(modemSees("ATD5550123", new Runnable() { public void run() { SimHarness.key(SimHarness.kKeyWheelPress); } }));
	}
}
