package danger.internal;

import danger.app.SettingsDB;
import danger.net.URL;

/**
 * Dial-string helpers (filtering, comparing, keypad letters, post-dial parts) and the voice call
 * odometer: seconds of calls in a resettable counter, this month and in total, kept in the phone's
 * settings database.
 */
public class PhoneUtils
{
	private static final String kKeyCounter = "odometer";
	private static final String kKeyMonth = "odometer-month";
	private static final String kKeyTotal = "odometer-total";
	private static final String kKeyMonthStamp = "odometer-month-stamp";

	/* numbers with fewer digits than this must match exactly */
	private static final int kMinSuffixMatch = 7;

	private static SettingsDB sOdometerDB;
	private static int sOdometer;
	private static int sMonthOdometer;
	private static int sTotalOdometer;
	/**
	 * -1 equals no real stamp, so the first checkMonth resets the month counter.
	 */
	private static int sMonthStamp = -1;

	/* -- dial strings -- */

	static final boolean isDialChar(char c)
	{
		return (c >= '0' && c <= '9') || c == '*' || c == '#' || c == '+';
	}

	/** ',' pauses and ';' waits before the rest of the number is sent as tones. */
	public static boolean isPostDialSeparator(char c)
	{
		return c == ',' || c == ';';
	}

	/** c as it is dialed: digits, '*', '#' and '+' as they are, letters as their keypad digit; else 0. */
	static final char dialCharFor(char c)
	{
		// convertCharToNumber gives 0 for '+', so it is passed through here.
		return (c == '+') ? c : convertCharToNumber(c);
	}

	/**
	 * Keeps the characters that are dialed (digits, '*', '#', '+'; letters become their keypad
	 * digits: 1800FLOWERS dials 18003569377) up to any post-dial part. An email address (SMS can
	 * be sent to one) is returned as it is.
	 */
	public static String filterStringForDial(String s)
	{
		if (s == null)
			return null;
		// An address is only trimmed, never filtered.
		if (s.indexOf('@') >= 0)
			return s.trim();
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Everything from the first ',' or ';' on is dropped.
			if (isPostDialSeparator(c))
				break;
			if (dialCharFor(c) != 0)
				b.append(dialCharFor(c));
		}
		return b.toString();
	}

	/** Byte version of filterStringForDial; returns the number of bytes written to dst. */
	public static int filterStringForDial(byte[] src, int off, int len, byte[] dst)
	{
		int n = 0;
		for (int i = off; i < off + len; i++)
		{
			// Each byte is read as a character from 0 to 255; dst needs room for len bytes, one at
			// most per byte read.
			char c = (char) (src[i] & 0xFF);
			if (isPostDialSeparator(c))
				break;
			if (dialCharFor(c) != 0)
				dst[n++] = (byte) dialCharFor(c);
		}
		return n;
	}

	/** Like filterStringForDial, but keeps the post-dial separators and what follows them. */
	public static String filterStringForDialLeavePostDial(String s)
	{
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (isPostDialSeparator(c))
				b.append(c);
			else if (dialCharFor(c) != 0)
				b.append(dialCharFor(c));
		}
		return b.toString();
	}

	/** Keeps dial characters and letters; drops spaces and punctuation. */
	public static String filterStringLeaveLetters(String s)
	{
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (isDialChar(c) || Character.isLetter(c))
				b.append(c);
		}
		return b.toString();
	}

	/** The post-dial part, starting at its first separator; "" when there is none. */
	public static String extractPostDialString(String number)
	{
		if (number == null)
			return "";
		for (int i = 0; i < number.length(); i++)
			if (isPostDialSeparator(number.charAt(i)))
				return number.substring(i);
		return "";
	}

	/** The keypad digit for a digit, '*', '#' or letter (ABC = 2 ... WXYZ = 9); 0 for others. */
	public static char convertCharToNumber(char c)
	{
		if ((c >= '0' && c <= '9') || c == '*' || c == '#')
			return c;
		c = Character.toUpperCase(c);
		if (c < 'A' || c > 'Z')
			return (char) 0;
		return "22233344455566677778889999".charAt(c - 'A');
	}

	public static boolean dialStringStartsWith(byte[] data, int off, int len, String prefix)
	{
		// b as long as the input is enough, since filtering never adds bytes.
		byte[] b = new byte[len];
		int n = filterStringForDial(data, off, len, b);
		if (prefix.length() > n)
			return false;
		for (int i = 0; i < prefix.length(); i++)
			if (b[i] != (byte) prefix.charAt(i))
				return false;
		return true;
	}

	/** Compares two numbers after filterStringForDial. */
	public static boolean comparePhoneNumbers(String a, String b)
	{
		if (a == null || b == null)
			return false;
		return compareStrippedPhoneNumbers(filterStringForDial(a), filterStringForDial(b));
	}

	/**
	 * Compares two filtered numbers. Numbers of 7 or more digits match when the shorter is the end
	 * of the longer (so "+12065550100", "2065550100" and "5550100" match); shorter ones must be equal.
	 */
	public static boolean compareStrippedPhoneNumbers(String a, String b)
	{
		if (a == null || b == null)
			return false;
		byte[] x = a.getBytes();
		byte[] y = b.getBytes();
		return compareStrippedPhoneNumbers(x, x.length, y, y.length);
	}

	public static boolean compareStrippedPhoneNumbers(byte[] a, int alen, byte[] b, int blen)
	{
		// Leading '+' signs are dropped by copying, and the comparison runs again.
		if (alen > 0 && a[0] == '+')
			return compareStrippedPhoneNumbers(shift(a, alen), alen - 1, b, blen);
		if (blen > 0 && b[0] == '+')
			return compareStrippedPhoneNumbers(a, alen, shift(b, blen), blen - 1);
		int n = Math.min(alen, blen);
		// With fewer than 7 digits on the shorter side only equal lengths can match: "5550100"
		// matches "15550100", "0100" does not match "50100". Two empty numbers match.
		if (n < kMinSuffixMatch && alen != blen)
			return false;
		for (int i = 1; i <= n; i++)
			if (a[alen - i] != b[blen - i])
				return false;
		return true;
	}

	private static byte[] shift(byte[] a, int len)
	{
		byte[] r = new byte[len - 1];
		System.arraycopy(a, 1, r, 0, len - 1);
		return r;
	}

	/** The number of a "tel:" URL, without any parameters; null when it has none. */
	public static String parseTelURL(URL url)
	{
		String number = url.getFile();
		// Parameters start at the first ';'; an empty number gives null.
		int semi = number.indexOf(';');
		if (semi >= 0)
			number = number.substring(0, semi);
		return (number.length() > 0) ? number : null;
	}

	/* -- durations -- */

	/** "H:MM:SS". */
	public static String formatDurationString(int seconds)
	{
		// Hours are not capped at 24: 90061 gives "25:01:01".
		return (seconds / 3600) + ":" + twoDigits(seconds / 60 % 60) + ":" + twoDigits(seconds % 60);
	}

	/** "M:SS" below an hour, else "H:MM:SS". */
	public static String formatDurationStringShort(int seconds)
	{
		if (seconds >= 3600)
			return formatDurationString(seconds);
		// 125 gives "2:05".
		return (seconds / 60) + ":" + twoDigits(seconds % 60);
	}

	private static String twoDigits(int n)
	{
		return (n < 10) ? "0" + n : String.valueOf(n);
	}

	/* -- odometer -- */

	public static synchronized void setOdometerSettingsDB(SettingsDB db)
	{
		sOdometerDB = db;
		restoreOdometer();
	}

	/** Reads the counters back from the settings database. */
	public static synchronized void restoreOdometer()
	{
		if (sOdometerDB == null)
			return;
		// A missing or unreadable key reads as 0; a stamp of 0 equals no real month, so the month
		// counter restarts.
		sOdometer = readInt(kKeyCounter);
		sMonthOdometer = readInt(kKeyMonth);
		sTotalOdometer = readInt(kKeyTotal);
		sMonthStamp = readInt(kKeyMonthStamp);
		checkMonth();
	}

	private static int readInt(String key)
	{
		try
		{
			return sOdometerDB.getIntValue(key);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** A new calendar month starts the month counter again. */
	private static void checkMonth()
	{
		// Date here is this package's Date, in the default zone, read from the device clock.
		Date now = new Date();
		// year * 12 + month differs for each month and grows by one per month, across year ends
		// too.
		int stamp = now.getYear() * 12 + now.getMonth();
		if (stamp != sMonthStamp)
		{
			// Only the month counter restarts; the new stamp reaches the database with
			// saveAllOdometers.
			sMonthStamp = stamp;
			sMonthOdometer = 0;
		}
	}

	/** Adds seconds of call time to all three counters. */
	public static synchronized void increaseOdometer(int seconds)
	{
		// The month check comes first, so new seconds never go to a past month's counter.
		checkMonth();
		sOdometer += seconds;
		sMonthOdometer += seconds;
		sTotalOdometer += seconds;
	}

	/** Sets the resettable counter. */
	public static synchronized void setOdometer(int seconds)
	{
		// Only the resettable counter; month and total keep their values.
		sOdometer = seconds;
	}

	/**
	 * Writes the resettable counter to the settings database (the flag asks for a sync; every write
	 * goes to the database here, so it changes nothing).
	 */
	public static synchronized void saveOdometer(boolean sync)
	{
		// Without a database the counters stay in memory only.
		if (sOdometerDB != null)
			sOdometerDB.setIntValue(kKeyCounter, sOdometer);
	}

	/** Writes all counters to the settings database. */
	public static synchronized void saveAllOdometers(boolean sync)
	{
		// saveOdometer takes the same class lock, which a thread already holding it can take
		// again.
		saveOdometer(sync);
		if (sOdometerDB != null)
		{
			sOdometerDB.setIntValue(kKeyMonth, sMonthOdometer);
			sOdometerDB.setIntValue(kKeyTotal, sTotalOdometer);
			sOdometerDB.setIntValue(kKeyMonthStamp, sMonthStamp);
		}
	}

	public static synchronized String getOdometerString()
	{
		return formatDurationString(sOdometer);
	}

	public static synchronized String getMonthOdometerString()
	{
		checkMonth();
		return formatDurationString(sMonthOdometer);
	}

	public static synchronized String getTotalOdometerString()
	{
		return formatDurationString(sTotalOdometer);
	}
}
