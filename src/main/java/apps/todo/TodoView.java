package apps.todo;

import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Style;
import danger.util.StringUtils;

class TodoView extends Container implements Resources, BitmapIDs {

	private static final Rect sViewRect = new Rect();

	static final int DEFAULT_HEIGHT = 14;
	static final int LEFT_MARGIN	= 17;
	static final int RIGHT_MARGIN	= 2;

	static final int kPriorityIndicatorBox	= 11;
	
	TodoRecord	mTodo;
	
	String		mTitle;
	String		mDateString;
	int 		mDateWidth;
	boolean 	mIsOverdue;
	int			mPriority;
	boolean 	mIsDueToday;
	boolean 	mHasNotes;

	public final void SetTodo(TodoRecord inTodo)
	{
		mTodo = inTodo;
		UpdateDisplay();
	}

	public void UpdateDisplay()
	{
		Font font = Todo.mFont;

		Date dueDate = mTodo.GetDueDate();
		if (dueDate != null)
		{
			Date today = new Date();
			int dueDaysFromToday = dueDate.getDaysBetween(today);
			mIsOverdue = 	(mTodo.IsDone() ||
							(dueDaysFromToday >= 0)) ? false : true;
			mIsDueToday = (dueDaysFromToday == 0) ? true : false;

			font = mIsOverdue ? Todo.mBoldFont : Todo.mFont;

		}
		else
		{
			mIsDueToday = false;
			mIsOverdue = false;
		}

		mDateString = mTodo.GetDueDateString();
		// Measured in the font paint uses for the date, bold when overdue, so the right-side
		// positions line up.
		mDateWidth = font.getWidth(mDateString);
		
		mPriority = mTodo.GetPriority();

		mHasNotes = mTodo.Notes().length() > 0 ? true : false;

		UpdateTitle();

		// We've updated ourselves successfully
		mTodo.NeedsUpdate(false);
	}

	final void UpdateTitle()
	{
		Font font = getTitleFont();
		// A 200-wide view with a 30-wide date and no notes leaves 200 - (17 + 30 + 11) = 142 for
		// the title.
		int displayP = LEFT_MARGIN + mDateWidth + kPriorityIndicatorBox;
		if (mHasNotes) {
			displayP += Todo.kBitmap_NoteIcon.getWidth() + 4;
		}
		int maxWidth = this.getWidth() - displayP;
		mTitle = StringUtils.makeDisplayString(mTodo.Title(), maxWidth, font);
	}


	private final Font getTitleFont()
	{
		return mTodo.IsDone() ? Todo.mFont : Todo.mBoldFont;
	}

	public void paint(Pen p)
	{
		Todo app = Todo.mMe;

		Date dueDate = mTodo.GetDueDate();
		if ((dueDate != null &&
			dueDate.getDaysBetween(Todo.mToday) != 0) ||
			mTodo.NeedsUpdate() ) {
			UpdateDisplay();
		}
		
		if (mTitle == null) return;
		
		getBounds(sViewRect);
		
		final boolean isDone = mTodo.IsDone();

		int titleColor;

		if (isFocused())
		{
			p.setColor(mStyle.getBackgroundColor(true, true));
			p.fillRoundRect(sViewRect.left, sViewRect.top, sViewRect.right, sViewRect.bottom, 2, 2);
			titleColor = mStyle.getLabelColor(true, true);
		}
		else
		{
			p.setColor(mStyle.getBackgroundColor(true,false));
			p.fillRect(sViewRect.left, sViewRect.top, sViewRect.right, sViewRect.bottom);
			titleColor = mStyle.getLabelColor(true, false);
		}

		if (isDone)
		{
			Style.drawCheckBox(p, mStyle, 3, 1, true,
							isFocused(), true);
		}
		else if (mIsOverdue)
		{
			p.drawBitmap(3,2,Todo.kBitmap_OverdueIndicator);
		}
		else if (mIsDueToday) 
		{
			p.drawBitmap(2,1,Todo.kBitmap_TodayIndicator);
		}
		else
		{
			Style.drawCheckBox(p, mStyle, 3, 1, true,
					isFocused(),
					false);
		}

		if (getSibling() != null) 
		{
			p.drawBitmap(16,12,Bitmaps.get(-7210));
		}
		
		p.setColor(titleColor);
		p.setFont(getTitleFont());
		p.drawText(LEFT_MARGIN,11,mTitle);

		if (mHasNotes) {
			// Right-side items run leftward from the edge: the priority box, then the date, then
			// the note icon just left of the date.
			int whereTo = getWidth() - mDateWidth - RIGHT_MARGIN - kPriorityIndicatorBox 
				- Todo.kBitmap_NoteIcon.getWidth() - 1;
			p.drawBitmap(whereTo, 1, Todo.kBitmap_NoteIcon);
		}

		p.setFont(mIsOverdue ? Todo.mBoldFont : Todo.mFont);
		p.setColor(titleColor);
		p.drawText(getWidth() - mDateWidth - RIGHT_MARGIN - kPriorityIndicatorBox,11,mDateString);
		
		Bitmap priorityBitmap = Todo.GetPriorityBitmap(mPriority);
		p.drawBitmap(getWidth() - RIGHT_MARGIN - kPriorityIndicatorBox + 1, 3, priorityBitmap);
		

		
	}

	private final void initFields()
	{
		mIsOverdue = false;
		mIsDueToday = false;
		mHasNotes = false;

	}

	TodoView( TodoRecord inTodo,
			  int inWidth)
	{
		initFields();

		setSize(inWidth, DEFAULT_HEIGHT);
		setAcceptFocus(true);
		mTodo = inTodo;
		UpdateDisplay();
	}
}
