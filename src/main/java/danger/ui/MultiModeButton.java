package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * A button with a mode number (from 1): it shows the title of its mode, and pressing it sends
 * its event with the mode as data, to the listener set for it (or the event's own target).
 */
public class MultiModeButton extends Button
{
	public MultiModeButton()
	{
		super();
		mMode = 1;
	}

	public void setMode(int inMode)
	{
		mMode = inMode;
		// A mode outside the titles is still stored and sent as data; the title just stays as it
		// was.
		if (mModeTitles != null && inMode >= 1 && inMode <= mModeTitles.length)
			setTitle(mModeTitles[inMode - 1]);
		invalidate();
	}

	/**
	 * The titles of modes 1, 2 ..., separated by '|'.
	 */
	public void setModeTitles(String inTitles)
	{
		java.util.Vector v = new java.util.Vector();
		// StringTokenizer skips empty tokens, so "a||b" gives two modes, not three.
		java.util.StringTokenizer st = new java.util.StringTokenizer(inTitles, "|");
		while (st.hasMoreTokens())
			v.addElement(st.nextToken());
		mModeTitles = new String[v.size()];
		v.copyInto(mModeTitles);
		// Re-applies the current mode so the title comes from the new list.
		setMode(mMode);
	}

	public int getMode()
	{
		return mMode;
	}

	public void setEventListener(Listener inListener)
	{
		mListener = inListener;
	}

	/**
	 * Makes the width just hold the title.
	 */
	public void shrinkToFit()
	{
		resizeWidthToFit();
	}

	protected void click()
	{
		Event stored = getEvent();
		if (stored == null)
			return;
		// The mode and listener go into a copy, so the stored event is never changed.
		Event e = new Event(stored);
		e.data = mMode;
		if (mListener != null)
		{
			e.setListener(mListener);
			mListener.sendEvent(e);
		}
		else if (e.getListener() != null)
			e.sendToTarget();
		else
			sendEventToWindow(e);
	}

	private int			mMode;
	private String[]	mModeTitles;
	private Listener	mListener;
}
