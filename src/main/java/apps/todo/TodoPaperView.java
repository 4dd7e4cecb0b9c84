/*
 * Scroll view that paints a sheet of paper behind its children: a frame, two right-hand corner
 * bitmaps and punched holes down the left margin. The frame is sized to the larger of the view
 * height and the content height, so it stays visible when the content is short. The holes are laid
 * out at a fixed pitch from the scroll offset, so they move with the content when it scrolls.
 */
package apps.todo;

import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.ScrollView;
import danger.ui.View;

/**
 * Todo view that draws the wireframe paper in the background.
 */
public class TodoPaperView extends ScrollView
{
	/////////////////////////////////////////////////////////////////
	//
	//	 paint
	//
	@Override
	public void paint(Pen inPen)
	{
		int				 i, theHolePitch, theCurrentViewHeight;
		int 			theTodoHeight;
		Point			theOrigin;
		Bitmap			theHoleBitmap;
		View			theLastView;
		Todo			theApp;
		
		if (!isVisible())
			return;

		theApp = Todo.mMe;

		getBounds(mViewRect);
		theCurrentViewHeight = getHeight();
		
		theLastView = getBottomChild();
		// The content height runs to one pixel past the bottom child's lower edge. When content is
		// taller than the view, the frame extends 4 pixels beyond it.
		if (theLastView != null)
			theTodoHeight = theLastView.getTop() + theLastView.getHeight() + 1;
		else
			theTodoHeight = 0;
		
		if (theTodoHeight < theCurrentViewHeight)
			mViewRect.bottom = mViewRect.top + theCurrentViewHeight;
		else
			mViewRect.bottom = mViewRect.top + theTodoHeight + 4;

		// Children are painted first, so the frame and bitmaps are drawn over them.
		paintChildren(inPen);
		
		inPen.setColor(mStyle.getFrameColor(true, false));
		inPen.setSize(2, 2);
		
		inPen.drawRect(mViewRect.left, mViewRect.top, mViewRect.right - 1, mViewRect.bottom - 1);

		// Paint the corner bitmap at the top right.
		inPen.drawBitmap(mViewRect.right - 11, 0, theApp.kBitmap_CornerTopRight);

		// Paint the corner bitmap at the bottom right.
		inPen.drawBitmap(mViewRect.right - 11, mViewRect.bottom - 11, theApp.kBitmap_CornerBottomRight);
		
		theOrigin = getOrigin();
		theHoleBitmap = theApp.kBitmap_PaperHole;
		
		theHolePitch = theHoleBitmap.getHeight() + 4;
		
		// Paint the holes in the left margin of the paper
		i = (-theOrigin.v);
		// The first hole is snapped to a multiple of the pitch. With a 10-pixel bitmap the pitch
		// is 14, and a scroll offset of 30 starts at 28. The loop bound is extended by that start
		// plus one pitch so that holes cover the whole visible area.
		i = (i) - (i % theHolePitch);
		theCurrentViewHeight += (i + theHolePitch);
		
		for (; i < theCurrentViewHeight; i += theHolePitch)
			if (i > 0 && (i < (mViewRect.bottom - 10)))
				inPen.drawBitmap(0, i, theHoleBitmap);
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	 Instance Variables
	//
	private Rect	mViewRect;
	
	/////////////////////////////////////////////////////////////////
	//
	//	 Constructor
	//
	public TodoPaperView()
	{
		super();
		
		// One rectangle is reused on every paint call.
		mViewRect = new Rect();
	}
}
