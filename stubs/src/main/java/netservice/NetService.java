package netservice;

import danger.crypto.CryptoFactory;
import danger.crypto.SimCryptoFactory;
import danger.system.SimSettingsImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stands in for the phone's network service, which cannot be had: a small server on 127.0.0.1
 * that speaks the client's protocol (see danger.io.Service and danger.io.SyncObjectStore). On the
 * service port it keeps accounts, mail between its own accounts, IM between signed-in users and
 * the apps' synced records, in files under a data folder; on the proxy port it fetches web pages
 * for the browser and sends them in the page format danger.kimba.Parser reads.
 *
 * Start: java netservice.NetService [data folder]. The ports are those of the simulator's
 * settings (the "settings" resource on the class path): "dispatcher" (host:port) and
 * "browser_proxy_port".
 */
public class NetService
{
	static final String kDefaultDataDir = "netservice-data";

	Accounts mAccounts;
	IMRelay mIM;
	File mDataDir;

	private ServerSocket mServiceSocket;
	private ServerSocket mProxySocket;
	/** Signed-in sessions. */
	private Vector mSessions = new Vector();
	/** Loaded mail boxes and sync stores, by account and kind. */
	private Hashtable mStores = new Hashtable();

	/**
	 * Port 0 takes a free port.
	 */
	public NetService(File dataDir, int servicePort, int proxyPort) throws IOException
	{
		CryptoFactory.installFactory(new SimCryptoFactory());
		mDataDir = dataDir;
		dataDir.mkdirs();
		mAccounts = new Accounts(dataDir);
		mIM = new IMRelay(this);

		InetAddress local = InetAddress.getByName("127.0.0.1");

		mServiceSocket = new ServerSocket(servicePort, 50, local);
		mProxySocket = new ServerSocket(proxyPort, 50, local);
	}

	public int getServicePort()
	{
		return mServiceSocket.getLocalPort();
	}

	public int getProxyPort()
	{
		return mProxySocket.getLocalPort();
	}

	public void start()
	{
		listen(mServiceSocket, false);
		listen(mProxySocket, true);
	}

	public void stop()
	{
		try {
			mServiceSocket.close();
			mProxySocket.close();
		} catch (IOException e) {
		}
	}

	private void listen(final ServerSocket server, final boolean proxy)
	{
		Thread t = new Thread(proxy ? "netservice-proxy" : "netservice")
		{
			public void run()
			{
				while (!server.isClosed()) {
					try {
						Socket s = server.accept();

						new Thread(proxy ? (Runnable) new WebProxy(s) : new Session(NetService.this, s)).start();
					} catch (IOException e) {
						if (!server.isClosed())
							System.err.println("netservice: " + e);
					}
				}
			}
		};

		t.setDaemon(true);
		t.start();
	}

	synchronized void signedIn(Session s)
	{
		mSessions.addElement(s);
	}

	synchronized void signedOff(Session s)
	{
		mSessions.removeElement(s);
	}

	/**
	 * The signed-in sessions of an account.
	 */
	synchronized Vector sessionsOf(String user)
	{
		Vector v = new Vector();

		for (Enumeration e = mSessions.elements(); e.hasMoreElements(); ) {
			Session s = (Session) e.nextElement();

			if (s.mUser.equalsIgnoreCase(user))
				v.addElement(s);
		}
		return v;
	}

	synchronized Vector sessions()
	{
		return (Vector) mSessions.clone();
	}

	/**
	 * The account's mail box, loaded from its file on first use.
	 */
	synchronized MailBox mailBox(String user) throws IOException
	{
		String key = user.toLowerCase() + "/mail";
		MailBox box = (MailBox) mStores.get(key);

		if (box == null) {
			box = new MailBox(this, new File(mAccounts.folder(user), "mail"));
			mStores.put(key, box);
		}
		return box;
	}

	/**
	 * The account's records of one sync class id (Contacts 7, Calendar 30, Notes 32, Todo 34).
	 */
	synchronized SyncStore syncStore(String user, int classID) throws IOException
	{
		String key = user.toLowerCase() + "/sync" + classID;
		SyncStore store = (SyncStore) mStores.get(key);

		if (store == null) {
			store = new SyncStore(classID, new File(mAccounts.folder(user), "sync" + classID));
			mStores.put(key, store);
		}
		return store;
	}

	public static void main(String[] args) throws IOException, InterruptedException
	{
		SimSettingsImpl settings = new SimSettingsImpl();

		settings.initialize();

		InputStream in = NetService.class.getResourceAsStream("/settings");

		if (in == null) {
			System.err.println("netservice: no settings resource on the class path");
			System.exit(1);
		}
		SimSettingsImpl.RESTORE(in);

		String dispatcher = settings.getStringValue("dispatcher");
		int proxyPort = settings.getIntValue("browser_proxy_port", -1);

		if (dispatcher == null || dispatcher.indexOf(':') < 0 || proxyPort < 0) {
			System.err.println("netservice: the settings name no dispatcher or browser_proxy_port");
			System.exit(1);
		}

		int servicePort = Integer.parseInt(dispatcher.substring(dispatcher.lastIndexOf(':') + 1).trim());
		NetService service = new NetService(new File(args.length > 0 ? args[0] : kDefaultDataDir), servicePort, proxyPort);

		service.start();
		System.err.println("netservice: service on 127.0.0.1:" + service.getServicePort()
			+ ", web proxy on 127.0.0.1:" + service.getProxyPort() + ", data in " + service.mDataDir);

		// the listeners are daemon threads; this one keeps the server up
		Object forever = new Object();

		synchronized (forever) {
			forever.wait();
		}
	}
}
