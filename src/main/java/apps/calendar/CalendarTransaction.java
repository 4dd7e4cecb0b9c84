package apps.calendar;

import danger.io.Storable;
import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

/**
 *
 * A SyncObjectTransaction that creates CalendarTransactions and
 * EventRecords as its sync objects.
 */

public class CalendarTransaction extends SyncObjectTransaction implements Storable
{
	protected SyncObjectTransaction newSyncObjectTransaction()
	{
		return new CalendarTransaction();
	}

	protected SyncObject newSyncObject()
	{
		return new EventRecord();
	}

	public int getClassID()
	{
		// The class ID for stored calendar transactions; changing it would stop stored data
		// matching.
		return 30;
	}

	/**
	 * Construct a CalendarTransaction using the calendar's protocol version.
	 */
    public CalendarTransaction() {
        // Every transaction is built with the calendar's shared protocol version.
        super(Calendar.sProtocolVersion);
    }
}
