/*
 * Caches the strings, pixel widths, label offset and icon that one call log row needs, so drawing
 * does no measuring. updateFromInfo computes these from the CallInfo and the shared text width
 * sTextWidth. The constructor runs it once and, when the info has no contact details yet, listens
 * for the info's change event, recomputes, and tells delegates through update. Delegates are held
 * either as one object or as a weak list.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.util.ActiveObject;
import danger.util.ActiveObject.Delegate;
import danger.util.ActiveObject.WeakDelegateList;
import danger.util.StringUtils;
import danger.util.format.DateFormat;

/**
 * Stores a rendering specific information for a CallInfo such as the pixel width of
 * a string. This avoids having to compute it every time the CallLogView is drawn.
 */

final class CallLogViewItem extends Listener implements ActiveObject, Resources
{
	/**
	 * Pixel gap between the bottom-line number and its label.
	 */
	private static final int kBottomFieldPad = 7;

	static final int kBitmapPad = 3;
	/**
	 * Pixels reserved between the top-line name and the duration.
	 */
	private static final int kTopLinePad = 50;

	//--------------------------------------------------------------------------

	private static final int kEventCallInfoChanged = 1;

	//--------------------------------------------------------------------------

	final CallInfo mInfo;

	// precalculated string values to draw..
	
	String mDuration;
	int    mDurationWidth;

	/**
	 * Name or number, truncated to fit beside the duration.
	 */
	String mTopLine;

	String mDateString;
	int mDateWidth;

	String mBottomLine;
	String mBottomLineLabel;
	/**
	 * Holds a horizontal offset: the number's width plus kBottomFieldPad, or 0 when no label is
	 * shown.
	 */
	int mBottomLineLabelY;
	/**
	 * Row text width shared by every item; it must be set before items are built or refreshed,
	 * since every truncation here reads it.
	 */
	static int sTextWidth;

	Bitmap mCallLogBitmap;

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------

	private final void updateFromInfo()
	{
	Font nameFont  = Font.findBoldSystemFont();
	Font infoFont  = Font.findSystemFont();
	Font labelFont = Font.findBoldSystemFont();

	int maxTopLineWidth;

	// get icons (state 5 is a missed call)

	if (mInfo.isIncoming() && mInfo.inCallState(5))
		mCallLogBitmap = Telephone.sMe.getBitmap(5);
	else if (mInfo.isIncoming())
		mCallLogBitmap = Telephone.sMe.getBitmap(3);
	else
		mCallLogBitmap = Telephone.sMe.getBitmap(4);
						
	// render info..

	if (mInfo.inCallState(5))
	{
		// Missed calls show no duration, so the name may use the full text width.
		mDuration = "";
		mDurationWidth = 0;
		maxTopLineWidth = sTextWidth;
	}
	else
	{
		mDuration = mInfo.getDurationAsString();
		mDurationWidth = infoFont.getWidth(mDuration);
		// For example, with sTextWidth 200 and a duration 30 px wide, the name is truncated to 200
		// - 50 - 30 = 120 px.
		maxTopLineWidth = sTextWidth - kTopLinePad - infoFont.getWidth(mDuration);
	}

	mTopLine = mInfo.getNameOrNumber();
	mTopLine = StringUtils.truncate(mTopLine, maxTopLineWidth, nameFont, 2);

	mDateString = formatDateString(mInfo.mCallStart);
	mDateWidth = infoFont.getWidth(mDateString);

	// render bottom line
	
	if ((mInfo.mEntryName == null) || (mInfo.mEntryLabel == null))
	{
		// The bottom line appears only when the call has both a contact name and a label.
		mBottomLine = "";
		mBottomLineLabel = "";
		mBottomLineLabelY = 0;
	}
	else
	{
		mBottomLine = mInfo.getFormattedNumber();

		mBottomLineLabel = mInfo.mEntryLabel;

		// Unlabeled entries keep the number but show no label text.
		if (Telephone.isUnlabeled(mBottomLineLabel))
			mBottomLineLabel = "";

		int needed = infoFont.getWidth(mBottomLine) + kBottomFieldPad
					+ labelFont.getWidth(mBottomLineLabel);

		// For example, with sTextWidth 200, date 60, number 90 and label 50, the need is 90 + 7 +
		// 50 = 147, which is at least 140, so the label is dropped and the number is truncated to
		// 133 px.
		if (needed >= sTextWidth - mDateWidth)
		{
			mBottomLine = StringUtils.truncate(mBottomLine, sTextWidth - mDateWidth - kBottomFieldPad, infoFont, 2);
			mBottomLineLabel = "";
			mBottomLineLabelY = 0;
		}
		else
		{
			mBottomLineLabelY = kBottomFieldPad + infoFont.getWidth(mBottomLine);
		}
	}
	}

	//--------------------------------------------------------------------------

	private static final String formatDateString (danger.internal.Date date)
	{
		// Zero days between the date and now gives string 174, one day measured from now gives
		// string 175, and anything else gives a short four-digit-year date; the short time is
		// appended after a space in every case.
		danger.internal.Date now = new danger.internal.Date();
		String time = " "+DateFormat.getShortTime(date);

		if (date.getDaysBetween(now) == 0)
			return Telephone.sMe.getString(174)+time;
		else
		if (now.getDaysBetween(date) == 1)
			return Telephone.sMe.getString(175)+time;
		else
			return DateFormat.getShort4DigDate(date)+time;
	}
	
	//--------------------------------------------------------------------------

	public final boolean receiveEvent (Event e)
	{
	switch (e.type)
	{
	case kEventCallInfoChanged:
			updateFromInfo();
			update();

			// The item stops listening once contact info is present; until then it keeps handling
			// changes.
			if (mInfo.mHasContactInfo)
				mInfo.unregisterForChangedEvent(this); // only need it one time
			break;
	}

	return super.receiveEvent(e);
	}
		
	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	
	private ActiveObject.Delegate mDelegate;

	/**
	 * The first delegate is stored directly; a second turns the field into a weak list with the
	 * new delegate first, and each later add rebuilds the list with the newest delegate first.
	 */
	public final synchronized void addDelegate (ActiveObject.Delegate delegate)
	{
		if (delegate == null)
			throw new NullPointerException("delegate == null");

		if (mDelegate == null)
			mDelegate = delegate;
		else
			{
			ActiveObject.WeakDelegateList newList;

			newList = new ActiveObject.WeakDelegateList();
			newList.add(delegate);

			if (mDelegate instanceof ActiveObject.WeakDelegateList)
				{
				ActiveObject.WeakDelegateList oldList;

				oldList = (ActiveObject.WeakDelegateList) mDelegate;

				for (int s=oldList.size(), index=0; index<s; index++)
					newList.add(oldList.get(index));

				}
			else
				newList.add(mDelegate);

			mDelegate = newList;
			}
	}

	/**
	 * With a single delegate, any other value throws; with a list, it is removed from the list,
	 * which stays in place even when it becomes empty.
	 */
	public final synchronized void removeDelegate (ActiveObject.Delegate delegate)
	{
		if (mDelegate == null)
			throw new IllegalArgumentException("not a delegate: "+delegate);

		if ((mDelegate instanceof ActiveObject.WeakDelegateList))
			((ActiveObject.WeakDelegateList)mDelegate).remove(delegate);
		else
			{
			if (delegate != mDelegate)
				throw new IllegalArgumentException("not a delegate: "+delegate);

			mDelegate = null;
			}
	}

	public final void update()
	{
		// The field is read once into a local so the null check and the call use the same
		// delegate, since this method is not synchronized.
		ActiveObject.Delegate d = mDelegate;
		if (d != null) d.onUpdate(this);
	}

	//--------------------------------------------------------------------------

	public final void unregisterForAllEvents() { mInfo.unregisterForChangedEvent(this); }

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	
	CallLogViewItem (CallInfo info)
	{
	mInfo = info;
	
	// start listening for changes in event name & icon
	if (!info.mHasContactInfo)
		info.registerForChangedEvent(this, kEventCallInfoChanged);

	// The fields are computed at once so the row can be drawn before any change event arrives.
	updateFromInfo();
	}
}
