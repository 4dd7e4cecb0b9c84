/*
 * Reconciles a server list of temporary mail IDs, each paired with a final folder and index,
 * against the local mail vector, then queues MailService commands for whatever still differs. Sync
 * stores both lists in static fields that FindInLocalList, ResolveMutualItem, Delete and the first
 * Move overload read, so those helpers rely on Sync having set them. Matched mails are removed
 * from the vector as they are resolved, so the second pass sees only mails the server list did not
 * match.
 */
package apps.email;

import java.util.Vector;

public class SyncManager implements EmailResources, EmailCommands, EmailStrings
{
	private static TempIDList			sProxy;
	private static Vector				sLocal;

	public static final void Sync (TempIDList inProxyItems, Vector inLocalItems)
	{
		sProxy = inProxyItems;
		sLocal = inLocalItems;
		
		// first reconcile all mutual items
	
		for (int i = 0; i < sProxy.mIDList.length; i++)
		{
			// A proxy ID is compared with each local mail's current index; with no match the item
			// is deleted on the server, otherwise both sides are reconciled.
			int index = FindInLocalList (sProxy.mIDList [i]);
			
			if (index == -1)
				Delete (i);
				
			else
				ResolveMutualItem (i, index);
			
		}
		
		// at this point, the only items left in sLocal
		// should be items that haven't changed, or have
		// changed locally but not synced
		
		int itemCount = inLocalItems.size();
		// itemCount is read only after the first loop because ResolveMutualItem shrinks this same
		// vector.
		for (int i = 0; i < itemCount; i++)
		{
			MailBody mail = (MailBody) inLocalItems.elementAt (i);
			String s = mail.GetCurrentFolder();
			// Mail outside Sent and Drafts is always moved; Sent and Drafts mail is moved when the
			// tested flag is set and resent otherwise.
			if (!s.equals ("Sent") && !s.equals ("Drafts"))
			{
				Move (mail);
				continue;
			}		
			if (mail.GetFlag (4194304))
				Move (mail);
			else
				Resend (mail);
		}
	}
	
	/**
	 * Linear scan returning the position in sLocal of the first mail whose current index equals
	 * the given ID, or -1 when none does.
	 */
	public static final int FindInLocalList (int inIndex)
	{
		int size = sLocal.size ();
		for (int i = 0; i < size; i ++)
		{
			// this is O(n*n) -- something faster if possible?
			MailBody mail = (MailBody) sLocal.elementAt (i);
			if (mail.GetCurrentIndex () == inIndex)
				return i;
		}
		return -1;
	}
	
	/**
	 * When the local folder title matches the server folder, ignoring case, the local mail takes
	 * the server's folder and index and the temporary ID is retired; a Sent mail with index 0 is
	 * dropped locally, and any other Sent mail is marked sent. When the folders differ, the local
	 * placement is sent as a move.
	 */
	private static final void ResolveMutualItem (int inProxyIndex, int inLocalIndex)
	{
		// in both proxy and local
		// case 1: same folder

		MailBody	local = (MailBody) sLocal.elementAt (inLocalIndex);
		MailSpec	workSpec = sProxy.mFinal [inProxyIndex];
		
		if (local.mFolder.getTitle().equalsIgnoreCase (workSpec.mFolder))
		{	
			local.SetLastFolder (workSpec.mFolder);
			local.SetCurrentFolder (workSpec.mFolder);
	
			local.SetLastIndex (workSpec.mIndex);
			local.SetCurrentIndex (workSpec.mIndex);
			
			DataManager.TouchMail (local);
		
			if (workSpec.mFolder.equals ("Sent"))
			{
				if (workSpec.mIndex == 0)
				{
					local.mFolder.removeItem (local);
					DataManager.Remove (local);
				}
				else
				{
					// sent
					local.SetSent ();
					DataManager.TouchMail (local);
				}
			}
		
			MailTransaction.RetireTempID (sProxy.mIDList [inProxyIndex]);
		}
		else
			// different folders, treat local as current...
			Move (inLocalIndex, inProxyIndex);
			
		// Removal comes last because Move reads sLocal at inLocalIndex; it also keeps the mail out
		// of Sync's second pass.
		sLocal.removeElementAt (inLocalIndex);
	}
	
	/**
	 * Requests a move from the folder and index the server reported to the local mail's current
	 * folder and index, recording the mail in the temp list under that destination index first.
	 */
	private static final void Move (int inLocalIndex, int inProxyIndex)
	{
		MailTransaction			mt = new MailTransaction ();
		MoveMessagesRec			rec = new MoveMessagesRec (1);
		MailBody				mail = (MailBody) sLocal.elementAt (inLocalIndex);
		MailSpec				workSpec = sProxy.mFinal [inProxyIndex];

		rec.mFromFolder 				= workSpec.mFolder;
		rec.mToFolder 					= mail.GetCurrentFolder();
		rec.mIndices [0].mOriginalID 	= workSpec.mIndex;
		rec.mIndices [0].mDestinationID = mail.GetCurrentIndex();
		Email.GetInstance().AddToTempList (mail, mail.GetCurrentIndex());
		mt.mCommand 					= 5;
		mt.mArgument 					= rec;

		MailService.send (mt);
	}
	
	/**
	 * Same request, but the source is the mail's last recorded folder and index.
	 */
	private static final void Move (MailBody inMail)
	{
		MailTransaction			mt = new MailTransaction ();
		MoveMessagesRec			rec = new MoveMessagesRec (1);

		rec.mFromFolder 				= inMail.GetLastFolder();
		rec.mToFolder 					= inMail.GetCurrentFolder();
		rec.mIndices [0].mOriginalID 	= inMail.GetLastIndex();
		rec.mIndices [0].mDestinationID = inMail.GetCurrentIndex();
		Email.GetInstance().AddToTempList (inMail, inMail.GetCurrentIndex () );
		mt.mCommand 					= 5;
		mt.mArgument 					= rec;

		MailService.send (mt);
	}

	/**
	 * Already-sent mail is skipped; otherwise the mail is sent as command 23, and an unread one
	 * gets a second transaction carrying its masked flags for its current folder and index.
	 */
	private static final void Resend (MailBody inMail)
	{
		if (inMail.Sent ())
			return;
		MailTransaction t = new MailTransaction ();
		t.mCommand = 23;
		t.mArgument = inMail;
		Email.GetInstance().AddToTempList (inMail, inMail.GetCurrentIndex ());
		MailService.send (t);
		if (inMail.IsUnread ())
		{
			t = new MailTransaction ();
			t.mCommand = 7;
			MailFlagsRec set = new MailFlagsRec ();
			set.mMail = new MailSpec ();
			set.mMail.mFolder = inMail.GetCurrentFolder ();
			set.mMail.mIndex = inMail.GetCurrentIndex ();
			set.mFlags = inMail.GetMaskedFlags ();
			t.mArgument = set;
			MailService.send (t);
		}
	}


	private static final void Delete (int inProxyIndex)
	{
		// mail exists on the server but not in the local list
		MailTransaction			mt = new MailTransaction ();
		DeleteMessagesRec 		rec = new DeleteMessagesRec (1);
		MailSpec				workSpec = sProxy.mFinal [inProxyIndex];

		// easy: delete from server
		rec.mFolder 			= workSpec.mFolder;
		rec.mIndices [0]		= workSpec.mIndex;
		mt.mCommand 			= 4;
		mt.mArgument 			= rec;

		MailService.send (mt);

		// The temporary ID is retired once the delete is queued, as ResolveMutualItem does for
		// matched items.
		MailTransaction.RetireTempID (sProxy.mIDList [inProxyIndex]);
	}
	
}
