package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * A push button: a title and/or a bitmap in a frame. Pressing it (the select widget, or
 * return / space while focused, or its shortcut) sends its event.
 */
public class Button extends Control
{
	public Button()
	{
		this(null, "");
	}

	public Button(String inTitle)
	{
		this(null, inTitle);
	}

	public Button(Bitmap inBitmap, String inTitle)
	{
		// A null title is kept as "" so widths and lengths never meet null.
		mTitle = (inTitle == null) ? "" : inTitle;
		mBitmap = inBitmap;
		mFont = Font.findBoldSystemFont();
		mHasBorder = true;
		mTitleJustification = 1;
		mLeftPadding = kDefaultPadding;
		mRightPadding = kDefaultPadding;
		calcSize();
	}

	//	----------------------------------------------------------------	title and looks

	public void setTitle(String inTitle)
	{
		// The size stays; resizeWidthToFit makes room for a longer title.
		mTitle = (inTitle == null) ? "" : inTitle;
		invalidate();
	}

	public String getTitle()
	{
		return mTitle;
	}

	/** The button is sized again to hold the bitmap beside its title. */
	public void setBitmap(Bitmap inBitmap)
	{
		setBitmap(inBitmap, true);
	}

	/**
	 * With inResize the button is sized again for the new bitmap.
	 */
	public void setBitmap(Bitmap inBitmap, boolean inResize)
	{
		mBitmap = inBitmap;
		if (inResize)
			calcSize();
		invalidate();
	}

	public void setBitmapInvertOnHighlight(boolean inInvert)
	{
		mBitmapInvertOnHighlight = inInvert;
	}

	/**
	 * 0 left, 1 centered, 2 right.
	 */
	public void setTitleJustification(int inJustification)
	{
		mTitleJustification = inJustification;
		invalidate();
	}

	public void setShortcut(char inShortcut)
	{
		setShortcut(inShortcut, 0);
	}

	public void setShortcut(char inShortcut, int inModifiers)
	{
		mShortcut = inShortcut;
		mShortcutModifiers = inModifiers;
		calcSize();
		invalidate();
	}

	public boolean getHasBorder()
	{
		return mHasBorder;
	}

	public int getLeftPadding()
	{
		return mLeftPadding;
	}

	public int getRightPadding()
	{
		return mRightPadding;
	}

	public void setHorizontalPadding(int inLeft, int inRight)
	{
		mLeftPadding = inLeft;
		mRightPadding = inRight;
		invalidate();
	}

	/**
	 * Sizes the button to hold its bitmap, title and shortcut glyph.
	 */
	/** The same; with inResize the button is sized anew to its title. */
	public void setHorizontalPadding(int inLeft, int inRight, boolean inResize)
	{
		setHorizontalPadding(inLeft, inRight);
		if (inResize)
			resizeWidthToFit();
	}

	public void calcSize()
	{
		// The font line plus 4, or the bitmap plus 4 when taller: ascent 10 and descent 3 give 17.
		int h = mFont.getAscent() + mFont.getDescent() + 4;
		if (mBitmap != null && mBitmap.getHeight() + 4 > h)
			h = mBitmap.getHeight() + 4;
		setSize(contentWidth() + mLeftPadding + mRightPadding, h);
	}

	/**
	 * Keeps the height and makes the width just hold the content.
	 */
	public void resizeWidthToFit()
	{
		setWidth(contentWidth() + mLeftPadding + mRightPadding);
	}

	//	----------------------------------------------------------------	events

	public void setEvent(Listener inTarget, int inType)
	{
		setEvent(new Event(inTarget, inType));
	}

	public void setEvent(Listener inTarget, int inType, int inData, Object inArgument)
	{
		setEvent(new Event(inTarget, inType, 0, inData, inArgument));
	}

	public void setEvent(Listener inTarget, int inType, int inWhat, int inData, Object inArgument)
	{
		setEvent(new Event(inTarget, inType, inWhat, inData, inArgument));
	}

	public void setEventArg(Object inArgument)
	{
		// With no event yet, one with no target and type 0 is made to carry the argument.
		if (getEvent() == null)
			setEvent(new Event(null, 0));
		getEvent().argument = inArgument;
	}

	/**
	 * Sends a copy of the button's event; one with no target goes to the window.
	 */
	protected void click()
	{
		if (getEvent() == null)
			return;
		// A copy, so what receivers do to it leaves the stored event as it was.
		Event e = new Event(getEvent());
		if (e.getListener() != null)
			e.sendToTarget();
		else
			sendEventToWindow(e);
		// the dialog closes for its frame button here: it may not see the event (sent straight to
		// another target, or taken by a receiveEvent override that does not pass it on); an event
		// sent to the dialog itself is the dialog's to close (DialogWindow.receiveEvent) or keep
		Window w = getWindow();
		if (w instanceof DialogWindow && e.getListener() != w)
			((DialogWindow) w).frameButtonUsed(this);
	}

	/** Select went down on this button; only then does its release click it. */
	public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
	{
		if (inWhichWidget == -2 && isEnabled())
		{
			mPressed = true;
			return true;
		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		if (inWhichWidget == -2 && isEnabled())
		{
			if (mPressed)
				click();
			// Cleared on every release, so the next release clicks only after a new press.
			mPressed = false;
			return true;
		}
		return super.eventWidgetUp(inWhichWidget, inEvent);
	}

	/** Return or space went down on this button; only then does its release click it. */
	public boolean eventKeyDown(char inChar, Event inEvent)
	{
		// Every key down sets or clears the flag, so another key pressed in between cancels a
		// pending return or space.
		mPressed = (inChar == '\r' || inChar == ' ');
		return super.eventKeyDown(inChar, inEvent);
	}

	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		if ((inChar == '\r' || inChar == ' ') && isEnabled() && mPressed)
		{
			mPressed = false;
			click();
			return true;
		}
		return super.eventKeyUp(inChar, inEvent);
	}

	public void loseFocus()
	{
		// A press still held when the focus leaves does not click later.
		mPressed = false;
		super.loseFocus();
	}

	public boolean eventShortcut(char inChar, Event inEvent)
	{
		// Letters match in either case; a hidden or disabled button ignores its shortcut.
		if (mShortcut != 0 && Character.toLowerCase(inChar) == Character.toLowerCase(mShortcut) && isEnabled() && isVisible())
		{
			click();
			return true;
		}
		return super.eventShortcut(inChar, inEvent);
	}

	//	----------------------------------------------------------------	drawing

	public void paint(Pen pen)
	{
		Rect bounds = getBounds();
		drawFrame(pen, bounds);

		boolean highlight = isFocused() && isEnabled();
		int x = mLeftPadding;
		int w = contentWidth();
		// Room for the content: width 52 with padding 6 on each side leaves 40, so content 30
		// centered starts at 6 + 5 = 11.
		int room = getWidth() - mLeftPadding - mRightPadding;
		if (mTitleJustification == 1)
			x += (room - w) / 2;
		else if (mTitleJustification == 2)
			x += room - w;
		if (mBitmap != null)
		{
			drawBitmap(pen, x, (getHeight() - mBitmap.getHeight()) / 2, mBitmap);
			// The 2-pixel gap only when a title follows, as in contentWidth.
			x += mBitmap.getWidth() + ((mTitle.length() > 0) ? 2 : 0);
		}
		pen.setFont(mFont);
		pen.setColor(mStyle.getLabelColor(isEnabled(), highlight));
		// Baseline of a vertically centered line: height 17, ascent 10 and descent 3 give (17 -
		// 13) / 2 + 10 = 12.
		int y = (getHeight() - (mFont.getAscent() + mFont.getDescent())) / 2 + mFont.getAscent();
		drawTitle(pen, x, y);
		if (mShortcut != 0)
			drawShortcut(pen, getWidth() - mRightPadding - mFont.charWidth(mShortcut), y);
	}

	protected void drawFrame(Pen pen, Rect bounds)
	{
		boolean focused = isFocused();
		if (mHasBorder)
		{
			pen.setColor(mStyle.getBackgroundColor(isEnabled(), focused));
			pen.fillRoundRect(bounds, kCorner, kCorner);
			pen.setColor(mStyle.getFrameColor(focused));
			pen.drawRoundRect(bounds, kCorner, kCorner);
		}
		else if (!isTransparent() || focused)
		{
			pen.setColor(mStyle.getBackgroundColor(isEnabled(), focused));
			pen.fillRect(bounds);
		}
	}

	protected void drawTitle(Pen pen, int x, int y)
	{
		pen.drawText(x, y, mTitle);
	}

	protected void drawBitmap(Pen pen, int x, int y, Bitmap bitmap)
	{
		pen.drawBitmap(x, y, bitmap, mBitmapInvertOnHighlight && isFocused());
	}

	protected void drawShortcut(Pen pen, int x, int y)
	{
		pen.drawChar(x, y, mShortcut);
	}

	/**
	 * Must match the spacing paint uses, or calcSize gives a size the content does not fit.
	 */
	private final int contentWidth()
	{
		int w = mFont.getWidth(mTitle);
		if (mBitmap != null)
			w += mBitmap.getWidth() + ((mTitle.length() > 0) ? 2 : 0);
		if (mShortcut != 0)
			w += mFont.charWidth(mShortcut) + 4;
		return w;
	}

	private static final int	kDefaultPadding = 6;
	private static final int	kCorner = 5;

	private String		mTitle;
	private Bitmap		mBitmap;
	private Font		mFont;
	private boolean		mBitmapInvertOnHighlight;
	private int			mTitleJustification;
	private char		mShortcut;
	private boolean		mPressed;
	private int			mShortcutModifiers;
	private int			mLeftPadding;
	private int			mRightPadding;
}
