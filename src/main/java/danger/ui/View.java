package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * Something drawn on the screen: a rectangle placed in its parent container, in the parent's
 * content coordinates (the parent's origin shifts all of them when it scrolls). A view starts
 * hidden: show() it after adding it to its parent.
 *
 * Keys reach the focused view first, then its parents, the window and the application: each
 * event* method returns true when it used the event, and the default passes it on by returning
 * false. paint(Pen) draws the view with the pen's origin at the view's top left, clipped to it.
 */
public class View extends Listener
{
	int mLeft;
	int mTop;
	int mWidth;
	int mHeight;
	int mID;
	/** Scroll position of the content: children and content are drawn shifted by it. */
	int mOriginH;
	int mOriginV;
	Container mParent;
	/** The next child of the same parent. */
	View mSibling;
	boolean mVisible;
	boolean mAcceptFocus;
	boolean mTransparent;
	/**
	 * A view starts enabled but hidden: mVisible is false until show().
	 */
	boolean mEnabled = true;
	boolean mDebugBounds;
	int mScrollFocusMargin;
	/** Per direction (0 down, 1 left, 2 right, 3 up) the ID of the sibling that takes the focus. */
	int[] mTraversalTargets;
	/** How the focus last came here by a traversal policy: the direction and the view it left. */
	int mTraversalDirection;
	View mTraversalFrom;
	/**
	 * False while mStyle is still the style handed in at construction; set once this view has its
	 * own.
	 */
	private boolean mOwnStyle;

	protected Style mStyle = Style.getSystemStyle();

	public View()
	{
	}

	public View(Rect frame)
	{
		// A frame of (10, 20, 110, 60) gives left 10, top 20, width 100, height 40.
		this(frame.left, frame.top, frame.right - frame.left, frame.bottom - frame.top);
	}

	public View(int left, int top, int width, int height)
	{
		mLeft = left;
		mTop = top;
		mWidth = width;
		mHeight = height;
	}

	//	----------------------------------------------------------------	identity and style

	public int getID()
	{
		return mID;
	}

	public void setID(int id)
	{
		mID = id;
	}

	public Style getStyle()
	{
		return mStyle;
	}

	/** Changes one color of this view's style only. */
	public void setStyleColor(int index, int color)
	{
		ownStyle();
		mStyle.setColor(index, color);
		invalidate();
	}

	/** Changes one font of this view's style only. */
	public void setStyleFont(int index, Font f)
	{
		ownStyle();
		mStyle.setFont(index, f);
		invalidate();
	}

	/** Changes the frame color of this view's style only. */
	public void setStyleFrameColor(int color)
	{
		setStyleColor(Style.kFrame, color);
	}

	private void ownStyle()
	{
		// The replacement is made only once, so every later change goes to this view's own Style
		// and not to the one it started with.
		if (!mOwnStyle) {
			mStyle = new Style(mStyle);
			mOwnStyle = true;
		}
	}

	public void setBackgroundColor(int color)
	{
		setStyleColor(Style.kBackground, color);
	}

	public int getBackgroundColor()
	{
		return mStyle.getBackgroundColor(isEnabled(), false);
	}

	/** Called once a resource has made this view and its children. */
	public void onDecoded()
	{
	}

	/** Called when the view has been added to a container. */
	public void onAddedToParent()
	{
	}

	//	----------------------------------------------------------------	geometry

	public int getLeft()
	{
		return mLeft;
	}

	public int getTop()
	{
		return mTop;
	}

	public int getRight()
	{
		return mLeft + mWidth;
	}

	public int getBottom()
	{
		return mTop + mHeight;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public void setPosition(int left, int top)
	{
		mLeft = left;
		mTop = top;
		invalidate();
	}

	public void setLeft(int left)
	{
		setPosition(left, mTop);
	}

	public void setTop(int top)
	{
		setPosition(mLeft, top);
	}

	/** Moves the view so its right edge is at right. */
	public void setRight(int right)
	{
		setPosition(right - mWidth, mTop);
	}

	/** Moves the view so its bottom edge is at bottom. */
	public void setBottom(int bottom)
	{
		setPosition(mLeft, bottom - mHeight);
	}

	public void setSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
		invalidate();
	}

	public void setWidth(int width)
	{
		setSize(width, mHeight);
	}

	public void setHeight(int height)
	{
		setSize(mWidth, height);
	}

	/** The view's own rectangle: (0, 0, width, height). */
	public Rect getBounds()
	{
		return getBounds(new Rect());
	}

	public Rect getBounds(Rect r)
	{
		r.setTo(0, 0, mWidth, mHeight);
		return r;
	}

	/** The view's rectangle in its parent's content coordinates. */
	public Rect getFrame()
	{
		return getFrame(new Rect());
	}

	public Rect getFrame(Rect r)
	{
		r.setTo(mLeft, mTop, mLeft + mWidth, mTop + mHeight);
		return r;
	}

	public Point getOrigin()
	{
		return getOrigin(new Point());
	}

	public Point getOrigin(Point p)
	{
		p.h = mOriginH;
		p.v = mOriginV;
		return p;
	}

	public int getOriginX()
	{
		return mOriginH;
	}

	public int getOriginY()
	{
		return mOriginV;
	}

	/** Screen position of this view's top left corner. */
	public int getGlobalLeft()
	{
		// Each parent adds its own place and its scroll origin. For example, parent at global 10
		// with origin 5, and child left 20, gives 35.
		return mParent == null ? mLeft : mParent.getGlobalLeft() + mParent.mOriginH + mLeft;
	}

	public int getGlobalTop()
	{
		return mParent == null ? mTop : mParent.getGlobalTop() + mParent.mOriginV + mTop;
	}

	public int localToGlobalH(int h)
	{
		return h + getGlobalLeft();
	}

	public int localToGlobalV(int v)
	{
		return v + getGlobalTop();
	}

	public Rect localToGlobal(Rect r)
	{
		r.translate(getGlobalLeft(), getGlobalTop());
		return r;
	}

	public Point localToGlobal(Point p)
	{
		p.h += getGlobalLeft();
		p.v += getGlobalTop();
		return p;
	}

	/** Turns r from this view's coordinates into its window's. */
	public Rect localToWindow(Rect r)
	{
		// Without a window the result stays in global coordinates.
		Window w = getWindow();
		r.translate(getGlobalLeft(), getGlobalTop());
		if (w != null)
			r.translate(-w.mLeft, -w.mTop);
		return r;
	}

	//	----------------------------------------------------------------	tree

	public Container getParent()
	{
		return mParent;
	}

	public Container getParentContainer()
	{
		return mParent;
	}

	public View getSibling()
	{
		return mSibling;
	}

	/** The window this view is in; a window answers itself. */
	public Window getWindow()
	{
		// The root is returned only when it is a Window; a view not yet added to a window gets
		// null.
		View v = this;
		while (v.mParent != null)
			v = v.mParent;
		return (v instanceof Window) ? (Window) v : null;
	}

	/**
	 * Sends e through the window this view is in: to its target, or when it has none up from
	 * this view, to the views around it and then the window (not back down to the focused view);
	 * a window sends it on to its listener, or its application.
	 */
	public void sendEventToWindow(Event e)
	{
		final Window w = getWindow();
		if (w == null)
			return;
		// The window itself skips the walk over views and goes straight to its listener, or else
		// its application.
		if (e.target == null && w == this)
			e.target = (w.mListener != null) ? w.mListener : w.mApplication;
		else if (e.target == null) {
			final View from = this;
			// The walk runs later, on the window's dispatcher. It starts at this view's parent,
			// not this view, and stops below the window.
			e.target = new Listener(w.getDispatcher())
			{
				public boolean receiveEvent(Event up)
				{
					for (View v = from.mParent; v != null && v != w; v = v.mParent) {
						if (v.receiveEvent(up))
							return true;
					}
					// This tells Window.receiveEvent not to walk the focused views again. The
					// finally clears it even when a handler throws.
					w.mSentUp = true;
					try {
						return w.receiveEvent(up);
					} finally {
						w.mSentUp = false;
					}
				}
			};
		}
		w.sendEvent(e);
	}

	//	----------------------------------------------------------------	visibility and state

	public void show()
	{
		// onShow fires only when a hidden view is shown; showing a shown view only redraws it.
		boolean wasVisible = mVisible;
		mVisible = true;
		invalidate();
		if (!wasVisible)
			onShow();
	}

	/** Hides the view; a focused view hands the focus to the first focusable sibling. */
	public void hide()
	{
		Container p = mParent;
		// mVisible is cleared before the next child is picked, so isFocusable() is already false
		// for this view and cannot choose it again.
		boolean hadFocus = p != null && p.mFocusedChild == this;
		boolean wasVisible = mVisible;
		mVisible = false;
		if (hadFocus) {
			p.setFocusedChild(null);
			View next = p.getFirstFocusableChild();
			if (next != null)
				p.setFocusedChild(next);
		}
		invalidate();
		// onHide fires only when a shown view is hidden.
		if (wasVisible)
			onHide();
	}

	/** Called when the view is shown (it was hidden). */
	protected void onShow()
	{
	}

	/** Called when the view is hidden (it was shown). */
	protected void onHide()
	{
	}

	public void setVisible(boolean visible)
	{
		if (visible)
			show();
		else
			hide();
	}

	public boolean isVisible()
	{
		return mVisible;
	}

	/** Shown, in a shown window, with every parent shown, and at least partly inside the window. */
	public boolean isOnScreen()
	{
		Window w = getWindow();
		if (w == null || !w.isVisible())
			return false;
		// r is this view in screen coordinates. It must meet each parent's rectangle, the window's
		// included.
		Rect r = localToGlobal(getBounds());
		for (View v = this; v != null; v = v.mParent) {
			if (!v.mVisible)
				return false;
			Rect pr = v.localToGlobal(v.getBounds());
			if (!r.intersects(pr))
				return false;
		}
		return true;
	}

	public void setTransparent(boolean transparent)
	{
		mTransparent = transparent;
		invalidate();
	}

	public boolean isTransparent()
	{
		return mTransparent;
	}

	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
		invalidate();
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	public void enable()
	{
		setEnabled(true);
	}

	public void disable()
	{
		setEnabled(false);
	}

	/** Draws a box around the view (simulator's bounds debugging). */
	public void setDebugBounds(boolean debug)
	{
		mDebugBounds = debug;
	}

	/** Marks the view to be drawn again; the front window is drawn after each event. */
	public void invalidate()
	{
		// Drawing is deferred. Nothing happens for a view outside a window or in a hidden window.
		WindowManager.invalidate(this);
	}

	/** Marks part of the view (here: the whole window) to be drawn again. */
	public void invalidate(Rect r)
	{
		// The area is ignored: the whole window is drawn.
		invalidate();
	}

	public void invalidate(int left, int top, int right, int bottom)
	{
		invalidate();
	}

	public void paint(Pen p)
	{
	}

	/** Fills the view with its background color; the pen keeps its own color for what follows. */
	public void clear(Pen p)
	{
		int color = p.getColor();
		p.setColor(getBackgroundColor());
		p.fillRect(0, 0, mWidth, mHeight);
		// The pen's earlier color is put back, so callers can keep drawing with it.
		p.setColorAlpha(color);
	}

	//	----------------------------------------------------------------	focus

	public void setAcceptFocus(boolean accept)
	{
		mAcceptFocus = accept;
	}

	public boolean getAcceptFocus()
	{
		return mAcceptFocus;
	}

	/** A view can take the focus when it accepts it, is shown and is enabled. */
	public boolean isFocusable()
	{
		// A hidden or disabled view never takes the focus, whatever mAcceptFocus says.
		return mAcceptFocus && mVisible && mEnabled;
	}

	/** True when this view is on the focus path of its window. */
	public boolean isFocused()
	{
		if (mParent == null)
			return this instanceof Window && ((Window) this).isVisible();
		// Every link up to the window must be its parent's focused child. A root that is not a
		// shown Window is never focused.
		return mParent.mFocusedChild == this && mParent.isFocused();
	}

	/** Called when the focus comes to this view: from the view before it when fromAbove. */
	public void takeFocus(boolean fromAbove)
	{
		invalidate();
	}

	/** Called when the focus leaves this view. */
	public void loseFocus()
	{
		invalidate();
	}

	/**
	 * Whether focus moving within this view can stay inside rect (the visible part of the
	 * scrolling parent); a plain view holds no inner focus.
	 */
	public boolean willFocusWithin(Rect rect)
	{
		return false;
	}

	public boolean willFocusWithin(Rect rect, boolean fromAbove)
	{
		return willFocusWithin(rect);
	}

	/** The part of the view that a scrolling parent keeps in sight; the whole view. */
	public Rect getInterestingRect()
	{
		return getInterestingRect(new Rect());
	}

	public Rect getInterestingRect(Rect out)
	{
		return getBounds(out);
	}

	public void setScrollFocusMargin(int margin)
	{
		mScrollFocusMargin = margin;
	}

	public int getScrollFocusMargin()
	{
		return mScrollFocusMargin;
	}

	/**
	 * Sets the sibling (by ID) that takes the focus when it leaves this view in a direction:
	 * 0 down, 1 left, 2 right, 3 up. ID 0 leaves that direction to the normal order.
	 */
	public void setFocusTraversalPolicy(int direction, int targetID)
	{
		// The array is made on first use; direction must be 0 to 3, or the index is out of bounds.
		if (mTraversalTargets == null)
			mTraversalTargets = new int[4];
		mTraversalTargets[direction] = targetID;
	}

	/** The direction the focus came here in by a traversal policy; 0 when it came otherwise. */
	public int getFocusTraversalDirection(boolean fromAbove)
	{
		// Without a recorded view the answer is 0, the same value as "down".
		return mTraversalFrom == null ? 0 : mTraversalDirection;
	}

	/** The view the focus came from by a traversal policy, or null. */
	public View getFocusTraversalFrom()
	{
		return mTraversalFrom;
	}

	//	----------------------------------------------------------------	events (hooks)

	public boolean eventKeyDown(char c, Event e)
	{
		return false;
	}

	public boolean eventKeyUp(char c, Event e)
	{
		return false;
	}

	public boolean eventKeyRepeat(char c, Event e)
	{
		return false;
	}

	public boolean eventKeyHeld(char c, Event e)
	{
		return false;
	}

	public boolean eventRawKeyDown(int key, Event e)
	{
		return false;
	}

	public boolean eventRawKeyUp(int key, Event e)
	{
		return false;
	}

	public boolean eventRawKeyHeld(int key, Event e)
	{
		return false;
	}

	public boolean eventWidgetDown(int widget, Event e)
	{
		return false;
	}

	public boolean eventWidgetUp(int widget, Event e)
	{
		return false;
	}

	public boolean eventWidgetHeld(int widget, Event e)
	{
		return false;
	}

	/** A character typed with the menu key held. */
	public boolean eventShortcut(char c, Event e)
	{
		return false;
	}

	public boolean eventPeriodicPulse(int timestamp)
	{
		return false;
	}

	public String toString()
	{
		return getClass().getName() + "[" + mID + " " + mLeft + "," + mTop + " " + mWidth + "x" + mHeight
			+ (mVisible ? "" : " hidden") + "]";
	}
}
