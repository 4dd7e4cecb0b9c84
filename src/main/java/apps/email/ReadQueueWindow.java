/*
 * Modal progress dialog shown while a mail body is queued for reading. The caller calls init with
 * the worker and mail, then one of the Set...Action methods, then show. show hands the mail, this
 * window and the chosen action to the worker's read queue and starts a repeating timer that
 * animates the progress bar. When a matching BODY_* event comes back while the window is visible,
 * the window hides and sends a follow-up event with the same argument on to its window. Cancel and
 * hide both stop the timer.
 */
package apps.email;

import danger.app.Event;
import danger.app.Timer;
import danger.ui.DialogWindow;
import danger.ui.ProgressBar;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

/**
* The modal progress dialog window
*/
public class ReadQueueWindow extends DialogWindow
implements EmailCommands, EmailEvents, EmailResources
{
    static final int BODY_READ = 0x52454144; //'READ'
    static final int BODY_REPLY = 0x52504C59; //'RPLY'
    static final int BODY_REPLY_ALL = 0x52414C4C; //'RALL'
    static final int BODY_REPLY_TO_SENDER = 0x52505352; //'RPSR'
    static final int BODY_FORWARD = 0x46575244; //'FWRD'
    static final int BODY_RESEND = 0x52534E44; //'RSND'


    /**
     * Worker that receives the read request in show; it must be set by init before show is called.
     */
    private MailWorker mQueue;
    private MailBody mMail;
    /**
     * Holds one of the BODY_* codes and is passed to the worker in show, so a Set...Action method
     * must run first; otherwise it stays 0, which matches none of the BODY cases.
     */
    private int mAction;
    private ProgressBar mStatusBar;
    private Timer mTimer;


    public void init(MailWorker inQueue, MailBody inMail)
    {
        // Descendant 1 holds a format string; its text is replaced by that string filled with the
        // mail's subject.
        StaticTextBox text = (StaticTextBox)this.getDescendantWithID(1);

        text.setText( StringFormat.withFormat(text.getText(), inMail.GetSubject()) );

        mStatusBar = (ProgressBar)this.getDescendantWithID(2);

        mQueue = inQueue;
        mMail = inMail;
    }

    // Queues the mail for reading and starts a 250 ms repeating timer
    // that advances the progress bar.

    public final void show()
    {
        super.show();
        mQueue.EnqueueForRead(mMail, this, mAction);

        // The timer is created once and reused, so showing the window again restarts the same 250
        // ms timer instead of making a new one.
        if (mTimer == null)
        {
            mTimer = new Timer(250, true, this);
        }
        mTimer.start();
    }

    public final void hide()
    {
        super.hide();

        if(mTimer != null)
        {
            mTimer.stop();
        }
    }


    public final boolean receiveEvent(Event e)
    {
        switch(e.type)
        {
            // timer tick
            case -26:
            mStatusBar.advanceState();
            mStatusBar.invalidate();
            break;

            // The visibility checks here and in the BODY cases drop results that arrive after the
            // dialog was already hidden, for example after a cancel, so nothing is forwarded twice
            // or late.
            case 56:
            if (this.isVisible() == false) return true;
            hide();
            // Unlike the BODY cases, this forwards a new event without the incoming argument.
            this.sendEventToWindow(new Event(56));
            return true;

            case EVENT_CANCEL:
            this.hide();
            return true;

            case BODY_READ:
 if(this.isVisible() == false) return true;
 this.hide();
 this.sendEventToWindow(new Event(1, 0, 0, e.argument));
 return true;

 case BODY_REPLY:
 if(this.isVisible() == false) return true;
 this.hide();
 this.sendEventToWindow(new Event(5, 0, 0, e.argument));
 return true;

 case BODY_REPLY_ALL:
 if(this.isVisible() == false) return true;
 this.hide();
 this.sendEventToWindow(new Event(6, 0, 0, e.argument));
 return true;

 case BODY_REPLY_TO_SENDER:
 if(this.isVisible() == false) return true;
 this.hide();
 this.sendEventToWindow(new Event(57, 0, 0, e.argument));
 return true;

            case BODY_FORWARD:
            if(this.isVisible() == false) return true;
            this.hide();
            this.sendEventToWindow(new Event(7, 0, 0, e.argument));
            return true;

            case BODY_RESEND:
            if(this.isVisible() == false) return true;
            this.hide();
            this.sendEventToWindow(new Event(43, 0, 0, e.argument));
            return true;

            default: break;
        }

        // Timer ticks also reach here after advancing the bar, since that case breaks instead of
        // returning.
        return super.receiveEvent(e);
    }

    public final void SetReadAction()
    {
 mAction = BODY_READ;
 }

 public final void SetReplyAction()
 {
 mAction = BODY_REPLY;
 }

 public final void SetReplyAllAction()
 {
 mAction = BODY_REPLY_ALL;
 }

 public final void SetReplyToSenderAction()
 {
 mAction = BODY_REPLY_TO_SENDER;
 }

 public final void SetForwardAction()
 {
 mAction = BODY_FORWARD;
 }

 public final void SetResendAction()
 {
 mAction = BODY_RESEND;
 }

}
