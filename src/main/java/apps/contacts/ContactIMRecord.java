/*
 * Holds one labeled IM account with its store UID. It copies and compares the entry, ignoring the
 * UID when comparing, and writes or reads UID, label and account in that order.
 */
package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

//-----------------------------------------------------------------------------

public class ContactIMRecord extends LabelObject
{
	int		mUID;				// UID for this object in the store
	String	mIMAccount;			// IM account string

	//-----------------------------------------------------------------------------

	void Copy(ContactIMRecord inRecord)
	{
		mLabelIndex=inRecord.mLabelIndex;
		mUID=inRecord.mUID;
		mIMAccount=inRecord.mIMAccount;
	}

	boolean Equals(ContactIMRecord inRecord)
	{
		if(mLabelIndex!=inRecord.mLabelIndex)
		{
			return(false);
		}

		// A null account on either side makes compareTo throw NullPointerException.
		if(mIMAccount.compareTo(inRecord.mIMAccount)!=0)
		{
			return(false);
		}

		return(true);
	}

	/**
	 * The read order must match WriteToStream exactly. inVersion is not consulted.
	 */
	public void ReadFromStream(ObjectInputStream s,int inVersion) throws IOException
	{
		mUID=s.readInt();
		SetLabel(s.readString());
		mIMAccount=s.readString();
	}

	public void WriteToStream(ObjectOutputStream s,int inVersion) throws IOException
	{
		s.writeInt(mUID);
		s.writeString(GetLabel());
		s.writeString(mIMAccount);
	}

	private final void init()
	{
		this.mIMAccount = "";
	}

	public ContactIMRecord()
	{
		// A new record starts with an empty label and an empty account.
		super("");
		init();
	}

	public ContactIMRecord(ContactIMRecord inRecord)
	{
		super(inRecord.GetLabel());
		init();
		Copy(inRecord);
	}
}
