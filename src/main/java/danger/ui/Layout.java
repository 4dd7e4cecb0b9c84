package danger.ui;

/**
 * Places views next to each other. Positions are in the parent's coordinates; a reference view
 * that is the parent itself counts as starting at 0, 0.
 */
public class Layout
{
	/** Moves v just below above (gap pixels between), keeping its left. */
	public static void positionBelow(View v, View above, int gap)
	{
		// above must share v's parent, since both tops are read in the same coordinates.
		v.setTop(above.getTop() + above.getHeight() + gap);
	}

	/** Moves v just below above, to left. */
	public static void positionBelow(View v, View above, int left, int gap)
	{
		v.setPosition(left, above.getTop() + above.getHeight() + gap);
	}

	/** Moves v just right of leftView, keeping its top. */
	public static void positionToRight(View v, View leftView, int gap)
	{
		v.setLeft(leftView.getLeft() + leftView.getWidth() + gap);
	}

	/** Moves v just right of leftView, to top. */
	public static void positionToRight(View v, View leftView, int top, int gap)
	{
		v.setPosition(leftView.getLeft() + leftView.getWidth() + gap, top);
	}

	/** Moves v just left of rightView, keeping its top. */
	public static void positionToLeft(View v, View rightView, int gap)
	{
		// v's own width is subtracted so that its right edge ends gap pixels left of rightView.
		v.setLeft(rightView.getLeft() - gap - v.getWidth());
	}

	/** Centers v vertically on ref. */
	public static void alignVertical(View v, View ref)
	{
		// Integer division rounds toward zero. Example: ref 21 high, v 10 high, at y 0 gives top
		// 5.
		v.setTop(top(v, ref) + (ref.getHeight() - v.getHeight()) / 2);
	}

	/** Centers v horizontally on ref. */
	public static void alignHorizontal(View v, View ref)
	{
		v.setLeft(left(v, ref) + (ref.getWidth() - v.getWidth()) / 2);
	}

	public static void alignLeft(View v, View ref)
	{
		v.setLeft(left(v, ref));
	}

	public static void alignBottom(View v, View ref)
	{
		// The bottoms line up; a v taller than ref extends above ref's top.
		v.setTop(top(v, ref) + ref.getHeight() - v.getHeight());
	}

	/** Centers v across its parent. */
	public static void centerHorizontal(View v)
	{
		centerHorizontalInParent(v, v.getParent());
	}

	public static void centerVertical(View v)
	{
		centerVerticalInParent(v, v.getParent());
	}

	public static void center(View v)
	{
		centerHorizontal(v);
		centerVertical(v);
	}

	public static void centerHorizontalInParent(View v, View parent)
	{
		// Without a parent, v stays where it is.
		if (parent != null)
			v.setLeft((parent.getWidth() - v.getWidth()) / 2);
	}

	public static void centerVerticalInParent(View v, View parent)
	{
		if (parent != null)
			v.setTop((parent.getHeight() - v.getHeight()) / 2);
	}

	private static int left(View v, View ref)
	{
		// A parent's own left is in its parent's coordinates, while v's children-space starts at
		// 0.
		return (ref == v.getParent()) ? 0 : ref.getLeft();
	}

	private static int top(View v, View ref)
	{
		return (ref == v.getParent()) ? 0 : ref.getTop();
	}
}
