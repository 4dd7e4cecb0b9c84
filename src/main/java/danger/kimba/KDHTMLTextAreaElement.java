/*
 * Form control for a multi-line text field whose text lives in m_value while unfocused and in the
 * view's shared focus EditText while focused. takeUIFocus loads m_value into that EditText and
 * places it over the element, and reallyDraw paints nothing while it is there. The losing-focus
 * event copies the edited text back and queues a change event when it differs. Reads and writes of
 * attribute id 16 follow the same split, and reset, submit, save and restore tie the value to the
 * containing form.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.ui.EditText;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.UIException;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLFormElement;

public class KDHTMLTextAreaElement extends KDHTMLTextAreaElementGenerated implements FormControl {

    /**
     * Kept as bit 21 of mSpecified, the word the attribute loaders in these classes use for their
     * specified bits, so no extra field is needed.
     */
    static final protected int SELECT_ALL_ON_FOCUS_ID = 21;
    static final protected int SELECT_ALL_ON_FOCUS_BIT = 1 << 21;

    boolean getSelectAllOnFocus() {
	return (mSpecified & SELECT_ALL_ON_FOCUS_BIT) != 0;
    }
    void setSelectAllOnFocus(boolean selectAllOnFocus) {
	if (selectAllOnFocus) {
	    mSpecified |= SELECT_ALL_ON_FOCUS_BIT;
	} else {
	    mSpecified &= ~SELECT_ALL_ON_FOCUS_BIT;
	}
    }



    public String getType() { return "textarea"; }

    public HTMLFormElement getForm() {
	return KDHTMLFormElement.getFormForElement(this);
    }

    public void focus() {
	getDocument().setFocus(this, false);
    }

    public void blur() {
	getDocument().setBlur(this);
    }

    /**
     * The flag is read and then cleared by the next takeUIFocus, so select-all applies to a single
     * focus; event 10 is fired after both steps.
     */
    public void select() {
	focus();
	setSelectAllOnFocus(true);
	KUtils.fireEvent(this, 10);
    }

    /**
     * Sets every property of a reused EditText from the arguments. Disabled always means not
     * editable, and a maxLength of 0 passes a null filter instead of a length filter.
     */
    static void setEditText(EditText et,
			    int width, int height,
			    boolean enabled, boolean readonly,
			    String text, int maxLength, boolean selectAll) {
        et.setSize(width, height);
        if (enabled) {
            et.enable();
            if (!readonly) {
                et.setEditable(true);
            } else {
                et.setEditable(false);
            }
        } else {
            et.disable();
            et.setEditable(false);
        }
	
	try {
	    TextInputFilter tif = null;
	    if (maxLength != 0) {
		tif = TextInputFilter.newLengthFilter(maxLength);
	    }
	    et.setInputFilter(tif);
	} catch (UIException ux) {
	}
        et.setText(text);
	if (selectAll) {
	    et.selectAll();
	} else {
	    et.resetSelection();
	}
    }

    int reallyDraw(KDrawContext dCtx, KStyleContext styleCtx, int x, int y) {
	// while focused, the focus edit text overlays this element,
	// so nothing is painted here
	if (getDocument().getFocus() == this) {
	    return 0;
	}
	// Paints through the draw context's EditText, offset by the position plus padding. The pen
	// offset is undone afterwards so later drawing starts from the original origin, and both paths
	// return 0.
	EditText et = dCtx.getEditText();
	KDHTMLTextAreaElement.setEditText(et,
                                    mWidth, mHeight,
                                    !getDisabled(),
                                    getReadOnly(),
                                    getValue(),
                                    0,
                                    false);
	KStyleContext sCtx = getStyleCtx();
	x += sCtx.getPaddingLeft();
	y += sCtx.getPaddingTop();
	Pen pen = dCtx.pen;
	pen.offset(x, y);
        et.paint(pen);
	pen.offset(-x, -y);
	return 0;
    }

    /**
     * Compares the stored value with what the focus EditText shows, treating null as "" on both
     * sides. Only a difference writes the UI text back through setAttribute and, if requested,
     * queues a change event; a stored null against a UI "" compares equal and changes nothing.
     */
    static void losingFocusUtil(KDHTMLElement node, String value, boolean sendOnChange, KDHTMLEvent e) {
	KView v = node.getView();
	String uiv = v.getUIFocusEditTextValue();
	if (uiv == null) uiv = "";
	if (value == null) value = "";
	if (value.compareTo(uiv) != 0) {
	    node.setAttribute("value", uiv);
	    if (sendOnChange) {
		fireOnChangeEvent(node, e);
	    }
	}
    }

    private final void textAreaLosingFocus(boolean sendOnChange, KDHTMLEvent e) {
	String uiv = getValue();
	String mv;
	mv = m_value;
	if (mv == null) mv = "";
	if (uiv.compareTo(mv) != 0) {
	    setValue(uiv);
	    if (sendOnChange) {
		fireOnChangeEvent(this, e);
	    }
	}
    }

    /**
     * Event types 1, 3, 4 and 5 return true, so the caller treats them as consumed. Type 1
     * forwards the key to the view's focus key handling, type 4 commits the text with a change
     * event, and types 3 and 5 are swallowed without action.
     */
    public boolean handleEvent(KDHTMLEvent e) {
	boolean eaten = false;
	switch(e.mType) {
	case 1:
	    getView().handleUIFocusEventKeyDown(e.mChar, e.mNativeEvent);
            eaten = true;
	    break;

	case 3:
            eaten = true;
	    break;

	case 4:
	    losingFocusUtil(this, m_value, true, e);
            eaten = true;
	    break;

	case 5:
            eaten = true;
	    break;

        default:
            break;
	}
	return eaten;
    }

    public void reset() {
        setValue(getDefaultValue());
    }
    
    public void submit(FormSubmitter formSubmitter, KDHTMLElement controlReference) {
	// Disabled or nameless controls contribute nothing; an empty value is still sent as "", after
	// passing through StringUtils.toStringCRLF.
	if (getDisabled()) return;
	String mName = this.getName();
	if (KDDOMImplementation.isEmptyValue(mName)) return;
	String mValue = this.getValue();
	if (KDDOMImplementation.isEmptyValue(mValue)) {
	    mValue = "";
	}
	mValue = StringUtils.toStringCRLF(mValue);
        formSubmitter.addControl(mName, mValue);
    }

    TextAreaData saveFormData() {
	// A disabled control saves null here, and restoreFormData skips it without reading an entry.
	if (getDisabled()) return null;
        TextAreaData data = new TextAreaData();
        data.setValue(getValue());
        return data;
    }
    
    void restoreFormData(FormData formdata) throws FormDataRestoreException {
	if (getDisabled()) return;
        // as this is a leaf, restore its data only if it can
        // get the element data
        FormElementData elementData = formdata.nextFormData();
        // A null entry ends restoring quietly, while an entry of another type throws
        // FormDataRestoreException.
        if (elementData == null) return;
        if (elementData instanceof TextAreaData) {
            TextAreaData taData = (TextAreaData) elementData;
            setValue(taData.getValue());
        } else {
            throw new FormDataRestoreException();
        }
    }

    protected boolean hasName(String name) {
	// This compares string contents.
	if (name == m_name || (name != null && name.equals(m_name))) return true;
	return false;
    }

    void loadAttributesCompleted(Parser parser) {
        // The loaded value becomes the default so reset goes back to the markup text. Visibility
        // is checked only once here, so only elements visible at load time join the focus list.
        setDefaultValue(getValue());
        parser.addElementToContainingForm(this);
	if (this.isVisible()) {
	    getDocument().addFocusable(this);
	}
        super.loadAttributesCompleted(parser);
    }

    void loadAttributeValue(Parser ps, ProgressiveInputStream in, int attr_id) throws IOException {
        switch (attr_id) {
        case 30:
            // Parser id 30 carries the containing form's number and is consumed here without
            // reaching the superclass; id 44 is renamed to 196 and loaded as that.
            ps.setContainingForm(ps.readNumber(in));
            return;
        case 44:
            attr_id = 196;
        }
        super.loadAttributeValue(ps, in, attr_id);
    }

    
    /**
     * Empty, so children never enlarge this element's bounding box.
     */
    protected void mergeChildrenBoundingBox(KDHTMLDocument doc, Rect bbox) {
    }

    public Scriptable getParentScope() {
	Scriptable form = (Scriptable) getForm();
	// Script names resolve through the owning form when there is one, otherwise through the
	// document.
	return (form == null) ? getDocument() : form;
    }

    static void fireOnChangeEvent(KDHTMLElement node, KDHTMLEvent e) {
	// add a change event
	KDHTMLEvent ch = new KDHTMLEvent();
	// The change event is attached as a child of the triggering event instead of being fired
	// directly.
	ch.initEvent(node, 11);
	e.insertChildEvent(ch);
    }

    protected boolean getAttributeWithIdReally(int attr_id, KDObject.KDVarArg vararg) {
        // While focused, id 16 reads the live EditText text, because m_value is only brought up to
        // date when focus is lost.
        if (attr_id == 16) {
            if (KDHTMLDocument.nodeIsFocus(this)) {
                vararg.s = getView().getUIFocusEditTextValue();
            } else {
                vararg.s = m_value;
            }
            return true;
        }	else {
            return super.getAttributeWithIdReally(attr_id, vararg);
        }
    }

    protected void setAttributeCommon(int attr_id) {
        if (attr_id == 16) {
            // When focused, pushes m_value into the focus EditText so the visible text matches
            // what was set.
            if (KDHTMLDocument.nodeIsFocus(this)) {
                getView().setUIFocusEditTextValue(m_value);
            }
	}
	super.setAttributeCommon(attr_id);
    }

    boolean isReplaced() {
	return true;
    }
    public int getBaseline() {
	// Baseline at half the height, so a height of 40 gives 20.
	return mHeight/2;
    }
    public void takeUIFocus(boolean fromAbove) {
	// Places the view's focus EditText at the element's document point plus padding, filled with
	// m_value, covering the area reallyDraw leaves blank while focused.
	KView v = getView();
	Point pt = new Point();
	getDocumentXY(pt);
	KStyleContext sCtx = getStyleCtx();
	pt.h += sCtx.getPaddingLeft();
	pt.v += sCtx.getPaddingTop();
	EditText et = v.getFocusEditText();
	KDHTMLTextAreaElement.setEditText(et,
                                    mWidth, mHeight,
                                    !getDisabled(),
                                    getReadOnly(),
                                    m_value,
                                    0,
				    getSelectAllOnFocus());
	// Cleared right after use so later focus changes don't select all again.
	setSelectAllOnFocus(false);
	v.setFocusControl(et, pt.h, pt.v, fromAbove);
    }

    public void loseUIFocus() {
	getDocument().getView().clearUIFocus();
    }
    public boolean canTakeUIFocus() {
	return !getDisabled();
    }
    void invalidate(Rect rect) {
	// Grows rect to cover this element's box from (mx, my) to (mx + mWidth, my + mHeight).
	KUtils.rectUnion(rect, mx, my, mx + mWidth, my + mHeight);
    }

    public KDHTMLTextAreaElement(int nodeFlags) {
	super(nodeFlags);
    }

    protected KDHTMLTextAreaElement(KDHTMLDocument doc, int nodeFlags) {
	super(doc, nodeFlags);
    }
}
