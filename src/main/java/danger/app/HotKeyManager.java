package danger.app;

/**
 * Jump shortcuts: one key per app, kept in the settings DB "hotkeys" (bundle name -> key), so
 * they survive a restart. Letters are kept in lower case.
 */
public class HotKeyManager
{
	private static SettingsDB sDB;

	private HotKeyManager()
	{
	}

	private static synchronized SettingsDB db()
	{
		if (sDB == null) {
			sDB = new SettingsDB("hotkeys");
		}

		return sDB;
	}

	/** The key as stored (letters in lower case), or 0 when it cannot be a shortcut. */
	public static char validateHotKey(char key)
	{
		if (Character.isLetterOrDigit(key)) {
			// Upper and lower case of a letter are the same shortcut.
			return Character.toLowerCase(key);
		}

		// the shoulder buttons
		if (key == '\uf022' || key == '\uf023') {
			return key;
		}

		return 0;
	}

	/** The app's key, or 0. */
	public static char hotKeyForApp(Bundle b)
	{
		try {
			// The key is stored as an int and cast back.
			return (char) db().getIntValue(b.getName());
		} catch (SettingsDBException x) {
			return 0;
		}
	}

	/** The app the key jumps to, or null. */
	public static Bundle appForHotKey(char key)
	{
		char k = validateHotKey(key);
		SettingsDB db = db();

		// A key that cannot be a shortcut finds no app.
		if (k == 0) {
			return null;
		}

		synchronized (db) {
			for (int i = 0; i < db.getNumEntries(); i++) {
				String name = db.getKey(i);

				try {
					if (db.getIntValue(name) == k) {
						return Bundle.findByName(name);
					}
				} catch (SettingsDBException x) {
				}
			}
		}

		return null;
	}

	/** Gives the app the key (taking it from any other app); key 0 clears the app's key. */
	public static void assignHotKey(Bundle b, char key)
	{
		char k = validateHotKey(key);
		SettingsDB db = db();

		synchronized (db) {
			if (k != 0) {
				// appForHotKey takes the same lock again; Java locks are reentrant, so this does
				// not block.
				Bundle old = appForHotKey(k);

				if (old != null && old != b) {
					// One key belongs to one app at a time.
					db.remove(old.getName());
				}

				db.setIntValue(b.getName(), k);
			} else {
				db.remove(b.getName());
			}
		}
	}

	/** Back to the default: no app has a jump key until the user gives it one. */
	public static void restoreDefaults()
	{
		SettingsDB db = db();

		synchronized (db) {
			while (db.getNumEntries() > 0) {
				// Always removes the first entry until the count reaches zero, so no index is left
				// stale by the removals.
				db.remove(db.getKey(0));
			}
		}
	}
}
