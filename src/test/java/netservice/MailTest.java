package netservice;

import static org.junit.Assert.assertEquals;

import apps.email.MailBody;
import apps.email.MailDataRecord;
import apps.email.MailSpec;
import apps.email.Message;
import apps.email.MessageHeader;
import apps.email.NewMailRec;
import apps.email.SentMessageResponse;

import danger.io.ObjectInputStream;

import org.junit.Test;

/**
 * A mail written by apps.email.MailBody (command 23) from one account reaches the other: its
 * devices are told (33), its check of the Inbox (21) gets the header (67), and the body (20, 66).
 * Replies are read with the Email app's own records.
 */
public class MailTest
{
	static Block mail(int command, MailSpec spec) throws Exception
	{
		Block b = new Block(MailBox.kClassMail, 10);

		b.body().writeShort(command);
		MailSpec.WriteArrayToStream(b.body(), new MailSpec[] { spec });
		return b;
	}

	/** The next mail transaction, after checking its command. */
	static ObjectInputStream next(Fixture.Device d, int command) throws Exception
	{
		// Unlike MailPeer.next this skips nothing: any other block arriving first fails the
		// assertion.
		ObjectInputStream in = d.read().in();

		assertEquals(command, in.readShort());
		return in;
	}

	@Test(timeout = 60000)
	public void mailFromOneAccountArrivesForAnother() throws Exception
	{
		Fixture f = new Fixture();

		try {
			AccountTest.create("amy", "secret");
			AccountTest.create("bob", "secret");

			Fixture.Device amy = f.signIn("amy", "secret");
			// Bob's device is connected before Amy sends, so the alert (33) read from it below can
			// reach it.
			Fixture.Device bob = f.signIn("bob", "secret");
			MailBody out = new MailBody();

			// The reference id comes back unchanged in the reply's mRefID, as checked below (-5).
			out.SetCurrentIndex(-5);
			out.SetFromName(0, "Amy");
			out.SetFromAddress(0, "amy@127.0.0.1");
			out.SetReplyToName(0, "");
			out.SetReplyToAddress(0, "");
			out.SetToName(0, "Bob");
			out.SetToAddress(0, "bob@127.0.0.1");
			out.SetSubject("Lunch");
			out.SetBody("At noon?");
			out.SetSaveCopy();

			Block send = new Block(MailBox.kClassMail, 10);

			send.body().writeShort(23);
			out.WriteToStream(send.body(), 10);
			amy.send(send);

			SentMessageResponse sent = new SentMessageResponse();

			sent.ReadFromStream(next(amy, 70), 10);
			assertEquals(-5, sent.mRefID);
			assertEquals("Sent", sent.mDestination.mFolder);
			assertEquals(0, sent.mError);

			NewMailRec alert = new NewMailRec();

			alert.ReadFromStream(next(bob, 33), 10);
			assertEquals("Inbox", alert.mFolders[0]);

			MailSpec inbox = new MailSpec();

			inbox.mFolder = "Inbox";
			bob.send(mail(21, inbox));

			MessageHeader header = new MessageHeader();

			header.ReadFromStream(next(bob, 67), 10);

			MailDataRecord record = new MailDataRecord(header.mBytes);

			assertEquals("Lunch", record.GetSubject());
			assertEquals("amy@127.0.0.1", record.GetFromAddress(0));
			// The block right after the header must be 69, so a second header in the Inbox fails
			// here.
			next(bob, 69);

			// The header's index picks the message whose body command 20 fetches.
			inbox.mIndex = header.mIndex;
			bob.send(mail(20, inbox));

			Message body = new Message();

			body.ReadFromStream(next(bob, 66), 10);
			// The body comes as bytes; UTF-8 decodes the text sent by SetBody.
			assertEquals("At noon?", new String(body.mContent[0], "UTF-8"));
		} finally {
			f.stop();
		}
	}
}
