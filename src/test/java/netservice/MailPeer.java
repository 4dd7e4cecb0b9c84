package netservice;

import apps.email.MailBody;
import apps.email.MailDataRecord;
import apps.email.MailSpec;
import apps.email.MessageHeader;

import danger.io.ObjectInputStream;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

/**
 * For the app job tests: the service on free ports over a fresh data folder, its accounts, and
 * the device of another account, which signs in, sends or checks mail with the Email app's own
 * records, and signs off.
 */
public class MailPeer
{
	/**
	 * Created on the first start() and never stopped here, so every test in the JVM shares its
	 * accounts, mail and data folder.
	 */
	private static NetService sService;

	/**
	 * One service for every job test of the JVM: the simulator's device keeps its connection to
	 * the service it signed in to.
	 */
	public static synchronized NetService start() throws IOException
	{
		if (sService == null) {
			sService = new NetService(Files.createTempDirectory("netservice").toFile(), 0, 0);
			sService.start();
		}
		return sService;
	}

	public static void createAccount(NetService s, String user, String password) throws IOException
	{
		// The result code is not checked, so a name that is taken or breaks the rules goes
		// unnoticed here.
		s.mAccounts.create(user, password, user, "Test", "", "", 0, new StringBuffer());
	}

	private static Fixture.Device signIn(NetService s, String user, String password) throws IOException
	{
		Fixture.Device d = new Fixture.Device(s.getServicePort());
		Block login = new Block(Session.kClassLogin, 1);

		login.body().writeString(user);
		login.body().writeString(password);
		d.send(login);
		// The result is read only to take it off the connection; it is not checked.
		d.read();	// login result
		return d;
	}

	/** The next mail block of the command, skipping others. */
	private static ObjectInputStream next(Fixture.Device d, int command) throws IOException
	{
		// No limit of its own: it returns only once a matching block is read.
		for (;;) {
			Block b = d.read();
			ObjectInputStream in = b.in();

			// The command short is read only from mail blocks, since && skips it for other
			// classes.
			if (b.mID == MailBox.kClassMail && in.readShort() == command)
				return in;
		}
	}

	/** The account sends the mail (written as the Email app writes it, at version 10). */
	public static void send(NetService s, String user, String password, MailBody mail) throws IOException
	{
		Fixture.Device d = signIn(s, user, password);
		Block b = new Block(MailBox.kClassMail, 10);

		b.body().writeShort(MailBox.kSendMessage);
		// Written at version 10, the same as the block's version.
		mail.WriteToStream(b.body(), 10);
		d.send(b);
		// Waits for the reply before the socket closes; other blocks, such as new-mail alerts, are
		// dropped meanwhile.
		next(d, MailBox.kSentMessage);
		d.mSocket.close();
	}

	/** The subjects in the account's Inbox, as its device's check of new mail gets them. */
	public static Vector inbox(NetService s, String user, String password) throws Exception
	{
		Fixture.Device d = signIn(s, user, password);
		MailSpec spec = new MailSpec();
		Block b = new Block(MailBox.kClassMail, 10);
		Vector subjects = new Vector();

		spec.mFolder = "Inbox";
		b.body().writeShort(MailBox.kGetNewMail);
		MailSpec.WriteArrayToStream(b.body(), new MailSpec[] { spec });
		d.send(b);
		for (;;) {
			Block r = d.read();
			ObjectInputStream in = r.in();
			// Blocks of other classes count as command 0, which matches neither test below.
			int command = (r.mID == MailBox.kClassMail) ? in.readShort() : 0;

			if (command == MailBox.kNewMailDone)
				break;
			if (command == MailBox.kMessageHeader) {
				MessageHeader h = new MessageHeader();

				h.ReadFromStream(in, 10);
				subjects.addElement(new MailDataRecord(h.mBytes).GetSubject());
			}
		}
		d.mSocket.close();
		return subjects;
	}
}
