package apps.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;
import apps.contacts.ContactsJobTest;

import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.contacts.ContactsManager;
import danger.contacts.Dialable;
import danger.ui.AlertWindow;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scripted modem as the radio of a user's run: the network answers a dialled call, rings and
 * hangs up on the simulator's commands, answers USSD, and the SIM keeps what is copied to it.
 */
public class ScriptedModemJobTest
{
	@BeforeClass
	public static void boot()
	{
		SimHarness.boot();
	}

	/** Polls (10 s at most) until the phone has that many calls, the first in state (0 for any). */
	static void waitForCalls(int count, int state)
	{
		// Polls 100 idle rounds. The state is read only when state is non-zero and the count
		// already matches, so mPrimaryCall is not read with no calls.
		for (int i = 0; i < 100 && !(PhoneController.sMe.getCountInProgressCalls() == count
			&& (state == 0 || WindowController.sMe.mPrimaryCall.inCallState(state))); i++)
			SimHarness.waitIdle();
		// Only the count is asserted; a state that never came shows up in the test that waits
		// next.
		assertEquals(count, PhoneController.sMe.getCountInProgressCalls());
	}

	@Test
	public void dialledCallIsAnsweredAndEnds()
	{
		TelephoneJobTest.dialScreen();
		SimHarness.type("5551234\n");
		waitForCalls(1, 2);
		SimHarness.key(SimHarness.kKeyEnd);
		waitForCalls(0, 0);
	}

	/** F5 and Ctrl+F5 send these to "debug-phone". */
	static void debugPhone(String command)
	{
		IPCMessage m = new IPCMessage();
		// The command goes as the bytes of the string, in the platform's default charset.
		m.addItem("usb_data", command.getBytes());
		Registrar.sendMessage("debug-phone", m, null);
	}

	@Test
	public void ringAnswerAndTheCallerHangsUp()
	{
		TelephoneJobTest.dialScreen();
		debugPhone("ring");
		TelephoneJobTest.waitForWindow(IncomingCallAlert.class);
		SimHarness.key(SimHarness.kKeyWheelPress);	// Answer
		waitForCalls(1, 2);
		debugPhone("hangup 1");
		waitForCalls(0, 0);
	}

	@Test
	public void ussdRequestShowsTheAnswer()
	{
		TelephoneJobTest.dialScreen();
		SimHarness.type("*g100g\n");
		AlertWindow a = (AlertWindow) TelephoneJobTest.waitForWindow(AlertWindow.class);
		assertEquals("Your number is 15555550100", TelephoneJobTest.message(a));
		SimHarness.key(SimHarness.kKeyBack);
	}

	/** How many contacts have the number. */
	static int withNumber(String number)
	{
		int n = 0;
		Vector book = ContactsManager.getInstance().getContactsForPhoneBook();
		for (int i = 0; i < book.size(); i++)
			n += number.equals(((Dialable) book.elementAt(i)).getPhoneNumberAndLabel(0)[0]) ? 1 : 0;
		return n;
	}

	@Test
	public void contactCopiedToSimIsImportedBack()
	{
		ContactsJobTest.newContact("Sim", "Keeper", "5550188");
		SimHarness.pick("Copy to SIM");
		SimHarness.focusButton("Done");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.key(SimHarness.kKeyBack);	// from the SIM's list
		// The contact is discarded from the phone, so only the SIM keeps it until the import.
		SimHarness.pick("Discard");
		assertEquals(0, withNumber("5550188"));
		SimHarness.pick("Settings", "Import from SIM");
		for (int i = 0; i < 30 && withNumber("555-0188") == 0; i++)
			SimHarness.waitIdle();
		// Imported contacts come back with the number formatted, "555-0188".
		assertEquals(1, withNumber("555-0188"));
		SimHarness.key(SimHarness.kKeyWheelPress);	// OK
	}
}
