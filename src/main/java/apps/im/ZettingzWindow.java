/*
 * Preferences screen wrapping a ZettingzView: create loads the screen and fills the view through
 * init, and onDecoded caches the view. Save or Discard hides the window and clears
 * IM.mZettingzWindow, and only Save writes the settings.
 */
package apps.im;

import danger.app.AppResources;
import danger.app.Event;
import danger.ui.ScreenWindow;

public class ZettingzWindow extends ScreenWindow implements IMResources, AppResources, IMEvents {
	
	
	ZettingzView mView;
	
	public static ZettingzWindow create(IM inApp) {
		ZettingzWindow window;
		window = (ZettingzWindow)inApp.getResources().getScreen(147);
		window.init(inApp);
		return window;
	}
	
	public void onDecoded() {
		mView = (ZettingzView)getDescendantWithID(34);
	}
	
	public void init(IM inApp) {
		mView.Init(inApp);
	}
	
	public final boolean receiveEvent(Event inEvent) {
		switch (inEvent.type) {
			case kCmd_Save: {
				mView.SaveSettings();
				hide();
				IM.mZettingzWindow = null;
				return true;
			}
			case kCmd_Discard: {
				hide();
				IM.mZettingzWindow = null;
				return true;
			}
			default: {
				return super.receiveEvent(inEvent);
			}
		}
	}
	
	void Reset() {
		mView.Reset();
	}
	
}
