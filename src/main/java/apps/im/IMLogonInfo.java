/*
 * Stores a password and a last-logon int as a Storable record: the password goes through
 * Crypto.encryptString and is written as binary before the int, and readFromStream reads them in
 * that order through Crypto.decryptString. A new instance holds an empty password and zero.
 */
package apps.im;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

public class IMLogonInfo implements Storable
{
	String mPassword;
	int mLastLogon;
	static int PROTOCOL_VERSION = 2;

	public void writeToStream(ObjectOutputStream s) throws IOException
	{
		s.writeBinary(Crypto.encryptString(mPassword));
		s.writeInt(mLastLogon);
	}

	public void readFromStream(ObjectInputStream s, int version) throws IOException
	{
		mPassword = Crypto.decryptString(s.readBinary());
		mLastLogon = s.readInt();
	}

	public int getClassVersion()
	{
		return PROTOCOL_VERSION;
	}

	public int getClassID()
	{
		return IM.mClassID;
	}

	public IMLogonInfo()
	{
		mPassword = "";
		mLastLogon = 0;
	}
}
