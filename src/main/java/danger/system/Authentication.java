package danger.system;

import danger.app.Event;
import danger.io.Service;
import danger.system.phone.GSMSecurity;
import danger.ui.AlertWindow;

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

	/**
	 * Checked in this order, so the first cause wins: with the radio off the code is 1, even when
	 * the SIM is also locked.
	 */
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
		// A SIM that is not unlocked is left alone here; simValidationOnSIMReady signs in once it
		// is ready.
		if (isSIMUnlocked())
			serviceLogin(false);
	}

	public static void simValidationOnSIMReady()
	{
		serviceLogin(false);
	}

	/** The progress that serviceLogin(true) shows until the service tells how the sign-in went. */
	private static LoginProgress sLoginProgress;

	/**
	 * Has the service connection retried now rather than after its back-off; the login uses the
	 * account in Settings. With showProgress the sign-in progress shows until the attempt ends,
	 * and a failure is then shown through NoServiceErrorHandler.
	 */
	public static void serviceLogin(boolean showProgress)
	{
		// Nothing is shown when the device is already signed in.
		if (showProgress && !Service.isLoggedIn()) {
			LoginProgress progress;
			// There is one pending progress at a time: a second call before the attempt ends shows
			// the same window rather than a new one.
			synchronized (Authentication.class) {
				if (sLoginProgress == null)
					sLoginProgress = new LoginProgress();
				progress = sLoginProgress;
			}
			progress.show();
		}
		// This runs with or without progress. The login itself happens on the service reader
		// thread.
		Service.wakeupFromExpBackoff(true);
	}

	/**
	 * From the service: a sign-in attempt ended, 0 signed in, else the NoServiceErrorHandler code
	 * of its failure.
	 */
	public static void loginAttemptEnded(int error)
	{
		// The progress is taken and cleared under the lock, so only one end report reaches it. A
		// report with none pending does nothing, and the next serviceLogin(true) makes a new
		// window.
		LoginProgress progress;
		synchronized (Authentication.class) {
			progress = sLoginProgress;
			sLoginProgress = null;
		}
		if (progress != null)
			progress.sendEvent(new Event(progress, LoginProgress.kEnded, 0, error));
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

	public static boolean loginProgressWindowIsVisible()
	{
		// This tracks the window on screen, not a pending progress that has not been shown yet.
		return LoginProgress.sShown != null;
	}

	/**
	 * The sign-in progress; it closes when the attempt ends, but not before it has been seen for
	 * kMinShown ms, and then shows a failure.
	 */
	static final class LoginProgress extends AlertWindow
	{
		static final int kEnded = 1;
		static final int kFailed = 2;
		static final int kMinShown = 1000;

		/** The progress on the screen, if any. */
		static LoginProgress sShown;

		private long mShownAt;

		LoginProgress()
		{
			super("", Strings.get(-9042), false);
		}

		protected void onShow()
		{
			// The minimum display time counts from here.
			mShownAt = System.currentTimeMillis();
			sShown = this;
			super.onShow();
		}

		protected void onHide()
		{
			// Cleared only if this is still the window shown, so hiding an older window does not
			// forget a newer one.
			if (sShown == this)
				sShown = null;
			super.onHide();
		}

		public boolean receiveEvent(Event e)
		{
			if (e.target == this && e.type == kEnded) {
				// A failure is posted as kFailed only after the progress has gone, so the error
				// alert follows the progress.
				Event failed = (e.data != 0) ? new Event(this, kFailed, 0, e.data) : null;
				// Example: shown at 5000 and ended at 5300 gives left = 700, so the window stays
				// 700 ms more.
				long left = mShownAt + kMinShown - System.currentTimeMillis();
				// Only in show state 1 with time left does the window wait, handing the failure to
				// the auto dismiss. Otherwise it hides now and the failure goes at once.
				if (getShowState() == 1 && left > 0) {
					setAutoDismiss((int) left, failed);
				} else {
					hide();
					if (failed != null)
						failed.sendToTarget();
				}
				return true;
			}
			if (e.target == this && e.type == kFailed) {
				NoServiceErrorHandler.AlertHandleError(e.data);
				return true;
			}
			return super.receiveEvent(e);
		}
	}
}
