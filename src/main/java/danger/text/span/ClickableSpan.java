package danger.text.span;

import danger.ui.Menu;

/**
 * A span the user can select and click.
 */
public interface ClickableSpan
{
	/**
	 * Acts on a click; true when it was handled.
	 */
	boolean click(Spanned text);

	/**
	 * The menu of actions for the span, or null.
	 */
	Menu getContextMenu(Spanned text);
}
