/*
 * Base class for the settings panels. It builds each panel's action menu, handles the
 * panel-switching, help, done and cancel commands, and moves between panels. Two static fields are
 * shared by all panels: s_current is the visible panel (set in show, cleared in hide), and
 * s_showNextPanelEvent is the pending panel request. saveAndShowNext saves and hides the current
 * panel, then opens the requested panel only if save returned true. onDone and onCancel clear the
 * pending request before hiding. Subclasses override save, revert and getSettingsSubMenuItemID and
 * call buildActionMenu from their constructors.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.ui.Menu;
import danger.ui.MenuItem;

/**
 * Settings Window
 * <p/>
 * This is the super class for all the settings panels.
 *
 * @see apps.telephone.PhoneSecondaryWindow
 * @see apps.telephone.Telephone
 */

// ------------------------------------------------------------------------
//  •   class SettingsWindow
// ------------------------------------------------------------------------
class SettingsWindow extends PhoneSecondaryWindow implements TelephoneEvents, Resources {

    /*
     * Shared panel state
     */
    private static int s_showNextPanelEvent = 0;
    /**
     * Shared across all panels and cleared by hide, so it is null whenever no panel is showing.
     */
    private static SettingsWindow s_current = null;

    /**
     * The menu is cleared before loading so repeated calls do not duplicate items.
     * getSettingsSubMenuItemID is called from here, which means a subclass override runs during
     * that subclass's constructor.
     */
    final void buildActionMenu(int menuID, int menuItemID) {
        Menu menu = getActionMenu();
        menu.removeAllItems();
        menu.addFromResource(Telephone.sMe.getResources(), menuID, this);
        addMoreSettingsMenu(menuItemID);
}

    // ------------------------------------------------------------------------
    //  •   show
    // ------------------------------------------------------------------------
    /**
     * Records this window as the current settings panel, then shows it.
     */
    public void show() {
        // The panel is recorded before it is shown, so saveAndShowNext can find it.
        s_current = this;
        super.show();
    }

    // ------------------------------------------------------------------------
    //  •   hide
    // ------------------------------------------------------------------------
    /**
     * Clears the current settings panel, then hides the window.
     */
    public void hide() {
        s_current = null;
        super.hide();
    }

    // ------------------------------------------------------------------------
    //  •   eventWidgetUp
    // ------------------------------------------------------------------------
    /**
     * Overriden event widget function for use by all settings classes.
     *
     * @param inWhichWidget The widget that was pressed.
     * @param e             The event that was fired.
     */
    public boolean eventWidgetUp(int inWhichWidget, Event e) {
        switch (inWhichWidget) {
            // Widget -20 reverts and hides, the same as the cancel menu command 32793.
            case -20:
                //  •   revert and pop window
                //v========================================================v\\\
                onCancel();
                //^========================================================^\\\

                return true;
        }

        return super.eventWidgetUp(inWhichWidget, e);
    }

    // ------------------------------------------------------------------------
    //  •   receiveEvent
    // ------------------------------------------------------------------------
    public boolean receiveEvent(Event e) {
        switch (e.type) {
            // Each of these seven types opens a particular panel. showSettingsPanelImmediately
            // switches on the same values, so a new panel must be added in both places.
            case 32786:
            case 32789:
            case 32790:
            case 32797:
            case 32840:
            case 32849:
            case 32866:
                saveAndShowNext(e.type);
                return true;

            // Alert 297 is the context help.
            case 32787:
                //  •   pop the context help
                //v========================================================v\\\
                Telephone.sMe.getResources().getAlert(297, this).show();
                //^========================================================^\\\
                return true;

            // The done command saves and then hides.
            case 32791:
                //  •   save and pop window
                //v========================================================v\\\
                onDone();
                //^========================================================^\\\
                return true;

            // The cancel command reverts without saving and then hides.
            case 32793:
                //  •   revert and pop window
                //v========================================================v\\\
                onCancel();
                //^========================================================^\\\
                return true;
        }
        return super.receiveEvent(e);
    }

    // ------------------------------------------------------------------------
    //  •   addMoreSettingsMenu
    // ------------------------------------------------------------------------
    /**
     * Sets up the settings submenu of the action menu.
     *
     * @param settingsMenuItemID The id of the menu item holding the settings submenu.
     */
    private final void addMoreSettingsMenu(int settingsMenuItemID) {
        //  •   initialize local vars
        //v============================================================v\\\
        Menu actionMenu = getActionMenu();
        // The item with this ID must exist and have a submenu; otherwise the chained calls fail.
        Menu settingsMenu = actionMenu.getItemWithID(settingsMenuItemID).getSubMenu();

        // Let the window controller adjust the settings submenu.
        WindowController.adjustSettingsSubmenu(settingsMenu);
        // The base class returns -1, so each panel overrides this to name its own entry.
        int settingsSubMenuItemID = getSettingsSubMenuItemID();
        MenuItem settingsMenuItem = settingsMenu.getItemWithID(settingsSubMenuItemID);

        // Disable and mark the item for this panel.
        settingsMenuItem.disable();

        // The current panel's entry is disabled so it cannot be picked again, and marked to show
        // which panel is open.
        settingsMenuItem.mark();
        //^============================================================^\\\
    }

    // ------------------------------------------------------------------------
    //  •   getSettingsSubMenuItemID
    // ------------------------------------------------------------------------
    int getSettingsSubMenuItemID() {
        return -1;
    }

    // ------------------------------------------------------------------------
    //  •   save
    // ------------------------------------------------------------------------
    boolean save() {
        return true;
    }

    // ------------------------------------------------------------------------
    //  •   revert
    // ------------------------------------------------------------------------
    void revert() { }

    // ------------------------------------------------------------------------
    //  •   onDone
    // ------------------------------------------------------------------------
    final void onDone() {
        // Clearing the pending request means nothing opens after this hide.
        s_showNextPanelEvent = 0;
        save();
        hide();
    }

    // ------------------------------------------------------------------------
    //  •   onCancel
    // ------------------------------------------------------------------------
    private final void onCancel() {
        s_showNextPanelEvent = 0;
        // Only the values revert restores are undone; save is not called.
        revert();
        hide();
    }

    // ------------------------------------------------------------------------
    //  •   saveAndShowNext
    // ------------------------------------------------------------------------
    static void saveAndShowNext(int showNextPanelEvent) {
        // The request is recorded first so that showNextPanel sees it after the current panel is
        // hidden.
        s_showNextPanelEvent = showNextPanelEvent;

        if (s_current != null) {
            // If save returns false, the panel is still hidden but the next panel is not opened;
            // the request stays recorded until it is replaced or cleared.
            boolean showNextAfterHide = s_current.save();
            s_current.hide();

            if (showNextAfterHide)
                showNextPanel();
        } else
            showNextPanel();
    }

    // ------------------------------------------------------------------------
    //  •   showNextPanel
    // ------------------------------------------------------------------------
    static void showNextPanel() {
        // Zero means no panel is pending.
        if (0 != s_showNextPanelEvent)
            showSettingsPanelImmediately(s_showNextPanelEvent);
    }

    // ------------------------------------------------------------------------
    //  •   showSettingsPanelImmediately
    // ------------------------------------------------------------------------
    private static final void showSettingsPanelImmediately(int eventType) {
        // Unlisted types do nothing. 32797 goes through ForwardingWindow, and 32866 sends the
        // Bluetooth service a message with action "pair-headset" instead of opening a screen.
        switch (eventType) {
            case 32786:
                Telephone.sMe.getResources().getScreen(270).show();
                break;

            case 32789:
                Telephone.sMe.getResources().getScreen(378).show();
                break;

            case 32790:
                Telephone.sMe.getResources().getScreen(269).show();
                break;

            case 32797:
                ForwardingWindow.createAndShow();
                break;

            case 32840:
                Telephone.sMe.getResources().getScreen(360).show();
                break;

            case 32849:
                Telephone.sMe.getResources().getScreen(152).show();
                break;

            case 32866:
                System.err.println("Show Bluetooth Pairing.");
                IPCMessage message = new IPCMessage();
                message.addItem("action", "pair-headset");
                Registrar.sendMessage("Bluetooth", message, null);
                break;
        }
    }

}
