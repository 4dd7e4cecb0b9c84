package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

/**
 * Growable array of unique style contexts; an index into this table is the style id.
 */
public class KStyleContextTable
{
    public KStyleContextTable(int size) 
    {
        mList = new KStyleContext[size];
        mSize = size;
        mCount = 0;
    }

/*=====================================================================*/
    private static final void _debug(String s) {}
   
/*=====================================================================*/
    // Return the id of the style context in the table
    int intern(KStyleContext styleCtx)
    {        
        int styleCtxId;
        // Linear search on each call, so interning n contexts costs O(n²) comparisons.
        if ((styleCtxId = find(styleCtx)) < 0) {
            styleCtxId = add(styleCtx);
        }
        return styleCtxId;
    }
    
    // Return the id of the style context in the table
    int find(KStyleContext inStyleCtx)
    {           
        for (int ix = 0; ix < mCount; ++ix) 
        {
            KStyleContext styleCtx;
            styleCtx = mList[ix];
            if (styleCtx.equals(inStyleCtx))
            {
                return ix;
            } 
        }
        return -1;
    }

    
    // Return the id of the style context in the table
    int add(KStyleContext styleCtx)
    {             
        int styleCtxId;
        KStyleContext[] list = mList;
        // When the array is full its capacity doubles, for example 8 to 16. A starting size of 0
        // would stay 0 and then overflow on the store below.
        if (mSize == mCount) 
        {
            mSize *= 2;
            list = new KStyleContext[mSize];
            System.arraycopy(mList, 0, list, 0, mCount);
            mList = list;
        }
        styleCtxId = mCount; 
        mList[mCount++] = styleCtx;
        return styleCtxId;
    }
    
    // Return the style context with the given id
    KStyleContext get(int styleCtxId)
    {     
        if (styleCtxId >= 0 && styleCtxId < mCount) 
        {
            return mList[styleCtxId];
        }
        // Ids outside 0..count-1 are rejected even when they fall inside the allocated capacity.
        throw new ArrayIndexOutOfBoundsException();
    }
  
    int getCount() { return mCount; }
    
    // loads the style contexts from an input stream.
    void parse(Parser p, ProgressiveInputStream instream) 
        throws IOException
    {
        // Resumable: the current index and the partly parsed context live on the parser, so after
        // DataNotAvailableException the next call continues the same entry.
        int ix = p.mCurrentStyleCtxIndex;
        for (int numLeft = p.mStyleCtxTableCount; ix < numLeft; ++ix) 
        {
            if (p.mCurrentStyleCtx == null) {
                p.mCurrentStyleCtx = new KStyleContext();
            }
            KStyleContext styleCtx = p.mCurrentStyleCtx;
            styleCtx.parse(p, instream);          
            // Add style context to table
            add(styleCtx);
            ++p.mCurrentStyleCtxIndex;
            // Cleared only after a complete parse, so an interrupted entry is reused rather than
            // replaced.
            p.mCurrentStyleCtx = null;
            
            // exit if parser is aborting
            p.checkAbort();    
        }
    }
    
/*=====================================================================*/    
    // Style context table instance data.   
    KStyleContext[] mList;
    int          mSize;
    int          mCount;
}
