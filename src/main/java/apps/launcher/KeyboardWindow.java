/*
 * Edits key-repeat delay and rate with two sliders. Each slider change goes to the hardware at
 * once, but both values are stored under the KDLY and KRAT preferences only on save. revert loads
 * the sliders from stored values and restoreDefaults loads them from defaults (delay 2, rate 10).
 * createAndShow calls revert before show, so the screen opens on stored values. The rate slider
 * works in steps of 5, converted by actualToSlider and sliderToActual.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.ui.Slider;

public final class KeyboardWindow extends ModuleWindow implements LauncherResources, PreferenceConstants, ResourceIDs {
    private Slider mRepeatDelaySlider, mRepeatRateSlider;

    public static final ModuleWindow createAndShow() {
        ModuleWindow window = (ModuleWindow) Launcher.sMe.getResources().getScreen (251);
        window.revert();
        window.show();
        return window;
    }

    public final void onDecoded() {
        addPrefsMenu (1);
        
        mRepeatDelaySlider = (Slider)getDescendantWithID (1);
        mRepeatRateSlider = (Slider)getDescendantWithID (2);

        // Delay spans 1 to 4; the rate slider keeps its decoded range.
        mRepeatDelaySlider.setMinValue (1);
        mRepeatDelaySlider.setMaxValue (4);
        mRepeatDelaySlider.setValue (1);

        setupRestoreMenu();
    }

    final int getPrefsSubMenuItemID () { return 8; }

    public final boolean receiveEvent (final Event e) {
        switch (e.type) {
            case kEvent_RepeatDelay:
                // Hardware is written only when the value actually changes.
                if (e.data != Hardware.getKeyRepeatDelay())
                    Hardware.setKeyRepeatDelay (e.data);
                return true;
            case kEvent_RepeatRate:
                // e.data is a slider position: position 3 becomes a rate of 15.
                int val = sliderToActual (e.data);
                if (val != Hardware.getKeyRepeatRate())
                    Hardware.setKeyRepeatRate (val);
                return true;
        }
        return super.receiveEvent (e);
    }

    final boolean revert() {
        mRepeatDelaySlider.setValue (Preferences.getIntValue ("KDLY", 2));
        mRepeatRateSlider.setValue (actualToSlider (Preferences.getIntValue ("KRAT", 10)));
        return true;
    }

    final void askRestoreDefaults() { showRestoreDefaultsAlert (89); }

    final void restoreDefaults() {
        mRepeatDelaySlider.setValue (2);
        mRepeatRateSlider.setValue (actualToSlider (10));
    }

    final boolean save() {
        Preferences.setIntValue ("KDLY", mRepeatDelaySlider.getValue());
        Preferences.setIntValue ("KRAT",  sliderToActual (mRepeatRateSlider.getValue()));
        return true;
    }

    /**
     * Integer division: a rate of 10 maps to 2, and 12 also maps to 2.
     */
    private static final int actualToSlider (final int in) { return in / 5; }
    /**
     * Multiplies by 5 with a floor of 2: position 0 gives 2, position 2 gives 10, so the default
     * 10 survives a round trip.
     */
    private static final int sliderToActual (final int in) { return Math.max (in * 5, 2); }
}
