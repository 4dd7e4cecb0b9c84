/*
 * A dialog loaded from resource 18 that paints itself as a filled, outlined rounded rectangle and
 * closes on widget -2, on an activate key, or on the 'l' shortcut, which also exits the app. Its
 * size follows its first child plus a margin of 3 on each side.
 */
package apps.registration;

import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;

public class SelectionDialog extends DialogWindow
{
	private static final int ARC_SIZE = 7;

	/*
	 * createAndShow
	 */
	public static SelectionDialog createAndShow()
	{
		// The cast requires dialog resource 18 to be declared as a SelectionDialog.
		return (SelectionDialog)RegistrationApp.sInstance.showDialog(18,null);
	} /* createAndShow */

	/*
	 * eventWidgetUp
	 */
	public boolean eventWidgetUp(int whichWidget, Event event)
	{
		switch( whichWidget )
		{
			case -2:
			{
				hide();
				return true;
			}
		}
		return super.eventWidgetUp(whichWidget,event);
	} /* eventWidgetUp */

	/*
	 * eventKeyUp
	 */
	public boolean eventKeyUp(char key, Event event)
	{
		// Keys that StringUtils counts as activate chars dismiss the dialog; all other keys go to
		// the superclass.
		if ( StringUtils.isActivateChar(key) == true)
		{
			hide();
			return true;
		}
		return super.eventKeyUp(key,event);
	} /* eventKeyUp */

	/*
	 * eventShortcut
	 */
	public boolean eventShortcut(char key, Event event)
	{
		// Shortcut 'l' closes the dialog and exits the registration app
		if (key == 'l')
		{
			hide();
			RegistrationApp.sInstance.exit(false);
			return true;
		}
		return super.eventShortcut(key, event);
	} /* eventShortcut */

	/*
	 * snapToChildren
	 */
	public void snapToChildren(int inLeft, int inTop, int inRight, int inBottom)
	{
		// Ignores the bounds passed in and needs at least one child: a 100x40 child gives a 106x46
		// dialog with the child at (3,3).
		View child = getFirstChild();
		setSize(child.getWidth() + 2*3,child.getHeight() + 2*3);
		child.setPosition(3,3);
	} /* snapToChildren */

	/*
	 * paint
	 */
	public void paint(Pen pen)
	{
		// push and pop bracket the colour changes so the pen's state is restored afterwards.
		pen.push();

		Rect bounds = getBounds();
		pen.setColor(mStyle.getBackgroundColor(false));
		pen.fillRoundRect(bounds,ARC_SIZE,ARC_SIZE);
		// The outline is drawn over the fill with the same 7-unit corner arcs so the two shapes
		// line up.
		pen.setColor(0,0,(char)0xFFFF);
		pen.drawRoundRect(bounds,ARC_SIZE,ARC_SIZE);

		paintChildren(pen);

		pen.pop();
	} /* paint */
} /* SelectionDialog */
