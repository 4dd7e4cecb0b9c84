package danger.system;

/**
 * How the LED beacon blinks: its color, then how long it stays lit and dark (milliseconds).
 */
public class BeaconProfile
{
	final int mRed;
	final int mGreen;
	final int mBlue;
	final int mOnTime;
	final int mOffTime;

	/**
	 * The values are stored as given, without checks. The times go to Thread.sleep as
	 * milliseconds.
	 */
	public BeaconProfile(int red, int green, int blue, int onTime, int offTime)
	{
		mRed = red;
		mGreen = green;
		mBlue = blue;
		mOnTime = onTime;
		mOffTime = offTime;
	}
}
