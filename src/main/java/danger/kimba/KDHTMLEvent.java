/*
 * Represents one DOM-style event as a script object named Event and carries it from its target up
 * the element tree. Scripts reach it through the IdScriptable id scheme: names become ids in
 * mapNameToId, getIdValue and setIdValue read or write them, and execMethod runs preventDefault
 * and stopPropagation. A caller prepares the event with initEvent, which resets flags and
 * timestamp, and then calls dispatch. dispatch publishes the event on the window, runs each node's
 * handler and default action while the type bubbles and propagation is not stopped, and then
 * dispatches any chained child event.
 */
package danger.kimba;

import danger.app.Event;

import org.mozilla.javascript.ClientContext;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunction;
import org.mozilla.javascript.IdScriptable;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.events.EventTarget;

public class KDHTMLEvent extends IdScriptable {

    /**
     * Type codes 1-15 are the events this class can name. UNKNOWN and CALLBACK have no type string
     * or event name, do not bubble and are not cancelable.
     */
    public static final int EVENT_ON_KEY_DOWN = 1;
    public static final int EVENT_ON_KEY_UP = 2;
    public static final int EVENT_ON_CLICK = 3;
    public static final int EVENT_ON_BLUR = 4;
    public static final int EVENT_ON_FOCUS = 5;
    public static final int EVENT_ON_LOAD = 6;
    public static final int EVENT_ON_UNLOAD = 7;
    public static final int EVENT_ON_ABORT = 8;
    public static final int EVENT_ON_ERROR = 9;
    public static final int EVENT_ON_SELECT = 10;
    public static final int EVENT_ON_CHANGE = 11;
    public static final int EVENT_ON_SUBMIT = 12;
    public static final int EVENT_ON_RESET = 13;
    public static final int EVENT_ON_RESIZE = 14;
    public static final int EVENT_ON_SCROLL = 15;
    public static final int EVENT_UNKNOWN = -1;
    public static final int EVENT_CALLBACK = -2;

    public String getClassName() { return "Event"; }
    /**
     * For a click this gives KDHTMLEvent[onclick, target=...], and an unnamed type prints null as
     * the name.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("KDHTMLEvent[").append(name()).append(", target=");
        buf.append(mTarget).append("]");
        return buf.toString();
    }

    /**
     * These are the property and method ids of the script object. MaxId is one past the highest
     * id, 15, and is what maxInstanceId reports.
     */
    private static final int Id_CAPTURING_PHASE = 1,
                             Id_AT_TARGET = 2,
                             Id_BUBBLING_PHASE = 3,
                             Id_type = 4,
                             Id_target = 5,
                             Id_currentTarget = 6,
                             Id_eventPhase = 7,
                             Id_bubbles = 8,
                             Id_cancelable = 9,
                             Id_timeStamp = 10,
                             Id_stopPropagation = 11,
                             Id_preventDefault = 12,
                             Id_srcElement = 13,
                             Id_cancelBubble = 14,
                             Id_returnValue = 15,
                             MaxId = 16;

    /**
     * Names are given only for the ids listed; any other id, such as currentTarget or
     * cancelBubble, yields null.
     */
    public String getIdName(int n) {
        switch (n) {
        case Id_CAPTURING_PHASE:return "CAPTURING_PHASE";
        case Id_AT_TARGET:      return "AT_TARGET";
        case Id_BUBBLING_PHASE: return "BUBBLING_PHASE";
        case Id_type:           return "type";
        case Id_target:         return "target";
        case Id_eventPhase:     return "eventPhase";
        case Id_bubbles:        return "bubbles";
        case Id_cancelable:     return "cancelable";
        case Id_timeStamp:      return "timeStamp";
        case Id_stopPropagation:return "stopPropagation";
        case Id_preventDefault: return "preventDefault";
        }
        return null;
    }

    /**
     * A cheap length-and-first-char pick of the candidate name is followed by a full equality
     * check, so any near miss returns 0. returnValue is never matched here.
     */
    protected int mapNameToId(String s) {
        String name;
        int id;
        switch (s.length()) {
        case 4:
            name = "type";      id = Id_type;   break;
        case 6:
            name = "target";    id = Id_target; break;
        case 7:
            name = "bubbles";   id = Id_bubbles; break;
        case 9:
            // Any nine-character name not starting with A is checked against timeStamp, so
            // timestamp fails the equality test below and gives 0.
            if (s.charAt(0)=='A') { name = "AT_TARGET"; id = Id_AT_TARGET; } else { name = "timeStamp"; id = Id_timeStamp; } break;
        case 10:
            if (s.charAt(0)=='c') {
                name = "cancelable";id = Id_cancelable;
            } else if (s.charAt(0)=='e') {
                name = "eventPhase";id = Id_eventPhase;
            } else {
                name = "srcElement";id = Id_srcElement;
            }
            break;
        case 12:
            name = "cancelBubble"; id = Id_cancelBubble; break;
        case 13:
            name = "currentTarget"; id = Id_currentTarget; break;
        case 14:
            if (s.charAt(0)=='B') { name = "BUBBLING_PHASE"; id = Id_BUBBLING_PHASE; } else if (s.charAt(0)=='p') { name = "preventDefault"; id = Id_preventDefault; } else
                { name = null; id = 0; } break;
        case 15:
            if (s.charAt(0)=='C') { name = "CAPTURING_PHASE"; id = Id_CAPTURING_PHASE; } else if (s.charAt(0)=='s') { name = "stopPropagation"; id = Id_stopPropagation; } else
                { name = null; id = 0; } break;
        default:name = null;      id = 0;            break;
        }
        // The identity test lets the same string object match without comparing characters. For
        // example, tarGet picks target by its length, then fails equals and gives 0.
        if (name != s && name != null && !name.equals(s)) { id = 0; }
        return id;
    }

    /**
     * Phase constants 1, 2 and 3 are the values dispatch stores in mEventPhase: 2 after init, and
     * 3 once the event has moved to a parent. target and srcElement both give the original target.
     */
    protected Object getIdValue(int id) {
        switch (id) {
        case Id_CAPTURING_PHASE:return new Integer(1);
        case Id_AT_TARGET:      return new Integer(2);
        case Id_BUBBLING_PHASE: return new Integer(3);
        case Id_type:           return getType();
        case Id_target:
        case Id_srcElement:         return mTarget;
        case Id_currentTarget:  return mCurrentTarget;
        case Id_eventPhase:     return new Integer(mEventPhase);
        case Id_bubbles:        return getBubbles();
        case Id_cancelable:     return cancelable();
        case Id_cancelBubble:   return mStopPropagation;
        // The millisecond timestamp taken in init is returned as a script Date object.
        case Id_timeStamp:      return ClientContext.newDate(this, mTimeStamp);
        default:                return super.getIdValue(id);
        }
    }

    /**
     * Writes to read-only ids are silently ignored. A returnValue write sets mPreventDefault
     * straight from the value's truthiness, without the cancelable check that preventDefault
     * applies.
     */
    protected void setIdValue(int id, Object value) {
        switch (id) {
        case Id_CAPTURING_PHASE:
        case Id_AT_TARGET:
        case Id_BUBBLING_PHASE:
        case Id_type:
        case Id_target:
        case Id_currentTarget:
        case Id_eventPhase:
        case Id_bubbles:
        case Id_cancelable:
            break;
        case Id_cancelBubble:
            mStopPropagation = ScriptRuntime.toBoolean(value);
            break;
        case Id_returnValue:
            mPreventDefault = ScriptRuntime.toBoolean(value);
            break;
        default:
            super.setIdValue(id, value);
            break;
        }
    }

    public Object execMethod(int id, IdFunction f, Context cx,
            Scriptable scope, Scriptable thisObj, Object[] args)
            throws JavaScriptException {
        // Both methods change only the flags and return null to the script.
        switch (id) {
        case Id_preventDefault:
            preventDefault();
            return null;
        case Id_stopPropagation:
            stopPropagation();
            return null;
        }
        return super.execMethod(id, f, cx, scope, thisObj, args);
    }

    public int maxInstanceId() { return MaxId; }


    int mType;
    char mChar;
    int mData;
    private EventTarget mTarget;
    private EventTarget mCurrentTarget;
    Event mNativeEvent;
    /**
     * This is the next event in a chain that is dispatched after this one; dispatch clears it once
     * used.
     */
    KDHTMLEvent mChildEvent;

    private long mTimeStamp;
    private boolean mStopPropagation;
    private boolean mPreventDefault;
    private short mEventPhase;

    boolean mNeedValidateTarget;

    Object mArgument;

    /**
     * Returns null for UNKNOWN, CALLBACK or any unlisted code.
     */
    public String getType()
    {
        switch (mType)
        {
        case EVENT_ON_KEY_DOWN:
            return "keydown";
        case EVENT_ON_KEY_UP:
            return "keyup";
        case EVENT_ON_CLICK:
            return "click";
        case EVENT_ON_BLUR:
            return "blur";
        case EVENT_ON_FOCUS:
            return "focus";
        case EVENT_ON_LOAD:
            return "load";
        case EVENT_ON_UNLOAD:
            return "unload";
        case KDHTMLEvent.EVENT_ON_ABORT:
            return "abort";
        case KDHTMLEvent.EVENT_ON_ERROR:
            return "error";
        case EVENT_ON_SELECT:
            return "select";
        case EVENT_ON_CHANGE:
            return "change";
        case KDHTMLEvent.EVENT_ON_SUBMIT:
            return "submit";
        case EVENT_ON_RESET:
            return "reset";
        case EVENT_ON_RESIZE:
            return "resize";
        case KDHTMLEvent.EVENT_ON_SCROLL:
            return "scroll";
        }

        return null;
    }

    public EventTarget getTarget()
    {
        return mTarget;
    }

    void setTarget(EventTarget t)
    {
        mTarget = t;
    }

    public EventTarget getCurrentTarget()
    {
        return mCurrentTarget;
    }

    void setCurrentTarget(EventTarget t)
    {
        mCurrentTarget = t;
    }

    void setNeedValidateTarget(boolean b)
    {
        mNeedValidateTarget = b;
    }

    boolean getNeedValidateTarget()
    {
        return mNeedValidateTarget;
    }

    boolean getPreventDefault()
    {
        return mPreventDefault;
    }

    public short getEventPhase()
    {
        return mEventPhase;
    }

    public boolean getCancelable() {
        return cancelable();
    }

    public long getTimeStamp()
    {
        return mTimeStamp;
    }

    public void stopPropagation()
    {
        mStopPropagation = true;
    }

    /**
     * Only keydown, keyup, click, submit and reset can be prevented; for other types the call does
     * nothing.
     */
    public void preventDefault()
    {
        if (cancelable()) {
            mPreventDefault = true;
        }
    }

    /**
     * Every named type bubbles except blur, focus, load and unload, and unknown codes do not
     * bubble.
     */
    public boolean getBubbles() {
        switch (mType) {
        case EVENT_ON_KEY_DOWN:
        case EVENT_ON_KEY_UP:
        case EVENT_ON_CLICK:
        case KDHTMLEvent.EVENT_ON_ABORT:
        case KDHTMLEvent.EVENT_ON_ERROR:
        case EVENT_ON_SELECT:
        case EVENT_ON_CHANGE:
        case KDHTMLEvent.EVENT_ON_SUBMIT:
        case EVENT_ON_RESET:
        case EVENT_ON_RESIZE:
        case KDHTMLEvent.EVENT_ON_SCROLL:
            return true;
        default:
            return false;
        }
    }

    public void initEvent(EventTarget target, int type
)
    {
        // The target also becomes the current target, so dispatch starts at the target node.
        initEvent(target, target, type);
    }

    public void initEvent(EventTarget target, EventTarget currentTarget, int type)
    {
        // init runs first, so a reused event loses its earlier stop and prevent flags, timestamp,
        // phase and child chain.
        init();
        mTarget = target;
        mCurrentTarget = currentTarget;
        mType = type;
    }

    private final void init()
    {
        mStopPropagation = false;
        mPreventDefault = false;
        mTimeStamp = System.currentTimeMillis();
        mEventPhase = 2;
        mChildEvent = null;
    }

    public KDHTMLEvent()
    {
        init();
        setPrototype(null);
    }

    /**
     * Replaces the whole chain with the given event, whereas insertChildEvent below keeps the
     * existing chain.
     */
    public void setChildEvent(KDHTMLEvent childEvent)
    {
        mChildEvent = childEvent;
    }

    /**
     * Pushes the new event at the head of the chain. With chain A, inserting B gives B then A, and
     * since each child dispatches its own child, B runs first.
     */
    void insertChildEvent(KDHTMLEvent childEvent)
    {
        childEvent.mChildEvent = mChildEvent;
        mChildEvent = childEvent;
    }


    public EventTarget getSrcElement() { return mTarget; }
    public void cancelBubble() { mStopPropagation = true; }

    /**
     * Returns true only for a click on an input element whose input type code is 3 or 4; then the
     * element's default action runs before the script handler.
     */
    public boolean defaultActionFirst(KDHTMLElement node) {
        switch (mType) {
            case EVENT_ON_CLICK:
                if (node instanceof KDHTMLInputElement) {
                    KDHTMLInputElement element = (KDHTMLInputElement) node;
                    int type = element.getInputType();
                    if (type == 3 ||
                        type == 4) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    boolean cancelable() {
        switch (mType) {
        case EVENT_ON_KEY_DOWN:
        case EVENT_ON_KEY_UP:
        case EVENT_ON_CLICK:
        case KDHTMLEvent.EVENT_ON_SUBMIT:
        case EVENT_ON_RESET:
            return true;
        default:
            return false;
        }
    }

    public String name() {
        switch (mType) {
        case EVENT_ON_KEY_DOWN:
            return "onkeydown";
        case EVENT_ON_KEY_UP:
            return "onkeyup";
        case EVENT_ON_CLICK:
            return "onclick";
        case EVENT_ON_BLUR:
            return "onblur";
        case EVENT_ON_FOCUS:
            return "onfocus";
        case EVENT_ON_LOAD:
            return "onload";
        case EVENT_ON_UNLOAD:
            return "onunload";
        case KDHTMLEvent.EVENT_ON_ABORT:
            return "onabort";
        case KDHTMLEvent.EVENT_ON_ERROR:
            return "onerror";
        case EVENT_ON_SELECT:
            return "onselect";
        case EVENT_ON_CHANGE:
            return "onchange";
        case KDHTMLEvent.EVENT_ON_SUBMIT:
            return "onsubmit";
        case EVENT_ON_RESET:
            return "onreset";
        case EVENT_ON_RESIZE:
            return "onresize";
        case KDHTMLEvent.EVENT_ON_SCROLL:
            return "onscroll";
        }
        return null;
    }

    /**
     * Every conversion hint gives the same text, such as object onclick event.
     */
    public Object getDefaultValue(Class typeHint) {
        StringBuffer buf = new StringBuffer();
        buf.append("object ").append(name()).append(" event");
        return buf.toString();
    }

    /**
     * Scope lookups from the event continue through its target, which is cast to Scriptable.
     */
    public Scriptable getParentScope() {
        return (Scriptable)mTarget;
    }

    /**
     * Returns the element's default-action result, or false without running anything when the
     * current target is not a KDHTMLElement. With runHandler false only the default action runs.
     * If defaultActionFirst holds, the default action runs before the handler, whose return value
     * is ignored. Otherwise the handler runs first, and the default action follows only if the
     * event is not cancelable, or it was not prevented and the handler returned true. For example,
     * a click whose handler returns false skips handleEvent and yields false.
     */
    private final boolean currentTargetHandleEvent(boolean runHandler) {
        boolean ret = false;
        KDHTMLElement elem;
        try {
            elem = (KDHTMLElement) mCurrentTarget;
        } catch(ClassCastException e) {
            return false;
        }

        if (runHandler) {
            boolean actionDone = defaultActionFirst(elem);

            if (actionDone == false) {
                boolean retval = elem.fireRegisteredHandler(this);
                if (cancelable() == false ||
                    (mPreventDefault == false && retval == true)) {
                    ret = elem.handleEvent(this);
                }
            } else {
                ret = elem.handleEvent(this);
                elem.fireRegisteredHandler(this);
            }
        } else {
            ret = elem.handleEvent(this);
        }
        return ret;
    }

    /**
     * Returns true if the default action at any visited node reported handling, and false at once
     * when there is no target. A missing current target starts the walk at the target.
     */
    public boolean dispatch()
    {
        if (mTarget == null) return false;
        boolean handled = false;
        boolean bubbles = getBubbles();
        boolean disableScripting = false;
        if (mCurrentTarget == null) {
            mCurrentTarget = mTarget;
        }
        // A current target that is not a KDHTMLElement leaves scripting counted as enabled.
        try {

            KDHTMLElement node = (KDHTMLElement)mCurrentTarget;
            disableScripting =
                node.getDocument().getDisableScripting();
        } catch (ClassCastException cce) {
        }

        // The window holds this event for the whole walk, including the child dispatch, and is
        // cleared afterwards. The window is null when scripting is disabled or the top scope is
        // not a window.
        KWindow win = getWindow();
        if (win != null) {
            win.setEvent(this);
        }
        while (true) {
            // Script handlers run only when scripting is enabled and a window was found; otherwise
            // each node gets only its default action.
            boolean firstCallRetVal = currentTargetHandleEvent(
                    !disableScripting && (win != null));
            if (firstCallRetVal && !handled) {
                handled = true;
            }

            // The body element ends the walk even for bubbling events, so nodes above body are
            // never visited.
            if (mCurrentTarget instanceof KDHTMLBodyElement) {
                break;
            }
            mCurrentTarget = (EventTarget)((KDNode)mCurrentTarget).getParentNode();

            // Stop conditions are checked after moving up. So a stopPropagation call at the first
            // node keeps its parent from running, and a non-bubbling event runs at exactly one
            // node.
            if (mCurrentTarget == null || bubbles == false || mStopPropagation == true) {
                break;
            }
            // From the second node on, the phase reads as bubbling, value 3.
            mEventPhase = 3;
        }

        // The child runs its own full dispatch, and then the link is dropped so a later dispatch
        // does not repeat it.
        if (mChildEvent != null) {
            mChildEvent.dispatch();
            mChildEvent = null;
        }
        if (win != null) {
            win.setEvent(null);
        }
        return handled;
    }


    /**
     * Returns null before any scope lookup when scripting is disabled on the target's document. A
     * top-level scope that is not a KWindow is logged when error debugging is on and also gives
     * null.
     */
    KWindow getWindow() {
        KWindow window = null;
        if (((KDNode)mTarget).getDocument().getDisableScripting()) {
            return null;
        }
        Object topLevel = ScriptableObject.getTopLevelScope((Scriptable)mTarget);
        try {
            window = (KWindow) topLevel;
        } catch ( Exception e) {
            if (KDEBUG.DEBUG_ERROR) {
                if (topLevel == null) {
                    KDEBUG.print("[KDHTMLEvent.getWindow] ScriptableObject.getTopLevelScope() returns null");
                } else {
                    KDEBUG.print("[KDHTMLEvent.getWindow] ScriptableObject.getTopLevelScope() returns " + topLevel.getClass().getName());
                }
            }
        }
        return window;
    }

    /**
     * Only click counts as interactive.
     */
    public boolean isInteractive() {
        switch (mType) {
        case EVENT_ON_CLICK:
            return true;
        default:
            return false;
        }
    }
}
