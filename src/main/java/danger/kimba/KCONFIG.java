/*
 * Gathers fixed package-wide constants, and returns the busted icon by looking it up in Bitmaps by
 * a fixed id.
 */
package danger.kimba;

import danger.system.Bitmaps;
import danger.ui.Bitmap;

class KCONFIG {

    static final int OUTLINE_POLICY = 0;

    static final int EVENT_MODIFIER_CANCEL_BUTTON = 256;
    static final int EVENT_MODIFIER_WHEEL = 128;
    static final int DEVICE_NAVIGATION = -32;

    static Bitmap getBustedIcon() {
        return Bitmaps.get(-1296);
    }
}
