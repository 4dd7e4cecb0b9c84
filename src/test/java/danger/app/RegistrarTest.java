package danger.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Two apps, each started from its bundle on its own thread: one provides a service, the other
 * sends it a message from launch() and gets the reply, with what the provider added, back on its
 * own thread.
 */
public class RegistrarTest
{
	/** The resources of a test bundle: string -1000 names the class to start, -1001 the app. */
	static class TestResources extends ResourceDatabase
	{
		String mClassName;

		TestResources(String className)
		{
			mClassName = className;
		}

		public String getString(int id)
		{
			return (id == -1000) ? mClassName : (id == -1001) ? "Test" : null;
		}

		String mkstring(int offset, int nbytes)
		{
			return null;
		}

		void getBytes(byte buffer[], int offset, int length)
		{
		}

		void getInts(int buffer[], int offset, int length)
		{
		}
	}

	public static class Doubler extends Application
	{
		static Thread sMadeOn;
		static Thread sServedOn;
		static IPCIncoming sIncoming;

		public Doubler()
		{
			sMadeOn = Thread.currentThread();
			// Registered in the constructor, so getProvider finds it once the app is made.
			Registrar.registerProvider("test-doubler", this, 42);
		}

		public boolean receiveEvent(Event e)
		{
			// Only type -34 with what equal to the 42 given at registration is a request here.
			if (e.type == -34 && e.what == 42) {
				sServedOn = Thread.currentThread();
				sIncoming = (IPCIncoming) e.argument;

				IPCMessage m = sIncoming.getMessage();

				// 21 doubled is the 42 the test expects.
				m.addItem("answer", m.findInt("question") * 2);
				return true;	// completes when this returns
			}

			return false;
		}
	}

	public static class Asker extends Application
	{
		static Thread sMadeOn;
		static Event sReply;
		static Thread sReplyOn;
		static int sToken;

		public Asker()
		{
			sMadeOn = Thread.currentThread();
		}

		public void launch()
		{
			IPCMessage m = new IPCMessage();

			m.addItem("question", 21);
			// The token comes back as the reply event's data.
			sToken = Registrar.sendMessage("test-doubler", m, new Event(this, 777));
		}

		public synchronized boolean receiveEvent(Event e)
		{
			if (e.type == 777) {
				sReply = e;
				sReplyOn = Thread.currentThread();
				notifyAll();
				return true;
			}

			return false;
		}
	}

	private static Bundle bundle(String name, Class c)
	{
		Bundle b = new Bundle(name, new TestResources(c.getName()), new ComponentVersion(name),
			false);

		// Added to Bundle.sBundles; nothing here removes it, so it stays for the rest of the run.
		Bundle.sBundles.addElement(b);

		return b;
	}

	@Test
	public void ipcRoundTripBetweenTwoApps() throws Exception
	{
		Application.setAppImpl(new SimAppImpl());

		Bundle doubler = bundle("test.doubler", Doubler.class);
		Bundle asker = bundle("test.asker", Asker.class);

		Application.launchApp(doubler);

		// Up to 100 × 20 ms = 2 s for the provider. Launching the asker earlier would send to no
		// provider.
		for (int i = 0; i < 100 && Registrar.getProvider("test-doubler") == null; i++) {
			Thread.sleep(20);
		}

		Application.launchApp(asker);

		// Up to 250 × 20 ms = 5 s for the reply.
		for (int i = 0; i < 250 && Asker.sReply == null; i++) {
			Thread.sleep(20);
		}

		assertNotNull(Asker.sReply);
		assertTrue(Asker.sToken != 0);
		assertEquals(Asker.sToken, Asker.sReply.data);
		assertEquals(42, ((IPCMessage) Asker.sReply.argument).findInt("answer"));
		// each app ran on the thread that made it, and the two threads differ
		assertSame(Doubler.sMadeOn, Doubler.sServedOn);
		assertSame(Asker.sMadeOn, Asker.sReplyOn);
		assertTrue(Doubler.sMadeOn != Asker.sMadeOn);
		assertSame(asker, Doubler.sIncoming.getSender());
		// no provider, no message
		assertEquals(0, Registrar.sendMessage("test-nobody", new IPCMessage(), null));
	}
}
