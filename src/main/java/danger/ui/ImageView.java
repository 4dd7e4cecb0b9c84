package danger.ui;

/**
 * Shows a bitmap, centred, inside an optional frame and margin. Until it is given a size it
 * takes the size of its bitmap.
 */
public class ImageView extends Control
{
	public ImageView()
	{
		this(null);
	}

	public ImageView(Bitmap inImage)
	{
		mAlpha = 255;
		mHasFrame = true;
		mMargin = kDefaultMargin;
		mSizeToImage = true;
		setAcceptFocus(false);
		setImage(inImage);
	}

	public void setImage(Bitmap inImage)
	{
		mImage = inImage;
		if (mSizeToImage)
			sizeToImage();
		invalidate();
	}

	public Bitmap getImage()
	{
		return mImage;
	}

	/**
	 * 255 is opaque.
	 */
	public void setAlpha(int inAlpha)
	{
		mAlpha = inAlpha;
		invalidate();
	}

	public void setHasFrame(boolean inHasFrame)
	{
		mHasFrame = inHasFrame;
		if (mSizeToImage)
			sizeToImage();
		invalidate();
	}

	public void setMargin(int inMargin)
	{
		mMargin = inMargin;
		if (mSizeToImage)
			sizeToImage();
		invalidate();
	}

	public void setSize(int inWidth, int inHeight)
	{
		// An outside size stops sizing to the image for good. Resizes made by sizeToImage run with
		// mSizing set and keep it.
		if (!mSizing)
			mSizeToImage = false;
		super.setSize(inWidth, inHeight);
	}

	public void paint(Pen p)
	{
		int w = getWidth();
		int h = getHeight();
		if (!isTransparent())
			clear(p);
		if (mImage != null)
		{
			// When the bitmap is larger than the view, the offsets go negative and it is cropped
			// evenly on both sides.
			int x = (w - mImage.getWidth()) / 2;
			int y = (h - mImage.getHeight()) / 2;
			// Inverting takes precedence, and alpha is then ignored.
			if (mInvertBitmap)
				p.drawBitmap(x, y, mImage, true);
			else if (mAlpha != 255)
				p.drawBitmap(x, y, mImage, mAlpha);
			else
				p.drawBitmap(x, y, mImage);
		}
		if (mHasFrame)
		{
			p.setColor(mStyle.getFrameColor(isFocused()));
			p.drawRect(0, 0, w, h);
		}
	}

	private final void sizeToImage()
	{
		// The margin counts on both sides and the frame adds one pixel per side. Example: margin 1
		// with a frame around a 16x16 bitmap gives 20x20.
		int extra = 2 * mMargin + (mHasFrame ? 2 : 0);
		mSizing = true;
		if (mImage == null)
			super.setSize(extra, extra);
		else
			super.setSize(mImage.getWidth() + extra, mImage.getHeight() + extra);
		mSizing = false;
	}

	private static final int	kDefaultMargin = 1;

	/**
	 * Draws the bitmap inverted.
	 */
	public boolean		mInvertBitmap;

	private Bitmap		mImage;
	private int			mAlpha;
	private boolean		mHasFrame;
	private int			mMargin;
	private boolean		mSizeToImage;
	private boolean		mSizing;
}
