package danger.contacts;

/**
 * An entry the phone can dial: a name and one or more numbers, each with a label.
 */
public interface Dialable
{
	/**
	 * Indices given to getPhoneNumberAndLabel run from 0 up to just below this count.
	 */
	public int getPhoneCount();

	public String getDisplayNameFirst();

	public String getDisplayNameLast();

	/**
	 * The number and its label at the index, as { number, label }.
	 */
	public String[] getPhoneNumberAndLabel(int index);
}
