package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import java.io.IOException;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLScriptElement;

/**
@kc.doctype HTM
*/
abstract class KDHTMLScriptElementGenerated extends KDHTMLElement implements HTMLScriptElement {

	/**
	@kc.doctype HTM
	@kc.wrangler
	 */
	static final int KD_ATTR_ID_HTMLSCRIPTELEMENT_TEXT = 8; 
	/**
	@kc.doctype HTM
	@kc.wrangler
	 */
	static final int KD_ATTR_ID_HTMLSCRIPTELEMENT_CHARSET = 9; 
	/**
	@kc.doctype HTM
	@kc.wrangler
	 */
	static final int KD_ATTR_ID_HTMLSCRIPTELEMENT_DEFER = 10; 
	/**
	@kc.doctype HTM
	@kc.wrangler
	 */
	static final int KD_ATTR_ID_HTMLSCRIPTELEMENT_SRC = 11; 
	/**
	@kc.doctype HTM
	@kc.wrangler
	 */
	static final int KD_ATTR_ID_HTMLSCRIPTELEMENT_TYPE = 12; 
	/**
	@kc.doctype HTM
	@kc.wrangler
	 */
	static final int KD_ATTR_ID_HTMLSCRIPTELEMENT_LAST = 12; 
	
	// norm data
	/**
	@kc.doctype DOM
	 */
	protected String m_text;
	/**
	@kc.doctype DOM
	 */
	protected String m_charset;
	/**
	@kc.doctype DOM
	 */
	protected boolean m_defer;
	/**
	@kc.doctype DOM
	@kc.validator 
	 */
	protected String m_src;
	/**
	@kc.doctype DOM
	 */
	protected String m_type;

// javascripting

	/**
	@kc.doctype HTM
	*/
	protected String getScriptableClassName() {
		return "HTMLScriptElement";
	}
	
	/** 
	@kc.doctype HTM
	@kc.function
	@kc.scriptable
	*/
	public boolean hasInstance(Scriptable instance) {
		
		// Any KDHTMLScriptElement counts as an instance; everything else is left to the superclass
		// check.
		if (instance instanceof KDHTMLScriptElement) {
			return true;
		}
		return super.hasInstance(instance);
	}
	
	// attribute metadata given an attribute id
	/**
	@kc.doctype HTM
	*/
	protected int getAttributeMetadata(int attr_id) {
		// Metadata values are flags per attribute: the string attributes share 96, defer is 97 and
		// src is 1120.
		switch (attr_id) {
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_TEXT:
			return 96;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_CHARSET:
			return 96;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_DEFER:
			return 97;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_SRC:
			return 1120;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_TYPE:
			return 96;
		}
		
		return super.getAttributeMetadata(attr_id);
	}
		
	/**
	@kc.doctype HTM
	@kc.cppname setAttrWithIdReally
	@kc.function
	@kc.protected
	 */
	protected boolean setAttributeWithIdReally(int attr_id, KDVarArg vararg) {
		switch (attr_id) {
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_TEXT:
			m_text = vararg.s;
			return true;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_CHARSET:
			m_charset = vararg.s;
			return true;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_DEFER:
			m_defer = vararg.b;
			return true;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_SRC:
			// The src value is canonicalized on every write, so a getter may return a different
			// string from the one that was set.
			m_src = URLHelper.canonicalizeURL(vararg.s);
			return true;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_TYPE:
			m_type = vararg.s;
			return true;
		}
		
		return super.setAttributeWithIdReally(attr_id, vararg);
	}
	
	/**
	@kc.doctype HTM
	@kc.cppname getAttrWithIdReally
	@kc.function
	@kc.protected
	*/
	protected boolean getAttributeWithIdReally(int attr_id, KDVarArg vararg) {
		switch (attr_id) {
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_TEXT:
			vararg.s = m_text;
			return true;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_CHARSET:
			vararg.s = m_charset;
			return true;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_DEFER:
			vararg.b = m_defer;
			return true;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_SRC:
			vararg.s = m_src;
			return true;
		case KD_ATTR_ID_HTMLSCRIPTELEMENT_TYPE:
			vararg.s = m_type;
			return true;
		}
		
		return super.getAttributeWithIdReally(attr_id, vararg);
	}

	/**
	@kc.doctype HTM
	@kc.cppname getEnumAttrId
	@kc.wrangler
	@kc.protected
	*/
	protected int getEnumeratedAttributeId(int n) {
		switch (n) {
		case 0:
			return 28;
		case 1:
			return 101;
		case 2:
			return 40;
		case 3:
			return 92;
		case 4:
			return 39;
		case 5:
			return 8;
		case 6:
			return 29;
		}
		
		// Enumeration indices 0-6 belong to this class, so the index handed to the superclass is
		// rebased by 7; index 9 here becomes 2 there.
		return super.getEnumeratedAttributeId(n - 7);
	}

	/**
	@kc.doctype DOM
	@kc.wrangler
	@kc.cppname DOMIDToAttrId
	@kc.protected
	*/
	protected int domIdToAttrId(int id) {
		switch (id) {
		case 8:
			return KD_ATTR_ID_HTMLSCRIPTELEMENT_SRC;
		case 28:
			return KD_ATTR_ID_HTMLSCRIPTELEMENT_TEXT;
		case 29:
			return KD_ATTR_ID_HTMLSCRIPTELEMENT_TYPE;
		case 39:
			return KD_ATTR_ID_HTMLSCRIPTELEMENT_DEFER;
		case 40:
			// Ids 40 and 101 map to 254 rather than a stored attribute, and the same ids are the
			// ones execMethod handles through getEvent/setEvent and getHtmlFor/setHtmlFor.
			return 254;
		case 92:
			return KD_ATTR_ID_HTMLSCRIPTELEMENT_CHARSET;
		case 101:
			return 254;
		}
		
		return super.domIdToAttrId(id);
	}
		
	/**
	@kc.doctype HTM
	@kc.wrangler custom
	@kc.cppname script_exec_method
	@kc.function
	@kc.protected
	*/
	protected Object execMethod(int method_id, Object[] args) {
		switch (method_id) {
		case 40:
			// A non-null args array means a property write: args[0] is converted with
			// ScriptRuntime.toString and null is returned. A null array means a read.
			if (args != null) {
				setEvent(ScriptRuntime.toString(args[0]));
				return null;
			}
			return getEvent();
		case 101:
			if (args != null) {
				setHtmlFor(ScriptRuntime.toString(args[0]));
				return null;
			}
			return getHtmlFor();
		}
		
		return super.execMethod(method_id, args);
	}
	
	// attribute accessors
	/**
	@kc.doctype HTM
	@kc.function get
	*/
	public String getText() {
		return getAttributeWithIdAsString(KD_ATTR_ID_HTMLSCRIPTELEMENT_TEXT);
	}

	/**
	@kc.doctype HTM
	@kc.function set
	*/
	public void setText(String text) {
		setAttributeWithIdAsString(KD_ATTR_ID_HTMLSCRIPTELEMENT_TEXT, text);
	}

	/**
	@kc.doctype HTM
	@kc.function get
	*/
	public String getCharset() {
		return getAttributeWithIdAsString(KD_ATTR_ID_HTMLSCRIPTELEMENT_CHARSET);
	}

	/**
	@kc.doctype HTM
	@kc.function set
	*/
	public void setCharset(String charset) {
		setAttributeWithIdAsString(KD_ATTR_ID_HTMLSCRIPTELEMENT_CHARSET, charset);
	}

	/**
	@kc.doctype HTM
	@kc.function get
	*/
	public boolean getDefer() {
		return getAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLSCRIPTELEMENT_DEFER);
	}

	/**
	@kc.doctype HTM
	@kc.function set
	*/
	public void setDefer(boolean defer) {
		setAttributeWithIdAsBoolean(KD_ATTR_ID_HTMLSCRIPTELEMENT_DEFER, defer);
	}

	/**
	@kc.doctype HTM
	@kc.function get
	*/
	public String getSrc() {
		return getAttributeWithIdAsString(KD_ATTR_ID_HTMLSCRIPTELEMENT_SRC);
	}

	/**
	@kc.doctype HTM
	@kc.function set
	*/
	public void setSrc(String src) {
		setAttributeWithIdAsString(KD_ATTR_ID_HTMLSCRIPTELEMENT_SRC, src);
	}

	/**
	@kc.doctype HTM
	@kc.function get
	*/
	public String getType() {
		return getAttributeWithIdAsString(KD_ATTR_ID_HTMLSCRIPTELEMENT_TYPE);
	}

	/**
	@kc.doctype HTM
	@kc.function set
	*/
	public void setType(String type) {
		setAttributeWithIdAsString(KD_ATTR_ID_HTMLSCRIPTELEMENT_TYPE, type);
	}



	// kbc methods
	/**
	@kc.doctype HTM
	@kc.wrangler kbc
	*/
	void loadAttributeValue(Parser parser, ProgressiveInputStream in, int kbc_attr_id) throws IOException {
		switch (kbc_attr_id) {
		case 20:
			
			m_text = parser.readString(in);
			// Each attribute sets its own bit in mSpecified, from 0x100 for text up to 0x1000 for
			// type. These bits must not clash with bits the superclass sets.
			mSpecified |= 0x100;
			break;
		case 28:
			
			m_charset = parser.readString(in);
			mSpecified |= 0x200;
			break;
		case 1:
			
			// The defer attribute carries no value in the stream; its presence alone sets the
			// flag.
			m_defer = true;
			mSpecified |= 0x400;
			break;
		case 24:
			
			// src is read with readURL rather than readString, unlike the other string attributes.
			m_src = parser.readURL(in);
			mSpecified |= 0x800;
			break;
		case 32:
			
			m_type = parser.readString(in);
			mSpecified |= 0x1000;
			break;
		default:
			super.loadAttributeValue(parser, in, kbc_attr_id);
		}
	}
	/**
	@kc.doctype HTM
	@kc.cppname KDHTMLScriptElementGenerated(KDHTMLDocument docImpl, int id)
	@kc.function constructor
	@kc.protected
	*/
protected KDHTMLScriptElementGenerated(int nodeId) {
		super(nodeId);
}
	/**
	@kc.doctype HTM
	@kc.function new
	@kc.protected 
	*/
protected KDHTMLScriptElementGenerated(KDHTMLDocument doc, int id) {
		super(doc, id);
}
}
