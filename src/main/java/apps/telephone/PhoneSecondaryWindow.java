/*
 * Gives the telephone's secondary windows a base that reports when they show, hide or activate to
 * the WindowController singleton. Each call runs the superclass behaviour first and notifies the
 * controller afterward.
 */
package apps.telephone;

import danger.ui.ScreenWindow;

/*
 * Base class for the telephone's secondary screen windows.
 */
abstract public class PhoneSecondaryWindow extends ScreenWindow
{
	//
	//	Instance channels
	//
	public void		show()
	{
		super.show();
		WindowController.getInstance().onSecondaryWindowShow();
	}
	
	public void		hide()
	{
		super.hide();
		// The hidden window passes itself, so the controller can tell which window went away.
		WindowController.getInstance().onSecondaryWindowHide(this);
	}
	
	public final void	onScreenWindowActivate()
	{
		super.onScreenWindowActivate();
		WindowController.getInstance().setActiveSecondaryWindow(this);
	}
}
