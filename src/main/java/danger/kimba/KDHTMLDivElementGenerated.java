package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLDivElement;

// *********************************************
//  *** GENERATED CODE - DO NOT EDIT BELOW ***
// *********************************************
abstract class KDHTMLDivElementGenerated extends KDHTMLElement implements HTMLDivElement {
  final static int KD_ATTR_ID_HTMLDIVELEMENT_ALIGN  = 8;
  final static int KD_ATTR_ID_HTMLDIVELEMENT_LAST  = KD_ATTR_ID_HTMLDIVELEMENT_ALIGN;

  protected String getScriptableClassName() { return "HTMLDivElement"; }

  public boolean hasInstance(Scriptable instance) {
    if (instance instanceof KDHTMLDivElement) return true;
    return super.hasInstance(instance);
  }

  protected int getAttributeMetadata(int attr_id) {
    int result = 0;
    switch (attr_id) {
    case KD_ATTR_ID_HTMLDIVELEMENT_ALIGN: result = 96;     break;
    default: result = super.getAttributeMetadata(attr_id);
    }

    return result;
  }

  protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
    switch (attr_id) {
    case KD_ATTR_ID_HTMLDIVELEMENT_ALIGN:           m_align                  = vararg.s;
                                                    return true;
    default: break;
    }
    return super.setAttributeWithIdReally(attr_id, vararg);
  }

  protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
    switch (attr_id) {
    case KD_ATTR_ID_HTMLDIVELEMENT_ALIGN:            vararg.s = m_align;              return true;
    default: break;
    }
    return super.getAttributeWithIdReally(attr_id, vararg);
  }

  protected int getEnumeratedAttributeId(int i) {
    switch (i) {
    case 0:   return 31 /* align */;
    default: return super.getEnumeratedAttributeId(i - 1);
    }
  }

  protected int domIdToAttrId(int dom_attr_id) {
    switch (dom_attr_id) {
    case 31:   return KD_ATTR_ID_HTMLDIVELEMENT_ALIGN;
    default: break;
    }
    return super.domIdToAttrId(dom_attr_id);
  }

  protected Object execMethod(int methodId, Object[] args) {
    switch (methodId) {
    default: return super.execMethod(methodId, args);
    }
  }


  public String getAlign()
  {
    return getAttributeWithIdAsString(KD_ATTR_ID_HTMLDIVELEMENT_ALIGN);
  }

  public void setAlign(String align)
  {
    setAttributeWithIdAsString(KD_ATTR_ID_HTMLDIVELEMENT_ALIGN, align);
  }

  void loadAttributeValue(Parser kbc, ProgressiveInputStream in, int attrId) throws IOException {
    switch (attrId) {
    case 20:        m_align = kbc.readString(in);                   mSpecified |= (1<<8); break; 
    default: super.loadAttributeValue(kbc, in, attrId); break;
    }
  }

  protected String m_align;


  protected KDHTMLDivElementGenerated(int documentId) {
    super(documentId);
  }

  protected KDHTMLDivElementGenerated(KDHTMLDocument doc, int documentId) {
    super(doc, documentId);
  }

}
