package apps.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import danger.internal.Date;
import danger.parsing.SMSPDUEncoder;
import danger.parsing.SMSPDUParser;
import danger.system.phone.TEST_ATInterface;
import danger.ui.BaseMenuWindow;
import danger.ui.MenuItem;
import danger.ui.Window;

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
		int smsc = Integer.parseInt(pdu.substring(0, 2), 16);
		TEST_ATInterface.sMe.postUnsolicitedResponse("+CMT: ," + ((pdu.length() - 2 - smsc * 2) / 2) + "\r" + pdu + "\r");
		for (int i = 0; i < 50 && find(SMSFolderManager.instance().getInboxFolder(), text) == null; i++)
			SimHarness.waitIdle();
	}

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
		for (int i = 0; i < 5 && !(SimHarness.frontWindow() instanceof SMSBrowserWindow); i++)
			SimHarness.key(SimHarness.kKeyBack);
		return (SMSBrowserWindow) SimHarness.frontWindow();
	}

	/** Opens the front window's menu and chooses the item with this title by the wheel. */
	static void choose(String title)
	{
		SimHarness.key(SimHarness.kKeyMenu);
		for (int i = 0; i < 20 && !title.equals(selected()); i++)
			SimHarness.key(SimHarness.kKeyWheelDown);
		assertEquals(title, selected());
		SimHarness.key(SimHarness.kKeyWheelPress);
	}

	static String selected()
	{
		MenuItem item = ((BaseMenuWindow) SimHarness.frontWindow()).getSelectedItem();
		return (item == null) ? null : item.getTitle();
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
		Window alert = SimHarness.frontWindow();
		assertEquals("Sent", SimHarness.text(alert));
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(SimHarness.frontWindow() instanceof SMSBrowserWindow);
		assertNotNull(find(SMSFolderManager.instance().getSentFolder(), "Lunch at noon?"));
	}

	/** Moves the folder view's selection to item with the wheel. */
	static void select(SMSBrowserWindow w, Object item)
	{
		SMSMessageFolderView v = (SMSMessageFolderView) SimHarness.find(w, 1);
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
		SimHarness.screenshot("/tmp/v4w/read.png");
		SMSReadWindow r = (SMSReadWindow) SimHarness.frontWindow();
		assertEquals("555-9876", SimHarness.text(SimHarness.find(r, 2)));
		assertEquals("Are you there?", SimHarness.text(SimHarness.find((SMSStaticTextBox) SimHarness.find(r, 8), danger.ui.LinkTextBox.class)));

		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.screenshot("/tmp/v4w/reply.png");
		SMSComposeWindow c = (SMSComposeWindow) SimHarness.frontWindow();
		SimHarness.type("Yes");
		SimHarness.menuShortcut('s');
		SMSPDUParser p = lastSent();
		assertEquals("5559876", p.getDestinationAddress());
		assertTrue(p.getUserData(), p.getUserData().endsWith("Yes"));
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.screenshot("/tmp/v4w/afterreply.png");
	}

	@Test
	public void forwardAndResend()
	{
		SMSBrowserWindow w = openApp();
		receive("5550111", "Meeting moved to 3");
		SMSMessageContainer m = find(SMSFolderManager.instance().getInboxFolder(), "Meeting moved to 3");
		select(w, m);
		SimHarness.key(SimHarness.kKeyWheelPress);
		choose("Forward");
		SimHarness.screenshot("/tmp/v4w/forward.png");
		SimHarness.type("5550222");
		SimHarness.menuShortcut('s');
		SMSPDUParser p = lastSent();
		assertEquals("5550222", p.getDestinationAddress());
		assertEquals("Fwd: Meeting moved to 3", p.getUserData());
		SimHarness.key(SimHarness.kKeyWheelPress);

		// from the Sent folder the read window's button sends it again to the same number
		SMSMessageContainer sent = find(SMSFolderManager.instance().getSentFolder(), "Fwd: Meeting moved to 3");
		SMSMessageFolder sentFolder = SMSFolderManager.instance().getSentFolder();
		select(w, sentFolder);
		if (!sentFolder.isOpen())
			SimHarness.key(SimHarness.kKeyWheelPress);
		select(w, sent);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.screenshot("/tmp/v4w/sentread.png");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.screenshot("/tmp/v4w/resend.png");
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
		SimHarness.type("\b");
		assertTrue(m.isInTrash());

		SMSMessageFolder trash = fm.getTrashFolder();
		select(w, trash);
		if (!trash.isOpen())
			SimHarness.key(SimHarness.kKeyWheelPress);
		select(w, m);
		choose("Retrieve");
		assertEquals(fm.getInboxFolder(), m.getFolder());

		// from the read window this time
		select(w, m);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.type("\b");
		assertTrue(m.isInTrash());
		openApp();
		select(w, trash);
		choose("Empty Trash");
		SimHarness.screenshot("/tmp/v4w/emptytrash.png");
		assertEquals("Empty Trash", SimHarness.text(SimHarness.frontWindow()));
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals(0, trash.size());
		assertEquals(null, find(fm.getInboxFolder(), "Old news"));
	}
}
