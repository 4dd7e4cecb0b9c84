/*
 * Keeps outgoing Storable objects in one shared Vector queue. Each send variant wraps the object
 * in a MailServiceNode with an error mode, an optional caller command and callback, and an
 * optional blocking body. It then calls wake, which dispatches every node not blocked, oldest
 * first. indirectlyBlocked lets a node check whether a command-23 transaction for its body is
 * still queued.
 */
package apps.email;

import danger.app.Event;
import danger.io.Storable;

import java.util.Vector;

public class MailService
	implements EmailCommands
{
	public static final int DISPLAY_ERROR = 1;
	public static final int DONT_DISPLAY_ERROR = 2;
	public static final int HANDLE_SIM_ERROR = 3;

	public static void send( Storable inObject )
	{	send( inObject, false );
	}

	public static void send( Storable inObject, boolean inShowError )
	{	enqueue( inObject, 2 - (inShowError ? 1 : 0), 0, null, null );
		wake();
	}

	public static void send( Storable inObject, MailBody inBlocker )
	{	enqueue( inObject, DONT_DISPLAY_ERROR, 0, null, inBlocker );
		wake();
	}

	public static void sendAndHandleSimError( Storable inObject, int inCallerCommand, Event inCallerEvent )
	{	enqueue( inObject, HANDLE_SIM_ERROR, inCallerCommand, inCallerEvent, null );
		wake();
	}

	public static void sendAndHandleSimError( Storable inObject, int inCallerCommand, Event inCallerEvent, MailBody inBlocker )
	{	enqueue( inObject, HANDLE_SIM_ERROR, inCallerCommand, inCallerEvent, inBlocker );
		wake();
	}

	private final static void enqueue( Storable inObject, int inOnError, int inCallerCommand, Event inCallerEvent, MailBody inBlocker )
	{	MailServiceNode msn = new MailServiceNode();
		msn.mObject = inObject;
		msn.mOnError = inOnError;
		msn.mCommand = inCallerCommand;
		msn.mCallback = inCallerEvent;
		msn.mBlocker = inBlocker;

		// Because new nodes go in at index 0, the end of the Vector always holds the oldest node.
		synchronized( sQueue )
		{	sQueue.insertElementAt (msn, 0); // put at front of queue
		}
	}

	public static void wake()
	{
		// Walks from the end toward index 0, so older nodes dispatch first, and removing at i
		// never shifts an index still to be visited. Dispatch runs while sQueue stays locked, and
		// blocked nodes stay queued for a later wake.
		synchronized( sQueue )
		{
			int count = sQueue.size();
			for (int i = count-1 ; i >= 0 ; i--)
			{
				MailServiceNode msn = (MailServiceNode) sQueue.elementAt( i );
				if (msn.blocked())
				{
					EmailUtils.Println( 0, "blocked: " + MailTransaction.Name( msn.mObject ) );
				}
				else
				{
					sQueue.removeElementAt( i );
					msn.dispatch();
				}
			}
		}
	}

	/**
	 * True as soon as any queued node is a command-23 transaction whose argument is this same body
	 * object.
	 */
	public static boolean indirectlyBlocked( MailBody inBodyToCheck )
    {
		synchronized( sQueue )
		{
			int count = sQueue.size();
			for (int i = count-1 ; i >= 0 ; i--)
			{
				MailServiceNode msn = (MailServiceNode) sQueue.elementAt( i );
				if (msn.blocks( inBodyToCheck ))
				{
					EmailUtils.Println( 0, "waiting for: " + MailTransaction.Name( msn.mObject ) );
					return true;
			}	}
		}
		return false;
	}
	
	private static Vector sQueue = new Vector();
}
