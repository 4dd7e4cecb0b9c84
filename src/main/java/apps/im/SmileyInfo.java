package apps.im;

import danger.ui.Bitmap;

// helper class for IM
public class SmileyInfo {
	
	/**
	 * A start index of -1 means no smiley was found in the searched range.
	 */
	int mStartIndex = -1;
	int mLength = 0;
	int mWidth;
	int mHeight;
	Bitmap mBitmap = null;
	
}
