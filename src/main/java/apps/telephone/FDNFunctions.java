package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.system.Hardware;
import danger.system.RadioInterface;
import danger.system.phone.ATDriverError;
import danger.system.phone.GSMADNRecord;
import danger.system.phone.GSMSecurityPrompts;
import danger.system.phone.SIMIOError;
import danger.system.phone.SIMRecords;
import danger.util.ActiveList;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.StdActiveList;

import java.util.Vector;

/**
 * Singleton that mirrors the SIM's FDN file (EF 28475) in mFDNEntries, one record per slot, and
 * serialises writes to it: only one write may be pending, tracked by mWrittenRecord and
 * mWrittenIndex.
 */
final class FDNFunctions extends Listener {
	
	// *******************************************************
	// * Singleton and class functions
	// *******************************************************
	
	static FDNFunctions sMe;
	
	/**
	 * Lazy and unsynchronised; the first call registers for SIM-ready, so it must run before the
	 * SIM becomes ready or the records are never loaded.
	 */
	static final FDNFunctions getInstance() {
		if (sMe == null)
			sMe = new FDNFunctions();
		return sMe;
	}
	
	/**
	 * True when the dialing number contains '?'; such entries stay in mFDNEntries but get no phone
	 * book wrapper.
	 */
	static final boolean hasWildCard(GSMADNRecord record) {
		boolean found = false;
		if (record.mDialingNumber.indexOf('?') >= 0) found = true;
		return found;
	}

    public final boolean receiveEvent(Event e) {
    	AsyncResult result;
    	
        switch (e.type) {
        		case kEventSIMReady:
	    			// The SIM is ready; load the FDN records (EF 28475) if the service is allocated.
	    			if (isFDNAllocated()) {
	    				// Records arrive asynchronously as a Vector of raw byte arrays in the
	    				// completion event's result.
	    				mSR.readSIMEFRecordsAll(28475, new Event(this, kEventFDNReadComplete));
	    			}
	    			return true;
    			
    			case kEventFDNReadComplete:
	    			result = (AsyncResult)e.argument;
	    			// Set even when the read failed, so later registrations still get an immediate
	    			// change event.
	    			mRecordsLoaded = true;
	    			if (result.mResult != null)
	    				processLoadedFDNRecords((Vector)result.mResult);
	    			return true;
	    			
    			case kEventWriteRecordComplete: 
    			{
	    			result = (AsyncResult)e.argument;
	
	    			Event doneEvent = (Event)result.mUserArg;
	    			
	    			GSMADNRecord resultRecord = null;
	    			FDNError error = null;
	    			try {
	    				if (result.mError == null) {
	    					// We need to update the correct record in mFDNEntries, strictly
	    					// speaking we should only need to call broadcastFDNChanged(), but
	    					// neglecting to update mFDNEntries would be a dangerous thing.
	    					resultRecord = (GSMADNRecord)mFDNEntries.getItem(mWrittenIndex);
	    					// Copies into the existing list item instead of replacing it, so
	    					// holders of that record object see the new contents.
	    					resultRecord.copyFrom(mWrittenRecord);
	    					// Rebuild the phone book wrappers so added and cleared slots show up.
	    					mWrapperItems = new Vector();
	    					int sz = mFDNEntries.size();
	    					for (int i=0; i<sz; i++) {
	    						GSMADNRecord r = (GSMADNRecord)mFDNEntries.getItem(i);
	    						if (!r.isEmpty() && !hasWildCard(r))
	    							mWrapperItems.addElement(new FDN_PBIWrapper(r));
	    					}
	    				} else if (result.mError != null) {
	    					// Check to see if a PIN2 dialog will appear or if an error has occured
	    					if ((Object)result.mError instanceof SIMIOError) {
	    						SIMIOError er = (SIMIOError)(Object)result.mError;
	    						// A failure with sw1 0x98 maps to FDNError(4); every other failure
	    						// maps to a plain FDNError.
	    						if (er.sw1 == 0x98) 
	    							error = new FDNError(4);
	    						else
	    							error = new FDNError();
	    					} else if (result.mError instanceof ATDriverError) {
	    						error = new FDNError();
	    					} else {
	    						error = new FDNError();
	    					}
	    				}
	    			} finally {
		    			// Clearing the pending write here, in finally, is what lets the next
		    			// writeRecord call through; an exception above must not leave it set.
		    			mWrittenIndex = -1;
		    			mWrittenRecord = null;
		    			// Recount before broadcasting so listeners read current slot counts.
		    			updateEmptyCount();
		    			broadcastFDNChanged();
						// Once the write has completed, kick the network if the GPRS
						// entry was missing at load time.
						if (mKickNetworkAfterFDNHack == true) {
							DEBUG.p("FDN: kicking radio after GPRS entry added");
							RadioInterface.getRadioInterface().setDataEnable(true);
							mKickNetworkAfterFDNHack = false;
						}
		    			if (doneEvent != null) {
		    				// The caller's original argument is kept as the AsyncResult's user
		    				// argument; the record is null on failure.
		    				doneEvent.argument = new AsyncResult(doneEvent.argument, resultRecord, error);
		    				doneEvent.sendToTarget();
		    			}
	    			}
	    			return true;
    			}
    		
    			case kEventFDNToggled:
    			{
	    			result = (AsyncResult)e.argument;
	    			Event doneEvent = (Event)result.mUserArg;
	    			DEBUG.p("FDNFunctions: kEventFDNToggled");
	    			if (result.mError != null) DEBUG.p("Wrong PIN2 entered when unlocking FDN!!!!!");
	    			// PIN2 has been handled; FDN is now set back to the state saved in writeRecord
	    			// before the held record is written.
	    			GSMSecurityPrompts.setFDNActiveNoPrompt(mInitialFDNEnabled, 
									    					new Event(this, kEventFDNToggledBack, 0, 0, doneEvent));
	    			return true;
    			}
    			
	    		case kEventFDNToggledBack:
	    		{
	    			result = (AsyncResult)e.argument;
	    			Event doneEvent = (Event)result.mUserArg;
	    			DEBUG.p("FDNFunctions: kEventFDNToggledBack");
	    			if (result.mError != null) DEBUG.p("Wrong PIN2 entered when toggling FDN!!!!!");
	    			// FDN has been restored to its initial state; now write out the record
	    			// that was held back while the PIN2 prompt was handled.
	    			mKeystoneFDNHackInitialized = true;
	    			GSMADNRecord rec = mWrittenRecord;
	    			// Cleared before writeRecord, whose pending-write check would otherwise reject
	    			// this very record.
	    			mWrittenRecord = null;
	    			try { 
	    				writeRecord(mWrittenIndex, rec, doneEvent);
	    			} catch (FDNError er) {
	    				if (doneEvent != null) {
		    				doneEvent.argument = new AsyncResult(doneEvent.argument, null, er);
		    				doneEvent.sendToTarget();
		    			} else {
		    				er.printStackTrace();
		    			}
	    			}
	    			return true;
	    		}

	    		default: 
	    			return super.receiveEvent(e);
        }
    }

	//////////////////////////////////////////////////
	// Public API											
	//////////////////////////////////////////////////
    
    // The registered event is broadcast when the FDN records have
    // been loaded or reloaded, and whenever a write to the FDN list
    // completes.
    final void registerForFDNChanged(Listener listener, int eventType) {
    	mFDNChangedEvents.addElement(new Event(listener, eventType, 0, 0, null));
    	// A late registration is told at once if the records are already loaded; the event is
    	// delivered with no argument.
    	if (mRecordsLoaded) listener.sendEvent(eventType);
    }
    
    final void unregisterForFDNChanged(Listener listener) {
    	int sz = mFDNChangedEvents.size();
    	for (int i=0; i<sz; i++) {
    		if (((Event)mFDNChangedEvents.elementAt(i)).target == listener) {
    			// Removes only the first registration for this listener; a listener registered
    			// twice stays registered once.
    			mFDNChangedEvents.removeElementAt(i);
    			break;
    		}
    	}
    }

    private final void broadcastFDNChanged() {
    	int sz = mFDNChangedEvents.size();
    	for (int i=0; i<sz; i++) {
    		// Each send uses a copy so the stored template event is never changed by delivery.
    		Event e = new Event((Event)mFDNChangedEvents.elementAt(i));
    		e.sendToTarget();
    	}
    }
    
    // Returns true if we know that there's at least one non-empty slot
    final boolean hasNonEmptySlots() {
    	if (mFDNEntries == null) return false;
    	boolean found = false;
    	if (mEmptyEntries < mFDNEntries.size()) found = true;
    	return found;
    }
    
    // Returns true if we know that there's at least one empty slot
    final boolean hasEmptySlots() {
    	if (mFDNEntries == null) return false;
    	boolean found = false;
    	if (mEmptyEntries > 0) found = true;
    	return found;
    }
    
    final int getCountTotalSlots() {
    	if (mFDNEntries == null) return 0;
    	// One slot is excluded from the total, matching the slot reserved for the GPRS entry.
    	return mFDNEntries.size() - 1;
    }
    
    final int getCountUsedSlots() {
    	if (mFDNEntries == null) return 0;
    	// Example: 10 slots, 3 counted empty gives 10 - 3 - 1 = 6 used.
    	return mFDNEntries.size() - mEmptyEntries - 1;
    }
    
    // Check if FDN is active
    static final boolean isFDNActive() {
    	return Hardware.getPhoneInterface().isFDNActive();
    }
    
    // Check if FDN is among the SIM's allocated services (service number 2).
    private static final boolean isFDNAllocated() {
         return Hardware.getPhoneInterface().isSIMServiceAllocated(2);
    }
    
    // Returns the FDN entries as an ActiveList of GSMADNRecords, one per SIM slot.
    final ActiveList getFDNEntries() {
    	return mFDNEntries;
    }
    
    // Returns the list of PBIs for the FDN's stored; hides empty slots and wildcard entries.
    final Vector getPhoneBookItems() {
    	return mWrapperItems;
    }
    
    // Write a new GSMADNRecord in the first available spot
    final void writeRecordToEmpty(GSMADNRecord r, Event doneEvent) {
    	try {
	 		if (mFDNEntries == null) throw new FDNError(2);
	 		// If r already exists in the FDN, report it as an error.
	 		if (mFDNEntries.eqIndexOf(r) >= 0) throw new FDNError(1);
		 	int i = findEmptySlot();
	 		writeRecord(i, r, doneEvent);
 		} catch (FDNError er) {
 			if (doneEvent != null) {
 				doneEvent.argument = new AsyncResult(doneEvent.argument, null, er);
 				doneEvent.sendToTarget();
 			} else {
 				er.printStackTrace();
 			}
 		} catch (Throwable er) {
 			if (doneEvent != null) {
 				doneEvent.argument = new AsyncResult(doneEvent.argument, null, new FDNError());
 				doneEvent.sendToTarget();
 			} else {
 				er.printStackTrace();
 			}
 		}
 	}
    
    final void updateRecord(GSMADNRecord prevRec, GSMADNRecord newRec, Event doneEvent) {
    	try {
	    	if (mFDNEntries == null) throw new FDNError(2);
	    	int i = mFDNEntries.eqIndexOf(prevRec);
	    	// A record that is not in the list is reported as a plain FDNError.
	    	if (i < 0) throw new FDNError();	// failure to find the original record?  weird!
	    	writeRecord(i, newRec, doneEvent);
    	} catch (FDNError er) {
 			if (doneEvent != null) {
 				doneEvent.argument = new AsyncResult(doneEvent.argument, null, er);
 				doneEvent.sendToTarget();
 			} else {
 				er.printStackTrace();
 			}
 		} catch (Throwable er) {
 			if (doneEvent != null) {
 				doneEvent.argument = new AsyncResult(doneEvent.argument, null, new FDNError());
 				doneEvent.sendToTarget();
 			} else {
 				er.printStackTrace();
 			}
 		}
 	}

	final void deleteEntry(GSMADNRecord prevRec, Event doneEvent) {
		// Deleting is writing a cleared record over the slot that held prevRec.
		GSMADNRecord newRec = new GSMADNRecord();
		newRec.clear();
		updateRecord(prevRec, newRec, doneEvent);
	}

	// **** Private members ****
	
    // Rebuild the FDN entries and phone book wrappers from the raw records read
    // from the SIM, then broadcast the change.
    private final void processLoadedFDNRecords(Vector records) {
		// The list object is reused rather than replaced, so views holding the ActiveList stay
		// attached to it.
		mFDNEntries.removeAllItems();
    	mWrapperItems = new Vector();
    	int s = records.size();
    	for (int i=0; i < s; i++) {
			byte[] raw = (byte[])records.elementAt(i);
			try {
				GSMADNRecord record = new GSMADNRecord(raw);
				mFDNEntries.addItem(record);
				
				if (!record.isEmpty() && !hasWildCard(record)) {
					mWrapperItems.addElement(new FDN_PBIWrapper(record));
				}
					
				if (record.mDialingNumber.equals("*99#")) {
					DEBUG.p("FDN: *99# found; no need to add it.");
					mHasGPRSEntry = true;
				}
			} catch (Exception ex) { 
				DEBUG.p("Exception processing loaded FDN's: "+ex); 
				// Keep a placeholder so list indices still match SIM record numbers.
				if (mFDNEntries.size() == i) {
					GSMADNRecord placeholder = new GSMADNRecord();
					placeholder.clear();
					mFDNEntries.addItem(placeholder);
				}
			}	
		}
		updateEmptyCount();
		addFDNEntryForGPRS(true);
		broadcastFDNChanged();
    }
    
    // When FDN is active and there's no *99# entry yet, writes one to the first
    // empty slot, or overwrites the last slot if none is empty.
    final void addFDNEntryForGPRS(boolean initialCheck) {
    	// Does nothing once a *99# entry is known or while FDN is off.
    	if (mHasGPRSEntry || !(Hardware.getPhoneInterface().isFDNActive())) return;
		
		if (initialCheck) mKickNetworkAfterFDNHack = true;

		int slotNumber;
		try {
			slotNumber = findEmptySlot();
		} catch (FDNError ex) {
			// With no empty slot, the last slot is overwritten.
			slotNumber = mFDNEntries.size() - 1;
		}
		
		DEBUG.p("FDN: Attempting to add GPRS entry in slot: " + slotNumber);
		GSMADNRecord rec = new GSMADNRecord();
		rec.mAlphaTag = "GPRS";
		rec.mDialingNumber = "*99#";
		try { 
 			writeRecord(slotNumber, rec, null);
 		} catch (FDNError er) {
 			DEBUG.p("Can't write GPRS entry to slot " + slotNumber);
 		}
		DEBUG.p("Success!");
		// Marked as present even if the write failed, so it is attempted only once.
		mHasGPRSEntry = true;
    }

    // kinda slow, but oh well.
    private final int findEmptySlot() throws FDNError {
    	// For each entry in mFDNEntries, return its index the first time we found it
    	// unused (empty); if we run out, throw an error
    	int s = mFDNEntries.size();
    	for (int i=0; i<s; i++) {
    		GSMADNRecord r = (GSMADNRecord)mFDNEntries.getItem(i);
    		if (r.isEmpty()) return i;
    	}
    	throw(new FDNError(3));
    }
    
    private final void writeRecord(int index, GSMADNRecord newRec, Event doneEvent) throws FDNError {
    	// A write is already pending
    	if (mWrittenRecord != null) {
    		throw new FDNError(1);
    	}
    	// On the first write of a launch the record is held and FDN is toggled, which brings up
    	// the PIN2 prompt; the write resumes in kEventFDNToggledBack.
    	if (!mKeystoneFDNHackInitialized) {
    		// We still haven't entered a PIN2 for this application launch, trigger the
    		// prompt and send the FDNFunctions a kEventFDNToggled which will change the
    		// state of FDN and bring up the prompt for PIN2
    		mWrittenRecord = newRec;
    		mWrittenIndex = index;
    		mInitialFDNEnabled = Hardware.getPhoneInterface().isFDNActive();
			DEBUG.p("setFDNActiveNoPrompt: " + !(mInitialFDNEnabled));
    		// The app is brought to the foreground so the PIN2 prompt can be seen when this write
    		// was not started by the user.
    		if (mKickNetworkAfterFDNHack) Telephone.sMe.bringToForeground();
    		GSMSecurityPrompts.setFDNActiveNoPrompt(!mInitialFDNEnabled, 
    												new Event(this, kEventFDNToggled, index, 0, doneEvent));
    		return;
    	}
    	
    	try {
    		byte[] toWrite = newRec.getAsEFRecordForEF(28475);
    		// SIM record numbers are 1-based, so slot 0 is record 1.
    		mSR.writeSIMEFRecord(28475, index+1, toWrite, 
    								new Event(this, kEventWriteRecordComplete, index, 0, doneEvent));
    		// The pending state is set only after the write call returns, so an exception leaves
    		// no write pending.
    		mWrittenRecord = newRec;
    		mWrittenIndex = index;
    	} catch (Exception ex) {
    		DEBUG.p("FDNFunctions.writeRecord: exception, probably a format error");
    		ex.printStackTrace();
    		if (doneEvent != null) {
    				doneEvent.argument = new AsyncResult(doneEvent.argument, null, new FDNError());
    				doneEvent.sendToTarget();
    		} else {
    				ex.printStackTrace();
    		}
    	}
   	}
   	
   	// Counts empty records; while there's no GPRS entry, one empty slot is reserved for it.
    private final void updateEmptyCount() {
    	int count = 0;
    	int s = mFDNEntries.size();
    	for (int i=0; i<s; i++) {
    		GSMADNRecord r = (GSMADNRecord)mFDNEntries.getItem(i);
    		if (r.isEmpty()) count++;
    	}
    	// Example: 4 empty slots with no GPRS entry gives 4 - 1 = 3; with the entry present it
    	// gives 4. The result can be -1.
    	mEmptyEntries = count - (1 - (mHasGPRSEntry ? 1 : 0));
    }

    private final void initFields() {
    	mFDNEntries = new StdActiveList();
    	mFDNChangedEvents = new Vector();
    	mWrittenRecord = null;
    	mWrittenIndex = -1;
    	mHasGPRSEntry = false;
    	mInitialFDNEnabled = false;
    	mKeystoneFDNHackInitialized = false;
    	mKickNetworkAfterFDNHack = false;
    }
    
    private FDNFunctions() {
    	initFields();
    	Hardware.getPhoneInterface().registerForSIMReady(this, kEventSIMReady);
 		mSR = SIMRecords.getInstance();
   	}

	// Member variables ========
	private StdActiveList mFDNEntries;
    private boolean mRecordsLoaded;
    private Vector mFDNChangedEvents;
    private int mEmptyEntries;				// keep track of the number of empty FDN entries
    private Vector mWrapperItems;

    private GSMADNRecord mWrittenRecord;	// the record currently being written
    private int mWrittenIndex;				// its index into mFDNEntries

    private boolean mHasGPRSEntry;
    
    private boolean mInitialFDNEnabled;
    private boolean mKeystoneFDNHackInitialized;
    private boolean mKickNetworkAfterFDNHack;

    private final SIMRecords mSR;

    private static final int kEventSIMReady = 1;
	private static final int kEventWriteRecordComplete = 2;
	private static final int kEventFDNReadComplete = 3;

	private static final int kEventFDNToggled = 4;
	private static final int kEventFDNToggledBack = 5;
}
