/*
 * Keeps per-buddy notification preferences in a map keyed by buddy name and serializes them as a
 * Storable. SaveBuddyPrefs snapshots a BuddyRecord's flag and three ring tones into a BuddyPrefs
 * entry, RestoreBuddyPrefs copies them back, and GCBuddyPrefs drops entries whose save flag is
 * false. The stream holds a count and then, per entry, the name, the flag as an int and a
 * filter-flags and ID pair for each of the three tones.
 */
package apps.im;

import danger.audio.RingToneObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IMBuddyPrefsList implements Storable, IMCommands
{
	/**
	 * Maps buddy name to BuddyPrefs; the constructor and readFromStream each leave it as a new
	 * HashMap.
	 */
	Map mEntries;
	static int PROTOCOL_VERSION = 1;

	public void writeToStream(ObjectOutputStream s) throws IOException
	{
		switch(PROTOCOL_VERSION)
		{
			case 1:
				if (mEntries == null)
					break;

				int sz = mEntries.size();
				s.writeInt(sz);
				
				// Each tone is written as only its filter flags then its ID, the order in which
				// readFromStream rebuilds new RingToneObjects.
				for (Iterator i = mEntries.values().iterator(); i.hasNext();)
				{
					BuddyPrefs buddyPrefs = (BuddyPrefs)i.next();
					
					s.writeString(buddyPrefs.name);
					s.writeInt(buddyPrefs.hasCustomNotification);
					s.writeInt(buddyPrefs.logonNotification.getFilterFlags());
					s.writeInt(buddyPrefs.logonNotification.getID());
					s.writeInt(buddyPrefs.logoffNotification.getFilterFlags());
					s.writeInt(buddyPrefs.logoffNotification.getID());
					s.writeInt(buddyPrefs.newMessageNotification.getFilterFlags());
					s.writeInt(buddyPrefs.newMessageNotification.getID());
				}
				break;
		}
	}

	public void readFromStream(ObjectInputStream s, int version) throws IOException
	{
		// Reading switches on the class's own version, not the version argument, and replaces the
		// whole map; entries with the same name collapse to the last one read, since put
		// overwrites by key.
		switch(PROTOCOL_VERSION)
		{
			case 1:
				mEntries = new HashMap();
				int length = s.readInt();
						
				for (int i = 0; i < length; i++)
				{
					BuddyPrefs buddyPrefs = new BuddyPrefs();
					buddyPrefs.name = s.readString();
					buddyPrefs.hasCustomNotification = s.readInt();
					buddyPrefs.logonNotification = new RingToneObject();
					buddyPrefs.logonNotification.setFilterFlags(s.readInt());
					buddyPrefs.logonNotification.setID(s.readInt());
					buddyPrefs.logoffNotification = new RingToneObject();
					buddyPrefs.logoffNotification.setFilterFlags(s.readInt());
					buddyPrefs.logoffNotification.setID(s.readInt());
					buddyPrefs.newMessageNotification = new RingToneObject();
					buddyPrefs.newMessageNotification.setFilterFlags(s.readInt());
					buddyPrefs.newMessageNotification.setID(s.readInt());
										
					mEntries.put(buddyPrefs.name, buddyPrefs);
				}
				break;
		}
	}

	public int getClassVersion()
	{
		return PROTOCOL_VERSION;
	}

	public int getClassID()
	{
		return IM.mClassID;
	}

	public BuddyPrefs FindBuddyPrefs(String inName)
	{
		return (BuddyPrefs) mEntries.get(inName);
	}

	public void SaveBuddyPrefs(BuddyRecord inBuddy)
	{
		BuddyPrefs buddyPrefs = FindBuddyPrefs(inBuddy.Name());
		if (buddyPrefs != null)
			mEntries.remove(buddyPrefs);

		buddyPrefs = new BuddyPrefs(
			inBuddy.Name(),
			inBuddy.HasCustomNotification(),
			inBuddy.GetLogonNotification(),
			inBuddy.GetLogoffNotification(),
			inBuddy.GetNewMessageNotification());

		// Keying by name means the new snapshot replaces any earlier entry for this buddy.
		mEntries.put(buddyPrefs.name, buddyPrefs);
	}

	public boolean RestoreBuddyPrefs(BuddyRecord inBuddy)
	{
		BuddyPrefs buddyPrefs = FindBuddyPrefs(inBuddy.Name());
		if (buddyPrefs != null)
		{
			// The stored int is true only when positive, so 1 gives true and 0 gives false; with
			// no entry the method returns false and leaves the buddy's values untouched.
			boolean customNotification = (buddyPrefs.hasCustomNotification > 0);
			inBuddy.SetCustomNotification(customNotification);
			inBuddy.SetLogonNotification(buddyPrefs.logonNotification);
			inBuddy.SetLogoffNotification(buddyPrefs.logoffNotification);
			inBuddy.SetNewMessageNotification(buddyPrefs.newMessageNotification);
			return true;
		}
		return false;
	}

	public void RemoveBuddyPrefs(BuddyRecord inBuddy)
	{
		BuddyPrefs buddyPrefs = FindBuddyPrefs(inBuddy.Name());
		if (buddyPrefs != null)
			mEntries.remove(buddyPrefs.name);
	}

	final boolean GCBuddyPrefs()
	{
		boolean changed = false;

		if (mEntries == null)
			return changed;
		
		// Entries are dropped through the iterator so the map can be pruned while it is walked;
		// the result is true if anything was removed.
		for (Iterator i = mEntries.values().iterator(); i.hasNext();)
		{
			BuddyPrefs buddyPrefs = (BuddyPrefs)i.next();
			if (!buddyPrefs.save)
			{
				System.err.println("IM: GCing Buddy Prefs for: " + buddyPrefs.name);
				changed = true;
				i.remove();
			}
		}
		return changed;
	}

	private final void clearEntries()
	{
		mEntries = null;
	}

	public IMBuddyPrefsList()
	{
		clearEntries();
		mEntries = new HashMap();
	}
}
