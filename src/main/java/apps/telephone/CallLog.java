/*
 * Keeps one lazily created log of calls, backed by a persistent DataStore of serialized CallInfo
 * records. Loading sorts the store by call start, unserializes each record into an observable list
 * ordered oldest to newest, imports an older store when the new one is empty, and deletes that
 * older store whenever it exists. Adding, deleting or clearing changes the list, a parallel index
 * vector and the store together, then sends each registered listener a copy of its event. A static
 * helper builds up to seven recent calls with distinct numbers for redial lists.
 */
package apps.telephone;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.BitmapIDs;
import danger.internal.PhoneUtils;
import danger.util.ActiveList;
import danger.util.Arrays;
import danger.util.DEBUG;
import danger.util.StdActiveList;
import danger.util.StringUtils;

import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

/**
 * A listing of the external calls since last clear
 */

final class CallLog extends Listener implements Resources, BitmapIDs
{
	/**
	 * Event type that the newest log entry sends back to this listener when it changes; it is
	 * registered in buildCallLogFromStore and handled in receiveEvent.
	 */
	private static final int kEventLastElementChanged = 1;

	/**
	 * Single instance, created on the first getCallLog call and returned from then on.
	 */
	private static CallLog sCallLog = null;
	private static final StoreComparator sStoreComparator = new StoreComparator();

	/**
	 * Cap on stored calls. Because addCallInfo adds to the list before checking, the list settles
	 * at 99: with 99 entries, adding one makes 100, which is not below 100, so record 0 is
	 * overwritten and the oldest list entry is dropped, leaving 99.
	 */
	private static final int kMaxCalls = 100;

	private static final String kCallLogStoreName = "CallLogStore";
	/**
	 * The _v2 store is the live one; the store under the base name is only read for import and
	 * then deleted.
	 */
	private static final String kCallLogStoreName_v2 = kCallLogStoreName+"_v2";

	/**
	 * Upper bound on the entries getUniqueRecentCalls writes to its output vectors.
	 */
	private static final int MAX_RECENT_ENTRIES = 7;

	/**
	 * Holds one serialized CallInfo per record, kept sorted by call start.
	 */
	private final DataStore mStore;
	/**
	 * Observable list that delegates watch, ordered oldest to newest.
	 */
	private StdActiveList mCallInfos;
	/**
	 * Event templates; broadcastCallLogChanged sends a fresh copy of each.
	 */
	private final Vector mCallLogChangedEvents = new Vector();
	/**
	 * Index i here matches store record i, so deleteCallInfo can remove the right record; failed
	 * records hold null to keep the indices aligned.
	 */
	private Vector mCallInfosMirrorsDataStore;

	//--------------------------------------------------------------------------------

	static final CallLog getCallLog ()
	{
	if (sCallLog == null)
		sCallLog = new CallLog();

	return sCallLog;
	}

	//--------------------------------------------------------------------------------

	private static final boolean isNumberAlreadyPresent (String number, Vector vec)
	{
	int i,s;

	// The candidate is filtered for dialing on each pass, while vec already holds filtered
	// numbers.
	for (i=0, s=vec.size(); i<s; i++)
		if (PhoneUtils.compareStrippedPhoneNumbers(PhoneUtils.filterStringForDial(number), (String)vec.elementAt(i)))
			return true;

	return false;
	}
	
	//--------------------------------------------------------------------------------

	static final void getUniqueRecentCalls (Vector outLabels, Vector outNumbers, Vector outIcons, Vector outCallInfos)
		// Get up to MAX_RECENT_ENTRIES recent calls that are unique in the sense
		// that if two calls have the same phone number (strictly speaking by
		// PhoneUtils.compareStrippedPhoneNumbers()), only the most recent is
		// considered. VoiceMail calls are skipped.
	{
		if (outLabels == null || outNumbers == null || outIcons == null)
			throw new NullPointerException("All 3 recent call data vectors need to be non-null.");
	
		Vector strippedNumbersSeen = new Vector();
		CallLog callLog = getCallLog();
		StdActiveList log = callLog.mCallInfos;
		int recentCount = 0;

		// Walks from the newest entry backward, so the first time a number is kept is its most
		// recent call and older repeats are skipped.
		for (int i = log.size() - 1; i >= 0; i--)
		{
	                if (recentCount >= MAX_RECENT_ENTRIES)
		                break;

			CallInfo info = (CallInfo) log.getItem(i);

			if (!info.canCallAgain())
				continue;

			if (StringUtils.isEmpty(info.mDialedNumber))
				continue;

			if (info.mIsVoiceMail)
				continue;

			if (isNumberAlreadyPresent(info.mDialedNumber, strippedNumbersSeen))
				continue;   /* We have already covered this canonical
					       number */

			String s = info.getNameOrNumber(true); 

			if (s == null)
				continue;

			// The output vectors grow in step, so index i in each one describes the same call.
			outLabels.addElement(s);
			outNumbers.addElement(info.mPhoneNumber);
			// The filtered form is remembered so that older calls to the same number are skipped.
			strippedNumbersSeen.addElement(PhoneUtils.filterStringForDial(info.mPhoneNumber));

			// The icon id depends on direction and state: missed incoming, other incoming, or
			// outgoing.
			int icon;

			// state 5 is a missed call
			if (info.isIncoming() && info.inCallState(5))
				icon = -5000;
			else if (info.isIncoming())
				icon = -5010;
			else
				icon = -5020;

			outIcons.addElement(new Integer(icon));
			outCallInfos.addElement(info);

			recentCount++;
		}
	}
	
	//--------------------------------------------------------------------------------

	static final boolean voiceMailMostRecent()
	{
		// Returns true only when the newest entry is a voicemail call; an empty log returns false.
		CallLog callLog = getCallLog();
		StdActiveList log = callLog.mCallInfos;

		if (log.size() > 0)
		{
			CallInfo lastInfo = (CallInfo) log.getItem(log.size() - 1);
			return lastInfo.mIsVoiceMail;
		}
		else
			return false;
	}
	
	//--------------------------------------------------------------------------------

	public final void registerForCallLogChangedEvent (Listener listener, int eventType)
	{
	// Each call stores another template, so a listener registered twice receives two events per
	// change.
	mCallLogChangedEvents.addElement(new Event(listener, eventType, 0, 0, this));
	}

	/**
	 * Removes only the first template that targets the listener; the loop stops right after
	 * removing it, so the cached size is never used against the shortened vector.
	 */
	public final void unregisterForCallLogChangedEvent (Listener listener)
	{
	int i,sz;

	for (i=0, sz = mCallLogChangedEvents.size(); i<sz; i++)
		if (((Event)mCallLogChangedEvents.elementAt(i)).target == listener)
		{
		mCallLogChangedEvents.removeElementAt(i);		
		break;
		}
	}

	//--------------------------------------------------------------------------------

	final void addDelegate (ActiveList.Delegate delegate)
		{ mCallInfos.addDelegate(delegate); }
		
	final void removeDelegate (ActiveList.Delegate delegate)
		{ mCallInfos.removeDelegate(delegate); }

	//--------------------------------------------------------------------------------

	final void addCallInfo (CallInfo info)
	{
	try
	{
	byte[] buf = info.serialize();

	// Only infos that serialize are added to the in-memory list and the index vector.
	if (buf != null)
	{
	mCallInfos.addItem(info);
	mCallInfosMirrorsDataStore.addElement(info);
	}

	if (mCallInfos.size() < kMaxCalls)
		mStore.addRecord(buf);
	else
		{
		// After sorting, record 0 is the oldest, so it is overwritten and re-sorted to the end by
		// its call start; removing index 0 from both lists keeps them matched with the store.
		mStore.setRecordData(0, buf);
		mStore.sort(sStoreComparator); // sort it back

		mCallInfos.removeItemAt(0);
		mCallInfosMirrorsDataStore.remove(0);
		}
	}                    
	catch (IOException ex)
	{
		System.err.println("CallLog: Exception in addCallInfo");
		ex.printStackTrace();
	}

	// Listeners are notified whether or not the store write succeeded.
	broadcastCallLogChanged();
	}

	//--------------------------------------------------------------------------------

	final void deleteCallInfo (CallInfo info)
	{
	// The index vector position is also the store record index, so one lookup finds both; an info
	// that is not found changes nothing and sends no event.
	int index = mCallInfosMirrorsDataStore.indexOf(info);

	if (index >= 0)
		{
		mCallInfosMirrorsDataStore.remove(index);
		mStore.removeRecord(index);
		mCallInfos.removeItem(info);

		broadcastCallLogChanged();
		}
	}

	//--------------------------------------------------------------------------------

	final void clearCallLog()
	{
	// A new index vector replaces the old one, so all three views start empty together.
	mStore.removeAllRecords();
	mCallInfos.removeAllItems();
	mCallInfosMirrorsDataStore = new Vector();

	broadcastCallLogChanged();
	}

	//--------------------------------------------------------------------------------

	final StdActiveList getElements() { return mCallInfos; }
	
	//--------------------------------------------------------------------------------

	public final boolean receiveEvent (Event e)
	{
	switch (e.type)
	{
	case -23: // store synced
		{
		// Rebuilds everything from the store after a sync, then notifies listeners.
		buildCallLogFromStores();
		broadcastCallLogChanged();
		}
		return true;
		
	case kEventLastElementChanged:
		{
		// The argument is the newest entry, which registered in buildCallLogFromStore.
		BaseCall info = (BaseCall)e.argument;

		// broadcast a callLogChanged event to all listeners

		info.unregisterForChangedEvent(this); // only register for one at a time
		broadcastCallLogChanged();
		}
		return true;
	}

	return super.receiveEvent(e);
	}
	
	//--------------------------------------------------------------------------------

	final void broadcastCallLogChanged()
	{
	int i,sz;

	// Each template is copied before sending, so the stored templates stay reusable for later
	// broadcasts.
	for (i=0, sz = mCallLogChangedEvents.size(); i<sz; i++)
		new Event((Event)mCallLogChangedEvents.elementAt(i)).sendToTarget();
	}
	
	//--------------------------------------------------------------------------------

	private final void buildCallLogFromStores()
	// load up the persistent store and restore the call log
	{
	// sort the persistent store

	mStore.sort(sStoreComparator);
	// Loads the _v2 store first; only an empty result triggers the import below.
	buildCallLogFromStore(mStore, false);
	
	//------------------------------------
	// check for old call log data, and import if found...
	
	DataStore oldStore = DataStore.findDataStore(kCallLogStoreName);

	if (mCallInfos.size() == 0) // nothing in the new store, so try the old one
	{
	DEBUG.p("CallLog: Attempting to import V1 store");

	if (oldStore != null)
	{
	// With importingOldStore true, each old record is also copied into mStore while it is read.
	buildCallLogFromStore(oldStore, true);

	DEBUG.p("CallLog: Imported "+mCallInfos.size()+" entries");
	}
	}

	// The old store is deleted even when it was not imported because the new store already had
	// entries.
	if (oldStore != null)
		DataStore.deleteDataStore(oldStore);
	}

	private final void buildCallLogFromStore (DataStore store, boolean importingOldStore)
	{
	// The existing list object is emptied rather than replaced, so delegates already attached to
	// it keep working.
	mCallInfosMirrorsDataStore = new Vector();

	if (mCallInfos == null)
		mCallInfos = new StdActiveList();
	else
		mCallInfos.removeAllItems();

	int i, count = store.getRecordCount();
	Vector infos = new Vector();

	for (i = 0; i < count; i++)
	{
	try
	{
	byte[] b = store.getRecordData(i);

	if (importingOldStore)
		mStore.addRecord(b);

	CallInfo newInfo = CallInfo.unserialize(b);

	infos.addElement(newInfo);
	mCallInfosMirrorsDataStore.addElement(newInfo);
	}
	catch (Exception e)
	{
	e.printStackTrace();
	// A null placeholder keeps index vector positions equal to store record numbers when a record
	// fails.
	mCallInfosMirrorsDataStore.addElement(null);
	}
	}

	// infos holds only records that unserialized, so count can be below the store's record count.
	count = infos.size();

	CallInfo sorted[] = new CallInfo[count];

	infos.copyInto(sorted);
	// Sorting by mCallStart orders the list oldest to newest, matching the store after its own
	// sort.
	Arrays.sort(sorted, new BaseCallComparator()); // sort in place

	for (i = 0; i < count; i++)
		if (sorted[i] != null)
			mCallInfos.addItem(sorted[i]);

	// Only the newest entry is watched; receiveEvent unregisters it after its first change.
	if (mCallInfos.size() > 0) //... start listening for changes in the last element
		((CallInfo)mCallInfos.getItem(mCallInfos.size()-1)).registerForChangedEvent(this, kEventLastElementChanged);
	}

	//--------------------------------------------------------------------------------

	private CallLog()
	{
	mStore = DataStore.createDataStore(kCallLogStoreName_v2, true);
	// Sync notifications for the store arrive at this listener's receiveEvent.
	mStore.setAutoSyncNotifyee(this, Telephone.sMe.getBundle());

	buildCallLogFromStores(); // load up the persistent store and restore the call log
	}

	//-----------------------------------------------------------------------------
	
	static final class StoreComparator implements Comparator
	{
		/**
		 * Orders raw store records by the call start read from their bytes, so the store can be
		 * sorted without unserializing.
		 */
		public final int compare(Object a, Object b)
		{
			byte[] o1 = (byte[]) a;
			byte[] o2 = (byte[]) b;

			int c1 = CallInfo.getCallStart(o1), c2 = CallInfo.getCallStart(o2);

			return c1-c2;
		}

		public final boolean equals(Object obj)
		{
			return (obj instanceof StoreComparator);
		}
	}

	/**
	 * Orders CallInfo objects by mCallStart; all instances compare equal and share one hash code.
	 */
	static final class BaseCallComparator implements Comparator
	{
		public final int compare(Object a, Object b)
		{
			BaseCall o1 = (BaseCall) a;
			BaseCall o2 = (BaseCall) b;

			return o1.mCallStart.compareTo(o2.mCallStart);
		}

		public final boolean equals(Object obj)
		{
			return obj instanceof BaseCallComparator;
		}

		public final int hashCode() { return 0; }
	}
}
