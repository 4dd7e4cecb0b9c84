/*
 * Doubly linked list node pairing a MailSpec with its MailBody.
 */
package apps.email;

class LookAsideNode {
    MailSpec mSpec;
    MailBody mMail;
    LookAsideNode mPrev;
    LookAsideNode mNext;
}
