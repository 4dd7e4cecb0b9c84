package danger.io;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Which class a network class id stands for, and which app receives objects of that id.
 * ObjectInputStream makes objects from this table; the service hands each object it receives to
 * the app registered for its id, whose networkEvent then runs on the app's own thread.
 */
public class NetworkObject
{
	public static final int FLAG_DISPATCH_STREAM = 1;
	public static final int FLAG_STREAMABLE = 2;

	/**
	 * Both tables are keyed by Integer class id. A later registration for the same id replaces the
	 * earlier one.
	 */
	private static Hashtable sClasses = new Hashtable();
	private static Hashtable sHandlers = new Hashtable();

	public static boolean getDispatchStream(int flags)
	{
		return (flags & FLAG_DISPATCH_STREAM) != 0;
	}

	public static boolean getIsStreamable(int flags)
	{
		return (flags & FLAG_STREAMABLE) != 0;
	}

	public static void registerClassID(int id, Class cls)
	{
		sClasses.put(Integer.valueOf(id), cls);
	}

	/**
	 * Objects of class id arrive at app.networkEvent, on the thread of listener's dispatcher, and
	 * so does each ConnectionStatus. Registering also starts the service connection.
	 */
	public static void registerHandler(int id, Application app, Listener listener, Class cls)
	{
		registerClassID(id, cls);
		// The Handler takes the listener's dispatcher, so networkEvent runs on that dispatcher's
		// thread.
		sHandlers.put(Integer.valueOf(id), new Handler(app, listener));
		// start does nothing once the reader thread exists, so only the first registration starts
		// it.
		Service.start();
	}

	static Storable makeObject(int id)
	{
		Class cls = (Class) sClasses.get(Integer.valueOf(id));

		if (cls == null)
			return null;
		try {
			// The class needs a public no-argument constructor. Any failure gives null, which
			// readObject treats as an unknown class.
			return (Storable) cls.newInstance();
		} catch (Exception e) {
			System.err.println("NetworkObject: cannot make class " + id + " (" + cls.getName() + "): " + e);
			return null;
		}
	}

	static String getName(int id)
	{
		Class cls = (Class) sClasses.get(Integer.valueOf(id));

		return (cls != null) ? cls.getName() : null;
	}

	/**
	 * Returns false when no app is registered for id.
	 */
	static boolean dispatch(int id, Object obj)
	{
		Handler h = (Handler) sHandlers.get(Integer.valueOf(id));

		if (h == null)
			return false;
		h.sendEvent(Handler.kNetworkEvent, 0, 0, obj);
		return true;
	}

	/**
	 * Hands the object to every registered app once.
	 */
	static void broadcast(Object obj)
	{
		Vector apps = new Vector();

		for (Enumeration e = sHandlers.elements(); e.hasMoreElements(); ) {
			Handler h = (Handler) e.nextElement();

			// One app may hold several ids. The vector makes sure it still gets the event only
			// once.
			if (!apps.contains(h.mApp)) {
				apps.addElement(h.mApp);
				h.sendEvent(Handler.kNetworkEvent, 0, 0, obj);
			}
		}
	}

	static class Handler extends Listener
	{
		static final int kNetworkEvent = 1;

		final Application mApp;

		Handler(Application app, Listener listener)
		{
			super(listener.getDispatcher());
			mApp = app;
		}

		public boolean receiveEvent(Event e)
		{
			// e.argument is the object passed to sendEvent.
			mApp.networkEvent(e.argument);
			return true;
		}
	}
}
