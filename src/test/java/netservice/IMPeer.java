package netservice;

/**
 * For the app job tests: another account's device signed on to IM, which sends IM transactions
 * (apps.im.IMTransaction's: command, strings) and reads those the service sends it.
 */
public class IMPeer
{
	private Fixture.Device mDevice;

	public IMPeer(NetService s, String user, String password) throws Exception
	{
		mDevice = new Fixture.Device(s.getServicePort());
		Block login = new Block(Session.kClassLogin, 1);

		login.body().writeString(user);
		login.body().writeString(password);
		mDevice.send(login);
		mDevice.read();	// login result
		// -503 signs on to IM with user, password and two "0" fields, as IMTest does.
		send(-503, new String[] { user, password, "0", "0" });
		// The service answers sign-on with the logon info, which is read and dropped.
		next();	// logon info
	}

	public void send(int command, String[] strings) throws Exception
	{
		mDevice.send(IMTest.im(command, strings));
	}

	/** The next transaction: its command, then its strings joined by "|". */
	public String next() throws Exception
	{
		return IMTest.next(mDevice);
	}

	/** The next transaction with this command, skipping others. */
	public String next(int command) throws Exception
	{
		// Keeps reading until the command matches, blocking while nothing arrives.
		for (;;) {
			String s = next();

			// Matching with the "|" means -50 cannot match -502.
			if (s.startsWith(command + "|"))
				return s;
		}
	}

	public void close()
	{
		mDevice.close();
	}
}
