/*
 * Base screen for launcher settings modules, with shared menu setup and handling of done, cancel
 * and restore events. Its canSave, save, revert and restore hooks here succeed or do nothing, and
 * they can be overridden. Widget presses and releases go through canSave and save, so a module
 * that cannot save is kept on screen. Hiding reports to Launcher.sMe.moduleHidden.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;

class ModuleWindow extends ScreenWindow implements LauncherResources, LauncherResourceEvents {

    protected void addPrefsMenu(int index) {
        Menu menu = getActionMenu();
        MenuItem item = menu.getItemWithID(index);
        item.addSubMenu(Launcher.sMe.getPrefsMenu());
    }

    protected void setupRestoreMenu() {
        setupMenu(253, 1);
    }

    protected void setupCancelMenu() {
        setupMenu(254, 1);
    }

    protected void setupMinimalMenu() {
        setupMenu(252, 1);
    }

    /**
     * Clears the action menu and loads menu resource menuType into it with this window as
     * listener. It then attaches the launcher prefs menu under item prefsMenuIndex, which the
     * helpers above always pass as 1. The prefs step must come after the load because it looks
     * that item up.
     */
    protected void setupMenu(int menuType, int prefsMenuIndex) {
        Menu menu = getActionMenu();
        menu.removeAllItems();

        menu.addFromResource(Launcher.sMe.getResources(), menuType, this, this);
        addPrefsMenu(prefsMenuIndex);
    }

    public void adjustActionMenuState(Menu menu) {
        Launcher.sMe.adjustPrefsSubMenuState();

        super.adjustActionMenuState(menu);
    }

    void resume() {
    }

    boolean canSave() {
        return true;
    }

    boolean save() {
        return true;
    }

    protected void onHide() {
        Launcher.sMe.moduleHidden();
        super.onHide();
    }

    public void hideOnJump() {
        hide();
    }

    boolean revert() {
        return true;
    }

    void restoreDefaults() {
    }

    void askRestoreDefaults() {
    }

    void showRestoreDefaultsAlert(int inMessageStringId) {
        showRestoreDefaultsAlert(inMessageStringId, this);
    }

    void showRestoreDefaultsAlert(int inMessageStringId, ModuleWindow inOKEventReceiver) {
        // Alert resource 192 sends its OK event to inOKEventReceiver, so a window other than this
        // one can receive the restore request.
        AlertWindow alert = Launcher.sMe.getAlert(192, inOKEventReceiver, this);
        alert.setMessage(Launcher.sMe.getResources().getString(inMessageStringId));
        alert.show();
    }

    void onDataStoreRestored() {
    }

    public boolean receiveEvent(Event e) {
        switch (e.type) {
        // Restore resets the values and then invalidates so the window repaints them. Done and
        // cancel hide only when save or revert succeeds.
        case EVENT_RESTORE_DEFAULTS:
            restoreDefaults();
            invalidate();
            return true;
        case EVENT_SETTINGS_DONE:
            if (save()) hide();
            return true;
        case EVENT_ASK_RESTORE_DEFAULTS:
            askRestoreDefaults();
            return true;
        case EVENT_SETTINGS_CANCEL:
            if (revert()) hide();
            return true;

        default:
            return super.receiveEvent(e);
        }
    }

    public boolean eventWidgetDown(int which, Event e) {
        switch (which) {
        case 0xfffffff7:
            // On press, a module that can save saves at once and is handed to the launcher to be
            // hidden.
            if (canSave()) {
                save();
                Launcher.sMe.setWindowToHide(this);
                Launcher.sMe.moduleHidden();
            }
            break;
        }
        return super.eventWidgetDown(which, e);
    }

    public boolean eventWidgetUp(int which, Event e) {
        switch (which) {
        case 0xffffffec:
            if (revert()) {
                hide();
            }
            return true;
        case 0xfffffffd:
            if (save()) {
                hide();
            }
            return true;

        case 0xfffffff7:
            // A module that cannot save calls save and consumes the release instead of hiding, so
            // it stays on screen.
            if (!canSave()) {
                save();
                return true;
            }
            hideOnJump();
            break;
        }
        return super.eventWidgetUp(which, e);
    }

    public boolean blocksChooser() {
        return !canSave();
    }
 
    int getPrefsSubMenuItemID() {
        return -1;
    }

    void handleMessage(IPCMessage inMessage) {
    }

    public ModuleWindow() {
    }

    public ModuleWindow(boolean fullScreen) {
        super(fullScreen);
    }
}
