/*
 * Fills a script confirm dialog with an optional title and message, then fits it to the screen.
 */
package apps.browser;

import danger.ui.StaticTextBox;

public class ScriptConfirm extends ScriptDialog
{

    public void init(String title, String message) {
        if (title != null) {
            setTitle(title);
        }
        StaticTextBox contentArea = (StaticTextBox)getControlWithID(2);
        if (message != null) {
            contentArea.setText(message);
        }
        layoutMakeFit(contentArea);
    }

}
