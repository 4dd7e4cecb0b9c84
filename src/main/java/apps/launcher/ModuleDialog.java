/*
 * Dialog form of the same widget handling for a ModuleWindow, without a separate blocks flag.
 */
package apps.launcher;

import danger.app.Event;
import danger.ui.DialogWindow;

public class ModuleDialog extends DialogWindow {

    protected ModuleWindow mModuleWindow;

    /**
     * Must be called before any widget event or blocksChooser call, because those use
     * mModuleWindow without a null check.
     */
    public void setModuleWindow(ModuleWindow moduleWindow) {
        mModuleWindow = moduleWindow;
    }

    public boolean eventWidgetDown(int which, Event e) {
        switch (which) {
        case 0xfffffff7:
            if (mModuleWindow.canSave()) {
                mModuleWindow.save();
                Launcher.sMe.moduleHidden();
            }
            break;
        }
        return super.eventWidgetDown(which, e);
    }

    public boolean eventWidgetUp(int which, Event e) {
        switch (which) {
        case 0xfffffff7:
            // When the window cannot save, save is still called and the release is consumed, so
            // dialog and window stay visible. Otherwise both hide and the launcher is notified.
            if (!mModuleWindow.canSave()) {
                mModuleWindow.save();
                return true;
            }

            hide();
            mModuleWindow.hideOnJump();
            Launcher.sMe.moduleHidden();
            break;
        }
        return super.eventWidgetUp(which, e);
    }

    public boolean blocksChooser() {
        return !mModuleWindow.canSave();
    }

    public ModuleDialog() {
    }

    public ModuleDialog(String inTitle, int windowStyle, boolean showCancel) {
        super(inTitle, windowStyle, showCancel);
    }
}
