/*
 * Reports one removed cache entry to the network side as a Storable. Its layout matches the add
 * message: URL hash, expiration and checksum as ints, then one tag byte that sets subresources
 * apart from other entries. Only the class ID differs. Cache builds it in updateServerCacheStatus
 * when an entry is evicted or removed with a notice.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/* tells the network process about a deleted cache entry */
public class CacheDeleteMessage implements Storable {

  CacheEntry mCacheEntry;

	/**
	 * A null entry writes nothing, so the message body is empty.
	 */
	public void writeToStream( ObjectOutputStream s ) throws IOException
	{
    CacheEntry entry = mCacheEntry;
    if (BDEBUG.CACHE_VERBOSE)
      BDEBUG.print("CacheDelMsg.write:");
    if (entry != null)
    {
      int urlHash = entry.getURLHash();
      int expires = entry.getExpiration();
      int checksum = entry.getChecksum();
      if (BDEBUG.CACHE_VERBOSE)
        BDEBUG.print("  url=" + entry.getURL() + ", hash=" + urlHash);
        
      // hash url
      s.writeInt( urlHash );
      
      // expiration
      s.writeInt( expires );
      
      // checksum
      s.writeInt( checksum );
      
      // tag
      if (entry.isSubresource())
        s.writeByte((byte)';');
      else
        s.writeByte((byte)9);
    }
	}

	public void readFromStream( ObjectInputStream in, int version ) throws IOException
	{
    // nothing to read
	}
	
	/**
	 * The class ID tells this message apart from the add message, which has ID 5.
	 */
	public int 	getClassID()
	{
		return 7;
	}
	
	public int 	getClassVersion()
	{
		return 3;
	}
	
	public String toString()
	{
    if (BDEBUG.NETWORK_VERBOSE)
      return "CacheDel [" + mCacheEntry.getURLHash() + ", " + mCacheEntry.getURL() + ']';
    else
      return "";
	}

	public CacheDeleteMessage(CacheEntry cacheEntry)
	{
    mCacheEntry = cacheEntry;
	}
}
