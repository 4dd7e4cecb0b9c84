package apps.im;

import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.TextField;
import danger.util.StringUtils;

/************************************************************
 * This is the window used to add new groups.
 ************************************************************/
public class NewGroupWindow extends DialogWindow implements IMResources, IMCommands, IMEvents {
	// Variables
	//--------------------------------------------------------------------------------------
	private static IM mApp;
	// Group Name
	TextField	mGroupName;
	// keeps track of the group that we are moving
	BuddyGroup	mLastGroup;
	
	// ----------------------------------------------------------------------
	/**
	 * Create NewGroupWindow from the dialog resource
	 */
	public static NewGroupWindow create( IM application) {
		// The dialog resource must decode as a NewGroupWindow so that onDecoded binds mGroupName
		// first.
		NewGroupWindow  window = (NewGroupWindow)application.getResources().getDialog( 104 );
		window.init( application );
		return window;
	}
	
	// ----------------------------------------------------------------------
	public void onDecoded() {
		// Get the TextField for the Group name
		mGroupName = (TextField)getDescendantWithID( 1 );
		
		// Don't auto hide (we validate the group name against group names 
		// that we already have)
	setHideOnButtonWithID( 2, false );
	}
	
	// ----------------------------------------------------------------------
	public void init( IM application ) {
		
		// Save reference to app
		mApp = application;

		// Enable/Disable OK as group field becomes non-empty/empty
		disableBottomRightButtonOnEmptyField( mGroupName );		
	}
	
	// -----------------------------------------------------------
	public boolean receiveEvent( Event event ) {
		// Return (58) and OK (32815) both run the same validation.
		switch ( event.type ) {
			
			// Someone hit the return button
			case 58:
			// Someone hit the OK button
			case kCmd_NewGroup:
				// Validate group name before adding the group
						ValidateGroupName();
				// Event was handled
				return true;
		}
		
		// All other events default to the superclass
		return super.receiveEvent( event );
	}
	
	// -----------------------------------------------------------
	public void ValidateGroupName() {
		// init group variables
		String newGroupName = mGroupName.toString();
		// A non-null last group means this dialog renames that group. Null means it creates a new
		// one.
		BuddyGroup newGroup = GetLastGroup();
			
		// Handle empty text field by hiding window
		if ( newGroupName.length() < 1 ) {
					// Hide the window
					hide();
		} else if ((newGroup != null) && (newGroupName.equalsIgnoreCase(newGroup.getTitle()))) {
						// hide the window
						hide();
		} else if (newGroupName.equalsIgnoreCase(mApp.getString(193)) ||
			(mApp.FindBuddyGroup(newGroupName) != null )) {
			// update screen so the user groks our error
			setFocusedChild( mGroupName );
			// Display the alert
			mApp.showAlert( 154 );
		} else {

			// Handle new group creation or change of group name
			if (newGroup == null) {
				// add group by posting an event
				new Event( mApp, kCmd_NewGroup, 0, 1, null ).sendToTarget();
			} else
				// Start request to edit group
				new Event( mApp, 58, 0, 1, null ).sendToTarget();
		}
					}

	// -----------------------------------------------------------
	public void SetGroupName( String inName ) { 
		// init group variables
		mGroupName.clear();
		// Clearing first makes the inserted name replace the old text rather than add to it.
		mGroupName.insert( inName );
	}

	// -----------------------------------------------------------
	public String GetGroupName() {
		// Whitespace is trimmed here, but ValidateGroupName checks the untrimmed text.
		return StringUtils.trimWhitespace( mGroupName.toString() ); 
	}
		
	// -----------------------------------------------------------
	public void SetLastGroup( BuddyGroup inGroup ) { 
		mLastGroup = inGroup; 
	}

	// -----------------------------------------------------------
	public BuddyGroup GetLastGroup() { 
		return mLastGroup; 
	}

}
