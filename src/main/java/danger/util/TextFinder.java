package danger.util;

import danger.ui.ListSelectMenu;

/**
 * Finds completions for a type-ahead field: fills the menu with matches for the key typed so far.
 */
public interface TextFinder
{
	void search(ListSelectMenu menu, String inKey);
}
