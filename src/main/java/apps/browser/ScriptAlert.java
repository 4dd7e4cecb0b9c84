/*
 * Fills a script alert dialog with an optional title and message, focuses its button and fits the
 * dialog to the screen; the shorter init overloads pass null for the parts they omit.
 */
package apps.browser;

import danger.ui.Button;
import danger.ui.StaticTextBox;

public class ScriptAlert extends ScriptDialog
{

    public void init(String title, String message) {
        if (title != null) {
            setTitle(title);
        }
        StaticTextBox contentArea = (StaticTextBox)getControlWithID(2);
        if (message != null) {
            contentArea.setText(message);
        }
        Button button = (Button)(Object)getControlWithID(3);
        setFocusedChild(button);

        layoutMakeFit(contentArea);
    }

    public void init(String message) {
        init(null, message);
    }

    public void init() {
        init((String) null, (String) null);
    }

}
