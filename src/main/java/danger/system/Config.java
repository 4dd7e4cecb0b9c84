package danger.system;

import danger.app.IPCMessage;

/**
 * The build and boot configuration: named options handed over once at boot (see Boot), read
 * everywhere. An option is present when the message holds an item of that name.
 */
public class Config
{
	static IPCMessage sConfig;

	public static void install(IPCMessage config)
	{
		sConfig = config;
	}

	public static boolean hasOption(String name)
	{
		// Before install, every option reads as absent. A type of 0 counts as absent.
		return sConfig != null && sConfig.findType(name) != 0;
	}

	/**
	 * True when the option is present and, for a number, not 0.
	 */
	public static boolean optionIsSet(String name)
	{
		if (!hasOption(name))
			return false;
		// Type 1 is read as a number, so "developer" set to 0 is off. Any other type counts as set
		// just by being there.
		if (sConfig.findType(name) == 1)
			return sConfig.findInt(name) != 0;
		return true;
	}

	/**
	 * The option's text, or null when it is absent or not text.
	 */
	public static String getStringOptionValue(String name)
	{
		// Only type 3 items count as text.
		if (sConfig == null || sConfig.findType(name) != 3)
			return null;
		return sConfig.findString(name);
	}

	public static boolean SIMULATOR()
	{
		return hasOption("simulator");
	}

	/**
	 * Internal builds are those not marked external.
	 */
	public static boolean INTERNAL()
	{
		// An "external" option makes the build external whatever its value; DEVELOPER, by
		// contrast, reads the value.
		return !hasOption("external");
	}

	public static boolean DEVELOPER()
	{
		return optionIsSet("developer");
	}

	public static String BUILD_NAME()
	{
		return stringOption("build_name");
	}

	/**
	 * The launcher's order of apps and folders, or null for its own default.
	 */
	public static String[] APP_ORDER()
	{
		// Only type 4 items, read as a string array.
		if (sConfig == null || sConfig.findType("app_order") != 4)
			return null;
		return sConfig.findStringArray("app_order");
	}

	/**
	 * The app to start at boot, or null.
	 */
	public static String BOOT_APP()
	{
		return getStringOptionValue("bootapp");
	}

	public static String DEFAULT_APN()
	{
		return stringOption("default_apn");
	}

	public static String DEFAULT_NETWORK_USERNAME()
	{
		return stringOption("default_network_username");
	}

	public static String DEFAULT_NETWORK_PASSWORD()
	{
		return stringOption("default_network_password");
	}

	public static String DEFAULT_NETWORK_BAND()
	{
		return stringOption("default_network_band");
	}

	public static String DEFAULT_PRIMARY_DNS()
	{
		return stringOption("default_primary_dns");
	}

	public static String DEFAULT_SECONDARY_DNS()
	{
		return stringOption("default_secondary_dns");
	}

	/**
	 * The option's text, "" when it is absent; these feed text fields directly.
	 */
	static String stringOption(String name)
	{
		String value = getStringOptionValue(name);
		// The null from getStringOptionValue becomes "" here. BOOT_APP keeps the null.
		return (value == null) ? "" : value;
	}
}
