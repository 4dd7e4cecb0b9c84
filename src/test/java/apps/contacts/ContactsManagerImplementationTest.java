package apps.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import danger.audio.RingToneObject;
import danger.contacts.ContactSearchResult;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.SimHardwareImpl;
import danger.system.SimSettingsImpl;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

public class ContactsManagerImplementationTest
{
	/**
	 * Goes through a written data record, so the manager gets a contact as stored. A ring tone of
	 * 0 leaves the phone without its own tone, which the ring tone lookup below depends on.
	 */
	static ContactDataRecord contact(String first, String last, String phone, String email, int ringTone)
	{
		MutableContact c = new MutableContact();
		c.mFirstName = first;
		c.mLastName = last;
		ContactPhoneRecord p = new ContactPhoneRecord(phone, "Work");
		if (ringTone != 0)
			p.mPhoneRingTone = new RingToneObject(ringTone);
		c.AddPhoneNumber(p);
		if (email != null)
		{
			ContactEmailRecord e = new ContactEmailRecord();
			e.mAddress = email;
			c.AddEmailAddress(e);
		}
		return new ContactDataRecord(c.WriteDataRecord().mData);
	}

	static ContactSearchResult only(Vector results)
	{
		assertEquals(1, results.size());
		return (ContactSearchResult) results.elementAt(0);
	}

	/**
	 * Names match from the start of the first-name or last-name display string, emails and
	 * phones anywhere (a number by its digits); each result names the fields that matched, and the
	 * results come in display order. A caller id lookup finds the contact by the last seven digits
	 * of the number, and a ring tone lookup only numbers that have their own ring tone.
	 */
	@Test
	public void searchResults() throws Exception
	{
		// Settings go to a throwaway temporary file, and the property is set before the settings
		// are initialized.
		File file = File.createTempFile("settings", ".out");
		file.deleteOnExit();
		System.setProperty("com.danger.flash.settings_file", file.getPath());
		SimSettingsImpl impl = new SimSettingsImpl();
		impl.initialize();
		Settings.installImpl(impl);
		Hardware.installImpl(new SimHardwareImpl());

		ContactDataRecord john = contact("John", "Smith", "(415) 555-1234", "jsmith@example.com", 0);
		ContactDataRecord ann = contact("Ann", "Jones", "555-9876", null, 7);
		ContactsManagerImplementation m = new ContactsManagerImplementation();
		Contacts.sContactsManager = m;
		m.contactAdded(john);
		m.contactAdded(ann);

		// Ann was added second but comes first, so the order is display order, not insertion
		// order.
		assertSame(ann, m.getContacts().elementAt(0));

		assertEquals(2, m.findMatches("jo", 0x3800).size());
		ContactSearchResult r = only(m.findMatches("joh", 0x3800));
		assertSame(john, r.mContact);
		// 2048 is 0x800, one bit inside the 0x3800 mask. "smi" gives 4096 (0x1000) instead, so the
		// bit tells a first-name match from a last-name one.
		assertEquals(2048, r.mMatchingFields);
		r = only(m.findMatches("smi", 0x3800));
		assertEquals(4096, r.mMatchingFields);
		r = only(m.findMatches("example", 0xf8000));
		// 32768 is 0x8000, inside the 0xf8000 mask.
		assertEquals(32768, r.mMatchingFields);
		// Only the digits count: "55512" occurs in John's "(415) 555-1234" but not in Ann's
		// "555-9876".
		r = only(m.findMatches("555 12", 0x3ff00000));
		assertSame(john, r.mContact);
		assertEquals(1048576, r.mMatchingFields);
		assertEquals(2, m.findMatchesInCategory("555", 0, -2).size());
		// "ohn" is inside "John" but not at its start, so there is no match.
		assertEquals(0, m.findMatches("ohn", 0x3800).size());

		m.requestBuildIndex();
		// Both "+1 415 555 1234" and "555-1234" end in the same seven digits, 5551234, as John's
		// number.
		r = only(m.findPhoneNumberMatches("+1 415 555 1234", false));
		assertSame(john, r.mContact);
		assertEquals(1048576, r.mMatchingFields);
		// With true, only numbers with their own ring tone count: John's has none, Ann's has tone
		// 7.
		assertEquals(0, m.findPhoneNumberMatches("4155551234", true).size());
		assertSame(ann, only(m.findPhoneNumberMatches("5559876", true)).mContact);
		assertSame(john, only(m.findPhoneNumberMatches("555-1234", false)).mContact);
	}
}
