/*
 * Decodes a provisioning message: a count, then that many key/value string pairs. Each pair is
 * applied to the shared ProvisioningInfo settings, which are the home URL and the bookmark and
 * folder limits.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class ProvisionMessage implements Storable
{
	static final String HOMEPAGE_URL  			    = "homeurl" ;
	static final String MAX_BOOKMARKS_COUNT_KEY     = "maxbookmarks" ;	
	static final String MAX_BOOKMARKS_FOLDER_COUNT_KEY     = "maxfolders" ;

	public void writeToStream( ObjectOutputStream s ) throws IOException {}

	public void readFromStream( ObjectInputStream s, int vers ) throws IOException
	{
		int count = s.readInt();
		
		// diagnostic output    
	    if (BDEBUG.DEBUG_VERBOSE) BDEBUG.print("[ProvisionMsg]: count=" + count);
		
		for (int i = 0; i < count; ++i)
		{
			String key = s.readString();
			String value = s.readString();
			processMessage(key, value);
		}
	}

	/**
	 * Keys are matched exactly, and any other key is ignored. For the two limits, a value that
	 * does not parse as an int, such as "abc", is stored as -1 and replaces the previous limit.
	 */
	void processMessage(String key, String value) {
		if (key.equals(HOMEPAGE_URL)) {
			ProvisioningInfo.setHomeURL(value);
		} else if (key.equals(MAX_BOOKMARKS_COUNT_KEY)) {
			int maxBookmarkCount = -1;
			try {
				maxBookmarkCount = Integer.parseInt(value);
			} catch (Exception ex) {
				// ignore
			}
			ProvisioningInfo.setMaxBookmarksCount(maxBookmarkCount);
		} else if (key.equals(MAX_BOOKMARKS_FOLDER_COUNT_KEY)) {
			int maxFolderCount = -1;
			try {
				maxFolderCount = Integer.parseInt(value);
			} catch (Exception ex) {
				// ignore
			}
			ProvisioningInfo.setMaxBookmarkFoldersCount(maxFolderCount);
		}
	}
			
			
	public int getClassID()
	{
		return 117;
	}

	public int getClassVersion()
	{
		return 1;
	}
}
