package apps.calendar;

import danger.app.Event;
import danger.app.Timer;
import danger.internal.Date;
import danger.ui.Layout;
import danger.ui.MonthView;
import danger.ui.ScrollView;
import danger.ui.View;

public class YearView extends ScrollView implements CalendarEventView, CalendarEvents, Resources
{
    static final int kEvent_MonthSuperFocus = 100;

    MonthView[] mMonthViews;
    int mYear;
	int mMin;
	int mMax;

	private Timer mEdgeTimer;
	private boolean mEdgeTimerExpired;
	private static final int EDGE_TIMER = 1000;
	private static final int EDGE_TIMER_DELAY = 400;

    public final void initialize( Date inDate )
    {
        mMonthViews = new MonthView[ 12 ];

        int i;
        MonthView monthView;
        Event monthEvent;
        int month = 0;

        int width = getWidth() / 3;
        int height = (width * 40330) >> 16; //keeps the month aspect ratio

        monthEvent = new Event( 42, 0, 45, null );
        mYear = inDate.getYear();

        removeAllChildren();

        //minimum month size
        if( width < 78 )
            width = 78;
        if( height < 58 )
            height = 58;

        String[] monthTitles = (Calendar.getInstance()).getStringArray(213);
        for(i = 0; i < 12; i += 3 )
		{
			//First column of the row
			month++;
			monthView = new MonthView(month, mYear );
			mMonthViews[i] = monthView;
            monthView.setTitle( monthTitles[ month-1 ] );
            monthView.setEvent(monthEvent);
			monthView.setSuperFocusEvent(this, kEvent_MonthSuperFocus);
			
            monthView.setSize( width, height );
            int row = i / 3;
            monthView.setPosition(0, row * height);
    
			addChild(monthView);
            monthView.show();

			//Second is same row, to the right of the first
			month++;
            monthView = new MonthView(month, mYear );
			mMonthViews[i + 1] = monthView;
            monthView.setTitle( monthTitles[ month-1 ] );
            monthView.setEvent(monthEvent);
			monthView.setSuperFocusEvent(this, kEvent_MonthSuperFocus);
            monthView.setSize( width, height );
            Layout.positionToRight( monthView, mMonthViews[i], mMonthViews[i].getTop(), 0 );
            
            addChild(monthView);
            monthView.show();
            
			//Third is same row, to the right of the second
			month++;
            monthView = new MonthView(month, mYear );
			mMonthViews[i+2] = monthView;
            monthView.setTitle( monthTitles[ month-1 ] );
            monthView.setEvent(monthEvent);
			monthView.setSuperFocusEvent(this, kEvent_MonthSuperFocus);
            monthView.setSize( width, height );
            Layout.positionToRight( monthView, mMonthViews[i+1], mMonthViews[i].getTop(), 0 );

            addChild(monthView);
            monthView.show();
            
        }

        setFocusedChild( mMonthViews[ inDate.getMonth() - 1 ] );
    }

    public void release()
    {
        removeAllChildren();
        mMonthViews = null;
    }

    public final void SetYear( int inYear )
    {
		try
		{
			int i;
			int numChildren = mMonthViews.length;
			MonthView theView;

			for( i = 0; i < numChildren; i++ )
			{
				theView = mMonthViews[i];
				theView.setMonthAndYear( i + 1, inYear );
				theView.invalidate();
			}

			mYear = inYear;
		}
		catch (Exception e) {}
    }

    public Date getSelectedDate()
    {
        MonthView theView;
        Date inDate = null;
        int month = 1;
        int day = 1;
        Date today = new Date();

        try
        {
            theView = (MonthView)getFocusedChild();
            inDate = theView.getDate();
            month = inDate.getMonth();
            day = inDate.getDay();
            if( today.getDay() != 1 &&
                today.getYear() == inDate.getYear() &&
                today.getMonth() == month )
            {
                day =  today.getDay();
            }
        }
        catch (Exception e) {}

        inDate = new Date(mYear, month, day);
        inDate.setHours(12);

		return inDate;
    }

    public final void showDate( Date date )
    {
		initialize( date );		
    }

    public void showNext()
    {
        if(mYear < mMax)
        {
            SetYear( mYear + 1 );
        }
    }
    
    public void showPrevious()
    {
        if(mYear > mMin)
        {
            SetYear( mYear - 1 );
        }
    }
    
    public String getTitle()
    {
        return String.valueOf(mYear);
    }

    public final int GetYear()
    {
        return mYear;
    }


    private final void DimOtherMonths( )
    {
		try
		{
			int i;
			int numChildren = mMonthViews.length;
			MonthView theView;
			View curFocus = getFocusedChild();
	
			for( i = 0; i < numChildren; i++ )
			{
				theView = mMonthViews[i];
	            if (theView != curFocus )
				{
					theView.disable();
				}
			}

			invalidate();
		}
		catch (Exception e) {}
    }

    private final void RestoreDimmedMonths( )
    {
		try
		{
			int i;
			int numChildren = mMonthViews.length;
			MonthView theView;

			for( i = 0; i < numChildren; i++ )
			{
				theView = mMonthViews[i];
	            theView.enable();
			}

			invalidate();
		}
		catch (Exception e) {}
    }

    public boolean receiveEvent( Event inEvent )
    {
		if( inEvent.type == -26 && inEvent.data == EDGE_TIMER )
		{
			mEdgeTimerExpired = true;
			
			return true;
		}

        if( inEvent.type == kEvent_MonthSuperFocus )
        {
            sendEventToWindow( new Event( null, 42, 0, 0, getSelectedDate() ) );
            return true;
		}
		else
			return super.receiveEvent(inEvent);
	}

    public boolean eventWidgetDown(int il_key, Event event)
    {
        switch(il_key)
        {
        default:
            break;

        case -32:
            if (event.modifierIsActive(16) == false)
            {
                byte count = event.getVerticalCount();

                if (count > 0)
                    return handleArrowDown(count);
                else if (count < 0)
                    return handleArrowUp(-count);
            }
            break;

        case -12:
            if(event.modifierIsActive(16))
            {
                setFocusedChild(mMonthViews[11]);
            }
            else
            {
                Date theDate = ((MonthView)getFocusedChild()).getDate();
                int month = theDate.getMonth();     // 1-12

                if( month + 3 <= 12 )
                {
                    //same column, last row
                    setFocusedChild(mMonthViews[month - 1 + 3 * ((12 - month) / 3)]);
                }
                else
                {
					((CalendarWindow)getWindow()).GoNext();
                }
			}

            return true;

        case -8:
            return handleArrowDown(1);

        case -6:
            return handleArrowUp(1);

        case -7:
            {
                Date theDate = ((MonthView)getFocusedChild()).getDate();
                int month = theDate.getMonth();     // 1-12

                if( event.modifierIsActive(16))
                {
                    int column = (month - 1) / 3;
                    setFocusedChild(mMonthViews[column * 3 + 2]);
                }
                else
                {
                    if (month % 3 != 0)//if not 3,6,9,12
                    {
                        setFocusedChild(mMonthViews[month + 1 - 1]);
                    }
                }
            }

            return true;

        case -5:
            {
                Date theDate = ((MonthView)getFocusedChild()).getDate();
                int month = theDate.getMonth(); //1-12

                if(event.modifierIsActive(16))
                {
                    int column = (month - 1) / 3;
                    setFocusedChild(mMonthViews[column * 3]);
                }
                else
                {
                    if (month % 3 != 1) //if not 1,4,7,10
                    {
                        setFocusedChild(mMonthViews[month - 1 - 1]);
                    }
                }
            }

         return true;

        case -1:
         {
             if (getFocusedChild() == getLastFocusableChild())
             {
                 ((CalendarWindow)getWindow()).GoNext();
                 setFocusedChild(mMonthViews[0]);
                 setOrigin(-(mMonthViews[0].getTop()-1));
                 return true;
             }
            break;
         }
    }

    return super.eventWidgetDown(il_key, event);
    }

    public boolean eventShortcut(char key, Event event)
    {
        switch(key)
        {
        case '\u0004':
            {
                Date theDate = ((MonthView)getFocusedChild()).getDate();
                int month = theDate.getMonth();     // 1-12

                int column = (month - 1) / 3;
                setFocusedChild(mMonthViews[column * 3 + 2]);
                return true;
            }

        case '\u0003':
            {
                Date theDate = ((MonthView)getFocusedChild()).getDate();
                int month = theDate.getMonth(); //1-12

                int column = (month - 1) / 3;
                setFocusedChild(mMonthViews[column * 3]);
                return true;
            }

        case '\u0013':
            setFocusedChild(mMonthViews[0]);  //// January
            setOrigin(-(mMonthViews[0].getTop()-1));
            return true;

        case '\u0014':
            setFocusedChild(mMonthViews[11]); //// December
            setOrigin(-(mMonthViews[11].getTop()-1));
            return true;
        }

        return super.eventShortcut(key, event);
    }

    private final boolean handleArrowDown(int count)
    {
        {
            Date theDate = ((MonthView)getFocusedChild()).getDate();
            int month = theDate.getMonth(); //1-12

            if( (month + (3 * count)) > 12)
            {
                if(month + 3 > 12)//already in the last row
                {
                    if( ! mEdgeTimerExpired )
                    {
						return true;
					}

                    ((CalendarWindow)getWindow()).GoNext();

                    //same column, first row of the next year
                    count -= (15 - month) / 3;
                    month = 1 + (month - 1) % 3;
                }
                else
                {
                    month = 10 + (month - 1) % 3;
                }
            }
            else
            {
                month += 3 * count;
            }

			if( month > 9 )
			{
				mEdgeTimerExpired = false;
				mEdgeTimer.resetDelay(EDGE_TIMER_DELAY);
			}

            setFocusedChild( mMonthViews[ month - 1 ]);
        }

        keepRectInView(getFocusedChild(), getFocusedChild().getBounds());

        return true;
    }

    private final boolean handleArrowUp( int count )
    {
        {
            Date theDate = ((MonthView)getFocusedChild()).getDate();
            int month = theDate.getMonth(); //1-12

            if( (month - (3 * count)) < 1)
            {
                if(month - 3 < 1)//already in the first row
                {
                    if( ! mEdgeTimerExpired )
                    {
						return true;
					}

                    ((CalendarWindow)getWindow()).GoPrevious();

                    //same column, last row of the previous year
                    count = count - ((month + 2)/3);
                    month =  10 + (month - 1) % 3;
                }
                else
                {
                    month = 1 + (month - 1) % 3;
                }
            }
            else
            {
                month -= 3 * count;
            }

			if( month <= 3 )
			{
				mEdgeTimerExpired = false;
				mEdgeTimer.resetDelay(EDGE_TIMER_DELAY);
			}

            setFocusedChild( mMonthViews[ month - 1 ]);
        }

        keepRectInView(getFocusedChild(), getFocusedChild().getBounds());

        return true;
    }

    public boolean eventWidgetUp( int which, Event event )
    {
        switch(which)
        {
        case -11:
        {
			if( event.modifierIsActive(16))
            {
                setFocusedChild(mMonthViews[0]);
            }
            else
            {
                Date theDate = ((MonthView)getFocusedChild()).getDate();
                int month = theDate.getMonth(); //1-12

			if (month <= 3)
			{
				((CalendarWindow)getWindow()).GoPrevious();
			}
                else
                {
                    month -= 1; //0-11
                    month = month - 3 * ((month)/3);
                    setFocusedChild(mMonthViews[month]);
                }
            }

            return true;
        }

        case -1:
        {
            if( getFocusedChild() == getFirstFocusableChild() )
            {
                ((CalendarWindow)getWindow()).GoPrevious();

                setFocusedChild(mMonthViews[11]); // December
                setOrigin(-(mMonthViews[11].getTop()-1));
                return true;
		    }
		    else
		    {
                return super.eventWidgetUp(which, event);
		    }
        }
    }

        return super.eventWidgetUp(which, event);
    }

    public void periodicUpdate()
    {
    }

    public boolean selectionIsEvent()
    {
        return false;
    }

    public void selectFirstVisibleEvent()
    {
    }

	public EventRecord getSelectedEvent()
	{
		return null;
	}

	public int getCategory()
	{
		return Calendar.sMe.mCategory;
	}

	public void setCategory( int inCategory )
	{
		Calendar.sMe.mCategory = inCategory;
	}

	public void handleEventChanged(EventRecord event)
	{
	}

    public void handleEventDiscarded(EventRecord event)
    {
    }

	public void handleAllEventsRemoved()
	{
	}

	private final void markEdgeTimerExpired()
	{
		mEdgeTimerExpired = true;
	}

    public YearView()
    {
		markEdgeTimerExpired();

		mMonthViews = null;
        mYear = 0;
		Date d = new Date();
		d.setUnixTimeLocal(Integer.MIN_VALUE);
		mMin = d.getYear();
		d.setUnixTimeLocal(Integer.MAX_VALUE);
		mMax = d.getYear();

        setAcceptFocus( true );
        setAtAndSpacePage( true );
		mEdgeTimer = new Timer( EDGE_TIMER_DELAY, false, this, EDGE_TIMER, null );
    }
}
