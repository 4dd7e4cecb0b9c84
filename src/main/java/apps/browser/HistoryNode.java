/*
 * One entry of a singly linked history list, holding a page title and URL.
 */
package apps.browser;

class HistoryNode
{
	String mTitle;
	String mURL;
	HistoryNode	mNext;	// linked list

	public HistoryNode(String inTitle, String inURL, int inVisitDate)
	{
		mTitle = inTitle;
		mURL = inURL;
	}
}
