package danger.kimba;

import danger.io.ProgressiveInputStream;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLButtonElement;

// *********************************************
//  *** GENERATED CODE - DO NOT EDIT BELOW ***
// *********************************************
abstract class KDHTMLButtonElementGenerated extends KDHTMLElement implements HTMLButtonElement {
  final static int KD_ATTR_ID_HTMLBUTTONELEMENT_ACCESSKEY  = 8;
  final static int KD_ATTR_ID_HTMLBUTTONELEMENT_DISABLED  = 9;
  final static int KD_ATTR_ID_HTMLBUTTONELEMENT_NAME  = 10;
  final static int KD_ATTR_ID_HTMLBUTTONELEMENT_TABINDEX  = 11;
  final static int KD_ATTR_ID_HTMLBUTTONELEMENT_TYPE  = 12;
  final static int KD_ATTR_ID_HTMLBUTTONELEMENT_VALUE  = 13;
  final static int KD_ATTR_ID_HTMLBUTTONELEMENT_ONBLUR  = 14;
  final static int KD_ATTR_ID_HTMLBUTTONELEMENT_ONFOCUS  = 15;
  final static int KD_ATTR_ID_HTMLBUTTONELEMENT_LAST  = KD_ATTR_ID_HTMLBUTTONELEMENT_ONFOCUS;

  protected String getScriptableClassName() { return "HTMLButtonElement"; }

  public boolean hasInstance(Scriptable instance) {
    if (instance instanceof KDHTMLButtonElement) return true;
    return super.hasInstance(instance);
  }

  protected int getAttributeMetadata(int attr_id) {
    int result = 0;
    switch (attr_id) {
    case KD_ATTR_ID_HTMLBUTTONELEMENT_DISABLED: result = 97;     break;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_TABINDEX: result = 98;     break;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_TYPE: result = 102;     break;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_ACCESSKEY: result = 352;     break;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_NAME: result = 96;     break;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_VALUE: result = 96;     break;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_ONBLUR:      result = 4;               break;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_ONFOCUS:      result = 4;               break;
    default: result = super.getAttributeMetadata(attr_id);
    }

    return result;
  }

  protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
    switch (attr_id) {
    case KD_ATTR_ID_HTMLBUTTONELEMENT_DISABLED:     m_disabled               = vararg.b; return true;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_TABINDEX:     m_tabIndex               = vararg.i; return true;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_NAME:         m_name                   = vararg.s;
                                                    return true;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_VALUE:        m_value                  = vararg.s;
                                                    return true;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_ONBLUR:       m_onBlur = KDEventHandlerFunction.setHandler(this, "onBlur", vararg.o); return true;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_ONFOCUS:       m_onFocus = KDEventHandlerFunction.setHandler(this, "onFocus", vararg.o); return true;
    default: break;
    }
    return super.setAttributeWithIdReally(attr_id, vararg);
  }

  protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
    switch (attr_id) {
    case KD_ATTR_ID_HTMLBUTTONELEMENT_DISABLED:      vararg.b = m_disabled;           return true;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_TABINDEX:      vararg.i = m_tabIndex;           return true;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_TYPE:          vararg.i = m_type;               return true;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_NAME:          vararg.s = m_name;               return true;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_VALUE:         vararg.s = m_value;              return true;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_ONBLUR:        vararg.o = m_onBlur;             return true;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_ONFOCUS:       vararg.o = m_onFocus;            return true;
    default: break;
    }
    return super.getAttributeWithIdReally(attr_id, vararg);
  }

  protected Object getAttributeWithId(int attr_id) {
    switch (attr_id) {
    default:
    case KD_ATTR_ID_HTMLBUTTONELEMENT_DISABLED:
    case KD_ATTR_ID_HTMLBUTTONELEMENT_TABINDEX:
    case KD_ATTR_ID_HTMLBUTTONELEMENT_NAME:
    case KD_ATTR_ID_HTMLBUTTONELEMENT_VALUE:
      return super.getAttributeWithId(attr_id);
    case KD_ATTR_ID_HTMLBUTTONELEMENT_TYPE:           return typeGetAsString(); // type
    case KD_ATTR_ID_HTMLBUTTONELEMENT_ONBLUR:        return m_onBlur;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_ONFOCUS:       return m_onFocus;
    }
  }

  abstract protected boolean typeSetAsString(String val);
  abstract protected String typeGetAsString();

  protected void setAttributeWithId(int attr_id, Object value) {
    switch (attr_id) {
    default:
    case KD_ATTR_ID_HTMLBUTTONELEMENT_DISABLED:
    case KD_ATTR_ID_HTMLBUTTONELEMENT_TABINDEX:
    case KD_ATTR_ID_HTMLBUTTONELEMENT_NAME:
    case KD_ATTR_ID_HTMLBUTTONELEMENT_VALUE:
    case KD_ATTR_ID_HTMLBUTTONELEMENT_ONBLUR:
    case KD_ATTR_ID_HTMLBUTTONELEMENT_ONFOCUS:
      super.setAttributeWithId(attr_id, value);
      break;
    case KD_ATTR_ID_HTMLBUTTONELEMENT_TYPE:           if (typeSetAsString(value.toString())) setAttributeCommon(attr_id); break; // type
    }
  }


  protected String getAttributeWithIdAsString(int attr_id) {
    switch (attr_id) {
    case KD_ATTR_ID_HTMLBUTTONELEMENT_TYPE:           return typeGetAsString(); // type
    default: return super.getAttributeWithIdAsString(attr_id);
    }
  }
  protected void setAttributeWithIdAsString(int attr_id, String value) {
    switch (attr_id) {
    case KD_ATTR_ID_HTMLBUTTONELEMENT_TYPE:           if (typeSetAsString(value)) setAttributeCommon(attr_id); break; // type
    default: super.setAttributeWithIdAsString(attr_id, value);
    }
  }

  protected int getEnumeratedAttributeId(int i) {
    switch (i) {
    case 0:   return 18 /* form */;
    case 1:   return 142 /* accessKey */;
    case 2:   return 121 /* disabled */;
    case 3:   return 23 /* name */;
    case 4:   return 141 /* tabIndex */;
    case 5:   return 29 /* type */;
    case 6:   return 58 /* value */;
    case 7:   return 75 /* onBlur */;
    case 8:   return 106 /* onFocus */;
    default: return super.getEnumeratedAttributeId(i - 9);
    }
  }

  protected int domIdToAttrId(int dom_attr_id) {
    switch (dom_attr_id) {
    case 18:   return 253;
    case 142:   return KD_ATTR_ID_HTMLBUTTONELEMENT_ACCESSKEY;
    case 121:   return KD_ATTR_ID_HTMLBUTTONELEMENT_DISABLED;
    case 23:   return KD_ATTR_ID_HTMLBUTTONELEMENT_NAME;
    case 141:   return KD_ATTR_ID_HTMLBUTTONELEMENT_TABINDEX;
    case 29:   return KD_ATTR_ID_HTMLBUTTONELEMENT_TYPE;
    case 58:   return KD_ATTR_ID_HTMLBUTTONELEMENT_VALUE;
    case 75:   return KD_ATTR_ID_HTMLBUTTONELEMENT_ONBLUR;
    case 106:   return KD_ATTR_ID_HTMLBUTTONELEMENT_ONFOCUS;
    default: break;
    }
    return super.domIdToAttrId(dom_attr_id);
  }

  protected Object execMethod(int methodId, Object[] args) {
    switch (methodId) {
    case 18:
      return getForm();
    default: return super.execMethod(methodId, args);
    }
  }


  public String getAccessKey()
  {
    return getAttributeWithIdAsString(KD_ATTR_ID_HTMLBUTTONELEMENT_ACCESSKEY);
  }

  public void setAccessKey(String accessKey)
  {
    setAttributeWithIdAsString(KD_ATTR_ID_HTMLBUTTONELEMENT_ACCESSKEY, accessKey);
  }

  public boolean getDisabled()
  {
    return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLBUTTONELEMENT_DISABLED);
  }

  public void setDisabled(boolean disabled)
  {
    setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLBUTTONELEMENT_DISABLED, disabled);
  }

  public String getName()
  {
    return getAttributeWithIdAsString(KD_ATTR_ID_HTMLBUTTONELEMENT_NAME);
  }

  public void setName(String name)
  {
    setAttributeWithIdAsString(KD_ATTR_ID_HTMLBUTTONELEMENT_NAME, name);
  }

  public int getTabIndex()
  {
    return getAttributeWithIdAsInt(KD_ATTR_ID_HTMLBUTTONELEMENT_TABINDEX);
  }

  public void setTabIndex(int tabIndex)
  {
    setAttributeWithIdAsInt(KD_ATTR_ID_HTMLBUTTONELEMENT_TABINDEX, tabIndex);
  }

  public String getType()
  {
    return getAttributeWithIdAsString(KD_ATTR_ID_HTMLBUTTONELEMENT_TYPE);
  }

  public String getValue()
  {
    return getAttributeWithIdAsString(KD_ATTR_ID_HTMLBUTTONELEMENT_VALUE);
  }

  public void setValue(String value)
  {
    setAttributeWithIdAsString(KD_ATTR_ID_HTMLBUTTONELEMENT_VALUE, value);
  }

  void loadAttributeValue(Parser kbc, ProgressiveInputStream in, int attrId) throws IOException {
    switch (attrId) {
    case 1:         m_disabled = true;                              mSpecified |= (1<<9); break; 
    case 22:        m_tabIndex = kbc.readNumber(in);                mSpecified |= (1<<11); break; 
    case 18:        m_type = kbc.readNumber(in);                    mSpecified |= (1<<12); break; 
    case 24:        m_name = kbc.readString(in);                    mSpecified |= (1<<10); break; 
    case 32:        m_value = kbc.readString(in);                   mSpecified |= (1<<13); break; 
    case 40:        m_onBlur = kbc.readScript(in, this, "onBlur"); mSpecified |= (1<<14); break; 
    case 44:        m_onFocus = kbc.readScript(in, this, "onFocus"); mSpecified |= (1<<15); break; 
    default: super.loadAttributeValue(kbc, in, attrId); break;
    }
  }

  protected boolean m_disabled;
  protected String m_name;
  protected int m_tabIndex;
  protected int m_type;
  protected String m_value;
  protected Object m_onBlur;
  protected Object m_onFocus;


  protected KDHTMLButtonElementGenerated(int documentId) {
    super(documentId);
  }

  protected KDHTMLButtonElementGenerated(KDHTMLDocument doc, int documentId) {
    super(doc, documentId);
  }

}
