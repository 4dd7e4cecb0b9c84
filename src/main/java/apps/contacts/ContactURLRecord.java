/*
 * Holds one labeled URL of a contact with its UID, and copies, compares and serializes it as UID,
 * label and URL in that order, whatever the version.
 */
package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

public class ContactURLRecord extends LabelObject
{
	int mUID;
	String mURL;

	void Copy(ContactURLRecord inRecord)
	{
		mLabelIndex = inRecord.mLabelIndex;
		mUID = inRecord.mUID;
		mURL = inRecord.mURL;
	}

	/**
	 * Compares label index and URL only; mUID is ignored.
	 */
	boolean Equals(ContactURLRecord inRecord)
	{
		if (mLabelIndex != inRecord.mLabelIndex)
			return false;

		if (mURL.compareTo(inRecord.mURL) != 0)
			return false;

		return true;
	}

	public void ReadFromStream(ObjectInputStream s, int version) throws IOException
	{
		mUID = s.readInt();
		SetLabel(s.readString());
		mURL = s.readString();
	}

	public void WriteToStream(ObjectOutputStream s, int inVersion) throws IOException
	{
		s.writeInt(mUID);
		s.writeString(GetLabel());
		s.writeString(mURL);
	}

	private final void initFields()
	{
		mURL = "";
	}

	public ContactURLRecord()
	{
		super("");
		initFields();
	}
	
	/**
	 * The label passed to the superclass is set again by Copy through mLabelIndex.
	 */
	public ContactURLRecord(ContactURLRecord inRecord)
	{
		super(inRecord.GetLabel());
		initFields();
		Copy(inRecord);
	}
}
