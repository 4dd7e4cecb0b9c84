package danger.kimba;

import danger.internal.ListBox;
import danger.io.ProgressiveInputStream;
import danger.ui.Control;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.View;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.html2.HTMLElement;
import org.w3c.dom.html2.HTMLFormElement;
import org.w3c.dom.html2.HTMLOptionsCollection;

/**
@kc.doctype HTM-elt
@kc.instantiable "danger.kimba.HTMLSelectElement"
@kc.scriptable
@kc.ui
*/
public class KDHTMLSelectElement extends KDHTMLSelectElementGenerated implements FormControl {

	/** Cached options collection.
	 */
	KDHTMLOptionsCollection mOptions = new KDHTMLOptionsCollection(this);

	/**
	@kc.doctype HTM 
	@kc.function
	@kc.cppname loadChildrenCompleted
	@kc.protected
	*/	
	void loadChildrenCompleted(Parser parser) {
		invalidateOptionsVector();
	}
	
	private final void invalidateOptionsVector() {
		mOptions.invalidateVector();
	}
	
	/**
	@kc.doctype HTM 
	@kc.function getter
	@kc.cppname options
	@kc.scriptable
	*/	
	public HTMLOptionsCollection getOptions() {
		return mOptions;
	}
	
	/**
	@kc.doctype HTM 
	@kc.function getter
	@kc.cppname length
	@kc.scriptable
	*/	
	public int getLength() {
		return getOptions().getLength();
	}
	
	public void setLength(int length) {
		if (length < 0) {
			return;
		}
		
		// The cached options vector is invalidated before the tree changes so that later reads
		// rebuild it.
		invalidateOptionsVector();
		// Length zero detaches all children by clearing the first-child link, without walking
		// them. Negative lengths are ignored.
		if (length == 0) {
			m_firstChild= null;
			return;
		}
		
		class setLengthMappee implements KDMapChildrenArg {
			int m_length;
			int m_count;
			KDNode m_lastSelectChild;
			KDHTMLOptionElement m_lastOption;
			KDHTMLSelectElement m_select;
			/**
			 * The walk assumes an option whose parent is this select is a direct child. An option
			 * inside an optgroup does not update m_lastSelectChild, so truncation happens at the
			 * last direct child seen before it.
			 */
			public int mappee(KDNode n) {
				// This is a little dubious - we guess the parent of all
				// options is the select, but it's only an assumption, a
				// hack for efficiency. so if you seem to see such
				// spurious triggered asserions due to free'd options, 
				// think here...
				if (n.m_parentNode == m_select) {
					m_lastSelectChild= n;
				}
				
				if (n instanceof KDHTMLOptionElement) {
					m_lastOption= (KDHTMLOptionElement) n;
					m_count++;
					if (m_count == m_length) {
						// stop the walk
						return 1;
					}
				}
				
				// continue the walk
				return 0;
			}
			setLengthMappee(KDHTMLSelectElement select, int length) {
				m_length= length;
				m_count= 0;
				m_lastSelectChild= null;
				m_lastOption= null;
				m_select= select;
			}
		}

		setLengthMappee arg= new setLengthMappee(this, length);
		int code= mapChildren(true, arg, null, false);

		// A non-zero code means the walk stopped at the length-th option. Both that option and the
		// last direct child seen are cut off from their following siblings, which drops every
		// later node.
		if (code != 0) {
			// if we stopped, we found it
			arg.m_lastOption.m_nextSibling= null;
			// we truncate all sibling list from here
			arg.m_lastSelectChild.m_nextSibling= null;
		}
		else {
			// if not, we need to add some child options
			for (int i= arg.m_count; i < length; ++i) {
				KDHTMLOptionElement option= mOptions.makeNewOption();
				insertBeforeUtil(this, option, null, "setLength");
			}
		}
	}
	
	public int getSelectedIndex() {
		int retVal = -1;
		HTMLOptionsCollection options = getOptions();
		int count = options.getLength();
		for (int i = 0; i < count; i++) {
			KDHTMLOptionElement option = (KDHTMLOptionElement) options.item(i);

			// Get the option's "selectedness" state
			if (option.getSelected()) {
				retVal = i;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	@kc.doctype HTM 
	@kc.function 
	@kc.cppname clearOptionsExceptFor
	@kc.protected
	*/	
	void clearOptionsExceptFor(KDHTMLOptionElement inOption) {
		HTMLOptionsCollection options = getOptions();
		int count = options.getLength();
		boolean isMultiple = getMultiple();
		for (int i = 0; i < count; i++) {
			KDHTMLOptionElement option = (KDHTMLOptionElement) options.item(i);
			if (option.getSelected()) {
				// The kept option is skipped. In a single select at most one other option can be
				// selected, so the loop stops after clearing the first one.
				if (option != inOption) {
					option.setSelected(false);
					if (!isMultiple) {
						return;
					}
				}
			}
		}
	}
	
	/** 
	@kc.doctype HTM 
	@kc.function setter
	@kc.cppname selectedIndex
	*/

	public void setSelectedIndex(int index) {
		if (m_disabled) {
			// disabled selects ignore this
			return;
		}
		KDHTMLOptionElement option = null;
		HTMLOptionsCollection options = getOptions();
		int count = options.getLength();
		if (index >= 0 && index < count) {
			option = (KDHTMLOptionElement)options.item(index);
		}
		
		// Deselect the other options when the index matches no option
		// or when the select allows multiple selections.
		if (option == null || getMultiple()) {
			clearOptionsExceptFor(option);
		}

		if (option != null) {
			option.setSelected(true);
		}
	}
	
	/** 
	@kc.doctype HTM 
	@kc.function get
	@kc.scriptable
	*/
	public String getType() {
		if (getMultiple()) {
			return "select-multiple";
		} else {
			return "select-one";
		}
	}
	
	/**
	@kc.doctype HTM 
	@kc.function get
	@kc.scriptable
	*/	
	public HTMLFormElement getForm() {
		return KDHTMLFormElement.getFormForElement(this);
	}

	/**
	@kc.doctype HTM 
	@kc.function
	@kc.scriptable
	*/
	public void add(HTMLElement element, HTMLElement before) {
		if (!(element instanceof KDHTMLOptionElement) && !(element instanceof KDHTMLOptGroupElement)) {
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "add() not permitted");
		}

		invalidateOptionsVector();
		insertBeforeUtil(this, (KDNode)element, (KDNode)before, "add");
	}
	
	/**
	@kc.doctype HTM 
	@kc.function
	@kc.scriptable
	*/	
	public void remove(int index) {
		KDHTMLOptionsCollection options = (KDHTMLOptionsCollection)getOptions();
	
		// Do we have the option?
		if (index >= 0 && index < getOptions().getLength()) {
			KDNode node = (KDNode)options.item(index);
			KDNode parent = (KDNode)node.getParentNode();

			invalidateOptionsVector();
			parent.removeChild(node);
		}
	}

	/**
	@kc.doctype HTM 
	@kc.function
	@kc.scriptable
	@kc.protected
	*/
	public void focus() {
		getDocument().setFocus(this, false);
	}

	/**
	@kc.doctype HTM 
	@kc.function
	@kc.scriptable
	@kc.protected
	*/
	public void blur() {
		getDocument().setBlur(this);
	}

	/**
	@kc.doctype HTM 
	@kc.cppname reallyDraw
	@kc.function
	*/
	int reallyDraw(KDrawContext dCtx, KStyleContext styleCtx, int x, int y) {
		// Don't draw anything if we're focused--the NativeControl
		// will be drawn separately.
		if (getDocument().getFocus() == this) {
			return 0;
		}
		
		View control = null;
		
		// Size 1 or less without multiple renders as a drop-down menu; anything else renders as a
		// list box. takeUIFocus, reset and handleMenuWindowClosed use the same test.
		if (getSize() <= 1 && !getMultiple()) {
			// Drop Down Menu
			PopupMenu menu = dCtx.getPopupMenu();
			setPopupMenu(menu, true);
			control = menu;
		}
		else {
			// Scrolling List
			ListBox list = dCtx.getListBox();
			setListBox(list);
			control = list;
		}
		Pen pen = dCtx.pen;
		// The pen offset is applied around the paint and then undone, so later drawing is not
		// shifted.
		pen.offset(x, y);

		Control mControl = (Control)control;
		mControl.paint(pen);
		pen.offset(-x, -y);

		return 0;
	}

	/** 
	@kc.spec DOM Level 2
	@kc.function
	@kc.cppname handleEvent
	@kc.protected
	*/
	public boolean handleEvent(KDHTMLEvent e) {
		boolean handled = false; 

		switch (e.mType) {
			case 1:
				if (e.mChar == '\r') {
					handled = getView().handleUIFocusEventKeyDown(e.mChar, e.mNativeEvent);
				}
				break;
				
			case 2:
				if (e.mChar == '\r') {
					handled = getView().handleUIFocusEventKeyUp(e.mChar, e.mNativeEvent);
				}
				break;
				
			case 3:
				handled = getView().handleUIFocusEventWidgetUp(e.mNativeEvent.what, e.mNativeEvent);
				break;
				
			case 4:
				// accepted by select objects
				handled = true;
				break;
				
			case 5:
				// accepted by select objects
				handled = true;
				break;
		}
		
		return handled;
	}

	public boolean handleMenuWindowClosed() {
		boolean changed;
		
		if (getSize() <= 1 && !getMultiple()) {
			changed = popupMenuCopySelectionsFromNativeControl();
		}
		else {
			changed = listBoxCopySelectionsFromNativeControl();
		}
		
		return changed;
	}

	/**
	@kc.doctype DOM
	@kc.spec DOM Level 2
	@kc.function
	 */
	public void reset() {
		if (getSize() <= 1 && !getMultiple()) {
			popupMenuReset();
		}
		else {
			listBoxReset();
		}
	}
	
	/**
	@kc.doctype DOM
	@kc.spec DOM Level 2
	@kc.function
	 */
	private final boolean popupMenuCopySelectionsFromNativeControl() {
		boolean changed = false;
		int prevIndex = getSelectedIndex();

		// A changed menu index updates the DOM selection first and only then fires event 11, so
		// handlers see the new state.
		int index = getView().getFocusPopupMenu().getValue();
		if (prevIndex != index) {
			changed = true;
			setSelectedIndex(index);
			KUtils.fireEvent(this, 11);
		}
		
		return changed;
	}
	
	/**
	@kc.doctype DOM
	@kc.spec DOM Level 2
	@kc.function
	 */
	void popupMenuReset() {
		// reset the selection
		HTMLOptionsCollection options = getOptions();
		int count = options.getLength();
		for (int i = 0; i < count; i++) {
			KDHTMLOptionElement option = (KDHTMLOptionElement) options.item(i);
			// Unlike listBoxReset, options that are not default-selected are never deselected
			// here.
			if (option.getDefaultSelected()) {
				// Select the first selected = true option.
				option.setSelected(true);
				break;
			}
		}
	}
	
	/**
	@kc.doctype DOM
	@kc.spec DOM Level 2
	@kc.function
	 */
	void listBoxReset() {
		boolean isMultiple = getMultiple();

		HTMLOptionsCollection options = getOptions();
		int count = options.getLength();
		for (int i = 0; i < count; i++) {
			KDHTMLOptionElement option = (KDHTMLOptionElement) options.item(i);
		
			// reset the selection
			boolean flag = option.getDefaultSelected();
			option.setSelected(flag);

			// If we're not multiple, and we found a selected option, 
			// we're done.
			if (flag && !isMultiple) {				
				break;
			}
		}
	}

	/**
	@kc.doctype DOM
	@kc.spec DOM Level 2
	@kc.function
	 */
	private final boolean listBoxCopySelectionsFromNativeControl() {
		boolean changed = false;
		boolean multiple = getMultiple();
		
		HTMLOptionsCollection options = getOptions();
		int count = options.getLength();

		ListBox listBox = getView().getFocusListBox();
		for (int i = 0; i < count; i++) {
			KDHTMLOptionElement option = (KDHTMLOptionElement) options.item(i);
			boolean newSelected = listBox.isItemChecked(i);
			boolean prevSelected = option.getSelected();
			if (prevSelected != newSelected) {
				option.setSelected(newSelected);
				changed = true;
			}
			// If we're not multiple, and we found a selected option, we're done.
			if (newSelected && !multiple) {
				break;
			}
		}
		
		if (changed) {
			KUtils.fireEvent(this, 11);
		}

		return changed;
	}

	/**
	@kc.doctype HTM
	@kc.spec DOM Level 2
	@kc.function
	@kc.protected
	 */
	public void submit(FormSubmitter formSubmitter, KDHTMLElement submitElement) {
		if (getDisabled()) {
			return;
		}
		
		// Don't submit if the <SELECT>'s name is not set.
		String name = getName();
		if (KDDOMImplementation.isEmptyValue(name)) {
			return;
		}
		
		HTMLOptionsCollection options = getOptions();
		int count = options.getLength();

		if (getMultiple()) {
			for ( int i = 0; i < count; i++ ) {
				KDHTMLOptionElement option = (KDHTMLOptionElement)options.item(i);
				if (option.getSelected()) {
					formSubmitter.addControl(name, option.getValue());
				}
			}
		}
		else {
			// Single select, only add the selected option to the submit list.
			int selectedIndex = getSelectedIndex();

			// A single-row select with nothing selected submits its first entry.
			if (selectedIndex == -1) {
				if (getSize() <= 1) {
					selectedIndex = 0;
				}
			}

			// But, only if there are options.
			if (selectedIndex >= 0 && selectedIndex < count) {
				KDHTMLOptionElement option = (KDHTMLOptionElement) options.item(selectedIndex);
				formSubmitter.addControl(name, option.getValue());
			}
		}
	}

	/**
	@kc.doctype DOM
	@kc.spec DOM Level 2
	@kc.function
	@kc.cppname saveFormData
	@kc.protected 
	 */
	SelectElementData saveFormData() {
		SelectElementData data = null;
		
		// Disabled selects save nothing and restore nothing, which keeps the save and restore
		// sequences aligned.
		if (getDisabled()) {
			return data;
		}
						
		data = new SelectElementData();
		
		if (getMultiple()) {
			data.setMultiple(true);
			HTMLOptionsCollection options = getOptions();
			int count = options.getLength();
			data.setNumOptions(count);
			
			for ( int i = 0; i < count; i++ ) {
				KDHTMLOptionElement option = (KDHTMLOptionElement)options.item(i);
				data.setOptionValueByIndex(i, option.getSelected()? 1: 0);
			}
		}
		else {
			data.setMultiple(false);

			// Single select, only save the selected index.
			int selectedIndex = getSelectedIndex();
			data.setSelectedIndex(selectedIndex);
		}
				
		return data;
	}
	
	/**
	@kc.doctype DOM
	@kc.spec DOM Level 2
	@kc.function
	@kc.cppname restoreFormData
	@kc.protected 
	 */
	void restoreFormData(FormData formdata) throws FormDataRestoreException {
		if (getDisabled()) {
			return;
		}
		
		// The restore consumes the next saved entry in sequence, so controls must be restored in
		// the same order they were saved.
		FormElementData data = formdata.nextFormData();
		if (data == null) {
			// No saved data for this control
			return;
		}
		
		if (data instanceof SelectElementData) {
			SelectElementData savedData = (SelectElementData) data;
			
			boolean isMultiple = getMultiple();
			boolean savedMultiple = savedData.getMultiple();
			
			// Saved data from a select whose multiple flag differs is rejected instead of being
			// applied partly.
			if (isMultiple != savedMultiple) {
				throw new FormDataRestoreException();				
			}
			
			if (isMultiple) {
				HTMLOptionsCollection options = getOptions();
				int count = options.getLength();

				// Saved data holding fewer entries than the current options raises
				// ArrayIndexOutOfBoundsException, which is turned into a restore failure.
				try {
					for ( int i = 0; i < count; i++ ) {
						boolean flag = savedData.getOptionValueByIndex(i) > 0 ? true : false;
						KDHTMLOptionElement option = (KDHTMLOptionElement) options.item(i);
						option.setSelected(flag);
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					// if bad array index, just throw an exception
					throw new FormDataRestoreException();				
				}
			}
			else {
				// Single select, only restore the selected index.
				setSelectedIndex(savedData.getSelectedIndex());
			}
		}
		else {
			throw new FormDataRestoreException();				
		}
	}
	
	protected void mergeChildrenBoundingBox(KDHTMLDocument docImpl, Rect tgtRect) {
		// Don't care about children
	}
	
	protected boolean hasName(String name) {
		boolean matches = false;
		// The comparison uses string content, so an equal name from any source matches.
		if (name == m_name || (name != null && name.equals(m_name))) {
			matches = true;
		}
		return matches;
	}
	
	
	/**
	@kc.doctype KBC
	@kc.cppname loadAttrsCompleted
	@kc.function
	@kc.protected
	*/
	void loadAttributesCompleted(Parser parser) {		

		parser.addElementToContainingForm(this);
		// Only visible selects join the focus order.
		if ( isVisible() ) {
			getDocument().addFocusable(this);
		}
		
		super.loadAttributesCompleted(parser);
	}

	/**
	@kc.doctype KBC
	@kc.cppname loadAttrValue
	@kc.function
	@kc.protected
	*/
	void loadAttributeValue(Parser parser, ProgressiveInputStream in, int attrId) throws IOException {
		// form id attribute
		if ( attrId == 34 ) {
			parser.setContainingForm(parser.readNumber(in));
		}
		else {
			super.loadAttributeValue(parser, in, attrId);
		}
	}


	//----------------------------------------
	//  Scriptable methods
public Scriptable getParentScope() {
		// The form is the script scope when there is one; otherwise the document is.
		Scriptable p = (Scriptable)getForm();
		return p == null? getDocument() : p;
	}
	
	public Object get(String name, Scriptable start) {
		if (name.equals("selectedIndex")) {
			int rv = getSelectedIndex();
			// kimba thinks select elements with a size of 1
			// (default) always always have some selection index..
			if (rv == -1 && this.getSize() <= 1 && !this.getMultiple()) {
				rv = 0;
			}
			return new Integer(rv);
		} else {
			return super.get(name, start);
		}
	}
	
	/**
	@kc.state nativejsbug
	*/
	public boolean has(String name, Scriptable start) {
		if (name.equals("selectedIndex")) {
			// selectedIndex is always reported as present, even when no option is selected.
			return true; // todo: proper handling, based on getSelectedIndex()>=0
		} else {
			return super.has(name, start);
		}
	}
	
	/**
	@kc.doctype HTM
	@kc.function
	@kc.state nativejsbug
	*/
	public Object get(int index, Scriptable start) {
		// A numeric property index reads straight from the options collection.
		return getOptions().item(index);
	}
	
	public boolean has(int index, Scriptable start) {
		return mOptions.has(index, start);
	}

	public void put(int index, Scriptable start, Object value) {
		mOptions.put(index, start, value);
	}

	private final int getIndexForValue(String value) {
		// An empty value never matches, so setValue with it leaves the selection unchanged.
		if (KDDOMImplementation.isEmptyValue(value)) {
			return -1;
		}
		HTMLOptionsCollection options = getOptions();
		int count = options.getLength();
		int retVal = -1;
		for (int i = 0; i < count; i++) {
			KDHTMLOptionElement option = (KDHTMLOptionElement) options.item(i);

			// check value
			if (value.equals(option.getValue())) {
				retVal = i;
				break;
			}
		}
		
		return retVal;
	}		
	
	public void setValue(String value) {
		int index = getIndexForValue(value);
		if (index != -1) {
			setSelectedIndex(index);
		}
	}
	
	public String getValue() {
		int index = getSelectedIndex();
		String rv = "";
		// kimba thinks select elements with a size of 1
		// (default) always always have some selection index..
		if (index == -1 && this.getSize() <= 1 && !this.getMultiple()) {
			index = 0;
		}
		if (index >= 0 && index < this.getOptions().getLength()) {
			KDHTMLOptionElement option = (KDHTMLOptionElement) this.getOptions().item(index);
			rv = option.getValue();
		}
		return rv;
	}
	

	
	//----------------------------------------
	//  KDNode methods
	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		invalidateOptionsVector();
		return  super.insertBefore(newChild, refChild);
	}
	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		invalidateOptionsVector();
		return  super.replaceChild(newChild, oldChild);		
	}
	public Node removeChild(Node oldChild) throws DOMException {
		invalidateOptionsVector();
		return  super.removeChild(oldChild);				
	}
	public Node appendChild(Node newChild) throws DOMException {
		invalidateOptionsVector();
		return  super.appendChild(newChild);						
	}

	//----------------------------------------
	//  KDRenderNode methods
	
	boolean isReplaced() {
		return true;
	}
	
	public int getBaseline() {
		// The baseline is placed at half the control height.
		return mHeight / 2;
	}

	//----------------------------------------
	//  UI focus methods

	public void takeUIFocus(boolean inFromAbove) {
		KDHTMLDocument doc = getDocument();
		KView view = doc.getView();

		View focusView = null;
		
		if (getSize() <= 1 && !getMultiple()) {
			// Drop Down Menu
			PopupMenu menu = view.getFocusPopupMenu();
			setPopupMenu(menu, true);
			focusView = menu;
		}
		else {
			// Scrolling List
			ListBox list = view.getFocusListBox();
			setListBox(list);
			focusView = list;
		}

		Point p = new Point();
		getDocumentXY(p);

		view.setFocusControl(focusView, p.h, p.v, inFromAbove);
	}

	public void loseUIFocus() {
		getView().clearUIFocus();
	}

	public boolean canTakeUIFocus() {
		return !getDisabled();
	}

	//----------------------------------------
	//  KDRenderNode methods

	void invalidate(Rect accum) {
		KUtils.rectUnion(accum, mx, my, mx + mWidth, my + mHeight);
	}


	// ============================
	//  native control setup
	// ============================

	void setPopupMenu(PopupMenu popupMenu, boolean active) {

		popupMenu.removeAllItems();
		popupMenu.setSize(mWidth, mHeight);
		popupMenu.setAdvanceFocusOnExit(false);
		popupMenu.setEnabled(!getDisabled());

		KDHTMLOptionsCollection options = (KDHTMLOptionsCollection)getOptions();
		int selectedIndex = getSelectedIndex();
		int optionCount = options.getLength();

		// With no selection the menu shows the first entry. When inactive it shows only that one
		// label, or an empty label if there are no options.
		if (selectedIndex == -1) {
			selectedIndex = 0;
		}
		if (active) {
			for (int i=0; i < optionCount; i++) {
				KDHTMLOptionElement option = (KDHTMLOptionElement)options.item(i);
				popupMenu.addItem(option.getLabel());
			}
			
			popupMenu.setValue(selectedIndex);
		} 
		else {
			String label = "";
			if (optionCount > 0 && selectedIndex >= 0) {
				KDHTMLOptionElement option = (KDHTMLOptionElement)options.item(selectedIndex);
				label = option.getLabel();
			}
			popupMenu.addItem(label);
		}
	}

	void setListBox(ListBox listBox) {
		boolean multiple = getMultiple();

		listBox.removeAllItems();
		listBox.setSize(mWidth, mHeight);
		listBox.setMultiSelect(multiple);
		listBox.setEnabled(!getDisabled());

		KDHTMLOptionsCollection options = (KDHTMLOptionsCollection)getOptions();
		int count = options.getLength();

		boolean foundSelected = false;
		for (int i = 0; i < count; i++) {
			KDHTMLOptionElement option = (KDHTMLOptionElement)options.item(i);
			String caption = option.getLabel();

			listBox.addItem(caption);
			
			// In a single list only the first selected option is checked. The first checked item
			// also becomes the list's current value.
			if (multiple || !foundSelected) {
				if (option.getSelected()) {
					listBox.checkItem(i);
					if (!foundSelected) {
						foundSelected = true;
						listBox.setValue(i);
					}
				}
			}
		}
	}

	/**
	@kc.doctype DOM
	@kc.function constructor
	
	Constructs a KDHTMLSelectElement with the specified owner document.
	@param ownerDocument The owner document
	@param id The type of the HTMLElement
	*/
protected KDHTMLSelectElement(KDHTMLDocument ownerDocument, int id) {
		super(ownerDocument, id);
	}
	
	/**
	@kc.doctype DOM
	*/
public KDHTMLSelectElement(int id) {
		super(id);
	}
}
