package danger.ui;

import danger.audio.RingToneObject;
import danger.audio.ToneGallery;

import java.util.Vector;

/**
 * A popup of the ring tones of the tone gallery in its groups (a bit mask), after a first
 * "None" item. The simulator has no sound output, so choosing plays no preview.
 */
public class RingTonePicker extends PopupMenu
{
	public RingTonePicker()
	{
		super("");
		mTones = new Vector();
		mGroupFilter = kAllGroups;
		rebuild();
	}

	public void setGroupFilter(int inFilter)
	{
		mGroupFilter = inFilter;
		rebuild();
	}

	public void addToGroupFilter(int inGroups)
	{
		mGroupFilter |= inGroups;
		rebuild();
	}

	/**
	 * The chosen tone, or null for "None".
	 */
	public RingToneObject getRingTone()
	{
		int i = getValue();
		// Item 0 is "None", and item i is tone i - 1 in mTones; the items and the vector are kept
		// in step.
		if (i <= 0 || i > mTones.size())
			return null;
		return (RingToneObject)mTones.elementAt(i - 1);
	}

	/**
	 * Chooses the tone with the same id, adding it when the groups do not hold it; "None" for no
	 * tone (null or id 0).
	 */
	public void setRingTone(RingToneObject inTone)
	{
		if (inTone == null || !inTone.isValid())
		{
			setValue(0);
			return;
		}
		for (int i = 0; i < mTones.size(); i++)
		{
			if (((RingToneObject)mTones.elementAt(i)).getID() == inTone.getID())
			{
				setValue(i + 1);
				return;
			}
		}
		// A tone outside the groups is appended to both the items and mTones, so index i + 1 still
		// maps to it.
		mTones.addElement(inTone);
		addItem(inTone.getName(), 0, 0, inTone, null);
		setValue(mTones.size());
	}

	/**
	 * No preview plays in the simulator, so there is none to stop.
	 */
	public void stopPreview()
	{
	}

	private final void rebuild()
	{
		// The choice is read before the items are cleared. On the first build there is nothing to
		// keep.
		RingToneObject chosen = (mTones.size() > 0) ? getRingTone() : null;
		removeAllItems();
		mTones.removeAllElements();
		addItem("None", 0, 0, null, null);
		RingToneObject[] tones = ToneGallery.getRingTones(mGroupFilter);
		for (int i = 0; tones != null && i < tones.length; i++)
		{
			mTones.addElement(tones[i]);
			addItem(tones[i].getName(), 0, 0, tones[i], null);
		}
		// The earlier choice survives a filter change, added back at the end if the new groups
		// lack it.
		setRingTone(chosen);
	}

	private static final int	kAllGroups = 0xFFFFFF;

	private final Vector	mTones;
	private int				mGroupFilter;
}
