package danger.ui;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.ui.photopicker.PhotoPicker;

import java.util.Vector;

/**
 * A grid of icons to choose one from; the value is the index of the chosen icon. Besides plain
 * icons it may hold a default icon, a photo, and a "pick a photo" cell: selecting that cell
 * opens the photo picker, and the photo picked becomes the photo cell and is chosen.
 */
public class IconPicker extends Control
{
	/**
	 * mKinds runs parallel to mIcons: index i of one describes index i of the other.
	 */
	private static final int	kNormal = 0;
	private static final int	kDefault = 1;
	private static final int	kPhoto = 2;
	private static final int	kPhotoPicker = 3;

	/**
	 * Sent by the photo picker to this picker.
	 */
	private static final int	kEventPhotoPicked = 1;

	public IconPicker()
	{
		mIcons = new Vector();
		mKinds = new Vector();
		mMaxRows = 2;
		mMaxColumns = 5;
		// Cells are at least 20 pixels and grow to the largest icon plus 4.
		mCellWidth = kMinCell;
		mCellHeight = kMinCell;
		resize();
	}

	//	----------------------------------------------------------------	icons

	public void addIcon(Bitmap inIcon)
	{
		add(inIcon, kNormal);
	}

	public void addDefaultIcon(Bitmap inIcon)
	{
		add(inIcon, kDefault);
	}

	public void addPhotoIcon(Bitmap inIcon)
	{
		add(inIcon, kPhoto);
	}

	public void addPhotoPickerIcon()
	{
		// The picker cell takes the icon set so far, possibly null; setPhotoPickerIconAndTitle
		// replaces it later.
		add(mPhotoPickerIcon, kPhotoPicker);
	}

	/**
	 * The icon (and the title shown for it when chosen) of the "pick a photo" cell.
	 */
	public void setPhotoPickerIconAndTitle(Bitmap inIcon, String inTitle)
	{
		mPhotoPickerIcon = inIcon;
		mPhotoPickerTitle = inTitle;
		// Integer equals compares values, so indexOf finds the kind.
		int i = mKinds.indexOf(new Integer(kPhotoPicker));
		if (i >= 0)
			mIcons.setElementAt(inIcon, i);
		invalidate();
	}

	/**
	 * Without duplicates allowed, an icon already in the grid is not added again.
	 */
	public void setAllowDuplicates(boolean inAllow)
	{
		mAllowDuplicates = inAllow;
	}

	private final void add(Bitmap inIcon, int inKind)
	{
		// Duplicates are found with contains. A null icon is always added.
		if (!mAllowDuplicates && inIcon != null && mIcons.contains(inIcon))
			return;
		mIcons.addElement(inIcon);
		mKinds.addElement(new Integer(inKind));
		if (inIcon != null)
		{
			mCellWidth = Math.max(mCellWidth, inIcon.getWidth() + 4);
			mCellHeight = Math.max(mCellHeight, inIcon.getHeight() + 4);
		}
		// The first icon added becomes the chosen one.
		if (mValue < 0 || mIcons.size() == 1)
			mValue = 0;
		resize();
	}

	public void removeAllItems()
	{
		mIcons.removeAllElements();
		mKinds.removeAllElements();
		mValue = 0;
		mFirstRow = 0;
		invalidate();
	}

	private final int indexOfKind(int inKind)
	{
		return mKinds.indexOf(new Integer(inKind));
	}

	private final int kindAt(int inIndex)
	{
		if (inIndex < 0 || inIndex >= mKinds.size())
			return -1;
		return ((Integer)mKinds.elementAt(inIndex)).intValue();
	}

	public int getDefaultIconIndex()
	{
		return indexOfKind(kDefault);
	}

	public int getPhotoIconIndex()
	{
		return indexOfKind(kPhoto);
	}

	/**
	 * Index of the chosen icon among the plain icons, or -1 when another kind is chosen.
	 */
	public int getNormalIconIndex()
	{
		// Example: kinds default, normal, normal, picker with value 2 give 1.
		if (kindAt(mValue) != kNormal)
			return -1;
		int n = 0;
		for (int i = 0; i < mValue; i++)
			if (kindAt(i) == kNormal)
				n++;
		return n;
	}

	public boolean getPhotoPickerSelected()
	{
		return kindAt(mValue) == kPhotoPicker;
	}

	/**
	 * The photo picked in this picker, or null.
	 */
	public Bitmap getPhoto()
	{
		return mPhoto;
	}

	public Bitmap getScaledPhoto(int inWidth, int inHeight)
	{
		if (mPhoto == null)
			return null;
		Bitmap b = new Bitmap(inWidth, inHeight);
		b.copyScaled(mPhoto);
		return b;
	}

	public boolean photoChanged()
	{
		return mPhotoChanged;
	}

	//	----------------------------------------------------------------	layout

	public void setMaxRows(int inRows)
	{
		mMaxRows = inRows;
		resize();
	}

	public void setMaxColumns(int inColumns)
	{
		mMaxColumns = inColumns;
		resize();
	}

	public int getIconCellWidth()
	{
		return mCellWidth;
	}

	public int getIconCellHeight()
	{
		return mCellHeight;
	}

	private final int columns()
	{
		// Never more columns than icons, and at least 1, so dividing by it is safe.
		return Math.max(1, Math.min(mMaxColumns, mIcons.size()));
	}

	private final void resize()
	{
		// Example: 7 icons in 5 columns take 2 rows; 12 icons with mMaxRows 2 still show 2 and
		// scroll. The +2 leaves a 1-pixel frame on each side.
		int rows = Math.max(1, Math.min(mMaxRows, (mIcons.size() + columns() - 1) / columns()));
		setSize(columns() * mCellWidth + 2, rows * mCellHeight + 2);
	}

	public void setValue(int inValue)
	{
		// Values past the end go to the last icon; an empty grid gives -1.
		if (inValue >= mIcons.size())
			inValue = mIcons.size() - 1;
		super.setValue(inValue);
		scrollIntoView();
	}

	private final void scrollIntoView()
	{
		// The chosen row is kept within the mMaxRows rows shown.
		int row = Math.max(0, mValue) / columns();
		if (row < mFirstRow)
			mFirstRow = row;
		else if (row >= mFirstRow + mMaxRows)
			mFirstRow = row - mMaxRows + 1;
	}

	//	----------------------------------------------------------------	keys

	private final boolean move(int inDelta)
	{
		int v = mValue + inDelta;
		if (v < 0 || v >= mIcons.size())
			return false;
		setValue(v);
		return true;
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			case -5:
				// Widgets -5 and -7 step within a row and stop at its first and last column. -6
				// and -8 step a whole row.
				if ((mValue % columns()) > 0 && move(-1))
					return true;
				break;
			case -7:
				if ((mValue % columns()) < columns() - 1 && move(1))
					return true;
				break;
			case -6:
				if (move(-columns()))
					return true;
				break;
			case -8:
				if (move(columns()))
					return true;
				break;
			case -1:
				if (move(1))
					return true;
				break;
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		// Selecting does nothing while the picker is disabled.
		if (inWhichWidget == -2 && isEnabled())
		{
			onHandleSelect();
			return true;
		}
		if (inWhichWidget == -1 && move(-1))
			return true;
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	/**
	 * Selecting: the photo picker cell opens the photo picker; other icons send the picker's
	 * event.
	 */
	protected void onHandleSelect()
	{
		if (getPhotoPickerSelected())
		{
			PhotoPicker p = PhotoPicker.createPicker();
			if (mPhotoPickerTitle != null)
				p.setTitle(mPhotoPickerTitle);
			// Only one photo can be picked.
			p.setMaxSelectionCount(1);
			p.setEvent(this, kEventPhotoPicked, 0, 0);
			p.show();
			return;
		}
		Event e = getEvent();
		if (e != null)
		{
			Event out = new Event(e);
			// data carries the index of the chosen icon.
			out.data = mValue;
			if (out.getListener() != null)
				out.sendToTarget();
			else
				sendEventToWindow(out);
		}
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == kEventPhotoPicked && e.argument instanceof PhotoRecordIPCPayload)
		{
			PhotoRecordIPCPayload payload = (PhotoRecordIPCPayload)e.argument;
			// Only the first record is used; an empty payload changes nothing.
			if (payload.getRecordCount() > 0)
				photoPicked(payload.getRecordAt(0));
			return true;
		}
		return super.receiveEvent(e);
	}

	/**
	 * The picked photo becomes the photo cell (made if there is none, before the picker cell)
	 * and is chosen.
	 */
	private final void photoPicked(PhotoRecord inRecord)
	{
		Bitmap photo = inRecord.getDecodedBitmap(false, null, null);
		// A photo that gives no bitmap changes nothing.
		if (photo == null)
			return;
		mPhoto = photo;
		mPhotoChanged = true;
		// The thumbnail fits the cell less 2 pixels on each side, at the cell size when the photo
		// is picked.
		Bitmap thumb = new Bitmap(mCellWidth - 4, mCellHeight - 4);
		thumb.copyScaled(photo);
		int i = getPhotoIconIndex();
		if (i >= 0)
			mIcons.setElementAt(thumb, i);
		else
		{
			// A new photo cell goes just before the picker cell, so the picker stays after it.
			// Without a picker cell it goes first.
			i = Math.max(0, indexOfKind(kPhotoPicker));
			mIcons.insertElementAt(thumb, i);
			mKinds.insertElementAt(new Integer(kPhoto), i);
			resize();
		}
		setValue(i);
	}

	//	----------------------------------------------------------------	drawing

	public void paint(Pen p)
	{
		boolean focused = isFocused();
		clear(p);
		int cols = columns();
		// Only rows mFirstRow through mFirstRow + mMaxRows - 1 are drawn.
		for (int i = mFirstRow * cols; i < mIcons.size() && i < (mFirstRow + mMaxRows) * cols; i++)
		{
			int x = 1 + (i % cols) * mCellWidth;
			int y = 1 + (i / cols - mFirstRow) * mCellHeight;
			if (i == mValue)
			{
				// The chosen cell is marked even without the focus, in the frame colour.
				p.setColor(focused ? mStyle.getBackgroundColor(true, true) : mStyle.getFrameColor(false));
				p.fillRect(x, y, x + mCellWidth, y + mCellHeight);
			}
			Bitmap b = (Bitmap)mIcons.elementAt(i);
			if (b != null)
				p.drawBitmap(x + (mCellWidth - b.getWidth()) / 2, y + (mCellHeight - b.getHeight()) / 2, b);
		}
		p.setColor(mStyle.getFrameColor(focused));
		p.drawRect(0, 0, getWidth(), getHeight());
	}

	private static final int	kMinCell = 20;

	private Vector		mIcons;
	private Vector		mKinds;
	private Bitmap		mPhotoPickerIcon;
	private String		mPhotoPickerTitle;
	private Bitmap		mPhoto;
	private boolean		mPhotoChanged;
	private boolean		mAllowDuplicates;
	private int			mMaxRows;
	private int			mMaxColumns;
	private int			mCellWidth;
	private int			mCellHeight;
	private int			mFirstRow;
}
