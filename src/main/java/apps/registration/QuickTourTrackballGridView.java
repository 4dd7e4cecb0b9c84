/*
 * Image view that shows one of three grid bitmaps for a normal, over or pressed state. Gaining
 * focus selects over and losing focus selects normal. Widget -2 going down, or the return key,
 * toggles between over and pressed. Every change goes through the private setState, which stores
 * mState, loads bitmap 25, 26 or 27 from the app and invalidates the view so it repaints.
 */
package apps.registration;

import danger.app.Event;
import danger.ui.ImageView;

public class QuickTourTrackballGridView extends ImageView
{
    public boolean eventWidgetDown (int widget, Event event)
	{
        switch (widget)
        {
	        case -2:
	        	toggleState ();
	        	return true;
	        	
        	default:
        		return super.eventWidgetDown (widget, event);
        }
	}

    public boolean eventKeyDown (char c, Event event)
    {
    	switch (c)
    	{
    		case '\r':
    			toggleState ();
    			return true;
    			
    		default:
    			return super.eventKeyDown (c, event);
    	}
	}
    
    public void takeFocus (boolean inFromAbove)
    {
    	setState (STATE_OVER);
    	super.takeFocus (inFromAbove);
    }
    
    public void loseFocus ()
    {
    	setState (STATE_NORMAL);
    	super.loseFocus ();
    }
	
	private final void toggleState ()
	{
		// Both normal and pressed lead to over; only over leads to pressed. While focused, two
		// presses go from over to pressed and back to over.
		if (mState == STATE_OVER)
			setState (STATE_PRESSED);
		else
			setState (STATE_OVER);
	}
	
	private final void setState (int state)
	{
		mState = state;
		
		// Pick the grid bitmap for the state
		int bitmapID;
		switch (mState)
		{
			case STATE_OVER:
				bitmapID = 26;
				break;
				
			case STATE_PRESSED:
				bitmapID = 27;
				break;
				
			// Normal, and any value other than over or pressed, uses bitmap 25.
			default:
				bitmapID = 25;
				break;
		}
		
        setImage (RegistrationApp.sInstance.getBitmap (bitmapID));
        invalidate ();
	}
	
	private final void resetState ()
    {
        mState = STATE_NORMAL;
    }


	// Private data
    private static final int STATE_NORMAL = 0, STATE_OVER = 1, STATE_PRESSED=2;
	
	private int mState;


    public QuickTourTrackballGridView ()
    {
        super ();
        // Only mState is set here and no bitmap is loaded, so the image changes only once focus or
        // input calls setState.
        resetState ();
    }
}
