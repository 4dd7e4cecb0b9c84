/*
 * Looks up field values that start with typed text by sending an IPC query to the Contacts
 * registrar, then fills a selection menu with the sorted, de-duplicated answers. search records
 * the menu and the token returned for the request. receiveEvent accepts only the reply whose token
 * matches the latest one, so a newer search makes older replies fall through to the superclass.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.TextFinder;
import danger.util.VectorUtils;

import java.util.Vector;

class ContactsFinder extends Listener
implements TextFinder
{
	private static final int CMD_QUERY_COMPLETE = 1;
	private String mSearchField;
	
	private ListSelectMenu	mMenu;
	private int				mLastToken;
	
	Listener mListener;
	
	public final void search( ListSelectMenu menu, String inKey )
	{
		IPCMessage			message;
		
		if( inKey.length() > 0 )
		{
			message = new IPCMessage();
			
			message.addItem( "type", "startswith" );
			message.addItem( "queryfield", mSearchField );
			message.addItem( "query", inKey );
			
			mMenu = menu;
			
			mLastToken = Registrar.sendMessage( "Contacts", message, new Event( this, CMD_QUERY_COMPLETE ) );
		}
		else
		{
			// An empty key clears the menu without sending a query.
			menu.updateMenuContents( new MenuItem[ 0 ] );
		}
	}
	
	public final boolean receiveEvent( Event e )
	{
		if( e.type == CMD_QUERY_COMPLETE && e.data == mLastToken )
		{
			IPCMessage		message = (IPCMessage) e.argument;
			IPCMessage []	result = message.findMessageArray( "results" );
			
			if( result != null )
			{
				Vector		items = new Vector( result.length );
				
				for( int i = 0; i < result.length; i++ )
				{
					MenuItem	item;
					
					item = new MenuItem( result[ i ].findString( mSearchField ) );
					
					VectorUtils.insertUniqueSorted( items, item );
				}
				
				mMenu.updateMenuContents( items );
			}
			
			// Cleared even when the reply has no results array, which leaves the menu unchanged.
			mMenu = null;
			mLastToken = 0;
			
			return true;
		}
		
		return super.receiveEvent( e );
	}
	
	private final void initFields()
	{
		mLastToken = 0;
	}
	
	public ContactsFinder( String inField )
	{
		initFields();
		
		mSearchField = inField;
	}
}
