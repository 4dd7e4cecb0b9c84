package danger.ui;

import danger.app.Listener;

/**
 * A row of status icons from the notification manager: kind 0 the pending icons (new
 * messages ...), kind 1 the sound status icons. The view is as wide as the icons shown.
 */
public class PendingStatusView extends View
{
	/**
	 * inOwner is told (by the notification manager) when the icons change.
	 */
	public PendingStatusView(int inKind, int inSize, Listener inOwner)
	{
		mKind = inKind;
		mSize = inSize;
		// The owner, not this view, is told of changes; bitmapCount() reads the icons again.
		NotificationManager.addStatusListener(inOwner);
		bitmapCount();
	}

	/**
	 * In the chooser (the lock screen's pill) the icons sit on a frame-coloured box.
	 */
	public void setInChooser(boolean inChooser)
	{
		mInChooser = inChooser;
		invalidate();
	}

	/**
	 * Reads the icons again and sizes the view to them; the number of icons.
	 */
	public int bitmapCount()
	{
		mIcons = NotificationManager.getStatusIcons(mKind, mSize);
		int w = 0;
		int h = 0;
		for (int i = 0; i < mIcons.length; i++)
		{
			// The gap lies only between icons, so widths 10 and 12 make a view 23 wide.
			w += mIcons[i].getWidth() + ((i > 0) ? kGap : 0);
			h = Math.max(h, mIcons[i].getHeight());
		}
		setSize(w, h);
		invalidate();
		return mIcons.length;
	}

	public void paint(Pen p)
	{
		// The box is drawn only when there are icons to show.
		if (mInChooser && mIcons.length > 0)
		{
			p.setColor(mStyle.getFrameColor(false));
			p.drawRect(0, 0, getWidth(), getHeight());
		}
		int x = 0;
		for (int i = 0; i < mIcons.length; i++)
		{
			// Icons are bottom-aligned, so icons of different heights share a bottom edge.
			p.drawBitmap(x, getHeight() - mIcons[i].getHeight(), mIcons[i]);
			x += mIcons[i].getWidth() + kGap;
		}
	}

	private static final int	kGap = 1;

	private final int		mKind;
	private final int		mSize;
	private Bitmap[]		mIcons;
	private boolean			mInChooser;
}
