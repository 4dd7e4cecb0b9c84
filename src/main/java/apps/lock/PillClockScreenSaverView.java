/*
 * A white full-screen saver hosting one GenericScreenSaverModule, moved to the point for the
 * current minute on entry and whenever a -14 event arrives.
 */
package apps.lock;

import danger.app.Event;
import danger.lock.CustomScreenSaverView;
import danger.ui.Pen;

public class PillClockScreenSaverView extends CustomScreenSaverView {
	private GenericScreenSaverModule mModule = new GenericScreenSaverModule();

	public boolean receiveEvent(Event e) {
		switch (e.type) {
		case -14:
			mModule.updatePosition();
			return true;
		}
		return super.receiveEvent(e);
	}

	public void paint(Pen pen) {
		pen.setColor(0xFFFFFF);
		pen.fillRect(getBounds());
		paintChildren(pen);
	}

	public final void onEnter() {
		mModule.updatePosition();
	}

	public final void onExit() {
	}

	public PillClockScreenSaverView() {
		addChild(mModule);
		mModule.show();
	}
}
