/*
 * Draws one phone entry as a single focusable row. The label is right-aligned before a 56-pixel
 * column, the number starts at that column, and an optional ring tone name sits in the rightmost
 * 80 pixels. Set precomputes the truncated strings and their widths, and paint only draws them.
 * willFocusWithin refuses focus when too little of the row is visible in the window.
 */
package apps.contacts;

import danger.audio.ToneGallery;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;

//
// *** PhoneNumberView ***
//
class PhoneNumberView 	extends View
{
	static final int kLabelMargin = 56;
	static final int kRingToneMargin = 80;

	ContactPhoneRecord	mRecord;
	String				mLabelDrawString;
	String				mNumberDrawString;
	String				mRingToneDrawString;
	/**
	 * Used by paint to right-align the label so it ends 6 pixels before kLabelMargin.
	 */
	int					mLabelWidth;
	
	int					mBaseLine;
	Font				mLabelFont = Font.findSystemFont();
	Font				mNumberFont = Font.findBoldSystemFont();
	Font				mRingToneFont = Font.findSystemFont();

	/**
	 * Scratch rectangles allocated on first use and reused by each willFocusWithin call.
	 */
	Rect				mWindowRect;
	Rect				mWillFocusRect;
	
	public void onAddedToParent()
	{
		// Set runs here because the number's space depends on getWidth(), which the row has once
		// it is in its parent.
		Set(mRecord);
		// Row height fits exactly one line of the bold number font.
		setSize(getWidth(), mNumberFont.getAscent() + mNumberFont.getDescent() + 1);
		
		show();
	}
	
	void Set(ContactPhoneRecord inRec) 
	{ 
		try
		{
			mLabelDrawString = StringUtils.truncate(CardWindow.canonicalDisplayLabel(inRec.GetLabel()), 50, mLabelFont, 2);
			mLabelWidth = mLabelFont.getWidth(mLabelDrawString);
			
			int		numberSpace = getWidth() - kLabelMargin;
			// A missing ring tone and ID 0 both mean no ring tone is shown.
			int		rtID = (inRec.mPhoneRingTone != null) ? inRec.mPhoneRingTone.getID() : 0;
			
			if (rtID != 0)
			{
				mRingToneDrawString = StringUtils.truncate(ToneGallery.getNameFromID(rtID), kRingToneMargin, mRingToneFont, 2);
				// The ring tone column and a 4-pixel gap are taken from the number's space. For
				// example, with a 240-pixel row the number gets 184 pixels, or 100 when a ring
				// tone is shown.
				numberSpace -= kRingToneMargin + 4;
			}
			else
			{
				mRingToneDrawString = null;
			}
		
			mNumberDrawString = StringUtils.truncate(inRec.mPhoneNumber, numberSpace, mNumberFont, 4);
		}
		catch (NullPointerException e){}
	}
	
	public void paint(Pen pen)
	{
		if (isFocused())
		{
			pen.setColor(mStyle.getBackgroundColor(true, true));
			pen.fillRoundRect(0, 0, getWidth(), getHeight(), 3, 3);
		}
		
		try
		{
			pen.setColor(mStyle.getLabelColor(true, isFocused()));
			pen.setFont(mLabelFont);
			pen.drawText(kLabelMargin - mLabelWidth - 6, mBaseLine, mLabelDrawString);
			pen.setFont(mNumberFont);
			pen.drawText(kLabelMargin, mBaseLine, mNumberDrawString);
			
			if (mRingToneDrawString != null)
			{
				pen.setFont(mRingToneFont);
				pen.drawText(getWidth() - kRingToneMargin, mBaseLine, mRingToneDrawString);
			}
		}
		catch (NullPointerException e)
		{
		}
			
	}

	// Only accept focus when the visible part of the window overlaps this view
	// by more than 12 pixels at either edge.
	//
	public boolean willFocusWithin(Rect r)
	{
		if (mWindowRect == null)
			mWindowRect = new Rect();
		Rect	windowBounds = getWindow().getBounds(mWindowRect);
		// Converts the caller's rectangle into window coordinates and clips it in place, so the
		// caller's Rect is changed.
		getParent().localToWindow(r);
		r.clip(r, windowBounds);
		
		if (mWillFocusRect == null)
			mWillFocusRect = new Rect();
		Rect	viewBounds = getBounds(mWillFocusRect);
		localToWindow(viewBounds);
		
		// Example: a row spanning 100 to 120 in window coordinates is refused when the visible
		// region starts below 108 or ends above 112.
		if (r.top > viewBounds.bottom - 12)
			return false;
		
		if (r.bottom < viewBounds.top + 12)
			return false;
		
		return true;
	}
	
	PhoneNumberView(ContactPhoneRecord inRec) 
	{ 
		mBaseLine = mNumberFont.getAscent();
		mRecord = inRec;
		setAcceptFocus(true);
	}
}
