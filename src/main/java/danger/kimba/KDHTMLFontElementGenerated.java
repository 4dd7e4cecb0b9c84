/*
 * Backs the font element's color, face and size attributes with fields and wires them into the
 * element attribute machinery, which dispatches by numeric attribute id. Each accessor switch
 * answers ids 8 to 10 itself and hands every other id to the superclass, so lookups chain down the
 * class hierarchy. Values arrive through the string getters and setters, through the
 * DOM-name-to-id mapping used by scripts, or straight from the parser's attribute stream, which
 * also records which attributes were given.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLFontElement;

abstract class KDHTMLFontElementGenerated
  extends KDHTMLElement
  implements HTMLFontElement
{

  /**
   * Ids 8 to 10 name the three fields in every switch below and pick the bit set in mSpecified,
   * e.g. face sets bit 9, the value 512.
   */
  static final int KD_ATTR_ID_HTMLFONTELEMENT_COLOR = 8;
  static final int KD_ATTR_ID_HTMLFONTELEMENT_FACE = 9;
  static final int KD_ATTR_ID_HTMLFONTELEMENT_SIZE = 10;
  static final int KD_ATTR_ID_HTMLFONTELEMENT_LAST = 10;

  protected String getScriptableClassName()
    { return "HTMLFontElement"; }
  public boolean hasInstance(Scriptable instance)
    {
      if (instance instanceof KDHTMLFontElement) return true;
      return super.hasInstance(instance);
    }

  /**
   * Color is kept as the int that readColor returns and moves through the vararg's c slot, while
   * face and size stay strings.
   */
  protected int m_color;
  protected String m_face;
  protected String m_size;

  protected int getAttributeMetadata(int attr_id)
    {
      switch (attr_id)
      {
        case 8: return 99;
        case 9: return 96;
        case 10: return 96;
        default: return super.getAttributeMetadata(attr_id);
      }
    }

  protected boolean setAttributeWithIdReally(int attr_id,
                                             KDObject.KDVarArg vararg)
    {
      switch (attr_id)
      {
        case 8:  m_color = vararg.c; return true;
        case 9:  m_face = vararg.s; return true;
        case 10:  m_size = vararg.s; return true;
        default: return super.setAttributeWithIdReally(attr_id, vararg);
      }
    }

  protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
      switch (attr_id)
      {
        case 8:  vararg.c = m_color; return true;
        case 9:  vararg.s = m_face; return true;
        case 10:  vararg.s = m_size; return true;
        default: return super.getAttributeWithIdReally(attr_id, vararg);
      }
    }

  /**
   * Positions 0 to 2 are this element's own attributes; later positions are shifted down by three
   * before the superclass is asked, e.g. position 5 becomes the superclass's position 2.
   */
  protected int getEnumeratedAttributeId(int n)
    {
      switch (n)
      {
        case 0: return 38/*color*/;
        case 1: return 17/*face*/;
        case 2: return 26/*size*/;
        default: return super.getEnumeratedAttributeId(n - 3);
      }
    }

  protected int domIdToAttrId(int id)
    {
      switch (id)
      {
        case 38/*color*/: return 8;
        case 17/*face*/: return 9;
        case 26/*size*/: return 10;
      }
      return super.domIdToAttrId(id);
    }
  /**
   * The switch has no cases, so every method id goes to the superclass.
   */
  protected Object execMethod(int method_id, Object[] args)
    {
      switch (method_id)
      {
      }
      return super.execMethod(method_id, args);
    }

  public String getColor()
    { return getAttributeWithIdAsString(8); }
  public void setColor(String color)
    { setAttributeWithIdAsString(8, color); }

  public String getFace()
    { return getAttributeWithIdAsString(9); }
  public void setFace(String face)
    { setAttributeWithIdAsString(9, face); }

  public String getSize()
    { return getAttributeWithIdAsString(10); }
  public void setSize(String size)
    { setAttributeWithIdAsString(10, size); }

  /**
   * Parser attribute codes differ from the ids used elsewhere, e.g. code 3 fills the color field
   * that id 8 addresses; unknown codes go to the superclass.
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
        case 3: // color
          m_color = parser.readColor(stream);
          mSpecified |= 1 << KD_ATTR_ID_HTMLFONTELEMENT_COLOR;
          break;
        case 20: // face
          m_face = parser.readString(stream);
          mSpecified |= 1 << KD_ATTR_ID_HTMLFONTELEMENT_FACE;
          break;
        case 24: // size
          m_size = parser.readString(stream);
          mSpecified |= 1 << KD_ATTR_ID_HTMLFONTELEMENT_SIZE;
          break;
      }
    }

  protected KDHTMLFontElementGenerated(int type)
    { super(type); }
  protected KDHTMLFontElementGenerated(KDHTMLDocument ownerDocument, int type)
    { super(ownerDocument, type); }
}
