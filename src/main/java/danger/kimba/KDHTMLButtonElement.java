package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.html2.HTMLFormElement;

public class KDHTMLButtonElement extends KDHTMLButtonElementGenerated
  implements FormControl
{

  //
  // KDrawable methods
  //
  int reallyDraw(KDrawContext dCtx, KStyleContext sCtx, int x, int y) {
    dCtx.drawBackground(this, sCtx, x, y, mWidth, mHeight);
    dCtx.drawBorders   (this, sCtx, x, y, mWidth, mHeight);

    // See if we should draw the "focus" ring around the button.
    if (KDHTMLDocument.nodeIsFocus(this)) {
      int tbp = sCtx.getBorderTopWidth();
      int lbp = sCtx.getBorderLeftWidth();
      int bbp = sCtx.getBorderBottomWidth();
      int rbp = sCtx.getBorderRightWidth();

      // XXX take into account padding.

      Pen pen = dCtx.pen;
      pen.setSize(2, 2);
      pen.setColor(0xffffff);
      // The inner white ring sits 2 pixels inside the border edges; the dark rounded ring below is
      // drawn on the border edge itself.
      pen.drawRect(x+1+lbp+2, y+tbp+2,
                   x+1+mWidth-2-lbp-rbp, y+1+mHeight-2-tbp-bbp);
      pen.setColor(0x66);
      pen.drawRoundRect(x+1+lbp, y+tbp,
                        x+1+mWidth-lbp-rbp, y+1+mHeight-tbp-bbp,
                        2,2);
    }

    return 0;
  }


  void beginDrawChildren(KDrawContext dCtx) {
    // Children draw relative to this button, so the origin moves by its position here and
    // endDrawChildren must undo exactly the same shift.
    dCtx.ox += mx;
    dCtx.oy += my;
  }

  void endDrawChildren(KDrawContext dCtx) {
    dCtx.ox -= mx;
    dCtx.oy -= my;
  }


  protected boolean hasName(String name)
  {
    // Compares contents, so a name equal in text matches even when held in a different String
    // object.
    return ((name == null) ? (m_name == null) : name.equals(m_name));
  }

  void loadAttributesCompleted(Parser kbc) {
    kbc.addElementToContainingForm(this);

    // Tell document about "focusable" element.
    if (isVisible()) {
      KDHTMLDocument doc = getDocument();
      doc.addFocusable(this);
    }

    super.loadAttributesCompleted(kbc);
  }

  void loadAttributeValue(Parser kbc, ProgressiveInputStream in,
                          int attrId) throws IOException
  {
    // The containing form is given by its id.
    if (attrId == 26) {
      int id = kbc.readNumber(in);
      kbc.setContainingForm(id);
      return;
    }

    // The value is loaded under a different attribute id.
    if (attrId == 36) {
      // Remaps attribute 36 so the superclass stores it as 196.
      attrId = 196;
    }

    super.loadAttributeValue(kbc, in, attrId);
  }

  public HTMLFormElement getForm()
  {
    return KDHTMLFormElement.getFormForElement(this);
  }

  // Indexed by m_type.
  private static final String[] typeValues = new String[3];
  
  protected boolean typeSetAsString(String typeString) {
    // Matching ignores case; an unknown string returns false and leaves m_type unchanged.
    for (int i=0; i<3; i++) {
      if (typeString.equalsIgnoreCase((String)typeValues[i])) {
        m_type = i;
        return true;
      }
    }
    return false;
  }

  protected String typeGetAsString() {
    return typeValues[m_type];
  }

  ///////////////////////////////////////////////////////////////////////////
  //  FormControl interface
  ///////////////////////////////////////////////////////////////////////////
  public Scriptable getParentScope() {
    Scriptable p = (Scriptable) getForm();
    return (p == null) ? (Scriptable)getDocument() : p;
  }

  public void submit(FormSubmitter formSubmitter,
                     KDHTMLElement submitButtonElement) {
    // If the button is disabled return
    if (getDisabled()) return;
    // type==1 is "submit"
    if (1 != m_type) return;
    // If this isn't the button activated to submit the form, return.
    if (submitButtonElement != this) return;

    // If no "name" attributed, return.
    String name = getName();
    if (KDDOMImplementation.isEmptyValue(name)) return;
    String value = getValue();

    // XXX make sure we want to render a null submit field as ""
    if (KDDOMImplementation.isEmptyValue(value)) value = "";

    formSubmitter.addControl(name, value, false);
  }

  public void reset() {
  }


  //
  // KDHTMLRenderableEvent methods
  //
  void handleActivate(KDHTMLEvent ev) {
    // Type 0 ("button") does nothing on activation.
    switch (m_type) {
      case 1:
        // submit
        KDHTMLFormElement form = (KDHTMLFormElement)getForm();
        KDHTMLFormElement.submitForm(form, this, ev);
        break;
      case 2:
        form = (KDHTMLFormElement)getForm();
        KDHTMLFormElement.resetForm(form, this, ev);
        break;
    }
  }

  public boolean handleEvent(KDHTMLEvent ev) {
    boolean handled = false;
    switch (ev.mType) {
      case 3:
        handleActivate(ev);
        handled = true;
        break;

      // Event types 4 and 5 are reported as handled without any other action.
      case 4:
      case 5:
        handled = true;
        break;
    }

    return handled;
  }

  void invalidate(Rect rect) {
    KUtils.rectUnion(rect, mx, my, mx + mWidth, my + mHeight);
  }


  //
  // BoxElement methods
  //
  public boolean canTakeUIFocus() {
    return (!getDisabled());
  }


  //
  // Package commands
  //
  int getButtonType()
  {
    return m_type;
  }


  //
  // Initialization
  //
  {
    // Every new button starts as "submit" until its type attribute is loaded or set.
    m_type = 1; // default "submit"
    typeValues[0] = "button";
    typeValues[1] = "submit";
    typeValues[2] = "reset";
  }

  public KDHTMLButtonElement(int ownerDocId)
  {
    super(ownerDocId);
  }

  protected KDHTMLButtonElement(KDHTMLDocument ownerDoc, int docId)
  {
    super(ownerDoc, docId);
  }



}
