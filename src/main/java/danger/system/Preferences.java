package danger.system;

/**
 * User preferences of the system and its apps. They live in the settings store, each under its
 * name with a "pref." prefix, so they persist with the settings.
 */
public class Preferences
{
	public static final boolean DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED = true;

	/**
	 * Keeps preferences apart from the system's own setting names: "foo" is stored as "pref.foo".
	 */
	static final String kPrefix = "pref.";

	public static int getIntValue(String name, int defaultValue)
	{
		return Settings.getIntValue(kPrefix + name, defaultValue);
	}

	public static void setIntValue(String name, int value)
	{
		Settings.setIntValue(kPrefix + name, value);
	}

	public static boolean getBooleanValue(String name, boolean defaultValue)
	{
		return Settings.getBooleanValue(kPrefix + name, defaultValue);
	}

	public static void setBooleanValue(String name, boolean value)
	{
		Settings.setBooleanValue(kPrefix + name, value);
	}

	/**
	 * Null when not set.
	 */
	public static String getStringValue(String name)
	{
		return Settings.getStringValue(kPrefix + name);
	}

	public static void setStringValue(String name, String value)
	{
		Settings.setStringValue(kPrefix + name, value);
	}

	/**
	 * Null when not set.
	 */
	public static byte[] getByteValue(String name)
	{
		return Settings.getByteValue(kPrefix + name);
	}

	public static void setByteValue(String name, byte[] value)
	{
		Settings.setByteValue(kPrefix + name, value);
	}

	public static void remove(String name)
	{
		Settings.remove(kPrefix + name);
	}

	/**
	 * The middle of the display's contrast range.
	 */
	public static int getDefaultContrast()
	{
		// Integer division rounds down: a range of 0 to 63 gives 31.
		return (Hardware.getContrastMin() + Hardware.getContrastMax()) / 2;
	}
}
