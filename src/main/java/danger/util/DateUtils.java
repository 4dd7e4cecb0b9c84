package danger.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Dates written as text, to seconds since 1 Jan 1970 GMT.
 */
public class DateUtils
{
	private static final String[] sMonths = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };

	private static int toSeconds(int year, int month, int day, int hour, int minute, int second, int offsetMinutes)
	{
		// A cleared GMT calendar, so neither the local zone nor leftover fields enter; subtracting
		// the offset then gives GMT: 08:00 at +0100 is 07:00 GMT.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(year, month, day, hour, minute, second);
		return (int) (c.getTimeInMillis() / 1000) - offsetMinutes * 60;
	}

	/**
	 * An RFC 822 (HTTP) date such as "Sun, 06 Nov 1994 08:49:37 GMT", with separator between
	 * day, month and year (' ', or '-' as in "Sunday, 06-Nov-94 08:49:37 GMT"). Two-digit years
	 * below 70 are 20xx. Returns 0 when the text is no such date.
	 */
	public static int rfc822DateToTimeStamp(String s, char separator)
	{
		try {
			s = s.trim();
			// The weekday before the comma, if any, is dropped unread.
			int comma = s.indexOf(',');
			if (comma >= 0) {
				s = s.substring(comma + 1).trim();
			}
			// Day, month and year are cut at the separator; the time starts after the next space.
			int a = s.indexOf(separator);
			int b = s.indexOf(separator, a + 1);
			int c = s.indexOf(' ', b + 1);
			if (a < 0 || b < 0 || c < 0) {
				return 0;
			}
			int day = Integer.parseInt(s.substring(0, a).trim());
			String mon = s.substring(a + 1, b).trim().toLowerCase();
			int month = -1;
			for (int i = 0; i < 12; i++) {
				// The month is matched by its first three letters, so "November" works as well as
				// "Nov".
				if (mon.startsWith(sMonths[i])) {
					month = i;
				}
			}
			int year = Integer.parseInt(s.substring(b + 1, c).trim());
			if (month < 0) {
				return 0;
			}
			// 94 becomes 1994 and 05 becomes 2005; four-digit years stay as they are.
			if (year < 70) {
				year += 2000;
			} else if (year < 100) {
				year += 1900;
			}
			String rest = s.substring(c + 1).trim();
			int zone = rest.indexOf(' ');
			String time = (zone < 0) ? rest : rest.substring(0, zone);
			// With no zone after the time, GMT is assumed.
			String tz = (zone < 0) ? "GMT" : rest.substring(zone + 1).trim();
			int h1 = time.indexOf(':');
			int h2 = time.indexOf(':', h1 + 1);
			int hour = Integer.parseInt(time.substring(0, h1));
			int minute = Integer.parseInt(time.substring(h1 + 1, (h2 < 0) ? time.length() : h2));
			// Seconds may be left out: "08:49" gives 0 seconds.
			int second = (h2 < 0) ? 0 : Integer.parseInt(time.substring(h2 + 1));
			return toSeconds(year, month, day, hour, minute, second, zoneOffset(tz));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Minutes east of GMT for "+hhmm"/"-hhmm" or a US zone name; 0 for GMT, UT, Z and others.
	 */
	private static int zoneOffset(String tz)
	{
		if (tz.startsWith("+") || tz.startsWith("-")) {
			// Takes exactly four digits after the sign: "+0130" gives 90 minutes and "-0500" gives
			// -300.
			int v = Integer.parseInt(tz.substring(1, 5));
			int minutes = (v / 100) * 60 + v % 100;
			return tz.charAt(0) == '-' ? -minutes : minutes;
		}
		String[] names = { "EST", "EDT", "CST", "CDT", "MST", "MDT", "PST", "PDT" };
		int[] hours = { -5, -4, -6, -5, -7, -6, -8, -7 };
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(tz)) {
				return hours[i] * 60;
			}
		}
		return 0;
	}

	/**
	 * A W3C (ISO 8601) date, "1997-07-16T19:20:30Z", "1997-07-16T19:20:30+01:00", "1997-07-16" or
	 * the basic form "19970716T192030Z"; a time without zone is taken as GMT. Returns 0 when the
	 * text is no such date.
	 */
	public static int w3cDateToTimeStamp(String s)
	{
		try {
			StringBuffer b = new StringBuffer();
			s = s.trim();
			int zoneStart = -1;
			int t = s.indexOf('T');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// Only after the 'T' does a Z, + or - start the zone; before it '-' is just a date
				// separator.
				if (t >= 0 && i > t && (c == 'Z' || c == '+' || c == '-')) {
					zoneStart = i;
					break;
				}
				// Only digits are kept, so the extended and basic forms both give
				// "19970716192030".
				if (Character.isDigit(c)) {
					b.append(c);
				}
			}
			String d = b.toString();
			int year = Integer.parseInt(d.substring(0, 4));
			// Calendar months count from 0.
			int month = Integer.parseInt(d.substring(4, 6)) - 1;
			int day = Integer.parseInt(d.substring(6, 8));
			int hour = (d.length() >= 10) ? Integer.parseInt(d.substring(8, 10)) : 0;
			int minute = (d.length() >= 12) ? Integer.parseInt(d.substring(10, 12)) : 0;
			int second = (d.length() >= 14) ? Integer.parseInt(d.substring(12, 14)) : 0;
			int offset = 0;
			// A 'Z' leaves the offset at 0.
			if (zoneStart >= 0 && s.charAt(zoneStart) != 'Z') {
				String z = s.substring(zoneStart + 1).replace(":", "");
				int v = Integer.parseInt(z);
				// Two digits are hours ("+01" is 60 minutes); four are hhmm ("+0130" is 90
				// minutes).
				offset = (z.length() <= 2) ? v * 60 : (v / 100) * 60 + v % 100;
				if (s.charAt(zoneStart) == '-') {
					offset = -offset;
				}
			}
			return toSeconds(year, month, day, hour, minute, second, offset);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
