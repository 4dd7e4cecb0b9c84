package danger.kimba;

import danger.app.Application;
import danger.app.Event;
import danger.audio.Meta;
import danger.internal.ListBox;
import danger.system.Config;
import danger.ui.Container;
import danger.ui.Control;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.PasswordTextField;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.Pasteboard;
import danger.util.StringUtils;

//===================================================================
//
// VIEW
//
//===================================================================

// the main view, it draws the document
public class KView extends Container {

    static final int HOT_ZONE_BORDER = 30;
    
    // enabled in the constructor unless the "external" option is set
    static /*final*/ boolean ALLOW_HORIZONTAL_SCROLLING = false;

    /**
     * Unused here; scroll limits come from the document size.
     */
    static final int SCROLL_CAP = 30;
    
    // number of pixels a line scroll moves the view
    static final int LINE_SCROLL_HEIGHT = 10;

    // when a page scroll is requested when scrolling vertically
    // the view is advanced down by the windows height minus
    // this value, so a few lines are always visible in the two frames.
    static final int PAGE_SCROLL_OVERLAP = 10;

    static final int DEFAULT_HORIZONTAL_SCROLL_DELTA = 10;
    
    // added to the document bottom when calculating how much we
    // can scroll, it will always be visible blank stuff at the end.
    static final int DOC_HEIGHT_PADDING = 7;

    // just for testing
    static final boolean HORIZONTAL_AUTOSCROLL = false;
    
    KDEventDispatcher mEventHandler;
    KFrameWindow mParentFrameWindow;
    ContentSource mContentSource;
    KDrawContext mDrawContext;

    boolean mInvalidateCursor;
    private boolean mColorEnabled;
    private Rect m_extraRedrawRect;
    private int   m_pulsesOfRedraw;

    // pulse debuggin on/off
    private boolean m_drawDebugMode;

    // this flag is set only to eat the cancel-up event that follows
    // a navigation command-down handled by the document.
    private boolean m_eatNextCancelUp;    

    // These are the various forms of controls we instantiate
    // and in turn addchild to ourself.. they manage the
    // visibility.
    private TextField mActiveTextField;
    private PasswordTextField mActivePasswordTextField;
    private EditText mActiveEditText;
    private PopupMenu mActivePopupMenu;
    private ListBox mActiveListBox;

    // the event instance we use as exit event for the popup
    // menu and list box managed by us.
    private Event mWindowClosedEvent;
    
    // the findManager that lets you do find-in-page.
    FindManager mFindMgr;
    
    boolean mFindNextWrap;
    boolean mFindPrevWrap;

    /**
     * Must run after the constructor: it makes the work rect and origin point the scroll methods
     * use, and the controls removeMenu expects.
     */
    public void init(KFrameWindow parentFrameWindow) {
        mParentFrameWindow = parentFrameWindow;
        setAcceptFocus(true);
        mT1WorkRect = new Rect(0, 0, 0, 0);
        mPointOrigin = new Point();
        mDrawContext = new KDrawContext();
        // The draw context gets the width at init time only; later resizes are not passed on here.
        mDrawContext.setViewWidth(getWidth());
        mColorEnabled = true;
        initControls();
    }

    public FindManager getFindManager() {
	return mFindMgr;
    }

    public boolean findNext(String target,boolean forward,
			    boolean matchCase, boolean matchWord,
			    boolean wrap) {
	boolean ok = false;
	// pass it to the document
	if (mContentSource != null) {
	    ok = mContentSource.findNext(target,forward,
					 matchCase,matchWord,
					 wrap);
	}
	return ok;
    }
    
    public void selectAll() {
        KDHTMLDocument htmlDoc = getHTMLDocument();
        if (htmlDoc != null) {
            htmlDoc.toggleSelectAll();
        }
    }
    
    public void clearSelection() {
	// toss and we tell the doc
	if ((mContentSource != null) &&
	    mContentSource.clearSelection()) {
	    // it did something, the find manager drops
	    // its selection as well.
	    mFindMgr.clearSelection();
	    invalidateRect (null);
	}
    }

    public boolean copySelection () {
	boolean ok = false;
	KDHTMLDocument htmlDoc = getHTMLDocument();
	if(htmlDoc != null) {
	    // grab it from the doc
	    String data = htmlDoc.getSelection();
	    // if its not empty, go for it
	    if(!KDDOMImplementation.isEmptyValue(data)) {
		Pasteboard.setString(data);
		ok = true;
	    }
	}
	return ok;
    }

    public void setPage (ContentSource newSource,String target) {
        // The menu is closed and the focus cleared before the source changes so no control stays
        // tied to the old page.
        removeMenu();
	clearUIFocus();
	// hide all control children who existed from last page
	// by simple walking our view children and hiding them ...
        int count = childCount();
        for(int i=0;i<count;i++) {
	    View v = getChildAt(i);
	    v.hide();
        }
        // The source is replaced before the scroll reset and before the find manager gets the new
        // document, which may be null.
        mContentSource = newSource;
        // reset scroll to top
        setDocCoordinates(0,0);

        KDHTMLDocument htmlDoc = getHTMLDocument();
        // A null document is passed as well, so the find manager drops its old page.
        mFindMgr.setDocument(htmlDoc);
        if (htmlDoc != null) {
            // see if there was a target that we can scroll down to.
            gotoTarget (target);
        }
        invalidateRect (null/*full area*/);
	mColorEnabled = true;
    }

    // ask to goto a target, this may not be possible if
    // not found etc.
    // we return true if there was a document and a target spec,
    // false if there was simply no spec or no document.
    public boolean gotoTarget (String target) {
        if (StringUtils.isEmpty(target)) {
            return false;
        }
        KDHTMLDocument htmlDoc = getHTMLDocument();
        if(htmlDoc == null) {
            return false;
        }
        // ok can we find some possible spot to goto.
        int destX = 0;
        int destY = 0;
        KDHTMLElement target2 = htmlDoc.findAnchorNode(
            target);
        if (target2 != null) {
            target2.getDocumentBoundingBox(mT1WorkRect);
            destY = mT1WorkRect.top;
            // but make sure its not past the end..
            int maxY = getDocHeight() - getHeight();
            // Pages shorter than the view clamp to 0 so the target never scrolls above the top.
            if (maxY < 0) {
                maxY = 0;
            }
            if (destY > maxY) {
                destY = maxY;
            }
            setDocCoordinates(destX,destY);
        }
        // True even when no anchor matches, as long as a target and a document exist.
        return true;
    }

    public ContentSource getContentSource() {
        return mContentSource;
    }

    // the content source as an HTML document, or null if it is none
    public KDHTMLDocument getHTMLDocument()
    {
        KDHTMLDocument result = null;
        if (mContentSource != null) {
            if (mContentSource instanceof KDHTMLDocument) {
                result = (KDHTMLDocument) mContentSource;
            }
        }
        return result;
    }

    private final void removeMenu ()
    {
        mActivePopupMenu.exitMenu(false);
    }

    public int getDocWidth() {
        if (mContentSource != null) {
            return mContentSource.getWidth();
        } else {
            return 0;
        }
    }

    public int getDocHeight()
    {
        if (mContentSource != null) {
            return mContentSource.getHeight() + DOC_HEIGHT_PADDING;
        } else {
            return 0;
        }
    }

    public int getDocXOffset() {
        int result;

        getOrigin(mPointOrigin);
        result = - mPointOrigin.h;
        return result;
    }

    public int getDocYOffset() {
        int result;
        getOrigin(mPointOrigin);
        result = - mPointOrigin.v;
        return result;
    }

    public void setDocYOffset (int position) {
        setOrigin (-position);
        mParentFrameWindow.updateScrollbar();
    }

    public void getDocCoordinates (Point point)
    {
        getOrigin(point);
    }

    public void setDocCoordinates (int docX,int docY)
    {
        setOrigin (-docX,-docY);
        mParentFrameWindow.updateScrollbar();
    }

    // this takes a document coordinate rectangle and converts
    // to a window coordinate..
    static void translateDocumentToViewCoords(Rect rect) {
        // Document content is drawn shifted 2 pixels right in the view.
        rect.translate(2,0);
    }
        
    // invalidates the node's bounding box if it intersects
    // the visible part of the document.
    public void updateNodeIfVisible(KDNode node) {
        if(node instanceof KDHTMLElement) {
            // document space view of window
            getOrigin(mPointOrigin);
            int docLeft = -mPointOrigin.h;
            int docTop = -mPointOrigin.v;
            int docRight = docLeft + getWidth();
            int docBottom = docTop + getHeight();

            ((KDHTMLElement)node).getDocumentBoundingBox(mT1WorkRect);
            
            // Node rect and visible area are compared after the shift; the visible bounds are
            // computed from the origin without it.
            translateDocumentToViewCoords(mT1WorkRect);
            // if it happen to intersect at all, we will get a window invalidate
            if(mT1WorkRect.intersects(docLeft,docTop,docRight,docBottom)) {
                invalidateRect (mT1WorkRect);
            }
        }
    }

    // true if the cursor is being invalidated and the rect is
    // at most one pixel wide
    private final boolean invalidatingCursor (Rect rect) {
            // Only cursor invalidations of at most one pixel width count.
            if (mInvalidateCursor  == false) {
                return false;
            }
            if (rect.right - rect.left > 1) {
                return false;
            }
            return true;
    }

    public boolean getColorEnabled() {
        return mColorEnabled;
    }
    public void setColorEnabled(boolean hasColor) {
        mColorEnabled = hasColor;
    }
    
    // draws the content source into the pen's clip, then the children
    public void paint(Pen pen)
    {
        Rect clip;
        if (mContentSource != null) {
            clip = pen.getClip();
            if (clip != null && !clip.isEmpty()) {
                mDrawContext.beginDrawing(pen,
                    clip,getColorEnabled());
                mContentSource.draw(mDrawContext);
                mDrawContext.endDrawing();
		// Children paint after the document so native controls sit above the page content.
		paintChildren(pen);
                if (ALLOW_DEBUG_DRAW_MODE && m_drawDebugMode) {
                    // draw the debug decorations once, then schedule
                    // a redraw of the same area a few pulses later.
                    if (m_extraRedrawRect == null) {
                        mContentSource.drawDebugDecorations(pen, clip);
                        m_extraRedrawRect = new Rect(clip);
                        m_pulsesOfRedraw = 5;
                    } else {
                        m_extraRedrawRect = null;
                    }
                }
            }
        }
    }

    static final boolean ENABLE_CURSOR = true;

    Control getActiveControl() {
	KDHTMLDocument doc = getHTMLDocument();
	if(doc == null) {
            return null;
        }
        return doc.getActiveNativeControl();
    }

    public EditText getTextControlInFocus() {
	View control = getFocusedChild();
        if(control instanceof EditText) {
	    return (EditText) control;
        } else {
            return null;
        }
    }
    
    // scrolls by the given deltas, clamped to the document bounds.
    // returns the applied x delta in the high and the y delta in the
    // low 32 bits.
    long extraSimpleScroll (int deltaX,int deltaY)
    {
        if (KDEBUG.DEBUG_VERBOSE) {
            KDEBUG.print(new StringBuffer("KView.extraSimpleScroll() to dx = ").append(deltaX)
                .append(", dy = ").append(deltaY).toString());
        }
        int sheight;
        int doct;
        int newDocTop;

        // Without content there is nothing to scroll; zeroing both deltas also keeps the null
        // source from being touched below.
        if (mContentSource == null) {
            deltaY = 0;
            deltaX = 0;
        }
            
        if (deltaY != 0) {
            sheight = getHeight();
            doct = mContentSource.getHeight();
            // Documents no taller than the view never scroll vertically; the delta is zeroed so
            // the limit sound plays.
            if (doct > sheight) {
                int docTop = -getOriginY();
                newDocTop = docTop + deltaY;
                if (newDocTop < 0 ) {
                    newDocTop = 0;
                    deltaY = -docTop;
                } else {
                    // if we go past the end, truncate to the padded bottom ...
                    if (newDocTop + sheight > doct +
                        DOC_HEIGHT_PADDING) {
                        // Clamps so the last visible row is the padded document end; e.g. doc 500,
                        // view 300 gives a top of 207 at most.
                        newDocTop = doct + DOC_HEIGHT_PADDING - sheight;
                        deltaY = newDocTop - docTop;
                    }
                }
                if ( newDocTop != docTop) {
                    if (KDEBUG.DEBUG_VERBOSE) {
                        KDEBUG.print(new StringBuffer("KView.extraSimpleScroll() to y = ")
                            .append(newDocTop).toString());
                    }
                    setOrigin (-newDocTop);
                }
            } else {
                deltaY = 0;
            }
        }
        if (deltaX != 0) {
            sheight = getWidth();
            doct = getDocWidth();
            if (doct > sheight) {
                int left = -getOriginX();
                int newLeft = left + deltaX;
                // if it goes before the start.
                if (newLeft < 0 ) {
                    newLeft = 0;
                    deltaX = -left;
                } else {
                    // if we go past the end, truncate to the right edge ...
                    if (newLeft + sheight > doct ) {
                        // Unlike the vertical case no padding is added, so the right edge of the
                        // document lands on the right edge of the view.
                        newLeft = doct  - sheight;
                        deltaX = newLeft - left;
                    }
                }

                if (newLeft != left) {
                    if (KDEBUG.DEBUG_VERBOSE) {
                        KDEBUG.print(new StringBuffer("KView.extraSimpleScroll() to x = ")
                            .append(newLeft).toString());
                    }
                    // The current y origin is passed back so a horizontal scroll keeps the
                    // vertical position set just above.
                    setOrigin (-newLeft,getOriginY());
                }
            } else {
                deltaX = 0;
            }
        }
        // Only a vertical move changes the scrollbar, so a pure horizontal scroll skips the
        // update.
        if (deltaY != 0) {
            mParentFrameWindow.updateScrollbar();
        }
        // Both deltas zero means nothing moved, either because of the limits or a null content
        // source; then the limit sound plays instead of a redraw.
        if (deltaX == 0 && deltaY == 0) {
            // limit reached, play the limit sound
            Meta.play (1879048202);
            if (KDEBUG.DEBUG_VERBOSE) {
                KDEBUG.print ("KView.extraSimpleScroll() - LIMIT bell");
            }
        } else {
            invalidateRect (null);
        }
        // Packs the applied deltas into one long: x in the upper 32 bits, y added below; a
        // negative y borrows from the x half, so callers must unpack y as the low int and x as
        // (result - y) >> 32.
        return ((long)deltaX << 32) + deltaY;
    }
    
    // converts a button event to a page scroll command.
    static int convertToNavigationShortcut (Event event)
    {
        // Returns 0 when the event matches no shortcut; 0 equals COMMAND_SCROLL_NONE, so
        // handleCommand ignores it.
        int i = 0;
        if (event.type == -6
            || event.type == -38)
        {
            if (event.what == 32) {
                i = PAGE_DOWN; // down
            } else {
                if (event.what == 64
                    || event.what == 46) {
                    i = PAGE_UP; // up
                }
            }
        }
        return i;
    }
    
    // convert the packed navigation data to a direction
    static int convertNavigationToDirection (int direction) {
        int result = 0;
        // The low byte is read as a signed x step and the next byte as a signed y step; the x byte
        // is tested first, so a nonzero x wins over any y.
        byte dirx = (byte) ((direction) & 0xff);
        byte diry = (byte) ((direction >> 8) & 0xff);
        // A positive low byte maps to the south command and a positive second byte to east, so the
        // low byte drives vertical scrolling here.
        if (dirx > 0) {
            result = COMMAND_SCROLL_SOUTH; // down
        }
        else if (dirx < 0) {
            result = COMMAND_SCROLL_NORTH; // up
        }
        else if (diry > 0) {
            result = COMMAND_SCROLL_EAST; // right
        }
        else if (diry < 0) {
            result = COMMAND_SCROLL_WEST; // left
        }
        return result;
    }

    // maps an input event to one of the COMMAND_SCROLL_* values
    static int convertToScrollCommand (Event event)
    {
        int action = COMMAND_SCROLL_NONE;
        if (KDEBUG.DEBUG_VERBOSE) {
            KDEBUG.print(new StringBuffer("KView.convertToCommand() for event = ").append(event)
                .append("type = ").append(event.type).append("what = ").append(event.what).toString());
        }
        switch (event.type) {
            case -38:
            case -6:
                action = convertToNavigationShortcut(event);
                break;
            case -13:
                switch (event.what) {
                    case 19:
                        action = COMMAND_SCROLL_TOP;
                        break;
                    case 20:
                        action = COMMAND_SCROLL_BOTTOM;
                        break;
                    default:
                        break;
                }
                break;
            case -8:
                switch (event.what) {
                    case -32:
                        action = convertNavigationToDirection(event.data);
                        break;
                    case -12:
                        action = COMMAND_SCROLL_PAGE_DOWN;
                        break;
                    case -10:
                    case -1:
                        if ((event.modifiers & 0x10) != 0) {
                            action = COMMAND_SCROLL_PAGE_DOWN;
                        } else {
                            action = COMMAND_SCROLL_LINE_DOWN;
                        }
                        break;
                    case -8:
                        if ((event.modifiers & 2) != 0) {
                            action = COMMAND_SCROLL_BOTTOM;
                        } else {
                            action = COMMAND_SCROLL_LINE_DOWN;
                        }
                        break;
                    case -7:
                        if ((event.modifiers & 2) != 0) {
                            action = COMMAND_SCROLL_RIGHT;
                        } else {
                            action = COMMAND_SCROLL_LINE_RIGHT;
                        }
                        break;
                    case -6:
                        if ((event.modifiers & 2) != 0) {
                            action = COMMAND_SCROLL_TOP;
                        } else {
                            action = COMMAND_SCROLL_LINE_UP;
                        }
                        break;
                    case -5:
                        if ((event.modifiers & 2) != 0) {
                            action = COMMAND_SCROLL_LEFT;
                        } else {
                            action = COMMAND_SCROLL_LINE_LEFT;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -7:
                switch (event.what) {
                    case -11:
                        action = COMMAND_SCROLL_PAGE_UP;
                        break;
                    case -10:
                    case -1:
                        if ((event.modifiers & 0x10) != 0) {
                            action = COMMAND_SCROLL_PAGE_UP;
                        } else {
                            action = COMMAND_SCROLL_LINE_UP;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (KDEBUG.DEBUG_VERBOSE) {
            KDEBUG.print(new StringBuffer("KView.convertToCommand() for action = ").append(action).toString());
        }
        return action;
    }

    // performs a COMMAND_SCROLL_* command, returns true if it was one
    boolean handleCommand (int action)
    {
        boolean handled = false;
        switch (action) {
            case COMMAND_SCROLL_LINE_UP:
                extraSimpleScroll(0, -LINE_SCROLL_HEIGHT);
                handled = true;
                break;
            case COMMAND_SCROLL_LINE_DOWN:
                extraSimpleScroll(0, LINE_SCROLL_HEIGHT);
                handled = true;
                break;
            case COMMAND_SCROLL_LINE_LEFT:
                extraSimpleScroll(-DEFAULT_HORIZONTAL_SCROLL_DELTA, 0);
                handled = true;
                break;
            case COMMAND_SCROLL_LINE_RIGHT:
                extraSimpleScroll(DEFAULT_HORIZONTAL_SCROLL_DELTA, 0);
                handled = true;
                break;
            case COMMAND_SCROLL_PAGE_UP:
                // Moves one view height minus the overlap, e.g. a 300 pixel view scrolls 290, so
                // 10 pixels stay visible from the previous page.
                extraSimpleScroll(0, -getHeight() + PAGE_SCROLL_OVERLAP);
                handled = true;
                break;
            case COMMAND_SCROLL_PAGE_DOWN:
                extraSimpleScroll(0, getHeight() - PAGE_SCROLL_OVERLAP);
                handled = true;
                break;
            case COMMAND_SCROLL_TOP:
                // These extremes scroll to the document edge because the clamping in
                // extraSimpleScroll cuts them down; they stay at about half the int range so
                // adding the current offset cannot overflow.
                extraSimpleScroll(0, -1073741824);
                handled = true;
                break;
            case COMMAND_SCROLL_BOTTOM:
                extraSimpleScroll(0, 1073741823);
                handled = true;
                break;
            case COMMAND_SCROLL_LEFT:
                extraSimpleScroll(-1073741824, 0);
                handled = true;
                break;
            case COMMAND_SCROLL_RIGHT:
                extraSimpleScroll(1073741823, 0);
                handled = true;
                break;
            case COMMAND_SCROLL_NE:
                extraSimpleScroll(10, -10);
                handled = true;
                break;
            case COMMAND_SCROLL_SE:
                extraSimpleScroll(10, 10);
                handled = true;
                break;
            case COMMAND_SCROLL_SW:
                extraSimpleScroll(-10, 10);
                handled = true;
                break;
            case COMMAND_SCROLL_NW:
                extraSimpleScroll(-10, -10);
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    // fallback for events nobody else handled: treat them as scroll commands
    boolean defaultHandleEvent (Event event)
    {
        boolean handled = false;
        if (KDEBUG.DEBUG_VERBOSE) {
            KDEBUG.print(new StringBuffer("KView.defaultHandleEvent() for event = ").append(event)
                .append("type = ").append(event.type).append("what = ").append(event.what).toString());
        }
        int action = convertToScrollCommand(event);
        if (KDEBUG.DEBUG_VERBOSE) {
            KDEBUG.print(new StringBuffer("KView.defaultHandleEvent() for action = ").append(action).toString());
        }
        return handleCommand(action);
    }

    public boolean eventWidgetDown (int what, Event event)
    {
        View child = getFocusedChild();
        if (child != null && child.eventWidgetDown(what, event)) {
            return true;
        }
        if (mContentSource != null && mContentSource.handleEvent(event)) {
            if (event.modifierIsActive(256)) {
                switch (what) {
                    case -27:
                    case -26:
                    case -25:
                    case -24:
                    case -8:
                    case -7:
                    case -6:
                    case -5:
                        // Remembers that the document consumed a modified navigation press so the
                        // cancel release that follows it is swallowed in eventWidgetUp.
                        m_eatNextCancelUp = true;
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
        return defaultHandleEvent(event);
    }

    public boolean eventWidgetUp (int what, Event event)
    {
        // The flag is cleared on first use so only one cancel release is eaten per navigation
        // press.
        if (what == -20 && m_eatNextCancelUp) {
            m_eatNextCancelUp = false;
            return true;
        }
        // For widget events the focused child gets first chance, ahead of the document.
        View child = getFocusedChild();
        if (child != null && child.eventWidgetUp(what, event)) {
            return true;
        }
        if (mContentSource != null && mContentSource.handleEvent(event)) {
            return true;
        }
        return defaultHandleEvent(event);
    }

    public boolean eventKeyUp (char what, Event event)
    {
        // For key events the document is asked before the focused child, the reverse of the widget
        // order.
        if (mContentSource != null && mContentSource.handleEvent(event)) {
            return true;
        }
        View child = getFocusedChild();
        if (child != null && child.eventKeyUp(what, event)) {
            return true;
        }
        return defaultHandleEvent(event);
    }

    public boolean eventKeyDown (char what, Event event)
    {
        if (mContentSource != null && mContentSource.handleEvent(event)) {
            return true;
        }
        View child = getFocusedChild();
        if (child != null && child.eventKeyDown(what, event)) {
            return true;
        }
        return defaultHandleEvent(event);
    }

    // sends the url and title of a focused anchor to the application
    public boolean showContextMenu (int enterMenuFlags)
    {
        KDNode node = getCurrentFocusNode();
        if (node instanceof KDHTMLAnchorElement) {
            KDHTMLAnchorElement anchor = (KDHTMLAnchorElement) node;
            String url = (String) anchor.getDefaultValue(null);
            String title = anchor.getTitle();
            String[] urlTitle = {url, title};
            Event event = new Event(Application.getCurrentApp(), 68, 0, enterMenuFlags, urlTitle);
            Application.getCurrentApp().sendEvent(event);
            return true;
        }
        return false;
    }

    public boolean eventRawKeyHeld (int keycode, Event event)
    {
        if (mContentSource != null && mContentSource.handleEvent(event)) {
            return true;
        }
        return super.eventRawKeyHeld(keycode, event);
    }

    public boolean eventKeyRepeat (char inKey, Event event)
    {
        return eventKeyDown(inKey, event);
    }

    public boolean eventPeriodicPulse (int timestamp)
    {
        // a pending debug redraw takes over the pulse
        if (m_extraRedrawRect != null) {
            // While a debug redraw is pending the pulse is consumed; the document and focused
            // child get no pulse until the rect is cleared in paint.
            m_pulsesOfRedraw--;
            // After five pulses the saved area is redrawn; that paint then clears
            // m_extraRedrawRect, so the decorations alternate with a plain redraw.
            if (m_pulsesOfRedraw <= 0) {
                invalidate(m_extraRedrawRect);
            }
            return true;
        }
        if (mContentSource != null) {
            mContentSource.eventPeriodicPulse(timestamp);
        }
        View child = getFocusedChild();
        if (child != null) {
            return child.eventPeriodicPulse(timestamp);
        }
        return false;
    }

    public boolean eventShortcut (char what, Event event)
    {
        if (mContentSource != null && mContentSource.handleEvent(event)) {
            return true;
        }
        View child = getFocusedChild();
        if (child != null && child.eventShortcut(what, event)) {
            return true;
        }
        if (ALLOW_DEBUG_DRAW_MODE && what == 'D') {
            m_drawDebugMode = !m_drawDebugMode;
            invalidate();
            return true;
        }
        if (ALLOW_OUTLINE_POLICY_CYCLE && what == 'E') {
            mDrawContext.cycleOutlinePolicy();
            invalidate();
            return true;
        }
        return super.eventShortcut(what, event);
    }

    static final int kEvent_PopupWindowOnExit = 100;
    static final int EVENT_WINDOW_EXIT = kEvent_PopupWindowOnExit + 1;
    
    private static final int CALLBACK_SCROLL = 1;
    private static final int CALLBACK_MENU_WINDOW_CLOSE = 2;

    // debug drawing and outline policy cycling are only available
    // when not running with the "external" option.
    static final boolean ALLOW_DEBUG_DRAW_MODE = !Config.hasOption("external"); 
    static final boolean ALLOW_OUTLINE_POLICY_CYCLE = !Config.hasOption("external");
    static boolean _PROFILE = false;

    // scroll commands handled by handleCommand()
    static final int COMMAND_SCROLL_NONE = 0;
    static final int COMMAND_SCROLL_LINE_UP = 1;
    static final int COMMAND_SCROLL_LINE_DOWN = 2;
    static final int COMMAND_SCROLL_LINE_LEFT = 3;
    static final int COMMAND_SCROLL_LINE_RIGHT = 4;
    static final int COMMAND_SCROLL_DIAGONAL = 5;
    // scrolls up by the view height minus the page overlap
    static final int COMMAND_SCROLL_PAGE_UP = 6;
    // scrolls down by the view height minus the page overlap
    static final int COMMAND_SCROLL_PAGE_DOWN = 7;
    // scrolls to the top of the document
    static final int COMMAND_SCROLL_TOP = 8;
    // scrolls to the bottom of the document
    static final int COMMAND_SCROLL_BOTTOM = 10;
    // scrolls to the left edge of the document
    static final int COMMAND_SCROLL_LEFT = 11;
    // scrolls to the right edge of the document
    static final int COMMAND_SCROLL_RIGHT = 12;
    // diagonal scrolls
   static final int COMMAND_SCROLL_NE = 13;
    static final int COMMAND_SCROLL_SE = 14;
    static final int COMMAND_SCROLL_SW = 15;
    static final int COMMAND_SCROLL_NW = 16;
    static final int COMMAND_SCROLL_LAST = 16;

    static final int COMMAND_SCROLL_NORTH = COMMAND_SCROLL_LINE_UP;
    static final int COMMAND_SCROLL_EAST = COMMAND_SCROLL_LINE_RIGHT;
    static final int COMMAND_SCROLL_SOUTH = COMMAND_SCROLL_LINE_DOWN;
    static final int COMMAND_SCROLL_WEST = COMMAND_SCROLL_LINE_LEFT;

    static final int SCROLL_NONE = 0;
    static final int SCROLL_UP = 1;
    static final int SCROLL_DOWN = 2;
    static final int SCROLL_LEFT = 3;
    static final int SCROLL_RIGHT = 4;
    static final int SCROLL_DIAGNAL = 5;
    static final int PAGE_UP = 6;
    static final int PAGE_DOWN = 7;
    static final int SCROLL_TOP = 8;
    static final int SCROLL_BOTTOM = 9;
    static final int XXXX_LEFT = 10;
    static final int XXXX_RIGHT = 11;
    static final int XXXX_UP = 12;
    static final int XXXX_DOWN = 13;

    private Point mPointOrigin;
    private Rect mT1WorkRect;
    
    // the exit event of our popup menu and list box is passed
    // to the content source first.
    public boolean receiveEvent(Event e) {
        boolean result = false;
        switch (e.type) {
            // The window exit event is shared by the popup menu and list box; if the document does
            // not take it, it falls through to the superclass.
            case EVENT_WINDOW_EXIT:
                if (mContentSource != null) {
                    result = mContentSource.handleEvent(e);
                    if (result) {
                        return true;
                    }
                }
            break;
        }
        if (!result) {
            result = super.receiveEvent(e);
        }
        return result;
    }

    // vertical scroll clamped to the document, returns the amount scrolled.
    public int scroll(int scrollAmt) {
        getOrigin(mPointOrigin);
        // A positive amount moves content down and the view toward the top; the origin is 0 or
        // negative, so 0 means already at the top.
        if (scrollAmt > 0) {
                // if at top, scroll is a nop.
                if (mPointOrigin.v < 0) {
                    // Clamps so the origin stops at 0, e.g. origin -5 with amount 20 scrolls only
                    // 5.
                    if (mPointOrigin.v + scrollAmt > 0) {
                        scrollAmt = -mPointOrigin.v;
                    }
                    offsetOrigin(scrollAmt);
                } else {
                    scrollAmt = 0;
                }
        } else {
                // can't scroll the view beyond the contents.
                int pageHeight = getDocHeight();
                int windowHeight = getHeight();
                if(pageHeight> windowHeight)
                {
                    // The lowest origin allowed is windowHeight - pageHeight; with a 300 pixel
                    // view and a 500 pixel page it is -200.
                    if (mPointOrigin.v + scrollAmt < windowHeight - pageHeight) {
                        scrollAmt = windowHeight - pageHeight - mPointOrigin.v;
                        // A view already past the allowed bottom yields a positive amount here,
                        // which is zeroed so this branch never scrolls up.
                        if (scrollAmt > 0) {
                            scrollAmt = 0;
                        }
                    }
                    if (scrollAmt < 0) {
                        offsetOrigin(scrollAmt);
                    }
                } else {
                    scrollAmt = 0;
                }
        }
        if(scrollAmt != 0) {
            mParentFrameWindow.updateScrollbar();
            invalidateRect(null);
        }
        return scrollAmt;
    }
                    
    // horizontal scroll clamped to the document, returns the amount scrolled.
    public int horizontalScroll (int scrollAmt) {
        // When horizontal scrolling is disabled this always returns 0, so scrollToLeft and
        // scrollToRight play the limit sound.
        if (ALLOW_HORIZONTAL_SCROLLING) {
            getOrigin(mPointOrigin);
            if (scrollAmt > 0) {
                    // if at left edge, scroll is a nop.
                    if (mPointOrigin.h < 0) {
                        if (mPointOrigin.h + scrollAmt > 0) {
                            scrollAmt = -mPointOrigin.h;
                        }
                        offsetOrigin(scrollAmt,0);
                    } else {
                        scrollAmt = 0;
                    }
            } else {
                    // can't scroll the view beyond the contents.
                    int pageWidth = getDocWidth();
                    int windowWidth = getWidth();
                    if(pageWidth> windowWidth)
                    {
                        if (mPointOrigin.h + scrollAmt < windowWidth - pageWidth) {
                            scrollAmt = windowWidth - pageWidth - mPointOrigin.h;
                            if (scrollAmt > 0) {
                                scrollAmt = 0;
                            }
                        }
                        if (scrollAmt < 0) {
                            offsetOrigin(scrollAmt,0);
                            }
                    } else {
                        scrollAmt = 0;
                    }
            }
            if(scrollAmt != 0) {
                invalidateRect(null);
            }
            return scrollAmt;
        } else {
            return 0;
        }
    }

    // resets horizontal scrolling to 0
    public void horizontalReset ()
    {
        getOrigin(mPointOrigin);
        if (mPointOrigin.h < 0) {
            setOrigin(0,mPointOrigin.v);
        }
    }

    public int scrollToLeft (int amount) {
        amount = horizontalScroll (amount);
        if (amount != 0) {
            resetFocusIfNotVisible();
        } else {
            Meta.play (1879048202);
        }
        return amount;
    }

    public int scrollToRight (int amount) {
        amount = horizontalScroll (- amount);
        if (amount != 0) {
            resetFocusIfNotVisible();
        } else {
            Meta.play (1879048202);
        }
        // The amount is negated back so callers get a positive count for a rightward move.
        return -amount;
    }

    public boolean scrollToLeftEnd () {
        getOrigin(mPointOrigin);
        if ( mPointOrigin.h < 0 ) {
            int amount = -mPointOrigin.h;
            amount = horizontalScroll (amount);
            if (amount != 0) {
                resetFocusIfNotVisible();
            } else {
                Meta.play (1879048202);
            }
        } else {
            Meta.play (1879048202);
        }
        return true;
    }
    
    public boolean scrollToRightEnd () {
        int pageWidth = getDocWidth();
        int windowWidth = getWidth();
        getOrigin(mPointOrigin);
        // True while part of the document lies right of the view; the amount is the negative
        // distance to the right edge.
        if (mPointOrigin.h + pageWidth
            > windowWidth) {
            int amount = windowWidth - pageWidth - mPointOrigin.h;
            amount = horizontalScroll(amount);
            if (amount != 0) {
                resetFocusIfNotVisible();
            } else {
                Meta.play (1879048202);
            }
        } else {
            Meta.play (1879048202);
        }
        return true;
    }                                                         

    private final void clearFocus() {
        // set cursor and focus to none
        if (mContentSource instanceof KDHTMLDocument) {
            KDHTMLDocument documentSource = (KDHTMLDocument) mContentSource;
            documentSource.setFocus(null,false);
        }
    }

    private final void resetFocusIfNotVisible() {
        if (mContentSource instanceof KDHTMLDocument) {
            KDHTMLDocument documentSource = (KDHTMLDocument) mContentSource;
            // The focus is dropped when isFocusOnScreen returns false, i.e. the focused element
            // is no longer visible.
            if (!documentSource.isFocusOnScreen()) {
                documentSource.setFocus(null,false);
            }
        }
    }
    
    public void ensureCursorOnScreen ()
    {
    }

    // returns true if there is document content beyond the visible
    // area in the given direction
    public boolean canScroll (boolean goingDown)
    {
        getOrigin(mPointOrigin);
        if (goingDown) {
            // The origin is 0 or negative, so the doc height plus origin is the content left below
            // the view top.
            if (getDocHeight() + mPointOrigin.v  >  getHeight()) {
                return true;
            }
        } else {
            if (mPointOrigin.v  <  0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Positive moves down, negative moves up, both by the view height minus PAGE_SCROLL_OVERLAP.
     */
    private final int getPageScrollAmount (boolean goingUp)
    {
        int pageThreshold = 0;
        if ( ! goingUp) {
            pageThreshold = getHeight() - PAGE_SCROLL_OVERLAP;
        } else {
            pageThreshold = -getHeight() + PAGE_SCROLL_OVERLAP;
        }
        return pageThreshold;
    }

    // invalidates the given rect, or the whole visible area if null
    public void invalidateRect (Rect rect)
    {
        if (rect == null) {
            // With a null rect the visible area is invalidated in document coordinates, i.e. the
            // negated origin plus the view size.
            getOrigin(mPointOrigin);
            invalidate(-mPointOrigin.h,-mPointOrigin.v, // left,top
                -mPointOrigin.h + getWidth(), // right
                -mPointOrigin.v + getHeight()); // bottom
        } else {
            invalidate(rect.left,rect.top,rect.right,rect.bottom);
        }
    }

    public void scrollTo (int left,int top)
    {
    }

    public void scrollBy (int left,int down)
    {
    }

    // scrolls vertically so the child's rect is visible,
    // returns true if a scroll was needed.
    public boolean keepRectInView (View view,Rect rect)
    {
        if (KDEBUG.DEBUG_VERBOSE) {
            KDEBUG.print(new StringBuffer()
            .append("KView.keepRectInView called for ")
            .append(view).append(" child.left.top = ")
            .append(view.getLeft()).append(',')
            .append(view.getTop()).toString());
        }
        boolean fixedIt = false;
        int childTop = view.getTop();

        // The rect is relative to the child, so the child's top is added to bring it into document
        // coordinates.
        int childRect_top = rect.top + childTop;
        int childRect_bottom = rect.bottom + childTop;
       
        int viewTop = -getOriginY();
        int viewBottom = viewTop + getHeight();
        int pixelsToFix = 0;
        
        // The top check comes first, so a rect taller than the view is aligned by its top.
        if(childRect_top < viewTop) {
            // we need to scroll up
            pixelsToFix = childRect_top - viewTop;
        } else if(childRect_bottom > viewBottom) {
            // we need to scroll down
            pixelsToFix = childRect_bottom - viewBottom;
        }
        if(pixelsToFix != 0) {
            extraSimpleScroll(0,pixelsToFix);
            if (mContentSource != null) {
                // The document hears of the scroll only when one was requested, even if clamping
                // stopped the move.
                mContentSource.handleScrolled();
            }
        }
	fixedIt = pixelsToFix != 0;
        return fixedIt;
    }

    public void dumpTree() {
        KDHTMLDocument htmlDoc = getHTMLDocument();
        if( htmlDoc != null ) {
            htmlDoc.dumpTree ();
        }
     }

    public KDScriptHandler getScriptHandler() {
        return mEventHandler;
    }

    // the visible area in document coordinates
    void getVisibleRect(Rect rect) {
        rect.left = -getOriginX();
        rect.top = -getOriginY();
        rect.right = rect.left + getWidth();
        rect.bottom = rect.top + getHeight();
    }
        
    // Constructor
    public KView () {
        initDefaults ();
        // The limit sound is played by this class itself in extraSimpleScroll and the scroll
        // helpers.
        setMakeLimitNoise(false);
        mFindMgr = new FindManager ();
        mEventHandler = new KDEventDispatcher (this);
        // This static flag is set by every constructor call and never reset, so it is shared by
        // all views.
        if ( ! Config.hasOption ("external")) {
            ALLOW_HORIZONTAL_SCROLLING = true;
        }
        if (Config.SIMULATOR ()) {
            _PROFILE =  false;
        }
    }

    void clearUIFocus () {
            View oldFocus = getFocusedChild ();
            if (oldFocus != null) {
                // The focus is detached before hiding so the hidden control no longer gets routed
                // events.
                setFocusedChild(null, false);
                oldFocus.hide ();
            }
    }
    
    String getUIFocusEditTextValue () {
	String packagedValueOut = null;
        View focus = getFocusedChild();
        if (focus instanceof EditText) {
            EditText edit = (EditText) focus;
            // The value is taken from the control's toString, not from a text getter.
            packagedValueOut = edit.toString();
        }
	return packagedValueOut;
    }

    void setUIFocusEditTextValue (String value) {
        View focus = getFocusedChild();
        if (focus instanceof EditText) {
            EditText edit = (EditText) focus;
	    edit.setText(value);
        }
    }

    boolean handleUIFocusEventWidgetUp(int what,Event event) {
        boolean result = false;
        View focus = getFocusedChild();
        if (focus != null) {
            result = focus.eventWidgetUp(what,event);
        }
        return result;
    }
    
    boolean handleUIFocusEventKeyDown(char what,Event event) {
        boolean result = false;
        View focus = getFocusedChild();
        if (focus != null) {
            result = focus.eventKeyDown(what,event);
        }
        return result;
    }

    boolean handleUIFocusEventKeyUp(char what,Event event) {
        boolean result = false;
        View focus = getFocusedChild();
        if (focus != null) {
            result = focus.eventKeyUp(what,event);
        }
        return result;
    }

    PopupMenu getFocusPopupMenu() {
        return mActivePopupMenu;
    }

    ListBox getFocusListBox () {
        return mActiveListBox;
    }

    EditText getFocusEditText () {
        return mActiveEditText;
    }

    TextField getFocusTextField () {
        return mActiveTextField;
    }
    PasswordTextField getFocusPasswordTextField () {
        return mActivePasswordTextField;
    }

    void setFocusControl (View aUIInput,int x,int y,boolean inFromAbove) {
        // The same 2 pixel x shift as translateDocumentToViewCoords, so the control lines up with
        // the drawn document.
        x += 2;
        aUIInput.setPosition (x,y);
        aUIInput.show();
        setFocusedChild (aUIInput,inFromAbove);
    }

    // given a focus index, let the document focus that control
    public boolean setFocusByIndex(int focusTarget) {
        if (mContentSource instanceof KDHTMLDocument) {
            KDHTMLDocument sampleDoc = (KDHTMLDocument) mContentSource;
            sampleDoc.setFocus(focusTarget);
            return true;
        }
        return false;
    }
            
    // return the index of the currently focused control
    public int getCurrentFocusIndex() {
            if (mContentSource instanceof KDHTMLDocument) {
                KDHTMLDocument sampleDoc = (KDHTMLDocument) mContentSource;
                return sampleDoc.getFocusIndex ();
            }
            // -1 when the source is not an HTML document.
            return -1;
    }

    // the focus itself, if it is a node
    public KDNode getFocusNode() {
            if (mContentSource instanceof KDHTMLDocument) {
                KDHTMLDocument sampleDoc = (KDHTMLDocument) mContentSource;
                Focusable focus = sampleDoc.getFocus ();
                if (focus instanceof KDNode) {
            	    return (KDNode) focus;
                }
            }
            return null;
    }

    // the node behind the current focus
    public KDNode getCurrentFocusNode() {
            if (mContentSource instanceof KDHTMLDocument) {
                KDHTMLDocument sampleDoc = (KDHTMLDocument) mContentSource;
                Focusable focus = sampleDoc.getFocus ();
                if (focus != null) {
                    return focus.getNode();
                }
            }
            return null;
    }

    private final void initDefaults ()
    {
        mColorEnabled = true;
    }
    
    // creates the controls we show on demand and adds them as children.
    private final void initControls ()
    {
        mActiveTextField =  new TextField(true,false);
        addChild(mActiveTextField);
        mActivePasswordTextField = new PasswordTextField("");
        addChild(mActivePasswordTextField);
        mActiveEditText = new EditText(true,true);
        addChild(mActiveEditText);
        
        // this is the event that gets delivered for exits
        mWindowClosedEvent = new Event (this,EVENT_WINDOW_EXIT);
        mActivePopupMenu = new PopupMenu ("");
        mActivePopupMenu.setStyleFont (73,Font.findSystemFont ());
        mActivePopupMenu.setExitEvent(mWindowClosedEvent);
        addChild (mActivePopupMenu);
        mActiveListBox = new ListBox();
        mActiveListBox.setStyleFont (73, Font.findSystemFont ());
        mActiveListBox.setDeactivationEvent(mWindowClosedEvent);
        addChild (mActiveListBox);
    }

}
