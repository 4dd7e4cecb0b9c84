package danger.ui;

/**
 * Rows of a label and a view: the children, in order, are label 0, view 0, label 1, view 1 ...
 * The labels are right-aligned in a column as wide as the widest label, the views follow;
 * hidden rows take no room.
 */
public class LabeledGrid extends Container
{
	public LabeledGrid()
	{
	}

	/**
	 * The child at the row and column (0 the label, 1 the view).
	 */
	public View getView(int inRow, int inColumn)
	{
		// Child index is row * 2 + column, so row 3's view is child 7.
		return getChildAt(inRow * kColumns + inColumn);
	}

	public void showRow(int inRow, boolean inShow)
	{
		for (int c = 0; c < kColumns; c++)
		{
			View v = getView(inRow, c);
			if (v != null)
				v.setVisible(inShow);
		}
		updateLayout();
	}

	/**
	 * Places the shown rows one under the other.
	 */
	public void updateLayout()
	{
		int labelWidth = 0;
		for (int i = 0; i < childCount(); i += kColumns)
		{
			View label = getChildAt(i);
			// Only shown labels set the column width. Hiding the row with the widest label narrows
			// the column.
			if (label.isVisible() && label.getWidth() > labelWidth)
				labelWidth = label.getWidth();
		}
		int y = 0;
		for (int i = 0; i < childCount(); i += kColumns)
		{
			View label = getChildAt(i);
			// With an odd child count the last label has no view, hence the null checks below.
			View view = getChildAt(i + 1);
			// A row is shown or hidden with its label.
			if (!label.isVisible())
				continue;
			int h = label.getHeight();
			if (view != null && view.getHeight() > h)
				h = view.getHeight();
			// The label is right-aligned in the column and centred vertically in a row as tall as
			// the taller of label and view.
			label.setPosition(labelWidth - label.getWidth(), y + (h - label.getHeight()) / 2);
			if (view != null)
			{
				view.setLeft(labelWidth + kGap);
				view.setTop(y + (h - view.getHeight()) / 2);
			}
			// The row gap is added after the last row too.
			y += h + kRowGap;
		}
		invalidate();
	}

	public void onDecoded()
	{
		super.onDecoded();
		// The layout is redone once the decoded children have their sizes.
		updateLayout();
	}

	private static final int	kColumns = 2;
	private static final int	kGap = 4;
	private static final int	kRowGap = 2;
}
