package danger.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ServiceTest
{
	/**
	 * What an app sends before the device is signed in (Email asks for its protocol version and
	 * quota as it starts) goes out, in order, once it is.
	 */
	@Test
	public void sentBeforeSignInGoesOutAtSignIn() throws Exception
	{
		SyncObjectStoreTest.NoteTransaction first = new SyncObjectStoreTest.NoteTransaction();
		SyncObjectStoreTest.NoteTransaction second = new SyncObjectStoreTest.NoteTransaction();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();

		// Class id 99 must be registered for the held transactions to read back.
		NetworkObject.registerClassID(99, SyncObjectStoreTest.NoteTransaction.class);
		Service.disconnected(0, false); // no error left from an earlier test's connection
		first.mCommand = 28;
		second.mCommand = 8;
		// Sends before sign-in return true and are held.
		assertTrue(Service.send(first));
		assertTrue(Service.send(second));

		// The held sends are written to this stream at sign-in.
		Service.loggedIn(new ObjectOutputStream(wire));
		try {
			ByteArrayInputStream b = new ByteArrayInputStream(wire.toByteArray());
			ObjectInputStream in = new ObjectInputStream(b);
			String commands = "";

			// in a running simulator the apps' own sends are held too
			while (b.available() > 0) {
				Storable o = in.readObject();

				// Other held objects are skipped; only these commands and their order are
				// compared.
				if (o instanceof SyncObjectStoreTest.NoteTransaction)
					commands += " " + ((SyncObjectTransaction) o).mCommand;
			}
			assertEquals(" 28 8", commands);
		} finally {
			// Leaves later tests starting disconnected.
			Service.disconnected(0, false);
		}
	}
}
