package danger.ui;

/** A view that shows a tool tip when the focus rests on it (see ToolTipHandler). */
public interface ToolTipOwner
{
	/**
	 * Called by ToolTipHandler when the wait ends; it can be called again after each reset.
	 */
	void showToolTip();
}
