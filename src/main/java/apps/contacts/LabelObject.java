/*
 * Keeps label strings in one static table shared by every instance, with each object holding only
 * an index into that table. SetLabel reuses the index of an equal string or appends a new one,
 * growing the table six slots at a time. Renaming an entry through the static UpdateLabel
 * therefore changes the label seen by every object that uses that index.
 */
package apps.contacts;

public class LabelObject
	{
	private static String[]	mLabelList;
	private static int mLabelCount = 0;	
	int mLabelIndex;
	private static final int kLabelListChunkSize = 6;

	void Copy( LabelObject inItem )
		{
		mLabelIndex = inItem.mLabelIndex;
		}
	
	final String GetLabel() { return mLabelList[ mLabelIndex ]; }
	
	final void SetLabel( String inLabel )
		{
		String[] labelList = mLabelList;
		int count = mLabelCount;
		int i;

		if( null == inLabel )
			inLabel = "";
		
		for ( i = 0; i < count; i++ )
			{
			if ( 0 == labelList[i].compareTo( inLabel ) )
				{
				mLabelIndex = i;
				break;
				}
			}
		// Reaching the end means no match was found, so the label is appended and takes the new
		// last index.
		if ( i == count )
			{		
			AddLabel( inLabel );
			mLabelIndex = mLabelCount - 1;
			}
		}
	
	static void SetLabel( String inLabel, int inIndex )
		{
		mLabelList[inIndex] = inLabel;
		}

	private final void AddLabel( String inLabel )
		{
		String[] labelList = mLabelList;
		int count = mLabelCount;
		
		// When the table is full it is copied into one six slots larger, for example growing from
		// 6 to 12.
		if ( mLabelCount == labelList.length )
			{
			String[] newLabelList = new String[count + kLabelListChunkSize];
			for ( int i = 0; i < count; i++ )
				newLabelList[i] = labelList[i];
			mLabelList = newLabelList;
			}
		mLabelList[count] = inLabel;		
		mLabelCount++;
		}
        
	static int UpdateLabel( String inOldLabel, String inNewLabel )
		{
		String[] labelList = mLabelList;
		int count = mLabelCount;		
		for ( int i = 0; i < count; i++ )
			if ( 0 == labelList[i].compareTo( inOldLabel ) )
				{
				labelList[i] = inNewLabel;
				return i;
				}
        return -1;        
		}

	static int GetLabelIndex( String inLabel )
		{
		String[] labelList = mLabelList;
		int count = mLabelCount;		
		for ( int i = 0; i < count; i++ )
			if ( 0 == labelList[i].compareTo( inLabel ) )
				return i;        
        return -1;        
		}
					
	public LabelObject( String inLabel )
		{		
		// The first instance built from a string creates the table.
		if ( mLabelList == null )
			mLabelList = new String[kLabelListChunkSize];				
		SetLabel( inLabel );		
		}

	public LabelObject( LabelObject inItem )
		{
		Copy( inItem );
		}
	}
