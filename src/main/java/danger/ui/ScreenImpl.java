package danger.ui;

/** A screen of a fixed size; the font that new pens start with is set when it is installed. */
public abstract class ScreenImpl extends Screen
{
	protected Font mDefaultFont;

	protected ScreenImpl(int width, int height)
	{
		// The size is static, so the last screen constructed sets it for every caller.
		sWidth = width;
		sHeight = height;
	}
}
