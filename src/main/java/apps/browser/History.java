package apps.browser;

import danger.system.Hardware;
import danger.util.URLHelper;

// Everything in here is extremely thread-unsafe.
class History
{
	HistoryNode GetList()
	{
		return mList;
	}
	
	void Add(String title, String url)
	{
		// The visit date is computed here but HistoryNode does not keep it.
		int now = Hardware.getDate();
		
		// A revisited URL is unlinked and moved to the front, so each URL appears at most once and
		// count stays unchanged.
		HistoryNode	n = FindAndRemove(url);
		if (n == null)
		{
			// Room is made only for new entries; the oldest, at the tail, is dropped when the list
			// is full.
			if (mCount >= mSize)
				Remove(mCount-1);
			
			n = new HistoryNode(title, url, now);
		}
		
		Add(n);
	}
		
	void Add(HistoryNode newbie)
	{
		newbie.mNext = mList;
		mList = newbie;
		mCount++;
		PrintStatus();
	}
	
	/**
	 * An index at or past the count is ignored; a negative index is not checked.
	 */
	void Remove(int index)
	{
		// remove the index_th (zero-based) item from the history list
		if (index >= mCount)
		{
			return;
		}

		if (index == 0)
		{
			mList = mList.mNext;
		}
		else
		{
			HistoryNode	cur = mList;
			HistoryNode last = cur;
			// After the loop, last is the node before cur, so unlinking cur needs only one pointer
			// change.
			for (int count = 0; count < index; count++)
			{
				last = cur;
				cur = cur.mNext;
			}
			
			last.mNext = cur.mNext;
		}
		
		mCount--;
	}

	// Find the item with the matching URL (if any);
	// If a match is found, remove it and return it.
	//
	HistoryNode FindAndRemove(String url)
	{
		HistoryNode cur = mList;
		HistoryNode last = cur;
		while (cur != null)
		{
			String	t = cur.mURL;
			// Matching ignores the fragment, so two URLs that differ only after '#' count as one
			// entry.
			if (URLHelper.equalURLNoFragment(url, t))
			{
				if (cur == mList)
				{
			    	mList = cur.mNext;
			    }
			    else
			    {
					last.mNext = cur.mNext;
				}
			    mCount--;
			    break;
		    }
		    last = cur;
		    cur = cur.mNext;
		}
		
		// cur is null when nothing matched, which tells Add(String, String) to build a new node.
		return cur;
	}
	
	void ClearAll()
	{
		mList = null;
		mCount = 0;
	}
	
	void PrintStatus()
	{
	}
	
	public History(int inSize)
	{
		mSize = inSize;
	}
	
	HistoryNode mList;
	int mCount;
	int mSize;
}
