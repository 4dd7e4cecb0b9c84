/*
 * Holds one ring tone's name, content type, identifier, origin, rights and audio bytes. The bytes
 * come either as a ready array or as a slice of a larger stream, and a slice is copied out only
 * when getData is first called. When no rights are passed in, the constructors ask
 * getDefaultRights, which reads a system setting.
 */
package apps.browser;

import danger.system.Settings;

public class RingToneInstaller{
	protected static final int ORIGIN_USER=0;
	protected static final int ORIGIN_PREMIUM=1;
	protected static final int ORIGIN_PREMIUM_BACKUP=2;
	
    /** Ring tone copyrights */
	protected static final int RIGHTS_FULL=0;
	protected static final int RIGHTS_COPY_PROHIBIT=1;
	
	private static final String WAP_RINGTONE_FORWARD="wap_ringtone_forward";
	/**
	 * Reads the integer setting, falling back to 0 when it is absent. Any value above 0 gives
	 * RIGHTS_FULL, and 0 or a negative gives RIGHTS_DEFAULT. For example, a value of 1 yields 0
	 * and a value of 0 yields 1.
	 */
	static int getDefaultRights() 
	{
		int forward=Settings.getIntValue(WAP_RINGTONE_FORWARD, 0);
		int rights =RIGHTS_DEFAULT;
		if(forward>0)
		{
			rights=RIGHTS_FULL;
		}
		return rights;
	}
	
	/**
	 * Declared after getDefaultRights but is a compile-time constant, so the method reads 1
	 * regardless of declaration order.
	 */
	protected static final int RIGHTS_DEFAULT = RIGHTS_COPY_PROHIBIT;

	String mName;
	String mContentType;
	byte[] mStream;
	byte[] mData;
	int mStreamOffset;
	int mStreamLength;
	int mOrigin;
	int mRights;
	String mID;
	
	String getName(){ return mName; }
	String getContentType(){ return mContentType; }
	/**
	 * On the first call with a stream slice, copies mStreamLength bytes from mStreamOffset, then
	 * drops the stream so later calls return that same copy. An array passed in directly is
	 * returned as given.
	 */
	byte[] getData(){ 
		if(mData==null){
			mData=new byte[mStreamLength];
			System.arraycopy(mStream, mStreamOffset, mData, 0, mStreamLength);
			mStream=null;	
			mStreamOffset=0;
			mStreamLength=0;
		}
		return mData; 
	}
	String getID(){ return mID; }
	int getOrigin(){ return mOrigin; }
	int getRights(){ return mRights; }
	
	protected RingToneInstaller(String name, String contentType, byte[] data, String id){ 
		this(name,contentType,data,id,ORIGIN_USER,getDefaultRights());
	}
	
	protected RingToneInstaller(String name, String contentType, byte[] data, String id, int origin, int rights){
		mName=name;
		mContentType=contentType;
		mData=data;
		mID=id;
		mOrigin=origin;
		mRights=rights;
	}
	
	/**
	 * Leaves mData null so the copy is deferred to getData.
	 */
	protected RingToneInstaller(String name, String contentType, byte[] stream, int streamOffset, int streamLength, String id){
		this(name,contentType,stream,streamOffset,streamLength,id,ORIGIN_USER,getDefaultRights());
	}

	protected RingToneInstaller(String name, String contentType, byte[] stream, int streamOffset, int streamLength,
			String id, int origin, int rights){
		mName=name;
		mContentType=contentType;
		mStream=stream;
		mStreamOffset=streamOffset;
		mStreamLength=streamLength;
		mID=id;
		mOrigin=origin;
		mRights=rights;
	}
	
}
