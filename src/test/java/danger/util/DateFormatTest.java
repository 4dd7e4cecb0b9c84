package danger.util;

import static org.junit.Assert.assertEquals;

import danger.util.format.DateFormat;

import java.util.TimeZone;

import org.junit.Test;

public class DateFormatTest
{
	@Test
	public void datesParseAndFormatAsMailAndNotesUseThem()
	{
		int t = DateUtils.rfc822DateToTimeStamp("Sun, 06 Nov 1994 08:49:37 GMT", ' ');
		// Seconds since 1970 in UTC, not milliseconds.
		assertEquals(784111777, t);
		assertEquals(t, DateUtils.rfc822DateToTimeStamp("Sunday, 06-Nov-94 08:49:37 GMT", '-'));
		// -0800 is 8 hours behind GMT, so the same clock time is 8 hours later.
		assertEquals(t + 8 * 3600, DateUtils.rfc822DateToTimeStamp("Sun, 06 Nov 1994 08:49:37 -0800", ' '));
		// Text that does not parse gives 0.
		assertEquals(0, DateUtils.rfc822DateToTimeStamp("not a date", ' '));
		assertEquals(t, DateUtils.w3cDateToTimeStamp("1994-11-06T08:49:37Z"));
		assertEquals(t, DateUtils.w3cDateToTimeStamp("19941106T084937Z"));

		TimeZone old = TimeZone.getDefault();
		// The formats use the default time zone, so GMT is set here and the old zone restored
		// afterwards.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		try {
			// The stamp is in seconds and Date takes milliseconds; the 1000L keeps the product out
			// of int overflow.
			java.util.Date d = new java.util.Date(t * 1000L);
			assertEquals("Sun, 6 Nov 1994 8:49:37 GMT", DateFormat.withFormat("EEE, d MMM yyyy H:mm:ss z", d));
			assertEquals("Sun Nov 6 8:49:37 1994", DateFormat.withFormat("EEE MMM d H:mm:ss yyyy", d));
		} finally {
			TimeZone.setDefault(old);
		}
	}
}
