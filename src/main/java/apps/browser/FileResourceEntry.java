/*
 * Describes one resource by URL, image and cache flags, and byte count.
 */
package apps.browser;

class FileResourceEntry
{
	String mURL;
	boolean mIsImage;
	boolean mInCache;
	int mBytes;

	FileResourceEntry(String url, boolean isImage, boolean inCache, int numBytes)
	{
		mURL = url;
		mIsImage = isImage;
		mInCache = inCache;
		mBytes = numBytes;
	}
}
