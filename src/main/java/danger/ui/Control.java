package danger.ui;

import danger.app.Event;

/**
 * A view the user works with: it takes the focus, holds a value and may send an event. It may
 * hold views of its own (a control built of others).
 */
public class Control extends Container
{
	protected int mValue;
	protected boolean mHasBorder;
	private Event mControlEvent;

	public Control()
	{
		// A control takes the focus unless a subclass turns this off.
		mAcceptFocus = true;
	}

	public Control(int left, int top, int width, int height)
	{
		super(left, top, width, height);
		mAcceptFocus = true;
	}

	public int getValue()
	{
		return mValue;
	}

	public void setValue(int value)
	{
		mValue = value;
		invalidate();
	}

	public void setHasBorder(boolean hasBorder)
	{
		mHasBorder = hasBorder;
		invalidate();
	}

	public void setEvent(Event e)
	{
		mControlEvent = e;
	}

	public Event getEvent()
	{
		return mControlEvent;
	}

	/**
	 * The box around an idle control: a frame in the frame color (the focused one while the
	 * control has the focus), filled with the background first when fill is set.
	 */
	protected void drawIdleBox(Pen p, Rect bounds, boolean fill)
	{
		boolean focused = isFocused();
		if (fill) {
			// Only the frame shows the focus; the fill always uses the unfocused background color.
			p.setColor(mStyle.getBackgroundColor(isEnabled(), false));
			// The fill is inset by one pixel on each side, and the frame drawn after it covers the
			// edge.
			p.fillRect(bounds.left + 1, bounds.top + 1, bounds.right - 1, bounds.bottom - 1);
		}
		p.setColor(mStyle.getFrameColor(isEnabled(), focused));
		p.drawRect(bounds);
	}
}
