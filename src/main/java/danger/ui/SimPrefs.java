/*
 * Persists simulator settings as java.util.Properties in a file named DangerM2SimulatorProperties,
 * a path relative to the working directory. The file is loaded lazily on first access and
 * rewritten in full after every change. The typed getters store the supplied default the first
 * time a key is missing, so defaults become persistent. The setters write and save at once. Load
 * and save failures are swallowed, so a missing or unreadable file just gives an empty set.
 * Helpers at the end map the stored device type to a screen colour space name.
 */
package danger.ui;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class SimPrefs {
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//					M2 Simulator Preferences																							///
	///////////////////////////////////////////////////////////////////////////////////////////////
	public final static String PREF_DEVICE_TYPE = "DeviceType";
	public final static String PREF_ZOOM_FACTOR = "ZoomFactor";
	public final static String PREF_SHOW_HARDWARE_PUPPET = "ShowHardwarePuppet";
	public final static String PREF_SAVE_DATASTORES = "SaveDatastores";
	public final static String PREF_TRANSFER_CLIP = "TransferClip";

	public final static boolean PREF_DEFAULT_SAVE_DATASTORES = false;
	public final static boolean PREF_DEFAULT_TRANSFER_CLIP = true;

	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//					Preferences Access																										///
	///////////////////////////////////////////////////////////////////////////////////////////////
	private static Properties		sProperties;

	/**
	 * This name is both the relative file path and the header comment written by store().
	 */
	private final static String	PROPERTIES_NAME = "DangerM2SimulatorProperties";

	private final static Properties instance(){
		// The first call loads the file, and later calls share the same Properties object, so
		// every get and set sees the same in-memory values.
		if (sProperties == null) sProperties = loadProperties();
		return sProperties;
	}

	private final static Properties loadProperties(){
		Properties	theProperties = new Properties();
		try {
			// A missing file throws FileNotFoundException, which the empty catch absorbs, so the
			// caller gets an empty Properties and every getter falls back to its default.
			FileInputStream	theStream = new FileInputStream(PROPERTIES_NAME);
			theProperties.load(theStream);
			theStream.close();
		} catch (Exception inErr) {}
		return theProperties;
	}

	private final static void save(){
		Properties	theProperties = instance();
		try {
			FileOutputStream	theStream = new FileOutputStream(PROPERTIES_NAME);
			// The whole set is rewritten each time. If writing fails, the change stays in memory
			// only and is lost at exit.
			theProperties.store(theStream, PROPERTIES_NAME);
			theStream.close();
		} catch (Exception inErr) {}
	}

	private final static String getOrSet(String inKey, String inDefault){
		String	theName = instance().getProperty(inKey);
		// A missing key is filled with the default and saved at once. For example, the first
		// getInt("ZoomFactor", 2) writes "2", and later calls return 2 even if a different default
		// is passed.
		if (theName == null) {
			instance().setProperty(inKey, inDefault);
			theName = inDefault;
			save();
		}
		return theName;
	}

	public static String getString(String inKey, String inDefault) {
		return getOrSet(inKey, inDefault);
	}

	public static void setString(String inKey, String inValue) {
		instance().setProperty(inKey, inValue);
		save();
	}

	public static int getInt(String inKey, int inDefault) {
		// Integer.parseInt throws NumberFormatException if the stored text is not an integer, such
		// as a hand-edited "abc"; it is not caught here.
		return Integer.parseInt(getOrSet(inKey, String.valueOf(inDefault)));
	}

	public static void setInt(String inKey, int inValue) {
		instance().setProperty(inKey, String.valueOf(inValue));
		save();
	}
	
	public static boolean getBoolean(String inKey, boolean inDefault) {
		String	theName = getOrSet(inKey, inDefault?"true":"false");
		// Only the exact string "true" reads as true. "TRUE", "yes" or "1" all read as false.
		if (theName.equals("true")) return true;
		else return false;
	}
	
	public static void setBoolean(String inKey, boolean inValue) {
		instance().setProperty(inKey, inValue?"true":"false");
		save();
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//// Convenience methods for accessing common preferences that are used elsewhere in this app
	
	// M1/M2 Device Type Property
	public static final int DEVICE_TYPE_HIPTOP = 0;
	public static final int DEVICE_TYPE_COLOR_HIPTOP = 1;
	public static final int DEVICE_TYPE_M1 = 2;
	public static final int DEVICE_TYPE_M2 = 3;
	public static final int DEVICE_TYPE_M1_320x240 = 4;
	public static final int DEVICE_TYPE_M1_220x176 = 5;
	public static final int DEVICE_TYPE_STYLE = 6;
	public static final int DEVICE_TYPE_M2_400x240 = 7;
	/**
	 * The count of device type constants, 0 through 7. It must be raised whenever a type is added.
	 */
	public static final int NUM_DEVICE_TYPES = 8; //! make sure this is up-to-date
	public static final int DEFAULT_DEVICE_TYPE = DEVICE_TYPE_M2;
	
	/**
	 * On first use with no stored value, this persists DEVICE_TYPE_M2 (3).
	 */
	public static int getDeviceType() { return getInt(PREF_DEVICE_TYPE, DEFAULT_DEVICE_TYPE); }
	
	public static String getScreenColorSpaceString() {
		// Only DEVICE_TYPE_HIPTOP (0) maps to "gray4". Every other type, including out-of-range
		// stored numbers, falls through to "color16".
		switch (getDeviceType()) {
		case SimPrefs.DEVICE_TYPE_HIPTOP:		
			return "gray4";
		case SimPrefs.DEVICE_TYPE_COLOR_HIPTOP:
		case SimPrefs.DEVICE_TYPE_M1:
		case SimPrefs.DEVICE_TYPE_M1_320x240:
		case SimPrefs.DEVICE_TYPE_M1_220x176:
		case SimPrefs.DEVICE_TYPE_M2:
		case SimPrefs.DEVICE_TYPE_STYLE:
		case SimPrefs.DEVICE_TYPE_M2_400x240:
		default:
			return "color16";
		}
	}
	
}
