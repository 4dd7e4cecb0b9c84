package danger.bluetooth;

/**
 * The Bluetooth daemon behind Bluetooth: commands get an immediate status string, and replies
 * that come later are fetched as string events.
 */
public abstract class BluetoothImpl
{
	public abstract String btCommand(String command);

	/**
	 * Replies to commands that finish later come back here, not from btCommand.
	 */
	public abstract String fetchStringEvent();

	public abstract void headsetConnect(Device device);
}
