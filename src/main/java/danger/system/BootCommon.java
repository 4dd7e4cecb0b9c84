package danger.system;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Registrar;

/**
 * The last step of boot, after the platform is installed and the system app is running: starts
 * the system lock and the chooser, brings the chooser to the front (it then opens the autoboot app,
 * see Config.BOOT_APP), and unless prelaunch is off starts every other app, so that the services
 * they provide are there.
 */
public class BootCommon
{
	private BootCommon()
	{
	}

	public static void run()
	{
		Bundle lock = Bundle.findByClassName("apps.lock.SystemLock");
		Bundle chooser = Bundle.findByClassName("apps.launcher.Launcher");

		// Either app may be missing; it is then skipped and boot goes on.
		if (lock != null) {
			Application.launchApp(lock);
		}

		if (chooser != null) {
			// This happens before the prelaunch, so the chooser is in front while the others
			// start.
			Registrar.bringToForeground(chooser);
		}

		if (!Config.optionIsSet("dont_prelaunch")) {
			// Every bundle in the list, the lock and the chooser included.
			Bundle all[] = Bundle.getList();

			for (int i = 0; i < all.length; i++) {
				Application.launchApp(all[i]);
			}
		}
	}
}
