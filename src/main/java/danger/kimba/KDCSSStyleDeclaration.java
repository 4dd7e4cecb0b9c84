package danger.kimba;

import org.mozilla.javascript.Scriptable;

/**
 * The CSSStyleDeclaration interface represents a single CSS declaration block.
 * Style properties are neither reported nor stored here.
 */
/*package*/class KDCSSStyleDeclaration extends KDObject implements Scriptable {

	KDCSSStyleDeclaration(Scriptable parent) {
		setParentScope(parent);
	}

	protected String getScriptableClassName() {
		return "CSSStyleDeclaration";
	}

	public Object get(String str, Scriptable scriptable) {
		return Scriptable.NOT_FOUND;
	}

	public boolean has(String str, Scriptable scriptable) {
		return false;
	}

	public void put(String str, Scriptable scriptable, Object obj) {
	}

	public Scriptable getParentScope() {
		return m_parentNode;
	}

	public void setParentScope(Scriptable parentNode) {
		// The parent must be a KDHTMLElement, or this cast throws.
		m_parentNode = (KDHTMLElement) parentNode;
	}

	private KDHTMLElement m_parentNode;
}
