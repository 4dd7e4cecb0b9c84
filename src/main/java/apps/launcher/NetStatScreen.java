/*
 * Network status screen, built from screen resource 151, that shows a basic or an advanced set of
 * rows in a labeled grid. When the show_voice_and_data_usage option is set, it also shows voice
 * and data usage counters. Showing starts fast phone polling and a 1000 ms timer; hiding stops
 * both and deregisters from NetworkStatus. updateValues rewrites every visible value under a lock
 * on the NetStatScreen class that paint also takes. A background thread fills in the radio version
 * once and then refreshes.
 */
package apps.launcher;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Timer;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.ui.GroupBox;
import danger.ui.LabeledGrid;
import danger.ui.Pen;
import danger.ui.ScrollView;
import danger.ui.StaticText;

public class NetStatScreen extends ModuleWindow {

    private static NetStatScreen sInstance = null;

    private static final int kBasicMode = 0;
    private static final int kAdvancedMode = 1;

    /**
     * Timer interval in milliseconds, passed to the Timer created in the constructor.
     */
    private static final int kUpdateInterval = 1000;

    private Timer mTimer;

    private NetworkStatus mNetworkStatus;
    private LabeledGrid mCurrentStatusGrid;
    private StaticText mVoiceTotalText;
    private StaticText mVoiceMonthText;
    private StaticText mVoiceCounterText;
    private StaticText mDataTotalText;
    private StaticText mDataMonthText;
    private StaticText mDataCounterText;
    private int mMode = kBasicMode;
    private String mRadioVersion;
    private String mServiceState;

    /**
        Shared lock object, so that painting and updating the values
        never run at the same time.
    */
    static Class sNetStatScreenClass;

    public static NetStatScreen createAndShow() {
        NetStatScreen screen = (NetStatScreen)Launcher.sMe.getResources().getScreen(151);
        screen.show();
        return screen;
    }

    /**
     * Caches views by resource ID. Without the usage option, the usage group is hidden, the scroll
     * bar is removed and the six usage fields stay null, which is why updateValues checks the same
     * option before touching them.
     */
    public void onDecoded() {
        mCurrentStatusGrid = (LabeledGrid)getDescendantWithID(1);

        if (danger.system.Config.hasOption("show_voice_and_data_usage")) {
            mVoiceTotalText = (StaticText)getDescendantWithID(4);
            mVoiceMonthText = (StaticText)getDescendantWithID(5);
            mVoiceCounterText = (StaticText)getDescendantWithID(6);

            mDataTotalText = (StaticText)getDescendantWithID(9);
            mDataMonthText = (StaticText)getDescendantWithID(10);
            mDataCounterText = (StaticText)getDescendantWithID(11);
        } else {
            GroupBox box = (GroupBox)getDescendantWithID(12);
            box.hide();
            ScrollView scrollView = (ScrollView)getDescendantWithID(13);
            scrollView.setHasScrollbar(false);

        }

        (new RadioRevisionSlurper(this)).start();
        setupMinimalMenu();
    }

    int getPrefsSubMenuItemID() {
        return 2;
    }

    public void onShow() {
        Hardware.getPhoneInterface().setPollFast(true);

        // switchMode toggles, and with two modes this always returns the screen to basic mode
        // before the first update.
        if (mMode != kBasicMode) {
            switchMode();
        }

        updateValues();
        mTimer.start();
        super.onShow();

        if (danger.system.Config.hasOption("show_voice_and_data_usage")) {
            ScrollView scrollView = (ScrollView)getDescendantWithID(13);
            scrollView.pageToHome();
        }
    }

    public void onHide() {
        // Undoes onShow: the listener is removed, the timer stopped and fast polling turned off.
        mNetworkStatus.deregisterListener(this);
        mTimer.stop();
        Hardware.getPhoneInterface().setPollFast(false);
        super.onHide();
    }

    public boolean receiveEvent(Event e) {
        switch (e.type) {
        case 0xffffffe6:
            updateValues();
            return true;

        case EVENT_RESET_DATA_COUNTER:
            NetworkStatus.instance().resetCurrentData();
            return true;
        
        case EVENT_RESET_VOICE_TIMER:
            PhoneUtils.setOdometer(0);
            PhoneUtils.saveOdometer(false);
            return true;

        case 0xffffffe1:
            // The event data carries the new service state code, which is turned into display text
            // before the refresh.
            updateServiceState(e.data);
            updateValues();
            return true;
        }
        return super.receiveEvent(e);
    }

    public boolean eventShortcut(char c, Event e) {
        switch (c) {
        case 'm':
            switchMode();
            return true;

        default:
            return super.eventShortcut(c, e);
        }
    }

    public boolean eventWidgetUp(int which, Event e) {
        switch (which) {
        case 0xffffffec:
        // All three widget releases only hide, bypassing ModuleWindow's save and revert handling.
        case 0xfffffff7:
        case 0xfffffffd:
            hide();
            return true;
        }
        return super.eventWidgetUp(which, e);
    }

    private final void updateServiceState(int code) {
        // Codes 7, 8 and 9 each select their own system string; any other code falls through to
        // the default string.
        switch (code) {
        default:
            mServiceState = danger.system.Strings.get(-9168);
            break;
        case 7:
            mServiceState = danger.system.Strings.get(-9042);
            break;
        case 8:
            mServiceState = danger.system.Strings.get(-9118);
            break;
        case 9:
            mServiceState = danger.system.Strings.get(-9117);
            break;
        }
    }

    private final void setStatusText(int row, String s) {
        StaticText text = (StaticText)mCurrentStatusGrid.getView(row, 1);
        text.setText(s, 16);
    }

    public void paint(Pen pen) {
        // Takes the same class-level lock as updateValues, so a repaint never sees half-updated
        // text. The lock object is resolved through lookupClass on first use.
        synchronized (sNetStatScreenClass != null ? sNetStatScreenClass : (sNetStatScreenClass = NetStatScreen.lookupClass("[Lapps.launcher.NetStatScreen;", false))) {
            super.paint(pen);
        }
    }

    private final void updateValues() {
        synchronized (sNetStatScreenClass != null ? sNetStatScreenClass : (sNetStatScreenClass = NetStatScreen.lookupClass("[Lapps.launcher.NetStatScreen;", false))) {
            // Grid rows 1 to 6 are shown only in basic mode, and rows 7 to 13 only in advanced
            // mode.
            boolean basic = mMode == kBasicMode;
            mCurrentStatusGrid.showRow(1, basic);
            mCurrentStatusGrid.showRow(7, !basic);
            mCurrentStatusGrid.showRow(2, basic);
            mCurrentStatusGrid.showRow(8, !basic);
            mCurrentStatusGrid.showRow(3, basic);
            mCurrentStatusGrid.showRow(9, !basic);
            mCurrentStatusGrid.showRow(4, basic);
            mCurrentStatusGrid.showRow(10, !basic);
            mCurrentStatusGrid.showRow(5, basic);
            mCurrentStatusGrid.showRow(11, !basic);
            mCurrentStatusGrid.showRow(6, basic);
            mCurrentStatusGrid.showRow(12, !basic);
            mCurrentStatusGrid.showRow(13, !basic);
            if (!basic) {
                // Advanced values fill getView rows 6 to 12 in this fixed order, so reordering the
                // calls moves values under different labels.
                int row = 6;
                setStatusText(row++, mNetworkStatus.getIPAddress());
                setStatusText(row++, mNetworkStatus.getPacketsTransmitted());
                setStatusText(row++, mNetworkStatus.getPacketsReceived());
                setStatusText(row++, mNetworkStatus.getBytesTransmitted());
                setStatusText(row++, mNetworkStatus.getBytesReceived());
                java.util.Vector cellInfo = danger.system.SysApp.getCellInfo();
                String cellString = "";
                int sz = cellInfo.size();
                // Joins cell entries with ", ". For example, entries "a" and "b" give "a, b", and
                // an empty vector gives an empty string.
                for (int i=0; i<sz; i++) {
                    if (i != 0) {
                        cellString += ", ";
                    }
                    cellString += (String)cellInfo.elementAt(i);
                }
                setStatusText(row++, cellString);
                setStatusText(row++, Hardware.getPhoneInterface().debugGetBitErrorRate());
            } else {
                // Basic values fill getView rows 0 to 5 in order.
                int row = 0;

                setStatusText(row++, mServiceState);
                setStatusText(row++, mNetworkStatus.getConnectTime());
                setStatusText(row++, Hardware.getPhoneInterface().debugGetSignalStrength());
                setStatusText(row++, Hardware.getPhoneInterface().debugGetRegStatus());
                setStatusText(row++, Hardware.getPhoneInterface().debugGetGprsStatus());
                setStatusText(row++, mRadioVersion);
            }

            if (danger.system.Config.hasOption("show_voice_and_data_usage")) {
                mVoiceTotalText.setText(PhoneUtils.getTotalOdometerString(), 16);
                mVoiceMonthText.setText(PhoneUtils.getMonthOdometerString(), 16);
                mVoiceCounterText.setText(PhoneUtils.getOdometerString(), 16);

                mDataTotalText.setText(mNetworkStatus.getTotalDataString(), 16);
                mDataMonthText.setText(mNetworkStatus.getMonthDataString(), 16);
                mDataCounterText.setText(mNetworkStatus.getCurrentDataString(), 16);
            }
            // Marks the window dirty so the new text is painted, under paint's lock.
            invalidate();
        }
    }

    private final void switchMode() {
        if (mMode == kBasicMode) {
            mMode = kAdvancedMode;
        } else {
            mMode = kBasicMode;
        }
        updateValues();
    }

    /**
     * Resolves a class by name. With flag false it returns the component type, so
     * "[Lapps.launcher.NetStatScreen;" yields NetStatScreen itself. A missing class becomes
     * NoClassDefFoundError.
     */
    static Class lookupClass(String s, boolean flag) {
        try {
            Class cls = Class.forName(s);
            return flag ? cls
                : cls.getComponentType();
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public NetStatScreen() {
        // The timer is given this screen as its target; onShow starts it and onHide stops it.
        mTimer = new Timer(kUpdateInterval, true, this);
        
        mRadioVersion = "";

        // The first service state text comes from NetworkStatus, before any state-change event
        // arrives.
        updateServiceState(NetworkStatus.instance().getState());
        mNetworkStatus = NetworkStatus.instance();
        mNetworkStatus.registerListener(this);
    }

    static class RadioRevisionSlurper extends Thread {

        final NetStatScreen screen;

        /**
         * Runs once on its own thread. updateValues takes the class lock, so this refresh cannot
         * overlap a paint.
         */
        public void run() {
            ComponentVersion cv = Hardware.getPhoneInterface().getRadioComponentVersion();
            screen.mRadioVersion = cv.getVersionString(false);
            screen.updateValues();
        }

        public RadioRevisionSlurper(NetStatScreen screen) {
            super("NetStatScreen:RadioRevisionSlurper");
            this.screen = screen;
        }
    }
}
