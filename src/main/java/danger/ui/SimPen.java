/*
 * Draws pen primitives for the simulator onto an AWT Graphics2D. Lines, circles, ovals, arcs and
 * rounded rectangles are rasterized in integer arithmetic, and each pixel position is handed to
 * the current Brush. The brush adds the origin offset (mLeft, mTop), optionally checks each pixel
 * against a DirtyBuffer, and fills 1x1 or pen-sized rectangles. Triangles and polygons go straight
 * to AWT. Bitmaps are either drawn from an AWT image cached on the Bitmap or plotted pixel by
 * pixel. The clip is kept in device coordinates in l, t, r, b and mirrored into mGraphics, and
 * setSize and setDashed switch between three lazily built brushes.
 */
package danger.ui;

import danger.util.Fixed;
import danger.util.MathUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * AWT based implementation of Pen for the simulator
 */

public class SimPen extends Pen
{
	static final boolean USE_CACHE 		= true;
	static final boolean CACHE_ALL		= true;
	
	/**
	 * Bits 0-3 mark quadrants drawn whole (tested as kDrawQ1 << quad). makeQuadrantMask shifts
	 * kTestSQ1 and kTestEQ1 by a quadrant index 0..3, so start-chord flags occupy bits 4-7 and
	 * end-chord flags bits 8-11. Bits 12 and 13 flag the 90 and 270 degree axis points.
	 */
	private static final int kDrawQ1 = (1<<0);
	private static final int kDrawQ2 = (1<<1);
	private static final int kDrawQ3 = (1<<2);
	private static final int kDrawQ4 = (1<<3);
	private static final int kTestSQ1 = (1<<4);
	private static final int kTestSQ2 = (1<<5);
	private static final int kTestSQ3 = (1<<4)|(1<<5);
	private static final int kTestSQ4 = (1<<6);
	private static final int kTestEQ1 = (1<<8);
	private static final int kTestEQ2 = (1<<9);
	private static final int kTestEQ3 = (1<<8)|(1<<9);
	private static final int kTestEQ4 = (1<<10);
	private static final int kHasPiOver2 = (1<<12);
	private static final int kHas3PiOver2 = (1<<13);
	
	/**
	 * Shared by every pen. When set, fixPackedColor and packColorToARGB snap each colour channel
	 * to 0 or 255.
	 */
	static boolean sLowBitMode = false;

	static final int ALPHA_ARGB = 0;
	/**
	 * Origin offset added to every coordinate before it reaches mGraphics. offset() moves it,
	 * while the clip fields below stay in device coordinates.
	 */
	int 	mLeft, mTop;
	int 	mPenWidth, mPenHeight;
	int 	mColor;
	int		mTextOutlineColor;
	DeviceFont mFont;
	/**
	 * Clip rectangle in device coordinates, with right and bottom exclusive; getClip and
	 * getVisibleRect subtract mLeft/mTop to report it locally. The constructor sets it to the full
	 * screen, and setClipGlobal only narrows it, so l <= r and t <= b hold.
	 */
	int l, t, r, b;
	int tx, ty;

	Graphics2D	mGraphics;
	/**
	 * Brush that every rasterizer plots through; setBrush swaps it among the three cached brushes
	 * below.
	 */
	Brush		mBrush;
	private Brush mThinBrush, mThickBrush, mDashedBrush;
	private boolean mDashed;

	/**
	 * Each drawing operation ends by calling this hook; its body here is empty.
	 */
	void flushCache()
	{
	}


	public void drawPoint(int x, int y)
	{
		// A null dirty buffer makes the brush plot without per-pixel dirty tests.
		drawPoint(x, y, null);
	}

	private final void drawPoint(int x, int y, DirtyBuffer dbuf)
	{
		mBrush.drawPoint(x, y, dbuf);
		flushCache();
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		// The dirty buffer obtained for the line's extent is shared by every point the rasterizer
		// plots.
		drawLine(x1, y1, x2, y2, DirtyBuffer.maybeNewDirtyBuffer(this, x1, y1, x2, y2));
	}

	// Bresenham line drawing
	private final void drawLine(int x1, int y1, int x2, int y2, DirtyBuffer dbuf)
	{
		// The major axis (the larger of dx and dy) is stepped every point; the error term decides
		// between a straight step along it and a diagonal step that also moves the minor axis.
		final Brush brush = mBrush;
		int dx = Math.abs(x2-x1);
		int dy = Math.abs(y2-y1);
		int pointCnt, error, delta1, delta2;
		int xStep, xStepError, yStep, yStepError;

		// X-major: error < 0 moves only x (yStep is 0), otherwise both axes move. The else branch
		// is the y-major mirror.
		if (dx >= dy)
		{
			pointCnt = dx+1;
			error = 2*dy - dx;
			delta1 = 2*dy;
			delta2 = 2*(dy - dx);
			xStep = 1;
			xStepError = 1;
			yStep = 0;
			yStepError = 1;
		}
		else
		{
			pointCnt = dy+1;
			error = 2*dx - dy;
			delta1 = 2*dx;
			delta2 = 2*(dx - dy);
			xStep = 0;
			xStepError = 1;
			yStep = 1;
			yStepError = 1;
		}
		
		// Negating both step pairs reverses travel direction; a zero step stays zero, so only the
		// moving components flip.
		if (x1 > x2)
		{
			xStep = -xStep;
			xStepError = -xStepError;
		}

		if (y1 > y2)
		{
			yStep = -yStep;
			yStepError = -yStepError;
		}

		int x = x1;
		int y = y1;
		// Example (0,0)-(4,2): dx=4, dy=2, error=0, delta1=4, delta2=-4. Plots
		// (0,0),(1,1),(2,1),(3,2),(4,2) as error runs 0,-4,0,-4,0. The count dx+1 includes both
		// endpoints.
		for (int i = 0; i < pointCnt; i++)
		{
			brush.drawPoint(x, y, dbuf);
			if (error < 0)
			{
				error += delta1;
				x += xStep;
				y += yStep;
			}
			else
			{
				error += delta2;
				x += xStepError;
				y += yStepError;
			}
		}
		flushCache();
	}

	public void drawRect(int rx, int ry, int rw, int rh)
	{
		// rw and rh are handed to the brush as the exclusive right/bottom corner, not as width and
		// height.
		mBrush.drawRect(rx, ry, rw, rh, DirtyBuffer.maybeNewDirtyBuffer(this, rx, ry, rw, rh));
		flushCache();
	}

	public void fillRect(int rx, int ry, int rw, int rh)
	{
		// Null dirty buffer: the brush fills directly without per-pixel checks.
		fillRect(rx, ry, rw, rh, null);
	}

	private final void fillRect(int rx, int ry, int rw, int rh, DirtyBuffer dbuf)
	{
		mBrush.fillRect(rx, ry, rw, rh, dbuf);
		flushCache();
	}

	// Bresenham midpoint circle, plotted in all eight octants
	void drawCircle(int left, int top, int right, int bottom)
	{
		int d,x,y;
		final DirtyBuffer dbuf = DirtyBuffer.maybeNewDirtyBuffer(this, left, top, right, bottom);
		int correction = 0;
		final Brush l_brush = mBrush;

		// The radius comes from the width alone, so the result is a circle only when height equals
		// width, as drawOval ensures before calling here.
		int dsup = right - left;
		// even width: pull the right and bottom halves in by one pixel
		if (dsup%2 == 0)
			correction++;
		// Either way the outline spans right-left pixels. left=0,right=10 gives
		// xc=5,w=5,correction=1, so x runs 0..9; left=0,right=9 gives xc=4,w=4,correction=0, so x
		// runs 0..8.
		int w = dsup/2;
		int xc = (left+right)/2;
		int yc = (top+bottom)/2;
		y = w;
		x = 0;
		// d is the midpoint decision value; dinc (2x+3) and dsup (2(x-y)+5) are its increments for
		// a straight or diagonal step, each grown by 2 or 4 so no multiplication is needed inside
		// the loop.
		d = 1 - w;
		int dinc = 3;
		dsup = 5 - 2* w;
		l_brush.drawPoint(xc + x - correction, yc + y - correction, dbuf);
		l_brush.drawPoint(xc + y - correction, yc + x - correction, dbuf);
		l_brush.drawPoint(xc + y - correction, yc - x, dbuf);
		l_brush.drawPoint(xc + x - correction, yc - y, dbuf);
		l_brush.drawPoint(xc - x, yc - y, dbuf);
		l_brush.drawPoint(xc - y, yc - x, dbuf);
		l_brush.drawPoint(xc - y, yc + x - correction, dbuf);
		l_brush.drawPoint(xc - x, yc + y - correction, dbuf);
		// Walks one octant from the top until x reaches y; the eight calls mirror each step into
		// all octants, applying the even-width correction only on the right and bottom halves.
		while(y > x)
		{
			if(d < 0)
			{
				d += dinc;
				dinc += 2;
				dsup += 2;
				x++;
			}
			else
			{
				d += dsup;
				dinc += 2;
				dsup += 4;
				x++;
				y--;
			}
			l_brush.drawPoint(xc + x - correction, yc + y - correction, dbuf);
			l_brush.drawPoint(xc + y - correction, yc + x - correction, dbuf);
			l_brush.drawPoint(xc + y - correction, yc - x, dbuf);
			l_brush.drawPoint(xc + x - correction, yc - y, dbuf);
			l_brush.drawPoint(xc - x, yc - y, dbuf);
			l_brush.drawPoint(xc - y, yc - x, dbuf);
			l_brush.drawPoint(xc - y, yc + x - correction, dbuf);
			l_brush.drawPoint(xc - x, yc + y - correction, dbuf);
		}
		flushCache();
}

	// incremental ellipse rasterization
	public void drawOval(int left, int top, int right, int bottom)
	{
		// Equal width and height are routed to the circle rasterizer, which uses its own
		// even-width correction.
		if (right - left == bottom - top)
		{
			drawCircle(left, top, right, bottom);
			return;
		}

		final DirtyBuffer dbuf = DirtyBuffer.maybeNewDirtyBuffer(this, left, top, right, bottom);
		final Brush brush = mBrush;
		// dx and dy are the half-axes and (cx,cy) the centre, all rounded down by the shift.
		// Products such as aa * y are int, so very large ovals can exceed the int range.
		int dx = (right-left)>>1;
		int dy = (bottom-top)>>1;
		int cx = (right+left)>>1;
		int cy = (bottom+top)>>1;
		
		int x = 0;
		int y = dy;
		
		int aa = dx * dx;
		int bb = dy * dy;
		int fa = -((aa >> 2) + (dx & 2) + bb );
		int fb = -((bb >> 2) + (dy & 2) + aa );
		int fc = -((bb >> 2) + (dy & 2) );

		int d = -aa * y;				// keeps track of -a^2 * y
		int ddF_y = 2 * bb * x;			// 2b^2x
		int ddF_x = -2 * aa * y;		// -2a^2y

		int b2 = 2 * bb;
		int a2 = 2 * aa;
		
		// Starts at the top point (0, dy) and moves toward (dx, 0). Each step is mirrored into the
		// four quadrants.
		while (y >= 0 && x <= dx)
		{
			brush.drawPoint(cx + x, cy + y, dbuf);

			// The guards keep axis points from being plotted twice: with x==0 only the top and
			// bottom points, with y==0 only the left and right points, and with both zero a single
			// centre point.
			if ((x!=0) || (y!=0))				
				brush.drawPoint(cx - x, cy - y, dbuf);
			if ((x!=0) && (y!=0))
			{
				brush.drawPoint(cx + x, cy - y, dbuf);
				brush.drawPoint(cx - x, cy + y, dbuf);
			}
			
			// fa, fb and fc are the thresholds for the three moves: y only, diagonal, or x only.
			if (d + bb * x > fa && d + aa * y > fc)
			{
				if (d - aa * y > fb)
				{
  	              	y--; 
   					// The compound assignment first sets ddF_x to -2a^2*y for the already
   					// decremented y, then adds it to d; likewise ddF_y becomes 2b^2*x for the
   					// incremented x.
   					d += ddF_x += a2;
   				}
     			else 
      	        {
      				x++; 
      				d += ddF_y += b2;
      				y--; 
      				d += ddF_x += a2;
      			}
			} 
			else
			{
				x++; 
				d += ddF_y += b2;
			}
		}
		flushCache();
	}

	public void drawArc(int left, int top, int right, int bottom, int startAngle, int arcAngle)
	{
		// Outline arc; fillArc shares the same path with fill set.
		drawArc(left, top, right, bottom, startAngle, arcAngle, false);
	}

	public void fillArc(int left, int top, int right, int bottom, int startAngle, int arcAngle)
	{
		drawArc(left, top, right, bottom, startAngle, arcAngle, true);
	}

	/**
	 * Example start 45, arc 180: q1=0 and endAngle=225 gives q2=2. Quadrant 0 gets the start-chord
	 * bit and quadrant 2 the end-chord bit. Because 45<=90<=225, kHasPiOver2 is set; 270 is not
	 * covered, so kHas3PiOver2 is not. The loop then marks quadrant 1 to be drawn whole.
	 */
	private static final int makeQuadrantMask(int startAngle, int arcAngle)
	{
		int quadrantMask = 0;
		final int q1 = startAngle / 90;		// quadrant 0..3
		
		quadrantMask |= kTestSQ1 << q1;

		int endAngle = startAngle + arcAngle;		// end angle, wrapped to at most 360
		// Start plus arc can exceed 360 (start is below 360 and arc at most 360); exactly 360 is
		// kept and mapped to quadrant 3 rather than a fifth quadrant.
		while (endAngle > 360)
			endAngle -= 360;
		int q2;			// endAngle quadrant
		if (endAngle == 360)
			q2 = 3;
		else
			q2 = endAngle / 90;
		quadrantMask |= kTestEQ1 << q2;

		// check if there's a positive or negative y axis midpoint in this arc
		if (startAngle <= 90)
		{
			if (endAngle >= 90)
				quadrantMask |= kHasPiOver2;
		} else if (endAngle <= startAngle && endAngle >= 90)
			 quadrantMask |= kHasPiOver2;

		if (startAngle <= 270)
		{
			if (endAngle >= 270 || endAngle < startAngle)
				quadrantMask |= kHas3PiOver2;
		} else if (endAngle <= startAngle && endAngle >= 270)
				quadrantMask |= kHas3PiOver2;

		// quadrants lying completely between the start and end quadrants are drawn whole
		for (int q = q1; q <= q1+3; q++)
		{
			int qi = q;
			qi &= 3;
			// When start and end share a quadrant, an arc under 90 stops at once with no whole
			// quadrants. A longer one, e.g. start 50 arc 340 (end 30), runs once around: quadrants
			// 1-3 are drawn whole, and quadrant 0 is tested against both chords.
			if (qi == q2 && (q != q1 || arcAngle < 90))
				break;
			if (qi != q1)
				quadrantMask |= 1 << qi;
		}
		return quadrantMask;
	}

	/**
	 * A vertical run has no finite slope, so the sign of riseY picks the MAX_VALUE or MIN_VALUE
	 * sentinel that halfSpaceTest checks before any comparison. A zero rise with zero run falls to
	 * MIN_VALUE.
	 */
	private static final int fixedSlope(int runX, int riseY)
	{
		int slope;
		if (runX == 0) 
		{
			if (riseY > 0)
				slope = Integer.MAX_VALUE;
			else 
				slope = Integer.MIN_VALUE;				
		} 
		else
		{
			// calculate the slope
			slope = Fixed.fromReal(0, riseY, runX);
		}

		return slope;
	}

	// returns true if point X,Y is in the halfspace defined by the chord's slope
	private static final boolean halfSpaceTest(int slope, int x, int y, boolean upperSpace)
	{
		// Sentinel slopes mean the chord lies on the y axis, so only the sign of x decides the
		// side.
		if (slope == Integer.MAX_VALUE)
		{
			if (upperSpace)	
				return (x < 0) ? true : false;
			else
				return (x > 0) ? true : false;
		}
		
		if (slope == Integer.MIN_VALUE)
		{
			if (upperSpace)	
				return (x > 0) ? true : false;
			else
				return (x < 0) ? true : false;
		}

		{
			// The point's own slope y/x is compared with the chord slope; callers never pass x==0
			// here, because arcPoint handles axis points separately.
			int chordY = fixedSlope(x, y);

			if (upperSpace)
				return (chordY >= slope) ? true : false;
			else
				return (chordY <= slope) ? true : false;
		}

	}

	// y points from top to bottom, not bottom to top
	private static final void arcPoint(SimPen mSimPen, int quad, int quadrantMasks, int cx, int cy, int x, int y, int slope1, int slope2, boolean fill, DirtyBuffer dbuf)	
	{
			// x and y are offsets from the centre with y pointing up, hence the cy - y in every
			// plot. With fill set, a line from the centre to the point is drawn instead of the
			// point.
			boolean	plotPoint = false;

			boolean	testSlope1 = true;		// passes unless the start chord is tested
			boolean	testSlope2 = true;		// passes unless the end chord is tested
			boolean	checkStart = false;
			boolean	checkEnd = false;

			// A quadrant lying wholly inside the arc skips every chord test.
			if ((quadrantMasks & kDrawQ1 << quad) != 0)
			{
				if (fill)
					mSimPen.drawLine(cx, cy, cx + x, cy-y, dbuf);
				else
					mSimPen.drawPoint(cx + x, cy - y, dbuf);				
				return;
			}
			else if (x == 0)
			{
				// Axis points cannot go through the slope test, so the mask's 90/270 degree flags
				// decide them: a positive y is the top point and a negative y the bottom point.
				int qbits = (y > 0) ? kHasPiOver2 : kHas3PiOver2;
				if (y < 0)
				{
					if ((quadrantMasks & qbits) != 0)
						plotPoint = true;
					else
						plotPoint = false;
				}
				else if (y > 0)
				{
					if ((quadrantMasks & qbits) != 0)
						plotPoint = true;
					else
						plotPoint = false;
				}
				if (plotPoint)
				{
					if (fill)
						mSimPen.drawLine(cx, cy, cx + x, cy-y, dbuf);
					else
						mSimPen.drawPoint(cx + x, cy - y, dbuf);				
				}
				return;
			}
			else
			{
				// Only the quadrants holding the start or end angle are tested. In the quadrant
				// holding both, a point must lie on the correct side of both chords.
				if ((quadrantMasks & kTestSQ1 << quad) != 0)
				{
					// calculate if point is inside the 1st slope
					checkStart = true;
					testSlope1 = halfSpaceTest(slope1, x, y, true);
					
				}
				
				if ((quadrantMasks & kTestEQ1 << quad) != 0)
				{
					// calculate if point is inside the second slope
					checkEnd = true;
					testSlope2 = halfSpaceTest(slope2, x, y, false);
				}
			}

			// quadrant is not part of the arc
			if (!checkStart && !checkEnd)
				return;

			// A test that did not apply stays true, so a point in the start-only quadrant needs
			// only the start chord.
			if (testSlope1 & testSlope2)
			{
				plotPoint = true;
			}
			if (plotPoint)
				if (fill)
					mSimPen.drawLine(cx, cy, cx + x, cy-y, dbuf);
				else
					mSimPen.drawPoint(cx + x, cy - y, dbuf);				

	}//arcPoint
	
	/**
	 * right and bottom are exclusive, and the decrement below turns them inclusive for the
	 * rasterizer. Angles are in degrees; a negative arcAngle sweeps the other way.
	 */
	public void drawArc(int left, int top, int right, int bottom, int startAngle, int arcAngle, boolean fill)
	{
		final DirtyBuffer dbuf = DirtyBuffer.maybeNewDirtyBuffer(this, left, top, right, bottom);

		right--;		
		bottom--;		

		int x, y, dx, dy, xc, yc, slope1, slope2;
		dx = (right-left)>>1;
		dy = (bottom-top)>>1;
		xc = (right+left)>>1;
		yc = (bottom+top)>>1;
		
		x = 0;
		y = dy;
		
		int aa = dx * dx;
		int bb = dy * dy;
		int fa = -((aa >> 2) + (dx & 2) + bb);
		int fb = -((bb >> 2) + (dy & 2) + aa);
		int fc = -((bb >> 2) + (dy & 2));		// -b2/4 -(b&2)
															
		int d = -aa * y;				// keeps track of -a^2 * y
		int ddF_y = 2 * bb * x;			// 2b^2x
		int ddF_x = -2 * aa * y;		// -2a^2y

		int b2 = 2 * bb;
		int a2 = 2 * aa;
		
		int quadrantMask;

		// Returns before push(), so no pop() is needed here.
		if (arcAngle == 0)
			return;

		push();
		if (fill)
			setDashed(false);
		
		// A negative sweep is turned into a positive sweep that ends at the old start: start 30,
		// arc -60 becomes start -30, arc 60, which is normalized below to 330.
		if (arcAngle < 0)
		{
			startAngle +=arcAngle;
			arcAngle = -arcAngle;
		}

		// Start ends in [0,360) and the arc in (0,360]; endAngle may therefore reach up to 719
		// here before makeQuadrantMask wraps its own copy.
		while (startAngle < 0)
			startAngle+=360;
		while (startAngle >= 360)
			startAngle-=360;
		while (arcAngle > 360)
			arcAngle-=360;

		int endAngle = (startAngle + arcAngle);

		// A full turn skips the chord logic. pop() must run before returning to balance the push()
		// above.
		if (360 == arcAngle)
		{
			// A full turn is drawn as a whole oval, filled when fill is set.
			if (fill)
				fillOval(left, top, right, bottom);
			else
				drawOval(left, top, right, bottom);
			pop();
			return;
		}

		quadrantMask = makeQuadrantMask(startAngle, arcAngle);

		// slopes of the chords through the start and end angles

		if (startAngle == 90)
			slope1 = Integer.MAX_VALUE;
		else if (startAngle == 270)
			slope1 = Integer.MIN_VALUE;
		else
		{
			// Chord slope (sin·dy)/(cos·dx) through the ellipse point at this angle; exactly 90
			// and 270 use the vertical sentinels instead.
			int tempSlope = Fixed.multiply(Fixed.cos(startAngle), Fixed.fromInt(dx));
			slope1 = Fixed.divide(Fixed.multiply(Fixed.sin(startAngle), Fixed.fromInt(dy)), tempSlope);
		}
		
		if (endAngle == 90)
			slope2 = Integer.MAX_VALUE;
		else if (endAngle == 270)
			slope2 = Integer.MIN_VALUE;
		else
		{
			int tempSlope = Fixed.multiply(Fixed.cos(endAngle), Fixed.fromInt(dx));
			slope2 = Fixed.divide(Fixed.multiply(Fixed.sin(endAngle), Fixed.fromInt(dy)), tempSlope);
		}

		// decide if we have to draw a boundary case on the 0 or 360 degree mark
		boolean dr0N360 = (endAngle == 0 || endAngle == 360) ? true : false;

	// Same incremental ellipse walk as drawOval, but each mirrored point goes through arcPoint
	// with its quadrant index (0 upper right, 1 upper left, 2 lower left, 3 lower right).
	while (y >= 0 && x <= dx)
	{
		arcPoint(this, 0, quadrantMask, xc, yc, x, y, slope1, slope2, fill, dbuf);

		if ((x!=0) || (y!=0))
			arcPoint(this, 2, quadrantMask, xc, yc, -x, -y, slope1, slope2, fill, dbuf);

		if ((x!=0) && (y!=0))
		{
			arcPoint(this, 1, quadrantMask, xc, yc, -x, y, slope1, slope2, fill, dbuf);
			arcPoint(this, 3, quadrantMask, xc, yc, x, -y, slope1, slope2, fill, dbuf);					
		} else if (dr0N360) 
		{	
			// On an axis point only quadrants 0 and 2 are tried above. When the arc ends at 0 or
			// 360 degrees, the point is also tried as a quadrant-3 point, so that quadrant's
			// end-chord test is applied to it as well.
			arcPoint(this, 3, quadrantMask, xc, yc, x, -y, slope1, slope2, fill, dbuf);
		}
		
		if (d + bb * x > fa && d + aa * y > fc)
		{
			if (d - aa * y > fb) 
			{
				y--; 
				d += ddF_x += a2;
			}
			else 
			{
				y--; 
				d += ddF_x += a2;

				// For fills, a diagonal step also plots the point with the new y and the old x
				// before x advances, adding one more radial line between the two steps.
				if (fill)
				{

					arcPoint(this, 0, quadrantMask, xc, yc, x, y, slope1, slope2, fill, dbuf);

					if ((x!=0) || (y!=0))
						arcPoint(this, 2, quadrantMask, xc, yc, -x, -y, slope1, slope2, fill, dbuf);

					if ((x!=0) && (y!=0))
					{
						arcPoint(this, 1, quadrantMask, xc, yc, -x, y, slope1, slope2, fill, dbuf);
						arcPoint(this, 3, quadrantMask, xc, yc, x, -y, slope1, slope2, fill, dbuf);					
					}
														

				}
				x++;
				d += ddF_y += b2;
			}
		}
		else
		{
			x++;
			d += ddF_y += b2;
		}
	}

	pop();
}

    // method to fill a circle by drawing the horizontal spans between its control points
    // NOTE: *ONLY* supports single pixel wide pens !!!
	private static final void fillCirclePoints(Brush brush, int  xc, int yc, int x, int y, int correction, DirtyBuffer dbuf)
	{
		// Draws four spans, one per mirrored octant pair; correction widens each span and lowers
		// the lower spans by one pixel. drawThinLineH is one pixel high, which is why pen size is
		// ignored.
		brush.drawThinLineH(xc - y, yc + x + correction, xc + y + correction, dbuf);
		brush.drawThinLineH(xc - x, yc + y + correction, xc + x + correction, dbuf);
		brush.drawThinLineH(xc - x, yc - y, xc + x + correction, dbuf);
		brush.drawThinLineH(xc - y, yc - x, xc + y + correction, dbuf);
	}

	/**
	 * No flushCache call here; fillOval, its only caller, returns right after it.
	 */
	private final void fillCircle(int left, int top, int right, int bottom, DirtyBuffer dbuf)
	{
		final Brush brush = mBrush;
		int correction = 0;

		// right and bottom are exclusive
		right--;		
		bottom--;		

		int x,y,xc,yc,radius,p,px,py;
		xc = (left+right)/2;
		yc = (top+bottom)/2;
		radius = (right-left)/2;
		// After the decrement, an odd difference means the original width was even.
		// left=0,right=10 gives right=9, xc=4, radius=4, correction=1, so the spans run x 0..9.
		// left=0,right=9 gives spans 0..8: right-left pixels either way.
		correction = (right-left)&1;
		
		// scan-convert a circle of radius using
		// Bresenham's algorithm
		
		x = 0;
		y = radius;
		p = 1 - radius;
		px = 3;
		py = 5 - 2*radius;
		
		// plot pixels at (x,y),(y,x),(y,-x),(x,-y)
		// (-x,-y),(-y,-x),(-y, x),(-x, y)
	
		fillCirclePoints(brush, xc, yc, x, y, correction, dbuf);

		while (y > x)
		{
			if (p < 0)
			{
				p += px;
				px += 2;
				py += 2;
				x++;
			}
			else
			{
				p += py;
				px += 2;
				py += 4;
				x++;
				y--;
			}
			fillCirclePoints(brush, xc, yc, x, y, correction, dbuf);
		}
	}
	
	/**
	 * Unlike drawArc, right and bottom are not decremented here, so the ellipse half-axes come
	 * from the raw differences.
	 */
	public void fillOval(int left, int top, int right, int bottom)
	{
		final DirtyBuffer dbuf = DirtyBuffer.maybeNewDirtyBuffer(this, left, top, right, bottom);

		if (right - left == bottom - top)
		{
			fillCircle(left, top, right, bottom, dbuf);
			return;
		}

		final Brush brush = mBrush;
		int dx = (right-left)>>1;
		int dy = (bottom-top)>>1;
		int cx = (right+left)>>1;
		int cy = (bottom+top)>>1;
		
		int x = 0;
		int y = dy;
		
		int aa = dx * dx;
		int bb = dy * dy;
		int fa = -((aa >> 2) + (dx & 2) + bb );
		int fb = -((bb >> 2) + (dy & 2) + aa );
		int fc = -((bb >> 2) + (dy & 2) );

		int d = -aa * y;				// keeps track of -a^2 * y
		int ddF_y = 2 * bb * x;			// 2b^2x
		int ddF_x = -2 * aa * y;		// -2a^2y

		int b2 = 2 * bb;
		int a2 = 2 * aa;
		// Fills always use solid spans; setDashed(false) is bracketed by push()/pop().
		push();
		setDashed(false);
		while (y >= 0 && x <= dx)
		{
			// The upper span is drawn every step; the mirrored lower span only when both x and y
			// are non-zero.
			brush.drawThinLineH(cx - x, cy - y, cx + x, dbuf);
			if ((x!=0) && (y!=0))
				brush.drawThinLineH(cx - x, cy + y, cx + x, dbuf);
			if (d + bb * x > fa && d + aa * y > fc)
			{
				if (d - aa * y > fb)
				{
  	              	y--; 
   					d += ddF_x += a2;
   				}
     			else 
      	        {
      				x++; 
      				d += ddF_y += b2;
      				y--; 
      				d += ddF_x += a2;
      			}
			} 
			else
			{
				x++; 
				d += ddF_y += b2;
			}
		}
		pop();
		flushCache();
	}

	/**
	 * right and bottom are exclusive.
	 */
	public void drawRoundRect(int left, int top, int right, int bottom, int arcWidth, int arcHeight)
	{
		// The OR of the two differences is negative when either one is, so a single sign test
		// rejects an inverted width or height.
		if ((right - left | bottom - top) < 0)
	        // Nothing to do, so ignore
	        return;

		final DirtyBuffer dbuf = DirtyBuffer.maybeNewDirtyBuffer(this, left, top, right, bottom);
	
		// Corner radii are clamped to half the inclusive size. Example: 0,0,20,10 with arcs 4,4
		// gives right=19, bottom=9, arcWidth min(4,9)=4, arcHeight min(4,4)=4.
		right--;
		bottom--;
	    if (arcWidth > (right-left) >> 1)
	    	arcWidth = (right - left) >> 1;
	    if (arcHeight > (bottom-top) >> 1)
	    	arcHeight = (bottom - top) >> 1;

		final Brush brush = mBrush;
		int dx = arcWidth;
		int dy = arcHeight;
		
		int x = 0;
		int y = dy;
		
		int aa = dx * dx;
		int bb = dy * dy;
		int fa = -((aa >> 2) + (dx & 2) + bb );
		int fb = -((bb >> 2) + (dy & 2) + aa );
		int fc = -((bb >> 2) + (dy & 2) );

		int d = -aa * y;				// keeps track of -a^2 * y
		int ddF_y = 2 * bb * x;			// 2b^2x
		int ddF_x = -2 * aa * y;		// -2a^2y

		int b2 = 2 * bb;
		int a2 = 2 * aa;
		// Corner ellipse centres sit inset by the radii: (cx,cy) top-left, (w,cy) top-right,
		// (cx,h) bottom-left, (w,h) bottom-right. In the example cx=4, w=15, cy=4, h=5.
		int cx = left + arcWidth;
		int w = right - arcWidth;
		int cy = top + arcHeight;
		int h = bottom - arcHeight;

		while (y >= 0 && x <= dx)
		{
			// Each step plots one point in each corner, pushed outward from its own centre.
			brush.drawPoint(cx - x, cy - y, dbuf);
			brush.drawPoint(w + x, cy - y, dbuf);
			brush.drawPoint(cx - x, h + y, dbuf);
			brush.drawPoint(w + x, h + y, dbuf);
			
			if (d + bb * x > fa && d + aa * y > fc)
			{
				if (d - aa * y > fb)
				{
  	              	y--; 
   					d += ddF_x += a2;
   				}
     			else 
      	        {
      				x++; 
      				d += ddF_y += b2;
      				y--; 
      				d += ddF_x += a2;
      			}
			} 
			else
			{
				x++; 
				d += ddF_y += b2;
			}
		}

		// Straight edges join the corner arcs between the inset centres; both ends are plotted, so
		// they meet the arcs' end points.
		drawLine(left, cy, left, h, dbuf);
		drawLine(cx, top, w, top, dbuf);
		drawLine(right, cy, right, h, dbuf);
		drawLine(cx, bottom, w, bottom, dbuf);
		flushCache();
	}

	/**
	 * Same corner set-up as drawRoundRect. Each step draws one top and one bottom span stretching
	 * between the left and right corner arcs.
	 */
	public void fillRoundRect(int left, int top, int right, int bottom, int arcWidth, int arcHeight)
	{
		if ((right - left | bottom - top) < 0)
	        // Nothing to do, so ignore
	        return;

		final DirtyBuffer dbuf = DirtyBuffer.maybeNewDirtyBuffer(this, left, top, right, bottom);
	
		right--;
		bottom--;
	    if (arcWidth > (right-left) >> 1)
	    	arcWidth = (right - left) >> 1;
	    if (arcHeight > (bottom-top) >> 1)
	    	arcHeight = (bottom - top) >> 1;

		final Brush brush = mBrush;
		int dx = arcWidth;
		int dy = arcHeight;
		
		int x = 0;
		int y = dy;
		
		int aa = dx * dx;
		int bb = dy * dy;
		int fa = -((aa >> 2) + (dx & 2) + bb );
		int fb = -((bb >> 2) + (dy & 2) + aa );
		int fc = -((bb >> 2) + (dy & 2) );

		int d = -aa * y;				// keeps track of -a^2 * y
		int ddF_y = 2 * bb * x;			// 2b^2x
		int ddF_x = -2 * aa * y;		// -2a^2y

		int b2 = 2 * bb;
		int a2 = 2 * aa;
		int cx = left + arcWidth;
		int w = right - arcWidth;
		int cy = top + arcHeight;
		int h = bottom - arcHeight;
		// Forces solid spans for the fill; pop() afterwards balances the push().
		push();
		setDashed(false);

		while (y >= 0 && x <= dx)
		{
			brush.drawThinLineH(cx - x, cy - y, w + x, dbuf);
			brush.drawThinLineH(cx - x, h + y, w + x, dbuf);
			
			if (d + bb * x > fa && d + aa * y > fc)
			{
				if (d - aa * y > fb)
				{
  	              	y--; 
   					d += ddF_x += a2;
   				}
     			else 
      	        {
      				x++; 
      				d += ddF_y += b2;
      				y--; 
      				d += ddF_x += a2;
      			}
			} 
			else
			{
				x++; 
				d += ddF_y += b2;
			}
		}
		// The middle band covers rows cy up to but not including h; right + 1 restores the
		// exclusive right edge that brush fillRect expects.
		fillRect(left, cy, right + 1, h, dbuf);
		pop();
		flushCache();
	}


	/**
	 * Goes straight to AWT after adding the origin offset. It bypasses the brush and dirty buffer,
	 * so the pen's brush settings play no part.
	 */
	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		mGraphics.drawPolygon(new int[] { x1 + mLeft, x2 + mLeft, x3 + mLeft }, new int[] { y1 + mTop, y2 + mTop, y3 + mTop }, 3);
		flushCache();
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		int[] x = { x1 + mLeft, x2 + mLeft, x3 + mLeft };
		int[] y = { y1 + mTop,  y2 + mTop,  y3 + mTop };
		
		// drawPolygon traces the edges after the fill, covering boundary pixels that fillPolygon
		// alone may leave unset.
		mGraphics.fillPolygon(x, y, 3);
		// The outline pass is drawn at pen size 1; the previous pen size is restored
		// afterwards.
		final int oldWidth 	 = mPenWidth;
		// setSize is restored with the saved values; both are positive, so neither is ignored.
		final int oldHeight	 = mPenHeight;
		setSize(1, 1);
		mGraphics.drawPolygon(x, y, 3);
		setSize(oldWidth, oldHeight);
		flushCache();
	}
			
	public void drawPoly(int[] x, int[] y)
	{
		// The vertex count comes from x, so y must be at least as long. The copies carry the
		// origin offset and keep the caller's arrays unchanged.
		int vCnt = x.length;
		int[] xPts = new int[vCnt];
		int[] yPts = new int[vCnt];
		for (int i = 0; i < vCnt; i++)
		{
			xPts[i] = x[i] + mLeft;
			yPts[i] = y[i] + mTop;
		}
		
		mGraphics.drawPolygon(xPts, yPts, vCnt);
		flushCache();
	}

	public void fillPoly(int[] x, int[] y)
	{
		int vCnt = x.length;
		int[] xPts = new int[vCnt];
		int[] yPts = new int[vCnt];
		for (int i = 0; i < vCnt; i++)
		{
			xPts[i] = x[i] + mLeft;
			yPts[i] = y[i] + mTop;
		}
		
		mGraphics.fillPolygon(xPts, yPts, vCnt);
		final int oldWidth 	 = mPenWidth;
		final int oldHeight	 = mPenHeight;
		setSize(1, 1);
		mGraphics.drawPolygon(xPts, yPts, vCnt);		
		setSize(oldWidth, oldHeight);
		flushCache();
	}

	public void fillTexturedPoly(Bitmap texture, int[] x, int[] y, int[] u, int[] v)
	{
		// Uses every vertex in the arrays.
		fillTexturedPoly(texture, x, y, u, v, 0, x.length);
	}

	/**
	 * State of one polygon edge during the scan: texture coordinates interpolated per scan line,
	 * and the destination x stepped with an integer part plus an error term.
	 */
	private class EdgeScan
    {
        /**
         * +1 or -1: the step through the vertex list taken to reach the next vertex.
         */
        int Direction;
        int RemainingScans;
        int CurrentEnd;
        int SourceX;
        int SourceY;
        int SourceStepX;
        int SourceStepY;
        int DestX;
        int DestXIntStep;
        int DestXDirection;
        /**
         * Error accumulator: AdjUp is added each scan, and once it turns positive, x takes one
         * extra step in DestXDirection and AdjDown is subtracted.
         */
        int DestXErrTerm;
        int DestXAdjUp;
        int DestXAdjDown;
    }

    // textured polygon scan conversion
	public void fillTexturedPoly(Bitmap texture, int[] x, int[] y, int[] u, int[] v, int vertexOffset, int numVertexes)
	{
	    // The polygon is split at its top and bottom vertices. The two edge walkers descend from
	    // the top vertex in opposite index directions and are advanced in lockstep, one scan line
	    // at a time.
	    EdgeScan LeftEdgeData = new EdgeScan();
	    EdgeScan RightEdgeData = new EdgeScan();
		int TopCoord, BottomCoord;

	    final Rect clip = getClip();
	    
	    if (x.length - y.length + u.length - v.length != 0)
	        throw new RuntimeException("fillTexturedPoly(): all arrays must be the same length");

	    if (vertexOffset + numVertexes > x.length)
	        throw new RuntimeException("fillTexturedPoly(): vertexOffset + numVertexes > array length");

	    if (numVertexes < 3)
	        throw new RuntimeException("fillTexturedPoly(): all arrays must be > 2");

	    // These start values assume y coordinates within the 16-bit range. Ties keep the first
	    // vertex found.
	    TopCoord = 32767;
	    BottomCoord = -32768;
	    int MinYVertex = 0;
	    int MaxYVertex = 0;

		for (int i = vertexOffset, end = vertexOffset + numVertexes; i < end; i++)
		{
			if (y[i] < TopCoord)
			{
				TopCoord = y[i];
	          	MinYVertex = i;
			}

			if (y[i] > BottomCoord)
			{
			    BottomCoord = y[i];
			    MaxYVertex = i;
		    }
		}

        // Also returns when every vertex shares one y.
        if (TopCoord >= BottomCoord)
        	return; // polygon has zero height
        
        int NextScan = TopCoord;

        // We want scans from left to right across the right edge (within the polygon) and we
        // want scans from right to left across the left edge (within the polygon)
        LeftEdgeData.Direction = -1;

        // If the vertex order makes the decreasing-index side lie to the right, scanOutLine sees a
        // non-positive span and draws nothing.
        setUpEdge(LeftEdgeData, MinYVertex, MaxYVertex, x, y, u, v, vertexOffset, vertexOffset+numVertexes);

        RightEdgeData.Direction = 1;

        setUpEdge(RightEdgeData, MinYVertex, MaxYVertex, x, y, u, v, vertexOffset, vertexOffset+numVertexes);


        // Scans above clip.top are still stepped so that edge state stays in sync, but they are
        // not drawn. The loop ends at the clip bottom or when an edge walker reaches the bottom
        // vertex.
        while (NextScan < clip.bottom)
        {
            if (NextScan >= clip.top)
            	scanOutLine(LeftEdgeData, RightEdgeData, texture, NextScan, clip);
            if (!stepEdge(LeftEdgeData, MaxYVertex, x, y, u, v, vertexOffset, vertexOffset+numVertexes))
                return;

        	if (!stepEdge(RightEdgeData, MaxYVertex, x, y, u, v, vertexOffset, vertexOffset+numVertexes))
                return;

        	NextScan++;
        }
    }

    /**
     * Returns false once the edge has no further segment before MaxYVertex, which ends the fill.
     */
    private final boolean stepEdge(EdgeScan EdgeData, int MaxYVertex, int[] x, int[] y, int[] ts, int[] tt, int vertexOffset, int vertexMaxOffset)
    {

        if (--EdgeData.RemainingScans == 0)
            return setUpEdge(EdgeData, EdgeData.CurrentEnd, MaxYVertex, x, y, ts, tt, vertexOffset, vertexMaxOffset);

        EdgeData.SourceX += EdgeData.SourceStepX;
        EdgeData.SourceY += EdgeData.SourceStepY;
        EdgeData.DestX += EdgeData.DestXIntStep;
        // Example: an edge from x=0 to x=5 over 2 scans has IntStep=2, AdjUp=1, AdjDown=2, err=0.
        // One step gives x=2, err=1>0, so x=3, err=-1.
        EdgeData.DestXErrTerm += EdgeData.DestXAdjUp;

        if (EdgeData.DestXErrTerm > 0)
        {
        	EdgeData.DestX += EdgeData.DestXDirection;
        	EdgeData.DestXErrTerm -= EdgeData.DestXAdjDown;
        }

        return true;
    }

    /**
     * Walks from Vertex1 toward Vertex2, wrapping within [vertexOffset, vertexMaxOffset). It skips
     * horizontal segments, sets up the first segment with non-zero height, and returns false if
     * Vertex2 is reached without one. y is assumed not to decrease along the walk, as in a convex
     * polygon.
     */
    private final boolean setUpEdge(EdgeScan EdgeData, int Vertex1, int Vertex2, int[] x, int[] y, int[] ts, int[] tt, int vertexOffset, int vertexMaxOffset)
    {
        int NextVertex;

		for (int CurrentVertex = Vertex1; CurrentVertex != Vertex2;)
		{
	        NextVertex = CurrentVertex + EdgeData.Direction;
	        if (NextVertex >= vertexMaxOffset)
	        	NextVertex = vertexOffset;
	        else if (NextVertex < vertexOffset)
	        	NextVertex = vertexMaxOffset - 1;
	
	        // RemainingScans is the segment's height; every per-scan step below is divided by it.
	        if ((EdgeData.RemainingScans = y[NextVertex] - y[CurrentVertex]) != 0)
	        {
	            int FixedDivisor = Fixed.fromInt(EdgeData.RemainingScans);
	            EdgeData.CurrentEnd = NextVertex;
	            EdgeData.SourceX = Fixed.fromInt(ts[CurrentVertex]);
	            EdgeData.SourceY = Fixed.fromInt(tt[CurrentVertex]);
	
	            EdgeData.SourceStepX = Fixed.divide(Fixed.fromInt(ts[NextVertex]) - EdgeData.SourceX, FixedDivisor);
	            EdgeData.SourceStepY = Fixed.divide(Fixed.fromInt(tt[NextVertex]) - EdgeData.SourceY, FixedDivisor);
	
	            EdgeData.DestX = x[CurrentVertex];
	            int DestXWidth;
	            if ((DestXWidth = x[NextVertex] - x[CurrentVertex]) >= 0)
	            {
	            	EdgeData.DestXDirection = 1;
	            	EdgeData.DestXErrTerm = 0;
	            	EdgeData.DestXIntStep = (DestXWidth / EdgeData.RemainingScans);
	            }
	            else
	            {
	            	EdgeData.DestXDirection = -1;
	            	DestXWidth = -DestXWidth;
	            	// A leftward edge starts the error term at 1 - scans. Width 5 over 2 scans
	            	// goes 0 to -2 after one scan (err 0, not positive), whereas a rightward edge
	            	// would reach 3.
	            	EdgeData.DestXErrTerm = 1 - EdgeData.RemainingScans;
	            	EdgeData.DestXIntStep = -(DestXWidth / EdgeData.RemainingScans);
	            }
	
	            EdgeData.DestXAdjUp = DestXWidth % EdgeData.RemainingScans;
	            EdgeData.DestXAdjDown = EdgeData.RemainingScans;
	            return true;
	        }

	        CurrentVertex = NextVertex;
		}
    	return false;
    }

    /**
     * Fills from the left edge's x up to, but not including, the right edge's x, interpolating
     * texture coordinates linearly across the span.
     */
    private final void scanOutLine(EdgeScan LeftEdgeData, EdgeScan RightEdgeData, Bitmap texture, int NextScan, Rect clip)
    {
        int CurrentX = LeftEdgeData.DestX;
        int CurrentTh_u = LeftEdgeData.SourceX;
        int CurrentTh_v = LeftEdgeData.SourceY;

        final int lx = CurrentX;
        int rx = RightEdgeData.DestX;		
        
        // The span lies wholly outside the horizontal clip.
        if (rx <= clip.left || lx >= clip.right)
            return; // X clip

        // calc the texture step values for the scan line
        int PixelCount;
        // A zero or negative width (for example, from reversed vertex order) draws nothing.
        if ((PixelCount = rx - lx) <= 0)
            return;

        int PixelStep_u, PixelStep_v;
        PixelCount = Fixed.fromInt(PixelCount);
        PixelStep_u = Fixed.divide(RightEdgeData.SourceX - CurrentTh_u, PixelCount);
        PixelStep_v = Fixed.divide(RightEdgeData.SourceY - CurrentTh_v, PixelCount);

        // Do X clipping, set the right X bound to the end of the run
        if (rx > clip.right)
        	rx = clip.right;

        // Skipping clipped pixels advances the texture coordinates by the same number of steps, so
        // the visible part samples the same texels as an unclipped span.
        if (CurrentX < clip.left)
        {
            CurrentTh_u += PixelStep_u * (clip.left - CurrentX);
            CurrentTh_v += PixelStep_v * (clip.left - CurrentX);
            CurrentX = clip.left;
        }
        int v, u;
        while (CurrentX < rx)
        {
        	v = CurrentTh_v>>16;
        	u = CurrentTh_u>>16;
			// Coordinates are turned to texel indices with >>16. Each texel becomes the pen colour
			// and is plotted through the current brush, so pen size and dirty tests apply.
			setColor(texture.getPoint(u,v));
			this.drawPoint(CurrentX, NextScan);
			CurrentX++;
            CurrentTh_u += PixelStep_u;
            CurrentTh_v += PixelStep_v;
        }
    }

	/**
	 * The font renders through this pen at size 1; the caller's pen size is restored afterwards.
	 */
	private final void drawCharOutline(int left, int top, char input)
	{
		final int oldWidth 	 = mPenWidth;
		final int oldHeight	 = mPenHeight;
		setSize(1, 1);

		mFont.renderOutline(input, left, top, this);

		setSize(oldWidth, oldHeight);
}

	private final void drawCharFill(int left, int top, char input)
	{
		final int oldWidth 	 = mPenWidth;
		final int oldHeight	 = mPenHeight;
		setSize(1, 1);

		mFont.render(input, left, top, this);

		setSize(oldWidth, oldHeight);
	}


	/**
	 * The outline is drawn before the fill so the fill covers its inner part. Returns the
	 * character's advance width.
	 */
	public int drawChar(int left, int top, char input)
	{
		// colored outline
		if (mFont.isOutlined())
			drawCharOutline(left, top, input);
		drawCharFill(left, top, input);
		flushCache();

		return mFont.charWidth(input);
	}

	/**
	 * Outlines for the whole string are drawn before any fill, so a later character's outline
	 * never covers an earlier character's fill. Returns the advance width, or 0 for null.
	 */
	public int drawText(int x, int y, String s)
	{
		if (s == null)
			return 0;
		int		startX = x;

		try
		{
			final int l = s.length();

			// draw outlined text
			if (mFont.isOutlined())
			{
				for (int i = 0; i < l; i++)
				{
					final char c = s.charAt(i);
					drawCharOutline(x, y, c);
					x += mFont.charWidth(c);
				}
			}
			
			// draw normal text
			x = startX;
			// x restarts from startX so the fill pass lines up with the outline pass.
			for (int i = 0; i < l; i++)
			{
				final char c = s.charAt(i);
				drawCharFill(x, y, c);
				x += mFont.charWidth(c);
			}
			flushCache();
		}
		catch (Exception e)
		{
			
		}

		// If rendering throws, the exception is discarded and the width reflects how far x had
		// advanced. Style bit 0 adds an underline two pixels below y, ending at the last pixel
		// covered.
		int width = x - startX;
		// underlined style
		if ((mFont.mStyle & 1) != 0)
			if (width > 0)
				drawLine(startX, y + 2, x - 1, y + 2);
		return width;
	}

// drawBitmap()
	public void drawBitmap(int x, int y, Bitmap image)
	{
		drawBitmap(x, y, image, 255, false, 0, 0, image.getWidth(), image.getHeight());
		flushCache();
	}

	// flip
	public void drawBitmap(int x, int y, Bitmap image, boolean flip)
	{
		drawBitmap(x, y, image, 255, flip, 0, 0, image.getWidth(), image.getHeight());
		flushCache();
	}

	// clip
	public void drawBitmap(int x, int y, Bitmap image, int rx, int ry, int rw, int rh)
	{
		drawBitmap(x, y, image, 255, false, rx, ry, rw, rh);
		flushCache();
	}

	// alpha
	public void drawBitmap(int x, int y, Bitmap image, int alpha)
	{
		drawBitmap(x, y, image, alpha, false, 0, 0, image.getWidth(), image.getHeight());
		flushCache();
	}

	/**
	 * Only opaque, unflipped draws may use the cached AWT image; everything else is plotted pixel
	 * by pixel.
	 */
	private final void drawBitmap(int x, int y, Bitmap image, int alpha, boolean flip, int rx, int ry, int rw, int rh)
	{
		// use the cached version if no fancy args are set
		if ((!flip) && (alpha == 255))
			if (drawBitmapCached(x, y, image, rx, ry, rw, rh))
			{
				flushCache();
				return;
			}
		
		drawBitmapNow(x, y, image, alpha, flip, rx, ry, rw, rh);
		flushCache();
	}


	/**
	 * rw and rh are the exclusive right and bottom source coordinates, not sizes: rx=2, rw=6
	 * copies columns 2..5 to x..x+3. Returns false only when no image or Graphics is available.
	 */
	private final boolean drawBitmapCached(int x, int y, Bitmap givenImage, int rx, int ry, int rw, int rh)
	{
		// Built once per Bitmap and stored on it, so later draws reuse the conversion.
		Image image = (Image) givenImage.getCache();
		if (image == null)
		{
			image = bitmapToImage(givenImage);
			givenImage.setCache(image);
		}
		
		if ((image != null) && (mGraphics != null))
		{
			mGraphics.drawImage(image,
								x + mLeft,
								y + mTop,
								x + mLeft + rw - rx,
								y + mTop  + rh - ry,
								rx,
								ry,
								rw,
								rh,
								null);			
			return true;
		}
		return false;
	}

	/**
	 * Copies each pixel's ARGB value from getPoint into a new ARGB image.
	 */
	private static final Image bitmapToImage(Bitmap bitmap)
	{
		BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
		
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				image.setRGB(i, j, bitmap.getPoint(i, j));

		return image;
	}

	/**
	 * Plots through drawColorPixel with no dirty buffer, so alpha and flip are applied per pixel.
	 */
	private final void drawBitmapNow(int x, int y, Bitmap image, int alpha, boolean flip, int rx, int ry, int rw, int rh)
	{
		final Brush brush = mBrush;
		// As in the cached path, rw and rh are end coordinates; clamping to the image size keeps
		// every getPoint in range.
		rx = MathUtils.clamp(rx, 0, image.mWidth);
		ry = MathUtils.clamp(ry, 0, image.mHeight);
		rw = MathUtils.clamp(rw, 0, image.mWidth);
		rh = MathUtils.clamp(rh, 0, image.mHeight);
		
		// Alpha 0 or below draws nothing; values above 255 act as fully opaque.
		if (alpha > 255)
			alpha = 255;
		else if (alpha <= 0)
			return;
		
		if (rx < rw && ry < rh)
		{
			for (int j = ry; j < rh; j++)
			{
				for (int i = rx; i < rw; i++)
				{
					int pix = image.getPoint(i, j);
					if (alpha != 255)
					{
						// a' = a * alpha
						int na = (pix >>> 24) * alpha;
						// Divides by about 255 without a division. For a=255, alpha=128: na=32640,
						// and (32640+127+1)>>8 gives 128.
						na = ((na + (na>>8) + 1) >> 8) << 24;
						pix = (pix & 0x00ffffff) + na; 
					}
					
					// xor inverts the color channels
					if (flip)
						pix ^= 0xffffff;
					   					
					// Each source pixel lands at its offset from the source origin (rx, ry).
					brush.drawColorPixel(x + i - rx, y + j - ry, pix, null);
				}
			}
		}
	}

// clipping
	public Rect getClipGlobal(Rect dest)
	{
		// Raw device-coordinate clip, without the origin offset.
		dest.left = l;
		dest.top = t;
		dest.right = r;
		dest.bottom = b;

		return dest;
	}

	public boolean isClipEmpty()
	{
		// Equality suffices because setClipGlobal never lets l pass r or t pass b.
		return (l == r || t == b) ? true : false;
	}

	/**
	 * Same clip shifted into this pen's local coordinates.
	 */
	public Rect getClip(Rect dest)
	{
		dest.left = l - mLeft;
		dest.top = t - mTop;
		dest.right = r - mLeft;
		dest.bottom = b - mTop;

		return dest;
	}

	/**
	 * Intersects the current clip with the given rectangle; it can only shrink. Clip (0,0,240,160)
	 * with (-10,20,300,100) becomes (0,20,240,100). r is clamped against the already updated l,
	 * and b against t.
	 */
	public void setClipGlobal(int left, int top, int right, int bottom)
	{
		// clamp
		if (left >= r)
			l = r;
		else if (left >= l)
			l = left;
		if (right <= l)
			r = l;
		else if (right <= r)
			r = right;
		if (top >= b)
			t = b;
		else if (top >= t)
			t = top;
		if (bottom <= t)
			b = t;
		else if (bottom <= b)
			b = bottom;
		
		// The AWT clip takes a width and height, not corners.
		if (mGraphics != null)
			mGraphics.setClip(l, t, r - l, b - t);
	}

	public int getLeft()
	{
		return mLeft;
	}
	
	public int getTop()
	{
		return mTop;
	}
	
	/**
	 * Weights green double: (r + 2g + b) >> 6 ranges 0..15 (1020>>6). Multiplying by 0x111111
	 * repeats that level in every nibble of each channel, so 15 gives 0xffffff. The result is
	 * always opaque.
	 */
	protected static int rgbDownsampleTo16Grays(int c)
	{
		int alpha = 0xff000000;
		int gray = (((c>>16) & 0xFF) + (((c>>8) & 0xFF)<<1) + (c & 0xFF)) >>6;

		return alpha | (gray * 0x111111); 
	}

	/**
	 * On a non-colour screen the downsampled colour is opaque, so any requested alpha is dropped.
	 */
	public void setColorAlpha(int c)
	{
		int	 rgb;
		
		if (Screen.isColor())
		{
			rgb = c;
		}
		else
		{
			rgb = rgbDownsampleTo16Grays(c);
		}

		int alpha = rgb & 0xff000000;
		// Quantizes to 565 and refills the cleared low bits from the channel's top bits. Red 0x87
		// keeps 0x80 and gains 0x04 (giving 0x84); green 0x87 keeps 0x84 and gains 0x02 (giving
		// 0x86).
		rgb = ((rgb & 0xf800f8) | (rgb & 0xE000E0)>>5) | ((rgb & 0xFC00) | (rgb & 0xC000)>>6);
		mColor = alpha | (rgb);

		if (mGraphics != null)
		{
			// java.awt.Color(int) ignores the alpha byte, so translucency reaches AWT only through
			// the composite set next.
			mGraphics.setColor(new java.awt.Color(fixPackedColor(mColor)));
			updateComposite(alpha>>>24);
		}
	}


	/**
	 * alpha is 0..255. Anything below 255 becomes a SRC_OVER composite scaled to a fraction of 1.
	 */
	private final void updateComposite(int alpha)
	{
		if (alpha == 255)
			mGraphics.setComposite(AlphaComposite.SrcOver);
		else
			mGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255.0f));			
	}

	private static final int packColorToARGB(int r, int g, int b)
	{
		// Low-bit mode snaps each channel at 127/128. Otherwise each channel is cut to its 565
		// bits and refilled from its top bits (r=0x87 gives 0x84).
		if (sLowBitMode)
		{
			r = (r <= 127) ? 0 : 255;
			g = (g <= 127) ? 0 : 255;
			b = (b <= 127) ? 0 : 255;
		}
		else
		{
			// color: 565
			r = (r & ~((1<<3)-1))|(r>>5);
			g = (g & ~((1<<2)-1))|(g>>6);
			b = (b & ~((1<<3)-1))|(b>>5);
		}
				
        // simple desaturation of B/W
		if (!Screen.isColor())
		{
			// Same (r + 2g + b) >> 6 grey as rgbDownsampleTo16Grays, so greys here and from
			// setColorAlpha match.
			int n = (r + (g << 1) + b)>>6;
			return 0xff000000 | n * 0x111111; 
		}

		return 0xff000000 | (r<<16) | (g<<8) | b;
	}

	/**
	 * Outside low-bit mode the colour passes through unchanged; inside, each channel is
	 * thresholded and repacked as opaque.
	 */
	private static final int fixPackedColor(int n)
	{
		if (!sLowBitMode)
			return n;

		int r = (n >> 16) & 0xFF;
		int g = (n >> 8) & 0xFF;
		int b = n & 0xFF;

		return packColorToARGB(((r <= 127) ? 0 : 255),
							   ((g <= 127) ? 0 : 255),
							   ((b <= 127) ? 0 : 255));
	}

	public int getColor()
	{
		return mColor;
	}

	public void setTextOutlineColor(int c)
	{
		mTextOutlineColor = c;
	}

	
	public int getTextOutlineColor()
	{
		return mTextOutlineColor;
	}

	/**
	 * A font that is not a DeviceFont leaves mFont null instead of throwing.
	 */
	public void setFont(Font font)
	{
		try
		{
			mFont = (DeviceFont) font;
		}
		catch (Exception e)
		{
			mFont = null;
		}
	}

	public Font getFont()
	{
		return mFont;
	}
	
	/**
	 * Moves only the origin; the device-coordinate clip stays where it was.
	 */
	public void offset(int dx, int dy)
	{
		mLeft += dx;
		mTop += dy;
	}

	/**
	 * Dashing takes precedence over size. Each brush is built once from the brush current at that
	 * time and then reused.
	 */
	private final void setBrush(int w, int h, boolean dashed)
	{
		if (dashed)
		{
			if (mDashedBrush == null)
				mDashedBrush = mBrush.makeDashed();
			
			mBrush = mDashedBrush;
		}
		else if (h == 1 && w == 1)
		{
			if (mThinBrush == null)
				mThinBrush = mBrush.makeThin();

			mBrush = mThinBrush;
		}
		else
		{
			if (mThickBrush == null)
				mThickBrush = mBrush.makeThick();
			
			mBrush = mThickBrush;
		}
	}
	
	/**
	 * Non-positive values keep the previous dimension. The brush is reselected either way, since
	 * 1x1 and larger sizes use different brushes.
	 */
	public void setSize(int penWidth, int penHeight)
	{
		if (penWidth > 0)
			mPenWidth = penWidth;

		if (penHeight > 0)
			mPenHeight = penHeight;

		setBrush(mPenWidth, mPenHeight, mDashed);
	}

	public void setDashed(boolean dash)
	{
		mDashed = dash;
		setBrush(mPenWidth, mPenHeight, mDashed);
	}

	public boolean isDashed()
	{
		return mDashed;
	}

	/**
	 * Copies the drawing state onto a new Graphics, then reapplies brush, clip, colour and
	 * composite so that the Graphics matches it. The cached brushes are not copied and are rebuilt
	 * on demand.
	 */
	protected void copyCommon(SimPen sp, Graphics graphics)
	{
		mLeft 	 			= sp.mLeft;
		mTop 	 			= sp.mTop;
		mPenWidth			= sp.mPenWidth;
		mPenHeight			= sp.mPenHeight;
		mColor				= sp.mColor;
		mTextOutlineColor	= sp.mTextOutlineColor;
		mFont				= sp.mFont;
		l 					= sp.l;
		t 					= sp.t;
		r 					= sp.r;
		b 					= sp.b;
		tx 					= sp.tx;
		ty 					= sp.ty;
		mGraphics			= (Graphics2D) graphics;
		mDashed				= sp.mDashed;
		setBrush(mPenWidth, mPenHeight, mDashed);

		if (mGraphics != null)
		{
			mGraphics.setClip(l, t, r - l, b - t);
			mGraphics.setColor(new java.awt.Color(fixPackedColor(mColor)));
			updateComposite(mColor >>> 24);
		}
	}

	protected void copy(Pen sp)
	{
		SimPen source = (SimPen) sp;
		// Graphics.create() gives a separate Graphics, so clip and colour changes on either pen do
		// not leak to the other. A source without one falls back to the screen's Graphics.
		copyCommon(source, source.mGraphics != null ? source.mGraphics.create() : SimScreen.getGraphics());
	}

	/**
	 * Needs a non-null mGraphics to create the copy from.
	 */
	public Pen clonePen()
	{
		SimPen newPen = new SimPen();
		newPen.copyCommon(this, mGraphics.create());

		return newPen;
	}

	/**
	 * Clip edges expressed in this pen's local coordinates.
	 */
	public final int getVisibleTop()
	{
		return t - mTop;
	}

	public final int getVisibleBottom()
	{
		return b - mTop;
	}

	public void getVisibleRect(Rect out)
	{
		out.top		= t - mTop;
		out.bottom	= b - mTop;
		out.left	= l - mLeft;
		out.right	= r - mLeft;
	}

	public static void setLowBitMode(boolean lowBit)
	{
		sLowBitMode = lowBit;
	}

	public static boolean isInLowBitMode()
	{
		return sLowBitMode;
	}

	/**
	 * Base brush: translates by the origin and fills pen-sized blocks on mGraphics. A non-null
	 * dirty buffer makes it fill pixel by pixel, skipping the ones the buffer reports as not
	 * clean.
	 */
	class BrushAWT extends Brush
	{
		void drawPixel(int x, int y, DirtyBuffer dbuf)
		{
			x += mLeft;
			y += mTop;
			
			// A pixel the buffer reports as not clean is skipped.
			if (dbuf != null && !dbuf.testClean(x, y))
				return;

			mGraphics.fillRect(x, y, 1, 1);
		}		

		void drawColorPixel(int x, int y, int color, DirtyBuffer dbuf)
		{
			x += mLeft;
			y += mTop;
			
			if (dbuf != null && !dbuf.testClean(x, y))
				return;

			// save color/composite, must hack composite directly
			java.awt.Color oldColor	= mGraphics.getColor();
			// The pixel's own colour and alpha are applied only for this fill, then the pen's
			// colour and composite are restored.
			Composite oldComposite	= mGraphics.getComposite();

			mGraphics.setColor(new java.awt.Color(fixPackedColor(color)));
			updateComposite(color >>> 24);
			mGraphics.fillRect(x, y, 1, 1);

			mGraphics.setColor(oldColor);
			mGraphics.setComposite(oldComposite);
		}		


		void drawPoint(int x, int y, DirtyBuffer dbuf)
		{
			x += mLeft;
			y += mTop;
			
			// With a dirty buffer, the pen block is tested one pixel at a time, restarting the
			// tester on each row.
			if (dbuf != null)
			{
				for (int j = 0; j < mPenHeight; j++)
				{
					DirtyBuffer.LoopTester tester = dbuf.initCleanInLoop(x, y);
					for (int i = 0; i < mPenWidth; i++)
					{
						if (tester.testNextClean())
							mGraphics.fillRect(x + i, y, 1, 1);
					}
					y++;
				}
			}
			else
				mGraphics.fillRect(x, y, mPenWidth, mPenHeight);
		}		

		void drawThinLineH(int left, int y, int right, DirtyBuffer dbuf)
		{
			if (right < left)
			{
				int t = left;
				left = right;
				right = t;
			}
			// Ends are swapped into order and both are inclusive: left 5, right 2 fills x 2..5,
			// count 4. Always one pixel high, whatever the pen size.
			final int count = right - left + 1;
			final int x = left + mLeft;
			final int sy = y + mTop;

			if (dbuf != null)
			{
				int sx = x;
				DirtyBuffer.LoopTester tester = dbuf.initCleanInLoop(sx, sy);
				for (int i = 0; i < count; i++)
				{
					if (tester.testNextClean())
						mGraphics.fillRect(sx, sy, 1, 1);
					sx++;
				}
			}
			else
			{
				mGraphics.fillRect(x, sy, count, 1);				
			}
		}

		void drawRect(int rx, int ry, int rw, int rh, DirtyBuffer dbuf)
		{
			// rw and rh are the opposite corner (exclusive), in either order. A zero width or
			// height draws nothing.
			if (rx == rw || ry == rh)
				return;

			// The outline is mPenWidth/mPenHeight thick, growing right and down from each edge.
			int left 	= Math.min(rx, rw);
			int top 	= Math.min(ry, rh);
			int right 	= Math.max(rx, rw) - 1;
			int bottom 	= Math.max(ry, rh) - 1;

			if (dbuf != null)
			{
				fillRect(left, top, right + mPenWidth, top + mPenHeight, dbuf);
				fillRect(left, bottom, right + mPenWidth, bottom + mPenHeight, dbuf);
				fillRect(left, top + mPenHeight, left + mPenWidth, bottom, dbuf);
				fillRect(right, top + mPenHeight, right + mPenWidth, bottom, dbuf);
			}
			else
			{
				mGraphics.fillRect(mLeft + left, mTop + top, mPenWidth + right - left, mPenHeight);
				mGraphics.fillRect(mLeft + left, mTop + bottom, mPenWidth + right - left, mPenHeight);
				mGraphics.fillRect(mLeft + left, mTop + top + mPenHeight, mPenWidth, bottom - top);
				mGraphics.fillRect(mLeft + right, mTop + top + mPenHeight, mPenWidth, bottom - top);
				
			}

		}

		/**
		 * rw and rh are the exclusive right/bottom corner; a zero or negative width or height
		 * fills nothing.
		 */
		public void fillRect(int rx, int ry, int rw, int rh, DirtyBuffer dbuf)
		{
			final int w = rw - rx;
			final int h = rh - ry;

			final int x = rx + mLeft;
			int y = ry + mTop;
			
			if (dbuf != null)
			{
				for (int j = 0; j < h; j++)
				{
					DirtyBuffer.LoopTester tester = dbuf.initCleanInLoop(x, y);
					for (int i = 0; i < w; i++)
					{
						if (tester.testNextClean())
							mGraphics.fillRect(x + i, y, 1, 1);
					}
					y++;
				}
			}
			else
				mGraphics.fillRect(x, y, w, h);
		}

		Brush makeThin()
		{
			return new ThinBrushAWT();
		}

		Brush makeDashed()
		{
			return new DashedBrushAWT();
		}

	}

	/**
	 * Dashed brush: every pixel goes through colour-pixel drawing with a fixed screen pattern.
	 */
	class DashedBrushAWT extends BrushAWT
	{
		void drawPixel(int x, int y, DirtyBuffer dbuf)
		{
			drawColorPixel(x, y, mColor, dbuf);
		}
		
		void drawColorPixel(int x, int y, int color, DirtyBuffer dbuf)
		{
			final int dx = x + mLeft;
			final int dy = y + mTop;

			// Skips pixels where device x and y agree modulo 4, giving diagonal gaps that stay
			// fixed on screen whatever the origin. (0,0) and (5,1) are skipped, while (1,0) is
			// drawn.
			if (((dx ^ dy) & 3) != 0)
				super.drawColorPixel(x, y, color, dbuf);
		}
		
		/**
		 * Plots the pen block pixel by pixel so that every pixel goes through the dash test.
		 */
		void drawPoint(int x, int y, DirtyBuffer dbuf)
		{
			for (int j = 0; j < mPenHeight; j++)
			{
				for (int i = 0; i < mPenWidth; i++)
				{
					drawPixel(x + i, y + j, dbuf);
				}
			}
		}		

		Brush makeThin()
		{
			return new ThinBrushAWT();
		}

		Brush makeThick()
		{
			return new BrushAWT();
		}

	}

	/**
	 * One-pixel brush: drawPoint ignores the pen size.
	 */
	class ThinBrushAWT extends BrushAWT
	{
		void drawPoint(int x, int y, DirtyBuffer dbuf)
		{
			drawPixel(x, y, dbuf);			
		}

		Brush makeThick()
		{
			return new BrushAWT();
		}

		Brush makeDashed()
		{
			return new DashedBrushAWT();
		}

	}

	/**
	 * Every constructor starts from a 1x1 pen.
	 */
	private final void initDefaults()
	{
		mPenWidth 		= 1;
		mPenHeight 		= 1;
	}

	// default constructor, for copying/cloning
	SimPen()
	{
		// Leaves the clip empty and the Graphics null; copyCommon fills both in when cloning or
		// copying.
		initDefaults();

		mBrush = new ThinBrushAWT();
	}

	/**
	 * Only the origin moves; the clip still covers the whole screen in device coordinates.
	 */
	SimPen(Graphics g, int left, int top)
	{
		this(g);
		mLeft = left;
		mTop = top;
	}

	SimPen(Graphics g)
	{
		initDefaults();

		mColor 				= 0;			// black
		mTextOutlineColor	= 0xffffff; 	// white
		mGraphics 	= (java.awt.Graphics2D) g;
		setColor(0);
		// The clip starts at the full screen from (0,0); l and t keep their default of zero.
		r = Screen.getWidth();
		b = Screen.getHeight();

		mBrush = new ThinBrushAWT();
	}
}
