/*
 * Runs a single background thread that works through a queue of contact tasks: indexing a contact,
 * adding a contact to a deletion list, and sweeping that list. Callers append tasks with
 * queueTask, which wakes the thread. run pops one task at a time under the queue's lock and
 * handles it outside the lock. A listed contact is removed from the database only once its
 * reference's target is null after a forced GC. Entries that are still referenced stay in the
 * list, and an alarm later queues another sweep.
 */
package apps.contacts;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.Listener;
import danger.util.Queue;

import java.util.Vector;

class ContactsWorkerThread
    extends Listener
    implements Runnable
{
	private static ContactsWorkerThread sInstance = null;

    /**
     * Creates the worker on the first call; creating it also starts its thread.
     */
    public static ContactsWorkerThread getInstance()
    {
    	if (sInstance == null)
    	{
    		sInstance = new ContactsWorkerThread();    		
    	}
    	
    	return sInstance;
    }

    public boolean receiveEvent(Event inEvent)
    {
    	// the deletion alarm went off: try deleting again
    	if (inEvent.type == -27)
    	{
    		queueDeletionTask();
    		return true;
    	}
    	
    	return (super.receiveEvent(inEvent));	
    }
    
    public void queueTask(ContactsTaskContainer inContactsTask)
    {
    	// Appending and notifying under the queue's lock pairs with the wait in run, so a task
    	// added while the worker is idle wakes it.
    	synchronized (mPendingTasks)
    	{
    		mPendingTasks.append(inContactsTask);
    		mPendingTasks.notify();
    	} 
    }
    
    public void run()
    {
        while(true)
        {
        	ContactsTaskContainer task;
        	
        	try
        	{
	        	synchronized (mPendingTasks)
	        	{    	
	        		task = (ContactsTaskContainer)(mPendingTasks.pop());
	
	        		// An empty queue gives null here, and the thread waits. wait releases the
	        		// lock, and after a notify the loop pops again.
	        		if (task == null)
	        		{
	        			mPendingTasks.wait();
	        		}
	        	}
	        	
	        	// The task runs outside the lock, so callers of queueTask are not blocked while it
	        	// executes.
	        	if (task != null)
	        	{
	        		handleTask(task);
	        	}
        	}
        	catch (Throwable t)
        	{
        		// Any throwable is caught and printed so that one failing task cannot end the
        		// loop.
        		System.err.println ("Contacts: caught exception processing tasks in worker thread");
        		t.printStackTrace();
        	}
        }
    }

	private Queue mPendingTasks;
	private Vector mContactsToDelete;
	
	private final void handleTask(ContactsTaskContainer inContactsTask)
	{
		
		// Type 0 sweeps the deletion list, 1 adds an entry to it and 2 indexes a contact; other
		// types are ignored.
		switch (inContactsTask.mType)
		{

			case 0:
				
				deleteUnusedContacts();
				
				break;
				
			case 1:
				
				addContactToDeleteQueue(inContactsTask);
				
				break;
				
			case 2:
				
				addContactToIndex(inContactsTask);
				
				break;

			default:
				break;
		}
	}
	
	private final void fireCallbackEvent(ContactsTaskContainer inContactsTask)
	{
		Event e = inContactsTask.getCallbackEvent();
		
		if (e == null)
		{
			return;
		}		
			
		e.sendToTarget();
	}
	
    private final void addContactToIndex(ContactsTaskContainer inContactsTask)
    {

    	// If the referenced record is already gone, there is nothing to index.
    	ContactDataRecord r = (ContactDataRecord)inContactsTask.mReference.get();
    	
    	if (r != null)
    	{
			Contacts.sContactsManager.addContactToIndex(r);
    	}
    }

    private final void addContactToDeleteQueue(ContactsTaskContainer inContactsTask)
    {
   		int startingCount = 0;

    	synchronized (mContactsToDelete)
    	{
	    	//case: we're about to grow the queue from empty to non-empty
    		startingCount = mContactsToDelete.size();

   			mContactsToDelete.addElement(inContactsTask);
    	}
    	
		// A sweep is queued only when the list goes from empty to non-empty. Adding three contacts
		// in a row queues one sweep, and later additions rely on that sweep or its retry alarm.
		if (startingCount == 0)
		{
			queueDeletionTask();
		}
    }
     
    private final void queueDeletionTask()
    {
        ContactsTaskContainer task = 
        	new ContactsTaskContainer(0);
        	
        queueTask(task);    	
    } 

	private final void deleteUnusedContacts()
	{
		int ptr = 0;
	    Runtime r = Runtime.getRuntime();

	    //first do a GC so unreferenced contacts can be found
	    r.gc();
   	
	    synchronized (mContactsToDelete)
	    {
   			while (ptr < mContactsToDelete.size())
    		{
    			//here we check to see if we can really delete this
    			//and actually remove it if so
    			ContactsTaskContainer task = (ContactsTaskContainer)(mContactsToDelete.elementAt(ptr));
    			
    			// A null target means the contact is removed from the database and from the list.
    			// ptr is not advanced, because removeElementAt shifts the next entry into position
    			// ptr.
    			if (task.mReference.get() == null)
    			{
    				Contacts.sContactsManager.removeContactFromDB(task.mIndex);
    				mContactsToDelete.removeElementAt(ptr);
    				continue;
    			}
    			else
    			{
    				Monitor.print(2, "not deleting datastore: " + task.mReference + " " + task.mReference.get());
    			}
   			
    			++ptr;    		
    		}
	    }

		// If any entry survived, an alarm aimed at this listener fires later, and receiveEvent
		// turns it into a new sweep task.
		if (mContactsToDelete.size() > 0)
		{
	        Alarm a = new Alarm(60, this);
	        a.activate();
		}
	}

	private void initialize()
	{
        sInstance = this;
       	mPendingTasks = new Queue();
       	mContactsToDelete = new Vector();

        // The thread starts last, so both collections exist before run touches them.
        new Thread(this, "ContactsWorkerThread").start();
	}

    private ContactsWorkerThread()       
    {
    	initialize();
    }

}
