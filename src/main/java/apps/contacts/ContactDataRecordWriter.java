/*
 * Writes the fields of one contact into its sectioned DataRecord, putting each value in a fixed
 * slot of a numbered section. Every setter sets mDirty. flush then pushes the record bytes to the
 * contacts database when the contact has a non-negative index, and always back into the contact,
 * before clearing the flag. Per-entry lists use an int section for IDs and a parallel section
 * holding several values per entry.
 */
package apps.contacts;

import danger.app.DataRecord;

//-----------------------------------------------------------------------------

public class ContactDataRecordWriter implements ContactRecordStructure
{
	private ContactDataRecord	mContact;
	private DataRecord			mRecord;
	/**
	 * Set by every setter and cleared only by flush. While it is false, flush does nothing.
	 */
	private boolean	mDirty;

	//-----------------------------------------------------------------------------

	void newRecord()
	{
		// Creates 14 sections, matching indices 0 to 13 used by the setters. It does not set
		// mDirty, so flush writes nothing until a setter runs.
		mRecord = new DataRecord(14);
	}
	
	void flush()
	{
		if (!mDirty) {
			return;
		}
		int index = mContact.getIndex();
		// A negative index skips the database write.
		if (index >= 0) {
			Contacts.mMe.mContactsDB.setRecordData(index, mRecord.mData);
		}
		// The contact gets the bytes even when the database write was skipped.
		mContact.setData(mRecord.mData);
		mDirty = false;
	}

	DataRecord getRecord()
	{
		return mRecord;
	}

	final void setDeviceLastModified(int inTime)
	{
		// Section 0 holds scalar ints in slots 1 to 11, from UID in slot 1 up to the device
		// modification time in slot 11. Slot 0 is never written here.
		mRecord.putInt(0,11,inTime);
		mDirty=true;
	}

	final void setServiceLastModified(int inTime)
	{
		mRecord.putInt(0,10,inTime);
		mDirty=true;
	}

	final void setCardLastModified(int inTime)
	{
		mRecord.putInt(0,9,inTime);
		mDirty=true;
	}

	final void setFlags(int inFlags)
	{
		mRecord.putInt(0,8,inFlags);
		mDirty=true;
	}

	final void setDangerID(int inID)
	{
		mRecord.putInt(0,7,inID);
		mDirty=true;
	}

	final void setBirthDate(int inDate)
	{
		mRecord.putInt(0,6,inDate);
		mDirty=true;
	}

	final void setBirthMonth(int inMonth)
	{
		mRecord.putInt(0,5,inMonth);
		mDirty=true;
	}

	final void setBirthYear(int inYear)
	{
		mRecord.putInt(0,4,inYear);
		mDirty=true;
	}

	final void setIcon(int inIcon)
	{
		mRecord.putInt(0,3,inIcon);
		mDirty=true;
	}

	final void setCategoryID(int inID)
	{
		mRecord.putInt(0,2,inID);
		mDirty=true;
	}

	final void setUID(int inID)
	{
		mRecord.putInt(0,1,inID);
		mDirty=true;
	}

	final void setNote(String inNote)
	{
		// Section 1 holds string slots 0 to 10, from first name to note, plus the custom icon
		// bytes in slot 11.
		mRecord.putString(1,10,inNote);
		mDirty=true;
	}

	final void setCallingCardTagLine(String inTag)
	{
		mRecord.putString(1,9,inTag);
		mDirty=true;
	}

	final void setCallingCardNote(String inNote)
	{
		mRecord.putString(1,8,inNote);
		mDirty=true;
	}

	final void setDangerDomain(String inDomain)
	{
		mRecord.putString(1,7,inDomain);
		mDirty=true;
	}

	final void setDangerName(String inName)
	{
		mRecord.putString(1,6,inName);
		mDirty=true;
	}

	final void setTitle(String inTitle)
	{
		mRecord.putString(1,5,inTitle);
		mDirty=true;
	}

	final void setCompany(String inCompany)
	{
		mRecord.putString(1,4,inCompany);
		mDirty=true;
	}

	final void setNickName(String inNickName)
	{
		mRecord.putString(1,3,inNickName);
		mDirty=true;
	}

	final void setMiddleName(String inMiddle)
	{
		mRecord.putString(1,2,inMiddle);
		mDirty=true;
	}

	final void setLastName(String inLast)
	{
		mRecord.putString(1,1,inLast);
		mDirty=true;
	}

	final void setFirstName(String inFirst)
	{
		mRecord.putString(1,0,inFirst);
		mDirty=true;
	}

	final void setCustomIconData(byte[] inIconData)
	{
		mRecord.putByteArray(1,11,inIconData);
		mDirty=true;
	}

	final void setEmailUID(int inIndex,int inID)
	{
		// List IDs go directly at the entry index in their own int section. The matching string
		// section stores two values per entry, value at 2i and label at 2i+1. For example, email 3
		// puts its address in slot 6 and its label in slot 7.
		mRecord.putInt(2,inIndex,inID);
		mDirty=true;
	}

	final void setEmailLabel(int inIndex,String inLabel)
	{
		mRecord.putString(3,(inIndex*2)+1,inLabel);
		mDirty=true;
	}

	final void setEmailAddress(int inIndex,String inAddress)
	{
		mRecord.putString(3,inIndex*2,inAddress);
		mDirty=true;
	}

	final void setPhoneNumberUID(int inIndex,int inID)
	{
		mRecord.putInt(8,inIndex,inID);
		mDirty=true;
	}

	final void setPhoneLabel(int inIndex,String inLabel)
	{
		mRecord.putString(9,(inIndex*2)+1,inLabel);
		mDirty=true;
	}

	final void setPhoneNumber(int inIndex,String inNumber)
	{
		mRecord.putString(9,inIndex*2,inNumber);
		mDirty=true;
	}

	final void setSMSRingToneFlags(int inIndex,int inFlags)
	{
		// Section 10 holds four ints per phone: ring tone ID at 4i, its flags at 4i+1, SMS ID at
		// 4i+2 and SMS flags at 4i+3. Phone 2 uses slots 8 to 11.
		mRecord.putInt(10,(inIndex*4)+3,inFlags);
		mDirty=true;
	}

	final void setSMSRingToneID(int inIndex,int inID)
	{
		mRecord.putInt(10,(inIndex*4)+2,inID);
		mDirty=true;
	}

	final void setRingToneFlags(int inIndex,int inFlags)
	{
		mRecord.putInt(10,(inIndex*4)+1,inFlags);
		mDirty=true;
	}

	final void setRingToneID(int inIndex,int inID)
	{
		mRecord.putInt(10,inIndex*4,inID);
		mDirty=true;
	}

	final void setIMUID(int inIndex,int inID)
	{
		mRecord.putInt(4,inIndex,inID);
		mDirty=true;
	}

	final void setIMLabel(int inIndex,String inLabel)
	{
		mRecord.putString(5,(inIndex*2)+1,inLabel);
		mDirty=true;
	}

	final void setIMAccount(int inIndex,String inAccount)
	{
		mRecord.putString(5,inIndex*2,inAccount);
		mDirty=true;
	}

	final void setURLID(int inIndex,int inID)
	{
		mRecord.putInt(6,inIndex,inID);
		mDirty=true;
	}

	final void setURLLabel(int inIndex,String inLabel)
	{
		mRecord.putString(7,(inIndex*2)+1,inLabel);
		mDirty=true;
	}

	final void setURLAddress(int inIndex,String inAddress)
	{
		mRecord.putString(7,inIndex*2,inAddress);
		mDirty=true;
	}

	final void setAddressID(int inIndex,int inID)
	{
		mRecord.putInt(11,inIndex,inID);
		mDirty=true;
	}

	// each address takes six strings: street, label, city, state, country, zip code
	final void setAddressLabel(int inIndex,String inLabel)
	{
		mRecord.putString(12,(inIndex * 6) + 1,inLabel);
		mDirty=true;
	}

	final void setAddress(int inIndex,String inAddress)
	{
		mRecord.putString(12,(inIndex * 6),inAddress);
		mDirty=true;
	}

	final void setCity(int inIndex,String inCity)
	{
		mRecord.putString(12,(inIndex * 6) + 2,inCity);
		mDirty=true;
	}

	final void setState(int inIndex,String inState)
	{
		mRecord.putString(12,(inIndex * 6) + 3, inState);
		mDirty=true;
	}

	final void setZipCode(int inIndex,String inZipCode)
	{
		// Zip is stored at offset 5, after country at offset 4, so the order is not the same as
		// the setter order. Address 1 puts its zip in slot 11.
		mRecord.putString(12,(inIndex * 6) + 5, inZipCode);
		mDirty=true;
	}

	final void setCountry(int inIndex,String inCountry)
	{
		mRecord.putString(12,(inIndex * 6) + 4, inCountry);
		mDirty=true;
	}

	void setIsTrash(boolean set)
	{
		int flags = mContact.getFlags();
		if (set) {
			// Only bit value 4 changes and the other bits are kept. For example, flags 9 becomes
			// 13 when set and returns to 9 when cleared.
			flags |=  4;
		} else {
			flags &= ~4;
		}
		this.setFlags(flags);
		mDirty = true;
	}

	void setDisplayNameFirst(String value)
	{
		// Section 13 holds the first and last display names in slots 0 and 1.
		mRecord.putString(13, 0, value);
		mDirty = true;
	}

	void setDisplayNameLast(String value)
	{
		mRecord.putString(13, 1, value);
		mDirty = true;
	}

	private final void init()
	{
		this.mDirty = false;
	}

	public ContactDataRecordWriter(ContactDataRecord contact)
	{
		init();
		this.mContact = contact;
		// Setters write into the record the contact returns, until newRecord replaces it.
		this.mRecord = contact.getRecord();
	}
}
