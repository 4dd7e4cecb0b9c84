/*
 * Test hooks for the calendar app, chosen by index through runTest. Each case builds EventRecord
 * objects and either stores them through the Calendar singleton and refreshes its window, or
 * passes them straight to the reminder manager to show an alert. createDemoData fills the calendar
 * with a fixed set of events, mostly around the current week. testDateFunctions and dateToString
 * print the current date, time and time zone, formatted by the locale, for checking.
 */
package apps.calendar;

import danger.internal.Date;
import danger.internal.TimeZone;
import danger.system.Config;
import danger.system.Hardware;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

class TEST_Calendar
{

	/**
	 * One label per test case; the position of each string lines up with the runTest index it
	 * names.
	 */
	static final String[] mTestStrings = {
			"remind", "alert", "nemain", "time", "max", "est", "demo" };

	/**
	 * Index values outside 0 to 6 match no case and do nothing.
	 */
	static void runTest( int inTestIndex )
	{
		EventRecord testEvent = null ;
		ReminderCacheEntry reminder ;

		// All tests are turned off when the "external" option is set, so no test data is ever made
		// in that setup.
		if ( Config.hasOption( "external" ) )
			return ;

		switch ( inTestIndex )
		{
		case 0:
			DEBUG.p( "Calendar: Creating reminder test event" );

			Date theDate = new Date();

			// The start time is 960 seconds (16 minutes) from now; with 900 passed to AddReminder,
			// the start is 60 seconds past the 900 mark, which matches the one-minute text in the
			// event.
			theDate.setTime( theDate.getTime() + 960 );
			testEvent = new EventRecord( theDate, 3600, "A reminder for this event should fire in one minute." );
			testEvent.AddReminder( 0, 900 );
			Calendar.sMe.addEvent( testEvent );

			// Tells the window that an event changed so it redraws and shows the new event.
			Calendar.sMe.mCalendarWindow.EventChanged( testEvent );
			break;

		case 1:
			DEBUG.p( "Calendar: Firing event reminder..." );

			theDate = new Date();
			testEvent = new EventRecord( theDate, 3600, "This is a test of the system alert mechanism." );
			// The event is never added to the calendar; the reminder is built by hand and fired at
			// once, so only the alert path runs.
			reminder = new ReminderCacheEntry( testEvent,
					theDate.getUnixTimeLocal() + 5,	theDate.getUnixTimeLocal() ); 
			Calendar.sMe.mReminderManager.FireEventReminder( reminder );
			break;

		case 2:
			DEBUG.p( "Calendar: Birthday test" );

			// A fixed date in the past combined with the repeat settings below, so the event
			// recurs instead of showing only once.
			theDate = new Date( 1970, 6 /* July */, 26 );
			theDate.setHours( 7 );
			theDate.setMinutes( 11 );

			testEvent = new EventRecord( theDate, 28800, "Robin's Birthday" );
			testEvent.RepeatType( 5 );
			testEvent.RepeatInterval( 1 );
			testEvent.RepeatPrimary( 0 );
			testEvent.RepeatWeekDays( 0 );

			Calendar.sMe.addEvent( testEvent );
			Calendar.sMe.mCalendarWindow.EventChanged( testEvent );
			break;

		case 3:
			DEBUG.p( "Calendar: Displaying time info..." );

			theDate = new Date();

			testEvent = new EventRecord( theDate, 3600,
					new StringBuffer("Date/time is: ").append(dateToString(theDate))
					.append("\n(").append(Hardware.getDate()).append(')').toString() );
			reminder = new ReminderCacheEntry(
					testEvent, theDate.getUnixTimeLocal() + 5, theDate.getUnixTimeLocal() );
			Calendar.sMe.mReminderManager.FireEventReminder( reminder );
			break;

		case 4:
			DEBUG.p( "Calendar: Creating 3000 events..." );

			theDate = new Date();

			for ( int i = 0; i < 3000; i++ )
			{
				// Each event lasts 3600 seconds, and events start two hours apart, so they never
				// overlap.
				testEvent = new EventRecord( theDate, 3600, new StringBuffer("#").append(i).toString());

				theDate.setHours( theDate.getHours() + 2 );

				Calendar.sMe.addEvent( testEvent );
			}

			// Only one redraw after the loop, using the last event, instead of 3000 separate
			// window updates.
			Calendar.sMe.mCalendarWindow.EventChanged( testEvent );
			break;

		case 5:
			DEBUG.p( "Calendar: Setting timezone to EST" );
			
			TimeZone.setDefault( 2 );
			break;

		case 6:
			DEBUG.p( "Calendar: Creating demo data" );
			createDemoData();
			break;
		}
	}

	/**
	 * The events land on the current week and the days after it, so the week and upcoming views
	 * show them at once. Each step copies the previous Date before changing it, so times already
	 * passed to an EventRecord are left as they are.
	 */
	final static void createDemoData()
	{
		Date  theDate = new Date();
		EventRecord theEvent ;

		theDate.setMonth(7);	// August
		theDate.setDay(23);

		theDate.setHours(20);
		theDate.setMinutes(0);
		theDate.setSeconds(0);
		theEvent = new EventRecord(theDate, 18000, "Jo Quillan & Kissing Contest @ Bottom Of The Hill");
		theEvent.Notes("Doors open at 8, Kissing Contest begins PROMPTLY at 9pm, so don't be late!!!\nBottom Of The Hill\n1235 17th St. at Mariposa\nSan Francisco");
		Calendar.sMe.addEvent(theEvent);

		theDate = new Date();
		// getDayOfWeek is subtracted to step back to the first day of the week; setTime(0) then
		// clears the time of day before the hour is set.
		theDate.addDays(-theDate.getDayOfWeek());	// Beginning of week
		theDate.setTime(0);
		theDate.setHours(12);
		theDate.setMinutes(0);
		Calendar.sMe.addEvent(new EventRecord(theDate, 5400, "Lunch at Darbar"));

		theDate = new Date(theDate);
		theDate.setTime(0);
		theDate.setHours(16);
		theDate.setMinutes(0);
		Calendar.sMe.addEvent(new EventRecord(theDate, 10800, "Recover from Lunch"));

		theDate = new Date(theDate);
		theDate.addDays(1);
		theDate.setHours(10);
		theDate.setMinutes(0);
		Calendar.sMe.addEvent(new EventRecord(theDate, 7200, "Once more into the breach"));

		theDate = new Date(theDate);
		theDate.setHours(19);
		theDate.setMinutes(0);
		Calendar.sMe.addEvent(new EventRecord(theDate, 8100, "Test Calendar"));

		theDate = new Date(theDate);
		theDate.addDays(1);
		theDate.setHours(8);
		theDate.setMinutes(30);
		Calendar.sMe.addEvent(new EventRecord(theDate, 3600, "Eat at Joes"));

		theDate = new Date(theDate);
		theDate.setHours(10);
		theDate.setMinutes(30);
		Calendar.sMe.addEvent(new EventRecord(theDate, 3600, "Now is the time for all good men to come to the aid of their country."));

		theDate = new Date(theDate);
		theDate.setHours(14);
		theDate.setMinutes(15);
		Calendar.sMe.addEvent(new EventRecord(theDate, 7200, "Feed Tama & Chu"));

		theDate = new Date(theDate);
		theDate.addDays(1);
		theDate.setHours(10);
		theDate.setMinutes(0);
		Calendar.sMe.addEvent(new EventRecord(theDate, 3600, "Once more into the breach"));

		theDate = new Date(theDate);
		theDate.setHours(20);
		Calendar.sMe.addEvent(new EventRecord(theDate, 10800, "Calendar meeting"));

		theDate = new Date(theDate);
		theDate.setHours(21);
		theDate.setMinutes(45);
		Calendar.sMe.addEvent(new EventRecord(theDate, 28800, "Thump Party with DJ Farrow"));


		theDate = new Date(theDate);
		theDate.addDays(1);
		theDate.setTime(0);
		// 86399 seconds is one day less one second, so the event covers the whole day without
		// spilling into the next.
		theEvent = new EventRecord(theDate, 86399, "Tama's Birthday");
		theEvent.Type(2);
		Calendar.sMe.addEvent(theEvent);

		theDate = new Date(theDate);
		theDate.setHours(11);
		theDate.setMinutes(45);
		Calendar.sMe.addEvent(new EventRecord(theDate, 18000, "This is an event with a very long title so you can see how the text behaves as it is scrolled off the top of the screen."));

		theDate = new Date(theDate);
		theDate.setHours(12);
		theDate.setMinutes(30);
		Calendar.sMe.addEvent(new EventRecord(theDate, 10800, "Pickup Hockey @ Redwood City"));


		theDate = new Date(theDate);
		theDate.addDays(1);
		theDate.setHours(8);
		theDate.setMinutes(0);
		Calendar.sMe.addEvent(new EventRecord(theDate, 7200, "How are you gentlemen!! All your base are belong to us. You are on the way to destruction."));

		theDate = new Date(theDate);
		// Each step adds three hours to the previous start, giving 8:00, 11:00 and then 14:00; the
		// next step also adds 15 minutes, giving 17:15.
		theDate.setHours(theDate.getHours()+3);
		Calendar.sMe.addEvent(new EventRecord(theDate, 7200, "In A.D. 2101 war was beginning."));

		theDate = new Date(theDate);
		theDate.setHours(theDate.getHours()+3);
		Calendar.sMe.addEvent(new EventRecord(theDate, 7200, "Somebody set up us the bomb"));

		theDate = new Date(theDate);
		theDate.setHours(theDate.getHours()+3);
		theDate.setMinutes(theDate.getMinutes()+15);
		Calendar.sMe.addEvent(new EventRecord(theDate, 7200, "Main screen turn on"));

		theDate = new Date(theDate);
		theDate.addDays(1);
		theDate.setHours(8);
		theDate.setMinutes(45);
		Calendar.sMe.addEvent(new EventRecord(theDate, 7200, "Play $20,000 ZIG"));

		theDate = new Date(theDate);
		theDate.setHours(theDate.getHours()+3);
		Calendar.sMe.addEvent(new EventRecord(theDate, 7200, "Somebody set up us the bomb"));


		theDate = new Date();
		theDate.setTime(0);
		theEvent = new EventRecord(theDate, 86399, "All Day Event");
		theEvent.Type(2);
		Calendar.sMe.addEvent(theEvent);

		theDate = new Date();
		theDate.setTime(0);
		// 259199 seconds is three days less one second, so this event spans three full days
		// starting today.
		theEvent = new EventRecord(theDate, 259199, "Danger Developer Conference");
		theEvent.Type(2);
		Calendar.sMe.addEvent(theEvent);

		// Records when the demo data was created.
		Calendar.sMe.mDemoDataTime = Hardware.getDate();

		// A null event makes the window refresh as a whole after all the demo events are added.
		Calendar.sMe.mCalendarWindow.EventChanged(null);
	}

	final static void testDateFunctions()
	{
		// Timezone functions
		Date testDate = new Date();
		System.err.println( new StringBuffer("Date/time: ").append(dateToString(testDate)).append(" (").append(Hardware.getDate()).append(" GMT)").toString() );
		// Prints the date again after setToday so the value before and after can be compared.
		testDate.setToday();
		System.err.println( new StringBuffer("Date/time2: ").append(dateToString(testDate)).append(" (").append(Hardware.getDate()).append(" GMT)").toString() );

		TimeZone tz = testDate.getTimeZone();
		System.err.println( new StringBuffer("Timezone: ").append(tz.getDisplayName()).append(' ').append(tz.getOffset()).toString() );
	}

	static String dateToString(Date d)
	{
		// The locale pattern decides where the time and the date go; both are formatted first and
		// then passed to it in that order.
		String format = LocaleUtils.getDateTimePattern();
		String time = DateFormat.withFormat( LocaleUtils.getFullTimeFormat(), d );
		String date = DateFormat.withFormat( LocaleUtils.getLongDateFormat(), d );
		return StringFormat.withFormat( format, time, date );
	}
}
