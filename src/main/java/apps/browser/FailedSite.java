/*
 * Records one failed load: the URL, prior URL, reason code and error message.
 */
package apps.browser;

class FailedSite
{
	String mURL;
	String mPrevURL;
	int mReason;
	String mErrorMsg;

	public FailedSite(String url, String prevURL, int reason, String errMsg)
	{
		mURL = url;
		mPrevURL = prevURL;
		mReason = reason;
		mErrorMsg = errMsg;
	}
}
