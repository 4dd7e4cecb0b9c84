package apps.contacts;

// =============================================================================
/**
 * Maps a string key to an associated resource value.
 */
public class StringResourceMap
{
	/**
	 * The string resource.
	 */
	public int             mResource;
	
	/**
	 * The key, a string.
	 */
	public String             mString;
	
	/**
	 * The translated string.
	 */
	public String mTranslation;

	/**
	* Constructor.
	*/
	public StringResourceMap(String string, int resource)
	{
		mString = string;
		// mTranslation is not set here and stays null until assigned elsewhere.
		mResource = resource;
	}
};
