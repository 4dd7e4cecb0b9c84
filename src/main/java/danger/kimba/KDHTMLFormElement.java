/*
 * Implements an HTML form: it holds the collection of its controls and turns reset and submit
 * requests into events that come back through handleEvent, where realReset and realSubmit do the
 * work. Submission fills the document's FormSubmitter with the resolved action URL, method,
 * encoding and charset, then lets each control add its own data before the request is sent. The
 * form also saves and restores visible control values, unchecks radio groups by name, answers
 * script lookups of named controls, and records when its children finished loading so a form on a
 * truncated page is handed off instead of submitted.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.util.URLHelper;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.html2.HTMLCollection;

public class KDHTMLFormElement
  extends KDHTMLFormElementGenerated
{
  // non-spec constants
  static final String ENCTYPE_MULTIPART_FORMDATA = "multipart/form-data";

  /**
   * Method index 1 is the "post" entry of methodValues; any other index is treated as get.
   */
  private final boolean isPost()
    { return m_method == 1; }

  /**
   * Created in each constructor, so it is normally non-null; controls join it through addElement.
   */
  KDHTMLCollection mElements;

  /**
   * Only fires event 13; the reset itself happens when handleEvent receives that event and calls
   * realReset.
   */
  public void reset()
    { KUtils.fireEvent(this, 13); }
  void realReset()
    {
      int numElements = mElements.getLength();
      for (int i = 0; i < numElements; i++) {
        FormControl control = (FormControl)mElements.item(i);
        control.reset();
      }
    }

  public void submit()
    {
      // The script's top-level scope is taken to be the window whose document supplies the submit
      // handler; without a document nothing is submitted.
      KWindow win = (KWindow)ScriptableObject.getTopLevelScope(this);
      KDHTMLDocument doc = win.getDocument();
      if (doc == null) return;
      realSubmit(doc, null);
    }
  /**
   * The submit handler comes from the given document, but the base URL from the form's own
   * document. inSubmitControl is the control that triggered submission, or null when a script
   * calls submit.
   */
  void realSubmit(KDHTMLDocument doc, KDHTMLElement inSubmitControl)
    {
      String submitURL = null;

      FormSubmitter formSubmitHandler = doc.getFormSubmitHandler();
      KDHTMLDocument dd = this.getDocument();
      String baseURL = dd.getBaseURL();

      // Cleared first so data from an earlier submission is not sent again.
      formSubmitHandler.clear();

      submitURL = getAction();

      // If action is empty, post to self, get to self, minus query_string
      //
      if (KDDOMImplementation.isEmptyValue(submitURL)) {
        if (isPost()) {
          submitURL = baseURL;
        } else {
          int i = baseURL.indexOf('?');
          if (i == -1)
            submitURL = baseURL;
          else
            submitURL = baseURL.substring(0, i);
        }
      } else {
        // A javascript: action is run as script in the form's window and nothing is submitted,
        // although the handler has already been cleared.
        if (URLHelper.isJavaScriptUrl(submitURL)) {
          dd.getWindow().evaluateScriptAsString(this, submitURL, null,
                                                0, null);
          return;
        }

        // A relative action such as "next" is resolved against the base URL.
        submitURL = URLHelper.resolveFullPathUrl(baseURL, submitURL);
      }
      formSubmitHandler.setUrl(submitURL);
      formSubmitHandler.setMethod(isPost()
                                  ? 1
                                  : 0);
      // Only a case-insensitive match of multipart/form-data selects encoding 1; a null or any
      // other enctype gives 0.
      int iEncType = 0;
      String encType = this.getEnctype();
      if (encType != null) {
        if (encType.equalsIgnoreCase(ENCTYPE_MULTIPART_FORMDATA)) {
          iEncType = 1;
        }
      }
      formSubmitHandler.setContentEncoding(iEncType);

      // set the character encoding for submit.
      String charset = getAcceptCharset();
      // An empty accept-charset falls back to the document's charset.
      if (KDDOMImplementation.isEmptyValue(charset)) {
        charset = doc.getCharset();
      }
      formSubmitHandler.setCharset(charset);

      int numElements = mElements.getLength();

      // form submission is decentralized.  There is the master object that
      // takes care of the requests, but each form element is responsible for
      // adding its data itself
      //
      for (int i = 0; i < numElements; i++) {
        FormControl control = (FormControl)mElements.item(i);
        control.submit(formSubmitHandler, inSubmitControl);
      }
      // Sent only after every control has had its chance to add data.
      formSubmitHandler.submit();
    }

  void addElement(KDHTMLElement element)
    {
      if (mElements == null)
        mElements = new KDHTMLCollection(this);
      mElements.addItem(element);
    }

  // chains the event to the given one if present, otherwise fires it now
  //
  private final static void formAction(KDHTMLEvent event,
                                       KDHTMLElement submitButton,
                                       KDHTMLFormElement form,
                                       int type)
    {
      // With an event in progress the action becomes its child event instead of firing
      // immediately.
      if (event != null) {
        KDHTMLEvent evt = new KDHTMLEvent();
        evt.initEvent(submitButton, form, type);
        event.setChildEvent(evt);
      } else {
        KUtils.fireEvent(submitButton, form, type);
      }
    }

  static void resetForm(KDHTMLFormElement form,
                        KDHTMLElement submitButton,
                        KDHTMLEvent event)
    { formAction(event, submitButton, form, 13); }

  // a form that is not fully loaded from a truncated page is handed to the
  // submit handler instead of being submitted
  static void submitForm(KDHTMLFormElement form,
                         KDHTMLElement submitButton,
                         KDHTMLEvent event)
    {
      if (form == null)
        return;

      // A submit goes to handleSubmissionForIncompleteForm only when the page stream was truncated
      // and loadChildrenCompleted has not yet run for this form; otherwise event 12 is fired or
      // chained.
      KDHTMLDocument doc = submitButton.getDocument();
      ProgressiveInputStream stream = doc.getContentStream();
      boolean pageIsTruncated = stream.getIsTruncated();
      boolean formLoadComplete = form.getLoadCompleted();
      if (pageIsTruncated && !formLoadComplete) {
        FormSubmitter formHandler = doc.getFormSubmitHandler();
        formHandler.handleSubmissionForIncompleteForm(submitButton);
        return;
      }
      formAction(event, submitButton, form, 12);
    }

  /**
   * Fires event 12 at the form of an input or button element at once, without the truncated-page
   * check in submitForm; other element types and controls with no form do nothing.
   */
  public static void submitFormNow(KDHTMLElement submitButton)
    {
      KDHTMLFormElement form = null;
      if (submitButton instanceof KDHTMLInputElement) {
        KDHTMLInputElement input = (KDHTMLInputElement)submitButton;
        form = (KDHTMLFormElement)input.getForm();
      } else if (submitButton instanceof KDHTMLButtonElement) {
        KDHTMLButtonElement button = (KDHTMLButtonElement)submitButton;
        form = (KDHTMLFormElement)button.getForm();
      }
      if (form != null)
        KUtils.fireEvent(submitButton, form, 12);
    }

  /////////////////////////////////////////////////////////////////////////

  /***************************************
   * DOM interface methods
   */

  public HTMLCollection getElements()
    { return mElements; }
  public int getLength()
    { return mElements.getLength(); }


  /////////////////////////////////////////////////////////////////////////

  // given a node, return it if it is an element contained in the form
  //
  KDNode findElement(KDNode node)
    {
      // Matches by identity, not equality; returns null when the node is not one of the form's
      // controls.
      KDNode retVal = null;
      int numElements = mElements.getLength();
      for (int i = 0; i < numElements; i++) {
        KDNode elem = (KDNode)mElements.item(i);
        if (elem == node) {
          retVal = node;
          break;
        }
      }
      return retVal;
    }

  // unchecks every other checked radio button with the given name
  //
  void unCheckRadioButtons(KDHTMLInputElement exception, String name)
    {
      if (name == null) return;

      int numElements = mElements.getLength();
      for (int i = 0; i < numElements; i++) {
        KDNode elem = (KDNode)mElements.item(i);
        if (elem instanceof KDHTMLInputElement) {
          KDHTMLInputElement inputElem = (KDHTMLInputElement)elem;
          if (inputElem == exception) continue;
          // Only inputs of type 4 take part, and the exception element keeps its state.
          if (inputElem.getInputType() != 4)
            continue;
          // For name "r", every other checked type-4 input named "r" is unchecked.
          if (inputElem.hasName(name) && inputElem.getChecked())
            inputElem.setChecked(false);
        }
      }
    }

  // debug
  void dumpElements()
    {
      if (KDEBUG.PARSER == false) return;
      int numElements = mElements.getLength();
      KDEBUG.print("  # elements: " + numElements);
      for (int i = 0; i < numElements; i++) {
        KDNode elem = (KDNode)mElements.item(i);
        KDEBUG.print("  elements[" + i + "]: " +
                     elem.getClass().getName());
      }
    }

  void saveFormData(FormData formData, KDHTMLDocument context)
    {
      // Only controls visible in the given context are saved; inputs, text areas and selects
      // supply data, other controls are skipped, and a null result is not added.
      int count = mElements.getLength();
      for (int i = 0; i < count; i++) {
        KDHTMLElement elem = (KDHTMLElement)mElements.item(i);
        FormElementData data = null;
        if (elem.isVisible(context)) {
          if (elem instanceof KDHTMLInputElement) {
            data = ((KDHTMLInputElement)elem).saveFormData();
          } else
          if (elem instanceof KDHTMLTextAreaElement) {
            data = ((KDHTMLTextAreaElement)elem).saveFormData();
          } else
          if (elem instanceof KDHTMLSelectElement) {
            data = ((KDHTMLSelectElement)elem).saveFormData();
          }
          if (data != null)
            formData.addElementData(data);
        }
      }
    }
  void restoreFormData(FormData formData, KDHTMLDocument context)
                             throws FormDataRestoreException {
    int count = mElements.getLength();
    // The first NoFormDataException ends the loop, so controls after it keep their current values;
    // the exception is only logged, not rethrown.
    try {
      for (int i = 0; i < count; i++) {
        KDHTMLElement elem = (KDHTMLElement)mElements.item(i);
        if (elem.isVisible(context)) {
          if (elem instanceof KDHTMLInputElement) {
            ((KDHTMLInputElement)elem).restoreFormData(formData);
          } else
          if (elem instanceof KDHTMLTextAreaElement) {
            ((KDHTMLTextAreaElement)elem).restoreFormData(formData);
          } else
          if (elem instanceof KDHTMLSelectElement) {
            ((KDHTMLSelectElement)elem).restoreFormData(formData);
          }
        }
      }
    } catch (NoFormDataException ex) {
      if (KDEBUG.DEBUG_ERROR)
        KDEBUG.print("[KDHTMLFormElement.restoreFormData] caught " + ex);
    }
  }

  ////////////////////////////////////////////////////////////////////////

  public boolean handleEvent(KDHTMLEvent event)
    {
      boolean handled = true;
      switch (event.mType) {
        case 12: // firing up the chain for form submission
          // The event target is passed on as the control that triggered submission.
          realSubmit(getDocument(), (KDHTMLElement)event.getTarget());
          event.stopPropagation();
          break;
        case 13: // firing down the chain for form reset
          // After resetting, control falls into default, so the method returns false even though
          // the reset was done.
          realReset();
          event.stopPropagation();
          // and also process it at the base class level
        default:
          handled = false;
      }
      return handled;
    }

  ////////////////////////////////////////////////////////////////////////

  private static final String[] methodValues = new String[2];
  /**
   * Matching is case-insensitive, e.g. "POST" stores index 1; a string matching neither entry
   * leaves m_method unchanged and returns false.
   */
  protected boolean methodSetAsString(String s) {
    for (int i = 0; i < 2; i++) {
      if (s.equalsIgnoreCase(methodValues[i])) {
        m_method = i;
        return true;
      }
    }
    return false;
  }
  /**
   * Expects m_method to be 0 or 1, the two indexes methodValues holds.
   */
  protected String methodGetAsString() { return methodValues[m_method]; }

  /**
   * Compares string contents.
   */
  protected boolean hasName(String name)
    { return (name == m_name || (name != null && name.equals(m_name))); }

  /**
   * Registers the form with the parser as its active form before the superclass's own completion
   * step runs.
   */
  void loadAttributesCompleted(Parser parser) {
    parser.setActiveForm(this);
    super.loadAttributesCompleted(parser);
  }
  
  // find the form owning the given control, if the control has a document
  //
  static KDHTMLFormElement getFormForElement(KDHTMLElement control)
    {
      KDHTMLDocument document = control.getDocument();
      // A control with no document has no owning form.
      if (document == null)
        return null;
      return document.findFormForFormElement(control);
    }

  // simplification for form element collection
  //
  public Object get(String name, Scriptable start)
    {
      // A name matching controls is answered from the collection before the superclass's property
      // lookup, so a control can shadow a property of the same name.
      Object rv = mElements.getElementsByName(name);
      if (rv != null) 
        return rv;
      return super.get(name, start);
    }
    
  /**
   * Set once all children have loaded; submitForm reads it through getLoadCompleted.
   */
  void loadChildrenCompleted(Parser parser) { mLoadCompleted = true; }
    
  boolean mLoadCompleted;
  boolean getLoadCompleted() { return mLoadCompleted; }

  /**
   * Fills the shared static table on every construction; the entries are the same each time.
   */
  private final void this_()
    {
      methodValues[0] = "get";
      methodValues[1] = "post";
    }
  public KDHTMLFormElement(int type) {
    super(type);
    this_();
    mElements = new KDHTMLCollection(this);
  }
  protected KDHTMLFormElement(KDHTMLDocument ownerDocument, int type) {
    super(ownerDocument, type);
    this_();
    mElements = new KDHTMLCollection(this);
  }
}
