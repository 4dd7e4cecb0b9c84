/*
 * Handles unsolicited AT responses for the SMS channel, passing new-message notices on to the SMS
 * worker thread as events.
 */
package apps.sms;

import danger.app.Event;
import danger.system.phone.ATDriver;
import danger.system.phone.ATDriverError;

final class SMSATDriver
    extends ATDriver
{
    protected final void onChannelAvailable()
    {
    }
    
    protected final void handleUnsolicitedResponse(String inResponse)
    {
        String passedResponse = inResponse;
        
        // +CMTI headers are forwarded unchanged; responses with other prefixes are dropped.
        if (inResponse.startsWith("+CMTI: ")) {
            SMSWorkerThread.getInstance().sendEvent(new Event(32859, 0, 0, passedResponse));
        }
        else if (inResponse.startsWith("+CMT: ")) {
            // the PDU appears on a different line than the header
            synchronized(this) {
                try {
                    // For +CMT, automatic handling is paused while the next line is read and
                    // appended; it resumes in finally, and a read error forwards the header alone.
                    stopAutoHandleResponse();
                    passedResponse += getNextLine();
                }
                catch (ATDriverError err) {
                }
                finally {
                    resumeAutoHandleResponse();
                }
            }
            
            SMSWorkerThread.getInstance().sendEvent(new Event(32860, 0, 0, passedResponse));
        }
    }
    
    public SMSATDriver()
    {
        super(5, "sms");
        init();
    }
}
