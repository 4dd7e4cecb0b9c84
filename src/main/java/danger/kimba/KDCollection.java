/*
 * Keeps an ordered list of nodes and answers index and name lookups on it. Java callers use item
 * and namedItem, and scripts use the get, has and hasInstance overrides. A named lookup asks the
 * base class first and then scans the list for nodes whose id or name matches. From get, a key can
 * therefore yield one node or a new list of every match.
 */
package danger.kimba;

import danger.util.StringUtils;

import java.util.Vector;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

abstract class KDCollection extends KDCollectionGenerated implements NodeList {

    /**
     * Holds the members in insertion order; addItem appends to it, and item and the lookups read
     * it by position.
     */
    protected Vector mList = new Vector();
    protected Scriptable mParent;

    public int getLength() { return mList.size(); }
    public Node item(int i) { return ( (i < 0) || (i >= mList.size()) ) ? null : (Node) mList.elementAt(i); }

    KDNode namedItem(String k, boolean considerId, boolean considerName) {
        if ( StringUtils.isEmpty(k) ) {
            return null;
        }
        // intern the string
        k = k.intern();

        int nLen = mList.size();

        int i;
        KDNode aNode;
        // Only the combined id-and-name search sets this; it remembers the earliest name match
        // while the scan goes on looking for an id.
        KDNode firstNameMatch = null;
        if ( considerId && considerName ) {
            // an id match wins; otherwise the first name match
            for ( i = 0; i < nLen; i++ ) {
                aNode = (KDNode) mList.elementAt( i ) ;
                if ( aNode.hasId( k ) ) {
                    return aNode;
                } else if ( firstNameMatch == null && aNode.hasName( k ) ) {
                    firstNameMatch = aNode;
                }
            }
            return firstNameMatch;
        } else if ( considerId ) {
            for ( i = 0; i < nLen; i++ ) {
                aNode = (KDNode) mList.elementAt( i ) ;
                if ( aNode.hasId( k ) ) {
                    return aNode;
                }
            }
            // firstNameMatch is still null here, so a failed id-only, name-only or no-criteria
            // search returns null.
            return firstNameMatch;
        } else if ( considerName ) {
            for ( i = 0; i < nLen; i++ ) {
                aNode = (KDNode) mList.elementAt( i ) ;
                if ( aNode.hasName( k ) ) {
                    return aNode;
                }
            }
            return firstNameMatch;
        } else {
            return firstNameMatch;
        }
    }

    public Node namedItem(String k) {
        return namedItem( k, true, true );
    }

    void addItem( KDNode kd ) {
        mList.addElement( kd );
    }

    Object getElementsByName( String k ) {
        // Returns the single element whose id or name matches, a collection
        // when several match, or null when none does.

        // intern the string
        k = k.intern();

        KDNode temp = null;
        KDCollection coll = null;
        
        // For matches A then B, A first waits in temp; B creates a KDNodeList seeded with A and
        // then appends B, so the result keeps scan order.
        for (int i = 0; i < mList.size(); i++) {
            KDNode ch = (KDNode) mList.elementAt(i);
            if (ch.hasId(k) || ch.hasName(k)) {
                if (temp == null) {
                    temp = ch;
                } else {
                    if (coll == null) {
                        coll = new KDNodeList(this);
                        coll.addItem(temp);
                    }
                    coll.addItem(ch);
                }
            }
        }

        return ( coll != null ) ? (Object) coll : (Object) temp;
    }

    public Object get( String s, Scriptable scriptable ) {
        Object t = super.get(s,scriptable);
        // Base-class properties win, and only a miss there starts the id/name scan; an unmatched
        // key is reported as NOT_FOUND, not null.
        if (t == Scriptable.NOT_FOUND) {
            t = getElementsByName(s);
            if (t==null) t = Scriptable.NOT_FOUND;
        }
        return t;
    }

    public boolean has( String n, Scriptable scriptable ) {
        boolean rv = super.has(n, scriptable);
        if(!rv) {
            boolean found=false;
            // Unlike get, this uses namedItem, which needs only one match to prove the name
            // exists.
            Node node = namedItem(n);
            if(node!=null) {
                found = true;
            }
            rv = found;
        }
        return rv;
    }

    public Object get(int n, Scriptable scriptable) {
        // An out-of-range index returns null here, not Scriptable.NOT_FOUND.
        if( n < 0 || n >= getLength() )
            return null;
        return item(n);
    }

    public boolean has(int n, Scriptable scriptable) {
        boolean found = false;
        if(n>=0 && n < getLength() && item(n)!=null) {
            found=true;
        }
        return found;
    }

    public boolean hasInstance(Scriptable instance) {
        Scriptable pp = instance.getPrototype();
        // Walks the instance's prototype chain and succeeds if this collection appears anywhere on
        // it, compared with equals.
        while( pp != null ) {
            if(pp.equals(this))
                return true;
            pp = pp.getPrototype();
        }
        return false;
    }

    public Scriptable getParentScope() { return mParent; }
    public void setParentScope(Scriptable parent) { mParent = parent; }
    public KDCollection( Scriptable parent ) { mParent = parent; }
}
