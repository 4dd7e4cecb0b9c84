package danger.ui;

/** A copy of a bitmap that keeps its own pixels, so later drawing into the source does not reach it. */
public class ImmutableBitmap extends Bitmap
{
	public ImmutableBitmap(Bitmap src)
	{
		super(src, src.getWidth(), src.getHeight());
	}
}
