/*
 * Shows a small secondary window with a bold text line above a progress bar, both centred
 * horizontally, and animates the bar with a repeating 100 ms timer aimed at this window. Each
 * event of type -26 that reaches receiveEvent advances the bar one step; other events go to the
 * superclass. show starts the timer and hide stops it, so the bar only moves while the window is
 * up.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.StaticText;

// ---------------------------------------------------------------------------
//  •   final class PleaseWaitWindow
// ---------------------------------------------------------------------------
final class PleaseWaitWindow extends PhoneSecondaryWindow implements Resources {
    //  •   constructor
    // -----------------------------------------------------------------------
    PleaseWaitWindow() {
        super();

        setTitle(Telephone.sMe.getString(79));
        setIcon(Telephone.sMe.mIcon_Small);

        // Repeating timer that animates the progress bar.
        mIdleTimer = new Timer(100, true, this);
        // The timer runs from construction onward; show starts it again and hide stops it.
        mIdleTimer.start();

        //  •   Add the text and progress bar.
        //v============================================================v\\\
       mProgress = new ProgressBar(0, -1,
                                    100);
       addChild(mProgress);
       mProgress.show();
       // The width must be set before alignHorizontal centres the bar.
       mProgress.setWidth(getWidth() / 2);

       StaticText st = new StaticText(Telephone.sMe.getString(250),
                                      Font.findBoldSystemFont());
       addChild(st);
       st.show();

        // Position the text and progress bar
        st.setTop((getHeight() - (st.getHeight() + mProgress.getHeight())) / 2);
        // The text's top centres the text and bar as one block, ignoring the 2-pixel gap: for a
        // window height of 100, text 14 and bar 10, the top is (100 - 24) / 2 = 38, and the bar
        // starts at 54.
        Layout.positionBelow(mProgress, st, 2);
        Layout.alignHorizontal(st, this);
        Layout.alignHorizontal(mProgress, this);
        //^============================================================^\\\
    }
    
    /** Internal Class Variables */
    private final ProgressBar mProgress;
    private final Timer mIdleTimer;

    //  •   Show / Hide
    // -----------------------------------------------------------------------
    public void show() {
        mIdleTimer.start();
        super.show();
    }

    public void hide() {
        mIdleTimer.stop();
        super.hide();
    }

    //  •   Receive Event
    // -----------------------------------------------------------------------
    public final boolean receiveEvent(Event e) {
       // Type -26 advances the bar and is consumed.
       if (e.type == -26)
       {
           mProgress.advanceState();
           return true;
       }
       return super.receiveEvent(e);
     }
}
