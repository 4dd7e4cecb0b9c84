package apps.email;

import java.util.Comparator;

/**
 * Orders a mail's links by the length of the text that is searched for in the body, shortest
 * first. Attachment.findURLs works from the end of the list, so a longer link is placed before a
 * shorter one that it contains (a.com/x before a.com).
 */
class LinkComparator implements Comparator
{
	public int compare(Object inLink1, Object inLink2)
	{
		String link1 = (String)inLink1;
		String link2 = (String)inLink2;
		int diff = matchLength(link1) - matchLength(link2);
		if (diff != 0)
			return diff;
		// Equal lengths fall back to string order, so different links never compare as equal.
		return link1.compareTo(link2);
	}

	/**
	 * The length without the prefix that findURLs drops before searching.
	 */
	private static int matchLength(String inLink)
	{
		if ((inLink.startsWith("mailto:") || inLink.startsWith("http://")) && inLink.length() > 7)
			return inLink.length() - 7;
		if (inLink.startsWith("phone:") && inLink.length() > 6)
			return inLink.length() - 6;
		return inLink.length();
	}
}
