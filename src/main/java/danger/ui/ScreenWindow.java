package danger.ui;

import danger.app.Event;

/**
 * An application's main kind of window: the whole screen below a title bar (or all of it when
 * full screen), with an icon, a title, a subtitle and an action menu.
 */
public class ScreenWindow extends Window
{
	private boolean mFullScreen;
	private Bitmap mIcon;
	private String mSubTitle;
	private Font mSubTitleFont;
	private boolean mAtAndSpacePage;

	public ScreenWindow()
	{
		this(false);
	}

	public ScreenWindow(String title)
	{
		this(false);
		// The title is set after this(false), because a constructor call must come first.
		mTitle = title;
	}

	public ScreenWindow(boolean fullScreen)
	{
		setFullScreen(fullScreen);
		// the window keeps the screen's size when a child grows or shrinks
		setReflowAdjustHeight(false);
	}

	public void setFullScreen(boolean fullScreen)
	{
		mFullScreen = fullScreen;
		// When not full screen, the window starts below the title bar. A 240x160 screen gives a
		// window at top 16, sized 240x144.
		int top = fullScreen ? 0 : Screen.kTitleBarHeight;
		mLeft = 0;
		mTop = top;
		setSize(Screen.getWidth(), Screen.getHeight() - top);
	}

	public boolean isFullScreen()
	{
		return mFullScreen;
	}

	public void setIcon(Bitmap icon)
	{
		mIcon = icon;
		invalidate();
	}

	public Bitmap getIcon()
	{
		return mIcon;
	}

	public void setSubTitle(String subTitle)
	{
		mSubTitle = subTitle;
		invalidate();
	}

	/** The subtitle, drawn in font. */
	public void setSubTitle(String subTitle, Font font)
	{
		// The font is stored before setSubTitle, so the repaint that asks for uses it.
		mSubTitleFont = font;
		setSubTitle(subTitle);
	}

	public String getSubTitle()
	{
		return mSubTitle;
	}

	/** With this set, space pages down and '@' pages up. */
	public void setAtAndSpacePage(boolean on)
	{
		mAtAndSpacePage = on;
	}

	/** Hooks the system asks the front screen window (JUMP, the keyguard, the volume buttons); all false here. */
	public boolean blocksChooser()
	{
		return false;
	}

	public boolean blocksKeyGuard()
	{
		return false;
	}

	public boolean blocksVolumeButtons()
	{
		return false;
	}

	public boolean blocksFloatingControls()
	{
		return false;
	}

	/** Called when the window comes to the top of its application's screen windows, and when it leaves it. */
	protected void onActivate()
	{
	}

	protected void onDeactivate()
	{
	}

	/** Called after onActivate, for subclasses that track which window is in front. */
	public void onScreenWindowActivate()
	{
	}

	void paintFrame(Pen p)
	{
		// A full-screen window has no title bar to draw.
		if (mFullScreen)
			return;
		int w = Screen.getWidth();
		int h = Screen.kTitleBarHeight;
		p.setColor(mStyle.getColor(Style.kTitleBar));
		p.fillRect(0, 0, w, h);
		int x = 2;
		if (mIcon != null) {
			// The icon is centered in the bar, and the title starts 3 pixels to its right.
			p.drawBitmap(x, (h - mIcon.getHeight()) / 2, mIcon);
			x += mIcon.getWidth() + 3;
		}
		Font f = (mTitleFont != null) ? mTitleFont : Font.findBoldSystemFont();
		// Without a bold system font, nothing more is drawn: no title, subtitle, icons or call
		// time.
		if (f == null)
			return;
		// This baseline centers the text: ascent 10 and descent 3 in a 16-pixel bar give (16 - 13)
		// / 2 + 10 = 11.
		int y = (h - (f.getAscent() + f.getDescent())) / 2 + f.getAscent();
		p.setColor(mStyle.getColor(Style.kTitleText));
		p.setFont(f);
		if (mTitle != null)
			p.drawText(x, y, mTitle);
		// The right side fills right to left: the subtitle, then the status icons, then the call
		// time, each left of the last.
		int right = w - 3;
		if (mSubTitle != null) {
			Font sf = (mSubTitleFont != null) ? mSubTitleFont : Font.findSystemFont();
			p.setFont(sf);
			right -= sf.getWidth(mSubTitle);
			p.drawText(right, y, mSubTitle);
			right -= 3;
		}
		// the device's status at the right: the pending notices' icons, then the call in progress
		Bitmap[] icons = NotificationManager.getStatusIcons(0, 0);
		for (int i = 0; i < icons.length; i++) {
			right -= icons[i].getWidth();
			p.drawBitmap(right, (h - icons[i].getHeight()) / 2, icons[i]);
			right -= 2;
		}
		String call = NotificationManager.getCallDuration();
		if (call != null) {
			Font sf = Font.findSystemFont();
			p.setFont(sf);
			p.drawText(right - sf.getWidth(call), y, call);
		}
	}

	public boolean eventKeyDown(char c, Event e)
	{
		if (mAtAndSpacePage && (c == ' ' || c == '@')) {
			View v = getFocusedDescendant();
			// Without a focused descendant, the page keys go to the window itself.
			if (v == null)
				v = this;
			if (c == ' ')
				return EventManager.route(v, EventManager.kCallWidgetDown, EventManager.kWidgetPageDown, e);
			return EventManager.route(v, EventManager.kCallWidgetUp, EventManager.kWidgetPageUp, e);
		}
		return super.eventKeyDown(c, e);
	}

	/** JUMP goes back to the launcher, unless the window blocks the chooser. */
	public boolean eventWidgetUp(int widget, Event e)
	{
		if (widget == EventManager.kWidgetJump && mApplication != null) {
			if (!blocksChooser())
				mApplication.returnToLauncher();
			// JUMP is taken even when the chooser is blocked, so nothing else acts on it.
			return true;
		}
		return super.eventWidgetUp(widget, e);
	}
}
