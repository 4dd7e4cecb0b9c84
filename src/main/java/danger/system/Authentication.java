package danger.system;

import danger.io.Service;
import danger.system.phone.GSMSecurity;

/**
 * Signing the device in: the SIM must be unlocked, then the service is logged in to with the
 * account in Settings (the service reader thread does the login when it connects).
 *
 * Errors are NoServiceErrorHandler codes: 1 radio off, 4 SIM not unlocked, 9 not registered
 * to the network.
 */
public class Authentication
{
	public static boolean isSIMUnlocked()
	{
		return GSMSecurity.getSIMStatus() == 1;
	}

	public static int getSIMError()
	{
		if (!Hardware.isRadioEnabled())
			return 1;
		if (!isSIMUnlocked())
			return 4;
		if (!Hardware.getPhoneInterface().isRegisteredToNetwork())
			return 9;
		return 0;
	}

	public static String getIMSI()
	{
		return Hardware.getPhoneInterface().getIMSI();
	}

	public static String getICCID()
	{
		return Hardware.getPhoneInterface().getICCID();
	}

	/**
	 * Validates the SIM with the service by signing in, once the SIM is unlocked; a SIM that is
	 * not ready yet reports in through simValidationOnSIMReady.
	 */
	public static void simValidation()
	{
		if (isSIMUnlocked())
			serviceLogin(false);
	}

	public static void simValidationOnSIMReady()
	{
		serviceLogin(false);
	}

	/**
	 * Has the service connection retried now rather than after its back-off; the login uses the
	 * account in Settings. No progress window is shown on the simulator.
	 */
	public static void serviceLogin(boolean showProgress)
	{
		Service.wakeupFromExpBackoff(true);
	}

	/** A registered device may be privacy locked (see the launcher's security settings). */
	public static void registrationFinished()
	{
		SysApp.setInRegistration(false);
		Settings.setBooleanValue("allow_privacy_lock", true);
		serviceLogin(false);
	}

	public static boolean isServiceAuthenticated()
	{
		return Service.isLoggedIn();
	}

	/**
	 * 0 when signed in, else the service connection's error.
	 */
	public static int getAuthenticationError()
	{
		if (Service.isLoggedIn())
			return 0;
		return Service.getConnectionError();
	}

	public static boolean missingPassword()
	{
		String password = Settings.getPassword();
		return password == null || password.length() == 0;
	}

	/**
	 * The simulator signs in without a progress window.
	 */
	public static boolean loginProgressWindowIsVisible()
	{
		return false;
	}
}
