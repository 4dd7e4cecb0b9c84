/*
 * Holds a cookie line string together with an integer mUid.
 */
package apps.browser;

class CookieRecordInfo {
	String mCookieLine;
	int mUid;

	CookieRecordInfo(String cookieLine, int uid) {
		mCookieLine = cookieLine;
		mUid = uid;
	}
}
