/*
 * Maps the form element's attributes onto fields and routes them through id-based get and set
 * switches, passing unknown ids to the superclass. Method is stored as an index whose string form
 * comes from the subclass's methodSetAsString and methodGetAsString, so string and object access
 * to it bypasses the plain field copy. Event handler attributes go through KDEventHandlerFunction,
 * the action URL is canonicalized when set, and the parser fills the same fields from its own
 * attribute codes while marking them in mSpecified. Scripted names such as elements, length,
 * submit and reset map to ids that execMethod answers.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLFormElement;

abstract class KDHTMLFormElementGenerated
  extends KDHTMLElement
  implements HTMLFormElement
{

  /**
   * Ids 8 to 15 index the fields below in every switch and select the mSpecified bit set on load,
   * e.g. method sets bit 12, the value 4096.
   */
  static final int KD_ATTR_ID_HTMLFORMELEMENT_NAME = 8;
  static final int KD_ATTR_ID_HTMLFORMELEMENT_ACCEPTCHARSET = 9;
  static final int KD_ATTR_ID_HTMLFORMELEMENT_ACTION = 10;
  static final int KD_ATTR_ID_HTMLFORMELEMENT_ENCTYPE = 11;
  static final int KD_ATTR_ID_HTMLFORMELEMENT_METHOD = 12;
  static final int KD_ATTR_ID_HTMLFORMELEMENT_TARGET = 13;
  static final int KD_ATTR_ID_HTMLFORMELEMENT_ONSUBMIT = 14;
  static final int KD_ATTR_ID_HTMLFORMELEMENT_ONRESET = 15;
  static final int KD_ATTR_ID_HTMLFORMELEMENT_LAST = 15;

  protected String getScriptableClassName()
    { return "HTMLFormElement"; }
  public boolean hasInstance(Scriptable instance)
    {
      if (instance instanceof KDHTMLFormElement) return true;
      return super.hasInstance(instance);
    }

  protected String m_name;
  protected String m_acceptCharset;
  protected String m_action;
  protected String m_enctype;
  // index into the method values (get, post)
  protected int m_method;
  protected String m_target;
  // event handler for "onSubmit"
  protected Object m_onSubmit;
  // event handler for "onReset"
  protected Object m_onReset;

  protected int getAttributeMetadata(int attr_id)
    {
      switch (attr_id)
      {
        case 8: return 96;
        case 9: return 96;
        case 10: return 1120;
        case 11: return 96;
        case 12: return 102;
        case 13: return 96;
        case 14: return 4;
        case 15: return 4;
        default: return super.getAttributeMetadata(attr_id);
      }
    }

  protected boolean setAttributeWithIdReally(int attr_id,
                                             KDObject.KDVarArg vararg)
    {
      switch (attr_id)
      {
        case 8:  m_name = vararg.s; return true;
        case 9:  m_acceptCharset = vararg.s; return true;
        // Action is canonicalized on every set; the other strings are stored as given.
        case 10:  m_action = URLHelper.canonicalizeURL(vararg.s); return true;
        case 11:  m_enctype = vararg.s; return true;
        // The int index is stored as given; only the string and object paths go through
        // methodSetAsString.
        case 12:  m_method = vararg.i; return true;
        case 13:  m_target = vararg.s; return true;
        // The stored value is whatever setHandler returns for the supplied object.
        case 14:  m_onSubmit = KDEventHandlerFunction.setHandler(this, "onSubmit", vararg.o); return true;
        case 15:  m_onReset = KDEventHandlerFunction.setHandler(this, "onReset", vararg.o); return true;
        default: return super.setAttributeWithIdReally(attr_id, vararg);
      }
    }

  protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
      switch (attr_id)
      {
        case 8:  vararg.s = m_name; return true;
        case 9:  vararg.s = m_acceptCharset; return true;
        case 10:  vararg.s = m_action; return true;
        case 11:  vararg.s = m_enctype; return true;
        case 12:  vararg.i = m_method; return true;
        case 13:  vararg.s = m_target; return true;
        case 14:  vararg.o = m_onSubmit; return true;
        case 15:  vararg.o = m_onReset; return true;
        default: return super.getAttributeWithIdReally(attr_id, vararg);
      }
    }

  /**
   * For method the object form is the name from methodGetAsString, e.g. index 1 gives "post", not
   * the stored int; handlers are returned as stored.
   */
  protected Object getAttributeWithId(int attr_id)
    {
      switch (attr_id)
      {
        case 12:  return methodGetAsString();
        case 14: return m_onSubmit;
        case 15: return m_onReset;
        default: return super.getAttributeWithId(attr_id);
      }
    }

  protected abstract boolean methodSetAsString(String s);
  protected abstract String methodGetAsString();
  protected void setAttributeWithId(int attr_id, Object o)
    {
      switch (attr_id)
      {
        case 12:
          // o.toString() is matched against the method names, and setAttributeCommon runs only
          // when one matched, so an unknown value leaves the attribute untouched.
          if (methodSetAsString(o.toString())) setAttributeCommon(attr_id);
          break;
        default: super.setAttributeWithId(attr_id, o);
      }
    }

  protected String getAttributeWithIdAsString(int attr_id)
    {
      switch (attr_id)
      {
        // Same conversion as the object path: the index is turned back into its method name.
        case 12:  return methodGetAsString();
        default: return super.getAttributeWithIdAsString(attr_id);
      }
    }
  protected void setAttributeWithIdAsString(int attr_id, String s)
    {
      switch (attr_id)
      {
        case 12:
          if (methodSetAsString(s)) setAttributeCommon(attr_id);
          break;
        default: super.setAttributeWithIdAsString(attr_id, s);
      }
    }

  /**
   * Ten positions cover elements, length and the eight attributes; position 10 and later become
   * superclass position n - 10, e.g. 12 becomes 2.
   */
  protected int getEnumeratedAttributeId(int n)
    {
      switch (n)
      {
        case 0: return 122/*elements*/;
        case 1: return 70/*length*/;
        case 2: return 23/*name*/;
        case 3: return 199/*acceptCharset*/;
        case 4: return 62/*action*/;
        case 5: return 99/*enctype*/;
        case 6: return 71/*method*/;
        case 7: return 83/*target*/;
        case 8: return 133/*onSubmit*/;
        case 9: return 108/*onReset*/;
        default: return super.getEnumeratedAttributeId(n - 10);
      }
    }
  /**
   * elements and length map to 253, submit and reset to 255, ids outside this class's field range
   * of 8 to 15; those four DOM ids are answered in execMethod.
   */
  protected int domIdToAttrId(int id)
    {
      switch (id)
      {
        case 122/*elements*/: return 253;
        case 70/*length*/: return 253;
        case 23/*name*/: return 8;
        case 199/*acceptCharset*/: return 9;
        case 62/*action*/: return 10;
        case 99/*enctype*/: return 11;
        case 71/*method*/: return 12;
        case 83/*target*/: return 13;
        case 133/*onSubmit*/: return 14;
        case 108/*onReset*/: return 15;
        case 82/*submit*/: return 255;
        case 49/*reset*/: return 255;
      }
      return super.domIdToAttrId(id);
    }
  protected Object execMethod(int method_id, Object[] args)
    {
      switch (method_id)
      {
        case 122/*elements*/:
          return getElements();
        case 70/*length*/:
          // Returns the control count boxed in an Integer.
          return new Integer(getLength());
        // submit and reset run their action and return the script engine's undefined value.
        case 82/*submit*/:
          submit();
          return Context.getUndefinedValue();
        case 49/*reset*/:
          reset();
          return Context.getUndefinedValue();
      }
      return super.execMethod(method_id, args);
    }

  public String getName()
    { return getAttributeWithIdAsString(8); }
  public void setName(String name)
    { setAttributeWithIdAsString(8, name); }

  public String getAcceptCharset()
    { return getAttributeWithIdAsString(9); }
  public void setAcceptCharset(String acceptCharset)
    { setAttributeWithIdAsString(9, acceptCharset); }

  public String getAction()
    { return getAttributeWithIdAsString(10); }
  public void setAction(String action)
    { setAttributeWithIdAsString(10, action); }

  public String getEnctype()
    { return getAttributeWithIdAsString(11); }
  public void setEnctype(String enctype)
    { setAttributeWithIdAsString(11, enctype); }

  public String getMethod()
    { return getAttributeWithIdAsString(12); }
  public void setMethod(String method)
    { setAttributeWithIdAsString(12, method); }

  public String getTarget()
    { return getAttributeWithIdAsString(13); }
  public void setTarget(String target)
    { setAttributeWithIdAsString(13, target); }

  /**
   * Parser codes differ from attribute ids, e.g. code 18 loads method, id 12; the default branch
   * placed first still runs only for unmatched codes.
   */
  void loadAttributeValue(Parser parser,
                          ProgressiveInputStream stream,
                          int kbc_attr_id)
    throws IOException
    {
      switch (kbc_attr_id)
      {
        default:
          super.loadAttributeValue(parser, stream, kbc_attr_id);
          break;
        case 48: // onSubmit (function)
          m_onSubmit = parser.readScript(stream, this, "onSubmit");
          mSpecified |= 1 << KD_ATTR_ID_HTMLFORMELEMENT_ONSUBMIT;
          break;
        case 44: // onReset (function)
          m_onReset = parser.readScript(stream, this, "onReset");
          mSpecified |= 1 << KD_ATTR_ID_HTMLFORMELEMENT_ONRESET;
          break;
        case 18: // method
          // The number read is stored directly as the method index, without the name lookup.
          m_method = parser.readNumber(stream);
          mSpecified |= 1 << KD_ATTR_ID_HTMLFORMELEMENT_METHOD;
          break;
        case 32: // target (string)
          m_target = parser.readString(stream);
          mSpecified |= 1 << KD_ATTR_ID_HTMLFORMELEMENT_TARGET;
          break;
        case 24: // action (URI)
          // Action comes from readURL here rather than through canonicalizeURL.
          m_action = parser.readURL(stream);
          mSpecified |= 1 << KD_ATTR_ID_HTMLFORMELEMENT_ACTION;
          break;
        case 28: // enctype (string)
          m_enctype = parser.readString(stream);
          mSpecified |= 1 << KD_ATTR_ID_HTMLFORMELEMENT_ENCTYPE;
          break;
        case 36: // acceptCharset (string)
          m_acceptCharset = parser.readString(stream);
          mSpecified |= 1 << KD_ATTR_ID_HTMLFORMELEMENT_ACCEPTCHARSET;
          break;
        case 20: // name (string)
          m_name = parser.readString(stream);
          mSpecified |= 1 << KD_ATTR_ID_HTMLFORMELEMENT_NAME;
          break;
      }
    }

  protected KDHTMLFormElementGenerated(int type)
    { super(type); }
  protected KDHTMLFormElementGenerated(KDHTMLDocument ownerDocument, int type)
    { super(ownerDocument, type); }
}
