/*
 * Defines network event codes as negative offsets from EVENT_IM_BASE, running from -500 down to
 * -543. Codes are grouped by concern: buddy list and presence, disconnect and failures, block
 * list, icons and groups, group chat, configuration and nickname, then smileys and auto messages.
 * A few offsets are left unassigned.
 */
package apps.im;

public interface IMNetworkEvents
{
	static final int EVENT_IM_BASE = -500;
	/**
	 * Each code is EVENT_IM_BASE minus an offset; for example EVENT_IM_LOGOFF is -500 - 4 = -504,
	 * so changing the base shifts every code together.
	 */
	static final int EVENT_IM_MESSAGE             = EVENT_IM_BASE;
	static final int EVENT_IM_ADD_BUDDY           = EVENT_IM_BASE - 1;
	static final int EVENT_IM_STATUS              = EVENT_IM_BASE - 2;
	static final int EVENT_IM_LOGON               = EVENT_IM_BASE - 3;
	static final int EVENT_IM_LOGOFF              = EVENT_IM_BASE - 4;
	static final int EVENT_IM_REMOVE_BUDDY        = EVENT_IM_BASE - 5;

	static final int EVENT_IM_DISCONNECT          = EVENT_IM_BASE - 10;
	static final int EVENT_IM_RENAME_GROUP        = EVENT_IM_BASE - 11;
	static final int EVENT_IM_MOVE_BUDDY          = EVENT_IM_BASE - 12;
	//note there is no connect network event
	static final int EVENT_IM_MESSAGE_BOUNCED     = EVENT_IM_BASE - 14;
	static final int EVENT_IM_LOGON_FAILED        = EVENT_IM_BASE - 15;
	static final int EVENT_IM_REMOVE_GROUP        = EVENT_IM_BASE - 16;
	static final int EVENT_IM_BUDDY_SIGNOFF       = EVENT_IM_BASE - 17;

	static final int EVENT_IM_BLOCK_LIST          = EVENT_IM_BASE - 18;
	static final int EVENT_IM_BLOCK_ADD           = EVENT_IM_BASE - 19;
	static final int EVENT_IM_BLOCK_REMOVE        = EVENT_IM_BASE - 20;

	static final int EVENT_IM_PROBE_LOGON         = EVENT_IM_BASE - 21;
	static final int EVENT_IM_THROTTLE_WARNING    = EVENT_IM_BASE - 22;
	//no -23 here
	static final int EVENT_IM_NO_CONTEXT          = EVENT_IM_BASE - 24;
	static final int EVENT_IM_LOGON_INFO          = EVENT_IM_BASE - 25;

	static final int EVENT_IM_BUDDY_ICON          = EVENT_IM_BASE - 26;
	static final int EVENT_IM_ICON_CHANGED        = EVENT_IM_BASE - 27;
	static final int EVENT_IM_SET_ICON        	= EVENT_IM_BASE - 28;
	static final int EVENT_IM_ADD_GROUP       	= EVENT_IM_BASE - 29;
	
	static final int EVENT_IM_CHAT_INVITE         = EVENT_IM_BASE - 30;
	static final int EVENT_IM_CHAT_JOIN           = EVENT_IM_BASE - 31;
	static final int EVENT_IM_CHAT_LEAVE          = EVENT_IM_BASE - 32;
	static final int EVENT_IM_CHAT_MEMBERS		  = EVENT_IM_BASE - 33;
	static final int EVENT_IM_CHAT_MESSAGE		  = EVENT_IM_BASE - 34;
	static final int EVENT_IM_CHAT_ACCEPT		  = EVENT_IM_BASE - 35;

	static final int EVENT_IM_CONFIGURE        	= EVENT_IM_BASE - 36;
	static final int EVENT_IM_REORDER_GROUPS       	= EVENT_IM_BASE - 37;
	static final int EVENT_IM_SET_NICKNAME       	= EVENT_IM_BASE - 38;
	
	/**
	 * Offsets 39 to 41 are unassigned, so EVENT_IM_SMILEY is -542 rather than coming directly
	 * after EVENT_IM_SET_NICKNAME at -538.
	 */
	static final int EVENT_IM_SMILEY              = EVENT_IM_BASE - 42;
	static final int EVENT_IM_AUTO_MESSAGE        = EVENT_IM_BASE - 43;
}
