package danger.ui;

import danger.system.BatteryMonitor;

/**
 * A small battery filled in proportion to the charge.
 */
public class BatteryStatusView extends View
{
	public BatteryStatusView()
	{
		setSize(kWidth, kHeight);
	}

	/**
	 * In the chooser (the lock screen's pill) the battery is drawn in the frame colour.
	 */
	public void setInChooser(boolean inChooser)
	{
		mInChooser = inChooser;
		invalidate();
	}

	public void paint(Pen p)
	{
		if (!isTransparent())
			clear(p);
		p.setColor(mInChooser ? mStyle.getFrameColor(false) : mStyle.getColor(6));
		p.drawRect(0, 0, kWidth - 2, kHeight);
		// The nub: the last 2 columns, rows 3 to 6, a third of the 9-pixel height in from each
		// end.
		p.fillRect(kWidth - 2, kHeight / 3, kWidth, kHeight - kHeight / 3);
		int level = BatteryMonitor.getBatteryLevel();
		// Clamped so the fill stays inside the body; 500 gives (18 - 6) * 500 / 1000 = 6 pixels.
		if (level > 1000)
			level = 1000;
		if (level < 0)
			level = 0;
		int fill = (kWidth - 6) * level / 1000;
		if (fill > 0)
			p.fillRect(2, 2, 2 + fill, kHeight - 2);
	}

	private static final int	kWidth = 18;
	private static final int	kHeight = 9;

	private boolean		mInChooser;
}
