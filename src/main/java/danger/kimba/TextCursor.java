/*
 * A caret position in the document, given as a text node and an offset, where a null node means
 * the end. It moves by characters, words or lines. Each successful move invalidates the old spot,
 * sets the new one, then invalidates again, so both get repainted. Neighbouring non-empty text
 * nodes are found by walking the body with TextFinder. Line moves use LineAdvanceMappee to probe a
 * vertical band below or above the caret, and m_trackingX keeps the horizontal column across
 * consecutive line moves, while character and word moves reset it.
 */
package danger.kimba;

import danger.ui.Point;
import danger.ui.Rect;

public class TextCursor
{
    /*
     * Arrows.
     */
    static final int    DIRECTION_LEFT  = 0;
    /**
     * advanceChars and advanceWords turn a forward flag into 1 (this value) and a backward flag
     * into 0.
     */
    static final int    DIRECTION_RIGHT = 1;
    static final int    DIRECTION_UP    = 2;
    static final int    DIRECTION_DOWN  = 3;


    /*
     * Forward or backward.
     */
    static final boolean    DIRECTION_FORWARD   = true;
    /**
     * These boolean forms are what mapChildren and LineAdvanceMappee compare against.
     */
    static final boolean    DIRECTION_BACKWARD  = false;

    KDText          node;
    int             offset;
    /**
     * A value of -1 means no column is remembered. A line move stores the x it probed at, so a
     * following up or down move keeps the same column.
     */
    private int     m_trackingX;

    public String toString()
    {
        StringBuffer    buf;

        buf = new StringBuffer( "TextCursor(node,offset)" ).append(
            " = (@" ).append(
                ( node != null )
                    ?   Integer.toHexString( node.hashCode() ) : "null" )
            .append(',').append( offset ).append( ')' );

        return buf.toString();
    }

    /**
     * Equal when both cursors point at the very same node object and the same offset.
     */
    public boolean equals( Object object )
    {
        TextCursor  other;
        boolean     ret;

        if ( object == this )
            return true;

        if ( ! ( object instanceof TextCursor ) )
            return false;

        other   = ( TextCursor ) object;
        ret     = false;

        if ( other.node == node && other.offset == offset )
            ret = true;
            
        return ret;
    }

    void set( KDText node, int offset )
    {
        this.node   = node;
        this.offset = offset;
    }

    void set( TextCursor place )
    {
        set( place.node, place.offset );
    }

    /**
     * A null node marks the end-of-document position that isEnd reports.
     */
    void setEnd()
    {
        set( null, 0 );
    }

    boolean isEnd()
    {
        boolean ret;

        ret = false;
        if ( node == null )
            ret = true;

        return ret;
    }

    /**
     * Builds a caret box 1 pixel wide and 12 pixels tall at the character's document position. A
     * cursor at the end leaves the rectangle untouched.
     */
    void getDocumentRect( Rect documentRect )
    {
        int     xOffset;
        int     yOffset;
        Point   point;

        if ( node == null )
            return;

        point = new Point();
        node.getDocumentXY( point );
        xOffset = point.h;
        yOffset = point.v;

        node.getOffsetOfChar( offset, point );

        documentRect.left = xOffset + point.h;
        documentRect.top = yOffset + point.v;
        documentRect.right = documentRect.left + 1;
        documentRect.bottom = documentRect.top + 12;
    }
        
    void invalidate()
    {
        if ( node != null )
            node.invalidate();
    }

    /**
     * Stops at the first step that cannot move and returns false, keeping the progress already
     * made. A count of 0 returns true without moving.
     */
    boolean advanceChars( boolean direction, int charsToAdvance )
    {
        int     i;

        for ( i = 0; i < charsToAdvance; i++ ) {
            if ( ! moveCursorCharReally( direction ? 1 : 0 ) )
                return false;
        }

        return true;
    }

    boolean advanceWords( boolean direction, int wordsToAdvance )
    {
        int     i;

        for ( i = 0; i < wordsToAdvance; i++ ) {
            if ( ! moveCursorWordReally( direction ? 1 : 0 ) )
                return false;
        }

        return true;
    }

    /**
     * True as soon as at least one line was crossed, even if fewer than requested.
     */
    boolean advanceLines( boolean direction, int linesToAdvance )
    {
        boolean result;

        result = false;

        if ( advanceLinesInternal( direction, linesToAdvance ) != -1 )
            result = true;

        return result;
    }

    boolean advanceToPageEnd( boolean direction )
    {
        boolean result;

        result = false;

        // This method always returns false.
        KDEBUG.print( "advanceToPageEnd not implemented!" );

        return result;
    }

    /**
     * Any direction other than DIRECTION_LEFT is treated as moving right.
     */
    private final boolean moveCursorCharReally( int direction )
    {
        KDText      prev;
        KDText      next;
        KDText      nextText;
        int         length;
        int         nextOffset;
        boolean     success;

        nextText    = node;
        nextOffset  = offset;
        success     = false;

        if ( direction == DIRECTION_LEFT ) {
            /*
             * Left: we'll just attempt to move left.
             */
            if ( nextOffset - 1 >= 0 ) {
                /*
                 * Easy case: previous char. Is in same node.
                 */
                nextOffset--;
                success = true;
            }
            else {
                /*
                 * Hard case: no more chars in this node. Must try to find a
                 * previous char in a previous node.
                 */
                prev = findPrevText( nextText );

                if ( prev != null ) {
                    /*
                     * Got a previous node.
                     */
                    nextText    = prev;
                    // Lands one character before the previous node's end. For example, from offset
                    // 0 with a previous node of length 5 the cursor goes to offset 4, not 5.
                    nextOffset  = prev.getLength() - 1;
                    success     = true;
                }
            }
        }
        else {
            /*
             * Right: we'll just attempt to move right.
             */
            length = nextText.getLength();
            // Offsets range from 0 to length, so the cursor may sit after the last character.
            // Crossing into the next node lands at offset 1, one character past its start.
            if ( nextOffset + 1 <= length ) {
                /*
                 * Easy case: next char is in same node.
                 */
                nextOffset++;
                success = true;
            }
            else {
                /*
                 * Hard case: no more chars in this node.
                 */
                next = findNextText( nextText );

                if ( next != null ) {
                    /*
                     * Got next node.
                     */
                    nextText    = next;
                    nextOffset  = 1;
                    success     = true;
                }
            }
        }

        /*
         * Did we move?
         */
        if ( success ) {
            /*
             * Yup, update state.
             */
            m_trackingX = -1;
            // Invalidating before and after set repaints both the old and the new caret positions.
            invalidate();
            set( nextText, nextOffset );
            invalidate();
        }

        return success;
    }


    /**
     * Word moves first look for a boundary inside the current node. When none is found (a delta of
     * 0), they go to the previous node's end or the next node's start without stepping over any
     * character.
     */
    private final boolean moveCursorWordReally( int direction )
    {
        KDText      prev;
        KDText      next;
        KDText      nextText;
        boolean     success;
        int         nextOffset;
        int         bytesMoved;

        nextText    = node;
        nextOffset  = offset;
        success     = false;

        if ( direction == DIRECTION_LEFT ) {
            /*
             * Left movement.
             */
            bytesMoved = SelectionNavigation.findNextWordBoundary(
                nextText, nextOffset,
                false, // Not left-to-right, obviously
                true ); // Requires initial alnum character present

            if ( bytesMoved != 0 ) {
                /*
                 * Got a result.
                 */
                nextOffset += bytesMoved;
                success = true;
            }
            else {
                /*
                 * Failed in this node. Try previous one.
                 */
                prev = findPrevText( nextText );

                if ( prev != null ) {
                    /*
                     * Got previous node.
                     */
                    nextText    = prev;
                    nextOffset  = prev.getLength();
                    success     = true;
                }
            }
        }
        else {
            /*
             * Right movement.
             */
            bytesMoved = SelectionNavigation.findNextWordBoundary(
                nextText, nextOffset,
                true, // Left-to-right, obviously
                true ); // Requires initial alnum character present


            if ( bytesMoved != 0 ) {
                /*
                 * Got a result.
                 */
                nextOffset += bytesMoved;
                success = true;
            }
            else {
                /*
                 * Failed in this node. Try next one.
                 */
                next = findNextText( nextText );

                if ( next != null ) {
                    /*
                     * Got next node.
                     */
                    nextText    = next;
                    nextOffset  = 0;
                    success     = true;
                }
            }
        }

        if ( success ) {
            /*
             * Move was a success, update state.
             */
            m_trackingX = -1;
            invalidate();
            set( nextText, nextOffset );
            invalidate();
        }

        return success;
    }
    

    /**
     * Stops the walk at the first text node with at least one character by returning 1; returning
     * 0 lets the walk continue. Empty text nodes and elements are passed over, and m_result stays
     * null if nothing matches.
     */
    class TextFinder implements KDMapChildrenArg
    {
        KDText  m_result;

        public int mappee( KDNode node )
        {
            KDText      nodeText;

            if ( node instanceof KDText ) {
                nodeText = ( KDText ) node;

                if ( nodeText.getLength() > 0 ) {
                    /*
                     * Non-zero length node.
                     */
                    m_result = nodeText;
                    return 1;
                }
            }

            return 0;
        }
    }


    /**
     * Returns null when no non-empty text node follows base in the body.
     */
    private final KDText findNextText( KDText base )
    {
        KDHTMLDocument     document;
        KDHTMLBodyElement  root;
        TextFinder      finder;

        document    = base.getDocument();
        root        = ( KDHTMLBodyElement ) document.getBody();
        finder      = this.new TextFinder();

        root.mapChildren( DIRECTION_FORWARD, finder, base, false );

        return finder.m_result;
    }

    private final KDText findPrevText( KDText base )
    {
        KDHTMLDocument     document;
        KDHTMLBodyElement  root;
        TextFinder      finder;

        document    = base.getDocument();
        root        = ( KDHTMLBodyElement ) document.getBody();
        finder      = this.new TextFinder();

        root.mapChildren( DIRECTION_BACKWARD, finder, base, false );

        return finder.m_result;
    }

    /**
     * Probes a vertical band at column m_hitX, from m_hitTop to m_hitBottom. Each text node is
     * asked for a character in the band, and every hit counts as one line crossed. After each hit
     * the band is cut back past that line, so the next hit lies on a further line.
     */
    class LineAdvanceMappee implements KDMapChildrenArg
    {
        Rect    m_rect;
        int     m_nLines;
        int     m_hitTop;
        int     m_hitBottom;
        int     m_initOffset;
        boolean m_forward;
        int     m_hitX;
        int     m_nHits;
        KDText  m_text;
        int     m_offset;

        /**
         * Returns 1 to stop the walk once enough lines are found, and 0 to go on to the next node.
         * Only the first text node visited uses the caller's offset.
         */
        public int mappee( KDNode node )
        {
            KDText      textNode;
            int         offset;

            if ( node instanceof KDText ) {
                textNode = ( KDText ) node;

                /*
                 * Start from initial offset.
                 */
                offset = m_initOffset;

                // One node can give several hits, one per wrapped line it spans.
                while ( true ) {
                    if ( m_nHits >= m_nLines )
                        break;

                    if ( KDEBUG.DEBUG_CURSOR ) {
                        KDEBUG.print( new StringBuffer(
                            "advanceLinesInternal.mappee: trying " ).append(
                            textNode ).append( ", offset =" ).append(
                            offset ).toString() );
                    }

                    // A negated offset tells intersects() to search backward.
                    if ( m_forward != TextCursor.DIRECTION_FORWARD )
                        offset = -offset;

                    offset = textNode.intersects(
                        offset, m_hitX, m_hitTop, m_hitX, m_hitBottom );

                    if ( KDEBUG.DEBUG_CURSOR ) {
                        KDEBUG.print( new StringBuffer(
                            "advanceLinesInternal.mappee: offset return = " ).
                            append( offset ).toString() );
                    }

                    // Nothing more in the band within this node, so move on to the next node.
                    if ( offset == -1 )
                        break;

                    /*
                     * Got a hit: increase line count, update destination
                     * TextNode and offset.
                     */
                    m_nHits++;
                    m_offset    = offset;
                    m_text      = textNode;

                    /*
                     * Found the last line, so it doesn't matter how the
                     * hitRect is set up. 
                     */
                    if ( m_nHits == m_nLines )
                        return 1;

                    /*
                     * Move the hit range past the line just found.
                     */
                    textNode.getDocumentBoundingBox( m_offset, m_offset, m_rect );

                    // Forward, the band's top moves to the bottom of the line just found;
                    // backward, its bottom moves to that line's top. For example, a line at y
                    // 40..52 going forward leaves the band starting at 52.
                    if ( m_forward == TextCursor.DIRECTION_FORWARD )
                        m_hitTop = m_rect.bottom;
                    else
                        m_hitBottom = m_rect.top;

                    if ( KDEBUG.DEBUG_CURSOR ) {
                        KDEBUG.print( new StringBuffer(
                        "advanceLinesInternal.mappee: advancing hitRect: (" ).
                        append( m_hitX ).append( ',' ).append( m_hitTop )
                        .append( ") (" ).append( m_hitX ).append( ',' ).append(
                        m_hitBottom ).append( ')' ).toString() );
                    }
                }

                /*
                 * Not done yet: the next node is searched from its start
                 * when moving forward, from its end when moving backward.
                 */
                if ( m_forward == TextCursor.DIRECTION_FORWARD ) {
                    m_initOffset = 0;
                    return 0;
                }
                else {
                    // Negated below to -Integer.MAX_VALUE, so the backward search begins at the
                    // far end of the next node.
                    m_initOffset = Integer.MAX_VALUE;
                    return 0;
                }
            }

            return 0;
        }

        /**
         * Measures the caret box at the starting offset, using its left edge as the column when
         * none is tracked. The band is open-ended: forward it runs from the caret's bottom to
         * Integer.MAX_VALUE, backward from Integer.MIN_VALUE to the caret's top. Counts and
         * results are reset so the object can be reused.
         */
        void init( KDText initText, int offset, int trackingX,
                   int nLines, boolean forward )
        {
            initText.getDocumentBoundingBox( offset, offset, m_rect );

            if ( trackingX == -1 )
                trackingX = m_rect.left;

            m_nHits = 0;
            m_nLines = nLines;

            if ( forward == TextCursor.DIRECTION_FORWARD ) {
                m_hitTop = m_rect.bottom;
                m_hitBottom = Integer.MAX_VALUE;
            }
            else {
                m_hitTop = Integer.MIN_VALUE;
                m_hitBottom = m_rect.top;
            }

            m_hitX = trackingX;

            m_initOffset = offset;
            m_forward = forward;

            m_text      = null;
            m_offset    = 0;
        }

        private final void initRect()
        {
            m_rect = new Rect();
        }

        /**
         * m_rect is allocated once and reused by init and by every hit.
         */
        LineAdvanceMappee()
        {
            initRect();
        }
    }

    /*
     * Returns -1 if it couldn't go anywhere.
     */
    private final int advanceLinesInternal( boolean direction, int nLines )
    {
        KDHTMLDocument         d;
        KDHTMLBodyElement      root;
        LineAdvanceMappee   mappee;

        // Needs a non-null node: a cursor at the end has no document to search.
        d       = node.getDocument();
        root    = ( KDHTMLBodyElement ) d.getBody();
        mappee  = this.new LineAdvanceMappee();

        if ( KDEBUG.DEBUG_CURSOR ) {
            KDEBUG.print( new StringBuffer(
                "advanceLinesInternal: nLines = " ).append(
                    nLines ).append( ", direction = " ).append(
                        ( direction == TextCursor.DIRECTION_FORWARD )
                            ?   "forward" : "backward" ).toString() );
        }

        /*
         * XXX: check nLines?
         */
        mappee.init( node, offset, m_trackingX, nLines, direction );

        if ( KDEBUG.DEBUG_CURSOR ) {
            KDEBUG.print( new StringBuffer(
         "advanceLinesInternal: initial hitRect: (" ).append( mappee.m_hitX ).
         append( ',' ).append( mappee.m_hitTop ).append( ") (" ).append(
         mappee.m_hitX ).append( ',' ).append( mappee.m_hitBottom ).append(
         ')' ).toString() );
        }

        // The walk starts from the cursor's node in the chosen direction and stops early once the
        // mappee returns 1.
        root.mapChildren( direction, mappee, node, true );

        if ( mappee.m_nHits > 0 ) {
            /*
             * Mapee has done all our movin' and shakin' for us. Just move
             * our position, invalidate, and return.
             */
            if ( KDEBUG.DEBUG_CURSOR ) {
                KDEBUG.print( new StringBuffer(
                    "advanceLinesInternal: success, nHits = " ).append(
                    mappee.m_nHits ).append( ", trackingX  = " ).append(
                    mappee.m_hitX ).toString() );
            }

            invalidate();
            set( mappee.m_text, mappee.m_offset );
            invalidate();

            // Keeping the probed x makes the next up or down move reuse the same column, even
            // after passing through a shorter line.
            m_trackingX = mappee.m_hitX;

            // The count may be less than nLines if the document ran out of lines.
            return mappee.m_nHits;
        }
        else {
            /*
             * No hits. Just return -1 for failure.
             */
            if ( KDEBUG.DEBUG_CURSOR )
                KDEBUG.print( "advanceLinesInternal: failed" );

            return -1;
        }
    }

    /**
     * A new cursor starts with no remembered column.
     */
    TextCursor( KDText initNode, int initOffset )
    {
        node    = initNode;
        offset  = initOffset;

        m_trackingX = -1;
    }
}
