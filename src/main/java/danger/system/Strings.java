package danger.system;

import danger.app.ResourceDatabase;

/**
 * The system's strings, from the system bundle's resources.
 */
public class Strings
{
	public static String get(int id)
	{
		// IDs are looked up in the system bundle's database, never in the calling app's.
		return ResourceDatabase.sSystemDB.getString(id);
	}

	public static String[] getArray(int id)
	{
		return ResourceDatabase.sSystemDB.getStringArray(id);
	}

	/**
	 * The string as the given locale ("ll_CC") words it.
	 */
	public static String getLocaleString(String locale, int id)
	{
		return ResourceDatabase.sSystemDB.getLocaleString(locale, id);
	}
}
