package danger.ui;

/**
 * A small window under a type-ahead field telling that a search runs, with its progress
 * (a negative progress shows a moving bar).
 */
public class ListSelectProgressWindow extends DialogWindow
{
	/**
	 * The window for a search of the address book from the field.
	 */
	public static ListSelectProgressWindow createAddressBookSearchProgressWindow(View inOwner)
	{
		return new ListSelectProgressWindow(inOwner, "Searching...");
	}

	private ListSelectProgressWindow(View inOwner, String inText)
	{
		super(false);
		mOwner = inOwner;
		mLabel = new StaticText(inText);
		mLabel.setPosition(kMargin, kMargin);
		addChild(mLabel);
		mLabel.show();
		mBar = new ProgressBar(0, -1, 100);
		addChild(mBar);
		mBar.show();
		layout();
	}

	/**
	 * Percent done, or negative when unknown.
	 */
	public void setProgress(int inPercent)
	{
		mBar.setValue(inPercent);
		// With a negative value, each call advances the moving bar one step, so it moves only
		// while callers keep reporting.
		if (inPercent < 0)
			mBar.advanceState();
		mBar.invalidate();
	}

	/**
	 * Sizes the window and places it under the owner field.
	 */
	public void layout()
	{
		// The window is at least as wide as the owner field, and wider if the label needs it.
		int width = Math.max(mLabel.getWidth() + 2 * kMargin, (mOwner != null) ? mOwner.getWidth() : 0);
		mBar.setPosition(kMargin, mLabel.getBottom() + kMargin);
		mBar.setWidth(width - 2 * kMargin);
		setSize(width, mBar.getBottom() + kMargin);
		if (mOwner != null)
		{
			// The owner's bounds are turned into global coordinates because this window is placed
			// on screen, not inside the owner.
			Rect r = mOwner.localToGlobal(mOwner.getBounds());
			setPosition(r.left, r.bottom);
		}
	}

	public void show()
	{
		// Layout is redone on every show, so a label or owner that changed since construction is
		// picked up.
		layout();
		super.show();
	}

	private static final int	kMargin = 3;

	private final View			mOwner;
	private final StaticText	mLabel;
	private final ProgressBar	mBar;
}
