package danger.app;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The version block of a bundle (see SimLoader.loadVersionInfo): origin, published and required
 * flags, partner and major/minor numbers, build number and build time (seconds since 1970).
 */
public class ComponentVersion
{
	public String mName;
	public String mOrigin;
	public int mPubFlags;
	public int mPubPartner;
	public int mPubMajor;
	public int mPubMinor;
	public int mReqFlags;
	public int mReqPartner;
	public int mReqMajor;
	public int mReqMinor;
	public int mBuildNumber;
	public int mTimestamp;

	public ComponentVersion(String name)
	{
		mName = name;
	}

	/**
	 * mName is not copied, so the target keeps its own name.
	 */
	final void copyFrom(ComponentVersion v)
	{
		mOrigin = v.mOrigin;
		mPubFlags = v.mPubFlags;
		mPubPartner = v.mPubPartner;
		mPubMajor = v.mPubMajor;
		mPubMinor = v.mPubMinor;
		mReqFlags = v.mReqFlags;
		mReqPartner = v.mReqPartner;
		mReqMajor = v.mReqMajor;
		mReqMinor = v.mReqMinor;
		mBuildNumber = v.mBuildNumber;
		mTimestamp = v.mTimestamp;
	}

	/** "major.minor"; the detailed form adds the partner and the build: "major.minor.partner #build". */
	public String getVersionString(boolean detailed)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(mPubMajor).append('.').append(mPubMinor);

		if (detailed) {
			// For example, major 1, minor 2, partner 3 and build 45 give "1.2.3 #45".
			sb.append('.').append(mPubPartner).append(" #").append(mBuildNumber);
		}

		return sb.toString();
	}

	/** The name and the short version, e.g. "apps.browser 1.2". */
	public String getDescription()
	{
		return mName + " " + getVersionString(false);
	}

	/** The build time as "yyyy-MM-dd HH:mm". */
	public String getTimeStamp()
	{
		// The 1000L keeps the product a long. The time is formatted in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(mTimestamp * 1000L));
	}
}
