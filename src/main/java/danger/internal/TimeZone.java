package danger.internal;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.zone.ZoneRules;

/**
 * One of the device's selectable time zones. Zones are known by a small int id (what accounts and
 * settings store); the rules, daylight saving included, come from the JDK's zone data.
 */
public class TimeZone
{
	/* display names and zones of the JDK's zone data; a zone's id is its index + 1 */
	private static final String[] kNames =
	{
		"Hawaii",
		"Alaska",
		"Pacific Time",
		"Arizona",
		"Mountain Time",
		"Central Time",
		"Eastern Time",
		"Atlantic Time",
		"Newfoundland",
		"Brasilia",
		"GMT",
		"London",
		"Central Europe",
		"Eastern Europe",
		"Moscow",
		"Dubai",
		"India",
		"Bangkok",
		"China",
		"Japan",
		"Sydney",
		"Auckland"
	};

	/**
	 * Must match kNames in order and length; zones() indexes both arrays by the same i.
	 */
	private static final String[] kZones =
	{
		"Pacific/Honolulu",
		"America/Anchorage",
		"America/Los_Angeles",
		"America/Phoenix",
		"America/Denver",
		"America/Chicago",
		"America/New_York",
		"America/Halifax",
		"America/St_Johns",
		"America/Sao_Paulo",
		"UTC",
		"Europe/London",
		"Europe/Berlin",
		"Europe/Athens",
		"Europe/Moscow",
		"Asia/Dubai",
		"Asia/Kolkata",
		"Asia/Bangkok",
		"Asia/Shanghai",
		"Asia/Tokyo",
		"Australia/Sydney",
		"Pacific/Auckland"
	};

	private static TimeZone[] sZones;
	private static TimeZone sDefault;

	private final int mID;
	private final String mName;
	private final ZoneRules mRules;

	private TimeZone(int id, String name, String zone)
	{
		mID = id;
		mName = name;
		// ZoneId.of throws for a name it does not know, and that would fail the first call to
		// zones().
		mRules = ZoneId.of(zone).getRules();
	}

	/**
	 * Synchronized so the table is built once, even with several callers.
	 */
	private static synchronized TimeZone[] zones()
	{
		if (sZones == null)
		{
			sZones = new TimeZone[kZones.length];
			// Ids start at 1, so id 0 never matches a zone; id 11 is "GMT" (UTC).
			for (int i = 0; i < kZones.length; i++)
				sZones[i] = new TimeZone(i + 1, kNames[i], kZones[i]);
		}
		return sZones;
	}

	public static int getCount()
	{
		return zones().length;
	}

	public static TimeZone getTimeZoneAt(int index)
	{
		return zones()[index];
	}

	/** Returns null for an id that names no zone. */
	public static TimeZone getTimeZone(int id)
	{
		TimeZone[] z = zones();
		for (int i = 0; i < z.length; i++)
			if (z[i].mID == id)
				return z[i];
		return null;
	}

	public static synchronized TimeZone getDefault()
	{
		if (sDefault == null)
		{
			// Start from the host's zone: the same zone if listed, else one with the same offset now.
			String host = java.util.TimeZone.getDefault().getID();
			// java.util.TimeZone gives milliseconds; dividing by 60000 gives minutes, the unit of
			// getOffset(). For example, -18000000 ms becomes -300.
			int hostOffset = java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
			TimeZone[] z = zones();
			for (int i = 0; i < z.length && sDefault == null; i++)
				if (kZones[i].equals(host))
					sDefault = z[i];
			// The first listed zone with the same offset wins. At +60 minutes in the British
			// summer, London (id 12) is taken before Central Europe.
			for (int i = 0; i < z.length && sDefault == null; i++)
				if (z[i].getOffset() == hostOffset)
					sDefault = z[i];
			// No match by name or offset falls back to GMT.
			if (sDefault == null)
				sDefault = getTimeZone(11);
		}
		return sDefault;
	}

	/** An unknown id leaves the default unchanged. */
	public static synchronized void setDefault(int id)
	{
		TimeZone tz = getTimeZone(id);
		if (tz != null)
			sDefault = tz;
	}

	public int getID()
	{
		return mID;
	}

	public String getDisplayName()
	{
		return mName;
	}

	/** The zone's offset from GMT now, in minutes. */
	public int getOffset()
	{
		// Seconds to minutes: India's 19800 s becomes 330.
		return getOffsetAtGMT(System.currentTimeMillis() / 1000) / 60;
	}

	/** Offset in seconds at the given GMT time (seconds since 1970). */
	final int getOffsetAtGMT(long gmtSeconds)
	{
		return mRules.getOffset(Instant.ofEpochSecond(gmtSeconds)).getTotalSeconds();
	}

	/** Offset in seconds in force at the given local wall time (seconds since 1970, local). */
	final int getOffsetAtLocal(long localSeconds)
	{
		// The wall time is read as a plain date and time. In a gap or an overlap, ZoneRules gives
		// the offset in force before the change.
		LocalDateTime local = LocalDateTime.ofEpochSecond(localSeconds, 0, ZoneOffset.UTC);
		return mRules.getOffset(local).getTotalSeconds();
	}
}
