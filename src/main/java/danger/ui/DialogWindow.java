package danger.ui;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

import java.util.Vector;

/**
 * A window over part of the screen, with a title bar, a border and a row of frame buttons along
 * its bottom. A frame button's event comes to the dialog, which hides (unless told not to for that
 * button) and passes the event on to its listener, or to its application.
 * BACK and CANCEL close a dialog that does not use them.
 */
public class DialogWindow extends Window
{
	/**
	 * The frame width drawn around the dialog, outside its area; style 2 adds one pixel.
	 */
	static final int kBorder = 2;
	/**
	 * The space between frame buttons and around the button row.
	 */
	static final int kButtonGap = 3;

	/** The tone played when the dialog shows (sound is off in the simulator), and its alarm. */
	protected int m_showToneID;
	protected Alarm m_toneAlarm;
	protected boolean mRegisteredForKeyGuardEvent;

	private Vector mFrameButtons = new Vector();
	/** IDs of frame buttons after which the dialog stays open. */
	private Vector mKeepOpenIDs = new Vector();
	private boolean mHideOnButtonEvent = true;
	private boolean mAutoSize = true;
	private boolean mCancelable = true;
	private int mWindowStyle;
	private Event mCancelEvent;
	/** The field whose emptiness disables the bottom right frame button. */
	private EditText mWatchedField;
	/** How many times the dialog has come up. */
	private int mShows;

	public DialogWindow()
	{
		// By default the dialog is 20 pixels narrower than the screen, half the screen high, and
		// centered.
		setSize(Screen.getWidth() - 20, Screen.getHeight() / 2);
		centerOnScreen();
	}

	public DialogWindow(boolean cancelable)
	{
		this();
		mCancelable = cancelable;
	}

	public DialogWindow(String title, int windowStyle)
	{
		this();
		mTitle = title;
		mWindowStyle = windowStyle;
	}

	public DialogWindow(String title, int windowStyle, boolean cancelable)
	{
		this(title, windowStyle);
		mCancelable = cancelable;
	}

	/** 0 plain, 1 without a title bar, 2 with a heavier border. */
	public void setWindowStyle(int style)
	{
		mWindowStyle = style;
		invalidate();
	}

	/** How far the title bar reaches into the dialog's drawing area: not at all, it is drawn above it. */
	public int getTitleBarHeight()
	{
		return 0;
	}

	int titleBarHeight()
	{
		// No title, or style 1, means no title bar.
		return (mTitle == null || mWindowStyle == 1) ? 0 : Screen.kTitleBarHeight;
	}

	/** With auto size on (the default) the dialog fits itself to its children when shown. */
	public void setAutoSize(boolean autoSize)
	{
		mAutoSize = autoSize;
	}

	/** Sizes the content area and centers the dialog. */
	public void setContentSize(int width, int height)
	{
		// The button row comes on top of the content height.
		setSize(width, height + buttonRowHeight());
		centerOnScreen();
	}

	/**
	 * Moves the children so that the top-left of the shown ones is at (left, top), and sizes the
	 * content to hold them with these margins.
	 */
	public void setBorders(int left, int top, int right, int bottom)
	{
		snapToChildren(left, top, right, bottom);
	}

	/** The part of the window above the frame buttons, in the window's coordinates. */
	public Rect getContentRect()
	{
		return new Rect(0, 0, mWidth, mHeight - buttonRowHeight());
	}

	/** The width the title needs. */
	public int getWidthToFitTitle()
	{
		Font f = titleFont();
		// 8 pixels of margin around the title text.
		return (mTitle == null || f == null) ? 0 : f.getWidth(mTitle) + 8;
	}

	private Font titleFont()
	{
		return (mTitleFont != null) ? mTitleFont : Font.findBoldSystemFont();
	}

	//	----------------------------------------------------------------	frame buttons

	/** Adds a frame button sending (type, data, argument); position 0 is the rightmost. */
	public Button addFrameButton(int position, String title, int type, int data, Object argument, char shortcut)
	{
		// A null title gives an "OK" button.
		Button b = new Button(title == null ? "OK" : title);
		b.setEvent(null, type, data, argument);
		if (shortcut != 0)
			b.setShortcut(shortcut);
		// The position is clamped: a negative one becomes 0 (rightmost), and one past the end puts
		// the button leftmost.
		int at = Math.min(Math.max(position, 0), mFrameButtons.size());
		mFrameButtons.insertElementAt(b, at);
		addChild(b);
		b.show();
		reflowFrameButtons();
		return b;
	}

	public Button addFrameButton(int position, String title, int type, int data, Object argument)
	{
		return addFrameButton(position, title, type, data, argument, '\0');
	}

	public Button addFrameButton(int position, String title, int type, int what, int data, Object argument, char shortcut)
	{
		Button b = addFrameButton(position, title, type, data, argument, shortcut);
		// Set after creation, on the button's own event.
		b.getEvent().what = what;
		return b;
	}

	/** Adds a frame button at the bottom right. */
	public Button addBottomFrameButton(String title, int type, int data, Object argument, char shortcut)
	{
		return addFrameButton(0, title, type, data, argument, shortcut);
	}

	public void removeFrameButtonWithID(int id)
	{
		for (int i = 0; i < mFrameButtons.size(); i++) {
			Button b = (Button) mFrameButtons.elementAt(i);
			// Only the first button with this ID is removed.
			if (b.getID() == id) {
				mFrameButtons.removeElementAt(i);
				removeChild(b);
				reflowFrameButtons();
				return;
			}
		}
	}

	public void setFrameButtonShortcut(int index, char shortcut)
	{
		setFrameButtonShortcut(index, shortcut, 0);
	}

	public void setFrameButtonShortcut(int index, char shortcut, int modifiers)
	{
		// An index past the last button is ignored.
		if (index < mFrameButtons.size())
			((Button) mFrameButtons.elementAt(index)).setShortcut(shortcut, modifiers);
	}

	/** Focuses frame button index. */
	public void setDefaultFrameButton(int index)
	{
		if (index < mFrameButtons.size())
			setDefaultFrameButton((Button) mFrameButtons.elementAt(index));
	}

	public void setDefaultFrameButton(Button b)
	{
		setDefaultFocus(b);
		// While the dialog is shown the focus moves at once; otherwise only the default is set.
		if (mVisible)
			setFocusedDescendant(b);
	}

	/** Whether a frame button closes the dialog (it does unless turned off). */
	public void setHideOnButtonEvent(boolean hide)
	{
		mHideOnButtonEvent = hide;
	}

	public void setHideOnButtonWithID(int id, boolean hide)
	{
		Integer key = Integer.valueOf(id);
		// Removing first keeps each ID in the list at most once; hide = true only removes it.
		mKeepOpenIDs.removeElement(key);
		if (!hide)
			mKeepOpenIDs.addElement(key);
	}

	/** The event sent when the dialog is closed with BACK or CANCEL. */
	public void setCancelButtonEvent(Event e)
	{
		mCancelEvent = e;
	}

	/** Gives the control with this ID the event e. */
	public void setEventForControlWithID(int id, Event e)
	{
		Control c = getControlWithID(id);
		if (c != null)
			c.setEvent(e);
	}

	/** Keeps the bottom right frame button disabled while field is empty. */
	public void disableBottomRightButtonOnEmptyField(EditText field)
	{
		mWatchedField = field;
		// Applies the rule at once, not only from the next event.
		eventDone();
	}

	void eventDone()
	{
		// Element 0 is the rightmost button, the bottom right one.
		if (mWatchedField != null && !mFrameButtons.isEmpty())
			((View) mFrameButtons.elementAt(0)).setEnabled(mWatchedField.length() > 0);
	}

	/** Lays the frame buttons out right to left along the bottom. */
	public void reflowFrameButtons()
	{
		// From position 0 leftward; hidden buttons take no room. With a width of 200 and buttons
		// 50 and 40 wide, they sit at x 147 and 104.
		int x = mWidth - kButtonGap;
		int rowTop = mHeight - buttonRowHeight();
		for (int i = 0; i < mFrameButtons.size(); i++) {
			Button b = (Button) mFrameButtons.elementAt(i);
			if (!b.isVisible())
				continue;
			x -= b.getWidth();
			// Each button is centered in the row's height.
			b.setPosition(x, rowTop + (buttonRowHeight() - b.getHeight()) / 2);
			x -= kButtonGap;
		}
	}

	private int buttonRowHeight()
	{
		int h = 0;
		for (int i = 0; i < mFrameButtons.size(); i++)
			h = Math.max(h, ((View) mFrameButtons.elementAt(i)).getHeight() + 2 * kButtonGap);
		return h;
	}

	/**
	 * A frame button whose event went straight to its target closes the dialog as its event would,
	 * once the dispatcher has delivered that event (unless the dialog was shown again meanwhile).
	 */
	void frameButtonUsed(Button b)
	{
		if (mFrameButtons.contains(b) && mHideOnButtonEvent && !mKeepOpenIDs.contains(Integer.valueOf(b.getID()))) {
			// The show count ties the pending hide to this showing.
			final int shows = mShows;
			new Listener(getDispatcher())
			{
				public boolean receiveEvent(Event e)
				{
					if (shows == mShows)
						hide();
					return true;
				}
			}.sendEvent(0);
		}
	}

	/** The frame button whose event e is, or null. */
	private Button frameButtonFor(Event e)
	{
		for (int i = 0; i < mFrameButtons.size(); i++) {
			Button b = (Button) mFrameButtons.elementAt(i);
			Event be = b.getEvent();
			// Arguments are compared by identity; with two matching buttons the first in the list
			// wins.
			if (be != null && be.type == e.type && be.argument == e.argument)
				return b;
		}
		return null;
	}

	/** A dialog centered on the screen stays centered when its size changes. */
	public void setSize(int width, int height)
	{
		// Checked with the old size before resizing; the same integer halving as centerOnScreen
		// uses.
		boolean centered = mLeft == (Screen.getWidth() - mWidth) / 2 && mTop == (Screen.getHeight() - mHeight) / 2;
		super.setSize(width, height);
		if (centered)
			centerOnScreen();
		// mFrameButtons is still null if setSize runs before this class's field initializers, as
		// in a call from a superclass constructor.
		if (mFrameButtons != null)
			reflowFrameButtons();
	}

	//	----------------------------------------------------------------	text helpers

	/** Puts text into the %s (or ^1 ...) of the text of the static text or text box with this ID. */
	public void setFormatTextForTextControlWithID(int id, String text)
	{
		setFormatTextForTextControlWithID(id, new String[] { text });
	}

	public void setFormatTextForTextControlWithID(int id, String a, String b, String c)
	{
		setFormatTextForTextControlWithID(id, new String[] { a, b, c });
	}

	private void setFormatTextForTextControlWithID(int id, String[] args)
	{
		View v = getDescendantWithID(id);
		// Views of other kinds are left unchanged.
		if (v instanceof StaticText)
			((StaticText) v).setText(format(((StaticText) v).getText(), args));
		else if (v instanceof StaticTextBox)
			((StaticTextBox) v).setText(format(((StaticTextBox) v).getText(), args));
	}

	//	----------------------------------------------------------------	showing

	/** The tone to play when shown; sound is off in the simulator, so it is only kept. */
	public void setShowTone(int toneID)
	{
		m_showToneID = toneID;
	}

	/** The same with the tone as a ring tone (none when null). */
	public void setShowTone(danger.audio.RingToneObject tone)
	{
		// A null tone becomes tone 0.
		setShowTone((tone != null) ? tone.getID() : 0);
	}

	public void stopShowTone()
	{
		if (m_toneAlarm != null)
			m_toneAlarm.deactivate();
		m_toneAlarm = null;
	}

	/**
	 * Fits the dialog to its children (with auto size on), lays its frame buttons out anew and
	 * enables the bottom right one by its watched field's text as set now.
	 */
	public void show()
	{
		// Fitting happens only when the dialog comes up; showing a visible dialog again does not
		// resize it.
		if (mAutoSize && !mVisible)
			fitToChildren();
		if (!mVisible) {
			// Counts the times the dialog comes up; frameButtonUsed compares against this count.
			mShows++;
			reflowFrameButtons();
			eventDone();
		}
		super.show();
	}

	/** Shows the dialog at a level; the tone flag only matters where sound plays. */
	public void show(int level, boolean playTone)
	{
		show(level);
	}

	/**
	 * Shows the dialog over the application in front, whichever it is, with the keys, until hidden
	 * (an incoming call 1, a missed call 2, a reminder 3): a lower level stays above a higher one.
	 */
	public void show(int level)
	{
		mLevel = level;
		show();
	}

	/** With on set, the dialog hides itself after kAutoHideDelay ms without a key. */
	public void autoHideIfIdle(boolean on)
	{
		if (mAutoHideTimer == null)
			mAutoHideTimer = new Timer(kAutoHideDelay, false, this, kAutoHideMarker);
		if (on)
			mAutoHideTimer.start();
		else {
			mAutoHideTimer.stop();
			// Turning it off drops the timer, so eventKeyDown restarts it only while auto hide is
			// on.
			mAutoHideTimer = null;
		}
	}

	private static final int kAutoHideDelay = 5000;
	private static final Object kAutoHideMarker = new Object();
	private Timer mAutoHideTimer;

	private void fitToChildren()
	{
		// Starts from the title width and the least content size.
		int r = Math.max(getWidthToFitTitle(), minContentWidth()), b = minContentHeight();
		for (View v = mFirstChild; v != null; v = v.mSibling) {
			if (!v.mVisible || mFrameButtons.contains(v))
				continue;
			// Shown children other than frame buttons, each with 2 pixels of margin right and
			// below.
			r = Math.max(r, v.mLeft + v.mWidth + 2);
			b = Math.max(b, v.mTop + v.mHeight + 2);
		}
		int bw = kButtonGap;
		// Room for all frame buttons with their gaps, hidden ones included.
		for (int i = 0; i < mFrameButtons.size(); i++)
			bw += ((View) mFrameButtons.elementAt(i)).getWidth() + kButtonGap;
		r = Math.min(Math.max(r, bw), Screen.getWidth() - 2 * kBorder);
		// The button row is added, and the height is capped so that the title bar and the borders
		// still fit on the screen.
		b = Math.min(b + buttonRowHeight(), Screen.getHeight() - titleBarHeight() - 2 * kBorder);
		if (r > 0 && b > 0)
			setSize(r, b);
		// Shifted down by half the title bar, so the title and body together are centered. On a
		// screen 240 high, with height 100 and a title bar of 20, the top is at 80 and the title
		// starts at 60.
		setPosition((Screen.getWidth() - mWidth) / 2, (Screen.getHeight() - mHeight + titleBarHeight()) / 2);
	}

	/** The least content size when fitting to the children: room for what the dialog draws itself. */
	int minContentWidth()
	{
		return 0;
	}

	int minContentHeight()
	{
		return 0;
	}

	boolean isFrameButtonEvent(Event e)
	{
		return frameButtonFor(e) != null;
	}

	boolean isFrameButton(View v)
	{
		return mFrameButtons.contains(v);
	}

	void paintFrame(Pen p)
	{
		int tb = titleBarHeight();
		int border = (mWindowStyle == 2) ? kBorder + 1 : kBorder;
		int l = mLeft - border, t = mTop - tb - border, r = mLeft + mWidth + border, b = mTop + mHeight + border;
		p.setColor(mStyle.getFrameColor(true));
		p.fillRect(l, t, r, b);
		if (tb > 0) {
			p.setColor(mStyle.getColor(Style.kTitleBar));
			p.fillRect(mLeft, mTop - tb, mLeft + mWidth, mTop);
			Font f = titleFont();
			if (f != null) {
				p.setFont(f);
				p.setColor(mStyle.getColor(Style.kTitleText));
				// The title text starts 3 pixels in and is centered in the title bar's height.
				p.drawText(mLeft + 3, mTop - tb + (tb - (f.getAscent() + f.getDescent())) / 2 + f.getAscent(), mTitle);
			}
		}
	}

	//	----------------------------------------------------------------	events

	/** A frame button's event hides the dialog (unless kept open) and goes on to the listener. */
	public boolean receiveEvent(Event e)
	{
		// The auto-hide timer's event only closes the dialog and is not passed on.
		if (e.argument == kAutoHideMarker) {
			hide();
			return true;
		}
		Button b = frameButtonFor(e);
		if (b != null && mHideOnButtonEvent && !mKeepOpenIDs.contains(Integer.valueOf(b.getID())))
			hide();
		// The button's event still goes on after the hide.
		return super.receiveEvent(e);
	}

	/** BACK and CANCEL click the frame button marked with them, or else close a cancelable dialog. */
	public boolean eventWidgetUp(int widget, Event e)
	{
		if (widget != EventManager.kWidgetBack && widget != EventManager.kWidgetCancel)
			return super.eventWidgetUp(widget, e);
		char c = (widget == EventManager.kWidgetBack) ? kBackShortcut : kCancelShortcut;
		for (int i = 0; i < mFrameButtons.size(); i++) {
			// The first button that takes the shortcut handles it.
			if (((Button) mFrameButtons.elementAt(i)).eventShortcut(c, e))
				return true;
		}
		if (mCancelable) {
			hide();
			// The dialog hides before the cancel event goes out.
			if (mCancelEvent != null)
				new Event(mCancelEvent).sendToTarget();
			return true;
		}
		// A dialog that cannot be canceled passes the widget on.
		return super.eventWidgetUp(widget, e);
	}

	/** A key while auto hide runs starts its delay over. */
	public boolean eventKeyDown(char c, Event e)
	{
		// Only while shown; the delay is counted from the latest key.
		if (mAutoHideTimer != null && mVisible)
			mAutoHideTimer.start();
		return super.eventKeyDown(c, e);
	}
}
