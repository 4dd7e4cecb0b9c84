package danger.kimba;

public abstract class Selection implements Selectable
{
    abstract Selection set( TextCursor begin, TextCursor end );

    /**
     * Picks the cheapest form: whole document when both cursors are at the end, a single-node
     * range when both share a node, otherwise a multi-node set.
     */
    static Selection make( KDHTMLDocument document, TextCursor begin, TextCursor end )
    {
	if (begin.isEnd() && end.isEnd())
	    return new SelectionAll( document );
	if (begin.node == end.node)
	    return new SelectionText( begin.node, begin.offset, end.offset );

	return new SelectionSet( document, begin, end );
    }


    // Return a selection update where 
    // 'document' is the owning KDHTMLDocument object
    // 'selection' is the existing selection (blank if null)
    // 'mark' is the existing (unmoving,unmodifying) end of the selection
    // 'cursor' is the changing end of the selection
    // 'forward' is the direction to "grow" the user's selection, where true
    // means to the right
    static Selection update( KDHTMLDocument document,
			     Selection selection,
			     TextCursor mark,
			     TextCursor cursor,
			     boolean forward )
    {
	if (KDEBUG.DEBUG_SELECTION) {
	    KDEBUG.print( "Selection.update.selection.pre = " + selection );
	    KDEBUG.print( "Selection.update.mark,cursor = "
			  + mark + ',' + cursor + ',' + (forward ? "right" : "left") );
	}

	// Invalidating both before and after the change redraws the old and new extents.
	if (selection != null)
	    selection.invalidate();

	// Before set, mark is moved to the selection edge that stays fixed, so the selection can flip
	// sides across that anchor.
	if (forward)
	{
	    // In the "forward" direction we may need to swap the
	    // (mark,cursor) document-order oritentation of the selection
	    if (selection == null)
	    {
		if (KDEBUG.DEBUG_SELECTION) KDEBUG.print( "Selection.update - new selection" );
		selection = Selection.make( document, mark, cursor );
	    }
	    else if (selection.atRight( mark ))
	    {
		if (KDEBUG.DEBUG_SELECTION) KDEBUG.print( "Selection.update - atRight(mark)" );
		selection.getLeft( mark );
		selection = selection.set( mark, cursor );
	    }
	    else if (selection.encloses( cursor ))
	    {
		// The cursor lies within the current selection
		if (KDEBUG.DEBUG_SELECTION) KDEBUG.print( "Selection.update - enclosed(cursor)" );
		selection.getRight( mark );
		selection = selection.set( cursor, mark );
	    }
	    else
	    {
		// The selection has crossed the "other end" of the current selection
		if (KDEBUG.DEBUG_SELECTION) KDEBUG.print( "Selection.update - inverting(mark,cursor)" );
		selection.getRight( mark );
		selection = selection.set( mark, cursor );
	    }
	}
	else
	{
	    // In the "backward" direction we may need to swap the
	    // (cursor,mark) document-order oritentation of the selection
	    if (selection == null)
	    {
		if (KDEBUG.DEBUG_SELECTION) KDEBUG.print( "Selection.update - new selection" );
		selection = Selection.make( document, cursor, mark );
	    }
	    else if (selection.atLeft( mark ))
	    {
		if (KDEBUG.DEBUG_SELECTION) KDEBUG.print( "Selection.update - atLeft(mark)" );
		selection.getRight( mark );
		selection = selection.set( cursor, mark );
	    }
	    else if (selection.encloses( cursor ))
	    {
		// The cursor lies within the current selection
		if (KDEBUG.DEBUG_SELECTION) KDEBUG.print( "Selection.update - enclosed(cursor)" );
		selection.getLeft( mark );
		selection = selection.set( mark, cursor );
	    }
	    else
	    {
		// The selection has crossed the "other end" of the current selection
		if (KDEBUG.DEBUG_SELECTION) KDEBUG.print( "Selection.update - inverting(cursor,mark)" );
		selection.getLeft( mark );
		selection = selection.set( cursor, mark );
	    }
	}

	if (KDEBUG.DEBUG_SELECTION)
	    KDEBUG.print( "Selection.update.selection.post = " + selection );

	// An empty single-node selection becomes null, so callers treat it as no selection.
	if (selection instanceof SelectionText
	     && ((SelectionText)selection).isEmpty())
	    selection = null;

	if (selection != null)
	    selection.invalidate();

	return selection;
    }

    Selection()
    {
    }

}
