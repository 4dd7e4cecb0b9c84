package apps.calendar;

import danger.app.Alarm;
import danger.app.Event;
import danger.internal.Date;
import danger.ui.Container;
import danger.util.StdActiveList;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
	The Upcoming Events View class implements a scrolling list of upcoming events.
	It displays any number of days starting with 'today'.
*/
public class UpcomingEventsView extends Container
	implements CalendarEventView,
				Resources,
				CalendarEvents
{
	/**
		The start of the date range for which events are displayed.
	*/
	Date	mStartDate;
	/**
		The end of the date range for which events are displayed.
	*/
	Date	mEndDate;
	/**
		The number of days displayed.
	*/
	int		mDayCount;
	/**
		The day currently being processed
	*/
	Date	mWorkDate;
	/**
		mEventDate	The date of the event currently being processed
	*/
	Date	mEventDate;

	/**
		Alarm that refreshes the list when the earliest listed event ends.
	*/
	Alarm mUpdateAlarm;


	/**
		List view widget
	 */
	private ActiveEventList	mListView;


	/**
		Builds the list view once the view has been decoded.
	*/

	public void onDecoded()
	{
		// Create and set up the active list to display upcoming events.
		ActiveEventList activeList = new ActiveEventList();
		addChild(activeList);
		activeList.setSize(getWidth(), getHeight());
		activeList.setPosition(0, 0);
		setFocusedChild(activeList);
		activeList.show();

		// Save the active list
		mListView = activeList;

		// Set the empty message (which will be displayed if there are no upcoming events).
		mListView.setEmptyMessage(StringFormat.fromRsrc(63, String.valueOf(mDayCount)));
	}

	public void initialize(Date inDate)
	{
		// The working date is rebuilt on every refresh; its starting value here is only a
		// placeholder.
		mWorkDate		= new Date( 0, null );
		mStartDate		= new Date(); // today
		mEndDate		= new Date();
		mEventDate		= new Date();

		// Refresh display.
		refresh();
	}


	public void release()
	{
		mWorkDate		= null;
		mStartDate		= null;
		mEndDate		= null;
		mEventDate		= null;

		if (mUpdateAlarm != null) {
			mUpdateAlarm.deactivate();
			mUpdateAlarm = null;
		}
	}


	/**
	 * Takes effect on the next refresh. The empty-list message keeps the count it had when the
	 * view was decoded.
	 */
	void setDayCount( int inDayCount )
	{
		mDayCount = inDayCount;
	}


	/**
		Handles the update alarm event.
		@param inEvent	The Event
		@return True if event handled, otherwise performs default processing
	*/
	public boolean receiveEvent( Event inEvent )
	{
		// -27 is handled as the update alarm's event and causes a full refresh.
		if ( inEvent.type == -27 )
		{
			periodicUpdate();
			return true;
		}
		return super.receiveEvent( inEvent );
	}


	private final StdActiveList getList() {
		return (StdActiveList) mListView.getList();
	}


	/**
		Refreshes the active events list (removes any deleted events and re-adds any that have been added).
	*/
	void refresh()
	{
		setFocusedChild(mListView);

		if (mUpdateAlarm != null) {
			mUpdateAlarm.deactivate();
		}

		// Remember the selected event
		Object selection = mListView.getFocusedItem();
		
		// Get todays date
		mStartDate.setToday();			// Set the date to start of today (at 12:00 AM)
		// Get the date to end upcoming events display
		mEndDate.set( mStartDate );		// Start from today
		// With the default count of 7, the range ends seven days after the start of today.
		mEndDate.addDays( mDayCount );	// Just get events for the next mDayCount days
		
		// Get all the events for this time frame
		mWorkDate.set( mStartDate );
		Vector events = Calendar.getEventRange( mWorkDate, mEndDate, getCategory() );
	
		// If there are no events between now and the end date, set to null
		if ( events.size() == 0 ) {
			// With no events, the list is cleared and the alarm stays deactivated.
			mListView.setList(null);
			return;
		}

		int dayCount = mDayCount;
		int dayStart = mWorkDate.getUnixTimeLocal();
		// Marks the last second of the first day: subtract the time of day from the start, then
		// add 86400 - 1.
		int dayEnd = dayStart - mWorkDate.getTime() + 86400 - 1;
		int eventCount = events.size();

		StdActiveList theList = getList();
		
		// If the list hasn't been established, create it	
		if (theList == null) {
			theList = new StdActiveList();
			mListView.setList(theList);	
		}
		// Otherwise, just remove all the items
		else {
			theList.removeAllItems();
		}

		// Maintain the earliest event, so that when the list is built, the update alarm
		// can be set to fire right after the earliest event ends
		EventRecord earliestEvent = null;
		int earliestEventEnd = Integer.MAX_VALUE;

		for ( int i=0; i<dayCount; i++ )
		{
			// A new Date is made for each header because mWorkDate keeps moving forward.
			Date dateHeader = new Date(mWorkDate);
			boolean dateHeaderPrinted = false;

			// All-day events first
			for ( int j=0; j<eventCount; j++ )
			{
				EventRecord e = (EventRecord) events.elementAt( j );
				if ( e.Type() != 2 ) continue;

				int eventStart = e.mStartTimeLocal;
				// The range is assumed to be in start order, so the first event starting after
				// this day ends the scan.
				if ( eventStart >= dayEnd ) break;	// Early out

				int eventEnd = eventStart + e.mDuration;
				// Skips events that ended before this day began; events that span several days
				// appear under each day.
				if ( eventEnd <= dayStart ) continue;

				// The current event is the earliest yet to end
				if ( eventEnd < earliestEventEnd )
				{
					earliestEvent = e;
					earliestEventEnd = eventEnd;
				}

				// The header is added only when the day has at least one event, so empty days show
				// nothing.
				if (!dateHeaderPrinted) {
					theList.addItem( dateHeader );
					dateHeaderPrinted = true;
				}

				theList.addItem( e );
			}

			// Print the rest of the events
			for ( int j=0; j<eventCount; j++ )
			{
				EventRecord e = (EventRecord) events.elementAt( j );
				if ( e.Type() == 2 ) continue;

				int eventStart = e.mStartTimeLocal;
				if ( eventStart >= dayEnd ) break;
				int eventEnd = eventStart + e.mDuration;
				if ( eventEnd <= dayStart ) continue;

				// The current event is the earliest yet to end
				if ( eventEnd < earliestEventEnd )
				{
					earliestEvent = e;
					earliestEventEnd = eventEnd;
				}

				if (!dateHeaderPrinted) {
				  	theList.addItem( dateHeader );
				  	dateHeaderPrinted = true;
				}

				theList.addItem( e );
			}

			mWorkDate.addDays(1);
			// Times are reset to midnight so later days run from midnight to 23:59:59.
			mWorkDate.setTime(0);	// Zero out the time.
			dayStart = mWorkDate.getUnixTimeLocal();
			dayEnd = dayStart + 86400 - 1;
		}

		// Try to set the focus to the current item. Start with the current
		// selection (if any). If that fails, select the first item.
		if ( !mListView.setFocusedItem(selection) )
		{
			int listSize = theList.size();
			if ( listSize > 0 )
				mListView.setFocus( Math.min( 1, listSize - 1 ) );	// Select 2nd item which is an event
		}

		if ( earliestEvent != null )
		{
			Date nowDate = new Date();
			nowDate.setToday();
			// Seconds from now until the earliest listed event ends.
			int nextTransitionOffset = earliestEvent.StartTimeLocal() + earliestEvent.Duration() -
				nowDate.getUnixTimeLocal();

			// The alarm is set only when that end is less than a day away; otherwise the
			// deactivated alarm stays off.
			if (nextTransitionOffset < 24 * 60 * 60)
			{
				if (mUpdateAlarm == null)
				{
					mUpdateAlarm = new Alarm(nextTransitionOffset, this);
					mUpdateAlarm.activate();
				}
				else
				{
					mUpdateAlarm.resetWake(nextTransitionOffset);
				}
			}
		}

		// Invalidate for repaint
		invalidate();
	}


	public void periodicUpdate()
	{
		mListView.periodicUpdate();
		refresh();
	}


	public String getTitle()
	{
		return StringFormat.fromRsrc(48, DateFormat.getShort4DigDate(mStartDate));
	}


	/**************************************************************************
		Event handling methods
	**************************************************************************/

	public void handleEventChanged(EventRecord inEvent)
	{
		periodicUpdate();
	}


	public void handleEventDiscarded(EventRecord inEvent)
	{
		if ( mListView.getList() == null ) return ;

		periodicUpdate();
	}


	public void handleAllEventsRemoved()
	{
		StdActiveList list = getList();
		// Only clears the items; no alarm is reset and nothing is repainted here.
		if (list != null) { list.removeAllItems(); }
	}


	/**************************************************************************
		Accessor methods
	**************************************************************************/

	public EventRecord getSelectedEvent()
	{
		Object obj = mListView.getFocusedItem();

		if ( obj instanceof EventRecord )
			return (EventRecord) obj;

		return null;
	}


	/**
	 * A selected header returns that day. An event returns its start date. No selection returns
	 * the current date.
	 */
	public Date getSelectedDate()
	{
		Object obj = mListView.getFocusedItem();

		if ( obj instanceof Date )
			return (Date) obj;
		else
			if ( obj instanceof EventRecord )
				return ((EventRecord)obj).StartDate();
		else
			return new Date();
	}


	public boolean selectionIsEvent()
	{
		Object obj = mListView.getFocusedItem();

		if ( obj == null )
			return false;

		if ( obj instanceof Date )
			return false;

		if ( obj instanceof EventRecord )
			return true;

		return false;
	}


	/**************************************************************************
		Paging methods (these are not applicable for Upcoming view)
	**************************************************************************/

	public void showNext()
	{
		// Do nothing
	}

	public void showPrevious()
	{
		// Do nothing
	}

	public void showDate( Date inDate )
	{
		// Asks the window to switch to the given date with event 35 and a copy of that date.
		sendEventToWindow( new Event( 35, 0, 0, new Date(inDate) ) );
	}

	public void selectFirstVisibleEvent()
	{
		StdActiveList list = getList();
		if (list != null) {
			int listSize = list.size();
			if ( listSize > 0 ) {
				// Aims past the leading date header; with only one item this gives index 1, which
				// is past the end of the list.
				mListView.setFocus( Math.min( 1, listSize ) );	// Select first event rather than date
			}
		}
	}


	/**************************************************************************
		Category methods
	**************************************************************************/

	public int getCategory()
	{
		return Calendar.sMe.mCategory;
	}

	public void setCategory( int inCategoryID )
	{
		Calendar.sMe.mCategory = inCategoryID;
	}


	/**************************************************************************
		Constructor and this_
	**************************************************************************/

	public UpcomingEventsView()
	{
		this_();
	}


	private final void this_()
	{
		// Seven days is the default range, used until setDayCount changes it.
		mDayCount = 7;
	}
}
