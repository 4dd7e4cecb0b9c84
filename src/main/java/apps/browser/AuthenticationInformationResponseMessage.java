package apps.browser;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/** Class representing a message from Cobalt to the Kimba server
 * containing a username/password combination for realms requiring
 * authentication.
 *
 */
public class AuthenticationInformationResponseMessage
	implements Storable
{

	private String mHostname;
	private String mRealm;
	private String mUsername;	
	private String mPassword;	

	public AuthenticationInformationResponseMessage ( )
	{
	}
	
	/** Hostname */
	
	public String getHostname()
	{
		return mHostname;
	}
	public void setHostname(String hostname)
	{
		mHostname = hostname;
	}
	
	/** Realm */
	
	public String getRealm()
	{
		return mRealm;
	}
	public void setRealm(String realm)
	{
		mRealm = realm;
	}	
	
	/** Username */
	
	public String getUsername()
	{
		return mUsername;
	}
	public void setUsername(String username)
	{
		mUsername = username;
	}	
	
	/** Password */
	
	public String getPassword()
	{
		return mPassword;
	}
	public void setPassword(String password)
	{
		mPassword = password;
	}	
		
	// ************** Storable **********************
	
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		// Wire order is hostname, realm, username, password; readFromStream reads in the same
		// order.
		out.writeString( mHostname );
		out.writeString( mRealm );
		out.writeString( mUsername );
		out.writeString( mPassword );
	}		

	public void readFromStream(ObjectInputStream in, int version) throws IOException
	{
		mHostname = in.readString();
		mRealm = in.readString();
		mUsername = in.readString();
		mPassword = in.readString();
	}		
	
	public int getClassID()
	{
		// Class ID 17 identifies this type in the object stream.
		return 17;
	}		
	
	public int getClassVersion()
	{
		return 1;
	}		

	
	/** Others methods */
	
	public String toString()
	{
		// The username and password are left out so logging this object does not expose them.
		return "[" + mHostname + ", realm=" + mRealm + ']';
	}
	
}
