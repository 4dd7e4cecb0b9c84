/*
 * Copies phone book entries from the phone hardware into new contacts on a background thread,
 * reporting to a status listener through events. start stores the listener and the limit, then
 * launches run. Each entry becomes a MutableContact sent with kEvent_AddContact, and a final
 * kEvent_Done carries a count. stop only sets a flag, which run checks before taking the count and
 * before each entry.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.PhoneNumberFormatter;
import danger.system.Hardware;
import danger.util.StringUtils;

import java.util.Vector;

class ContactSIMSlurper extends Listener implements ContactCommands, Runnable, Resources
{
	static final int kEvent_Progress = 1;
	static final int kEvent_Done	 = 2;
	static final int kEvent_AddContact = 3;
	
	Listener mStatusListener;
	boolean mIsDone;
	int mMaxCount;
	
	void start( Listener inListener, int inMax )
	{
		mStatusListener = inListener;
		mMaxCount = inMax;
		
		new Thread( this, "ContactSIMSlurper" ).start();
	}
	
	public void run()
	{
		try
		{
			Vector results;
			
			results = Hardware.getPhoneInterface().getPhoneBookData();
			// A null result or an empty phone book ends with a count of -1; a stop request before
			// reading ends with 0.
			if( results == null )
			{
				done( -1 );
				return;
			}
			
			if( mIsDone )
			{
				done( 0 );
				return;
			}
			
			int 	count = results.size();
			if( count == 0 )
			{
				done( -1 );
				return;
			}

			if( count >= mMaxCount )
				count = mMaxCount;
				
			for( int i = 0; i < count; i++ )
			{
				String []		result = (String []) results.elementAt( i );
			
				if( mIsDone )
				{
					done( i );
					return;
				}
				
				sendEvent( new Event( mStatusListener, kEvent_Progress, 0, (i * 100 / count) / 100, null ) );
				
				MutableContact						contact = new MutableContact();
				
				try
				{
					// Each entry holds the name at index 0 and the number at index 1; an empty
					// number adds no phone record.
					if( result[ 1 ].length() > 0 )
					{
						ContactPhoneRecord		phone = new ContactPhoneRecord();
						
						phone.SetLabel( Contacts.kStrUnlabeled );

						phone.mPhoneNumber = PhoneNumberFormatter.formatPhoneNumber( result[ 1 ], true );
				
						contact.AddPhoneNumber( phone );
					}
					
					String			name = result[ 0 ];
					int				offset = name.indexOf( ',', 0 );
					
					// For example, "Smith, Ann" gives last name "Smith" and first name "Ann", and
					// "Ann Marie Smith" gives first name "Ann" and last name "Marie Smith". A
					// single word becomes the first name.
					if( offset != -1 )
					{
						contact.mLastName = StringUtils.trimWhitespace( name.substring( 0, offset ) );
						contact.mFirstName = StringUtils.trimWhitespace( name.substring ( offset + 1, name.length() ) );
					}
					else
					{
						offset = name.indexOf( ' ', 0 );
						if( offset != -1 )
						{
							contact.mFirstName = name.substring( 0, offset );
							contact.mLastName = StringUtils.trimWhitespace( name.substring ( offset + 1, name.length() ) );
						}
						else
						{
							contact.mFirstName = name;
						}
					}		

					contact.mCategoryID = 0;
					contact.mDeviceLastMod = Hardware.getDate();

					sendEvent( new Event( mStatusListener, kEvent_AddContact, 0, 0, contact ) );
				}
				catch( Exception e )
				{
					// A failing entry is logged and skipped, but it still counts toward the total
					// that done reports.
					System.err.println( "ContactSIMSlurper.makeContact: caught exception e=" + e );
					e.printStackTrace();
				}
			}

			done( count );
		}
		catch( Exception e )
		{
			done( 0 );
			
			System.err.println( "ContactSIMSlurper: caught exception e=" + e );
			e.printStackTrace();
		}
	}
	
	private final void done( int inCount )
	{
		sendEvent( new Event( mStatusListener, kEvent_Done, 0, inCount, null ) );
	}
	
	void stop()
	{
		mIsDone = true;
	}
}
