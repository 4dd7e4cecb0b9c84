/*
 * Holds the browser's provisioning settings in static fields shared across the package: home URL,
 * search URL and engine lists, bookmark and folder limits, and the last hint timestamp. The
 * Provision* messages fill these fields as they are read. A newer hint leads to a ProvisionRequest
 * being sent, and sFetchingData allows only one request in flight until setFetchingDone(true)
 * clears it.
 */
package apps.browser;

import danger.io.Service;

class ProvisioningInfo {
	static final int kDefaultMaxBookmarksCount = 500 ;
	static final int kDefaultMaxBookmarkFoldersCount = 50 ;
	static final String kDefaultSearchRedirectURL = "find.portal.example/" ;

	static String sHomeURL ;
	static String sSearchURL = null ;
	static String[] sSearchEngineDisplayList = null ;
	static String[] sSearchEngineList = null ;
	static int sMaxBookmarksCount = kDefaultMaxBookmarksCount;
	static int sMaxBookmarkFoldersCount = kDefaultMaxBookmarkFoldersCount;
	static int sTimeStamp;
	static boolean sFetchingData;
	
	static String getHomeURL() {
		return sHomeURL;
	}
	
	static void setHomeURL(String url) {
		sHomeURL = url;
	}
		
	/**
	 * Falls back to the built-in default redirect when no search URL has been provisioned or when
	 * a null one was stored.
	 */
	static String getSearchURL() {
		if (sSearchURL != null) {
			return sSearchURL;
		} else {
			return kDefaultSearchRedirectURL;
		}
	}
	
	static void setSearchURL(String searchURL) {
		sSearchURL = searchURL;
	}
	
	static void setSearchEngineDisplayList(String[] list) {
		sSearchEngineDisplayList = list;
	}
	
	static void setSearchEngineList(String[] list) {
		sSearchEngineList = list;
	}
	
	
    /**
     * returns how many search engines we've got
     */
    static int getNumSearchEngines() {
        if (sSearchEngineDisplayList == null) {
            return 0;
        } else {
           return sSearchEngineDisplayList.length;
        }
    }
    
    /**
     * returns the display name of search engine # i
     * this is a very user friendly site name something like "google" or "ask.jeeves.com"
     * @param i the index of the search engine
     */
    static String getSearchEngineDisplayName(int i) {
        // An out-of-range index returns null. ProvisionSearchInfo fills the display list and the
        // engine list together, so index i names the same engine in both.
        if (i < 0 || i >= sSearchEngineDisplayList.length) {
            return null;
        } else {
            return sSearchEngineDisplayList[i];
        }
    }
    
    /**
     * returns the name of search engine # i
     * @param i the index of the search engine
     */
    static String getSearchEngine(int i) {
        if (sSearchEngineList == null) {
            return null;
        } else {
            if (i<0 || i>=sSearchEngineList.length) {
                return null;
            } else {
                return sSearchEngineList[i];
            }
        }
	}
        
        static int getMaxBookmarksCount() {
            return sMaxBookmarksCount;
        }
        
        static void setMaxBookmarksCount(int max) {
            sMaxBookmarksCount = max;
        }
        
        static int getMaxBookmarkFoldersCount() {
            return sMaxBookmarkFoldersCount;
        }
        
        static void setMaxBookmarkFoldersCount(int max) {
            sMaxBookmarkFoldersCount = max;
        }
        
        static int getTimeStamp() {
            return sTimeStamp;
        }
        
        static void setTimeStamp(int ts) {
            sTimeStamp = ts;
        }
        
        /**
         * Only a strictly newer hint triggers a fetch. With a stored timestamp of 5, a hint of 5
         * does nothing, while a hint of 6 fetches and stores 6. The timestamp is recorded even
         * when fetchProvisionData returns early because a fetch is already running.
         */
        static void newHintTimeStamp(int hintTimestamp) {
            if (hintTimestamp > sTimeStamp) {
                fetchProvisionData();
                setTimeStamp(hintTimestamp);
            }
        }
        
		static void fetchProvisionData() {
            if (sFetchingData) return;
            if (BDEBUG.DEBUG_VERBOSE) BDEBUG.print("[ProvisionInfo] start fetching ...");
            sFetchingData = true;
            ProvisionRequest message = new ProvisionRequest();
            Service.send(message);
        }
        
        /**
         * The flag is inverted: true marks the fetch finished so the next hint may fetch again,
         * and false marks a fetch as in progress.
         */
        static void setFetchingDone(boolean flag) {
            if (BDEBUG.DEBUG_VERBOSE) BDEBUG.print("[ProvisionInfo] set fetching done = " + flag);
            sFetchingData = !flag;
        }
}
