package danger.ui;

/**
 * An application's splash (preview) screen, made from its resource: a full screen window whose
 * views can also be drawn into another view, as the launcher shows the preview.
 */
public class SplashScreen extends ScreenWindow
{
	public SplashScreen()
	{
		super(true);
	}

	/** Draws the splash's views with pen into view's area (the pen's origin at its top left). */
	public void paint(View view, Pen pen)
	{
		// push and pop keep the caller's pen state; the clip takes global coordinates, so the
		// pen's origin is added, while the fill and children draw relative to that origin.
		pen.push();
		int l = pen.getLeft(), t = pen.getTop();
		pen.setClipGlobal(l, t, l + view.getWidth(), t + view.getHeight());
		pen.setColor(getBackgroundColor());
		pen.fillRect(0, 0, view.getWidth(), view.getHeight());
		paintChildren(pen);
		pen.pop();
	}
}
