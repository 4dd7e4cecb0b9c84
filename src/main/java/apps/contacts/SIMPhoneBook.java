package apps.contacts;

import danger.app.DataRecord;
import danger.app.Event;
import danger.app.Listener;
import danger.system.Hardware;
import danger.system.phone.ATDriverError;
import danger.system.phone.GSMADNRecord;
import danger.system.phone.SIMIOError;
import danger.system.phone.SIMRecords;
import danger.util.AsyncResult;

import java.util.Vector;

/**
 * This class manages access and caching of records on the SIM/USIM phone books
 * 
 */
public final class SIMPhoneBook extends Listener
												implements ContactCommands
{
	// ===========================================================================
	// Constants
	// ===========================================================================

	// Events to be send back to the mListener object
	public static final int kWhat_Error = 1;
	public static final int kWhat_Start = 2;
	public static final int kWhat_Progress = 3;
	public static final int kWhat_Done = 4;
	public static final int kWhat_LoadContact = 5;

	// Error codes
	private static final int kError_Unknown = 1;
	private static final int kError_SIMFull = 3;
	private static final int kError_ATDriver = 4;
	private static final int kError_IOError = 5;
	private static final int kError_PIN2Required = 6;
	/**
	 * Shares the value 6 with kError_PIN2Required, so a listener cannot tell these two errors
	 * apart by code alone.
	 */
	private static final int kError_NoSuchContact = 6;

	// ===========================================================================
	// Variables
	// ===========================================================================
	/**
	 * In memory cache of the records
	 */
	private Vector					mRecords;

	/**
	 * Our status listener object
	 */
	private final Listener			mListener; 

	// used by handleWriteRecordCompletion to complete the contact
	// saving process
	private ADNContactWrapper		mWriteWrapper;
	/**
	 * Holds one pending write, so only one add, save or remove may be in flight; a second call
	 * overwrites these before the first completion reads them.
	 */
	private GSMADNRecord			mWriteRecord;

	// ===========================================================================
	// Methods
	// ===========================================================================

	/**
	 * Our creator method.
	 */
	public static final SIMPhoneBook create(Listener inListener)
	{
		return new SIMPhoneBook(inListener);
	}

	/**
	 *	@return true is the phone book has been loaded. 
	 */
	public final boolean isLoaded()
	{
		boolean flag = false;

		// Null until the first load completion arrives; most other methods dereference mRecords
		// without this check and fail before then.
		if (mRecords != null)
			flag = true;
		return flag;
	}

	/**
	 * Add a new contact to the phone book. To do so, it will extract a
	 * record marked as invalid in order to write it. the record passed as 
	 * argument is initialized with the record.
	 */
	public final void addContact(ContactDataRecord inContact)
	{
		// Event type 32800 tags the whole add operation; receiveEvent routes the write completion
		// back by this same type.
		mListener.sendEvent(kPhoneBookEvent_AddContact, kWhat_Progress, 0, null);
		System.out.println("SIMPhoneBook.addContact: saving " + inContact.getFirstName());

		try
		{
			// The first cached wrapper without a contact is reused; its mIndex and mSource decide
			// which EF record gets overwritten.
			ADNContactWrapper toSave = findEmptySlot();
			
			// do we hve space ?
			if (toSave != null)
			{
				// and ref to the contact
				//
				toSave.mContact = inContact;

				// write the record
				writeRecord(toSave, new Event(this, kPhoneBookEvent_AddContact, 0,
									0, toSave));
			}

			// don't have space
			else
				mListener.sendEvent(kPhoneBookEvent_AddContact, kWhat_Error, kError_SIMFull, inContact);
		}
		catch (Exception reason)
		{
			System.out.println("SIMPhoneBook.saveContact caught " + reason);
			reason.printStackTrace();

			// On an exception the listener gets Done rather than Error, so a failed add looks like
			// a completed one.
			mListener.sendEvent(kPhoneBookEvent_AddContact, kWhat_Done, 0, null);
		}
	}

	/**
	 * Update the contact in the phone book.
	 */
	public final void saveContact(ContactDataRecord inContact)
	{
		// notify that we've started
		//
		mListener.sendEvent(kPhoneBookEvent_SaveContact, kWhat_Progress, 0, null);
		System.out.println("SIMPhoneBook.saveContact: saving "
												+ inContact.getFirstName());

		try
		{
			// get the wrapper for this contact record
			//
			ADNContactWrapper toSave = getADNWrapperFromContact(inContact);

			// found it
			if (toSave != null)
				writeRecord(toSave, new Event(this, kPhoneBookEvent_SaveContact, 0, 0, toSave));

			else
				mListener.sendEvent(kPhoneBookEvent_SaveContact, kWhat_Error,
											kError_NoSuchContact, inContact);
		}
		catch (Exception reason)
		{
			System.out.println("SIMPhoneBook.saveContact caught " + reason);
			reason.printStackTrace();
			mListener.sendEvent(kPhoneBookEvent_SaveContact, kWhat_Done, 0, null);
		}
	}

	/**
	 * Remove the contact
	 */
	public final void removeContact(ContactDataRecord inContact)
	{
		// Matched by reference, not content, so the caller must pass the same ContactDataRecord
		// instance that was delivered on load.
		ADNContactWrapper toSave = getADNWrapperFromContact(inContact);
		System.out.println("SIMPhoneBook.removeContact: removing "
												+ inContact.getFirstName());

		// notify that we've started
		mListener.sendEvent(kPhoneBookEvent_RemoveContact, kWhat_Progress, 0, null);

		if (toSave != null)
		{
			try
			{
				removeRecord(toSave, new Event(this,
									kPhoneBookEvent_RemoveContact, 0, 0,
									toSave));
			}
			catch (Exception reason)
			{
				System.out.println("SIMPhoneBook.removeContact caught " + reason);
				reason.printStackTrace();

				mListener.sendEvent(kPhoneBookEvent_RemoveContact, kWhat_Done, 0, null);
			}
		}

		// no wrapper for this record
		else
		{
			mListener.sendEvent(kPhoneBookEvent_RemoveContact, kWhat_Done, 0, null);

			System.out.println("SIMPhoneBook.removeContact: no wrapper for contact "
													+ inContact.getFirstName());
		}
	}

	/**
	 * Load the contents of the phone book.
	 */
	private final void loadPhoneBook()
	{
		// notify we've started
		mListener.sendEvent(kPhoneBookEvent_LoadPhoneBook, kWhat_Progress, 0, null);

		// Starts reading the SIM EF 28474 first and the USIM EF 28489 second; completion handling
		// depends on them arriving in that order.
		SIMRecords simRecords = SIMRecords.getInstance();

		// trash existing ref to records
		if (mRecords != null)
			mRecords.removeAllElements();

		// notify that there's no error for the time being
		mListener.sendEvent(kPhoneBookEvent_LoadPhoneBook, kWhat_Start, 0, null);

		// grab the information on the SIM and USIM records
		//
		simRecords.readSIMEFRecordsAll(28474,
						new Event(this, kPhoneBookEvent_LoadPhoneBook, 28474, 0, null));
		// Only this read's completion sends Done, so listeners see Done once per load, after both
		// EFs have been processed.
		simRecords.readSIMEFRecordsAll(28489,
						new Event(this, kPhoneBookEvent_LoadPhoneBook, 28489, 0, null));
	}

	/**
	 *	@return the number of records in the SIM phone book.
	 */
	public final int getSIMPhoneBookMaxSize()
	{
		// Counts every cached slot, empty ones included, across both EFs.
		int size;
		
		// if the SIM phone book is not loaded, then
		// the size will be negative
		//
		if (mRecords == null)
			size = -1;
		else
		{
			synchronized (mRecords)
			{
				size = mRecords.size();
			}
		}
		return size;
	}

	/**
	 * This method handles the completion of a phone book read. It will construct
	 * the in memory cache.
	 */
	private final void handleLoadPhoneBookCompletion(AsyncResult result, int EFid)
	{
		// obtain the set of ADN records
		Vector recordsADN = (Vector) result.mResult;
		// A null result, for example an absent EF, leaves length at zero so no records are added
		// from it.
		int length = 0;

		// compute the size
		if (recordsADN != null)
			length = recordsADN.size();

		// if there isn't a container to hold the records, create it.
		if (mRecords == null)
			mRecords = new Vector(length);

		// and now, handle the records.
		synchronized (mRecords)
		{
			// remove the USIM elements if we're loading the SIM
			//
			if (EFid == 28474 && mRecords != null)
				mRecords.removeAllElements();

			// handle all those records
			for (int loop = 0; loop < length; loop++)
			{
				// extract
				byte[] data = (byte[]) recordsADN.elementAt(loop);
				// A record that fails to parse is skipped, so the cache then has fewer slots than
				// the EF, and later loop + 1 indexes still track the EF position.
				try
				{
					// create a record wrapper
					ADNContactWrapper wrapper = ADNContactWrapper.create(
										new GSMADNRecord(data), loop + 1, EFid);

					// keep ref to all those things
					//
					mRecords.addElement(wrapper);

					// is this record valid
					//
					if (wrapper.mContact != null)
					{
						// notify the listener
						mListener.sendEvent(kPhoneBookEvent_LoadPhoneBook, 
										kWhat_LoadContact, 0, wrapper.mContact);
					}
				}
				
				// handle failure
				//
				catch (Exception reason)
				{
					// Errors are only logged; the listener is not told that a slot was dropped.
					System.err.println("SIMPhoneBook.loadRecords caught " + reason);
					reason.printStackTrace();
				}
			}

			// are we done
			if (EFid == 28489)
				sendLoadPhoneBookDone(mRecords.size());
		}
	}

	/**
	 * Send to our client the done notification.
	 */
	private final void sendLoadPhoneBookDone(int inCount)
	{
		mListener.sendEvent(kPhoneBookEvent_LoadPhoneBook, kWhat_Done, inCount, null);
	}

	/**
	 * Write the contact to the SIM or the USIM card.
	 */
	private final void writeRecord(ADNContactWrapper inWrapper, Event doneEvent)
	throws Exception
	{
		SIMRecords simRecords = SIMRecords.getInstance();

		System.out.println("SIMPhoneBook.writeRecord");

		// remember those things and build the cloned record
		// to write on the cloned record in order to minimize the risk.
		mWriteWrapper = inWrapper;
		// Edits go to a copy so that the cached mRecord still matches the card if the write fails.
		mWriteRecord = new GSMADNRecord(inWrapper.mRecord);

		// if the contact is valid, initialize the record
		// with the contact data. Else, clear the record.
		if (inWrapper.mContact != null)
		{
			mWriteRecord.mAlphaTag = inWrapper.mContact.getFirstName();
		
			// grab the phone number from the contact
			mWriteRecord.mDialingNumber = inWrapper.mContact.getPhoneNumber(0);
		}
		else
		{
			mWriteRecord.clear();
		}

		// get the record formatted for its EF
		//
		byte[] toWrite = mWriteRecord.getAsEFRecordForEF(inWrapper.mSource);

		// write the record.
		simRecords.writeSIMEFRecord(inWrapper.mSource,
										inWrapper.mIndex, toWrite,
										doneEvent);
	}

	/**
	 * Invalidate the record. Done by cleaning it.
	 */
	private final void removeRecord(ADNContactWrapper inWrapper, Event doneEvent)
	throws Exception
	{
		SIMRecords simRecords = SIMRecords.getInstance();

		System.out.println("SIMPhoneBook.removeRecord");

		// remember those things and build the cloned record
		// to write on the cloned record in order to minimize the risk.
		mWriteWrapper = inWrapper;
		mWriteRecord = new GSMADNRecord(inWrapper.mRecord);

		// clear
		mWriteRecord.clear();

		// get the record formatted for its EF
		//
		byte[] toWrite = mWriteRecord.getAsEFRecordForEF(inWrapper.mSource);

		// write the record.
		simRecords.writeSIMEFRecord(inWrapper.mSource,
										inWrapper.mIndex, toWrite,
										doneEvent);
	}

	/**
	 * This method handles the completion of an asynchronous phone book 
	 * write
	 */
	private final void handleWriteRecordCompletion(AsyncResult result, int inEventType)
	{
		// lookup things.
		ADNContactWrapper toSave = mWriteWrapper;
		// Both fields are read and cleared before any other work, so a new write started from a
		// listener callback does not find stale state.
		GSMADNRecord adnRecord = mWriteRecord;

		// clear
		mWriteRecord = null;
		mWriteWrapper = null;
	
		// success, update the wrapper with the record that was written.
		// No need to clone it because it was created in the write
		// operation.
		if (result.mError == null)
		{
			System.out.println("handleWriteRecordCompletion success");
			// The written copy becomes the cached record; there is no separate copy to keep.
			toSave.update(adnRecord);
			
			// notify we've successfully updated the contact
			mListener.sendEvent(inEventType, kWhat_Done, 0, toSave.mContact);
		}

		// we got an error back
		//
		else
		{
			int errorCode = kError_Unknown;
			
			// We got an error.
			//
			System.err.println("handleWriteRecordCompletion error: "
										+ result.mError.toString());

			// grab the error information
			if (result.mError instanceof SIMIOError)
			{
				SIMIOError error = (SIMIOError) result.mError;

				// PIN2 required
				if (error.sw1 == 0x98)
					errorCode = kError_PIN2Required;
				else
					errorCode = kError_IOError;
			}

			// AT driver error.
			else if (result.mError instanceof ATDriverError)
			{
				errorCode = kError_ATDriver;
			}

			// The EF hasn't been updated, so restore the wrapper from
			// the record as it was loaded.
			toSave.update(toSave.mRecord);

			// notify the listener
			mListener.sendEvent(inEventType, kWhat_Error, errorCode, toSave.mContact);
		}
	}

	/**
	 * Return the ADN wrapper for the contact argument.
	 */
	private final ADNContactWrapper getADNWrapperFromContact(ContactDataRecord inContact)
	{
		ADNContactWrapper result = null;
		// Throws if called before a load has created mRecords.
		int count = mRecords.size();

		// lookup the contact from amongst the objects we're maintaining in memory.
		for (int loop = 0; loop < count; loop++)
		{
			ADNContactWrapper toCheck = (ADNContactWrapper) mRecords.elementAt(loop);

			// found the wrapper mapping to the contact
			//
			if (toCheck.mContact == inContact)
			{
				result = toCheck;
				break;
			}
		}

		// done
		return result;
	}
	
	// ===========================================================================
	// constructor and utility methods
	// ===========================================================================	

	/**
	 * This method will generate a ContactDataRecord.
	 */
	public static final ContactDataRecord makeContact(String name, String phoneNumber)
	{
		ContactDataRecord newContact = null;
		MutableContact contact = new MutableContact();
		
		try
		{
			// add a phone number.		
			if (phoneNumber.length() > 0)
			{
				ContactPhoneRecord phoneRecord = new ContactPhoneRecord();
	
				// set a default label
				phoneRecord.SetLabel(Contacts.kStrUnlabeled);
			
				// and the phone number
				phoneRecord.mPhoneNumber = phoneNumber;
			
				// add the record
				contact.AddPhoneNumber(phoneRecord);
			}		
	
			System.out.println("SIMPhoneBook.makeContact: name=" + name
										+ " phoneNumber=" + phoneNumber);

			// set the name.
			contact.mFirstName = name;

			// fixed category ID
			contact.mCategoryID = -3;
		
			// turn this into a DataRecord
			DataRecord record = contact.WriteDataRecord (); 
			newContact = new ContactDataRecord(record.mData);
			// An index of -1 marks the record as not stored in the main contact database.
			newContact.setIndex(-1);
		}
		catch (Exception exc)
		{
			System.err.println("ADNContactWrapper.makeContact: caught " + exc);
			exc.printStackTrace();
			newContact = null;
		}

		return newContact;
	}

	/**
	 * The name limit length.
	 */
	public final int getNameLengthLimit(ContactDataRecord contactRecord)
	{
		ADNContactWrapper wrapper;
		int sourceEF;

		// initialize
		sourceEF = 28474;

		// lookup the wrapper
		wrapper = getADNWrapperFromContact(contactRecord);

		// found it
		//
		if (wrapper != null)
			sourceEF = wrapper.mSource;

		// ask the ADN record
		return GSMADNRecord.getMaxAlphaTagLength(sourceEF);
	}

	/**
	 * @return the max length for the phone number
	 */
	public final int getPhoneNumberLengthLimit(ContactDataRecord contactRecord)
	{
		return GSMADNRecord.getMaxDialingNumberLength();
	}

	/**
	 * find an empty slot in the SIM or the USIM.
	 */
	private final ADNContactWrapper findEmptySlot()
	{
		ADNContactWrapper result = null;
		int count = mRecords.size();

		// lookup the contact from amongst the objects we're maintaining in memory.
		for (int loop = 0; loop < count; loop++)
		{
			ADNContactWrapper toCheck = (ADNContactWrapper) mRecords.elementAt(loop);

			// found an empty slot.
			//
			if (toCheck.mContact == null)
			{
				result = toCheck;
				break;
			}
		}

		// done
		return result;
	}

	// ===========================================================================
	// Danger methods
	// ===========================================================================	
	/**
	 * receiveEvent is called to receive asynchronous messages from whatever
	 * source. the messages are identified by their 'type' value, and can be
	 * discriminated in this function using a 'switch' statement.
	 */
	public final boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			case kPhoneBookEvent_LoadPhoneBook :
				// For load completions, what carries the EF id given when the read was requested.
				handleLoadPhoneBookCompletion((AsyncResult) inEvent.argument, inEvent.what);
				break;

			case kPhoneBookEvent_AddContact:
			case kPhoneBookEvent_SaveContact:
			case kPhoneBookEvent_RemoveContact:
				// The event type is passed on so the reply to the listener names the same
				// operation.
				handleWriteRecordCompletion((AsyncResult) inEvent.argument, inEvent.type);
				break;

			case kEvent_SIMReady:
				// Each SIM ready notification reloads the whole phone book.
				loadPhoneBook();
				break;

			// default case, pass the message to super
			//
			default:
				break;
		}

		// Every event, handled or not, is also passed on to the superclass.
		return super.receiveEvent(inEvent);
	}

	/**
	 * Keep track of the listener object.
	 */
	private SIMPhoneBook(Listener inListener)
	{
		// listen for SIM ready notifications in order to reload the content
		// of the SIM/USIM
		//
		Hardware.getPhoneInterface().registerForSIMReady(this, kEvent_SIMReady);
		mListener = inListener;
	}
}
