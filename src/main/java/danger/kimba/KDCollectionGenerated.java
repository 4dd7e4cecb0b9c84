/*
 * Maps numeric method ids to the collection's HTMLCollection operations and, through
 * domIdToAttrId, to attribute ids; any other id falls through to KDObject.
 */
package danger.kimba;

import org.mozilla.javascript.ScriptRuntime;
import org.w3c.dom.html2.HTMLCollection;

abstract class KDCollectionGenerated extends KDObject implements HTMLCollection {

    protected int domIdToAttrId(int id) {
        switch (id) {
            case 20: return 255;
            case 70: return 253;
            case 152: return 255;
            default: return super.domIdToAttrId(id);
        }
    }

  protected Object execMethod(int method_id, Object[] args) {
    Object retval=null;
    switch(method_id) {
        // The first argument is converted with ScriptRuntime.toInt32, and item returns null for
        // any index outside the list.
        case 20: retval = item(ScriptRuntime.toInt32(args,0)); break;
        // The length is boxed as an Integer so that it can be returned as an Object.
        case 70: retval = new Integer(getLength()); break;
        case 152: retval = namedItem(ScriptRuntime.toString(args,0)); break;
        default: retval = super.execMethod( method_id, args ) ; break;
    }
    return retval;
  }
}
