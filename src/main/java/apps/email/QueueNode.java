/*
 * A doubly linked queue entry that pairs a mail with a FETCH or READ action; Dump logs the mail's
 * folder, index and subject.
 */
package apps.email;

class QueueNode
{
    static final byte FETCH = 0;
    static final byte READ = 1;
    QueueNode mNext, mPrev;
    MailBody mMail;
    byte mAction;

    final void Dump ()
    {
        EmailUtils.Println (1, mMail.GetCurrentFolder () + ":" +
        mMail.GetCurrentIndex ()+", " +
        mMail.GetSubject ());
    }

}
