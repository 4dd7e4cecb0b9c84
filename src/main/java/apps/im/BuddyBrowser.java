/*
 * Shows the user's buddy groups as one scrolling list of folder and buddy rows, draws the visible
 * slice, and turns key, wheel and menu input into selection changes, folder toggling, chat
 * shortcuts, deletes and drag-style moves. The groups vector is flattened into mBuddyIndex for
 * normal viewing, or into mMoveIndex while mMoving is true, and mCurrentIndex points at whichever
 * was rebuilt last so the scrollbar sizes itself from it. The line and page stepping methods
 * change mCurrentSelection, rebuild the move index if a move is in progress, then update the
 * scrollbar and invalidate so paint redraws from the active index. A move starts in MoveBuddy or
 * MoveGroup, re-inserts the moved item at the selected row on each rebuild, and ends in
 * PlaceBuddy, PlaceGroup or CancelMove.
 */
package apps.im;

import danger.app.Event;
import danger.app.Timer;
import danger.audio.Meta;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.Scrollbar;
import danger.ui.StaticText;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * Nearly all state is static, so every instance shares one set of groups, indexes, selection,
 * fonts and layout values, and the constructor overwrites them.
 */
public class BuddyBrowser extends ScreenWindow implements IMResources, IMCommands, IMEvents
{
	/**
	 * Whole rows that fit in the content height, set by RecalcDisplayArea.
	 */
	static int 			mNumDisplayLines;
	/**
	 * Row height in pixels: plain font ascent plus descent plus BORDER_SIZE.
	 */
	static int 			mLineHeight;
	/**
	 * The ordered BuddyGroup vector handed to the constructor, kept by reference; PlaceGroup
	 * reorders it in place.
	 */
	static Vector 		mBuddyGroups;				// complete buddy index
	/**
	 * Rows are group headers followed by buddies, so a buddy in several groups can occupy several
	 * rows.
	 */
	static Vector 		mBuddyIndex;				// index to contents of whole window
	/**
	 * Non-null only inside RebuildBuddyIndex, where it collects the sorted offline rows before
	 * they are appended.
	 */
	static Vector 		mOfflineBuddyIndex;			// temporary holding area for offline buddies
	/**
	 * Row count of the index last rebuilt; the stepping methods clamp mCurrentSelection to 0
	 * through this count minus one.
	 */
	static int 			mBuddyListCount;
	/**
	 * Row number in the active index (mMoveIndex while moving); set to -1 at the start of a move
	 * so no row matches during the first move rebuild.
	 */
	static int 			mCurrentSelection;
	static int 			mCurrentSelectionColor;
	/**
	 * Top visible row, adjusted by RecalcFirstEntry so the selection keeps context rows around it.
	 */
	static int 			mFirstDisplayedEntry;
	/**
	 * Plain font ascent, used as the baseline offset from each row's top.
	 */
	static int 			kAscent;
	static Font 		mFontPlain;
	static Font 		mFontBold;
	static Font 		mFontItalic;
	static Font 		mFontBoldItalic;
	static Font 		mFontSmall;

	/**
	 * Synthetic group that is not in mBuddyGroups; it is always placed after the real groups and
	 * the chat-room folder.
	 */
	static BuddyGroup 	mOfflineFolder;
	static String		mOfflineFolderName;
	/**
	 * Summed over all real groups by CalcOfflineFolderCounts at each paint and shown as the
	 * offline folder's count pair.
	 */
	static int 			mOfflineFolderTotal;
	static int 			mOfflineFolderOffline;

	/**
	 * Only listed when it holds at least one item.
	 */
	static BuddyGroup 	mChatRoomFolder;

	/**
	 * Kept between DisplayDeleteGroupDialog and the event 59 handler, which hides it and clears
	 * the field.
	 */
	static DialogWindow mDeleteGroupDialog;

	/**
	 * When true at construction a repeating mTimer is started; showIdleTimes(false) stops and
	 * drops it.
	 */
	static boolean		mShowIdleTimes;
	static boolean		mShowAwayMessages;
	static boolean		mShowBuddyIcons;
	static boolean		mShowLargeBuddyIcons;	// otherwise show small buddy icons

	private static IM 			mApp;
	private static Menu 			mContextMenu;
	private static Rect 			mSelectionRect;

	/**
	 * Type-ahead prefix built by eventKeyUp; navigation keys reset it to empty so the next letter
	 * starts a new search.
	 */
	private static String 			mPartialBuddyName;
	/**
	 * Time of the first key in the current type-ahead run; only refreshed when a new run starts.
	 */
	private static int 			mLastKeyUp;

							// buddy/group move/dragging variables
	private static Object 	mObjectToMove;			// buddy or group currently being dragged
	private static BuddyGroup mOldBuddyGroup;		// source group the buddy is moving from
	private static BuddyGroup mNewBuddyGroup;		// destination group the buddy is moving to
	/**
	 * For a buddy, the count of shown members of mNewBuddyGroup before the slot; for a group, the
	 * count of other groups before the slot, which is its insert position in mBuddyGroups.
	 */
	private static int 			mNewOffset;				// offset within the group to place the buddy
	private static Vector 	mMoveIndex;				// index used to display draging artifacts
	/**
	 * UpdateScrollbar takes its total from this vector's size.
	 */
	private static Vector 	mCurrentIndex;			// index currently displayed

	private static boolean 	mMoving;

	private static Scrollbar 	mScrollbar;
	private static Timer 		mTimer;

	private static int			mShortcutGlyphWidth;	// width of the shortcut glyph drawn before the slot number
	private static int			mXPosShortcut;			// xpos of the shortcut

	private static int 			mWidthName;				// width of buddyname when no OpenChat shortcut exists
	/**
	 * Name width budget when the chat shortcut is drawn, ending MARGIN_MEDIUM before
	 * mXPosShortcut.
	 */
	private static int			mWidthNameOpenChat;

							// defs for OpenOrCloseGroup
	private static final int 	OPEN_GROUP 		= 0;
	private static final int 	CLOSE_GROUP 	= 1;
	private static final int 	TOGGLE_GROUP 	= 2;


	// events sent from the menus
	final static int 		CMD_CONFIRM_DELETE_BUDDY = 1;
	final static int 		CMD_CONFIRM_DELETE_GROUP = 2;

	final static int 		CMD_MOVE = 6;


							// layout defs
	final static int 		BORDER_SIZE = 2;
	final static int 		SCROLL_MARGIN = 2;

	final static int 		MARGIN_SMALL = 1;
	final static int 		MARGIN_MEDIUM = 2;

	final static int 		BUDDY_INFO_MARGIN = 5;
	final static int 		BUDDY_INFO_MIN_WIDTH = 10;

	final static int		X_POS_SELECTION = 5;
	final static int 		X_POS_NAME = 25;

	final static int 		X_POS_FOLDER_ICON = MARGIN_SMALL;
	final static int 		X_POS_FOLDER_NAME = X_POS_FOLDER_ICON + 12 + MARGIN_MEDIUM;

	final static int 		X_POS_DOTTED_LINE = 162;

	final static int 		X_POS_BUDDY_ICON = MARGIN_MEDIUM;

	/**
	 * Interval in milliseconds of the repeating Timer created in the constructor, which is given
	 * this window as its target.
	 */
	private final static int 	IDLE_DISPLAY_TIMEOUT = 30000;

	// debug flag
	static final boolean _DEBUG = false;
	/**
	 * Routed by receiveEvent to DoDebug.
	 */
	static final int kEvent_Debug = 999;

	/**
	 * Moves the selection to the first row without rebuilding or repainting.
	 */
	public final void Reset()
	{
		mCurrentSelection = 0;
	}


	/**
	 * Title comes from resource string 244 formatted with the given name.
	 */
	public final void UpdateTitle(String inName)
	{
		setTitle(StringFormat.fromRsrc(244, inName));
		invalidate();
	}


	/**
	 * RebuildBuddyIndex itself restores the previous selection, so none is set here.
	 */
	public final void Update()
	{
		RebuildIndex();
		invalidate();						// *** do we want to compress these when populating the list
	}

	/**
	 * During a move the selection marks the drop slot, so it is not pulled onto the updated entry.
	 */
	public final void Update(Object inEntry)
	{
		RebuildIndex();
		if (!mMoving) SetHilite(inEntry);
		invalidate();
	}

	/**
	 * Uses the group-aware SetHilite so a buddy listed under several groups is selected in the
	 * right one.
	 */
	public final void Update(BuddyRecord inBuddy, BuddyGroup inGroup)
	{
		RebuildIndex();
		if (!mMoving) SetHilite(inBuddy, inGroup);
		invalidate();						// *** do we want to compress these when populating the list
	}

	/**
	 * RecalcFirstEntry may scroll so the selection stays visible before the bar gets its position,
	 * page size and the active index's total.
	 */
	private final void UpdateScrollbar()
	{
		mScrollbar.setData(RecalcFirstEntry(), mNumDisplayLines, mCurrentIndex.size());
	}

	/**
	 * Bar height is the smaller of the window height and the height of all rows plus border space,
	 * so a short list gets a short bar; e.g. 5 rows of 15 px give 75 + 6 = 81.
	 */
	private final void ResizeScrollbar()
	{
		int h = getHeight();
		int newHeight = (mBuddyListCount * mLineHeight) + (BORDER_SIZE * 3);
		h = Math.min(h, newHeight);

		ResizeScrollbar(getWidth(), h);
	}

	/**
	 * Places the bar flush against the right edge of the given width, then refreshes its data.
	 */
	private final void ResizeScrollbar(int inWidth, int inHeight)
	{
		mScrollbar.setSize(0, inHeight - 1);
		mScrollbar.setPosition(inWidth - mScrollbar.getWidth(), 0);
		UpdateScrollbar();
	}


	/**
	 * Rebuilds first so the initial paint uses current buddy data.
	 */
	public final void show()
	{
		RebuildIndex();
		super.show();
	}


	/**
	 * Does nothing while IM.mInitialBuddyList is set; otherwise picks the move variant matching
	 * the type of mObjectToMove, or the normal index.
	 */
	final void RebuildIndex()
	{
		if (!IM.mInitialBuddyList)
		{
			if (mMoving)
			{
				if (mObjectToMove instanceof BuddyRecord)
					RebuildMoveBuddyIndex();
				else
					RebuildMoveGroupIndex();
			}
			else
			{
				RebuildBuddyIndex();
			}
		}
	}


	/**
	 * Builds mBuddyIndex in this order: each group followed by its shown buddies if open, the
	 * chat-room folder with its items when non-empty, then the offline folder followed by offline
	 * and blocked buddies sorted, if it is open. It also records each group's offline count and
	 * reselects the previously selected object by identity.
	 */
	final void RebuildBuddyIndex()
	{
		BuddyGroup selectedGroup = null;
		Object selectedObject = null;

		// The selection is only remembered when the old index has more than one row, as on every
		// call after the constructor's first.
		if (mBuddyIndex.size() > 1)					// don't remember selection on first call
		{
			selectedGroup = GetSelectedGroup();
			selectedObject = GetSelectedObject();
		}

		// The vector is emptied in place, so mCurrentIndex and other holders of the reference see
		// the new rows.
		mCurrentIndex = mBuddyIndex;
		mBuddyIndex.removeAllElements();

							// first add all the groups and their online buddies
		int sz = mBuddyGroups.size();
		for (int i = 0; i < sz; ++i)
		{
			BuddyGroup group = (BuddyGroup)mBuddyGroups.elementAt(i);
			mBuddyIndex.addElement(group);

							// only insert buddies who aren't offline (status == -1)
			if (group.isOpen())
			{
				int sz2 = group.size();
				for (int j = 0; j < sz2; ++j)
				{
					BuddyRecord b = (BuddyRecord)group.getItem(j);

									// only add buddy if they're not offline
									// or if their door status is 2
					if (b.Status() != -1 || b.DoorStatus() == 2)
					{
										// skip buddies on the block list
						if (!b.IsBlocked()) mBuddyIndex.addElement(group.getItem(j));
					}
				}
			}
		}


		if (mChatRoomFolder.size() > 0)
		{
			mBuddyIndex.addElement(mChatRoomFolder);
			if (mChatRoomFolder.isOpen())
			{
				sz = mChatRoomFolder.size();
				for (int j = 0; j < sz; ++j)
				{
					mBuddyIndex.addElement(mChatRoomFolder.getItem(j));
				}
			}
		}


							// next add the Offline folder followed by all the Offline buddies if it's open
		mBuddyIndex.addElement(mOfflineFolder);

		// A fresh vector each rebuild; a buddy in several groups is inserted once for each group
		// that holds it.
		mOfflineBuddyIndex = new Vector();
		sz = mBuddyGroups.size();
		for (int i = 0; i < sz; ++i)
		{
			// Offline buddies are counted even when the offline folder is closed, because folder
			// counts are drawn from these totals.
			int offlineBuddyCount = 0;
			BuddyGroup group = (BuddyGroup)mBuddyGroups.elementAt(i);
			int sz2 = group.size();
			for (int j = 0; j < sz2; ++j)
			{
				BuddyRecord b = (BuddyRecord)group.getItem(j);

								// include only if status == -1 and door status is 0
								// or if they are on the block list
				if ((b.Status() == -1 && b.DoorStatus() == 0) || b.IsBlocked())
				{
					++offlineBuddyCount;
					if (mOfflineFolder.isOpen())
					{
						VectorUtils.insertSorted(mOfflineBuddyIndex, b);
					}
				}
			}

								// keep track of how many offline buddies are in this group
			group.SetOfflineBuddyCount(offlineBuddyCount);
		}

							// now add all of the offline buddies to the index (the vector is already sorted)
		VectorUtils.addAll(mBuddyIndex, mOfflineBuddyIndex);
		mOfflineBuddyIndex = null;

							// refresh the scrollbars etc.
		mBuddyListCount = mBuddyIndex.size();
		ResizeScrollbar();

		// A buddy is reselected under its old group so the same copy stays selected; if the object
		// is gone, mCurrentSelection keeps its old row number.
		if (selectedObject instanceof BuddyRecord && selectedGroup != null)
		{
			SetHilite((BuddyRecord)selectedObject, selectedGroup);
		}
		else if (selectedObject != null)
		{
			SetHilite(selectedObject);
		}
	}


	/**
	 * Walks every group and all its buddies, offline and blocked ones included, while itemIndex
	 * counts rows, and inserts mObjectToMove wherever itemIndex reaches mCurrentSelection,
	 * skipping its original row in mOldBuddyGroup. Example with A{x,y}, B{z}, moving y from A,
	 * selection 2: rows A(0) and x(1) are added, y is inserted at 2 with mNewOffset 1, and the
	 * original y is skipped, giving A, x, y, B, z.
	 */
	final void RebuildMoveBuddyIndex()
	{
							// insert the object to be moved at the
							// current selection by walking down the list
		int itemIndex = 0;

		mCurrentIndex = mMoveIndex;
		mMoveIndex.removeAllElements();
		int sz = mBuddyGroups.size();
		for (int groupIndex = 0; groupIndex < sz; ++groupIndex)
		{
			BuddyGroup group = (BuddyGroup)mBuddyGroups.elementAt(groupIndex);
			if (itemIndex == mCurrentSelection)
			{
				mMoveIndex.addElement(mObjectToMove);
				mNewBuddyGroup = group;
				++itemIndex;
			}

			mMoveIndex.addElement(group);
			++itemIndex;

			int placeBuddyIndex = 0;
			int limit = group.size();
			for (int buddyIndex = 0; buddyIndex < limit; ++buddyIndex)
			{
				BuddyRecord b = (BuddyRecord)group.getItem(buddyIndex);
				if (itemIndex == mCurrentSelection)
				{
					mNewBuddyGroup = group;
					mNewOffset = placeBuddyIndex;
					mMoveIndex.addElement(mObjectToMove);
					++itemIndex;
				}
				// Only the copy in the source group is hidden, so the buddy's rows under other
				// groups stay listed.
				if (b != mObjectToMove ||
					group != mOldBuddyGroup)
				{
					mMoveIndex.addElement(group.getItem(buddyIndex));
					++itemIndex;
					++placeBuddyIndex;
				}
			}

			// A slot just after a group's last buddy appends to that group, with the offset equal
			// to its shown member count.
			if (itemIndex == mCurrentSelection)
			{
				mNewBuddyGroup = group;
				mNewOffset = placeBuddyIndex;
				mMoveIndex.addElement(mObjectToMove);
				++itemIndex;
			}
		}
		mBuddyListCount = mMoveIndex.size();
		ResizeScrollbar();
	}


	/**
	 * Lists group rows only, dropping the moved group and inserting it at mCurrentSelection.
	 * Example with A, B, C, moving A, selection 2: rows B(0), C(1), then A at 2 with mNewOffset 2;
	 * PlaceGroup removes A and inserts it at 2, giving B, C, A.
	 */
	final void RebuildMoveGroupIndex()
	{
							// insert the object to be moved at the
							// current selection by walking down the list
		int itemIndex = 0;
		mCurrentIndex = mMoveIndex;
		mMoveIndex.removeAllElements();
		int sz = mBuddyGroups.size();
		for (int groupIndex = 0; groupIndex < sz; ++groupIndex)
		{
			BuddyGroup group = (BuddyGroup)mBuddyGroups.elementAt(groupIndex);
			if (itemIndex == mCurrentSelection)
			{
				mMoveIndex.addElement(mObjectToMove);

				mNewBuddyGroup = group;
				mNewOffset = itemIndex;
				++itemIndex;
			}
			if (group != mObjectToMove)
			{
				mMoveIndex.addElement(group);
				++itemIndex;
			}

			if (itemIndex == mCurrentSelection)
			{
				mNewBuddyGroup = group;
				mNewOffset = itemIndex;
				mMoveIndex.addElement(mObjectToMove);
				++itemIndex;
			}
		}
		mBuddyListCount = mMoveIndex.size();
		ResizeScrollbar();
	}


	/**
	 * Example: ascent 10, descent 3, border 2 give 15 px rows; a 160 px window holds (160 - 6) /
	 * 15 = 10 lines.
	 */
	private final void RecalcDisplayArea()
	{
		mLineHeight = kAscent + mFontPlain.getDescent() + BORDER_SIZE;
		mNumDisplayLines = (getHeight() - (BORDER_SIZE * 3)) / mLineHeight;
	}


	/**
	 * Keeps at least two rows above the selection and, when the list allows, two below it, then
	 * clamps so the page has no empty rows at the bottom and never starts below row 0. Example: 10
	 * lines, 30 rows, top 0, selection 9: 9 exceeds 7, so the top becomes 2 and rows 2 to 11 show.
	 */
	private final int RecalcFirstEntry()
	{
		int linesAboveCurrentSelection = mCurrentSelection - mFirstDisplayedEntry;

		if (linesAboveCurrentSelection < 2)
		{
			mFirstDisplayedEntry = mCurrentSelection - 2;
		}
		else if (linesAboveCurrentSelection > mNumDisplayLines - 3)
		{
			mFirstDisplayedEntry = mCurrentSelection - (mNumDisplayLines - 3);
			if (mFirstDisplayedEntry + mNumDisplayLines > mBuddyListCount)
				mFirstDisplayedEntry = mBuddyListCount - mNumDisplayLines;
		}

		// Even when the selection is already on screen, a list that shrank pulls the top up so the
		// page stays full.
		if (linesAboveCurrentSelection < mNumDisplayLines)
		{
			if (mFirstDisplayedEntry + mNumDisplayLines > mBuddyListCount)
				mFirstDisplayedEntry = mBuddyListCount - mNumDisplayLines;
		}

		// Lists shorter than a page make count minus lines negative, so this clamp restores 0.
		if (mFirstDisplayedEntry < 0)
			mFirstDisplayedEntry = 0;

		return mFirstDisplayedEntry;
	}

	/**
	 * Reused by every paint call instead of being allocated each time.
	 */
	private Rect		mPaintRect1;
	private Rect		mPaintRect2;

	/**
	 * Draws the frame and background, then each visible row with its hilite, then the pending
	 * window and child views, and draws the selected buddy's icon last so it can overlap
	 * neighbouring rows.
	 */
	public final void paint(Pen p)
	{
		Rect r = mPaintRect1;
		Rect frame = mPaintRect2;
		Bitmap buddyIcon = null;

		getBounds(r);

		mApp.SetActiveIMWindow(this);

		Vector buddyIndex;
		if (mMoving)
			buddyIndex = mMoveIndex;
		else
			buddyIndex = mBuddyIndex;

		CalcOfflineFolderCounts();

		int firstEntry = RecalcFirstEntry();
		int lastEntry = firstEntry + mNumDisplayLines;
		if (lastEntry > mBuddyListCount) lastEntry = mBuddyListCount;

							// paint whole frame
		clear(p);

		r.right -= 1;
		r.bottom -= 1;

		frame.setTo(r);
		// The frame runs from the first visible row to the end of the list and is shifted up by
		// the rows scrolled off, so when scrolled its top edge lies above the window; e.g. with
		// firstEntry 3 and 15 px rows it moves up 45 px.
		frame.bottom = frame.top
					 + ((mBuddyListCount - firstEntry) * mLineHeight) + (BORDER_SIZE * 2);
		frame.top -= firstEntry * mLineHeight;
		p.setColor(mStyle.getColor(28));
		p.setSize(BORDER_SIZE, BORDER_SIZE);
		p.drawRoundRect(frame, 3, 3);
		p.setSize(1, 1);

		r.inset(BORDER_SIZE + 1, BORDER_SIZE + 1);

		int contentTop = r.top;
		int contentBottom = r.bottom - 1;

		p.setColor(mStyle.getBackgroundColor(true, false));
		// The background covers only the visible rows.
		r.bottom = r.top + ((lastEntry - firstEntry) * mLineHeight);
		p.fillRoundRect(r, 3, 3);

		r.left += MARGIN_MEDIUM;
		r.right -= MARGIN_MEDIUM;
		// From here r is one row tall and moves down by mLineHeight per drawn row.
		r.bottom = r.top + mLineHeight;

		Object previousEntry = null;

		int groupIndex = 0;
		
		for (int i = firstEntry; i < lastEntry; ++i)
		{
			final Object entry = buddyIndex.elementAt(i);
			// An entry repeated on consecutive rows, such as an offline buddy listed once per
			// group, gets groupIndex 0, 1, 2 and so on, which picks the group title drawn after
			// it.
			if (entry != previousEntry)
			{
				groupIndex = 0;
				previousEntry = entry;
			}
			else
			{
				++groupIndex;
			}

							// draw hilite
			if (i == mCurrentSelection)
			{
				mSelectionRect.left = r.left;
				mSelectionRect.top = r.top;
				// The hilite stops short of the pending window's width.
				mSelectionRect.right = r.right - PendingWindow.getWidth();
				mSelectionRect.bottom = r.bottom;

				// While moving, the selected row gets bitmap 29 centred vertically instead of a
				// filled hilite; e.g. a 15 px row and 11 px bitmap give a 2 px offset.
				if (mMoving)
				{
					Bitmap hand = mApp.getBitmap(29);

					int selH = mSelectionRect.bottom - mSelectionRect.top;
					int handH = hand.getHeight();
					int yoff = (selH - handH) / 2;

					p.drawBitmap(mSelectionRect.left, mSelectionRect.top + yoff, hand);
				}
				else
				{
					if (entry instanceof BuddyRecord)
					{
						// The icon is only remembered here and drawn after all rows and children.
						buddyIcon = mShowLargeBuddyIcons ? ((BuddyRecord)entry).getIcon() : ((BuddyRecord)entry).getIconSmall();
					}

					p.setColor(mCurrentSelectionColor);
					p.fillRoundRect(mSelectionRect, 3, 3);
				}
			}

			if (entry instanceof BuddyGroup)
			{
				boolean selected = false;
				if (i == mCurrentSelection && !mMoving)
					selected = true;

 				DrawFolderLine(p, entry, r, selected);
				r.translate(0, mLineHeight);
			}
			else if (entry instanceof BuddyRecord)
			{
				BuddyRecord buddy = (BuddyRecord)entry;

				// The group name is appended only for offline buddies in more than one group,
				// since their rows sit under the offline folder rather than a group header.
				if (buddy.Status() == -1 &&
					buddy.NumGroups() > 1)
				{
					String title = buddy.Group(groupIndex).getTitle();
					boolean selected = false;
					if (i == mCurrentSelection && !mMoving)
						selected = true;

					DrawBuddyLine(p, entry, title, r, selected);
				}
				else
				{
					boolean selected = false;
					if (i == mCurrentSelection && !mMoving)
						selected = true;

					DrawBuddyLine(p, entry, null, r, selected);
				}

				r.translate(0, mLineHeight);
			}
		}

		IM.mPendingWindow.Paint(p);
		paintChildren(p);

		if (mShowBuddyIcons && buddyIcon != null)
		{
			int buddyIconWidth = buddyIcon.getWidth();
			int buddyIconHeight = buddyIcon.getHeight();
							// get the bounds of the icon
			int buddyIconTop = mSelectionRect.top +
					(((mSelectionRect.bottom - mSelectionRect.top) / 2) - (buddyIconHeight / 2));
			int buddyIconLeft;

			// Large icons sit just left of the shortcut column, small ones at the left margin.
			if (mShowLargeBuddyIcons)
				buddyIconLeft = mXPosShortcut - buddyIconWidth - MARGIN_MEDIUM;
			else
				buddyIconLeft = MARGIN_MEDIUM;

							// don't draw off the top or bottom
			if (buddyIconTop < contentTop) buddyIconTop = contentTop;
			if ((buddyIconTop + buddyIconHeight) > contentBottom) buddyIconTop = contentBottom - buddyIconHeight;

							// draw the icon
			p.drawBitmap(buddyIconLeft, buddyIconTop, buddyIcon);

							// draw a box around it
			p.setColor(mCurrentSelectionColor);
			p.setSize(BORDER_SIZE, BORDER_SIZE);
			p.drawRoundRect(buddyIconLeft - BORDER_SIZE, buddyIconTop - BORDER_SIZE,
					buddyIconLeft + buddyIconWidth + 1, buddyIconTop + buddyIconHeight + 1, 3, 3);
		}
	}


	/**
	 * Each buddy is counted once per group it belongs to, and the offline counts are those
	 * recorded by the last RebuildBuddyIndex.
	 */
	private final void CalcOfflineFolderCounts()
	{
		mOfflineFolderTotal = 0;
		mOfflineFolderOffline = 0;

		int sz = mBuddyGroups.size();
		for (int i = 0; i < sz; ++i)
		{
			mOfflineFolderTotal += ((BuddyGroup)mBuddyGroups.elementAt(i)).size();
			mOfflineFolderOffline += ((BuddyGroup)mBuddyGroups.elementAt(i)).GetOfflineBuddyCount();
		}
	}


	/**
	 * A folder whose title equals the offline folder name shows the global totals; other folders
	 * show their online and total member counts.
	 */
	private final void DrawFolderLine(Pen inPen, Object inEntry, Rect r, boolean inSelected)
	{
		int totalCount;
		int onlineCount;

		BuddyGroup entry = (BuddyGroup)inEntry;
		String entryName = entry.getTitle();

		if (entryName.equals(mOfflineFolderName))
		{
			totalCount = mOfflineFolderTotal;
			onlineCount = mOfflineFolderOffline;
		}
		else
		{
			totalCount = entry.size();
			onlineCount = entry.NumOnlineBuddies();
		}

		// Bold when IM.mConnectStatus is 1, bold italic otherwise.
		if (IM.mConnectStatus == 1)
			inPen.setFont(mFontBold);
		else
			inPen.setFont(mFontBoldItalic);

		boolean offline = false;
		if (entry == mOfflineFolder) offline = true;
							// draw the dim version for the offline folder
		if (offline)
			inPen.setColor(mStyle.getLightTextColor(inSelected));
		else
			inPen.setColor(mStyle.getLabelColor(inSelected));


		// Counts are left off while a move is in progress.
		if (mMoving)
			inPen.drawText(r.left + X_POS_FOLDER_NAME, r.top + kAscent, entryName);
		else
			inPen.drawText(r.left + X_POS_FOLDER_NAME, r.top + kAscent,
					entryName + " (" + String.valueOf(onlineCount) + '/'
					+ String.valueOf(totalCount) + ')');

		Bitmap folderIcon;
		// While moving, every folder gets bitmap 7 (the open-folder bitmap) for a buddy move and
		// bitmap 8 for a group move, ignoring each folder's own open state.
		if (mMoving)
		{
			if (mObjectToMove instanceof BuddyRecord)
				folderIcon = mApp.getBitmap(7);
			else
				folderIcon = mApp.getBitmap(8);
		}
		else
		{
			folderIcon = entry.isOpen() ? mApp.getBitmap(7) : mApp.getBitmap(8);
		}

		inPen.drawBitmap(r.left + X_POS_FOLDER_ICON, r.top + MARGIN_SMALL, folderIcon);
	}


	/**
	 * Draws the name with an optional group suffix, then idle time or away message in the small
	 * font when room remains, the chat shortcut glyph and digit when the buddy has a chat slot,
	 * and the status icon left of the name.
	 */
	private final void DrawBuddyLine(Pen p, Object inEntry, String inGroupName, Rect r, boolean inSelected)
	{
		BuddyRecord entry = (BuddyRecord)inEntry;
		String buddyName = entry.getFriendlyName();
		int buddyStatus = entry.Status();
		boolean buddyIsBlocked = entry.IsBlocked();
		Font font;
		
		if (inGroupName != null)
		{
			buddyName += " (" + inGroupName + ')';
		}

		if (IM.mConnectStatus == 1)
		{
			font = mFontPlain;
		}
		else
		{
			font = mFontItalic;	//Not connected
		}

		// Offline or blocked buddies are always italic, whatever the connection state.
		if (-1 == buddyStatus || buddyIsBlocked)
		{
			font = mFontItalic;	//Offline or blocked
		}

		boolean offline = false;
		
		if (-1 == buddyStatus || buddyIsBlocked)
		{
			offline = true;
		}
		
		if (offline)
		{
			p.setColor(mStyle.getLightTextColor(inSelected));
		}
		else
		{
			p.setColor(mStyle.getLabelColor(inSelected));
		}

		Bitmap statusIcon = entry.GetStatusIcon();

		// leave room for the shortcut if they have an open chat
		int chatSlot = entry.ChatSlot();
        // The name budget shrinks when a chat shortcut has to fit on the row.
        int totalNameWidth = (chatSlot == -1) ? mWidthName : mWidthNameOpenChat;

		int buddyNameWidth = font.getWidth(buddyName);
		// What is left after the name and a margin; e.g. a 100 px budget and a 60 px name leave 35
		// px, enough for the info text, while a name filling the budget makes this negative.
		int buddyInfoWidth = totalNameWidth - (BUDDY_INFO_MARGIN + buddyNameWidth);
		// Names as wide as the budget or wider are shortened by StringUtils.truncate.
		String truncatedName = (buddyNameWidth < totalNameWidth) ? buddyName
				: StringUtils.truncate(buddyName, totalNameWidth, font, 2);

		String buddyInfo = null;
		p.setFont(font);
		p.drawText(r.left + X_POS_NAME, r.top + kAscent, truncatedName);

		if (buddyInfoWidth > BUDDY_INFO_MIN_WIDTH)
		{
			// Idle time is shown only for status 999 with a nonzero idle time; otherwise the away
			// message is used when that option is on.
			if (mShowIdleTimes &&
				buddyStatus == 999 &&
				entry.getIdleTime() != 0)
			{
				buddyInfo = StringUtils.truncate(entry.getIdleTimeString(),
													 buddyInfoWidth, mFontSmall, 2);
			}
			else if (mShowAwayMessages)
			{
				buddyInfo = entry.CustomMessage();
				if (!StringUtils.isEmpty(buddyInfo))
				{
					buddyInfo = StringUtils.truncate(buddyInfo,
														 buddyInfoWidth, mFontSmall, 2);
				}
			}
		}

		if (buddyInfo != null)
		{
			// Push and pop restore the row's colour and font after the small info text.
			p.push();
			p.setColor(mStyle.getLightTextColor(inSelected));
			p.setFont(mFontSmall);
			p.drawText(r.left + X_POS_NAME + buddyNameWidth + BUDDY_INFO_MARGIN,
					   r.top + kAscent, buddyInfo);
			p.pop();
		}

		// The shortcut glyph is drawn first, then the slot's key character from
		// ChatSlotToShortcut, with the pen colour restored afterwards.
		if (chatSlot != -1)
		{
			int colorSave = p.getColor();
			p.setColor(mStyle.getLightTextColor(inSelected));
			p.drawText(mXPosShortcut, r.top + kAscent, "\uf007");
			p.drawText(mXPosShortcut + mShortcutGlyphWidth + MARGIN_SMALL, r.top + kAscent,
					   String.valueOf((char)BuddyRecord.ChatSlotToShortcut(chatSlot)));
			p.setColor(colorSave);
		}

		if (statusIcon != null)
		{
			// The status icon is right-aligned MARGIN_MEDIUM before the name column.
			int statusIconX = X_POS_NAME - statusIcon.getWidth() - MARGIN_MEDIUM;
			p.drawBitmap(r.left + statusIconX, r.top + MARGIN_SMALL, statusIcon);
		}
	}

	/**
	 * Handled events return true; anything else goes to the superclass.
	 */
	public final boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
    		case -26:
			invalidate();
			break;

			// For a buddy, the source group is read from IM.mBrowseWindow's current selection.
			case CMD_MOVE:
			{
							// handler when the context menu item "move" is selected
				if (inEvent.argument instanceof BuddyRecord)
					MoveBuddy((BuddyRecord)inEvent.argument, IM.mBrowseWindow.GetSelectedGroup());
				else
					MoveGroup((BuddyGroup)inEvent.argument);
			}
			break;

			case CMD_CONFIRM_DELETE_BUDDY:
			{
				DisplayDeleteDialog();
			}
			break;

			case CMD_CONFIRM_DELETE_GROUP:
			{
				DisplayDeleteDialog();
			}
			break;

			// Event 59 is sent by the delete-group dialog's button with the group as argument, as
			// wired in DisplayDeleteGroupDialog.
			case 59:
			{
				mApp.DeleteGroup((BuddyGroup)inEvent.argument);
				mDeleteGroupDialog.hide();
				mDeleteGroupDialog = null;
			}
			break;

			case kCmd_PlaceBuddy:
				PlaceBuddy();
				break;

			case kCmd_PlaceGroup:
				PlaceGroup();
				break;

			case kCmd_CancelMove:
				CancelMove();
				break;

			case kEvent_Debug:
				DoDebug();
				break;

			default:
			{
				return super.receiveEvent(inEvent);
			}
		}

		return true;
	}


	/**
	 * Maps widget codes to navigation: modifier bit 2 generally jumps by group or to the end, and
	 * bit 0x40 opens or closes the folder instead of moving.
	 */
	public final boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			case -12:
			{
				mPartialBuddyName = "";
				if (2 == (inEvent.modifiers & 2))
				{
					AdvanceHiliteToLastGroup();
				}
				else
				{
					AdvanceHiliteByPage();
				}
			}
			return true;

			case -7:
			{
				if (0x40 == (inEvent.modifiers & 0x40))
				{
					OpenOrCloseGroup(OPEN_GROUP, false);
				}
				else
				{
					AdvanceHiliteByGroup();
				}
			}
			return true;

			case -6:
			{
				mPartialBuddyName = "";
				if (2 == (inEvent.modifiers & 2))
				{
					ReverseHiliteByGroup();
				}
				else
				{
					ReverseHilite();
				}
			}
			return true;

			case -5:
			{
				if (0x40 == (inEvent.modifiers & 0x40))
				{
					boolean closeEnclosingGroup = false;
					if (2 == (inEvent.modifiers & 2))
						closeEnclosingGroup = true;

					OpenOrCloseGroup(CLOSE_GROUP, closeEnclosingGroup);
				}
				else
				{
					ReverseHiliteByGroup();
				}
			}
			return true;

			// The sign of the vertical count picks the direction and its size the step; a zero
			// count falls through to the superclass.
			case -32:
			{
				byte delta = inEvent.getVerticalCount();
				if (delta > 0)
				{
					mPartialBuddyName = "";
					if (2 == (inEvent.modifiers & 2))
					{
						AdvanceHiliteByGroup();
					}
					else
					{
						AdvanceHilite(delta);
					}
					return true;
				}
				else if (delta < 0)
				{
					mPartialBuddyName = "";
					if (2 == (inEvent.modifiers & 2))
					{
						ReverseHiliteByGroup();
					}
					else
					{
						ReverseHilite(-delta);
					}
					return true;
				}
			}
			break;

			case -8:
			case -1:
			{
				mPartialBuddyName = "";
				if (2 == (inEvent.modifiers & 2))
				{
					AdvanceHiliteByGroup();
				}
				else
				{
					AdvanceHilite();
				}
			}
			return true;
		}

		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	/**
	 * The -17 and -18 codes are consumed only when the app reports it handled them; otherwise they
	 * reach the superclass.
	 */
	public final boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		switch (inWhichWidget)
		{
			case -17:
			{
				if (mApp.ShowLastChat())
					return true;
			}
			break;

			case -18:
			{
				if (mApp.ShowFirstChat())
					return true;
			}
			break;

			case -2:
			{
				HandleReturnOrWheelButton();
			}
			return true;

			case -1:
			{
				mPartialBuddyName = "";
				if (2 == (inEvent.modifiers & 2))
				{
					ReverseHiliteByGroup();
				}
				else
				{
					ReverseHilite();
				}
			}
			return true;

			case -11:
			{
				mPartialBuddyName = "";
				if (2 == (inEvent.modifiers & 2))
					ReverseHilite(Short.MAX_VALUE);
				else
					ReverseHiliteByPage();
			}
			return true;

			// A move in progress is cancelled first; otherwise modifier bit 1 sends app event 63,
			// else the app returns to the launcher.
			case -20:
			{
				if (mMoving)
					CancelMove();
				else if (1 == (inEvent.modifiers & 1))
					new Event(mApp, 63).sendToTarget();
				else
					getApplication().returnToLauncher();
			}
			return true;

			// The modifier shortcut to event 63 applies only on hardware without a cancel button.
			case -3:
			{
				if (mMoving)
					PlaceBuddyOrGroup();
				else
				{
					if (!HardwareCapabilities.hasCancelButton() &&
						1 == (inEvent.modifiers & 1))
						new Event(mApp, 63).sendToTarget();
					else
						getApplication().returnToLauncher();
				}
			}
			return true;
		}

		return super.eventWidgetUp(inWhichWidget, inEvent);
	}


	/**
	 * Handled in three stages: a modified digit reorders the selected buddy's chat slot, a plain
	 * digit selects the buddy in that chat slot, then backspace, return or type-ahead is handled.
	 */
	public final boolean eventKeyUp(char inChar, Event inEvent)
	{
		if ('0' <= (char)inEvent.data && '9' >= (char)inEvent.data
			&& (inEvent.modifiers & 1) != 0
			&& mBuddyIndex.elementAt(mCurrentSelection) instanceof BuddyRecord)
		{
			BuddyRecord buddy = (BuddyRecord)mBuddyIndex.elementAt(mCurrentSelection);
			if (buddy.ChatSlot() == -1)
				return false;

							// swap with the other chat in this slot
			int oldSlot = buddy.ChatSlot();
			int newSlot;

							// map the key to a chat slot, wrapping 10 to 0
			newSlot = '9' + 1 - inEvent.data;
			if (newSlot == 10) newSlot = 0;

							// swap the chats
			MessengerScreen ms = IM.mChats[newSlot];
			IM.mChats[newSlot] = IM.mChats[oldSlot];
			IM.mChats[oldSlot] = ms;
			buddy.ChatSlot(newSlot);
			if (ms != null)
				ms.Buddy().ChatSlot(oldSlot);

			invalidate();
			return true;
		}

		// A digit also reaches the switch below, where the default branch adds it to the
		// type-ahead prefix.
		if (inChar >= '0' && inChar <= '9')
		{
			MessengerScreen ms = mApp.GetChat(BuddyRecord.ShortcutToChatSlot(inChar));
			if (ms != null)
				SetHilite(ms.Buddy());
		}

		switch (inChar)
		{
			case '\b':
				DisplayDeleteDialog();
				break;

			case '\r':
				HandleReturnOrWheelButton();
				break;

			default:
			{
				// A key more than 2 time units after the run began starts a new prefix; quicker
				// keys extend it, e.g. 'b' then 'o' search for "bo".
				if ((Hardware.getAbsoluteTime() - mLastKeyUp) > 2)
				{
					mPartialBuddyName = String.valueOf(inChar);
					mLastKeyUp = Hardware.getAbsoluteTime();
				}
				else
				{
					mPartialBuddyName += inChar;
				}

				SetHilite(mPartialBuddyName.toLowerCase());
				invalidate();
			}
			break;
		}

		return true;
	}


	/**
	 * Digits switch straight to the chat in the mapped slot.
	 */
	public final boolean eventShortcut(char inKey, Event inEvent)
	{
		if ('0' <= inKey && '9' >= inKey)
		{
			mApp.SwitchToChat(BuddyRecord.ShortcutToChatSlot(inKey));
			return true;
		}

		switch (inKey)
		{
		case 'Z':
			new Event(mApp, EVENT_ZETTINGZ).sendToTarget();
			return true;

		case 'p':			// consumed, no action
		case 'P':
			return true;

		case 'j':
		case 'J':
			mApp.getTextInputAlert(201, mApp).show();
			return true;

		// Handled only when manual config is allowed; otherwise the key goes to the superclass.
		case 'C':			// manual config
			if (IMPrefs.GetAllowManualConfig() > 0)
			{
				mApp.getTextInputAlert(203, mApp).show();
				return true;
			}
			break;

		// Closes the selected buddy's chat if it has one; the key is consumed for any buddy and
		// falls to the superclass for groups.
		case '.':
			{
				Object s = GetSelectedObject();
				if (s instanceof BuddyRecord)
				{
					MessengerScreen ms = ((BuddyRecord)s).Chat();
					if (ms != null)
						new Event(mApp, kCmd_CloseChat, 0, 0, ms).sendToTarget();
					return true;
				}
			}
			break;

		case '\u0013':		// selects the previous group
			mPartialBuddyName = "";
			ReverseHiliteByGroup();
			return true;

		case '\u0014':		// selects the next group
			mPartialBuddyName = "";
			AdvanceHiliteByGroup();
			return true;
		}

		return super.eventShortcut(inKey, inEvent);
	}


	/**
	 * No menu for an empty selection or the offline folder; the menu is placed at x 70, vertically
	 * centred on the selection rectangle in global coordinates.
	 */
	public boolean showContextMenu(int enterMenuFlags)
	{
		BuddyGroup group;
		BuddyRecord buddy;
		Object s = GetSelectedObject();

		if (s == null)
			return false;

		if (s instanceof BuddyRecord)
		{
			buddy = (BuddyRecord)s;
			mContextMenu = BuildContextMenu(buddy);
		}
		else
		{
			group = (BuddyGroup)s;
			if (group == mOfflineFolder)
				return false;

			mContextMenu = BuildContextMenu(group);
		}

		mContextMenu.setWindow(getWindow());

		// set the position of the menu so that it pops up
		// in the right place
		Rect r = new Rect(mSelectionRect);

		r = localToGlobal(r);
		int y = (r.top + r.bottom) / 2;

		mContextMenu.setPosition(70, y);

		mContextMenu.enterMenu(enterMenuFlags);

		return true;
	}

	/**
	 * Selects the first buddy row, in index order, whose name starts with the prefix; with no
	 * match the selection is unchanged.
	 */
	void SetHilite(String inBuddyName)
	{
		BuddyRecord buddy;
		Object element;
		Vector buddyIndex;

		if (mMoving)
			buddyIndex = mMoveIndex;
		else
			buddyIndex = mBuddyIndex;

		int sz = buddyIndex.size();
		for (int index = 0; index < sz; ++index)
		{
			if ((element = buddyIndex.elementAt(index)) instanceof BuddyRecord)
			{
				buddy = (BuddyRecord)element;
				if (buddy.nameStartsWith(inBuddyName))
				{
					mCurrentSelection = index;
					UpdateScrollbar();
					return;
				}
			}
		}
	}


	/**
	 * Matches by identity; when the entry is absent the selection stays put but the scrollbar is
	 * still refreshed.
	 */
	void SetHilite(Object inEntry)
	{
		Vector buddyIndex;

		if (mMoving)
			buddyIndex = mMoveIndex;
		else
			buddyIndex = mBuddyIndex;

		int index;
		if ((index = VectorUtils.eqIndexOf(buddyIndex, inEntry)) >= 0)
			mCurrentSelection = index;

		UpdateScrollbar();
	}



	/**
	 * Finds the group row, then scans forward for the buddy. For an offline buddy in several
	 * groups the copies sit in the offline section, so the group's position in the buddy's list
	 * picks which copy: with groups G0 and G1 and inGroup G1, the first copy leaves groupIndex at
	 * 0 and the second copy is selected.
	 */
	void SetHilite(BuddyRecord inBuddy, BuddyGroup inGroup)
	{
		Vector buddyIndex;

		int groupIndex = 0;

		if (mMoving)
			buddyIndex = mMoveIndex;
		else
			buddyIndex = mBuddyIndex;

		if (inBuddy.NumGroups() > 1)
		{
			if (inBuddy.Status() == -1)		// offline
				groupIndex = inBuddy.IndexOfGroup(inGroup);
		}

		int index;
		if ((index = VectorUtils.eqIndexOf(buddyIndex, inGroup)) >= 0)
		{
			for(; index < buddyIndex.size(); ++index)
			{
				if (buddyIndex.elementAt(index) == inBuddy)
				{
					mCurrentSelection = index;
					if (--groupIndex < 0)
					{
						UpdateScrollbar();
						return;
					}
				}
			}
		}
	}


	void AdvanceHilite()
	{
		AdvanceHilite(1);
	}

	/**
	 * Clamps at the last row and plays a sound only when already there; e.g. 20 rows, selection
	 * 18, amount 5 gives 19.
	 */
	void AdvanceHilite(int amount)
	{
		int newSelection = mCurrentSelection + amount;
		if (newSelection >= mBuddyListCount)
		{
			if (mCurrentSelection == mBuddyListCount - 1)
			{
				Meta.play(1879048202);
				return;
			}
			mCurrentSelection = mBuddyListCount - 1;
		}
		else
		{
			mCurrentSelection = newSelection;
		}
		// Rebuilding during a move re-inserts the moved item at the new selection, so it follows
		// the cursor.
		if (mMoving)
			RebuildIndex();
		UpdateScrollbar();
		invalidate();
	}


	void ReverseHilite()
	{
		ReverseHilite(1);
	}

	void ReverseHilite(int amount)
	{
		int newSelection = mCurrentSelection - amount;
		// During a buddy move row 0 is off limits, so the buddy cannot be dropped above the first
		// group header.
		int min = (mMoving && mObjectToMove instanceof BuddyRecord) ? 1 : 0;
		if (newSelection < min)
		{
			if (mCurrentSelection == min)
			{
				Meta.play(1879048202);
				return;
			}
			mCurrentSelection = min;
		}
		else
		{
			mCurrentSelection = newSelection;
		}
		if (mMoving)
			RebuildIndex();
		UpdateScrollbar();
		invalidate();
	}


	/**
	 * Near the top the selection is first raised to half a page, then moved a page less one; e.g.
	 * 10 lines, selection 2 goes to 5 then 14, and selection 20 goes to 29.
	 */
	void AdvanceHiliteByPage()
	{
		int count = mBuddyListCount;
		int extraLines = mNumDisplayLines / 2;
		int oldCurrentSelection = mCurrentSelection;

		if (mCurrentSelection < extraLines)
			mCurrentSelection += extraLines - mCurrentSelection;

		mCurrentSelection += mNumDisplayLines - 1;
		if (mCurrentSelection >= count) mCurrentSelection = count - 1;
		if (mCurrentSelection == oldCurrentSelection)
		{
			Meta.play(1879048202);
			return;
		}
		if (mMoving)
			RebuildIndex();
		UpdateScrollbar();
		invalidate();
	}


	/**
	 * Mirror of AdvanceHiliteByPage near the bottom; e.g. 40 rows, 10 lines, selection 38 is first
	 * lowered to 35, then to 26.
	 */
	void ReverseHiliteByPage()
	{
		int extraLines = mBuddyListCount - (mNumDisplayLines / 2);
		int oldCurrentSelection = mCurrentSelection;
		int min = (mMoving && mObjectToMove instanceof BuddyRecord) ? 1 : 0;

		if (mCurrentSelection > extraLines)
			mCurrentSelection -= mCurrentSelection - extraLines;

		mCurrentSelection -= mNumDisplayLines - 1;
		if (mCurrentSelection < min) mCurrentSelection = min;
		if (mCurrentSelection == oldCurrentSelection)
		{
			Meta.play(1879048202);
			return;
		}
		if (mMoving)
			RebuildIndex();
		UpdateScrollbar();
		invalidate();
	}

	/**
	 * The offline folder is the last group row in the index.
	 */
	private final void AdvanceHiliteToLastGroup()
	{
		AdvanceHiliteByGroup(mOfflineFolder);
	}


	void AdvanceHiliteByGroup()
	{
		AdvanceHiliteByGroup(null);
	}

	/**
	 * Refuses with a sound when on an offline buddy or in the offline folder; otherwise goes to
	 * the next group in mBuddyGroups or, past the last, to the offline folder. From the chat-room
	 * folder, which is not in mBuddyGroups, the index -1 + 1 lands on the first group.
	 */
	void AdvanceHiliteByGroup(BuddyGroup targetGroup)
	{
		Object selection = GetSelectedObject();
		BuddyGroup group = GetSelectedGroup();

		if ((selection instanceof BuddyRecord && (((BuddyRecord)selection).Status() == -1)) ||
			group == mOfflineFolder)
		{
			Meta.play(1879048202);
			return;
		}

		if (targetGroup != null)
		{
			group = targetGroup;
		}
		else
		{
			int groupIndex = VectorUtils.eqIndexOf(mBuddyGroups, group) + 1;
			if (groupIndex < mBuddyGroups.size())
				group = (BuddyGroup)mBuddyGroups.elementAt(groupIndex);
			else
				group = mOfflineFolder;
		}

		SetHilite(group);
		UpdateScrollbar();
		invalidate();
	}


	/**
	 * From a buddy it goes to that buddy's own header, or the offline folder for an offline buddy;
	 * from a header to the previous group; from the offline or chat-room folder to the last real
	 * group; on the first group it plays a sound.
	 */
	void ReverseHiliteByGroup()
	{
		BuddyGroup group = GetSelectedGroup();
		Object selection = GetSelectedObject();

		if (selection instanceof BuddyRecord)
		{
			if (((BuddyRecord)selection).Status() == -1)
				SetHilite(mOfflineFolder);
			else
				SetHilite(group);
			invalidate();
			return;
		}
		else
		{
			int groupIndex;
			if (group == mOfflineFolder || group == mChatRoomFolder)
			{
				groupIndex = mBuddyGroups.size() - 1;
			}
			else
			{
				groupIndex = VectorUtils.eqIndexOf(mBuddyGroups, group);
				if (groupIndex == 0)
				{
					Meta.play(1879048202);
					return;
				}
				--groupIndex;
			}

			group = (BuddyGroup)mBuddyGroups.elementAt(groupIndex);
			SetHilite(group);
			UpdateScrollbar();
			invalidate();
		}
	}

	public final Object GetSelectedObject()
	{
		if (mMoving)
		{
			return mMoveIndex.elementAt(mCurrentSelection);
		}

		return mBuddyIndex.elementAt(mCurrentSelection);
	}

	/**
	 * An out-of-range selection is reset to 0 and null returned. A single-group buddy returns its
	 * group, an online multi-group buddy the nearest header above, and an offline multi-group
	 * buddy counts its own copies above it; e.g. copies at rows 40 and 41 with selection 41 return
	 * Group(1).
	 */
	public final BuddyGroup GetSelectedGroup()
	{
		Vector buddyIndex;
		if (mMoving)
			buddyIndex = mMoveIndex;
		else
			buddyIndex = mBuddyIndex;

		int selectionIndex = mCurrentSelection;

		if (selectionIndex >= buddyIndex.size())
		{
			mCurrentSelection = 0;
			return null;
		}

		Object selection = buddyIndex.elementAt(selectionIndex);

		if (selection instanceof BuddyGroup)
			return (BuddyGroup)selection;

		BuddyRecord buddy = (BuddyRecord)selection;
		if (buddy.NumGroups() == 0)					// buddy has no group
			return null;

		if (buddy.NumGroups() == 1)					// buddy only belongs to one group
			return buddy.Group(0);

		if (buddy.Status() != -1)
		{
			while (selectionIndex >= 0 && selection instanceof BuddyRecord)
			{
				--selectionIndex;
				selection = buddyIndex.elementAt(selectionIndex);
			}

			return (BuddyGroup)selection;
		}

		int groupIndex = 0;
		while (selectionIndex >= 0 && selection instanceof BuddyRecord)
		{
			--selectionIndex;
			selection = buddyIndex.elementAt(selectionIndex);
      		if (selection != buddy)
         		return buddy.Group(groupIndex);

			++groupIndex;
		}

  		return null;
	}

	/**
	 * With enclosingGroup false it returns false unless a group row is selected; with true it
	 * walks the selection up to the enclosing header. The new state is saved in the prefs before
	 * the rebuild.
	 */
	private final boolean OpenOrCloseGroup(int action, boolean enclosingGroup)
	{
		while (!(mBuddyIndex.elementAt(mCurrentSelection) instanceof BuddyGroup))
		{
			if (!enclosingGroup)
				return false;

			--mCurrentSelection;
		}

		BuddyGroup group = (BuddyGroup)mBuddyIndex.elementAt(mCurrentSelection);
		boolean open;

		if (action == TOGGLE_GROUP)
			open = !group.isOpen();
		else
		{
			open = false;
			if (action == OPEN_GROUP)
				open = true;
		}

	    group.setOpen(open);
		IMPrefs.SaveFolderState(group);
		RebuildBuddyIndex();
		return true;
	}


	/**
	 * Places the moved item during a move, toggles a selected folder, or else sends app event 4
	 * with the selected entry.
	 */
	private final void HandleReturnOrWheelButton()
	{
		if (mMoving)
			PlaceBuddyOrGroup();
		else if (!OpenOrCloseGroup(TOGGLE_GROUP, false))
			new Event(mApp, 4,
					  0, 0, mBuddyIndex.elementAt(mCurrentSelection)).sendToTarget();

		invalidate();
	}


	/**
	 * Menu 281 carries both chat items: item 1 (event 4 with the buddy) is kept when there is no
	 * chat slot, otherwise item 2 closing that slot's chat. Item 6 is retitled with string 189 and
	 * sends 34 for a blocked buddy, 33 otherwise.
	 */
	private final Menu BuildContextMenu(BuddyRecord inBuddy)
	{
		MenuItem menuItem;
		Menu menu;

		// get menu and setup events for each element
		menu = mApp.getResources().getMenu(281, this);

		if (inBuddy.ChatSlot() == -1)
		{
			menuItem = menu.getItemWithID(1);

			menuItem.setEvent(null, 4, 0, inBuddy);
			menu.removeItemWithID(2);
		}
		else
		{
			int slot = inBuddy.ChatSlot();
			menuItem = menu.getItemWithID(2);
			menuItem.setEvent(null, kCmd_CloseChat, 0, IM.mChats[slot]);
			menu.removeItemWithID(1);
		}

		menuItem = menu.getItemWithID(4);
		menuItem.setEvent(null, kCmd_AddContact, 0, inBuddy);

		menuItem = menu.getItemWithID(5);
		menuItem.setEvent(null, 10, 0, inBuddy);

		menuItem = menu.getItemWithID(6);
		if (inBuddy.IsBlocked())
		{
			menuItem.setTitle(mApp.getString(189));
			menuItem.setEvent(null, 34, 0, inBuddy);
		}
		else
		{
			menuItem.setEvent(null, 33, 0, inBuddy);
		}

		menuItem = menu.getItemWithID(8);
		menuItem.setEvent(this, CMD_MOVE, 0, inBuddy);

		menuItem = menu.getItemWithID(9);
		menuItem.setEvent(this, CMD_CONFIRM_DELETE_BUDDY, 0, inBuddy);

		return menu;
	}


	/**
	 * Only move and delete are wired; delete carries no argument because DisplayDeleteDialog reads
	 * the current selection.
	 */
	private final Menu BuildContextMenu(BuddyGroup inBuddyGroup)
	{
		MenuItem menuItem;
		Menu menu;

		// get menu and setup events for each element
		menu = mApp.getResources().getMenu(282);

		menuItem = menu.getItemWithID(8);
		menuItem.setEvent(this, CMD_MOVE, 0, inBuddyGroup);

		menuItem = menu.getItemWithID(9);
		menuItem.setEvent(this, CMD_CONFIRM_DELETE_GROUP, 0, null);

		return menu;
	}


	/**
	 * Rebuilds the action menu each time it opens. During a move it loads resource 283, dropping
	 * item 2 for a buddy and item 1 for a group; otherwise it loads 278 and wires buddy items 4 to
	 * 9 or group items 7 to 9, the latter disabled for the offline folder.
	 */
	public final void adjustActionMenuState(Menu menu)
	{
		MenuItem menuItem;
		Menu subMenu;
		Object selection = GetSelectedObject();

		menu.removeAllItems();
		if (mMoving)
		{
							// we're moving buddy or group
			menu.addFromResource(mApp.getResources(), 283, this);
			if (mObjectToMove instanceof BuddyRecord)
			{
				menu.removeItemWithID(2);
			}
			else
			{
				menu.removeItemWithID(1);
			}
			return;
		}

		menu.addFromResource(mApp.getResources(), 278, mApp);

		// setup event for each item
		menuItem = menu.getItemWithID(2);
		menuItem.queueEventsOnActivation(this);

		menuItem = menu.getItemWithID(1);
		mApp.AddChatMenuItems(menuItem);

		menuItem = menu.getItemWithID(3);
		subMenu = menuItem.getSubMenu();

		menuItem = subMenu.getItemWithID(2);
		menuItem.setEvent(null, kCmd_NewGroup, 0, null);

		menuItem = subMenu.getItemWithID(1);
		menuItem.setEvent(null, kCmd_AddBuddy, 0, null);

		if (selection instanceof BuddyRecord)
		{
			BuddyRecord buddy = (BuddyRecord)selection;

			menuItem = menu.getItemWithID(4);
			menuItem.setEvent(null, kCmd_AddContact, 0, buddy);

			menuItem = menu.getItemWithID(5);
			menuItem.setEvent(null, 10, 0, buddy);

			menuItem = menu.getItemWithID(6);
			if (buddy.IsBlocked())
			{
				menuItem.setTitle(mApp.getString(189));
				menuItem.setEvent(null, 34, 0, buddy);
			}
			else
			{
				menuItem.setEvent(null, 33, 0, buddy);
			}

			menuItem = menu.getItemWithID(8);
			menuItem.setEvent(this, CMD_MOVE, 0, buddy);

			menuItem = menu.getItemWithID(9);
			menuItem.setEvent(this, CMD_CONFIRM_DELETE_BUDDY, 0, buddy);

			menu.removeItemWithID(7);
		}
		else
		{
			menuItem = menu.getItemWithID(7);
			menuItem.setEvent(null, 58, 0, selection);
			if (selection == mOfflineFolder) menuItem.disable();

			menuItem = menu.getItemWithID(8);
			menuItem.setEvent(this, CMD_MOVE, 0, selection);
			if (selection == mOfflineFolder) menuItem.disable();

			menuItem = menu.getItemWithID(9);
			menuItem.setEvent(this, CMD_CONFIRM_DELETE_GROUP, 0, null);
			if (selection == mOfflineFolder) menuItem.disable();

			menu.removeItemWithID(4);
			menu.removeItemWithID(5);
			menu.removeItemWithID(6);
		}
	}


	/**
	 * Picks the buddy or group dialog from the current selection.
	 */
	private final void DisplayDeleteDialog()
	{
		Object s = GetSelectedObject();
		if (s instanceof BuddyRecord)
			DisplayDeleteBuddyDialog((BuddyRecord)s);
		else
			DisplayDeleteGroupDialog((BuddyGroup)s);
	}


	/**
	 * The buddy goes on control 1 of alert 136; message 243 is used for a single group, 246 naming
	 * the selected group otherwise.
	 */
	private final void DisplayDeleteBuddyDialog(BuddyRecord inBuddy)
	{
		AlertWindow alert = mApp.getAlert(136, mApp);
		alert.setEventArgForControlWithID(1, inBuddy);

		if (inBuddy.NumGroups() == 1)
			alert.setMessage(StringFormat.fromRsrc(243, inBuddy.DisplayName()));
		else
			alert.setMessage(StringFormat.fromRsrc(246, inBuddy.DisplayName(),
					GetSelectedGroup().getTitle()));

		alert.show();
	}


	/**
	 * The offline folder is refused with a sound. Dialog 266 shows the title and count truncated
	 * to their text widths, lists members or disables an empty list, and its button 6 sends event
	 * 59 with the group back to this window.
	 */
	private final void DisplayDeleteGroupDialog(BuddyGroup inBuddyGroup)
	{
		ListView listView;
		int numItems;
		Button button;
		StaticText staticText;
		String s;

		if (inBuddyGroup == mOfflineFolder)
		{
			Meta.play(1879048194);
			return;
		}

		mDeleteGroupDialog = mApp.getResources().getDialog(266, mApp);

		numItems = inBuddyGroup.size();

									// get and truncate the group name to fit the dialog
		staticText = (StaticText) mDeleteGroupDialog.getDescendantWithID(3);
		s = StringFormat.fromRsrc(267, inBuddyGroup.getTitle());
		s = StringUtils.truncate(s, staticText.getWidth(), Font.findBoldSystemFont(), 2);
		staticText.setText(s);

									// get and truncate the group counts to fit the dialog
		staticText = (StaticText) mDeleteGroupDialog.getDescendantWithID(4);
		s = StringFormat.fromRsrc(268, String.valueOf(inBuddyGroup.size()));
		s = StringUtils.truncate(s, staticText.getWidth(), Font.findBoldSystemFont(), 2);
		staticText.setText(s);

									// if there are any buddies in the group, list them
		listView = (ListView)mDeleteGroupDialog.getDescendantWithID(5);
		if (numItems != 0)
		{
			listView.removeAllItems();
			for (int i = 0; i < numItems; ++i)
				listView.addItem(((BuddyRecord)inBuddyGroup.getItem(i)).DisplayName());
		}
		else
		{
			listView.disable();
		}

									// set the stored value of the group as an argument to the delete button
		button = (Button)mDeleteGroupDialog.getDescendantWithID(6);
		button.setEvent(this, 59, 0, inBuddyGroup);

		mDeleteGroupDialog.show();
	}


	/**
	 * The first rebuild, with no moved object and selection -1, lists every buddy and inserts
	 * nothing, so SetHilite can find the buddy's row in mMoveIndex once mMoving is true. The
	 * second rebuild then skips the original and inserts the buddy at that same row.
	 */
	public void MoveBuddy(BuddyRecord inBuddy, BuddyGroup inBuddyGroup)
	{
		mOldBuddyGroup = inBuddyGroup;

							// kill the current selection so that it's added when
							// RebuildMoveBuddyIndex is called for the first time
		mObjectToMove = null;
		mCurrentSelection = -1;
		RebuildMoveBuddyIndex();

							// force the buddy to the appropriate position
		mObjectToMove = inBuddy;
		mMoving = true;

							// sets the correct place and adds target icon to index
		SetHilite(inBuddy, mOldBuddyGroup);

		RebuildMoveBuddyIndex();

		invalidate();
	}


	/**
	 * Same two-pass setup as MoveBuddy: the plain group list lets SetHilite find the group's row
	 * before the second rebuild inserts it there.
	 */
	public void MoveGroup(BuddyGroup inBuddyGroup)
	{
							// kill the current selection so that it's added when
							// RebuildMoveGroupIndex is called for the first time
		mCurrentSelection = -1;
		mObjectToMove = null;
		RebuildMoveGroupIndex();

							// force the group to the appropriate position
		mObjectToMove = inBuddyGroup;
		mMoving = true;

		SetHilite(inBuddyGroup);

		RebuildMoveGroupIndex();
		invalidate();
	}


	/**
	 * The second rebuild runs with the selection already on the moved item, so the selection it
	 * remembers and restores is that item.
	 */
	public void CancelMove()
	{
		mMoving = false;

		RebuildBuddyIndex();
		if (mObjectToMove instanceof BuddyRecord)
			SetHilite((BuddyRecord)mObjectToMove, mOldBuddyGroup);
		else
			SetHilite(mObjectToMove);
		RebuildBuddyIndex();

		invalidate();
	}


	public void PlaceBuddyOrGroup()
	{
		if (mObjectToMove instanceof BuddyRecord)
			PlaceBuddy();
		else if (mObjectToMove instanceof BuddyGroup)
			PlaceGroup();
	}

	/**
	 * The app performs the move with source, target and offset; the target group and, for an
	 * offline buddy, the offline folder are opened so the placed buddy is visible.
	 */
	public void PlaceBuddy()
	{
		BuddyRecord buddy = (BuddyRecord)mObjectToMove;

		mApp.MoveBuddyToNewGroup(buddy, mOldBuddyGroup, mNewBuddyGroup, mNewOffset);

		if (!mNewBuddyGroup.isOpen())
			mNewBuddyGroup.setOpen(true);

							// if the buddy's status is offline show the offline folder
		if (buddy.Status() == -1)
			mOfflineFolder.setOpen(true);

		mMoving = false;
		mObjectToMove = null;

		RebuildBuddyIndex();

							// set hilite to the new buddy's position
		SetHilite(buddy, mNewBuddyGroup);
		RebuildBuddyIndex();

		invalidate();
	}


	/**
	 * Removes the group by identity before inserting at mNewOffset, which already counts only the
	 * other groups; the new order is then stored through the app.
	 */
	public void PlaceGroup()
	{
		BuddyGroup group = (BuddyGroup)mObjectToMove;
		VectorUtils.eqRemoveElement(mBuddyGroups, mObjectToMove);
		mBuddyGroups.insertElementAt(group, mNewOffset);

		mMoving = false;
		mObjectToMove = null;

		RebuildBuddyIndex();
		SetHilite(group);

		RebuildBuddyIndex();
		invalidate();

							// store the group order
		mApp.IMP_ReorderGroups(mBuddyGroups);
	}


	private final void DoDebug()
	{
	}

	public static BuddyGroup GetChatRoomFolder()
	{
		return mChatRoomFolder;
	}
	
	/**
	 * Turning the option off stops and drops the idle timer.
	 */
	public static void showIdleTimes(boolean inShowIdleTimes)
	{
		mShowIdleTimes = inShowIdleTimes;
		if (!mShowIdleTimes && mTimer != null)
		{
			mTimer.stop();
			mTimer = null;
		}
	}
	
	public static void showAwayMessages(boolean inShowAwayMessages)
	{
		mShowAwayMessages = inShowAwayMessages;
	}
	
	public static void showBuddyIcons(boolean inShowBuddyIcons, boolean inShowLargeIcons)
	{
		mShowBuddyIcons = inShowBuddyIcons;
		mShowLargeBuddyIcons = inShowLargeIcons;
	}

	/**
	 * The name column ends MARGIN_MEDIUM before the pending window's x; e.g. x 200 gives a right
	 * edge of 198, a 20 px shortcut width gives mXPosShortcut 178, mWidthName 198 - 32 = 166 and
	 * mWidthNameOpenChat 146.
	 */
	private static final void calcPositions()
	{
		int mPaddedXMargin = X_POS_SELECTION;
		
		int mOpenChatNameXMax = (PendingWindow.getXPos() - MARGIN_MEDIUM);

		mXPosShortcut = mOpenChatNameXMax - getMaxShortcutWidth();
		
		mWidthName = mOpenChatNameXMax - mPaddedXMargin - X_POS_NAME -
				MARGIN_MEDIUM;
		
        mWidthNameOpenChat = mXPosShortcut - mPaddedXMargin - X_POS_NAME -
        		MARGIN_MEDIUM;
	}

	/**
	 * Widest italic digit plus the bold shortcut glyph, so any slot digit fits the reserved
	 * column.
	 */
	private static final int getMaxShortcutWidth()
	{
		int max = 0;
		
		Font font = Font.findItalicSystemFont();
		
		for (int i = 0; i <= 9; i++)
		{
			max = Math.max(max, font.getWidth(String.valueOf((char)('0' + i))));
		}
		
		return max += Font.findBoldSystemFont().getWidth("\uf007");
	}
	
	/**
	 * The index is filled before the fonts are set; RecalcDisplayArea and the later
	 * ResizeScrollbar then size the scrollbar from the real row height.
	 */
	public BuddyBrowser(IM inApp, Vector inBuddyGroups)
	{
		int showIconFlags;

		mApp = inApp;

		setIcon(IM.mSmallAppIcon);

		mScrollbar = new Scrollbar();
		mScrollbar.setTransparent(true);
		mScrollbar.show();
		addChild(mScrollbar);

		mOfflineFolderName = mApp.getString(193);
		mOfflineFolder = new BuddyGroup(mOfflineFolderName);
		mChatRoomFolder = new BuddyGroup("Open Chat Rooms");

		mShowIdleTimes = IMPrefs.GetShowIdleTimes() != 0;
		mShowAwayMessages = IMPrefs.GetShowAwayMessages() != 0;
		
		showIconFlags = IMPrefs.GetShowBuddyIcons();
		// Mask 4 turns buddy icons on and mask 1 picks large icons.
		mShowBuddyIcons = (showIconFlags & 0x00000004) == 0x00000004;
		mShowLargeBuddyIcons = (showIconFlags & 0x00000001) == 0x00000001;

		mBuddyGroups = inBuddyGroups;
		mBuddyIndex = new Vector();
		mMoveIndex = new Vector();
		RebuildBuddyIndex();

		mFontPlain = Font.findSystemFont();
		mFontBold = Font.findBoldSystemFont();
		mFontItalic = Font.findItalicSystemFont();
		mFontBoldItalic = Font.findBoldItalicSystemFont();
		mFontSmall = Font.findFont("Bort7");
		
		mShortcutGlyphWidth = mFontBold.getWidth("\uf007") +
				MARGIN_SMALL;   
        
		kAscent = mFontPlain.getAscent();
		RecalcDisplayArea();

		mSelectionRect = new Rect();
		mPaintRect1 = new Rect();
		mPaintRect2 = new Rect();

		mCurrentSelectionColor = mStyle.getColor(30);
		ResizeScrollbar();

		if (mShowIdleTimes)
		{
			// Started only when idle times are shown; it repeats every IDLE_DISPLAY_TIMEOUT with
			// this window as target.
			mTimer = new Timer(IDLE_DISPLAY_TIMEOUT, true, this);
			mTimer.start();
		}

		setAtAndSpacePage(true);

		calcPositions();
	}
}
