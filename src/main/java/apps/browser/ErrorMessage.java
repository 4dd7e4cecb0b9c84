package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
	an error reported via the server protocol.
 ***********************************************************************/
public class ErrorMessage implements Storable 
{
	/*=====================================================================================
		D A T A
	======================================================================================*/
	private String		mURL;
	private int			mErrorCode;
	private String		mUserMessage;
	private String		mSystemMessage;
	private int			mSequenceID;	// can match up with the result of a user request.
	
	/*=====================================================================================
	  A C C E S S O R S
	======================================================================================*/
	public String GetURL() { return mURL; }
	public void SetURL(String url) { mURL = url; }
	
	public int GetErrorCode() { return mErrorCode; }
	public void SetErrorCode(int errorCode) { mErrorCode = errorCode; }

	public String GetUserMessage() { return mUserMessage; }
	public void SetUserMessage(String msg) { mUserMessage = msg; }
	
	public String GetSystemMessage() { return mSystemMessage; }
	public void SetSystemMessage(String msg) { mSystemMessage = msg; }

	/*=====================================================================================
		S T O R A B L E   I N T E R F A C E
	======================================================================================*/
	public void writeToStream ( ObjectOutputStream out ) throws IOException
	{
		out.writeString ( mURL );
		out.writeInt ( mErrorCode );
		out.writeString ( mUserMessage );
		out.writeString ( mSystemMessage );
		// The sequence id is always written, but the reader expects it only from stream version 1
		// on.
		out.writeShort ( (short) mSequenceID );	
	}
	
	public void readFromStream ( ObjectInputStream in, int streamVersion ) throws IOException
	{
		mURL = in.readString ();
		mErrorCode = in.readInt ();
		mUserMessage = in.readString ();
		mSystemMessage = in.readString();

		// the sequence id is only present from version 1 on
		if (streamVersion >= 1)
		{	
			// Before version 1 the sequence id stays 0, which will not match a real request.
			mSequenceID = in.readShort();
		}
	}

		
	//################################################################
	// FORWARDERS
	//################################################################
	public int getClassID() { return 13; }
	/**
	 * The version must stay at or above 1 for the sequence id to be read.
	 */
	public int getClassVersion() { return 1; }

	//################################################################
	// MISC
	//################################################################
	public String toString()
	{
		return new StringBuffer().
						append("ErrorMessage").
						append("[").
						append(mURL).
						append(", errorCode=").append(mErrorCode).
						append(", seqId=").append(mSequenceID).
						append(", user msg=").append(mUserMessage).
						append(", sys msg=").append(mSystemMessage).
						append(']').toString();
	}
}
