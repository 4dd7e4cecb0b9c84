package danger.ui;

import danger.app.Event;
import danger.util.Folder;

import java.util.Comparator;
import java.util.Vector;

/**
 * Folders as rows, each open folder followed by rows for its items. The up / down keys move
 * the selection over the rows; selecting a folder opens or closes it, selecting an item calls
 * selectItem. mCurrentFolder / mCurrentItem tell the selection (item -1: the folder row).
 */
public class FolderView extends Control
{
	public FolderView()
	{
		mFolders = new Vector();
		mFontPlain = Font.findSystemFont();
		mFontBold = Font.findBoldSystemFont();
		mAscent = mFontPlain.getAscent();
		// -1 means no folder is selected; addFolder sets 0 once the first one exists.
		mCurrentFolder = -1;
		mCurrentItem = -1;
		mHasBorder = true;
	}

	//	----------------------------------------------------------------	folders

	/**
	 * Adds a new folder of that title; subclasses that keep their own kind of folder make it here.
	 */
	public Folder createFolder(String inTitle)
	{
		return addFolder(new Folder(inTitle));
	}

	public Folder addFolder(Folder inFolder)
	{
		mFolders.addElement(inFolder);
		// The first folder added becomes the selection, on its folder row.
		if (mCurrentFolder < 0)
			mCurrentFolder = 0;
		invalidate();
		return inFolder;
	}

	public int folderCount()
	{
		return mFolders.size();
	}

	public Folder getFolder(int inIndex)
	{
		if (inIndex < 0 || inIndex >= mFolders.size())
			return null;
		return (Folder)mFolders.elementAt(inIndex);
	}

	public Folder getFolder(String inTitle)
	{
		int i = getFolderIndex(inTitle);
		return (i < 0) ? null : getFolder(i);
	}

	public int getFolderIndex(String inTitle)
	{
		for (int i = 0; i < mFolders.size(); i++)
			if (getFolder(i).getTitle().equals(inTitle))
				return i;
		return -1;
	}

	public int getFolderIndex(Folder inFolder)
	{
		return mFolders.indexOf(inFolder);
	}

	public void removeFolder(String inTitle)
	{
		int i = getFolderIndex(inTitle);
		if (i < 0)
			return;
		boolean removedCurrent = (mCurrentFolder == i);
		mFolders.removeElementAt(i);
		// The selection stays on the same folder when one before it goes: current 2, remove 0,
		// current 1. When the selected last folder goes (current 2 of 3, remove 2), the index
		// steps back to 1.
		if (mCurrentFolder >= mFolders.size() || mCurrentFolder > i)
			mCurrentFolder--;
		// An item index only means something in the folder it came from.
		if (removedCurrent || mCurrentFolder < 0)
			mCurrentItem = -1;
		// Removing the selected folder 0 leaves -1 here. If folders remain, the first one is
		// selected.
		if (mCurrentFolder < 0 && mFolders.size() > 0)
			mCurrentFolder = 0;
		invalidate();
	}

	public void removeFolderItem(int inFolder, int inItem)
	{
		Folder f = getFolder(inFolder);
		if (f == null || inItem < 0 || inItem >= f.size())
			return;
		f.removeItemAt(inItem);
		invalidate();
	}

	public void removeFolderItem(String inFolderTitle, Object inItem)
	{
		Folder f = getFolder(inFolderTitle);
		if (f == null)
			return;
		// eqIndexOf is tried first; when it returns below 0, the first item equal to inItem is
		// used. When nothing matches, i ends at f.size() and removeFolderItem ignores it.
		int i = f.eqIndexOf(inItem);
		if (i < 0)
		{
			for (i = 0; i < f.size() && !f.getItem(i).equals(inItem); i++)
				;
		}
		removeFolderItem(getFolderIndex(f), i);
	}

	public void removeAll()
	{
		mFolders.removeAllElements();
		mCurrentFolder = -1;
		mCurrentItem = -1;
		mTopRow = 0;
		invalidate();
	}

	/**
	 * Sorts the folders; the selection stays on the same folder.
	 */
	public void sortFolders(Comparator inComparator)
	{
		// The selected folder object is kept and found again after sorting, since its index may
		// change.
		Object current = getFolder(mCurrentFolder);
		Object[] folders = new Object[mFolders.size()];
		mFolders.copyInto(folders);
		java.util.Arrays.sort(folders, inComparator);
		mFolders.removeAllElements();
		for (int i = 0; i < folders.length; i++)
			mFolders.addElement(folders[i]);
		if (current != null)
			mCurrentFolder = mFolders.indexOf(current);
		invalidate();
	}

	public void setSelection(int inFolder, int inItem)
	{
		mCurrentFolder = inFolder;
		mCurrentItem = inItem;
		Folder f = getFolder(inFolder);
		// Selecting an item opens its folder, so the item has a row.
		if (f != null && inItem >= 0 && !f.isOpen())
			f.setOpen(true);
		scrollSelectionIntoView();
		invalidate();
	}

	/** Index of the selected folder, -1 when there is none. */
	public int getCurrentFolderIndex()
	{
		return mCurrentFolder;
	}

	/** Index of the selected item in its folder, -1 when the folder row is selected. */
	public int getCurrentItemIndex()
	{
		return mCurrentItem;
	}

	/**
	 * Sorts the items of every folder; the selection stays on the same item.
	 */
	public void sortAllFolderItems(Comparator inComparator)
	{
		// Taken before sorting, so the same item can be found afterwards. A selected folder row
		// keeps mCurrentItem at -1.
		Object current = getSelection();
		for (int i = 0; i < mFolders.size(); i++)
			getFolder(i).sort(inComparator);
		Folder f = getFolder(mCurrentFolder);
		if (f != null && mCurrentItem >= 0)
			mCurrentItem = f.eqIndexOf(current);
		scrollSelectionIntoView();
		invalidate();
	}

	/**
	 * The selected item, or the selected folder when its row is selected, or null.
	 */
	public Object getSelection()
	{
		Folder f = getFolder(mCurrentFolder);
		if (f == null)
			return null;
		if (mCurrentItem < 0 || mCurrentItem >= f.size())
			return f;
		return f.getItem(mCurrentItem);
	}

	/**
	 * The owner's word that the folders changed (items may have left them behind the view's
	 * back): a selected item past its folder's end gives way to the last item, or the folder row.
	 */
	public void invalidate()
	{
		Folder f = getFolder(mCurrentFolder);
		// Example: with 3 items and item 5 selected, item 2 becomes selected. An empty folder
		// gives -1, the folder row.
		if (f != null && mCurrentItem >= f.size())
			mCurrentItem = f.size() - 1;
		super.invalidate();
	}

	public void setHasScrollbar(boolean inHasScrollbar)
	{
		mHasScrollbar = inHasScrollbar;
		invalidate();
	}

	//	----------------------------------------------------------------	for subclasses

	protected void toggleFolder(Folder inFolder)
	{
		if (inFolder == null)
			return;
		inFolder.setOpen(!inFolder.isOpen());
		// Closing the selected folder moves the selection to its folder row, because its items no
		// longer have rows.
		if (!inFolder.isOpen() && getFolder(mCurrentFolder) == inFolder)
			mCurrentItem = -1;
		invalidate();
	}

	/**
	 * What selecting an item does; by default nothing.
	 */
	public void selectItem(Object inItem)
	{
	}

	public CharSequence getItemTitle(Object inItem)
	{
		return String.valueOf(inItem);
	}

	public void drawItemLine(Pen p, Object inItem, Rect r, boolean inSelected)
	{
		p.setFont(mFontPlain);
		p.drawText(r.left + kIndent, r.top + mAscent, getItemTitle(inItem).toString());
	}

	//	----------------------------------------------------------------	rows

	/**
	 * Row number of the selection, counting every folder row and open folder's item rows.
	 */
	private final int selectedRow()
	{
		// Example: folder A open with 2 items, then B; B's row is 3 (A, two items, B).
		int row = 0;
		for (int i = 0; i < mFolders.size(); i++)
		{
			Folder f = getFolder(i);
			if (i == mCurrentFolder)
				return row + ((mCurrentItem < 0) ? 0 : mCurrentItem + 1);
			row += 1 + (f.isOpen() ? f.size() : 0);
		}
		// With no selected folder, this returns the row count, one past the last row.
		return row;
	}

	private final int rowCount()
	{
		int rows = 0;
		for (int i = 0; i < mFolders.size(); i++)
		{
			Folder f = getFolder(i);
			rows += 1 + (f.isOpen() ? f.size() : 0);
		}
		return rows;
	}

	/**
	 * Selects the row: sets mCurrentFolder and mCurrentItem.
	 */
	private final void selectRow(int inRow)
	{
		int row = 0;
		for (int i = 0; i < mFolders.size(); i++)
		{
			Folder f = getFolder(i);
			int n = 1 + (f.isOpen() ? f.size() : 0);
			if (inRow < row + n)
			{
				mCurrentFolder = i;
				// -1 means the folder row itself.
				mCurrentItem = inRow - row - 1;
				return;
			}
			row += n;
		}
	}

	private final int lineHeight()
	{
		return mFontBold.getAscent() + mFontBold.getDescent() + 2;
	}

	private final int visibleRows()
	{
		// Leaves 2 pixels of border above and below. At least one row is counted, so scrolling
		// always moves.
		return Math.max(1, (getHeight() - 4) / lineHeight());
	}

	private final void scrollSelectionIntoView()
	{
		int row = selectedRow();
		if (row < mTopRow)
			mTopRow = row;
		else if (row >= mTopRow + visibleRows())
			mTopRow = row - visibleRows() + 1;
	}

	private final boolean moveRow(int inDelta)
	{
		int row = selectedRow() + inDelta;
		// The move stops at either end and returns false, so the widget event goes on to super.
		if (row < 0 || row >= rowCount())
			return false;
		selectRow(row);
		scrollSelectionIntoView();
		invalidate();
		return true;
	}

	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		if ((inWhichWidget == -8 || inWhichWidget == -1) && moveRow(1))
			return true;
		if (inWhichWidget == -6 && moveRow(-1))
			return true;
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		// Acts only once a folder exists.
		if (inWhichWidget == -2 && mCurrentFolder >= 0)
		{
			select();
			return true;
		}
		if (inWhichWidget == -1 && moveRow(-1))
			return true;
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		if (inChar == '\r' && mCurrentFolder >= 0)
		{
			select();
			return true;
		}
		return super.eventKeyUp(inChar, inEvent);
	}

	private final void select()
	{
		Object sel = getSelection();
		// A folder row opens or closes; any other row calls selectItem.
		if (sel instanceof Folder && mCurrentItem < 0)
			toggleFolder((Folder)sel);
		else if (sel != null)
			selectItem(sel);
	}

	//	----------------------------------------------------------------	drawing

	public void paint(Pen p)
	{
		Rect bounds = getBounds();
		if (!isTransparent())
		{
			p.setColor(getBackgroundColor());
			p.fillRect(bounds);
		}
		if (mHasBorder)
			drawIdleBox(p, bounds, false);
		boolean focused = isFocused();
		int lh = lineHeight();
		int width = getWidth() - 2 - (mHasScrollbar ? kScrollbarWidth : 0);
		int row = 0;
		int selected = selectedRow();
		int y = 2;
		// last is the first row below the visible area. Drawing stops there.
		int last = mTopRow + visibleRows();
		for (int i = 0; i < mFolders.size() && row < last; i++)
		{
			Folder f = getFolder(i);
			// Rows above mTopRow are counted but not drawn.
			if (row >= mTopRow)
			{
				Rect r = new Rect(2, y, width, y + lh);
				// The highlight is drawn only while the view has the focus.
				boolean sel = focused && row == selected;
				if (sel)
				{
					p.setColor(mStyle.getBackgroundColor(true, true));
					p.fillRect(r);
				}
				p.setColor(mStyle.getLabelColor(isEnabled(), sel));
				int x = r.left;
				Bitmap icon = f.isOpen() ? f.getOpenIcon() : f.getClosedIcon();
				if (icon != null)
				{
					p.drawBitmap(x, y + (lh - icon.getHeight()) / 2, icon);
					x += icon.getWidth() + 2;
				}
				p.setFont(mFontBold);
				// The title is followed by the item count, e.g. "Inbox (3)".
				p.drawText(x, y + mFontBold.getAscent(), f.getTitle() + " (" + f.size() + ")");
				y += lh;
			}
			row++;
			if (f.isOpen())
			{
				for (int j = 0; j < f.size() && row < last; j++, row++)
				{
					if (row < mTopRow)
						continue;
					Rect r = new Rect(2, y, width, y + lh);
					boolean sel = focused && row == selected;
					if (sel)
					{
						p.setColor(mStyle.getBackgroundColor(true, true));
						p.fillRect(r);
					}
					p.setColor(mStyle.getLabelColor(isEnabled(), sel));
					drawItemLine(p, f.getItem(j), r, sel);
					y += lh;
				}
			}
		}
		if (mHasScrollbar && rowCount() > visibleRows())
		{
			int track = getHeight() - 4;
			// Example: height 100 gives track 96. With 40 rows, 8 visible and mTopRow 10, the
			// thumb top is 2 + 10*96/40 = 26 and its height is 8*96/40 = 19.
			int thumbTop = 2 + mTopRow * track / rowCount();
			// At least 3 pixels, so the thumb stays visible with many rows.
			int thumbHeight = Math.max(3, visibleRows() * track / rowCount());
			p.setColor(mStyle.getFrameColor(false));
			p.fillRect(getWidth() - 2 - kScrollbarWidth, thumbTop, getWidth() - 2, thumbTop + thumbHeight);
		}
	}

	private static final int	kIndent = 8;
	private static final int	kScrollbarWidth = 3;

	protected int		mCurrentFolder;
	protected int		mCurrentItem;
	protected Font		mFontPlain;
	protected Font		mFontBold;
	protected int		mAscent;

	private Vector		mFolders;
	private boolean		mHasScrollbar;
	private int			mTopRow;
}
