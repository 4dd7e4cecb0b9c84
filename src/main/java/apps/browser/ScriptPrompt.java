/*
 * Prompt dialog that shows a message and a text field preset to the default value, with that value
 * selected; getValue returns the field's text after OK and the default otherwise.
 */
package apps.browser;

import danger.ui.StaticTextBox;
import danger.ui.TextField;

public class ScriptPrompt extends ScriptDialog
{
    private StaticTextBox mMsgLabel;
    private TextField mValueText;
    private String mDefaultValue;

    public void init(String title, String message, String default_value)
    {
        if (title != null) {
            setTitle(title);
        }
        mMsgLabel = (StaticTextBox)getControlWithID(2);
        mValueText = (TextField)(Object)getControlWithID(3);

        mDefaultValue = default_value;

        mMsgLabel.setText(message);
        mValueText.setText(mDefaultValue);
        setFocusedChild(mValueText);
        // default_value must be non-null, since its length sets the end of the selection.
        mValueText.setSelection(0, mDefaultValue.length());

        layoutMakeFit(mMsgLabel);
    }

    public void init(String message, String default_value)
    {
        init(null, message, default_value);
    }

    public String getValue() {
        if (closedWithOK()) {
            return mValueText.toString();
        } else {
            return mDefaultValue;
        }
    }

}
