/*
 * Full-screen window with background colour 0 that hides itself when widget -3 is released and
 * passes every other release to ScreenWindow.
 */
package apps.launcher;

import danger.app.Event;
import danger.ui.ScreenWindow;

final class MirrorWindow extends ScreenWindow {

    public final boolean eventWidgetUp(int which, Event e) {
        if (which == -3) {
            hide();
            return true;
        }

        return super.eventWidgetUp(which, e);
    }

    MirrorWindow() {
        super(true);

        setBackgroundColor(0);
    }
}
