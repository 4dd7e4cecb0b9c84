package apps.launcher;

import danger.app.Event;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * The service module (screen 1004): which network service the device signs in to. The popup
 * lists the service in use and those added with the add service dialog; saving another one
 * asks first, then points the "dispatcher" setting at its address, which the next connection
 * uses. Added services are kept in the setting "services", one "name|address|group" a line.
 */
public final class ServiceWindow extends ModuleWindow implements ServiceResources, ServiceEvents
{
    /**
     * Each line of this setting is "name|address|group", separated by newlines.
     */
    private static final String kServicesKey = "services";
    private static final String kDispatcherKey = "dispatcher";
    /**
     * The switch alert's OK: data is the chosen item.
     */
    private static final int kEventSwitchService = 40002;

    /**
     * The window on screen, if any, so addService can refresh its popup. Set in show and cleared
     * in onHide.
     */
    private static ServiceWindow sShown;

    private PopupMenu mServiceMenu;
    /**
     * Addresses of the popup's items, in their order.
     */
    private Vector mAddresses;

    public static final ModuleWindow createAndShow()
    {
        ServiceWindow window = (ServiceWindow) Launcher.sMe.getResources().getScreen(kServiceScreen);
        window.show();
        return window;
    }

    /**
     * Adds the service to the list (a service with that address is replaced) and shows it in the
     * open window. The connection flags do not apply here: the simulator always connects through
     * its secure socket.
     */
    static final void addService(String name, String address, boolean securePort, boolean secure,
                                 boolean redirector, String group)
    {
        // An empty or null address adds nothing. An empty name falls back to the address.
        if (StringUtils.isEmpty(address))
            return;
        if (StringUtils.isEmpty(name))
            name = address;
        String[] services = loadServices();
        StringBuffer b = new StringBuffer();
        // Entries with the same address are dropped, so adding an address again replaces its entry
        // and moves it to the end.
        for (int i = 0; i < services.length; i++) {
            if (!address.equals(field(services[i], 1)))
                b.append(services[i]).append('\n');
        }
        // A null group is written as empty, so every line still has three fields.
        b.append(name).append('|').append(address).append('|').append((group != null) ? group : "");
        Settings.setStringValue(kServicesKey, b.toString());
        // Only an open window is refreshed. A closed one reads the list when it is next restored.
        if (sShown != null)
            sShown.restore();
    }

    public final void onDecoded()
    {
        setupCancelMenu();
        mServiceMenu = (PopupMenu) getDescendantWithID(kID_ServiceMenu);
        ((Button) getDescendantWithID(kID_AddServiceButton)).setEvent(this, EVENT_ADD_SERVICE);
        restore();
    }

    public final void show()
    {
        sShown = this;
        super.show();
    }

    protected final void onHide()
    {
        sShown = null;
        super.onHide();
    }

    /**
     * The popup filled anew: the service in use first, then the added ones.
     */
    final void restore()
    {
        String current = Settings.getStringValue(kDispatcherKey);
        mAddresses = new Vector();
        mServiceMenu.removeAllItems();
        // When set, the service in use is item 0, which save treats as no change.
        if (current != null) {
            mServiceMenu.addItem(current);
            mAddresses.addElement(current);
        }
        String[] services = loadServices();
        for (int i = 0; i < services.length; i++) {
            String address = field(services[i], 1);
            // An added service at the address in use, or a repeated address, is listed once. This
            // keeps mAddresses index for index with the popup items.
            if (mAddresses.contains(address))
                continue;
            String group = field(services[i], 2);
            String title = field(services[i], 0);
            // With a group the item reads "group: name", for example "Lab: Test". Without one it
            // reads "Test".
            mServiceMenu.addItem(StringUtils.isEmpty(group) ? title : group + ": " + title);
            mAddresses.addElement(address);
        }
        // The selection always returns to the first item.
        mServiceMenu.setValue(0);
        invalidate();
    }

    final boolean revert()
    {
        restore();
        return true;
    }

    /**
     * Another service than the one in use asks before switching.
     */
    final boolean save()
    {
        int index = mServiceMenu.getValue();
        // Item 0 or an index outside the list means nothing to switch, and save completes at once.
        if (index <= 0 || index >= mAddresses.size())
            return true;
        AlertWindow alert = Launcher.sMe.getAlert(kSwitchServiceAlert, this);
        alert.setMessageFormatText(mServiceMenu.getItem(index).getTitle());
        // The alert's control 1 carries only the item index. It is looked up in mAddresses when OK
        // arrives, so the list must not be rebuilt in between.
        alert.setEventForControlWithID(1, new Event(this, kEventSwitchService, 0, index, null));
        alert.show();
        // False keeps the module open until the alert is answered.
        return false;
    }

    public final boolean receiveEvent(Event e)
    {
        switch (e.type) {
            case EVENT_ADD_SERVICE:
                AddServiceDialog.createAndShow();
                return true;

            case kEventSwitchService:
                // Written and saved before hiding. The new address is used by the next connection.
                Settings.setStringValue(kDispatcherKey, (String) mAddresses.elementAt(e.data));
                Settings.save();
                hide();
                return true;
        }
        return super.receiveEvent(e);
    }

    private static String[] loadServices()
    {
        String s = Settings.getStringValue(kServicesKey);
        if (StringUtils.isEmpty(s))
            return new String[0];
        Vector v = new Vector();
        int start = 0;
        // Using "<=" lets the last line, which has no newline, be read. Empty lines are skipped:
        // "a\n\nb\n" gives "a" and "b".
        while (start <= s.length()) {
            int end = s.indexOf('\n', start);
            if (end < 0)
                end = s.length();
            if (end > start)
                v.addElement(s.substring(start, end));
            start = end + 1;
        }
        String[] services = new String[v.size()];
        v.copyInto(services);
        return services;
    }

    /**
     * Field i of a "name|address|group" line ("" when missing).
     */
    private static String field(String line, int i)
    {
        int start = 0;
        for (int k = 0; k < i; k++) {
            // indexOf gives -1 when a separator is missing, so start becomes 0. For example,
            // field("n|a", 2) returns "".
            start = line.indexOf('|', start) + 1;
            if (start == 0)
                return "";
        }
        int end = line.indexOf('|', start);
        return (end < 0) ? line.substring(start) : line.substring(start, end);
    }
}
