package netservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Two signed-in devices: sign on, buddy presence, a message relayed, away, sign off. The blocks
 * are apps.im.IMTransaction's: int command, int string count, the strings (class 53, version 5).
 */
public class IMTest
{
	static Block im(int command, String[] strings) throws Exception
	{
		// Class 53, version 5, as IMTransaction blocks are.
		Block b = new Block(53, 5);
		ObjectOutputStream o = b.body();

		o.writeInt(command);
		// The count comes before the strings, so the reader knows how many follow.
		o.writeInt(strings.length);
		for (int i = 0; i < strings.length; i++)
			o.writeString(strings[i]);
		return b;
	}

	/** The next transaction: its command, then its strings joined by "|". */
	static String next(Fixture.Device d) throws Exception
	{
		ObjectInputStream in = d.read().in();
		StringBuffer s = new StringBuffer().append(in.readInt());

		// Reads exactly the given count, putting "|" before each string.
		for (int n = in.readInt(); n > 0; n--)
			s.append('|').append(in.readString());
		return s.toString();
	}

	/**
	 * The timeout makes a stuck read fail the test instead of hanging it.
	 */
	@Test(timeout = 60000)
	public void messageBetweenTwoSignedOnUsers() throws Exception
	{
		Fixture f = new Fixture();

		try {
			AccountTest.create("amy", "secret");
			AccountTest.create("bob", "secret");

			Fixture.Device amy = f.signIn("amy", "secret");
			Fixture.Device bob = f.signIn("bob", "secret");

			bob.send(im(-503, new String[] { "bob", "wrong", "0", "0" }));
			// A wrong password gets -515 with code -2, and bob must sign on again.
			assertEquals("-515|bob|-2", next(bob));
			bob.send(im(-503, new String[] { "bob", "secret", "0", "0" }));
			assertEquals("-525|bob|0|0|0", next(bob));
			// -501 puts amy in bob's list under the group Buddies, as the final sign-on shows.
			bob.send(im(-501, new String[] { "amy", "Buddies" }));

			// amy signs on: bob's buddy comes online; amy's list (empty) comes to her
			amy.send(im(-503, new String[] { "amy", "secret", "0", "0" }));
			assertEquals("-525|amy|0|0|0", next(amy));
			// Bob is told amy is online because she is in his list.
			assertEquals("-502|amy|0|0|0|", next(bob));

			amy.send(im(-500, new String[] { "bob", "hi bob" }));
			// startsWith is used because more fields follow the text.
			assertTrue(next(bob).startsWith("-500|amy|hi bob|"));

			amy.send(im(-502, new String[] { "99", "at lunch" }));
			// Amy's -502 reaches bob with her name put before its strings.
			assertEquals("-502|amy|99|0|0|at lunch", next(bob));

			amy.send(im(-504, new String[0]));
			// -504 signs amy off, and bob is told.
			assertEquals("-504|amy", next(bob));
			bob.send(im(-500, new String[] { "amy", "still there?" }));
			// A message to a signed-off user comes back as -514 with her name.
			assertEquals("-514|amy", next(bob));

			// bob signs on again: his list holds amy, offline
			bob.send(im(-503, new String[] { "bob", "secret", "0", "0" }));
			assertEquals("-525|bob|1|Buddies|1|amy|||0|0", next(bob));
		} finally {
			f.stop();
		}
	}
}
