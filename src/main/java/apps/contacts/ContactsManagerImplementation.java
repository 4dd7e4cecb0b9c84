package apps.contacts;

import danger.app.DataStore;
import danger.contacts.ContactSearchResult;
import danger.contacts.ContactsManager;
import danger.internal.PhoneUtils;
import danger.text.Collator;
import danger.util.Collections;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Contacts app's phone book: the contacts, the trash and the SIM contacts, each kept in the
 * sort order of Contacts.mComparator, and the searches the other apps make through ContactsManager
 * and the "Contacts" query service. Caller id lookups go through an index of phone numbers (by
 * their last seven dial digits) that the indexer thread rebuilds some seconds after changes; a new
 * or changed contact is added to it at once by the worker thread.
 *
 * Records of deleted contacts are emptied in the data store once nothing holds them any more
 * (ContactsWorkerThread); restore drops the empty records, so the indexes of the others never move
 * while the app runs.
 */
class ContactsManagerImplementation extends ContactsManager
{
	/** Every match field tag: names, nickname, company, 5 emails, 10 phones. */
	static final int kAllFields = 0x3ffff800;

	/**
	 * Both collator flags are passed to every startsWith and contains test of the searches, so
	 * names, emails and phones all match by the same rule.
	 */
	private static final int kMask = Collator.PRIMARY | Collator.IDENTICAL;

	private Vector mContacts = new Vector();
	private Vector mTrash = new Vector();
	private Vector mSIM = new Vector();
	/**
	 * requestBuildIndex replaces this table whole rather than clearing it. A lookup takes the
	 * reference once and locks that table, so it never sees a half-built index.
	 */
	private Hashtable mPhoneIndex = new Hashtable();

	ContactsManagerImplementation()
	{
	}

	/**
	 * Loads every record of the contacts store (Contacts.mMe.mContactsDB) into the lists and hands
	 * them to the object store. False when the store could not be read.
	 */
	final boolean restore()
	{
		DataStore db = Contacts.mMe.mContactsDB;

		try
		{
			// Walks from the end, so removing a record does not shift the indexes still to be
			// visited.
			for (int i = db.getRecordCount() - 1; i >= 0; i--)
			{
				byte[] data = db.getRecordData(i);
				// Records emptied by removeContactFromDB in an earlier run are dropped here. This
				// is the only place records leave the store.
				if (data == null || data.length == 0)
					db.removeRecord(i);
			}

			synchronized (this)
			{
				mContacts.removeAllElements();
				mTrash.removeAllElements();
				// Counted again after the removals. Record i becomes the item with data store
				// index i.
				int count = db.getRecordCount();
				for (int i = 0; i < count; i++)
				{
					ContactDataRecord item = new ContactDataRecord(i);
					listFor(item).addElement(item);
					Contacts.mMe.mObjectStore.addObject(item);
					if (item.isMine())
						Contacts.mMe.mMyContact = item;
				}
				// Appended unsorted above and sorted once here, rather than inserted in place one
				// by one.
				sortLists();
			}
			return true;
		}
		catch (Throwable t)
		{
			Monitor.print(1, "ContactsManagerImplementation.restore caught exception: " + t, t);
		}
		return false;
	}

	/**
	 * Builds the phone number index and starts the indexer thread.
	 */
	final void initialize()
	{
		// Built on the calling thread before the indexer thread starts, so caller id works right
		// away.
		requestBuildIndex();
		IndexWorkerThread.getInstance(this);
	}

	// ------------------------------------------------------------------ lists

	final Vector getContacts()
	{
		// The live list, not a copy; it changes as contacts are added, moved or deleted.
		return mContacts;
	}

	final Vector getTrash()
	{
		return mTrash;
	}

	final int getContactCount()
	{
		return mContacts.size();
	}

	final int getTrashCount()
	{
		return mTrash.size();
	}

	final int getSIMContactCount()
	{
		return mSIM.size();
	}

	final synchronized Vector getContactsWithCustomRingtones()
	{
		Vector v = new Vector();
		for (int i = 0; i < mContacts.size(); i++)
		{
			ContactDataRecord c = (ContactDataRecord) mContacts.elementAt(i);
			if (c.hasCustomRingTone())
				v.addElement(c);
		}
		return v;
	}

	/**
	 * The list a record belongs in by its flags and category.
	 */
	private final Vector listFor(ContactDataRecord item)
	{
		if (item.isSIM())
			return mSIM;
		return item.isTrash() ? mTrash : mContacts;
	}

	private final void sortLists()
	{
		Collections.sort(mContacts, Contacts.mComparator);
		Collections.sort(mTrash, Contacts.mComparator);
		Collections.sort(mSIM, Contacts.mComparator);
	}

	/**
	 * Takes the record out of every list; true when it was in one.
	 */
	private final boolean removeFromLists(ContactDataRecord item)
	{
		// All three removes always run, rather than stopping at the first hit, so a record found
		// in more than one list leaves every one.
		boolean a = VectorUtils.eqRemoveElement(mContacts, item);
		boolean b = VectorUtils.eqRemoveElement(mTrash, item);
		boolean c = VectorUtils.eqRemoveElement(mSIM, item);
		return a || b || c;
	}

	/**
	 * Puts the record in its list at its sorted place (again, if it was in one).
	 */
	private final void place(ContactDataRecord item)
	{
		// Removed first because a changed trash or SIM flag, or a changed sort key, can put the
		// record in a different list or position. insertSorted relies on the list already being
		// sorted.
		removeFromLists(item);
		VectorUtils.insertSorted(listFor(item), item, Contacts.mComparator);
	}

	private final ContactDataRecord findByUID(int uid)
	{
		// A linear search through all three lists.
		Vector[] lists = { mContacts, mTrash, mSIM };
		for (int l = 0; l < lists.length; l++)
		{
			for (int i = 0; i < lists[l].size(); i++)
			{
				ContactDataRecord c = (ContactDataRecord) lists[l].elementAt(i);
				if (c.mUID == uid)
					return c;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ changes

	final void contactAdded(ContactDataRecord item)
	{
		if (item == null)
			return;
		synchronized (this)
		{
			place(item);
		}
		indexContact(item);
		notifyChanged();
	}

	/**
	 * The record (already updated by the object store) has new data from the service.
	 */
	final void contactChangedNetwork(ContactDataRecord item)
	{
		item.initializeCaches();
		contactAdded(item);
	}

	/**
	 * The service's list replaces every contact on the device.
	 */
	final void replaceAllContacts(Vector inContacts)
	{
		DataStore db = Contacts.mMe.mContactsDB;

		// The old records are forgotten, and listeners told, before the new ones go in. An item
		// with index -1 has no data store record yet and gets one under its UID.
		deleteAllContacts();
		synchronized (this)
		{
			for (int i = 0; i < inContacts.size(); i++)
			{
				ContactDataRecord item = (ContactDataRecord) inContacts.elementAt(i);
				if (item.getIndex() == -1)
					item.setIndex(db.addRecord(item.getRecord().mData, 0, item.mUID));
				item.initializeCaches();
				listFor(item).addElement(item);
			}
			sortLists();
		}
		// A full rebuild instead of indexing each contact through the worker thread.
		requestBuildIndex();
		notifyChanged();
	}

	final void contactDeleted(ContactDataRecord item)
	{
		synchronized (this)
		{
			removeFromLists(item);
		}
		forget(item);
		notifyChanged();
	}

	/**
	 * Every contact (not the SIM's) is gone.
	 */
	final void deleteAllContacts()
	{
		Vector gone = new Vector();
		synchronized (this)
		{
			// Copied under the lock and forgotten outside it, so the worker and indexer are not
			// called while this is held.
			VectorUtils.addAll(gone, mContacts);
			VectorUtils.addAll(gone, mTrash);
			mContacts.removeAllElements();
			mTrash.removeAllElements();
		}
		for (int i = 0; i < gone.size(); i++)
			forget((ContactDataRecord) gone.elementAt(i));
		notifyChanged();
	}

	final void deleteAllSIMContacts()
	{
		Vector gone;
		synchronized (this)
		{
			gone = (Vector) mSIM.clone();
			mSIM.removeAllElements();
		}
		for (int i = 0; i < gone.size(); i++)
			forget((ContactDataRecord) gone.elementAt(i));
		notifyChanged();
	}

	/**
	 * The user emptied the trash: its contacts are deleted here and at the service.
	 */
	final void trashEmptied()
	{
		Vector gone;
		synchronized (this)
		{
			gone = (Vector) mTrash.clone();
			mTrash.removeAllElements();
		}
		// Only emptying the trash takes the records out of the object store. The other delete
		// paths leave them there.
		Contacts.mMe.mObjectStore.removeObjects(gone);
		for (int i = 0; i < gone.size(); i++)
			forget((ContactDataRecord) gone.elementAt(i));
		notifyChanged();
	}

	/**
	 * The record's trash flag was set (or cleared) on the device; it moves to its new list.
	 */
	final void contactTrashStatusChangedLocal(ContactDataRecord item, boolean inTrash)
	{
		synchronized (this)
		{
			place(item);
		}
		// A trashed contact is not indexed again. Its old numbers can stay in mPhoneIndex, but
		// findPhoneNumberMatches only walks mContacts, so it never matches.
		if (!inTrash)
			indexContact(item);
		notifyChanged();
	}

	/**
	 * The service moved the record into (or out of) the trash.
	 */
	final void contactTrashStatusChangedNetwork(ContactDataRecord item, boolean inTrash)
	{
		// The flag is set only when it differs; after that the path is the same as a local change.
		if (item.isTrash() != inTrash)
			item.setIsTrash(inTrash);
		contactTrashStatusChangedLocal(item, inTrash);
	}

	/**
	 * Writes the edited contact into its record (and store); the record, or null when no contact
	 * has the contact's UID.
	 */
	final ContactDataRecord contactChangedLocal(MutableContact inContact)
	{
		ContactDataRecord item;
		synchronized (this)
		{
			item = findByUID(inContact.mUID);
			if (item == null)
				return null;
			item.updateFromMutableContact(inContact);
			place(item);
		}
		indexContact(item);
		notifyChanged();
		return item;
	}

	final ContactDataRecord contactFlagsChangedLocal(MutableContact inContact)
	{
		// A flags change goes through exactly the same path as any other edit.
		return contactChangedLocal(inContact);
	}

	/**
	 * The sort type or order changed (Contacts.mComparator): the lists are sorted again.
	 */
	final void sortChanged()
	{
		// Listeners get 0 before the lists are resorted and 1 after.
		notifySort(0);
		synchronized (this)
		{
			sortLists();
		}
		notifySort(1);
		notifyChanged();
	}

	/**
	 * A deleted record leaves the index; its data store record is emptied once nothing holds it.
	 */
	private final void forget(ContactDataRecord item)
	{
		// Until the indexer rebuilds, the deleted record can still sit in mPhoneIndex. Lookups
		// skip it because it is no longer in mContacts.
		IndexWorkerThread.getInstance(this).wake();
		if (Contacts.mMe.mMyContact == item)
			Contacts.mMe.mMyContact = null;
		// Index -1 means no data store record. The weak reference lets the worker see when nothing
		// holds the record any more.
		if (item.getIndex() >= 0)
			ContactsWorkerThread.getInstance().queueTask(new ContactsTaskContainer(
				ContactsTaskContainer.kType_AddContactToDeleteQ, new WeakReference(item), item.getIndex()));
	}

	/**
	 * Called by the worker thread once nothing holds the deleted record of this index.
	 */
	final void removeContactFromDB(int index)
	{
		DataStore db = Contacts.mMe.mContactsDB;
		// An index outside the store is ignored. The record is emptied, not removed, so the
		// indexes of the others stay put.
		if (index >= 0 && index < db.getRecordCount())
			db.setRecordData(index, new byte[0]);
	}

	// ------------------------------------------------------------------ phone number index

	private static final String indexKey(String dialDigits)
	{
		// Key example: "14155551234" and "+14155551234" both give "5551234"; "12345" stays
		// "12345".
		if (dialDigits.startsWith("+"))
			dialDigits = dialDigits.substring(1);
		int n = dialDigits.length();
		return (n > 7) ? dialDigits.substring(n - 7) : dialDigits;
	}

	private final void indexContact(ContactDataRecord item)
	{
		ContactsWorkerThread.getInstance().queueTask(new ContactsTaskContainer(
			ContactsTaskContainer.kType_IndexContact, new WeakReference(item), item.getIndex()));
		IndexWorkerThread.getInstance(this).wake();
	}

	/**
	 * Adds the numbers of the record to the phone number index.
	 */
	final void addContactToIndex(ContactDataRecord item)
	{
		addToIndex(mPhoneIndex, item);
	}

	private static final void addToIndex(Hashtable index, ContactDataRecord item)
	{
		synchronized (index)
		{
			int count = item.getPhoneCount();
			for (int i = 0; i < count; i++)
			{
				String key = indexKey(PhoneUtils.filterStringForDial(item.getPhoneNumber(i)));
				// A phone with no dial digits is not indexed.
				if (key.length() == 0)
					continue;
				Vector v = (Vector) index.get(key);
				if (v == null)
				{
					v = new Vector();
					index.put(key, v);
				}
				// A record is listed once per key, even when two of its phones share the same last
				// seven digits.
				if (VectorUtils.eqIndexOf(v, item) == -1)
					v.addElement(item);
			}
		}
	}

	/**
	 * Builds the phone number index anew from the contacts, dropping numbers that changed.
	 */
	final void requestBuildIndex()
	{
		Vector contacts;
		synchronized (this)
		{
			contacts = (Vector) mContacts.clone();
		}
		// Built into a fresh table and swapped in at the end.
		Hashtable index = new Hashtable();
		for (int i = 0; i < contacts.size(); i++)
			addToIndex(index, (ContactDataRecord) contacts.elementAt(i));
		mPhoneIndex = index;
	}

	/**
	 * The contacts with a number that is the same number as the query (PhoneUtils: the last seven
	 * digits when both have as many); with ringtone set, only numbers that have their own ring
	 * tone count. Each result names the matching phones.
	 */
	final Vector findPhoneNumberMatches(String inQuery, boolean ringtone)
	{
		Vector results = new Vector();
		String query = PhoneUtils.filterStringForDial(inQuery);
		if (StringUtils.isEmpty(query))
			return results;

		Vector candidates;
		Hashtable index = mPhoneIndex;
		synchronized (index)
		{
			// The key only narrows the candidates; each number is checked again below with
			// compareStrippedPhoneNumbers.
			Vector v = (Vector) index.get(indexKey(query));
			// Cloned so the table's lock is released before this object's lock is taken.
			candidates = (v == null) ? new Vector() : (Vector) v.clone();
		}

		synchronized (this)
		{
			// Walking mContacts keeps the results in list order and leaves out trash and SIM
			// records.
			for (int c = 0; c < mContacts.size(); c++)
			{
				ContactDataRecord item = (ContactDataRecord) mContacts.elementAt(c);
				if (VectorUtils.eqIndexOf(candidates, item) == -1)
					continue;
				int tags = 0;
				// Phone i sets bit 20 + i (1048576 is 1 << 20), so only phones 0 to 9 fit below
				// bit 30. Phone 9 gives 0x20000000.
				int count = Math.min(item.getPhoneCount(), 10);
				for (int i = 0; i < count; i++)
				{
					// Ringtone id 0 means the phone has no ring tone of its own.
					if (ringtone && item.getRingToneID(i) == 0)
						continue;
					if (PhoneUtils.compareStrippedPhoneNumbers(query,
							PhoneUtils.filterStringForDial(item.getPhoneNumber(i))))
						tags |= 1048576 << i;
				}
				if (tags != 0)
					results.addElement(new ContactSearchResult(item, tags));
			}
		}
		return results;
	}

	// ------------------------------------------------------------------ searches

	/**
	 * The match field tags (of those asked for) whose field matches the query: the names, nickname
	 * and company when they start with it, emails and phones when they hold it (a phone compared
	 * by its dial digits when the query has digits).
	 */
	static final int matchFields(ContactDataRecord c, String query, String queryDigits, int fields)
	{
		int found = 0;

		// Tags: 2048 first name, 4096 last name, 8192 nickname, 16384 company. Emails take 32768
		// << i (bits 15 to 19), and phones 1048576 << i (bits 20 to 29). Together they make
		// kAllFields, 0x3ffff800.
		if ((fields & 2048) != 0 && startsWith(c.getDisplayNameFirst(), query))
			found |= 2048;
		if ((fields & 4096) != 0 && startsWith(c.getDisplayNameLast(), query))
			found |= 4096;
		if ((fields & 8192) != 0 && startsWith(c.getNickName(), query))
			found |= 8192;
		if ((fields & 16384) != 0 && startsWith(c.getCompany(), query))
			found |= 16384;

		int count = Math.min(c.getEmailCount(), 5);
		for (int i = 0; i < count; i++)
		{
			if ((fields & (32768 << i)) != 0 && contains(c.getEmailAddress(i), query))
				found |= 32768 << i;
		}

		count = Math.min(c.getPhoneCount(), 10);
		for (int i = 0; i < count; i++)
		{
			if ((fields & (1048576 << i)) == 0)
				continue;
			String number = c.getPhoneNumber(i);
			boolean match;
			// With dial digits, "555-12" matches "(415) 555-1234": the query becomes "55512", the
			// number "4155551234", and the one holds the other.
			if (queryDigits.length() > 0)
				match = number != null && PhoneUtils.filterStringForDial(number).indexOf(queryDigits) >= 0;
			else
				match = contains(number, query);
			if (match)
				found |= 1048576 << i;
		}

		return found;
	}

	private static final boolean startsWith(String s, String query)
	{
		// An empty or null field never matches.
		return !StringUtils.isEmpty(s) && Contacts.sCollator.startsWith(s, query, kMask);
	}

	private static final boolean contains(String s, String query)
	{
		return !StringUtils.isEmpty(s) && Contacts.sCollator.contains(s, query, kMask);
	}

	/**
	 * The ContactSearchResults of the contacts of the list that match, in list order.
	 */
	private static final Vector search(Vector list, String query, int fields)
	{
		Vector results = new Vector();
		if (StringUtils.isEmpty(query))
			return results;
		// A fields value of 0 means search every field.
		if (fields == 0)
			fields = kAllFields;

		// A query that is a number ("555-12") is compared with the phones by its dial digits.
		String digits = isNumber(query) ? PhoneUtils.filterStringForDial(query) : "";

		for (int i = 0; i < list.size(); i++)
		{
			ContactDataRecord c = (ContactDataRecord) list.elementAt(i);
			int tags = matchFields(c, query, digits, fields);
			if (tags != 0)
				results.addElement(new ContactSearchResult(c, tags));
		}
		return results;
	}

	/**
	 * True only with at least one digit and nothing but digits and " -().+*#": "+1 (415)" is a
	 * number, "()" and "555a" are not.
	 */
	private static final boolean isNumber(String s)
	{
		boolean digit = false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isDigit(c))
				digit = true;
			else if (" -().+*#".indexOf(c) < 0)
				return false;
		}
		return digit;
	}

	final synchronized Vector findMatches(String query, int fields)
	{
		return search(mContacts, query, fields);
	}

	public final synchronized Vector findMatchesInCategory(String query, int fields, int category)
	{
		// getContactsInCategory is synchronized on this object too, and the lock is re-entrant.
		return search(getContactsInCategory(category), query, fields);
	}

	public final synchronized Vector findMatchesInPhoneBook(String query, int fields)
	{
		return search(getContactsForPhoneBook(), query, fields);
	}

	/**
	 * -2 every contact, -1 the trash, -3 the SIM's, 0 those in no known category, else the
	 * contacts of that category.
	 */
	public final synchronized Vector getContactsInCategory(int category)
	{
		switch (category)
		{
			case Contacts.kCategory_All:
				// The three special categories return copies of the lists.
				return (Vector) mContacts.clone();
			case Contacts.kCategory_Trash:
				return (Vector) mTrash.clone();
			case Contacts.kCategory_SIM:
				return (Vector) mSIM.clone();
		}

		Vector known = Contacts.GetCategories();
		Vector v = new Vector();
		for (int i = 0; i < mContacts.size(); i++)
		{
			ContactDataRecord c = (ContactDataRecord) mContacts.elementAt(i);
			boolean inCategory;
			// Unfiled means the contact's category matches none of the known category ids. This
			// costs contacts × categories comparisons.
			if (category == Contacts.kCategory_Unfiled)
			{
				inCategory = true;
				for (int k = 0; k < known.size(); k++)
				{
					if (((IDString) known.elementAt(k)).mID == c.mCategory)
						inCategory = false;
				}
			}
			else
			{
				inCategory = (c.mCategory == category);
			}
			if (inCategory)
				v.addElement(c);
		}
		return v;
	}

	public final synchronized Vector getContactsForPhoneBook()
	{
		Vector v = new Vector();
		for (int i = 0; i < mContacts.size(); i++)
		{
			ContactDataRecord c = (ContactDataRecord) mContacts.elementAt(i);
			if (c.hasPhoneNumbers())
				v.addElement(c);
		}
		return v;
	}

	// ------------------------------------------------------------------ the user's card

	public final String getMyVCard()
	{
		ContactDataRecord me = Contacts.mMe.getMyContact();
		if (me == null)
			return null;
		MutableContact c = Contacts.mMe.getMutableContactFromRecord(me);
		return (c != null) ? c.toVCard() : null;
	}

	public final String getMyVCardFileName()
	{
		ContactDataRecord me = Contacts.mMe.getMyContact();
		return (me != null) ? me.getDisplayNameFirst() + ".vcf" : null;
	}

	public final boolean isSortTypeFirstLast()
	{
		return Contacts.mMe.mSortType == Contacts.kSortType_FirstName;
	}
}
