/*
 * Compares contact records by the last-name span that findDisplayNameLast returns, passing each
 * record's mData directly to the shared collator.
 */
package apps.contacts;

import java.util.Comparator;

public class LastNameComparator implements Comparator
	{
	int mSortOrderFactor;

	public int compare( Object inReferenceObject, Object inObject2 )
		{		
		ContactDataRecord reference = (ContactDataRecord)inReferenceObject;
		ContactDataRecord object2 = (ContactDataRecord)inObject2;		
		long s1 = reference.findDisplayNameLast();
		long s2 = object2.findDisplayNameLast();
		// Each long packs the offset (low 32 bits) and length (high 32 bits) in mData.
		if ( mMask == 0 )
			mMask = Contacts.sCollator.getStrengthMask();
		return Contacts.sCollator.compare(
		    reference.mData, (int)s1, (int)(s1 >> 32),
		    object2.mData, (int)s2, (int)(s2 >> 32), mMask ) * mSortOrderFactor;
		}
	/**
	 * Zero means the mask has not been fetched yet.
	 */
	int mMask; // Lazily initialized

    public LastNameComparator( int inSortOrder )
		{
		// Sort order 0 sorts ascending; any other value negates each result for descending order.
		mSortOrderFactor = (inSortOrder == 0)?1:-1;
		}
	}
