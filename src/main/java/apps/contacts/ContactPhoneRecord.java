/*
 * Holds one labeled phone number of a contact with its UID and optional ring tones for calls and
 * SMS, and copies, compares and serializes it. Copy and the copy constructor build fresh
 * RingToneObject instances from the source's ID and filter flags rather than sharing them.
 * ReadFromStream and WriteToStream must agree on a versioned layout: UID, label, number, then for
 * each tone either a prefixed string ID (version above 1) or an int ID, followed by the flags only
 * when a tone is present.
 */
package apps.contacts;

import danger.audio.RingToneObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Random;

public class ContactPhoneRecord extends LabelObject
{
	int mUID;
	String mPhoneNumber;

	RingToneObject mPhoneRingTone;
	RingToneObject mSMSRingTone;

	void Copy(ContactPhoneRecord inRecord)
	{
		mLabelIndex = inRecord.mLabelIndex;
		mUID = inRecord.mUID;
		mPhoneNumber = inRecord.mPhoneNumber;
		
		if( inRecord.mPhoneRingTone != null )
		{
			mPhoneRingTone = new RingToneObject( inRecord.mPhoneRingTone.getID() );
			mPhoneRingTone.setFilterFlags( inRecord.mPhoneRingTone.getFilterFlags() );
		}
		else
		{
			mPhoneRingTone = null;
		}
		
		if( inRecord.mSMSRingTone != null )
		{
			mSMSRingTone = new RingToneObject( inRecord.mSMSRingTone.getID() );
			mSMSRingTone.setFilterFlags( inRecord.mSMSRingTone.getFilterFlags() );
		}
		else
		{
			mSMSRingTone = null;
		}
	}

	/**
	 * Compares label index, number and both tones; mUID is not compared, so records that differ
	 * only in UID are equal. Each tone matches when both are null, or when both are non-null and
	 * equal.
	 */
	boolean Equals(ContactPhoneRecord inRecord)
	{
		if (mLabelIndex != inRecord.mLabelIndex)
			return false;

		if (mPhoneNumber.compareTo(inRecord.mPhoneNumber) != 0)
			return false;
			
		if( mPhoneRingTone != null && inRecord.mPhoneRingTone != null )
		{
			if( mPhoneRingTone.equals( inRecord.mPhoneRingTone ) == false ) return false;
		}
		else
		{
			if( mPhoneRingTone != inRecord.mPhoneRingTone ) return false;
		}
		
		if( mSMSRingTone != null && inRecord.mSMSRingTone != null )
		{
			if( mSMSRingTone.equals( inRecord.mSMSRingTone ) == false ) return false;
		}
		else
		{
			if( mSMSRingTone != inRecord.mSMSRingTone ) return false;
		}
			
		return true;
	}

	/**
	 * WriteToStream puts this before the tone ID in version 2 and later; ReadFromStream passes its
	 * length to StringUtils.toInt so the ID after it is read.
	 */
	static String kRingToneIDPrefix = "au:";
	
	public void ReadFromStream(ObjectInputStream s, int version) throws IOException
	{
		int id;
		String idString;
		
		mUID = s.readInt();
		SetLabel(s.readString());
		mPhoneNumber = s.readString();
		
		id = 0;
		if( version > 1 )
		{
			idString = s.readString();
			
			if( !StringUtils.isEmpty( idString ) )
				id = StringUtils.toInt( idString, kRingToneIDPrefix.length() );
		}
		else
		{
			id = s.readInt();
		}
			
		// An ID of 0 marks no tone, and then no flags int follows. For example, in version 2 the
		// string "au:42" followed by flags 5 gives a tone with ID 42 and flags 5, while an empty
		// string leaves id at 0 and the tone null.
		if( id != 0 )
		{
 			mPhoneRingTone = new RingToneObject( id );
			mPhoneRingTone.setFilterFlags( s.readInt() );
		}
		else
		{
			mPhoneRingTone = null;
		}
		
		id = 0;
		if( version > 1 )
		{
			idString = s.readString();
			
			if( !StringUtils.isEmpty( idString ) )
				id = StringUtils.toInt( idString, kRingToneIDPrefix.length() );
		}
		else
		{
			id = s.readInt();
		}

		if( id != 0 )
		{
			mSMSRingTone = new RingToneObject( id );
			mSMSRingTone.setFilterFlags( s.readInt() );
		}
		else 
		{
			mSMSRingTone = null;
		}
	}

	public void WriteToStream(ObjectOutputStream s, int inVersion) throws IOException
	{
		s.writeInt(mUID);
		s.writeString(GetLabel());
		s.writeString(mPhoneNumber);
		
		if( mPhoneRingTone != null )
		{
			if( inVersion > 1 )
				s.writeString( kRingToneIDPrefix + mPhoneRingTone.getID() );
			else
				s.writeInt( mPhoneRingTone.getID() );
			s.writeInt( mPhoneRingTone.getFilterFlags() );
		}
		else
		{
			if( inVersion > 1 )
				s.writeString( "" );
			else
				s.writeInt( 0 );
		}
		
		if( mSMSRingTone != null )
		{
			if( inVersion > 1 )
				s.writeString( kRingToneIDPrefix + mSMSRingTone.getID() );
			else
				s.writeInt( mSMSRingTone.getID() );
			s.writeInt( mSMSRingTone.getFilterFlags() );
		}
		else
		{
			if( inVersion > 1 )
				s.writeString( "" );
			else
				s.writeInt( 0 );
		}
	}

	private final void initFields()
	{
		mPhoneNumber = "";
	}

	public ContactPhoneRecord()
	{
		super("");
		initFields();
	}

	public ContactPhoneRecord(String inPhoneNumber, String inLabel)
	{
		super(inLabel);
		initFields();
		mPhoneNumber = inPhoneNumber;
	}
	
	public ContactPhoneRecord(ContactPhoneRecord inRecord)
	{
		super(inRecord.GetLabel());
		initFields();
		Copy(inRecord);
	}
	
	static Random mRandom;
}
