package netservice;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;
import java.net.Socket;

/**
 * Stands in for the phone's network service: one device connection to the service port. The
 * first block is a login (200, answered by 201) or an account request (202, answered by 203,
 * after which the connection closes); after a login the blocks are routed by class id to mail,
 * IM and sync (protocol: danger.io.Service).
 */
class Session implements Runnable
{
	static final int kClassLogin = 200;
	static final int kClassLoginResult = 201;
	static final int kClassCreateAccount = 202;
	static final int kClassCreateAccountResult = 203;
	static final int kClassTimeSettings = 204;
	/** NoServiceException code for a wrong name or password. */
	static final int kBadLogin = 21;

	NetService mService;
	String mUser;
	/** The address the device reached the service at: the domain of its account's mail. */
	String mHost;
	/** Normalized screen name while signed on to IM, else null; the name as typed; status. */
	String mIMName;
	String mIMDisplay;
	String mIMStatus;
	String mIMAway;
	/**
	 * IM: buddy icon (base64) or null; idle timeout (seconds, 0 off); when it last sent (ms); idle
	 * since (seconds since 1970, 0 active).
	 */
	String mIMIcon;
	int mIMIdleTimeout;
	long mIMActive;
	long mIMIdle;
	/** The class id the IM app sends with. */
	int mIMClass = IMRelay.kClassIM1;

	private Socket mSocket;
	private SecureStream mStream;
	private ObjectOutputStream mOut;

	Session(NetService service, Socket socket)
	{
		mService = service;
		mSocket = socket;
		mHost = socket.getLocalAddress().getHostAddress();
	}

	public void run()
	{
		try {
			mStream = new SecureStream(mSocket);
			mOut = new ObjectOutputStream(mStream.getOutputStream());

			Block.Reader in = new Block.Reader(mStream.getInputStream());
			Block first = in.readBlock();

			if (first.mID == kClassCreateAccount)
				createAccount(first);
			else if (first.mID == kClassLogin && login(first)) {
				mService.signedIn(this);
				for (;;)
					received(in.readBlock());
			}
		} catch (IOException e) {
			// the device closed the connection
		} finally {
			if (mUser != null) {
				mService.signedOff(this);
				mService.mIM.signOff(this);
			}
			if (mStream != null)
				mStream.close();
			else
				close();
		}
	}

	private void close()
	{
		try {
			mSocket.close();
		} catch (IOException e) {
		}
	}

	private void createAccount(Block b) throws IOException
	{
		ObjectInputStream in = b.in();
		String username = in.readString();
		String password = in.readString();
		String firstName = in.readString();
		String lastName = in.readString();
		String question = in.readString();
		String answer = in.readString();
		int timeZone = in.readInt();
		StringBuffer suggested = new StringBuffer();
		int result = mService.mAccounts.create(username, password, firstName, lastName, question, answer, timeZone, suggested);
		Block reply = new Block(kClassCreateAccountResult, 1);

		reply.body().writeInt(result);
		reply.body().writeString(suggested.toString());
		send(reply);
	}

	private boolean login(Block b) throws IOException
	{
		ObjectInputStream in = b.in();
		String username = in.readString();
		String password = in.readString();
		boolean ok = mService.mAccounts.check(username, password);
		Block reply = new Block(kClassLoginResult, 1);

		reply.body().writeInt(ok ? 0 : kBadLogin);
		send(reply);
		if (ok)
			mUser = username;
		return ok;
	}

	private void received(Block b) throws IOException
	{
		switch (b.mID) {
		case MailBox.kClassMail:
		case MailBox.kClassProfile:
			mService.mailBox(mUser).received(this, b);
			break;

		case IMRelay.kClassIM1:
		case IMRelay.kClassIM2:
		case IMRelay.kClassIM3:
			mService.mIM.received(this, b);
			break;

		case SyncStore.kClassContacts:
		case SyncStore.kClassCalendar:
		case SyncStore.kClassNotes:
		case SyncStore.kClassTodo:
			mService.syncStore(mUser, b.mID).received(this, b);
			break;

		case Provisioning.kClassRequest:
			Provisioning.answer(this);
			break;

		case kClassTimeSettings:
			// time stamps go out in seconds since 1970 GMT; the device shows them in its own zone
			break;

		default:
			System.err.println("netservice: " + mUser + " sent class " + b.mID + ", which this service does not take");
			break;
		}
	}

	/**
	 * Sends one block; a failed write leaves the reader thread to see the connection end.
	 */
	void send(Block b)
	{
		synchronized (this) {
			try {
				mOut.writeObject(b);
				mOut.flush();
			} catch (IOException e) {
				mStream.close();
			}
		}
	}
}
