/*
 * Keeps an ordered list of ByteCountTransaction records that reset empties; the detail-level
 * constants rise from summary (0) to super-verbose (2).
 */
package apps.browser;

import java.util.Vector;

public class ByteCounter
{
	static final int REPORT_DETAIL_LEVEL_SUMMARY			= 0;
	static final int REPORT_DETAIL_LEVEL_VERBOSE			= 1;
	static final int REPORT_DETAIL_LEVEL_SUPER_VERBOSE		= 2; 

	Vector mTransactions;


	public
	ByteCounter()
	{
		mTransactions		= new Vector();
	}

	void
	reset()
	{
		mTransactions.removeAllElements();
	}
	
	void
	append(ByteCountTransaction tran)
	{
		mTransactions.addElement(tran);
	}

	String
	getStats(int detailLevel)
	{
		return null;
	}

	void
	showStats(int detailLevel)
	{
	}
}
