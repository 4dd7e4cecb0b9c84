package danger.system;

import java.util.Hashtable;

/**
 * Turns key codes into characters after the keyboard's map, and keeps the meta keys: shift (88)
 * and alt (89) act while held, on the next key after a tap, and stay on after a double tap
 * (locked) until tapped again or cancelled. An overlay (the dial pad printed on the keys) can
 * take over the keys it covers.
 *
 * Modifier bits (as danger.ui.EventManager sets them): 1 shift, 2 alt, 16 jump key held, 32 menu
 * key held.
 */
public class KeyboardManager
{
	public static final int kShift = 1;
	public static final int kAlt = 2;
	public static final int kJump = 16;
	public static final int kMenu = 32;

	static final int kShiftKey = 88;
	static final int kAltKey = 89;
	static final int kJumpKey = 103;
	static final int kMenuKey = 104;

	/** The dial pad printed on the letter keys, and the digit keys' own digits. */
	public static final Overlay OVERLAY_PHONECHOP = new Overlay(new int[] {
		33, '1', 34, '2', 35, '3', 49, '4', 50, '5', 51, '6', 64, '7', 65, '8', 66, '9',
		32, '*', 48, '0', 52, '#',
		16, '1', 17, '2', 18, '3', 19, '4', 20, '5', 21, '6', 22, '7', 23, '8', 24, '9', 25, '0'
	});

	static Hashtable sKeymap;
	static Overlay sActiveOverlay;

	static int sHeld;
	static int sOnce;
	static int sLocked;
	static int sLastTapped;
	static boolean sOtherKeySinceMetaDown;

	public static class Overlay
	{
		Hashtable mKeys = new Hashtable();

		Overlay(int[] pairs)
		{
			// Key codes and characters alternate, so the array needs an even length. A repeated
			// key code keeps its last character.
			for (int i = 0; i < pairs.length; i += 2)
				mKeys.put(new Integer(pairs[i]), new Character((char)pairs[i + 1]));
		}

		/**
		 * The overlay's character for the key, or 0.
		 */
		int get(int keycode)
		{
			Character c = (Character)mKeys.get(new Integer(keycode));
			return (c == null) ? 0 : c.charValue();
		}
	}

	/**
	 * While set, typed keys the overlay covers give its characters.
	 */
	public static synchronized void setActiveOverlay(Overlay overlay)
	{
		sActiveOverlay = overlay;
	}

	/**
	 * The character of the key under the modifiers and the active overlay; 0 for a key
	 * without one.
	 */
	public static int translateKey(int keycode, int modifiers)
	{
		return translateKey(keycode, modifiers, sActiveOverlay);
	}

	/**
	 * As above with the given overlay (null for none).
	 */
	public static int translateKey(int keycode, int modifiers, Overlay overlay)
	{
		// An overlay character wins over the keymap whatever the modifiers, so shift or alt cannot
		// reach the letter under a covered key.
		if (overlay != null)
		{
			int c = overlay.get(keycode);
			if (c != 0)
				return c;
		}
		String chars = (String)keymap().get(new Integer(keycode));
		if (chars == null)
			return 0;
		// Alt wins when both are set. Each keymap string holds the plain, shifted and alt
		// characters at indices 0, 1 and 2.
		if ((modifiers & kAlt) != 0)
			return chars.charAt(2);
		if ((modifiers & kShift) != 0)
			return chars.charAt(1);
		return chars.charAt(0);
	}

	/**
	 * As translateKey(keycode, modifiers & mask, null): only the modifiers in the mask count.
	 */
	public static int translateKey(int keycode, int mask, int modifiers)
	{
		// Never uses the active overlay, unlike the two-argument form.
		return translateKey(keycode, modifiers & mask, (Overlay)null);
	}

	/**
	 * The device's buttons (arrows, jump, menu, back, wheel) rather than keys that type.
	 */
	public static boolean isWidget(int keycode)
	{
		// Key codes 96 to 127 inclusive.
		return keycode >= 96 && keycode < 128;
	}

	/**
	 * Feeds one raw key event (type -73 down, -74 up, -75 repeat) and returns the modifiers in
	 * force for it. A tap of shift or alt (down and up with no key between) sets it for the next
	 * key; a second tap locks it; a tap while locked unlocks it.
	 */
	public static synchronized int processRawKey(int type, int keycode)
	{
		int meta = metaBit(keycode);
		if (meta != 0)
		{
			if (type == -73)
			{
				sHeld |= meta;
				sOtherKeySinceMetaDown = false;
			}
			else if (type == -74)
			{
				// Only a tap counts: no other key went down since this meta key did. Menu and jump
				// only act while held, so they never set a one-shot or lock.
				sHeld &= ~meta;
				if (!sOtherKeySinceMetaDown && (meta == kShift || meta == kAlt))
				{
					// A tap steps none → once → locked → none, so a double tap locks and a third
					// tap unlocks.
					if ((sLocked & meta) != 0)
						sLocked &= ~meta;
					else if ((sOnce & meta) != 0)
					{
						sOnce &= ~meta;
						sLocked |= meta;
					}
					else
						sOnce |= meta;
				}
			}
			// A meta key's own event reports the modifiers as they are after this change.
			return sHeld | sOnce | sLocked;
		}

		// Read before the one-shot is cleared, so the key that consumes a tapped shift or alt
		// still gets it.
		int modifiers = sHeld | sOnce | sLocked;
		if (type == -73)
		{
			// A key pressed while a meta key is held turns that press into a chord rather than a
			// tap. Ups and repeats of other keys leave the one-shot alone.
			sOtherKeySinceMetaDown = true;
			sOnce = 0;
		}
		return modifiers;
	}

	public static synchronized int getModifiers()
	{
		return sHeld | sOnce | sLocked;
	}

	public static synchronized boolean isAltLockActive()
	{
		return (sLocked & kAlt) != 0;
	}

	/**
	 * Drops one-shot and locked modifiers.
	 */
	public static synchronized void cancelActiveMeta()
	{
		sOnce = 0;
		sLocked = 0;
	}

	static int metaBit(int keycode)
	{
		switch (keycode)
		{
		case kShiftKey:
			return kShift;
		case kAltKey:
			return kAlt;
		case kMenuKey:
			return kMenu;
		case kJumpKey:
			return kJump;
		}
		return 0;
	}

	static synchronized Hashtable keymap()
	{
		// Built once, on first use, from the settings; the keymap setting is not read again.
		if (sKeymap == null)
		{
			String[] map = Settings.getSimKeymap();
			sKeymap = new Hashtable();
			for (int i = 0; i < map.length; i++)
			{
				// Each entry is "<keycode> <chars>": the code is the text before the first space
				// and the chars are the rest. An entry without a space throws.
				int space = map[i].indexOf(' ');
				sKeymap.put(Integer.valueOf(map[i].substring(0, space)), map[i].substring(space + 1));
			}
		}
		return sKeymap;
	}
}
