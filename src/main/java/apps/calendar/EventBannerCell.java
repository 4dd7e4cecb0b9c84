/*
 * Holds one EventRecord and, for a given width and font, works out its date label, the title
 * shortened to fit beside that label, and the icon to draw.
 */
package apps.calendar;

import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

final class EventBannerCell
{
	EventRecord mEvent;

	String		mTitle;
	int			mTitleWidth;

	String		mDateString;

	Bitmap		mIcon;


	final void Layout(int inWidth, Font inFont)
	{
		Date d = mEvent.StartDate();
		mDateString = DateFormat.getShortDateNoYear(d);
		// Events longer than 86400 seconds (one day) show a start-to-end date range.
		if ( mEvent.mDuration > 86400 )
		{
			d = mEvent.EndDate();
			mDateString = StringFormat.fromRsrc( 34, mDateString, DateFormat.getShortDateNoYear(d) );
		}
		
		// The title gets the width left after the date string and a 4-pixel gap.
		mTitle = StringUtils.makeDisplayString(mEvent.Title(), inWidth - inFont.getWidth(mDateString) - 4, inFont);
		mTitleWidth = inFont.getWidth(mTitle);

		int iconID = mEvent.Icon();
		// Icon IDs are stored one-based, so zero or less picks the default small icon.
		mIcon = iconID > 0 ? Calendar.getIcon( iconID - 1 ) : Calendar.mIcon_Small;
	}


	EventBannerCell(EventRecord inEvent)
	{
		mEvent = inEvent;
	}
}
