/*
 * Selects the whole document: it encloses every cursor, has neither end at any cursor, and sends
 * any cursor asked for an end to the end position via setEnd.
 */
package danger.kimba;

class SelectionAll extends Selection
{
    public String toString()
    { return "SelectionAll";
    }

    public long offsetsFor( KDText node )
    {
	return Selectable.OFFSETS_ALL;
    }

    public boolean encloses( TextCursor loc )
    {
	return true;
    }

    public boolean atLeft( TextCursor loc )
    {
	return false;
    }

    public boolean atRight( TextCursor loc )
    {
	return false;
    }

    public void getLeft( TextCursor loc )
    {
	loc.setEnd();
    }

    public void getRight( TextCursor loc )
    {
	loc.setEnd();
    }

    public void appendTo( StringBuffer sb )
    {
	KDHTMLBodyElement body = (KDHTMLBodyElement) m_ownerDocument.getBody();
	SelectionToString.append( sb, body, body, null );
    }

    public void invalidate()
    {
	// Yeah, this fails if we have 100,000 pixel wide documents
	m_ownerDocument.getRedrawRect().setTo( 0, 0, 100000, 100000 );
    }

    /**
     * Keeps this object only while both cursors are at the end position, and otherwise
     * Selection.make builds a new selection for the pair.
     */
    public Selection set( TextCursor begin, TextCursor end )
    {
	return ((begin.isEnd() && end.isEnd()) ? this
		:Selection.make( m_ownerDocument, begin, end ));
    }


    SelectionAll( KDHTMLDocument document )
    {
	m_ownerDocument = document;
    }


    private KDHTMLDocument	m_ownerDocument;

}
