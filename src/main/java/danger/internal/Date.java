package danger.internal;

import danger.system.Hardware;
import danger.util.LocaleUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A date and time in a time zone. The local wall time is kept in a lenient calendar (so setting
 * day, month and year one after another only settles once read, and values out of range roll
 * over); the GMT time comes from the zone's offset at that wall time. Unix and device times are
 * both seconds since 1 Jan 1970, the device clock being Hardware.getDate().
 */
public class Date
{
	private static final java.util.TimeZone sUTC = java.util.TimeZone.getTimeZone("UTC");

	/**
	 * mCal runs in UTC and holds the local wall time as if it were GMT, so its millis are local
	 * seconds times 1000.
	 */
	private final GregorianCalendar mCal;
	private TimeZone mTimeZone;
	private Locale mLocale;

	/* -- construction -- */

	/** Now, in the default time zone. */
	public Date()
	{
		this(Hardware.getDate(), null);
	}

	public Date(int unixTimeGMT)
	{
		this(unixTimeGMT, null);
	}

	/** A null zone means the default time zone. */
	public Date(int unixTimeGMT, TimeZone tz)
	{
		mCal = new GregorianCalendar(sUTC);
		mTimeZone = (tz != null) ? tz : TimeZone.getDefault();
		mLocale = Locale.getDefault();
		setUnixTimeGMT(unixTimeGMT);
	}

	/** Midnight of the given day (month 1 = January) in the default time zone. */
	public Date(int year, int month, int day)
	{
		// this(0, null) only sets up the zone, locale and calendar; clear() then drops the time of
		// day, leaving midnight.
		this(0, null);
		mCal.clear();
		mCal.set(year, month - 1, day);
	}

	public Date(Date d)
	{
		mCal = new GregorianCalendar(sUTC);
		mCal.setTimeInMillis(d.mCal.getTimeInMillis());
		mTimeZone = d.mTimeZone;
		mLocale = d.mLocale;
	}

	/* -- whole values -- */

	public void set(Date d)
	{
		mCal.setTimeInMillis(d.mCal.getTimeInMillis());
		// The locale stays this date's own.
		mTimeZone = d.mTimeZone;
	}

	/** Sets the day and keeps the time of day. */
	public void set(int year, int month, int day)
	{
		mCal.set(year, month - 1, day);
	}

	public void setToday()
	{
		setUnixTimeGMT(Hardware.getDate());
	}

	/** Now, in the given zone. */
	public void setToday(TimeZone tz)
	{
		setTimeZone(tz);
		setToday();
	}

	public int getUnixTimeLocal()
	{
		// floorDiv rounds times before 1970 down: -1500 ms gives -2, not -1.
		return (int) Math.floorDiv(mCal.getTimeInMillis(), 1000L);
	}

	public void setUnixTimeLocal(int seconds)
	{
		// 1000L makes the product long; in int it would overflow past about 24 days.
		mCal.setTimeInMillis(seconds * 1000L);
	}

	public int getUnixTimeGMT()
	{
		long local = Math.floorDiv(mCal.getTimeInMillis(), 1000L);
		// The offset is looked up at the stored local time: local 36000 with an offset of 3600
		// gives GMT 32400.
		return (int) (local - mTimeZone.getOffsetAtLocal(local));
	}

	public void setUnixTimeGMT(int seconds)
	{
		mCal.setTimeInMillis((seconds + (long) mTimeZone.getOffsetAtGMT(seconds)) * 1000L);
	}

	public int getDangerTimeGMT()
	{
		return getUnixTimeGMT();
	}

	public void setDangerTimeGMT(int seconds)
	{
		setUnixTimeGMT(seconds);
	}

	public int getDangerTimeLocal()
	{
		return getUnixTimeLocal();
	}

	public TimeZone getTimeZone()
	{
		return mTimeZone;
	}

	/** Keeps the local wall time; the GMT time moves with the zone. */
	public void setTimeZone(TimeZone tz)
	{
		mTimeZone = (tz != null) ? tz : TimeZone.getDefault();
	}

	/** Locale name such as "en_US", used for day and month names. */
	public void setLocale(String locale)
	{
		mLocale = toLocale(locale);
	}

	/* -- fields -- */

	public int getYear()
	{
		return mCal.get(Calendar.YEAR);
	}

	public void setYear(int year)
	{
		mCal.set(Calendar.YEAR, year);
	}

	/** 1 = January, 12 = December. */
	public int getMonth()
	{
		return mCal.get(Calendar.MONTH) + 1;
	}

	public void setMonth(int month)
	{
		mCal.set(Calendar.MONTH, month - 1);
	}

	/** Day of the month, from 1. */
	public int getDay()
	{
		return mCal.get(Calendar.DAY_OF_MONTH);
	}

	public void setDay(int day)
	{
		mCal.set(Calendar.DAY_OF_MONTH, day);
	}

	public int getHours()
	{
		return mCal.get(Calendar.HOUR_OF_DAY);
	}

	public void setHours(int hours)
	{
		mCal.set(Calendar.HOUR_OF_DAY, hours);
	}

	public int getMinutes()
	{
		return mCal.get(Calendar.MINUTE);
	}

	public void setMinutes(int minutes)
	{
		mCal.set(Calendar.MINUTE, minutes);
	}

	public int getSeconds()
	{
		return mCal.get(Calendar.SECOND);
	}

	public void setSeconds(int seconds)
	{
		mCal.set(Calendar.SECOND, seconds);
	}

	/** Seconds since local midnight. */
	public int getTime()
	{
		return getHours() * 3600 + getMinutes() * 60 + getSeconds();
	}

	/** Sets the time of day in seconds since midnight; more than a day moves on to later days. */
	public void setTime(int seconds)
	{
		// The lenient calendar carries the whole count into minutes, hours and days: 90000 gives
		// 01:00:00 on the next day.
		mCal.set(Calendar.HOUR_OF_DAY, 0);
		mCal.set(Calendar.MINUTE, 0);
		mCal.set(Calendar.SECOND, seconds);
		mCal.set(Calendar.MILLISECOND, 0);
	}

	public void addYears(int n)
	{
		mCal.add(Calendar.YEAR, n);
	}

	/** A day past the end of the new month becomes its last day. */
	public void addMonths(int n)
	{
		mCal.add(Calendar.MONTH, n);
	}

	public void addDays(int n)
	{
		mCal.add(Calendar.DAY_OF_MONTH, n);
	}

	public void addHours(int n)
	{
		mCal.add(Calendar.HOUR_OF_DAY, n);
	}

	public void addSeconds(int n)
	{
		mCal.add(Calendar.SECOND, n);
	}

	/* -- calendar arithmetic -- */

	/** 0 = Sunday. */
	public int getDayOfWeekFromSunday()
	{
		return mCal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** 0 = the locale's first day of the week (LocaleUtils.getFirstDayOfWeek(), 1 = Sunday). */
	public int getDayOfWeek()
	{
		// +7 keeps the left side non-negative before %: Sunday in a week starting Monday gives (0
		// - 1 + 7) % 7 = 6.
		return (getDayOfWeekFromSunday() - (LocaleUtils.getFirstDayOfWeek() - 1) + 7) % 7;
	}

	public int getDaysInMonth()
	{
		return mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Which occurrence of its weekday this day is in the month: days 1-7 give 1, 29-31 give 5. */
	public int getOrdinalDayOfMonth()
	{
		return (getDay() - 1) / 7 + 1;
	}

	/** Calendar days from the other date to this one: tomorrow.getDaysBetween(today) is 1. */
	public int getDaysBetween(Date other)
	{
		// Counts whole days of the wall time, so the time of day does not matter: 23:00 to 01:00
		// the next day is 1.
		return (int) (Math.floorDiv(mCal.getTimeInMillis(), 86400000L)
				- Math.floorDiv(other.mCal.getTimeInMillis(), 86400000L));
	}

	public int compareTo(Date other)
	{
		// Compared in GMT, so dates in different zones order by the real instant.
		long a = getUnixTimeGMT();
		long b = other.getUnixTimeGMT();
		return (a < b) ? -1 : ((a == b) ? 0 : 1);
	}

	public boolean equals(Object o)
	{
		// Equal by GMT second only; zone, locale and milliseconds are ignored.
		return (o instanceof Date) && ((Date) o).getUnixTimeGMT() == getUnixTimeGMT();
	}

	public int hashCode()
	{
		return getUnixTimeGMT();
	}

	/* -- names -- */

	public String getDayString()
	{
		return new DateFormatSymbols(mLocale).getWeekdays()[mCal.get(Calendar.DAY_OF_WEEK)];
	}

	public String getMonthString()
	{
		return new DateFormatSymbols(mLocale).getMonths()[getMonth() - 1];
	}

	/** Name of day i of the week, counted from the locale's first day of the week. */
	public static String getDayString(int i)
	{
		return new DateFormatSymbols().getWeekdays()[weekdayFromLocalIndex(i)];
	}

	public static String getShortDayString(int i)
	{
		return new DateFormatSymbols().getShortWeekdays()[weekdayFromLocalIndex(i)];
	}

	private static int weekdayFromLocalIndex(int i)
	{
		// With Monday first (2), i = 0 gives (0 + 1) % 7 + 1 = 2, Calendar.MONDAY; i runs from 0
		// to 6.
		return (i + LocaleUtils.getFirstDayOfWeek() - 1) % 7 + Calendar.SUNDAY;
	}

	private static Locale toLocale(String name)
	{
		// Splits at the first '_' only: "en_US" gives language "en" and country "US".
		int u = name.indexOf('_');
		return (u < 0) ? new Locale(name) : new Locale(name.substring(0, u), name.substring(u + 1));
	}

}
