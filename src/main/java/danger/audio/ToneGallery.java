package danger.audio;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.system.Preferences;

import java.util.Vector;

/**
 * The tones the user can choose from: the system's own, the apps' own (registered from their
 * resources) and the ones added from downloads, mail and messages. Each has an ID, a name, its
 * groups (filter flags) and, for added ones, its sound data. The added ones are kept in a data
 * store, one record per tone under its ID, so they and the default call and voice mail tones (kept
 * in the preferences by ID) last across restarts.
 */
public class ToneGallery
{
	private static final String kDefaultCallTone = "ring-tone-default-call";
	private static final String kDefaultVoicemailTone = "ring-tone-default-voicemail";
	/** IDs given to tones added at run time start here, below the system's own. */
	private static final int kFirstAddedID = 0x01000000;
	/** The group of tones added by the user. */
	private static final int kUserGroup = 1;
	/** The group of the system's own tones, which have no sound data to send. */
	private static final int kSystemGroup = 256;
	/** The system's tones that the apps name as defaults: for calls, new mail and messages, reminders. */
	private static final int kRingTone = 0x700000D3;
	/**
	 * Parallel to kSystemNames: same length and order.
	 */
	private static final int[] kSystemIDs = { kRingTone, 0x700000D8, 0x700000D9 };
	private static final String[] kSystemNames = { "Ring", "Message", "Reminder" };
	private static final String kStoreName = "ToneGallery";

	private static final Vector sEntries = new Vector();
	/**
	 * Raised past every stored ID in the static block, so a new tone never reuses a stored
	 * record's UID.
	 */
	private static int sNextID = kFirstAddedID;
	/** The added tones: name, groups, data and (when given) source id in row 0; the record's UID is the tone's ID. */
	private static DataStore sStore;

	static
	{
		for (int i = 0; i < kSystemIDs.length; i++)
			sEntries.addElement(new Object[] { new Integer(kSystemIDs[i]), kSystemNames[i], new Integer(kSystemGroup), null, null });
		sStore = DataStore.createDataStore(kStoreName);
		for (int i = 0; i < sStore.getRecordCount(); i++)
		{
			DataRecord r = new DataRecord(sStore.getRecordData(i), 1);
			int id = sStore.getRecordUID(i);
			// Row 0 fields: 0 name, 1 groups, 2 data, 3 source id. This is the layout add writes.
			sEntries.addElement(new Object[] { new Integer(id), r.getString(0, 0), new Integer(r.getInt(0, 1)), r.getByteArray(0, 2), r.getString(0, 3) });
			// For example, stored IDs 0x01000000 and 0x01000004 leave sNextID at 0x01000005.
			if (id >= sNextID)
				sNextID = id + 1;
		}
	}

	/**
	 * One tone: { Integer id, String name, Integer groups, byte[] data, String source id }.
	 */
	private static Object[] find(int id)
	{
		for (int i = 0; i < sEntries.size(); i++)
		{
			Object[] entry = (Object[]) sEntries.elementAt(i);
			// Linear search, and the first entry with the ID wins.
			if (((Integer) entry[0]).intValue() == id)
				return entry;
		}
		return null;
	}

	/**
	 * Adds the names of the app's tones (a string array resource) to the gallery in the given
	 * groups; the app's n-th tone gets the ID groups | n.
	 */
	public static synchronized void register(ResourceDatabase resources, int arrayID, int groups)
	{
		String[] names;
		try
		{
			// A missing or bad resource that throws RuntimeException leaves the gallery unchanged.
			names = resources.getStringArray(arrayID);
		}
		catch (RuntimeException e)
		{
			names = null;
		}
		for (int i = 0; names != null && i < names.length; i++)
		{
			// Numbering starts at 1. With groups 0x20000 the first name gets 0x20001. An ID
			// already present is skipped, so registering twice adds nothing.
			if (find(groups | (i + 1)) == null)
				sEntries.addElement(new Object[] { new Integer(groups | (i + 1)), names[i], new Integer(groups), null, null });
		}
	}

	/**
	 * Adds a tone from data in a format the engine knows; failure goes out (when given) if it
	 * knows none, success otherwise. sourceID names the tone for remove().
	 */
	public static synchronized void add(int kind, byte[] data, String name, String sourceID, Event success,
		Event failure, int origin, int rights, boolean notify)
	{
		// Data under 4 bytes is rejected before the codec is asked. A codec of 0 means no known
		// format.
		if (data == null || data.length < 4 || AudioManager.getCodec(data) == 0)
		{
			if (failure != null)
				failure.sendToTarget();
			return;
		}
		// IDs only increase, so a removed tone's ID is not given out again in this run.
		int id = sNextID++;
		if (name == null)
			name = "Tone " + (id - kFirstAddedID + 1);
		sEntries.addElement(new Object[] { new Integer(id), name, new Integer(kUserGroup), data, sourceID });
		DataRecord r = new DataRecord(1);
		r.putString(0, 0, name);
		r.putInt(0, 1, kUserGroup);
		r.putByteArray(0, 2, data);
		if (sourceID != null)
			r.putString(0, 3, sourceID);
		// The record's UID is the tone's ID, which is how the static block and remove find it.
		sStore.addRecord(r.mData, 0, id);
		if (success != null)
			success.sendToTarget();
	}

	public static synchronized void remove(String sourceID)
	{
		// Runs backwards so that removing an entry does not skip the one after it. Every tone with
		// this source id goes.
		for (int i = sEntries.size() - 1; i >= 0; i--)
		{
			Object[] entry = (Object[]) sEntries.elementAt(i);
			// A null sourceID removes nothing, and tones added without a source id cannot be
			// removed here.
			if (sourceID != null && sourceID.equals(entry[4]))
			{
				sEntries.removeElementAt(i);
				sStore.removeRecordByUID(((Integer) entry[0]).intValue());
			}
		}
	}

	/**
	 * The tones in any of the groups.
	 */
	public static synchronized RingToneObject[] getRingTones(int groups)
	{
		Vector tones = new Vector();
		for (int i = 0; i < sEntries.size(); i++)
		{
			Object[] entry = (Object[]) sEntries.elementAt(i);
			int entryGroups = ((Integer) entry[2]).intValue();
			// A tone matches if it shares any group bit. Groups 0 gives an empty array.
			if ((entryGroups & groups) != 0)
				tones.addElement(new RingToneObject(((Integer) entry[0]).intValue(), entryGroups));
		}
		RingToneObject[] result = new RingToneObject[tones.size()];
		tones.copyInto(result);
		return result;
	}

	public static synchronized String getNameFromID(int id)
	{
		Object[] entry = find(id);
		return (entry == null) ? null : (String) entry[1];
	}

	/** The tone's sound data, null when the gallery holds none for it. */
	static synchronized byte[] getData(int id)
	{
		Object[] entry = find(id);
		return (entry == null) ? null : (byte[]) entry[3];
	}

	public static RingToneObject getDefaultCallRingTone()
	{
		// The Ring tone until one is set. The voicemail default below is 0, meaning none.
		return new RingToneObject(Preferences.getIntValue(kDefaultCallTone, kRingTone));
	}

	public static void setDefaultCallRingTone(RingToneObject tone)
	{
		// Null stores 0, which isValid reads as no tone.
		Preferences.setIntValue(kDefaultCallTone, (tone == null) ? 0 : tone.getID());
	}

	public static RingToneObject getDefaultVoicemailRingTone()
	{
		return new RingToneObject(Preferences.getIntValue(kDefaultVoicemailTone, 0));
	}

	public static void setDefaultVoicemailRingTone(RingToneObject tone)
	{
		Preferences.setIntValue(kDefaultVoicemailTone, (tone == null) ? 0 : tone.getID());
	}
}
