/*
 * Gives the DOM br element its one attribute, clear, stored as a string under local id 8. The
 * attribute is reachable through the id-based get/set dispatch, the DOM getter and setter, and the
 * parser's loadAttributeValue. Each switch handles either id 8 or its DOM id 35 and passes
 * anything else to KDHTMLElement.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLBRElement;

abstract class KDHTMLBRElementGenerated extends KDHTMLElement
  implements HTMLBRElement
{
  static final int KD_ATTR_ID_HTMLBRELEMENT_CLEAR = 8;
  static final int KD_ATTR_ID_HTMLBRELEMENT_LAST = 8;
  protected String m_clear;

  protected String getScriptableClassName()
  {
    return "HTMLBRElement";
  }

  public boolean hasInstance(Scriptable instance)
  {
    if (instance instanceof KDHTMLBRElement)
      return true;
    return super.hasInstance(instance);
  }

  protected int getAttributeMetadata(int attr_id)
  {
    switch (attr_id)
    {
    case 8:
      return 96;
    }
    return super.getAttributeMetadata(attr_id);
  }

  protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
  {
    switch (attr_id)
    {
    case 8:
      this.m_clear = vararg.s;
      return true;
    }return super.setAttributeWithIdReally(attr_id, vararg);
  }

  protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
  {
    switch (attr_id)
    {
    case 8:
      vararg.s = this.m_clear;
      return true;
    }return super.getAttributeWithIdReally(attr_id, vararg);
  }

  /**
   * Index 0 is clear's DOM id 35, and later indexes are shifted down by one for the superclass, so
   * n = 1 becomes its entry 0.
   */
  protected int getEnumeratedAttributeId(int n)
  {
    switch (n)
    {
    case 0:
      return 35;
    }
    return super.getEnumeratedAttributeId(n - 1);
  }

  /**
   * Inverse of the enumeration table: DOM id 35 maps to local id 8.
   */
  protected int domIdToAttrId(int id)
  {
    switch (id)
    {
    case 35:
      return 8;
    }
    return super.domIdToAttrId(id);
  }

  /**
   * Declares no methods of its own, so every method id goes to the superclass.
   */
  protected Object execMethod(int method_id, Object[] args)
  {
    switch (method_id)
    {
    }return super.execMethod(method_id, args);
  }

  public String getClear()
  {
    return getAttributeWithIdAsString(8);
  }

  public void setClear(String clear)
  {
    setAttributeWithIdAsString(8, clear);
  }

  /**
   * Parser code 20 is clear; it sets bit 1 << 8, which is 256, in mSpecified to record the
   * attribute as present.
   */
  void loadAttributeValue(Parser whogIzGonOut, ProgressiveInputStream pin, int kbc_attr_id)
    throws IOException
  {
    switch (kbc_attr_id)
    {
    case 20:
      this.m_clear = whogIzGonOut.readString(pin);
      this.mSpecified |= 256;
      break;
    default:
      super.loadAttributeValue(whogIzGonOut, pin, kbc_attr_id);
    }
  }

  protected KDHTMLBRElementGenerated(int type)
  {
    super(type);
  }

  protected KDHTMLBRElementGenerated(KDHTMLDocument ownerDocument, int type)
  {
    super(ownerDocument, type);
  }
}
