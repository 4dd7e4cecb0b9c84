package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLBodyElement;

// *********************************************
//  *** GENERATED CODE - DO NOT EDIT BELOW ***
// *********************************************
abstract class KDHTMLBodyElementGenerated extends KDHTMLElement implements HTMLBodyElement {
  final static int KD_ATTR_ID_HTMLBODYELEMENT_ALINK  = 8;
  final static int KD_ATTR_ID_HTMLBODYELEMENT_BACKGROUND  = 9;
  final static int KD_ATTR_ID_HTMLBODYELEMENT_BGCOLOR  = 10;
  final static int KD_ATTR_ID_HTMLBODYELEMENT_LINK  = 11;
  final static int KD_ATTR_ID_HTMLBODYELEMENT_TEXT  = 12;
  final static int KD_ATTR_ID_HTMLBODYELEMENT_VLINK  = 13;
  final static int KD_ATTR_ID_HTMLBODYELEMENT_ONLOAD  = 14;
  final static int KD_ATTR_ID_HTMLBODYELEMENT_ONUNLOAD  = 15;
  final static int KD_ATTR_ID_HTMLBODYELEMENT_LAST  = KD_ATTR_ID_HTMLBODYELEMENT_ONUNLOAD;

  protected String getScriptableClassName() { return "HTMLBodyElement"; }

  public boolean hasInstance(Scriptable instance) {
    if (instance instanceof KDHTMLBodyElement) return true;
    return super.hasInstance(instance);
  }

  protected int getAttributeMetadata(int attr_id) {
    int result = 0;
    switch (attr_id) {
    case KD_ATTR_ID_HTMLBODYELEMENT_BACKGROUND: result = 1120; break;
    case KD_ATTR_ID_HTMLBODYELEMENT_ALINK:      result = 99;   break;
    case KD_ATTR_ID_HTMLBODYELEMENT_BGCOLOR:    result = 99;   break;
    case KD_ATTR_ID_HTMLBODYELEMENT_LINK:       result = 99;   break;
    case KD_ATTR_ID_HTMLBODYELEMENT_TEXT:       result = 99;   break;
    case KD_ATTR_ID_HTMLBODYELEMENT_VLINK:      result = 99;   break;
    case KD_ATTR_ID_HTMLBODYELEMENT_ONLOAD:     result = 4;    break;
    case KD_ATTR_ID_HTMLBODYELEMENT_ONUNLOAD:   result = 4;    break;
    default: result = super.getAttributeMetadata(attr_id);
    }

    return result;
  }

  protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
    switch (attr_id) {
    case KD_ATTR_ID_HTMLBODYELEMENT_ALINK:          m_aLink                  = vararg.c; return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_BACKGROUND:     m_background             = URLHelper.canonicalizeURL(vararg.s);
                                                    return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_BGCOLOR:        m_bgColor                = vararg.c; return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_LINK:           m_link                   = vararg.c; return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_TEXT:           m_text                   = vararg.c; return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_VLINK:          m_vLink                  = vararg.c; return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_ONLOAD:         m_onLoad = KDEventHandlerFunction.setHandler(this, "onLoad", vararg.o); return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_ONUNLOAD:       m_onUnload = KDEventHandlerFunction.setHandler(this, "onUnload", vararg.o); return true;
    default: break;
    }
    return super.setAttributeWithIdReally(attr_id, vararg);
  }

  protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
    switch (attr_id) {
    case KD_ATTR_ID_HTMLBODYELEMENT_ALINK:           vararg.c = m_aLink;              return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_BACKGROUND:      vararg.s = m_background;         return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_BGCOLOR:         vararg.c = m_bgColor;            return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_LINK:            vararg.c = m_link;               return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_TEXT:            vararg.c = m_text;               return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_VLINK:           vararg.c = m_vLink;              return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_ONLOAD:          vararg.o = m_onLoad;             return true;
    case KD_ATTR_ID_HTMLBODYELEMENT_ONUNLOAD:        vararg.o = m_onUnload;           return true;
    default: break;
    }
    return super.getAttributeWithIdReally(attr_id, vararg);
  }

  protected Object getAttributeWithId(int attr_id) {
    switch (attr_id) {
    default:
    case KD_ATTR_ID_HTMLBODYELEMENT_ALINK:
    case KD_ATTR_ID_HTMLBODYELEMENT_BACKGROUND:
    case KD_ATTR_ID_HTMLBODYELEMENT_BGCOLOR:
    case KD_ATTR_ID_HTMLBODYELEMENT_LINK:
    case KD_ATTR_ID_HTMLBODYELEMENT_TEXT:
    case KD_ATTR_ID_HTMLBODYELEMENT_VLINK:
      return super.getAttributeWithId(attr_id);
    case KD_ATTR_ID_HTMLBODYELEMENT_ONLOAD:          return m_onLoad;
    case KD_ATTR_ID_HTMLBODYELEMENT_ONUNLOAD:        return m_onUnload;
    }
  }

  protected int getEnumeratedAttributeId(int i) {
    switch (i) {
    case 0:   return 30 /* aLink */;
    case 1:   return 163 /* background */;
    case 2:   return 90 /* bgColor */;
    case 3:   return 22 /* link */;
    case 4:   return 28 /* text */;
    case 5:   return 57 /* vLink */;
    case 6:   return 76 /* onLoad */;
    case 7:   return 134 /* onUnload */;
    default: return super.getEnumeratedAttributeId(i - 8);
    }
  }

  protected int domIdToAttrId(int dom_attr_id) {
    switch (dom_attr_id) {
    case 30:   return KD_ATTR_ID_HTMLBODYELEMENT_ALINK;
    case 163:   return KD_ATTR_ID_HTMLBODYELEMENT_BACKGROUND;
    case 90:   return KD_ATTR_ID_HTMLBODYELEMENT_BGCOLOR;
    case 22:   return KD_ATTR_ID_HTMLBODYELEMENT_LINK;
    case 28:   return KD_ATTR_ID_HTMLBODYELEMENT_TEXT;
    case 57:   return KD_ATTR_ID_HTMLBODYELEMENT_VLINK;
    case 76:   return KD_ATTR_ID_HTMLBODYELEMENT_ONLOAD;
    case 134:   return KD_ATTR_ID_HTMLBODYELEMENT_ONUNLOAD;
    default: break;
    }
    return super.domIdToAttrId(dom_attr_id);
  }

  protected Object execMethod(int methodId, Object[] args) {
    switch (methodId) {
    default: return super.execMethod(methodId, args);
    }
  }


  public String getALink()
  {
    return getAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_ALINK);
  }

  public void setALink(String aLink)
  {
    setAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_ALINK, aLink);
  }

  public String getBackground()
  {
    return getAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_BACKGROUND);
  }

  public void setBackground(String background)
  {
    setAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_BACKGROUND, background);
  }

  public String getBgColor()
  {
    return getAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_BGCOLOR);
  }

  public void setBgColor(String bgColor)
  {
    setAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_BGCOLOR, bgColor);
  }

  public String getLink()
  {
    return getAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_LINK);
  }

  public void setLink(String link)
  {
    setAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_LINK, link);
  }

  public String getText()
  {
    return getAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_TEXT);
  }

  public void setText(String text)
  {
    setAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_TEXT, text);
  }

  public String getVLink()
  {
    return getAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_VLINK);
  }

  public void setVLink(String vLink)
  {
    setAttributeWithIdAsString(KD_ATTR_ID_HTMLBODYELEMENT_VLINK, vLink);
  }

  void loadAttributeValue(Parser kbc, ProgressiveInputStream in, int attrId) throws IOException {
    switch (attrId) {
    case 11:        m_aLink = kbc.readColor(in);                    mSpecified |= (1<<8); break; 
    case 20:        m_background = kbc.readURL(in);                 mSpecified |= (1<<9); break; 
    case 3:         m_bgColor = kbc.readColor(in);                  mSpecified |= (1<<10); break; 
    case 15:        m_link = kbc.readColor(in);                     mSpecified |= (1<<11); break; 
    case 7:         m_text = kbc.readColor(in);                     mSpecified |= (1<<12); break; 
    case 19:        m_vLink = kbc.readColor(in);                    mSpecified |= (1<<13); break; 
    case 44:        m_onLoad = kbc.readScript(in, this, "onLoad"); mSpecified |= (1<<14); break; 
    case 48:        m_onUnload = kbc.readScript(in, this, "onUnload"); mSpecified |= (1<<15); break; 
    default: super.loadAttributeValue(kbc, in, attrId); break;
    }
  }

  protected int m_aLink;
  protected String m_background;
  protected int m_bgColor;
  protected int m_link;
  protected int m_text;
  protected int m_vLink;
  protected Object m_onLoad;
  protected Object m_onUnload;


  protected KDHTMLBodyElementGenerated(int documentId) {
    super(documentId);
  }

  protected KDHTMLBodyElementGenerated(KDHTMLDocument doc, int documentId) {
    super(doc, documentId);
  }

}
