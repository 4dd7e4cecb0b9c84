/*
 * Represents a selection that spans several document nodes as a singly linked list of Selectable
 * entries. The constructor builds the list once through gather, which walks the body tree in
 * document order from the begin cursor's text node to the end cursor's text node. When the cursors
 * lie in text nodes, the head and tail are partial SelectionText pieces, and every Selectable node
 * between them is added whole. Queries such as offsetsFor and encloses scan the whole list, while
 * edge queries go only to the head or the tail. appendTo writes the head text, then the nodes in
 * between through SelectionToString, then the tail text.
 */
package danger.kimba;

import org.w3c.dom.Node;

class SelectionSet extends Selection
{
    /**
     * One link of the list, holding one selected piece; next is null on the last entry.
     */
    final static class Entry
    {
        Selectable  selection;
        Entry       next;

        Entry( Selectable s )
        {
            selection = s;
        }
    }

    /**
     * Both ends are set by gather, and m_tail is the last entry appended. The edge methods
     * dereference them without checks, so they need a non-empty list.
     */
    Entry   m_head;
    Entry   m_tail;

    private KDHTMLDocument      m_ownerDocument;

    public String toString()
    {
        StringBuffer    buf;
        Entry           curr;

        buf = new StringBuffer( "SelectionSet = { " );

        for ( curr = m_head; curr != null; curr = curr.next ) {
            if ( curr != m_head )
                buf.append( ", " );

            buf.append( curr.selection.toString() );
        }

        buf.append( " }" );

        return buf.toString();
    }


    /**
     * Returns the first nonzero packed offset pair found, in list order. For a SelectionText piece
     * this is begin << 32 | end. The result is 0 when no entry covers textNode.
     */
    public long offsetsFor( KDText textNode )
    {
        Entry   curr;
        Entry   next;
        long    ret;

        for ( curr = m_head; curr != null; curr = next ) {
            next = curr.next;
            if ( ( ret = curr.selection.offsetsFor( textNode ) ) != 0 )
                return ret;
        }

        return 0;
    }

    /**
     * The set encloses a position if any one of its pieces does.
     */
    public boolean encloses( TextCursor textPosition )
    {
        Entry   curr;
        Entry   next;

        for ( curr = m_head; curr != null; curr = next ) {
            next = curr.next;
            if ( curr.selection.encloses( textPosition ) )
                return true;
        }

        return false;
    }

    /**
     * Only the head is consulted, because it holds the leftmost piece; the right-edge methods
     * below use the tail the same way.
     */
    public boolean atLeft( TextCursor textPosition )
    {
        return m_head.selection.atLeft( textPosition );
    } 

    public boolean atRight( TextCursor textPosition )
    {
        return m_tail.selection.atRight( textPosition );
    } 

    public void getLeft( TextCursor textPosition )
    {
        m_head.selection.getLeft( textPosition );
    }

    public void getRight( TextCursor textPosition )
    {
        m_tail.selection.getRight( textPosition );
    }

    /**
     * The head text goes in first. SelectionToString then appends the nodes after startNode and
     * stops on reaching endNode. The tail text is added last.
     */
    public void appendTo( StringBuffer sb )
    {
        KDText          startNode;
        KDText          endNode;
        SelectionText   seltext;
        KDHTMLBodyElement  root;

        root        = ( KDHTMLBodyElement ) m_ownerDocument.getBody();
        startNode   = null;
        endNode     = null;

        if ( m_head.selection instanceof SelectionText ) {
            seltext = ( SelectionText ) m_head.selection;
            startNode = seltext.getNode();
            seltext.appendTo( sb );
        }

        // Cleared so that the tail text is appended only when the tail really is a SelectionText.
        seltext = null;

        if ( m_tail.selection instanceof SelectionText ) {
            seltext = ( SelectionText ) m_tail.selection;
            endNode = seltext.getNode();
        }

        SelectionToString.append( sb, root, startNode, endNode );

        // ensure leaves at least one trailing space, so the tail text is never glued to the
        // preceding word.
        if ( seltext != null ) {
            // We might've added a ' ' here.
            SelectionToString.ensure( sb, 1, ' ' );

            seltext.appendTo( sb );
        }
    }

    public void invalidate()
    {
        Entry   curr;

        for ( curr = m_head; curr != null; curr = curr.next )
            curr.selection.invalidate();
    }

    /**
     * Adjusts the existing set in place when begin lies in the head's text node and end lies in
     * the tail's. Any other pair of cursors builds a fresh Selection through Selection.make.
     */
    public Selection set( TextCursor begin, TextCursor end )
    {
        SelectionText   headText;
        SelectionText   tailText;

        // Reached only if gather added no entries.
        if ( m_head == null || m_tail == null )
            throw new RuntimeException( "Selection.set() with null entry" );

        if (    m_head.selection instanceof SelectionText &&
                m_tail.selection instanceof SelectionText ) {

            headText = ( SelectionText ) m_head.selection;
            tailText = ( SelectionText ) m_tail.selection;

            if (    headText.offsetsFor( begin.node ) != 0 &&
                    tailText.offsetsFor( end.node   ) != 0 ) {

                headText.setLeft( begin.offset );
                tailText.setRight( end.offset );

                return this;
            }
        }

        return Selection.make( m_ownerDocument, begin, end );
    }

    /**
     * Pre-order walk: go to the first child, else to the next sibling, else climb to the parent
     * and try its sibling. When begin is at the end (null node), the walk starts at the body with
     * no head piece yet.
     */
    private final void gather( TextCursor begin, TextCursor end )
    {
        SelectionText   curSelText;
        KDHTMLBodyElement  root;
        Entry           curEntry;
        Entry           prevEntry;
        Node            firstChild;
        KDText          last;
        KDNode          curNode;
        KDNode          nextNode;

        // Two null cursors would mean the whole document, which this walk does not handle.
        if ( begin.node == null && end.node == null )
            throw new RuntimeException("SelectionSet.gather() got all");

        root        = ( KDHTMLBodyElement ) m_ownerDocument.getBody();
        prevEntry   = null;

        // The first piece runs from begin.offset to the end of its text node, e.g. offset 3 in a
        // 10-character node covers 3..10.
        if ( ! begin.isEnd() ) {
            // Set up Entry for first selection object.
            curSelText = new SelectionText(
                begin.node, begin.offset, begin.node.getLength() );

            m_head = new Entry( curSelText );
            prevEntry = m_head;

            curNode = begin.node;
        }
        else {
            m_head = null;
            curNode = ( KDNode ) root;
        }

        // When end is at the end of the document, last is null. The walk then climbs to the root,
        // sets curNode to null, matches last, and stops without adding a tail piece.
        last = end.node;

        while ( true ) {
            /*
             * Descend in tree.
             */
            firstChild = curNode.getFirstChild();
            
            if ( firstChild == null ) {
                /*
                 * Didn't descend, must try to go to next sibling.
                 */
                while ( true ) {
                    nextNode = curNode.m_nextSibling;

                    if ( nextNode != null ) {
                        /*
                         * Got a next sibling.
                         */
                        curNode = nextNode;
                        break;
                    }

                    /*
                     * No next sibling, must go up one level.
                     */
                    curNode = curNode.m_parentNode;

                    // Reaching the root means the tree is exhausted, so jumping to last forces the
                    // stop check below to end the loop.
                    if ( curNode == root ) {
                        /*
                         * We're at root.
                         */
                        curNode = last;
                        break;
                    }
                }
            }
            else {
                /*
                 * Descended downwards.
                 */
                curNode = ( KDNode ) firstChild;
            }

            // The end node gets only its leading part, 0..end.offset, instead of being added
            // whole.
            if ( curNode == last ) {
                /*
                 * We're at the last node.
                 */
                if ( last != null ) {
                    /*
                     * Set up object for final portion of last text node.
                     */
                    curSelText = new SelectionText(
                        last, 0, end.offset );

                    curEntry = new Entry( curSelText );
                    // With no head yet, the new entry becomes m_head.
                    if ( prevEntry != null )
                        prevEntry.next = curEntry;
                    else
                        m_head = curEntry;

                    prevEntry = curEntry;
                }

                break;
            }

            // The walk always moves before this check, so begin.node is not added a second time.
            if ( curNode instanceof Selectable ) {
                /*
                 * A Selectable - add it.
                 */
                curEntry = new Entry( ( Selectable ) curNode );
                if ( prevEntry != null )
                    prevEntry.next = curEntry;
                else
                    m_head = curEntry;

                prevEntry = curEntry;
            }
        }

        // Left null when no entry was added at all.
        m_tail = prevEntry;
    }

    SelectionSet( KDHTMLDocument document, TextCursor begin, TextCursor end )
    {
        m_ownerDocument = document;

        gather( begin, end );
    }
}
