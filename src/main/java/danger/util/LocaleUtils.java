package danger.util;

import danger.system.Settings;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The device's date and time patterns (as DateFormat.withFormat takes them), its day names and
 * first day of the week. Times follow the 12- or 24-hour setting.
 */
public class LocaleUtils
{
	/**
	 * Any time format setting other than 24 gives the 12-hour patterns.
	 */
	private static boolean is24Hour()
	{
		return Settings.getTimeFormat() == 24;
	}

	/** "3:05 PM" */
	public static String getShortTimeFormat()
	{
		return is24Hour() ? "H:mm" : "h:mm a";
	}

	/** "3:05PM" */
	public static String getMinimalTimeFormat()
	{
		// In 12-hour form this differs from the short format only by having no space before AM/PM.
		return is24Hour() ? "H:mm" : "h:mma";
	}

	/** "3:05:09 PM" */
	public static String getMediumTimeFormat()
	{
		return is24Hour() ? "H:mm:ss" : "h:mm:ss a";
	}

	/** "3:05:09 PM PST" */
	public static String getFullTimeFormat()
	{
		return is24Hour() ? "H:mm:ss z" : "h:mm:ss a z";
	}

	/** "7/4/04" */
	public static String getShortDateFormat()
	{
		return "M/d/yy";
	}

	/** "Sunday, July 4, 2004" */
	public static String getLongDateFormat()
	{
		return "EEEE, MMMM d, yyyy";
	}

	/**
	 * How a date and a time go together, as a StringFormat pattern: ^0 the time, ^1 the date.
	 */
	public static String getDateTimePattern()
	{
		return "^1 ^0";
	}

	/**
	 * "Sun" to "Sat".
	 */
	public static String[] getShortDays()
	{
		// getShortWeekdays is indexed by the Calendar day constants 1 to 7, with element 0 empty.
		// Copying from 1 puts Sunday at index 0.
		String[] names = new DateFormatSymbols(Locale.US).getShortWeekdays();
		String[] days = new String[7];
		System.arraycopy(names, 1, days, 0, 7);
		return days;
	}

	/**
	 * 1 for Sunday, 2 for Monday.
	 */
	public static int getFirstDayOfWeek()
	{
		// Weeks always start on Sunday here, whatever the locale.
		return java.util.Calendar.SUNDAY;
	}
}
