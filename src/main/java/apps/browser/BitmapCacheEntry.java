package apps.browser;

import danger.system.Hardware;
import danger.ui.Bitmap;

/**
 *  BitmapCacheEntry represents an entry in the bitmap cache
 */
class BitmapCacheEntry {

	Bitmap mBitmap;
	int mWidth, mHeight;
	int mURLHash;
	int mExpiration;
	BitmapCacheEntryContainer mContainer;

	/**
	 *  set the container holding this entry
	 */
	void setContainer(BitmapCacheEntryContainer in) {
		mContainer = in;
	}

	/**
	 *  get the container holding this entry
	 */
	BitmapCacheEntryContainer getContainer() {
		return mContainer;
	}

	/**
	 *  Check for expiration
	 */
	boolean hasExpired() {
		// Compared as a difference, so an expiration of 0 counts as expired once the date is above
		// 0.
		long delta = mExpiration - Hardware.getDate();
		if (delta < 0)
			return true;
		return false;
	}

	/**
	 *  Get the URL Hash
	 */
	int getURLHash() {
		return mURLHash;
	}

	/**
	 *  Get the size of the entry
	 */
	int getEntrySize() {
		// Counts only pixel bytes; a missing bitmap or any failure gives 0, which never triggers
		// eviction.
		int size = 0;
		try {
			byte[] pixels = mBitmap.getPixels();
			if (pixels != null) {
				size = pixels.length;
			}
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 *  Default constructor
	 */
	BitmapCacheEntry() {
		this(null, null, 0, 0, 0);
	}

	/**
	 *  Constructor taking data for creation
	 */
	BitmapCacheEntry(String url, Bitmap bitmap, int width, int height,
			int expiration) {
		mBitmap = bitmap;
		mWidth = width;
		mHeight = height;
		mExpiration = expiration;
		// Without a URL the hash stays 0.
		if (url != null)
			mURLHash = Utils.getHash(url);
	}

}
