package danger.ui;

/**
 * A container drawn as a filled and framed round rectangle.
 */
public class RoundRectContainer extends Container
{
	public RoundRectContainer()
	{
		mArcWidth = 7;
		mArcHeight = 7;
	}

	public void setArc(int inArcWidth, int inArcHeight)
	{
		mArcWidth = inArcWidth;
		mArcHeight = inArcHeight;
		invalidate();
	}

	public void setFillColor(int inColor)
	{
		mFillColor = inColor;
		// Fill and frame are drawn only once a color is given, so a new container paints just its
		// children.
		mHasFill = true;
		invalidate();
	}

	public void setFrameColor(int inColor)
	{
		mFrameColor = inColor;
		mHasFrame = true;
		invalidate();
	}

	public void paint(Pen p)
	{
		Rect r = getBounds();
		if (mHasFill)
		{
			p.setColor(mFillColor);
			p.fillRoundRect(r, mArcWidth, mArcHeight);
		}
		if (mHasFrame)
		{
			p.setColor(mFrameColor);
			p.drawRoundRect(r, mArcWidth, mArcHeight);
		}
		// Children are painted last, so they show over the fill and frame.
		paintChildren(p);
	}

	private int			mArcWidth;
	private int			mArcHeight;
	private int			mFillColor;
	private int			mFrameColor;
	private boolean		mHasFill;
	private boolean		mHasFrame;
}
