/*
 * Base for fetch messages: holds the URL, referer, optional user-forced charset, a short of option
 * flags and a sequence ID. Each new instance draws its sequence ID from one counter shared by all
 * instances and guarded by a lock, so concurrent constructors get distinct IDs until the short
 * wraps. The five flag bits are read and changed through paired getters and setters, each touching
 * one bit and leaving the others as they are.
 */
package apps.browser;

public class FetchMessage
{
    //
    // flags
	//
    static final int				FLAG_NOIMAGE	= 1<<0;
    static final int				FLAG_NOSCRIPT = 1<<1;
    static final int				FLAG_COMPRESS = 1<<2;
    static final int				FLAG_RELOAD	= 1<<3;
	static final int				FLAG_HAS_IN_CACHE = 1<<4;
	
    //
    // sequence id
    //
    static short					sNextSequenceID = 0;
    /**
     * Lock object guarding sNextSequenceID; the counter is only changed inside it.
     */
    static Object					sSequenceIDLock = new Object();

	//
	// Generates next sequence ID
	//
	short getNextSequenceID()
	{
		short id;
	    synchronized(sSequenceIDLock) {
		    // Increment and read happen in one synchronized block so two threads cannot get the
		    // same value; after 32767 the short wraps to -32768 and climbs back up to 0, which is
		    // skipped, so 0 is never handed out.
		    sNextSequenceID++;
		    // skip 0 when sNextSequenceID wraps around
		    if (sNextSequenceID == 0)
				sNextSequenceID++;
		    id = sNextSequenceID;
	    }
	    
	    return id;
	}

    //
    // Fields for Messages
    //
    protected String				mURL;
    protected short					mFlags;
    protected String				mReferer;
    protected short					mSequenceID;
    //
    // charset forced by the user; may be null
    protected String				mUserForcedCharset;
	
    public FetchMessage()
    {
        // Each message gets a fresh ID at construction; setSequenceID can override it.
        mSequenceID = getNextSequenceID();
    }
	
    public String getURL()
    {
		return mURL;
    }
	
    public void setURL(String url)
    {
		mURL = url;
    }
	
    public String getReferer()
    {
		return mReferer;
    }
	
    public void setReferer(String referer)
    {
		mReferer = referer;
    }
    
    public String getUserForcedCharset()
    {	
		return mUserForcedCharset;
    }
	
    public void setUserForcedCharset(String charset)
    {
		mUserForcedCharset = charset;
    }
	
    public short getFlags()
    {
		return mFlags;
    }

    public void setFlags(short flags)
    {
		mFlags = flags;
    }
	
    public short getSequenceID()
    {
		return mSequenceID;
    }
	
    public void setSequenceID(short id)
    {
		mSequenceID = id;
    }
	
    // NoImage flag
    public boolean getNoImage()
    {
		boolean result = false;
		if ((mFlags & FLAG_NOIMAGE) != 0)
			result = true;
	
		return result;
    }
	
    public void setNoImage(boolean flag)
    {
		// The compound assignment narrows back to short implicitly; clearing ANDs with the bit's
		// complement so the other flags stay set.
		if (flag)
			mFlags |= FLAG_NOIMAGE;
		else
			mFlags &= ~FLAG_NOIMAGE;
	
    }
	
    // NoScript flag
    public boolean getNoScript()
    {
		boolean result = false;
		if ((mFlags & FLAG_NOSCRIPT) != 0)
			result = true;
	
		return result;
    }
	
    public void setNoScript(boolean flag)
    {
		if (flag)
			mFlags |= FLAG_NOSCRIPT;
		else
			mFlags &= ~FLAG_NOSCRIPT;
	
    }
	
    // Reload flag
    public boolean getReload()
    {
		boolean result = false;
		if ((mFlags & FLAG_RELOAD) != 0)
			result = true;
	
		return result;
    }
	
    public void setReload(boolean flag)
    {
		if (flag)
			mFlags |= FLAG_RELOAD;
		else
			mFlags &= ~FLAG_RELOAD;
    }
    
    // HasInCache flag
    public boolean getHasInCache()
    {
		boolean result = false;
		if ((mFlags & FLAG_HAS_IN_CACHE) != 0)
			result = true;
	
		return result;
    }
	
    public void setHasInCache(boolean flag)
    {
		if (flag)
			mFlags |= FLAG_HAS_IN_CACHE;
		else
			mFlags &= ~FLAG_HAS_IN_CACHE;
    }
	
    // Compress flag
    public boolean getCompress()
    {
		boolean result = false;
		if ((mFlags & FLAG_COMPRESS) != 0)
			result = true;
	
		return result;
    }
	
    public void setCompress(boolean flag)
    {
		if (flag)
			mFlags |= FLAG_COMPRESS;
		else
			mFlags &= ~FLAG_COMPRESS;
    }
}
