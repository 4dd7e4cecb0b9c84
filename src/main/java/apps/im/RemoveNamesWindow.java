/*
 * Shows the stored user names in a popup menu and lets the user pick names to remove. Each Remove
 * click moves the selected name from the menu into a pending list. Done then deletes every pending
 * name from the prefs. If the logon window currently shows a removed name, its fields are cleared
 * as well. create loads dialog 119 and calls init, and init relies on the controls that onDecoded
 * looks up.
 */
package apps.im;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;

import java.util.Vector;

public class RemoveNamesWindow extends DialogWindow
						 implements	IMResources,
						 			IMEvents {

	static final int kCmd_Name = 2;
	
	PopupMenu	mNameMenu;
	Button		mRemoveButton;
	Button		mDoneButton;
	
	/**
	 * Names queued for removal. The prefs are not touched until Done, so closing the dialog any
	 * other way removes nothing.
	 */
	Vector		mNamesToRemove;	
	/***************************************************************************************/

	public static RemoveNamesWindow create (IM inApp) {
		RemoveNamesWindow result = (RemoveNamesWindow)inApp.getResources().getDialog ( 119 );
		result.init();
		return result;
	}

	/***************************************************************************************/

	public void onDecoded () {
		mNameMenu           = (PopupMenu)getDescendantWithID(3);
		mRemoveButton       = (Button)getDescendantWithID(4);
		mDoneButton         = (Button)getDescendantWithID(1);
	}

	/***************************************************************************************/

	public void init () {
		
		//
		//	Get the names.
		//
		String[] s = IMPrefs.GetUserNames();
		mNamesToRemove = new Vector ();
		
		if ( s != null && s.length > 0 ) {
			for ( int i=0; i<s.length; i++ )
				mNameMenu.addItem(s[i], kCmd_Name, i, null, this);
		}
		
		//
		//	If there are no names, then disable the Remove button.
		//
		if ( mNameMenu.itemCount() == 0 ) {
			// With no stored names there is nothing to remove, so focus goes straight to Done.
			mNameMenu.disable();
			mRemoveButton.disable();
			setDefaultFocus(mDoneButton);
		}
	}
	
	/***************************************************************************************/

		
	public boolean receiveEvent ( Event e ) {
		
		switch ( e.type ) {
		
		//
		//	Done is clicked -- remove all collected names from the prefs
		//
		case CMD_DONE: {
			
			int sz = mNamesToRemove.size();
			for ( int i=0; i<sz; i++ ) {
				String name = (String)mNamesToRemove.elementAt(i);
				
				//
				//	If the logon window shows this name, then clear the fields.
				//
				if (name.equalsIgnoreCase ( IM.mLogonWindow.mScreenNameField.toString() ) ) {
					IM.mLogonWindow.mScreenNameField.clear();
					IM.mLogonWindow.mPasswordField.clear();
					IM.mLogonWindow.mSignOnButton.disable();
					IM.mLogonWindow.invalidate();
				}
				IMPrefs.RemoveUserName ( name );					
			}
			
			// The case breaks instead of returning, so the Done event still reaches
			// super.receiveEvent.
			break;	}

		//
		//	Remove is clicked -- add the selected name to the list
		//
		case kCmd_Remove: {
			int value = mNameMenu.getValue();
			// The title is read before removeItem because the item is gone afterwards.
			mNamesToRemove.addElement ( mNameMenu.getItem(value).getTitle() );
			mNameMenu.removeItem(value);
			if ( mNameMenu.itemCount() == 0 ) {
				mNameMenu.disable();
				mRemoveButton.disable();
				setFocusedChild(mDoneButton);
			}
			else {
				// The selection resets to the first item, since the removed index may now be past
				// the end.
				mNameMenu.setValue(0);
			}
			invalidate();
			return true;	}

		}
		return super.receiveEvent(e);
	}

}
