package danger.io;

import danger.app.DataStore;
import danger.io.ServiceObjects.CreateAccountInfo;
import danger.io.ServiceObjects.CreateAccountResult;
import danger.system.Authentication;
import danger.system.NoServiceErrorHandler;
import danger.system.Settings;
import danger.util.DEBUG;

import java.io.IOException;
import java.util.Vector;

/**
 * The device's connection to the service, for every app but the browser.
 *
 * WIRE PROTOCOL (a server replacement speaks it from this description)
 *
 * Transport: TCP to the setting "dispatcher" ("host:port", e.g. 127.0.0.1:7001), run through the
 * SimSecureSocket protocol. The client sends its version, bytes 0 2, and reads the server's (2
 * bytes, 0 2). It reads 66 bytes: p in bytes 0..31 and g in byte 33 (big-endian two's complement,
 * so p < 2^255 and g < 128; the other bytes are ignored). It sends 33 bytes: g^x mod p in bytes
 * 0..31 (right-aligned, zero-padded), byte 32 zero; and reads 33 bytes of the same form holding
 * g^y mod p. Both sides key danger.crypto.Cipher.getInstance("blowfish") (CBC, zero IV, one
 * chain per direction carried on from chunk to chunk) with g^xy mod p as 32 bytes, right-aligned.
 * Then each side sends 32 zero bytes as data, and reads and drops the other's 32.
 * Data goes in chunks: a 2-byte big-endian length of the whole chunk (these 2 bytes included),
 * then the encryption of: the data, n pad bytes 0x55, the byte n, and the SHA-1 (20 bytes) of
 * data, pad and n; n makes that a multiple of 8. A chunk's length less 2 is at most 4288.
 *
 * Inside the secure stream both sides send objects, back to back, each a block:
 *   short class id, short class version, int body length, body
 * (big-endian; strings in a body are an int byte count then UTF-8; see ObjectOutputStream).
 * An app's objects carry the class ids the apps register (NetworkObject); sync transactions
 * (Calendar 30, Contacts 7, Notes 32, Todo 34) carry the commands described in SyncObjectStore.
 *
 * Session: the client's first block is
 *   200 login: string username, string password (Settings USERNAME and password)
 * and the server answers
 *   201 login result: int result (0 signed in; otherwise the NoServiceException code to show,
 *       e.g. 21 for a wrong name or password, after which the server closes the connection).
 * After a 0 both sides send objects at will; the client routes each block by its class id to
 * the app registered for it, and sends:
 *   204 time settings: int time zone id, int 12 or 24 hour format.
 * Account creation uses a connection of its own with no login: the client sends
 *   202 create account: string username, string password, string first name, string last name,
 *       string secret question, string answer, int time zone id
 * and the server answers with one block and closes:
 *   203 create account result: int result (see ServiceObjects.CreateAccountResult),
 *       string comma-separated usernames to suggest ("" when none).
 */
public class Service
{
	static final int kClassLogin = 200;
	static final int kClassLoginResult = 201;
	static final int kClassCreateAccount = 202;
	static final int kClassCreateAccountResult = 203;
	static final int kClassTimeSettings = 204;

	/** NoServiceException code when the service cannot be reached. */
	static final int kErrorNoService = 10;

	/**
	 * sState goes from kDown to kConnecting to kLoggedIn. Only loggedIn sets kLoggedIn, and it
	 * sets sOut together with it under sWriteLock.
	 */
	static final int kDown = 0;
	static final int kConnecting = 1;
	static final int kLoggedIn = 2;

	private static ServiceReaderThread sReader;
	private static volatile int sState = kDown;
	private static volatile boolean sWaitingForLogin;
	private static volatile int sLastError;
	private static ObjectOutputStream sOut;
	private static Socket sCreateAccountSocket;
	/**
	 * Guards sOut, state changes and sHeld. A send therefore cannot slip in between the held
	 * objects going out and direct writes starting.
	 */
	private static final Object sWriteLock = new Object();
	/** Objects sent while not signed in; they go out, in order, at the next sign-in. */
	private static Vector sHeld = new Vector();

	static {
		// Registered when the class loads, so the reader can make these answers before any app
		// registers. Classes 200, 202 and 204 are only ever written.
		NetworkObject.registerClassID(kClassLoginResult, LoginResult.class);
		NetworkObject.registerClassID(kClassCreateAccountResult, CreateAccountResult.class);
	}

	/**
	 * Starts the reader thread that connects and signs in, unless networking is off.
	 */
	static synchronized void start()
	{
		// Once started, the reader stays; later calls do nothing.
		if (sReader == null && !SocketImpl.DISABLE_NETWORK) {
			sReader = new ServiceReaderThread();
			sReader.start();
		}
	}

	/**
	 * An object sent while not signed in is held for the next sign-in. Returns false when it
	 * could not go out now for a known reason (the last connection attempt failed); displayError
	 * then shows the reason.
	 */
	public static boolean send(Storable obj, boolean displayError)
	{
		try {
			send_ThrowError(obj);
			return true;
		} catch (NoServiceException e) {
			if (displayError)
				NoServiceErrorHandler.priority2AlertHandleError(e.getResult());
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean send(Storable obj)
	{
		return send(obj, false);
	}

	public static void send_ThrowError(Storable obj) throws IOException
	{
		synchronized (sWriteLock) {
			if (sState != kLoggedIn || sOut == null) {
				// Held even when an error is thrown below, so the object still goes out at the
				// next sign-in.
				sHeld.addElement(obj);
				// With no earlier failure, the caller sees success even though the object is only
				// queued.
				if (sLastError != 0)
					throw new NoServiceException(sLastError, "not connected to the service");
				return;
			}
			try {
				sOut.writeObject(obj);
				sOut.flush();
			} catch (IOException e) {
				// The reader thread sees the closed socket and reconnects.
				if (sReader != null)
					sReader.closeSocket();
				// The object is not held in this case, so it goes out only if the caller sends it
				// again.
				throw new NoServiceException(kErrorNoService, "connection to the service lost");
			}
		}
	}

	public static boolean isLoggedIn()
	{
		return sState == kLoggedIn;
	}

	public static boolean isConnectionDown()
	{
		// Also true while connecting.
		return sState != kLoggedIn;
	}

	public static boolean isActivelyConnectingToService()
	{
		return sState == kConnecting;
	}

	/**
	 * True while the device is not signed in and no attempt is under way: there is no username and
	 * password to sign in with, the service refused them, or the connection is down.
	 */
	public static boolean waitingForLogin()
	{
		// Once set, sWaitingForLogin is cleared only by setWaitingForLogin(false).
		return sWaitingForLogin || sState == kDown;
	}

	/**
	 * Why the last connection attempt failed (a NoServiceException code), 0 when none did.
	 */
	public static int getConnectionError()
	{
		return sLastError;
	}

	public static void clearConnectionErrorOfType(int type)
	{
		// Clears only a matching error, so a different, newer failure is kept.
		if (sLastError == type)
			sLastError = 0;
	}

	/**
	 * Drops the growing delay between connection attempts; with retryNow the next attempt starts
	 * at once.
	 */
	public static void wakeupFromExpBackoff(boolean retryNow)
	{
		if (sReader != null)
			sReader.resetBackoff(retryNow);
	}

	public static void Shutdown()
	{
		if (sReader != null)
			sReader.shutdown();
	}

	/**
	 * Asks the service for a new account, on a connection of its own; blocks until the answer,
	 * which lands in result.
	 */
	public static void createAccount(CreateAccountInfo info, CreateAccountResult result) throws IOException
	{
		String[] hostPort = getDispatcher();
		Socket s = new Socket();

		// Recorded under the class lock so that cancelCreateAccount can close it from another
		// thread.
		synchronized (Service.class) {
			sCreateAccountSocket = s;
		}
		try {
			s.connect(hostPort[0], Integer.parseInt(hostPort[1]), 4);

			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());

			out.writeObject(info);
			out.flush();

			// Only one block is read: the server closes after its answer.
			Storable answer = new ObjectInputStream(s.getInputStream()).readObject();

			// A null answer (a class nothing can make) also ends up here.
			if (!(answer instanceof CreateAccountResult))
				throw new ObjectFormatException("no account result from the service");
			result.mResult = ((CreateAccountResult) answer).mResult;
			result.mSuggestedUsernames = ((CreateAccountResult) answer).mSuggestedUsernames;
		} finally {
			// Cleared before the close, so a cancel that comes afterwards finds nothing to close.
			synchronized (Service.class) {
				sCreateAccountSocket = null;
			}
			s.close();
		}
	}

	/**
	 * Ends a createAccount in progress; it then fails with an IOException.
	 */
	public static void cancelCreateAccount()
	{
		synchronized (Service.class) {
			if (sCreateAccountSocket != null)
				sCreateAccountSocket.close();
		}
	}

	/**
	 * The "dispatcher" setting split into host and port; NoServiceException when it is missing.
	 */
	static String[] getDispatcher() throws NoServiceException
	{
		String d = Settings.getStringValue("dispatcher");
		int colon = (d != null) ? d.lastIndexOf(':') : -1;

		if (colon <= 0)
			throw new NoServiceException(kErrorNoService, "no dispatcher setting");
		return new String[] { d.substring(0, colon).trim(), d.substring(colon + 1).trim() };
	}

	// State reports from the reader thread.

	/**
	 * waiting: there is nothing to sign in with (no username and password, or the pair the service
	 * refused), so a sign-in asked for ends here with the last error, else 21 (not signed in).
	 */
	static void setWaitingForLogin(boolean waiting)
	{
		sWaitingForLogin = waiting;
		// 21 is the wrong-name-or-password code, used when no earlier attempt left an error.
		if (waiting)
			Authentication.loginAttemptEnded((sLastError != 0) ? sLastError : 21);
	}

	static void setConnecting()
	{
		sState = kConnecting;
	}

	static void loggedIn(ObjectOutputStream out)
	{
		synchronized (sWriteLock) {
			// sOut and kLoggedIn are set inside the lock before the held objects go out. A
			// concurrent send waits, then writes after them.
			sOut = out;
			sState = kLoggedIn;
			sLastError = 0;
			try {
				for (int i = 0; i < sHeld.size(); i++)
					out.writeObject((Storable) sHeld.elementAt(i));
				out.flush();
				// Cleared only after a successful flush. On failure every held object stays queued
				// and is sent again at the next sign-in.
				sHeld.removeAllElements();
			} catch (IOException e) {
				// The reader thread sees the closed socket and reconnects; the held objects wait
				// for the next sign-in.
				sOut = null;
				sState = kConnecting;
				sReader.closeSocket();
				return;
			}
		}
		// Runs outside sWriteLock, so apps reacting to kUp can call send right away.
		DEBUG.p("Service: signed in");
		Authentication.loginAttemptEnded(0);
		NetworkObject.broadcast(new ConnectionStatus(ConnectionStatus.kUp));
		DataStore.autoSyncDone();
	}

	/**
	 * After a refused login (refused) or a lost or failed connection.
	 */
	static void disconnected(int error, boolean refused)
	{
		boolean wasUp;

		synchronized (sWriteLock) {
			// Only a drop from the signed-in state is broadcast. A failed attempt is reported only
			// to Authentication.
			wasUp = (sState == kLoggedIn);
			sOut = null;
			sState = kDown;
			sLastError = error;
		}
		if (refused)
			sWaitingForLogin = true;
		Authentication.loginAttemptEnded(error);
		if (wasUp) {
			DEBUG.p("Service: connection down");
			NetworkObject.broadcast(new ConnectionStatus(ConnectionStatus.kDown));
		}
	}

	static void received(int classID, Storable obj)
	{
		// An object whose id no app registered is logged and dropped.
		if (!NetworkObject.dispatch(classID, obj))
			DEBUG.p("Service: no app takes class " + classID);
	}

	/**
	 * Class 200, the client's first block.
	 */
	static class Login implements Storable
	{
		String mUsername;
		String mPassword;

		Login(String username, String password)
		{
			mUsername = username;
			mPassword = password;
		}

		public void writeToStream(ObjectOutputStream out) throws IOException
		{
			out.writeString(mUsername);
			out.writeString(mPassword);
		}

		public void readFromStream(ObjectInputStream in, int version) throws IOException
		{
			mUsername = in.readString();
			mPassword = in.readString();
		}

		/**
		 * Version 1. readFromStream ignores the version it is given.
		 */
		public int getClassID()      { return kClassLogin; }
		public int getClassVersion() { return 1; }
	}

	/**
	 * Class 201, the server's answer to Login.
	 */
	static class LoginResult implements Storable
	{
		int mResult;

		public void writeToStream(ObjectOutputStream out) throws IOException
		{
			out.writeInt(mResult);
		}

		public void readFromStream(ObjectInputStream in, int version) throws IOException
		{
			mResult = in.readInt();
		}

		public int getClassID()      { return kClassLoginResult; }
		public int getClassVersion() { return 1; }
	}
}
