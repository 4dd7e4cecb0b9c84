/*
 * A queue entry that also carries the application, listener and command for a read.
 */
package apps.email;

import danger.app.Application;
import danger.app.Listener;

class ReadNode extends QueueNode
{
    Application mApp;
    Listener mListener;
    int mCommand;
}
