/*
 * Base for script dialogs that block the caller until closed. post() shows the dialog and waits on
 * this object until it is no longer visible, and hide() wakes that wait. Event 32809 records OK
 * before hiding, so closedWithOK reports how the dialog was closed. layoutMakeFit shrinks an
 * oversized dialog to the screen and centers it.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.Control;
import danger.ui.DialogWindow;
import danger.ui.Screen;

class ScriptDialog extends DialogWindow implements Resources, BrowserCommands
{

    private boolean mOkHit;

    protected void layoutMakeFit(Control contentArea)
    {
        // Example: on a screen 240 high, maxHeight is 236; a dialog 260 high gives diff -24, so a
        // content area 100 high shrinks to 76, and the same diff goes to reflowChildren.
        int maxHeight = Screen.getHeight() - 4;;
        int dialogHeight = getHeight();

        if (contentArea != null && dialogHeight > maxHeight) {
            int diff = maxHeight - dialogHeight;
            int contentHeight = contentArea.getHeight();
            contentArea.setHeight(contentHeight + diff);
            reflowChildren(contentArea, diff);
        }
        else {
            contentArea.setAcceptFocus(false);
        }

        centerOnScreen();
    }
    
    public void post() {
        if (BDEBUG.ENABLE_CLIENT_FUNCTION && Tourist.isRunning())
        {
            return;
        }

        // Reset before showing, so a dialog reused after an OK starts out unconfirmed.
        mOkHit = false;

        show();

        // Wait until the dialog is hidden
        synchronized (this) {
            try {
                if (BDEBUG.DEBUG_VERBOSE) {
                    BDEBUG.print("Post script dialog, wait...");
                }
                while (isVisible()) {
                    if (BDEBUG.DEBUG_VERBOSE) {
                        // periodic trace while still waiting
                        int now = (int)(System.currentTimeMillis() / 1000);
                        if ((now % 30) == 0)
                            BDEBUG.print("script dialog still in wait loop...");
                    }
                    // The one-second timeout rechecks visibility even if a notify is missed.
                    wait(1000);
                }
            } catch (InterruptedException e) {
                // stop waiting
            }
        }
    }

    public void hide()
    {
        if (BDEBUG.DEBUG_VERBOSE) {
            BDEBUG.print("[ScriptDialog] hide");
        }
        super.hide();
        synchronized (this) {
            if (BDEBUG.DEBUG_VERBOSE) {
                BDEBUG.print("[ScriptDialog] hide: notify to unblock.");
            }
            notify();
        }
    }

    public boolean receiveEvent(Event e) 
    {
        // Records that OK was pressed, then closes the dialog, which lets post() return.
        if (e.type == 32809) {
            mOkHit = true;
            hide();
            return true;
        }
        return super.receiveEvent(e);
    }

    public boolean closedWithOK()
    {
        return mOkHit;
    }

}
