/*
 * Serializes contact sync transactions, handling a set of list-carrying commands itself and
 * passing every other command to the superclass. The two factory methods let the base class create
 * transactions and records of the contact types.
 */
package apps.contacts;

import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

import java.io.IOException;
import java.util.Vector;

public class ContactsTransaction extends SyncObjectTransaction
implements Storable
{
	int mData;
	Object mArgument;

	protected SyncObjectTransaction newSyncObjectTransaction() { return new ContactsTransaction(); }
	protected SyncObject newSyncObject() { return new ContactDataRecord(); }

	/**
	 * Each handled case writes the command, then mData when the case uses it, then a count and the
	 * items. For example, command -408 with mData 5 and list {3, 9} writes -408, 5, 2, 3, 9.
	 */
	public void writeToStream(ObjectOutputStream s) throws IOException
	{
		// Package up and send the objects explicitly.
		int		count;
		int i;
		
		switch( mCommand )
		{
			// mArgument must be an IDString array here, and no mData is written; each item is an
			// int ID followed by its string.
			case -413:
			case -412:
			{
				IDString[]	idlist = (IDString[]) mArgument;
				
				s.writeInt( mCommand );
				
				count = idlist.length;
				s.writeInt( count );
			
				for( i = 0; i < count; i++ )
				{
					IDString item = idlist[ i ];
					
					s.writeInt( item.mID );
					s.writeString( item.mString );
				}
				break;
			}
				
			case -411:
			case -410:
			{
				IDString[]	catlist = (IDString[]) mArgument;
				
				s.writeInt( mCommand );
				s.writeInt( mData );
				
				// Write the ID and string of each entry.
				count = catlist.length;
				s.writeInt( count );
			
				for( i = 0; i < count; i++ )
				{
					IDString item = catlist[ i ];
					
					s.writeInt( item.mID );
					s.writeString( item.mString );
				}
				break;	
			}
				
			case -409:
			case -408:
			{
				int[] list = (int[]) mArgument;
				
				s.writeInt( mCommand );
				s.writeInt( mData );
				
				count = list.length;
				s.writeInt( count );
				
				for( i = 0; i < count; i++ )
				{
					s.writeInt( list[ i ] );
				}
				break;
			}
				
			case -406:
			case -404:
			{
				// Uses the same item layout as the array cases, but mArgument is a Vector of
				// IDString.
				Vector catlist = (Vector) mArgument;
				
				s.writeInt( mCommand );
				
				count = catlist.size();
				s.writeInt( count );
				
				for( i = 0; i < count; i++ )
				{
					IDString item = (IDString) catlist.elementAt( i );
					
					s.writeInt( item.mID );
					s.writeString( item.mString );
				}
				break;
			}
				
			default:
				super.writeToStream(s);
				break;
		}
	}
	
	public int getClassID() { return 7; }

	public int getClassVersion() { return mVersion; }

	public ContactsTransaction()
	{
		super(Contacts.mProtocolVersion);
	}
}
