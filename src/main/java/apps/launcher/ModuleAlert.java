/*
 * Alert placed in front of a ModuleWindow. On widget 0xfffffff7 it saves the window if it can,
 * hides both alert and window, and tells the launcher the module is hidden. blocksChooser reports
 * whether the chooser must stay blocked.
 */
package apps.launcher;

import danger.app.Event;
import danger.ui.AlertWindow;

public class ModuleAlert extends AlertWindow {

    private ModuleWindow mModuleWindow;
    private boolean mBlocksChooser;

    public void setModuleWindow(ModuleWindow moduleWindow) {
        mModuleWindow = moduleWindow;
    }

    public boolean eventWidgetDown(int which, Event e) {
        switch (which) {
        case 0xfffffff7:
            if ((mModuleWindow != null) && (mModuleWindow.canSave())) {
                mModuleWindow.save();
                Launcher.sMe.moduleHidden();
            }
            break;
        }
        return super.eventWidgetDown(which, e);
    }

    /**
     * A set blocks flag swallows the release entirely. A window that cannot save still gets save
     * called and the release is consumed, so the alert stays up.
     */
    public boolean eventWidgetUp(int which, Event e) {
        switch (which) {
        case 0xfffffff7:
            if (mBlocksChooser) {
                return true;
            }

            if (mModuleWindow != null) {
                if (!mModuleWindow.canSave()) {
                    mModuleWindow.save();
                    return true;
                }
                hide();
                mModuleWindow.hideOnJump();
                Launcher.sMe.moduleHidden();
            }
            break;
        }
        return super.eventWidgetUp(which, e);
    }

    public boolean blocksChooser() {
        if (mBlocksChooser) {
            return true;
        }

        return ((mModuleWindow != null) && (!mModuleWindow.canSave()));
    }

    public void setBlocksChooser(boolean blocks) {
        mBlocksChooser = blocks;
    }
}
