package danger.ui;

/**
 * A thin vertical bar showing which part of a longer content is in view: setData(first, shown,
 * total) in any unit (lines, pixels).
 */
public class Scrollbar extends View
{
	public Scrollbar()
	{
		this(false);
	}

	/**
	 * A thin bar is two pixels wide and has no track frame.
	 */
	public Scrollbar(boolean inThin)
	{
		mThin = inThin;
		setSize(inThin ? 2 : kWidth, 10);
	}

	public void setData(int inFirst, int inShown, int inTotal)
	{
		mFirst = inFirst;
		mShown = inShown;
		mTotal = inTotal;
		invalidate();
	}

	public void setSize(int inWidth, int inHeight)
	{
		// a width of 0 asks for the standard width
		super.setSize((inWidth <= 0) ? (mThin ? 2 : kWidth) : inWidth, inHeight);
	}

	public void paint(Pen p)
	{
		int w = getWidth();
		int h = getHeight();
		if (!isTransparent())
			clear(p);
		p.setColor(mStyle.getFrameColor(false));
		if (!mThin)
			p.drawRect(0, 0, w, h);
		// A zero total, or everything shown, draws no thumb.
		if (mTotal <= 0 || mShown >= mTotal)
			return;
		int inset = mThin ? 0 : 1;
		int track = h - 2 * inset;
		// With first 10, shown 20, total 100 and height 52 (track 50), the thumb sits at 6 and is
		// 10 high.
		int thumbTop = inset + (int)((long)mFirst * track / mTotal);
		int thumbHeight = (int)((long)mShown * track / mTotal);
		if (thumbHeight < 3)
			thumbHeight = 3;
		// A thumb raised to its 3-pixel minimum is moved up so it ends at the bottom of the track.
		if (thumbTop + thumbHeight > inset + track)
			thumbTop = inset + track - thumbHeight;
		p.fillRect(inset, thumbTop, w - inset, thumbTop + thumbHeight);
	}

	private static final int	kWidth = 5;

	private boolean		mThin;
	private int			mFirst;
	private int			mShown;
	private int			mTotal;
}
