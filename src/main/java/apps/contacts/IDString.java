/*
 * Pairs an int ID with a string; instances sort by ID alone, and the string plays no part.
 */
package apps.contacts;

final class IDString implements Comparable
{
	public final int compareTo(Object inObject2)
	{
		IDString other = (IDString)inObject2;
			
		int id1 = mID;
		int id2 = other.mID;

		// Comparing with < and > avoids the overflow that id1 - id2 could produce for IDs far
		// apart.
		if (id1 < id2)
		{
			return -1;
		}
		if (id1 > id2)
		{
			return 1;
		}
                                  
		return 0;
	}

	IDString(int inID, String inString)
	{
		mID = inID;
		mString = inString;
	}

	int mID;
	String mString;
};
