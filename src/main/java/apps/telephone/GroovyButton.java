/*
 * Draws a button whose frame is a box with optional angled (pointed) left and right ends, optional
 * top and bottom border lines, and optional popup arrows at the right. The setters only change
 * flags and padding. drawFrame reads the flags at paint time and sends both fill and outline
 * through drawAngledBox. The title, bitmap and shortcut are shifted one pixel for each border so
 * they stay centered inside it.
 */
package apps.telephone;

import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Style;

public final class GroovyButton extends Button {

    /**
     * Gap between the right edge and the arrows; the constructor also uses it as the horizontal
     * padding on both sides.
     */
    private static final int PAD_ARROW_RIGHT    = 10;

    // If these dimensions change, look at the style drawing routine
    // for popup menu arrows, as we re-use those.
    private static final int MENU_ARROWS_WIDTH  = 7;
    /**
     * Arrow sizes are passed to Style.drawPopupArrows; the total height centers the arrows
     * vertically.
     */
    private static final int MENU_ARROWS_ARROW_HEIGHT = 4;
    private static final int MENU_ARROWS_TOTAL_HEIGHT = 10;

    /**
     * Pen size for fill and outline, the padding on square ends, and the inset for each border in
     * getAdjustedBounds.
     */
    private static final int FRAME_THICKNESS    = 2;


    private boolean mHasPopupArrows;
    private boolean mHasLeftAngledCorner;
    private boolean mHasRightAngledCorner;
    private boolean mHasTopBorder;
    private boolean mHasBottomBorder;
    private boolean mOverrideFrameColor;
    private int mFrameColor;
    /**
     * One Rect reused on each paint; getAdjustedBounds returns this same object, so callers must
     * not keep it.
     */
    private Rect   mAdjustedBounds;



    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    //
    //
    //              PUBLIC AND PROTECTED FUNCTIONS
    //
    //
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    // Override:
    public final void calcSize()
    {
        super.calcSize();

        if(mHasPopupArrows) {
            // Arrows widen the button by 10 + 7 + 9 = 26 pixels.
            setWidth( getWidth() + (PAD_ARROW_RIGHT+MENU_ARROWS_WIDTH+9) );
        }
    }


    public final void setHasPopupArrows(boolean hasArrows)
    {
        mHasPopupArrows = hasArrows;
        // Size is recalculated only when arrows are turned on; turning them off leaves the width
        // as it was until the next calcSize.
        if(mHasPopupArrows){
            calcSize();
        }
    }



    public final void setHasLeftAngledCorner(boolean hasLeftAngledCorner)
    {
        mHasLeftAngledCorner = hasLeftAngledCorner;
        if(!mHasLeftAngledCorner){
            // A square left end sets title justification 0.
            setTitleJustification(0);
        }
        updatePadding();
    }

    public final void setHasRightAngledCorner(boolean hasRightAngledCorner)
    {
        mHasRightAngledCorner = hasRightAngledCorner;
        updatePadding();
    }

    private final void updatePadding()
    {
        // An angled end keeps the current padding, and a square end uses FRAME_THICKNESS (2); e.g.
        // left angled, right square gives the current left padding and 2 on the right.
        int horizontalPaddingLeft   = mHasLeftAngledCorner ? getLeftPadding() : FRAME_THICKNESS;
        int horizontalPaddingRight  = mHasRightAngledCorner ? getRightPadding() : FRAME_THICKNESS;
        setHorizontalPadding(horizontalPaddingLeft, horizontalPaddingRight);
    }

    public final void setHasTopBorder(boolean hasTopBorder)
    {
        // Border flags are read only while painting; setting them does not trigger a relayout or
        // repaint.
        mHasTopBorder = hasTopBorder;


    }

    public final void setHasBottomBorder(boolean hasBottomBorder)
    {
        mHasBottomBorder = hasBottomBorder;
    }

    public final void setBorderColor(int color)
    {
        // The override color is used only for the outline of an enabled, bordered button.
        mOverrideFrameColor = true;
        mFrameColor         = color;
    }


    public final void paint(Pen pen)
    {
        // Arrows are drawn after the base paint so that they sit on top of the frame.
        super.paint(pen);

        if(mHasPopupArrows){
            drawPopupArrows(pen, getBounds());
        }
    }

    protected final void drawTitle(Pen pen, int x, int y)
    {
        // A top border moves content down one pixel and a bottom border moves it up one; with
        // both, the shifts cancel.
        if(mHasTopBorder){
            y++;
        }

        if(mHasBottomBorder){
            y--;
        }

        super.drawTitle(pen, x, y);
    }

    protected final void drawBitmap(Pen pen, int x, int y, Bitmap bitmap)
    {
        if(mHasTopBorder){
            y++;
        }

        if(mHasBottomBorder){
            y--;
        }

        super.drawBitmap(pen, x, y, bitmap);
    }

    protected final void drawShortcut(Pen pen, int x, int y)
    {
        if(mHasTopBorder){
            y++;
        }

        if(mHasBottomBorder){
            y--;
        }

        super.drawShortcut(pen, x, y);
    }

    /**
     * Draws borders, and smears filling color.
     */
    protected final void drawFrame(Pen pen, Rect bounds)
    {
        // draw manually
        if( getHasBorder() || mHasTopBorder || mHasBottomBorder) {
            // The diagonal length is half the height, e.g. 20 pixels high gives 10, so both
            // diagonals of an end meet at the vertical middle as a point. Outlines are drawn when
            // any border is wanted; otherwise only the fill is drawn, and nothing is drawn when
            // the button is transparent.
            drawAngledBox(pen, mStyle, bounds.left, bounds.top, bounds.right, bounds.bottom, isEnabled(), isFocused(), (bounds.bottom - bounds.top)/2, true);
        }
        else if( !isTransparent() ) {
            drawAngledBox(pen, mStyle, bounds.left, bounds.top, bounds.right, bounds.bottom, isEnabled(), isFocused(), (bounds.bottom - bounds.top)/2, false);
        }
    }



    // draw an outlined, angled rect.

    private final void frameAngledRect(Pen p, int diagonalLength, int left, int top, int right, int bottom) {
        // Body corners sit inset by the diagonal on angled ends. A square right end is pushed two
        // pixels past targetRight, the last drawable column.
        int midY = top + (bottom - top) / 2;

        int targetRight         = right - 1;
        int topLeftX, topRightX;
        int bottomRightX, bottomLeftX;

        topLeftX     = mHasLeftAngledCorner ? left+diagonalLength : left;
        bottomLeftX         = topLeftX;
        topRightX      = mHasRightAngledCorner ? targetRight-diagonalLength : targetRight+2;
       bottomRightX = topRightX;




        // left corner
        if(mHasLeftAngledCorner) {
            if(mHasTopBorder) {
                // Each diagonal runs from the middle point at the left edge to the top (one row
                // above, at top-1) or bottom of the body.
                p.drawLine(left, midY, topLeftX, top-1);      // top left diag
            }

            if(mHasBottomBorder) {
                p.drawLine(left, midY, bottomLeftX, bottom);// bot left diag
            }
        }
        else {
            // A square end gets a full vertical line instead of diagonals.
            p.drawLine(left, top-1, left, bottom);
        }

        // right corner
        if(mHasRightAngledCorner) {
            if(mHasTopBorder)
                p.drawLine(targetRight, midY, topRightX, top-1);
            if(mHasBottomBorder)
                p.drawLine(targetRight, midY, bottomRightX, bottom);
        }
        else {
            p.drawLine(targetRight, top-1, targetRight, bottom);
        }

        // top line
        if(mHasTopBorder)
            p.drawLine(topLeftX, top, topRightX, top);
        // bottom line
        if(mHasBottomBorder)
            p.drawLine(bottomLeftX, bottom - 1, bottomRightX, bottom - 1);

    }


    /**
     * Fills the body rectangle, then fills each angled end by drawing a line from its middle point
     * to every row between top-1 and bottom, e.g. 21 lines when top is 0 and bottom is 19.
     */
    private final void fillAngledRect(Pen p, int diagonalLength, int left, int top, int right, int bottom) {
        int midY = top + (bottom - top) / 2;

        int targetRight         = right - 1;
        int topLeftX, topRightX;
        
        topLeftX     = mHasLeftAngledCorner ? left+diagonalLength : left;
       topRightX      = mHasRightAngledCorner ? targetRight-diagonalLength : targetRight+2;


        // fill the main body:
        int bodyTop = top;
        int bodyBottom = bottom;
        p.fillRect(topLeftX, bodyTop, topRightX, bodyBottom + 1);

        // and our two diagonal triangles:
        for( int y= top-1; y <=bottom; y++) {
            if(mHasLeftAngledCorner)
                p.drawLine(left, midY, topLeftX,y);
            if(mHasRightAngledCorner)
                p.drawLine(targetRight, midY, topRightX, y);
        }
    }



    /**
     * Draws a box with angled corners.
     */
    private final void drawAngledBox(Pen pen, Style style, int left, int top, int right, int bottom,
                                    boolean fEnabled, boolean fFocused, int diagonalLength, boolean fDrawBorders)
    {
        // The pen state is pushed here and popped at the end, so the color and size changes do not
        // leak to later drawing.
        pen.push();

        // Turns exclusive bounds into the last drawable pixel, e.g. right 40 becomes 39.
        right--;
        bottom--;

        pen.setSize(FRAME_THICKNESS, FRAME_THICKNESS);


        if( fDrawBorders ) {
            if (fEnabled) {
                pen.setColor(style.getBackgroundColor(fFocused));
                fillAngledRect(pen, diagonalLength, left, top, right, bottom);
                int color;
                if( mOverrideFrameColor ){
                    color = mFrameColor;
                } else {
                    color = style.getFrameColor(fFocused);
                }
                pen.setColor( color );

                frameAngledRect(pen, diagonalLength, left, top, right, bottom);
            } else {
                // A disabled button uses style colors 8 and 10 for fill and outline instead of the
                // focus-based colors.
                pen.setColor(style.getColor(8));
                fillAngledRect(pen, diagonalLength, left, top, right, bottom);
                pen.setColor(style.getColor(10));
                frameAngledRect(pen, diagonalLength, left, top, right, bottom);
            }
        }else {
            if (fEnabled) {

                pen.setColor(style.getBackgroundColor(fFocused));
                fillAngledRect(pen, diagonalLength, left, top, right, bottom);

            } else {

                pen.setColor(style.getColor(8));
                fillAngledRect(pen, diagonalLength, left, top, right, bottom);

            }
        }


        pen.pop();
    }


    /**
     * Draws a multiple up and down menu arrow
     */
    private final void drawPopupArrows(Pen pen, Rect bounds)
    {
        // Disabled buttons draw no arrows.
        if( !isEnabled() )
            return;

        // Adjusted bounds excludes borders if they've been overridden. So we
        // specifically use the top and bottom in such cases, or else it gets
        // cleared away by the 'outside' drawn border, or clipped off
        Rect newBounds = getAdjustedBounds(bounds);

        // The arrows sit 10 + 8 pixels left of the right edge and are centered vertically, e.g. a
        // height of 24 puts their top 7 pixels below newBounds.top.
        int x = (newBounds.right - PAD_ARROW_RIGHT) - 8;
        int y = newBounds.top + ((newBounds.getHeight() - MENU_ARROWS_TOTAL_HEIGHT) /2);

        Style.drawPopupArrows(pen,mStyle, x,y, MENU_ARROWS_WIDTH, MENU_ARROWS_ARROW_HEIGHT, isFocused());
    }

    private final Rect getAdjustedBounds(Rect inBounds) {

        // Fast op
        if(mHasTopBorder == false && mHasBottomBorder  == false)
            return inBounds;

        // Each border trims FRAME_THICKNESS (2) from its side, so the arrows are centered inside
        // the border lines.
        mAdjustedBounds.setTo(inBounds);
        if(mHasTopBorder) mAdjustedBounds.top += FRAME_THICKNESS;
        if(mHasBottomBorder) mAdjustedBounds.bottom-= FRAME_THICKNESS;

        return mAdjustedBounds;
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    //
    //
    //              HELPER FUNCTIONS
    //
    //
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------


    private final void initFields() {
        // The default is a box with both ends angled, no borders, no arrows and the style's frame
        // color.
        mHasPopupArrows = false;
        mHasLeftAngledCorner  = true;
        mHasRightAngledCorner = true;
        mHasTopBorder         = false;
        mHasBottomBorder      = false;
        mOverrideFrameColor   = false;
        mAdjustedBounds = new Rect();
    }


    public GroovyButton() {
        super();
        initFields();
        // make room for the popup arrows
        setHorizontalPadding( PAD_ARROW_RIGHT,PAD_ARROW_RIGHT, false);
    }

}
