package danger.system;

import java.io.InputStream;

/**
 * The store behind Settings and Preferences. Values are kept by name; the implementation decides
 * where they persist.
 */
public abstract class SettingsImpl
{
	public abstract void initialize();

	public abstract int getIntValue(String key, int defaultValue);

	public abstract void setIntValue(String key, int value);

	/**
	 * Package-private: only code in danger.system reads or writes raw byte values.
	 */
	abstract byte[] getByteValue(String key);

	abstract void setByteValue(String key, byte[] value);

	/**
	 * Returns null when the key is not set.
	 */
	public abstract String getStringValue(String key);

	public abstract void setStringValue(String key, String value);

	/**
	 * Saving and restoring are package-private, so persistence is driven only from danger.system.
	 */
	abstract void save();

	abstract void restore();

	abstract void restore(InputStream stream);

	abstract void clear();

	abstract void remove(String key);

	/**
	 * The key map of the keyboard, as SimKeymap.KEYMAP lays it out.
	 */
	abstract String[] getSimKeymap();
}
