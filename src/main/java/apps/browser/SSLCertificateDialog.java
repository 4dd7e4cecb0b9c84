/*
 * Shows an SSL certificate approval request and turns the user's choice into a response.
 * setCertMessage fills in the hostname and fingerprint, and onDecoded finds the accept menu and
 * preselects item 2. Event 32806 maps the chosen item to an acceptance lifetime in seconds. An
 * accepting choice sends the hostname, fingerprint, lifetime and sequence ID through the browser
 * instance, and any other item stops the page load. setBrowserInstance and setCertMessage must be
 * called before that event arrives.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;

public class SSLCertificateDialog extends DialogWindow implements Resources
{
    CertificateApprovalRequestMessage mCertificateRequest;
    BrowserInstance mBrowserInstance;
    PopupMenu mAcceptMenu;

    public void onDecoded()
    {
            mAcceptMenu = (PopupMenu)getDescendantWithID(3);
            mAcceptMenu.setValueWithItemID(2); // accept for one day
    }

    void setBrowserInstance(BrowserInstance browInst)
    {
        mBrowserInstance = browInst;
    }

    void setCertMessage(CertificateApprovalRequestMessage msg)
    {
        mCertificateRequest = msg;
        
        setFormatTextForTextControlWithID(1, mCertificateRequest.GetHostname());
        setFormatTextForTextControlWithID(2, mCertificateRequest.GetFingerprint());
    }

    public boolean receiveEvent(Event e)
    {
        switch (e.type) {
        case 32806:
            {
                int id = mAcceptMenu.getValueAsItemID();
                // Items other than 2, 3 and 4 leave accept false, so they deny the certificate.
                int acceptInterval = 0;
                boolean accept = false;

                switch (id) {
                case 2:
                    accept = true;
                    acceptInterval = 24 * 60 * 60 /* one day */;
                    break;
                case 3:
                    accept = true;
                    // 30 * 24 * 60 * 60 = 2,592,000 seconds.
                    acceptInterval = 30 * 24 * 60 * 60 /* one month */;
                    break;
                case 4:
                    accept = true;
                    // The largest int, 2,147,483,647 seconds.
                    acceptInterval = Integer.MAX_VALUE;
                    break;
                }
                if (accept) {
                    if (BDEBUG.DEBUG_VERBOSE)
                        BDEBUG.print(new StringBuffer("User accepted cert, lifetime=").append(acceptInterval).toString());
                    mBrowserInstance.sendSSLCertificateResponse(mCertificateRequest.GetHostname(),
                                                                mCertificateRequest.GetFingerprint(),
                                                                acceptInterval,
                                                                mCertificateRequest.GetSequenceID());
                } else {
                    if (BDEBUG.DEBUG_VERBOSE)
                        BDEBUG.print("User denied cert");
                    mBrowserInstance.stopPageLoad();
                }
                return true;
            }
        default:
            return super.receiveEvent(e);
        }
    }

}
