package danger.system;

/**
 * What the device's hardware has, read from its capability lines ("name:key=value;key=value").
 */
public class HardwareCapabilities
{
	/**
	 * The capabilities that dumpCapabilities prints. Lookups by name do not need to be in this
	 * list.
	 */
	static final String[] kNames = {
		"screen", "cancel_button", "back_button", "done_button", "send_button", "end_button",
		"volume_buttons", "speaker", "speaker_phone", "external_microphone", "keyboard",
		"shoulder_buttons", "power_button", "camera", "nav_devices", "bluetooth", "sd_card",
		"bluetooth_audio", "remove_sim_while_running", "removable_battery", "light_meter"
	};

	/**
	 * Feature numbers as the apps ask for them, each a capability and the key that must read
	 * "true": 0 dial pad keyboard, 7 trackball, 23 Bluetooth, 24 memory card.
	 */
	static final int[] kFeatureIDs = { 0, 7, 23, 24 };
	/**
	 * Same order as kFeatureIDs: row i holds the capability and key for kFeatureIDs[i].
	 */
	static final String[][] kFeatures = {
		{ "keyboard", "has_dial_pad_overlay" },
		{ "nav_devices", "has_track_ball" },
		{ "bluetooth", "present" },
		{ "sd_card", "present" }
	};

	/** Color space codes of the screens (see danger.ui.ColorSpace): 4-bit gray, 16-bit RGB. */
	static final int kColorSpaceGray4 = 259;
	static final int kColorSpaceRGB16 = 774;

	public static boolean hasFeature(int feature)
	{
		for (int i = 0; i < kFeatureIDs.length; i++)
		{
			if (kFeatureIDs[i] == feature)
				return isTrue(kFeatures[i][0], kFeatures[i][1]);
		}
		// A feature number not in kFeatureIDs is reported missing.
		return false;
	}

	public static boolean hasCancelButton()
	{
		return isTrue("cancel_button", "present");
	}

	public static boolean hasSendButton()
	{
		return isTrue("send_button", "present");
	}

	public static boolean hasEndButton()
	{
		return isTrue("end_button", "present");
	}

	public static boolean keyboardHasDialPadOverlay()
	{
		return isTrue("keyboard", "has_dial_pad_overlay");
	}

	public static boolean hasExternalPowerButton()
	{
		return isTrue("power_button", "external");
	}

	public static boolean hasExternalMicrophone()
	{
		return isTrue("external_microphone", "present");
	}

	public static int getScreenWidth()
	{
		// Throws NumberFormatException when the width is absent or not a number; the same holds
		// for the height.
		return Integer.parseInt(getValue("screen", "width"));
	}

	public static int getScreenHeight()
	{
		return Integer.parseInt(getValue("screen", "height"));
	}

	public static int getScreenColorSpace()
	{
		// Anything but "GRAY4", no value included, counts as 16-bit RGB.
		return "GRAY4".equals(getValue("screen", "color_space")) ? kColorSpaceGray4 : kColorSpaceRGB16;
	}

	public static void dumpCapabilities()
	{
		for (int i = 0; i < kNames.length; i++)
			System.err.println(kNames[i] + ':' + Hardware.getCapability(kNames[i]));
	}

	static boolean isTrue(String capability, String key)
	{
		// Only the exact text "true" counts; "TRUE" or a missing key gives false.
		return "true".equals(getValue(capability, key));
	}

	/**
	 * The value of one key of a capability, or null.
	 */
	static String getValue(String capability, String key)
	{
		String line = Hardware.getCapability(capability);
		if (line == null)
			return null;
		int start = 0;
		while (start < line.length())
		{
			// Example: for "width=320;height=240" and key "height", the first pair ends at 9 and
			// does not match. From start 10, '=' is at 16, so "240" is returned.
			int end = line.indexOf(';', start);
			if (end < 0)
				end = line.length();
			int eq = line.indexOf('=', start);
			// eq > start passes over a pair with an empty key, and eq < end stops an '=' from a
			// later pair counting for a pair that has none.
			if (eq > start && eq < end && line.substring(start, eq).equals(key))
				return line.substring(eq + 1, end);
			start = end + 1;
		}
		return null;
	}
}
