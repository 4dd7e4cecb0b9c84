/*
 * Implements an HTML input element whose behavior is chosen by m_type, an index from 0 to 9 into
 * typeValues. Drawing, event handling, reset, form submission, saving and restoring form data, and
 * UI focus each switch on m_type and hand off to a per-type helper. Those helpers take native
 * widgets from the draw context or view, configure them from the element's state, and paint them
 * with the pen moved to the element's position. Text and password fields store their value in
 * m_value, but while focused the view's edit field holds the live text, so
 * getAttributeWithIdReally reads from it and setAttributeCommon pushes into it. Parsing calls
 * loadAttributeValue for each attribute and then loadAttributesCompleted, which records the
 * defaults and registers the element with its form and the document's focus list.
 */
package danger.kimba;

import danger.io.ProgressiveInputStream;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.Control;
import danger.ui.EditText;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.RadioButton;
import danger.ui.Rect;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;

import java.io.IOException;

import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Node;
import org.w3c.dom.html2.HTMLFormElement;

/*
 * Input types are the indexes into typeValues:
 * 0 button, 1 text, 2 password, 3 checkbox, 4 radio,
 * 5 submit, 6 reset, 7 hidden, 8 image, 9 file.
 */
public class KDHTMLInputElement extends KDHTMLInputElementGenerated
    implements FormControl {

    /**
     * Returns the raw type index; findSubmitterFor and submit use it to classify form controls.
     */
    int getInputType() { return m_type; }

    /**
     * Bit 29 of the inherited mSpecified word asks the next UI focus to select all text; select()
     * sets it and takeUIFocus applies it and then clears it.
     */
    protected static final int SELECT_ALL_ON_FOCUS_BIT = 0x20000000;
    /**
     * The bit position of SELECT_ALL_ON_FOCUS_BIT, since 1 << 29 is 0x20000000.
     */
    protected static final int SELECT_ALL_ON_FOCUS_ID  = 29;

    private final boolean getSelectAllOnFocus() {
        boolean flag = false;
        if ((mSpecified & SELECT_ALL_ON_FOCUS_BIT) != 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Clearing uses 0xFFFFFFFF minus the bit; as ints that is -1 - 0x20000000 = 0xDFFFFFFF, a mask
     * with every bit set except bit 29, so the other flags in mSpecified are kept.
     */
    private final void setSelectAllOnFocus(boolean flag) {
        if (flag) {mSpecified |= SELECT_ALL_ON_FOCUS_BIT;}
        else {mSpecified &= (0xFFFFFFFF - SELECT_ALL_ON_FOCUS_BIT);}
    }

    /**
     * Gap in pixels that fileInputDraw leaves between the file name box and the picker button.
     */
    static final int FILE_INNER_MARGIN = 1;

    /**
     * Hands drawing to the type's helper. A hidden input returns -1 without drawing; every other
     * path returns 0, including a type with no case, which draws nothing.
     */
    int reallyDraw(KDrawContext dCtx, KStyleContext sCtx,
                   int x, int y) {
        if (m_type == 7) { // hidden
            return -1;
        }

        switch (m_type) {
        case 5: // submit
        case 6: // reset
        case 0: // button
            buttonDraw(dCtx, x, y);
            break;

        case 1: // text
        case 2: // password
            textFieldDraw(dCtx, x, y);
            break;

        case 3: // checkbox
            checkboxDraw(dCtx, x, y);
            break;

        case 4: // radio
            radioButtonDraw(dCtx, x, y);
            break;

        case 8: // image
            imageButtonDraw(dCtx, x, y);
            break;

        case 9: // file
            fileInputDraw(dCtx, x, y);
            break;

        }

        return 0;
    }

    /**
     * Sends the event to the type's handler and returns whether it was consumed; hidden inputs and
     * any type without a case return false.
     */
    public boolean handleEvent(KDHTMLEvent event) {
        boolean ret = false;

        switch (m_type) {
        case 5: // submit
        case 6: // reset
        case 0: // button
            ret = buttonHandleEvent(event);
            break;

        case 1: // text
        case 2: // password
            ret = textFieldHandleEvent(event);
            break;

        case 3: // checkbox
            ret = checkboxHandleEvent(event);
            break;

        case 4: // radio
            ret = radioButtonHandleEvent(event);
            break;

        case 8: // image
            ret = imageButtonHandleEvent(event);
            break;

        case 9: // file
            ret = fileInputHandleEvent(event);
            break;

        }

        return ret;
    }

    /**
     * Restores the defaults captured in loadAttributesCompleted. Buttons, hidden and image inputs
     * have no resettable state and are left alone, and a file input drops its chosen file and
     * value through resetFile.
     */
    public void reset() {
        switch (m_type) {
        case 1: // text
        case 2: // password
            setValue(getDefaultValue());
            break;

        case 3: // checkbox
        case 4: // radio
            setChecked(getDefaultChecked());
            break;

        case 9: // file
            resetFile();
            break;
        }
    }

    /**
     * The Button comes from the draw context rather than from the element, so its title, size,
     * enabled state and focus are all set on every call before painting.
     */
    void buttonDraw(KDrawContext dCtx, int x, int y) {
        Pen pen = dCtx.pen;
        Button button = dCtx.getButton();
        String title = getValue();

        // An empty value gives submit and reset buttons a default title from the document; a plain
        // button is left untitled.
        if (title == "") {
            switch (m_type) {
            case 5: // submit
                title = KDHTMLDocument.getInputElementSubmitButtonDefaultTitle();
                break;

            case 6: // reset
                title = KDHTMLDocument.getInputElementResetButtonDefaultTitle();
                break;

            default:
                title = "";
                break;
            }
        }

        button.setTitle(title);

        button.setSize(mWidth, mHeight);

        button.setEnabled(getDisabled() == false);

        // Focus is mirrored from the document: the button takes focus when this element is the
        // document's focus and drops it otherwise, so focus from an earlier draw does not carry
        // over.
        if (getDocument().getFocus() == this) {
            button.takeFocus(true);
        } else if (button.isFocused()) {
            button.loseFocus();
        }

        // The pen is moved to the element's position for painting and moved back by the same
        // amount, leaving it as the caller had it.
        pen.offset(x, y);
        button.paint(pen);
        pen.offset(-x, -y);
    }

    /**
     * Event type 3, the type handleSubmitCR fires as a click, acts on the button; types 4 and 5
     * are consumed with no action, and all other types are returned as unhandled.
     */
    boolean buttonHandleEvent(KDHTMLEvent event) {
        boolean ret = false;

        switch (event.mType) {
        case 3:
            buttonHandleSelect(event);
            ret = true;
            break;

        case 4:
            ret = true;
            break;

        case 5:
            ret = true;
            break;

        }

        return ret;
    }

    /**
     * Only submit and reset act on selection; a plain button has no case here and does nothing.
     */
    void buttonHandleSelect(KDHTMLEvent event) {
        switch (m_type) {
        case 5: // submit
            submitForm(event);
            break;

        case 6: // reset
            resetForm(event);
            break;
        }
    }

    /*********************************************************************
     *            checkbox and radiobutton section
     *********************************************************************/

    private final void drawControl(KDrawContext dCtx, int x, int y, Control c) {
        // Shared painter for checkboxes and radios: the control keeps its natural size and is
        // centred in the element's box. For example, a 13-pixel-wide control in a 21-pixel-wide
        // element shifts right by (21 - 13) / 2 = 4; if the element is no wider than the control,
        // no shift is applied.
        Pen pen = dCtx.pen;

        int nat_w = c.getWidth();
        int nat_h = c.getHeight();

        if (mWidth > nat_w) {
            x += (mWidth - nat_w) / 2;
        }
        if (mHeight > nat_h) {
            y += (mHeight - nat_h) / 2;
        }

        // The control's value mirrors the checked state as 1 or 0 and is set on every draw.
        c.setValue(getChecked() ? 1 : 0);

        c.setEnabled(getDisabled() == false);

        if (getDocument().getFocus() == this) {
            c.takeFocus(true);
        } else if (c.isFocused()) {
            c.loseFocus();
        }

        pen.offset(x, y);
        c.paint(pen);
        pen.offset(-x, -y);
    }

    private final void checkboxDraw(KDrawContext dCtx, int x, int y) {
        CheckBox checkbox = dCtx.getCheckBox();
        drawControl(dCtx, x, y, checkbox);
    }

    /**
     * Event type 3 toggles the checked state; types 4 and 5 are consumed with no action.
     */
    public boolean checkboxHandleEvent(KDHTMLEvent event) {
        boolean ret = false;

        switch (event.mType) {
        case 3:
            checkboxHandledChecked();
            ret = true;
            break;

        case 4:
            ret = true;
            break;

        case 5:
            ret = true;
            break;

        }

        return ret;
    }

    /**
     * Flips checked; the event handler and click() both use it, so a checkbox toggles the same way
     * either way.
     */
    private final void checkboxHandledChecked() {
        setChecked(getChecked() == false);
    }

    private final void radioButtonDraw(KDrawContext dCtx, int x, int y) {
        RadioButton radio = dCtx.getRadioButton();
        drawControl(dCtx, x, y, radio);
    }

    boolean radioButtonHandleEvent(KDHTMLEvent event) {
        boolean ret = false;

        switch (event.mType) {
        case 3:
            // Event 3 checks the radio, and a checked radio stays checked. setChecked alone decides
            // whether other radios in the group change.
            radioButtonHandleChecked(true);
            ret = true;
            break;

        case 4:
            ret = true;
            break;

        case 5:
            ret = true;
            break;

        }

        return ret;
    }

    private final void radioButtonHandleChecked(boolean checked) {
        setChecked(checked);
    }

    /*********************************************************************
     *       text field and password element section
     *********************************************************************/

    void textFieldDraw(KDrawContext dCtx, int x, int y) {
        // While this element holds document focus, the view's focus text field set up in
        // takeUIFocus stands in for it, so nothing is painted here.
        if (getDocument().getFocus() == this) return;

        View view = null;

        // Password inputs use their own text field from the draw context. setEditText receives 0
        // and false where takeUIFocus passes getMaxLength() and the select-all flag.
        if (2 == m_type) { // password
            view = dCtx.getPasswordTextField();
        } else {
            view = dCtx.getTextField();
        }

        KDHTMLTextAreaElement.setEditText((EditText)view,
                                          mWidth, mHeight, !getDisabled(), getReadOnly(), getValue(), 0, false);

        // The text is moved by the style padding so it lines up with the padded content box;
        // takeUIFocus adds the same padding to the focused field's position.
        KStyleContext sCtx = getStyleCtx();
        x += sCtx.getPaddingLeft();
        y += sCtx.getPaddingTop();

        Pen pen = dCtx.pen;
        pen.offset(x, y);
        ((EditText)view).paint(pen);
        pen.offset(-x, -y);
    }

    /**
     * Compares the current value with m_value, treating a null m_value as empty. Only when they
     * differ is the value stored and, if fireOnChangeFlag is set, onchange fired; equal values do
     * neither.
     */
    private final void textFieldLosingFocus(boolean fireOnChangeFlag,
                                            KDHTMLEvent event) {

        String localValue = getValue();
        String mValue = m_value;
        if (mValue == null) {
            mValue = "";
        }

        if (localValue.compareTo(mValue) != 0) {
            setValue(localValue);
            if (fireOnChangeFlag) {
                KDHTMLTextAreaElement.fireOnChangeEvent(this, event);
            }
        }
    }

    /**
     * Picks what should submit the form for handleSubmitCR. It returns the first enabled submit
     * input, image input or submit button in form order, noting any disabled one and continuing
     * the search. Otherwise it returns this field when it is the form's only text or password
     * input and no disabled submit control was seen, and otherwise null. For example, a form with
     * one text field and a disabled submit button gives null, while the same form without the
     * button gives the field.
     */
    static KDHTMLElement findSubmitterFor(KDHTMLInputElement inputEl) {
        KDHTMLFormElement form = KDHTMLFormElement.getFormForElement(inputEl);
        if (form == null) {
            return null;
        }

        // Only KDHTMLInputElement and KDHTMLButtonElement entries are examined; other element
        // kinds are skipped and never count as text controls.
        KDHTMLCollection elements = (KDHTMLCollection) form.getElements();
        int len = elements.getLength();
        int numOfTextCtrs = 0;
        boolean hasDisabledControl = false;

        /*
         * Count the text controls and look for a submit control.
         * If a submit control is found, return it, unless it is disabled.
         */
        for (int i = 0; i < len; i++) {
            Node elem = elements.item(i);

            if (elem instanceof KDHTMLInputElement) {
                KDHTMLInputElement inputElem = (KDHTMLInputElement) elem;

                switch (inputElem.getInputType()) {
                case 5: // submit
                case 8: // image
                    if (inputElem.getDisabled() == false) {
                        return inputElem;
                    } else {
                        hasDisabledControl = true;
                    }
                    break;

                case 1: // text
                case 2: // password
                    numOfTextCtrs++;
                    break;

                }
            } else if (elem instanceof KDHTMLButtonElement) {
                KDHTMLButtonElement buttonElem = (KDHTMLButtonElement) elem;

                switch (buttonElem.getButtonType()) {
                case 1: // submit button
                    if (buttonElem.getDisabled() == false) {
                        return buttonElem;
                    } else {
                        hasDisabledControl = true;
                    }
                    break;
                }
            }
        }

        if (numOfTextCtrs == 1 && hasDisabledControl == false) {
            /*
             * There is only one text control and there are no disabled
             * submit controls.
             */
            return inputEl;
        } else {
            return null;
        }
    }

    /**
     * Only text and password fields submit on a carriage return. The focus-out event (4) is fired
     * first, so the value is compared and onchange fires before the form reads its fields. The
     * submitter is then either this field, which submits the form directly, or another control
     * that gets a click event (3) and submits through its own handler; when it is null nothing is
     * submitted.
     */
    void handleSubmitCR(KDHTMLEvent event) {
        if(m_type != 1 && m_type != 2) {
            return ;
        }

        /*
         * Fire a focus-out event before attempting to submit.
         */
        KUtils.fireEvent(this, null, 4);

        KDHTMLElement submitter = findSubmitterFor(this);
        if (submitter == this) {
            /*
             * This field is the only text control; submit the form
             * directly.
             */
            submitForm (null);
        } else if (submitter != null) {
            /*
             * We have something that can submit.  Fire a click event
             * to it.
             */
            KUtils.fireEvent(submitter, null, 3);
        }
    }

    /**
     * Event type 1 carries a character, which goes to the view's key-down handler unless it is a
     * carriage return; the return is consumed but never typed into the field.
     */
    private final boolean textFieldHandleEvent(KDHTMLEvent event) {
        boolean ret = false;

        switch (event.mType) {
        case 1:
            if(event.mChar != '\r') {
                getView().handleUIFocusEventKeyDown(event.mChar, event.mNativeEvent);
            }
            ret = true;
            break;

        case 3:
            ret = true;
            break;

        case 5:
            ret = true;
            break;

        case 4:
            /*
             * If the value has actually changed, then fire onchange.
             */
            KDHTMLTextAreaElement.losingFocusUtil(this, m_value, true, event);

            ret = true;
            break;

        default:
            break;
        }

        return ret;
    }

    /*********************************************************************
     *         image button section
     *********************************************************************/

    void imageButtonDraw(KDrawContext dCtx, int x, int y) {
        // An empty alt falls back to the value attribute as the text shown for the image.
        String alt = getAlt();
        if (alt == "") {
            alt = getValue();
        }

        KDHTMLDocument doc = this.getDocument();

        // Drawing is handed to the image element's routine with src made absolute, plus the
        // usemap, the element box and m_authorWidth.
        KDHTMLImageElement.reallyDrawUtil
            (this, KUtils.getAbsoluteURL(this, getSrc()), alt, true,
             getUseMap(), dCtx,
             getStyleCtx(doc),
             x, y, mWidth, mHeight, m_authorWidth);
    }

    /**
     * Event type 3 submits the form with this image as the submitter; submit() then adds the
     * name.x and name.y pairs for it.
     */
    boolean imageButtonHandleEvent(KDHTMLEvent event) {
        boolean ret = false;

        switch (event.mType) {
        case 3:
            submitForm(event);
            ret = true;
            break;

        case 4:
            ret = true;
            break;

        case 5:
            ret = true;
            break;

        }

        return ret;
    }

    /*********************************************************************
     *         file input section
     *********************************************************************/

    void fileInputDraw(KDrawContext dCtx, int x, int y) {
        // Splits the element box into a one-line text box showing the file name, a
        // FILE_INNER_MARGIN gap, and the picker button sized to its title. For example, with
        // mWidth 120 and a 40-pixel button the text box is set to 120 - 40 - 1 = 79 pixels wide.
        Pen pen = dCtx.pen;

        String title = getValue();

        String filePickerButtonTitle = KDHTMLDocument.getFilePickerButtonTitle();
        Button filePickerButton = dCtx.getButton();
        filePickerButton.setTitle(filePickerButtonTitle);
        filePickerButton.calcSize();
        int filePickerButtonWidth = filePickerButton.getWidth();
        int filePickerButtonHeight = filePickerButton.getHeight();

        StaticTextBox textBox = dCtx.getStaticTextBox();

        /*
         * The width for the box into which the text is drawn is
         * everything left over after we take the button width and
         * subtract the inner margin.
         */
        textBox.setWidth(mWidth - filePickerButtonWidth - FILE_INNER_MARGIN);

        /*
         * Calculate the height that the text box needs to be.  If
         * the natural height of the text box is greater than the
         * button height, then make that the height.  otherwise, use
         * the height of the button.
         */
        int naturalTextBoxHeight = textBox.getHeightForLines(1);
        int textBoxHeight = 0;
        // Both widgets end up the same height. For example, a 16-pixel line beside a 20-pixel
        // button makes the box 20 high, and a 24-pixel line makes both the box and the button 24
        // high.
        if (naturalTextBoxHeight < filePickerButtonHeight) {
            textBoxHeight = filePickerButtonHeight;
        } else {
            textBoxHeight = naturalTextBoxHeight;
            if (naturalTextBoxHeight > filePickerButtonHeight) {
                filePickerButton.setHeight(textBoxHeight);
            }
        }
        textBox.setHeight(textBoxHeight);

        /*
         * Set the text value for the box.
         */
        textBox.setText(title);

        /*
         * The button comes right after the text box, so use the text
         * box width as it is after setting the text.
         */
        int rightButtonXOffset = textBox.getWidth() + FILE_INNER_MARGIN;

        // Both widgets follow the document focus together, so the pair shows as a single focused
        // control.
        if (getDocument().getFocus() == this) {
            textBox.takeFocus(true);
            filePickerButton.takeFocus(true);
        } else {
            if (textBox.isFocused()) {
                textBox.loseFocus();
            }
            if (filePickerButton.isFocused()) {
                filePickerButton.loseFocus();
            }
        }

        boolean isEnabled = getDisabled() == false;
        textBox.setEnabled(isEnabled);
        filePickerButton.setEnabled(isEnabled);

        /*
         * Paint the text box, then the button beside it.
         */
        pen.offset(x, y);
        textBox.paint(pen);
        pen.offset(rightButtonXOffset, 0);
        filePickerButton.paint(pen);
        // Undoes both moves in one step, returning the pen to where the caller left it.
        pen.offset(-(x + rightButtonXOffset), -y);
    }

    /**
     * Event type 3 asks the document's request handler for a file; types 4 and 5 are consumed with
     * no action.
     */
    boolean fileInputHandleEvent(KDHTMLEvent event) {
        boolean ret = false;

        switch (event.mType) {
        case 3:
            pickFile();
            ret = true;
            break;

        case 4:
            ret = true;
            break;

        case 5:
            ret = true;
            break;

        }

        return ret;
    }

    /**
     * The user wants to pick a file.  Send the file picking request
     * to the document's request handler.
     */
    void pickFile() {
        KDHTMLDocument doc = getDocument();

        KRequestHandler requestHandler = doc.getRequestHandler();
        requestHandler.filePickingRequest(this);
    }

    /**
     * Ignored unless this is a file input. An empty file name or null data clears both the stored
     * file data and the value, so a file without a name or without contents is never kept;
     * otherwise the content type, charset and bytes are wrapped in InputFileData for submit() to
     * send.
     */
    public void setFile(String fileName, String contentType, String charset,
                        byte[] data) {
        if (m_type != 9) { // file
            return;
        }

        if (KDDOMImplementation.isEmptyValue(fileName) ||
            data == null) {
            mInputFileData = null;
            fileName = null;
        } else {
            mInputFileData = new InputFileData(contentType, charset, data);
        }

        /*
         * We set the value and then call setAttributeCommon to signal
         * the value change.
         */
        m_value = fileName;

        setAttributeCommon(24);
    }

    /**
     * Passing nulls for everything takes the clearing branch of setFile.
     */
    private final void resetFile() {
        setFile(null, null, null, null);
    }

    /*********************************************************************
     *         form control section
     *********************************************************************/
    void submitForm(KDHTMLEvent event) {
        // Both go through static form helpers with this element as the source; getForm() may give
        // null for an element outside any form, and that null is passed on as it is.
        KDHTMLFormElement.submitForm((KDHTMLFormElement)getForm(), this, event);
    }

    void resetForm(KDHTMLEvent event) {
        KDHTMLFormElement.resetForm((KDHTMLFormElement)getForm(), this, event);
    }

    /**
     * Adds this control to formSubmitter only when it counts as successful: it is enabled, it is
     * not a plain or reset button, a checkbox or radio is checked, a submit or image input is the
     * one that triggered submission, and a file input holds data. Text, password and hidden inputs
     * pass the first switch without further checks. A control with an empty name adds nothing.
     */
    public void submit(FormSubmitter formSubmitter, KDHTMLElement submitButton) {

        if (getDisabled()) {
            return;
        }

        int type = getInputType();

        switch (type) {
        case 0: // button
        case 6: // reset
            return;

        case 3: // checkbox
        case 4: // radio
            if (getChecked() == false) {
                return;
            }
            break;

        case 5: // submit
        case 8: // image
            if (submitButton != this) {
                return;
            }
            break;

        case 9: // file
            if (mInputFileData == null) {
                return;
            }
            break;

        }

        String name = getName();
        if (KDDOMImplementation.isEmptyValue(name)) {
            return;
        }

        // Image inputs send fixed coordinates of 0, so a name of go gives go.x=0 and go.y=0. File
        // inputs send the file name as the value, with the stored bytes and content type.
        switch (type) {
        case 8: // image
            formSubmitter.addControl(name + ".x", "0");
            formSubmitter.addControl(name + ".y", "0");
            break;

        case 9: // file
            formSubmitter.addFile(name, getValue(),
                                  mInputFileData.mData,
                                  mInputFileData.mContentType);
            break;

        default:
            String value = getValue();

            /* Only type: password is sensitive */
            boolean isSensitive = false;
            if (m_type == 2) {
                isSensitive = true;
            }

            /* If value is set to null, assume empty string. */
            if (KDDOMImplementation.isEmptyValue(value)) {
                value = "";
            }

            if (type == 1) {
                // text fields need to have CR converted to CRLF
                value = StringUtils.toStringCRLF(value);
            }
            formSubmitter.addControl(name, value, isSensitive);
            break;
        }
    }

    /*
     * Save the data managed by this input element.  If data should not
     * be saved, null can be returned.
     */
    InputElementData saveFormData() {
        // Only enabled text, password, checkbox and radio inputs yield data; every other case
        // returns null. Text types store the value string, and checkboxes and radios store 1 or 0.
        // restoreFormData takes entries one at a time through nextFormData, so both methods skip
        // the same types and disabled elements to keep each element paired with its own entry.
        InputElementData inputElementData = null;

        switch (m_type) {
        /*
         * Non-data-input types.
         */
        case 0: // button
        case 6: // reset
        case 5: // submit
        case 7: // hidden
        case 8: // image
        case 9: // file
            break;

        /*
         * Data input types.
         */
        default:

            /*
             * Do not save if disabled.
             */
            if (getDisabled()) {
                break;
            }

            /*
             * Create the data object.
             */
            inputElementData = new InputElementData(m_type);

            /*
             * Save data.
             */
            switch (m_type) {
            case 1: // text
            case 2: // password
                inputElementData.setStringValue(getValue());
                break;

            case 3: // checkbox
            case 4: // radio
                inputElementData.setIntValue(getChecked() ? 1 : 0);
                break;

            }
            break;

        }

        return inputElementData;
    }

    /*
     * Restore the form data if appropriate.  Throws an exception if
     * restoration fails.
     */
    void restoreFormData(FormData formData)
        throws FormDataRestoreException {
        // A null entry leaves the element unchanged, and an entry of any other class throws
        // FormDataRestoreException. For checkboxes and radios any saved int above 0 means checked,
        // so 1 restores checked and 0 unchecked.
        switch (m_type) {
        /*
         * Non-data-input types.
         */
        case 0: // button
        case 6: // reset
        case 5: // submit
        case 7: // hidden
        case 8: // image
        case 9: // file
            return;

        /*
         * Data input types.
         */
        default:
            break;

        }

        /*
         * If the form element is disabled then we don't try to set the
         * value.
         */
        if (getDisabled()) {
            return;
        }

        FormElementData  genericData = formData.nextFormData();
        if (genericData == null) {
            return;
        } else if (!(genericData instanceof InputElementData)) {
            throw new FormDataRestoreException();
        } else {
            InputElementData inputElementData = (InputElementData) genericData;
            switch (m_type) {
            case 1: // text
            case 2: // password
                setValue(inputElementData.getStringValue());
                break;

            case 3: // checkbox
            case 4: // radio
                boolean mybool = false;
                if (inputElementData.getIntValue() > 0) {
                    mybool = true;
                }
                setChecked(mybool);
                break;

            }
        }
    }


    /*********************************************************************
     *         checking interface section
     *********************************************************************/

    protected boolean hasName(String name) {
        boolean result = false;
        // This compares contents, not references. Two nulls also match.
        if (name == null ? m_name == null : name.equals(m_name)) {
            result = true;
        }
        return result;
    }

    /**
     * Runs once this element's attributes are parsed. The parsed checked state and value become
     * the defaults that reset() returns to. A file input whose value attribute was given has it
     * cleared through resetFile, so a parsed value never stands as the file name. Image inputs
     * register their src for loading, and visible inputs other than hidden join the document's
     * focus list. The superclass step runs last.
     */
    void loadAttributesCompleted(Parser parser) {
        /* Remember the initial state as the defaults. */
        setDefaultChecked(getChecked());
        setDefaultValue(getValue());

        if ((m_type == 9) &&
            (isAttributeSpecifiedWithId(24) == true)) {
            resetFile();
        }

        if (m_type == 8) {
            getDocument().addImageDependency(getSrc(), mWidth, mHeight, this);
        }

        /*
         * Register it with the form being parsed.
         */
        parser.addElementToContainingForm(this);

        if (m_type != 7) {
            if (isVisible()) {
                getDocument().addFocusable(this);
            }
        }

        super.loadAttributesCompleted(parser);

    }

    /*********************************************************************
     *         Element interface section
     *********************************************************************/

    public HTMLFormElement getForm() {
        // Looked up through the form element on each call; nothing is cached on the input.
        return KDHTMLFormElement.getFormForElement(this);
    }

    /*********************************************************************
     *         convenience methods section
     *********************************************************************/

    public void focus() {
        getDocument().setFocus(this, false);
    }

    public void blur() {
        getDocument().setBlur(this);
    }

    /**
     * Only text, password and file inputs respond: the element is focused, the select-all flag is
     * set for takeUIFocus, and a select event (10) is fired. Other types ignore the call.
     */
    public void select() {
        switch (m_type) {
        case 2: // password
        case 1: // text
        case 9: // file
            focus();
            setSelectAllOnFocus(true);

            /*
             * Fire the select event.
             */
            KUtils.fireEvent(this, 10);
            break;
        }
    }

    /**
     * Uses the same helpers as the event handlers but passes null for the event: submit and image
     * submit the form, a checkbox toggles, a radio becomes checked and reset resets the form.
     * Button, text, password, hidden and file inputs do nothing.
     */
    public void click() {
        switch (m_type) {
        case 0: // button
            break;

        case 5: // submit
        case 8: // image
            submitForm(null);
            break;

        case 3: // checkbox
            checkboxHandledChecked();
            break;

        case 4: // radio
            radioButtonHandleChecked(true);
            break;

        case 6: // reset
            resetForm(null);
            break;
        }
    }

    /**
     * Attribute id 34 is read as a number into m_authorWidth, and id 38 as a number handed to the
     * parser as the containing form. Id 64 is loaded by the superclass as id 196, and every other
     * id goes to the superclass unchanged.
     */
    void loadAttributeValue(Parser parser, ProgressiveInputStream is,
                            int kbc_attr_id)
        throws IOException {
        switch (kbc_attr_id) {
        case 34:
            m_authorWidth = parser.readNumber(is);
            break;
        case 38:
            parser.setContainingForm(parser.readNumber(is));
            break;
        case 64:
            kbc_attr_id = 196;
            // FALL THROUGH
        default:
            super.loadAttributeValue(parser, is, kbc_attr_id);
            break;
        }
    }

    /*********************************************************************
     *         attribute section
     *********************************************************************/

    private static final String typeValues[] = new String[10];

    /**
     * Matches the type string against typeValues ignoring case, so TEXT selects index 1. An
     * unknown string returns false and leaves m_type as it was, which keeps the constructors' text
     * type.
     */
    protected boolean typeSetAsString(String typeStr) {
        for (int i = 0; i < 10; ++i) {
            if (typeStr.equalsIgnoreCase(typeValues[i])) {
                m_type = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the lower-case name stored in typeValues for the current index.
     */
    protected String typeGetAsString() {
        return typeValues[m_type];
    }

    /**
     * Handles only the value attribute, and only for checkbox, radio, text and password;
     * everything else goes to the superclass. A checkbox or radio reports on when no value was
     * specified. A text or password field reads the view's focused edit field while it holds
     * focus, because typed characters go to that field and not to m_value.
     */
    protected boolean getAttributeWithIdReally(int attr_id,
                                               KDObject.KDVarArg ret) {
        boolean ret1 = false;

        switch (attr_id) {
        case 24: // value
            ret1 = true;
            switch (m_type) {
            case 3: // checkbox
            case 4: // radio
                if (isAttributeSpecifiedWithId(attr_id)) {
                    ret.s = m_value;
                } else {
                    ret.s = "on";
                }
                break;

            case 2: // password
            case 1: // text
                if (KDHTMLDocument.nodeIsFocus(this)) {
                    ret.s = getView().getUIFocusEditTextValue();
                } else {
                    ret.s = m_value;
                }
                break;

            default:
                ret1 = false;
                break;
            }
            break;
        }

        if (ret1 == false) {
            ret1 = super.getAttributeWithIdReally(attr_id, ret);
        }

        return ret1;
    }

    /**
     * Applies side effects after an attribute changes, then always calls the superclass. Renaming
     * a checked radio asks its form to uncheck radios with the new name, passing this radio along.
     * A new src on an image input registers it for loading, and a new value on a focused text or
     * password field is copied into the view's edit field so the shown text matches m_value.
     */
    protected void setAttributeCommon(int attr_id) {
        switch (attr_id) {
        case 14: // name
            if (m_type == 4) {
                if (getChecked()) {
                    KDHTMLFormElement form = (KDHTMLFormElement)getForm();
                    if (form != null) {
                        form.unCheckRadioButtons(this, getName());
                    }
                }
            }
            break;

            /*
             * If the URL of the image changes then we trigger a request
             * to load the image.
             */
        case 20: // src
            if (m_type == 8) {
                KDHTMLDocument doc = getDocument();
                doc.addImageDependency(getSrc(), mWidth, mHeight, this);
            }
            break;

        case 24: // value
            switch (m_type) {
            /*
             * The value has changed.  Notify the view immediately if
             * we are maintaining the edit box value for the view.
             */
            case 2: // password
            case 1: // text
                if (KDHTMLDocument.nodeIsFocus(this)) {
                    getView().setUIFocusEditTextValue(m_value);
                }
                break;

            }
            break;

        }

        super.setAttributeCommon(attr_id);
    }

    /**
     * For file inputs, setting the value is always reported as handled, but only an empty value
     * does anything, by clearing the file; a non-empty value is dropped. All other cases go to the
     * superclass.
     */
    protected boolean setAttributeWithIdReally(int attr_id, KDObject.KDVarArg arg1) {
        boolean ret = false;

        switch (attr_id) {
        case 24: // value
            if (m_type == 9) {
                if (KDDOMImplementation.isEmptyValue(arg1.s)) {
                    resetFile();
                }

                /* The value of the file input is not stored.  Setting
                 * it can only reset the file data.
                 */
                ret = true;
            }
            break;

        }

        if (ret == false) {
            ret = super.setAttributeWithIdReally(attr_id, arg1);
        }

        return ret;
    }

    /*********************************************************************
     *         script scope section
     *********************************************************************/

    public Scriptable getParentScope() {
        // The script scope chains to the form when there is one and to the document otherwise, so
        // Rhino resolves names from event handlers against the form before the document.
        Scriptable parentScope = (Scriptable) getForm();
        if (parentScope == null) {
            parentScope = getDocument();
        }

        return parentScope;
    }

    /*********************************************************************
     *         member variables section
     *********************************************************************/

    protected int m_authorWidth;
    /**
     * The chosen file's bytes and types; null means no file, which submit() treats as nothing to
     * send.
     */
    InputFileData mInputFileData;

    /**
     * m_authorWidth starts at -1 and changes only when attribute id 34 is loaded.
     */
    int getAuthorWidth() { return m_authorWidth; }


    /*********************************************************************
     *         layout engine bridge section
     *********************************************************************/

    public int         getBaseline() { return mHeight/2; }

    /*********************************************************************
     *            UI Focus section
     *********************************************************************/

    public void takeUIFocus(boolean from_above) {
        // Text and password fields hand focus to the view's own focus edit field, placed at the
        // element's document position plus padding and filled from m_value with the max length and
        // the select-all flag. Entering from above puts the caret at the start; otherwise it goes
        // to the end, so a 5-character value gets insertion point 5. The select-all flag is
        // cleared once used, and other types only repaint.
        if (m_type == 2 ||
            m_type == 1) {

            KView view = getView();
            Point p = new Point();
            getDocumentXY(p);

            KStyleContext sCtx = getStyleCtx();
            p.h += sCtx.getPaddingLeft();
            p.v += sCtx.getPaddingTop();

            View viewCtrl = null;

            if (m_type == 2) {
                viewCtrl = view.getFocusPasswordTextField();
            } else {
                viewCtrl = view.getFocusTextField();
            }

            KDHTMLTextAreaElement.setEditText((EditText)viewCtrl,
                                              mWidth, mHeight,
                                              !getDisabled(),
                                              getReadOnly(),
                                              m_value,
                                              getMaxLength(),
                                              getSelectAllOnFocus());

            if (from_above) {
                ((EditText)viewCtrl).setInsertionPoint(0);
            } else {
                int eolIndex = ((EditText)viewCtrl).length();
                ((EditText)viewCtrl).setInsertionPoint(eolIndex);
            }

            setSelectAllOnFocus(false);

            view.setFocusControl(viewCtrl, p.h, p.v, from_above);

        } else {
            invalidate();
        }
    }

    /**
     * Text and password fields clear the view's focus control; other types only repaint.
     */
    public void loseUIFocus() {
        if (m_type == 2 ||
            m_type == 1) {

            getDocument().getView().clearUIFocus();
        } else {
            invalidate();
        }
    }

    /**
     * Any enabled input can take focus, hidden included; loadAttributesCompleted is what keeps
     * hidden inputs out of the focus list.
     */
    public boolean canTakeUIFocus() {
        return (getDisabled() == false);
    }

    /*********************************************************************
     *         widget punch thru rect
     *********************************************************************/

    boolean isReplaced() { return true; }

    /**
     * Widget-drawn types add their own box, from (mx, my) to (mx + mWidth, my + mHeight), to
     * accum; an input at (10, 20) sized 50 by 12 adds (10, 20) to (60, 32). Hidden inputs add
     * nothing, and image inputs use the superclass.
     */
    void invalidate(Rect accum) {

        switch (m_type) {
        case 3: // checkbox
        case 2: // password
        case 1: // text
        case 9: // file
        case 4: // radio
        case 5: // submit
        case 0: // button
        case 6: // reset

            KUtils.rectUnion(accum,
                             mx, my,
                             mx + mWidth,
                             my + mHeight);
            /*
             * This does not chain to the superclass.
             */
            break;

        case 7: // hidden
            /*
             * Don't invalidate.  These are never drawn.
             */
            break;

        case 8: // image
            super.invalidate(accum);
            break;

        }
    }

    /**
     * Fills the static name table on every construction and gives m_authorWidth its starting value
     * of -1.
     */
    private final void initialize() {
        typeValues[0] = "button";
        typeValues[1] = "text";
        typeValues[2] = "password";
        typeValues[3] = "checkbox";
        typeValues[4] = "radio";
        typeValues[5] = "submit";
        typeValues[6] = "reset";
        typeValues[7] = "hidden";
        typeValues[8] = "image";
        typeValues[9] = "file";
        m_authorWidth = -1;
    }


    /**
     * Both constructors start an input as type 1, text, so an input whose type string is unknown
     * behaves as a text field.
     */
    protected KDHTMLInputElement(KDHTMLDocument ownerDocument, int id) {
        super(ownerDocument, id);
        initialize();

        this.m_type = 1;
    }

    public KDHTMLInputElement(int id) {
        super(id);
        initialize();

        this.m_type = 1;
    }

}
