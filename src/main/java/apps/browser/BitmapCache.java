package apps.browser;

/** 
 * BitmapCache implements an in-memory cache of bitmaps. 
 */
class BitmapCache {
	/**
	 * Byte budget based on pixel array lengths, about 200 KB.
	 */
	private static final int kMaxSize = 200 * 1024; // bytes
	/**
	 * Created on first use by getTheBitmapCache; that method is not synchronized.
	 */
	private static BitmapCache sMe;
	private int mSize, mCurrentSize;
	/**
	 * Sentinel of a circular doubly linked list; mNext is the most recently used entry and mPrev
	 * the least recently used.
	 */
	private BitmapCacheEntryContainer mList;
	private int mNumEntries;

	/**
	 * the single global instance
	 * 
	 * @return the cache
	 */
	static BitmapCache getTheBitmapCache() {
		if (sMe == null) {
			sMe = new BitmapCache();
		}
		return sMe;
	}

	private BitmapCache() {
		mSize = kMaxSize;
		mList = new BitmapCacheEntryContainer(null);
		mNumEntries = 0;
	}

	/**
	 * Get the current size of the cache
	 * 
	 * @return the number of bytes in use
	 */
	int getSize() {
		synchronized (this) {
			return mCurrentSize;
		}
	}

	/**
	 * Ensure that the memory held by the cache is under the threshold
	 *  
	 */
	void ensureSizeLimit() {
		synchronized (this) {
			if (mCurrentSize <= mSize)
				return;
			// Evicts from the tail, the least recently used end, but always keeps one entry even
			// when it alone is over budget.
			BitmapCacheEntryContainer current = mList.mPrev;
			while (mCurrentSize > mSize && current != mList && mNumEntries > 1) {
				BitmapCacheEntryContainer previous = current.mPrev;
				remove(current);
				current = previous;
			}
		}
	}

	/**
	 * Unlink a container from the list
	 * 
	 * @param container
	 */
	void remove(BitmapCacheEntryContainer container) {
		// Called inside synchronized blocks of this class; callers from outside must hold the lock
		// on this cache.
		container.mPrev.mNext = container.mNext;
		container.mNext.mPrev = container.mPrev;
		mCurrentSize -= container.mEntrySize;
		mNumEntries--;
	}

	/**
	 * Add an entry at the head
	 * 
	 * @param inEntry -
	 *            entry to add
	 */
	void add(BitmapCacheEntry inEntry) {
		synchronized (this) {
			BitmapCacheEntryContainer container = new BitmapCacheEntryContainer(
					inEntry);
			// Links in right after the sentinel, which makes the entry the most recently used.
			container.mNext = mList.mNext;
			container.mPrev = mList;

			mList.mNext.mPrev = container;
			mList.mNext = container;
			mCurrentSize += container.mEntrySize;
			mNumEntries++;
			ensureSizeLimit();
		}
	}

	/**
	 * Move an entry to the head
	 * 
	 * @param entry -
	 *            the entry to move to the head
	 */
	void moveToFront(BitmapCacheEntry entry) {
		synchronized (this) {
			BitmapCacheEntryContainer container = entry.getContainer();
			// An entry with no container, or the sentinel itself, has nothing to move.
			if (container == null || container == mList)
				return;
			container.mPrev.mNext = container.mNext;
			container.mNext.mPrev = container.mPrev;
			container.mNext = mList.mNext;
			container.mPrev = mList;
			mList.mNext.mPrev = container;
			mList.mNext = container;
		}
	}

	/**
	 * Lookup a cache entry for the given URL and size
	 * 
	 * @param url -
	 *            url of the bitmap
	 * @param width -
	 *            width of the bitmap
	 * @param height -
	 *            height of the bitmap
	 * @param ignoreExpiration -
	 *            return it even if it has expired
	 * @return the entry if found otherwise null
	 */
	public BitmapCacheEntry lookup(String url, int width, int height,
			boolean ignoreExpiration) {
		if (url == null)
			return null;

		BitmapCacheEntry result = null;
		BitmapCacheEntryContainer container = null;

		/**
		 * precompute the URL hash for the url
		 */
		int urlHash = Utils.getHash(url);
		synchronized (this) {
			container = mList.mNext;
			while (container != mList) {
				result = container.get();
				if (result == null) {
					// drop containers whose entry has been collected
					BitmapCacheEntryContainer temp = container.mNext;
					// Entries are held weakly, so collected ones are unlinked as they are found
					// and their size is freed.
					remove(container);
					container = temp;
				} else {
					int hash = result.getURLHash();
					if ((urlHash == hash) && (result.mWidth == width)
							&& (result.mHeight == height)) {
						break;
					}
					container = container.mNext;
				}
			}

			if (container == mList) {
				container = null;
				result = null;
			}

			// Expired entries still stay in the list; this returns null but does not remove them.
			if (ignoreExpiration == false && result != null
					&& result.hasExpired())
				result = null;
		}
		return result;
	}

	/**
	 * Clear out all entries in the cache
	 */
	void clearAll() {
		synchronized (this) {
			// Resetting the sentinel to point at itself empties the list in one step; old nodes
			// are not unlinked one by one.
			mList.mNext = mList;
			mList.mPrev = mList;
			mCurrentSize = 0;
			mNumEntries = 0;
		}
	}

	void printStatus() {
		if (BDEBUG.CACHE_INFO) {
			BDEBUG.print("");
			BDEBUG.print("bitmap cache status");
			BDEBUG.print("--------------------");
			BDEBUG.print("size = " + mSize);
			BDEBUG.print("used = " + mCurrentSize);
			// Integer percentage, for example 51200 used of 204800 gives 25.
			BDEBUG.print("% full = " + mCurrentSize * 100 / mSize);
			BDEBUG.print("count = " + mNumEntries);
			BDEBUG.print(" ");
		}
	}
}
