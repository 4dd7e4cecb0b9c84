/*
 * Holds one labeled email address with its store UID. It copies and compares the entry, ignoring
 * the UID when comparing, and writes or reads UID, label and address in that order.
 */
package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

//-----------------------------------------------------------------------------

public class ContactEmailRecord extends LabelObject
{
	int		mUID;					// UID for this object in the store
	String	mAddress;				// email address

	//-----------------------------------------------------------------------------

	void Copy(ContactEmailRecord inRecord)
	{
		mLabelIndex=inRecord.mLabelIndex;
		mUID = inRecord.mUID;
		mAddress=inRecord.mAddress;
	}

	boolean Equals(ContactEmailRecord inRecord)
	{
		if(mLabelIndex!=inRecord.mLabelIndex)
			return(false);

		// A null address on either side makes compareTo throw NullPointerException.
		if(mAddress.compareTo(inRecord.mAddress)!=0)
			return(false);

		return(true);
	}

	/**
	 * The read order must match WriteToStream exactly. inVersion is not consulted.
	 */
	public void ReadFromStream(ObjectInputStream s,int inVersion) throws IOException
	{
		mUID=s.readInt();
		SetLabel(s.readString());
		mAddress=s.readString();
	}

	public void WriteToStream(ObjectOutputStream s,int inVersion) throws IOException
	{
		s.writeInt(mUID);
		s.writeString(GetLabel());
		s.writeString(mAddress);
	}

	private final void init()
	{
		this.mAddress = "";
	}

	public ContactEmailRecord()
	{
		// A new record starts with an empty label and an empty address.
		super("");
		init();
	}

	public ContactEmailRecord(ContactEmailRecord inRecord)
	{
		super(inRecord.GetLabel());
		init();
		Copy(inRecord);
	}
}
