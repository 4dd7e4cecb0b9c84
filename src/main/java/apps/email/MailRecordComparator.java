/*
 * Orders mail messages by a chosen primary key: subject, correspondent or size, as set by
 * mSortField. Ties fall back to date and then to current index, and the ascending setting flips
 * the sign of the final result. A static helper scores messages by age for uncaching.
 */
package apps.email;

import java.util.Comparator;

public class MailRecordComparator
	implements Comparator, EmailResources, EmailStrings
{
	public final void SetSortField( int inField ) { mSortField = inField; }

	public void setAscending()
	{	mAscending = true;;  }

	public void setDescending()
	{	mAscending = false;;  }

	/*
	 * 	Compares two messages by the current sort field, falling back to
	 * 	date and then to the current index.
	 */
	public int compare( Object inReferenceObject, Object inObject2 )
	{	MailBody reference = (MailBody) inReferenceObject;
		MailDataRecord object2 = (MailDataRecord) inObject2;
		int ref, obj;
		int result = 0;
		ref = obj = 0;
		boolean reverse = mAscending;

		// Unknown field values, including the default 0, set no key, so date and index alone
		// decide the order.
		switch (mSortField)
		{case 1:
		 		result = object2.SubjectCompareIgnoreCase( object2.GetSubjectPrefix(), reference, reference.GetSubjectPrefix() );
				break;
		 case 2:
		 	{	String folderName = reference.mFolder.getTitle();

				if (folderName.equals( "Sent" ) || folderName.equals( "Drafts" ))
				{	result = object2.ToCompareIgnoreCase( reference );
				}
				else
				{	result = object2.FromCompareIgnoreCase( reference );
				}
			}
			break;
		 case 3:
			obj = object2.GetSize();
			ref = reference.GetSize();
			break;
		}

		if ((result == 0) && (obj == ref))
		{	obj = object2.GetDate();
			ref = reference.GetDate();
			if (obj == ref)  // fall back to tiebreaker
			{	obj = object2.GetCurrentIndex();
				ref = reference.GetCurrentIndex();
			}
			// Subject and sender ties are ordered the opposite way
			if (mSortField == 1 || mSortField == 2)
			{	reverse = (reverse ? false : true);  // toggle order
		}	}

		// In a size sort (ascending), object2 size 10 against reference size 5 gives 1, and
		// reverse (true) turns it into -1, so the smaller reference sorts first.
		if (obj > ref) result = 1;
		else if (obj < ref) result = -1;

		return (reverse ? -result : result);
	}
	
	/**
	 * Age counts from the later of date and last access: now 100, date 40, last access 70 gives
	 * 30. Flag bit 1 doubles it, and so does a folder named Trash (ignoring case); both together
	 * give 120.
	 */
	static public final int GetUncachingAge( MailDataRecord inMessage, int inNow)
	{	int maxDate = inMessage.GetDate();
		int check = inMessage.GetLastAccess();
		if (check > maxDate) {maxDate = check;}
		int age = inNow - maxDate;
		int flags = inMessage.GetFlags();
		if ((flags & 1) != 0)
			{age *= 2;}
		int sortName = inMessage.FolderNameCompareIgnoreCase( "Trash" );
		if (sortName == 0)
			{age *= 2;}  // uncache from the trash first
		return age;
	}

	public final static String IGNORE_PREFIXES[] = {
		"re:",
		"fw:",
		"fwd:",
		"re>"
	};
	private boolean mAscending;
	int mSortField;

	private void initDefaults()
	{	mAscending = true;
	}

	public MailRecordComparator()
	{
		initDefaults();
	}
}
