/*
 * Holds the one request that parse() hands to the parser thread; Set(null, null, null) marks the
 * slot empty.
 */
package apps.browser;

import danger.io.ProgressiveInputStream;

class PendingRequest
{
	ProgressiveInputStream  mStream;
	String                  mRequestURL;
	String                  mReferer;

	void Set(String requestURL, String referer, ProgressiveInputStream stream)
	{
		mRequestURL          = requestURL;
		mReferer             = referer;
		mStream              = stream;
	}
}
