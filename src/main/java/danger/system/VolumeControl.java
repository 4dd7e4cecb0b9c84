package danger.system;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.Window;

/**
 * The sound volume shown and set from the device's volume buttons.
 */
public class VolumeControl
{
	/**
	 * The volume levels the user has set; the in-call speaker level persists in the settings.
	 */
	public static class SoundVolumeState
	{
		static final String kActiveCallKey = "active_call_speaker_volume";
		static SoundVolumeState sInstance;

		public int activeCallSpeakerVolume;
		public int activeCallSpeakerVolumeMax = 10;

		public static synchronized SoundVolumeState getInstance()
		{
			if (sInstance == null)
			{
				sInstance = new SoundVolumeState();
				// Read from the settings once, default 7. Later changes go through this instance
				// and are written back on each step.
				sInstance.activeCallSpeakerVolume = Settings.getIntValue(kActiveCallKey, 7);
			}
			return sInstance;
		}

		/**
		 * Steps the in-call level by delta, kept within 1 and the maximum, and stores it.
		 */
		void changeActiveCallSpeakerVolume(int delta)
		{
			// Clamped to 1..max: at 10, +1 stays 10; at 1, -1 stays 1.
			int volume = activeCallSpeakerVolume + delta;
			if (volume < 1)
				volume = 1;
			if (volume > activeCallSpeakerVolumeMax)
				volume = activeCallSpeakerVolumeMax;
			activeCallSpeakerVolume = volume;
			// Written on every step, so the level outlives a restart.
			Settings.setIntValue(kActiveCallKey, volume);
		}
	}

	/**
	 * A bar across the bottom of the screen showing the level; the volume buttons (widgets -15
	 * up, -16 down) change it, back closes it, and it closes itself after a few seconds unused.
	 */
	public static class SoundVolumeControlWindow extends Window
	{
		static final int kHeight = 30;
		static final int kCloseDelay = 3000;
		static SoundVolumeControlWindow sWindow;

		Timer mCloseTimer;

		/**
		 * Shows the window, or keeps it up a while longer.
		 */
		static synchronized void open()
		{
			// One window, shared and made on first use.
			if (sWindow == null)
				sWindow = new SoundVolumeControlWindow();
			sWindow.show();
			sWindow.invalidate();
			// Stop then start restarts the 3-second countdown, so each press keeps the bar up 3 s
			// longer.
			sWindow.mCloseTimer.stop();
			sWindow.mCloseTimer.start();
		}

		public static synchronized void close()
		{
			if (sWindow != null)
				sWindow.hide();
		}

		SoundVolumeControlWindow()
		{
			setSize(Screen.getWidth(), kHeight);
			// A full-width strip 30 pixels high along the bottom edge.
			setPosition(0, Screen.getHeight() - kHeight);
			mCloseTimer = new Timer(kCloseDelay, false, new Listener()
			{
				public boolean receiveEvent(Event e)
				{
					close();
					return true;
				}
			});
		}

		public void hide()
		{
			// Closing by hand also cancels the pending countdown.
			mCloseTimer.stop();
			super.hide();
		}

		public void paint(Pen pen)
		{
			SoundVolumeState state = SoundVolumeState.getInstance();
			int width = getWidth();
			pen.setColor(0xFFFFFF);
			pen.fillRect(0, 0, width, kHeight);
			pen.setColor(0x000000);
			pen.drawRect(0, 0, width - 1, kHeight - 1);
			Font font = Font.findSystemFont();
			pen.setFont(font);
			pen.drawText(4, 4 + font.getAscent(), Strings.get(kTitleString));
			int barWidth = width - 8;
			pen.drawRect(4, kHeight - 12, 4 + barWidth, kHeight - 4);
			// Filled in proportion with integer arithmetic: width 320 gives a bar of 312, and
			// level 7 of 10 fills 218 pixels. Multiplying before dividing keeps the precision.
			pen.fillRect(4, kHeight - 12,
				4 + barWidth * state.activeCallSpeakerVolume / state.activeCallSpeakerVolumeMax,
				kHeight - 4);
		}

		public boolean eventWidgetDown(int widget, Event e)
		{
			switch (widget)
			{
			case -15:
				// Each press steps by one and restarts the close countdown.
				SoundVolumeState.getInstance().changeActiveCallSpeakerVolume(1);
				open();
				return true;
			case -16:
				SoundVolumeState.getInstance().changeActiveCallSpeakerVolume(-1);
				open();
				return true;
			case EventManager.kWidgetBack:
				close();
				return true;
			}
			return super.eventWidgetDown(widget, e);
		}
	}

	/** System string: the window's title ("Volume"). */
	static final int kTitleString = -9560;
}
