package apps.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import danger.mime.Base64;
import danger.ui.AlertWindow;
import danger.ui.EditText;
import danger.ui.Window;

import netservice.IMPeer;
import netservice.MailPeer;
import netservice.NetService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IM's jobs as a user does them, in the running simulator signed in to a network service of its
 * own as "amy"; "bob" is another account's device, signed on to IM with amy on his list.
 */
public class IMJobTest
{
	/**
	 * Bob's device, shared by every test; it sends messages by code and waits for the next one bob
	 * gets with a given code.
	 */
	static IMPeer sBob;

	@BeforeClass
	public static void boot() throws Exception
	{
		SimHarness.boot();
		NetService service = MailPeer.start();
		MailPeer.createAccount(service, "amy", "secret");
		MailPeer.createAccount(service, "bob", "secret");
		SimHarness.signIn(service.getServicePort(), "amy", "secret");
		sBob = new IMPeer(service, "bob", "secret");
		sBob.send(-501, new String[] { "amy", "Buddies" });
	}

	/** Goes back to the buddy list, signing on as amy from the sign-on screen first if need be; adds bob to the list. */
	static void signOn() throws Exception
	{
		SimHarness.bringToFront("apps.im");
		// Up to five BACKs, to reach the buddy list or the sign-on screen, whichever the last test
		// left.
		for (int i = 0; i < 5 && !(SimHarness.frontWindow() instanceof BuddyBrowser || SimHarness.frontWindow() instanceof LogonWindow); i++)
			SimHarness.key(SimHarness.kKeyBack);
		if (!IM.mLoggedOn) {
			LogonWindow logon = (LogonWindow) SimHarness.frontWindow();
			// Both fields are emptied first, so the typing does not add to what an earlier sign-on
			// left there.
			logon.mScreenNameField.setText("");
			logon.mPasswordField.setText("");
			logon.setFocusedDescendant(logon.mScreenNameField);
			// The newline moves from the name field to the password field.
			SimHarness.type("amy\nsecret");
			SimHarness.focusButton("Sign On");
			SimHarness.key(SimHarness.kKeyWheelPress);
			// Up to 200 idle waits for the sign-on to finish.
			for (int i = 0; i < 200 && !(SimHarness.frontWindow() instanceof BuddyBrowser); i++)
				SimHarness.waitIdle();
			assertTrue(IM.mLoggedOn);
		}
		// Bob is added once for all the tests; adding him sends bob's device the -502 message read
		// below.
		if (((IM) SimHarness.frontApp()).FindBuddyRecord("bob") == null) {
			SimHarness.pick("New", "New Buddy");
			SimHarness.type("bob");
			SimHarness.focusButton("Add");
			SimHarness.key(SimHarness.kKeyWheelPress);
			assertEquals("-502|amy|0|0|0|", sBob.next(-502));
		}
		assertTrue(((IM) SimHarness.frontApp()).FindBuddyRecord("bob") != null);
	}

	@Test(timeout = 120000)
	public void messagesGoBothWays() throws Exception
	{
		signOn();
		sBob.send(-500, new String[] { "amy", "hello amy" });
		IM im = (IM) SimHarness.frontApp();
		// The chat appears only once bob's message has been handled, so this waits before opening
		// it by name.
		for (int i = 0; i < 100 && im.FindChatIndex("bob") < 0; i++)
			SimHarness.waitIdle();
		SimHarness.pick("Conversations", "bob");
		MessengerScreen chat = (MessengerScreen) SimHarness.frontWindow();
		String history = SimHarness.text(SimHarness.find(chat, SelectableChatHistory.class));
		assertTrue(history, history.indexOf("hello amy") >= 0);

		SimHarness.type("hi bob\n");
		// Bob's device gets the message with its fields joined by '|'.
		assertTrue(sBob.next(-500).startsWith("-500|amy|hi bob|"));
	}

	@Test(timeout = 120000)
	public void sendMessageToANameAndEndTheConversation() throws Exception
	{
		signOn();
		SimHarness.pick("Send Message To");
		SimHarness.type("bob");
		SimHarness.focusButton("Start");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(SimHarness.frontWindow() instanceof MessengerScreen);
		SimHarness.type("yo\n");
		assertTrue(sBob.next(-500).startsWith("-500|amy|yo|"));

		SimHarness.pick("End Conversation");
		IM im = (IM) SimHarness.frontApp();
		assertTrue(im.FindChatIndex("bob") < 0);
		assertTrue(SimHarness.frontWindow() instanceof BuddyBrowser);
	}

	@Test(timeout = 120000)
	public void awayAndBack() throws Exception
	{
		signOn();
		SimHarness.pick("Away", "On the Phone");
		// The away choice must carry its message text to bob; the wheel press in the away window
		// brings it back to zeros.
		assertEquals("-502|amy|99|0|0|I am on the phone.", sBob.next(-502));
		assertTrue(SimHarness.frontWindow() instanceof ImAwayStatusWindow);
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals("-502|amy|0|0|0|", sBob.next(-502));
	}

	@Test(timeout = 120000)
	public void copiedConversationIsPasted() throws Exception
	{
		signOn();
		sBob.send(-500, new String[] { "amy", "copy this" });
		IM im = (IM) SimHarness.frontApp();
		for (int i = 0; i < 100 && im.FindChatIndex("bob") < 0; i++)
			SimHarness.waitIdle();
		SimHarness.pick("Conversations", "bob");
		SimHarness.pick("Edit", "Copy Conversation");
		SimHarness.pick("Edit", "Paste");
		EditText field = (EditText) SimHarness.find(SimHarness.frontWindow(), SmileyEditText.class);
		assertTrue(field.toString(), field.toString().indexOf("bob: copy this") >= 0);
		// Emptied so the pasted text is not left for a later test.
		field.setText("");
	}

	@Test(timeout = 120000)
	public void prefsAreSaved() throws Exception
	{
		signOn();
		int before = IMPrefs.GetDoTimestamps();
		SimHarness.pick("Settings", "General");
		Window prefs = SimHarness.frontWindow();
		// Up to 10 wheel moves to focus the control with ID 7. The press flips it, so 0 becomes 1
		// and 1 becomes 0.
		for (int i = 0; i < 10 && prefs.getFocusedDescendant().getID() != 7; i++)
			SimHarness.key(SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("Save");
		assertEquals(1 - before, IMPrefs.GetDoTimestamps());
	}

	@Test(timeout = 120000)
	public void smileysAreReset() throws Exception
	{
		signOn();
		IM.mSmileys[0] = IM.mSmileys[1];	// as a smiley the service sent
		SimHarness.pick("Settings", "Advanced");
		SimHarness.focusButton("Reset Smileys");
		SimHarness.key(SimHarness.kKeyWheelPress);
		// Compared by identity: the reset puts back the original objects.
		assertTrue(IM.mSmileys[0] == IM.mOrigSmileys[0]);
		SimHarness.pick("Cancel");
	}

	@Test(timeout = 120000)
	public void signOff() throws Exception
	{
		signOn();
		SimHarness.pick("Sign Off");
		assertEquals("-504|amy", sBob.next(-504));
		assertTrue(SimHarness.frontWindow() instanceof LogonWindow);
		assertTrue(!IM.mLoggedOn);
	}

	/** The text of the chat history in the front window. */
	static String history()
	{
		return SimHarness.text(SimHarness.find(SimHarness.frontWindow(), SelectableChatHistory.class));
	}

	@Test(timeout = 120000)
	public void chatRoomJoinTalkLeave() throws Exception
	{
		signOn();
		sBob.send(-531, new String[] { "lobby" });
		// Bob's own join is read off first, so the next -533 read is amy's.
		sBob.next(-533);	// bob's own join
		SimHarness.menuShortcut('j');
		SimHarness.type("lobby");
		SimHarness.focusButton("Join");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(sBob.next(-533).endsWith("|amy"));
		assertTrue(history(), history().indexOf("-> bob") >= 0);
		SimHarness.type("hi all\n");
		assertTrue(sBob.next(-534).startsWith("-534|lobby|amy|hi all|"));
		sBob.send(-534, new String[] { "lobby", "hey" });
		SimHarness.waitIdle();
		assertTrue(history(), history().indexOf("amy: hi all") >= 0 && history().indexOf("bob: hey") >= 0);

		SimHarness.pick("End Conversation");
		// \d+ accepts any digits in that field of the leave message.
		assertTrue(sBob.next(-533).matches("-533\\|lobby\\|0\\|\\d+\\|amy"));
		assertTrue(SimHarness.frontWindow() instanceof AlertWindow);
		assertEquals("Chat", SimHarness.text(SimHarness.frontWindow()));	// alert 220: You left the chat lobby.
		SimHarness.key(SimHarness.kKeyWheelPress);

		SimHarness.menuShortcut('j');
		SimHarness.type("lobby");
		SimHarness.focusButton("Join");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(sBob.next(-533).endsWith("|amy"));
		// Back leaves the room window, and signing off must still send bob the leave message.
		SimHarness.key(SimHarness.kKeyBack);
		SimHarness.pick("Sign Off");
		assertTrue(sBob.next(-533).matches("-533\\|lobby\\|0\\|\\d+\\|amy"));
		sBob.send(-532, new String[] { "lobby" });
	}

	@Test(timeout = 120000)
	public void buddyIconIsShownAgainAfterSignOn() throws Exception
	{
		signOn();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Any valid image will do: an 8 by 8 black PNG, sent Base64 encoded.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		sBob.send(-528, new String[] { Base64.encode(png.toByteArray()) });
		for (int i = 0; i < 100 && ((IM) SimHarness.frontApp()).FindBuddyRecord("bob").getIcon() == null; i++)
			SimHarness.waitIdle();
		assertTrue(((IM) SimHarness.frontApp()).FindBuddyRecord("bob").getIcon() != null);

		SimHarness.pick("Sign Off");
		// The icon has to come back after signing off and on again.
		signOn();
		for (int i = 0; i < 100 && ((IM) SimHarness.frontApp()).FindBuddyRecord("bob").getIcon() == null; i++)
			SimHarness.waitIdle();
		assertTrue(((IM) SimHarness.frontApp()).FindBuddyRecord("bob").getIcon() != null);
	}

	@Test(timeout = 120000)
	public void idleBuddyShowsIdleUntilItSends() throws Exception
	{
		signOn();
		BuddyRecord bob = ((IM) SimHarness.frontApp()).FindBuddyRecord("bob");
		sBob.send(-536, new String[] { "idle-timeout", "1" });
		for (int i = 0; i < 100 && bob.Status() != BuddyRecord.kStatusIdle; i++)
			SimHarness.waitIdle();
		assertEquals("Idle 0 min", bob.getIdleTimeString());

		sBob.send(-536, new String[] { "idle-timeout", "0" });
		for (int i = 0; i < 100 && bob.Status() == BuddyRecord.kStatusIdle; i++)
			SimHarness.waitIdle();
		assertEquals(BuddyRecord.kStatusAvailable, bob.Status());
	}

	@Test(timeout = 120000)
	public void awayBuddyAnswersWithItsAwayMessage() throws Exception
	{
		signOn();
		sBob.send(-502, new String[] { "99", "At lunch" });
		SimHarness.pick("Send Message To");
		SimHarness.type("bob");
		SimHarness.focusButton("Start");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.type("lunch?\n");
		// Waits until bob has amy's message, so the away answer follows it.
		sBob.next(-500);
		SimHarness.waitIdle();
		assertTrue(history(), history().indexOf("[AWAY] At lunch") >= 0);

		sBob.send(-502, new String[] { "0", "" });
		SimHarness.type("back?\n");
		sBob.next(-500);
		SimHarness.waitIdle();
		// The first and last positions are equal, so [AWAY] shows once: nothing more came after
		// bob returned.
		assertEquals(history().indexOf("[AWAY]"), history().lastIndexOf("[AWAY]"));
		SimHarness.pick("End Conversation");
	}
}
