/*
 * Alert window that returns true from each of its four blocks queries, reporting that it blocks
 * volume buttons, floating controls, the chooser and the key guard.
 */
package apps.registration;

import danger.ui.AlertWindow;

public class RegistrationAlert extends AlertWindow
{
    public boolean blocksVolumeButtons ()
    {
        return true;
    }

    public boolean blocksFloatingControls ()
    {
        return true;
    }

    public boolean blocksChooser ()
    {
        return true;
    }

    public boolean blocksKeyGuard ()
    {
        return true;
    }
}
