package danger.system;

/**
 * The battery's charge, 0 to 1000, and the charger's state.
 */
public class BatteryMonitor
{
	/** Below this level (10%) the battery counts as low. */
	static final int kLowLevel = 100;
	static final int kFullLevel = 1000;

	public static int getBatteryLevel()
	{
		return Hardware.getBatteryLevel();
	}

	public static boolean isBatteryLow()
	{
		// A charging battery is never low, even below 100.
		return !isBatteryCharging() && getBatteryLevel() < kLowLevel;
	}

	/**
	 * Charging while the charger is connected and the battery not yet full.
	 */
	public static boolean isBatteryCharging()
	{
		// At 1000 a connected charger counts as full, not charging, so while connected exactly one
		// of these two is true.
		return isChargerConnected() && getBatteryLevel() < kFullLevel;
	}

	public static boolean isBatteryFull()
	{
		return isChargerConnected() && getBatteryLevel() >= kFullLevel;
	}

	static boolean isChargerConnected()
	{
		// Any nonzero status counts as connected.
		return Sysctl.getLong("drivers.charger.ac_status") != 0;
	}
}
