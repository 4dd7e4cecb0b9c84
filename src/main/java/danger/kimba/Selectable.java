/*
 * Operations a selection supports: per-node offsets, cursor tests and moves against its ends, text
 * output and redraw.
 */
package danger.kimba;

interface Selectable
{
    long offsetsFor( KDText node );
    boolean encloses( TextCursor loc );
    boolean atLeft( TextCursor loc );
    boolean atRight( TextCursor loc );
    void getLeft( TextCursor loc );
    void getRight( TextCursor loc);
    void appendTo( StringBuffer sb );
    void invalidate();

    public static final long OFFSETS_NONE = 0L;
    public static final long OFFSETS_ALL = 0x7fffffff;
}
