/*
 * Declares what every calendar view offers: setup at a date, navigation, reactions to changed or
 * removed events, and reporting its selection and category.
 */
package apps.calendar;

import danger.internal.Date;

/**
 *
 * interface for the calendar views
 */
public interface CalendarEventView
{
	String getTitle();
	
	void initialize(Date startDate);

	void release();

	void handleEventChanged(EventRecord event);

	void handleEventDiscarded(EventRecord event);

	void handleAllEventsRemoved();

	EventRecord getSelectedEvent();

	boolean selectionIsEvent();

	void selectFirstVisibleEvent();

	Date getSelectedDate();

	void showNext();

	void showPrevious();

	void showDate(Date inDate);

	void periodicUpdate();

	int getCategory();

	void setCategory(int category);
}
