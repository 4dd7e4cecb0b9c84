/*
 * Plain holder of the values for one pending message-part request, with no behavior.
 */
package apps.email;

import danger.app.Listener;

final class MessagePartCallback
{
    int     mRefCon;
    int     mCommand;
    int     mErrorCommand;
    int     mPart;
    int     mIndex;
    String  mFolder;
    Listener    mListener;
    Attachment  mAttachment;
    MailBody    mMailBody;
}
