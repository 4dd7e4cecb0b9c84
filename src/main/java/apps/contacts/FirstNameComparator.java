/*
 * Orders contact records by display name with the app's collator, either ascending or descending.
 */
package apps.contacts;

import java.util.Comparator;

/** Comparator for sorting an array of contacts into first name order,
 * applicable to ContactDataRecords. */

public class FirstNameComparator implements Comparator
{
	public int compare(Object inReferenceObject, Object inObject2)
	{

		ContactDataRecord reference = (ContactDataRecord)(inReferenceObject);
		ContactDataRecord other = (ContactDataRecord)(inObject2);

		// Each long packs a name's position in mData: the low 32 bits give the first int argument
		// and the high 32 bits the second. For example, 0x0000000500000003 yields 3 and 5.
		long s1 = reference.findDisplayNameFirst();
		long s2 = other.findDisplayNameFirst();
		
		int result;

		// The collator's strength mask is fetched on the first comparison and cached; a value of 0
		// means it has not been fetched yet.
		if (mMask == 0)
		{
			mMask = Contacts.sCollator.getStrengthMask();
		}
		
		result = Contacts.sCollator.compare(reference.mData, (int)s1, (int)(s1 >> 32), other.mData, (int)s2, (int)(s2 >> 32), mMask);
		
		return result * mSortOrderFactor;
	}

	public FirstNameComparator(int inSortOrder) 
	{
		// Sort order 0 is ascending; any other value negates each result to give descending order.
		mSortOrderFactor = (inSortOrder == 0? 1: -1);
	}

	
	int mSortOrderFactor;
	int mMask;
}
