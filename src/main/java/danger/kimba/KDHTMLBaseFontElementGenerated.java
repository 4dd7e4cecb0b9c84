/*
 * Holds the basefont element's color, face and size under local ids 8 to 10. They are exposed
 * through id-based get/set dispatch, DOM accessors and the parser's loadAttributeValue, and
 * unknown ids pass to KDHTMLElement. Color is kept as an int: the dispatch path moves it through
 * the vararg's c field and the parser reads it with readColor. The DOM accessors, by contrast,
 * read and write color as a string through the typed helpers.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLBaseFontElement;

abstract class KDHTMLBaseFontElementGenerated extends KDHTMLElement
  implements HTMLBaseFontElement
{
  static final int KD_ATTR_ID_HTMLBASEFONTELEMENT_COLOR = 8;
  static final int KD_ATTR_ID_HTMLBASEFONTELEMENT_FACE = 9;
  static final int KD_ATTR_ID_HTMLBASEFONTELEMENT_SIZE = 10;
  static final int KD_ATTR_ID_HTMLBASEFONTELEMENT_LAST = 10;
  /**
   * Stored as an int, not as the String the DOM getter returns.
   */
  protected int m_color;
  protected String m_face;
  protected int m_size;

  protected String getScriptableClassName()
  {
    return "HTMLBaseFontElement";
  }

  public boolean hasInstance(Scriptable instance)
  {
    if (instance instanceof KDHTMLBaseFontElement)
      return true;
    return super.hasInstance(instance);
  }

  protected int getAttributeMetadata(int attr_id)
  {
    switch (attr_id)
    {
    case 8:
      return 99;
    case 9:
      return 96;
    case 10:
      return 98;
    }
    return super.getAttributeMetadata(attr_id);
  }

  protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
  {
    switch (attr_id)
    {
    // Color arrives already converted in the vararg's c field, while face uses s and size uses i.
    case 8:
      this.m_color = vararg.c;
      return true;
    case 9:
      this.m_face = vararg.s;
      return true;
    case 10:
      this.m_size = vararg.i;
      return true;
    }return super.setAttributeWithIdReally(attr_id, vararg);
  }

  protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
  {
    switch (attr_id)
    {
    case 8:
      vararg.c = this.m_color;
      return true;
    case 9:
      vararg.s = this.m_face;
      return true;
    case 10:
      vararg.i = this.m_size;
      return true;
    }return super.getAttributeWithIdReally(attr_id, vararg);
  }

  /**
   * The order is color (DOM 38), face (17), size (26); from index 3 on, the superclass gets n - 3,
   * so n = 4 asks for its entry 1.
   */
  protected int getEnumeratedAttributeId(int n)
  {
    switch (n)
    {
    case 0:
      return 38;
    case 1:
      return 17;
    case 2:
      return 26;
    }
    return super.getEnumeratedAttributeId(n - 3);
  }

  /**
   * Reverses that table: DOM ids 38, 17 and 26 become local 8, 9 and 10.
   */
  protected int domIdToAttrId(int id)
  {
    switch (id)
    {
    case 38:
      return 8;
    case 17:
      return 9;
    case 26:
      return 10;
    }
    return super.domIdToAttrId(id);
  }

  protected Object execMethod(int method_id, Object[] args)
  {
    switch (method_id)
    {
    }return super.execMethod(method_id, args);
  }

  /**
   * The int field reaches callers as a String through the string helper for id 8.
   */
  public String getColor()
  {
    return getAttributeWithIdAsString(8);
  }

  public void setColor(String color)
  {
    setAttributeWithIdAsString(8, color);
  }

  public String getFace()
  {
    return getAttributeWithIdAsString(9);
  }

  public void setFace(String face)
  {
    setAttributeWithIdAsString(9, face);
  }

  public int getSize()
  {
    return getAttributeWithIdAsInt(10);
  }

  public void setSize(int size)
  {
    setAttributeWithIdAsInt(10, size);
  }

  /**
   * Parser codes 3, 20 and 18 map to color, face and size; each sets bit 1 << local id in
   * mSpecified, which is 256, 512 and 1024.
   */
  void loadAttributeValue(Parser whogIzGonOut, ProgressiveInputStream pin, int kbc_attr_id)
    throws IOException
  {
    switch (kbc_attr_id)
    {
    case 18:
      this.m_size = whogIzGonOut.readNumber(pin);
      this.mSpecified |= 1024;
      break;
    case 20:
      this.m_face = whogIzGonOut.readString(pin);
      this.mSpecified |= 512;
      break;
    case 3:
      this.m_color = whogIzGonOut.readColor(pin);
      this.mSpecified |= 256;
      break;
    default:
      super.loadAttributeValue(whogIzGonOut, pin, kbc_attr_id);
    }
  }

  protected KDHTMLBaseFontElementGenerated(int type)
  {
    super(type);
  }

  protected KDHTMLBaseFontElementGenerated(KDHTMLDocument ownerDocument, int type)
  {
    super(ownerDocument, type);
  }
}
