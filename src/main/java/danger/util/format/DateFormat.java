package danger.util.format;

import danger.app.Application;
import danger.internal.Date;
import danger.ui.Font;
import danger.util.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Dates as text, by java.text.SimpleDateFormat patterns ("EEE, d MMM yyyy H:mm:ss z"). A device
 * Date is written as its local time; a java.util.Date in the PC's time zone.
 */
public class DateFormat
{
	public static String withFormat(String format, Date d)
	{
		// Offset in seconds, local minus GMT: -28800 for a device 8 hours behind.
		int local = d.getUnixTimeLocal();
		int offset = local - d.getUnixTimeGMT();
		// Locale.US keeps month and day names in English whatever the PC's locale.
		SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
		// SimpleTimeZone takes milliseconds. A fixed offset with no daylight rules prints the
		// device's own local time, with "z" giving e.g. "GMT-08:00".
		f.setTimeZone(new SimpleTimeZone(offset * 1000, zoneName(offset)));
		// The long multiply keeps seconds times 1000 from overflowing an int.
		return f.format(new java.util.Date(d.getUnixTimeGMT() * 1000L));
	}

	public static String withFormat(String format, java.util.Date d)
	{
		return new SimpleDateFormat(format, Locale.US).format(d);
	}

	/**
	 * "GMT-08:00" for an offset of -8 hours.
	 */
	private static String zoneName(int offsetSeconds)
	{
		int m = Math.abs(offsetSeconds) / 60;
		// Hours and minutes get two digits each: -19800 s gives m = 330, so "GMT-05:30".
		return "GMT" + ((offsetSeconds < 0) ? '-' : '+') + (m / 600) + ((m / 60) % 10) + ':' + ((m % 60) / 10) + (m % 10);
	}

	/**
	 * The current application's string id as the pattern.
	 */
	public static String fromRsrc(int id, Date d)
	{
		return withFormat(Application.getCurrentApp().getString(id), d);
	}

	public static String fromRsrc(int id, java.util.Date d)
	{
		return withFormat(Application.getCurrentApp().getString(id), d);
	}

	/** "3:05 PM" (or "15:05") */
	public static String getShortTime(Date d)
	{
		return withFormat(LocaleUtils.getShortTimeFormat(), d);
	}

	/** "7/4/04" */
	public static String getShortDate(Date d)
	{
		return withFormat(LocaleUtils.getShortDateFormat(), d);
	}

	/** "7/4/2004" */
	public static String getShort4DigDate(Date d)
	{
		return withFormat("M/d/yyyy", d);
	}

	/** "7/4" */
	public static String getShortDateNoYear(Date d)
	{
		return withFormat("M/d", d);
	}

	/** "Sunday, July 4, 2004" */
	public static String getLongDate(Date d)
	{
		return withFormat(LocaleUtils.getLongDateFormat(), d);
	}

	public static String widestShortTime(Font font)
	{
		return widestWithFormat(LocaleUtils.getShortTimeFormat(), font);
	}

	/**
	 * The widest text, in font, that the time pattern gives over the minutes of a day.
	 */
	public static String widestWithFormat(String format, Font font)
	{
		SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
		// In GMT, minute * 60000 ms is exactly that minute of the day, with no zone shift.
		f.setTimeZone(new SimpleTimeZone(0, "GMT"));
		String widest = "";
		// Starting below zero means even a zero-width first string is taken.
		int widestWidth = -1;
		// All 1440 minutes are tried; on equal widths the earliest time is kept.
		for (int minute = 0; minute < 24 * 60; minute++) {
			String s = f.format(new java.util.Date(minute * 60000L));
			int w = font.getWidth(s);
			if (w > widestWidth) {
				widest = s;
				widestWidth = w;
			}
		}
		return widest;
	}
}
