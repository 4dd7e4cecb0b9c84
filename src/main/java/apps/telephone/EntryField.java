/*
 * Draws the dialed string right-aligned with a blinking cursor in the rightmost cell, and sends
 * the number through DialController.sMe.send() on an activate key or two widget releases.
 * setContents stores the string and repaints, while takeFocus and eventPeriodicPulse set or flip
 * mBlinkState, which paint reads to show or hide the cursor. paint chooses one of two layouts. If
 * every character has a bitmap and the string fits in one row of digit cells, it draws bitmaps
 * from right to left and fills the spare cells with the ghosted bitmap. Otherwise it draws font
 * text on one or two lines.
 */
package apps.telephone;

import danger.app.Event;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

//------------------------------------------------------------------------------------------
// EntryField
//------------------------------------------------------------------------------------------
/**
 *
 * Class that manages the display of the Entry Field
 */
public final class EntryField extends Container implements Resources
{
    // Fixed color constants
    private static final int            kFocusedCursorColor     = 0x009900;
    /**
     * The focused colour is used only by the text layout; the unfocused colour is also used for
     * the plain cursor rectangle in the bitmap layout.
     */
    private static final int            kUnfocusedCursorColor   = 0x8292D7;
    
    // Sizing constants
    private static final int            kDigitPad               = 1;
    /**
     * Being negative, this pulls the two text lines toward each other: with height 30, the descent
     * of line one ends at 16 and the ascent of line two starts at 14.
     */
    private static final int            kLinePad                = -2;

    // Bitmaps used
    private static final int[]          sDigitBitmaps           = {33, 34, 35, 36, 37, 38, 39, 40, 41, 42};
    /**
     * There are 26 entries, indexed by ch - 'A', so 'C' gives index 2 and bitmap 47; lowercase
     * letters have no entry and force the text layout.
     */
    private static final int[]          sAlphaBitmaps           = {45, 46, 47, 48,
                                                                   49, 50, 51, 52, 53, 54,
                                                                   55, 56, 57, 58, 59, 60,
                                                                   61, 62, 63, 64, 65, 66,
                                                                   67, 68, 69, 70};
    /**
     * These six cover the punctuation accepted by allContentsInLargeAlphabet; the checks there and
     * in paint must list the same characters, or a character passes the check and leaves an empty
     * cell.
     */
    private static final int       sBitmapPlus             = 29;
    private static final int       sBitmapStar             = 43;
    private static final int       sBitmapPound            = 44;
    private static final int       sBitmapComma            = 31;
    private static final int       sBitmapSemicolon        = 32;
    private static final int       sBitmapDash             = 30;

	/**
	 * May be null; the bitmap layout treats null as an empty string.
	 */
	private String mContents;
	/**
	 * When false, the cursor cell shows the ghosted bitmap in the bitmap layout and nothing in the
	 * text layout.
	 */
	private boolean mBlinkState;
	
    private final boolean       mShowCursor = true;

    //--------------------------------------------------------------------------------------
    // setContents
    //--------------------------------------------------------------------------------------
    void setContents(String in)
    {
        mContents = in;
        invalidate();
    }
    
    //--------------------------------------------------------------------------------------
    // takeFocus
    //--------------------------------------------------------------------------------------
    public void takeFocus(boolean inFromAbove)
    {
        super.takeFocus(inFromAbove);
        // Setting this to true shows the cursor as soon as focus arrives, instead of waiting for
        // the next pulse.
        mBlinkState = true;
        invalidate();
    }
    
    //--------------------------------------------------------------------------------------
    // eventPeriodic
    //--------------------------------------------------------------------------------------
    public boolean eventPeriodicPulse(int inTime)
    {
        // Each pulse flips the state, so one full blink takes two pulses.
        mBlinkState = !mBlinkState;
        invalidate();
        return super.eventPeriodicPulse(inTime);
    }


    //--------------------------------------------------------------------------------------
    // eventKeyUp
    //--------------------------------------------------------------------------------------
    public boolean eventKeyUp(char inChar, Event inEvent)
    {
        // If we have been passed an activate key then send the contents
        if (StringUtils.isActivateChar(inChar))
        {
            // The activate key dials the whole entry and consumes the key.
            DialController.sMe.send();
            return true;
        }
        
        return super.eventKeyUp(inChar, inEvent);
    }

    //--------------------------------------------------------------------------------------
    // eventWidgetUp
    //--------------------------------------------------------------------------------------
    public boolean eventWidgetUp(int inWidget, Event event)
    {
        switch (inWidget)
        {
        case -13:
            // An empty entry returns false without passing the event to the superclass; otherwise
            // control falls into the -2 case and dials.
            if (DialController.sMe.isEmpty())
                return false;
            
            // Fall through
        case -2:
            DialController.sMe.send();
            return true;
    
        default:
            return super.eventWidgetUp(inWidget, event);
        }
    }    



    //--------------------------------------------------------------------------------------
    // allContentsInLargeAlphabet
    //--------------------------------------------------------------------------------------
    private final boolean allContentsInLargeAlphabet()
    {
        // A null entry counts as fully drawable, so paint uses the bitmap layout for it.
        if (mContents != null)
        {
            // Walk through the characters and figure out if they're all in the large numeric alphabet
            final int   count = mContents.length();
            for (int i = 0; i < count; ++i)
            {
                final char  ch = mContents.charAt(i);
                // The allowed characters are 0-9, A-Z, +, *, #, comma, semicolon and dash; any
                // other character, such as a space or a lowercase letter, ends the scan with
                // false.
                if (   (ch < '0' || ch > '9')
                    && (ch < 'A' || ch > 'Z')
                    && (ch != '+')
                    && (ch != '*')
                    && (ch != '#')
                    && (ch != ',')
                    && (ch != ';')
                    && (ch != '-'))
                {
                    return false;
                }
            }
        }
        
        return true;
    }

    //--------------------------------------------------------------------------------------
    // paint
    //--------------------------------------------------------------------------------------
	public void paint(Pen inPen)
	{        
		final int   width = getWidth();
		final int   height = getHeight();
        // Bitmap 16 is the ghosted digit; it gives the size of a digit cell
        final int   digitWidth = Telephone.sMe.getBitmap(16).getWidth();
        final int   digitHeight = Telephone.sMe.getBitmap(16).getHeight();

        // How many digits can we fit on a single line?
        final int   maxDigits = (width / (digitWidth + kDigitPad)) - 1;
        
        // maxDigits saves the rightmost cell for the cursor: with width 120, digitWidth 11 and pad
        // 1, 120/12 - 1 gives 9 digit cells.
        final int   contentLength = (mContents != null) ? mContents.length() : 0;
		// Both conditions are needed: in the example, ten valid digits exceed 9 cells, and a short
		// string containing a space fails the character check, so either case falls to the text
		// layout.
		if ((mContents == null || contentLength <= maxDigits) && allContentsInLargeAlphabet())
		{
    		// Compute the top of the cursor
    		final int   top = (height - digitHeight) / 2;

            // Draw the digits
            int i = 0;
    		for (; i < contentLength; ++i)
    		{
    			// Cells are counted from the right. In the example, i = 0 gives 120 - 2*12 = 96,
    			// the cell just left of the cursor at 108, and characters are read from the end,
    			// so the last character sits beside the cursor.
    			final int   leftNum = width - (i + 2) * (digitWidth + kDigitPad);

                // We append digits to the left of the cursor
                final char  digit = mContents.charAt(contentLength - i - 1);
                if ((digit >= '0') && (digit <= '9'))
                    inPen.drawBitmap(leftNum, top, Telephone.sMe.getBitmap(sDigitBitmaps[digit - '0']));
                else if ((digit >= 'A') && (digit <= 'Z'))
                    inPen.drawBitmap(leftNum, top, Telephone.sMe.getBitmap(sAlphaBitmaps[digit - 'A']));
                else if (digit == '+')
                    inPen.drawBitmap(leftNum, top, Telephone.sMe.getBitmap(sBitmapPlus));
                else if (digit == '*')
                    inPen.drawBitmap(leftNum, top, Telephone.sMe.getBitmap(sBitmapStar));
                else if (digit == '#')
                    inPen.drawBitmap(leftNum, top, Telephone.sMe.getBitmap(sBitmapPound));
                else if (digit == ',')
                    inPen.drawBitmap(leftNum, top, Telephone.sMe.getBitmap(sBitmapComma));
                else if (digit == ';')
                    inPen.drawBitmap(leftNum, top, Telephone.sMe.getBitmap(sBitmapSemicolon));
                else if (digit == '-')
                    inPen.drawBitmap(leftNum, top, Telephone.sMe.getBitmap(sBitmapDash));
    		}
            
            // Draw all ghosted digits now
            for (; i < maxDigits; ++i)
            {
                // The same column formula continues, so ghosted cells fill the space left of the
                // digits until maxDigits cells are used.
                final int   leftNum = width - (i + 2) * (digitWidth + kDigitPad);
                inPen.drawBitmap(leftNum, top, Telephone.sMe.getBitmap(16));
            }
            
    		// Draw the pulsing cursor
            if (mBlinkState)
            {
                // width - digitWidth - kDigitPad is the rightmost cell, 108 in the example.
                final int   cursorX = width - digitWidth - kDigitPad;
                if (isFocused())
                {
                    // Use the pulsing cursor bitmap if we're in the focused state
                    inPen.drawBitmap(cursorX, top + 1, Telephone.sMe.getBitmap(309));
                }
                else
                {
                    // Draw a simple cursor if we're not in the focused state
                    inPen.setColor(kUnfocusedCursorColor);
                    // The rectangle starts one pixel lower and is one pixel shorter than a digit
                    // cell, matching the top + 1 offset of the focused cursor bitmap.
                    inPen.fillRect(Rect.newXYWH(cursorX, top + 1, digitWidth, Telephone.sMe.getBitmap(16).getHeight() - 1));
                }
            }
            else
            {
                final int   cursorX = width - digitWidth - kDigitPad;
                // With the blink off, the ghosted bitmap fills the cursor cell, so that cell never
                // looks blank.
                inPen.drawBitmap(cursorX, top, Telephone.sMe.getBitmap(16));
            }
		}
		else
		{
            // Font selection
            Font    font = Font.findFont("BortBold12");
            // If the named font is missing, the bold system font is used; the smaller size below
            // falls back the same way.
            if (font == null)
                font = Font.findBoldSystemFont();

            // The width of one '7' is added to the text width as space for the cursor. If the
            // total is more than twice the width, for example 250 > 240, the smaller font is used,
            // and its own width is not checked afterwards.
            final int   totalWidth = font.getWidth(mContents) + font.charWidth('7');
    	    if (totalWidth > (2 * width))
            {
                // Not all will fit on two lines, try the next smallest font
                font = Font.findFont("BortBold9");
                if (font == null)
                    font = Font.findBoldSystemFont();
            }

            // Draw the text
        	inPen.setFont(font);
        	inPen.setColor(mStyle.getLabelColor(true, false));
        	// The width of '7' serves as both the cursor width and the gap kept for it.
        	final int   charWidth = font.charWidth('7');
        	// The text is split only when text plus cursor is wider than one line.
        	if (font.getWidth(mContents) + charWidth > width)
        	{
        	    int drawX = 0;
        	    int drawY = (getHeight() - kLinePad) / 2 - font.getDescent();

        	    // We are going to split across two lines
        	    int i = 0;
        	    int curCharWidth = font.charWidth(mContents.charAt(i));
        	    // Line one takes characters while each one ends strictly inside the width. Line
        	    // two takes the rest with no width limit, so text longer than two lines runs past
        	    // the right edge.
        	    while ((i < contentLength) && (drawX + curCharWidth < width))
        	    {
        	        inPen.drawChar(drawX, drawY, mContents.charAt(i));
        	        drawX += curCharWidth;
        	        // The guard stops the lookahead from reading past the end after the last
        	        // character.
        	        if (++i < contentLength)
        	            curCharWidth = font.charWidth(mContents.charAt(i));
        	    }
        	    
        	    // Now draw on line two
        	    drawY = (getHeight() + kLinePad) / 2 + font.getAscent();
        	    drawX = 0;
        	    while (i < contentLength)
        	    {
                    inPen.drawChar(drawX, drawY, mContents.charAt(i));
                    drawX += font.charWidth(mContents.charAt(i++));
        	    }
        
        		// Draw the pulsing cursor
                if (mBlinkState)
                {
                    if (isFocused())
                        inPen.setColor(kFocusedCursorColor);
                    else
                        inPen.setColor(kUnfocusedCursorColor);
        
                    // drawX now points just past the last character on line two, so the cursor
                    // follows the text there rather than sitting at the right edge.
                    inPen.fillRect(Rect.newXYWH(drawX, drawY - font.getAscent(), charWidth, font.getAscent()));
                }
        	}
        	else
        	{
    		    // The single line is right-aligned with charWidth left free for the cursor, and
    		    // the baseline (height + ascent) / 2 centres the ascent vertically.
    		    inPen.drawText(width - font.getWidth(mContents) - charWidth, (getHeight() + font.getAscent()) / 2, mContents);
        
        		// Draw the pulsing cursor
                if (mBlinkState)
                {
                    if (isFocused())
                        inPen.setColor(kFocusedCursorColor);
                    else
                        inPen.setColor(kUnfocusedCursorColor);
        
                    // The cursor fills the reserved gap at the right edge and is centred with the
                    // same ascent-based formula as the text.
                    final int   x = width - charWidth;
                    final int   y = (getHeight() - font.getAscent()) / 2;
                    inPen.fillRect(Rect.newXYWH(x, y, charWidth, font.getAscent()));
                }
        	}
		}
	}

    //--------------------------------------------------------------------------------------
    // initState
    //--------------------------------------------------------------------------------------
	private final void initState()
	{
		// The field starts with the cursor visible.
		mBlinkState = true;
	}

    //--------------------------------------------------------------------------------------
    // EntryField constructor
    //--------------------------------------------------------------------------------------
	public EntryField()
	{
		initState();
		// Focus is refused by default, so the unfocused cursor drawing is what shows unless focus
		// is given.
		setAcceptFocus(false);
		setFocusTraversalPolicy(2, -1);
	}
}
