package apps.browser;

import danger.app.Event;
import danger.audio.ToneGallery;
import danger.ui.AudioPreviewWindow;

class BrowserSound 
{	
	
	protected static final void previewSound(RingToneInstaller data) {
		AudioPreviewWindow.play(data.getName(), data.getData());
	}
	
	/** add to ToneGallery */
	protected static final void installSound(RingToneInstaller installer) {
		
		System.err.println("[BrowserSound.installSound] add to ToneGallery:");
		
		System.err
				.println("   contentType = " + installer.getContentType());
		System.err.println("   name = " + installer.getName());
		System.err.println("   id = " + installer.getID());
		System.err.println("   origin = " + installer.getOrigin());
		System.err.println("   rights = " + installer.getRights());

		// The result events are addressed to the browser instance that is current at install time.
		// A later window switch does not redirect them.
		final BrowserInstance bInstance = Browser.getInstance().getCurrentBrowserInstance();
		final Event successEvent = new Event(bInstance,
				BrowserCommands.kCmd_Content_Install_Succeeded, 0, 0,
				installer);
		final Event failureEvent = new Event(bInstance,
				BrowserCommands.kCmd_Content_Install_Failed, 0, 0, installer);

		// map the installer's origin code to the ToneGallery origin code
		int toneOrigin;
		// Origin 1 maps to 2, origin 2 maps to 3, and any other value, including unknown ones,
		// falls back to 1.
		switch (installer.getOrigin()) {
		case 1:
			toneOrigin = 2;
			break;
		case 2:
			toneOrigin = 3;
			break;
		default:
			toneOrigin = 1;
		}

		// map the installer's rights code to the ToneGallery rights code
		int toneRights;
		// Only rights code 1 is passed through unchanged; every other value becomes 0.
		switch (installer.getRights()) {
		case 1:
			toneRights = 1;
			break;
		default:
			toneRights = 0;
		}

		ToneGallery.add(0,
				installer.getData(), // actual sound data
				installer.getName(), // user specified ringtone name
				installer.getID(), // unique id
				successEvent, // UI Event for successful download
				failureEvent, // UI Event for failed download
				toneOrigin,
				toneRights,
				true);
	}

	/** remove from ToneGallery */
	protected static final void uninstallSound(RingToneInstaller installer) {
		final String id = installer.getID();
		System.err.println("[BrowserSound.uninstallSound] remove id=" + id + " from ToneGallery:");
		ToneGallery.remove(id);
	}
	
}
