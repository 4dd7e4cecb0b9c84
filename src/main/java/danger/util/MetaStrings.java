package danger.util;

import danger.app.ResourceDatabase;

/**
 * Strings that name the device and its service (2 the product, 3 the carrier, for example),
 * kept as the system bundle's strings with those ids.
 */
public class MetaStrings
{
	public static String get(int id)
	{
		// Whatever the system bundle holds for id is returned as is.
		return ResourceDatabase.getSysString(id);
	}
}
