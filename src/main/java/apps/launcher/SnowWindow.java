/*
 * Runs the snow game full-window: showing mutes audio ID 1879048212 and resumes the view's timer,
 * hiding unmutes it and suspends the view, and any key press or widget -2 becomes the view's
 * button down and up.
 */
package apps.launcher;

import danger.app.Event;
import danger.audio.Meta;
import danger.ui.Rect;
import danger.ui.ScreenWindow;

public final class SnowWindow extends ScreenWindow {
	private SnowView mView;

	protected final void onShow()
	{
		resume();
		super.onShow();
	}

	protected final void onHide()
	{
		suspend();
		super.onHide();
	}

	public final void suspend()
	{
		Meta.unmuteID(1879048212);
		mView.suspend();
	}

	public final void resume()
	{
		Meta.muteID(1879048212);
		mView.resume();
	}

	public final boolean eventWidgetDown(int widgetID, Event ev)
	{
		switch (widgetID) {
		case -2:
			mView.buttonDown();
			return true;
		}
		
		return super.eventWidgetDown(widgetID, ev);
	}
	
	public final boolean eventWidgetUp(int widgetID, Event ev)
	{
		switch (widgetID) {
		case -2:
			mView.buttonUp();
			return true;

		case -20:
		case -3:
			// Hiding triggers onHide, which suspends the view and unmutes the ID.
			hide();
			return true;

		case -9:
			hide();
			getApplication().returnToLauncher();
			return true;
		}

		return super.eventWidgetUp(widgetID, ev);
	}

	public final boolean eventKeyDown(char key, Event ev)
	{
		mView.buttonDown();
		return true;
	}
	
	public final boolean eventKeyUp(char key, Event ev)
	{
		mView.buttonUp();
		return true;
	}
	
	public SnowWindow() {
		super("SnowBored");
		// The view's constructor already calls resetGame, which starts its timer before the window
		// is shown.
		mView = new SnowView(new Rect(0, 0, this.getWidth(), this.getHeight()));
		addChild(mView);
		setFocusedChild(mView);		
		mView.show();
	}

}
