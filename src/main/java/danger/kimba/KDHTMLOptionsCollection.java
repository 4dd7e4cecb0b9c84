/*
 * Presents the option children of a select element as a scriptable, indexable collection. The
 * inherited mList is a cached copy of those options, and mOptionsIsValid says whether it still
 * matches the tree. Every read path (length, item, named lookups) first calls ensureUpToDate,
 * which rebuilds the cache by walking the select's children. Index assignment from script edits
 * the tree and mList in the same step, so it can leave the cache marked valid, whereas
 * invalidateVector drops it. Length changes and appends are passed to the owning select element.
 */
package danger.kimba;

import java.util.Vector;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.html2.HTMLOptionsCollection;

public class KDHTMLOptionsCollection 
extends KDHTMLCollection 
implements HTMLOptionsCollection {

    /**
     * Builds a placeholder option with an empty label and value, created through the select's
     * document; the parent scope must be the select element.
     */
    KDHTMLOptionElement
    makeNewOption()
    {
        KDHTMLSelectElement select = (KDHTMLSelectElement) getParentScope();
        KDHTMLDocument doc = (KDHTMLDocument) select.getDocument();
        KDHTMLOptionElement option = (KDHTMLOptionElement) doc.createElement( 24);
        option.setLabel( "");
        option.setValue( "");
        return option;
    }

    public String getScriptableClassName() {
        return "HTMLOptionsCollection";
    }

    /**
     * selectedIndex is answered live from the select element rather than from the collection's own
     * properties.
     */
    public Object get(String name, Scriptable start) {
        if( name.equals("selectedIndex")) {
            KDHTMLSelectElement se = (KDHTMLSelectElement) getParentScope();
            return new Integer( se.getSelectedIndex());
        } else {
            return super.get( name, start);
        }
    }

    /**
     * Only length is handled here; any other name is ignored. The value is converted with ToInt32
     * (so 3.7 becomes 3) and the resize is done by the select.
     */
    public void put( String name, Scriptable start, Object value) {
        if( name.equals("length")) {
            int length = ScriptRuntime.toInt32( value); 
            setLength( length);
        }
    }

    /**
     * Rhino calls this method when the array
     * element [index] is set to value.
     */
    public void put(int index, Scriptable start, Object value) {

        if( index < 0) {
            return; // no exception is thrown
        }

        KDHTMLOptionElement newChild;
        try {
            // A null value passes this cast, so null reaches the branches below as either a
            // removal or a no-op.
            newChild = (KDHTMLOptionElement) value;
        } catch (ClassCastException ex) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
                getScriptableClassName() + "[]: refChild is not a HTMLOptionElement");
        }

        // getLength rebuilds mList if it is stale, so elementAt below sees the current options.
        int length = getLength(); 
        KDHTMLSelectElement parentNode = (KDHTMLSelectElement) getParentScope();

        if (index < length) { 

            KDHTMLOptionElement refChild = (KDHTMLOptionElement) mList.elementAt( index);

            if (newChild == null) { // assigning null removes the option
                parentNode.removeChild(refChild);
                mList.removeElementAt(index);  
            } else {
                parentNode.replaceChild(newChild, refChild); 
                mList.setElementAt( newChild, index);  
            }

        } else { 

            // if new-item == length, we just append.
            // if new-item == null, then we do nothing.

            if (newChild == null) { 
                return; // its an empty assignment really..
            }

            // Padding example: with length 2 and index 5, diff is 3, so placeholders fill
            // positions 2, 3 and 4 and the new option lands at 5.
            if ( index > length ) {
                // We want the new child to have index item. So we
                // create some place holder options, then append them all, then
                // assign item.

                int diff = index - length;
                for(int i=0; i<diff; i++) {
                    KDHTMLOptionElement dummyOption = (KDHTMLOptionElement) makeNewOption();
                    parentNode.appendChild(dummyOption);
                    mList.addElement(dummyOption);
                }
            }

            parentNode.appendChild(newChild);
            mList.addElement(newChild);
        }

        // The select is told its options changed on every path that reaches this point.
        parentNode.invalidate();

        // Value of member vector is updated as well, so 
        // we preserve the invariant.
        mOptionsIsValid = true;
    }

    /**
     * Marks the select as changed and forces the next read to rebuild mList from the tree.
     */
    void  invalidateVector()
    {
        KDHTMLSelectElement e = (KDHTMLSelectElement) getParentScope();
        e.invalidate();
        mOptionsIsValid = false;
	}

    private boolean mOptionsIsValid;

    /**
     * The rebuild clears mList, then collects each option under mParent in traversal order; the
     * mapper returns 0 for every node.
     */
    private final void ensureUpToDate() {
        if( !mOptionsIsValid) {
            mList.removeAllElements();
            class rebuildMappee implements KDMapChildrenArg  {
                Vector m_list;
                public  int mappee( KDNode node)
                {
                    if( node instanceof KDHTMLOptionElement) {
                        m_list.addElement( node);
                    }
                    return 0;
                }
                rebuildMappee( Vector list)
                {
                    m_list = list;
                }
            }

            KDNode.mapChildren( (KDNode) mParent, true, new rebuildMappee( mList), 
                    null, false);
            mOptionsIsValid = true;
        }
    }

    public int getLength() {
        ensureUpToDate();
        return super.getLength();
    }

    /**
     * Resizing is delegated entirely to the select element; mList is not touched here.
     */
    public void setLength( int length) {
        ((KDHTMLSelectElement) mParent).setLength( length);
    }

    public Node item(int index) {
        ensureUpToDate();
        return super.item( index);
    }

    KDNode namedItem( String name, boolean matchId, boolean matchName) {
        ensureUpToDate();
        return super.namedItem( name, matchId, matchName);
    }

    Object getElementsByName( String elementName) {
        ensureUpToDate();
        return super.getElementsByName( elementName);
    }

    /**
     * Appends to the select element rather than to mList.
     */
    void addItem( KDNode node) {
        ((KDHTMLSelectElement) mParent).appendChild( node);
    }

    public KDHTMLOptionsCollection(KDHTMLSelectElement select) {
        super( select);
    }


}
