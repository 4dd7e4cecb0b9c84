package danger.contacts;

import danger.app.Event;

import java.util.Vector;

/**
 * The shared phone book that the Contacts app provides to the other apps (Telephone, Launcher).
 * The Contacts app installs its implementation with setInstance; until then getInstance is null.
 * Observers get a copy of their event each time the contacts change, and around each re-sort.
 */
public abstract class ContactsManager
{
	/**
	 * Null until setInstance. Callers must check for that.
	 */
	private static ContactsManager sInstance;
	/**
	 * Observers are never removed. Each send uses a copy, so the stored event stays as the
	 * template.
	 */
	private static Vector sChangeObservers = new Vector();
	private static Vector sSortObservers = new Vector();

	public static ContactsManager getInstance()
	{
		return sInstance;
	}

	/**
	 * Installs the phone book; the change observers hear of it.
	 */
	public static void setInstance(ContactsManager manager)
	{
		sInstance = manager;
		// The change observers are told even when the manager is null.
		notifyChanged();
	}

	/**
	 * The event is sent (as a copy) after every change; at once too when a phone book is there.
	 */
	public static void addChangeObserver(Event e)
	{
		// Adding the same event twice means it is sent twice each time.
		sChangeObservers.addElement(e);

		// The immediate copy goes out only when a phone book is installed.
		if (sInstance != null)
			new Event(e).sendToTarget();
	}

	/**
	 * The first event is sent before the contacts are re-sorted, the second after.
	 */
	public static void addSortObserver(Event sorting, Event sorted)
	{
		sSortObservers.addElement(new Event[] { sorting, sorted });
	}

	protected static void notifyChanged()
	{
		// A snapshot, so observers added during the loop wait for the next change.
		Object[] list = sChangeObservers.toArray();

		for (int i = 0; i < list.length; i++)
			new Event((Event) list[i]).sendToTarget();
	}

	/**
	 * Sends the sort observers' first (which == 0) or second (which == 1) event.
	 */
	protected static void notifySort(int which)
	{
		Object[] list = sSortObservers.toArray();

		// which must be 0 or 1, or this throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < list.length; i++)
			new Event(((Event[]) list[i])[which]).sendToTarget();
	}

	/**
	 * The user's own card as vCard text, or null when no contact is marked as the user's.
	 */
	public abstract String getMyVCard();

	public abstract String getMyVCardFileName();

	/**
	 * True when contacts are shown and sorted first name first.
	 */
	public abstract boolean isSortTypeFirstLast();

	/**
	 * The contacts (Contact) that have phone numbers, in display order.
	 */
	public abstract Vector getContactsForPhoneBook();

	/**
	 * Searches the contacts that have phone numbers; the fields are match field tags (see Contact).
	 * Returns ContactSearchResults in display order.
	 */
	public abstract Vector findMatchesInPhoneBook(String query, int fields);

	/**
	 * Searches the contacts of a category (-2 all, -1 trash, -3 SIM, 0 unfiled, or a category id);
	 * fields 0 means every field. Returns ContactSearchResults in display order.
	 */
	public abstract Vector findMatchesInCategory(String query, int fields, int category);

	public abstract Vector getContactsInCategory(int category);
}
