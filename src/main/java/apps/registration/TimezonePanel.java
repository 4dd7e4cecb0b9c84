/*
 * Lets the user choose a time zone from a popup listing every zone TimeZone reports, holding the
 * choice in mTimeZone until save writes its ID to the shared account info. Each item carries its
 * zone ID, and the handler reads that ID from the event's data and rebuilds the menu so the new
 * zone is selected. A stored ID that resolves to no zone falls back to the default zone in both
 * onDecoded and restore.
 */
package apps.registration;

import danger.app.Event;
import danger.internal.TimeZone;
import danger.ui.PopupMenu;
import danger.ui.StaticTextBox;

public class TimezonePanel extends RegistrationPanel
{
	private static final int kCmd_SetTimeZone = 1012;

	private StaticTextBox mTextBox;
	private PopupMenu mTimeZoneMenu;
	/**
	 * Current choice; save reads its ID and buildTimeZoneMenu uses it to pick the selected item.
	 */
	private TimeZone mTimeZone;

	/*
	 * onDecoded
	 */
	public void onDecoded()
	{
		mTextBox = (StaticTextBox)getDescendantWithID(3);
		mTimeZoneMenu = (PopupMenu)getChildWithID(4);
		// Like restore, this falls back to the default zone when the lookup
		// returns null.
		mTimeZone = TimeZone.getTimeZone(sAccountInfo.getTimeZoneID());
		if ( mTimeZone == null )
		{
			mTimeZone = TimeZone.getDefault();
		}
		mTextBox.setAutoReflowChildren(false);
		buildTimeZoneMenu();
	}

	/*
	 * receiveEvent
	 */
	public boolean receiveEvent(Event event)
	{
		switch( event.type )
		{
			case kCmd_SetTimeZone:
			{
				handleSetTimeZone(event.data);
				return true;
			}
		}
		return super.receiveEvent(event);
	} /* receiveEvent */

	/*
	 * showNextPanel
	 */
	public void showNextPanel()
	{
		setState(8);
	} /* showNextPanel */

	/*
	 * showPreviousPanel
	 */
	public void showPreviousPanel()
	{
		setState(6);
	} /* showPreviousPanel */

	/*
	 * save
	 */
	public void save()
	{
		sAccountInfo.setTimeZoneID(mTimeZone.getID());
	} /* save */

	/*
	 * restore
	 */
	public void restore()
	{
		mTimeZone = TimeZone.getTimeZone(sAccountInfo.getTimeZoneID());
		if ( mTimeZone == null )
		{
			mTimeZone = TimeZone.getDefault();
		}
		buildTimeZoneMenu();
	} /* restore */

	/*
	 * buildTimeZoneMenu
	 */
	private final void buildTimeZoneMenu()
	{
		// Rebuilding from scratch means the popup's selection always comes from mTimeZone, not
		// from whichever item was last shown.
		int currentTimeZoneID = mTimeZone.getID();
		mTimeZoneMenu.removeAllItems();
		addTimeZones(mTimeZoneMenu, currentTimeZoneID);
		mTimeZoneMenu.addDivider();
	} /* buildTimeZoneMenu */

	/*
	 * addTimeZones
	 */
	private final void addTimeZones(PopupMenu menu, int current)
	{
		int count = TimeZone.getCount();
		// Offsetting by base counts any items already in the menu: with 2 existing items, a match
		// at zone 5 selects item 7.
		int base = menu.itemCount();

		for ( int i=0; i<count; i++ )
		{
			TimeZone zone = TimeZone.getTimeZoneAt(i);
			int id = zone.getID();
			menu.addItem(zone.getDisplayName(),kCmd_SetTimeZone, id, null, this);
			// If no zone's ID matches, setValue is never called and the popup keeps its default
			// selection.
			if ( id == current )
			{
				menu.setValue(base + i);
			}
		}
	} /* addTimeZones */

	/*
	 * handleSetTimeZone
	 */
	private final void handleSetTimeZone(int id)
	{
		TimeZone.getTimeZone(id);
		mTimeZone = TimeZone.getTimeZone(id);
		buildTimeZoneMenu();

	} /* handleSetTimeZone */
} /* TimezonePanel */
