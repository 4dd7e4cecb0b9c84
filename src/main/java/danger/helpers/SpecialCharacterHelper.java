package danger.helpers;

import danger.app.Event;
import danger.app.Listener;
import danger.system.Strings;
import danger.ui.Menu;

/**
 * Lets the user pick a special character from a menu; the pick reaches the target as a key down
 * event (type -6, the character in what). The characters are the system's groups (string array
 * -11001); an initial group character limits the menu to the group holding it.
 */
public class SpecialCharacterHelper extends Listener
{
	private static final int kEventKeyDown = -6;

	private Listener mTarget;
	private char mInitialGroup;

	public SpecialCharacterHelper(Listener target)
	{
		mTarget = target;
	}

	public SpecialCharacterHelper(Listener target, char initialGroup)
	{
		mTarget = target;
		mInitialGroup = initialGroup;
	}

	/**
	 * The picker is opened by the symbol key going down, and its release must not count as a pick.
	 * The menu picks on key downs only, so a release never picks and there is nothing to do.
	 */
	public void setIgnoreFirstSymKeyUp(boolean ignore)
	{
	}

	public void show()
	{
		String[] groups = Strings.getArray(-11001);
		// With no groups available, no menu is shown.
		if (groups == null)
			return;

		String chars = "";
		for (int i = 0; i < groups.length; i++)
		{
			// A group holding the initial character replaces the groups joined so far and ends the
			// loop; with no match, or no initial group, all groups are joined.
			if (mInitialGroup != 0 && groups[i].indexOf(mInitialGroup) >= 0)
			{
				chars = groups[i];
				break;
			}
			chars += groups[i];
		}

		Menu menu = new Menu("");
		for (int i = 0; i < chars.length(); i++)
			menu.addItem(String.valueOf(chars.charAt(i)), kEventKeyDown, chars.charAt(i), null, this);
		menu.centerOnScreen();
		menu.enterMenu(true);
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == kEventKeyDown)
		{
			// Sent on as a new key down event to mTarget, with the character in data.
			mTarget.sendEvent(new Event(mTarget, kEventKeyDown, e.data, 0, null));
			return true;
		}
		return super.receiveEvent(e);
	}
}
