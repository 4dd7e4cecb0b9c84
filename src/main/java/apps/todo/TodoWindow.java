package apps.todo;

import danger.app.Event;
import danger.internal.Date;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.View;
import danger.util.VectorUtils;

import java.util.Vector;

public class TodoWindow extends ScreenWindow implements TodoCommands, Resources
{
	static final int kTodoLeftMargin = 13;
	Vector mTodos;
	TodoPaperView mTodoContainer;
	String mTypingAccumulator;
	int mLastTypingTime;
	static final int kNewTaskTypingDelay = 5;

	/**
	 * The menu is rebuilt from resource 64 in the trash or resource 63 on the list. Item IDs
	 * therefore mean different things in each branch, and the sort submenu is item 2 in the trash
	 * but item 5 on the list.
	 */
	public void adjustActionMenuState(Menu menu)
	{
		TodoRecord selectedTodo = GetSelectedTodo();
		boolean hasSelection = (selectedTodo != null);
		int theCategory = Todo.mMe.mCategory;
		Todo app = Todo.mMe;
		int sortSubMenuID;

		// Too much of this menu has to change state depending on
		// whether we're looking at the trash (category -1) or the todo list.
		// So just remove all the items in the menu and re-add them
		// depending on the state.
		menu.removeAllItems();

		if (theCategory == -1)
		{
			menu.addFromResource(Todo.mMe.getResources(), 64, app);

			sortSubMenuID = 2;

			// Disable the selection dependent items.
			if (!hasSelection)
			{
				menu.getItemWithID(1).disable();
				menu.getItemWithID(3).disable();
			}
		}
		else
		{
			menu.addFromResource(Todo.mMe.getResources(), 63, app);

			sortSubMenuID = 5;

			if (((selectedTodo == null) || (!selectedTodo.IsDone())) )
			{
				// Retitle the toggle item.
				// Disable item if there is no todo.
				MenuItem item = menu.getItemWithID(2);
				item.setTitle(Todo.GetAppString(27));

				if (selectedTodo == null)
				{ item.disable(); }
			}
			if (!hasSelection)
			{
				menu.getItemWithID(3).disable();
			}

			{
				// Compute the number of *completed* tasks on the list.
				int completed_count = Todo.GetCompletedTasksCount();
				// Use the singular title if there's just one task.
				MenuItem mi = menu.getItemWithID(4);
				// Exactly one completed task picks string 23. Zero or several pick string 25, and
				// zero also disables the item.
				if (completed_count == 1)
				{ mi.setTitle(Todo.mMe.getString(23)); }
				else
				{ mi.setTitle(Todo.mMe.getString(25)); }

				// Disable the item if there are no completed tasks.
				if (completed_count < 1)
				{ mi.disable(); }
			}
		}

		Menu subm = menu.getItemWithID(sortSubMenuID).getSubMenu();

		// Set the listener on the menu before updating the check marks.
		subm.setListenerForAllItems(app);

		if (((theCategory == -1) && (Todo.mMe.mTrash.size() == 0)) ||
			((theCategory != -1) && (Todo.mMe.mTodos.size() == 0)) )
		{
			// Nothing to sort, so disable the sort item in the action menu.
			menu.getItemWithID(sortSubMenuID).disable();
		}
		else
		{
			// Mark and disable the item of the current sort field.
			int sortType = app.mTodoComparator.getSortField();
			// Sort field values map onto submenu item IDs out of order: fields 0 to 2 use items 3
			// to 5, and fields 3 and 4 use items 1 and 2. The current field is both marked and
			// disabled so it cannot be picked again.
			if (sortType == 0) { subm.getItemWithID(3).mark(); subm.getItemWithID(3).disable(); };
			if (sortType == 1) { subm.getItemWithID(4).mark(); subm.getItemWithID(4).disable(); };
			if (sortType == 2) { subm.getItemWithID(5).mark(); subm.getItemWithID(5).disable(); };
			if (sortType == 3) { subm.getItemWithID(1).mark(); subm.getItemWithID(1).disable(); };
			if (sortType == 4) { subm.getItemWithID(2).mark(); subm.getItemWithID(2).disable(); };
		}
	}


	void UpdateTitle()
	{
		// Set the title of the window depending on the list shown.
		if (Todo.mMe.mCategory != -1)
		{
			setTitle(Todo.GetAppString(16));
		}
		else
		{
			setTitle(Todo.GetAppString(17));
		}
		return;
	}

	// Update to display mTodos.
	public final void UpdateDisplay()
	{
		// Optimization: If mTodos is the same size as the
		// number of TodoViews that we have, just go ahead
		// and update each view with the corresponding to do.
		if (mTodos.size() == mTodoContainer.childCount())
		{
			int i = 0;
			TodoView todoView = (TodoView)mTodoContainer.getFirstChild();
			int theCategory = Todo.mMe.mCategory;

			// This fast path only works while the child views and mTodos have equal length. Views
			// are reused in order, and SetTodo rebinds each one to the record at the same index.
			while (todoView != null)
			{
				TodoRecord todo = (TodoRecord)mTodos.elementAt(i);
				TodoView nextTodoView = (TodoView)todoView.getSibling();

				todoView.SetTodo(todo);

				// Next todo view.
				i += 1;
				todoView = nextTodoView;
			}
			// Done.
			return;
		}

		// A size mismatch falls back to rebuilding every view.
		UpdateDisplay(mTodos);
	}

	public final void UpdateDisplay(Vector inTodos)
	{
		int count = inTodos.size();
		TodoView homeView = null;

		int theCategory = Todo.mMe.mCategory;

		// For the update, the selected todo is preserved.
		TodoRecord selTodo = null;
		// The selection is read before the children are removed, because removing them loses the
		// focused child.
		TodoView selTodoView = GetSelectedTodoView();
		if (selTodoView != null) { selTodo = selTodoView.mTodo; };
		// Replace the todo list contents with the new ones.
		mTodos = inTodos;


		// There is no easy incremental way of adding todo views into this
		// container. We just dump all the views out of here, then
		// re-add the list of views back onto ours.
		mTodoContainer.removeAllChildren();
		// Create a todo view for each one of them.
		for(int i=0;i<count;i++)
		{
			TodoRecord curTodo = (TodoRecord)inTodos.elementAt(i);

			TodoView newTodoView = new TodoView(curTodo, mTodoContainer.getWidth() - kTodoLeftMargin);

			// Each view after the first is stacked one pixel below the previous one and realigned
			// to the left margin. The width is the container width minus the same margin.
			if (homeView != null) { Layout.positionBelow(newTodoView, homeView, 1);
				newTodoView.setLeft( kTodoLeftMargin);
			}
			// Position the first view at the left margin, 4 pixels from the top.
			else { newTodoView.setPosition(kTodoLeftMargin, 4); };
			mTodoContainer.addChild(newTodoView);
			newTodoView.show();
			homeView = newTodoView;
		}

		// Select the previous todo.
		if (selTodo != null && VectorUtils.eqIndexOf(inTodos,selTodo) != -1)
		{ SelectTodo(selTodo); }
		else
		{
			View v = mTodoContainer.getChildAt(0);
			mTodoContainer.setFocusedChild(v, true);
		}

		return;
	}

	public final void DiscardTodo(TodoRecord inTodo)
	{
		// Search linearly through the todo views
		// for this todo.
		TodoView todoView = (TodoView)mTodoContainer.getFirstChild();
		while (todoView != null)
		{
			if (todoView.mTodo == inTodo)
			{
				DiscardTodoView(todoView);
				break;
			}
			todoView = (TodoView)todoView.getSibling();
		}
		return;
	}

	final void DiscardTodoView(TodoView inView)
	{
		// The index is captured before removal so that the view that takes over this slot gets the
		// focus.
		int selIndex = mTodoContainer.getChildIndex(inView);
		View prevView;
		View v;

		// Find the view just before the one being removed.
		for (prevView = mTodoContainer.getFirstChild();
		     prevView != null && prevView.getSibling() != inView;
		     prevView = prevView.getSibling() )
		{
		}

		// Remove the view from the parent and reflow from the previous
		// view.
		mTodoContainer.removeChild(inView);

		// Views below the removed one are shifted up by its height plus the 1-pixel gap used when
		// stacking. For a 20-pixel view the shift is -21. prevView is null when the first view is
		// removed.
		mTodoContainer.reflowChildren(prevView, -(inView.getHeight() + 1));

		// Select the view now at the same index, or the last one.
		v = mTodoContainer.getChildAt(selIndex);
		// Removing the last view leaves nothing at selIndex, so focus moves to the new last child.
		if (v == null)
		{ v = mTodoContainer.getChildAt(mTodoContainer.childCount() - 1); };
		mTodoContainer.setFocusedChild(v,true);

		return;
	}

	final TodoView GetSelectedTodoView()
	{
		View theView = mTodoContainer.getFocusedChild();
		if (theView != null && theView instanceof TodoView)
		{
			return (TodoView)theView;
		}
		return null;
	}

	public final TodoRecord GetSelectedTodo()
	{
		TodoView theView = GetSelectedTodoView();
		if (theView != null) { return theView.mTodo; };
		return null;
	}

	public final void SelectTodo(TodoRecord inTodo)
	{
		// Search linearly through the todo views
		// for this todo.
		TodoView todoView = (TodoView)mTodoContainer.getFirstChild();
		while (todoView != null)
		{
			if (todoView.mTodo == inTodo)
			{
				mTodoContainer.setFocusedChild(todoView,true);
				break;
			}
			todoView = (TodoView)todoView.getSibling();
		}
		return;
	}

	private final void editSeletedTaskIfEditable()
	{
		// This only applies on the todo list, not the trash.
		if (Todo.mMe.mCategory != -1)
		{
			TodoView theView = GetSelectedTodoView();
			if (theView != null)
			{
				// Ask to edit the selected todo.
				sendEventToWindow(new Event(15,0,0, theView.mTodo));
			}
		}
	}

	public boolean eventWidgetUp(int inWhichWidget, Event ev)
	{
		switch (inWhichWidget)
		{
		default: return super.eventWidgetUp(inWhichWidget, ev);
		case -2:
		{
			editSeletedTaskIfEditable();
		}
		return true;

		case -3:
		case -20:
		{
			if (Todo.mMe.mCategory != -1)
			{
				getApplication().returnToLauncher();
			}
			else
			{
				// We're in the Trash window.... go to the Todo List window.
				sendEventToWindow(new Event(90,0,0,null));
			}
		}
		return true;
		}
	}

	public boolean eventKeyUp(char c, Event event)
	{
		// Character 0 is not handled here, so it returns false.
		if (c < (char)0x01)
		{ return false; }

		// Typing two characters in quick succession starts a new todo
		// with the typed text.
		switch (c)
		{
		case '\b':
			return super.eventKeyUp(c,event);
		case '\r':
		{
			editSeletedTaskIfEditable();
		}
		return true;

		default:
		{
			// Time has one-second resolution. A key starts a new accumulator if there was no
			// pending key or if 5 or more seconds have passed since it. A second key within that
			// window posts event 155 with both characters, for example "ab", and then resets the
			// state.
			int now = new Date().getUnixTimeGMT();
			if (mLastTypingTime == 0 ||
			    now - mLastTypingTime >= kNewTaskTypingDelay)
			{
				mTypingAccumulator = "" + c;
				mLastTypingTime = now;
				return true;
			}

			mTypingAccumulator += c;

			// Start a new todo out with all the text
			// we've got so far.
			sendEventToWindow(new Event(155,0,0,mTypingAccumulator));

			// A zero timestamp marks that no typing is pending.
			mLastTypingTime = 0;
			mTypingAccumulator = null;
			return true;
		}
		}
	}

	public TodoWindow()
	{
		setTitle( Todo.GetAppString(15) );
		setIcon( Todo.kBitmap_TitleIcon );
	}

	public TodoWindow(Vector inTodoList)
	{
		this();
		mTodos = inTodoList;

		mTodoContainer = new TodoPaperView();
		// The todo container fills the window.
		mTodoContainer.setPosition(0,0);
		mTodoContainer.setActualSize( getWidth(), getHeight());
		// The view size is set from its actual size, which was just set to the window's width and
		// height.
		mTodoContainer.setSize( mTodoContainer.getWidth(),mTodoContainer.getHeight());

		addChild(mTodoContainer);
		mTodoContainer.show();
		setFocusedChild( mTodoContainer );
	}
}
