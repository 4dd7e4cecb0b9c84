/*
 * Option element tied to the nearest enclosing select. Script scope resolves to that select once
 * attached and to a remembered window while detached, and index and form are found through the
 * select. Setting id 12 so the option is selected clears the others in a single-choice select.
 * After parsing, default-selected is copied from selected, and text and value are filled in so
 * neither stays null.
 */
package danger.kimba;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLFormElement;
import org.w3c.dom.html2.HTMLOptionsCollection;

public class KDHTMLOptionElement
extends KDHTMLOptionElementGenerated
{
    /**
     * Set only when setParentScope receives a KWindow; also returned as the prototype.
     */
    private Scriptable mParentWindow;

    public Scriptable getParentScope()
    {
        // Attached options use the nearest select ancestor, which is null when none exists;
        // detached ones use the window.
        return (getParentNode() == null) ? mParentWindow : (Scriptable)getSelectParentNode();
    }

    public void setParentScope(Scriptable p)
    {
        if (p instanceof KWindow) {
            mParentWindow = p;
        }
    }

    public Scriptable getPrototype()
    {
        return mParentWindow;
    }

    public void setPrototype(Scriptable p)
    {
        // ignore
    }

    void loadAttributesCompleted(Parser parser)
    {
        // Text is normalised before value, so an option with neither gets "" for both instead of
        // null.
        setDefaultSelected(getSelected());
        if (m_text == null) {
            m_text = "";
        }
        if (m_value == null) {
            m_value = m_text;
        }
        super.loadAttributesCompleted(parser);
    }

    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        switch (attr_id) {
        case 9:
            m_text = vararg.s;
            return true;

        default:
            return super.setAttributeWithIdReally(attr_id, vararg);
        }
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg)
    {
        switch (attr_id) {
        case 11:
            // For id 11 a non-empty label wins; otherwise the text is returned, e.g. label "" and
            // text "Red" gives "Red".
            if (!KDDOMImplementation.isEmptyValue(m_label)) {
                vararg.s = m_label;
            } else {
                vararg.s = m_text;
            }
            return true;

        default:
            return super.getAttributeWithIdReally(attr_id, vararg);
        }
    }

    /**
     * Custom: Get the form that contains this form control from
     * the form property.
     */
    public HTMLFormElement getForm()
    {
        return KDHTMLFormElement.getFormForElement(getSelectParentNode());
    }

    /**
     * Custom: If a select element exists and has an options collection,
     * based on the HTML source ordering the index returns the ordinal
     * position of the option, counting from 0.
     */
    public int getIndex()
    {
        KDHTMLSelectElement select = getSelectParentNode();
        if (select == null) {
            return -1;
        }
        HTMLOptionsCollection options = select.getOptions();
        // Identity search over the select's options; -1 when there is no select or this option is
        // not in its collection.
        for (int i = 0, length = options.getLength(); i < length; i++) {
            KDHTMLOptionElement option = (KDHTMLOptionElement) options.item(i);
            if (option == this) {
                return i;
            }
        }
        return -1;
    }

    protected void setAttributeCommon(int attr_id)
    {
        // Other options are deselected only when id 12 leaves this option selected and the select
        // allows a single choice; the superclass step runs in every case.
        if (attr_id == 12) {
            boolean isSelected = getSelected();
            if (isSelected) {
                KDHTMLSelectElement select = getSelectParentNode();
                if (select == null || select.getMultiple()) {
                    // ignore when multiple selections are allowed.
                } else {
                    // clear all currently selected nodes.
                    select.clearOptionsExceptFor(this);
                }
            }
        }
        super.setAttributeCommon(attr_id);
    }

    private final KDHTMLSelectElement getSelectParentNode()
    {
        // Walks up through any non-select ancestors and returns null if it reaches the root
        // without finding a select.
        KDNode parentNode = (KDNode)getParentNode();
        while (parentNode != null) {
            if (parentNode instanceof KDHTMLSelectElement) { 
                break;
            }
            parentNode = (KDNode)parentNode.getParentNode();
        }
        return (KDHTMLSelectElement)parentNode;
    }

    public void setText(String t)
    {
        // Writes the field directly, so setAttributeCommon and its selection handling are not run.
        m_text = t;
    }

    public KDHTMLOptionElement(int type)
    {
        super(type);
    }

    protected KDHTMLOptionElement(KDHTMLDocument ownerDocument, int type)
    {
        super(ownerDocument, type);
    }
}
