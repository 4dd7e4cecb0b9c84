package apps.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import apps.SimHarness;

import danger.app.DataStore;
import danger.internal.Date;
import danger.ui.AlertWindow;
import danger.ui.BaseMenuWindow;
import danger.ui.MenuItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** To Do's jobs as a user does them, in the running simulator. */
public class TodoJobTest
{
	@BeforeClass
	public static void boot()
	{
		SimHarness.boot();
	}

	@Before
	public void toList()
	{
		SimHarness.bringToFront("apps.todo");
		// Back is pressed only when mCategory is -1; any other value is taken as the list already
		// being in front.
		if (Todo.mMe.mCategory == -1)
			SimHarness.key(SimHarness.kKeyBack);
	}

	/** Picks, in the open menu (the action menu when open is set), the item whose title starts so. */
	static void choose(boolean open, String title)
	{
		if (open)
			SimHarness.key(SimHarness.kKeyMenu);
		// At most 20 Down presses, so a missing item fails the test instead of looping, and items
		// past the twentieth are never reached.
		for (int i = 0; i < 20; i++) {
			MenuItem it = ((BaseMenuWindow) SimHarness.frontWindow()).getSelectedItem();
			// A null selection is stepped past. The match is a prefix and the first one met wins,
			// so "Discard" takes whichever of "Discard" and "Discard Completed" comes first.
			if (it != null && it.getTitle().startsWith(title)) {
				SimHarness.key(SimHarness.kKeyWheelPress);
				return;
			}
			SimHarness.key(SimHarness.kKeyDown);
		}
		fail("no menu item " + title);
	}

	static TodoRecord newTask(String title)
	{
		SimHarness.menuShortcut('n');
		SimHarness.type(title);
		choose(true, "Save");
		// Relies on the saved task being the selection afterwards.
		return Todo.mMe.mTodoWindow.GetSelectedTodo();
	}

	static void select(TodoRecord t)
	{
		// The search only moves down from here, so a task above the starting point is not found.
		// It takes at most 60 steps.
		SimHarness.key(SimHarness.kKeyUp);
		for (int i = 0; i < 60 && Todo.mMe.mTodoWindow.GetSelectedTodo() != t; i++)
			SimHarness.key(SimHarness.kKeyDown);
		assertTrue("selected with the arrows", Todo.mMe.mTodoWindow.GetSelectedTodo() == t);
	}

	@Test
	public void newTaskWithDueDateAndPriority()
	{
		// Counted first, so the store must grow by exactly one.
		int before = DataStore.findDataStore("Tasks-1").getRecordCount();
		SimHarness.menuShortcut('n');
		SimHarness.type("Buy milk");
		// These key steps follow the editor's field order. Inserting a field breaks them.
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		choose(false, "Tomorrow");
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.key(SimHarness.kKeyWheelPress);
		choose(false, "Low");
		SimHarness.key(SimHarness.kKeyDown);
		SimHarness.type("2 litres");
		SimHarness.key(SimHarness.kKeyBack);

		TodoRecord t = Todo.mMe.mTodoWindow.GetSelectedTodo();
		assertEquals("Buy milk", t.Title());
		assertEquals("2 litres", t.Notes());
		assertEquals(TodoCommands.kPriorityLow, t.GetPriority());
		// Due date minus today is 1 day.
		assertEquals("due tomorrow", 1, t.GetDueDate().getDaysBetween(new Date()));
		assertEquals(before + 1, DataStore.findDataStore("Tasks-1").getRecordCount());
	}

	@Test
	public void cancelWithChangesAsksFirst()
	{
		TodoRecord t = newTask("Keep me");
		select(t);
		SimHarness.key(SimHarness.kKeyWheelPress);
		SimHarness.type(" changed");
		// With unsaved typing, Cancel must raise an alert. Discard then keeps the stored title.
		SimHarness.key(SimHarness.kKeyCancel);
		assertTrue("asks", SimHarness.frontWindow() instanceof AlertWindow);
		chooseButton("Discard");
		assertEquals("Keep me", t.Title());
		assertTrue(SimHarness.frontWindow() instanceof TodoWindow);
	}

	/** Moves the focus in the alert to the button with that title and selects it. */
	static void chooseButton(String title)
	{
		// Tries Right up to 4 times, then Left up to 4. If no button matches, whatever has the
		// focus is pressed anyway.
		int[] keys = { SimHarness.kKeyRight, SimHarness.kKeyLeft };
		for (int k = 0; k < 2; k++)
			for (int i = 0; i < 4 && !title.equals(SimHarness.text(((AlertWindow) SimHarness.frontWindow())
				.getFocusedChild())); i++)
				SimHarness.key(keys[k]);
		SimHarness.key(SimHarness.kKeyWheelPress);
	}

	@Test
	public void markCompletedThenDiscardCompleted()
	{
		TodoRecord t = newTask("Pay rent");
		choose(true, "Mark Completed");
		assertTrue("done", t.IsDone());
		choose(true, "Discard Completed");
		assertTrue("in the trash", t.InTrash() && Todo.mMe.mTrash.contains(t));
	}

	@Test
	public void retrieveFromTrashAndEmptyIt()
	{
		choose(true, "Show Trash");
		// Emptied first so the trash holds only the two tasks discarded below.
		if (Todo.mMe.mTrash.size() > 0) {
			choose(true, "Empty Trash");
			chooseButton("Empty");
		}
		SimHarness.key(SimHarness.kKeyBack);
		TodoRecord a = newTask("Trash A");
		choose(true, "Discard");
		TodoRecord b = newTask("Trash B");
		choose(true, "Discard");
		choose(true, "Show Trash");
		assertEquals("Trash", SimHarness.text(SimHarness.frontWindow()));

		// Which of A and B is on top is not fixed, so the check below accepts either.
		SimHarness.key(SimHarness.kKeyUp);
		TodoRecord top = Todo.mMe.mTodoWindow.GetSelectedTodo();
		choose(true, "Retrieve");
		assertTrue("retrieved", !top.InTrash() && Todo.mMe.mTodos.contains(top));
		assertTrue("the next one is selected", Todo.mMe.mTodoWindow.GetSelectedTodo() != top);

		choose(true, "Empty Trash");
		assertTrue(SimHarness.frontWindow() instanceof AlertWindow);
		chooseButton("Empty");
		assertTrue("the alert closed", SimHarness.frontWindow() instanceof TodoWindow);
		assertEquals(0, Todo.mMe.mTrash.size());
		assertTrue(a == top || b == top);
		// The one left in the trash is gone from the store after emptying.
		assertEquals(-1, DataStore.findDataStore("Tasks-1").getRecordIndexByUID((a == top ? b : a).mUID));
	}
}
