package danger.util;

import danger.system.Settings;

/**
 * The auto-text switches: capitalize sentences, replace shortcuts. Changes are kept in memory
 * until save(); restore() goes back to the saved values.
 */
public class ShortcutRules
{
	private static final String kAutoCapitalization = "autotext_capitalize";
	private static final String kAutoReplace = "autotext_replace";

	private static ShortcutRules sInstance;

	private boolean mAutoCapitalization;
	private boolean mAutoReplace;

	public static synchronized ShortcutRules getInstance()
	{
		if (sInstance == null) {
			sInstance = new ShortcutRules();
			// Saved values are read once, on first use.
			sInstance.restore();
		}
		return sInstance;
	}

	public boolean getAutoCapitalization()
	{
		return mAutoCapitalization;
	}

	public void setAutoCapitalization(boolean on)
	{
		mAutoCapitalization = on;
	}

	public boolean getAutoReplace()
	{
		return mAutoReplace;
	}

	public void setAutoReplace(boolean on)
	{
		mAutoReplace = on;
	}

	public void restore()
	{
		// A switch with no saved value is on.
		mAutoCapitalization = Settings.getBooleanValue(kAutoCapitalization, true);
		mAutoReplace = Settings.getBooleanValue(kAutoReplace, true);
	}

	public void save()
	{
		// Changes go to Settings only here; the setters alone keep them in memory.
		Settings.setIntValue(kAutoCapitalization, mAutoCapitalization ? 1 : 0);
		Settings.setIntValue(kAutoReplace, mAutoReplace ? 1 : 0);
		Settings.save();
	}
}
