/*
 * Builds a scrolling system-information page of label/value rows in two stacked groups: device
 * identity and software versions. Each SystemInfoGroupBox places rows from the top down, using its
 * mYLoc cursor to track the next free vertical position. The software group lists fixed OS
 * components followed by every installed bundle sorted by name. ToggleMode switches advanced mode,
 * which adds version details, origin rows and hidden bundles, and rebuilds only the software
 * group.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.ComponentVersion;
import danger.app.Registrar;
import danger.bluetooth.Bluetooth;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;
import danger.util.Collections;

import java.util.Vector;

class SystemInfoView extends ScrollView implements LauncherResources, PreferenceConstants {

    private static final int kNameColumnWidth = 110;
    private static final Font sNormalFont = Font.findSystemFont();
    private static final Font sBoldFont = Font.findBoldSystemFont();

    /**
     * Both groups are sized to the view width minus 5 pixels on each side; the software group is
     * then aligned under the device group with an 8-pixel gap.
     */
    public void onAddedToParent() {

        this.setHasScrollbar(true);

        mDeviceInfoGroup = new SystemInfoGroupBox(this);
        mDeviceInfoGroup.mNameColumnWidth = 95;
        mDeviceInfoGroup.setPosition(5, 5);
        mDeviceInfoGroup.setWidth(this.getWidth() - (5) - (5));
        mDeviceInfoGroup.setAutoResize(true);
        mDeviceInfoGroup.show();
        this.addChild(mDeviceInfoGroup);
        populateDeviceInfoGroup();

        mSoftwareVersionGroup = new SystemInfoGroupBox(this);
        mSoftwareVersionGroup.mNameColumnWidth = kNameColumnWidth;
        mSoftwareVersionGroup.setWidth(this.getWidth() - (5) - (5));
        mSoftwareVersionGroup.setAutoResize(true);
        mSoftwareVersionGroup.show();
        this.addChild(mSoftwareVersionGroup);
        Layout.alignLeft(mSoftwareVersionGroup, mDeviceInfoGroup);
        Layout.positionBelow(mSoftwareVersionGroup, mDeviceInfoGroup, 8);
        populateSoftwareVersionsGroup();
    }

    /**
     * Needs onAddedToParent to have run first. The software group is emptied and its cursor reset
     * to the same starting offset the constructor sets, so the rebuilt rows start at the top
     * again.
     */
    public void ToggleMode() {
        mInAdvancedMode = !mInAdvancedMode;
        mSoftwareVersionGroup.removeAllChildren();
        mSoftwareVersionGroup.mYLoc = 5;
        populateSoftwareVersionsGroup();
    }

    final static class SystemInfoGroupBox extends GroupBox {

        public SystemInfoGroupBox(SystemInfoView aOwner) {
            owner = aOwner;
            mYLoc = 5;
        }

        /**
         * Adds one row: the label sits in a fixed-width column at x = 5, and the value starts 5
         * pixels after that column. For a 110-pixel column the value is at x = 120 and its width
         * is the group width minus 125. A null value is replaced by a resource string, and the
         * cursor moves down by the taller of the two boxes.
         */
        final void AddPair(String aName, String aValue) {
            StaticTextBox name = new StaticTextBox("");
            name.setHasBorder(false);
            name.setFont(sNormalFont);
            name.setPosition(5, mYLoc);
            name.setWidth(mNameColumnWidth);
            name.setAutoResize(true);
            name.setAlignment(2);
            name.setText(aName);
            name.show();
            addChild(name);
            if (aValue == null) {
                aValue = Launcher.sMe.getString(49);
            }
            StaticTextBox value = new StaticTextBox("");
            value.setHasBorder(false);
            value.setFont(sBoldFont);
            int xpos = 5 + mNameColumnWidth + 5;
            value.setPosition(xpos, mYLoc);
            value.setWidth(getWidth() - (5) - (xpos));
            value.setAutoResize(true);
            value.setText(aValue);
            Layout.alignBottom(value, name);
            value.show();
            addChild(value);
            mYLoc += Math.max(name.getHeight(), value.getHeight());
        }

        /**
         * Any exception during the lookup or formatting becomes a single row with a fallback
         * resource string, so one missing component does not stop the rest of the list.
         */
        final void AddVersionInfo(String name, String className) {
            try {
                ComponentVersion cv = Registrar.findComponentVersionByName(className);
                AddVersionInfo(name, cv);
            } catch (Exception ex) {
                AddPair(name, Launcher.sMe.getString(44));
            }
        }

        public final void AddVersionInfo(String name, ComponentVersion cv) {
            AddPair(name, cv.getVersionString(owner.mInAdvancedMode));
            // Only advanced mode with a non-empty origin adds a second row of origin and
            // timestamp, followed by 3 extra pixels of spacing.
            if (owner.mInAdvancedMode && cv.mOrigin != null && cv.mOrigin.length() > 0) {
                AddPair(cv.mOrigin, cv.getTimeStamp());
                mYLoc += 3;
            }
        }

        /**
         * Vertical position for the next row; it starts at 5 and only AddPair and AddVersionInfo
         * advance it.
         */
        public int mYLoc;
        public int mNameColumnWidth;
        final SystemInfoView owner;
    }

    private final void populateDeviceInfoGroup() {
        mDeviceInfoGroup.AddPair(Launcher.sMe.getString(161), Settings.getUserName());
        mDeviceInfoGroup.AddPair(Launcher.sMe.getString(160), Hardware.getPhoneInterface().getPrimaryPhoneNumber());
        // The IMSI row is left out when the configuration has the auth_with_iccid option; the
        // ICCID row is always shown.
        if (!Config.hasOption("auth_with_iccid")) {
            mDeviceInfoGroup.AddPair(Launcher.sMe.getString(189), Hardware.getPhoneInterface().getIMSI());
        }
        mDeviceInfoGroup.AddPair(Launcher.sMe.getString(202), Hardware.getPhoneInterface().getICCID());
        mDeviceInfoGroup.AddPair(Launcher.sMe.getString(156), Hardware.getDeviceID());
        mDeviceInfoGroup.AddPair(Launcher.sMe.getString(199), Bluetooth.getAddress());
    }

    private final void populateSoftwareVersionsGroup() {
        // A single ComponentVersion is refilled by each bundle in the loop below, just before its
        // rows are added.
        ComponentVersion cv = new ComponentVersion("");
        mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(163), "OS");
        mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(158), "radio");
        String IMEISV = Hardware.getPhoneInterface().getIMEISV();
        // Unlike other rows, a null IMEISV leaves out the row entirely instead of showing
        // AddPair's fallback text.
        if (IMEISV != null)
            mSoftwareVersionGroup.AddPair(Launcher.sMe.getString(100), IMEISV);
        mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(164), "recovery");
        mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(162), "libs");
        mSoftwareVersionGroup.AddPair(Launcher.sMe.getString(165), Config.BUILD_NAME());

        if (mInAdvancedMode) {
            ComponentVersion version = Registrar.findComponentVersionByName("OS");
            mSoftwareVersionGroup.AddPair(Launcher.sMe.getString(154), Integer.toString(version.mPubPartner));
        }

        // An empty label/value row separates the fixed components from the application list.
        mSoftwareVersionGroup.AddPair("", "");
        Bundle apps[] = Bundle.getList();

        // The bundle array is copied into a Vector because the sort is given a Vector.
        Vector apps1 = new Vector();
        for (int i = 0, count = apps.length; i < count; i++) {
            apps1.addElement(apps[i]);
        }

        // sort them in name order
        Collections.sort(apps1, new AppNameComparator());

        // Display them.
        for (int i = 0, count = apps1.size(); i < count; i++) {
            Bundle ai = (Bundle) apps1.elementAt(i);
            ai.getComponentVersion(cv);
            // Bundles marked invisible to the user are listed only in advanced mode.
            if (mInAdvancedMode || !ai.invisibleToUser()) {
                mSoftwareVersionGroup.AddVersionInfo(ai.getDisplayName(), cv);
            }
        }
    }

    private SystemInfoGroupBox mDeviceInfoGroup;
    private SystemInfoGroupBox mSoftwareVersionGroup;
    private boolean mInAdvancedMode = false;

    /**
     * The view is created without groups; they are built when it is added to a parent.
     */
    public SystemInfoView() {
        this.setAtAndSpacePage(true);
    }
}
