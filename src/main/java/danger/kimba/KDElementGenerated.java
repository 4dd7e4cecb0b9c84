/*
 * Exposes the DOM Element interface to the JavaScript engine on top of KDNode. Script-visible
 * members are identified by integer ids. domIdToAttrId maps each Element id to an attribute id,
 * and execMethod turns a script call with that id into a call of the matching Element method,
 * converting the arguments and the result. Ids it does not know fall through to KDNode.
 */
package danger.kimba;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * This is a generated file. It is an implementation of the org.w3c.dom.Element interface.
 * 
 */
@SuppressWarnings("unused")
abstract class KDElementGenerated extends KDNode implements Element {

  protected String getScriptableClassName() {
    return "Element";
  }

  /**
   * Any KDElement counts as an instance, so script instanceof tests against Element succeed for
   * it; other objects are left to the KDNode check.
   */
  public boolean hasInstance(Scriptable instance) {
    if (instance instanceof KDElement) return true;
    return super.hasInstance(instance);
  }

  /**
   * tagName gets its own code while every method id shares one code. Unmatched ids go to the
   * superclass, so this class only needs to list the members that Element adds.
   */
  protected int domIdToAttrId(int dom_id) {
    switch (dom_id) {
      case Id_tagName: return 253;
      case Id_getAttribute: return 255;
      case Id_setAttribute: return 255;
      case Id_removeAttribute: return 255;
      case Id_getAttributeNode: return 255;
      case Id_setAttributeNode: return 255;
      case Id_removeAttributeNode: return 255;
      case Id_getElementsByTagName: return 255;
      case Id_getAttributeNS: return 255;
      case Id_setAttributeNS: return 255;
      case Id_removeAttributeNS: return 255;
      case Id_getAttributeNodeNS: return 255;
      case Id_setAttributeNodeNS: return 255;
      case Id_getElementsByTagNameNS: return 255;
      case Id_hasAttribute: return 255;
      case Id_hasAttributeNS: return 255;
    }
    return super.domIdToAttrId(dom_id);
  }

  /**
   * Each argument is converted to a string by position with Rhino's ScriptRuntime.toString, and
   * attribute-node arguments are cast to Attr. Methods returning void yield the undefined value,
   * and boolean results are boxed as Boolean.TRUE or Boolean.FALSE.
   */
  protected Object execMethod(int methodId, Object[] args) {
    switch (methodId) {
      case Id_tagName: 
        return getTagName();
      case Id_getAttribute: 
        return getAttribute(ScriptRuntime.toString(args, 0));
      case Id_setAttribute: 
        setAttribute(ScriptRuntime.toString(args, 0),ScriptRuntime.toString(args, 1));
        return Context.getUndefinedValue();
      case Id_removeAttribute: 
        removeAttribute(ScriptRuntime.toString(args, 0));
        return Context.getUndefinedValue();
      case Id_getAttributeNode: 
        return getAttributeNode(ScriptRuntime.toString(args, 0));
      case Id_setAttributeNode: 
        return setAttributeNode((Attr) argsToObject(args, 0));
      case Id_removeAttributeNode: 
        return removeAttributeNode((Attr) argsToObject(args, 0));
      case Id_getElementsByTagName: 
        return getElementsByTagName(ScriptRuntime.toString(args, 0));
      case Id_getAttributeNS: 
        return getAttributeNS(ScriptRuntime.toString(args, 0),ScriptRuntime.toString(args, 1));
      case Id_setAttributeNS: 
        setAttributeNS(ScriptRuntime.toString(args, 0),ScriptRuntime.toString(args, 1),ScriptRuntime.toString(args, 2));
        return Context.getUndefinedValue();
      case Id_removeAttributeNS: 
        removeAttributeNS(ScriptRuntime.toString(args, 0),ScriptRuntime.toString(args, 1));
        return Context.getUndefinedValue();
      case Id_getAttributeNodeNS: 
        return getAttributeNodeNS(ScriptRuntime.toString(args, 0),ScriptRuntime.toString(args, 1));
      case Id_setAttributeNodeNS: 
        return setAttributeNodeNS((Attr) argsToObject(args, 0));
      case Id_getElementsByTagNameNS: 
        return getElementsByTagNameNS(ScriptRuntime.toString(args, 0),ScriptRuntime.toString(args, 1));
      case Id_hasAttribute: 
        return hasAttribute(ScriptRuntime.toString(args, 0)) ? Boolean.TRUE:Boolean.FALSE;
      case Id_hasAttributeNS: 
        return hasAttributeNS(ScriptRuntime.toString(args, 0),ScriptRuntime.toString(args, 1)) ? Boolean.TRUE:Boolean.FALSE;
    }
    return super.execMethod(methodId, args);
  }

  
  /**
   * These ids share one numbering with the ids KDNode handles. Because the switch in execMethod
   * runs before the superclass call, a value reused from there would be caught here and hide the
   * inherited member. Each value below is distinct.
   */
  private static final int Id_tagName     = 115;
  private static final int Id_getAttribute     = 188;
  private static final int Id_setAttribute     = 197;
  private static final int Id_removeAttribute     = 226;
  private static final int Id_getAttributeNode     = 229;
  private static final int Id_setAttributeNode     = 230;
  private static final int Id_removeAttributeNode     = 239;
  private static final int Id_getElementsByTagName     = 240;
  private static final int Id_getAttributeNS     = 212;
  private static final int Id_setAttributeNS     = 218;
  private static final int Id_removeAttributeNS     = 233;
  private static final int Id_getAttributeNodeNS     = 237;
  private static final int Id_setAttributeNodeNS     = 238;
  private static final int Id_getElementsByTagNameNS     = 243;
  private static final int Id_hasAttribute     = 190;
  private static final int Id_hasAttributeNS     = 215;
}
