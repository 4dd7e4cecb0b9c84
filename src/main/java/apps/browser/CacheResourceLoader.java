/*
 * Serves cached subresources as raw bytes, as inflated bytes for compressed entries, or as decoded
 * Bitmaps. Every lookup goes through the shared Cache, takes only entries with status 200 that are
 * not flagged truncated, and moves each hit to the front of the cache list. Bitmaps are looked up
 * first in a BitmapCache keyed by URL and size. On a miss the subresource is decoded, scaled if
 * asked, and stored back there. One shared instance is created lazily by
 * getTheCacheResourceLoader.
 */
package apps.browser;

import danger.kimba.ByteResource;
import danger.kimba.ResourceLoader;
import danger.ui.Bitmap;
import danger.ui.ColorSpace;
import danger.ui.ImageCodec;
import danger.util.Decompressor;

public class CacheResourceLoader implements ResourceLoader {

	/**
	 * When false, decoded bitmaps are never added to the bitmap cache, although lookups in it
	 * still happen.
	 */
	private static boolean USE_BITMAP_CACHE = true;

	private static CacheResourceLoader sMe = null;

	/**
	 * Creates the single instance on first call; printStatus reads sMe directly, so this must have
	 * run before it.
	 */
	static CacheResourceLoader getTheCacheResourceLoader() {
		if (sMe == null) {
			sMe = new CacheResourceLoader();
		}
		return sMe;
	}

	private Cache mCache;

	/**
	 * Default expiry policy for the overloads that take no ignoreExpiry argument.
	 */
	private boolean mIgnoreExpiration;

	private BitmapCache mBitmapCache;

	private CacheResourceLoader() {
		mCache = Cache.getTheCache();
		mBitmapCache = BitmapCache.getTheBitmapCache();
	}

	int getBitmapCacheSize() {
		return mBitmapCache.getSize();
	}

	void clearBitmapCache() {
		mBitmapCache.clearAll();
	}

	void setIgnoreExpiration(boolean toThis) {
		this.mIgnoreExpiration = toThis;
	}

	boolean getIgnoreExpiration() {
		return mIgnoreExpiration;
	}

	public ByteResource getDataAsBytes(String url) {
		return getDataAsBytes(url, mIgnoreExpiration);
	}

	/**
	 * A lookup exception is swallowed and treated like a miss. Content runs from the entry's
	 * content offset to the stream size, so an offset of 40 in a 1040-byte stream yields 1000
	 * bytes.
	 */
	public ByteResource getDataAsBytes(String url, boolean ignoreExpiry) {
		ByteResource resourceBytes = null;

		CacheEntry entry = null;
		try {
			entry = mCache.lookupSubResource(url, ignoreExpiry);
		} catch (Exception e) {
		}

		if ((entry != null) && (entry.getStatus() == 200)
				&& (!entry.isTruncated())) {

			byte[] b = entry.getStream().getBytes();
			int start = entry.getContentOffset();
			int len = entry.getStream().getSize() - start;

			// The entry moves to the front before inflating, so it counts as used even if
			// decompression then fails.
			mCache.MoveToFront(entry);

			if (entry.isCompressed()) {
				// For compressed entries this length was read from the entry header by
				// CacheEntry.initialize and sizes the output array exactly.
				int flatLen = entry.getDecompressedContentLength();
				byte[] flatbytes = decompressBytes(b, start, len, flatLen);
				// A null array from decompressBytes (bad or short data) is handled the same as a
				// cache miss.
				if (flatbytes != null) {
					resourceBytes = new ByteResource(flatbytes, 0, flatLen);
				}
			} else {
				resourceBytes = new ByteResource(b, start, len);
			}
		}

		return resourceBytes;

	}

	/**
	 * Returns a new array of exactly flatLength bytes, or null on any exception or short output;
	 * for example, with flatLength 5000, an inflate of 3000 followed by one of 0 stops the loop
	 * and gives null.
	 */
	private final byte[] decompressBytes(byte[] inBytes, int pos, int size,
			int flatLength) {
		Decompressor decompressor = new Decompressor();
		byte[] outBytes = null;
		int count = 0;

		try {
			decompressor.setInput(inBytes, pos, size);
			// Loops because a single inflate call may return fewer bytes than asked for. It stops
			// when no progress is made; truncated input gives null.
			outBytes = new byte[flatLength];

			int offset = 0;
			while (offset < flatLength) {
				BDEBUG.print("inflate: offset=" + offset + ", size="
						+ (flatLength - offset));
				count = decompressor.inflate(outBytes, offset, flatLength
						- offset);
				if (count > 0) {
					offset += count;
					BDEBUG.print("decompressed: " + count + "; accum: "
							+ offset);
				} else {
					break;
				}
			}
			if (offset < flatLength) outBytes = null;
			decompressor.end();
		} catch (Exception blah) {
			outBytes = null;
		}

		return outBytes;
	}

	/**
	 * The desired size is not used here; the encoded image bytes are returned as stored, without
	 * decoding or scaling.
	 */
	public ByteResource getImageAsBytes(String url, int desiredWidth,
			int desiredHeight) {
		return getImageAsBytes(url, desiredWidth, desiredHeight,
				mIgnoreExpiration);
	}

	public ByteResource getImageAsBytes(String url, int desiredWidth,
			int desiredHeight, boolean ignoreExpiry) {
		ByteResource resourceBytes = null;

		CacheEntry entry = null;
		try {
			entry = mCache.lookupSubResource(url, ignoreExpiry);
		} catch (Exception e) {
		}

		if ((entry != null) && (entry.getStatus() == 200)
				&& (!entry.isTruncated())) {

			byte[] b = entry.getStream().getBytes();
			int start = entry.getContentOffset();
			int len = entry.getStream().getSize() - start;

			resourceBytes = new ByteResource(b, start, len);

			mCache.MoveToFront(entry);
		}
		return resourceBytes;
	}

	public Bitmap getImageAsBitmap(String url, int desiredWidth,
			int desiredHeight) {
		return getImageAsBitmap(url, desiredWidth, desiredHeight,
				mIgnoreExpiration);
	}

	// Helper api to abstract the work for converting an image into a Bitmap.
	private final Bitmap convertToBitmap(CacheEntry subresCacheEntry) {
		Bitmap image = null;

		byte[] bytes = subresCacheEntry.getStream().getBytes();
		int start = subresCacheEntry.getContentOffset();
		int len = subresCacheEntry.getStream().getSize() - start;

		mCache.MoveToFront(subresCacheEntry);

		image = ImageCodec.decodeImage(bytes, start, len);
		if (image == null) {
			if (BDEBUG.DEBUG_ERROR) {
				BDEBUG.print("cannot decode "
						+ subresCacheEntry.getURL() + ", " + len + " bytes");
			}
		} else {
			int fmt = image.getColorSpace();
			// Images decoded in a YCbCr 4:2:2 or 4:2:0 color space are converted to the screen
			// color space before being returned or cached.
			if (ColorSpace.isYCbCr422(fmt) || ColorSpace.isYCbCr420(fmt)) {

				image = Bitmap.convertToScreenColorSpace(image);
			}
		}
		return image;
	}

	public Bitmap getImageAsBitmap(String url, int desiredWidth,
			int desiredHeight, boolean ignoreExpiry) {
		// The lookup, decode, scale and add all run under the bitmap cache lock, so they form one
		// step with respect to other callers.
		synchronized (mBitmapCache) {
			// check cache for image
			Bitmap image = null;
			BitmapCacheEntry bitmapEntry = mBitmapCache.lookup(url,
					desiredWidth, desiredHeight, ignoreExpiry);
			boolean addCache = false;
			int entryExp = 0;

			if (bitmapEntry == null) {
				// Unscaled originals are stored with size 0x0, so this fallback finds the original
				// when no copy at the requested size exists.
				bitmapEntry = mBitmapCache.lookup(url, 0, 0, ignoreExpiry);
			}

			if ((bitmapEntry != null)
					&& (ignoreExpiry || !bitmapEntry.hasExpired())) {
				image = bitmapEntry.mBitmap;
				mBitmapCache.moveToFront(bitmapEntry);
			} else {
				// not in bitmap cache; try image subresource cache
				CacheEntry subresCacheEntry = null;
				try {
					subresCacheEntry = mCache.lookupSubResource(url,
							ignoreExpiry);
				} catch (Exception e) {
				}

				if (subresCacheEntry != null && !subresCacheEntry.isTruncated()) {
					// A top-level page entry yields null, while a fetched but non-200 subresource
					// yields BAD_IMAGE, letting callers tell a failed fetch from a miss.
					if (!subresCacheEntry.isSubresource()) {
						return null;
					}
					if (subresCacheEntry.mStatus != 200) {
						return ResourceLoader.BAD_IMAGE;
					}

					image = convertToBitmap(subresCacheEntry);
					if (image == null) {
						return null;
					}

					// When the image came from the bitmap cache instead, entryExp stays 0 for any
					// scaled copy added below.
					entryExp = subresCacheEntry.getExpiration();

					// create entry for bitmap cache
					addCache = true;
				} else {
					// not in cache at all
					return null;
				}
			}

			// check if we need to scale this to a different res
			int width = image.getWidth();
			int height = image.getHeight();
			int entryWidth = 0;
			int entryHeight = 0;

			Bitmap origImage = image;
			// Scaling happens only when both desired dimensions are nonzero and differ from the
			// image. A 200x100 image asked for at 50x25 is cached as the 50x25 copy. Asked for at
			// 400x200, it is returned enlarged, while only a freshly decoded original is cached,
			// at 0x0.
			if (desiredWidth != 0 && desiredHeight != 0
					&& (width != desiredWidth || height != desiredHeight)) {
				try {
					image = image.scaleTo(desiredWidth, desiredHeight);
					// When scaling down, cache the scaled version instead of
					// the original.
					if ((width >= desiredWidth) && (height >= desiredHeight)) {
						entryWidth = desiredWidth;
						entryHeight = desiredHeight;
						origImage = image;
						addCache = true;
					}

				} catch (Exception e) {
					// After a failed scale null is returned, but a freshly decoded original is
					// still cached because origImage is unchanged.
					image = null;
					if (BDEBUG.DEBUG_ERROR) {
						BDEBUG.print("[Bwsr rsrcLoader]"
								+ " scaling FAILED: " + url + " from ("
								+ width + ',' + height
								+ ") to (" + desiredWidth + ',' + desiredHeight
								+ ')');
					}
				}
			}

			// add to bitmap cache if scaling to another res
			if (USE_BITMAP_CACHE && addCache) {
				// create cache-entry for bitmap
				bitmapEntry = new BitmapCacheEntry(url, origImage, entryWidth,
						entryHeight, entryExp);
				// add to bitmap cache
				mBitmapCache.add(bitmapEntry);
			}

			return image;
		} // synchronized

	} // getImageAsBitmap

	static void printStatus() {
		sMe.mBitmapCache.printStatus();
	}
}
