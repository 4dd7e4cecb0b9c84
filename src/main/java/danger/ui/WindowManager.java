package danger.ui;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps each application's shown windows, bottom to top, and draws those of the application in
 * front: from its top screen window up, onto the screen's back buffer, then off2On(). Drawing
 * happens on the application's own thread, as a low-priority event after the events waiting
 * there, so several changes make one drawing.
 */
public class WindowManager
{
	/** Stands for "no application" as a key (windows made on threads of no application). */
	private static final Object sNoApp = new Object();
	/**
	 * Only one drawing at a time, from any application thread, since all draw into the one screen
	 * buffer.
	 */
	private static final Object sPaintLock = new Object();
	/** The thread drawing now (under sPaintLock); what it changes while drawing, it draws. */
	private static Thread sPaintingThread;
	/** A view asked to be drawn again while being drawn (e.g. after laying out its text). */
	private static boolean sInvalidatedWhilePainting;
	/** The drawing that such a request brought, which brings no further one. */
	private static boolean sFollowUpPaint;

	/**
	 * Keyed by application, or by sNoApp when there is none, since Hashtable takes no null keys.
	 */
	private static Hashtable sStacks = new Hashtable();
	/**
	 * Dialogs shown at a level (also in their application's stack), bottom to top: drawn over the
	 * application in front; the top one gets the keys.
	 */
	private static Vector sLevelWindows = new Vector();
	/**
	 * One Painter per application, keyed like sStacks.
	 */
	private static Hashtable sPainters = new Hashtable();
	/** The front application while no bundle is visible (set by Screen.setFrontApplication). */
	private static Application sFrontApp;
	/** The screen window last told it is active (see activationChanged). */
	private static ScreenWindow sActive;

	/** The application whose thread made l (its dispatcher's default listener), else the current one. */
	static Application appOf(Listener l)
	{
		// A window belongs to the application owning its dispatcher, not always to the thread that
		// happens to run.
		if (l.getDispatcher() != null && l.getDispatcher().getDefaultListener() instanceof Application)
			return (Application) l.getDispatcher().getDefaultListener();
		return Application.getCurrentApp();
	}

	private static Object key(Application app)
	{
		return (app != null) ? (Object) app : sNoApp;
	}

	private static Vector stack(Application app)
	{
		// The stack is made under the lock so two threads asking at once get the same Vector.
		synchronized (sStacks) {
			Vector v = (Vector) sStacks.get(key(app));
			if (v == null) {
				v = new Vector();
				sStacks.put(key(app), v);
			}
			return v;
		}
	}

	private static Window[] windows(Application app)
	{
		// A copy is taken under the stack's lock, so callers can walk it while windows are shown
		// or hidden.
		Vector v = stack(app);
		synchronized (v) {
			Window[] a = new Window[v.size()];
			v.copyInto(a);
			return a;
		}
	}

	//	----------------------------------------------------------------	stacks

	static void showWindow(Window w)
	{
		Vector v = stack(w.mApplication);
		synchronized (v) {
			// Removing first moves an already shown window to the top without listing it twice.
			v.removeElement(w);
			v.addElement(w);
		}
		if (w.mLevel > 0) {
			synchronized (sLevelWindows) {
				// a window at a level goes below those at a lower level
				sLevelWindows.removeElement(w);
				// Windows of a lower level stay above w, and an equal one goes under w. For
				// example, levels [3, 1] plus a 2 give [3, 2, 1].
				int at = sLevelWindows.size();
				while (at > 0 && ((Window) sLevelWindows.elementAt(at - 1)).mLevel < w.mLevel)
					at--;
				sLevelWindows.insertElementAt(w, at);
			}
		}
		// Activation is settled before drawing, so the drawing sees the new active window.
		activationChanged();
		requestPaint(paintedWith(w));
	}

	static void hideWindow(Window w)
	{
		Vector v = stack(w.mApplication);
		synchronized (v) {
			v.removeElement(w);
		}
		synchronized (sLevelWindows) {
			sLevelWindows.removeElement(w);
		}
		activationChanged();
		requestPaint(paintedWith(w));
	}

	/** The application whose drawing shows w: the one in front for a window at a level. */
	private static Application paintedWith(Window w)
	{
		// A window at a level is drawn with the front application, whichever application made it.
		return (w.mLevel > 0) ? getFrontApplication() : w.mApplication;
	}

	/** The top window shown at a level, or null. */
	static Window getLevelWindow()
	{
		synchronized (sLevelWindows) {
			return sLevelWindows.isEmpty() ? null : (Window) sLevelWindows.lastElement();
		}
	}

	/** The application that gets the keys: that of the top window at a level, else the one in front. */
	static Application getKeyApplication()
	{
		Window w = getLevelWindow();
		return (w != null) ? w.mApplication : getFrontApplication();
	}

	private static ScreenWindow topScreenWindow(Vector v)
	{
		synchronized (v) {
			for (int i = v.size() - 1; i >= 0; i--) {
				if (v.elementAt(i) instanceof ScreenWindow)
					return (ScreenWindow) v.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Tells the screen windows when one stops and another starts being the one the user sees: the
	 * top screen window of the application in front (a window shown by an app behind is not).
	 */
	private static void activationChanged()
	{
		ScreenWindow before;
		ScreenWindow after = topScreenWindow(stack(getFrontApplication()));
		// The swap is done under the lock so only one thread reports a given change. The callbacks
		// run after it is released.
		synchronized (WindowManager.class) {
			before = sActive;
			sActive = after;
		}
		// No callbacks when the active screen window stays the same.
		if (before == after)
			return;
		if (before != null)
			before.onDeactivate();
		if (after != null) {
			after.onActivate();
			after.onScreenWindowActivate();
		}
	}

	public static Window getFrontWindow(Application app)
	{
		Vector v = stack(app);
		synchronized (v) {
			return v.isEmpty() ? null : (Window) v.lastElement();
		}
	}

	/** The top window of the application in front. */
	static Window getFrontWindow()
	{
		return getFrontWindow(getFrontApplication());
	}

	public static ScreenWindow getFrontScreenWindow(Application app)
	{
		return topScreenWindow(stack(app));
	}

	/** True when w is the top screen window of the application in front. */
	public static boolean isScreenWindowActive(ScreenWindow w)
	{
		return w.mVisible && isFront(w.mApplication) && getFrontScreenWindow(w.mApplication) == w;
	}

	public static boolean isApplicationActive(Application app)
	{
		return isFront(app);
	}

	/** Prints every application's windows, top first; with all set, their views too. */
	public static void dumpWindowInfo(boolean all)
	{
		synchronized (sStacks) {
			for (Enumeration e = sStacks.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				Application app = (k instanceof Application) ? (Application) k : null;
				System.out.println((app == null ? "(no application)" : app.getClass().getName())
					+ (isFront(app) ? " (front)" : ""));
				// Each stack's lock is taken inside the sStacks lock; other code must not hold a
				// stack's lock while waiting for sStacks.
				Window[] ws = windows(app);
				for (int i = ws.length - 1; i >= 0; i--) {
					System.out.println("  " + ws[i]);
					if (all)
						dumpViews(ws[i], "    ");
				}
			}
		}
	}

	private static void dumpViews(Container c, String indent)
	{
		for (View v = c.mFirstChild; v != null; v = v.mSibling) {
			System.out.println(indent + v + (c.mFocusedChild == v ? " (focus)" : ""));
			if (v instanceof Container)
				dumpViews((Container) v, indent + "  ");
		}
	}

	//	----------------------------------------------------------------	front application

	static void setFrontApplication(Application app)
	{
		sFrontApp = app;
		activationChanged();
		requestPaint(app);
	}

	/** The application in front: the visible bundle's, or the one set when no bundle is visible. */
	static Application getFrontApplication()
	{
		Bundle visible = Registrar.getVisibleBundle();
		if (visible == null)
			return sFrontApp;
		// The application set last wins while it owns the visible bundle. Otherwise any known
		// application of that bundle is used, else the current one.
		if (sFrontApp != null && sFrontApp.getBundle() == visible)
			return sFrontApp;
		synchronized (sStacks) {
			for (Enumeration e = sStacks.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				if (k instanceof Application && ((Application) k).getBundle() == visible)
					return (Application) k;
			}
		}
		return Application.getCurrentApp();
	}

	static boolean isFront(Application app)
	{
		Bundle visible = Registrar.getVisibleBundle();
		// With no visible bundle, a null app counts as front when no front app has been set.
		if (visible == null)
			return app == sFrontApp;
		return app != null && app.getBundle() == visible;
	}

	//	----------------------------------------------------------------	drawing

	/** Has v's window drawn again, if it is shown and its application is in front. */
	static void invalidate(View v)
	{
		Window w = v.getWindow();
		if (w != null && w.mVisible)
			requestPaint(paintedWith(w));
	}

	static void repaintFront()
	{
		requestPaint(getFrontApplication());
	}

	/** Queues one drawing of app's windows on its thread (none while one is waiting). */
	static void requestPaint(Application app)
	{
		// A request from the drawing thread only marks the need. paint() then asks for one more
		// drawing itself.
		if (Thread.currentThread() == sPaintingThread)
			sInvalidatedWhilePainting = true;
		if (Screen.sRoot == null || !isFront(app) || Thread.currentThread() == sPaintingThread)
			return;
		Painter p;
		synchronized (sPainters) {
			p = (Painter) sPainters.get(key(app));
			if (p == null) {
				p = new Painter(app);
				sPainters.put(key(app), p);
			}
		}
		synchronized (p) {
			// Requests are merged: while one drawing waits on the thread, more asks add none.
			if (p.mPending)
				return;
			p.mPending = true;
		}
		// Low priority lets the events already waiting run first, so their changes share this one
		// drawing.
		p.sendLowPriorityEvent(new Event(p, Painter.kPaintEvent));
	}

	/** Draws app's windows from its top screen window up and shows the result. */
	static void paint(Application app)
	{
		synchronized (sPaintLock) {
			if (Screen.sRoot == null || !isFront(app))
				return;
			Window[] ws = windows(app);
			int start = 0;
			// Windows under the top screen window are covered by it and not drawn. With no screen
			// window, start stays 0.
			for (int i = ws.length - 1; i >= 0; i--) {
				if (ws[i] instanceof ScreenWindow) {
					start = i;
					break;
				}
			}
			Pen p = Screen.sRoot.createPen(0, 0);
			// With no screen window under the rest, the screen is filled first so nothing old
			// shows through.
			if (ws.length == 0 || !(ws[start] instanceof ScreenWindow)) {
				p.setColor(Style.getSystemStyle().getColor(Style.kDisabledBackground));
				p.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
			}
			// Only one follow-up drawing is made. A window that asks again on every drawing would
			// otherwise keep redrawing forever.
			boolean followUp = sFollowUpPaint;
			sFollowUpPaint = false;
			sInvalidatedWhilePainting = false;
			sPaintingThread = Thread.currentThread();
			try {
				for (int i = start; i < ws.length; i++) {
					// Windows at a level are skipped here and drawn after, over everything, in
					// sLevelWindows order.
					if (ws[i].mLevel == 0)
						paintWindow(p, ws[i]);
				}
				Window[] lws;
				synchronized (sLevelWindows) {
					lws = new Window[sLevelWindows.size()];
					sLevelWindows.copyInto(lws);
				}
				for (int i = 0; i < lws.length; i++)
					paintWindow(p, lws[i]);
			} finally {
				// Cleared even when a paint throws, so requests from this thread are not muted
				// afterward.
				sPaintingThread = null;
			}
			// The marquee is drawn over all windows, before the buffer is shown.
			NotificationManager.paintMarquee(p);
			Screen.sRoot.off2On();
			if (sInvalidatedWhilePainting && !followUp) {
				sFollowUpPaint = true;
				requestPaint(app);
			}
		}
	}

	private static void paintWindow(Pen p, Window w)
	{
		// The frame is drawn with the pen at the screen origin. The content is offset to the
		// window's place and clipped to its rectangle.
		p.push();
		w.paintFrame(p);
		p.pop();
		p.push();
		p.offset(w.mLeft, w.mTop);
		p.setClipGlobal(w.mLeft, w.mTop, w.mLeft + w.mWidth, w.mTop + w.mHeight);
		w.paint(p);
		p.pop();
	}

	/** Draws an application's windows on its own thread. */
	private static final class Painter extends Listener
	{
		static final int kPaintEvent = -0x5550;

		private Application mApp;
		boolean mPending;

		Painter(Application app)
		{
			// A painter for no application gets no dispatcher.
			super(app != null ? app.getDispatcher() : null);
			mApp = app;
		}

		public boolean receiveEvent(Event e)
		{
			synchronized (this) {
				// The flag is cleared before drawing, so a change made meanwhile on another thread
				// asks for a new drawing.
				mPending = false;
			}
			paint(mApp);
			return true;
		}
	}
}
