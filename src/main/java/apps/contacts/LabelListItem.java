/*
 * Holds one label/text row; mDrawString caches the truncated text.
 */
package apps.contacts;

final class LabelListItem
	{
	String mLabel;
	String mText;
	String mDrawString;
	
	LabelListItem( String inLabel, String inText )
		{
		mLabel = inLabel;
		mText = inText;
		mDrawString = null;
		}
	}
