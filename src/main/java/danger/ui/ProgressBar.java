package danger.ui;

/**
 * A bar filled in proportion to its value between its minimum and maximum. A negative value
 * shows an indeterminate bar whose stripes move on with each advanceState().
 */
public class ProgressBar extends Control
{
	public ProgressBar()
	{
		// The default range is 0..100, and the bar starts empty.
		this(0, 0, 100);
	}

	public ProgressBar(int inMinValue, int inValue, int inMaxValue)
	{
		mMinValue = inMinValue;
		mMaxValue = inMaxValue;
		setValue(inValue);
		setSize(100, kHeight);
		setAcceptFocus(false);
	}

	public void setMaxValue(int inMaxValue)
	{
		mMaxValue = inMaxValue;
		invalidate();
	}

	public void setMinValue(int inMinValue)
	{
		mMinValue = inMinValue;
		invalidate();
	}

	/**
	 * Moves the stripes of an indeterminate bar one step.
	 */
	public void advanceState()
	{
		// The state cycles 0..kStripe-1. The stripe pattern repeats every kStripe pixels, so a
		// full cycle looks like the start again.
		mState = (mState + 1) % kStripe;
		invalidate();
	}

	public void paint(Pen p)
	{
		int w = getWidth();
		int h = getHeight();
		p.setColor(mStyle.getBackgroundColor(isEnabled(), false));
		p.fillRect(0, 0, w, h);
		p.setColor(mStyle.getFrameColor(false));
		int value = getValue();
		// Any negative value means indeterminate, whatever the minimum.
		if (value < 0)
		{
			// diagonal stripes, shifted by the state
			for (int x = -h + mState - kStripe; x < w; x += kStripe)
			{
				// Each stripe is half of kStripe wide, leaving an equal gap.
				for (int i = 0; i < kStripe / 2; i++)
					p.drawLine(x + i, h - 1, x + i + h - 1, 0);
			}
		}
		else
		{
			int range = mMaxValue - mMinValue;
			int v = value;
			if (v > mMaxValue)
				v = mMaxValue;
			// Long math keeps (v - min) * (w - 2) from overflowing. With range 0..100, value 50
			// and width 102, 50 pixels are filled. An empty or inverted range fills nothing.
			int filled = (range <= 0) ? 0 : (int)((long)(v - mMinValue) * (w - 2) / range);
			if (filled > 0)
				p.fillRect(1, 1, 1 + filled, h - 1);
		}
		p.setColor(mStyle.getFrameColor(false));
		p.drawRect(0, 0, w, h);
	}

	private static final int	kHeight = 8;
	private static final int	kStripe = 8;

	private int		mMinValue;
	private int		mMaxValue;
	private int		mState;
}
