package apps.calendar;

import danger.app.Event;
import danger.app.Timer;
import danger.internal.Date;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

public class WeekGridView extends EventGridView implements Resources
{
	Date mMin;
	Date mMax;

	private Timer mEdgeTimer;
	private boolean mEdgeTimerExpired;
	private static final int EDGE_TIMER = 1000;
	private static final int EDGE_TIMER_DELAY = 400;

	public boolean receiveEvent(Event inEvent)
	{
		if( inEvent.type == -26 && inEvent.data == EDGE_TIMER )
		{
			mEdgeTimerExpired = true;
			
			return true;
		}

		return super.receiveEvent(inEvent);
	}

    public void initialize( Date inStartDate )
    {
		mMin = new Date(0);
		mMin.setUnixTimeLocal(-2146878848);
		mMax = new Date(0);
		mMax.setUnixTimeLocal(2146878847);

		int unixTime = inStartDate.getUnixTimeLocal();
		if( unixTime < mMin.getUnixTimeLocal())
		{
			inStartDate.setUnixTimeLocal(mMin.getUnixTimeLocal());
		}
		else if( unixTime > mMax.getUnixTimeLocal())
		{
			inStartDate.setUnixTimeLocal(mMax.getUnixTimeLocal());
		}

		super.initialize(inStartDate);

        mStartDate.addDays(- mStartDate.getDayOfWeek());
        mStartDate.setTime(0);

        mEndDate.set(mStartDate);
        mEndDate.setTime(23 * 3600 + 59 * 60 + 59);
        mEndDate.addDays(7);

        UpdateEvents();
		CreateEventCells();

        Layout();
    }

	public void release()
	{
		super.release();

		mMin = null;
		mMax = null;
	}

    public final void Layout()
    {
        DayView theView = null;
        int whichDay;
        Date d = new Date(mStartDate);
        DayView todayView = null;

        // view width in 16.16 fixed point
        int viewWidth = ((getWidth() - 14) << 16) / 7;
		int viewWidthRem = viewWidth & 0xffff;
		int viewWidthRemAdv = viewWidthRem;
        viewWidth >>= 16;

		int xp = 0;
		int widthIncrement = 16;
        int yp = 0;
		int flags = 21;
		removeAllChildren();
		for( whichDay = 0; whichDay < 7; whichDay++ )
		{
			//Distribute remainder amongst views
			int remainderIncrement = viewWidthRemAdv >> 16;
			theView = new DayView();
            theView.setPosition(xp,0);
			theView.setWidth(viewWidth + widthIncrement + remainderIncrement);
            theView.setAcceptFocus( false );
            xp += viewWidth + widthIncrement + remainderIncrement;
            widthIncrement = 0; // only the first view gets the extra width
			addChild(theView);

			if(mViewDate.getDaysBetween(d) == 0)
			{
				todayView = theView;
			}

			theView.initialize(this, d, yp, flags);

			d.addDays(1);
			yp += 360;
			flags = 20;
				
			if( remainderIncrement > 0 )
			{
				//A pixel was added -> start accumulating again.
				viewWidthRemAdv = viewWidthRem;
			}
			else
			{
				//Add this view's remainder to the next one
				viewWidthRemAdv += viewWidthRem;
			}
			theView.show();
		}

		if(todayView != null)
		{
			theView = todayView;
		}
		else
		{
			theView = (DayView)getFirstChild();
		}
		
		theView.setAcceptFocus( true );

        Date today = new Date();
        today.addDays(-today.getDayOfWeek());

        if(today.getDaysBetween(mStartDate) == 0)
        {
            whichDay = today.getHours();

            if(whichDay > 6 )
                whichDay -= 4;
        }
        else
            whichDay = 7;
		
        whichDay *= 15;

		setOrigin(0,-(theView.getTop()+ whichDay));
		setFocusedChild(theView);

		// reposition the cursor over an event cell in this view.
		theView.selectFirstVisibleCell();
	}

	public String getTitle()
    {
        return StringFormat.fromRsrc(47, DateFormat.getShort4DigDate(mStartDate));
	}

    public boolean eventWidgetUp(int inWhichWidget, Event event)
    {
        switch(inWhichWidget)
        {
        default:
            return super.eventWidgetUp(inWhichWidget,event);

        case -8:
        case -6:
            return true;
        }
    }

    public boolean eventWidgetDown( int whichWidget, Event event)
    {
        switch(whichWidget)
        {
        case -32:
            {
                byte count = event.getHorizontalCount();
                if(event.modifierIsActive( 16 ))
                {
                    if(count > 0)
                        return focusToEdge( '\u0004' );
                    if(count < 0)
                        return focusToEdge( '\u0003' );
                }
            }
            break;

        case -8:
            event.what = -1;
            super.eventWidgetDown( event.what, event );
            return true;

        case -7:
            if(!event.modifierIsActive( 16 ))
            {
                FocusNextDay();
            }
            return true;

        case -5:
            if(!event.modifierIsActive( 16 ))
            {
                FocusPreviousDay();
            }
            return true;

        case -6:
            //pass it on as a key up
            event.type = -7;
            event.what = -1;
            super.eventWidgetUp( event.what, event );
            return true;

        }

        return super.eventWidgetDown( whichWidget, event );
    }

    public boolean eventShortcut(char eventWhat, Event event)
    {
        switch(eventWhat)
        {
        default:
            return super.eventShortcut( eventWhat, event );

        case '\u0003':
            return focusToEdge( eventWhat );
        case '\u0004':
            return focusToEdge( eventWhat );
        }
    }

    private final boolean focusToEdge( char whichEdge )
    {
        DayView newTarget;

        DayView currentView = (DayView)getFocusedChild();
        if(currentView == null)
            return false;

        if( whichEdge == '\u0004' ) //Right edge
        {
            newTarget = (DayView)currentView.getSibling();
            if(newTarget != null)
            {
                newTarget = (DayView)getLastChild();
                switchDay(currentView,newTarget, true);
            }
            else
                ((CalendarWindow)getWindow()).GoNext();
        }
        else //Left edge
        {
            newTarget = (DayView)getFirstChild();
            if(currentView == newTarget)
            {
                ((CalendarWindow)getWindow()).GoPrevious();
            }
            else
            {
                switchDay(currentView, newTarget,false);
            }
        }

        return true;
    }

    private final void switchDay(DayView currentView, DayView newTarget, boolean isForward)
    {
        currentView.setAcceptFocus( false );
        newTarget.setAcceptFocus( true );
        setFocusedChild(newTarget);
        if(isForward)
            newTarget.selectFirstVisibleCell();
        else
            newTarget.SelectLastVisibleCell();
        invalidate();        
    }

    private final void resetEdgeTimer()
    {
		mEdgeTimerExpired = false;
		mEdgeTimer.resetDelay(EDGE_TIMER_DELAY);
    }

	private final void FocusNextDay()
	{
		DayView theView = (DayView)getFocusedChild();

		if( theView != null )
		{
			DayView nextView = (DayView)theView.getSibling();
	
			if( nextView != null )
			{
				switchDay(theView,nextView, true);

				if( nextView.getSibling() == null )
				{
					resetEdgeTimer();
				}
			}
			else
			{
				if( ! mEdgeTimerExpired )
				{
					return;
				}

		        ((CalendarWindow)getWindow()).GoNext();

				nextView = (DayView)getFirstChild();
				if( nextView != null && nextView != theView)
				{
					switchDay(theView,nextView, true);
				}

				resetEdgeTimer();
			}
		}
	}

	private final void FocusPreviousDay()
	{
		DayView theView;
		DayView lastView = null;
		DayView curView = (DayView)getFocusedChild();

		if( curView != null )
		{
			theView = (DayView)getFirstChild();

			while( theView != null )
			{
				if( theView == curView )
				{
					if( lastView != null )
					{
						switchDay(curView, lastView, false);

						if( lastView == getFirstChild())
						{
							resetEdgeTimer();
						}
					}
					else
					{
						if( ! mEdgeTimerExpired )
						{
							return;
						}

				        ((CalendarWindow)getWindow()).GoPrevious();

						FocusLastDay();
					}

					return;
				}

				lastView = theView;
				theView = (DayView)theView.getSibling();
			}
		}
	}

	private final void FocusLastDay()
	{
		DayView theView;
		DayView lastView = null;
		DayView curView = (DayView)getFocusedChild();

		theView = (DayView)getFirstChild();

		while( theView != null )
		{
			lastView = theView;
			theView = (DayView)theView.getSibling();

			if( theView == null )
			{
				switchDay(curView, lastView, false);
				break;
			}
		}

		resetEdgeTimer();
	}

    public void showDate( Date dateInPastOrFuture )
    {
		GotoWeek(dateInPastOrFuture, true);
    }

    void GotoWeek( Date inDate, boolean updateSelection )
    {
		int unixTime = inDate.getUnixTimeLocal();
		if( unixTime < mMin.getUnixTimeLocal())
		{
			inDate.setUnixTimeLocal(mMin.getUnixTimeLocal());
		}
		else if( unixTime > mMax.getUnixTimeLocal())
		{
			inDate.setUnixTimeLocal(mMax.getUnixTimeLocal());
		}

        DayView currentView;
        DayView newTarget = null;
		
		int daywOld = inDate.getDayOfWeek();

		mViewDate = new Date( inDate );

		//start of the week
		inDate.addDays(-inDate.getDayOfWeek());
        inDate.setTime(0);
		mStartDate = new Date(inDate);
        Date endDate = new Date(inDate);
        endDate.setTime(23 * 3600 + 59 * 60 + 59);
        endDate.addDays(7);
		mEndDate = endDate;
		
		UpdateEvents();
		CreateEventCells();

        int viewInc = 0;
        newTarget = (DayView)getFirstChild();
        currentView = (DayView)getFocusedChild();
        while( newTarget != null )
        {
            newTarget.SetStartDate(inDate);
            inDate.addDays(1);

			if( updateSelection && daywOld == viewInc )
			{
                switchDay(currentView,newTarget, true );
			}

			newTarget = (DayView)newTarget.getSibling();

			++viewInc;
		}
    }

    public void showNext()
    {
        if(mStartDate.getUnixTimeLocal() < 2146878847)
        {
            mStartDate.addDays(7);
            GotoWeek( mStartDate, false );
        }
    }
    public void showPrevious()
    {
        if(mStartDate.getUnixTimeLocal() >= 604800 )
        {
            mStartDate.addDays(-7);
            GotoWeek( mStartDate, false );
        }
    }

	protected void HandlePageUp()
	{
		try
		{
			DayView dv = (DayView)getFocusedChild();
			dv.SelectLastVisibleCell();
		}
		catch( NullPointerException nullex )
		{
		}
	}

	protected void HandlePageDown()
	{
		try
		{
			DayView dv = (DayView)getFocusedChild();
			dv.selectFirstVisibleCell();
		}
		catch( NullPointerException nullex )
		{
		}
	}

	private final void markEdgeTimerExpired()
	{
		mEdgeTimerExpired = true;
	}

	public WeekGridView()
	{
		markEdgeTimerExpired();

		mEdgeTimer = new Timer( EDGE_TIMER_DELAY, false, this, EDGE_TIMER, null );
	}
}
