package apps.calendar;

import danger.internal.Date;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Style;
import danger.util.LineBreaker;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

final class EventCell implements Resources
{
	static Font mTimeFont;

	static Date mWorkDate;
	static Date mWorkDate2;

	public final void Layout(int inLeft, int inWidth)
	{
		int overlapCount = (mOverlaps != null) ? mOverlaps.size() : 0;

		mLeft = inLeft;

		if (overlapCount > 0)
		{
			// Only my children get to share my space
			int mergedRanks = 1 + GetUniqueRankCount();
			// The width is split evenly among this cell and each distinct child rank; for example,
			// 120 pixels with two child ranks gives 40 each.
			int width = inWidth / mergedRanks;
			int theRank = mRank + 1;
			mRight = inLeft + width;

			// Leave a gap between my first overlap and my right edge,
			// but only if I start below it
			if (overlapCount > 0)
			{
				EventCell ec = (EventCell)mOverlaps.elementAt(0);
				if (mTop > ec.mTop)
					mRight = ec.mLeft - 2;
			}
			
			// Assign my children their layout. I give them each all
			// of my remaining space on the right.
			for (int i = 0; i < overlapCount; i++)
			{
				EventCell ec = (EventCell)mOverlaps.elementAt(i);
				if (mTop <= ec.mTop)
				{
					if (ec.mRank == theRank)
						ec.Layout(inLeft + width + 2, inWidth - width - 2);
				}
			}

			// Reset for future layouts
			mOverlaps = null;
		}
		else
			mRight = inLeft + inWidth;
	}

	final static int kMinTitleWidth = 30;

	public final void Paint(Pen pen, Style style, Rect rc, int color, int textColor, boolean hilited)
	{
		int left = rc.left;
		int top = rc.top;
		int right = rc.right;
		int bottom = rc.bottom;
		int width = right - left;

		// Box and fill with color and border and fill with hiliting
		if (hilited)
			pen.setColor(0x1C48);
		else
			pen.setColor(0xC2CCF3);
		pen.drawRect(left, top, right, bottom);

		top++;
		if (hilited)
			pen.setColor(0x5868B0);
		else
			pen.setColor(0x9CAEFF);
		pen.drawLine(left + 1, bottom, right, bottom);
		pen.drawLine(right, top, right, bottom);

		// Only draw the interior of the cell if it is sufficiently large;
		// otherwise just fill it.
		if ((bottom - top > 8) && (width > 15))
		{
			// Line height for event cell text
			Font font = pen.getFont();
			int ascent = font.getAscent();
			int lineHeight = ascent + font.getDescent() + 1;

			int lineCount;
			int linePtr;

			// Check for necessity of building the text lines
			if (mTextLines == null)
			{
				// Get the text
				mText = mEvent.Title();

				// Get a LineBreaker
				LineBreaker lb = new LineBreaker(mText, font, width - 3);

				// Break the title into lines
				int lastBreakPos = 0;
				int length = mText.length();
				lineCount = 2;
				mTextLines = new String[lineCount];

				linePtr = 0;
				while (lastBreakPos < length)
				{
					int nextBreakPos = lb.nextLineBreak(lastBreakPos, 0);

					// The array grows by two slots whenever it is full, and the existing lines are
					// copied across first.
					if (linePtr == lineCount)
					{
						lineCount += 2;
						String[] newPtr = new String[lineCount];
						System.arraycopy(mTextLines, 0, newPtr, 0, lineCount - 2);
						mTextLines = newPtr;
					}
						
					mTextLines[linePtr++] = mText.substring(lastBreakPos, nextBreakPos);
					lastBreakPos = nextBreakPos;
				}

				// Always count at least one line
				if (linePtr == 0)
					mTextLines[linePtr++] = "";

				// Save the line count and initialize the draw count to the same
				mTextLineCount = linePtr;
				mDrawLineCount = linePtr;

				// Discard the last line string since we are redrawing again
				mLastLine = null;

				// Discard the old geometry, if any
				mDrawHeight = 0;

				// Possibly (re)build the time string
				if (width > mMinTimeWidth)
					BuildTimeString();
				else
				{
					mTimeText = null;
					mTimeWidth = 0;
				}
				mTimeTop = 0;
			}

			// Fill the interior
			pen.setColor(hilited ? 0x1C48 : color);
			pen.fillRect(left + 1, top, right - 1, bottom - 1);

			// Adjust the text baseline and width for the interior of the cell
			int textTop = top + ascent;
			left += (width > 40) ? 3 : 1;
			bottom--;
			width -= 3;

			// A change in height invalidates the cached layout
			int cellHeight = bottom - top;
			if (mDrawHeight != cellHeight)
			{
				// Prepare for new geometry
				mDrawHeight = cellHeight;
				mLastLine = null;
			}

			String lastLine;
			// Have we laid out yet?
			if (mLastLine == null)
			{
				// How many lines fit
				linePtr = cellHeight / lineHeight;
				// When not every line fits, the last visible line is truncated with room left for
				// the time beside it, and any lines after it are not drawn.
				if (linePtr < mTextLineCount)
				{
					// Can't fit all the lines, truncate
					if (linePtr > 0)
						linePtr--;
					
					// save space for time label
					if (mTimeWidth > 0)
					{
						width -= mTimeWidth + 5;
						mTimeTop = 0;
					}

					// Truncate the last line that will fit
					lastLine = StringUtils.truncate(mTextLines[linePtr], width, font, 2);
				}
				else
				{
					// All lines fit
					if (linePtr > 0)
						linePtr--;
					// This assignment overrides the decrement just above, so the last line drawn
					// is always the final title line.
					linePtr = mTextLineCount - 1;

					lastLine = mTextLines[linePtr];

					// Eight pixels under the last line are needed to place the time below it; if
					// there is less room, the time goes on the same line after the text.
					if ((linePtr + 1) * lineHeight + 8 > mDrawHeight)
					{
						// No room for the time below the last line
						if (mTimeWidth > 0)
						{
							// Make room for the time after the last line
							width -= mTimeWidth + 5;
							lastLine = StringUtils.truncate(lastLine, width, font, 2);

							// Draw the time on the same line
							mTimeTop = 0;
						}
					}
					else
					{
						if (width > mMinTimeWidth - 30)
							BuildTimeString();

						// Good fit below
						mTimeTop = 8;
					}
				}

				// Save off the width of the last line
				if (mTimeWidth > 0)
					mLastLineWidth = font.getWidth(lastLine);

				// Cache this geometry
				mLastLine = lastLine;
				mDrawLineCount = linePtr;
			}
			else
			{
				// Use the cached geometry
				linePtr = mDrawLineCount;
			}

			// Now draw the lines
			pen.setColor(hilited ? style.getBackgroundColor(false) : textColor);
			for (int i = 0; i < linePtr; i++)
			{
				String aLine = mTextLines[i];

				pen.drawText(left, textTop, aLine);

				// Advance to the next line
				textTop += lineHeight;
			}

			// Draw the last line and the time
			if (mLastLine != null)
			{
				pen.drawText(left, textTop, mLastLine);
				if (mTimeText != null)
				{
					if (mTimeTop == 0)
						left += mLastLineWidth + 5;
					pen.setFont(mTimeFont);
					pen.drawText(left, textTop + mTimeTop, mTimeText);
					pen.setFont(font);
				}
			}
		}
		else
		{
				pen.setColor(hilited ? style.getColor(30) : color);
			pen.fillRect(left + 1, top, right - 1, bottom - 1);
		}
	}


	// Time range string builder
	final String BuildTimeString(Date inStartDate, Date inEndDate)
	{
		String fmt = LocaleUtils.getMinimalTimeFormat();
		String startStr = DateFormat.withFormat(fmt, inStartDate);
		String endStr = DateFormat.withFormat(fmt, inEndDate);
		return StringFormat.fromRsrc(156, startStr, endStr);
	}
	
	final String WidestTimeString(Font inFont)
	{
		String width = DateFormat.widestWithFormat(LocaleUtils.getMinimalTimeFormat(), inFont);
		return StringFormat.fromRsrc(156, width, width);
	}

	final void BuildTimeString()
	{
		// Local start and end times of the event
		Date starting = mWorkDate;
		Date ending = mWorkDate2;
		// The two shared static dates are overwritten on every call, so their values are only good
		// until the next call.
		starting.setUnixTimeLocal(mEvent.mStartTimeLocal);
		ending.setUnixTimeLocal(mEvent.mStartTimeLocal + mEvent.mDuration);

		// Now build the String
		String text = BuildTimeString(starting, ending);

		// Cache the text and its width
		mTimeText = text;
		mTimeWidth = mTimeFont.getWidth(text);
	}

	private final int GetUniqueRankCount()
	{
		// Count the increasing ranks among the overlaps at or below me
		int lastRank = 0;
		int childCount = 0;
		int overlapCount = mOverlaps.size();

		for (int i = 0; i < overlapCount; i++)
		{
			EventCell ec = (EventCell)mOverlaps.elementAt(i);
			if (mTop <= ec.mTop)
			{
				if (ec.mRank > lastRank)
				{
					lastRank = ec.mRank;
					childCount++;
				}
			}
		}

		return childCount;
	}

	public final void AddOverlap(EventCell inOverlap)
	{
		// Lazy creation
		if (mOverlaps == null)
			mOverlaps = new Vector();

		mOverlaps.addElement(inOverlap);
	}

	public final int GetOverlapCount()
	{
		return mOverlaps == null ? 0 : mOverlaps.size();
	}

	public EventCell(EventRecord inEvent)
	{
		mEvent = inEvent;
		mRank = 0;

		// Possibly initialize the working dates
		if (mWorkDate == null)
			mWorkDate = new Date(0, null);
		if (mWorkDate2 == null)
			mWorkDate2 = new Date(0, null);
		if (mTimeFont == null)
		{
			mTimeFont = Font.findFont("Twig8");
			mMinTimeWidth = mTimeFont.getWidth(WidestTimeString(mTimeFont)) + kMinTitleWidth;
		}
	}

	static int mMinTimeWidth;

	public static final int kRankMax = 20;

	EventRecord		mEvent;
	int 			mTop;
	int 			mBottom;
	int 			mLeft;
	int 			mRight;
	String			mText;
	String[]		mTextLines;
	int				mTextLineCount;
	int				mLastLineWidth;
	String			mTimeText;
	int				mTimeWidth;
	int				mTimeTop;
	int				mDrawHeight;	// Last height to which I was drawn
	int				mDrawLineCount;	// Numbers of lines drawn last time
	String			mLastLine;		// With truncation or time appended
	Vector			mOverlaps;
	int				mRank;
}
