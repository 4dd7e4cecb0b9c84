/*
 * Supplies the script side of an attribute node: the class name "Attr", an instance test, and a
 * dispatch from numeric ids to KDAttr's accessors. The same four ids appear in domIdToAttrId and
 * in execMethod, and any other id falls through to KDNode.
 */
package danger.kimba;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Attr;

abstract class KDAttrGenerated extends KDNode implements Attr {

    protected String getScriptableClassName() { return "Attr"; }

    public boolean hasInstance(Scriptable instance) {
    // Any KDAttr counts as an instance; anything else is left to KDNode's test.
    if ( instance instanceof KDAttr )
        return true;
    else
        return super.hasInstance( instance );
    }

    protected int domIdToAttrId(int id) {
        switch (id) {
            case 23: return 253;
            case 58: return 254;
            case 158: return 253;
            case 195: return 253;
            default: return super.domIdToAttrId(id);
        }
    }

  protected Object execMethod(int method_id, Object[] args) {
    Object retval=null;
    switch(method_id) {
        case 23: retval = getName(); break;
        case 58:
            // With a non-null argument array, id 58 sets the string form of the first argument and
            // returns null; with no array, it reads the value.
            if (args!=null) {
                setValue(ScriptRuntime.toString(args[0]));
                retval = null;
            } else {
                retval = getValue();
            }
            break;
        case 158: retval = getSpecified() ? Boolean.TRUE : Boolean.FALSE; break;
        case 195: retval = getOwnerElement(); break;
        default: retval = super.execMethod( method_id, args ) ; break;
    }
    return retval;
  }
}
