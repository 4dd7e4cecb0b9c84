/*
 * Represents one attribute of an HTML element as a DOM Attr node that stores no value of its own.
 * It keeps only the owning element and an attribute id, and answers every name, value and
 * specified query by converting the id or asking that element. Writes also go straight to the
 * owning element.
 */
package danger.kimba;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class KDAttr extends KDAttrGenerated {

    public String getNodeName() { return getName(); }
    public String getNodeValue() { return getValue(); }
    public void setNodeValue( String s ) { setValue( s ); }
    public short getNodeType() { return Node.ATTRIBUTE_NODE; }
    /**
     * An attribute is not placed in the node tree here, so the parent, sibling and child accessors
     * all return null.
     */
    public Node getParentNode() { return null; }
    public NodeList getChildNodes() { return null; }
    public Node getPreviousSibling() { return null; }
    public Node getNextSibling() { return null; }
 
    public String getName() { 
      return KDDOMImplementation.idToName(mAttrId);
    }

	public boolean getSpecified() { 
      return mOwnerElement.isAttributeSpecifiedWithId(mAttrId);
    }
 
    public String getValue() { 
        return mOwnerElement.getAttributeWithIdAsString( mAttrId );
    }
    
    public void setValue( String value ) throws DOMException {
      mOwnerElement.setAttributeWithIdAsString( mAttrId, value );
    }
    
    public Element getOwnerElement() {
      return mOwnerElement;
    }
    
    public Scriptable getParentScope() {
      Scriptable ans;

      // Scripts resolve this attribute against the owner document's window, which is cast to
      // Scriptable.
      ans = (Scriptable)mOwnerElement.getDocument().getWindow();
      
      return ans;
    }
    
    int getId() {
        return mAttrId;
    }

    void setId(int id) {
        mAttrId = id;
    }

    KDAttr(KDHTMLElement ownerElement, int attrIdKey) {
        mOwnerElement = ownerElement;
        mAttrId = attrIdKey;
	}
	
	private KDHTMLElement mOwnerElement;
	private int mAttrId;
}
