package apps.browser;

import danger.io.ProgressiveInputStream;

/**
 *  URL Response message is used to send new URL response out to
 *  main task loop.
 *
**/
public class URLResponseMessage {
	/**
	 * Holds the URL, referer and stream of one response until the main task loop picks it up; the
	 * fields are set only by the constructor.
	 */
	String			mRequestURL;		// request url
	String			mReferer;				// referer if any
	ProgressiveInputStream	mStream;		// data stream
	
	int mInitialDataLoadedTime;
    
	
    void setInitialDataLoadedTime(int t){
		mInitialDataLoadedTime = t;
	}
	int getInitialDataLoadedTime(){
		return mInitialDataLoadedTime;
	}
	
	
	
	
	
	/**
       * Construct URL Response Element
    **/
	
    public URLResponseMessage(String requestURL, String referer, ProgressiveInputStream stream){
		mRequestURL = requestURL;
		mReferer = referer;
		mStream = stream;
		
    }
	
	
}
