package danger.util;

import java.util.Vector;

/**
 * First-in, first-out queue; pop on an empty queue gives null.
 */
public class Queue
{
	private Vector mItems = new Vector();

	public synchronized void push(Object o)
	{
		mItems.addElement(o);
	}

	/**
	 * This adds at the tail, exactly like push, so push does not make this a stack.
	 */
	public synchronized void append(Object o)
	{
		mItems.addElement(o);
	}

	public synchronized Object pop()
	{
		if (mItems.size() == 0) {
			return null;
		}
		Object o = mItems.elementAt(0);
		// Removing element 0 shifts every later item down, so pop takes time in proportion to
		// size.
		mItems.removeElementAt(0);
		return o;
	}

	public synchronized int size()
	{
		return mItems.size();
	}
}
