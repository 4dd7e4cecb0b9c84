/*
 * Quick-tour panel that sends kCmd_RestartTutorial when widget -20 is released and passes other
 * widgets to the superclass; NEXT goes to state 24, BACK to 22.
 */
package apps.registration;

import danger.app.Event;

public class QuickTourCancelButtonPanel extends RegistrationPanel
{
    public boolean eventWidgetUp (int widget, Event event)
    {
        switch (widget)
        {
        case -20:
            sendEvent (new Event (this, kCmd_RestartTutorial));
            return true;
        }
        return super.eventWidgetUp (widget, event);
    }

    public void showNextPanel ()
    {
        setState (24);
    }

    public void showPreviousPanel ()
    {
        setState (22);
    }
}
