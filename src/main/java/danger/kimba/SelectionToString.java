package danger.kimba;

/*
 * Given a tree root and starting location in the tree, appends the selection
 * to a StringBuffer.
 */
class SelectionToString implements KDMapChildrenArg
{
    private StringBuffer    m_buffer;
    private boolean         m_done;
    private KDNode          m_finish;

    /**
     * Appends the text from begin up to, but not including, end into sb.
     */
    static void append( StringBuffer sb, KDNode root, KDNode begin, KDNode end )
    {
        SelectionToString       selToStr;

        selToStr            = new SelectionToString();
        selToStr.m_buffer   = sb;
        selToStr.m_finish   = end;

        KDNode.mapChildren( root, true, selToStr, begin, false );
    }

    public int mappee( KDNode node )
    {
        KDText          textNode;
        KDHTMLElement      element;
        int             tagId;
        KStyleContext   sCtx;

        // Once the end node is reached, every later node returns -1 and nothing more is appended.
        if ( node == m_finish ) {
            // We're at the end node; stop here.
            m_done = true;
        }

        if ( m_done )
            // We're done.
            return -1;

        if ( node instanceof KDText ) {
            // It's a text node.
            textNode = ( KDText ) node;

            // Keeps text from adjacent nodes apart with one space, without doubling a space
            // already there.
            ensure( m_buffer, 1, ' ' );

            textNode.appendTo( m_buffer );

            // Don't recurse further.
            return -1;
        }

        // It's an element. Perhaps we should break some stuff down.
        element = ( KDHTMLElement ) node;

        tagId = element.getTagId();
        switch ( tagId ) {
            // Tag 6 adds a line break and also skips its children.
            case 6:
                ensure( m_buffer, 1, '\r' );
                /* FALLTHROUGH */

            case 14:
            case 24:
            case 28:
                // Don't descend into these.
                return -1;
        }

        sCtx = element.getStyleCtx();

        if ( sCtx == null )
            // Can't do anything here.
            return -1;

        switch ( sCtx.getDisplayType() ) {
            // Tricky part: add a CR *before* the node.
            case 0:
            case 4:
                ensure( m_buffer, 2, '\r' );
                // FALLTHROUGH

            case 1:
                // Recurse further.
                return 0;

            case 3:
                // Don't descend into this one.
                return -1;

            case 2:
            case 10:
            case 12:
                ensure( m_buffer, 1, '\r' );
                break;

            case 11:
                ensure( m_buffer, 1, ' ' );
                break;

        }

        return 0;
    }

    /**
     * Makes sure sb ends with nChars copies of cc, appending only what is missing. E.g. with
     * "ab\r", nChars 2 and '\r', one '\r' is appended. An empty buffer gets all nChars.
     */
    static void ensure( StringBuffer sb, int nChars, char cc )
    {
        int     i;
        int     length;

        length = sb.length();

        for ( i = nChars; ( i > 0 ) && ( length > 1 ); i-- ) {
            // Observe the slight length > 1 requirement - won't mess with
            // the first character.
            length--;
            if ( sb.charAt( length ) != cc )
                break;
        }
            
        for ( ; i > 0; i-- ) {
            sb.append( cc );
        }
    }
}
