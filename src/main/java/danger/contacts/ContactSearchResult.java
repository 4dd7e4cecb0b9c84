package danger.contacts;

/**
 * One contact found by a search, with the match field tags (see Contact) of the fields that matched.
 */
public class ContactSearchResult
{
	public Contact mContact;
	/**
	 * An OR of match field tags. For example, 2048 | 4096 = 6144 means first and last name
	 * matched.
	 */
	public int mMatchingFields;

	public ContactSearchResult(Contact contact, int matchingFields)
	{
		mContact = contact;
		mMatchingFields = matchingFields;
	}
}
