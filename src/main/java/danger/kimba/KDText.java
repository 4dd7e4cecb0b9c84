/*
 * Represents a DOM text node whose characters live either in the document's shared content byte
 * stream (read-only nodes, located by mTextOffset and mTextLen) or in a private string (writable
 * nodes). parse reads a list of layout extents, one (x delta, y delta, start offset) triple per
 * laid-out line, followed by the zero-terminated text bytes. The drawing, hit-testing,
 * cursor-movement and bounding-box methods walk those triples, adding up the deltas and taking
 * each line's end from the next triple's offset or from the text length. Drawing splits the text
 * into unselected, highlighted and trailing ranges and applies colors, case transforms, tab stops
 * and decorations line by line. The DOM Text methods are exposed to scripts through get, put and
 * execMethod using numeric method ids.
 */
package danger.kimba;

import danger.io.DataNotAvailableException;
import danger.io.ProgressiveInputStream;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class KDText extends KDNode implements Text, Selectable
{
    static final String telMatch0 = "01234567890*#+()";
    static final String telMatchN = "01234567890*#+()- ";
    

    /**
     * TX_NONE to TX_LOWERCASE are values of the low two bits (TX_MASK) taken from the style's text
     * transform. TX_SMALLCAPS is a separate bit ORed in when the font variant is small caps, so a
     * transform can be, for example, TX_UPPERCASE | TX_SMALLCAPS = 0x1003.
     */
    static final int TX_NONE = 0;
    static final int TX_CAPITALIZE = 1;
    static final int TX_UPPERCASE = 3;
    static final int TX_LOWERCASE = 2;
    static final int TX_MASK       = 0x0003;
    static final int TX_SMALLCAPS  = 0x1000;

    /**
     * Latin small sharp s. Character.toUpperCase leaves it unchanged, so the transform code draws
     * an uppercased one as two 'S' characters.
     */
    static final char SZLIG = (char) '\u00DF';


    int getHTMLType() { return 43; }

    int getNumExtents() { return mNumExtents; }

    /**
     * Reads this node from the content stream in this order: an extent count, then count triples
     * of (x delta, y delta, byte offset of the line's first character), then the zero-terminated
     * text. The count is capped at Integer.MAX_VALUE / 3 so count * 3 cannot overflow. Each offset
     * must be no smaller than the previous one and no larger than mTextLen. On either failure the
     * extents are cleared and an IOException is thrown, so later code can index mExtents by count
     * without range checks.
     */
    void parse(Parser parser, KDHTMLDocument ctx, ProgressiveInputStream in ) throws IOException
    {
	int streamOffset = in.getReadOffset();
	try {
	    int i;
	    mNumExtents = parser.readNumber( in );
	    if ( mNumExtents < 0 || mNumExtents > Integer.MAX_VALUE / 3 ) {
		mNumExtents = 0;
		mExtents = null;
		throw new IOException("invalid text extent count");
	    }
	    if ( mNumExtents > 0 ) {
		int count = mNumExtents * 3;
		// Grow the array as extents are read so its size follows the data
		int[] extents = new int[Math.min(count, 48)];
		for ( i = 0; i < count; i += 3 ) {
		    // Grows only when the next triple would not fit. For counts up to 48 the first
		    // allocation is already exact and this never fires.
		    if ( i + 3 > extents.length ) {
			// Doubling from 48 keeps the length a multiple of 3, and once more than half the need
			// is covered it jumps straight to count. For 100 extents (count 300) the sizes go 48,
			// 96, 192, then 300, because 192 > 150.
			int newLen = (extents.length > count / 2) ? count : extents.length * 2;
			int[] grown = new int[newLen];
			System.arraycopy(extents, 0, grown, 0, i);
			extents = grown;
		    }
		    extents[  i  ] = parser.readCoord( in );
		    extents[i + 1] = parser.readCoord( in );
		    extents[i + 2] = parser.readNumber( in );
		}
		mExtents = extents;
	    }
	    internalParseString( in );
	    int prevOffset = 0;
	    // Offsets sit at index 2 of each triple. They are checked only after the text is read
	    // because mTextLen is set by internalParseString. Example: offsets 0, 5, 9 with mTextLen
	    // 12 pass; 0, 9, 5 or a final 13 fail.
	    for ( i = 2; i < mNumExtents * 3; i += 3 ) {
		int extentOffset = mExtents[i];
		if ( extentOffset < prevOffset || extentOffset > mTextLen ) {
		    mNumExtents = 0;
		    mExtents = null;
		    throw new IOException("invalid text extent offset");
		}
		prevOffset = extentOffset;
	    }
	} catch ( DataNotAvailableException ex ) {
	    // Rewinds to where this node started before rethrowing, so a later call begins again at
	    // the extent count rather than in the middle of the node.
	    in.setReadOffset(streamOffset);
	    throw ex;
	}
	
	if ( KDEBUG.PARSER_VERBOSE ) {
	    // Decodes with the platform default charset; this is used only for verbose logging.
	    String s = new String(in.getBytes(), mTextOffset, mTextLen);
	    KDEBUG.print("text: " + s);
	}
    }

    /**
     * Starts at the parent, so the node itself is never tested, and returns true as soon as any
     * ancestor is an anchor element.
     */
    static boolean insideAnchor(KDNode n)
    {
	n = n.m_parentNode;
	while (n != null) {
	    if (n instanceof KDHTMLAnchorElement) {
		return true;
	    }
	    n = n.m_parentNode;
	}
	return false;
    }

    /**
     * Records where the text starts and reads bytes up to and including the zero terminator,
     * leaving the stream just past it.
     */
    void internalParseString(ProgressiveInputStream in) throws IOException
    {
	// Record where the data begin for subsequent "get()" operations
	mTextOffset = in.getReadOffset();
        
        int tmp = in.readByte();
	int offset = 0;

	int begin = -1;
	boolean candidate = false;
	while (tmp != 0) {
	    if (candidate) {
                // We're collecting characters for something that  
                // might turn out to be a telephone number.  Either collect 
                // another valid telephone number character or mark the end 
                // of a valid phone number.
                if (begin != -1) {
                    if (telMatchN.indexOf(tmp) == -1) {
                        // New character could not be part of a phone number.
                        if ((offset - begin) > 3) {
                            mTextLen = offset;
                            TextAnnotation an = new TextAnnotation(this, begin, offset);
                            getDocument().addFocusable(an);
                        }
                        begin = -1;
                    }
                    
                } else {
                    if (telMatch0.indexOf(tmp) != -1) {
                        begin = offset;
                    }
                }
	    }
            tmp = in.readByte();
	    offset++;
	}
	// Example: 'abc' plus its terminator read from offset 100 leaves the read offset at 104, so
	// mTextLen is 104 - 100 - 1 = 3.
	mTextLen = in.getReadOffset() - mTextOffset - 1;	    // Length of text node
    }

    /**
     * Computes a box in the extents' own coordinates. With several lines, x advances by each
     * triple's x delta. Each line's width is measured from its offset to the next triple's offset,
     * or to mTextLen for the last line. Left and right are the smallest start and the largest end.
     * Top is the first line's y, and bottom sums all y deltas plus one line height. Example:
     * triples (10,0,0) and (-10,14,5) with mTextLen 9 give lines spanning 10..10+w(5 bytes) and
     * 0..w(4 bytes), so left is 0.
     */
    void getBoundingBox(Rect r )
    {
	KDHTMLDocument doc = getDocument();
	KStyleContext  pStyleCtx = m_parentNode.getStyleCtx(doc);
	int i, min_x = 0x7fffffff, max_x = 0, min_y = 0, max_y = 0;
	int x1, x2, size;
	ContentIStream str = doc.getContentStream();
	byte[] st = str.getBytes();
	int fontId = pStyleCtx.getFontId();
	Font f = KFontMgr.getInstance().getFont(fontId);
	if ( mNumExtents > 1 ) {
	    int offset, len;
	    x1 = 0;
	    size = mNumExtents * 3;
	    int last = mNumExtents * 3 - 3;
	    for ( i = 0; i < size; i += 3 ) {
		if ( i == 0 )
		    min_y = mExtents[i+1];
		offset = mExtents[i+2];
		if ( i == last ) 
		    len = mTextLen - offset;
		else
		    len = mExtents[i+5] - offset;
		x1 += mExtents[i];
		x2 = x1 + f.getWidth( st, mTextOffset + offset, len );
		if ( x1 < min_x )
		    min_x = x1;
		if ( x2 > max_x )
		    max_x = x2;
		max_y += mExtents[i+1];
	    }
	    max_y += f.getAscent() + f.getDescent();
	    r.left = min_x;
	    r.top = min_y;
	    r.right = max_x;
	    r.bottom = max_y;
	} else if ( mNumExtents > 0 ) {
	    r.left = mExtents[0];
	    r.top = mExtents[1];
	    r.right =  r.left + f.getWidth( st, mTextOffset, mTextLen );
	    r.bottom = r.top + f.getAscent() + f.getDescent();
	} else {
	    r.bottom = r.right = r.top = r.left = 0;
	}
    }
    
    /**
     * Sums the x offsets of ancestor elements from the parent upward and stops after including the
     * first one whose display type is 0. With no such ancestor it returns the sum over all element
     * ancestors. draw negates the result to place tab stops.
     */
    static int getBlockXOffset(KDNode child)
    {
	KDNode node = (KDNode) child.getParentNode();
	int x = 0;
	
	while (node != null) {
	    if (node instanceof KDHTMLElement) {
		KDHTMLElement e = (KDHTMLElement) node;
		x += e.getXOffset();
		KStyleContext sCtx = e.getStyleCtx();
		if (sCtx.getDisplayType() == 0) {
		    return x;
		}
	    }
	    node = (KDNode) node.getParentNode();
	}
	return x;
    }
    
    /**
     * Paints this text at drawContext.ox/oy and always returns -1. It picks the font, transform
     * and tab settings, then resolves foreground and background colors, where 0xFF000000 means no
     * fill. It then finds a highlighted byte range from the focused annotation or the document
     * selection, paints up to three ranges through drawExtents, and finally draws the cursor if it
     * is in this node.
     */
    int draw(KDrawContext drawContext)
    {
	int next = -1;
	// With no laid-out lines there is nothing to draw.
	if ( mNumExtents == 0 )
	    return next;

	KDHTMLDocument doc = getDocument();
	KStyleContext pStyleCtx = m_parentNode.getStyleCtx(doc);
	Pen pen = drawContext.pen;
	ContentIStream str = getDocument().getContentStream();
	byte[] st = str.getBytes();
        boolean focusHasUI = drawContext.getStyle_HasFocus();

	int fontId = pStyleCtx.getFontId();
	Font f1 = KFontMgr.getInstance().getFont(fontId);
	Font f2 = null;
        int start, end;
        int fgColor, bgColor;
	int cursorBegin = -1;
	int cursorEnd = -1;
	boolean cursorAtEndOfLine = false;
	int decoration = pStyleCtx.getTextDecoration();
	int transform = pStyleCtx.getTextTransform();
        int tabWidth = 0;
        int blockX = 0;
        
	// White-space mode 1 takes the tab path and skips the small-caps setup, since drawExtents
	// checks tabWidth before it checks transform.
	if (pStyleCtx.getWhiteSpace() == 1) {
	    // assume a fixed-pitch font.
	    tabWidth = f1.charWidth('\t') * 8;
	    // Tabs cycle between 8 space boundaries.
	    blockX = -getBlockXOffset(this);
	} else if (pStyleCtx.getFontVariant() == 1) {
	    // Small caps needs a second, smaller font for letters that were lowercase. The flag routes
	    // drawing and width measurement through the transform path.
	    int smallId = pStyleCtx.getSmallFontId();
	    f2 = KFontMgr.getInstance().getFont(smallId);
	    transform |= TX_SMALLCAPS;
	}

	int x = drawContext.ox;
	int y = drawContext.oy;

	pen.setFont(f1);
	pen.setSize(1, 1);
	
	// 0xFF000000 marks a colour that is not set (no background fill)
	if ( drawContext.getUseColor() ) {
	    int explicitFg = pStyleCtx.getColor();
	    if ((drawContext.mFocusTextFgColor != 0xFF000000) && focusHasUI) {
		// Focused text, use the focus fg colour (if one has been set)
                fgColor = drawContext.mFocusTextFgColor;
	    } else {
                // Non-focused text, use the normal fg colour
                fgColor = explicitFg;
	    }
            if (((drawContext.mFocusTextBgColor != 0xFF000000) && focusHasUI)) {
		// Focused text, use the focus bg colour
                bgColor = drawContext.mFocusTextBgColor;
	    } else if  ((pStyleCtx.getDisplayType() != 1) && !KDDOMImplementation.isEmptyValue(pStyleCtx.getBackgroundImage())) {
		// background image present, don't fill the background
                bgColor = 0xFF000000;
            } else {
                bgColor = pStyleCtx.getBackgroundColor();
            }
        } else {  // Not using full color.  
	    // Without full color, unfocused text is drawn with foreground 0 and no fill. Focused text
	    // takes the focus colors as they are, and plain anchor text uses 255.
	    fgColor = 0;
	    bgColor = 0xFF000000;
	    if (focusHasUI) {
		fgColor = drawContext.mFocusTextFgColor;
		bgColor = drawContext.mFocusTextBgColor;
	    } else if (drawContext.getStyle_InsideAnchor()) {
                // Plain text inside an anchor
                fgColor = 255;
                bgColor = 0xFF000000;
            }
        }

	start = 0;
        end = 0;
	int selFgColor = fgColor;
	int selBgColor = bgColor;
	// When focus is not drawn with its own UI and the focused item belongs to this node, the item
	// is a TextAnnotation. Its byte range gets a yellow background and an outline whose left edge
	// is moved in by 2.
	if (!focusHasUI) {
	    Focusable focus = doc.getFocus();
	    if (focus != null) {
		if (focus.getNode() == this) {
		    TextAnnotation ta = (TextAnnotation) focus;
		    start = ta.m_begin;
		    end = ta.m_end;
		    selBgColor = 0xFFFF00;
		    Rect r = new Rect();
		    ta.getDocumentRect(r);
		    r.left += 2;
		    drawContext.addOutlineRectForText(r);
		}
	    }
	}
	Selection xselection = doc.m_selection;
	if (xselection != null) {
	    // offsetsFor packs the range as start in the high 32 bits and end in the low 32 bits, with
	    // 0 meaning this node is not selected. For example, start 3 and end 7 arrive as (3L << 32)
	    // | 7. A selection overrides the annotation's range and colors.
	    long offsets = xselection.offsetsFor(this);
	    if (offsets != (long) 0) {
		start = (int)(offsets >> 32);
		end   = (int)(offsets & 0xFFFFFFFF);
		selFgColor = 0xFFCC33;
		selBgColor = 0x425163;
	    }
	}

	// The text is painted as [0, start) in normal colors, [start, end) in highlight colors and
	// [end, mTextLen) in normal colors. Only the last call passes focusHasUI, so only that part
	// gets a focus outline. With start 3, end 7 and length 10 the calls cover 0-3, 3-7 and 7-10.
	// With no highlight, start and end are 0 and only the last call runs, over the whole text.
	if (start > 0) {
	    drawExtents(drawContext, pen, st, 0, start, x, y, f1, f2, blockX, tabWidth, fgColor, bgColor, decoration, transform, cursorBegin, cursorEnd, cursorAtEndOfLine, false);
	}
	if (end > 0) {
	    drawExtents(drawContext, pen, st, start, end, x, y, f1, f2, blockX, tabWidth, selFgColor, selBgColor, decoration, transform, cursorBegin, cursorEnd, cursorAtEndOfLine, false);
	}
	if (end < mTextLen) {
	    drawExtents(drawContext, pen, st, end, mTextLen, x, y, f1, f2, blockX, tabWidth, fgColor, bgColor, decoration, transform, cursorBegin, cursorEnd, cursorAtEndOfLine, focusHasUI);
	}
	// Drawn last so the cursor bar lies on top of any highlight fill.
	if (drawContext.m_cursorText == this) {
	    drawCursor(pen, st, drawContext.m_cursorOffset, x, y, f1, f2, fgColor, transform);
	}
        return next;
    }

    /**
     * Finds the line whose byte range [b, e) holds cursorOffset and draws a one-pixel vertical bar
     * of line height there. The end e is accepted only on the last line, so an offset at a line
     * break lands at the start of the next line. The bar's x is the line start plus the width of
     * the bytes before the cursor, minus 1 so it sits on the last pixel of the preceding glyph. If
     * no line matches, nothing is drawn.
     */
    private final void
    drawCursor(Pen pen, byte[] st, int cursorOffset, int x, int y, Font f1, Font f2,
	       int fgColor, int transform)
    {
	int lineHeight = f1.getAscent() + f1.getDescent();
	int last = (mNumExtents - 1) * 3;
	for (int i = 0; i <= last; i += 3) {
	    x += mExtents[i];
	    y += mExtents[i+1];
	    int b = mExtents[i+2];
	    int e;
	    if (i == last) {
		e = mTextLen;
	    } else {
		e = mExtents[i+5];
	    }
	    if (b <= cursorOffset && (cursorOffset < e ||
		  (i == last && cursorOffset == e))) {
		int width = getBytesWidth(f1, f2, transform, st, mTextOffset + b, cursorOffset - b);
		if (width > 0) {
		    x += width - 1;
		}
		pen.setColor(fgColor);
		pen.setSize(1, 1);
		pen.drawLine(x, y, x, y + lineHeight - 1);
				
		break;
	    }
	}
    }
    /**
     * Paints the part of the text between byte offsets start and end, line by line, with one pair
     * of colors. The loop stops at the first line beginning at or after end. Each line's end is
     * trimmed of a trailing space (except on the last line) and of a trailing linefeed, then
     * clipped to end.
     */
    private final void
    drawExtents(KDrawContext drawContext, Pen pen, byte[] st,
		int start, int end,
		int x, int y,
		Font f1, Font f2,
		int blockX, int tabWidth,
		int fgColor, int bgColor,
		int decoration, int transform,
		int cursorBegin, int cursorEnd, boolean cursorAtEndOfLine, boolean focusHasUI)
    {
	int offset;
	int lEnd;
	int fontAscent = f1.getAscent();
	int fontDescent = f1.getDescent();
	int baseline = fontAscent;
	Rect dirtyRect = drawContext.dirtyRect;
	int last = (mNumExtents - 1) * 3;
	
	pen.setColor(fgColor);
	for (int i = 0; i <= last; i += 3) {
	    offset = mExtents[i+2];
	    if (offset >= end) {
		break;
	    }
	    // x and y take every triple's deltas before any line is skipped, so skipped lines still
	    // move the later ones correctly.
	    x += mExtents[i];
	    y += mExtents[i+1];
	    
	    int dy1 = y;
	    int dy2 = y + baseline + fontDescent;
	    // Skips lines whose vertical span from y to y + ascent + descent misses the dirty rect
	    // entirely. Horizontal overlap is not tested.
	    if (dirtyRect.top > dy2 || dirtyRect.bottom < dy1) {
		continue;
	    }

	    int x2 = 0;
	    if (i == last) {
		lEnd = mTextLen;
	    } else {
		lEnd = mExtents[i+5];
		
		// don't draw space at end of line
		if (st[mTextOffset + lEnd - 1] == ' ') 
		    lEnd--;
	    }
	    
            // don't draw a trailing linefeed
            if (st[mTextOffset + lEnd - 1] == '\n')
                lEnd--;
	    // Lines that end at or before start hold nothing in this range.
	    if (lEnd > start) {
		if (lEnd > end) {
		    lEnd = end;
		}
                int x1;
		// Example: a line covering bytes 10..20 with start 14 begins drawing at x plus the width
		// of bytes 10..13, and offset becomes 14.
		if (offset < start) {
                    x1 = x + getBytesWidth(f1, f2, transform, st, mTextOffset + offset, start - offset);
		    offset = start;
                } else {
                    x1 = x;
                }
                int len = lEnd - offset;
		if (len > 0) {
		    // x2 is measured only when something needs the right edge: a fill, a decoration line
		    // or the focus outline. Otherwise it stays 0 and is not used.
		    if (((bgColor != 0xFF000000) || (decoration != 0)
			 || focusHasUI)) {
			x2 = x1 + getBytesWidth(f1,  f2, transform, st, mTextOffset + offset, len);
		    }
		    
		    if (bgColor != 0xFF000000) {
			pen.setColor(bgColor);
			pen.fillRect(x1, dy1, x2, dy2);
			pen.setColor(fgColor);
		    }
		    if (focusHasUI) {
			drawContext.addOutlineRectForText(new Rect(x1, dy1, x2, dy2));
		    }
                    // Tabs take priority over transforms, and plain text goes straight to drawText
                    // on the raw bytes.
                    if(tabWidth != 0) {
                        drawWithTabs(pen, blockX, tabWidth, x1, y + fontAscent, st, mTextOffset + offset, len);
                    } else if (transform != 0) {
                        drawTransform(drawContext, pen, f1, f2, transform, x1, y + fontAscent, st, mTextOffset + offset, len);
                    } else {
                        pen.drawText(x1, y + fontAscent, st, mTextOffset + offset, len);
                    }
                    // Decoration bits: 4 draws a line along the top of the line box, 2 one at
                    // about half the baseline height, and 1 one a pixel below the baseline. With
                    // ascent 12, bit 2 uses dy1 + 12 - 6 = dy1 + 6 and bit 1 uses dy1 + 13.
                    if ((decoration & 4) != 0) {
                        pen.drawLine(x1, dy1, x2 - 1, dy1);
                    }
                    if ((decoration & 2) != 0) {
                        int yLine = dy1 + baseline - (baseline >> 1);
                        pen.drawLine(x1, yLine, x2 - 1, yLine);
                    }
                    if ((decoration & 1) != 0) {
			int yLine = dy1 +baseline + 1;
                        pen.drawLine(x1, yLine, x2 - 1, yLine);
                    }
		}
            }
        }
    }
    
    /**
     * Decodes the UTF-8 bytes and draws the characters one by one, changing case by the TX_MASK
     * bits. When TX_SMALLCAPS is set, lowercase letters are drawn uppercase in smallFont. Returns
     * the total advance, or 0 if the charset is unknown. Its character rules must match
     * getTransformWidth, which measures the same string; otherwise drawn runs would disagree with
     * the widths used for highlights, the cursor and dirty rects.
     */
    static int drawTransform(KDrawContext dCtx, Pen pen, 
	Font largeFont, Font smallFont, 
	int transform, int xBegin, int y, byte[] data, int offset, int len) {
	String s;
	try {
	    s = new String(data, offset, len, "utf8");
	} catch (UnsupportedEncodingException e) {
	    return 0;
	}
	// From here len counts characters, not bytes, so a two-byte UTF-8 letter counts once.
	len = s.length();
	int x = xBegin;
	boolean lastIsSpace = true;
	for (int i = 0; i < len; i++) {
	    char c = s.charAt(i);
	    Font f = largeFont;
	    boolean uppercased = false;
	    switch(transform & TX_MASK) {
	    default:
	    case TX_NONE:
		break;
	    // Capitalize uppercases the first non-space character after whitespace and lowercases the
	    // rest. lastIsSpace starts true so the very first character counts. 'hELLO wORLD' becomes
	    // 'Hello World'.
	    case TX_CAPITALIZE:
		if (Character.isSpace(c)) {
		    lastIsSpace = true;
		    break;
		} 
		if (lastIsSpace) {
		    c = Character.toUpperCase(c);
		    uppercased = true;
		} else {
		   c = Character.toLowerCase(c);
		}
		lastIsSpace = false;
		break;
	    case TX_LOWERCASE:
		c = Character.toLowerCase(c);
		break;
	    case TX_UPPERCASE:
		c = Character.toUpperCase(c);
		uppercased = true;
		break;
	    }
		
	    // Small caps only touches characters the case step did not uppercase. 'a' becomes 'A' in
	    // smallFont, while an 'A' that is already uppercase stays in largeFont.
	    if (!uppercased && ((transform & TX_SMALLCAPS) != 0)) {
	        if (c == SZLIG) {
                    f = smallFont;
                    uppercased = true;
                } else if (Character.isLowerCase(c)) {
		    c = Character.toUpperCase(c);
                    f = smallFont;
                }
	     }
	    // An uppercased sharp s is drawn as 'SS': one extra 'S' here, and the second by the shared
	    // draw below.
	    if (uppercased && c == SZLIG) {
		c = 'S';
		pen.setFont(f);
		x += pen.drawChar(x, y, c);
	    }
	    // The font is set for each character because f can switch between the two fonts at every
	    // step.
	    pen.setFont(f);
	    x += pen.drawChar(x, y, c);
	}
	return x - xBegin;
    }
	    
    /**
     * Measures what drawTransform would draw. It applies the same case and small-caps rules and
     * sums charWidth of the chosen font per character, counting two 'S' widths for an uppercased
     * sharp s.
     */
    static int getTransformWidth(
	Font largeFont, Font smallFont, 
	int transform, byte[] data, int offset, int len) {
	String s;
	try {
	    s = new String(data, offset, len, "utf8");
	} catch (UnsupportedEncodingException e) {
	    return 0;
	}
	len = s.length();
	int x = 0;
	boolean lastIsSpace = true;
	for (int i = 0; i < len; i++) {
	    char c = s.charAt(i);
	    Font f = largeFont;
	    boolean uppercased = false;
	    switch(transform & TX_MASK) {
	    default:
	    case TX_NONE:
		break;
	    case TX_CAPITALIZE:
		if (Character.isSpace(c)) {
		    lastIsSpace = true;
		    break;
		} 
		if (lastIsSpace) {
		    c = Character.toUpperCase(c);
		    uppercased = true;
		} else {
		   c = Character.toLowerCase(c);
		}
		lastIsSpace = false;
		break;
	    case TX_LOWERCASE:
		c = Character.toLowerCase(c);
		break;
	    case TX_UPPERCASE:
		c = Character.toUpperCase(c);
		uppercased = true;
		break;
	    }
		
	    if (!uppercased && ((transform & TX_SMALLCAPS) != 0)) {
	        if (c == SZLIG) {
                    f = smallFont;
                    uppercased = true;
                } else if (Character.isLowerCase(c)) {
		    c = Character.toUpperCase(c);
                    f = smallFont;
                }
	     }
	    if (uppercased && c == SZLIG) {
		c = 'S';
		x += f.charWidth(c);
	    }
	    x += f.charWidth(c);
	}
	return x;
    }
	

    /**
     * Draws the decoded text in runs split at tab characters. At each tab, x advances to the next
     * stop, with stops every tabWidth pixels counted from xTabOffset. Returns the total advance.
     */
    static int drawWithTabs(
        Pen pen, int xTabOffset, int tabWidth, int xBegin, int y, byte[] data, int offset, int len) {

        String s;
        try {
            s = new String(data, offset, len, "utf8");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        
        len = s.length();
        offset = 0;
        int x = xBegin;
        for (;;) {
            int tabIdx = s.indexOf('\t', offset);
            if (tabIdx == -1) {
                x += pen.drawText(x, y, s, offset, len);
                return x - xBegin;
            }

            int count = tabIdx - offset;
            if (count != 0) {
                x += pen.drawText(x, y, s, offset, count);
            }
            // Example: tabWidth 48, xTabOffset -20 and x 30 give (30 + 20) % 48 = 2, so x moves by
            // 46 to 76. A position already on a stop moves a full tabWidth.
            int modulo = (x - xTabOffset) % tabWidth;
            x += tabWidth - modulo;
            // Steps past the run and the tab itself. len stays the count of characters left after
            // offset, which the final drawText relies on.
            count++;
            len -= count;
            offset += count;
        }
    }

    /**
     * Widths go through the transform path whenever any transform bit is set, so they match what
     * drawExtents draws.
     */
    static int getBytesWidth(Font largeFont, Font smallFont, int transform, byte[] data, int offset, int len)
    {
        if (transform != 0) {
            return getTransformWidth(largeFont, smallFont, transform, data, offset, len);
        }
        return largeFont.getWidth(data, offset, len);
    }

    /**
     * return #text
    **/
    public String getNodeName() {
	return "#text";
    }


    /**
     * return getData()
    **/
    public String getNodeValue() {
	return getData();
    }

    /**
     * call setData(value)
    **/
    public void setNodeValue( String value ) {
	setData(value);
    }


    /**
     * return Node.TEXT_NODE
    **/
    public short getNodeType() {
	return Node.TEXT_NODE;
    }


    /**
     * return null
    **/
    public Node getFirstChild() {
	return null;
    }


    /**
     * return m_nextSibling
    **/
    public Node getNextSibling() {
	return m_nextSibling;
    }


    /**
     * return m_parentNode
    **/
    public Node getParentNode() {
	return m_parentNode;
    }


    /**
     * split this node at offset; the tail becomes a new following sibling
    **/
    public Text splitText(int offset)
	throws DOMException{
	if (!mReadonly) {
	    throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
		"DOM exception: NO_MODIFICATION_ALLOWED_ERR");
	}
	if (offset < 0 || offset > mTextLen) {
	    throw new DOMException(DOMException.INDEX_SIZE_ERR, 
		"DOM exception: INDEX_SIZE_ERR");
	}
	// At the end there is no tail, so no node is created and null is returned.
	if (offset == mTextLen) {	// Nothing to do
	    return null;
	}
	// The new node is stream-backed like this one and covers the tail bytes, while this node keeps
	// the first offset bytes. Example: mTextLen 10 and offset 4 leave this node bytes 0-3 and give
	// the new node 6 bytes starting at mTextOffset + 4. Inserting before the old next sibling
	// places it right after this node; without a parent it is returned detached.
	KDText newNode = getDocument().createTextNode(true);
	newNode.mTextOffset = mTextOffset + offset;
	newNode.mTextLen = mTextLen - offset;
	mTextLen = offset;
	Node p = getParentNode();
	if (p != null) {
	    p.insertBefore(newNode, m_nextSibling);
	}
	return newNode;
    }


    /**
     * return the text; read-only nodes read it from the content stream
    **/
    public String getData()
    throws DOMException{
	// Read-only nodes decode their bytes from the content stream on each call, and an empty one
	// yields null from getData(int, int).
	if (mReadonly) {
	    return getData(0, mTextLen);
	} else {
	    return mData;
	}
    }


    /**
     * set the text of a writable node
    **/
    public void setData(String data)
    throws DOMException{
	if (!mReadonly) {
	    mData = data;
	} else {
	    throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, 
		"DOM exception: NO_MODIFICATION_ALLOWED_ERR");
	}
    }


    /**
     * return the length of the text
    **/
    public int getLength(){
	// For stream-backed nodes this is a byte count; for writable ones it is a character count.
	if (mReadonly)
	    return mTextLen;
	else
	    return mData.length();
    }


    /**
     * return at most count characters starting at offset
    **/
    public String substringData(int offset, int count)
    throws DOMException{
	if (count < 0 || offset < 0 || offset > getLength()) {
	    throw new DOMException(DOMException.INDEX_SIZE_ERR, 
		"DOM exception: INDEX_SIZE_ERR");
	} else {
	    // count is clamped to what remains: length 5, offset 2 and count 10 give substring(2, 5).
	    int len = getLength() - offset;
	    if (count < len) len = count;
	    return getData().substring(offset, offset + len);
	}
    }


    /**
     * append arg to the text of a writable node
    **/
    public void appendData(String arg)
    throws DOMException{
	if (!mReadonly) {
	    mData = new StringBuffer().append(mData).append(arg).toString();
	} else {
	    throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,
		"DOM exception: NO_MODIFICATION_ALLOWED_ERR");
	}
    }


    /**
     * insert arg at offset in the text of a writable node
    **/
    public void insertData(int offset, String arg)
    throws DOMException{
	if (!mReadonly) {
	    if (offset < 0 || offset > getLength()) {
		throw new DOMException(DOMException.INDEX_SIZE_ERR, 
		    "DOM exception: INDEX_SIZE_ERR");
	    } else {
		mData = new StringBuffer().append(mData.substring(0, offset)).append(arg).append(mData.substring(offset, mData.length())).toString();
	    }
	} else {
	    throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, 
		"DOM exception: NO_MODIFICATION_ALLOWED_ERR");
	}
    }


    /**
     * remove count characters at offset from the text of a writable node
    **/
    public void deleteData(int offset, int count)
    throws DOMException {
	if (!mReadonly) {
	    if (offset < 0 || offset > getLength()) {
		throw new DOMException(DOMException.INDEX_SIZE_ERR,
		    "DOM exception: INDEX_SIZE_ERR");
	    } else if (offset + count >= mData.length()) {
		String s = mData.substring(0, offset);
		mData = s;
	    } else {
		mData = new StringBuffer().append(mData.substring(0, offset)).append(mData.substring(offset + count, mData.length())).toString();
	    }
	} else {
	    throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, 
	    "DOM exception: NO_MODIFICATION_ALLOWED_ERR");
	}
    }


    /**
     * replace count characters at offset with arg
    **/
    public void replaceData(int offset, int count, String arg)
    throws DOMException {
	// Deletes first so the insert goes in at the same offset. A failing deleteData throws before
	// anything is inserted.
	deleteData(offset, count);
	insertData(offset, arg);
    }

    /**
     * Number of laid-out lines. At 0, nothing can be drawn or measured and most methods return
     * early.
     */
    int mNumExtents;
    /**
     * mNumExtents triples of (x delta, y delta, byte offset of the line start). The deltas add up
     * from the parent's origin, and a line ends where the next triple's offset begins, the last
     * one at mTextLen.
     */
    int mExtents[];
    /**
     * Absolute index of the first text byte in the document content stream's byte array.
     */
    int mTextOffset;
    /**
     * Text length in bytes, not counting the zero terminator.
     */
    int mTextLen;



    /**
     * Ids handed to KDFunction and passed back to execMethod to pick the DOM method.
     */
    private static final int
	Id_splitText		    = 1,
	Id_substringData	    = 2,
	Id_appendData		    = 3,
	Id_insertData		    = 4,
	Id_deleteData		    = 5,
	Id_replaceData		    = 6;


    protected String getScriptableClassName() { return "Text"; };



    /**
     * Switches on the name's length first so that at most three string comparisons run. Names not
     * matched here fall through to super.get.
     */
    public Object get(String name, Scriptable start) 
    {
	int len = name.length();
	switch (len) {
	  case 4: 
	    // The null that an empty stream-backed node returns is turned into an empty string for
	    // scripts.
	    if ( name.equals("data") ) { String ret = getData(); return (ret == null) ? "" : ret; } 
	    break;
	  case 6: if ( name.equals("length") ) {  return new Integer( getLength() ); } 
	    break;
	  case 9: if ( name.equals("splitText") ) { return new KDFunction(this, Id_splitText); } 
	    break;
	  case 10: 
	    if ( name.equals("appendData") ) { return new KDFunction(this, Id_appendData); }
	    else if ( name.equals("insertData") ) { return new KDFunction(this, Id_insertData); }
	    else if ( name.equals("deleteData") ) { return new KDFunction(this, Id_deleteData); }
	    break;
	  case 11: 
	    if ( name.equals("replaceData") ) { return new KDFunction(this, Id_replaceData); }
	    break;
	  case 13: 
	    if ( name.equals("substringData") ) { return new KDFunction(this, Id_substringData); } 
	    break;
	}
	return super.get(name, start);
    }

    public void put(String name, Scriptable start, Object value) 
    {
	int len = name.length();
	switch (len) {
	  case 4: 
	    // Assigning data casts the value to String, and the name is still passed on to super.put
	    // afterwards.
	    if ( name.equals("data") ) { setData((String) value); } 
	    break;
	}
	super.put(name, start, value);
    }

    /**
     * Script arguments are converted by ScriptRuntime to int32 or string. A call with the wrong
     * number of arguments does nothing and returns undefined. Only splitText and substringData
     * return a value.
     */
    protected Object execMethod(int method_id, Object[] args) {
	Object undef = Context.getUndefinedValue();
	if ( args == null ) {
	    return undef;
	}
	switch (method_id) {
	case Id_splitText: 
	  if ( args.length == 1 ) { 
	    int offset = ScriptRuntime.toInt32(args[0]);
	    return splitText( offset );
	  }
	  return undef;

	case Id_substringData: 
	  if ( args.length == 2 ) { 
	    int offset = ScriptRuntime.toInt32(args[0]);
	    int count = ScriptRuntime.toInt32(args[1]);
	    return substringData( offset, count );
	  }
	  return undef;

	case Id_appendData: 
	  if ( args.length == 1 ) { 
	    String arg = ScriptRuntime.toString(args[0]);
	    appendData( arg );
	  }
	  return undef;

	case Id_insertData: 
	  if ( args.length == 2 ) { 
	    int offset = ScriptRuntime.toInt32(args[0]);
	    String arg = ScriptRuntime.toString(args[1]);
	    insertData( offset, arg );
	  }
	  return undef;

	case Id_deleteData: 
	  if ( args.length == 2 ) { 
	    int offset = ScriptRuntime.toInt32(args[0]);
	    int count = ScriptRuntime.toInt32(args[1]);
	    deleteData( offset, count );
	  }
	  return undef;

	case Id_replaceData: 
	  if ( args.length == 3 ) { 
	    int offset = ScriptRuntime.toInt32(args[0]);
	    int count = ScriptRuntime.toInt32(args[1]);
	    String arg = ScriptRuntime.toString(args[2]);
	    replaceData( offset, count, arg );
	  }
	  return undef;

	default:
	  return super.execMethod(method_id,args);
	}
    }


    /**
     * Clamps offset up to 0 and len down to the bytes remaining, then decodes that slice of the
     * content stream with the platform default charset. Returns null when offset is at or past the
     * end or the clamped length is 0. Example: mTextLen 8, offset 5 and len 10 read 3 bytes.
     */
    protected String getData(int offset, int len) {
	if (offset >= mTextLen) {
	    return null;
	}
	if (offset < 0) {
	    offset = 0;
	}
	if (len > mTextLen - offset) {
	    len = mTextLen - offset;
	}
	if (len == 0) {
	    return null;	// XXX - Need an empty string?
	}
	ContentIStream str = getDocument().getContentStream();
	byte[] st = str.getBytes();
	return new String(st, mTextOffset + offset, len);
    }

    public int getTextLen() {
        return mTextLen;
    }

    int getTextOffset() {
        return mTextOffset;
    }



    boolean lineMoveFromCursor(int cursor, boolean lineForward, boolean desiredXValid, TextSelectionLineInfo lineInfo)
    {
        //
        // Move the cursor up or down one line.  lineInfo is modified.
        // Function result is true if a new cursor was found, false if not.
        // When desiredXValid is set the cursor stays on the current line
        // if the desired X falls inside this text.
        //
        if (mNumExtents == 0) {
	    return false;
        }
      
        // x starts at the parent's document left edge and gains each line's x delta as the search
        // passes it, so afterwards it is the start of the line holding the cursor.
        KDHTMLElement parent = (KDHTMLElement) getParentNode();
	int offset = 0;
	int last = mNumExtents * 3 - 3;

	KStyleContext pStyleCtx = m_parentNode.getStyleCtx(getDocument());
	ContentIStream str = getDocument().getContentStream();
	byte[] st = str.getBytes();
	
	int fontId = pStyleCtx.getFontId();
	Font f = KFontMgr.getInstance().getFont(fontId);
	Rect  bbRect = new Rect();
        boolean retVal = false;

        parent.getDocumentBoundingBox(bbRect);
	int x = bbRect.left;

        int arrayBound = mNumExtents * 3;

	boolean cursorAtLineEnd = TextSelectionLineInfo.isCursorAtLineEnd(lineInfo.getCursorFlag());
	int i, j, lEnd;
	int x1, x2;

	// Find the line holding the current cursor.  If the cursor sits on a
	// line boundary, the cursor flags decide whether it belongs to the end
	// of this line or the start of the next one.
	for (i = 0; i < arrayBound; i += 3) {
            offset = mExtents[i+2];
	    x += mExtents[i];
            lEnd = (i == last) ? mTextLen : mExtents[i + 5];
            if ((lEnd >= cursor)
                && ((offset <= cursor && lEnd > cursor)
                    || (lEnd == mTextLen || (lEnd == cursor && cursorAtLineEnd)))) {
                break;
            }
	}

	// The flags are cleared before any result is set, so a result that is neither at the start nor
	// at the end of a line leaves them clear.
	lineInfo.resetCursorFlag();

	if (!lineForward) {
	    if (i == 0) {
		if (!desiredXValid) {
		    // already on the first line
		    lineInfo.mCursor = 0;
		    lineInfo.setCursorFlag(1);	// at start of line
		    return false;
		}
		// With a desired X, the move stays in this text only if that X lies within the width of
		// the whole text measured from the first line's start. Otherwise the cursor is set to 0
		// and false is returned.
		x1 = x;
		x2 = x1 + f.getWidth(st, mTextOffset, mTextLen);
		if ((x1 > lineInfo.mDesiredX) || (x2 < lineInfo.mDesiredX)) {
		    lineInfo.mCursor = 0;
		    lineInfo.setCursorFlag(1);	// at start of line
		    return false;
		}
	    } else if (!desiredXValid) {
		// step back to the previous line
		x -= mExtents[i];
		// Taking off the current line's x delta just above returns x to the previous line's start
		// before i moves back one triple.
		i -= 3;
	    }

	    offset = mExtents[i+2];
	    lEnd = (i == last) ? mTextLen : mExtents[i + 5];
	    // A line with no bytes of its own is widened to run to the end of the text.
	    if (lEnd == offset) {
		lEnd = mTextLen;
	    }

	    // Walk back from the line end until we are left of the desired X.
	    x1 = x;
	    // Tries prefixes from the whole line down to empty and stops at the first whose end is at
	    // or left of the desired X. Example: desired X 30, line start 10, prefix widths 0, 8, 16,
	    // 24, 32 for j 0..4. j 4 gives 42, j 3 gives 34 and j 2 gives 26, so the cursor lands
	    // after two bytes.
	    for (j = lEnd - offset; j >= 0; j--) {
		x1 = x + f.getWidth(st, mTextOffset + offset, j);
		if (x1 <= lineInfo.mDesiredX || j == 0) {
		    break;
		}
	    }
	    lineInfo.mCursor = j + offset;
	    if (lineInfo.mCursor == lEnd) {
		lineInfo.setCursorFlag(2);	// at end of line
	    } else if (lineInfo.mCursor == offset) {
		lineInfo.setCursorFlag(1);	// at start of line
	    }
	    // On the first line, if even the empty prefix lies right of the desired X, false is
	    // returned with the cursor at offset 0 and the start flag set.
	    if (offset == 0 && x1 > lineInfo.mDesiredX) {
		return retVal;
	    }
	    retVal = true;
	    return retVal;
	}

	if (i == last) {
	    if (!desiredXValid) {
		// already on the last line
		lineInfo.mCursor = mTextLen;
		lineInfo.setCursorFlag(2);	// at end of line
		return false;
	    }
	    x1 = x;
	    x2 = x1 + f.getWidth(st, mTextOffset, mTextLen);
	    if ((x1 > lineInfo.mDesiredX) || (x2 < lineInfo.mDesiredX)) {
		lineInfo.mCursor = mTextLen;
		lineInfo.setCursorFlag(2);	// at end of line
		return false;
	    }
	} else if (!desiredXValid) {
	    // step forward to the next line
	    i += 3;
	    // The next line's delta is added only after i moves, whereas the backward step removes the
	    // current line's delta.
	    x += mExtents[i];
	}

	offset = mExtents[i+2];
	lEnd = (i == last) ? mTextLen : mExtents[i + 5];
	if (lEnd == offset) {
	    lEnd = mTextLen;
	}

	// Walk forward from the line start until we reach the desired X.
	if (x < lineInfo.mDesiredX) {
	    // Adds one byte's width at a time, and j += 1 puts the cursor after the byte whose right
	    // edge reaches the desired X. Example: line start 10, byte widths 8, desired 30: x goes
	    // 18, 26, 34, so j ends at offset + 3.
	    for (j = offset; j < lEnd; j++) {
		x = x + f.getWidth(st, mTextOffset + j, 1);
		if (x >= lineInfo.mDesiredX) {
		    j += 1;
		    break;
		}
	    }
	} else {
	    j = offset;
	}

	lineInfo.mCursor = j;
	if (lineInfo.mCursor == lEnd) {
	    lineInfo.setCursorFlag(2);	// at end of line
	} else if (lineInfo.mCursor == offset) {
	    lineInfo.setCursorFlag(1);	// at start of line
	}

	// Only a line ending at mTextLen can give false, which happens when the walk never reached the
	// desired X.
	if (lEnd != mTextLen || x >= lineInfo.mDesiredX) {
	    retVal = true;
	}
	return retVal;
    }


    // getCursorOnFirstLineOnScreen
    //
    // Find the cursor position on the first (or last if lastLineBeforeWindowBottom 
    // is true) line of this text on the screen.
    
    int getCursorOnFirstLineOnScreen(int top, int bottom, int desiredX, boolean lastLineBeforeWindowBottom,
					    Rect boundingBox)
    {
        if (mNumExtents == 0) {
            return -1;
        }
        
        int x, y, offset;
	offset = 0;
	x = 0;
	int lastExtentIdx = mNumExtents * 3 - 3;

	KStyleContext pStyleCtx = m_parentNode.getStyleCtx(getDocument());
	ContentIStream str = getDocument().getContentStream();
	byte[] st = str.getBytes();

	int fontId = pStyleCtx.getFontId();
	Font f = KFontMgr.getInstance().getFont(fontId);
        int lineHeight = f.getAscent() + f.getDescent();
        boolean found = false;
        int retVal = -1;

        // Positions start from the top-left of the parent's document bounding box, and each line
        // adds its deltas.
        KDHTMLElement parent = (KDHTMLElement) getParentNode();
        parent.getDocumentBoundingBox(boundingBox);
        x = boundingBox.left;
        y = boundingBox.top;

        int i, lEnd;

        // In last-line mode the test uses the next line's y before it is added. Once that line's
        // top plus a third of the line height reaches bottom, i steps back to the line before it.
        // In first-line mode, the first line whose y plus a third of a line reaches top is taken.
        // With lineHeight 15 the margin is 5.
        for (i = 0; i < ((mNumExtents ) * 3); i+= 3) {

            // verticle offset is an aggregate sum and should start from the top.
            
            if ((lastLineBeforeWindowBottom) && ((y + mExtents[i+1] + (lineHeight / 3)) >= bottom)) {

               found = true;

               // go back to the current line because we want to position the cursor on the 
               // start of the last line completely on screen.

               i -= 3;
               break;
            } 

            // current offset
            x += mExtents[i];
            y += mExtents[i+1];

            if ((!lastLineBeforeWindowBottom) && ((y + (lineHeight / 3)) >= top)) {
                // Position cursor on start of the FIRST line completely on screen (included)

                found = true;
                break;
            }
          
        }


        if ((!found) && (lastLineBeforeWindowBottom)) {
            // We are at the end of the text and it has fewer lines then the screen height -- go to the last line
            // of the text
            found = true;
            i = lastExtentIdx;
        }

        if (found) {

            offset = mExtents[i+2];
            lEnd = (i == lastExtentIdx) ? 
                getTextLen() :  // last line ends at the end of the text
		
                (mExtents[i + 5]); // length is dictated by next line

            // A line with no bytes of its own is widened to run to the end of the text, as in
            // lineMoveFromCursor.
            if (lEnd == offset) {
                lEnd = mTextLen;
            }

            
            // Find approximate cursor location associated with desired x position
            int j = offset;
            
            // Same byte-by-byte walk as the forward move: the cursor lands after the byte whose
            // right edge reaches desiredX, or at the line start when x is already there.
            if (x < desiredX) {
                for (j = offset; j < lEnd; j++) {
                    x = x + f.getWidth(st, mTextOffset + j, 1);
                    if (x >= desiredX) {
                        j += 1;
                        break;
                    }
                }
            }

            retVal = j;
        }

        // Returns -1 when there are no extents or when, in first-line mode, no line reaches top.
        return retVal;
	
    }
    
    

  
    int getLineOffsetAfterCursor(int cursor, boolean found)
    {
        // Return either the start (found == false) or the end (found == true)
        // of the line holding the cursor
	int lastExtentIdx = mNumExtents * 3 - 3;


	int arrayBound = ((mNumExtents) * 3);

        int i;

	int offset = -1;
	int lEnd = -1;

	for (i = 0; i < arrayBound; i+= 3) {
	    offset = mExtents[i+2];

            //if ln == last then this is a single line so lEnd is end of text
            //else this is multi-line so lEnd is determined by looking ahead to find
            //the end of this line

            lEnd = (i == lastExtentIdx) ? 
		mTextLen :  // last line ends at the end of the text
		
		(mExtents[i + 5]); // length is dictated by next line

            if ((lEnd >= cursor) && (found ? (offset <= cursor) : 
                     (offset < cursor)) &&  
		                                (found ? (lEnd > cursor) : 
                     (lEnd >= cursor))) {
                break;
            }
        }

        if (found) {
            return lEnd;
        } else {
            return offset;
        }
    }
 
    /**
     * Prints the text indented by sDebugTab levels, then one (x, y, offset) line per extent. Does
     * nothing unless KDEBUG.DUMP is set.
     */
    void dumpNode()	// debugging
    {
        if (KDEBUG.DUMP) {
            StringBuffer buf = new StringBuffer();
	    int i;
            for (i = 0; i < sDebugTab; i += 1) {
		buf.append("    ");
	    }
            String temp = buf.toString();

	    KDEBUG.print(temp + getData());
	    
	    // Write out extents data
	    
	    int size = mNumExtents * 3;
	    for (i = 0; i < size; i += 3) {
		int x = mExtents[i];
		int y = mExtents[i+1];
		int offset = mExtents[i+2];
		KDEBUG.print(temp + '(' + x + ',' + y + ',' + offset + ')');
	    }
	}
	
    } 

    /**
     * Returns in p the position of byte offset where, relative to the first line's start. It sums
     * the deltas of every line starting at or before where, takes off the first triple's deltas,
     * and adds the width of the bytes from that line's start to where. Example: triples (10,0,0)
     * and (-10,14,5) with where 7 give x 0 - 10 = -10 and y 14, so p = (-10 + width of bytes 5-6,
     * 14).
     */
    void getOffsetOfChar(int where, Point p) {
	if (mNumExtents < 1) {
	    p.v = p.h = 0;
	    return;
	    // throw exception here?
	}
	int i;
	int imax = mNumExtents * 3;
	int x = 0;
	int y = 0;
	int offset = 0;
	for (i = 0; i < imax; i += 3) {
	    if (mExtents[i+2] > where) {
		break;
	    }
	    x += mExtents[i];
	    y += mExtents[i+1];
	    offset = mExtents[i+2];   // offset in string from start line
	}
	if (KDEBUG.DEBUG_VERBOSE) {
	    KDEBUG.print("KDText.getOffsetOfChar(), where = " + where + ", i = " + i + ", offset = " + offset + ", x,y = " + x + ',' + y + "numExtents = " + mNumExtents);
        }
	x -= mExtents[0];
	y -= mExtents[1];
	    
	// Now measure backwards to the character of interest.
	
	KDHTMLDocument doc = getDocument();
	KStyleContext pStyleCtx = m_parentNode.getStyleCtx(doc);
	ContentIStream str = doc.getContentStream();
	byte[] st = str.getBytes();

	Font f = KFontMgr.getInstance().getFont(pStyleCtx.getFontId());
	x += f.getWidth(st, mTextOffset + offset, where - offset);
	p.h = x;
	p.v = y;
	return;
    }


    //offsets are byte offsets, not character offsets
    void getOffsetOfChars(int beginOffset, int endOffset, Rect r) {
	// Left and top are found for beginOffset as in getOffsetOfChar. When endOffset is not after
	// beginOffset, right and bottom equal left and top.
	if (mNumExtents < 1) {
	    r.top = r.bottom = r.left = r.right = 0;
	    return;
	    // throw exception here?
	}
	int i;
	int imax = mNumExtents * 3;
	int x = 0;
	int y = 0;
	int offset = 0;
	for (i = 0; i < imax; i += 3) {
	    if (mExtents[i+2] > beginOffset) {
		break;
	    }
	    x += mExtents[i];
	    y += mExtents[i+1];
	    offset = mExtents[i+2];   // offset in string from start line
	}
	x -= mExtents[0];
	y -= mExtents[1];
	    
	// Now measure backwards to the character of interest.
	
	KDHTMLDocument doc = getDocument();
	KStyleContext pStyleCtx = m_parentNode.getStyleCtx(doc);
	ContentIStream str = doc.getContentStream();
	byte[] st = str.getBytes();

	Font f = KFontMgr.getInstance().getFont(pStyleCtx.getFontId());
	x += f.getWidth(st, mTextOffset + offset, beginOffset - offset);
	r.left = x;
	r.top = y;

	// now, do right-hand side
	if (endOffset > beginOffset) {
	    x = 0;
	    y = 0;
	    offset = 0;
	    for (i = 3; i < imax; i += 3) {
		if (mExtents[i+2] >=  endOffset) {
		    break;
		}
		x += mExtents[i];
		y += mExtents[i+1];
		offset = mExtents[i+2];   // offset in string from start line
	    }
	    x -= mExtents[0];
	    y -= mExtents[1];
	    x += f.getWidth(st, mTextOffset + offset, endOffset - offset);
	}
	r.right = x;
	r.bottom = y;
	return;
    }

    /**
     * Gives the parent's document position plus the first line's deltas, which is the document
     * position of the first line's start. Without a parent, only the first deltas are used.
     */
    void getDocumentXY(Point p) {
	int x, y;
	if (mNumExtents > 0) {
	    x = mExtents[0];
	    y = mExtents[1];
	} else {
	    x = y = 0;
	}
	if (m_parentNode != null) {
	    ((KDHTMLElement) m_parentNode).getDocumentXY(p);
	    p.h += x;
	    p.v += y;
	} else {
	    p.h = x;
	    p.v = y;
	}
    }

    public int getBaseline() {
	// Ascent of the parent element's font, read from the parent's own style context.
	KStyleContext sCtx = ((KDHTMLElement) m_parentNode).getStyleCtx();
	Font f = KFontMgr.getInstance().getFont(sCtx.getFontId());
	return f.getAscent();
    }

    /**
     * Half the width of the first line only, measured from its start offset to the next triple's
     * offset, or to mTextLen when there is a single line. Example: a first line of 6 bytes
     * measuring 40 pixels gives 20.
     */
    public int getCenterX() {
        if (mNumExtents < 1) {
            return 0;
        }
        int end, begin;
        if (mNumExtents == 1) {
            end = mTextLen;
        } else {
            end = mExtents[5];
        }
        begin = mExtents[2];
        KDHTMLDocument doc = getDocument();
	KStyleContext pStyleCtx = m_parentNode.getStyleCtx(doc);
	ContentIStream str = doc.getContentStream();
	byte[] st = str.getBytes();

	Font f = KFontMgr.getInstance().getFont(pStyleCtx.getFontId());
	int w = f.getWidth(st, mTextOffset + begin, end - begin);
        if (KDEBUG.DEBUG_VERBOSE) {
            KDEBUG.print("Text.getCenterX, begin,end,w = " + begin + ", " + end + ", " + w);
        }
        return w / 2;
    }

    /**
     * Coordinates are relative to the parent's origin because x and y start at 0 and take every
     * delta, the first included. Widths use the transform path so small caps and case changes
     * match what was drawn. A focused node's rects grow by 4 pixels on each side.
     */
    void invalidate(Rect dirtyRect) {
        //
        // Add the rectangles of all text lines to dirtyRect.
        //
	KDHTMLDocument doc = getDocument();
	KStyleContext sCtx = m_parentNode.getStyleCtx(doc);
	ContentIStream str = doc.getContentStream();
	byte[] st = str.getBytes();

	Font f = KFontMgr.getInstance().getFont(sCtx.getFontId());
        int lineHeight = f.getAscent() + f.getDescent();
	int x = 0;
	int y = 0;
	int lasti = (mNumExtents - 1) * 3;
	int focusBump = 0;
	
	if (KDHTMLDocument.nodeInFocus(this)) {
	    focusBump = 4;
	}
	int transform = sCtx.getTextTransform();
	Font f2 = null;
	if (sCtx.getFontVariant() == 1) {
	    f2 = KFontMgr.getInstance().getFont(sCtx.getSmallFontId());
	    transform |= TX_SMALLCAPS;
	}

	for (int i = 0; i <= lasti; i += 3) {
	    x += mExtents[i];
	    y += mExtents[i+1];
	    int begin = mExtents[i+2];
	    int end;
	    if (i == lasti) {
		end = mTextLen;
	    } else {
		end = mExtents[i+5];
	    }
	    int width = getBytesWidth(f, f2, transform, st, mTextOffset + begin, end - begin);
	    KUtils.rectUnion(dirtyRect, x - focusBump, y - focusBump, x + width + focusBump, y + lineHeight + focusBump);
	}
    }
    
    /**
     * The document redraw rect is in document coordinates, so it is moved into parent-relative
     * coordinates, unioned with this text's lines, and moved back; p minus the first deltas is the
     * parent's document position. An empty redraw rect is first set to a zero-size rect at the
     * first line's start, a point inside the first line's rect, so the union adds no other area.
     */
    public void invalidate() {
        //
        // Add the text's area to the document's redraw rect.
        //
	if (mNumExtents > 0) {
	    int x, y;
	    x = mExtents[0];
	    y = mExtents[1];
	
	    // now extend it to the width of the entire text.
	
	    Rect dirtyRect = mDoc.getRedrawRect();
	    Point p = new Point();
	    getDocumentXY(p);

	    if (dirtyRect.isEmpty()) {
		dirtyRect.left = dirtyRect.right = x;
		dirtyRect.top = dirtyRect.bottom = y;
		invalidate(dirtyRect);
		dirtyRect.translate(p.h - x, p.v - y);
	    } else {
		dirtyRect.translate(x - p.h, y - p.v);
		invalidate(dirtyRect);
		dirtyRect.translate(p.h-x, p.v-y);
	    }
	}
    }

    /**
     * True if any line's box overlaps the given box, edges included. Each box runs from the line's
     * start to its start plus its byte width and is one line height tall. Returns false at once
     * when the first line's top lies past maxy.
     */
    public boolean intersects(int minx, int miny, int maxx, int maxy)
    {
	if (mNumExtents < 1) {
	    return false;
	}
	Point p = new Point();

	getDocumentXY(p);
	int x = p.h;
	int y = p.v;

	// test range of y values
	if (y > maxy) {
	    return false;
	}

	// Taking off the first deltas returns to the parent's origin, because the loop adds every
	// triple's deltas, the first included.
	x -= mExtents[0];
	y -= mExtents[1];

	KDHTMLDocument doc = getDocument();
	KStyleContext pStyleCtx = m_parentNode.getStyleCtx(doc);
	ContentIStream str = doc.getContentStream();
	byte[] st = str.getBytes();

	Font f = KFontMgr.getInstance().getFont(pStyleCtx.getFontId());
	int lineHeight = f.getAscent() + f.getDescent();

	// move to beginning of screen line
	int ilast = (mNumExtents - 1) * 3;

	for (int i = 0; i <= ilast; i += 3) {
	    x += mExtents[i];
	    y += mExtents[i+1];
	    int begin = mExtents[i+2];
	    int end;
	    if (i == ilast) {
		end = mTextLen;
	    } else {
		end = mExtents[i+5];
	    }
	    int width = f.getWidth(st, mTextOffset + begin, end - begin);

	    if (x <= maxx && 
		(x + width) >= minx &&
		y <= maxy &&
		(y + lineHeight) >= miny) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Scans lines that overlap both the box and a byte range, and returns the line's begin plus
     * the count that getFitLtoR finds fitting in maxx - x, or -1 if no line qualifies. A
     * non-negative afterOffset selects the range [afterOffset, length] and returns the first such
     * line's result. A negative one selects [0, -afterOffset] and keeps the last; for example,
     * afterOffset -20 tests bytes 0 to 20.
     */
    int intersects(int afterOffset, int minx, int miny, int maxx, int maxy)
    {
	if (mNumExtents < 1) {
	    return -1;
	}
	int beginTest, endTest;
	if (afterOffset >= 0) {
	    beginTest = afterOffset;
	    endTest = getLength();
	} else {
	    beginTest = 0;
	    endTest = -afterOffset;
	}
	Point p = new Point();
	getDocumentXY(p);
	int x = p.h;
	int y = p.v;

	// test range of y values
	if (y > maxy) {
	    return -1;
	}

	x -= mExtents[0];
	y -= mExtents[1];

	KDHTMLDocument doc = getDocument();
	KStyleContext pStyleCtx = m_parentNode.getStyleCtx(doc);
	ContentIStream str = doc.getContentStream();
	byte[] st = str.getBytes();

	Font f = KFontMgr.getInstance().getFont(pStyleCtx.getFontId());
	int lineHeight = f.getAscent() + f.getDescent();

	// move to beginning of screen line
	int ilast = (mNumExtents - 1) * 3;
	int best = -1;
	int finalOffset;
	for (int i = 0; i <= ilast; i += 3) {
	    x += mExtents[i];
	    y += mExtents[i+1];
	    // Unlike in the boolean form, a line whose top is exactly at maxy or whose bottom is
	    // exactly at miny counts as outside here.
	    if (x > maxx || y >= maxy || ((y + lineHeight) <= miny)) {
		continue;
	    }
	    int begin = mExtents[i+2];
	    int end;
	    if (i == ilast) {
		end = mTextLen;
	    } else {
		end = mExtents[i+5];
	    }
	    if (endTest < begin || beginTest >= end) {
		continue;
	    }
	    int width = f.getWidth(st, mTextOffset + begin, end - begin);
	    if ((x + width) < minx) {
		continue;
	    }
	    String findStr = new String(st, mTextOffset + begin, end - begin);
	    finalOffset = f.getFitLtoR(findStr, 0, maxx - x) + begin;
	    best = finalOffset;
	    if (afterOffset >= 0) {
		return best;
	    }
	}
	return best;
    }

    /**
     * Decodes the byte range [startBytes, endBytes) of this text with the platform default
     * charset.
     */
    String getDataForByteOffsets(int startBytes, int endBytes) {
	ContentIStream str = getDocument().getContentStream();
	byte[] st = str.getBytes();
	return new String(st, mTextOffset + startBytes, endBytes - startBytes);
    }

    int bytesToChars(int posn) {
	ContentIStream str = getDocument().getContentStream();
	byte[] st = str.getBytes();
	posn += mTextOffset;
	int nchars = 0;
	int i;
	for (i = mTextOffset; i < posn; i++) {
	    if ((st[i] & 0x80) == 0) {
		nchars++;
	    }
	}
	return nchars;
    }

    int charsToBytes(int posn) {
	ContentIStream str = getDocument().getContentStream();
	byte[] st = str.getBytes();
	int dataLen = st.length;
	posn += mTextOffset;
	int i;
	int nchars = 0;
	for (i = mTextOffset; nchars + mTextOffset < posn && i < dataLen; i++) {
	    if ((st[i] & 0x80) == 0) {
		nchars++;
	    }
	}
	return i - mTextOffset;
    }

    /**
     * As a Selectable, a text node selects itself whole: the result holds start 0 in the high 32
     * bits and its length in the low ones, as draw unpacks it. Any other node gets 0. A node of
     * length 0 also returns 0, which draw reads as no selection.
     */
    public long offsetsFor(KDText text)
    {
	if (text == this) {
	    int end = getLength();
	    return end;
	}
	return 0;
    }
    
        
    public boolean encloses(TextCursor c)
    {
	// Any offset from 0 to the length inclusive on this node is a valid cursor position.
	return (c.node == this && c.offset >= 0 && c.offset <= getLength());
    }
    
    public boolean atLeft(TextCursor c)
    {
	return (c.node == this && c.offset == 0);
    }
    
    public boolean atRight(TextCursor c)
    {
	return (c.node == this && c.offset == getLength());
    }

    public void getLeft(TextCursor c)
    {
	c.set(this, 0);
    }
    
    public void getRight(TextCursor c)
    {
	c.set(this, getLength());
    }
    
    public void appendTo(StringBuffer buf)
    {
	buf.append(getData());
    }
    
    public void getDocumentBoundingBox(Rect r)
    {
	getDocumentBoundingBox(0, mTextLen, r);
    }
    

    /**
     * getBoundingBox measures from the first line's start, and getDocumentXY gives that start's
     * document position, so adding the two yields document coordinates.
     */
    void getDocumentBoundingBox(int beginOffset, int endOffset, Rect bbRect) {
        //
        // Return a rect with document coords.
        //
        getBoundingBox(beginOffset, endOffset, bbRect);
        Point p = new Point();
	getDocumentXY(p);
	bbRect.translate(p.h, p.v);
    }


    /**
     * Left and top come from the line holding beginOffset, as in getOffsetOfChar. The bottom adds
     * one line height, so with endOffset not after beginOffset the rect is zero-wide and one line
     * tall.
     */
    void getBoundingBox(int beginOffset, int endOffset, Rect r) {
        //
        // Return a rect relative to the origin of the text.
        //

	if (mNumExtents < 1) {
	    r.top = r.bottom = r.left = r.right = 0;
	    return;
	    // throw exception here?
	}
	int i;
	int imax = mNumExtents * 3;
	int x = 0;
	int y = 0;
	int offset = 0;
	for (i = 0; i < imax; i += 3) {
	    if (mExtents[i+2] > beginOffset) {
		break;
	    }
	    x += mExtents[i];
	    y += mExtents[i+1];
	    offset = mExtents[i+2];   // offset in string from start line
	}
	x -= mExtents[0];
	y -= mExtents[1];
	    
	// Now measure backwards to the character of interest.
	
	KDHTMLDocument doc = getDocument();
	KStyleContext pStyleCtx = m_parentNode.getStyleCtx(doc);
	ContentIStream str = doc.getContentStream();
	byte[] st = str.getBytes();

	Font f = KFontMgr.getInstance().getFont(pStyleCtx.getFontId());
	x += f.getWidth(st, mTextOffset + offset, beginOffset - offset);
	r.left = x;
	r.top = y;

	// now, do right-hand side
	if (endOffset > beginOffset) {
	    x = mExtents[0];
	    y = mExtents[1];
	    offset = 0;
	    for (i = 3; i < imax; i += 3) {
		if (mExtents[i+2] >=  endOffset) {
		    break;
		}
		x += mExtents[i];
		y += mExtents[i+1];
		offset = mExtents[i+2];   // offset in string from start line
	    }
	    x -= mExtents[0];
	    y -= mExtents[1];
	    x += f.getWidth(st, mTextOffset + offset, endOffset - offset);
	}
	r.right = x;
	r.bottom = y + f.getAscent() + f.getDescent();
	return;
    }

    /**
     * readonly selects the storage. True nodes read their bytes from the document content stream
     * through mTextOffset and mTextLen; false nodes keep their text in mData.
     */
    public KDText(boolean readonly) {
	mReadonly = readonly;
    }

    /**
     * Same storage choice, and it also binds the owner document.
     */
    protected KDText(KDHTMLDocument ownerDocument, boolean readonly) {
	mReadonly = readonly;
	this.mDoc = ownerDocument;
    }

    private boolean mReadonly;
    /**
     * Text of a writable node; stream-backed nodes do not use it.
     */
    private String mData;
}
