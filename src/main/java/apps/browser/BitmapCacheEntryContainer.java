package apps.browser;

import java.lang.ref.WeakReference;

/**
 * A list node holding a weak reference to an entry in the bitmap cache
 */
class BitmapCacheEntryContainer {

	BitmapCacheEntryContainer mPrev, mNext;
	/**
	 * Weak, so the collector can reclaim bitmaps; mEntrySize keeps the size so it can still be
	 * subtracted afterwards.
	 */
	WeakReference mData;
	int mEntrySize;

	/**
	 *  Get the entry from the container 
	 */
	BitmapCacheEntry get() {
		return (BitmapCacheEntry) mData.get();
	}

	/**
	 *  Constructor
	 */
	BitmapCacheEntryContainer(BitmapCacheEntry inEntry) {
		if (inEntry != null) {
			inEntry.setContainer(this);
			mEntrySize = inEntry.getEntrySize();
		}
		mData = new WeakReference(inEntry);
		// A new node links to itself, which also makes the null-entry node an empty circular
		// sentinel.
		mNext = this;
		mPrev = this;
	}
}
