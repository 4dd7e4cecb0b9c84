/*
 * Shows a progress dialog while one attachment part is fetched. The constructor lays out a bar and
 * a line of text, then at once asks Email to request the part, with this window as listener and
 * CMD_SUCCESS or CMD_FAIL as the reply event. Timer ticks keep the bar moving. Success reads the
 * attachment data, stores it in the argument array and passes the array to Email as event 82.
 * Failure shows alert 317, and cancelling withdraws the request. Each outcome hides the window,
 * which stops its timer.
 */
package apps.email;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.Screen;
import danger.ui.StaticText;

public final class PartRequestWindow extends DialogWindow implements EmailCommands, EmailResources
{

    public final boolean receiveEvent (Event e)
    {
        switch (e.type)
        {
            case -26:   // timer tick
                mProgressbar.advanceState ();
                mProgressbar.invalidate ();
                return true;
            case CMD_SUCCESS:
                byte[]      attData;
                // mArgs must hold the Attachment at index 5; its data replaces index 1 before the
                // array is forwarded.
                Attachment  att = (Attachment)mArgs[5];
                attData = DataManager.GetAttachmentData (att);
                mArgs[1] = attData;
                sendEvent (new Event (Email.GetInstance (), 82, 0, 0, mArgs));
                hide ();
                return true;
            case CMD_FAIL:
                Email.GetInstance ().getAlert (317, null).show ();
                hide ();
                return true;
            case CMD_STOP_REQUESTING:
                Email.GetInstance ().UnrequestMessagePart (mRequest);
                hide ();
                return true;
            default:
                return super.receiveEvent (e);
        }
    }
    
    
    /**
     * The timer is created on the first show only and restarted on every later show.
     */
    public final void show ()
    {
        super.show ();
        if (mTimer == null)
            mTimer = new Timer (200, true, this);
        mTimer.start ();
    }


    /**
     * Relies on show having created mTimer, so show must run first.
     */
    public final void hide ()
    {
        super.hide ();
        mTimer.stop ();
    }
    
    
    public final String getSleepScreenMessage ()
    {
        return mProgressText.toString ();
    }
    
    
    public PartRequestWindow (Object[] argv, int part)
    {
        super (Email.GetInstance ().getString (315), 0, true);
        int     appWidth, progbarWidth;
        Font    font = Font.findBoldSystemFont ();

        // A screen width of 320 gives appWidth 224 and a bar 224 - 5 - 5 = 214 wide.
        appWidth = Screen.getWidth () * 70 / 100;
        progbarWidth = appWidth - LEFT_MARGIN - RIGHT_MARGIN;
        mProgressbar = new ProgressBar (0, 0, 100);
        mProgressbar.setWidth (progbarWidth);
        mProgressbar.setPosition (0, 0);
        // The bar gets -1 instead of a percentage and is moved along by advanceState on each tick.
        mProgressbar.setValue (-1);
        addChild (mProgressbar);
        mProgressbar.show ();
        String  text = Email.GetInstance ().getString (316);
        mProgressText = new StaticText (text);
        Layout.positionBelow (mProgressText, mProgressbar, GAP);
        mProgressText.setLeft (5);
        // The text is one line of the bold system font tall, its ascent plus its descent.
        mProgressText.setSize (progbarWidth, font.getAscent () + font.getDescent ());
        addChild (mProgressText);
        mProgressText.show ();
        setBorders (LEFT_MARGIN, TOP_MARGIN, RIGHT_MARGIN, BOTTOM_MARGIN);
        mArgs = argv;
        setCancelButtonEvent (new Event (this, CMD_STOP_REQUESTING));
        // argv[5] must be the Attachment and argv[4] the MailBody. The returned id is kept for
        // UnrequestMessagePart.
        mRequest = Email.GetInstance ().RequestMessagePart ((Attachment)argv[5], (MailBody)argv[4], part, this, CMD_SUCCESS, CMD_FAIL);
    }


    static final int        GAP = 4;
    static final int        LEFT_MARGIN = 5, TOP_MARGIN = 10, RIGHT_MARGIN = 5, BOTTOM_MARGIN = 5;

    private static final int    CMD_SUCCESS = 1;
    private static final int    CMD_FAIL = 2;
    private static final int    CMD_STOP_REQUESTING = 3;
    ProgressBar mProgressbar;
    StaticText  mProgressText;
    Timer           mTimer;
    int             mRequest;
    Object[]        mArgs;
}
