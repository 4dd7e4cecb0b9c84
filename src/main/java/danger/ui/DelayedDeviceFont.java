package danger.ui;

import danger.system.HardwareCapabilities;

/**
 * Creates the fallback symbol font on first request and then remembers it.
 */
class DelayedDeviceFont
{
    private DeviceFont mFont;

    public DeviceFont
    getFont()
    {
        // Once created, the font is reused; if createFont returned null, the lookup runs again on
        // the next call.
        if (mFont != null) {
            return mFont;
        }

        String fontName = "";
        if (HardwareCapabilities.hasFeature(7)) {
            fontName = "M2";
        } else if (HardwareCapabilities.hasFeature(0)) {
            fontName = "M1";
        }
        // With neither feature present, the name is just "DangerSymbol9".
        fontName += "DangerSymbol9";
        mFont = (DeviceFont) Screen.sRoot.createFont(fontName);
        return mFont;
    }
}
