/*
 * Dialog for starting a conversation with a typed name or one picked from the stored send-to
 * names. create loads dialog resource 151 and runs init, which reads the button that onDecoded
 * binds, so that binding must come first. receiveEvent then fills the field from menu picks,
 * toggles the start button as text changes, forwards send requests to the app and builds the pick
 * menu.
 */
package apps.im;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Menu;
import danger.ui.Point;
import danger.ui.TextField;

public class NonBuddyChatWindow extends DialogWindow implements IMResources, IMCommands, IMEvents {
    private static IM mApp;
    TextField mSendToNameField;
    Button mSendToNameButton;
    Button mStartConversationButton;
    Menu mSendToNameMenu;

    public static NonBuddyChatWindow create(IM inApp) {
        NonBuddyChatWindow w = (NonBuddyChatWindow) inApp.getResources().getDialog(151);
        w.init(inApp);
        return w;
    }

    public void onDecoded() {
        this.mSendToNameField = (TextField) getDescendantWithID(3);
        this.mSendToNameButton = (Button) getDescendantWithID(4);
        this.mStartConversationButton = (Button) getDescendantWithID(1);
    }

    public void init(IM inApp) {
        mApp = inApp;
        String[] users = IMPrefs.GetSendToUserNames();
        // The names button stays usable only when at least one stored name exists; a null or empty
        // array disables it.
        if (users == null || users.length <= 0) {
            this.mSendToNameButton.disable();
        } else {
            this.mSendToNameButton.enable();
        }
    }

    public boolean receiveEvent(Event event) {
        switch (event.type) {
            // A menu pick arrives here with event.data holding the index into the stored names; an
            // empty stored name leaves the field and buttons unchanged.
            case 20:
                String[] users = IMPrefs.GetSendToUserNames();
                if (!(users == null || users[event.data].length() <= 0)) {
                    this.mSendToNameField.setText(users[event.data]);
                    this.mStartConversationButton.enable();
                    setDefaultFrameButton(this.mStartConversationButton);
                }
                return true;
            case kCmd_SendMessageTo:
                mApp.receiveEvent(event);
                return true;
            case kCmd_UpdateButtonState:
                // The button follows the normalized name, so text that normalizes to nothing keeps
                // it disabled.
                if (BuddyRecord.NormalizeName(this.mSendToNameField.toString()).length() > 0) {
                    this.mStartConversationButton.enable();
                } else {
                    this.mStartConversationButton.disable();
                }
                return true;
            case kCmd_ShowSendToNameMenu:
                String[] users_rev = IMPrefs.GetSendToUserNames();
                Point pos = new Point(0, 0);
                this.mSendToNameMenu = new Menu("");
                pos = this.mSendToNameMenu.localToGlobal(pos);
                this.mSendToNameMenu.setPosition(pos.h, pos.v);
                if (users_rev != null) {
                    // Items are added from the last stored name to the first, but each keeps its
                    // original index as data, so with three names index 2 is listed first and a
                    // pick still maps back correctly in case 20.
                    int i = users_rev.length - 1;
                    while (i >= 0) {
                        this.mSendToNameMenu.addItem(users_rev[i], 20, i, null, this);
                        i--;
                    }
                }
                this.mSendToNameMenu.setWindow(this);
                this.mSendToNameMenu.enterMenu();
                return true;
            default:
                return super.receiveEvent(event);
        }
    }

    public String GetBuddyName() {
        return this.mSendToNameField.toString();
    }
}
