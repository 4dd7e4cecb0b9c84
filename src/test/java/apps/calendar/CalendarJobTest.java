package apps.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import apps.SimHarness;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.SimHeap;
import danger.internal.Date;
import danger.ui.AlertWindow;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.GroupBox;
import danger.ui.NumberEditor;
import danger.ui.ScrollView;
import danger.ui.View;
import danger.ui.Window;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Calendar's jobs as a user does them, in the running simulator. */
public class CalendarJobTest
{
	@BeforeClass
	public static void boot()
	{
		// The simulator boots once for the class, and every test then works on the same running
		// apps and stores.
		SimHarness.boot();
	}

	@Before
	public void toUpcoming()
	{
		SimHarness.bringToFront("apps.calendar");
		// reminders of other tests' events may be showing
		for (int i = 0; i < 4 && !(SimHarness.frontWindow() instanceof CalendarWindow); i++)
			SimHarness.key(SimHarness.frontWindow() instanceof AlertWindow ? SimHarness.kKeyWheelPress : SimHarness.kKeyCancel);
		if (Calendar.sMe.mCalendarWindow.mViewCmd != kUpcoming)
			SimHarness.pick("View", "Upcoming");
	}

	/**
	 * This is the value mViewCmd holds while the Upcoming view shows.
	 */
	static final int kUpcoming = 30;

	/** In the event window, down to the title field. */
	static void downToTitle()
	{
		SimHarness.focus(((Window) SimHarness.frontWindow()).getDescendantWithID(2), SimHarness.kKeyDown);
	}

	/** Makes an event with a title, optionally repeating every week on its day and with a reminder. */
	static EventRecord newEvent(String title, boolean weekly, boolean reminder)
	{
		// Save must add exactly one event.
		int before = Calendar.sMe.mEvents.size();
		SimHarness.pick("New Event");
		EventEditWindow w = (EventEditWindow) SimHarness.frontWindow();
		downToTitle();
		SimHarness.type(title);
		if (weekly) {
			// The check box turns repeating on. The pop-up is then set to the weekday of the
			// editor's own start date, so the repeat falls on the event's day.
			SimHarness.focus(((GroupBox) w.getDescendantWithID(39)).getChildAt(0), SimHarness.kKeyWheelDown);
			SimHarness.key(SimHarness.kKeyWheelPress);
			SimHarness.focus(w.getDescendantWithID(33), SimHarness.kKeyWheelDown);
			SimHarness.key(SimHarness.kKeyWheelPress);
			SimHarness.pickInMenu("Every " + w.mActiveDateAndDurationEditor.GetDate().getDayString());
		}
		if (reminder) {
			SimHarness.focus(((GroupBox) w.getDescendantWithID(45)).getChildAt(0), SimHarness.kKeyWheelDown);
			SimHarness.key(SimHarness.kKeyWheelPress);
		}
		SimHarness.pick("Save");
		assertEquals(before + 1, Calendar.sMe.mEvents.size());
		// The event is found by title, so titles must differ across tests, or the first match is
		// returned.
		for (int i = 0; i < Calendar.sMe.mEvents.size(); i++)
			if (((EventRecord) Calendar.sMe.mEvents.elementAt(i)).Title().equals(title))
				return (EventRecord) Calendar.sMe.mEvents.elementAt(i);
		// fail throws. The return is there only because the method must return a value.
		fail("no event " + title);
		return null;
	}

	/** Moves the upcoming list's focus to an occurrence of the event with that title. */
	static void focusUpcoming(String title)
	{
		ActiveEventList l = (ActiveEventList) SimHarness.find(SimHarness.frontWindow(), ActiveEventList.class);
		// After 40 presses the title counts as not upcoming.
		for (int i = 0; i < 40; i++) {
			Object o = l.getFocusedItem();
			if (o instanceof EventRecord && ((EventRecord) o).Title().equals(title))
				return;
			SimHarness.key(SimHarness.kKeyDown);
		}
		fail("not upcoming: " + title);
	}

	@Test
	public void repeatAndReminderFollowTheirCheckBoxes()
	{
		EventRecord plain = newEvent("Plain event", false, false);
		assertTrue("does not repeat", !plain.IsRepeating());
		assertEquals(0, plain.ReminderCount());

		EventRecord weekly = newEvent("Weekly event", true, true);
		assertTrue("repeats", weekly.IsRepeating());
		assertEquals(2, weekly.RepeatType());
		// The weekly mask holds only the start day's bit: day 3 gives 1 << 3 = 8.
		assertEquals(1 << weekly.StartDate().getDayOfWeekFromSunday(), weekly.RepeatWeekDays());
		assertEquals(1, weekly.ReminderCount());
		// The event is in the Events-1 store as well as in memory.
		assertTrue(DataStore.findDataStore("Events-1").getRecordIndexByUID(weekly.mUID) >= 0);
	}

	@Test
	public void backOnAnUntouchedNewEventLeaves()
	{
		int before = Calendar.sMe.mEvents.size();
		SimHarness.pick("New Event");
		// Back on an event that was never edited closes it with no alert and saves nothing.
		SimHarness.key(SimHarness.kKeyBack);
		assertTrue(SimHarness.frontWindow() instanceof CalendarWindow);
		assertEquals(before, Calendar.sMe.mEvents.size());
	}

	@Test
	public void eventFieldsLabelledBelowTheIcons()
	{
		SimHarness.pick("New Event");
		EventEditWindow w = (EventEditWindow) SimHarness.frontWindow();
		assertTrue(w.mIconPicker.getBottom() <= w.mTitleEditText.getTop());
		ScrollView v = w.mBaseView;
		// Each field's label is the child just before it in the scroll view.
		assertEquals("Title", SimHarness.text(v.getChildAt(v.getChildIndex(w.mTitleEditText) - 1)));
		assertEquals("Location", SimHarness.text(v.getChildAt(v.getChildIndex(w.mLocationEditText) - 1)));
		SimHarness.key(SimHarness.kKeyBack);
	}

	@Test
	public void leavingAnEmptyTrashLogsNothing()
	{
		SimHarness.pick("View", "Trash");
		// Any trash is emptied first, so what is tested is leaving an empty trash. The wheel
		// confirms the alert.
		if (Calendar.sMe.mTrash.size() > 0) {
			SimHarness.pick("Empty Trash");
			SimHarness.key(SimHarness.kKeyWheelPress);
		}
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Output is captured only while switching views and restored even if pick throws. Anything
		// printed is shown when the assertion fails.
		System.setOut(new PrintStream(log, true));
		try {
			SimHarness.pick("View", "Upcoming");
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString(), log.toString().indexOf("Exception") < 0);
	}

	@Test
	public void changeJustThisEventOfASeries()
	{
		newEvent("Standup", true, false);
		focusUpcoming("Standup");
		SimHarness.key(SimHarness.kKeyWheelPress);
		downToTitle();
		SimHarness.type(" moved");
		SimHarness.key(SimHarness.kKeyBack);

		Window alert = SimHarness.frontWindow();
		assertTrue("asks which events", alert instanceof EditEventAlert);
		assertEquals("Change Repeating Event", SimHarness.text(alert));
		// Focus moves down at most three times to reach "Change just this event".
		for (int i = 0; i < 3 && !"Change just this event".equals(SimHarness.text(alert.getFocusedDescendant())); i++)
			SimHarness.key(SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);

		boolean single = false, series = false;
		for (int i = 0; i < Calendar.sMe.mEvents.size(); i++) {
			EventRecord e = (EventRecord) Calendar.sMe.mEvents.elementAt(i);
			// The changed occurrence must become a non-repeating event, while the series keeps its
			// title and its repeat.
			single |= e.Title().equals("Standup moved") && !e.IsRepeating();
			series |= e.Title().equals("Standup") && e.IsRepeating();
		}
		assertTrue("the changed one stands alone", single);
		assertTrue("the series goes on", series);
	}

	@Test
	public void viewsShowTodaysDates()
	{
		// Local Unix seconds times 1000 give a java.util.Date that already holds the local offset.
		// The formatter uses UTC, so that offset is not applied twice.
		java.util.Date now = new java.util.Date(new Date().getUnixTimeLocal() * 1000L);
		SimpleDateFormat f = new SimpleDateFormat("", Locale.getDefault());
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

		SimHarness.pick("View", "Day");
		SimHarness.pick("Go To Today");
		f.applyPattern("EEE, MMM d, yyyy");
		assertEquals(f.format(now), SimHarness.text(SimHarness.frontWindow()));
		SimHarness.pick("View", "Month");
		f.applyPattern("MMMM yyyy");
		assertEquals(f.format(now), SimHarness.text(SimHarness.frontWindow()));
		SimHarness.pick("Next Month");
		Date next = new Date();
		// From day 1, adding a month gives a valid date in the next month whatever today's day is.
		next.setDay(1);
		next.addMonths(1);
		assertEquals(next.getMonthString() + " " + next.getYear(), SimHarness.text(SimHarness.frontWindow()));
		SimHarness.pick("View", "Year");
		// After Next Month, the year shown is next's year, which is the following year in
		// December.
		assertEquals(String.valueOf(next.getYear()), SimHarness.text(SimHarness.frontWindow()));
	}

	@Test
	public void discardAndEmptyTrash()
	{
		EventRecord e = newEvent("Throw away", false, false);
		focusUpcoming("Throw away");
		SimHarness.pick("Discard");
		assertTrue("in the trash", e.InTrash());
		SimHarness.pick("View", "Trash");
		SimHarness.pick("Empty Trash");
		assertTrue(SimHarness.frontWindow() instanceof AlertWindow);
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertEquals(0, Calendar.sMe.mTrash.size());
		// -1 means the emptied event's record is gone from the store as well.
		assertEquals(-1, DataStore.findDataStore("Events-1").getRecordIndexByUID(e.mUID));
	}

	/** Discard All Events in Settings takes every event out of the data store. */
	@Test
	public void discardAllEventsEmptiesTheStore()
	{
		newEvent("First to go", false, false);
		newEvent("Second to go", false, false);
		newEvent("Third to go", false, false);
		SimHarness.pick("Settings");
		SimHarness.focus(((Window) SimHarness.frontWindow()).getDescendantWithID(19), SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		assertTrue(SimHarness.frontWindow() instanceof AlertWindow);
		SimHarness.key(SimHarness.kKeyWheelPress);	// "Discard" in the alert
		SimHarness.pick("Done");
		// Both the in-memory list and the store are empty.
		assertEquals(0, Calendar.sMe.mEvents.size());
		assertEquals(0, DataStore.findDataStore("Events-1").getRecordCount());
	}

	@Test
	public void defaultLengthSetting()
	{
		SimHarness.pick("Settings");
		SettingsWindow s = (SettingsWindow) SimHarness.frontWindow();
		SimHarness.focus(s.getDescendantWithID(6), SimHarness.kKeyWheelDown);
		SimHarness.type("3");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("Done");
		// Only whole hours are compared: subtracting the remainder of 3600 drops minutes, so 12600
		// s becomes 10800.
		assertEquals(3 * 3600, Settings.GetDefaultDuration() - Settings.GetDefaultDuration() % 3600);

		SimHarness.pick("New Event");
		EventEditWindow w = (EventEditWindow) SimHarness.frontWindow();
		assertEquals(3 * 3600, w.mActiveDateAndDurationEditor.GetDuration() - w.mActiveDateAndDurationEditor.GetDuration() % 3600);
		SimHarness.key(SimHarness.kKeyCancel);

		// The length goes back to 1 hour so later tests get the usual default.
		SimHarness.pick("Settings");
		SimHarness.focus(((Window) SimHarness.frontWindow()).getDescendantWithID(6), SimHarness.kKeyWheelDown);
		SimHarness.type("1");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("Done");
	}

	/** The default length chosen in Settings is in the Settings store as the next start reads it back. */
	@Test
	public void defaultLengthLastsARestart() throws Exception
	{
		SimHarness.pick("Settings");
		SimHarness.focus(((Window) SimHarness.frontWindow()).getDescendantWithID(6), SimHarness.kKeyWheelDown);
		SimHarness.type("4");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("Done");
		// The stores are written to their files before they are read back as a start would read
		// them.
		DataStore.flattenStores();

		// what the next start reads from the data store files
		SimHeap.recoverDataStores();
		// nextDataStore is private, so it is called by reflection. If no store is named
		// "Settings", ds ends up null and the next line throws.
		Method next = SimHeap.class.getDeclaredMethod("nextDataStore");
		next.setAccessible(true);
		DataStore ds;
		while ((ds = (DataStore) next.invoke(null)) != null && !ds.getDBName().equals("Settings"))
			;
		DataRecord r = new DataRecord(ds.getRecordData(0), Settings.kCount_Rows);
		assertEquals(4 * 3600, r.getInt(Settings.kRow_TimeSettings, Settings.kCol_DefaultDuration));

		SimHarness.pick("Settings");
		SimHarness.focus(((Window) SimHarness.frontWindow()).getDescendantWithID(6), SimHarness.kKeyWheelDown);
		SimHarness.type("1");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("Done");
	}

	/** A start date changed in the event editor shows on the date button beside it. */
	@Test
	public void dateButtonFollowsTheStartDate()
	{
		SimHarness.pick("New Event");
		EventEditWindow w = (EventEditWindow) SimHarness.frontWindow();
		SimHarness.focus(w.getDescendantWithID(6), SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pickInMenu("Start and End");
		DateTimeEditor start = (DateTimeEditor) w.getDescendantWithID(8);
		SimHarness.focus(start, SimHarness.kKeyWheelDown);
		// Right then Up changes a part of the start date. The date button must show the same day.
		SimHarness.key(SimHarness.kKeyRight);
		SimHarness.key(SimHarness.kKeyUp);
		assertEquals(start.getDate().getDay(), ((DatePicker) w.getDescendantWithID(9)).getDate().getDay());
		SimHarness.key(SimHarness.kKeyCancel);
	}

	/** A reminder comes over the app in front; its View opens the event in Calendar and the alert is gone. */
	@Test
	public void reminderAlertComesBeforeTheEvent() throws Exception
	{
		Date start = new Date();
		start.addSeconds(150); // the reminder, a minute before, then comes 30 to 90 s from now, after the typing
		if (start.getHours() == 23 || start.getDay() != new Date().getDay())
			return; // a new event starts at the next hour, tomorrow in a day's last hour: the editor's date would have to change too
		SimHarness.pick("New Event");
		EventEditWindow w = (EventEditWindow) SimHarness.frontWindow();
		downToTitle();
		SimHarness.type("Call Bob");
		// Which field holds the start time depends on the kind of date editor that is active.
		SimHarness.focus(w.getDescendantWithID(w.mActiveDateAndDurationEditor instanceof StartAndEndDateEditor ? 10 : 19), SimHarness.kKeyWheelDown);
		// The clock takes 12-hour input: hour 0 is typed as 12, and 14:05 becomes "2", "05", "p".
		int h = start.getHours() % 12;
		SimHarness.type(String.valueOf(h == 0 ? 12 : h));
		SimHarness.key(SimHarness.kKeyRight);
		SimHarness.type((start.getMinutes() < 10 ? "0" : "") + start.getMinutes());
		SimHarness.key(SimHarness.kKeyRight);
		SimHarness.type(start.getHours() < 12 ? "a" : "p");
		SimHarness.focus(((GroupBox) w.getDescendantWithID(45)).getChildAt(0), SimHarness.kKeyWheelDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		NumberEditor before = (NumberEditor) w.getDescendantWithID(42);
		SimHarness.focus(before, SimHarness.kKeyWheelDown);
		SimHarness.type("1");
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.pick("Save");
		// Another app is in front, so the reminder must come over it.
		SimHarness.bringToFront("apps.contacts");

		// The wait is up to 150 s, the whole time until the event starts.
		long end = System.currentTimeMillis() + 150000;
		while (!(Calendar.sMe.getFrontWindow() instanceof AlertWindow) && System.currentTimeMillis() < end)
			SimHarness.waitIdle();
		assertTrue("the reminder came", Calendar.sMe.getFrontWindow() instanceof AlertWindow);
		AlertWindow a = (AlertWindow) Calendar.sMe.getFrontWindow();
		assertEquals("Reminder", SimHarness.text(a));
		// The message is private, so it is read by reflection.
		java.lang.reflect.Field m = AlertWindow.class.getDeclaredField("mMessage");
		m.setAccessible(true);
		assertTrue((String) m.get(a), ((String) m.get(a)).startsWith("Call Bob, Today at "));
		// Focus moves up at most three times to reach View.
		for (int i = 0; i < 3 && !"View".equals(SimHarness.text(a.getFocusedDescendant())); i++)
			SimHarness.key(SimHarness.kKeyUp);
		SimHarness.key(SimHarness.kKeyWheelPress);
		for (int i = 0; i < 20 && !(SimHarness.frontWindow() instanceof EventEditWindow); i++)
			SimHarness.waitIdle();
		assertTrue("the event opened", SimHarness.frontWindow() instanceof EventEditWindow);
		assertTrue("the alert is gone", !a.isVisible());
		SimHarness.key(SimHarness.kKeyBack);
	}
}
