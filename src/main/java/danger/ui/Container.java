package danger.ui;

import danger.app.Application;
import danger.app.Event;

/**
 * A view holding child views, drawn after it in the order they were added. One child at a time
 * holds the container's focus; keys that the focused child leaves go to the container, which moves
 * the focus between its focusable children with the arrows and the wheel.
 */
public class Container extends View
{
	View mFirstChild;
	View mFocusedChild;
	private int mMaxChildID;
	private boolean mReflowAdjustHeight = true;
	private boolean mMakeLimitNoise = true;

	public Container()
	{
	}

	public Container(Rect frame)
	{
		super(frame);
	}

	public Container(int left, int top, int width, int height)
	{
		super(left, top, width, height);
	}

	//	----------------------------------------------------------------	children

	public void addChild(View v)
	{
		addChildAt(v, childCount());
	}

	/** Adds v as child number index (at the end when index is past it). */
	public void addChildAt(View v, int index)
	{
		// A view has one parent; adding it again moves it, and when it was already here index
		// counts the list without it.
		if (v.mParent != null)
			v.mParent.removeChild(v);
		v.mParent = this;
		// An index of 0 or below, or an empty list, puts v first.
		if (index <= 0 || mFirstChild == null) {
			v.mSibling = mFirstChild;
			mFirstChild = v;
		} else {
			View prev = mFirstChild;
			// Stops at child index - 1, or at the last child, so a large index appends.
			for (int i = 1; i < index && prev.mSibling != null; i++)
				prev = prev.mSibling;
			v.mSibling = prev.mSibling;
			prev.mSibling = v;
		}
		// The highest ID only grows; removing a child never lowers it, so incrementMaxChildID does
		// not repeat an ID a child had when added.
		if (v.mID > mMaxChildID)
			mMaxChildID = v.mID;
		// Called once v is linked, so it already sees its parent.
		v.onAddedToParent();
		invalidate();
	}

	public void addChildAt(View v, int index, int id)
	{
		v.setID(id);
		addChildAt(v, index);
	}

	public void removeChild(View v)
	{
		if (v.mParent != this)
			return;
		// The focus goes first, so the child gets loseFocus while still attached.
		if (mFocusedChild == v)
			setFocusedChild(null);
		if (mFirstChild == v) {
			mFirstChild = v.mSibling;
		} else {
			View prev = mFirstChild;
			// Ends because the check above puts v in this list.
			while (prev.mSibling != v)
				prev = prev.mSibling;
			prev.mSibling = v.mSibling;
		}
		v.mParent = null;
		// A removed view keeps no link into this list.
		v.mSibling = null;
		invalidate();
	}

	public void removeAllChildren()
	{
		while (mFirstChild != null)
			removeChild(mFirstChild);
	}

	public int childCount()
	{
		int n = 0;
		for (View v = mFirstChild; v != null; v = v.mSibling)
			n++;
		return n;
	}

	/** Child number i, or null past the last child. */
	public View getChildAt(int i)
	{
		View v = mFirstChild;
		while (v != null && i-- > 0)
			v = v.mSibling;
		// Below 0 only when the walk stopped on a child; a list that ran out leaves i at 0 or
		// more.
		return (i < 0) ? v : null;
	}

	public int getChildIndex(View child)
	{
		int i = 0;
		for (View v = mFirstChild; v != null; v = v.mSibling, i++) {
			if (v == child)
				return i;
		}
		return -1;
	}

	public View getFirstChild()
	{
		return mFirstChild;
	}

	public View getLastChild()
	{
		View v = mFirstChild;
		while (v != null && v.mSibling != null)
			v = v.mSibling;
		return v;
	}

	/**
	 * The child reaching lowest (the last one added, when they are stacked).
	 */
	public View getBottomChild()
	{
		View bottom = null;
		for (View v = mFirstChild; v != null; v = v.mSibling)
			if (bottom == null || v.mTop + v.mHeight >= bottom.mTop + bottom.mHeight)
				bottom = v;
		return bottom;
	}

	public View getChildWithID(int id)
	{
		for (View v = mFirstChild; v != null; v = v.mSibling) {
			if (v.mID == id)
				return v;
		}
		return null;
	}

	/** The first view with this ID among the children, then among their children, and so on. */
	public View getDescendantWithID(int id)
	{
		// Direct children come before any grandchild; deeper down, each child container is
		// searched whole before the next.
		View v = getChildWithID(id);
		if (v != null)
			return v;
		for (View c = mFirstChild; c != null; c = c.mSibling) {
			if (c instanceof Container) {
				v = ((Container) c).getDescendantWithID(id);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	public Control getControlWithID(int id)
	{
		View v = getDescendantWithID(id);
		return (v instanceof Control) ? (Control) v : null;
	}

	/** Adds the views of dialog resource id (of this view's application) as children. */
	public void addFromDialogResource(int id)
	{
		Window w = getWindow();
		// A view not in a window finds its application through the window manager.
		Application app = (w != null) ? w.mApplication : WindowManager.appOf(this);
		DialogWindow d = app.getResources().getDialog(id);
		if (d == null)
			return;
		// Always taking the first child keeps the dialog's order.
		while (d.mFirstChild != null) {
			View v = d.mFirstChild;
			d.removeChild(v);
			addChild(v);
		}
	}

	/**
	 * Adds the container that container resource id makes (its class named in the resource; its
	 * controls report to it) as a child, and returns it.
	 */
	public View addFromContainerResource(int id)
	{
		Window w = getWindow();
		Application app = (w != null) ? w.mApplication : WindowManager.appOf(this);
		View c = app.getResources().getContainer(id);
		if (c == null)
			return null;
		addChild(c);
		c.show();
		return c;
	}

	/** An ID one past the highest child ID so far. */
	public int incrementMaxChildID()
	{
		return ++mMaxChildID;
	}

	/**
	 * Moves the children that started at or below child's old bottom by delta (after child changed
	 * its height by delta, or was put in with a height of delta less gap; a null child moves them
	 * all), and with reflow height adjustment on, grows or shrinks this container by delta too.
	 */
	public void reflowChildren(View child, int delta)
	{
		// The child's old bottom: top 10, new height 40 and delta 10 give 40, so a sibling at 40
		// moves to 50. A null child gives MIN_VALUE, moving every child.
		int bottom = (child == null) ? Integer.MIN_VALUE : child.mTop + child.mHeight - delta;
		for (View v = mFirstChild; v != null; v = v.mSibling) {
			if (v != child && v.mTop >= bottom)
				v.mTop += delta;
		}
		if (mReflowAdjustHeight) {
			setHeight(mHeight + delta);
			// The parent moves what lies below this container in turn, up the chain until a
			// container without height adjustment.
			if (mParent != null)
				mParent.reflowChildren(this, delta);
		}
		invalidate();
	}

	public void setReflowAdjustHeight(boolean adjust)
	{
		mReflowAdjustHeight = adjust;
	}

	/**
	 * Moves the children so that the top-left of the shown ones is at (left, top) and sizes the
	 * container to hold them with the given margins.
	 */
	public void snapToChildren(int left, int top, int right, int bottom)
	{
		int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, r = Integer.MIN_VALUE, b = Integer.MIN_VALUE;
		for (View v = mFirstChild; v != null; v = v.mSibling) {
			if (!v.mVisible)
				continue;
			l = Math.min(l, v.mLeft);
			t = Math.min(t, v.mTop);
			r = Math.max(r, v.mLeft + v.mWidth);
			b = Math.max(b, v.mTop + v.mHeight);
		}
		// No shown child: the box is taken as empty at 0, 0, so children move by (left, top) and
		// the size is just the margins.
		if (r < l)
			l = t = r = b = 0;
		for (View v = mFirstChild; v != null; v = v.mSibling) {
			// Hidden children move by the same amount.
			v.mLeft += left - l;
			v.mTop += top - t;
		}
		// Shown children spanning 5..45 with margins 2 and 3 give a width of 40 + 5 = 45.
		setSize(r - l + left + right, b - t + top + bottom);
	}

	//	----------------------------------------------------------------	scrolling

	public void setOrigin(int v)
	{
		setOrigin(mOriginH, v);
	}

	public void setOrigin(int h, int v)
	{
		mOriginH = h;
		mOriginV = v;
		invalidate();
	}

	public void offsetOrigin(int dv)
	{
		setOrigin(mOriginH, mOriginV + dv);
	}

	public void offsetOrigin(int dh, int dv)
	{
		setOrigin(mOriginH + dh, mOriginV + dv);
	}

	/** Whether a child taller than the visible part may hold the focus. */
	public boolean getPartialFocusOK()
	{
		return true;
	}

	/** Whether moving the focus past the first or last child beeps (sound is off in the simulator). */
	public void setMakeLimitNoise(boolean noise)
	{
		mMakeLimitNoise = noise;
	}

	//	----------------------------------------------------------------	drawing

	public void paint(Pen p)
	{
		if (!mTransparent) {
			clear(p);
		}
		paintChildren(p);
	}

	/** Draws each shown child with the pen at its place and clipped to it. */
	public void paintChildren(Pen p)
	{
		for (View v = mFirstChild; v != null; v = v.mSibling) {
			if (v.mVisible)
				drawChild(p, v);
		}
	}

	static void drawChild(Pen p, View v)
	{
		p.push();
		// The parent's origin shifts every child; this is how the container scrolls.
		p.offset(v.mParent.mOriginH + v.mLeft, v.mParent.mOriginV + v.mTop);
		int l = p.getLeft(), t = p.getTop();
		// Clip to the child's bounds; a child wholly clipped away is not painted.
		p.setClipGlobal(l, t, l + v.mWidth, t + v.mHeight);
		if (!p.isClipEmpty()) {
			v.paint(p);
			if (v.mDebugBounds) {
				p.setColor(0xff0000);
				p.drawRect(0, 0, v.mWidth, v.mHeight);
			}
		}
		// Restores offset and clip for the next sibling.
		p.pop();
	}

	//	----------------------------------------------------------------	focus

	public View getFocusedChild()
	{
		return mFocusedChild;
	}

	public void setFocusedChild(View v)
	{
		setFocusedChild(v, true);
	}

	/** Gives v the focus of this container; fromAbove tells v the focus comes from before it. */
	public void setFocusedChild(View v, boolean fromAbove)
	{
		// The same child again gets no loseFocus and takeFocus pair.
		if (v == mFocusedChild)
			return;
		View old = mFocusedChild;
		// Set before loseFocus runs, so during it the container already points to the new child.
		mFocusedChild = v;
		if (old != null)
			old.loseFocus();
		// A container without the focus only remembers v; takeFocus hands it over later.
		if (v != null && isFocused())
			v.takeFocus(fromAbove);
		invalidate();
	}

	/** Focuses v and every container between it and this one. */
	public void setFocusedDescendant(View v)
	{
		setFocusedDescendant(v, true);
	}

	public void setFocusedDescendant(View v, boolean fromAbove)
	{
		Container p = v.mParent;
		View c = v;
		// Focuses each link from v upward and stops at this; when this is not above v the walk
		// goes on to the top.
		while (p != null) {
			p.setFocusedChild(c, fromAbove);
			if (p == this)
				break;
			c = p;
			p = p.mParent;
		}
	}

	/** The deepest view on this container's focus path, or null. */
	public View getFocusedDescendant()
	{
		View v = mFocusedChild;
		// Stops at a view that is no container, or at a container with nothing focused.
		while (v instanceof Container && ((Container) v).mFocusedChild != null)
			v = ((Container) v).mFocusedChild;
		return v;
	}

	/** True when the focus path ends at a shown, focusable view. */
	public boolean focusedDescendantIsValid()
	{
		View v = getFocusedDescendant();
		if (v == null)
			return false;
		// Visibility is checked up to this container, not including it.
		for (View p = v; p != this && p != null; p = p.mParent) {
			if (!p.mVisible)
				return false;
		}
		return v.isFocusable();
	}

	public void setFocusToFirstDescendant()
	{
		View v = getFirstFocusableChild();
		if (v != null) {
			setFocusedChild(v, true);
			// A container that does not take the focus itself passes it on to its own first
			// focusable child.
			if (v instanceof Container && !v.mAcceptFocus)
				((Container) v).setFocusToFirstDescendant();
		}
	}

	/**
	 * A container takes the focus when it accepts it itself or has a child that does.
	 */
	public boolean isFocusable()
	{
		// Hidden or disabled containers are never focusable, even when they accept focus.
		if (!mVisible || !mEnabled)
			return false;
		if (mAcceptFocus)
			return true;
		return getFirstFocusableChild() != null;
	}

	public View getFirstFocusableChild()
	{
		return getNextFocusableChild(null);
	}

	public View getLastFocusableChild()
	{
		return getPrevFocusableChild(null);
	}

	/** The next focusable child after v (from the first when v is null). */
	public View getNextFocusableChild(View v)
	{
		View c = (v == null) ? mFirstChild : v.mSibling;
		for (; c != null; c = c.mSibling) {
			if (c.isFocusable())
				return c;
		}
		return null;
	}

	/** The focusable child before v (the last one when v is null). */
	public View getPrevFocusableChild(View v)
	{
		View found = null;
		// Scans from the start; the last focusable child met before v wins.
		for (View c = mFirstChild; c != null && c != v; c = c.mSibling) {
			if (c.isFocusable())
				found = c;
		}
		return found;
	}

	public void takeFocus(boolean fromAbove)
	{
		// The remembered child keeps the focus while still focusable; otherwise entry from above
		// picks the first child, from below the last.
		if (mFocusedChild == null || !mFocusedChild.isFocusable()) {
			View v = fromAbove ? getFirstFocusableChild() : getLastFocusableChild();
			if (v != null)
				setFocusedChild(v, fromAbove);
		} else {
			mFocusedChild.takeFocus(fromAbove);
		}
		super.takeFocus(fromAbove);
	}

	public void loseFocus()
	{
		if (mFocusedChild != null)
			mFocusedChild.loseFocus();
		super.loseFocus();
	}

	/**
	 * Moves the focus one focusable child on (forward) or back; false at the end, where the focus
	 * stays. A child whose traversal policy names a sibling for this direction sends it there.
	 */
	boolean moveFocus(boolean forward, int direction)
	{
		View from = mFocusedChild;
		// Directions are 0 forward, 3 back, 1 left, 2 right, as eventWidgetDown passes them;
		// targets are IDs of direct children.
		if (from != null && from.mTraversalTargets != null && from.mTraversalTargets[direction] != 0) {
			View to = getChildWithID(from.mTraversalTargets[direction]);
			if (to != null && to.isFocusable()) {
				to.mTraversalDirection = direction;
				// Set only around setFocusedChild, so only the target's focus handling sees where
				// the focus came from.
				to.mTraversalFrom = from;
				setFocusedChild(to, forward);
				to.mTraversalFrom = null;
				keepRectInView(to, to.getInterestingRect());
				return true;
			}
		}
		// Left and right move only through traversal targets, never in child order.
		if (direction == 1 || direction == 2)
			return false;
		View to = forward ? getNextFocusableChild(from) : getPrevFocusableChild(from);
		if (to == null)
			return false;
		setFocusedChild(to, forward);
		keepRectInView(to, to.getInterestingRect());
		return true;
	}

	/**
	 * Scrolls so that r (in child's coordinates) shows; true when it scrolled. A plain container
	 * does not scroll: it asks the container holding it.
	 */
	public boolean keepRectInView(View child, Rect r)
	{
		// Moves r itself into this container's coordinates before the parent moves it on; a caller
		// keeping r sees it changed. With no parent the answer is false.
		r.translate(child.mLeft + mOriginH, child.mTop + mOriginV);
		return mParent != null && mParent.keepRectInView(this, r);
	}

	/** The part a scrolling parent keeps in sight: that of the focused child, if any. */
	public Rect getInterestingRect(Rect out)
	{
		if (mFocusedChild == null)
			return super.getInterestingRect(out);
		Rect r = mFocusedChild.getInterestingRect(out);
		// Into this container's coordinates, as a scrolling parent expects of a child's rect.
		r.translate(mFocusedChild.mLeft + mOriginH, mFocusedChild.mTop + mOriginV);
		return r;
	}

	/** Moves the focus to the next focusable child; false when there is none after it. */
	public boolean advanceFocus()
	{
		return moveFocus(true, 0);
	}

	/** Moves the focus to the focusable child before it; false when there is none. */
	public boolean reverseFocus()
	{
		return moveFocus(false, 3);
	}

	/** Down, up, left, right and the wheel move the focus among the children. */
	public boolean eventWidgetDown(int widget, Event e)
	{
		switch (widget) {
		case EventManager.kWidgetDown:
		case EventManager.kWidgetWheel:
			// At the last or first focusable child this gives false, leaving the event unhandled.
			return moveFocus(true, 0);
		case EventManager.kWidgetUp:
			return moveFocus(false, 3);
		case EventManager.kWidgetLeft:
			return moveFocus(false, 1);
		case EventManager.kWidgetRight:
			return moveFocus(true, 2);
		}
		return super.eventWidgetDown(widget, e);
	}

	/** The wheel turned up comes as its widget going up. */
	public boolean eventWidgetUp(int widget, Event e)
	{
		if (widget == EventManager.kWidgetWheel)
			return moveFocus(false, 3);
		return super.eventWidgetUp(widget, e);
	}
}
