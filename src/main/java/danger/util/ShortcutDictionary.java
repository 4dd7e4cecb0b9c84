package danger.util;

import danger.system.Settings;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The auto-text replacements: typed shortcut (lower case) to its replacement. The built-in rules
 * are the defaults below as they still stand; user rules are the ones added or changed. Changes
 * are kept in memory until save(); reload() goes back to the saved rules.
 */
public class ShortcutDictionary
{
	private static final String kRules = "autotext_rules";
	private static final char kFieldSep = '\u001f';

	private static final String[] sDefaults = {
		"dont", "don't",
		"cant", "can't",
		"wont", "won't",
		"didnt", "didn't",
		"doesnt", "doesn't",
		"isnt", "isn't",
		"im", "I'm",
		"ive", "I've",
		"ill", "I'll",
		"youre", "you're",
		"thats", "that's",
		"teh", "the",
	};

	private static ShortcutDictionary sInstance;

	private Vector mKeys = new Vector();
	private Vector mValues = new Vector();

	public static synchronized ShortcutDictionary getInstance()
	{
		if (sInstance == null) {
			sInstance = new ShortcutDictionary();
			sInstance.load();
		}
		return sInstance;
	}

	/**
	 * Drops unsaved changes.
	 */
	public static synchronized void reload()
	{
		getInstance().load();
	}

	private void load()
	{
		String saved = Settings.getStringValue(kRules);
		// No saved string means the defaults. A saved empty string means no rules at all.
		if (saved == null) {
			restoreDefaults();
			return;
		}
		mKeys.removeAllElements();
		mValues.removeAllElements();
		int start = 0;
		while (start < saved.length()) {
			int sep = saved.indexOf(kFieldSep, start);
			int end = saved.indexOf(kFieldSep, sep + 1);
			// A rule missing either separator ends the parse, and the text after it is dropped.
			if (sep < 0 || end < 0) {
				break;
			}
			// put is used so a key saved twice keeps the later value, at the first one's position.
			put(saved.substring(start, sep), saved.substring(sep + 1, end));
			start = end + 1;
		}
	}

	public synchronized void save()
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < mKeys.size(); i++) {
			b.append(mKeys.elementAt(i)).append(kFieldSep).append(mValues.elementAt(i)).append(kFieldSep);
		}
		Settings.setStringValue(kRules, b.toString());
		// Settings.save writes the string out, so the rules survive a reload.
		Settings.save();
	}

	public synchronized Object get(String key)
	{
		int i = mKeys.indexOf(key);
		// The match is exact and case sensitive, so pass keys in lower case.
		return (i < 0) ? null : mValues.elementAt(i);
	}

	public synchronized void put(String key, String value)
	{
		int i = mKeys.indexOf(key);
		if (i < 0) {
			mKeys.addElement(key);
			mValues.addElement(value);
		} else {
			mValues.setElementAt(value, i);
		}
	}

	public synchronized void remove(String key)
	{
		int i = mKeys.indexOf(key);
		if (i >= 0) {
			mKeys.removeElementAt(i);
			mValues.removeElementAt(i);
		}
	}

	/**
	 * Gives the rule of oldKey the key newKey.
	 */
	public synchronized void updateKey(String oldKey, String newKey)
	{
		// A missing oldKey does nothing. If newKey already has a rule, that rule's value is
		// replaced and oldKey's rule disappears.
		Object value = get(oldKey);
		if (value != null) {
			remove(oldKey);
			put(newKey, (String) value);
		}
	}

	/**
	 * A rule counts as built-in only while both its key and its value equal a default. Changing a
	 * default's value makes it a user rule.
	 */
	private static boolean isDefault(String key, Object value)
	{
		for (int i = 0; i < sDefaults.length; i += 2) {
			if (sDefaults[i].equals(key)) {
				return sDefaults[i + 1].equals(value);
			}
		}
		return false;
	}

	/**
	 * This returns a new Vector in rule order. removeUserRules relies on that copy, because it
	 * removes rules while enumerating.
	 */
	private Vector select(boolean builtIn, boolean wantKeys)
	{
		Vector v = new Vector();
		for (int i = 0; i < mKeys.size(); i++) {
			String key = (String) mKeys.elementAt(i);
			if (isDefault(key, mValues.elementAt(i)) == builtIn) {
				v.addElement(wantKeys ? key : mValues.elementAt(i));
			}
		}
		return v;
	}

	public synchronized Enumeration builtInKeys()
	{
		return select(true, true).elements();
	}

	public synchronized Enumeration builtInElements()
	{
		return select(true, false).elements();
	}

	public synchronized Enumeration userKeys()
	{
		return select(false, true).elements();
	}

	public synchronized Enumeration userElements()
	{
		return select(false, false).elements();
	}

	public synchronized boolean hasUserRules()
	{
		return select(false, true).size() > 0;
	}

	/**
	 * Drops the user rules; the built-in ones stay.
	 */
	public synchronized void removeUserRules()
	{
		Enumeration keys = userKeys();
		while (keys.hasMoreElements()) {
			remove((String) keys.nextElement());
		}
	}

	/**
	 * Back to exactly the default rules.
	 */
	public synchronized void restoreDefaults()
	{
		mKeys.removeAllElements();
		mValues.removeAllElements();
		// put keeps the defaults in their listed order.
		for (int i = 0; i < sDefaults.length; i += 2) {
			put(sDefaults[i], sDefaults[i + 1]);
		}
	}
}
