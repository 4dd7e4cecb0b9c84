package danger.internal.ring;

import danger.app.Application;
import danger.app.Event;
import danger.storage.StorageManager;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * The launcher's themes: the built-in one, and the theme files in the "themes" folder of the
 * memory card (read on first use and again by rescanThemes). The rings follow the active theme;
 * the app that makes a theme active hears it (-34468), and every app registered for -34467 hears
 * when the list of themes was read again.
 */
public class ThemeManager
{
	static final String kThemeFolder = "themes";
	private static final int kEventActiveThemeChanged = -34468;
	private static final int kEventThemesChanged = -34467;

	/**
	 * The built-in theme holds no data, so every key gives null and callers keep their own art.
	 */
	private static final Theme sDefault = new Theme("Default", false, new java.util.Hashtable());
	private static Vector sFileThemes;
	private static Theme sActive;
	private static Vector sRings = new Vector();

	private ThemeManager()
	{
	}

	public static Theme getDefaultTheme()
	{
		return sDefault;
	}

	/**
	 * The theme in use; the built-in one until another is set.
	 */
	public static Theme getActiveTheme()
	{
		return (sActive != null) ? sActive : sDefault;
	}

	/**
	 * Makes the theme (null: the built-in one) the one the rings show.
	 */
	public static void setActiveTheme(Theme theme)
	{
		sActive = (theme != null) ? theme : sDefault;

		// Iterates over a copy so a ring added during setTheme cannot disturb the loop.
		Object[] rings = sRings.toArray();
		for (int i = 0; i < rings.length; i++)
			((RingView) rings[i]).setTheme(sActive);

		// Only the current app hears the change.
		Application app = Application.getCurrentApp();
		if (app != null)
			app.sendEvent(new Event(app, kEventActiveThemeChanged));
	}

	public static int getNumResourceThemes()
	{
		// The built-in theme is the only resource theme; every index gives it.
		return 1;
	}

	public static Theme getResourceTheme(int index)
	{
		return sDefault;
	}

	public static synchronized int getNumFileThemes()
	{
		return fileThemes().size();
	}

	public static synchronized Theme getFileTheme(int index)
	{
		return (Theme) fileThemes().elementAt(index);
	}

	public static synchronized Theme findThemeByName(String name)
	{
		// The built-in name is checked first, so a file theme with the same name is never found by
		// name.
		if (sDefault.getName().equals(name))
			return sDefault;
		Vector files = fileThemes();
		for (int i = 0; i < files.size(); i++)
		{
			Theme t = (Theme) files.elementAt(i);
			if (t.getName().equals(name))
				return t;
		}
		return null;
	}

	/**
	 * Reads the theme files again; an active file theme that is gone gives way to the built-in one.
	 */
	public static void rescanThemes()
	{
		synchronized (ThemeManager.class)
		{
			// Cleared under the lock; the next fileThemes call reads the cards again.
			sFileThemes = null;
		}

		Theme active = getActiveTheme();
		if (active.isFromFile())
		{
			Theme reread = findThemeByName(active.getName());
			// A theme that is gone goes through setActiveTheme, so the rings switch. A reread
			// theme only replaces the reference, and rings keep the old object until a theme is
			// set again.
			if (reread == null)
				setActiveTheme(sDefault);
			else
				sActive = reread;
		}

		Application.broadcastEvent(new Event(kEventThemesChanged));
	}

	/**
	 * Callers hold the class lock; all of them are synchronized.
	 */
	private static Vector fileThemes()
	{
		if (sFileThemes == null)
		{
			sFileThemes = new Vector();
			String[] cards = StorageManager.getRemovablePaths();
			for (int c = 0; c < cards.length; c++)
			{
				String[] names = new File(cards[c], kThemeFolder).list();
				if (names == null)
					continue;
				// Themes are ordered by file name within each card, and cards in the order
				// StorageManager gives them.
				Arrays.sort(names);
				for (int i = 0; i < names.length; i++)
				{
					if (!names[i].toLowerCase().endsWith(".zip"))
						continue;
					try
					{
						sFileThemes.addElement(Theme.readFile(new File(new File(cards[c], kThemeFolder), names[i])));
					}
					catch (java.io.IOException e)
					{
						// An unreadable file is skipped, and the others still load.
						System.err.println("ThemeManager: cannot read " + names[i] + ": " + e);
					}
				}
			}
		}
		return sFileThemes;
	}

	static void addRing(RingView ring)
	{
		sRings.addElement(ring);
	}
}
