package danger.system.phone;

import danger.system.Hardware;

/**
 * The SIM's security state and the PIN changes the dial pad's MMI codes make.
 */
public class GSMSecurity
{
	/** 1 ready, 2 PIN needed, 3 PUK needed, 17 blocked, 20 not ready, 26 no SIM. */
	public static int getSIMStatus()
	{
		// Read from the phone on every call, not cached here.
		return Hardware.getPhoneInterface().getSIMStatus();
	}

	public static boolean isPINEnabled()
	{
		return Hardware.getPhoneInterface().isPINEnabled();
	}

	/**
	 * Only an unlocked SIM lets the radio register with the network.
	 */
	public static boolean isSIMStatusSufficientForGSMRegistration()
	{
		// Only status 1 passes. PIN or PUK needed, blocked, not ready and no SIM all fail.
		return getSIMStatus() == 1;
	}

	public static void changePIN(String oldPin, String newPin) throws PhoneException
	{
		Hardware.getPhoneInterface().changePIN(oldPin, newPin);
	}

	public static void changePIN2(String oldPin2, String newPin2) throws PhoneException
	{
		Hardware.getPhoneInterface().changePIN2(oldPin2, newPin2);
	}

	public static void unlockPUK(String puk, String newPin) throws PhoneException
	{
		Hardware.getPhoneInterface().unlockPUK(puk, newPin);
	}

	public static void unlockPUK2(String puk2, String newPin2) throws PhoneException
	{
		Hardware.getPhoneInterface().unlockPUK2(puk2, newPin2);
	}
}
