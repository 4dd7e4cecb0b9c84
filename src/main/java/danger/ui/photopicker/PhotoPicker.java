package danger.ui.photopicker;

import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.View;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A screen listing the photos of the gallery. Selecting a photo checks or unchecks it (within
 * the count and size limits); return sends the event with the checked photos, as a
 * PhotoRecordIPCPayload argument, and closes the screen. With a limit of one photo, selecting
 * it is enough.
 */
public class PhotoPicker extends ScreenWindow
{
	public static PhotoPicker createPicker()
	{
		return new PhotoPicker();
	}

	private PhotoPicker()
	{
		// Both limits start at Integer.MAX_VALUE, so until the setters are called any count and
		// any total size is accepted.
		mMaxCount = Integer.MAX_VALUE;
		mMaxBytes = Integer.MAX_VALUE;
		mList = new PhotoList(this);
		addChild(mList);
		mList.show();
		setFocusedChild(mList);
	}

	/**
	 * The event sent when done: type, what and data as given, the photos as argument.
	 */
	public void setEvent(Listener inTarget, int inType, int inWhat, int inData)
	{
		mEvent = new Event(inTarget, inType, inWhat, inData, null);
	}

	public void setMaxSelectionCount(int inCount)
	{
		mMaxCount = inCount;
	}

	public void setMaxSelectionByteCount(int inBytes)
	{
		mMaxBytes = inBytes;
	}

	/**
	 * There is no camera in this simulator, so the picker always starts in the photo list.
	 */
	public void setStartInCaptureView(boolean inCapture)
	{
	}

	public void show()
	{
		// The list is sized and refilled from the gallery on every show, so rows() sees the
		// window's height and photos added since the last showing appear.
		mList.setSize(getWidth(), getHeight());
		mList.load();
		super.show();
	}

	/**
	 * Checks or unchecks a photo; false when the limits refuse it.
	 */
	boolean toggle(PhotoRecord inRecord)
	{
		// Unchecking is always allowed, whatever the limits.
		if (mChosen.contains(inRecord))
		{
			mChosen.removeElement(inRecord);
			return true;
		}
		if (mChosen.size() >= mMaxCount)
			return false;
		// The size limit covers the total of every checked photo plus this one: with 300000 and
		// 200000 bytes checked, a 100000-byte photo makes 600000, refused under a limit of 500000.
		int bytes = inRecord.getRawBitmapDataSize();
		for (int i = 0; i < mChosen.size(); i++)
			bytes += ((PhotoRecord)mChosen.elementAt(i)).getRawBitmapDataSize();
		if (bytes > mMaxBytes)
			return false;
		mChosen.addElement(inRecord);
		// With a limit of one, the first check finishes the pick at once.
		if (mMaxCount == 1)
			done();
		return true;
	}

	boolean isChosen(PhotoRecord inRecord)
	{
		return mChosen.contains(inRecord);
	}

	/**
	 * Sends the checked photos and closes.
	 */
	void done()
	{
		// The screen closes even when nothing is sent: with no event set, or no photo checked,
		// return only dismisses it.
		hide();
		if (mEvent == null || mChosen.size() == 0)
			return;
		PhotoRecord[] records = new PhotoRecord[mChosen.size()];
		mChosen.copyInto(records);
		// A new event made from the stored one carries the photos, so the stored one is not given
		// the argument.
		Event e = new Event(mEvent);
		e.argument = new PhotoRecordIPCPayload(records);
		e.sendToTarget();
	}

	/**
	 * The rows: a thumbnail and the name of each photo, checked ones marked.
	 */
	static final class PhotoList extends View
	{
		PhotoList(PhotoPicker inPicker)
		{
			mPicker = inPicker;
			mRecords = new Vector();
			setAcceptFocus(true);
		}

		void load()
		{
			mRecords.removeAllElements();
			PhotoGallery g = PhotoGallery.instance();
			for (int i = 0; i < g.getRecordCount(); i++)
				mRecords.addElement(g.getRecordAt(i));
			// A reload puts the cursor and the scroll back on the first row; with no records
			// mCurrent is still 0, which the handlers check against the size.
			mCurrent = 0;
			mTop = 0;
			invalidate();
		}

		private final int rows()
		{
			// At least one row, so a window shorter than a row still shows and scrolls one photo;
			// a height of 100 gives 3 rows.
			return Math.max(1, getHeight() / kRowHeight);
		}

		private final boolean move(int inDelta)
		{
			int next = mCurrent + inDelta;
			// A move past either end changes nothing and returns false, so the event is not taken
			// as handled.
			if (next < 0 || next >= mRecords.size())
				return false;
			mCurrent = next;
			// Keeps the cursor in view: scroll up to it, or down until it is the last visible row.
			// With 3 rows and top 0, moving to 3 gives top 1.
			if (mCurrent < mTop)
				mTop = mCurrent;
			else if (mCurrent >= mTop + rows())
				mTop = mCurrent - rows() + 1;
			invalidate();
			return true;
		}

		public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
		{
			if (inWhichWidget == -8 || inWhichWidget == -1)
				return move(1);
			if (inWhichWidget == -6)
				return move(-1);
			return super.eventWidgetDown(inWhichWidget, inEvent);
		}

		public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
		{
			// The size check covers the empty list, where mCurrent is still 0.
			if (inWhichWidget == -2 && mCurrent < mRecords.size())
			{
				mPicker.toggle((PhotoRecord)mRecords.elementAt(mCurrent));
				invalidate();
				return true;
			}
			if (inWhichWidget == -1)
				return move(-1);
			return super.eventWidgetUp(inWhichWidget, inEvent);
		}

		public boolean eventKeyUp(char inChar, Event inEvent)
		{
			if (inChar == '\r')
			{
				mPicker.done();
				return true;
			}
			return super.eventKeyUp(inChar, inEvent);
		}

		public void paint(Pen p)
		{
			Font f = Font.findSystemFont();
			clear(p);
			p.setFont(f);
			for (int i = mTop; i < mRecords.size() && i < mTop + rows(); i++)
			{
				PhotoRecord r = (PhotoRecord)mRecords.elementAt(i);
				int y = (i - mTop) * kRowHeight;
				// The highlight shows only while the list has focus.
				boolean current = i == mCurrent && isFocused();
				if (current)
				{
					p.setColor(mStyle.getBackgroundColor(true, true));
					p.fillRect(0, y, getWidth(), y + kRowHeight);
				}
				// Each thumbnail is made once per record and cached; a null result is not cached,
				// so it is tried again on the next paint.
				Bitmap thumb = (Bitmap)mThumbs.get(r);
				if (thumb == null)
				{
					// For 26-pixel rows this asks for at most 34 by 24 (4:3), drawn one pixel
					// below the row's top.
					thumb = r.getThumbnailBitmapWithHints(kRowHeight * 4 / 3, kRowHeight - 2);
					if (thumb != null)
						mThumbs.put(r, thumb);
				}
				if (thumb != null)
					p.drawBitmap(14, y + 1, thumb);
				p.setColor(mStyle.getLabelColor(true, current));
				if (mPicker.isChosen(r))
					p.drawText(2, y + (kRowHeight + f.getAscent()) / 2, "*");
				// The name starts after the thumbnail column, at 14 + 34 + 4 = 52; the baseline
				// centres the text in the row.
				p.drawText(14 + kRowHeight * 4 / 3 + 4, y + (kRowHeight + f.getAscent()) / 2, r.getName());
			}
			if (mRecords.size() == 0)
			{
				p.setColor(mStyle.getLightTextColor(false));
				p.drawText(4, f.getAscent() + 4, "No photos");
			}
		}

		private static final int	kRowHeight = 26;

		private final PhotoPicker	mPicker;
		private final Vector		mRecords;
		private final Hashtable		mThumbs = new Hashtable();
		private int					mCurrent;
		private int					mTop;
	}

	private final PhotoList	mList;
	private final Vector	mChosen = new Vector();
	private Event			mEvent;
	private int				mMaxCount;
	private int				mMaxBytes;
}
