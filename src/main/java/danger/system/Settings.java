package danger.system;

import danger.app.Application;
import danger.app.Event;
import danger.app.ResourceDatabase;

import java.util.Locale;

/**
 * The device's system settings: named string and int values kept by the installed SettingsImpl,
 * which persists each change. Booleans are stored as the ints 1 and 0.
 */
public class Settings
{
	/**
	 * installImpl must run before any other call; every method goes through sImpl.
	 */
	static SettingsImpl sImpl;

	static final String kUserName = "USERNAME";
	static final String kPassword = "PASSWORD";
	static final String kUserID = "USERID";
	static final String kUserFirstName = "USER_FIRST_NAME";
	static final String kUserLastName = "USER_LAST_NAME";
	static final String kLocale = "locale";
	static final String kKeyboardLocale = "keyboard_locale";
	static final String kTimeFormat = "time_format";
	static final String kDataRoaming = "data_roaming";
	static final String kSkipCurrentChatSounds = "skip_current_chat_sounds";
	static final String kAutoChat = "auto_chat";
	static final String kDefaultBrowser = "default_browser";
	static final String kNetworkAudioFeedback = "network_audio_feedback";
	static final String kMailQuota = "mail_quota";

	static final String kBrowserProxyMachine = "browser_proxy_machine";
	static final String kBrowserProxyPort = "browser_proxy_port";

	public static void installImpl(SettingsImpl impl)
	{
		sImpl = impl;
	}

	public static String getStringValue(String key)
	{
		return sImpl.getStringValue(key);
	}

	/** A null value clears the key. */
	public static void setStringValue(String key, String value)
	{
		// A null value removes the key rather than being stored.
		if (value == null)
			sImpl.remove(key);
		else
			sImpl.setStringValue(key, value);
	}

	public static int getIntValue(String key, int defaultValue)
	{
		return sImpl.getIntValue(key, defaultValue);
	}

	public static void setIntValue(String key, int value)
	{
		sImpl.setIntValue(key, value);
	}

	public static boolean getBooleanValue(String key, boolean defaultValue)
	{
		// Any non-zero int reads as true. The default is passed on as 1 or 0.
		return sImpl.getIntValue(key, defaultValue ? 1 : 0) != 0;
	}

	static void setBooleanValue(String key, boolean value)
	{
		sImpl.setIntValue(key, value ? 1 : 0);
	}

	public static void remove(String key)
	{
		sImpl.remove(key);
	}

	public static void save()
	{
		sImpl.save();
	}

	public static void restore()
	{
		sImpl.restore();
	}

	/**
	 * Drops every setting.
	 */
	public static void clear()
	{
		sImpl.clear();
	}

	public static void clearToFactoryDefaults()
	{
		sImpl.clear();
	}

	/**
	 * Forgets the account the device signs in with.
	 */
	public static void clearAuthenticationInfo()
	{
		// The first and last names are kept.
		sImpl.remove(kUserName);
		sImpl.remove(kPassword);
		sImpl.remove(kUserID);
	}

	public static String getUserName()
	{
		return sImpl.getStringValue(kUserName);
	}

	public static void setUserName(String name)
	{
		// This goes straight to the impl, so a null is not turned into a removal as setStringValue
		// does.
		sImpl.setStringValue(kUserName, name);
	}

	public static String getPassword()
	{
		return sImpl.getStringValue(kPassword);
	}

	public static void setPassword(String password)
	{
		sImpl.setStringValue(kPassword, password);
	}

	public static int getUserID()
	{
		return sImpl.getIntValue(kUserID, 0);
	}

	public static String getUserFirstName()
	{
		return sImpl.getStringValue(kUserFirstName);
	}

	public static void setUserFirstName(String name)
	{
		sImpl.setStringValue(kUserFirstName, name);
	}

	public static String getUserLastName()
	{
		return sImpl.getStringValue(kUserLastName);
	}

	public static void setUserLastName(String name)
	{
		sImpl.setStringValue(kUserLastName, name);
	}

	/**
	 * The language setting, stored as "ll_CC"; the host's locale until one is set.
	 */
	/** The chosen locale; until one is chosen, the first one the device has (else the PC's). */
	public static Locale getLocale()
	{
		return toLocale(sImpl.getStringValue(kLocale), deviceLocale());
	}

	private static Locale deviceLocale()
	{
		// Before the system resource database is loaded, the host's locale is used.
		String[] locales = (ResourceDatabase.sSystemDB != null) ? ResourceDatabase.getAvailableLocales() : null;
		if (locales == null || locales.length == 0)
			return Locale.getDefault();
		return toLocale(locales[0], Locale.getDefault());
	}

	public static void setLocale(String locale)
	{
		sImpl.setStringValue(kLocale, locale);
	}

	/**
	 * The keyboard layout; it follows the language until set on its own.
	 */
	public static Locale getKeyboardLocale()
	{
		// Falls back to getLocale, which has its own fallbacks, so a keyboard locale is always
		// returned.
		return toLocale(sImpl.getStringValue(kKeyboardLocale), getLocale());
	}

	public static void setKeyboardLocale(String locale)
	{
		sImpl.setStringValue(kKeyboardLocale, locale);
	}

	static Locale toLocale(String name, Locale defaultLocale)
	{
		if (name == null || name.length() == 0)
			return defaultLocale;
		// Splits at the first underscore: "en_US" gives language en and country US, and everything
		// after that underscore becomes the country. A name without one is a language alone.
		int sep = name.indexOf('_');
		if (sep < 0)
			return new Locale(name);
		return new Locale(name.substring(0, sep), name.substring(sep + 1));
	}

	/**
	 * 12 or 24 (hour clock).
	 */
	public static int getTimeFormat()
	{
		return sImpl.getIntValue(kTimeFormat, 12);
	}

	/**
	 * Stores the hour format and tells the applications that time formats changed (-68).
	 */
	public static void setTimeFormat(int format)
	{
		sImpl.setIntValue(kTimeFormat, format);
		// Broadcast after storing, so handlers of -68 read the new format.
		Application.broadcastEvent(new Event(-68, 0, format));
	}

	/**
	 * On unless turned off, or off by default where the configuration says so.
	 */
	public static boolean isDataRoamingEnabled()
	{
		// A stored value, even "on", wins over the configuration's default.
		return getBooleanValue(kDataRoaming, !Config.hasOption("data_roaming_defaults_off"));
	}

	public static void enableDataRoaming(boolean enable)
	{
		setBooleanValue(kDataRoaming, enable);
	}

	public static boolean skipCurrentChatSounds()
	{
		return getBooleanValue(kSkipCurrentChatSounds, false);
	}

	public static boolean enableAutoChat()
	{
		return getBooleanValue(kAutoChat, false);
	}

	public static void setDefaultBrowser(String bundleName)
	{
		sImpl.setStringValue(kDefaultBrowser, bundleName);
	}

	/**
	 * The browser proxy's host, or null when none is set.
	 */
	public static String getBrowserProxyMachine()
	{
		return sImpl.getStringValue(kBrowserProxyMachine);
	}

	/**
	 * The browser proxy's port, or -1 when none is set.
	 */
	public static int getBrowserProxyPort()
	{
		// -1 because 0 is a value a caller could store.
		return sImpl.getIntValue(kBrowserProxyPort, -1);
	}

	/**
	 * The network sound toggle is a developer aid, offered on internal builds only.
	 */
	public static boolean getNetworkAudioFeedbackEnabled()
	{
		// Tells whether the toggle is offered, not its setting; getNetworkAudioFeedback reads the
		// stored toggle.
		return Config.INTERNAL();
	}

	public static boolean getNetworkAudioFeedback()
	{
		return getBooleanValue(kNetworkAudioFeedback, false);
	}

	public static void setNetworkAudioFeedback(boolean on)
	{
		setBooleanValue(kNetworkAudioFeedback, on);
	}

	/**
	 * The mail storage quota the service last reported, 0 until it has.
	 */
	public static int getMailQuota()
	{
		return sImpl.getIntValue(kMailQuota, 0);
	}

	public static void setMailQuota(int quota)
	{
		sImpl.setIntValue(kMailQuota, quota);
	}

	static String[] getSimKeymap()
	{
		return sImpl.getSimKeymap();
	}

	static byte[] getByteValue(String key)
	{
		return sImpl.getByteValue(key);
	}

	static void setByteValue(String key, byte[] value)
	{
		sImpl.setByteValue(key, value);
	}
}
