package danger.system;

import java.security.MessageDigest;

/**
 * The device passcode: three digits entered one at a time, checked against the stored code.
 * Failed checks are counted (also across restarts) and make the next try wait longer.
 * The code is kept only as a hash, in the settings.
 */
public class Security
{
	static final int kCodeLength = 3;
	static final String kPasscodeKey = "security_passcode";
	static final String kAttemptsKey = "security_attempts";

	StringBuffer mEntered = new StringBuffer();

	public static boolean isSecurityEnabled()
	{
		return Settings.getStringValue(kPasscodeKey) != null;
	}

	public static void enableSecurity(String code)
	{
		Settings.setStringValue(kPasscodeKey, hash(code));
		// A new code starts with no failed attempts.
		Settings.remove(kAttemptsKey);
	}

	public static void disableSecurity()
	{
		Settings.remove(kPasscodeKey);
		Settings.remove(kAttemptsKey);
	}

	/**
	 * Adds a digit; true once the code is complete and ready to verify.
	 */
	public boolean keyEntry(int digit)
	{
		// Digits beyond the third are dropped. A digit 0 to 9 becomes the characters '0' to '9'.
		if (mEntered.length() < kCodeLength)
			mEntered.append((char)('0' + digit));
		return mEntered.length() == kCodeLength;
	}

	public void removeLastChar()
	{
		if (mEntered.length() > 0)
			mEntered.setLength(mEntered.length() - 1);
	}

	public boolean isEmpty()
	{
		return mEntered.length() == 0;
	}

	public String getLastPassCodeEntered()
	{
		return mEntered.toString();
	}

	/**
	 * Checks the entered code; a wrong one counts as a failed attempt.
	 */
	public boolean verifyCode()
	{
		String stored = Settings.getStringValue(kPasscodeKey);
		// With no stored code every check fails and counts as an attempt.
		if (stored != null && stored.equals(hash(mEntered.toString())))
			return true;
		Settings.setIntValue(kAttemptsKey, getPasscodeAttempts() + 1);
		return false;
	}

	/**
	 * Forgets the entered digits.
	 */
	public void clearPasscode()
	{
		mEntered.setLength(0);
	}

	/**
	 * Forgets the entered digits and the failed attempts (after a successful unlock).
	 */
	public void reset()
	{
		mEntered.setLength(0);
		Settings.remove(kAttemptsKey);
	}

	public int getPasscodeAttempts()
	{
		return Settings.getIntValue(kAttemptsKey, 0);
	}

	/**
	 * Seconds to wait before the next try: none for the first three failures, then doubling
	 * from 5 seconds, at most 5 minutes.
	 */
	public int computeDelay()
	{
		int attempts = getPasscodeAttempts();
		if (attempts <= 3)
			return 0;
		int delay = 5;
		// The fourth failure gives 5 s and each later one doubles it: 5 gives 10 and 6 gives 20.
		// Ten failures would give 320, capped to 300.
		for (int i = 4; i < attempts && delay < 300; i++)
			delay *= 2;
		return Math.min(delay, 300);
	}

	static String hash(String code)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(code.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
				hex.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.toString());
		}
	}
}
