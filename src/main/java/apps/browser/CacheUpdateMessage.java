/*
 * Serializes a summary of the cache for sending: an entry count, then for each entry its URL hash,
 * expiration and checksum, plus a one-byte kind. The kind is 59 for subresources and 9 for
 * top-level pages, the same type codes CacheEntry.initialize parses. Reading back does nothing.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class CacheUpdateMessage implements Storable {

	private Cache mCache;

	public CacheUpdateMessage(Cache cache) {
		mCache = cache;
	}

	public void writeToStream(ObjectOutputStream out) throws IOException {

		CacheEntryIterator entryiter = new CacheEntryIterator(mCache);
		int count = mCache.getCacheEntryCount();
		
		if (BDEBUG.CACHE_VERBOSE) {
			BDEBUG.print("CacheUpdateMsg.write:");
			BDEBUG.print("  count = " + count);
		}
		
		out.writeInt(count);
		
		// If the list ends before count records have been written, each remaining slot is written
		// as three zero ints tagged 59, so the count written up front still matches.
		for (int i = 0; i < count; i++) {
			if (entryiter.hasNext()) {

				CacheEntry entry = entryiter.next();
				int hash = entry.getURLHash();
				// Entries restored from the database send the kInvalidExpiration sentinel here.
				int exp = entry.getExpiration();
				int check = entry.getChecksum();
				
				if (BDEBUG.CACHE_VERBOSE) {
					BDEBUG.print("  cacheEntry[" + i + ']');
					BDEBUG.print("    url=" + entry.getURL());
					BDEBUG.print("    hash=" + hash);
					BDEBUG.print("    checksum=" + check);
				}
				
				out.writeInt(hash);
				out.writeInt(exp);
				out.writeInt(check);
				
				if (entry.isSubresource()) {
					out.writeByte((byte) 59);
				} else {
					out.writeByte((byte) 9);
				}
			} else {				
				if (BDEBUG.CACHE_VERBOSE) {
					BDEBUG.print("  cacheEntry[" + i + "]: null");
				}
				
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte((byte) 59);
			}
		}

	}

	public void readFromStream(ObjectInputStream in, int objectVersion) throws IOException {

	}

	public int getClassID() {
		return 6;
	}

	public int getClassVersion() {
		return 3;
	}
	
	public String toString() {
		if (BDEBUG.NETWORK_VERBOSE) {
			return "CacheUpdate [" + mCache.getCacheEntryCount() + ']';
		} else {
			return "";
		}
	}

}
