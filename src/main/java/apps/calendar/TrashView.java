package apps.calendar;

import danger.internal.Date;
import danger.ui.Container;
import danger.util.DEBUG;
import danger.util.StdActiveList;

/**
	The graphical view for displaying events that have been marked for discarding.

*/
public class TrashView
	extends	 Container
	implements CalendarEventView,
				CalendarEvents,
				Resources
{
	/**
		Left margin for events.
	*/
	static final int kEventLeftMargin = 30;

	/**
		Right margin for events.
	*/
	static final int kEventRightMargin = 4;
	
	/** Event list view widget */
	ActiveEventList					mListView;

	/**
		Initializes the view.

		@param inDate (Unused)
	*/
	public final void initialize(Date inDate)
	{
		// Create and set up the active list to display events that have been discarded.
		ActiveEventList activeList = new ActiveEventList();
		// The list is added as a child before it is sized so it fills the whole trash view from
		// the origin.
		addChild(activeList);
		activeList.setSize(getWidth(), getHeight());
		activeList.setPosition(0, 0);
		setFocusedChild(activeList);
		activeList.show();

		// Save the active list
		mListView = activeList;

		// Set the empty message (which will be displayed if there are no discarded events).
		mListView.setEmptyMessage(Calendar.getAppString(68));

		// Refresh the display.
		refresh();
	}


	/**
	 * After release, mListView is null, so refresh, Select and the selection accessors must not be
	 * called until initialize runs again.
	 */
	public void release()
	{
		removeAllChildren();
		mListView = null;
	}

	/**
		Refreshes the discarded events list (removes any deleted events and re-adds any that have been added).
	*/
	final void refresh()
	{
		// Remember the selected event
		Object sel = mListView.getFocusedItem();

		// Get the discarded events list from the Calendar singleton
		StdActiveList theList = Calendar.getDiscardedEvents();

		// Set the StdActiveList as the list for the ActiveEventList.
		mListView.setList(theList);

		// Focus goes back to the list before the selection is restored.
		setFocusedChild(mListView);

		// Restore the previous selection if possible.
		if ( !mListView.setFocusedItem(sel) && (theList.size() > 0) )
		{
			// Nope. So select the first one.
			mListView.setFocus(0);		// Select 1st item which is an event
		}
	}


	/**
	 * A null event leaves the selection as it is.
	 */
	public void Select( EventRecord inEvent )
	{
		if ( inEvent == null ) return ;

		mListView.setFocusedItem( inEvent );
	}


/************************************************************************
	Implementation of CalendarEventView; only the methods relevant to the
	TrashView are actually implemented.
************************************************************************/

	public String getTitle() {
		return Calendar.getAppString(148);
	}

	public boolean selectionIsEvent()
	{
		boolean isEvent = false;

		if ( mListView.getFocusedItem() != null )
			isEvent = true;

		return isEvent;
	}

	public void handleEventChanged(EventRecord inEvent)		// Not used
	{}

	public void handleEventDiscarded( EventRecord inEvent )	// Not used
	{}

	/**
	 * The discarded list object may have been replaced; the view switches to the new one only when
	 * the reference differs.
	 */
	public void handleAllEventsRemoved()
	{
		// Are we referencing the new discarded list? If not, set it.
		if ( Calendar.getDiscardedEvents() != mListView.getList() )
			mListView.setList( Calendar.getDiscardedEvents() );
	}

	/**
	 * If nothing is selected (an empty trash), the method falls back to the current date rather
	 * than null.
	 */
	public Date getSelectedDate()
	{
		EventRecord event = (EventRecord) mListView.getFocusedItem();
		if ( event == null )
			return new Date();
		try
		{
			return new Date( event.StartDate() );
		}
		catch (Exception e)
		{
			DEBUG.p("TrashView.getSelectedDate() caught exception " + e);
		}

		return new Date();
	}

	public EventRecord getSelectedEvent()
	{
		Object obj = mListView.getFocusedItem();

		if ( obj instanceof EventRecord )
			return (EventRecord) obj;

		return null;
	}


	/**************************************************************************
		Paging methods (these are not applicable for TrashView)
	**************************************************************************/

	public void showNext()
	{
		// Do nothing
	}

	public void showPrevious()
	{
		// Do nothing
	}
	
	public void selectFirstVisibleEvent()
	{
		// Do nothing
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
		Miscellaneous methods (these are not applicable for TrashView)
	**************************************************************************/

	public void periodicUpdate()
	{
		// Do nothing
	}

	public void showDate( Date inDate )
	{
		// Do nothing
	}

}
