/*
 * Accumulates byte counts for one request. Each loaded file becomes a FileResourceEntry with image
 * and cache flags, other traffic is summed into one misc counter, and totals are computed on
 * demand by walking the file list.
 */
package apps.browser;

import java.util.Vector;

public class ByteCountTransaction
{
	String	mRequestURL;
	Vector	mFiles;
	int		mMiscBytes;
	
	public
	ByteCountTransaction()
	{
		mFiles		= new Vector();
	}
	
	void
	setURL(String inURL)
	{
		mRequestURL = inURL;
	}

	void
	addFile(String URL, boolean isImage, boolean inCache, int bytes)
	{
		FileResourceEntry	entry;
		
		entry = new FileResourceEntry(URL, isImage, inCache, bytes);
		mFiles.addElement(entry);
	}

	void
	addMisc(int bytes)
	{
		mMiscBytes += bytes;
	}
	
	int
	getNumFiles()
	{
		return mFiles.size();
	}

	int
	getTotalBytes()
	{
		// The total is misc plus every file, so files of 1000 and 500 bytes with 200 misc bytes
		// give 1700.
		int count = mFiles.size();
		int bytes = mMiscBytes; 
		FileResourceEntry entry;
		
		for(int i=0; i<count; i++) {
			entry = (FileResourceEntry)mFiles.elementAt(i);
			bytes += entry.mBytes;
		}
		return bytes;
	}

	int
	getNumImages()
	{
		int count = mFiles.size();
		int retVal = 0;
		FileResourceEntry entry;
		
		for(int i=0; i<count; i++) {
			entry = (FileResourceEntry)mFiles.elementAt(i);
			if(entry.mIsImage)
				retVal++;
		}
		return retVal;
	}

	int
	getImageBytes()
	{
		int count = mFiles.size();
		int retVal = 0;
		FileResourceEntry	entry;

		for(int i=0; i<count; i++) {
			entry = (FileResourceEntry)mFiles.elementAt(i);
			// Only image entries count here.
			if(entry.mIsImage)
				retVal += entry.mBytes;
		}
		return retVal;
	}

	int
	getMiscBytes()
	{
		return mMiscBytes;
	}
	
	void getStats(StringBuffer strBuf, boolean detailed)
	{
	}
}
