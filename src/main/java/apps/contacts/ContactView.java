package apps.contacts;

import danger.messaging.IMServices;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.util.StringUtils;

/**
 * One list row for a contact, showing the name, then right-aligned info text, then a label column.
 */
public class ContactView extends Container
implements Resources
{
	boolean mIsSelected;

	ContactDataRecord mCacheItem;

	String mNameText;
	String mInfoText;
	String mLabelText;

	int mNameTextWidth;
	int mInfoTextWidth;

	int mInfoTextColor;
	int mNameTextColor;
	int mLabelTextColor;

	int mAscent;
	Font mFontBold;

	static int sNameColumnWidth;
	static int sNameAndInfoColumnWidth;
	static final int kInfoColumnWidth = 90;
	static final int kLabelColumnWidth = 40;

	private static Bitmap sDottedLineBitmap;
	private static Bitmap sExternalStorageBitmap;

	int mMyContactOffset;
	private static Bitmap sMyContactBitmap;

	/**
	 * Must run before any ContactView builds strings, because it sets the column widths and the
	 * bitmap used for the user's own contact. Example: on a 240-wide screen the name column is 240
	 * - 130 = 110, and name plus info is 200.
	 */
	public static void init()
	{
		sNameColumnWidth = Screen.getWidth() - (kInfoColumnWidth + kLabelColumnWidth);
		sNameAndInfoColumnWidth = sNameColumnWidth + kInfoColumnWidth;
		
		sMyContactBitmap = Contacts.mMe.getBitmap(70);
	}

	public final void setCacheItem(ContactDataRecord item)
	{
		mCacheItem = item;
		buildDisplayStrings();
	}

	public final void setIsSelected(boolean inIsSelected)
	{
		mIsSelected = inIsSelected;
		updateColors();
	}

	public void paint(Pen pen)
	{
		Rect bounds;

		bounds = getBounds();

		boolean online = false;
		int x = bounds.left + 3;
		int y = bounds.top + mAscent;

		// Erase color is the unselected background.
		int eraseColor = mStyle.getForegroundColor(true, !mIsSelected);
		
		if (mCacheItem == null)
		{
			 pen.setColor(eraseColor);
			 pen.fillRect(bounds);
			 return;
		}
		
		pen.setFont(mFontBold);
		
		if( mIsSelected )
		{
			pen.setColor(mStyle.getBackgroundColor(true, true));
			pen.fillRoundRect(bounds, 3, 3);
		}

		// The name is drawn in green when any of the contact's IM buddies is online.
		int numIM = mCacheItem.getIMCount();
		if( Contacts.mMe.getShowOnlineStatus() )
		{		
			for( int i = 0; i < numIM && !online; i++ )
			{
				String				serviceName = mCacheItem.getIMLabel( i );
				String				name = mCacheItem.getIMAccount( i );
				
				if( IMServices.isBuddyOnline( name, serviceName ) )
					online = true;
			}
		}

		pen.setColor(mStyle.getForegroundColor(true, mIsSelected));

		if (sDottedLineBitmap == null)
			sDottedLineBitmap = Contacts.mMe.getBitmap(2);

		// The dotted line runs under the whole row; the name and info spans are then blanked over
		// it with the erase color.
		pen.drawBitmap(x, y - 1, sDottedLineBitmap);

		if (mNameTextWidth > 0)
		{
			pen.setColor(eraseColor);
			pen.drawLine(x, y - 1, x + mNameTextWidth, y - 1);

			if( online )
				pen.setColor( 0x6600 );
			else
				pen.setColor(mNameTextColor);

			// The user's own contact draws its icon vertically centred, then shifts the name right
			// by mMyContactOffset. The baseline is restored afterwards.
			if( mCacheItem.isMine() )
			{
				int		thisY = y;
				
				y = bounds.getHeight() / 2 - sMyContactBitmap.getHeight() / 2;
				
				pen.drawBitmap( x, y, sMyContactBitmap );

				x = bounds.left + mMyContactOffset;

				y = thisY;
			}

			pen.drawText(x, y, mNameText);
		}

		// The info text ends at the right edge of the name-plus-info column, so its start depends
		// on its own width.
		x = bounds.left + sNameAndInfoColumnWidth - mInfoTextWidth;
		pen.setColor(eraseColor);
		pen.drawLine(x - 2, y - 1, x + mInfoTextWidth + 2, y - 1);
		pen.setColor(mInfoTextColor);
		pen.drawText(x, y, mInfoText);

		// Is this contact actually on the SIM card, not in our database?
		if( mCacheItem.mCategory == -3 )
		{
			if( sExternalStorageBitmap == null )
				sExternalStorageBitmap = Contacts.mMe.getBitmap(140);

			x = bounds.left + bounds.getWidth() - sExternalStorageBitmap.getWidth() - 7;
			y = bounds.getHeight() / 2 - sExternalStorageBitmap.getHeight() / 2;
			
			pen.drawBitmap( x, y, sExternalStorageBitmap );	
		}
		else
		{
			x += mInfoTextWidth + 2;

			if (!StringUtils.isEmpty(mLabelText))
			{
				pen.setColor(mLabelTextColor);
				pen.drawText(x, y, mLabelText);
			}
		}
	}

	private final void updateColors()
	{
		mNameTextColor = mStyle.getLabelColor(true, mIsSelected);
		mLabelTextColor = mStyle.getLightTextColor(mIsSelected);

		// If the info string is the placeholder for missing data, draw it
		// in the label color. Otherwise use the name color.
		if( mInfoText != null && mInfoText.equals( Contacts.GetAppString( 61 ) ) )
			mInfoTextColor = mLabelTextColor;
		else
			mInfoTextColor = mNameTextColor;
	}

	/**
	 * Widths are measured after the strings are final; updateColors runs after the placeholder is
	 * applied so its check can see it.
	 */
	private final void buildDisplayStrings()
	{
		if (mCacheItem == null)
			return;

		mMyContactOffset = 0;
		if( mCacheItem.isMine() )
			mMyContactOffset = sMyContactBitmap.getWidth() + 5;

		// Build strings for name and info.
		mNameText = (Contacts.mMe.mSortType == 0) ? mCacheItem.getDisplayNameFirst() : mCacheItem.getDisplayNameLast();
		mInfoText = mCacheItem.getDisplayInfoString();

		// Build the translated, truncated string for the label.
		mLabelText = StringUtils.truncate(TranslationMap.getTranslation(
								TranslationMap.sLabels,
								mCacheItem.getDisplayLabel()),
								kLabelColumnWidth - 2,
								mFontBold,
								2);

		// Bit 1 of the flags chooses truncation mode 12 rather than 2 for the info text.
		boolean truncateAtEnd = ((mCacheItem.mFlags & 1) == 0) ? true : false;
		
		// Determine width of name and info strings.
		mNameTextWidth = (mNameText != null) ? mFontBold.getWidth(mNameText) : 0;
		if( StringUtils.isEmpty( mInfoText ) )
			mInfoText = Contacts.GetAppString( 61 );
		updateColors();
		mInfoTextWidth = mFontBold.getWidth(mInfoText);

		// If the two strings exceed the total width of the column then
		// we truncate the name string first. If the total is still too wide,
		// then we truncate the info string as well, with the truncation
		// flags chosen by the contact's flags.
		if ((mNameTextWidth + mInfoTextWidth + 8 + mMyContactOffset) > sNameAndInfoColumnWidth)
		{
			// Truncate name string.
			mNameText = StringUtils.truncate(mNameText,
							sNameColumnWidth - (6 + mMyContactOffset),
							mFontBold,
							2);
			// Compute new width of truncated name string.
			mNameTextWidth = mFontBold.getWidth(mNameText);

			// If total is still too wide, then truncate the info string
			// relative to the end of the name string.
			if ((mNameTextWidth + mInfoTextWidth + 8 + mMyContactOffset) > sNameAndInfoColumnWidth)
			{
				int truncFlags = (truncateAtEnd) ? 2 : 12;

				// Truncate the info string so that it does not exceed the
				// total allowed for display of both the truncated name and
				// the info string.
				mInfoTextWidth = sNameAndInfoColumnWidth - (mNameTextWidth + 8 + mMyContactOffset);
				mInfoText = StringUtils.truncate(mInfoText, mInfoTextWidth, mFontBold, truncFlags);
				mInfoTextWidth = mFontBold.getWidth(mInfoText);
			}
		}
	}

	public ContactView(ContactDataRecord item, int inWidth)
	{
		mCacheItem = item;

		mFontBold = Font.findBoldSystemFont();
		mAscent = mFontBold.getAscent();
		int lineHeight = mAscent + mFontBold.getDescent();

		setSize(inWidth, lineHeight);
	}
}
