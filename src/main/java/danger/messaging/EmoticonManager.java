package danger.messaging;

import danger.ui.EditText;

import java.util.Vector;

/**
 * The emoticons the messaging apps offer in their menus.
 */
public class EmoticonManager
{
	/**
	 * Each row is { glyph, label }, and row order is menu order; ":-\\" is one backslash after the
	 * Java escape.
	 */
	private static final String[][] kEmoticons = {
		{ ":-)", "Smiling" },
		{ ":-(", "Frowning" },
		{ ";-)", "Winking" },
		{ ":-P", "Sticking Out Tongue" },
		{ "=-O", "Surprised" },
		{ ":-*", "Kissing" },
		{ ">:o", "Yelling" },
		{ "8-)", "Cool" },
		{ ":-$", "Money Mouth" },
		{ ":-!", "Foot in Mouth" },
		{ ":-[", "Embarrassed" },
		{ "O:-)", "Innocent" },
		{ ":-\\", "Undecided" },
		{ ":'(", "Crying" },
		{ ":-X", "Lips Are Sealed" },
		{ ":-D", "Laughing" },
	};

	private static EmoticonManager sInstance;

	private Vector mEmoticons = new Vector();

	/**
	 * Synchronized so that two first callers cannot each build a manager.
	 */
	public static synchronized EmoticonManager instance()
	{
		if (sInstance == null)
			sInstance = new EmoticonManager();
		return sInstance;
	}

	/**
	 * EmoticonContainers, in menu order.
	 */
	public Vector getEmoticonList()
	{
		// The list itself is returned, not a copy, so a caller's changes show in every menu.
		return mEmoticons;
	}

	/**
	 * Would show the emoticons typed into the editor as pictures; the simulator's text boxes draw
	 * text only, so there is nothing to do.
	 */
	public void attachTo(EditText editor)
	{
	}

	public void detachFrom(EditText editor)
	{
	}

	private EmoticonManager()
	{
		// Icons stay null: these containers carry glyph and label only.
		for (int i = 0; i < kEmoticons.length; i++)
			mEmoticons.addElement(new EmoticonContainer(kEmoticons[i][0], kEmoticons[i][1], null));
	}
}
