/*
 * Dialog for editing an away message, with a button that is enabled only while the text is
 * non-empty. create builds it from the ID_AWAY_MESSAGE_WINDOW resource, and onDecoded then finds
 * the text field and the button. After that, the getters, SetImAwayMessage and text-change events
 * all work through those two fields.
 */
package apps.im;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.EditText;

public class ImAwayMessageWindow extends DialogWindow implements IMResources, IMCommands
{
                EditText        mImAwayMessage;
                Button          mButton;
                
    public ImAwayMessageWindow() { }
    
    /**
     * The cast assumes the resource decodes to this class; if it does not, create throws
     * ClassCastException.
     */
    public static ImAwayMessageWindow create(IM inApp)
        {
        ImAwayMessageWindow w = 
            (ImAwayMessageWindow) inApp.getResources().getDialog(ID_AWAY_MESSAGE_WINDOW, inApp);
        return w;
        }
    
    public void onDecoded()
        {
        // Until this runs both fields are null, so the other methods cannot be used before
        // decoding.
        mImAwayMessage = (EditText) getDescendantWithID(ID_AWAY_MESSAGE_TEXT);
        mButton = (Button) getDescendantWithID(ID_SET_BUTTON);

        }

    public String GetImAwayMessage()
        {
        return mImAwayMessage.toString();
        }

    public void SetImAwayMessage(String message)
        {
        mImAwayMessage.setText(message);
        // This applies the same non-empty rule as the event handler, so text set from code also
        // updates the button. A null message fails at message.length().
        if (message.length() > 0)
            mButton.enable();
        else
            mButton.disable();
        }

    public boolean ValidImAwayMessage()
        {
        boolean isvalid = false;

        int theLength = mImAwayMessage.length();
        
        if (theLength > 0)
            isvalid = true;
        
        return isvalid;
        }
    //---------------------------------------------------------------------------
    // receiveEvent(Event e)
    //---------------------------------------------------------------------------
    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            // the away message text changed: only allow setting a non-empty message
            case -5:
                {
                if (mImAwayMessage.length() > 0)
                    mButton.enable();
                else
                    mButton.disable();
                }
                break;          
        default:
            break;
        }
        // The base class still receives every event, including the -5 change.
        return super.receiveEvent(e);
    }
}
