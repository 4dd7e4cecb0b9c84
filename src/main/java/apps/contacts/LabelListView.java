/*
 * List control that draws rows of a right-aligned label followed by truncated text, with mValue as
 * the index of the highlighted row. Navigation widgets, wheel counts and keys move the highlight
 * or report to the event target set by setEventTypes. Select sends the select event and Remove the
 * delete event; neither changes the list itself. When auto-resize is on, every change to the items
 * or the font resizes the control to fit all rows and asks the parent container to reflow.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Control;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

import java.util.Vector;

public class LabelListView extends Control
	{	
	/**
	 * Must be called before Select, Remove or showContextMenu, which post their events to this
	 * target.
	 */
	final void setEventTypes( Listener target, int selectEvent, int deleteEvent )
		{
		mEventTarget = target;
		mSelectEvent = selectEvent;
		mDeleteEvent = deleteEvent;
		}
						
	public final void AddItem( String inLabel, String inText )
		{
		mListItems.addElement( new LabelListItem( inLabel, inText ) );
		if ( mAutoResize )
			DoAutoResize();
		}
	
	/**
	 * Clearing mDrawString forces DrawListItem to re-truncate the new text.
	 */
	public void SetItem( int inIndex, String inLabel, String inText )
		{
		LabelListItem item = (LabelListItem)mListItems.elementAt( inIndex );
		if ( item != null )
			{
			item.mLabel = inLabel;
			item.mText = inText;
			item.mDrawString = null;
			}
		}
	
	/**
	 * Clamps the highlight to the new last row. With 5 rows and mValue 4, removing one leaves
	 * itemCount 4, so mValue becomes 3; emptying the list leaves mValue at -1.
	 */
	public void RemoveItem( int inIndex )
		{
		int itemCount = mListItems.size() - 1; // count after the removal
		mListItems.removeElementAt( inIndex );		
		if ( mValue >= itemCount )
			mValue = itemCount - 1;
		if ( mAutoResize )
			DoAutoResize();
		}

	public void RemoveAllItems()
		{
		mListItems.removeAllElements();
		mValue = -1;
		if ( mAutoResize )
			DoAutoResize();
		}

	public int GetItemCount()
		{
		return mListItems.size();
		}
	
	/**
	 * Out-of-range indexes, including -1 after RemoveAllItems, return null.
	 */
	public final String GetItemText( int inWhichItem )
		{
		if ( inWhichItem < 0 )
			return null;
		if ( inWhichItem > mListItems.size() - 1 )
			return null;
		LabelListItem item = (LabelListItem)mListItems.elementAt( inWhichItem );
		return item.mText;
		}
		
	/**
	 * Keeps the highlighted row near the middle of the window. With 4 display lines and 10 rows,
	 * mValue 2 gives 0, mValue 5 gives 3, and mValue 9 gives 10-4 = 6. When there are fewer rows
	 * than lines, the start is clamped to 0.
	 */
	int FirstVisibleEntry()
		{
		int firstEntry;
		
		if( mValue <= mNumDisplayLines / 2 )
			{
			firstEntry = 0;
			}
		else 
			{
			int itemCount = mListItems.size();

			if( mValue + ( mNumDisplayLines / 2 ) >= itemCount )
				{
				firstEntry = itemCount - mNumDisplayLines;
				}
			else 
				{
				firstEntry = mValue - (mNumDisplayLines / 2);
				}			
			}

		if( firstEntry < 0 )
			firstEntry = 0;

		return firstEntry;		
		}	
		
	protected void PaintBackground( Pen p, Rect bound )
		{		
		super.paint( p );
		drawIdleBox( p, bound, true );
		}

	public final void paint( Pen p )
		{
		Rect r = getBounds();
		int itemCount = mListItems.size();	
		boolean isFocused = isFocused();	

		PaintBackground( p, r );

		p.setFont( mFont );

		// At most mNumDisplayLines rows are drawn, starting from the first visible entry.
		int firstEntry = FirstVisibleEntry();
		int lastEntry = firstEntry + mNumDisplayLines;
		if( lastEntry > itemCount )
			lastEntry = itemCount;
				
		r.left = mLeftMargin;
		r.top = mTopMargin;
		r.right = getWidth() - mRightMargin;
		r.bottom = r.top + mLineHeight;
		
		int TOP = p.getVisibleTop();
		int BOTTOM = p.getVisibleBottom();
		
		for( int i=firstEntry; i<lastEntry; i++ )
			{
			// Rows outside the pen's visible vertical range are skipped, but r still advances so
			// later rows keep their positions.
			if (r.bottom >= TOP && r.top <= BOTTOM)
				{
				LabelListItem item = (LabelListItem)mListItems.elementAt( i );
				boolean z = false;
				// The highlight is drawn only while the control has focus.
				if ( isFocused && (i == mValue) )
					z = true;
				DrawListItem( p, item, r, z );
				}
			r.translate(0, mLineHeight);
			}
		}


	/**
	 * Entering from above highlights the first row, and entering from below highlights the last.
	 */
	public void takeFocus(boolean inFromAbove)
		{						
		if ( inFromAbove )
			mValue = 0;
		else
			{
			mValue = mListItems.size() - 1;
			}
		super.takeFocus( inFromAbove );
		}

	public boolean isFocusable()
		{
		boolean z = false;
		// An empty list cannot take focus.
		if ( super.isFocusable() && mListItems.size() > 0)
			z = true;
		return z;
		}

	static final int kBorderRoundCorner = 3;
	static final int kLabelMargin = 50;

	/**
	 * The label is truncated to kLabelMargin pixels and right-aligned against that margin. The
	 * text starts 6 pixels past the margin and is truncated to the remaining width only once, then
	 * cached in mDrawString until SetItem clears it.
	 */
	public void DrawListItem( Pen p, LabelListItem inItem, Rect inRect, boolean isSelected )
		{
		// If it's the currently selected one, we'll draw a different background
		if ( isSelected )
			{
			p.setColor( mStyle.getBackgroundColor( true, true ) );
            p.fillRoundRect( inRect, kBorderRoundCorner, kBorderRoundCorner );
			}

		p.setColor( mStyle.getLabelColor( isEnabled(), isSelected ) );

		String s;

		s = StringUtils.truncate( inItem.mLabel, kLabelMargin, mLabelFont, 2 );
		p.setFont( mLabelFont );
		p.drawText( inRect.left + kLabelMargin - mLabelFont.getWidth( s ), 
					inRect.top + mLabelFont.getAscent(), 
					s );

		int x = inRect.left + kLabelMargin + 6;

		if ( inItem.mDrawString == null )
			{
			inItem.mDrawString = StringUtils.truncate( 
					inItem.mText, 
					inRect.getWidth() - x, 
					mFont, 
					2 );			
			}

		p.setFont( mFont );
		p.drawText( x,
					inRect.top + mFont.getAscent(), 
					inItem.mDrawString );
		}

	/**
	 * Line height is the font's ascent plus descent plus one. For example, a 60-pixel inner height
	 * with ascent 11 and descent 3 gives 15-pixel lines and 4 display lines.
	 */
	void RecalcDisplayArea()
		{
		int height = getHeight() - mTopMargin - mBottomMargin;		

		mLineHeight = mFont.getAscent() + mFont.getDescent() + 1;		
				
		mNumDisplayLines = height / mLineHeight;

		setScrollFocusMargin( mLineHeight );
		}
	
	/**
	 * Each branch returns true only if the highlight moved; otherwise the event falls through to
	 * the superclass.
	 */
	public boolean eventWidgetDown( int inWhichWidget, Event event )
		{
		switch ( inWhichWidget )
			{
			case -8 :
			case -1 :
				if ( AdvanceHilite() )
					return true;
				break;
			case -6 :
				if ( ReverseHilite() )
					return true;
				break;
			case -32 :
				{
				// The sign of the vertical count sets the direction, and a zero count does nothing
				// here.
				byte v = event.getVerticalCount();
				if ( v > 0 )
					{
					if ( AdvanceHilite() ) 
						return true;
					}
				else if ( v < 0 )
					{
					if ( ReverseHilite() )
						return true;
					}
				break;				
				}
			}
		return super.eventWidgetDown( inWhichWidget, event );		
		}

	public final boolean eventWidgetUp( int inWhichWidget, Event event )
		{
		switch ( inWhichWidget )
			{
			case -2 :
				// While mIgnoreWidgetUp is set, one release passes without selecting and the flag
				// is then cleared.
				if ( !mIgnoreWidgetUp )
					{
					Select();
					return true;
					}
				mIgnoreWidgetUp = false;
				break;
			case -1 :
				if ( ReverseHilite() )
					return true;
				break;				
			}
		return super.eventWidgetUp( inWhichWidget, event );
		}

	/**
	 * Sends the select event with -9 and the menu flags as its argument.
	 */
	public boolean showContextMenu( int enterMenuFlags )		
		{				
		Event e = new Event( mEventTarget, mSelectEvent,
							-9,
							0, new Integer( enterMenuFlags ) );
		sendEventToWindow( e );		
		return true;
		}

										
	/**
	 * Return selects and backspace requests deletion; every other key is left unconsumed.
	 */
	public boolean eventKeyUp( char inChar, Event event )
		{
		if( '\r' == inChar ) // return
			{			
			Select();
			return true;			
			}
		else if('\b' == inChar) // backspace
			{
			Remove();
			return true;			
			}
		return false;
		}

	/**
	 * Moves the highlight down one row unless it is already on the last. If the parent container
	 * does not keep the row in view, the control repaints itself, and any exception from that step
	 * is dropped.
	 */
	boolean AdvanceHilite()
		{
		if ( mValue < mListItems.size() - 1 )
			{
			mValue++;
			try 
				{		
				// keepRectInView may throw; failures are ignored.
				if ( getParentContainer().keepRectInView( this, getInterestingRect() ) )
					;
				else
					invalidate();
				}
			catch( Exception e )
				{}
			return true;
			}
		return false;
		}

	/**
	 * Mirror of AdvanceHilite: moves up one row unless already on the first.
	 */
	boolean ReverseHilite()
		{
		if ( mValue > 0 )
			{
			mValue--;
			try 
				{
				// keepRectInView may throw; failures are ignored.
				if ( getParentContainer().keepRectInView( this, getInterestingRect() ) )
					;
				else
					invalidate();
				}
			catch ( Exception e )
				{}
			return true;			
			}
		return false;
		}

	/**
	 * Posts the delete event for the highlighted row; the list itself is left unchanged.
	 */
	void Remove()
		{
		LabelListItem item = (LabelListItem)mListItems.elementAt( mValue );
		if ( item != null )
			{			
			Event e = new Event( mEventTarget, mDeleteEvent );
			sendEventToWindow( e );
			}
		}

	/**
	 * Posts the select event with -7 for the highlighted row.
	 */
	void Select()
		{
		LabelListItem item = (LabelListItem)mListItems.elementAt( mValue );
		if ( item != null )
			{			
			Event e = new Event( mEventTarget, mSelectEvent,
								-7 );
			sendEventToWindow( e );
			}
		}

	/**
	 * A new font changes the line height, so either the full size or just the display area is
	 * recomputed.
	 */
	public void SetFont( Font inFont )
		{
		mFont = inFont;		
		if ( mAutoResize )
			DoAutoResize();
		else
			RecalcDisplayArea();
		}

	/**
	 * Keeps mNumDisplayLines in step with any size change.
	 */
	public void setSize( int inWidth, int inHeight )
		{
		super.setSize( inWidth, inHeight );
		RecalcDisplayArea();
		}

	public final void AutoResize( boolean inAutoResize )
		{
		mAutoResize = inAutoResize;
		if ( mAutoResize )
			DoAutoResize();
		}

	public final boolean AutoResize()
		{
		return mAutoResize;
		}

	/**
	 * Line height must be recalculated before CalcListSize uses it, and again after setHeight so
	 * the line count matches the new height. The parent then reflows by the height change; for
	 * example, growing from 3 to 4 rows of 15 pixels passes 15.
	 */
	void DoAutoResize()
		{
		int		oldHeight = getHeight();
            Rect	inBounds = new Rect();

		RecalcDisplayArea();
		CalcListSize( inBounds );
		
		setHeight( inBounds.getHeight() );
		RecalcDisplayArea();
		
		if( getParent() != null )
			getParentContainer().reflowChildren( this, getHeight() - oldHeight );
		}

	/**
	 * Covers every row plus the top and bottom margins; for example, 4 rows of 15 pixels with zero
	 * margins gives 60.
	 */
	void CalcListSize( Rect outRect )
		{
		outRect.top = 0;
		outRect.left = 0;
		outRect.right = getWidth();
		outRect.bottom = mListItems.size() * mLineHeight + mTopMargin + mBottomMargin;						
		}

						
	/**
	 * All margins start at 0; row text uses the bold system font and labels use the plain system
	 * font.
	 */
	public LabelListView()
		{		
		mNumDisplayLines = 0;
		mLeftMargin = 0;
		mTopMargin = 0;
		mRightMargin = 0;
		mBottomMargin = 0;
		mLineHeight = 0;	

		mListItems = new Vector();
		mFont = Font.findBoldSystemFont();
		mLabelFont = Font.findSystemFont();
		mIgnoreWidgetUp = false;	
		}
			
	Font	mFont;
	Vector	mListItems;
		
	int	mNumDisplayLines;
	int	mLeftMargin;
	int	mTopMargin;
	int	mRightMargin;
	int	mBottomMargin;
	int	mLineHeight;

	Font		mLabelFont;
	boolean	mIgnoreWidgetUp;
	boolean	mAutoResize;
	Listener	mEventTarget;
	int	mSelectEvent; // Event type for select operation
	int	mDeleteEvent; // Event type for delete operation
	}
