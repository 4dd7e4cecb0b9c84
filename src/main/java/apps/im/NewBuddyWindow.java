package apps.im;

import danger.app.Event;
import danger.ui.AlertWindow;
import danger.ui.DialogWindow;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.TextField;

import java.util.Vector;

/************************************************************
 * This is the window used to add buddies.
 ************************************************************/
public class NewBuddyWindow extends DialogWindow implements IMResources, IMCommands, IMEvents {
	// Variables
	//--------------------------------------------------------------------------------------
	private static IM mApp;
	// Buddy name
	TextField			mBuddyName;
	// Group menu
	PopupMenu			mGroupMenu;
	// MessengerScreen
	MessengerScreen		mMessengerScreen;
	// Remember default group selection
	int					mDefaultGroupValue;
	
	
	
	// ----------------------------------------------------------------------
	/**
	 * Create NewBuddyWindow from the dialog resource
	 */
	public static NewBuddyWindow create( IM application, Vector groups ) {
		// The dialog resource must decode as a NewBuddyWindow, so onDecoded has already bound the
		// fields before init runs.
		NewBuddyWindow  window = (NewBuddyWindow)application.getResources().getDialog( 163 );
		window.init( application, groups );
		return window;
	}
	
	// ----------------------------------------------------------------------
	public void onDecoded() {
		// Get our named fields
		mBuddyName = (TextField)getDescendantWithID( 2 );
		// init and AdjustGroupsMenu both write into this menu, so it must be bound here before
		// either runs.
		mGroupMenu = (PopupMenu)getDescendantWithID( 3 );
		// Don't auto hide (we validate the user name first)
		setHideOnButtonWithID( 1, false );		
	}
	
	// ----------------------------------------------------------------------
	public void init( IM application, Vector groups ) {
			
		// Save reference to app
		mApp = application;
		// default group
		mDefaultGroupValue = 0;		
		// Initialize the group menu
		if (groups.size() != 0) {
			// get the default group name
			String defaultGroupName = GetDefaultGroupName();
			// Menu index i matches group index i, which lets IsNewGroup treat any value at or past
			// the group count as the "New Group" item.
			int	i, sz = groups.size();
			for (i = 0; i < sz; i++)
			{
				BuddyGroup group = (BuddyGroup)groups.elementAt(i);
				mGroupMenu.addItem( group.getTitle() );
				// check if this is the default
				if ((defaultGroupName != null) && (defaultGroupName.compareTo(group.getTitle()) == 0))
					mDefaultGroupValue = i;
			}
			// add a group divider before adding "New Group"
			mGroupMenu.addDivider();
			// event based group menu items
			MenuItem newGroupItem = mGroupMenu.addItem( mApp.getString( 157 ) );
			// Choosing "New Group" sends 32815 back to this window, and receiveEvent passes it on
			// to the app.
			newGroupItem.setEvent( this, kCmd_NewGroup, 0, null );
		} else {
			// With no groups there is no divider and no "New Group" item, so index 0 holds only
			// this string.
			mGroupMenu.addItem( mApp.getString( 124 ) );
		}
		
		// set default group popup selection value
		mGroupMenu.setValue(mDefaultGroupValue);
		
		// Enable OK when field has text
		disableBottomRightButtonOnEmptyField( mBuddyName );
	}
	
	// -----------------------------------------------------------
	public void AdjustGroupsMenu( String defaultGroupName ) 
	{
		// The menu is rebuilt from the shared group list and not from the Vector passed to init,
		// so groups added since then appear.
		Vector groups = IM.mGroups;
		
		// Delete and rebuild groups menu
		mGroupMenu.removeAllItems();
		
		// Keep this branch in step with init: both must add the same items in the same order so
		// that indices match.
		if (groups.size() != 0) {
			// Loop through list of groups adding items
			int	i, sz = groups.size();
			for (i = 0; i < sz; i++) 
			{
				BuddyGroup group = (BuddyGroup)groups.elementAt(i);
				mGroupMenu.addItem(group.getTitle());
				// If no title matches defaultGroupName, no setValue happens here after
				// removeAllItems.
				if ((defaultGroupName != null) && (defaultGroupName.compareTo(group.getTitle()) == 0))
					mGroupMenu.setValue( i );
			}
			// add a group divider before adding "New Group"
			mGroupMenu.addDivider();
			// event based group menu items
			MenuItem newGroupItem = mGroupMenu.addItem( mApp.getString( 157 ) );
			newGroupItem.setEvent( this, kCmd_NewGroup, 0, null );			
		} else {
			mGroupMenu.addItem( mApp.getString( 124 ) );
		}
	}

	// -----------------------------------------------------------
	public boolean receiveEvent( Event event ) {
		// 32814 is the OK button, which onDecoded keeps from auto-hiding, so the dialog stays open
		// until the name is checked.
		switch ( event.type ) {
			
			// User hit the OK button
			case kCmd_AddBuddy:
				// Validate Buddy name before adding Buddy
				ValidateBuddyName();
				// Event was handled
				return true;
				
			// "New Group" menu item was selected
			case kCmd_NewGroup: {
				// restore default buddy group menu
				mGroupMenu.setValue(mDefaultGroupValue);
				// bring up new group popup window
				new Event( mApp, kCmd_NewGroup, 0, 0, null ).sendToTarget();
			} return true;
		}
			
		// All other events default to the superclass
		return super.receiveEvent( event );
	}
		
	// -----------------------------------------------------------
	public void ValidateBuddyName() {
		// init buddy variables
		String			buddyName = mBuddyName.toString();
		
		// Handle empty text field by hiding window
		if ( buddyName.length() < 1 ) {
			// Hide the window
			hide();
		} else {
			// The buddy is looked up by name and the group by the selected title. The alert path
			// below uses addToGroup's title, so it relies on that lookup finding the group.
			BuddyRecord foundBuddy = mApp.FindBuddyRecord( buddyName );	
			BuddyGroup addToGroup = mApp.FindBuddyGroup(GetGroupName());
			
			// A buddy is refused only when it is already in the chosen group. A known buddy in
			// another group still goes on to the add request.
			if (foundBuddy != null && foundBuddy.InGroup( addToGroup )) {
				
				// hide window
				hide();
				
				// get the detail alert message
				AlertWindow		alertWin = mApp.getAlert( 152, this );
			
				// Display Buddy name
				alertWin.setMessageFormatText( foundBuddy.DisplayName(), addToGroup.getTitle() );
				
				// Display the alert
				alertWin.show();
			
			} else {
				// Start request to add buddy
				new Event( mApp, kCmd_AddBuddy, 0, 1, GetMessengerScreen() ).sendToTarget();
			}
		}
	}
	
	
	// ----------------------------------------
	// Accessors

	// -----------------------------------------------------------
	public String GetBuddyName() {
		// The text is returned as typed, with no trimming.
		return mBuddyName.toString();
	}

	// -----------------------------------------------------------
	public boolean IsNewGroup() {
		// With no groups the single placeholder sits at index 0, and 0 >= 0 makes this true.
		boolean result = false;
		// get selected menu item
		if (mGroupMenu.getValue() >= IM.mGroups.size())
			result = true;
		return result;
	}

	// -----------------------------------------------------------
	public String GetGroupName() {
		// get selected menu item
		int selectedIndex = mGroupMenu.getValue();
		// Returns the selected item's title, so with no groups this is the placeholder string
		// rather than a real group name.
		MenuItem selectedItem = mGroupMenu.getItem(selectedIndex);
		return selectedItem.getTitle();
	}

	// -----------------------------------------------------------
	// -----------------------------------------------------------
	public void SetMessengerScreen( MessengerScreen inMessengerScreen ) { 
		// The add request in ValidateBuddyName passes this screen as its event argument, and it
		// may be null if never set.
		mMessengerScreen = inMessengerScreen; 
	}
	
	// -----------------------------------------------------------
	public MessengerScreen GetMessengerScreen() { 
		return mMessengerScreen; 
	}

	// -----------------------------------------------------------
	// get the default group name to preselect in the dialog
	// -----------------------------------------------------------
	private final String GetDefaultGroupName()
	{
		String groupName = null;
		
		// The preselected group comes from the browse window's current selection.
		BuddyBrowser browseWindow = IM.mBrowseWindow;
		Object selObject = browseWindow.GetSelectedObject();
		if (selObject instanceof BuddyGroup)
		{
			BuddyGroup selGroup = (BuddyGroup)selObject;
			groupName = selGroup.getTitle();
		}
		else
		{
			// if we have a buddy selected then use its group
			BuddyGroup group = browseWindow.GetSelectedGroup();
			// If a buddy or nothing is selected, the selection's group is used, and its title is
			// read directly.
			groupName = group.getTitle();
		}
		
		return groupName;
	}
}
