package danger.io;

/**
 * Writes a downloaded system image to flash and reboots into it.
 */
public class SystemUpgrade
{
	/** commit's result when there is no image to write. */
	public static final int kNoImage = -1;

	/**
	 * The simulator runs from the host's class files and has no flash or downloaded image, so
	 * there is nothing to commit: it answers kNoImage, and the caller undoes its upgrade state.
	 */
	public static int commit(String title, String message)
	{
		// title and message are not used. Only the kNoImage result matters to the caller.
		System.err.println("SystemUpgrade.commit: no system image on the simulator");
		return kNoImage;
	}
}
