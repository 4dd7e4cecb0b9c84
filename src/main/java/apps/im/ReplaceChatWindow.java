package apps.im;

import danger.app.Event;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;

import java.util.Vector;

public class ReplaceChatWindow extends DialogWindow
						 implements	IMResources,
						 			IMCommands,
						 			IMEvents {

	static final int MESSAGE_INITIATED	= 1;
	static final int USER_INITIATED		= 2;
	
	static final int kCmd_Name = 1;
	
	private static IM 					mApp;
	
	PopupMenu	mNameMenu;
	MessengerScreen         mReplacementChat;
	boolean mShowFlag;
	int	mNameIndex;	//	 The index of the chat selected in the menu.

	
	/***************************************************************************************/

	public static ReplaceChatWindow create (IM inApp, Vector inChats, MessengerScreen inMS, boolean inShowFlag, int inCause) {
		ReplaceChatWindow result = (ReplaceChatWindow)inApp.getResources().getDialog ( 156 );
		result.init( inApp, inChats, inMS, inShowFlag, inCause );
		return result;
	}

	/***************************************************************************************/

	public void onDecoded () {
		mNameMenu           = (PopupMenu)getDescendantWithID ( 4 );
	}

	/***************************************************************************************/

	public void init (IM inApp, Vector inChats, MessengerScreen inMS, boolean inShowFlag, int inCause) {
		mApp = inApp;
		mReplacementChat = inMS;
		mShowFlag = inShowFlag;
		
		MessengerScreen	ms	= (MessengerScreen)inChats.elementAt(0);
		
		Button cancelButton = (Button)getDescendantWithID(1);
		Button continueButton = (Button)getDescendantWithID(2);
		
		String cancelButtonName;
		if ( inCause == USER_INITIATED ) {
			cancelButtonName = Strings.get(-9194);

			cancelButton.setTitle(cancelButtonName);
			setFrameButtonShortcut(0, '\u0002');
			cancelButton.setEvent( new Event( this, kCmd_Cancel ) );
			
			continueButton.setTitle ( mApp.getString(103) );
			continueButton.setEvent ( new Event ( this, kCmd_Yes ) );
		}
		else {
			cancelButtonName = mApp.getString(105);
			cancelButton.setTitle ( mApp.getString(103) );
			setFrameButtonShortcut(0, (char)0 );
			cancelButton.setEvent( new Event( this, kCmd_Yes ) );

			continueButton.setTitle(cancelButtonName);
			continueButton.setEvent( new Event( this, kCmd_Cancel ) );
		}

		setFormatTextForTextControlWithID(
			3, 
			ms.Buddy().DisplayName(),
			mReplacementChat.Buddy().DisplayName(),
			cancelButtonName
		);
		
		if ( inChats != null && inChats.size() > 0 ) {
			int sz = inChats.size();
			for ( int i=0; i<sz; i++ ) {
				ms = (MessengerScreen)inChats.elementAt(i);
				mNameMenu.addItem(ms.Buddy().DisplayName(), kCmd_Name, i, null, this);
			}
		}
	}
	
	/***************************************************************************************/

		
	public boolean receiveEvent ( Event e ) {
		
		switch ( e.type ) {
			case kCmd_Yes: {
				//	Notify the app while the away status window is open.
				if (IM.mImAwayStatusWindow != null) {
					new Event(mApp, kCmd_AwayMessages, 0, kCmd_ImBack, null).sendToTarget();
				}
				new Event( mApp, kCmd_ReplaceChat, mShowFlag ? 1 : 0, mNameIndex, mReplacementChat).sendToTarget();
				
				break;
			}
			
			case kCmd_Cancel: {
				new Event ( mApp, kCmd_CancelReplaceChat, 0, 0, mReplacementChat.Buddy().Name() ).sendToTarget();
				mReplacementChat = null; 			//  It's being closed.
				break;
			}
			
			case kCmd_Name: {
				mNameIndex = (int)e.data;
				break;
			}
		}
		
		return super.receiveEvent( e );
	}
	
 	private final void initFields() {    
  		this.mNameIndex = (int)0;
 	}
 	
 	public ReplaceChatWindow() {
  		super();
  		initFields();
 	}

}
