package danger.ui;

import danger.app.Event;
import danger.app.Listener;

import java.util.Vector;

/**
 * The list of completions under a type-ahead field. It opens below the field when filled with
 * items, at most the field's line limit high (the rest scroll into view); choosing one puts its
 * title into the field, and hands the choice to the field's listener, if it has one; typing goes on
 * in the field.
 */
public class ListSelectMenu extends Menu
{
	private TextField mField;
	private boolean mInclusive;

	public ListSelectMenu(TextField field)
	{
		super(null);
		mField = field;
	}

	/** Whether the results hold the typed text itself, so the first one starts selected. */
	public void makeResultInclusive(boolean inclusive)
	{
		mInclusive = inclusive;
	}

	public void updateMenuContents(Vector items)
	{
		MenuItem[] a = new MenuItem[items.size()];
		items.copyInto(a);
		updateMenuContents(a);
	}

	/** Shows these items (none or null closes the list). */
	public void updateMenuContents(MenuItem[] items)
	{
		// Every update closes and empties the list first, so empty input leaves it closed.
		hide();
		removeAllItems();
		if (items == null || items.length == 0)
			return;
		for (int i = 0; i < items.length; i++)
			addItem(items[i]);
		Window owner = mField.getWindow();
		int lines = items.length;
		// Only a type-ahead field supplies an owner window and a line limit; for a plain field the
		// list uses its window and shows every item.
		if (mField instanceof TypeAheadTextField)
		{
			owner = ((TypeAheadTextField) mField).getOwnerWindow();
			lines = Math.min(lines, ((TypeAheadTextField) mField).getMaxToolTipLines());
		}
		setWindow(owner);
		// Global coordinates put the list directly under the field on screen.
		setPosition(mField.getGlobalLeft(), mField.getGlobalTop() + mField.getHeight());
		setDefaultSelectionToFirstMenuItem(true);
		enterMenu(mInclusive);
		if (mOpenWindow != null)
			mOpenWindow.setHeight(Math.min(mOpenWindow.getHeight(), lines * BaseMenuWindow.itemHeight()));
		// In non-inclusive mode no row starts selected, even though the first was made the default
		// above.
		if (!mInclusive && mOpenWindow != null)
			mOpenWindow.mSelected = -1;
	}

	/** Takes the selected item of the open list into the field. */
	public void select()
	{
		if (mOpenWindow != null)
			mOpenWindow.choose();
	}

	public void hide()
	{
		exitMenu(false);
	}

	/**
	 * The field takes the item's title, and a type-ahead field its user data too; a type-ahead
	 * field's listener then gets the choice as a select press with modifier bit 1 (an auto-menu
	 * selection).
	 */
	void itemChosen(MenuItem item)
	{
		if (mField instanceof TypeAheadTextField)
			((TypeAheadTextField) mField).setUserData(item.getUserData());
		mField.setText(item.getTitle());
		Listener l = (mField instanceof TypeAheadTextField) ? ((TypeAheadTextField) mField).getListener() : null;
		// Only a listener that is a View receives the choice; other listeners get nothing.
		if (l instanceof View)
			((View) l).eventWidgetUp(EventManager.kWidgetSelect,
				new Event(l, EventManager.kTypeWidgetUp, EventManager.kWidgetSelect, 0, 1, 0, null));
	}

	View keyTarget()
	{
		// Keys go to the field, so typing continues there while the list is open.
		return mField;
	}
}
