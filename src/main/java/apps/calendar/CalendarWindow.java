/*
 * Hosts the calendar's six views (upcoming, day, week, month, year, trash) in one screen window
 * and shows one at a time through mEventView, routing commands to it. SetView is the hub: it
 * records a short back history, carries the selected date from the old view to the new one,
 * initializes and shows the new view, and rebuilds the action menu for it. Menu and key events
 * arrive through receiveEvent, eventShortcut and eventKeyUp, and most end as calls on mEventView
 * followed by a title refresh. onDecoded must run before SetView, because SetView takes its views
 * from the fields onDecoded fills.
 */
package apps.calendar;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.internal.Date;
import danger.system.Config;
import danger.ui.DateDialog;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.View;

public class CalendarWindow extends ScreenWindow implements CalendarEvents, Resources
{
    /**
     * Shortcut characters of the View submenu, lowercased. They are static, so one cache is shared
     * by every window and filled by the first HandleShortcut call, with 0 meaning not yet read.
     */
    private static char sTrashKey       = 0;
    private static char sUpcomingKey    = 0;
    private static char sDayKey         = 0;
    private static char sWeekKey        = 0;
    private static char sMonthKey       = 0;
    private static char sYearKey        = 0;

    /**
     * The view currently shown, or null before the first SetView; navigation and menu-state
     * methods call through it.
     */
    CalendarEventView mEventView;

    /**
     * Event type of the current view (30 upcoming, 35 day, 40 week, 42 month, 45 year, 46 trash);
     * buildActionMenu and adjustActionMenuState branch on it, and SetView compares against it to
     * skip reselecting the same view.
     */
    int mViewCmd;
    Menu mViewMenu;
    int[] mBackList;
    /**
     * Next free slot in mBackList; the list has two entries, and a push onto a full list drops
     * the oldest entry.
     */
    int mBackIndex;
    /**
     * Date carried between views: SetView saves the outgoing view's selected date here and passes
     * it to the incoming view's initialize.
     */
    Date mDate;
    MenuItem mDiscardMenuItem;
    MenuItem mRetrieveMenuItem;
    MenuItem mEmptyTrashMenuItem;
    MenuItem mShowTodayMenuItem;
    /**
     * Index of the first category item in the action menu; buildActionMenu resets it to -1, and
     * adjustActionMenuState marks categories only while it is positive.
     */
    int mFirstCategoryItemIndex;
    /**
     * Counts periodic pulses so eventPeriodicPulse refreshes the view on every 120th one.
     */
    int mPulseCount;

    UpcomingEventsView  mViewUpcoming;
    DayGridView         mViewDay;
    WeekGridView        mViewWeek;
    MonthEventView      mViewMonth;
    YearView            mViewYear;
    TrashView           mViewTrash;

    public void onDecoded()
    {
        // Descendant IDs 1 to 6 bind to the six views in the same order as SetView's cases; a
        // descendant of the wrong type fails here with a ClassCastException.
        mViewUpcoming   = (UpcomingEventsView)getDescendantWithID(1);
        mViewDay        = (DayGridView)getDescendantWithID(2);
        mViewWeek       = (WeekGridView)getDescendantWithID(3);
        mViewMonth      = (MonthEventView)getDescendantWithID(4);
        mViewYear       = (YearView)getDescendantWithID(5);
        mViewTrash      = (TrashView)getDescendantWithID(6);
    }

    /**
     * Rebuilds the action menu for mViewCmd from one of two menu resources, so it must run after
     * mViewCmd changes, as SetView does at its end.
     */
    final void buildActionMenu()
    {
        Menu menu           = getActionMenu();
        Listener listener   = getListener();
        menu.removeAllItems();

        // The item fields are cleared first so that any not present in the new menu stay null,
        // which adjustActionMenuState checks before using them.
        mRetrieveMenuItem   = null;
        mShowTodayMenuItem  = null;
        mDiscardMenuItem    = null;
        mEmptyTrashMenuItem = null;
        mFirstCategoryItemIndex = -1;

        if (mViewCmd == 46)
        {
            // Trash view: resource 212 with items wired to the window listener; only Retrieve and
            // Empty Trash are kept for later state updates.
            menu.addFromResource(Calendar.sMe.getResources(),212,listener);

            // The "View" submenu:
            mViewMenu           = menu.getItemWithID(3).getSubMenu();
            mViewMenu.setListenerForAllItems(listener);
            
            mEmptyTrashMenuItem = menu.getItemWithID(2);
            mRetrieveMenuItem   = menu.getItemWithID(1);
            mRetrieveMenuItem.setListener(listener);
        }
        else
        {
            // Every other view: resource 211 with this window as listener, after which items are
            // trimmed or retitled per view.
            menu.addFromResource(Calendar.sMe.getResources(),211,this);
            
            // the "View" submenu:
            mViewMenu       = menu.getItemWithID(5).getSubMenu();
            mViewMenu.setListenerForAllItems(listener);

            // pull out bootstrap references:
            mShowTodayMenuItem  = menu.getItemWithID(4);
            mDiscardMenuItem    = menu.getItemWithID(2);
            menu.getItemWithID(1).setListener(listener);
            menu.getItemWithID(1).queueEventsOnActivation(this);
            menu.getItemWithID(9).setListener(listener);

            switch (mViewCmd)
            {
                // Upcoming events: remove items 6, 7 and 8
                case 30:
                    menu.removeItemWithID(6);
                    menu.removeItemWithID(7);
                    menu.removeItemWithID(8);
                    break;

                // retitle previous/next for each view:
                case 35:
                    menu.getItemWithID(7).setTitle(Calendar.getAppString(27));
                    menu.getItemWithID(8).setTitle(Calendar.getAppString(28));
                    break;

                case 40:
                    menu.getItemWithID(7).setTitle(Calendar.getAppString(25));
                    menu.getItemWithID(8).setTitle(Calendar.getAppString(26));
                    break;

                case 42:
                    // There's no "Discard" for Month time/date viewing
                    menu.removeItemWithID(2);
                    menu.removeItemWithID(3);
                    // Nulled because item 2 was removed, so adjustActionMenuState skips it.
                    mDiscardMenuItem = null;

                    menu.getItemWithID(7).setTitle(Calendar.getAppString(29));
                    menu.getItemWithID(8).setTitle(Calendar.getAppString(30));
                    break;

                // YEAR - change the previous/next button titles, remove the Discard option
                case 45:
                    // There's no "Discard" for Year-at-a-glance time/date viewing
                    menu.removeItemWithID(2);
                    menu.removeItemWithID(3);
                    mDiscardMenuItem = null;

                    menu.getItemWithID(7).setTitle(Calendar.getAppString(31));
                    menu.getItemWithID(8).setTitle(Calendar.getAppString(32));
                    break;
            }
        }
    }

    /**
     * Marks and disables the View submenu item whose event type equals mViewCmd, so the current
     * view can't be chosen again; unmarkAll first clears the mark left by the previous view, and
     * the loop stops at the first match.
     */
    private final void adjustViewMenu()
    {
        Menu menu   = mViewMenu;
        menu.unmarkAll();
        int n       = menu.itemCount();
        for (int i = 0; i < n;i++)
        {
            MenuItem item   = menu.getItem(i);
            Event event     = item.getEvent();
            if (event != null)
            {
                if (event.type == mViewCmd)
                {
                    item.disable();
                    item.mark();
                    break;
                }
            }
        }
    }

    /**
     * Enables every item, then disables those that don't apply: Retrieve and Discard need an event
     * selection, Empty Trash needs a non-empty trash, and Show Today is off in the upcoming view.
     */
    public void adjustActionMenuState(Menu menu)
    {
        int n = menu.itemCount();
        boolean eventFocused = mEventView.selectionIsEvent();
        int i;
        
        for (i = 0; i < n; i++)
            menu.getItem(i).enable();
        
        // The null checks matter because buildActionMenu sets each of these items only for some
        // views.
        if (mRetrieveMenuItem != null)
        {
            if (eventFocused)
                mRetrieveMenuItem.enable();
            else
                mRetrieveMenuItem.disable();
        }

        if (mDiscardMenuItem != null)
        {
            if (eventFocused)
                mDiscardMenuItem.enable();
            else
                mDiscardMenuItem.disable();
        }
         
        if (mViewCmd == 46)
        {
            if (Calendar.sMe.mTrash.size() > 0)
                mEmptyTrashMenuItem.enable();
            else
                mEmptyTrashMenuItem.disable();
        }

        // mShowTodayMenuItem is set for every non-trash view, so it is non-null in this case.
        if (mViewCmd == 30)
            mShowTodayMenuItem.disable();

        adjustViewMenu();

        // Items from mFirstCategoryItemIndex onward are category entries in category order; with
        // index 10 and category 2, item 12 is marked.
        if (mFirstCategoryItemIndex > 0)
        {
            for (i = mFirstCategoryItemIndex; i < n; i++)
            {
                menu.getItem(i).unmark();
            }

            // get the view's category and mark/show it:
            int category = mEventView.getCategory();
            menu.getItem(mFirstCategoryItemIndex + category).mark();
        }
    }

    EventRecord GetSelectedEvent()
    {
        return (mEventView.getSelectedEvent());
    }

    Date GetSelectedDate()
    {
        return (mEventView.getSelectedDate());
    }

    final void EventChanged(EventRecord inEvent)
    {
        mEventView.handleEventChanged(inEvent);
    }

    final void EventDiscarded(EventRecord inEvent)
    {
        mEventView.handleEventDiscarded(inEvent);
    }

    final void handleAllEventsRemoved()
    {
        mEventView.handleAllEventsRemoved();
    }

    /**
     * Switches to the view for inCommand, pushing inBackView onto the back list when it is one of
     * the listed view types and clearing the list otherwise, as HandleBackButton does by passing
     * 0.
     */
    final void SetView(int inCommand, Object inArg, int inBackView)
    {
        if (mViewCmd == inCommand)
            return;

        // update back list, if needed. Otherwise, clear the back list
        switch (inBackView)
        {
            case 30:
            case 35:
            case 36:
            case 40:
            case 42:
            case 45:
            case 46:
                // Full-list example: with [30,35] and mBackIndex 2, pushing 40 shifts to [35,35],
                // sets the index to 1, writes 40 and ends with [35,40] and index 2.
                if (mBackIndex >= mBackList.length)
                {
                    System.arraycopy(mBackList, 1, mBackList, 0, mBackList.length - 1);
                    mBackIndex = mBackList.length - 1;
                }
                mBackList[mBackIndex] = inBackView;
                mBackIndex++;
                break;

            default:
                mBackIndex = 0;
                break;
        }

        mViewCmd = inCommand;

        // release current view, if any:
        if (mEventView != null)
        {
            // remember the current view's selected date:
            mDate = mEventView.getSelectedDate();
            mEventView.release();
            ((View)mEventView).hide();
            mEventView = null;
        }

        // verify there's a date object:
        if (mDate == null)
            mDate = new Date();

        // copy date, if needed, from arg:
        if ( ((inCommand == 35) || (inCommand == 42)) &&
             (inArg != null) )
        {
            try
            {
                // Day and month views accept a starting date in inArg; a non-Date argument throws
                // in the cast and is ignored, leaving mDate as it was.
                mDate.set((Date)inArg);
            }
            catch (Exception e) {}
        }

        CalendarEventView theView = mViewUpcoming;

        // Unknown commands fall through to the upcoming view, though mViewCmd still records the
        // unknown value.
        switch (inCommand)
        {
            case 35:
                theView = mViewDay;
                break;

            case 40:
                theView = mViewWeek;
                break;

            case 42:
                theView = mViewMonth;
                break;

            case 45:
                theView = mViewYear;
                break;

            case 46:
                theView = mViewTrash;
                break;

            default:
            case 30:
                theView = mViewUpcoming;
                break;
        }

        // The view is initialized before its title is read, and buildActionMenu runs after
        // mViewCmd was updated so the menu matches the new view.
        theView.initialize(mDate);
        setTitle(theView.getTitle());
        mEventView = theView;
        View v = (View)theView;
        v.show();
        setFocusedChild(v);
        buildActionMenu();
    }

    final void GotoDate(Date inDate)
    {
        // Updates mDate as well as the view, then repaints and re-reads the view's title after the
        // move.
        mDate.set(inDate);
        mEventView.showDate(inDate);
        invalidate();
        setTitle(mEventView.getTitle());

    }

    final void GoNext()
    {
        mEventView.showNext();
        invalidate();
        setTitle(mEventView.getTitle());
    }

    final void GoPrevious()
    {
        mEventView.showPrevious();
        invalidate();
        setTitle(mEventView.getTitle());
    }

    final void ShowCategory(int inCategory)
    {
        mEventView.setCategory(inCategory);
    }

    /**
     * Dispatches window events by type; handled types return true and unknown ones go to super.
     */
    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            // The back type is offered to super first; only when super declines are the what codes
            // -20 and -3 treated as back, and other codes report the event unhandled.
            case -7:
                if (!super.receiveEvent(e))
                    switch (e.what)
                    {
                        case -20:
                        case -3:
                            HandleBackButton();
                            break;

                        default:
                            return (false);
                    }
                return (true);

            case 20:
                HandleDiscardRequest();
                return (true);

            case 21:
                // Deletes a repeating event's series as e.data selects and notifies the view; any
                // failure, including a non-EventRecord argument, is swallowed and the event still
                // counts as handled.
                try
                {
                    EventRecord theEvent = (EventRecord)e.argument;
                    Calendar.sMe.discardEventSeries(theEvent,e.data);
                    EventDiscarded(theEvent);
                }
                catch (Exception exc) {}
                return (true);

            case 50:
                // Jumps to today and selects the first event visible there.
                GotoDate(new Date());
                mEventView.selectFirstVisibleEvent();
                return (true);

            case 55:
                // A null or non-Date argument leaves the switch by break and reaches the GoNext
                // below it.
                if (e.argument == null)
                    break;

                if ( !(e.argument instanceof Date) )
                    break;

                GotoDate( (Date)e.argument);
                return (true);

            case 56:
                DateDialog dd;

                // The dialog is built with this window and type 55, the type handled above to jump
                // to the chosen date.
                dd = new DateDialog(Calendar.getAppString(44),this,55);

                dd.limitToUnixEpoch();
                
                // Limit to the earliest 32-bit Unix time
                Date minimum = new Date();
                minimum.setUnixTimeLocal(Integer.MIN_VALUE);
                dd.setMinimumDate(minimum);

                dd.show();

                return (true);

            case 95:
                GoNext();
                return (true);

            case 100:
                GoPrevious();
                return (true);

            case 155:
                // e.data is the category index handed to the view.
                ShowCategory(e.data);
                return (true);

            default:
                return super.receiveEvent(e);
        }

        // a date command without a date moves to the next page
        GoNext();
        return (true);
    }

    /**
     *  user has either pushed the back button, or hit the hardware back button
     */
    void HandleBackButton()
    {
        // No more views? go home:

        if (mBackIndex > 0)
            mBackIndex--;

        // Pops the newest entry and zeroes its slot; on an empty list slot 0 is read, and a 0
        // there returns to the launcher. SetView then gets back type 0, which clears the rest of
        // the list: from [30,35] with index 2, back shows view 35 and leaves index 0.
        int goBackView = mBackList[mBackIndex];
        mBackList[mBackIndex] = 0;
        
        // always go back to Upcoming Events after viewing trash
        if (mViewCmd == 46)
            goBackView = 30;
        
        if (goBackView != 0)
            SetView(goBackView,null,0);
        else
            Calendar.sMe.returnToLauncher();
    }

    /**
     * Without a selection nothing happens; repeating events go through an alert, others are
     * trashed at once with a sound and the view is notified; exceptions are swallowed.
     */
    void HandleDiscardRequest()
    {
        EventRecord theEvent = GetSelectedEvent();

        // if there is no selected event, just forget it:

        if (theEvent == null)
            return;

        try
        {
            if (theEvent.IsRepeating())
            {
                // ask whether to delete one or all events:
                Calendar.displayDiscardAlert(this,theEvent);
            }
            else
            {
                Meta.play(1879048283);
                // throw it in the trash:
                Calendar.sMe.moveToTrash(theEvent);
                EventDiscarded(theEvent);
            }
        }
        catch (Exception e) {}
    }

    public boolean eventKeyUp(char inChar,Event inEvent)
    {
        // Key-up tries the view shortcuts, still passes the key to super, and always reports it
        // handled.
        HandleShortcut(inChar);
        super.eventKeyUp(inChar,inEvent);
        return (true);
    }

    public boolean eventShortcut(char inChar,Event inEvent)
    {
        // Falls back to super only when HandleShortcut declines the key.
        if (HandleShortcut(inChar))
            return (true);
        else
            return super.eventShortcut(inChar,inEvent);
    }

    /**
     * Matches the key case-insensitively against the View submenu's shortcuts and posts the
     * matching view command to this window; returns true when the key was consumed.
     */
    boolean HandleShortcut(char inChar)
    {
        int    eventType  = -1;
        char   lowerKey   = Character.toLowerCase(inChar);
              
        // Cache the key shortcuts on first usage
        if (sTrashKey == 0)
        {
            // View submenu IDs 1 to 6 map to upcoming, day, week, month, year and trash, matching
            // the event types assigned below.
            sTrashKey       = Character.toLowerCase(mViewMenu.getItemWithID(6).getShortcut());
            sUpcomingKey    = Character.toLowerCase(mViewMenu.getItemWithID(1).getShortcut());
            sDayKey         = Character.toLowerCase(mViewMenu.getItemWithID(2).getShortcut());
            sWeekKey        = Character.toLowerCase(mViewMenu.getItemWithID(3).getShortcut());
            sMonthKey       = Character.toLowerCase(mViewMenu.getItemWithID(4).getShortcut());
            sYearKey        = Character.toLowerCase(mViewMenu.getItemWithID(5).getShortcut());
        }

        // View shortcuts are checked before the simulator keys, so a view shortcut shadows a
        // simulator key with the same letter.
        if (lowerKey == sTrashKey)
            eventType   = 46;
        else if (lowerKey == sUpcomingKey)
            eventType   = 30;
        else if (lowerKey == sDayKey)
            eventType   = 35;
        else if (lowerKey == sWeekKey)
            eventType   = 40;
        else if (lowerKey == sMonthKey)
            eventType   = 42;
        else if (lowerKey == sYearKey)
            eventType   = 45;

        if (eventType != -1)
        {
            sendEventToWindow(new Event(this.getListener(),eventType));
            return (true);         // nothing more for us:
        }

        // debugging shortcuts below:

        if (Config.SIMULATOR())
        {
            // Simulator keys compare inChar as typed, so unlike the view shortcuts they are
            // case-sensitive.
            if (inChar == 'w')
            {
                Calendar.sMe.mObjectStore.start(2);
                return(true);
            }
                
            if (inChar == 'q')
            {
                
                Calendar.sMe.validateEvents();
                
                return (true);
            }

            if (inChar == ',')
            {
                //The dump() method is for debug use only
                Calendar.sMe.dump();
                return (true);
            }

            if (inChar == 'a')
            {
                ScreenWindow sw = Calendar.sMe.getResources().getScreen(186);
                sw.show();
                return(true);
            }
        }

        return (false);
    }

    void handleMidnight()
    {
        // At midnight the upcoming view updates itself in place while other views get a change
        // notice with no event; the title is re-read either way.
        if (mViewCmd == 30)
            ((UpcomingEventsView)mEventView).periodicUpdate();
        else
            EventChanged(null);

        setTitle(mEventView.getTitle());
    }

    public boolean eventPeriodicPulse(int timestamp)
    {
        // Every 120th pulse resets the counter, updates the current view and repaints; each pulse
        // is still forwarded to super.
        mPulseCount++;
        if (mPulseCount >= 120)
        {
            mPulseCount = 0;
            mEventView.periodicUpdate();
            invalidate();
        }

        return super.eventPeriodicPulse(timestamp);
    }

    public CalendarWindow()
    {
        // Starts with no view; mViewCmd is 0, so buildActionMenu takes the non-trash branch with
        // resource 211 until SetView picks a view.
        setTitle(Calendar.getAppString(5));
        setIcon(Calendar.mIcon_Small);
        // Two back slots; SetView drops the oldest entry when they are full.
        mBackList = new int[2];
        buildActionMenu();
        mDate = new Date();
    }
}
