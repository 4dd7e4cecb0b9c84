/*
 * Holds one editable address-book contact: names, company, birthday, flag bits, notes, an optional
 * custom icon, and five growable lists of phone, email, IM, URL and street-address sub-records.
 * The same state moves four ways. It can be copied from another contact, written to and read from
 * an object stream in a fixed field order, packed into or unpacked from a ContactDataRecord
 * through a ContactDataRecordWriter, or rendered as vCard text. The Add methods give each new
 * sub-record an item ID before appending it. Phone, email, IM and URL records draw from one shared
 * ID pool, while street addresses use a separate pool. Empty lists are stored as null, and the
 * code that reads them either checks for null or goes through the count methods, which treat null
 * as zero.
 */
package apps.contacts;

import danger.app.DataRecord;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.obex.VCardGenerator;
import danger.messaging.IMServices;
import danger.system.Hardware;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Vector;

public class MutableContact
{
	/**
	 * Upper bounds on each sub-record list. readFromStream rejects a stream whose count is above
	 * the matching cap, AddStreetAddress uses kAddressCountMax as its ID ceiling, and
	 * GetNextItemID adds up the other four caps to size its shared ID range.
	 */
	static final int kPhoneCountMax = 10;
	static final int kEmailCountMax = 10;
	static final int kIMCountMax = 10;
	static final int kURLCountMax = 10;
	static final int kAddressCountMax = 10;
	/**
	 * Bit masks kept together in mFlags. Each has a getter that tests its bit and a setter that
	 * sets or clears only that bit, leaving the other flags as they were.
	 */
	static final int kFlag_IsCallingCard = 0x01;
	static final int kFlag_IsMe = 0x02;
	static final int kFlag_IsInTrash = 0x04;
	static final int kFlag_BirthdayCalendar = 0x08;
	/**
	 * Process-wide counter shared by all instances. InitUID adds it to the current date value and
	 * then increments it, so two calls that see the same date value still produce different UIDs.
	 */
	static int mBaseUID = 0;
	
	/**
	 * Contact identifier. A new instance gets it from InitUID, and initializeFromDataRecord
	 * overwrites it with the record's stored UID.
	 */
	int mUID;
	int	mCategoryID;
	int mIcon;
	int mBirthYear, mBirthMonth, mBirthDate;
	int mDangerID; // id of the matching danger account (0 if no matching danger account)
	int mFlags;
	/**
	 * Modification stamps that the copy, stream and data-record paths carry over unchanged; no
	 * method in this class sets them to a new time.
	 */
	int mCardLastMod, mServiceLastMod, mDeviceLastMod;
	/**
	 * Raw icon bytes, null when there is no custom icon. Copy duplicates the array, while
	 * initializeFromDataRecord and readFromStream store the array they are handed.
	 */
	byte[] mCustomIcon;
	
	String mFirstName, mLastName, mMiddleName, mNickName, mCompany, mTitle;
	String mDangerName, mDangerDomain;

	String mCallingCardNotes, mCallingCardTagLine;
	String mNote;

	/**
	 * Sub-record lists, kept null rather than zero-length by every path in this class that builds
	 * them. Each element carries an mUID item ID, which the Add methods assign.
	 */
	ContactAddressRecord[] mStreetAddresses;
	ContactEmailRecord[] mEmailAddresses;
	ContactIMRecord[] mIMAccounts;
	ContactPhoneRecord[] mPhoneNumbers;
	ContactURLRecord[] mURLs;
	
	/**
	 * Counter bumped by Touch and read by GetTouchCount. Both constructors start it at zero, and
	 * it is not copied, streamed or stored in a data record.
	 */
	int mTouchCount;

	//---------------------------------------------------------------------
	// InitUID (PRIVATE)
	//---------------------------------------------------------------------

	final void InitUID()
	{
		// Example: if Hardware.getDate() returns 5000 and mBaseUID is 2, mUID becomes -5002 and
		// mBaseUID moves to 3. A positive date value therefore always gives a negative UID.
		mUID = -(Hardware.getDate() + mBaseUID++);
	}						   

	//---------------------------------------------------------------------
	// Copy (PRIVATE)
	//---------------------------------------------------------------------

	final void Copy(MutableContact inContact)
	{
		// Copies every field except mUID and mTouchCount, so the receiver keeps its own identity
		// and count. Strings are shared by reference. Each sub-record is passed to its type's copy
		// constructor and stored in a freshly allocated array, so the two contacts never share a
		// list array.
		int				i;
		int				numRecords;

		mCategoryID	= inContact.mCategoryID;
		mIcon			= inContact.mIcon;

		mFirstName			= inContact.mFirstName;
		mLastName			= inContact.mLastName;
		mMiddleName		= inContact.mMiddleName;
		mNickName			= inContact.mNickName;
		mCompany			= inContact.mCompany;
		mTitle				= inContact.mTitle;
		mBirthYear			= inContact.mBirthYear;
		mBirthMonth		= inContact.mBirthMonth;
		mBirthDate			= inContact.mBirthDate;
		mNote				= inContact.mNote;
		mDangerID			= inContact.mDangerID;
		mDangerName			= inContact.mDangerName;
		mDangerDomain		= inContact.mDangerDomain;

		mFlags				= inContact.mFlags;
		mCallingCardNotes	= inContact.mCallingCardNotes;
		mCallingCardTagLine	= inContact.mCallingCardTagLine;

		mCardLastMod		= inContact.mCardLastMod;
		mServiceLastMod		= inContact.mServiceLastMod;
		mDeviceLastMod		= inContact.mDeviceLastMod;

		// A null or empty source list leaves this list null. The same count-then-rebuild pattern
		// repeats for the email, IM, phone and URL lists below.
		numRecords = 0;
		if ( inContact.mStreetAddresses != null )
			numRecords = inContact.mStreetAddresses.length;
		if ( numRecords > 0 )
		{
			mStreetAddresses = new ContactAddressRecord[numRecords];
			for ( i=0; i < numRecords; i++ )
				mStreetAddresses[i] = new ContactAddressRecord(inContact.mStreetAddresses[i]);
		}
		else
			mStreetAddresses = null;

		numRecords = 0;
		if ( inContact.mEmailAddresses != null )
			numRecords = inContact.mEmailAddresses.length;
		if ( numRecords > 0 )
		{
			mEmailAddresses = new ContactEmailRecord[numRecords];
			for ( i=0; i < numRecords; i++ )
				mEmailAddresses[i] = new ContactEmailRecord(inContact.mEmailAddresses[i]);
		}
		else
			mEmailAddresses = null;

		numRecords = 0;
		if ( inContact.mIMAccounts != null )
			numRecords = inContact.mIMAccounts.length;
		if ( numRecords > 0 )
		{
			mIMAccounts = new ContactIMRecord[numRecords];
			for ( i=0; i < numRecords; i++ )
				mIMAccounts[i] = new ContactIMRecord(inContact.mIMAccounts[i]);
		}
		else
			mIMAccounts = null;

		numRecords = 0;
		if ( inContact.mPhoneNumbers != null )
			numRecords = inContact.mPhoneNumbers.length;
		if ( numRecords > 0 )
		{
			mPhoneNumbers = new ContactPhoneRecord[numRecords];
			for ( i=0; i < numRecords; i++ )
				mPhoneNumbers[i] = new ContactPhoneRecord(inContact.mPhoneNumbers[i]);
		}
		else
			mPhoneNumbers = null;

		numRecords = 0;
		if ( inContact.mURLs != null )
			numRecords = inContact.mURLs.length;
		if ( numRecords > 0 )
		{
			mURLs = new ContactURLRecord[numRecords];
			for ( i=0; i < numRecords; i++ )
				mURLs[i] = new ContactURLRecord(inContact.mURLs[i]);
		}
		else
			mURLs = null;

		// The icon gets its own array of the same length, so writing into one contact's bytes does
		// not change the other's.
		if ( inContact.mCustomIcon != null )
		{
			mCustomIcon = new byte[inContact.mCustomIcon.length];
			System.arraycopy( inContact.mCustomIcon, 0, mCustomIcon, 0, mCustomIcon.length);
		}
		else
			mCustomIcon = null;
	}


	//---------------------------------------------------------------------
	// readFromStream
	//---------------------------------------------------------------------

	public void readFromStream ( ObjectInputStream inStream, int inVersion ) throws IOException, ObjectFormatException
	{
		// Reads fields in the order WriteToStream writes them, starting from the device timestamp.
		// The UID that WriteToStream puts first is not read here, so mUID keeps its current value;
		// that value is also what the error messages below report.
		int		numRecords;
		int		i;
		// Sub-records are read with the class's current protocol version, while the custom-icon
		// test at the end uses the caller's inVersion instead.
		int		version = Contacts.mProtocolVersion;

		mDeviceLastMod	= inStream.readInt();
		mServiceLastMod	= inStream.readInt();
		mCategoryID			= inStream.readInt();

		mFirstName	= inStream.readString();
		mLastName			= inStream.readString();
		mMiddleName		= inStream.readString();
		mNickName			= inStream.readString();
		mCompany			= inStream.readString();
		mTitle				= inStream.readString();
		mBirthYear			= inStream.readInt();
		mBirthMonth		= inStream.readInt();
		mBirthDate			= inStream.readInt();
		mNote				= inStream.readString();

		mDangerID			= inStream.readInt();
		mDangerName			= inStream.readString();
		mDangerDomain		= inStream.readString();

		mFlags				= inStream.readInt();
		mCallingCardNotes	= inStream.readString();
		mCallingCardTagLine	= inStream.readString();

		mCardLastMod		= inStream.readInt();
		mIcon				= inStream.readInt();

		// A count above the cap throws ObjectFormatException before any record is read. A count of
		// zero or below leaves the list null and reads nothing. Example: a count of 11 fails, and
		// a count of 3 reads three address records in order.
		numRecords = inStream.readInt();
		if ( numRecords > kAddressCountMax )
			throw new ObjectFormatException("uid=" + mUID + ": too many address records " + numRecords);

		if ( numRecords > 0 )
		{
			mStreetAddresses = new ContactAddressRecord[numRecords];

			for ( i=0; i < numRecords; i++ )
			{
				mStreetAddresses[i] = new ContactAddressRecord();
				mStreetAddresses[i].ReadFromStream( inStream, version );
			}
		}
		else
			mStreetAddresses = null;


		// The lists come in the fixed order addresses, email, IM, phone, URL, which WriteToStream
		// mirrors. Reordering either side would shift every later field in the stream.
		numRecords = inStream.readInt();
		if ( numRecords > kEmailCountMax )
			throw new ObjectFormatException("uid=" + mUID + ": too many email records " + numRecords);

		if ( numRecords > 0 )
		{
			mEmailAddresses = new ContactEmailRecord[numRecords];

			for ( i=0; i < numRecords; i++ )
			{
				mEmailAddresses[i] = new ContactEmailRecord();
				mEmailAddresses[i].ReadFromStream( inStream, version );
			}
		}
		else
			mEmailAddresses = null;


		numRecords = inStream.readInt();
		if ( numRecords > kIMCountMax )
			throw new ObjectFormatException("uid=" + mUID + ": too many IM records " + numRecords);

		if ( numRecords > 0 )
		{
			mIMAccounts = new ContactIMRecord[numRecords];

			for ( i=0; i < numRecords; i++ )
			{
				mIMAccounts[i] = new ContactIMRecord();
				mIMAccounts[i].ReadFromStream( inStream, version );
			}
		}
		else
			mIMAccounts = null;


		numRecords = inStream.readInt();
		if ( numRecords > kPhoneCountMax )
			throw new ObjectFormatException("uid=" + mUID + ": too many phone records " + numRecords);

		if ( numRecords > 0 )
		{
			mPhoneNumbers = new ContactPhoneRecord[numRecords];

			for ( i=0; i < numRecords; i++ )
			{
				mPhoneNumbers[i] = new ContactPhoneRecord();
				mPhoneNumbers[i].ReadFromStream( inStream, version );
			}
		}
		else
			mPhoneNumbers = null;


		numRecords = inStream.readInt();
		if ( numRecords > kURLCountMax )
			throw new ObjectFormatException("uid=" + mUID + ": too many URL records " + numRecords);

		if ( numRecords > 0 )
		{
			mURLs = new ContactURLRecord[numRecords];

			for ( i=0; i < numRecords; i++ )
			{
				mURLs[i] = new ContactURLRecord();
				mURLs[i].ReadFromStream( inStream, version );
			}
		}
		else
			mURLs = null;

		// the custom icon is only present from protocol version 3 on
		if( inVersion >= 3 )
			mCustomIcon = inStream.readBinary();
	}


	//---------------------------------------------------------------------
	// WriteToStream
	//---------------------------------------------------------------------

	public void writeToStream ( ObjectOutputStream outStream ) throws IOException
	{
		// Uses the class's current protocol version, so the icon block is written whenever that
		// version is 3 or higher.
		int		version = Contacts.mProtocolVersion;
		
		WriteToStream( outStream, version );
	}

	/**
	 * Layout: UID, device and service timestamps, category, the name and birthday fields, note,
	 * account fields, flags, calling-card strings, card timestamp and icon index. Then come the
	 * five lists, each as a count followed by that many records, and finally the icon bytes, which
	 * are written only from version 3 on.
	 */
	final void WriteToStream ( ObjectOutputStream outStream, int inVersion ) throws IOException
	{
		int		i, count;

		outStream.writeInt(mUID);
		outStream.writeInt(mDeviceLastMod);
		outStream.writeInt(mServiceLastMod);
		outStream.writeInt(mCategoryID);

		outStream.writeString(mFirstName);
		outStream.writeString(mLastName);
		outStream.writeString(mMiddleName);
		outStream.writeString(mNickName);
		outStream.writeString(mCompany);
		outStream.writeString(mTitle);
		outStream.writeInt(mBirthYear);
		outStream.writeInt(mBirthMonth);
		outStream.writeInt(mBirthDate);
		outStream.writeString(mNote);

		outStream.writeInt(mDangerID);
		outStream.writeString(mDangerName);
		outStream.writeString(mDangerDomain);

		outStream.writeInt(mFlags);
		outStream.writeString(mCallingCardNotes);
		outStream.writeString(mCallingCardTagLine);

		outStream.writeInt(mCardLastMod);
		outStream.writeInt(mIcon);

		// A null list is written as a count of zero, which readFromStream turns back into a null
		// list.
		count = 0;
		if ( mStreetAddresses != null )
			count = mStreetAddresses.length;
		outStream.writeInt(count);
		for ( i=0; i < count; i++ )
			mStreetAddresses[i].WriteToStream( outStream, inVersion );

		count = 0;
		if ( mEmailAddresses != null )
			count = mEmailAddresses.length;
		outStream.writeInt(count);
		for ( i=0; i < count; i++ )
			mEmailAddresses[i].WriteToStream( outStream, inVersion );

		count = 0;
		if ( mIMAccounts != null )
			count = mIMAccounts.length;
		outStream.writeInt(count);
		for ( i=0; i < count; i++ )
			mIMAccounts[i].WriteToStream( outStream, inVersion );

		count = 0;
		if ( mPhoneNumbers != null )
			count = mPhoneNumbers.length;
		outStream.writeInt(count);
		for ( i=0; i < count; i++ )
			mPhoneNumbers[i].WriteToStream( outStream, inVersion );

		count = 0;
		if ( mURLs != null )
			count = mURLs.length;
		outStream.writeInt(count);
		for ( i=0; i < count; i++ )
			mURLs[i].WriteToStream( outStream, inVersion );

		// A missing icon is written as a zero-length binary block, so a reader at version 3 or
		// higher always finds the block it expects. Reading that block back stores whatever
		// readBinary returns for zero bytes.
		if( inVersion >= 3 )
		{
			byte imageBytes[] = null;
			if( mCustomIcon != null )
				imageBytes = mCustomIcon;
			else
				imageBytes = new byte[0];

			outStream.writeBinary(imageBytes,0,imageBytes.length);
		}

	}


	//---------------------------------------------------------------------
	// CopyArray (PRIVATE)
	//---------------------------------------------------------------------

	final void CopyArray ( Object[] inSrc, Object[] inDst, int inCount )
	{
		// Copies the first inCount references. inDst must hold at least inCount slots, and any
		// slots after that keep their values; the Add methods fill the last slot themselves.
		int				i;

		for ( i=0; i < inCount; i++ )
			inDst[i] = inSrc[i];
	}


	//---------------------------------------------------------------------
	// CopyArrayExcept (PRIVATE)
	//---------------------------------------------------------------------

	final void CopyArrayExcept ( Object[] inSrc, Object[] inDst, int inExceptIndex )
	{
		// Drops the element at inExceptIndex by shifting every later element down one place, and
		// inDst must be exactly one slot shorter than inSrc. Example: inSrc [A,B,C] with
		// inExceptIndex 1 and an inDst of length 2 gives [A,C]; with inExceptIndex 2 it gives
		// [A,B].
		int				i;
		int				count = inDst.length;

		for ( i=0; i < count; i++ )
		{
			if ( i < inExceptIndex )
				inDst[i] = inSrc[i];
			else
				inDst[i] = inSrc[i+1];
		}
	}


	//---------------------------------------------------------------------
	// AddStreetAddress (PRIVATE)
	//---------------------------------------------------------------------

	final void AddStreetAddress ( ContactAddressRecord inItem )
	{
		ContactAddressRecord[]		newArray;
		ContactAddressRecord[]		theArray;
		int							i, theCount, theID;

		// Street addresses draw IDs only by scanning their own list, in the range 1 to
		// kAddressCountMax. This pool is separate from the one GetNextItemID shares among the
		// other four lists, so an address can carry the same ID as a phone or email record.
		theArray = mStreetAddresses;

		theCount = 0;
		if ( theArray != null )
			theCount = theArray.length;

		//
		// Need to generate a new ID for this item. Linear search of
		// existing UIDs starting at one.
		//

		for ( theID=1; theID <= kAddressCountMax; theID++ )
		{
			// For each candidate ID the inner loop scans the existing addresses. If it runs to the
			// end without a match, that ID is free and the outer loop stops on it. Example:
			// addresses holding IDs 1 and 3 yield ID 2.
			for ( i=0; i < theCount; i++ )
			{
				if ( mStreetAddresses[i].mUID == theID )
					break;
			}
			if ( i == theCount )
				break;
		}

		// Every ID from 1 to kAddressCountMax is taken. After a debug message the item is dropped,
		// its mUID is left unchanged and the list stays as it was.
		if ( theID > kAddressCountMax )
		{
			DEBUG.p("MutableContact.AddStreetAddress: no more IDs available");
			return;
		}

		inItem.mUID = theID;

		// Each add allocates an array one slot longer and swaps it in. Code still holding the
		// previous array reference does not see the new item.
		if ( theArray != null )
		{
			newArray = new ContactAddressRecord[theCount + 1];
			CopyArray( theArray, newArray, theCount );
			newArray[theCount] = inItem;
		}
		else
		{
			newArray = new ContactAddressRecord[1];
			newArray[0] = inItem;
		}
		mStreetAddresses = newArray;
	}


	//---------------------------------------------------------------------
	// AddEmailAddress (PRIVATE)
	//---------------------------------------------------------------------

	final void AddEmailAddress ( ContactEmailRecord inItem )
	{
		ContactEmailRecord[]		newArray;
		ContactEmailRecord[]		theArray;
		int							theCount, theID;

		theArray = mEmailAddresses;

		theCount = 0;
		if ( theArray != null )
			theCount = theArray.length;

		// The ID comes from the pool shared with phone, IM and URL records. -1 means the pool is
		// full; the email is then not added and no message beyond GetNextItemID's debug line is
		// produced.
		theID = GetNextItemID();
		if ( theID == -1 )
			return;

		inItem.mUID = theID;

		if ( theArray != null )
		{
			newArray = new ContactEmailRecord[theCount + 1];
			CopyArray( theArray, newArray, theCount );
			newArray[theCount] = inItem;
		}
		else
		{
			newArray = new ContactEmailRecord[1];
			newArray[0] = inItem;
		}
		mEmailAddresses = newArray;
	}


	//---------------------------------------------------------------------
	// AddIMAccount (PRIVATE)
	//---------------------------------------------------------------------

	final void AddIMAccount ( ContactIMRecord inItem )
	{
		ContactIMRecord[]		newArray;
		ContactIMRecord[]		theArray;
		int						theCount, theID;

		theArray = mIMAccounts;

		theCount = 0;
		if ( theArray != null )
			theCount = theArray.length;

		// Same shared-pool ID as the email case. On -1 the IM account is not added and its mUID is
		// left untouched.
		theID = GetNextItemID();
		if ( theID == -1 )
			return;

		inItem.mUID = theID;

		if ( theArray != null )
		{
			newArray = new ContactIMRecord[theCount + 1];
			CopyArray( theArray, newArray, theCount );
			newArray[theCount] = inItem;
		}
		else
		{
			newArray = new ContactIMRecord[1];
			newArray[0] = inItem;
		}
		mIMAccounts = newArray;
	}


	//---------------------------------------------------------------------
	// AddPhoneNumber (PRIVATE)
	//---------------------------------------------------------------------

	final void AddPhoneNumber ( ContactPhoneRecord inItem )
	{
		ContactPhoneRecord[]	newArray;
		ContactPhoneRecord[]	theArray;
		int							theCount, theID;

		theArray = mPhoneNumbers;

		theCount = 0;
		if ( theArray != null )
			theCount = theArray.length;

		// Same shared-pool ID as the email case. On -1 the phone number is not added.
		theID = GetNextItemID();
		if ( theID == -1 )
			return;

		inItem.mUID = theID;

		if ( theArray != null )
		{
			newArray = new ContactPhoneRecord[theCount + 1];
			CopyArray( theArray, newArray, theCount );
			newArray[theCount] = inItem;
		}
		else
		{
			newArray = new ContactPhoneRecord[1];
			newArray[0] = inItem;
		}
		mPhoneNumbers = newArray;
	}


	//---------------------------------------------------------------------
	// AddURL (PRIVATE)
	//---------------------------------------------------------------------

	final void AddURL ( ContactURLRecord inItem )
	{
		ContactURLRecord[]		newArray;
		ContactURLRecord[]		theArray;
		int						theCount, theID;

		theArray = mURLs;

		theCount = 0;
		if ( theArray != null )
			theCount = theArray.length;

		// Same shared-pool ID as the email case. On -1 the URL is not added.
		theID = GetNextItemID();
		if ( theID == -1 )
			return;

		inItem.mUID = theID;

		if ( theArray != null )
		{
			newArray = new ContactURLRecord[theCount + 1];
			CopyArray( theArray, newArray, theCount );
			newArray[theCount] = inItem;
		}
		else
		{
			newArray = new ContactURLRecord[1];
			newArray[0] = inItem;
		}
		mURLs = newArray;
	}


	//---------------------------------------------------------------------
	// GetNextItemID (PRIVATE)
	//---------------------------------------------------------------------

	final int GetNextItemID ()
	{
		// With every cap at 10 the range is 1 to 41, one more than the 40 records the four lists
		// can hold in total. So a free ID exists as long as each list stays within its cap.
		final int		kMaxItemID = kPhoneCountMax + kEmailCountMax + kIMCountMax + kURLCountMax + 1;
		int				i, theID;
		int				phoneCount = getPhoneCount();
		int				emailCount = getEmailCount();
		int				imCount = getIMCount();
		int				urlCount = getURLCount();

		/*
		 * Pick an unused item ID. Because item IDs are shared by phone, email, im, and url
		 * records, all the item records have to be searched for a free ID.
		 */

		for ( theID=1; theID <= kMaxItemID; theID++ )
		{
			// A candidate is skipped as soon as any list holds it, and reaching the final break
			// means no phone, email, IM or URL record uses theID. Example: phones with IDs 1 and 2
			// plus an email with ID 3 give 4.
			for ( i=0; i < phoneCount; i++ )
			{
				if ( mPhoneNumbers[i].mUID == theID )
					break;
			}
			if ( i < phoneCount )
				continue;

			for ( i=0; i < emailCount; i++ )
			{
				if ( mEmailAddresses[i].mUID == theID )
					break;
			}
			if ( i < emailCount )
				continue;

			for ( i=0; i < imCount; i++ )
			{
				if ( mIMAccounts[i].mUID == theID )
					break;
			}
			if ( i < imCount )
				continue;

			for ( i=0; i < urlCount; i++ )
			{
				if ( mURLs[i].mUID == theID )
					break;
			}
			if ( i < urlCount )
				continue;

			/* Made it this far? That means theID is not in use */

			break;
		}

		// The loop ran past the range without finding a free ID. -1 tells the Add callers to skip
		// the add.
		if ( theID > kMaxItemID )
		{
			DEBUG.p("MutableContact.GetNextItemID couldn't find a free item ID");
			theID = -1;
		}

		return theID;
	}


	//---------------------------------------------------------------------
	// RemoveStreetAddress (PRIVATE)
	//---------------------------------------------------------------------

	final void RemoveStreetAddress ( int inIndex )
	{
		ContactAddressRecord[]		newArray;
		ContactAddressRecord[]		oldArray;
		int								theCount;

		// inIndex is a position in the current array, not a record's mUID. A null list is left
		// alone, and a list with one element becomes null whatever inIndex is. Longer lists are
		// rebuilt one element shorter through CopyArrayExcept.
		oldArray = mStreetAddresses;
		if ( oldArray != null )
		{
			theCount = oldArray.length;
			if ( theCount > 1 )
			{
				newArray = new ContactAddressRecord[theCount-1];
				CopyArrayExcept( oldArray, newArray, inIndex );
			}
			else
				newArray = null;

			mStreetAddresses = newArray;
		}
	}


	//---------------------------------------------------------------------
	// RemoveEmailAddress (PRIVATE)
	//---------------------------------------------------------------------

	final void RemoveEmailAddress ( int inIndex )
	{
		ContactEmailRecord[]		newArray;
		ContactEmailRecord[]		oldArray;
		int								theCount;

		// Same rebuild-or-null rule as RemoveStreetAddress, applied to the email list.
		oldArray = mEmailAddresses;
		if ( oldArray != null )
		{
			theCount = oldArray.length;
			if ( theCount > 1 )
			{
				newArray = new ContactEmailRecord[theCount-1];
				CopyArrayExcept( oldArray, newArray, inIndex );
			}
			else
				newArray = null;

			mEmailAddresses = newArray;
		}
	}


	//---------------------------------------------------------------------
	// RemoveIMAccount (PRIVATE)
	//---------------------------------------------------------------------

	final void RemoveIMAccount ( int inIndex )
	{
		ContactIMRecord[]		newArray;
		ContactIMRecord[]		oldArray;
		int							theCount;

		// Same rebuild-or-null rule as RemoveStreetAddress, applied to the IM list.
		oldArray = mIMAccounts;
		if ( oldArray != null )
		{
			theCount = oldArray.length;
			if ( theCount > 1 )
			{
				newArray = new ContactIMRecord[theCount-1];
				CopyArrayExcept( oldArray, newArray, inIndex );
			}
			else
				newArray = null;

			mIMAccounts = newArray;
		}
	}


	//---------------------------------------------------------------------
	// RemovePhoneNumber (PRIVATE)
	//---------------------------------------------------------------------

	final void RemovePhoneNumber ( int inIndex )
	{
		ContactPhoneRecord[]		newArray;
		ContactPhoneRecord[]		oldArray;
		int								theCount;

		// Same rebuild-or-null rule as RemoveStreetAddress, applied to the phone list.
		oldArray = mPhoneNumbers;
		if ( oldArray != null )
		{
			theCount = oldArray.length;
			if ( theCount > 1 )
			{
				newArray = new ContactPhoneRecord[theCount-1];
				CopyArrayExcept( oldArray, newArray, inIndex );
			}
			else
				newArray = null;

			mPhoneNumbers = newArray;
		}
	}


	//---------------------------------------------------------------------
	// RemoveURL (PRIVATE)
	//---------------------------------------------------------------------

	final void RemoveURL ( int inIndex )
	{
		ContactURLRecord[]		newArray;
		ContactURLRecord[]		oldArray;
		int								theCount;

		// Same rebuild-or-null rule as RemoveStreetAddress, applied to the URL list.
		oldArray = mURLs;
		if ( oldArray != null )
		{
			theCount = oldArray.length;
			if ( theCount > 1 )
			{
				newArray = new ContactURLRecord[theCount-1];
				CopyArrayExcept( oldArray, newArray, inIndex );
			}
			else
				newArray = null;

			mURLs = newArray;
		}
	}


	//---------------------------------------------------------------------
	// getAddressCount (PUBLIC)
	//---------------------------------------------------------------------

	final int getAddressCount ()
	{
		// Treats a null list as zero, so callers can loop up to the count without their own null
		// check; the other count methods follow the same rule.
		int		count = 0;

		if ( mStreetAddresses != null )
			count = mStreetAddresses.length;

		return count;
	}


	//---------------------------------------------------------------------
	// getEmailCount (PUBLIC)
	//---------------------------------------------------------------------

	final int getEmailCount ()
	{
		int				count = 0;

		if ( mEmailAddresses != null )
			count = mEmailAddresses.length;

		return count;
	}


	//---------------------------------------------------------------------
	// getIMCount (PUBLIC)
	//---------------------------------------------------------------------

	final int getIMCount ()
	{
		int				count = 0;

		if ( mIMAccounts != null )
			count = mIMAccounts.length;

		return count;
	}
	
	//---------------------------------------------------------------------
	// getMessagableIMCount (PUBLIC)
	//---------------------------------------------------------------------
	
	/**
	 * Number of im accounts that are valid for messaging 
	 * in the own service.
	 */
	final int getMessagableIMCount()
	{
		// An account counts only when its account name passes IMServices.isValidBuddyName and its
		// label passes isValidServiceLabel. Failing accounts are only left out of the count, never
		// removed.
		int count = getIMCount();
		int validCount = 0;
		for (int i=0;i<count;i++)
		{
			if (
					(IMServices.isValidBuddyName(mIMAccounts[i].mIMAccount))
					&& (IMServices.isValidServiceLabel(mIMAccounts[i].GetLabel()))
			    )
				validCount++;			
		}		 
		return validCount;
	}

	//---------------------------------------------------------------------
	// getPhoneCount (PUBLIC)
	//---------------------------------------------------------------------

	final int getPhoneCount ()
	{
		int		count = 0;

		if ( mPhoneNumbers != null )
			count = mPhoneNumbers.length;

		return count;
	}

	//---------------------------------------------------------------------
	// getTextablePhoneNumberCount (PUBLIC)
	//---------------------------------------------------------------------

	final int getTextablePhoneNumberCount()
	{
		// Builds the whole vector just to take its size, so each call rescans every phone label
		// and may look up the resource string again.
		return getTextablePhoneNumbers().size();
	}

	//---------------------------------------------------------------------
	// getTextablePhoneNumbers (PUBLIC)
	//---------------------------------------------------------------------

	final Vector getTextablePhoneNumbers()
	{
		Vector			textableNumbers = new Vector();
		// a number is textable when its label names a mobile device
		String			labelString;
		int				phoneCount = getPhoneCount();

		// With no phones, the empty vector is returned before the app resources are consulted.
		if(phoneCount == 0)
		{
			return textableNumbers;
		}

		for ( int i = 0; i < phoneCount; i++ )
		{
			labelString = mPhoneNumbers[i].GetLabel();
			// The first test compares its label case-sensitively with string resource 53 from the
			// app's resources, while the three literal labels match in any case. The matching
			// record objects themselves go into the vector, so changes made through it reach this
			// contact.
			if ( labelString.equals(Contacts.mMe.getResources().getString(53)) ||
				labelString.equalsIgnoreCase("Cell") ||
				labelString.equalsIgnoreCase("Hiptop") ||
				labelString.equalsIgnoreCase("Sidekick"))
			{	
				textableNumbers.add(mPhoneNumbers[i]);
			}	
		}
		return textableNumbers;
	}

	//---------------------------------------------------------------------
	// getURLCount (PUBLIC)
	//---------------------------------------------------------------------

	final int getURLCount ()
	{
		int		count = 0;

		if ( mURLs != null )
			count = mURLs.length;

		return count;
	}


	//---------------------------------------------------------------------
	// getClassVersion
	//---------------------------------------------------------------------

	public int getClassVersion ()
	{
		// Reports the shared protocol version, the same value writeToStream passes down to the
		// sub-records.
		return Contacts.mProtocolVersion;
	}



	//---------------------------------------------------------------------
	// getFirstName (PUBLIC)
	//---------------------------------------------------------------------

	final String getFirstName ()
	{
		String		theString;

		// A null field comes back as an empty string, so callers can compare or concatenate
		// without a null check. Every later string getter follows the same rule for its own field.
		theString = mFirstName;
		if ( theString == null )
			theString = "";

		return theString;
	}

	//---------------------------------------------------------------------
	// getLastName (PUBLIC)
	//---------------------------------------------------------------------

	final String getLastName ()
	{
		String		theString;

		theString = mLastName;
		if ( theString == null )
			theString = "";

		return theString;
	}

	//---------------------------------------------------------------------
	// getMiddleName (PUBLIC)
	//---------------------------------------------------------------------

	final String getMiddleName ()
	{
		String		theString;

		theString = mMiddleName;
		if ( theString == null )
			theString = "";

		return theString;
	}

	//---------------------------------------------------------------------
	// getNickName (PUBLIC)
	//---------------------------------------------------------------------

	final String getNickName ()
	{
		String		theString;

		theString = mNickName;
		if ( theString == null )
			theString = "";

		return theString;
	}


	//---------------------------------------------------------------------
	// getCompany (PUBLIC)
	//---------------------------------------------------------------------

	final String getCompany ()
	{
		String		theString;

		theString = mCompany;
		if ( theString == null )
			theString = "";

		return theString;
	}

	//---------------------------------------------------------------------
	// getTitle (PUBLIC)
	//---------------------------------------------------------------------

	final String getTitle ()
	{
		String		theString;

		theString = mTitle;
		if ( theString == null )
			theString = "";

		return theString;
	}


	//---------------------------------------------------------------------
	// getNote (PUBLIC)
	//---------------------------------------------------------------------

	final String getNote ()
	{
		String		theString;

		theString = mNote;
		if ( theString == null )
			theString = "";

		return theString;
	}


	//---------------------------------------------------------------------
	// getDangerName (PUBLIC)
	//---------------------------------------------------------------------

	final String getDangerName ()
	{
		String		theString;

		theString = mDangerName;
		if ( theString == null )
			theString = "";

		return theString;
	}

	//---------------------------------------------------------------------
	// getDangerDomain (PUBLIC)
	//---------------------------------------------------------------------

	final String getDangerDomain ()
	{
		String		theString;

		theString = mDangerDomain;
		if ( theString == null )
			theString = "";

		return theString;
	}


	//---------------------------------------------------------------------
	// getCallingCardNote (PUBLIC)
	//---------------------------------------------------------------------

	final String getCallingCardNote ()
	{
		String		theString;

		theString = mCallingCardNotes;
		if ( theString == null )
			theString = "";

		return theString;
	}


	//---------------------------------------------------------------------
	// getCallingCardTagLine (PUBLIC)
	//---------------------------------------------------------------------

	final String getCallingCardTagLine ()
	{
		String		theString;

		theString = mCallingCardTagLine;
		if ( theString == null )
			theString = "";

		return theString;
	}


	//---------------------------------------------------------------------
	// HasBirthDate (PUBLIC)
	//---------------------------------------------------------------------

	final boolean HasBirthDate ()
	{
		// Only the year decides. A contact with a month and day but a year of 0 counts as having
		// no birthday.
		return mBirthYear > 0;
	}


	//---------------------------------------------------------------------
	// BirthDate (PUBLIC)
	//---------------------------------------------------------------------

	final Date BirthDate ()
	{
		// Without a year this returns a fixed Date(2000,1,1), which looks like a real birthday on
		// that date, so callers should test HasBirthDate first.
		if ( mBirthYear > 0 )
			return new Date(mBirthYear, mBirthMonth, mBirthDate);

		return new Date(2000,1,1);			// return something innocuous
	}


	//---------------------------------------------------------------------
	// IsCallingCard (PUBLIC)
	//---------------------------------------------------------------------

    final boolean IsCallingCard ()
    {
        // Tests the calling-card bit alone; the paired setter below changes only that bit.
        return (mFlags & kFlag_IsCallingCard) != 0;
    }


    //---------------------------------------------------------------------
    // IsCallingCard (PUBLIC)
    //---------------------------------------------------------------------

    final void IsCallingCard ( boolean inValue )
    {
            if ( inValue )
                    mFlags |= kFlag_IsCallingCard;
            else
                    mFlags &= ~kFlag_IsCallingCard;
    }

    
    //---------------------------------------------------------------------
    // addBirthdayToCalendar (PUBLIC)
    //---------------------------------------------------------------------

    final boolean addBirthdayToCalendar ()
    {
        // Only reports the stored flag; nothing in this class writes to a calendar.
        return (mFlags & kFlag_BirthdayCalendar) != 0;
    }

    

    //---------------------------------------------------------------------
    // addBirthdayToCalendar (PUBLIC)
    //---------------------------------------------------------------------

    final void addBirthdayToCalendar ( boolean inValue )
    {
            if ( inValue )
                    mFlags |= kFlag_BirthdayCalendar;
            else
                    mFlags &= ~kFlag_BirthdayCalendar;
    }


    //---------------------------------------------------------------------
    // isTrash (PUBLIC)
    //---------------------------------------------------------------------

    final boolean isTrash ()
    {
    	// Tests the trash bit. setIsTrash below changes only that bit, so the contact's other
    	// flags and data are untouched.
    	return (mFlags & kFlag_IsInTrash) != 0;
    }

    final void setIsTrash ( boolean inValue )
    {
    	if ( inValue )
    		mFlags |= kFlag_IsInTrash;
    	else
    		mFlags &= ~kFlag_IsInTrash;
    }

    //---------------------------------------------------------------------
    // isMine (PUBLIC)
    //---------------------------------------------------------------------

    final boolean isMine ()
    {
        // Tests the owner bit, which setIsMine sets or clears.
        return (mFlags & kFlag_IsMe) != 0;
    }


    //---------------------------------------------------------------------
    // setIsMine (PUBLIC)
    //---------------------------------------------------------------------

    final void setIsMine ( boolean set )
    {
    	// the danger account values are cleared either way
    	mDangerID = 0;
    	mDangerName = null;
    	mDangerDomain = null;
    	
    	if ( set )
            mFlags |= kFlag_IsMe;
    	else
            mFlags &= ~kFlag_IsMe;
    }

    
    //---------------------------------------------------------------------
    // Touch (PUBLIC)
    //---------------------------------------------------------------------

    final void Touch ()
    {
        // Counts in memory only; a contact built by either constructor starts again from zero.
        mTouchCount++;
    }


    //---------------------------------------------------------------------
    // GetTouchCount (PUBLIC)
    //---------------------------------------------------------------------

    final int GetTouchCount ()
    {
        return mTouchCount;
    }

    //---------------------------------------------------------------------
    // WriteDataRecord (PUBLIC)
    //---------------------------------------------------------------------

    DataRecord WriteDataRecord()
    {
    	// Fills a freshly made record, so the result holds this contact's fields and nothing left
    	// over from another contact.
    	ContactDataRecord dr = new ContactDataRecord();
    	
    	return updateContactDataRecord(dr);
    }

    DataRecord updateContactDataRecord(ContactDataRecord contactRecord)
    {
		ContactPhoneRecord		phone;
		ContactEmailRecord		email;
		ContactIMRecord			im;
		ContactURLRecord		url;
		ContactAddressRecord	address;
		int						index, count;
		int rtID;
		int rtFlags;
    	
    	// The writer wraps the caller's record. newRecord starts the field set, every setter after
    	// it stages one field, and flush at the end must run before getRecord is read.
    	ContactDataRecordWriter dataWriter = new ContactDataRecordWriter( contactRecord );
    	
		dataWriter.newRecord();
   	
		dataWriter.setDeviceLastModified(mDeviceLastMod);
	    dataWriter.setServiceLastModified(mServiceLastMod);
	    
	    dataWriter.setCardLastModified( mCardLastMod );	    		
		dataWriter.setFlags( mFlags );
		dataWriter.setDangerID( mDangerID );
		
		dataWriter.setBirthDate( mBirthDate );
		dataWriter.setBirthMonth( mBirthMonth );
		dataWriter.setBirthYear( mBirthYear );

		dataWriter.setIcon( mIcon );
		dataWriter.setCategoryID( mCategoryID );

		dataWriter.setUID( mUID );
		dataWriter.setNote( mNote );

		dataWriter.setCallingCardTagLine( mCallingCardTagLine );
		dataWriter.setCallingCardNote( mCallingCardNotes );
		dataWriter.setDangerDomain( mDangerDomain );
		dataWriter.setDangerName( mDangerName );
		dataWriter.setTitle( mTitle );
		dataWriter.setCompany( mCompany );
		dataWriter.setNickName( mNickName );

		dataWriter.setMiddleName( mMiddleName );
		dataWriter.setLastName( mLastName );
		dataWriter.setFirstName( mFirstName );
	        
	    // A null icon skips the setter, so no empty icon field is staged.
	    if( mCustomIcon != null )
    		dataWriter.setCustomIconData( mCustomIcon );
	 

		//
		// Store the email addresses in the record
		//

		count = 0;
		if ( mEmailAddresses != null )
			count = mEmailAddresses.length;
		// The loop runs from count-1 down to 0. Each entry is written at its own array position,
		// so the slots in the record follow the array order whatever the loop direction.
		for ( index = count; --index >= 0; )
		{
			email = mEmailAddresses[index];
			dataWriter.setEmailUID( index, email.mUID );		// put the item ID (UID) before the label
			dataWriter.setEmailLabel( index, email.GetLabel() );
			dataWriter.setEmailAddress( index, email.mAddress );
		}

		//
		// Store the phone number in the record
		//

		count = 0;
		if ( mPhoneNumbers != null )
			count = mPhoneNumbers.length;
		for ( index = count; --index >= 0; )
		{
			phone = mPhoneNumbers[index];
			dataWriter.setPhoneNumberUID( index, phone.mUID );
			dataWriter.setPhoneLabel( index, phone.GetLabel() );
			dataWriter.setPhoneNumber( index, phone.mPhoneNumber );
			// A missing ring tone is stored as ID 0 with flags 0, which initializeFromDataRecord
			// reads back as no ring tone.
			if ( phone.mSMSRingTone != null )
			{
				rtID = phone.mSMSRingTone.getID();
				rtFlags = phone.mSMSRingTone.getFilterFlags();				
			}
			else
			{
				rtID = 0;
				rtFlags = 0;							
			}
			dataWriter.setSMSRingToneFlags(index, rtFlags);
			dataWriter.setSMSRingToneID( index, rtID );
			
			// Same zero-for-absent rule for the call ring tone, written after the SMS one.
			if ( phone.mPhoneRingTone != null )
			{
				rtID = phone.mPhoneRingTone.getID();
				rtFlags = phone.mPhoneRingTone.getFilterFlags();
			}
			else {
				rtID = 0;
				rtFlags = 0;
			}
			
			dataWriter.setRingToneFlags( index, rtFlags );
			dataWriter.setRingToneID( index, rtID );
			
		}

		//
		// Store the IM accounts in the record
		//

		count = 0;
		if ( mIMAccounts != null )
			count = mIMAccounts.length;
		for ( index = count; --index >= 0; )
		{
			im = mIMAccounts[index];
			dataWriter.setIMUID( index, im.mUID );
			dataWriter.setIMLabel( index, im.GetLabel() );
			dataWriter.setIMAccount( index, im.mIMAccount );
		}

		//
		// Store the URLs in the record
		//

		count = 0;
		if ( mURLs != null )
			count = mURLs.length;
		for ( index = count; --index >= 0; )
		{
			url = mURLs[index];
			dataWriter.setURLID( index, url.mUID );
			dataWriter.setURLLabel( index, url.GetLabel() );
			dataWriter.setURLAddress( index, url.mURL );
		}

		//
		// Store the street addresses in the record
		//

		count = 0;
		if ( mStreetAddresses != null )
			count = mStreetAddresses.length;
		// Addresses are staged last, each with its ID, the location parts, the label and the
		// street text at the same index.
		for ( index = count; --index >= 0; )
		{
			address = mStreetAddresses[index];
			dataWriter.setAddressID( index, address.mUID );
			dataWriter.setZipCode( index, address.mZip );
			dataWriter.setCountry( index, address.mCountry );
			dataWriter.setState( index, address.mState );
			dataWriter.setCity( index, address.mCity );
			dataWriter.setAddressLabel( index, address.GetLabel() );
			dataWriter.setAddress( index, address.mStreet );
		}

		//
		// Flush the written fields into the record
		//

		dataWriter.flush();
		
		// Returns the record produced by the writer after flushing, for the caller to store.
		return dataWriter.getRecord();
	}
    
    
    //---------------------------------------------------------------------
    // ReadDataRecord (PUBLIC)
    //---------------------------------------------------------------------

    ContactDataRecord ReadDataRecord(ContactDataRecord dr)
    {
    	return initializeFromDataRecord(dr);
    }
    
    /**
     * Replaces this contact's fields with the record's fields. A null dr returns null and changes
     * nothing.
     */
    ContactDataRecord initializeFromDataRecord(ContactDataRecord dr)
    {
		ContactAddressRecord	address;
		ContactURLRecord		url;
		ContactIMRecord			im;
		ContactEmailRecord		email;
		ContactPhoneRecord		phone;
		ContactDataRecord		originalDR;
		int						index, count, rtID, rtFlags;

    	// in the non persisted case, we don't have a DR
		originalDR = dr;
		if ( dr == null )
			return null;

		// Every scalar and string field is replaced, mUID included, so the contact takes on the
		// record's identity and timestamps.
		mDeviceLastMod	 = dr.getDeviceLastModified();
		mServiceLastMod	 = dr.getServiceLastModified();
		mCardLastMod	 = dr.getCardLastModified();
		
		mFlags					= dr.getFlags();
		mDangerID				= dr.getDangerID();

		mBirthDate				= dr.getBirthDate();
		mBirthMonth				= dr.getBirthMonth();
		mBirthYear				= dr.getBirthYear();

		mIcon					= dr.getIcon();
		mCategoryID				= dr.getCategoryID();
		
		
		mUID					= dr.getUID();

		mNote					= dr.getNote();

		mCallingCardTagLine		= dr.getCallingCardTagLine();
		mCallingCardNotes		= dr.getCallingCardNote();
		mDangerDomain			= dr.getDangerDomain();
		mDangerName				= dr.getDangerName();
		mTitle					= dr.getTitle();
		mCompany				= dr.getCompany();
		mNickName				= dr.getNickName();
		mMiddleName				= dr.getMiddleName();
		mLastName				= dr.getLastName();
		mFirstName				= dr.getFirstName();
		
		mCustomIcon = dr.getCustomIconData();

		// EMail Addresses
		count = dr.getEmailCount();
		// A zero count sets the list to null, matching the empty-list rule elsewhere. Item IDs are
		// taken as stored, so no Add method runs and no new IDs are assigned.
		mEmailAddresses = ( count > 0 )?(new ContactEmailRecord[count]):null;

		for ( index = 0; index < count; index++ )
		{
			email				= new ContactEmailRecord();
			email.mUID			= dr.getEmailUID ( index );
			email.SetLabel		(dr.getEmailLabel(index));
			email.mAddress		= dr.getEmailAddress    ( index );
			mEmailAddresses[index] = email;
		}

		// Phone
		count = dr.getPhoneCount();
		mPhoneNumbers = ( count > 0 )?(new ContactPhoneRecord[count]):null;

		for ( index = 0; index < count; index++ )
		{
			phone				= new ContactPhoneRecord();
			phone.mUID			= dr.getPhoneUID ( index );
			phone.SetLabel(dr.getPhoneLabel(index));
			phone.mPhoneNumber	= dr.getPhoneNumber    ( index );
			
			rtID = dr.getSMSRingToneID( index );
			
			// a ring tone ID of 0 means no custom ring tone
			if ( rtID != 0 )
			{
				phone.mSMSRingTone = new RingToneObject( rtID );
				// Flags are read only when the ID is nonzero, so any flags stored next to an ID of
				// 0 are ignored and the ring-tone field stays as newly constructed.
				rtFlags = dr.getSMSRingToneFlags( index );
				phone.mSMSRingTone.setFilterFlags( rtFlags );
			}
			
			rtID = dr.getRingToneID( index );
			
			if ( rtID != 0 )
			{
				// The call ring tone follows the same rule as the SMS one: it is created only for
				// a nonzero ID.
				phone.mPhoneRingTone = new RingToneObject( rtID );
				rtFlags = dr.getRingToneFlags( index );
				phone.mPhoneRingTone.setFilterFlags( rtFlags );
			}
			
			
			mPhoneNumbers[index] = phone;
		}


		// IM
		count = dr.getIMCount();
		mIMAccounts = ( count > 0 )?(new ContactIMRecord[count]):null;

		for ( index = 0; index < count; index++ )
		{
			im				= new ContactIMRecord();
			im.mUID			= dr.getIMUID( index );
			im.SetLabel(dr.getIMLabel(index));
			im.mIMAccount	= dr.getIMAccount( index );
			mIMAccounts[index] = im;
		}

		// URLS
		count = dr.getURLCount();
		mURLs = ( count > 0)?(new ContactURLRecord[count]):null;

		for ( index = 0; index < count; index++ )
		{
			url				= new ContactURLRecord();
			url.mUID		= dr.getURLUID( index );
			url.SetLabel(dr.getURLLabel(index));
			url.mURL		= dr.getURLAddress( index );
			mURLs[index]	= url;
		}


		// Addresses
		count = dr.getAddressCount();
		// Street addresses are rebuilt last, each with its stored ID, location parts, label and
		// street text.
		mStreetAddresses = (count > 0)?(new ContactAddressRecord[count]):null;

		for  (index = 0; index < count; index++)
		{
			address     = new ContactAddressRecord();
			address.mUID = dr.getAddressUID(index);
			address.mZip = dr.getZipCode(index);
			address.mCountry = dr.getCountry(index);
			address.mState = dr.getState(index);
			address.mCity = dr.getCity(index);
			address.SetLabel(dr.getAddressLabel(index));
			address.mStreet = dr.getAddress(index);
			mStreetAddresses[index] = address;			
		}

		// Returns the same record that was passed in, letting callers chain on it.
		return originalDR;
	}

    ContactDataRecord ReadDataRecord ( byte[] inData )
    {
    	// Parses the raw bytes into a ContactDataRecord, loads this contact from it, and returns
    	// that record.
    	ContactDataRecord dr = new ContactDataRecord(inData);
    	return ReadDataRecord(dr);
    }

	//---------------------------------------------------------------------
	// toVCard
	//---------------------------------------------------------------------
   
	/**
	 * returns this contact serialized as a VCard object.
	 */
	public final String toVCard() {
		// Adds nickname, organization, title and note only when they are non-empty, and the
		// birthday only when HasBirthDate holds. The name is always added, even when its parts are
		// null.
		VCardGenerator vcardgenerator = new VCardGenerator();
		
		// generate name
		vcardgenerator.addName(null, mFirstName,mMiddleName,mLastName,null);
		
		// generate nickname
		if(!StringUtils.isEmpty(mNickName)) vcardgenerator.addNickname(mNickName);
		
		// handle birthday		
		if(HasBirthDate()) vcardgenerator.addBirthday(mBirthMonth,mBirthDate,mBirthYear);
				
				
		// handle organization
		if(!StringUtils.isEmpty(mCompany)) vcardgenerator.addOrganization(mCompany);
		
		// handle title
		if(!StringUtils.isEmpty(mTitle)) vcardgenerator.addTitle(mTitle);
		
		// handle phone numbers
		int num = getPhoneCount();
		String label;
		ContactPhoneRecord phone;
		for(int i=0;i<num;i++) {
			phone = mPhoneNumbers[i];
			label = ContactQueryService.PropertyFromLabel(phone.GetLabel());
			// Labels are mapped through ContactQueryService.PropertyFromLabel, and the last
			// argument is true only for the first phone in the list; emails and URLs below follow
			// the same pattern.
			vcardgenerator.addPhoneNumber(phone.mPhoneNumber,label,(i==0));
		}
		
		// handle email address	
		num = getEmailCount();
		ContactEmailRecord email;
		for(int i=0;i<num;i++) {
			email = mEmailAddresses[i];
			label = ContactQueryService.PropertyFromLabel(email.GetLabel());
			vcardgenerator.addEmailAddress(email.mAddress,label,(i==0));
		}
		
		// handle IM Accounts
		num = getIMCount();
		ContactIMRecord imRecord;
		for(int i=0;i<num;i++) {
			imRecord = mIMAccounts[i];
			// IM accounts pass their raw label without PropertyFromLabel and have no first-entry
			// argument.
			vcardgenerator.addIMAccount(imRecord.mIMAccount,imRecord.GetLabel());
		}
		
		// handle URLs
		num = getURLCount();
		ContactURLRecord url;
		for(int i=0;i<num;i++) {
			url = mURLs[i];
			label = ContactQueryService.PropertyFromLabel(url.GetLabel());
			vcardgenerator.addURL(url.mURL,label,(i==0));
		}
		
		// handle addresses
		num = getAddressCount();
		ContactAddressRecord adr;
		for(int i=0;i<num;i++) {
		    adr = mStreetAddresses[i];
			label = ContactQueryService.PropertyFromLabel(adr.GetLabel());
			// The first two arguments are null, so only street, city, state, zip and country carry
			// data. The first address is marked through i==0 as in the other lists.
			vcardgenerator.addAddress(null,null,adr.mStreet,adr.mCity,adr.mState,adr.mZip,adr.mCountry,label,i==0);
		}

		if(!StringUtils.isEmpty(mNote))
			vcardgenerator.addNote(mNote);
		
		return vcardgenerator.toString();
	}
    
	private final void initDefaults()
	{
		// Both constructors call this before anything else.
		mTouchCount = 0;
	}

	//---------------------------------------------------------------------
	// MutableContact convenience constructor
	//---------------------------------------------------------------------
	
	public MutableContact ()
	{
		initDefaults();
		
		// First and last names start empty, while every other string field stays null until it is
		// set.
		mFirstName = "";
		mLastName = "";
		
		/* FIX ME: check for collisions */

		InitUID();
	}


	//---------------------------------------------------------------------
	// MutableContact convenience constructor
	//---------------------------------------------------------------------

	public MutableContact ( MutableContact inContact )
	{
		initDefaults();
		
		// The new UID is assigned before Copy runs, and Copy never touches mUID, so the copy keeps
		// a different identifier from inContact.
		InitUID();
		Copy( inContact );
	}
}
