package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;

final public class DialPad extends DialPadBase
{


	final void initNumberBitmaps()
  {
    // The 12 resource ids are in key order 1-9, *, 0, #, to match the selection char map.
    sNumberBitmaps = new int[] {
      17, 18, 19,
      20, 21, 22,
      23, 24, 25,
      26, 27, 28
    };
  }
	

	/**
	* Event data identifying the edge timer's notification.
	*/
	private static final int	EDGE_TIMER = 1000;

  private static final int EDGE_TIMER_DELAY = 200;

	/**
	* Started when the selection reaches an edge of the pad; until it
	* expires, further moves past that edge are still consumed.
	*/
   private final Timer mEdgeTimer;

  /**
   * This flag tracks whether the timer has expired.
   */
  private boolean mEdgeTimerExpired;

  public final boolean receiveEvent(Event inEvent)
  {
    if (inEvent.type == -26 &&
        inEvent.data == EDGE_TIMER)
    {
      // Once the timer fires, moves past an edge are passed on instead of being consumed.
      mEdgeTimerExpired = true;
      return true;
    }
    return super.receiveEvent(inEvent);
  }

  /**
   * Reset the edge timer.
   */
  private final void resetEdgeTimer()
  {
    mEdgeTimerExpired = false;
    mEdgeTimer.resetDelay(EDGE_TIMER_DELAY);
  }

  final void setListener(Listener l)
  {
    mListener = l;
  }

  private final void drawButton(Pen p, int bitmapIndex, int x, int y, boolean inSelected)
  {
    Bitmap		b = Telephone.sMe.getBitmap(sNumberBitmaps[bitmapIndex]);
    Rect		buttonBounds = Rect.newXYWH(x, y, 2 + b.getWidth(), 4 + b.getHeight());

    if (inSelected)
    {
		p.setColor(mStyle.getColor(30));
		p.fillRoundRect(buttonBounds, 1, 1);
    }
    else
    {
		p.setColor(mStyle.getBackgroundColor(true, false));
		p.fillRoundRect(buttonBounds, 1, 1);
    }

    p.setSize(1, 1);
    p.drawBitmap(x + 1, y + 2, b, inSelected);
  }

  /**
   * Take the focus, depending on where we came from
   */
  public final void takeFocus(boolean from_above)
  {
    switch(getFocusTraversalDirection(from_above))
    {
      case 1:
        // start on the 9 key
        mSelection = 8;
        break;

      case 2:
      {
        // pick the start key based on how far left the view we come from is
        View    view;
        if ((view = getFocusTraversalFrom()) != null &&
            view.getGlobalLeft() < this.getGlobalLeft() + kNumberButtonWidth)
        {
          mSelection = 9;
        }
        else
        {
          mSelection = kButtonMax;
        }
        break;
      }

      default:
        // otherwise we just start with the upper left button
        mSelection = 0;
        break;
    }

	// Clicks stay muted while the pad has focus; loseFocus turns them back on.
	suppressClickSounds();

    super.takeFocus(from_above);
  }

  public final boolean willFocusWithin(Rect inRect)
  {
    // NOTE: this rect x and y coordinates are local to this view.
    if ((inRect.top <= ((kNumberButtonHeight + kButtonPadY) * 3) + 1) &&
        (inRect.bottom >= ((kNumberButtonHeight + kButtonPadY) - 1)) &&
        (inRect.left <= (kNumberButtonWidth * 2) + 1) &&
        (inRect.right >= (kNumberButtonWidth - 1)))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final Rect getInterestingRect(Rect position)
  {
    // NOTE: this rect x and y coordinates are local to this view
    position.top = 0;
    position.bottom = (kNumberButtonHeight + kButtonPadY) * 4;

    // Covers the full height of the selected column.
    position.left = (mSelection % 3) * kNumberButtonWidth;
    position.right = position.left + kNumberButtonWidth;

    return position;
  }

  public final void paint(Pen p)
  {
    super.paint(p);

    int         x = 0;
    int         y = 0;
    boolean     drawFocused = isFocused();

    for (int i=0; i<sNumberBitmaps.length; i++)
    {
      // Every third button starts a new row.
      if ((i % 3) == 0 && i != 0)
      {
        x = 0;
        y += kNumberButtonHeight + kButtonPadY;
      }

      drawButton(p, i, x, y, drawFocused && mSelection == i);

      x += kNumberButtonWidth;
    }
  }

  public final boolean eventWidgetDown(int which, Event inEvent)
  {
    switch(which)
    {
		  case -32:
		    byte		v = inEvent.getVerticalCount();
		    byte		h = inEvent.getHorizontalCount();
		    
		    if (v > 0)
			{
		      // With modifier bit 0x80 set, vertical scroll steps through the keys in linear order
		      // instead of by row.
		      if ((inEvent.modifiers & 0x80) != 0)
		      {
					if (mSelection < kButtonMax)
					{
						mSelection++;
						invalidate();
						return true;
					}

					return false;
		      }
		      return eventWidgetDown(-8, inEvent);
			}
		    else if (v < 0)
		    {
		      if ((inEvent.modifiers & 0x80) != 0)
		      {
					if (mSelection > 0)
					{
						mSelection--;
						invalidate();
						return true;
					}

					return false;
		      }

		      return eventWidgetDown(-6, inEvent);
		    }			
		    else if (h > 0)
		      return eventWidgetDown(-7, inEvent);
		    else if (h < 0)
		      return eventWidgetDown(-5, inEvent);
		      
		    
		    // Reached only when neither count moved.
		    resetEdgeTimer();
		  	return false;
    
        case -10:
		    return false;
		    
      case -5: // move left
		{
		if (mSelection % 3 > 0)
		{
			mSelection--;
			// Landing in the left column starts the edge grace period.
			if ((mSelection % 3) == 0)
				resetEdgeTimer();
			invalidate();
			return true;
		}
		// At the edge the move is consumed until the edge timer has expired.
		return !mEdgeTimerExpired;
      }

      case -7: // move right
      {
		if (mSelection % 3 < 2)
		{
			mSelection++;
			if ((mSelection % 3) == 2)
				resetEdgeTimer();
			invalidate();
			return true;
		}
		return !mEdgeTimerExpired;
      }

      case -8: // move down a row
      {
		// Moves down only if a key exists three places below.
		if (mSelection >= 0 && (mSelection + 3) <= kButtonMax)
		{
			mSelection += 3;
			if (((mSelection + 3) > kButtonMax))
				resetEdgeTimer();
			invalidate();
			return true;
		}
		return !mEdgeTimerExpired;
      }

      case -6: // move up a row
      {
		if (mSelection > 2)
		{
			mSelection -= 3;

	    // reached the top row; start the edge timer
	    if (mSelection <= 2)
	      resetEdgeTimer();

	    invalidate();
	    return true;
		}
		return !mEdgeTimerExpired;
	}

      default:
        return super.eventWidgetDown(which, inEvent);
    }
  }

  /**
   * Field defaults, set before the rest of construction.
   */
  private final void initFields()
  {
	// Starts expired, so the first move past an edge leaves the pad at once.
	mEdgeTimerExpired = true;
  }

  public DialPad()
  {
	this(null);
  }

  DialPad(Listener listener)
  {
	super(listener);
    
	initFields();

    // The width is three buttons; the height of 81 is fixed.
    setSize(((kNumberButtonWidth + kButtonPadX) * 3), 81);
    mEdgeTimer = new Timer(EDGE_TIMER_DELAY, false, this, EDGE_TIMER, null);
  }
}
