/*
 * Runs the jump-shortcut list screen, plugging a ShortcutListView into the shared ModuleWindow
 * handling for menus, restore-defaults, revert and save. createAndShow pulls the window from
 * launcher resources, and onDecoded then binds the list view, which every later handler uses, so
 * decoding must come first. Discard events and removeMapping clear an app's hot key through
 * HotKeyManager. A one-shot flag lets a caller swallow the next jump-key release.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.app.ResourceIDs;
import danger.ui.Menu;

public final class JumpShortcutsWindow extends ModuleWindow implements LauncherResources, PreferenceConstants, ResourceIDs {
    private ShortcutListView mListView;
    private boolean mIgnoreJumpUp;

    public static final ModuleWindow createAndShow () {
        // Screen resource 119 decodes into this window; the cast assumes it is a ModuleWindow.
        ModuleWindow window = (ModuleWindow) Launcher.sMe.getResources().getScreen (119);
        window.show();
        return window;
    }

    public final void onDecoded() {
        // Descendant 1 must be a ShortcutListView; init gets this window before snapHeight runs.
        mListView = (ShortcutListView) getDescendantWithID (1);
        mListView.init (this);
        mListView.snapHeight();

        setupMenu (59, 2);
    }

    final int getPrefsSubMenuItemID () { return 6; }
    final void askRestoreDefaults() { showRestoreDefaultsAlert (86); }
    final void restoreDefaults() { HotKeyManager.restoreDefaults(); }

    public final boolean receiveEvent (final Event e) {
        switch (e.type) {
            // Consumed here, so the superclass never sees this event type.
            case EVENT_DISCARD_SHORTCUT:  mListView.removeSelectedMapping();  return true;
            default:  break;
        }
        return super.receiveEvent (e);
    }

    public final boolean eventWidgetUp (int inWhichWidget, Event e) {
        switch (inWhichWidget) {
            case -9:
                // Swallow a single jump key up when asked to.
                if (mIgnoreJumpUp) {
                    // Clearing the flag makes the swallow one-shot; the next release of widget -9
                    // reaches the superclass again.
                    mIgnoreJumpUp = false;
                    return true;
                }
                break;
            case -3:
                hide();
                return true;
        }
        return super.eventWidgetUp (inWhichWidget, e);
    }

    protected final void onHide() {
        // The list view is told before the superclass hides the window.
        mListView.hideWindow();
        super.onHide();
    }

    final boolean save() {
        // Mapping changes go straight to HotKeyManager, so save does no work and always reports
        // success.
        return true;
    }

    public final void adjustActionMenuState (final Menu inMenu) {
        // Menu item 1 is enabled only while a mapping is selected.
        inMenu.enableItemWithID (1, mListView.mappingIsSelected());
        super.adjustActionMenuState (inMenu);
    }

    final boolean revert() {
        mListView.revert();
        return true;
    }

    final void removeMapping (final Bundle inApp) {
        // A hot key of '\0' means none is assigned, so such apps are left alone and the view is
        // not repainted.
        if (HotKeyManager.hotKeyForApp (inApp) == '\0') return;
        HotKeyManager.assignHotKey (inApp, '\0');
        mListView.invalidate();
    }

    public final void setIgnoreJumpUp (boolean w) { mIgnoreJumpUp = w; }
}
