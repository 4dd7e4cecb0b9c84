/*
 * Holds a sliding window of document bytes, each tagged with the text node it came from and its
 * offset within that node, in three parallel arrays indexed alike. The live window runs from
 * mStart to mStart+mLength. delete and deleteFromEnd shrink it from either end, while append and
 * prepend add bytes after or before it, sliding or regrowing the arrays when free space on that
 * side runs out.
 */
package danger.kimba;

import danger.util.ArrayUtils;

class SearchState
{
    /**
     * Moves the front of the window forward, and the dropped bytes remain in the arrays outside
     * the window.
     */
    public void delete (int count)
    {
	mStart += count;
	mLength -= count;
    }

    public void deleteFromEnd (int count)
    {
	mLength -= count;
    }

    /**
     * First slides the window down to index 0, then regrows only if that still leaves too little
     * room. The test uses >=, so it also fires when the new bytes would exactly reach the array
     * end. Appending 3 bytes with startwithin 5 tags them with offsets 5, 6 and 7.
     */
    public void append (byte[] text, int start, int count,
			KDText source, int startwithin)
    {
	if (mStart + mLength + count >= mNodes.length)
	{
	    // range overflows end of array
	    // slide down to start at 0
	    System.arraycopy(mBytes, mStart, mBytes, 0, mLength);
	    System.arraycopy(mNodes, mStart, mNodes, 0, mLength);
	    System.arraycopy(mOffsets, mStart, mOffsets, 0, mLength);
	    mStart = 0;
	}
	if (mStart + mLength + count >= mNodes.length)
	{
	    // more than available space
	    // grow buffer & slide down to start at 0
	    int growTo = ArrayUtils.idealObjectArrayLength(mLength+count);
	    byte[] bytes = new byte[growTo];
	    KDText[] nodes = new KDText[growTo];
	    int[] offsets = new int[growTo];
	    System.arraycopy(mBytes, mStart, bytes, 0, mLength);
	    System.arraycopy(mNodes, mStart, nodes, 0, mLength);
	    System.arraycopy(mOffsets, mStart, offsets, 0, mLength);
	    mBytes = bytes;
	    mNodes = nodes;
	    mOffsets = offsets;
	    mStart = 0;
	}
	System.arraycopy(text, start, mBytes, mStart+mLength, count);
	for (int i = 0; i < count; i++)
	{
	    mNodes[mStart+mLength+i] = source;
	    mOffsets[mStart+mLength+i] = i + startwithin;
	}
	mLength += count;
    }

    public void prepend (byte[] text, int start, int count,
			 KDText source, int startwithin)
    {
	// Mirrors append: the window is moved to end at the array end so that all free space lies
	// before it.
	if (count > mStart)
	{
	    // range overflows start of array
	    // slide up to end at length end
	    int newstart = mNodes.length - mLength;
	    System.arraycopy (mBytes, mStart, mBytes, newstart, mLength);
	    System.arraycopy (mNodes, mStart, mNodes, newstart, mLength);
	    System.arraycopy (mOffsets, mStart, mOffsets, newstart, mLength);
	    mStart = newstart;
	}
	if (count > mStart)
	{
	    // more than available space
	    // grow buffer & slide up to end at buffer end
	    int growTo = ArrayUtils.idealObjectArrayLength(mLength+count);
	    byte[] bytes = new byte[growTo];
	    KDText[] nodes = new KDText[growTo];
	    int[] offsets = new int[growTo];
	    int newstart = growTo - mLength;
	    System.arraycopy(mBytes, mStart, bytes, newstart, mLength);
	    System.arraycopy(mNodes, mStart, nodes, newstart, mLength);
	    System.arraycopy( mOffsets, mStart, offsets, newstart, mLength);
	    mBytes = bytes;
	    mNodes = nodes;
	    mOffsets = offsets;
	    mStart = newstart;
	}
	System.arraycopy( text, start, mBytes, mStart-count, count);
	for (int i = 0; i < count; i++)
	{
	    mNodes[mStart-count+i] = source;
	    mOffsets[mStart-count+i] = i + startwithin;
	}
	mLength += count;
	mStart -= count;
    }

    private final void resetStart ()
    {
	mStart = 0; 
    }


    public SearchState()
    {
	resetStart ();
	// Starts with the size ArrayUtils gives for one entry, with an empty window.
	int size = ArrayUtils.idealObjectArrayLength (1);
	mBytes = new byte[size];
	mNodes = new KDText[size];
	mOffsets = new int[size];
    }


    int     mStart;
    int     mLength;
    byte[]  mBytes;
    KDText[] mNodes;
    int[]   mOffsets;

}
