/*
 * Shows the settings screen: create loads the window from resources, onDecoded finds its PrefsView
 * and init hands the app on. Save writes the settings, then both Save and Cancel hide the window
 * and clear IM.mPrefsWindow.
 */
package apps.im;

import danger.app.AppResources;
import danger.app.Event;
import danger.ui.ScreenWindow;

public class PrefsWindow extends ScreenWindow implements IMResources, AppResources, IMEvents
{
	PrefsView mView;

	public static PrefsWindow		create(IM inApp)
	{
		PrefsWindow window = (PrefsWindow) inApp.getResources().getScreen (145);
		window.init(inApp);
		
		return window;
	}

	public void						onDecoded()
	{
		mView = (PrefsView) getDescendantWithID(16);
	}

	public void						init(IM inApp)
	{
		mView.Init(inApp);
	}

	public final boolean			receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
		case kCmd_Save:		// OK: save, then close like cancel
			mView.SaveSettings();

		// Save falls through to here, so both commands close the window.
		case kCmd_Discard:		// Cancel
			hide();
			IM.mPrefsWindow = null;
			return true;
		}
		return super.receiveEvent(inEvent);
	}

	void			Reset()
	{
		mView.Reset();
	}
}
