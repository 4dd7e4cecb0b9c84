package apps.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import danger.contacts.Contact;
import danger.contacts.ContactsManager;
import danger.net.URL;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.EditText;
import danger.ui.View;

import java.util.Vector;

import netservice.MailPeer;
import netservice.NetService;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Email's jobs as a user does them, in the running simulator signed in as "amy" to a network
 * service of its own, where "bob" is another account.
 */
public class EmailJobTest
{
	static NetService sService;

	@BeforeClass
	public static void boot() throws Exception
	{
		SimHarness.boot();
		sService = MailPeer.start();
		MailPeer.createAccount(sService, "amy", "secret");
		MailPeer.createAccount(sService, "bob", "secret");
		MailPeer.createAccount(sService, "carl", "secret");
		SimHarness.signIn(sService.getServicePort(), "amy", "secret");
		SimHarness.waitIdle();
	}

	/** Going ahead (Debug > Go Ahead) keeps the version the service settled on. */
	@Test
	public void goAheadKeepsTheSettledVersion()
	{
		int settled = Email.sProtocolVersion;
		Email.sProtocolVersion = 8;
		try {
			Email.GetInstance().goAhead();
			assertEquals(8, Email.sProtocolVersion);
		} finally {
			Email.sProtocolVersion = settled;
		}
	}

	static MailFolder folder(String name)
	{
		return (MailFolder) Email.GetInstance().mBrowseWindow.mFolderView.getFolder(name);
	}

	/** The mail with this subject in the folder, waiting a while for it to come. */
	static MailBody find(String folder, String subject)
	{
		for (int k = 0; k < 100; k++) {
			MailFolder f = folder(folder);
			for (int i = 0; i < f.size(); i++) {
				if (subject.equals(f.GetMessage(i).GetSubject()))
					return f.GetMessage(i);
			}
			SimHarness.waitIdle();
		}
		return null;
	}

	static BrowseWindow openApp()
	{
		SimHarness.bringToFront("apps.email");
		// a window another test left open (a message to compose, say) is put away
		for (int i = 0; i < 5 && !(SimHarness.frontWindow() instanceof BrowseWindow); i++) {
			SimHarness.frontWindow().hide();
			SimHarness.waitIdle();
		}
		return (BrowseWindow) SimHarness.frontWindow();
	}

	@Test
	public void sentMailArrivesForTheOtherAccount() throws Exception
	{
		openApp();
		SimHarness.menuShortcut('n');
		SimHarness.type("bob@127.0.0.1");
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type("Hello Bob");
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type("Lunch at noon?");
		SimHarness.menuShortcut('s');
		MailBody sent = find("Sent", "Hello Bob");
		assertNotNull(sent);
		Vector bobs = MailPeer.inbox(sService, "bob", "secret");
		assertTrue(bobs.toString(), bobs.contains("Hello Bob"));
		// the copy kept in Sent shows who sent it
		BrowseWindow w = openApp();
		openFolder(w, "Sent");
		select(w, sent);
		SimHarness.key(SimHarness.kKeyWheelPress);
		String shown = texts((Container) SimHarness.frontWindow());
		assertTrue(shown, shown.indexOf("amy@127.0.0.1|") >= 0);
	}

	@Test
	public void receiveAndRead() throws Exception
	{
		BrowseWindow w = openApp();
		MailBody m = mailFromBob("Status report", "All done here.");
		openFolder(w, "Inbox");
		select(w, m);
		SimHarness.key(SimHarness.kKeyWheelPress);
		String shown = texts((Container) SimHarness.frontWindow());
		assertTrue(shown, shown.indexOf("Bob <bob@127.0.0.1>|") >= 0 && shown.indexOf("All done here.|") >= 0);
		assertTrue(!m.IsUnread());

		SimHarness.menuShortcut('r');
		String reply = texts((Container) SimHarness.frontWindow());
		assertTrue(reply, reply.indexOf("|bob@127.0.0.1|Subject|Re: Status report|") >= 0);
		SimHarness.type("Thanks");
		SimHarness.menuShortcut('s');
		Vector bobs = MailPeer.inbox(sService, "bob", "secret");
		assertTrue(bobs.toString(), bobs.contains("Re: Status report"));
	}

	@Test
	public void forwardSavedAsDraftThenSent() throws Exception
	{
		BrowseWindow w = openApp();
		MailBody m = mailFromBob("Agenda", "1. Budget");
		openFolder(w, "Inbox");
		select(w, m);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("Forward");
		SimHarness.type("carl@127.0.0.1");
		SimHarness.pick("Save as Draft");
		MailBody draft = find("Drafts", "Fw: Agenda");
		assertNotNull(draft);

		openApp();
		openFolder(w, "Drafts");
		select(w, draft);
		SimHarness.key(SimHarness.kKeyWheelPress);
		String shown = texts((Container) SimHarness.frontWindow());
		assertTrue(shown, shown.indexOf("|carl@127.0.0.1|Subject|Fw: Agenda|") >= 0 && shown.indexOf("1. Budget") >= 0);
		SimHarness.menuShortcut('s');
		assertTrue(MailPeer.inbox(sService, "carl", "secret").contains("Fw: Agenda"));

		assertEquals(null, find("Drafts", "Fw: Agenda"));
	}

	/** Bob sends amy a mail; returns it once it is in amy's Inbox. */
	static MailBody mailFromBob(String subject, String body) throws Exception
	{
		MailBody out = new MailBody();
		out.SetCurrentIndex(-5);
		out.SetFromName(0, "Bob");
		out.SetFromAddress(0, "bob@127.0.0.1");
		out.SetReplyToName(0, "");
		out.SetReplyToAddress(0, "");
		out.SetToName(0, "");
		out.SetToAddress(0, "amy@127.0.0.1");
		out.SetSubject(subject);
		out.SetBody(body);
		MailPeer.send(sService, "bob", "secret", out);
		MailBody m = find("Inbox", subject);
		assertNotNull(m);
		return m;
	}

	@Test
	public void foldersMoveAndDiscard() throws Exception
	{
		BrowseWindow w = openApp();
		MailBody m = mailFromBob("Plans", "See the plans.");
		SimHarness.pick("New Folder");
		SimHarness.type("Projects\n");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertNotNull(folder("Projects"));

		openFolder(w, "Inbox");
		select(w, m);
		SimHarness.pick("Move", "Projects");
		assertNotNull(find("Projects", "Plans"));

		select(w, folder("Projects"));
		SimHarness.pick("Rename Folder");
		SimHarness.type("\b\b\b\b\b\b\b\bWork\n");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertNotNull(find("Work", "Plans"));

		openFolder(w, "Work");
		select(w, m);
		SimHarness.menuShortcut('d');
		assertNotNull(find("Trash", "Plans"));

		select(w, folder("Work"));
		SimHarness.pick("Discard Folder");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals(null, folder("Work"));

		select(w, folder("Trash"));
		SimHarness.pick("Empty Trash");
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals(0, folder("Trash").size());
	}

	@Test
	public void settingsAndNewAccount() throws Exception
	{
		String[] pages = { "General", "Attachment Limits", "Messages" };
		for (int i = 0; i < pages.length; i++) {
			openApp();
			SimHarness.pick("Settings", pages[i]);
			assertTrue(texts((Container) SimHarness.frontWindow()).startsWith(pages[i] + "|"));
			SimHarness.pick("Cancel");
		}
		// General: show message sizes, saved by BACK (the key of its Done)
		boolean sizes = MailPrefs.ShowSizes();
		openApp();
		SimHarness.pick("Settings", "General");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.key(SimHarness.kKeyBack);
		assertEquals(!sizes, MailPrefs.ShowSizes());

		// an account of another mail service: kept, and checked by the service (its server is
		// not to be had)
		openApp();
		SimHarness.pick("Settings", "Accounts");
		SimHarness.pick("New Account");
		Vector fields = new Vector();
		all((Container) SimHarness.frontWindow(), EditText.class, fields);
		String[] values = { "mail.example.com", "", "amy2", "pw" };
		for (int i = 0; i < values.length; i++) {
			View f = (View) fields.elementAt(i);
			for (int k = 0; k < 10 && !f.isFocused(); k++)
				SimHarness.key(SimHarness.kKeyDown);
			SimHarness.type(values[i]);
		}
		SimHarness.pick("OK");
		String shown = texts((Container) SimHarness.frontWindow());
		assertTrue(shown, shown.indexOf("amy2@mail.example.com|Edit|The account settings are not valid.|") >= 0);
		SimHarness.pick("Done");
	}

	/** An account of a POP3 server here: checked, and Fetch Mail brings its two messages whole. */
	@Test
	public void outsideAccountFetched() throws Exception
	{
		GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", "pop3"));
		server.start();
		GreenMailUser joe = server.setUser("joe@127.0.0.1", "joe", "pw");
		for (int i = 1; i <= 2; i++)
			joe.deliver(GreenMailUtil.newMimeMessage("From: Ann <ann@example.org>\r\nTo: joe@127.0.0.1\r\n"
				+ "Subject: Outside " + i + "\r\n\r\nText " + i + "\r\n"));
		addAccount(server, "joe");
		SimHarness.pick("Done");

		BrowseWindow w = openApp();
		SimHarness.menuShortcut('f');
		MailBody m = find("Inbox", "Outside 2");
		assertNotNull(find("Inbox", "Outside 1"));
		openApp();
		openFolder(w, "Inbox");
		select(w, m);
		SimHarness.key(SimHarness.kKeyWheelPress);
		String shown = texts((Container) SimHarness.frontWindow());
		assertTrue(shown, shown.indexOf("Ann <ann@example.org>|") >= 0 && shown.indexOf("Text 2") >= 0);
		server.stop();
	}

	/** Adds user's account on server with New Account (in Accounts); the service checks it. */
	static void addAccount(GreenMail server, String user)
	{
		openApp();
		SimHarness.pick("Settings", "Accounts");
		SimHarness.pick("New Account");
		Vector fields = new Vector();
		all((Container) SimHarness.frontWindow(), EditText.class, fields);
		String[] values = { "127.0.0.1", "\b\b\b" + server.getPop3().getPort(), user, "pw" };
		for (int i = 0; i < values.length; i++) {
			for (int k = 0; k < 10 && !((View) fields.elementAt(i)).isFocused(); k++)
				SimHarness.key(SimHarness.kKeyDown);
			SimHarness.type(values[i]);
		}
		SimHarness.pick("OK");
		assertChecked(user);
	}

	static void assertChecked(String user)
	{
		String shown = texts((Container) SimHarness.frontWindow());
		for (int k = 0; k < 20 && shown.indexOf(user + "@127.0.0.1|Edit|Checking") >= 0; k++, SimHarness.waitIdle())
			shown = texts((Container) SimHarness.frontWindow());
		assertTrue(shown, shown.indexOf(user + "@127.0.0.1|Edit|") >= 0 && shown.indexOf(user + "@127.0.0.1|Edit|The") < 0);
	}

	/** Edit Account: Down and the wheel bring each field into sight, and OK keeps the account checked. */
	@Test
	public void outsideAccountEdited() throws Exception
	{
		GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", "pop3"));
		server.start();
		server.setUser("kim@127.0.0.1", "kim", "pw");
		addAccount(server, "kim");
		Vector rows = new Vector();
		all((Container) SimHarness.frontWindow(), AccountView.class, rows);
		SimHarness.focus(SimHarness.find((Container) rows.lastElement(), Button.class), SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		ProfileEditView v = ((ProfileEditWindow) SimHarness.frontWindow()).mView;
		View[] down = { v.mFolder, v.mFromName, v.mReplyToAddress, v.mCopyAddress };
		for (int i = 0; i < down.length; i++)
			assertTrue(i + "", shows(down[i], SimHarness.kKeyDown, v));
		assertTrue(shows(v.mCollect, SimHarness.kKeyWheelUp, v) && shows(v.mRemoveMail, SimHarness.kKeyDown, v));
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("OK");
		assertChecked("kim");
		assertTrue(v.mProfile.RemoveRetrievedMail());
		SimHarness.pick("Done");
		server.stop();
	}

	/** Presses key until f has the focus; whether f then shows whole in v. */
	static boolean shows(View f, int key, View v)
	{
		SimHarness.focus(f, key);
		int top = f.getGlobalTop() - v.getGlobalTop();
		return top >= 0 && top + f.getHeight() <= v.getHeight();
	}

	/** Each group holds its boxes whole; a check box that titles a group shows. */
	@Test
	public void settingsGroupsWholeAndTitled() throws Exception
	{
		openApp();
		SimHarness.pick("Settings", "Messages");
		PrefsView v = ((PrefsWindow) SimHarness.frontWindow()).mView;
		assertTrue(v.mAutoDiscard.isVisible());
		assertTrue(whole(v.mDiscardWeekly) && whole(v.mDiscardWeekly.getParent()));
		SimHarness.pick("Cancel");
		SimHarness.pick("Settings", "Attachment Limits");
		v = ((PrefsWindow) SimHarness.frontWindow()).mView;
		assertTrue(whole(v.mOthers) && whole(v.mOthers.getParent()));
		SimHarness.pick("Cancel");
		SimHarness.pick("Settings", "Accounts");
		assertTrue(texts((Container) SimHarness.frontWindow()).indexOf("|Signature|") >= 0);
	}

	static boolean whole(View v)
	{
		return v.getBottom() <= v.getParent().getHeight();
	}

	/** A To field added from the menu is not covered by the fields below it. */
	@Test
	public void addToFieldShowsWhatIsTyped() throws Exception
	{
		openApp();
		SimHarness.menuShortcut('n');
		SimHarness.pick("Add To");
		SimHarness.type("carl");
		ComposeView v = (ComposeView) SimHarness.find(SimHarness.frontWindow(), ComposeView.class);
		View added = (View) v.mTo.lastElement();
		assertTrue(added.isFocused() && "carl".equals(SimHarness.text(added)));
		assertTrue(v.mSubject.getTop() >= added.getBottom());
	}

	@Test
	public void addSenderToContactsAndAttachACard() throws Exception
	{
		BrowseWindow w = openApp();
		MailBody m = mailFromBob("Contact me", "Card please.");
		openFolder(w, "Inbox");
		select(w, m);
		SimHarness.key(SimHarness.kKeyWheelPress);
		// the sender's address has the focus
		ReadView v = ((ReadWindow) SimHarness.frontWindow()).mView;
		for (int i = 0; i < 5 && !String.valueOf(SimHarness.text(v.getFocusedChild())).startsWith("Bob"); i++)
			SimHarness.key(SimHarness.kKeyDown);
		SimHarness.pick("Add to Contacts");
		assertEquals("apps.contacts.Contacts", SimHarness.frontApp().getClass().getName());
		boolean added = false;
		for (int k = 0; k < 20 && !added; k++) {
			Vector all = ContactsManager.getInstance().getContactsInCategory(-2);
			for (int i = 0; i < all.size(); i++) {
				Contact c = (Contact) all.elementAt(i);
				added |= c.getEmailCount() > 0 && "bob@127.0.0.1".equals(c.getEmailAddress(0));
			}
			SimHarness.waitIdle();
		}
		assertTrue("a contact with the address", added);

		openApp();
		// the subject first: with Bob in the contacts, typing his address offers him to pick
		SimHarness.menuShortcut('n');
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type("Card");
		SimHarness.key(SimHarness.kKeyUp);
		SimHarness.type("bob@127.0.0.1");
		// the contact found for it is offered
		assertEquals("Bob <bob@127.0.0.1>", SimHarness.selectedItem());
		SimHarness.type("\n");
		SimHarness.pick("Attach", "Contact");
		assertEquals("apps.contacts.MiniAddressList", SimHarness.frontWindow().getClass().getName());
		SimHarness.key(SimHarness.kKeyWheelPress);
		String shown = texts((Container) SimHarness.frontWindow());
		assertTrue(shown, shown.indexOf("text/directory") >= 0);
		SimHarness.menuShortcut('s');
		MailBody sent = find("Sent", "Card");
		assertNotNull(sent);
		assertEquals(1, sent.NumAttachments());
		assertTrue(MailPeer.inbox(sService, "bob", "secret").contains("Card"));
	}

	/** Another app (Contacts, the browser) opens a mailto: link. */
	@Test
	public void composeAskedForByAnotherApp() throws Exception
	{
		URL.gotoURL("mailto:carl@127.0.0.1?subject=Hello%20Carl");
		for (int i = 0; i < 20 && !(SimHarness.frontWindow() instanceof ComposeWindow); i++)
			SimHarness.waitIdle();
		String shown = texts((Container) SimHarness.frontWindow());
		assertTrue(shown, shown.indexOf("|carl@127.0.0.1|Subject|Hello Carl|") >= 0);
		SimHarness.menuShortcut('s');
		assertTrue(MailPeer.inbox(sService, "carl", "secret").contains("Hello Carl"));
	}

	static void all(Container c, Class cls, Vector into)
	{
		for (int i = 0; i < c.childCount(); i++) {
			View v = c.getChildAt(i);
			if (cls.isInstance(v))
				into.addElement(v);
			if (v instanceof Container)
				all((Container) v, cls, into);
		}
	}

	/** What the views under c show, depth first. */
	static String texts(Container c)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < c.childCount(); i++) {
			View v = c.getChildAt(i);
			String t = SimHarness.text(v);
			if (t != null && v.isVisible())
				b.append(t).append('|');
			if (v instanceof Container)
				b.append(texts((Container) v));
		}
		return b.toString();
	}

	static void openFolder(BrowseWindow w, String name)
	{
		select(w, folder(name));
		if (!folder(name).isOpen())
			SimHarness.key(SimHarness.kKeyWheelPress);
	}

	/** Moves the folder view's selection to item with the wheel. */
	static void select(BrowseWindow w, Object item)
	{
		MailFolderView v = w.mFolderView;
		for (int i = 0; i < 30 && v.getSelection() != item; i++)
			SimHarness.key(SimHarness.kKeyWheelDown);
		for (int i = 0; i < 60 && v.getSelection() != item; i++)
			SimHarness.key(SimHarness.kKeyWheelUp);
		assertEquals(item, v.getSelection());
	}
}
