/*
 * Backs the DOM area element with one field per attribute. Those fields are reached three ways: by
 * local attribute id through the get/set dispatch methods, by DOM attribute id translated through
 * domIdToAttrId, and by the parser through loadAttributeValue. Each switch handles only this
 * class's ids and hands any other id to KDHTMLElement, so superclass attributes keep working. The
 * public DOM getters and setters pass the same local ids to the typed helpers. The parser records
 * each attribute it loads by setting bit 1 << id in mSpecified.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLAreaElement;

abstract class KDHTMLAreaElementGenerated extends KDHTMLElement
  implements HTMLAreaElement
{
  /**
   * Local attribute ids run from 8 through 17, and the metadata, enumeration, DOM-id and parser
   * switches below repeat these values as literals, so renumbering must change every one of them.
   */
  static final int KD_ATTR_ID_HTMLAREAELEMENT_ACCESSKEY = 8;
  static final int KD_ATTR_ID_HTMLAREAELEMENT_ALT = 9;
  static final int KD_ATTR_ID_HTMLAREAELEMENT_COORDS = 10;
  static final int KD_ATTR_ID_HTMLAREAELEMENT_HREF = 11;
  static final int KD_ATTR_ID_HTMLAREAELEMENT_NOHREF = 12;
  static final int KD_ATTR_ID_HTMLAREAELEMENT_SHAPE = 13;
  static final int KD_ATTR_ID_HTMLAREAELEMENT_TABINDEX = 14;
  static final int KD_ATTR_ID_HTMLAREAELEMENT_TARGET = 15;
  static final int KD_ATTR_ID_HTMLAREAELEMENT_ONBLUR = 16;
  static final int KD_ATTR_ID_HTMLAREAELEMENT_ONFOCUS = 17;
  /**
   * Equals the highest local id, ONFOCUS.
   */
  static final int KD_ATTR_ID_HTMLAREAELEMENT_LAST = 17;

  protected String m_alt;
  protected String m_coords;
  protected String m_href;
  protected boolean m_noHref;
  protected String m_shape;
  protected int m_tabIndex;
  protected String m_target;

  /**
   * These hold whatever KDEventHandlerFunction.setHandler or the parser's readScript returns, not
   * raw script text.
   */
  protected Object m_onBlur;
  protected Object m_onFocus;

  protected String getScriptableClassName()
  {
    return "HTMLAreaElement";
  }

  /**
   * Lets script instanceof tests match any KDHTMLAreaElement before deferring to the superclass
   * check.
   */
  public boolean hasInstance(Scriptable instance)
  {
    if (instance instanceof KDHTMLAreaElement)
      return true;
    return super.hasInstance(instance);
  }

  /**
   * Returns a fixed metadata word for each local id, for example 1120 for href and 4 for each
   * event handler; unknown ids go to the superclass.
   */
  protected int getAttributeMetadata(int attr_id)
  {
    switch (attr_id)
    {
    case 8:
      return 352;
    case 9:
      return 96;
    case 10:
      return 96;
    case 11:
      return 1120;
    case 12:
      return 97;
    case 13:
      return 96;
    case 14:
      return 98;
    case 15:
      return 96;
    case 16:
      return 4;
    case 17:
      return 4;
    }
    return super.getAttributeMetadata(attr_id);
  }

  /**
   * Stores a value already unpacked into the vararg field that matches the attribute's type: s for
   * strings, b for noHref, i for tabIndex and o for handlers. Id 8, the access key, has no case
   * here, so it falls through to the superclass along with any unknown id.
   */
  protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
  {
    switch (attr_id)
    {
    case 9:
      this.m_alt = vararg.s;
      return true;
    case 10:
      this.m_coords = vararg.s;
      return true;
    case 11:
      // Href is canonicalized on every write through this path, whereas the parser path stores
      // whatever readURL returns.
      this.m_href = URLHelper.canonicalizeURL(vararg.s);
      return true;
    case 12:
      this.m_noHref = vararg.b;
      return true;
    case 13:
      this.m_shape = vararg.s;
      return true;
    case 14:
      this.m_tabIndex = vararg.i;
      return true;
    case 15:
      this.m_target = vararg.s;
      return true;
    case 16:
      // The handler is registered under the name "onBlur", and the returned object is kept so that
      // getAttributeWithId can hand it back.
      this.m_onBlur = KDEventHandlerFunction.setHandler(this, "onBlur", vararg.o);
      return true;
    case 17:
      this.m_onFocus = KDEventHandlerFunction.setHandler(this, "onFocus", vararg.o);
      return true;
    }return super.setAttributeWithIdReally(attr_id, vararg);
  }

  /**
   * Mirrors setAttributeWithIdReally: it copies the field into the vararg slot of the matching
   * type and returns true, or defers to the superclass, which also covers id 8.
   */
  protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
  {
    switch (attr_id)
    {
    case 9:
      vararg.s = this.m_alt;
      return true;
    case 10:
      vararg.s = this.m_coords;
      return true;
    case 11:
      vararg.s = this.m_href;
      return true;
    case 12:
      vararg.b = this.m_noHref;
      return true;
    case 13:
      vararg.s = this.m_shape;
      return true;
    case 14:
      vararg.i = this.m_tabIndex;
      return true;
    case 15:
      vararg.s = this.m_target;
      return true;
    case 16:
      vararg.o = this.m_onBlur;
      return true;
    case 17:
      vararg.o = this.m_onFocus;
      return true;
    }return super.getAttributeWithIdReally(attr_id, vararg);
  }

  /**
   * Only the two event handlers are returned directly as objects; every other id is resolved by
   * the superclass.
   */
  protected Object getAttributeWithId(int attr_id)
  {
    switch (attr_id)
    {
    case 16:
      return this.m_onBlur;
    case 17:
      return this.m_onFocus;
    }
    return super.getAttributeWithId(attr_id);
  }

  /**
   * Lists this class's DOM attribute ids first, and index n gives the DOM id whose local id is n +
   * 8; for example, n = 3 gives 19, which domIdToAttrId turns back into 11 (href).
   */
  protected int getEnumeratedAttributeId(int n)
  {
    switch (n)
    {
    case 0:
      return 142;
    case 1:
      return 4;
    case 2:
      return 65;
    case 3:
      return 19;
    case 4:
      return 72;
    case 5:
      return 52;
    case 6:
      return 141;
    case 7:
      return 83;
    case 8:
      return 75;
    case 9:
      return 106;
    }
    // Indexes past the ten local attributes are shifted down, so n = 12 asks the superclass for
    // its entry 2.
    return super.getEnumeratedAttributeId(n - 10);
  }

  /**
   * Inverse of the enumeration table: it translates a DOM attribute id into the local id used by
   * the other switches.
   */
  protected int domIdToAttrId(int id)
  {
    switch (id)
    {
    case 52:
      return 13;
    case 65:
      return 10;
    case 4:
      return 9;
    case 19:
      return 11;
    case 75:
      return 16;
    case 83:
      return 15;
    case 106:
      return 17;
    case 72:
      return 12;
    case 141:
      return 14;
    case 142:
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

  /**
   * Each DOM accessor passes the matching local id to a typed helper; for example, getAccessKey
   * uses 8 and getNoHref reads 12 as a boolean.
   */
  public String getAccessKey()
  {
    return getAttributeWithIdAsString(8);
  }

  public void setAccessKey(String accessKey)
  {
    setAttributeWithIdAsString(8, accessKey);
  }

  public String getAlt()
  {
    return getAttributeWithIdAsString(9);
  }

  public void setAlt(String alt)
  {
    setAttributeWithIdAsString(9, alt);
  }

  public String getCoords()
  {
    return getAttributeWithIdAsString(10);
  }

  public void setCoords(String coords)
  {
    setAttributeWithIdAsString(10, coords);
  }

  public String getHref()
  {
    return getAttributeWithIdAsString(11);
  }

  public void setHref(String href)
  {
    setAttributeWithIdAsString(11, href);
  }

  public boolean getNoHref()
  {
    return getAttributeWithIdAsBoolean(12);
  }

  public void setNoHref(boolean noHref)
  {
    setAttributeWithIdAsBoolean(12, noHref);
  }

  public String getShape()
  {
    return getAttributeWithIdAsString(13);
  }

  public void setShape(String shape)
  {
    setAttributeWithIdAsString(13, shape);
  }

  public int getTabIndex()
  {
    return getAttributeWithIdAsInt(14);
  }

  public void setTabIndex(int tabIndex)
  {
    setAttributeWithIdAsInt(14, tabIndex);
  }

  public String getTarget()
  {
    return getAttributeWithIdAsString(15);
  }

  public void setTarget(String target)
  {
    setAttributeWithIdAsString(15, target);
  }

  /**
   * The parser calls this with a binary attribute code, which differs from the local ids (code 32
   * is href, which is id 11). Each case reads the value from the stream with the reader for its
   * type and marks the attribute in mSpecified.
   */
  void loadAttributeValue(Parser whogIzGonOut, ProgressiveInputStream pin, int kbc_attr_id)
    throws IOException
  {
    switch (kbc_attr_id)
    {
    // Code 1 carries no value: its presence alone sets noHref to true, so nothing is read from the
    // stream.
    case 1:
      this.m_noHref = true;
      // The bit is 1 << local id, so noHref at id 12 gives 4096; the other cases follow the same
      // rule, up to 131072 for onFocus at id 17.
      this.mSpecified |= 4096;
      break;
    case 28:
      this.m_coords = whogIzGonOut.readString(pin);
      this.mSpecified |= 1024;
      break;
    case 32:
      this.m_href = whogIzGonOut.readURL(pin);
      this.mSpecified |= 2048;
      break;
    case 24:
      this.m_alt = whogIzGonOut.readString(pin);
      this.mSpecified |= 512;
      break;
    case 36:
      this.m_shape = whogIzGonOut.readString(pin);
      this.mSpecified |= 8192;
      break;
    case 18:
      this.m_tabIndex = whogIzGonOut.readNumber(pin);
      this.mSpecified |= 16384;
      break;
    case 40:
      this.m_target = whogIzGonOut.readString(pin);
      this.mSpecified |= 32768;
      break;
    case 44:
      // readScript gets this element and the handler name, the same arguments setHandler receives
      // on the dispatch path.
      this.m_onBlur = whogIzGonOut.readScript(pin, this, "onBlur");
      this.mSpecified |= 65536;
      break;
    case 48:
      this.m_onFocus = whogIzGonOut.readScript(pin, this, "onFocus");
      this.mSpecified |= 131072;
      break;
    default:
      super.loadAttributeValue(whogIzGonOut, pin, kbc_attr_id);
    }
  }

  protected KDHTMLAreaElementGenerated(int type)
  {
    super(type);
  }

  protected KDHTMLAreaElementGenerated(KDHTMLDocument ownerDocument, int type)
  {
    super(ownerDocument, type);
  }
}
