/*
 * Holds a desired x, a cursor value and a flag saying whether the cursor sits at a line's start,
 * at its end, or neither. The static tests check a flag value passed in, not the stored field.
 */
package danger.kimba;

class TextSelectionLineInfo
{
    int     mDesiredX;
    int     mCursor;
    int     mCursorFlag;

    /**
     * resetCursorFlag sets the flag back to this value, 0.
     */
    static final int    CURSOR_NOT_AT_LINE_ENDS = 0;
    static final int    CURSOR_AT_LINE_START    = 1;
    static final int    CURSOR_AT_LINE_END      = 2;

    int getCursorFlag()
    {
        return mCursorFlag;
    }

    void setCursorFlag( int flag )
    {
        mCursorFlag = flag;
    }

    void resetCursorFlag()
    {
        mCursorFlag = CURSOR_NOT_AT_LINE_ENDS;
    }

    static boolean isCursorAtLineStart( int flag )
    {
        boolean ret;

        ret = false;
        if ( flag == CURSOR_AT_LINE_START )
            ret = true;

        return ret;
    }

    static boolean isCursorAtLineEnd( int flag )
    {
        boolean ret;

        ret = false;
        if ( flag == CURSOR_AT_LINE_END )
            ret = true;

        return ret;
    }

    /**
     * True for either line end, and also for any other nonzero value.
     */
    static boolean isCursorAtLineStartOrEnd( int flag )
    {
        boolean ret;

        ret = false;
        if ( flag != CURSOR_NOT_AT_LINE_ENDS )
            ret = true;

        return ret;
    }
}
