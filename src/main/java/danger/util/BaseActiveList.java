package danger.util;

import java.util.Vector;

/**
 * The delegates of an ActiveList, for the lists that tell them of their changes.
 */
abstract class BaseActiveList implements ActiveList
{
	private Vector mDelegates = new Vector();

	public void addDelegate(Delegate delegate)
	{
		// A delegate is held at most once (compared with equals), so adding it twice still gives
		// one notice per change.
		if (!mDelegates.contains(delegate)) {
			mDelegates.addElement(delegate);
		}
	}

	public void removeDelegate(Delegate delegate)
	{
		mDelegates.removeElement(delegate);
	}

	/** A copy, so that a delegate may come or go while the others are told. */
	final Delegate[] delegates()
	{
		Delegate[] d = new Delegate[mDelegates.size()];
		mDelegates.copyInto(d);
		return d;
	}
}
