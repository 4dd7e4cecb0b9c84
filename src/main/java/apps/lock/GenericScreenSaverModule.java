/*
 * Draws a rounded pill holding a clock, two PendingStatusView icons and a battery view, sized to
 * fit whichever icons are visible. resize lays out the children, sets the size and then calls
 * updatePoints, which fills 60 points on a circle around the screen centre whose radius depends on
 * that size. updatePosition then centres the pill on the point for the current minute, or on
 * sTestPosition when set, so the pill moves around the circle over each hour.
 */
package apps.lock;

import danger.app.Event;
import danger.system.Hardware;
import danger.ui.BatteryStatusView;
import danger.ui.ClockView;
import danger.ui.Container;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.PendingStatusView;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.util.Fixed;

class GenericScreenSaverModule extends Container  {
	private static final int VERTICAL_SPACING = 1;
	private static final int RIGHT_BORDER = 8;
	private static final int LEFT_BORDER = 8;
	private static final int TOP_BORDER = 0;
	private static final int BOTTOM_BORDER = 1;
	private static final int HORIZONTAL_SPACING = 2;
	private static final int PILL_COLOR = 0xff;
	private static final int PILL_CORNER_SIZE = 13;
	
	/**
	 * When not -1 it replaces the current minute as the index into mScreenSaverPoints, so it must
	 * lie in 0..59.
	 */
	protected static int sTestPosition = -1;

	private int[][] mScreenSaverPoints = new int[60][2];
	private ClockView mClockView = new ClockView();
	private PendingStatusView mPendingStatus;
	private PendingStatusView mSoundStatus;
	private BatteryStatusView mBatteryStatus;
	
	protected final void onShow() {
		updatePosition();
	}
	
	private final void updatePoints() {
		int sw2 = Screen.getWidth() / 2;
		int sh2 = Screen.getHeight() / 2;
	    // The radius is half the screen height minus the pill height minus 3, and it is computed
	    // after setSize so getHeight is current.
	    int screenSaverRadius = sh2 - getHeight() - 3;
		for (int i = 0; i < 60; i++) {
			int deg = i * 360 / 60;
			int xpos = Fixed.toInt(Fixed.multiply(Fixed.cos(deg), Fixed.fromInt(screenSaverRadius)));
			int ypos = Fixed.toInt(Fixed.multiply(Fixed.sin(deg), Fixed.fromInt(screenSaverRadius)));
			xpos += sw2;
			ypos += sh2;
			// The point computed for i is stored at slot i + 15 wrapped at 60, so i 0 lands in
			// slot 15 and i 45 lands in slot 0.
			int slot = i + 15;
			if (slot >= 60)
				slot = slot - 60;
			mScreenSaverPoints[slot][0] = xpos;
			mScreenSaverPoints[slot][1] = ypos;
		}
	}

	public void updatePosition() {
		resize();
		// Takes the minute within the hour, for example 7384 % 3600 = 184, and 184 / 60 = 3.
		int min = sTestPosition != -1 ? sTestPosition : Hardware.getDate() % 3600 / 60;
		int xpos = mScreenSaverPoints[min][0] - (getWidth() / 2);
		int ypos = mScreenSaverPoints[min][1] - (getHeight() / 2);
		setPosition(xpos, ypos);
		invalidate();
	}
	
	private final void resize() {
		// Hidden icons contribute no width, and each visible one adds HORIZONTAL_SPACING on top of
		// the one spacing always counted before the battery.
		boolean soundIconVisible = mSoundStatus.bitmapCount() > 0;
		boolean pendingIconVisible = mPendingStatus.bitmapCount() > 0;
		mSoundStatus.setVisible(soundIconVisible);
		mPendingStatus.setVisible(pendingIconVisible);
		int pendingWidth = pendingIconVisible ? mPendingStatus.getWidth() : 0;
		int soundWidth = soundIconVisible ? mSoundStatus.getWidth() : 0;
		
		int pendingHeight = pendingIconVisible ? mPendingStatus.getHeight() : 0;
		mClockView.updateTime();
		int clockWidth = mClockView.getWidth();
		int iconWidth = pendingWidth + soundWidth + HORIZONTAL_SPACING + mBatteryStatus.getWidth();
		int iconHeight = Math.max(pendingHeight, mBatteryStatus.getHeight());
		int width = Math.max(clockWidth, iconWidth) + LEFT_BORDER + RIGHT_BORDER;
		int height = mClockView.getHeight() + VERTICAL_SPACING + iconHeight + BOTTOM_BORDER;
		if (soundIconVisible)
			width += HORIZONTAL_SPACING;
		if (pendingIconVisible)
			width += HORIZONTAL_SPACING;
		
		setSize(width, height);
		// The clock is centred at the top, the battery sits bottom-right, the sound icon goes left
		// of the battery, and the pending icon goes left of the sound icon or, if that is hidden,
		// of the battery.
		mClockView.setPosition((width - mClockView.getWidth()) / 2, TOP_BORDER);
		mBatteryStatus.setPosition(width - mBatteryStatus.getWidth() - RIGHT_BORDER, height - mBatteryStatus.getHeight() - BOTTOM_BORDER);
		if (soundIconVisible) {
			Layout.positionToLeft(mSoundStatus, mBatteryStatus, HORIZONTAL_SPACING);
			if (pendingIconVisible)
				Layout.positionToLeft(mPendingStatus, mSoundStatus, HORIZONTAL_SPACING);
		} else if (pendingIconVisible) {
			Layout.positionToLeft(mPendingStatus, mBatteryStatus, HORIZONTAL_SPACING);
		}
		mPendingStatus.setBottom(height - BOTTOM_BORDER - 1);
		mSoundStatus.setBottom(height - BOTTOM_BORDER - 1);
		updatePoints();
	}
	
	public void paint(Pen pen) {
		Rect bounds = getBounds();
		pen.setColor(PILL_COLOR);
		pen.fillRoundRect(bounds, PILL_CORNER_SIZE, PILL_CORNER_SIZE);
		paintChildren(pen);
	}
	
	public boolean receiveEvent(Event e) {
		switch (e.type) {
		// Either event type re-fits the pill to the current icons and clock text.
		case -33968:
		case -33967:
			resize();
			return true;
		}
		return super.receiveEvent(e);
	}
	
	public GenericScreenSaverModule() {
		mClockView.setTransparent(true);
		mClockView.setStyleFrameColor(0xDDDDDD);
		mClockView.setStyleColor(6, 0xFFFFFF);
		addChild(mClockView);
		mClockView.show();
		mPendingStatus = new PendingStatusView(0, 1, this);
		mPendingStatus.setTransparent(true);
		mPendingStatus.setStyleFrameColor(0xDDDDDD);
		mPendingStatus.setInChooser(true);
		addChild(mPendingStatus);
		mSoundStatus = new PendingStatusView(1, 1, this);
		mSoundStatus.setTransparent(true);
		mSoundStatus.setStyleFrameColor(0xDDDDDD);
		mSoundStatus.setInChooser(true);
		addChild(mSoundStatus);
		mBatteryStatus = new BatteryStatusView();
		mBatteryStatus.setTransparent(true);
		mBatteryStatus.setStyleFrameColor(0xDDDDDD);
		mBatteryStatus.setInChooser(true);
		addChild(mBatteryStatus);
		mBatteryStatus.show();
		// The final resize fills mScreenSaverPoints before the first updatePosition can index it.
		resize();
	}
}
