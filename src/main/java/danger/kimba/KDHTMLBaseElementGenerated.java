/*
 * Holds the base element's href and target under local ids 8 and 9. They are exposed through
 * id-based get/set dispatch, DOM accessors and the parser's loadAttributeValue. Href is
 * canonicalized with URLHelper when written through setAttributeWithIdReally, while the parser
 * stores whatever readURL returns. Any id or DOM id not listed here passes to KDHTMLElement.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLBaseElement;

abstract class KDHTMLBaseElementGenerated extends KDHTMLElement
  implements HTMLBaseElement
{
  static final int KD_ATTR_ID_HTMLBASEELEMENT_HREF = 8;
  static final int KD_ATTR_ID_HTMLBASEELEMENT_TARGET = 9;
  static final int KD_ATTR_ID_HTMLBASEELEMENT_LAST = 9;

  protected String m_href;
  protected String m_target;

  protected String getScriptableClassName()
  {
    return "HTMLBaseElement";
  }

  public boolean hasInstance(Scriptable instance)
  {
    if (instance instanceof KDHTMLBaseElement)
      return true;
    return super.hasInstance(instance);
  }

  protected int getAttributeMetadata(int attr_id)
  {
    switch (attr_id)
    {
    case 8:
      return 1120;
    case 9:
      return 96;
    }
    return super.getAttributeMetadata(attr_id);
  }

  protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
  {
    switch (attr_id)
    {
    case 8:
      // Every write through the dispatch path canonicalizes the URL before storing it.
      this.m_href = URLHelper.canonicalizeURL(vararg.s);
      return true;
    case 9:
      this.m_target = vararg.s;
      return true;
    }return super.setAttributeWithIdReally(attr_id, vararg);
  }

  protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
  {
    switch (attr_id)
    {
    case 8:
      vararg.s = this.m_href;
      return true;
    case 9:
      vararg.s = this.m_target;
      return true;
    }return super.getAttributeWithIdReally(attr_id, vararg);
  }

  /**
   * Index 0 is href (DOM id 19) and 1 is target (83); from index 2 on, the superclass is asked for
   * n - 2.
   */
  protected int getEnumeratedAttributeId(int n)
  {
    switch (n)
    {
    case 0:
      return 19;
    case 1:
      return 83;
    }
    return super.getEnumeratedAttributeId(n - 2);
  }

  /**
   * Reverses that table: DOM id 19 becomes local 8 and 83 becomes 9.
   */
  protected int domIdToAttrId(int id)
  {
    switch (id)
    {
    case 19:
      return 8;
    case 83:
      return 9;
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

  public String getHref()
  {
    return getAttributeWithIdAsString(8);
  }

  public void setHref(String href)
  {
    setAttributeWithIdAsString(8, href);
  }

  public String getTarget()
  {
    return getAttributeWithIdAsString(9);
  }

  public void setTarget(String target)
  {
    setAttributeWithIdAsString(9, target);
  }

  /**
   * Parser code 20 is href and 24 is target; each sets bit 1 << local id in mSpecified, giving 256
   * and 512.
   */
  void loadAttributeValue(Parser whogIzGonOut, ProgressiveInputStream pin, int kbc_attr_id)
    throws IOException
  {
    switch (kbc_attr_id)
    {
    case 20:
      this.m_href = whogIzGonOut.readURL(pin);
      this.mSpecified |= 256;
      break;
    case 24:
      this.m_target = whogIzGonOut.readString(pin);
      this.mSpecified |= 512;
      break;
    default:
      super.loadAttributeValue(whogIzGonOut, pin, kbc_attr_id);
    }
  }

  protected KDHTMLBaseElementGenerated(int type)
  {
    super(type);
  }

  protected KDHTMLBaseElementGenerated(KDHTMLDocument ownerDocument, int type)
  {
    super(ownerDocument, type);
  }
}
