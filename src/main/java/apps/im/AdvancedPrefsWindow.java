/*
 * Hosts the advanced preferences view in the screen decoded from resource 146. create decodes the
 * screen, which sets mView, and then loads the current preferences into the view. Save writes the
 * changed settings before closing. Both save and discard hide the window and clear IM's reference
 * to it.
 */
package apps.im;

import danger.app.AppResources;
import danger.app.Event;
import danger.ui.ScreenWindow;

public class AdvancedPrefsWindow extends ScreenWindow implements IMResources, AppResources, IMEvents {
    AdvancedPrefsView mView;

    public static AdvancedPrefsWindow create(IM inApp) {
        AdvancedPrefsWindow w = (AdvancedPrefsWindow)inApp.getResources().getScreen(146);
        w.init(inApp);
        return w;
    }

    @Override
	public void onDecoded() {
        mView = (AdvancedPrefsView)(getDescendantWithID(7));
    }

    public void init(IM inApp) {
        mView.Init(inApp);
    }

    @Override
	public final boolean receiveEvent(Event e) {
        switch (e.type) {
        case kCmd_Save:
            mView.SaveSettings();
            hide();
            IM.mAdvancedPrefsWindow = null;
            return true;

        case kCmd_Discard:
            hide();
            IM.mAdvancedPrefsWindow = null;
            return true;

        default:
            return super.receiveEvent(e);
        }
    }

    void Reset() {
        mView.Reset();
    }
}
