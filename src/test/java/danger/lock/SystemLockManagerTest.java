package danger.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.system.Security;
import danger.system.Settings;
import danger.system.SimSettingsImpl;

import java.io.File;

import org.junit.Test;

public class SystemLockManagerTest
{
	/**
	 * The windows set which lock is up. Without a passcode the system lock ends with its last
	 * window; with one it lasts, privacy locked, until the flags are cleared on leaving, even
	 * while no lock window shows. The keyguard is not put over the passcode window, and sleep
	 * waits while the LCD must stay on.
	 */
	@Test
	public void lockStates() throws Exception
	{
		File file = File.createTempFile("settings", ".out");
		file.deleteOnExit();
		// The settings go to a throwaway temp file that is deleted on exit.
		System.setProperty("com.danger.flash.settings_file", file.getPath());
		SimSettingsImpl impl = new SimSettingsImpl();
		impl.initialize();
		Settings.installImpl(impl);
		// Starts with no passcode, so the first half sees the rules without one.
		Security.disableSecurity();

		SystemLockManager.windowEntered(SystemLockManager.kKeyGuard);
		assertTrue(SystemLockManager.inKeyGuard());
		assertTrue(SystemLockManager.inSystemLock());
		assertFalse(SystemLockManager.inPrivacyLockedSystemLock());

		SystemLockManager.windowExited(SystemLockManager.kKeyGuard);
		SystemLockManager.windowEntered(SystemLockManager.kScreenSaver);
		assertFalse(SystemLockManager.inKeyGuard());
		assertTrue(SystemLockManager.inKeyGuardOrScreenSaver());
		SystemLockManager.windowExited(SystemLockManager.kScreenSaver);
		assertFalse(SystemLockManager.inKeyGuardOrScreenSaver());
		// With no passcode, the system lock ends when its last window exits.
		assertFalse(SystemLockManager.inSystemLock());

		Security.enableSecurity("123");
		SystemLockManager.windowEntered(SystemLockManager.kKeyGuard);
		assertTrue(SystemLockManager.inPrivacyLockedSystemLock());
		SystemLockManager.windowExited(SystemLockManager.kKeyGuard);
		SystemLockManager.windowEntered(SystemLockManager.kPrivacyUnlock);
		// The keyguard is held back while the passcode window shows.
		assertTrue(SystemLockManager.isKeyGuardConstrained());
		SystemLockManager.windowExited(SystemLockManager.kPrivacyUnlock);
		// With a passcode the lock outlasts its windows until clearSystemLockFlags().
		assertTrue(SystemLockManager.inPrivacyLockedSystemLock());
		SystemLockManager.clearSystemLockFlags();
		assertFalse(SystemLockManager.inPrivacyLockedSystemLock());
		assertFalse(SystemLockManager.isKeyGuardConstrained());

		SystemLockManager.setLCDConstraint("test");
		assertTrue(SystemLockManager.isSystemSleepConstrained());
		SystemLockManager.clearLCDConstraint();
		assertFalse(SystemLockManager.isSystemSleepConstrained());
		// The lock state is static. This leaves the passcode off for tests that run later.
		Security.disableSecurity();
	}
}
