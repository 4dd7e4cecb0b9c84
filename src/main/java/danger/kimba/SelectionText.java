/*
 * Selects the characters m_begin..m_end of a single text node. It serves standalone and as the
 * head or tail piece of a SelectionSet. Edge queries answer only for cursors in this same node,
 * and set either adjusts the range in place or hands off to Selection.make.
 */
package danger.kimba;

class SelectionText extends Selection
{
    private KDText  m_textNode;
    private int     m_begin;
    private int     m_end;

    public String toString()
    {
        StringBuffer    buf;

        buf = new StringBuffer( "SelectionText(node,begin,end)" ).append(
            " = (@" ).append( Integer.toHexString( m_textNode.hashCode() ) )
            .append( ',' ).append( m_begin ).append( ',' ).append( m_end )
            .append( ')' );

        return buf.toString();
    }

    /**
     * Packs begin into the high 32 bits and end into the low 32 bits, e.g. begin 3 and end 7 give
     * 0x0000000300000007. Any other node gets 0.
     */
    public long offsetsFor( KDText textNode )
    {
        return (    ( textNode != m_textNode )
                    ?   0
                    :   ( ( long ) m_begin << 32 ) | m_end  );
    }

    /**
     * Both ends are inclusive, so a cursor sitting exactly at m_end still counts as inside.
     */
    public boolean encloses( TextCursor textPosition )
    {
        boolean ret;

        ret = false;

        if (    textPosition.node == m_textNode &&
                ( textPosition.offset >= m_begin ) &&
                ( textPosition.offset <= m_end ) ) {

            ret = true;
        }

        return ret;
    }

    public boolean atLeft( TextCursor textPosition )
    {
        boolean ret;

        ret = false;

        if (    textPosition.node == m_textNode &&
                textPosition.offset == m_begin ) {

            ret = true;
        }

        return ret;
    }

    public boolean atRight( TextCursor textPosition )
    {
        boolean ret;

        ret = false;

        if (    textPosition.node == m_textNode &&
                textPosition.offset == m_end ) {

            ret = true;
        }

        return ret;
    }

    public void getLeft( TextCursor textPosition )
    {
        textPosition.set( m_textNode, m_begin );
    }

    public void getRight( TextCursor textPosition )
    {
        textPosition.set( m_textNode, m_end );
    }

    public void appendTo( StringBuffer sb )
    {
        // The second argument is a count, e.g. range 2..6 extracts 4 characters starting at 2.
        sb.append( m_textNode.substringData( m_begin, m_end - m_begin ) );
    }

    /**
     * Returns -1 and changes nothing unless both nodes are this piece's own node; returns 0 after
     * storing the new range.
     */
    private final int set(
        KDText leftTextNode, int begin, KDText  rightTextNode, int end  )
    {
        int ret;

        ret = 0;

        if ( leftTextNode != m_textNode || rightTextNode != m_textNode ) {
            ret = -1;
        }
        else {
            m_begin = begin;
            m_end   = end;
        }
            
        return ret;
    }

    /**
     * Stays the same object when both cursors are in this node; otherwise a new Selection is built
     * for the document.
     */
    public Selection set( TextCursor begin, TextCursor end )
    {
        int ret;

        ret = set( begin.node, begin.offset, end.node, end.offset );
        if ( ret == 0 )
        {
            return ( Selection ) this;
        }
        else
        {
            return Selection.make( m_textNode.getDocument(), begin, end );
        }
    }

    public void setLeft( int begin )
    {
        set( m_textNode, begin, m_textNode, m_end );
    }

    public void setRight( int end )
    {
        set( m_textNode, m_begin, m_textNode, end );
    }

    /**
     * A reversed or zero-width range counts as empty.
     */
    boolean isEmpty()
    {
        boolean ret;

        ret = false;

        if ( m_end <= m_begin )
            ret = true;

        return ret;
    }

    /**
     * Invalidates the whole text node, not just the selected range.
     */
    public void invalidate()
    {
        m_textNode.invalidate();
    }

    KDText getNode()
    {
        return m_textNode;
    }

    SelectionText( KDText textNode, int begin, int end )
    {
        m_textNode  = textNode;
        m_begin     = begin;
        m_end       = end;

    }
}
