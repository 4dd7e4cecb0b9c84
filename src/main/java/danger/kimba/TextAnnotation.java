/*
 * A focusable span of characters m_begin..m_end inside one text node. All geometry comes from the
 * text node: the document position of the node plus the offsets of characters within it. Gaining
 * or losing focus only queues a redraw of the span's box. The span has no focusable children, so
 * focus traversal cannot descend into it.
 */
package danger.kimba;

import danger.ui.Point;
import danger.ui.Rect;

/**
 * This object represents text annotation.
 */
class TextAnnotation implements Focusable
{
    KDText  m_textNode;
    int     m_begin;
    int     m_end;

    private boolean m_focusableAdded;

    /**
     * The node's document origin is saved before getOffsetOfChar overwrites point. The two are
     * then added, giving the document position of the first character.
     */
    public void getDocumentXY( Point point )
    {
        int xOffset;
        int yOffset;

        m_textNode.getDocumentXY( point );
        xOffset = point.h;
        yOffset = point.v;

        m_textNode.getOffsetOfChar( m_begin, point );
        point.h += xOffset;
        point.v += yOffset;
    }

    public int getBaseline()
    {
        return m_textNode.getBaseline();
    }

    /**
     * Returns half the span's width, measured relative to the span rather than in document
     * coordinates. For example, bounds from 10 to 50 give 20, and an empty or inverted box gives
     * 0.
     */
    public int getCenterX()
    {
        Rect    bounds;
        int     retval;

        bounds  = new Rect();
        m_textNode.getOffsetOfChars( m_begin, m_end, bounds );

        if ( bounds.right > bounds.left )
            retval = ( bounds.right - bounds.left ) / 2;
        else
            retval = 0;

        return retval;
    }

    /**
     * While focused, the box grows by 4 pixels on every side, so the area around the text is
     * repainted too. The box is merged into the document's pending redraw rectangle.
     */
    public void invalidate()
    {
        Rect            textBox;
        KDHTMLDocument  doc;

        textBox = new Rect();

        m_textNode.getDocumentBoundingBox( m_begin, m_end, textBox );

        doc = m_textNode.getDocument();
        if ( doc.getFocus() == ( Focusable ) this )
            textBox.inset( -4 );

        m_textNode.mDoc.getRedrawRect().union( textBox );
    }

    public KDNode getNode()
    {
        return m_textNode;
    }

    public String toString()
    {
        return ( new StringBuffer( "danger.kimba.TextAnnotation[" ) ).append(
            m_textNode.getDataForByteOffsets( m_begin, m_end ) ).append(
            ']' ).toString();
    }

    /**
     * The character bounds are relative to the node, so each edge is shifted by the node's
     * document position first. Touching edges do not count: a span with bottom 20 does not
     * intersect a query whose top is 20.
     */
    public boolean intersects( int left, int top, int right, int bottom )
    {
        Point   point;
        Rect    bounds;
        boolean retval;

        point = new Point();
        m_textNode.getDocumentXY( point );

        bounds = new Rect();
        m_textNode.getOffsetOfChars( m_begin, m_end, bounds );

        retval = false;

        // The single-pass loop lets each test leave early with retval still false.
        do {
            if ( point.v + bounds.top >= bottom )
                break;
                
            if ( point.v + bounds.bottom <= top )
                break;
            
            if ( point.h + bounds.left >= right )
                break;
            
            if ( point.h + bounds.right <= left )
                break;

            retval = true;
        } while ( false );

        return retval;
    }

    public void getDocumentRect( Rect rect )
    {
        m_textNode.getDocumentBoundingBox( m_begin, m_end, rect );
    }

    public KDHTMLElement getNextFocusableChild( KDHTMLElement sentinel )
    {
        return null;
    }

    public KDHTMLElement getPreviousFocusableChild( KDHTMLElement sentinel )
    {
        return null;
    }

    public void takeUIFocus( boolean childTaking )
    {
        invalidate();
    }

    public void loseUIFocus()
    {
        invalidate();
    }

    public boolean canTakeUIFocus()
    {
        return true;
    }

    /**
     * Only stored here, for whatever code registers focusables to read back.
     */
    public void setFocusableAdded( boolean b )
    {
        m_focusableAdded = b;
    }

    public boolean getFocusableAdded()
    {
        return m_focusableAdded;
    }

    TextAnnotation( KDText textNode, int begin, int end )
    {
        m_textNode  = textNode;
        m_begin     = begin;
        m_end       = end;
    }
}
