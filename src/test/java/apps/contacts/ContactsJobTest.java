package apps.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import apps.SimHarness;

import danger.app.DataStore;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.ui.ListView;

import java.util.Vector;

import netservice.MailPeer;
import netservice.NetService;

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
		// Up to five Backs leave any card or dialog, back to the list.
		for (int i = 0; i < 5 && !(SimHarness.frontWindow() instanceof ContactBrowser); i++)
			SimHarness.key(SimHarness.kKeyBack);
		ContactBrowser b = (ContactBrowser) SimHarness.frontWindow();
		// An open search would keep its old text in front of what find types.
		if (b.mFindFieldOpen)
			SimHarness.key(SimHarness.kKeyBack);	// closes the search
		return b;
	}

	/** Makes a contact by keys: New Contact, the name dialog, one phone number; back saves it. */
	public static void newContact(String first, String last, String phone)
	{
		browser();
		// The key counts follow the order of the dialog's and card's fields. A field moved in
		// either breaks every test that makes a contact.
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
		// This is null when nothing matched within 20 waits.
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
		// The number is kept exactly as typed.
		assertEquals("5550142", c.getPhoneNumberAndLabel(0)[0]);
	}

	/** A vCard 2.1 pushed by another app becomes a contact with its birthday. */
	@org.junit.Test
	public void pushedVCardKeepsItsBirthday()
	{
		int before = Contacts.getTotalContactCount();
		IPCMessage m = new IPCMessage();
		m.addItem("type", "importvcard");
		// The lines end in CRLF as vCard 2.1 has them. BDAY is year, month and day: 1970, 7, 26.
		m.addItem("vcard", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Bdaycard;Bea\r\nBDAY:19700726\r\nEND:VCARD\r\n".getBytes());
		Registrar.sendMessage("Contacts", m, null);
		// The import runs after sendMessage returns, so the test waits up to 50 times for the
		// count to change.
		for (int i = 0; i < 50 && Contacts.getTotalContactCount() == before; i++)
			SimHarness.waitIdle();
		ContactDataRecord c = find("Bdayc");
		assertNotNull(c);
		assertEquals(1970, c.getBirthYear());
		assertEquals(7, c.getBirthMonth());
		assertEquals(26, c.getBirthDate());
	}

	@org.junit.Test
	public void discardedContactGoesToTrashWhichEmpties()
	{
		newContact("Dee", "Trashley", "5550177");
		assertNotNull(find("Trashl"));
		int live = Contacts.getContactCount();
		SimHarness.pick("Discard");
		// Discard takes one contact from the live count and puts it in the trash.
		assertEquals(live - 1, Contacts.getContactCount());
		assertTrue(Contacts.getTrashContactCount() > 0);
		browser();
		SimHarness.pick("View", "Trash");
		// The category -1 is the one the Trash view sets.
		assertEquals(-1, Contacts.mBrowseWindow.mCategory);
		SimHarness.pick("Empty Trash");
		SimHarness.key(SimHarness.kKeyWheelPress);	// "Empty" in the alert
		assertEquals(0, Contacts.getTrashContactCount());
		// Other tests expect the list showing All.
		SimHarness.pick("View", "All");
	}

	static boolean has(Vector ids, String name)
	{
		// A null vector has no names, so the answer is false.
		for (int i = 0; ids != null && i < ids.size(); i++) {
			if (name.equals(((IDString) ids.elementAt(i)).mString))
				return true;
		}
		return false;
	}

	/** The categories kept in the device's data store. */
	static Vector stored()
	{
		DataStore store = DataStore.findDataStore(Contacts.kStr_CategoriesDataStoreName);
		return (store == null) ? null : Contacts.mMe.RestoreIDStringsFromDataStore(store, 10);
	}

	/** A category made while signed in is kept on the device, and comes back by sync to a device that lost it. */
	@org.junit.Test
	public void categoryIsKeptAndComesBack() throws Exception
	{
		// A local mail service with its own account to sign in to, so categories can be synced.
		NetService service = MailPeer.start();
		MailPeer.createAccount(service, "cody", "secret");
		SimHarness.signIn(service.getServicePort(), "cody", "secret");
		browser();
		SimHarness.pick("Settings", "Categories");
		SimHarness.pick("New Category");
		// The newline ends the name.
		SimHarness.type("Golf\n");
		SimHarness.key(SimHarness.kKeyWheelPress);	// OK
		for (int i = 0; i < 50 && !has(stored(), "Golf"); i++)
			SimHarness.waitIdle();
		assertTrue(has(stored(), "Golf"));

		// the device loses it; the next sync brings it back
		DataStore.findDataStore(Contacts.kStr_CategoriesDataStoreName).removeAllRecords();
		Contacts.mMe.mCategories.removeAllElements();
		Contacts.mMe.mObjectStore.start(Contacts.APP_PROTOCOL_VERSION);
		for (int i = 0; i < 50 && !has(Contacts.mMe.mCategories, "Golf"); i++)
			SimHarness.waitIdle();
		assertTrue(has(Contacts.mMe.mCategories, "Golf"));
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

	/** Settings > More Settings opens its screen; a choice changed there and Done is kept, and the screen shows it again. */
	@org.junit.Test
	public void moreSettingsOpensFromSettingsAndKeepsChoice()
	{
		boolean was = Contacts.mMe.getShowBirthCalendar();
		browser();
		SimHarness.pick("Settings", "More Settings");
		ExtraSettingsWindow w = (ExtraSettingsWindow) SimHarness.frontWindow();
		SimHarness.focus(w.mShowBirthCalendar, SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);	// "Add birthdays to the calendar"
		SimHarness.pick("Done");
		assertEquals(!was, Contacts.mMe.getShowBirthCalendar());
		// The settings are read again from the store, so the choice must have been saved and not
		// only held in memory.
		Contacts.mMe.readSettings(0);	// as at the next start
		assertEquals(!was, Contacts.mMe.getShowBirthCalendar());
		SimHarness.pick("Settings", "More Settings");
		// The check box shows 1 when the choice is now on, which is when it was off before.
		assertEquals(was ? 0 : 1, ((ExtraSettingsWindow) SimHarness.frontWindow()).mShowBirthCalendar.getValue());
		SimHarness.pick("Cancel");
	}

	/** The category editor's delete item says so and deletes the selected category. */
	@org.junit.Test
	public void categoryEditorDeletesSelectedCategory()
	{
		browser();
		SimHarness.pick("Settings", "Categories");
		SimHarness.pick("New Category");
		SimHarness.type("Chess\n");
		SimHarness.key(SimHarness.kKeyWheelPress);	// OK
		assertTrue(has(Contacts.mMe.mCategories, "Chess"));
		ListView list = Contacts.mMe.mPrefsWindow.mCustomList;
		SimHarness.focus(list, SimHarness.kKeyDown);
		// Focus moves down at most ten times to select the new category.
		for (int i = 0; i < 10 && !"Chess".equals(list.getSelectedItem().getTitle()); i++)
			SimHarness.key(SimHarness.kKeyDown);
		SimHarness.pick("Delete Category");
		assertFalse(has(Contacts.mMe.mCategories, "Chess"));
		SimHarness.key(SimHarness.kKeyBack);
	}
}
