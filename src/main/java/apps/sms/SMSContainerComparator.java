/*
 * Orders SMSMessageContainer objects for sorting, either by date alone or by storage location with
 * date breaking ties. The caller picks the mode and direction through setSortType and setAscending
 * before sorting, and every compare call reads those two fields. Any sort type other than 1 or 2
 * returns 0, so all items compare equal.
 */
package apps.sms;

import danger.internal.Date;

import java.util.Comparator;

final class SMSContainerComparator
	implements Comparator, SMSCommands, SMSResources
{
	public final int compare( Object currentObject, Object previousObject )
	{
		SMSMessageContainer a = (SMSMessageContainer)currentObject;
		SMSMessageContainer b = (SMSMessageContainer)previousObject;
		
		int score = 0;
		
		// Type 1 compares dates only. Type 2 splits SIM-stored messages from the others first and
		// orders each group by date.
		if( getSortType() == 1 ) // Date
		{
			score = getSortByDateResult( a, b );
		}
		else if( getSortType() == 2 ) // Location
		{
			score = getSortByLocationResult( a, b );
			
			if( score == 0 )
			{
				score = getSortByDateResult( a, b );
			}
		}

		return score;
	}

	final void setSortType( int type )
	{
		mSortType = type;
	}
	
	private final int getSortType()
	{
		return mSortType;
	}
	
	final void setAscending( boolean ascending )
	{
		mAscending = ascending;
	}
	
	private final boolean getAscending()
	{
		return mAscending;
	}
	
	private final int getSortByDateResult(
		SMSMessageContainer a,
		SMSMessageContainer b
	)
	{
		int score = 0;
		
		Date a_date = a.getDate();
		Date b_date = b.getDate();
		
		// A missing date counts as time 0, so undated messages sort as the oldest.
		if( a_date == null )
		{
			a_date = new Date( 0 );
		}
		if( b_date == null )
		{
			b_date = new Date( 0 );
		}
		
		// A later b gives 1, which places a after b. With a at 100 and b at 200 the unflipped
		// order puts newer first; ascending flips the score to -1, so a comes first.
		if( b_date.getUnixTimeGMT() > a_date.getUnixTimeGMT() )
		{
			score = 1;
		}
		else if( b_date.getUnixTimeGMT() < a_date.getUnixTimeGMT() )
		{
			score = -1;
		}
		
		if( getAscending() )
		{ 
			score *= -1; 
		}
		
		return score;
	}
	
	private final int getSortByLocationResult(
		SMSMessageContainer a,
		SMSMessageContainer b
	)
	{
		int score = 0;
		
		// Unflipped, SIM-stored messages come first. The default ascending setting flips this so
		// device-stored messages lead.
		if( a.isStoredOnSim() == false && b.isStoredOnSim() == true )
		{
			score = 1;  
		}
		else if( a.isStoredOnSim() == true && b.isStoredOnSim() == false )
		{
			score = -1;
		}
		
		if( getAscending() )
		{ 
			score *= -1; 
		}
		
		return score;
	}
	
	public SMSContainerComparator()
	{
	}
	
	private int mSortType = 1;
	private boolean mAscending = true;
}
