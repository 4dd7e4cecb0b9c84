/*
 * Carries one cookie command between client and server: a command code plus a payload whose shape
 * depends on that code. Client commands (1–6) are built by calling setCommand, then addCookieInfo
 * once per cookie, and are then sent with writeToStream. Server commands (7–12) arrive through
 * readFromStream, which fills either mResponseUids or mCookiesList. setCommand must come before
 * addCookieInfo, because addCookieInfo picks its target list from the current command.
 */
package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;
import java.util.Vector;

/**
 *		CookiesMessage
  *
 ***********************************************************************/
public class CookiesMessage implements Storable
{
	/*=====================================================================================
	  C O N S T A N T S
	======================================================================================*/
	private static final boolean _DEBUG = true;

	/**
	 * Client-side codes. writeToStream sends each one as a single byte.
	 */
	public static final int CMD_CLIENT_COOKIE_CLEARALL = 1;
	public static final int CMD_CLIENT_COOKIE_CACHE_DELETE_FOR_DOMAIN_AND_PATH = 2;
	public static final int CMD_CLIENT_COOKIE_CACHE_DELETE = 3;
	public static final int CMD_CLIENT_COOKIE_JS_UPDATE = 4;
	public static final int CMD_CLIENT_COOKIE_JS_DELETE = 5;
	public static final int CMD_CLIENT_DELETE_COOKIES_WITHOUT_EXPIRES = 6;

	/**
	 * Server-side codes, decoded by readFromStream.
	 */
	public static final int CMD_SERVER_COOKIE_CLEARALL_RESPONSE = 7;
	public static final int CMD_SERVER_COOKIE_JS_UPDATE_RESPONSE = 8;
	public static final int CMD_SERVER_COOKIE_JS_DELETE_RESPONSE = 9;
	public static final int CMD_SERVER_COOKIE_UPDATE_FOR_DOMAIN = 10;
	public static final int CMD_SERVER_COOKIE_UPDATE_DELTA = 11;
	public static final int CMD_SERVER_COOKIE_DELETE = 12;

	/*=====================================================================================
		D A T A
	======================================================================================*/
	
	int					mCommand;
	/**
	 * Plain cookie lines for non-JS client commands and for server replies that carry records.
	 * readFromStream replaces this Vector with a new one sized to the incoming count.
	 */
	Vector				mCookiesList = new Vector(); // will hold a list of String records
	/**
	 * Created on the first addCookieInfo under a JS update or delete command, and stays null
	 * otherwise. It holds CookieRecordInfo entries, each pairing a line with its uid.
	 */
	Vector				mCookiesInfos;
	/**
	 * Set only by readFromStream for the two JS response codes, and null until then.
	 */
	int[]				mResponseUids;

	/*=====================================================================================
	  A C C E S S O R S
	======================================================================================*/
	public void setCommand (int cmd)
	{
		mCommand = cmd;
	}
	
	public int getCommand()
	{
		return mCommand;
	}

	public Vector getCookiesList()
	{
		return mCookiesList;
	}

	public int[] getResponseUids()
	{
		return mResponseUids;
	}

	/**
	 * The uid is kept only for JS update and delete. For example, with command 3,
	 * addCookieInfo("a=b", 7) appends "a=b" to mCookiesList and discards 7.
	 */
	public void addCookieInfo (String cookieLine, int uid)
	{
		if (mCommand != CookiesMessage.CMD_CLIENT_COOKIE_JS_UPDATE && 
			mCommand != CookiesMessage.CMD_CLIENT_COOKIE_JS_DELETE)
		{
			// when not doing js cookie dialog, we don't care about the uid
			// to keep the interface the same between server and client we
			// can still have the uid in there.
			mCookiesList.addElement (cookieLine);
		}
		else
		{
			if (mCookiesInfos == null)
			{
				mCookiesInfos = new Vector();
			}
			CookieRecordInfo cookieInfo = new CookieRecordInfo(cookieLine, uid);
			mCookiesInfos.addElement (cookieInfo);
		}
	}

	/*=====================================================================================
		S T O R A B L E   I N T E R F A C E
	======================================================================================*/
	public void writeToStream ( ObjectOutputStream out ) throws IOException
	{
		final int length;

		// The largest code is 12, so every code fits in one byte. Commands 1 and 6 match no case
		// below, so this byte is their whole message.
		out.writeByte ( (byte) mCommand );
		
		switch (mCommand)
		{
			// Wire layout is a short count, then for each record an int uid followed by its
			// string. mCookiesInfos must already exist, which means addCookieInfo was called under
			// this command.
			case CMD_CLIENT_COOKIE_JS_UPDATE:
			case CMD_CLIENT_COOKIE_JS_DELETE:
				
				// must have user id's

				length = mCookiesInfos.size();
				// The cast keeps only the low 16 bits of the size, so the count round-trips only
				// up to 32767.
				out.writeShort((short)length);
				for (int i = 0; i < length; i++)
				{
					final CookieRecordInfo cookieInfo = (CookieRecordInfo) mCookiesInfos.elementAt(i);
					out.writeInt ( (int) cookieInfo.mUid);
					out.writeString(cookieInfo.mCookieLine);					
				}
				break;
			
			// Wire layout is a short count followed by each string in list order.
			case CMD_CLIENT_COOKIE_CACHE_DELETE:
				length = mCookiesList.size();
				out.writeShort((short)length);
				for (int i = 0; i < length; i++)
				{
					out.writeString((String)mCookiesList.elementAt(i));
				}
				break;

			// No count precedes the string. If the list is empty, elementAt(0) throws.
			case CMD_CLIENT_COOKIE_CACHE_DELETE_FOR_DOMAIN_AND_PATH:

				// only need to send over the one string
				// because for this command the
				// mCookiesList will only have one string
				// in it.

				out.writeString((String)mCookiesList.elementAt(0));
				break;
		}
	}
	
	public void readFromStream ( ObjectInputStream in, int streamVersion ) throws IOException
	{
		final int count;

		// readByte gives a signed byte widened to int, so codes 1–12 come through unchanged.
		mCommand = in.readByte();

		switch (mCommand)
		{
		// Nothing is read, so mResponseUids and mCookiesList keep whatever they held before.
		case CMD_SERVER_COOKIE_CLEARALL_RESPONSE:
			// no data
			break;
		case CMD_SERVER_COOKIE_JS_UPDATE_RESPONSE:
		case CMD_SERVER_COOKIE_JS_DELETE_RESPONSE:
			// uid's
			count = in.readShort();
			mResponseUids = new int[count];
			for (int i = 0; i < count; i++)
			{
				int uid = in.readInt();
				mResponseUids[i] = uid;
			}
			break;
		// Covers codes 10–12 and any unlisted code. They are read as a short count and then that
		// many strings, the same layout writeToStream uses for command 3.
		default:
			// records
			count = in.readShort();
			mCookiesList = new Vector(count);
			for (int i = 0; i < count; i++) 
			{
				final String cookieLine = in.readString();
				mCookiesList.addElement ( cookieLine );
			}
			break;
		}
	}

	//################################################################
	// FORWARDERS
	//################################################################
	
	public int getClassID() { return 8; }
	/**
	 * readFromStream never consults streamVersion, so the same layout is read for every version.
	 */
	public int getClassVersion() { return 1; }

	/**
	 * List commands are summarised by a count, not by their contents. Any code outside 1–12 yields
	 * null.
	 */
	public String toString()
	{	
		String retVal = null;
		String cookiesLine;

		final int 	count;
		
		switch (mCommand)
		{
		case CookiesMessage.CMD_CLIENT_COOKIE_CLEARALL:
			retVal = "Cookies clearall";
			break;

		case CookiesMessage.CMD_CLIENT_COOKIE_CACHE_DELETE_FOR_DOMAIN_AND_PATH:
			cookiesLine =  (String)mCookiesList.elementAt(0);
			retVal = new StringBuffer().append ("Cookies cache delete for domain/path: ").append(cookiesLine).toString();
			break;

		case CookiesMessage.CMD_CLIENT_COOKIE_CACHE_DELETE:
			count = mCookiesList.size();
			retVal = new StringBuffer().append ("Cookies cache delete: ").append(count).toString();
			break;

		case CookiesMessage.CMD_CLIENT_COOKIE_JS_UPDATE:
			count = mCookiesList.size();
			retVal = new StringBuffer().append ("Cookies js update: ").append(count).toString();
			break;

		case CookiesMessage.CMD_CLIENT_COOKIE_JS_DELETE:
			count = mCookiesList.size();
			retVal = new StringBuffer().append ("Cookies js delete: ").append(count).toString();
			break;

		case CookiesMessage.CMD_CLIENT_DELETE_COOKIES_WITHOUT_EXPIRES:
			retVal = "Delete cookies without expires";
			break;

		case CookiesMessage.CMD_SERVER_COOKIE_CLEARALL_RESPONSE:
			retVal = "Cookies clearall response";
			break;

		case CookiesMessage.CMD_SERVER_COOKIE_JS_UPDATE_RESPONSE:
			// mResponseUids is assigned only in readFromStream, so these two cases expect a
			// message that was read from a stream.
			count = mResponseUids.length;
			retVal = new StringBuffer().append ("Cookies js update response for").append(count).toString();
			break;

		case CookiesMessage.CMD_SERVER_COOKIE_JS_DELETE_RESPONSE:
			count = mResponseUids.length;
			retVal = new StringBuffer().append ("Cookies js delete response for").append(count).toString();
			break;

		case CookiesMessage.CMD_SERVER_COOKIE_UPDATE_FOR_DOMAIN:
			count = mCookiesList.size();
			retVal = new StringBuffer().append ("Cookies server cookie update for domain: ").append(count).toString();
			break;

		case CookiesMessage.CMD_SERVER_COOKIE_UPDATE_DELTA:
			count = mCookiesList.size();
			retVal = new StringBuffer().append ("Cookies server cookie update delta: ").append(count).toString();
			break;

		case CookiesMessage.CMD_SERVER_COOKIE_DELETE:
			count = mCookiesList.size();
			retVal = new StringBuffer().append ("Cookies server delete cookie: ").append(count).toString();
			break;
		}

		return retVal;
	}

};
