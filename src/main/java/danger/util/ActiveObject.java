package danger.util;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * An object that tells its delegates when it changes.
 */
public interface ActiveObject
{
	public interface Delegate
	{
		void onUpdate(ActiveObject inObject);
	}

	void addDelegate(Delegate delegate);

	void removeDelegate(Delegate delegate);

	/**
	 * Holds several delegates weakly and passes each update on to those still alive; an
	 * ActiveObject keeps one of these in its single delegate field once a second delegate comes.
	 */
	public static class WeakDelegateList implements Delegate
	{
		/**
		 * Weak references, so being listed here does not keep a delegate alive.
		 */
		private Vector mRefs = new Vector();

		public synchronized void add(Delegate delegate)
		{
			// A null delegate is ignored.
			if (delegate != null) {
				mRefs.addElement(new WeakReference(delegate));
			}
		}

		public synchronized void remove(Delegate delegate)
		{
			// Walks backwards so a removal does not shift the entries still to be checked; entries
			// whose delegate was collected are dropped as well.
			for (int i = mRefs.size() - 1; i >= 0; i--) {
				Object d = ((WeakReference) mRefs.elementAt(i)).get();
				if (d == delegate || d == null) {
					mRefs.removeElementAt(i);
				}
			}
		}

		public synchronized int size()
		{
			return mRefs.size();
		}

		/**
		 * The delegate at index, or null once it has been collected.
		 */
		public synchronized Delegate get(int index)
		{
			return (Delegate) ((WeakReference) mRefs.elementAt(index)).get();
		}

		public void onUpdate(ActiveObject inObject)
		{
			Object[] refs;
			// Copies the references under the lock and calls outside it, so a delegate may add or
			// remove delegates without holding this list's lock.
			synchronized (this) {
				refs = new Object[mRefs.size()];
				mRefs.copyInto(refs);
			}
			for (int i = 0; i < refs.length; i++) {
				Delegate d = (Delegate) ((WeakReference) refs[i]).get();
				if (d != null) {
					d.onUpdate(inObject);
				}
			}
		}
	}
}
