package apps.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;


import org.junit.BeforeClass;

/** Contacts' jobs as a user does them, in the running simulator. */
public class ContactsJobTest
{
	@BeforeClass
	public static void boot()
	{
		SimHarness.boot();
	}

	/** The contacts list in front, with no search open. */
	static ContactBrowser browser()
	{
		SimHarness.bringToFront("apps.contacts");
		for (int i = 0; i < 5 && !(SimHarness.frontWindow() instanceof ContactBrowser); i++)
			SimHarness.key(SimHarness.kKeyBack);
		ContactBrowser b = (ContactBrowser) SimHarness.frontWindow();
		if (b.mFindFieldOpen)
			SimHarness.key(SimHarness.kKeyBack);	// closes the search
		return b;
	}

	/** Makes a contact by keys: New Contact, the name dialog, one phone number; back saves it. */
	public static void newContact(String first, String last, String phone)
	{
		browser();
		SimHarness.menuShortcut('n');
		SimHarness.key(SimHarness.kKeyDown);	// past the picture
		SimHarness.type(first);
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type(last);
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);	// Done
		assertTrue(SimHarness.frontWindow() instanceof CardWindow);
		for (int i = 0; i < 3; i++)
			SimHarness.key(SimHarness.kKeyDown);	// the phone's "Add"
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.key(SimHarness.kKeyDown);	// past the label
		SimHarness.type(phone);
		for (int i = 0; i < 3; i++)
			SimHarness.key(SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);	// Done
		SimHarness.key(SimHarness.kKeyBack);	// saves the card
	}

	/** Types the start of a name in the list: the search selects the contact. */
	static ContactDataRecord find(String typed)
	{
		ContactBrowser b = browser();
		SimHarness.type(typed);
		for (int i = 0; i < 20 && b.currentSelection() == null; i++)
			SimHarness.waitIdle();	// the search runs on a worker thread
		return b.currentSelection();
	}

	@org.junit.Test
	public void newContactIsListedAndFoundBySearch()
	{
		int before = Contacts.getTotalContactCount();
		newContact("Ann", "Leeward", "5550142");
		assertEquals(before + 1, Contacts.getTotalContactCount());
		ContactDataRecord c = find("Leew");
		assertNotNull(c);
		assertEquals("Ann", c.getFirstName());
		assertEquals("5550142", c.getPhoneNumberAndLabel(0)[0]);
	}

	@org.junit.Test
	public void discardedContactGoesToTrashWhichEmpties()
	{
		newContact("Dee", "Trashley", "5550177");
		assertNotNull(find("Trashl"));
		int live = Contacts.getContactCount();
		SimHarness.pick("Discard");
		assertEquals(live - 1, Contacts.getContactCount());
		assertTrue(Contacts.getTrashContactCount() > 0);
		browser();
		SimHarness.pick("View", "Trash");
		assertEquals(-1, Contacts.mBrowseWindow.mCategory);
		SimHarness.pick("Empty Trash");
		SimHarness.key(SimHarness.kKeyWheelPress);	// "Empty" in the alert
		assertEquals(0, Contacts.getTrashContactCount());
		SimHarness.pick("View", "All");
	}

	/** The scripted SIM holds no phone book entries: the import says so. */
	@org.junit.Test
	public void importFromSim()
	{
		browser();
		SimHarness.pick("Settings", "Import from SIM");
		for (int i = 0; i < 30 && !(SimHarness.frontWindow() instanceof ImportStatusWindow); i++)
			SimHarness.waitIdle();
		assertEquals("No contacts were found on the SIM card.", SimHarness.text(((ImportStatusWindow) SimHarness.frontWindow()).mStatusText));
		SimHarness.key(SimHarness.kKeyWheelPress);	// OK
		assertTrue(SimHarness.frontWindow() instanceof ContactBrowser);
	}
}
