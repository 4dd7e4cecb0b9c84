package danger.ui;

import danger.app.Event;

/**
 * A framed container with an optional title (a string or a control sitting in the top edge).
 * Its value is the index of the radio button that is set among its radio button children.
 */
public class GroupBox extends Container
{
	public GroupBox()
	{
		mHasBorder = true;
		mFont = Font.findBoldSystemFont();
	}

	public GroupBox(String inTitle)
	{
		this();
		mTitle = inTitle;
	}

	/**
	 * The title control (e.g. a check box) becomes the first child, shown over the top edge.
	 */
	public GroupBox(Control inTitleControl)
	{
		this();
		mTitleControl = inTitleControl;
		// Added by the constructor, so it is the first child.
		addChild(inTitleControl);
		inTitleControl.setPosition(kTitleInset, 0);
		inTitleControl.show();
	}

	public void setTitle(String inTitle)
	{
		mTitle = inTitle;
		// A check box title shows the new title as well.
		if (mTitleControl instanceof CheckBox)
			((CheckBox)mTitleControl).setTitle(inTitle);
		invalidate();
	}

	/**
	 * With a check box as its title (from a resource: "checkable true" after the title), the box
	 * is switched on and off: its value is the check box's, and its other children are enabled
	 * only while it is checked.
	 */
	public void setCheckable(boolean inCheckable)
	{
		// Works only once, and not when a title control exists: a control given to the constructor
		// is kept.
		if (!inCheckable || mTitleControl != null)
			return;
		CheckBox c = new CheckBox(mTitle);
		c.setEvent(this, kEventChecked);
		mTitleControl = c;
		// Index 0 keeps the check box first, ahead of children added earlier, as the constructor's
		// title control is.
		addChildAt(c, 0);
		c.setPosition(kTitleInset, 0);
		c.show();
	}

	public boolean receiveEvent(danger.app.Event e)
	{
		if (e.type == kEventChecked && mTitleControl instanceof CheckBox)
		{
			// The content is enabled or disabled before the event goes out, so the listener sees
			// the new state.
			enableContent(mTitleControl.getValue() != 0);
			if (mEvent != null)
			{
				// A copy of the set event with what set to the check box value. It goes to its
				// listener if it has one, otherwise to the window.
				Event changed = new Event(mEvent);
				changed.what = mTitleControl.getValue();
				if (changed.getListener() != null)
					changed.sendToTarget();
				else
					sendEventToWindow(changed);
			}
			return true;
		}
		return super.receiveEvent(e);
	}

	/** The event a checkable box reports when it is switched on or off (what: its value). */
	public void setEvent(Event inEvent)
	{
		mEvent = inEvent;
	}

	private final void enableContent(boolean inEnabled)
	{
		// The title control is skipped, so a disabled box can still be switched back on.
		for (View v = mFirstChild; v != null; v = v.mSibling)
			if (v != mTitleControl)
				v.setEnabled(inEnabled);
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setHasBorder(boolean inHasBorder)
	{
		mHasBorder = inHasBorder;
		invalidate();
	}

	/**
	 * With auto resize on, the box keeps its height just below its lowest child, and a box holding
	 * it that resizes too follows.
	 */
	public void setAutoResize(boolean inAutoResize)
	{
		mAutoResize = inAutoResize;
		if (inAutoResize)
			fitHeight();
	}

	public void addChild(View inChild)
	{
		super.addChild(inChild);
		if (mAutoResize)
			fitHeight();
	}

	/**
	 * Makes the box end inMargin pixels under its lowest child (only shown ones, when asked).
	 */
	public void snapHeightToChildren(int inMargin, boolean inVisibleOnly)
	{
		int bottom = 0;
		for (View v = mFirstChild; v != null; v = v.mSibling)
			if ((v.mVisible || !inVisibleOnly) && v.mTop + v.mHeight > bottom)
				bottom = v.mTop + v.mHeight;
		// With no children (or none shown, when asked) bottom is 0 and the height is just the
		// margin.
		setHeight(bottom + inMargin);
	}

	/**
	 * Index (among the radio buttons, in child order) of the one that is set, or -1.
	 */
	public int getValue()
	{
		// A checkable box reports its check box's value, not a radio index.
		if (mTitleControl instanceof CheckBox)
			return mTitleControl.getValue();
		int index = 0;
		for (int i = 0; i < childCount(); i++)
		{
			View v = getChildAt(i);
			if (v instanceof RadioButton)
			{
				if (((RadioButton)v).getValue() != 0)
					return index;
				// Only radio buttons count, so other children between them do not shift the
				// numbers.
				index++;
			}
		}
		return -1;
	}

	/**
	 * Sets the radio button with that index and clears the others.
	 */
	public void setValue(int inValue)
	{
		if (mTitleControl instanceof CheckBox)
		{
			mTitleControl.setValue(inValue);
			enableContent(inValue != 0);
			return;
		}
		int index = 0;
		for (int i = 0; i < childCount(); i++)
		{
			View v = getChildAt(i);
			if (v instanceof RadioButton)
			{
				((RadioButton)v).setValue((index == inValue) ? 1 : 0);
				index++;
			}
		}
	}

	/**
	 * Called by a radio button child that was just set: the others are cleared.
	 */
	void radioSelected(RadioButton inButton)
	{
		for (int i = 0; i < childCount(); i++)
		{
			View v = getChildAt(i);
			if (v instanceof RadioButton && v != inButton)
				((RadioButton)v).setValue(0);
		}
	}

	public void paint(Pen p)
	{
		Rect r = getBounds();
		if (!isTransparent())
			drawBackground(p, r);
		if (mHasBorder)
		{
			int top = 0;
			if (mTitle != null || mTitleControl != null)
				top = (mTitleControl != null) ? mTitleControl.getHeight() / 2 : (mFont.getAscent() + mFont.getDescent()) / 2;
			p.setColor(mStyle.getFrameColor(false));
			p.drawRoundRect(0, top, r.right, r.bottom, kCorner, kCorner);
			if (mTitle != null && mTitleControl == null)
			{
				int w = mFont.getWidth(mTitle);
				// Painting the background behind the title, 2 pixels wider on each side, cuts the
				// frame line there.
				p.setColor(getBackgroundColor());
				p.fillRect(kTitleInset - 2, 0, kTitleInset + w + 2, mFont.getAscent() + mFont.getDescent());
				p.setFont(mFont);
				p.setColor(mStyle.getLabelColor(isEnabled(), false));
				p.drawText(kTitleInset, mFont.getAscent(), mTitle);
			}
		}
		paintChildren(p);
	}

	protected void drawBackground(Pen p, Rect rect)
	{
		p.setColor(getBackgroundColor());
		p.fillRect(rect);
	}

	private final void fitHeight()
	{
		snapHeightToChildren(kBottomMargin, false);
		// After its own height changes, an auto-resizing parent refits too, on up the chain of
		// such boxes.
		if (mParent instanceof GroupBox && ((GroupBox) mParent).mAutoResize)
			((GroupBox) mParent).fitHeight();
	}

	/** Sent by a check box title to its box. */
	private static final int	kEventChecked = 1;
	private static final int	kTitleInset = 6;
	private static final int	kCorner = 5;
	private static final int	kBottomMargin = 4;

	private String		mTitle;
	private Control		mTitleControl;
	private Event		mEvent;
	private Font		mFont;
	private boolean		mHasBorder;
	private boolean		mAutoResize;
}
