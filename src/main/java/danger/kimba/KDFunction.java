package danger.kimba;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * A method of a page object as scripts see it: calling it runs the object's execMethod with the
 * method's dom id and the call's arguments.
 */
class KDFunction extends KDObject implements Function
{
    private KDObject mTarget;
    private int mId;

    KDFunction(Scriptable target, int id)
    {
	// target must be a KDObject; any other Scriptable fails here with a ClassCastException.
	mTarget = (KDObject) target;
	mId = id;
    }

    protected String getScriptableClassName()
    {
	return "Function";
    }

    public Scriptable getParentScope()
    {
	return mTarget;
    }

    /** The function stays bound to its object, whatever scope it is stored in. */
    public void setParentScope(Scriptable parent)
    {
    }

    /**
     * scope and thisObj are not used: the method always runs on the object it was made for.
     */
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
	return mTarget.execMethod(mId, args);
    }

    public Scriptable construct(Context cx, Scriptable scope, Object[] args)
    {
	throw Context.reportRuntimeError(getScriptableClassName() + " is not a constructor");
    }
}
