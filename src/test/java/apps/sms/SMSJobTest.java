package apps.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.contacts.ContactsManager;
import danger.contacts.Dialable;
import danger.helpers.AddToContactsHelper;
import danger.internal.Date;
import danger.parsing.SMSPDUEncoder;
import danger.parsing.SMSPDUParser;
import danger.system.phone.TEST_ATInterface;
import danger.ui.LinkTextBox;
import danger.ui.View;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text Messaging's jobs as a user does them, in the running simulator with the scripted modem. */
public class SMSJobTest
{
	@BeforeClass
	public static void boot()
	{
		SimHarness.boot();
	}

	/** The PDU of the last +CMGS, parsed. */
	static SMSPDUParser lastSent()
	{
		Vector sent = TEST_ATInterface.sMe.getSentPDUs();
		// lastElement throws if nothing has been sent, so call this only after a send.
		SMSPDUParser p = new SMSPDUParser((String) sent.lastElement());
		p.parse();
		return p;
	}

	/** The network delivers a text from a number, as +CMT with the PDU on the next line. */
	static void receive(String from, String text)
	{
		SMSPDUEncoder e = new SMSPDUEncoder();
		e.setMessageTypeIndicator(0);
		e.setOriginatingAddress(from);
		e.setServiceCenterTimestamp(new Date());
		e.setUserData(0, text);
		e.encode(null);
		String pdu = (String) e.getEncodedMessageParts().get(0);
		// The first octet of the PDU is the length of the service centre field. +CMT counts only
		// the octets after that field: a 44-hex-digit PDU with smsc 7 gives (44 - 2 - 14) / 2 =
		// 14.
		int smsc = Integer.parseInt(pdu.substring(0, 2), 16);
		TEST_ATInterface.sMe.postUnsolicitedResponse("+CMT: ," + ((pdu.length() - 2 - smsc * 2) / 2) + "\r" + pdu + "\r");
		// Waits (50 idle rounds at most) until the inbox holds the text; the caller's own find
		// shows whether it came.
		for (int i = 0; i < 50 && find(SMSFolderManager.instance().getInboxFolder(), text) == null; i++)
			SimHarness.waitIdle();
	}

	/**
	 * Matches the whole text exactly and returns the first match, or null. Each test therefore
	 * uses a text of its own, since the folders outlive a single test.
	 */
	static SMSMessageContainer find(SMSMessageFolder f, String text)
	{
		for (int i = 0; i < f.size(); i++) {
			SMSMessageContainer m = (SMSMessageContainer) f.getItem(i);
			if (text.equals(m.getUserData()))
				return m;
		}
		return null;
	}

	static SMSBrowserWindow openApp()
	{
		SimHarness.bringToFront("apps.sms");
		// a window another test left open is put away
		for (int i = 0; i < 5 && !(SimHarness.frontWindow() instanceof SMSBrowserWindow); i++) {
			SimHarness.frontWindow().hide();
			SimHarness.waitIdle();
		}
		return (SMSBrowserWindow) SimHarness.frontWindow();
	}

	@Test
	public void composeAndSend()
	{
		openApp();
		int sent = TEST_ATInterface.sMe.getSentPDUs().size();
		SimHarness.menuShortcut('n');
		assertTrue(SimHarness.frontWindow() instanceof SMSComposeWindow);
		SimHarness.type("5551234");
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type("Lunch at noon?");
		SimHarness.menuShortcut('s');

		assertEquals(sent + 1, TEST_ATInterface.sMe.getSentPDUs().size());
		SMSPDUParser p = lastSent();
		assertEquals("5551234", p.getDestinationAddress());
		assertEquals("Lunch at noon?", p.getUserData());
		assertEquals("Sent", SimHarness.text(SimHarness.frontWindow()));
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(SimHarness.frontWindow() instanceof SMSBrowserWindow);
		assertNotNull(find(SMSFolderManager.instance().getSentFolder(), "Lunch at noon?"));
	}

	static void openFolder(SMSBrowserWindow w, SMSMessageFolder f)
	{
		select(w, f);
		// Pressing on an open folder closes it, so the wheel is pressed only when the folder is
		// shut.
		if (!f.isOpen())
			SimHarness.key(SimHarness.kKeyWheelPress);
	}

	/** Moves the folder view's selection to item with the wheel. */
	static void select(SMSBrowserWindow w, Object item)
	{
		SMSMessageFolderView v = (SMSMessageFolderView) SimHarness.find(w, 1);
		// Down first (30 steps) and then up (60 steps), so an item above the start is reached too.
		// The assert fails if neither finds it.
		for (int i = 0; i < 30 && v.getSelection() != item; i++)
			SimHarness.key(SimHarness.kKeyWheelDown);
		for (int i = 0; i < 60 && v.getSelection() != item; i++)
			SimHarness.key(SimHarness.kKeyWheelUp);
		assertEquals(item, v.getSelection());
	}

	@Test
	public void receiveReadAndReply()
	{
		SMSBrowserWindow w = openApp();
		receive("5559876", "Are you there?");
		SMSMessageContainer m = find(SMSFolderManager.instance().getInboxFolder(), "Are you there?");
		assertNotNull(m);
		select(w, m);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SMSReadWindow r = (SMSReadWindow) SimHarness.frontWindow();
		assertEquals("555-9876", SimHarness.text(SimHarness.find(r, 2)));
		assertEquals("Are you there?", SimHarness.text(SimHarness.find((SMSStaticTextBox) SimHarness.find(r, 8), LinkTextBox.class)));

		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(SimHarness.frontWindow() instanceof SMSComposeWindow);
		SimHarness.type("Yes");
		SimHarness.menuShortcut('s');
		SMSPDUParser p = lastSent();
		assertEquals("5559876", p.getDestinationAddress());
		assertTrue(p.getUserData(), p.getUserData().endsWith("Yes"));
		SimHarness.key(SimHarness.kKeyWheelPress);
	}

	@Test
	public void forwardAndResend()
	{
		SMSBrowserWindow w = openApp();
		receive("5550111", "Meeting moved to 3");
		SMSMessageContainer m = find(SMSFolderManager.instance().getInboxFolder(), "Meeting moved to 3");
		select(w, m);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("Forward");
		SimHarness.type("5550222");
		SimHarness.menuShortcut('s');
		SMSPDUParser p = lastSent();
		assertEquals("5550222", p.getDestinationAddress());
		assertEquals("Fwd: Meeting moved to 3", p.getUserData());
		SimHarness.key(SimHarness.kKeyWheelPress);

		// from the Sent folder the read window's button sends it again to the same number
		openFolder(w, SMSFolderManager.instance().getSentFolder());
		select(w, find(SMSFolderManager.instance().getSentFolder(), "Fwd: Meeting moved to 3"));
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.menuShortcut('s');
		p = lastSent();
		assertEquals("5550222", p.getDestinationAddress());
		assertEquals("Fwd: Meeting moved to 3", p.getUserData());
		SimHarness.key(SimHarness.kKeyWheelPress);
	}

	@Test
	public void deleteRetrieveAndEmptyTrash()
	{
		SMSBrowserWindow w = openApp();
		SMSFolderManager fm = SMSFolderManager.instance();
		receive("5550333", "Old news");
		SMSMessageContainer m = find(fm.getInboxFolder(), "Old news");
		select(w, m);
		// Backspace deletes the selected message into the trash.
		SimHarness.type("\b");
		assertTrue(m.isInTrash());

		SMSMessageFolder trash = fm.getTrashFolder();
		openFolder(w, trash);
		select(w, m);
		SimHarness.pick("Retrieve");
		assertEquals(fm.getInboxFolder(), m.getFolder());

		// from the read window this time
		select(w, m);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.type("\b");
		assertTrue(m.isInTrash());
		// Brings the browser back to the front, with the read window put away.
		openApp();
		select(w, trash);
		SimHarness.pick("Empty Trash");
		assertEquals("Empty Trash", SimHarness.text(SimHarness.frontWindow()));
		SimHarness.key(SimHarness.kKeyWheelPress);
		// Emptying the trash removes the message for good, from the inbox as well.
		assertEquals(0, trash.size());
		assertEquals(null, find(fm.getInboxFolder(), "Old news"));
	}

	@Test
	public void saveDraftThenEditAndSend()
	{
		SMSBrowserWindow w = openApp();
		SMSFolderManager fm = SMSFolderManager.instance();
		SimHarness.menuShortcut('n');
		SimHarness.type("5550444");
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type("Draft text");
		SimHarness.menuShortcut('d');
		assertEquals("Saved", SimHarness.text(SimHarness.frontWindow()));
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(SimHarness.frontWindow() instanceof SMSBrowserWindow);
		SMSMessageContainer draft = find(fm.getDraftsFolder(), "Draft text");
		assertNotNull(draft);

		SMSMessageFolder drafts = fm.getDraftsFolder();
		openFolder(w, drafts);
		select(w, draft);
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(SimHarness.frontWindow() instanceof SMSComposeWindow);
		SimHarness.type(" and more");
		SimHarness.menuShortcut('s');
		SMSPDUParser p = lastSent();
		assertEquals("5550444", p.getDestinationAddress());
		assertEquals("Draft text and more", p.getUserData());
		SimHarness.key(SimHarness.kKeyWheelPress);
		// Sending a draft removes it from Drafts.
		assertEquals(0, drafts.size());
		// the row highlighted now is the Drafts folder's: the wheel closes it
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertFalse(drafts.isOpen());
	}

	@Test
	public void settingsAreStoredOnDone()
	{
		openApp();
		SMSSettings settings = SMSSettings.instance();
		int include = settings.getIncludeOriginalInReply();
		SimHarness.pick("Settings");
		SMSSettingsWindow s = (SMSSettingsWindow) SimHarness.frontWindow();
		View box = SimHarness.find(s, 3);
		// Moves focus down at most five times to reach the box.
		for (int i = 0; i < 5 && !box.isFocused(); i++)
			SimHarness.key(SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("Advanced");
		SimHarness.pick("Done");
		// The box holds 0 or 1, so the press toggles it: 0 becomes 1 and 1 becomes 0. Done is what
		// stores it.
		assertEquals(1 - include, settings.getIncludeOriginalInReply());
	}

	@Test
	public void addSenderToContactsAndCallBack()
	{
		SMSBrowserWindow w = openApp();
		receive("5550555", "Call me back");
		SMSMessageContainer m = find(SMSFolderManager.instance().getInboxFolder(), "Call me back");
		select(w, m);
		SimHarness.pick("Add to Contacts");
		assertEquals("apps.contacts.Contacts", SimHarness.frontApp().getClass().getName());
		boolean added = false;
		Vector book = ContactsManager.getInstance().getContactsForPhoneBook();
		for (int i = 0; i < book.size(); i++)
			added |= "555-0555".equals(((Dialable) book.elementAt(i)).getPhoneNumberAndLabel(0)[0]);
		assertTrue("a contact with the number", added);

		openApp();
		select(w, m);
		SimHarness.pick("Call Back");
		assertEquals("apps.telephone.Telephone", SimHarness.frontApp().getClass().getName());
		SimHarness.key(SimHarness.kKeyEnd);
	}

	@Test
	public void prewrittenTextToTwoRecipients()
	{
		openApp();
		int sent = TEST_ATInterface.sMe.getSentPDUs().size();
		SimHarness.menuShortcut('n');
		SimHarness.type("5550666");
		SimHarness.pick("Insert", "Prewritten Message");
		assertEquals("Call me.", SimHarness.selectedItem());
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("Add Recipient");
		SMSMultiAddressView to = (SMSMultiAddressView) SimHarness.find(SimHarness.frontWindow(), 1);
		// Moves up (eight steps at most) to the recipient field just added, which is the view's
		// last child.
		for (int i = 0; i < 8 && !to.getLastChild().isFocused(); i++)
			SimHarness.key(SimHarness.kKeyUp);
		SimHarness.type("5550777");
		SimHarness.menuShortcut('s');
		Vector pdus = TEST_ATInterface.sMe.getSentPDUs();
		assertEquals(sent + 2, pdus.size());
		for (int i = 0; i < 2; i++) {
			SMSPDUParser p = new SMSPDUParser((String) pdus.elementAt(sent + i));
			p.parse();
			// i = 0 gives chars 0 to 7, "5550666"; i = 1 gives chars 8 to 15, "5550777". One PDU
			// is sent per recipient, in the order added.
			assertEquals("5550666 5550777".substring(8 * i, 8 * i + 7), p.getDestinationAddress());
			assertEquals("Call me.", p.getUserData());
		}
		SimHarness.key(SimHarness.kKeyWheelPress);
	}

	@Test
	public void copyToSimSortAndBrowse()
	{
		SMSBrowserWindow w = openApp();
		SMSFolderManager fm = SMSFolderManager.instance();
		receive("5550881", "First one");
		receive("5550882", "Second one");
		int onSim = fm.getSIMSlotUsageCount();
		select(w, find(fm.getInboxFolder(), "First one"));
		SimHarness.pick("Copy to SIM");
		assertEquals(onSim + 1, fm.getSIMSlotUsageCount());
		SMSMessageContainer m = find(fm.getInboxFolder(), "First one");
		assertTrue(m.isStoredOnSim());

		SimHarness.pick("Sort", "Newest at Bottom");
		// Newest at Bottom stores sort order 1; the test puts Newest at Top back at its end.
		assertEquals(1, SMSSettings.instance().getSortOrder());
		// reading it, the one below it in the list comes next
		SMSMessageFolder in = fm.getInboxFolder();
		int at = in.eqIndexOf(m);
		select(w, m);
		SimHarness.key(SimHarness.kKeyWheelPress);
		// When m is last in the list there is no next message, so the previous one is read
		// instead.
		SimHarness.pick((at + 1 < in.size()) ? "Next Message" : "Previous Message");
		LinkTextBox body = (LinkTextBox) SimHarness.find((SMSStaticTextBox) SimHarness.find(SimHarness.frontWindow(), 8), LinkTextBox.class);
		SMSMessageContainer next = (SMSMessageContainer) in.getItem((at + 1 < in.size()) ? at + 1 : at - 1);
		assertEquals(next.getUserData(), SimHarness.text(body));
		openApp();
		SimHarness.pick("Sort", "Newest at Top");
	}

	/** The network delivers a text to the line's own number back to it. */
	@Test
	public void textToOwnNumberIsReceivedAndRead()
	{
		SMSBrowserWindow w = openApp();
		SimHarness.menuShortcut('n');
		// The line's own number, the same one the USSD test reads back as "Your number is
		// 15555550100".
		SimHarness.type("15555550100");
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type("Note to self");
		SimHarness.menuShortcut('s');
		SimHarness.key(SimHarness.kKeyWheelPress);
		for (int i = 0; i < 50 && find(SMSFolderManager.instance().getInboxFolder(), "Note to self") == null; i++)
			SimHarness.waitIdle();
		select(w, find(SMSFolderManager.instance().getInboxFolder(), "Note to self"));
		SimHarness.key(SimHarness.kKeyWheelPress);
		SMSReadWindow r = (SMSReadWindow) SimHarness.frontWindow();
		// The read window shows the sender formatted.
		assertEquals("1 (555) 555-0100", SimHarness.text(SimHarness.find(r, 2)));
		assertEquals("Note to self", SimHarness.text(SimHarness.find((SMSStaticTextBox) SimHarness.find(r, 8), LinkTextBox.class)));
	}

	/** A text too long for one message, to the line's own number, comes back as one message, whole. */
	@Test
	public void longTextToOwnNumberComesBackWhole()
	{
		openApp();
		StringBuffer text = new StringBuffer();
		// part0 to part9 are 6 characters each (60) and part10 to part39 are 7 each (210), so 270
		// characters: more than one 160-character message.
		for (int i = 0; i < 40; i++)
			text.append("part").append(i).append(',');
		SimHarness.menuShortcut('n');
		SimHarness.type("15555550100");
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type(text.toString());
		SimHarness.menuShortcut('s');
		SimHarness.key(SimHarness.kKeyWheelPress);
		// More rounds here (150), because the parts go out and come back one by one.
		for (int i = 0; i < 150 && find(SMSFolderManager.instance().getInboxFolder(), text.toString()) == null; i++)
			SimHarness.waitIdle();
		assertNotNull(find(SMSFolderManager.instance().getInboxFolder(), text.toString()));
	}

	/** A long text whose parts arrive last first (3, 2, 1) is joined in part order. */
	@Test
	public void partsArrivingLastFirstAreJoinedInOrder()
	{
		StringBuffer text = new StringBuffer();
		// word0 to word9 take 6 characters each (60) and word10 to word59 take 7 each (350), 410
		// in all, which the encoder must split into exactly 3 parts.
		for (int i = 0; i < 60; i++)
			text.append("word").append(i).append(' ');
		SMSPDUEncoder e = new SMSPDUEncoder();
		e.setMessageTypeIndicator(0);
		e.setOriginatingAddress("5550177");
		e.setServiceCenterTimestamp(new Date());
		e.setUserData(0, text.toString());
		e.encode(null);
		assertEquals(3, e.getEncodedMessageParts().size());
		// Parts are posted last first. The test passes only if the joined text equals the
		// original, in part order.
		int[] order = { 2, 1, 0 };
		for (int k = 0; k < order.length; k++) {
			String pdu = (String) e.getEncodedMessageParts().get(order[k]);
			int smsc = Integer.parseInt(pdu.substring(0, 2), 16);
			TEST_ATInterface.sMe.postUnsolicitedResponse("+CMT: ," + ((pdu.length() - 2 - smsc * 2) / 2) + "\r" + pdu + "\r");
		}
		for (int i = 0; i < 100 && find(SMSFolderManager.instance().getInboxFolder(), text.toString()) == null; i++)
			SimHarness.waitIdle();
		assertNotNull(find(SMSFolderManager.instance().getInboxFolder(), text.toString()));
	}

	/** Another app (Contacts, say) asks for a message to a number, with a text. */
	@Test
	public void composeAskedForByAnotherApp()
	{
		IPCMessage msg = new IPCMessage();
		msg.addItem("action", "send");
		msg.addItem("to", "5550999");
		msg.addItem("body", "From another app");
		Registrar.sendMessage("SMS", msg, null);
		// If the compose window never comes to the front (20 idle rounds), the 's' shortcut below
		// goes to another window and lastSent fails.
		for (int i = 0; i < 20 && !(SimHarness.frontWindow() instanceof SMSComposeWindow); i++)
			SimHarness.waitIdle();
		SimHarness.menuShortcut('s');
		SMSPDUParser p = lastSent();
		assertEquals("5550999", p.getDestinationAddress());
		assertEquals("From another app", p.getUserData());
		SimHarness.key(SimHarness.kKeyWheelPress);
	}

	static void addContact(String name, String number)
	{
		AddToContactsHelper card = AddToContactsHelper.newPhoneInterface(1);
		card.setName(0, name);
		card.setPhone(0, number);
		card.show();
		SimHarness.waitIdle();
	}

	@Test
	public void attachAContactCard()
	{
		// a contact to pick (as another app adds one)
		addContact("Vera Card", "5551212");

		openApp();
		int sent = TEST_ATInterface.sMe.getSentPDUs().size();
		SimHarness.menuShortcut('n');
		SimHarness.type("5550123");
		SimHarness.pick("Attach Contact Card");
		assertEquals("apps.contacts.MiniAddressList", SimHarness.frontWindow().getClass().getName());
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.menuShortcut('s');
		assertEquals(sent + 1, TEST_ATInterface.sMe.getSentPDUs().size());
		SMSPDUParser p = lastSent();
		assertEquals("5550123", p.getDestinationAddress());
		// A received card is found by this same type, 6, in receivedContactCardIsImported.
		assertEquals(6, p.getUserDataContentType());
		assertTrue(p.getUserData(), p.getUserData().startsWith("BEGIN:VCARD"));
		SimHarness.key(SimHarness.kKeyWheelPress);
	}

	/** Part of a contact's name in To offers the contact's number; a comma takes it. */
	@Test
	public void recipientFoundByName()
	{
		addContact("Quentin Lookup", "5553434");

		openApp();
		SimHarness.menuShortcut('n');
		SimHarness.type("Quen");
		// The suggestion lists the contact's name before its number; the comma takes the number.
		assertTrue(SimHarness.selectedItem(), SimHarness.selectedItem().startsWith("Quentin Lookup: "));
		SimHarness.type(",");
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type("Found you");
		SimHarness.menuShortcut('s');
		SMSPDUParser p = lastSent();
		assertEquals("5553434", p.getDestinationAddress());
		assertEquals("Found you", p.getUserData());
		SimHarness.key(SimHarness.kKeyWheelPress);
	}

	/** A contact card sent to the line's own number comes back; its button adds it to Contacts. */
	@Test
	public void receivedContactCardIsImported()
	{
		addContact("Rita Card", "5555656");
		SMSBrowserWindow w = openApp();
		SimHarness.menuShortcut('n');
		SimHarness.type("15555550100");
		SimHarness.pick("Attach Contact Card");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.menuShortcut('s');
		SimHarness.key(SimHarness.kKeyWheelPress);
		SMSMessageContainer card = null;
		// Scans the inbox until a message of type 6 shows up, up to 50 idle rounds. The last such
		// message wins, and select fails if none came.
		for (int i = 0; i < 50 && card == null; i++) {
			SMSMessageFolder in = SMSFolderManager.instance().getInboxFolder();
			for (int j = 0; j < in.size(); j++)
				if (((SMSMessageContainer) in.getItem(j)).getUserDataType() == 6)
					card = (SMSMessageContainer) in.getItem(j);
			SimHarness.waitIdle();
		}
		select(w, card);
		SimHarness.key(SimHarness.kKeyWheelPress);
		// Counted before the press, so the poll below can see the add.
		int before = ContactsManager.getInstance().getContactsForPhoneBook().size();
		SimHarness.key(SimHarness.kKeyUp);	// Delete
		SimHarness.key(SimHarness.kKeyUp);	// Add to Contacts
		SimHarness.key(SimHarness.kKeyWheelPress);
		for (int i = 0; i < 20 && ContactsManager.getInstance().getContactsForPhoneBook().size() == before; i++)
			SimHarness.waitIdle();
		assertEquals(before + 1, ContactsManager.getInstance().getContactsForPhoneBook().size());
	}

	/** The network says voice mail waits (a message-waiting PDU, DCS C8); the alert calls it. */
	@Test
	public void voiceMailAlertCallsVoiceMail()
	{
		openApp();
		String pdu = "00040781550501F000C82621121400000000";
		TEST_ATInterface.sMe.postUnsolicitedResponse("+CMT: ," + ((pdu.length() - 2) / 2) + "\r" + pdu + "\r");
		for (int i = 0; i < 10 && !"Voice Mail".equals(SimHarness.text(SimHarness.frontWindow())); i++)
			SimHarness.waitIdle();
		assertEquals("Voice Mail", SimHarness.text(SimHarness.frontWindow()));
		SimHarness.key(SimHarness.kKeyWheelPress);
		for (int i = 0; i < 10 && !SimHarness.frontApp().getClass().getName().equals("apps.telephone.Telephone"); i++)
			SimHarness.waitIdle();
		assertEquals("apps.telephone.Telephone", SimHarness.frontApp().getClass().getName());
		SimHarness.key(SimHarness.kKeyEnd);
	}
}
