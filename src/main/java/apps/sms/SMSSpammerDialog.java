package apps.sms;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.StaticText;
import danger.util.StringUtils;

/**
 * Debug dialog (dialog 111, from the browser's debug menu): sends the body to the number as
 * many times as the count says, one message after the other, each numbered, showing how many
 * went out. The button starts a run or stops the one going on.
 */
public final class SMSSpammerDialog extends DialogWindow
    implements SMSCommands, SMSResources
{
    private int mCount;
    private int mSent;
    private boolean mRunning;
    private String mTo;
    private String mBody;

    public final void onDecoded()
    {
        ((Button) getDescendantWithID(kSpammerDialogStartStopButtonID))
            .setEvent(this, kCmd_StartStopSpamming);
    }

    public final boolean receiveEvent(Event e)
    {
        switch (e.type) {
            case kCmd_StartStopSpamming:
                if (mRunning) {
                    mRunning = false;
                } else {
                    mTo = getDescendantWithID(kSpammerDialogToFieldID).toString();
                    mBody = getDescendantWithID(kSpammerDialogBodyFieldID).toString();
                    mCount = StringUtils.toInt(getDescendantWithID(kSpammerDialogCountFieldID).toString());
                    mSent = 0;
                    mRunning = mTo.length() > 0 && mCount > 0;
                    if (mRunning)
                        sendNext();
                }
                showProgress();
                return true;

            case kCmd_SpamSent:
                mSent++;
                if (mRunning && mSent < mCount)
                    sendNext();
                else
                    mRunning = false;
                showProgress();
                return true;
        }
        return super.receiveEvent(e);
    }

    private final void sendNext()
    {
        SMSTransaction transaction = new SMSTransaction();
        transaction.setUserData(mBody + ' ' + (mSent + 1));
        transaction.addRecipient(mTo);
        transaction.setSaveToSentFolder(false);
        transaction.setMessageValidityPeriod(SMSSettings.instance().getMessageValidityPeriod());
        SMSWorkerThread.getInstance().queueTask(
            new SMSTaskContainer(32866, transaction, false, new Event(this, kCmd_SpamSent)));
    }

    private final void showProgress()
    {
        ((StaticText) getDescendantWithID(kSpammerDialogProgressFieldID))
            .setText(mSent + " / " + mCount);
        Button button = (Button) getDescendantWithID(kSpammerDialogStartStopButtonID);
        button.setTitle(mRunning ? "Stop" : "Start");
        invalidate();
    }
}
