package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/** Class representing a message from the Kimba proxy
 * to Cobalt indicating that the server has requested
 * authentication information.
 *
 */
public class AuthenticationInformationRequestMessage
	implements Storable
{

	private String mHostname;

	private String mRealm;

	private short mSequenceID;
	
	public AuthenticationInformationRequestMessage ( )
	{
	}
	
	public String GetHostname()
	{
		return mHostname;
	}

	public void SetHostname( String hostname )
	{
		mHostname = hostname;
	}
	
	public String GetRealm()
	{
		return mRealm;
	}

	public void SetRealm( String realm )
	{
		mRealm = realm;
	}
	
	public int GetSequenceID()
	{
		// Widened from the stored short.
		return mSequenceID;
	}
	
	public void SetSequenceID( short id )
	{
		mSequenceID = id;
	}
	
	/** Make Storable */
	
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		// Field order must match readFromStream and the sender's layout; both are written and read
		// as hostname, realm, then sequence ID.
		out.writeString( mHostname );
		out.writeString( mRealm );
		out.writeShort( mSequenceID );
	}		

	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
		mHostname = in.readString();
		mRealm = in.readString();
		mSequenceID = in.readShort();
	}		
	
	public int getClassID()
	{
		// Class ID 16 identifies this type in the object stream and must stay unique.
		return 16;
	}		
	
	public int getClassVersion()
	{
		return 1;
	}		

	
	/** Others methods */
	
	public String toString()
	{
		return "[" + mHostname + ", realm=" + mRealm + ", seqId=" + mSequenceID + ']';
	}
	
}
