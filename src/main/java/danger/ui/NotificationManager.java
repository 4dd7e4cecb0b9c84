package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The status indicators: pending and activity icons by name, the duration of the call in
 * progress (the pending icons and the call are drawn in the screen windows' title bars), and
 * marquee alerts, shown one after another in a strip along the bottom of the
 * screen, each for its number of runs.
 */
public class NotificationManager
{
	/** How long one run of a marquee takes, in ms. */
	private static final int kRunTime = 4000;

	/**
	 * Name to Boolean.TRUE; only whether a name is present matters.
	 */
	private static Hashtable sPendingIcons = new Hashtable();
	private static Hashtable sActivityIcons = new Hashtable();
	/** Name -> { small icon, large icon }. */
	private static Hashtable sIcons = new Hashtable();
	private static String sCallDuration;
	private static Vector sMarquees = new Vector();
	/** Told (events kPendingChanged, kActivityChanged) when the icons change. */
	private static Vector sStatusListeners = new Vector();
	static final int kPendingChanged = -33968;
	static final int kActivityChanged = -33967;
	private static int sRunsLeft;
	private static Timer sTimer;

	public static void setPendingIconVisible(String name, boolean visible)
	{
		setPendingIconVisible(name, visible, false);
	}

	/** Shows or hides pending icon name; playSound rings for it where sound plays. */
	public static void setPendingIconVisible(String name, boolean visible, boolean playSound)
	{
		// Setting the state a name already has does nothing, so listeners hear only real changes.
		if (visible == (sPendingIcons.get(name) != null))
			return;
		if (visible)
			sPendingIcons.put(name, Boolean.TRUE);
		else
			sPendingIcons.remove(name);
		tell(kPendingChanged);
	}

	public static void setActivityIconVisible(String name, boolean visible)
	{
		if (visible == (sActivityIcons.get(name) != null))
			return;
		if (visible)
			sActivityIcons.put(name, Boolean.TRUE);
		else
			sActivityIcons.remove(name);
		tell(kActivityChanged);
	}

	/** The same, with the notice's place among the others (lower first). */
	public static void setPendingIconVisible(int order, String name, boolean visible, boolean playSound)
	{
		setPendingIconVisible(name, visible, playSound);
	}

	/** The small and large icons of pending notice name. */
	public static void registerPendingIcon(String name, Bitmap small, Bitmap large)
	{
		sIcons.put(name, new Bitmap[] { small, large });
	}

	/** The same, with the notice's place among the others (lower first). */
	public static void registerPendingIcon(int order, String name, Bitmap small, Bitmap large)
	{
		registerPendingIcon(name, small, large);
	}

	public static void registerActivityIcon(String name, Bitmap small, Bitmap large)
	{
		sIcons.put(name, new Bitmap[] { small, large });
	}

	public static void addStatusListener(Listener l)
	{
		// Each listener is kept once, however often it is added.
		if (!sStatusListeners.contains(l))
			sStatusListeners.addElement(l);
	}

	/** Tells the status listeners, and redraws the title bars that show the icons. */
	private static void tell(int type)
	{
		// Repaints before telling listeners.
		WindowManager.repaintFront();
		for (int i = 0; i < sStatusListeners.size(); i++) {
			Listener l = (Listener) sStatusListeners.elementAt(i);
			l.sendEvent(new Event(l, type));
		}
	}

	/**
	 * The registered icons, small (size 0) or large, of the pending notices shown (kind 0) or of
	 * the activities on (kind 1).
	 */
	public static Bitmap[] getStatusIcons(int kind, int size)
	{
		Hashtable shown = (kind == 0) ? sPendingIcons : sActivityIcons;
		Vector v = new Vector();
		for (java.util.Enumeration e = shown.keys(); e.hasMoreElements();) {
			Bitmap[] icons = (Bitmap[]) sIcons.get(e.nextElement());
			// Names with no registered icon of that size are left out. The order follows the
			// Hashtable's enumeration, which is unspecified.
			if (icons != null && icons[size == 0 ? 0 : 1] != null)
				v.addElement(icons[size == 0 ? 0 : 1]);
		}
		Bitmap[] out = new Bitmap[v.size()];
		v.copyInto(out);
		return out;
	}

	/** Stops the tone a notice plays; sound is off in the simulator, so no tone plays. */
	public static void stopNotify(danger.audio.RingToneObject tone)
	{
	}

	/** Stops the ring of a pending notice; sound is off in the simulator, so nothing rings. */
	public static void stopCurrentPendingRing()
	{
	}

	/** The duration of the call in progress as shown; null when no call is in progress. */
	public static void phoneCallDurationChanged(String duration)
	{
		// A null duration clears the call from the title bars.
		sCallDuration = duration;
		WindowManager.repaintFront();
	}

	/** What the title bars show of the call in progress, or null. */
	static String getCallDuration()
	{
		return sCallDuration;
	}

	public static synchronized void marqueeAlertNotify(MarqueeAlert m)
	{
		// A marquee is queued once; notifying it again moves it to the back.
		sMarquees.removeElement(m);
		sMarquees.addElement(m);
		// Only a marquee arriving in an empty queue starts at once; the others wait for runDone to
		// reach them.
		if (sMarquees.size() == 1)
			start(m);
	}

	public static synchronized void marqueeAlertRemove(MarqueeAlert m)
	{
		// Only removing the marquee on show moves on to the next; any other simply leaves the
		// queue.
		boolean wasCurrent = !sMarquees.isEmpty() && sMarquees.firstElement() == m;
		sMarquees.removeElement(m);
		if (wasCurrent)
			next();
	}

	public static synchronized boolean isMarqueeAlertDisplaying()
	{
		return !sMarquees.isEmpty();
	}

	static synchronized MarqueeAlert currentMarquee()
	{
		return sMarquees.isEmpty() ? null : (MarqueeAlert) sMarquees.firstElement();
	}

	private static void start(MarqueeAlert m)
	{
		// An mLoop of 0 or less still gives one run.
		sRunsLeft = Math.max(m.mLoop, 1);
		// Created on first use and reused for every marquee after that.
		if (sTimer == null)
			sTimer = new Timer(kRunTime, true, new Listener()
			{
				public boolean receiveEvent(Event e)
				{
					runDone();
					return true;
				}
			});
		sTimer.start();
		WindowManager.repaintFront();
	}

	private static synchronized void runDone()
	{
		// An mLoop of 3 keeps a marquee up for three timer firings, about 12 s. The empty check
		// covers a firing after the queue has emptied.
		if (--sRunsLeft > 0 || sMarquees.isEmpty())
			return;
		sMarquees.removeElementAt(0);
		next();
	}

	private static void next()
	{
		// With nothing left the timer stops, and the repaint clears the strip.
		if (sMarquees.isEmpty()) {
			if (sTimer != null)
				sTimer.stop();
			WindowManager.repaintFront();
		} else {
			start((MarqueeAlert) sMarquees.firstElement());
		}
	}

	/** Draws the current marquee in a strip along the bottom of the screen. */
	static void paintMarquee(Pen p)
	{
		MarqueeAlert m = currentMarquee();
		Font f = Font.findSystemFont();
		if (m == null || f == null || m.mText == null)
			return;
		// One line of the font plus a pixel above and below; ascent 10 and descent 3 give a
		// 15-pixel strip.
		int h = f.getAscent() + f.getDescent() + 2;
		int top = Screen.getHeight() - h;
		p.setColor(0x000000);
		p.fillRect(0, top, Screen.getWidth(), Screen.getHeight());
		int x = 2;
		// An icon taller than the strip is not drawn, and the text then starts at x = 2.
		if (m.mIcon != null && m.mIcon.getHeight() <= h) {
			p.drawBitmap(x, top + (h - m.mIcon.getHeight()) / 2, m.mIcon);
			x += m.mIcon.getWidth() + 2;
		}
		p.setFont(f);
		p.setColor(0xffffff);
		p.drawText(x, top + 1 + f.getAscent(), m.mText);
	}
}
