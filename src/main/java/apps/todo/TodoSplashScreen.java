package apps.todo;

import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.SplashScreen;
import danger.ui.StaticTextBox;
import danger.ui.Style;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

class TodoSplashScreen extends SplashScreen

{

	public static TodoSplashScreen create()
	{
		return (TodoSplashScreen)Todo.mMe.getResources().getSplashScreen(
						-1008,
						new TodoSplashScreen());
	}

	public void onDecoded()
	{
		mSplashImage = (ImageView)getDescendantWithID(1);
		mSplashHeading = (StaticTextBox)getDescendantWithID(3);

		mSplashTodoView = getDescendantWithID(4);
	}

	public void paint(View inView, Pen p)
	{
		Vector todos = Todo.mMe.getTodos();
		TodoComparator todoComparator = Todo.mMe.getTodoComparator();

		Rect rect1 = inView.getBounds();
		rect1.left += 2;
		int width = rect1.getWidth();
		int x = rect1.left;

		Date today = new Date();

		int todoCount = todos.size();

		if (todoCount > 0) {
			mSplashImage.setAlpha(165);
		} else {
			mSplashImage.setAlpha(255);
		}

		Font plainFont = Font.findOutlineSystemFont();
		Font boldFont = Font.findBoldOutlineSystemFont();
		int lineHeight = Todo.mFont.getAscent() + 3;

		int overdueCount = 0;
		int todaysCount = 0;

		int displayCount = 0;

		int i;
		TodoRecord t;
		Date todoDate;

		for (i = 0; i < todoCount; i += 1)
		{
			t = (TodoRecord)(todos.elementAt(i));
			todoDate = t.GetDueDate();

			if (todoDate == null)
				continue;

			if (todoDate.getDaysBetween(today) > 0)
				continue;

			if (todoDate.getDaysBetween(today) == 0)
				todaysCount += 1;
			else if (!t.IsDone())
				overdueCount += 1;
		}

		String headingText;

		// The resource depends on which counts are zero; for example 2 overdue and 0 today uses
		// resource 68 filled with "2".
		if (overdueCount == 0)
		{
			if (todaysCount == 0)
				headingText = Todo.mMe.getString(69);
			else
				headingText = StringFormat.fromRsrc(67, String.valueOf(todaysCount));
		}
		else
		{
			if (todaysCount == 0)
				headingText = StringFormat.fromRsrc(68, String.valueOf(overdueCount));
			else
				headingText = StringFormat.fromRsrc(21, String.valueOf(overdueCount), String.valueOf(todaysCount));
		}

		mSplashHeading.setText(headingText);

		mSplashScreenLines = (getHeight() - mSplashTodoView.getTop()) / lineHeight;

		Vector actualTodos = new Vector(mSplashScreenLines);

		int savedSort = todoComparator.getSortField();

		if (savedSort != 0)
		{
			todoComparator.setSortField(0);
			Todo.mMe.SortTodos();
		}

		for (i = 0; i < todoCount; i += 1)
		{
			t = (TodoRecord)(todos.elementAt(i));
			todoDate = t.GetDueDate();

			if (todoDate == null)
				break;

			if (todoDate.getDaysBetween(today) >= 0)
				break;

			if (!t.IsDone())
			{
				// displayCount keeps growing past capacity so the overflow can be reported below.
				if (displayCount < mSplashScreenLines)
					actualTodos.addElement(t);

				displayCount += 1;
			}
		}

		Vector todaysCompleted = new Vector(mSplashScreenLines);

		for (; i < todoCount; i += 1)
		{
			t = (TodoRecord)(todos.elementAt(i));
			todoDate = t.GetDueDate();

			if (todoDate == null)
				break;

			if (todoDate.getDaysBetween(today) > 0)
				break;

			if (t.IsDone())
				todaysCompleted.addElement(t);
			else
			{
				if (displayCount < mSplashScreenLines)
					actualTodos.addElement(t);

				displayCount += 1;
			}
		}

		int unsectionSize = todaysCompleted.size();

		for (int j = 0; j < unsectionSize; j += 1)
		{
			if (displayCount < mSplashScreenLines)
				actualTodos.addElement(todaysCompleted.elementAt(j));

			displayCount += 1;
		}

		for (; i < todoCount; i += 1)
		{
			t = (TodoRecord)(todos.elementAt(i));

			if (!t.IsDone())
			{
				if (displayCount < mSplashScreenLines)
					actualTodos.addElement(t);

				displayCount += 1;
			}
		}

		int xBitmapNudge = -1;
		int yBitmapNudge = 2;

		Todo.mMe.setChooserFolderLabel(headingText);

		super.paint(inView, p);

// draw the todos

		x = mSplashTodoView.getLeft();
		int y = mSplashTodoView.getTop();

		x += 12-xBitmapNudge;
		y += 11+yBitmapNudge;

		width -= 32;
		int dueDate;
		int linesToDraw = displayCount;

		// One line is kept for the remainder text: with 10 lines and 14 candidates, 9 titles are
		// drawn and numGoBucks is 5.
		if (linesToDraw > mSplashScreenLines)
			linesToDraw = mSplashScreenLines - 1;

		// No branch below handles past dates. Overdue entries come first, so they keep this bold
		// font and the overdue bitmap until a today or later entry changes them.
		Font stringFont = boldFont;
		Bitmap bitmap = Todo.kBitmap_OverdueIndicator;

		for (i = 0; i < linesToDraw; i += 1)
		{
			t = (TodoRecord)(actualTodos.elementAt(i));
			todoDate = t.GetDueDate();

			if (todoDate != null)
				dueDate = todoDate.getDaysBetween(today);
			else
				dueDate = 1;

			if (dueDate == 0)
			{
				if (t.IsDone())
					bitmap = null;
				else
					bitmap = Todo.kBitmap_TodayIndicator;

				if (t.IsDone())
					stringFont = plainFont;
				else
					stringFont = boldFont;

				xBitmapNudge = -3;
				yBitmapNudge = 2;
			}
			else if (dueDate > 0)
			{
				bitmap = null;

				if (t.IsDone())
					stringFont = plainFont;
				else
					stringFont = boldFont;

				xBitmapNudge = -2;
				yBitmapNudge = 1;
			}

			String nextTodoString = StringUtils.makeDisplayString(t.Title(), width, stringFont);

			if (bitmap != null)
			{
				p.drawBitmap(x-12+xBitmapNudge,y-11+yBitmapNudge,bitmap);
			}
			else
			{
				Style.drawCheckBox(p, inView.getStyle(), x-12+xBitmapNudge, y-11+yBitmapNudge, true, false, t.IsDone());
			}

			p.setFont(stringFont);
			p.setColor(inView.getStyle().getTextColor(true, false));
			p.drawText(x,y,nextTodoString);

			y += lineHeight;
		}

		int numGoBucks = displayCount-i;

		if (numGoBucks > 0)
		{
			String moreString = StringFormat.fromRsrc(22, String.valueOf(numGoBucks));
			p.setFont(Todo.mFont);
			p.setColor(inView.getStyle().getLightTextColor(false));
			p.drawText(x + width-plainFont.getWidth(moreString)-6,y,moreString);

		}

		// Puts back the saved sort so the main list order is unchanged after painting.
		if (savedSort != 0)
		{
			todoComparator.setSortField(savedSort);
			Todo.mMe.SortTodos();
		}

	}

	private TodoSplashScreen()
	{
	}

	private ImageView	mSplashImage;
	private StaticTextBox mSplashHeading;
	private View		mSplashTodoView;
	private int		mSplashScreenLines;
}
