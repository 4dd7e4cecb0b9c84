/*
 * Bundles one or more Storable messages with the Listener that receives their responses and a
 * bitmask of request options, plus a count of how many messages have been fulfilled.
 */
package apps.browser;

import danger.app.Listener;
import danger.io.Storable;

// holds one or more messages
public class RequestMessage
{
	Listener	 mListener;
	/**
	 * This is always an array. The single-message constructor wraps its message in an array of
	 * one, so getMessage() returns it as element 0.
	 */
	Storable[] mMessages;
	int			 mFlags;
	/**
	 * Callers set and read this count; nothing in this class advances it.
	 */
	int			 mNumMessagesFullFilled;

	/**
	 * Each flag is a distinct bit, so flags combine with | or +. For example, Subordinate plus
	 * Urgent gives 1 + 2 = 3, which is what ResourceFetcher passes.
	 */
	static final int kFlags_SubordinateResource		= 1<<0; // main resource or subordinate	
	static final int kFlags_Urgent					= 1<<1; // dispatch immediately
	static final int kFlags_ShowErrorIfFailed		= 1<<2;
	static final int kFlags_IsMetaData				= 1<<3; // header or JSON?
	static final int kFlags_MetaDataPersistent		= 1<<4; // prevent garbage collection
	static final int kFlags_ReceivedResponse		= 1<<5; // for state machine

	Storable getMessage()			{ return mMessages[0]; 			}
	Storable getMessage(int inIndex){ return mMessages[inIndex]; 	}
	int 	 getMessagesCount()		{ return mMessages.length;		}
	
	int getNumMessagesFullfilled() { return mNumMessagesFullFilled; }
	void setNumMessagesFullfilled( int inNum ) { mNumMessagesFullFilled = inNum;}

	/**
	 * Each accessor pair tests or sets one bit of mFlags and leaves the other bits unchanged.
	 */
	boolean isUrgent() { boolean result = false; if ((mFlags & kFlags_Urgent) != 0) result = true; return result; }
	void setUrgent( boolean inFlag )	{ if (inFlag) mFlags |=  kFlags_Urgent; else mFlags &= ~kFlags_Urgent;}

	boolean getShowErrorIfFailed() { boolean result = false; if ((mFlags & kFlags_ShowErrorIfFailed) != 0) result = true; return result; }
	void setShowErrorIfFailed( boolean inFlag ) { if (inFlag) mFlags |=  kFlags_ShowErrorIfFailed; else mFlags &= ~kFlags_ShowErrorIfFailed;}

	boolean isMetaData() { boolean result = false; if ((mFlags & kFlags_IsMetaData) != 0) result = true; return result;	}
	void setMetaData(boolean inFlag )	{ if (inFlag) mFlags |=  kFlags_IsMetaData; else mFlags &= ~kFlags_IsMetaData;}

	boolean isMetaDataPersistent() { boolean result = false; if ((mFlags & kFlags_MetaDataPersistent) != 0) result = true; return result; }
	void setMetaDataPersistent(boolean inFlag )	{ if (inFlag) mFlags |=  kFlags_MetaDataPersistent; else mFlags &= ~kFlags_MetaDataPersistent;}
				
	boolean isSubordinateResource() { boolean result = false; if ((mFlags & kFlags_SubordinateResource) != 0) result = true;	return result;	}
	void setSubordinateResource(boolean inFlag )	{ if (inFlag) mFlags |=  kFlags_SubordinateResource; else mFlags &= ~kFlags_SubordinateResource;}
	
	boolean getReceivedResponse() { boolean result = false; if ((mFlags & kFlags_ReceivedResponse) != 0) result = true;	return result;	}
	void setReceivedResponse(boolean inFlag )	{ if (inFlag) mFlags |=  kFlags_ReceivedResponse; else mFlags &= ~kFlags_ReceivedResponse;}

	public RequestMessage( Listener inListener, Storable inMessage, int inFlags)
	{
		mListener	 = inListener;
		mMessages = new Storable[1];
		mMessages[0] = inMessage;
		mFlags		 = inFlags;
	}

	public RequestMessage( Listener inListener, Storable[] inMessages, int inFlags)
	{
		mListener	 = inListener;
		// Keeps the caller's array itself rather than a copy, so later changes to that array show
		// through getMessage.
		mMessages = inMessages;
		mFlags		 = inFlags;
	}
}
