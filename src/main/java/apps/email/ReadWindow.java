/*
 * Shows one mail message full-screen in a scrolling ReadView and turns menu picks, keys and widget
 * presses into events. Actions that leave the message, such as next, previous, delete and move,
 * are passed to the window as a copy with its target cleared, usually followed by a type-62 event
 * carrying this window. adjustActionMenuState rebuilds the action menu from resource on every
 * call, so its items follow the current folder, read state and header mode. The header mode lives
 * in mShowFullHeaders and is applied by re-adding the view's contents.
 */
package apps.email;

import danger.app.AppResources;
import danger.app.Event;
import danger.audio.Meta;
import danger.internal.URLButton;
import danger.text.span.Spannable;
import danger.text.span.SpannableString;
import danger.text.span.Spanned;
import danger.text.span.URLSpan;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.Shortcut;
import danger.ui.View;
import danger.util.format.StringFormat;

public class ReadWindow extends ScreenWindow
	implements EmailCommands, EmailResources, EmailStrings, AppResources
{
	ReadView	mView;
	MailBody	mMail;
	boolean		mShowFullHeaders;
	/**
	 * Reused across menu rebuilds, which is why adjustActionMenuState empties it before filling it
	 * again.
	 */
	Menu		mMoveMenu;
	
	/**
	 * The title is the folder's display name; the subtitle fills resource string 158 with the
	 * 1-based position and the folder size, so the third of ten messages gives "3" and "10".
	 */
	public void fixTitle()
	{
		setTitle(EmailUtils.GetFolderDisplayName(mMail.GetCurrentFolder()));
		setSubTitle(StringFormat.fromRsrc(158,
			String.valueOf(mMail.mFolder.eqIndexOf(mMail) + 1),
			String.valueOf(mMail.mFolder.size())));
	}

	/**
	 * Hides the body view before the window itself.
	 */
	public final void hide()
	{
		mView.hide();
		super.hide();
	}
	
	public void adjustActionMenuState(Menu actionMenu )
	{
		String folder = mMail.mFolder.getTitle();
		boolean sentbox = folder.equals( "Sent" );
		boolean trashbox = folder.equals( "Trash" );
		boolean outbox = folder.equals( "Drafts" );
		MenuItem mi;
		
		// Starting from a fresh copy of resource 295 each time lets the code below remove items
		// without losing them for the next call.
		actionMenu.removeAllItems();
		actionMenu.addFromResource(
			Email.GetInstance().getResources(), 
			295 );
				
		super.adjustActionMenuState( actionMenu );

		// When a link button has focus, its text is wrapped in a URLSpan covering the whole string
		// so item 11 can offer that span's context menu.
		View current = mView.getFocusedChild();
		if( current instanceof URLButton )
		{
			String title = ((URLButton)current).getString();
			
			Spannable spantext = new SpannableString( title );
			URLSpan url = new URLSpan( title );
			spantext.setSpan( url, 0, spantext.length(), 1 );
				
			mi = actionMenu.getItemWithID( 11 );
			mi.enable();
			mi.addSubMenu( url.getContextMenu( (Spanned)spantext ) );
		}

		mi = actionMenu.getItemWithID( 1 );
		mi.setEvent( null, 3, 0, this );
		
		// Mail in Sent keeps only item 2, which sends event 43 for the mail; other folders drop
		// item 2 and keep the reply items, each carrying the view's reply quote, with item 4 kept
		// only when the mail has a reply-to.
		if( sentbox )
		{
			actionMenu.removeItemWithID( 3 );
			actionMenu.removeItemWithID( 4 );
			actionMenu.removeItemWithID( 5 );
			mi = actionMenu.getItemWithID( 2 );
			mi.setEvent( null, 43, 0, mMail );
		} else
		{
			actionMenu.removeItemWithID( 2 );

			mi = actionMenu.getItemWithID( 3 );
			mi.setEvent( null, 5, 0, mView.findReplyQuote() );
			
			// if the message has returnaddress, show the replysender menu 
			if ( mMail.HasReplyTo() )
			{
				mi = actionMenu.getItemWithID( 4 );
				mi.setEvent( null, 57, 0, mView.findReplyQuote() );
			} else
			{
				actionMenu.removeItemWithID( 4 );
			}

			mi = actionMenu.getItemWithID( 5 );
			mi.setEvent( null, 6, 0, mView.findReplyQuote() );				
		}
		
		// Item 6 passes 1 as data while full headers are showing, else 0.
		mi = actionMenu.getItemWithID( 6 );
		mi.setEvent( null, 7, 
				(mShowFullHeaders) ? 1 : 0, 
				mMail );
		
		/*
		 * some hide/remove code here for the menu items that show full/summary details
		 */
		 if( mMail.IsUnread() )
		 {
			 // Only one of items 7 and 8 survives, chosen by read state; both send event 15, which
			 // receiveEvent forwards without closing this window.
			 actionMenu.removeItemWithID( 8 );
			 mi = actionMenu.getItemWithID( 7 );
			 mi.setEvent( this, 15, 0, mMail );		 
		 }
		 else
		 {
			 actionMenu.removeItemWithID( 7 );
			 mi = actionMenu.getItemWithID( 8 );
			 mi.setEvent( this, 15, 0, mMail );		 
		 }

		 // Items 9 and 10 are paired the same way by header mode; both send event 23, which comes
		 // back here and calls ToggleShowFullHeaders.
		 if ( mShowFullHeaders )
		 {
			 actionMenu.removeItemWithID( 9 );
			 mi = actionMenu.getItemWithID( 10 );
			 mi.setEvent( this, 23, 0, mMail );
		 }
		 else
		 {
			 actionMenu.removeItemWithID( 10 );
			 mi = actionMenu.getItemWithID( 9 );		 
			 mi.setEvent( this, 23, 0, mMail );
		 }
		 			
		mi = actionMenu.getItemWithID( 12 );
		mi.setEvent( mView, 4, 0, mMail );


		// The shared move menu is emptied before BuildMoveMenu so entries do not pile up across
		// rebuilds.
		mMoveMenu.removeAllItems();
		Email.GetInstance().GetFolderView().BuildMoveMenu( mMoveMenu, mMail, this, 1 );
		mMoveMenu.enablePrefixHilite( true );
		mi = actionMenu.getItemWithID( 13 );
		mi.addSubMenu( mMoveMenu );
		

		// In Sent or Drafts the Move entry is disabled unless the mail has flag 1024; mi still
		// refers to item 13 here.
		if( (sentbox || outbox) && !mMail.GetFlag( 1024 ) )
		{
			mi.disable();
		}
		
		// In Trash, item 14 sends event 39, which asks for confirmation through WarnDeleteMessage;
		// elsewhere it sends event 37, which receiveEvent forwards together with a type-62 event.
		mi = actionMenu.getItemWithID( 14 );
		if( trashbox )
		{
			mi.setEvent( this, 39, 0, mMail );
		} else
		{
			mi.setEvent( this, 37, 0, mMail );
		}
		
		// Next and previous in submenu 15 are enabled from the same application checks that make
		// NextMessage and PreviousMessage only play a sound.
		Menu flowSubMenu = actionMenu.getItemWithID( 15 ).getSubMenu();
		mi = flowSubMenu.getItemWithID( 1 );
		mi.setEvent( this, 13, 0, null );
		mi.setEnabled( Email.GetInstance().ShouldEnableNextMessageMenuItem() );

		mi = flowSubMenu.getItemWithID( 2 );
		mi.setEvent( this, 14, 0, null );
		mi.setEnabled( Email.GetInstance().ShouldEnablePreviousMessageMenuItem() );
	}
	
	/**
	 * Flips the header mode and re-adds the view's contents; focus and scroll are set again
	 * afterwards.
	 */
	public void ToggleShowFullHeaders()
	{
		mShowFullHeaders = !mShowFullHeaders;
		mView.AddContents( mShowFullHeaders );
		mView.show();
		setFocusedChild( mView );
		mView.SetScroll();
	}
	
	/**
	 * The same rebuild as ToggleShowFullHeaders without changing the mode, and skipped while the
	 * window is hidden.
	 */
	public void RedisplayBody()
	{
		if( isVisible() )
		{
			mView.AddContents( mShowFullHeaders );
			mView.show();
			setFocusedChild( mView );
			mView.SetScroll();
		}
	}
	
	/**
	 * Plays a sound when there is no next message; otherwise sends event 13 and then event 62 for
	 * this window, in that order.
	 */
	public void NextMessage()
	{
		if( !Email.GetInstance().ShouldEnableNextMessageMenuItem() )
		{
			Meta.play( 1879048202 );
		} else
		{
			sendEventToWindow( new Event( 13 ) );
			sendEventToWindow( new Event( 62, 0,0, this ) );
		}
	}

	/**
	 * Mirror of NextMessage using event 14 and the previous-message check.
	 */
	public void PreviousMessage()
	{
		if( !Email.GetInstance().ShouldEnablePreviousMessageMenuItem() )
		{
			Meta.play( 1879048202 );
		} else
		{
			sendEventToWindow( new Event( 14 ) );
			sendEventToWindow( new Event( 62, 0,0, this ) );
		}		
	}

	/**
	 * Asks the folder view for the next unread mail and sends it as the argument of event 65; a
	 * null result only plays the sound.
	 */
	public void NextUnreadMessage()
	{
		MailBody mb = Email.GetInstance().GetFolderView().FindNextUnread();
		
		if( mb == null )
		{
			Meta.play( 1879048202 );
		} else
		{
			sendEventToWindow( new Event( 65, 0,0, mb ) );
			sendEventToWindow( new Event( 62, 0,0, this ) );
		}
	}

	/**
	 * Same as NextUnreadMessage, searching backwards through FindPrevUnread.
	 */
	public void PreviousUnreadMessage()
	{
		MailBody mb = Email.GetInstance().GetFolderView().FindPrevUnread();
		
		if( mb == null )
		{
			Meta.play( 1879048202 );
		} else
		{
			sendEventToWindow( new Event( 65, 0,0, mb ) );
			sendEventToWindow( new Event( 62, 0,0, this ) );
		}		
	}

	/**
	 * Handles the events that the action menu and the delete alert aim at this window; any other
	 * type goes to ScreenWindow.
	 */
	public boolean receiveEvent(Event e)
	{		
		switch( e.type )
		{
		case 3:
		case 13:
		case 14:
		case 37:
		case 56:
			// forward a copy to the window, then drop this read window
			e = new Event( e );
			e.target = null;
			sendEventToWindow( e );
			sendEventToWindow( new Event( 62, 0,0, this ) );
			return true;

		// Stops the view marking the mail read, then forwards the event but leaves this window
		// open.
		case 15:
			mView.DontMarkReadWhenDisplayed();
			e = new Event( e );
			e.target = null;
			sendEventToWindow( e );
			return true;

		case 23:
			ToggleShowFullHeaders();
			return true;

		// Event 38 comes from the alert built in WarnDeleteMessage; it plays a sound, forwards a
		// copy and follows with event 62.
		case 38:
			Meta.play( 1879048283 );
			e = new Event( e );
			e.target = null;
			sendEventToWindow( e );
			sendEventToWindow( new Event( 62, 0,0, this ) );
			return true;

		case 39:
			WarnDeleteMessage( (MailBody)e.argument );
			return true;

		case 53:
			RedisplayBody();
			return true;

		// Type 93 adds a sound and then shares the type-32 path, which acts only when data is 1 by
		// retyping the copy to 40; other data values are consumed silently.
		case 93:
			Meta.play( 1879048283 );
			// FALL THROUGH
		case 32:
			if( e.data == 1 )
			{
				e = new Event( e );
				e.target = null;
				e.type = 40;
				sendEventToWindow( e );
				sendEventToWindow( new Event( 62, 0,0, this ) );
			}
			return true;

		default:
			return super.receiveEvent(e);
		}
	}

	/**
	 * Shortcut for the header toggle, read once from menu 301 item 1 and shared by every
	 * ReadWindow; 0 means it has not been read yet.
	 */
	static char sHideShowHeaderKey = 0;
	static int sHideShowHeaderModifiers = 0;
	
	public final boolean eventKeyUp(char inKey, Event event)
	{
		if( 0 == sHideShowHeaderKey )
		{
			Menu m = Email.GetInstance().getResources().getMenu( 301 );
			MenuItem mi = m.getItemWithID( 1 );
			sHideShowHeaderKey = mi.getShortcut();
			sHideShowHeaderModifiers = mi.getShortcutModifiers();
		}

		// Backspace deletes: with modifier value 1 it only plays a sound, in Trash it asks for
		// confirmation, elsewhere it moves the mail with event 37 and then event 62; the key is
		// consumed in every case.
		if (inKey == '\b')
		{
			if (event.modifiers == 1)
			{
				Meta.play(1879048194);
			} else
			{
				String folder = mMail.GetCurrentFolder();
				if (folder.equals("Trash"))
				{
					//delete message forever
					WarnDeleteMessage(mMail);
				} else
				{
					//delete message (move to trash)
					Meta.play( 1879048283 );
					sendEventToWindow(new Event(37, 0,0,mMail));
					sendEventToWindow( new Event( 62, 0,0, this ) );
				}
			}
			return true;
		}

        // The key from the event data is upper-cased before comparing with the cached shortcut,
        // and the modifiers must match exactly.
        int key = Character.toUpperCase((char) event.data);
        int mod = Shortcut.getShortcutModifiersForEvent(event);

		if( key == sHideShowHeaderKey && mod == sHideShowHeaderModifiers )
		{
			ToggleShowFullHeaders();
			return true;
		}
        return super.eventKeyUp(inKey, event);
    }
    
	public boolean eventWidgetUp(int inWhichWidget, Event event)
	{
		switch (inWhichWidget)
		{
		// Widgets -3 and -20 clear the application's pending icon state and hide this window.
		case -3:
		case -20:
			Email.GetInstance().SetPendingIconState(false);
			hide();
			return true;
		default:
			return super.eventWidgetUp(inWhichWidget, event);
		}
	}
	
	/**
	 * Shows alert 265, whose control 1 sends event 38 with data 1 and the given mail back to this
	 * window, so deletion follows only a confirmation.
	 */
	private final void WarnDeleteMessage( MailBody inMail )
	{
		AlertWindow badFrwd = Email.GetInstance().getAlert(
				265, this);
		badFrwd.setTitleFormatText(Email.GetInstance().getString( 
				71 ));
		badFrwd.setMessageFormatText(Email.GetInstance().getString(
				76 ));
		badFrwd.setEventForControlWithID(1, new Event(
				38, 0, 1, inMail ));
		badFrwd.show();
	}
	
	public ReadWindow( MailBody inMail )
	{
		// mMail must be set before fixTitle, which reads its folder.
		mMail = inMail;
		mShowFullHeaders = false;
		
		setIcon( Email.GetInstance().getBitmap( -1005 ) );
		setBackgroundColor( mStyle.getColor( 28 ) );
		fixTitle();
		
		EmailUtils.GetUsagePercentage();
		
		mView = new ReadView();
		mView.setPosition( 0, 0 );
		// The view is sized to fill the whole window and scrolls.
		mView.setActualSize( getWidth(), getHeight() );
		mView.setSize( mView.getWidth(), mView.getHeight() );
		mView.setHasScrollbar( true );

		// For mail in Sent, marking as read is switched off before Init and AddContents display
		// it.
		if( mMail.mFolder.getTitle().equals( "Sent" ) )
			mView.DontMarkReadWhenDisplayed();
		addChild( mView );
		mView.Init( mMail );
		mView.AddContents( mShowFullHeaders );
		mView.show();
		
		setFocusedChild( mView );
		mView.SetScroll();
		
		// Created last; adjustActionMenuState fills it each time the menu is built.
		mMoveMenu = new Menu( "Move" );
		
		setAtAndSpacePage( true );
	}
}
