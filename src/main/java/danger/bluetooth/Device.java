package danger.bluetooth;

import danger.system.Bitmaps;
import danger.ui.Bitmap;

/**
 * A Bluetooth device the phone knows of: its address and name, whether it is paired, and whether
 * it does handsfree.
 */
public class Device
{
	/** The system's Bluetooth icon. */
	private static final int kIcon = -14011;

	/**
	 * Identity, meaning equals and hashCode, is the address alone. Name and flags do not count.
	 */
	private final Address mAddress;
	private String mName;
	private boolean mPaired;
	private boolean mHandsfree;

	public Device(Address address)
	{
		mAddress = address;
	}

	public Address getAddress()
	{
		return mAddress;
	}

	/** The name it gave, or its address while it has given none. */
	public String getName()
	{
		return (mName != null) ? mName : mAddress.toString();
	}

	public boolean isPaired()
	{
		return mPaired;
	}

	public boolean supportsHandsfree()
	{
		return mHandsfree;
	}

	public void setSupportsHandsfree(boolean handsfree)
	{
		mHandsfree = handsfree;
		// Listeners are told even when the value is unchanged, and even if the device is not in
		// the list.
		DeviceList.getInstance().changed(this);
	}

	/**
	 * Whether a call uses the device, and its speaker volume: the simulator sends no call audio to
	 * a Bluetooth device, so there is nothing to switch or set.
	 */
	public void setInUse(boolean inUse)
	{
	}

	public void setVolume(int volume)
	{
	}

	public Bitmap getIcon(int size)
	{
		// size is ignored: every size gets the same icon.
		return Bitmaps.get(kIcon);
	}

	public boolean equals(Object o)
	{
		return (o instanceof Device) && ((Device) o).mAddress.equals(mAddress);
	}

	public int hashCode()
	{
		return mAddress.hashCode();
	}
}
