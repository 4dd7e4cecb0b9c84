/*
 * Base Rhino Scriptable for DOM objects. A property name is turned into a numeric DOM id by
 * KDDOMImplementation, and the subclass's domIdToAttrId decides how it is served: as a stored
 * attribute, through execMethod, or as a KDFunction for methods. Names with no id, or ids a
 * subclass maps to ATTR_ID_INVALID, go to the owning document's property store, but only when the
 * object is a KDNode. Indexed properties are never supported, and the prototype is always null.
 */
package danger.kimba;

import java.util.Vector;

import org.mozilla.javascript.Scriptable;

abstract class KDObject
    implements Scriptable, KBC
{

    /**
     * Zero marks an id the class does not recognise. 253 to 255 are routing markers, so a real
     * attribute id using one of those values would be sent to execMethod instead of the attribute
     * hooks.
     */
    protected static final int ATTR_ID_INVALID = 0;

    protected static final int ATTR_ID_GETTER_MAGIC = 253;
    protected static final int ATTR_ID_SETTER_MAGIC = 254;
    protected static final int ATTR_ID_METHOD_MAGIC = 255;

    //---------------------------------------------------
    // Helper functions

    protected static Object argsToObject(Object[] args, int i) {
	return (i < args.length) ? args[i] : null;
    }

    //---------------------------------------------------
    // Attributes.

    class KDVarArg {
	int i;
	int c;
	boolean b;
	String s;
	Object o;
    }

    /**
     * These no-op defaults mean a subclass with no attribute ids stores and returns nothing;
     * subclasses with attributes override them.
     */
    protected boolean getAttributeWithIdReally(int attrId, KDVarArg v) { return false; }
    protected boolean setAttributeWithIdReally(int attrId, KDVarArg v) { return false; }
    protected void setAttributeWithIdAsInt(int attrId, int n) { }
    protected void setAttributeWithIdAsString(int attrId, String s) { }
    protected void setAttributeWithIdAsBoolean(int attrId, boolean v) { }
    protected void setAttributeWithId(int attrId, Object o) { }

    protected int getAttributeWithIdAsInt(int attrId) { return -1; }
    protected String getAttributeWithIdAsString(int attrId) { return null; }
    protected boolean getAttributeWithIdAsBoolean(int attrId) { return false; }
    protected Object getAttributeWithId(int attrId) { return null; }

    protected void removeAttributeWithId(int attrId) { }
    protected boolean isAttributeSpecifiedWithId(int attrId) { return false; }

    protected int domIdToAttrId(int domId) {
	return 0;
    }

    /**
     * Reached only when a subclass marks an id as getter, setter or method but has no execMethod
     * case for it.
     */
    protected Object execMethod(int domId, Object[] args)
    {
	throw new RuntimeException("BAD FUNCTION ID=" + domId);
    } 

    protected int getEnumeratedAttributeId(int indx)
    {
	return -1;
    }

    //---------------------------------------------------

    //////////////////////////
    // Scriptable stuff
    //////////////////////////

    protected String getScriptableClassName() {
	return "KDObject";
    }

    public String getClassName() { 
	return getScriptableClassName(); 
    }

    // Allow 'instanceof' to work.
    public boolean hasInstance(Scriptable instance) {
	// Walk the prototype chain, looking for
	// something == this object.
	Scriptable proto = instance.getPrototype();
	while (proto != null) {
	    if (proto.equals(this))
		return true;
	    proto = proto.getPrototype();
	}
	return false;
    }

    /**
     * A known id first resets rv to null. When the getter or attribute read then yields null for a
     * recognised id, the result is NOT_FOUND, not null: for example, firstChild on a leaf node
     * reads as undefined in script. Only names without an id, or ids classed as invalid, reach the
     * document lookup.
     */
    public Object get(String name, Scriptable start) {
	    
	int domId = KDDOMImplementation.nameToId(name);

	Object rv = NOT_FOUND;
	int attrId = ATTR_ID_INVALID;

	if (domId != -1) {
	    rv = null;

	    attrId = domIdToAttrId(domId);

	    // Method MAGIC means return a callable function
	    if (attrId == ATTR_ID_METHOD_MAGIC) {
		return new KDFunction((Scriptable)this, domId);
	    }

	    if ( (attrId != ATTR_ID_GETTER_MAGIC) && 
	    (attrId != ATTR_ID_SETTER_MAGIC) ) {
		if (attrId != ATTR_ID_INVALID) {
		    rv = getAttributeWithId(attrId);
		}
	    } else {
		// Use domId to make the call.
		rv = execMethod(domId, null /* no args */);
	    }
	    if (rv != null)
		return rv;
	} 

	if ( (attrId == ATTR_ID_INVALID) && (this instanceof KDNode) ){

	    KDHTMLDocument doc = ((KDNode)this).getDocument();
	    return doc.getProperty(this, name);

	} else {
	    return NOT_FOUND;
	}

    }

    /**
     * Any id the subclass recognises reports true, even if the attribute is unset or the getter
     * would return null.
     */
    public boolean has(String name, Scriptable start) {
	    
	int domId = KDDOMImplementation.nameToId(name);
	int attrId = ATTR_ID_INVALID;

	if (domId != -1) {
	    attrId = domIdToAttrId(domId);
	    if (attrId != ATTR_ID_INVALID) {
		return true;
	    }
	} 

	if ( (attrId == ATTR_ID_INVALID) && (this instanceof KDNode) ){

	    KDHTMLDocument doc = ((KDNode)this).getDocument();
	    return doc.hasProperty(this, name);

	} else {
	    return false;
	}

    }

    /**
     * A write to a getter-only or method id is silently dropped, and a name unknown to a
     * non-KDNode object is dropped too.
     */
    public void put(String name, Scriptable start, Object value) {

	int domId = KDDOMImplementation.nameToId(name);

	int attrId = ATTR_ID_INVALID;

	if (domId != -1) {
	    attrId = domIdToAttrId(domId);

	    // Setter MAGIC means call the accessor
	    if (attrId == ATTR_ID_SETTER_MAGIC) {

		Object[] args = { value };

		// Use domId to make the call.
		execMethod(domId, args);

	    } else if ( (attrId != ATTR_ID_METHOD_MAGIC) 
	    && (attrId != ATTR_ID_GETTER_MAGIC) ) {
		// Add or replace the attribute.
		if (attrId != ATTR_ID_INVALID) {
		    setAttributeWithId(attrId, value);
		}
	    }
	}

	if (attrId == ATTR_ID_INVALID) {
	    if (this instanceof KDNode) {
		KDHTMLDocument doc = ((KDNode)this).getDocument();
		doc.putProperty(this, name, value);
	    }
	}
    }

    /**
     * Method and getter ids cannot be deleted. Recognised attribute ids are removed through the
     * subclass hook, and unknown names are removed from the document store.
     */
    public void delete(String name) {

	int domId = KDDOMImplementation.nameToId(name);

	int attrId = ATTR_ID_INVALID;

	if (domId != -1) {
	    attrId = domIdToAttrId(domId);

	    if ( (attrId != ATTR_ID_METHOD_MAGIC) 
	    && (attrId != ATTR_ID_GETTER_MAGIC) 
	    && (attrId != ATTR_ID_INVALID)) {
		// Remove and forget the attribute.
		removeAttributeWithId(attrId);
	    }

	}

	if (attrId == ATTR_ID_INVALID) {
	    if (this instanceof KDNode) {
		KDHTMLDocument doc = ((KDNode)this).getDocument();
		doc.deleteProperty(this, name);
	    }
	}

    }



    /**
     * Numeric-index properties do not exist here: reads give NOT_FOUND, has gives false, and
     * writes and deletes do nothing.
     */
    public Object get(int index, Scriptable start) {
	return NOT_FOUND;
    }

    public boolean has(int index, Scriptable start) {
	return false;
    }

    public void put(int index, Scriptable start, Object value) {
    }

    public void delete(int index) {
    }

    public Scriptable getPrototype() {
	return null;
    }

    public void setPrototype(Scriptable prototype) {
    }

    /**
     * Asks the subclass for enumerable ids at positions 0, 1, 2 and so on until it returns -1.
     * Only real attribute ids that are currently specified are listed, so methods and
     * accessor-backed members never appear in for-in enumeration.
     */
    public Object[] getIds() {
	Vector v = new Vector();
	int n = 0;
	for (;;) {
	    int domId = getEnumeratedAttributeId(n++);
	    if (domId == -1)
		break;

	    int attrId = domIdToAttrId(domId);
	    if (attrId != ATTR_ID_INVALID
	    && attrId != ATTR_ID_GETTER_MAGIC
	    && attrId != ATTR_ID_SETTER_MAGIC
	    && attrId != ATTR_ID_METHOD_MAGIC
	    && isAttributeSpecifiedWithId(attrId) )
		v.addElement(KDDOMImplementation.idToName(domId));
	}

	Object[] rv = new Object[v.size()];
	v.copyInto(rv);

	return rv;
    }

    /**
     * The hint is ignored; a KDNode yields "object Node".
     */
    public Object getDefaultValue(Class hint) {
	return "object " + getScriptableClassName();
    }
    
}
