/*
 * Runs a background thread that requests mail bodies from the server one at a time. Pending
 * fetches sit in the circular mUnfetched list; run takes the one with the lowest uncaching age,
 * and Dispatch moves it into mDispatched, records it in the look-aside list and posts a Get
 * Messages transaction, after which the thread waits until Retire or a ping reply wakes it. Read
 * requests bypass the queue, dispatch at once and get an event back on completion. A 60 second
 * retry timer per dispatch can suspend the queue and start pings with doubling intervals;
 * ReceivePing then requeues everything dispatched and resumes.
 */
package apps.email;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

import java.util.Hashtable;
import java.util.Vector;

public class MailWorker extends Listener implements Runnable, EmailCommands, EmailResources, EmailStrings
{
    public void	run()
    {
	// Each pass does at most one dispatch under the mUnfetched lock; a Throwable is logged and the
	// loop continues, so the thread never exits.
	for (;;)
	{
	    try
	    {
		synchronized (mUnfetched)
		{
		    QueueNode to_dispatch = NextMessage();
		    if (to_dispatch == null)
		    { 
			mUnfetched.wait();	// there's nothing to do so sleep
		    }
		    else
		    {
			// Dispatch returns false when it finished or skipped the mail without sending
			// anything, so the loop moves straight on to the next entry.
			if (Dispatch(to_dispatch))
			{
			    // wait until the dispatched message is retired
			    // or the queues are reset
			    mUnfetched.wait();
			}
		    }
		}
	    } catch (Throwable t)
	    {
			EmailUtils.Println(0, "MailWorker: caught exception " + t);
			t.printStackTrace();
	    }
	}
	}

	/**
	 * Called with mUnfetched held; returns null while the queue is empty or suspended, which sends
	 * run to sleep.
	 */
	private final QueueNode	NextMessage()
    {
		if (mNumEntries == 0 || mState == SUSPENDED)
		    return null;
	
		// mUnfetched is a sentinel, so its mNext is the oldest queued node.
		QueueNode	theNode	= mUnfetched.mNext;
	
		if (mNumEntries > 1)
		{
		    // pick the queued mail with the lowest uncaching age
			
		    int			now			= EmailUtils.GetUnixTime();
		    int			node_age	= MailRecordComparator.GetUncachingAge(theNode.mMail, now);
		    int			index_age;
		    QueueNode	index;
			
		    // Ties keep the earlier node, so among equal ages the oldest entry wins; ages 30, 10,
		    // 10 pick the second node.
		    for (index = theNode.mNext; index != mUnfetched; index = index.mNext)
		    {
				index_age	= MailRecordComparator.GetUncachingAge(index.mMail, now);
				if (index_age < node_age)
				{
				    theNode	= index;
				    node_age	= index_age;
				}
		    }
		}
		
		// Only the neighbours are relinked; the node's own links stay stale until PushAction
		// overwrites them.
		theNode.mNext.mPrev	= theNode.mPrev;
		theNode.mPrev.mNext	= theNode.mNext;
		mNumEntries--;
		
		mBrowseView.UpdateQueue(mNumEntries);
		
		return theNode;
    }

	/**
	 * Returns true only when a transaction was posted, which tells run to wait for Retire.
	 */
	private final boolean	Dispatch(QueueNode inNode)
    {
		if (inNode.mMail == null)
		{
		    return false;
		}
		// A fetch (action 0) of mail in Trash is dropped, while a read still proceeds.
		if (inNode.mAction == 0 && inNode.mMail.GetCurrentFolder().equalsIgnoreCase("Trash"))
		{
		    return false;
		}
		// Complete mail needs no request: a read is answered at once with the listener's command,
		// provided the mail is still valid.
		if (inNode.mMail.FullyRead())
		{
			if (inNode.mAction == 1)
			    if (inNode.mMail.IsValid())
			    {
				ReadNode node = (ReadNode)inNode;
				
				node.mApp.sendEvent(new Event(node.mListener, node.mCommand, 0, 0, inNode.mMail));
			    }

		    return false;
		}
		// Throttle
		if (DataManager.TotalAllocationSize() >= MemoryManager.GetStorageLimit())
		{
		    // Over the storage limit the request still goes ahead whenever a full header record is
		    // found; only when none is found is the requested mail compared with the worst cached
		    // one and skipped through DontFetch if its uncaching age is higher.
		    MailDataRecord worst_with_header = MemoryManager.FindFullHeaderToUncache();
			
		    if (worst_with_header == null)
		    {
				MailDataRecord worst_existing = MemoryManager.FindMailToUncache();
				int		now = EmailUtils.GetUnixTime();
				if (worst_existing != null)
					if (MailRecordComparator.GetUncachingAge(inNode.mMail, now) > MailRecordComparator.GetUncachingAge(worst_existing, now))
					{
						EmailUtils.Println(1, "MailWorker: Skipping " + inNode.mMail.GetCurrentFolder() + ":" + inNode.mMail.GetCurrentIndex() + " to keep under memory limits");
						inNode.mMail.DontFetch();
						return false;
					}
		    }
		}
		// Linked into mDispatched before sending, so Retire's PopAction can find it by message ID.
		PushAction(inNode);
		MailSpec[] spec;
		
		// Folder and index are read under the mail's lock so that the spec and the look-aside
		// entry record the same pair.
		synchronized (inNode.mMail)
		{
		    spec					= new MailSpec[1];
		    spec[0] = new MailSpec();
			spec[0].mFolder			= inNode.mMail.GetCurrentFolder();
		    spec[0].mIndex			= inNode.mMail.GetCurrentIndex();
		    PushLookAside(inNode.mMail);
		}
		
		MailTransaction mt		= new MailTransaction();
		mt.mCommand = 20;
		mt.mArgument			= spec;
		// One-shot 60 s timer keyed by node in mRetryTimers; if Retire does not stop it first, its
		// expiry reaches this listener with the node as argument.
		Timer retryTimer		= new Timer(60 * 1000, false, this, inNode);
		mRetryTimers.put(inNode, retryTimer);
		retryTimer.start();
	
		// this is the actual dispatch of the command
		int		command		= 71;
		int		data		= 0;
		if (inNode.mAction == 1)
			data			= 1;
		
		sendLowPriorityEvent(new Event(Email.GetInstance(), command, data, 0, mt));

		return true;
    }

	public boolean receiveEvent(Event anEvent)
	{
		if (anEvent.type == -26)
		{
		    // a null argument comes from the ping timer
		    if (anEvent.argument == null)
				SendPing();
		    else
		    {
				QueueNode node = (QueueNode)anEvent.argument;
				
				// A timed-out read only pings, while a timed-out fetch also suspends the queue, so
				// NextMessage hands out nothing until ReceivePing resets it.
				if (node.mAction == 1)
				    SendPing();
				else
				{
				    mState	= SUSPENDED; // hold the queue until a ping is answered
				    SendPing();
				}
		    }
		}
	    // Every event is reported as handled, including types other than -26.
	    return true;
	}
	
	/**
	 * Removes any queued fetch of the same mail, then dispatches at once on the caller's thread
	 * under mUnfetched, bypassing both the age ordering and the suspended state.
	 */
	public final void	EnqueueForRead(MailBody inMail, Listener inListener, int inCommand)
	{
		synchronized (mUnfetched)
		{
			ReadNode record;
			record = new ReadNode();
		    RemoveDuplicatesFromUnfetched(inMail);
		    record.mAction		= 1;
		    record.mApp			= Application.getCurrentApp();
		    record.mListener	= inListener;
		    record.mCommand		= inCommand;
		    record.mMail		= inMail;
			
			Dispatch(record);
		}
	}

    /**
     * Null and Trash mail is ignored; any earlier entry for the same body is removed first, so
     * each body appears at most once, and the new node goes to the tail.
     */
    public final void	EnqueueForFetch(MailBody inMail)
    {
		if (inMail == null)
		    return;
	
		if (inMail.GetCurrentFolder().equalsIgnoreCase("Trash"))
		{
		    return;
		}
		
		synchronized (mUnfetched)
		{
		    QueueNode	record2Queue;
		    record2Queue        = new QueueNode();
		    RemoveDuplicatesFromUnfetched(inMail);
		    record2Queue.mMail	= inMail;
		    record2Queue.mPrev	= mUnfetched.mPrev;
		    record2Queue.mNext	= mUnfetched;
		    mUnfetched.mPrev.mNext	= record2Queue;
		    mUnfetched.mPrev	= record2Queue;
		    mNumEntries++;
		    mBrowseView.UpdateQueue(mNumEntries);
		    // Wakes run only when nothing is dispatched, since otherwise it is waiting for a
		    // Retire and an early wake would start a second dispatch.
		    WakeIfIdle();
		}

    }
	
	/**
	 * cmd 0 means readers are answered with their own command.
	 */
	public final void Retire(MailBody inMail) {
		Retire(inMail, 0);
	}

    /**
     * Drains every dispatched node with this mail's message ID and stops each retry timer; readers
     * get their own command when cmd is 0 and the mail is valid, or cmd regardless of validity
     * otherwise.
     */
    public final void	Retire(MailBody inMail, int cmd)
    {
		if (inMail == null)
		    return;
	
		synchronized (mUnfetched)
		{
		    QueueNode action = PopAction(inMail);
			
		    while (action != null)
		    {
				Timer retryTimer = (Timer)mRetryTimers.remove(action);
				if (retryTimer != null)
				    retryTimer.stop();
				if (action.mAction == 1)
				{
				    ReadNode node = (ReadNode)action;
					
				    if (cmd == 0)
				    {
						if (inMail.IsValid())
						{
							node.mApp.sendEvent(new Event(node.mListener, node.mCommand, 0, 0, inMail));
						}
				    }
				    else
				    {
						node.mApp.sendEvent(new Event(node.mListener, cmd, 0, 0, inMail));
				    }
				}
				action = PopAction(inMail); // if there's more, get them
			}
			// Finds the look-aside entry through inMail.mSpec rather than the current folder and
			// index, then clears that field.
			PopLookAside(inMail.mSpec);
			inMail.mSpec = null;			
		}
		synchronized (mUnfetched)
		{
		    // notify needs the monitor held; it wakes run from its wait after a dispatch.
		    mUnfetched.notify();
		}
    }

    /**
     * Mail that is already fully read is left alone; otherwise all queued fetches of it are
     * removed.
     */
    public final void	Dequeue(MailBody inMail)
    {
		if (inMail.FullyRead())
		    return;
	
		synchronized (mUnfetched)
	    {
			RemoveDuplicatesFromUnfetched(inMail);
    	}
    }

    /**
     * Caller holds mUnfetched. After an unlink, index steps back to the predecessor so the loop's
     * advance lands on the node after the removed one; every match is removed and counted.
     */
    private final void	RemoveDuplicatesFromUnfetched(MailBody inTarget)
    {
		for (QueueNode index = mUnfetched.mNext; index != mUnfetched; index = index.mNext)
		    if (inTarget == index.mMail)
		    {
				QueueNode	temp				= index.mPrev;
				index.mNext.mPrev	= index.mPrev;
				index.mPrev.mNext	= index.mNext;
				index = temp;
				mNumEntries--;
		    }
		mBrowseView.UpdateQueue(mNumEntries);
    }

    /**
     * Appends the body with its own copy of the current folder and index, so PeekLookAside can map
     * that pair back to this body.
     */
    public final void	PushLookAside(MailBody inMail)
    {
		synchronized (mLookAside)
		{
		    LookAsideNode	record	= new LookAsideNode();
		    record.mMail	= inMail;
		    record.mSpec	= new MailSpec();
		    record.mSpec.mFolder	= inMail.GetCurrentFolder();
		    record.mSpec.mIndex		= inMail.GetCurrentIndex();
		    record.mPrev	= mLookAside.mPrev;
		    record.mNext	= mLookAside;
		    mLookAside.mPrev.mNext	= record;
		    mLookAside.mPrev	= record;
		}

    }
	
    /**
     * Returns the first entry whose spec equals inSpec, or null when none does.
     */
    public final MailBody PeekLookAside(MailSpec inSpec)
    {
		synchronized (mLookAside)
		{
		    for (LookAsideNode index = mLookAside.mNext; index != mLookAside; index = index.mNext)
				if (index.mSpec.Equals(inSpec))
				    return index.mMail;
		}
	
		return null;
    }

    /**
     * Unlinks every matching entry; the walk continues through the removed node's mNext, which
     * still points into the list.
     */
    public final void	PopLookAside(MailSpec inSpec)
    {
		synchronized (mLookAside)
	    {	    
			for (LookAsideNode index = mLookAside.mNext; index != mLookAside; index = index.mNext)
			    if (index.mSpec.Equals(inSpec))
			    {	
					index.mNext.mPrev	= index.mPrev;
					index.mPrev.mNext	= index.mNext;
			    }
	    }
    }

	/**
	 * Restarts the ping back-off at 15 s.
	 */
	private final void	ResetTimers()
	{
		mPingQuanta		= kMinPingQuantum;
    }

    private final void	ResetLookAsideQueue()
    {
		mLookAside.mNext	= mLookAside;
		mLookAside.mPrev	= mLookAside;
    }

    /**
     * Called from ReceivePing under mUnfetched. Fetches go back to the unfetched tail at once, but
     * reads are collected and redispatched only after the list is emptied, because EnqueueForRead
     * dispatches immediately and PushAction would relink into the list being walked.
     */
    private final void	ResetDispatchedQueue()
    {
		QueueNode			index;
		ReadNode	rnode;
		Vector				the_stored_reads	= new Vector();
		int					i;
		int					count;
		
		for (index = mDispatched.mNext; index != mDispatched; index = index.mNext)
		{
			Timer retryTimer = (Timer)mRetryTimers.remove(index);
			if (retryTimer != null)
				retryTimer.stop();
			if(index instanceof ReadNode)
				the_stored_reads.addElement(index);
			else
				EnqueueForFetch(index.mMail);
		}

		mDispatched.mNext		= mDispatched;
		mDispatched.mPrev		= mDispatched;
		count					= the_stored_reads.size();
		for (i = 0; i < count; i++)
		{
		    rnode	= (ReadNode)(the_stored_reads.elementAt(i));
		    EnqueueForRead(rnode.mMail, rnode.mListener, rnode.mCommand);
		}
    }

	/**
	 * Appends to the tail of mDispatched, overwriting the node's links from its previous list.
	 */
	private final void PushAction(QueueNode inAction)
	{
		synchronized (mDispatched)
		{
		    inAction.mPrev		= mDispatched.mPrev;
		    inAction.mNext		= mDispatched;
		    mDispatched.mPrev.mNext	= inAction;
		    mDispatched.mPrev	= inAction;
		}
	}

    /**
     * Matches by message ID rather than identity, so another body object for the same message also
     * retires the node; returns the first match or null.
     */
    private final QueueNode PopAction(MailBody inMail)
    {
		synchronized (mDispatched)
		{
			for (QueueNode index = mDispatched.mNext; index != mDispatched; index = index.mNext) {
		    		if (index.mMail.GetMessageID().equals(inMail.GetMessageID()))
		    		{
		    			index.mNext.mPrev	= index.mPrev;
		    			index.mPrev.mNext	= index.mNext;
		    			return index;			
		    		}
			}
		}
	
		return null;
    }

    // Wakes the worker when nothing is currently dispatched.

	private final void WakeIfIdle ()
    {
		// While suspended the worker stays asleep until ReceivePing resumes it.
		if (mState == SUSPENDED)
		    return;
		synchronized (mDispatched)
		{
			if (mDispatched.mNext == mDispatched)
			{				
				synchronized (mUnfetched)
				{
				    mUnfetched.notify();
				}
			}
		}
    }

	/**
	 * Any ping reply stops the pending ping timer and resets the back-off; only when suspended are
	 * the dispatched and look-aside lists rebuilt and the worker woken.
	 */
	public final void ReceivePing()
    {
		if (mPingTimer != null)
		{
		    mPingTimer.stop();
		}
		ResetTimers();
		if (mState == SUSPENDED)
		{
		    synchronized (mUnfetched)
		    {
				ResetLookAsideQueue();
				ResetDispatchedQueue();
				mState	= NORMAL;
				mUnfetched.notify();
		    }
		}
    }

	/**
	 * Each unanswered ping schedules the next one at double the interval (15 s, 30 s, 60 s and so
	 * on, capped at 30 minutes); the timer's null argument marks it as the ping timer for
	 * receiveEvent.
	 */
	private final void SendPing()
    {
		MailTransaction mt = new MailTransaction();
		mt.mCommand = 24;
		MailService.send(mt);
		if (mPingTimer != null)
		    mPingTimer.stop();
		mPingTimer	= new Timer(mPingQuanta, false, this, null);
		mPingTimer.start();
		mPingQuanta	<<= 1; // multiplies by 2
		if (mPingQuanta > kMaxPingQuantum)
		    mPingQuanta	= kMaxPingQuantum;
    }

	/**
	 * Locks each list only while walking it for the log.
	 */
	final void Dump()
	{
		QueueNode	index;

		EmailUtils.Println(1, "*----------  MailWorker Dump  ----------*");
		synchronized (mDispatched)
		{
			EmailUtils.Println(1, "*----------  Dispatched Queue");
			for (index = mDispatched.mNext; index != mDispatched; index = index.mNext)
				index.Dump();
		}
		synchronized (mUnfetched)
		{
			EmailUtils.Println(1, "*----------  Unfetched Queue");
			for (index = mUnfetched.mNext; index != mUnfetched; index = index.mNext)
				index.Dump();
		}
		EmailUtils.Println(1, "");
		EmailUtils.Println(1, "mNumEntries == " + mNumEntries + "");
		EmailUtils.Println(1, "mState == " + mState + "");
		EmailUtils.Println(1, "*----------  MailWorker Dump  ----------*");
	}

	/**
	 * mState values; SUSPENDED stops both NextMessage and WakeIfIdle.
	 */
	private	static final int NORMAL				= 0;
	private static final int SUSPENDED			= 1;
	/**
	 * Ping interval bounds in milliseconds: 15 s and 30 minutes.
	 */
	private static final int kMinPingQuantum	= 15 * 1000;
	private static final int kMaxPingQuantum	= 30 * 60 * 1000;

    /**
     * Sentinel of the pending fetch queue; its monitor guards the queue and is the object run
     * waits on.
     */
    private	QueueNode		mUnfetched	= new QueueNode();
    /**
     * Sentinel of nodes that were sent and not yet retired.
     */
    private QueueNode		mDispatched;
    /**
     * Sentinel of bodies with outstanding requests, looked up by folder and index.
     */
    private LookAsideNode	mLookAside;
    private int				mState;
    /**
     * Number of nodes in mUnfetched, shown in the browse window.
     */
    private int				mNumEntries;
	private	BrowseWindow	mBrowseView;
	
	/**
	 * Maps each dispatched node to its retry timer.
	 */
	private Hashtable		mRetryTimers	= new Hashtable();
	
	private Timer			mPingTimer;
	
	/**
	 * Next ping interval in milliseconds.
	 */
	private int				mPingQuanta;

    /**
     * All three sentinels are self-linked before the thread starts, since run reads mUnfetched
     * immediately.
     */
    public MailWorker(BrowseWindow inWindow)
    {
		mUnfetched.mNext	= mUnfetched;
		mUnfetched.mPrev	= mUnfetched;
		mLookAside	= new LookAsideNode();
		mLookAside.mNext	= mLookAside;
		mLookAside.mPrev	= mLookAside;
		mDispatched	= new QueueNode();
		mDispatched.mNext	= mDispatched;
		mDispatched.mPrev	= mDispatched;
		mBrowseView	= inWindow;
		mBrowseView.UpdateQueue(0);
		ResetTimers();
		Thread t = new Thread(this);
		t.setName("MailWorker");
		t.start();
    }
}
