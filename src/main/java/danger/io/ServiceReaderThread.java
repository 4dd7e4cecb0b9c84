package danger.io;

import danger.system.Settings;
import danger.util.DEBUG;

import java.io.IOException;

/**
 * Keeps the service connection: connects to the dispatcher, signs in with the settings' username
 * and password, hands every object read to Service, and after a failure tries again with a
 * delay that doubles up to kMaxBackoff. Without a username and password (or with a pair the
 * service refused) it waits for the settings to change.
 */
public class ServiceReaderThread extends Thread
{
	static final int kMinBackoff = 5000;
	static final int kMaxBackoff = 120000;
	/** How often the settings are looked at while there is nothing to sign in with. */
	static final int kLoginPoll = 2000;

	/**
	 * This is volatile because resetBackoff writes it under the lock while run reads it without
	 * the lock.
	 */
	private volatile int mBackoff = kMinBackoff;
	private Socket mSocket;
	private volatile boolean mShutdown;
	private boolean mRetryNow;
	/**
	 * The refused pair is remembered so it is not tried again. A change to either setting ends the
	 * wait.
	 */
	private String mRefusedUser;
	private String mRefusedPassword;

	ServiceReaderThread()
	{
		super("ServiceReaderThread");
		// As a daemon, this thread does not keep the VM running.
		setDaemon(true);
	}

	public void run()
	{
		while (!mShutdown) {
			String user = Settings.getUserName();
			String password = Settings.getPassword();

			if (user == null || user.length() == 0 || password == null || password.length() == 0
				|| (user.equals(mRefusedUser) && password.equals(mRefusedPassword))) {
				Service.setWaitingForLogin(true);
				pause(kLoginPoll);
				continue;
			}

			Service.setWaitingForLogin(false);
			Service.setConnecting();
			// After a refusal the backoff resets, and the next pass waits in the branch above
			// because the pair matches the refused one.
			if (session(user, password))
				mBackoff = kMinBackoff;
			else {
				pause(mBackoff);
				// The waits go 5 s, 10 s, 20 s, 40 s, 80 s, then 120 s, because 160 s is capped at
				// kMaxBackoff.
				mBackoff = Math.min(mBackoff * 2, kMaxBackoff);
			}
		}
	}

	/**
	 * One connection, until it fails. Returns true when the service refused the login: no delay
	 * is needed then, the loop waits for other settings.
	 */
	private boolean session(String user, String password)
	{
		Socket s = new Socket();

		// The socket is published under the lock so that shutdown can close it from another
		// thread.
		synchronized (this) {
			mSocket = s;
		}
		try {
			String[] hostPort = Service.getDispatcher();

			// Option 4 asks for an encrypted connection. A bad port number throws
			// NumberFormatException, which the RuntimeException handler takes.
			s.connect(hostPort[0], Integer.parseInt(hostPort[1]), 4);

			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());

			out.writeObject(new Service.Login(user, password));
			out.flush();

			// Anything other than a LoginResult first counts as a connection failure.
			Storable answer = in.readObject();
			if (!(answer instanceof Service.LoginResult))
				throw new IOException("no sign-in answer");
			int result = ((Service.LoginResult) answer).mResult;

			if (result != 0) {
				DEBUG.p("Service: sign-in refused (" + result + ")");
				mRefusedUser = user;
				mRefusedPassword = password;
				Service.disconnected(result, true);
				return true;
			}

			Service.loggedIn(out);
			// Once signed in, a later drop retries after kMinBackoff.
			mBackoff = kMinBackoff;
			// This loop ends only through an exception. finally closes the socket and the method
			// returns false.
			for (;;) {
				Storable obj;

				try {
					obj = in.readObject();
				} catch (ObjectFormatException e) {
					DEBUG.p("Service: dropped a block of class " + in.mLastClassID + ": " + e);
					continue;
				}
				if (obj != null)
					Service.received(in.mLastClassID, obj);
			}
		} catch (NoServiceException e) {
			Service.disconnected(e.getResult(), false);
		} catch (IOException e) {
			DEBUG.p("Service: " + e);
			Service.disconnected(Service.kErrorNoService, false);
		} catch (RuntimeException e) {
			DEBUG.p("Service: " + e);
			e.printStackTrace();
			Service.disconnected(Service.kErrorNoService, false);
		} finally {
			closeSocket();
		}
		return false;
	}

	synchronized void closeSocket()
	{
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
	}

	private synchronized void pause(int ms)
	{
		// A retry request made while not waiting is kept, and the next pause uses it up, so it is
		// not lost.
		if (mRetryNow || mShutdown) {
			mRetryNow = false;
			return;
		}
		try {
			// resetBackoff(true) and shutdown end this wait early through notifyAll.
			wait(ms);
		} catch (InterruptedException e) {
		}
		mRetryNow = false;
	}

	synchronized void resetBackoff(boolean retryNow)
	{
		mBackoff = kMinBackoff;
		if (retryNow) {
			mRetryNow = true;
			notifyAll();
		}
	}

	synchronized void shutdown()
	{
		mShutdown = true;
		closeSocket();
		notifyAll();
	}
}
