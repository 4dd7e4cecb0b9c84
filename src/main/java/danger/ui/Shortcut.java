package danger.ui;

import danger.app.Event;

/** Shortcut labels as menus show them, and the modifiers a shortcut key comes with. */
public class Shortcut
{
	/** The modifiers of e that count for a shortcut: shift and alt. */
	public static int getShortcutModifiersForEvent(Event e)
	{
		return e.modifiers & (EventManager.kModShift | EventManager.kModAlt);
	}

	/** The label of key c with modifiers: bit 1 (shift) puts a '^' before it. */
	public static String makeShortcutLabel(char c, int modifiers)
	{
		// No other modifier bit changes the label.
		return ((modifiers & 1) != 0 ? "^" : "") + c;
	}
}
