/*
 * A dialog window that answers true to each of its four blocking queries: chooser, floating
 * controls, volume buttons and key guard.
 */
package apps.registration;

import danger.ui.DialogWindow;

public class RegistrationDialog extends DialogWindow 
{
	public boolean blocksChooser() 
	{
		return true;
	}
	public boolean blocksFloatingControls() 
	{
		return true;
	}
	public boolean blocksVolumeButtons() 
	{
		return true;
	}
	public boolean blocksKeyGuard() 
	{
		return true;
	}
}
