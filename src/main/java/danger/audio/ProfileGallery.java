package danger.audio;

import danger.system.Preferences;

import java.util.Vector;

/**
 * The sound profiles, in the user's order, and the one in force. They are kept in the
 * preferences (one string per profile); the built-in set is Normal, Loud, Quiet and Silent.
 */
public class ProfileGallery
{
	public static final int MAX_PROFILES = 10;

	private static final String kCountKey = "sound-profile-count";
	private static final String kProfileKey = "sound-profile-";
	private static final String kCurrentKey = "sound-profile-current";

	/**
	 * Holds Profile objects in the user's order. Index 0 is the fallback that getCurrent and load
	 * fall back to.
	 */
	private static final Vector sProfiles = new Vector();
	private static String sCurrent;

	public static String getSwitchToProfileName()
	{
		return "sound-profile-switch-to";
	}

	public static String getSwitchBackProfileName()
	{
		return "sound-profile-switch-back";
	}

	public static String getSwitchWeekProfileName()
	{
		return "sound-profile-switch-week";
	}

	public static synchronized int getSize()
	{
		return sProfiles.size();
	}

	public static synchronized Profile get(int index)
	{
		// An index out of range gives null rather than throwing.
		return (index >= 0 && index < sProfiles.size()) ? (Profile) sProfiles.elementAt(index) : null;
	}

	public static synchronized Profile get(String name)
	{
		for (int i = 0; i < sProfiles.size(); i++)
		{
			Profile p = (Profile) sProfiles.elementAt(i);
			// Names are compared exactly. When two profiles share a name, the first in the list
			// wins.
			if (p.getName().equals(name))
				return p;
		}
		return null;
	}

	public static synchronized void add(Profile p)
	{
		// At MAX_PROFILES (10) the profile is dropped silently, and the caller is not told.
		if (sProfiles.size() < MAX_PROFILES)
			sProfiles.addElement(p);
	}

	public static synchronized void remove(Profile p)
	{
		sProfiles.removeElement(p);
	}

	public static synchronized void swap(int i, int j)
	{
		// Both indices must be in range, or Vector throws ArrayIndexOutOfBoundsException before
		// anything is changed.
		Object a = sProfiles.elementAt(i);
		sProfiles.setElementAt(sProfiles.elementAt(j), i);
		sProfiles.setElementAt(a, j);
	}

	/**
	 * The profile in force; the first one when the current one is gone.
	 */
	public static synchronized Profile getCurrent()
	{
		Profile p = (sCurrent == null) ? null : get(sCurrent);
		// Gives null only when the list is empty.
		return (p == null) ? get(0) : p;
	}

	/**
	 * Puts the named profile in force and remembers it.
	 */
	public static synchronized void setCurrent(String name)
	{
		Profile p = get(name);
		// An unknown name changes nothing: no new current profile, no preference written, nothing
		// applied.
		if (p == null)
			return;
		sCurrent = name;
		Preferences.setStringValue(kCurrentKey, name);
		p.apply();
	}

	public static synchronized void load()
	{
		sProfiles.removeAllElements();
		int count = Preferences.getIntValue(kCountKey, 0);
		for (int i = 0; i < count; i++)
		{
			// Missing or unreadable entries are skipped, so later profiles move up. The next save
			// writes the list back without gaps.
			String s = Preferences.getStringValue(kProfileKey + i);
			Profile p = (s == null) ? null : Profile.unflatten(s);
			if (p != null)
				sProfiles.addElement(p);
		}
		// Guarantees get(0) is not null in the next lines.
		if (sProfiles.isEmpty())
			addDefaults();
		String current = Preferences.getStringValue(kCurrentKey);
		setCurrent((current != null && get(current) != null) ? current : get(0).getName());
	}

	public static synchronized void save()
	{
		// Keys beyond the new count are left in place, but load reads only up to the count.
		Preferences.setIntValue(kCountKey, sProfiles.size());
		for (int i = 0; i < sProfiles.size(); i++)
			Preferences.setStringValue(kProfileKey + i, ((Profile) sProfiles.elementAt(i)).flatten());
	}

	public static synchronized void resetDefaults()
	{
		sProfiles.removeAllElements();
		addDefaults();
		save();
		// Runs after addDefaults, so get(0) is "Normal".
		setCurrent(get(0).getName());
	}

	private static void addDefaults()
	{
		sProfiles.addElement(new Profile("Normal", 70, 50, 50, 40, 1, true, true, 70, 70));
		sProfiles.addElement(new Profile("Loud", 100, 100, 80, 40, 1, true, true, 100, 100));
		sProfiles.addElement(new Profile("Quiet", 30, 20, 20, 0, 0, true, true, 30, 30));
		sProfiles.addElement(new Profile("Silent", 0, 0, 0, 0, 0, true, true, 0, 0));
	}
}
