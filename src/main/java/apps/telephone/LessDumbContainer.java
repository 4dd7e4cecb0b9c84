/*
 * A container that takes focus only when the base class allows it and at least one child is
 * focusable.
 */
package apps.telephone;

import danger.ui.Container;

public class LessDumbContainer extends Container 
{
	public final boolean isFocusable() 
	{
		return super.isFocusable() && (getFirstFocusableChild() != null);
	}
}
