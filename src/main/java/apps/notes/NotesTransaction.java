/*
 * Transaction type for note sync that makes NoteRecord objects, is stored under class ID 32, and
 * uses the app's protocol version.
 */
package apps.notes;

import danger.io.Storable;
import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

public class NotesTransaction extends SyncObjectTransaction implements Storable
{
    protected SyncObjectTransaction newSyncObjectTransaction()
	{
		return new NotesTransaction();
	}
    
    protected SyncObject newSyncObject()
    {
    	return new NoteRecord();
    }
	
 	// Storable implementation
	public int getClassID()
	{
		return 32;
	}
	
	public NotesTransaction()
	{
		super(Notes.mProtocolVersion);
	}
}
