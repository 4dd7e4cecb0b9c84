package apps.lock;

import danger.app.Application;
import danger.app.Event;
import danger.lock.CustomKeyGuardView;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Keyguard view drawing the background bitmap, an optional user message and the operator name.
 */
public class DefaultKeyGuardView extends CustomKeyGuardView
{	
	static final int MESSAGE_MAX_WIDTH = 186; 

    Font	mOutlineFont;
    int 	mOutlineFontAscent;
    int		mOutlineFontDescent;
    String	mUserCustomMessage;
    String	mOperatorAlphaName;
    int 	mOperatorAlpha_x;
    int 	mOperatorAlpha_y;
    
    /*
     * If there's data with tag 'KGCI' in the prefs, try to decode
     * that as the keyguard background image. Otherwise, use the default
     * built-in image.
     */
    private final Bitmap initBackgroundBitmap() {
        
        // Data under "KGCI" holds a flattened bitmap; if missing or decoding throws, the built-in
        // bitmap is used.
        byte    bmpeData[] = Preferences.getByteValue("KGCI");
        Bitmap  b;
        
        //
        // Try to use the user's custom keyguard background image, which 
        // is stored as flattened bitmap data in the prefs.
        //
        if (bmpeData != null) {
            try {
                b = Bitmap.newFromFlattenedData(bmpeData, 0);
                // Both paths store a weak reference, so paint can reuse the bitmap until the GC
                // clears it and then decode again.
                sCustomBackground = new WeakReference(b);
                return b;
                
            } catch (Exception e) {
                e.printStackTrace();
                // Fall through to use default image.
            }
        }
        
        //
        // Use the default built-in image.
        //
        b = Bitmaps.get(-1375);
        sCustomBackground = new WeakReference(b);
        return b;
    }
     
    //
    // Let's just always re-read stuff in view - ensures we've got the
    // current needed stuff.
    //
    private final void update() {
        // The return value is dropped; this call only refreshes the weak cache.
        initBackgroundBitmap();
        
        int maxLineHeight = getHeight();
        int maxMessageWidth = getWidth();
        
        //
        // Set UI elements based on custom message.
        //
        String message = Preferences.getStringValue("UMSG");
        // Messages that are null, empty or whitespace only show nothing.
        if (!StringUtils.isEmpty(message) && !StringUtils.isEmpty(message.trim()))
        {
        	// Width is fixed at 200 pixels in the outline font, ignoring the view width read
        	// above; 10 is passed as the last truncate argument.
        	maxMessageWidth = 200;
        	mUserCustomMessage = StringUtils.truncate(
        		message, 
        		maxMessageWidth, 
        		mOutlineFont, 
        		10);
        }
        else
        {
        	mUserCustomMessage = null;
        }
        
        updateOperatorName();
    }
    
    public boolean receiveEvent(Event event) {
        switch (event.type) {
        
            // Event -124 is registered in the constructor; the operator name is recomputed and the
            // view redrawn.
            case -124:
                updateOperatorName();
                invalidate();
                return true;
        
            default:
                return super.receiveEvent(event);
        }
    }

    public void paint(Pen pen)
    {
        try {
            Bitmap bg = null;
            
            // Read once into a local so the referent is fetched from one reference object even if
            // the static is replaced.
            WeakReference ref = sCustomBackground;
            if (ref != null) {
                bg = (Bitmap) ref.get();
            }
            if (bg == null) {
                bg = initBackgroundBitmap();
            }
            if (bg != null) {
                pen.drawBitmap(0, 0, bg);
            }
            
            if (mUserCustomMessage != null) {
                
                // Draw the message with white outline.
                //
                pen.setFont(mOutlineFont);
                pen.setColor(0x000000);
                pen.setTextOutlineColor(0xffffff);
                
                // Centered horizontally; for example view width 220 and text width 100 puts x at
                // 60.
                int x = (getWidth() -
                    mOutlineFont.getWidth(mUserCustomMessage)) / 2;
                
                // The text baseline sits one ascent below row 114, so the glyph tops start at 114.
                int y = 114 + mOutlineFontAscent;
                pen.drawText(x, y, mUserCustomMessage);
            }
            
            if (mOperatorAlphaName != null) {	
            	// The color is not set here, so it keeps whatever the pen already had, e.g. black
            	// from the message above.
            	pen.setFont(mOutlineFont);
                pen.setTextOutlineColor(0xffffff);
                pen.drawText(mOperatorAlpha_x, mOperatorAlpha_y, mOperatorAlphaName);
            }
            
        }  catch (Exception e) {
            // The paint method doesn't allow for throwing an exception
            e.printStackTrace();
        }
    }

    public void onEnter() 
    {
        update();
    }

    /*
     * The KeyGuardView gets the current network operator name from the phone
     * interface.
     */
    private final void updateOperatorName() {
        // Standby text comes first; operator alpha is only tried when it is null, and its
        // exceptions are ignored.
        mOperatorAlphaName = Hardware.getPhoneInterface().getStandbyTextLine();
        
        if(mOperatorAlphaName == null) { 
        	// Sometimes getStandbyTextLine is null, so fall back on
        	// getOperatorAlpha for the operator name.
            try {
                mOperatorAlphaName = Hardware.getPhoneInterface().getOperatorAlpha();
                DEBUG.p("Bug 34650: getting operator name from getOperatorAlpha(): " + mOperatorAlphaName);
            } catch (Exception e) {}
        }
        
        if(mOperatorAlphaName != null) {
		    // Centered horizontally; the baseline sits one descent plus one pixel above the bottom
		    // edge, so descenders stay on screen.
		    mOperatorAlpha_x = (getWidth() - mOutlineFont.getWidth(mOperatorAlphaName)) / 2;
		    mOperatorAlpha_y = getHeight() - 1 - mOutlineFontDescent;
        }
    }

    public DefaultKeyGuardView() 
    {
        // Font metrics are cached once here; update and paint assume mOutlineFont is not null.
        mOutlineFont = Font.findBoldOutlineSystemFont();
        mOutlineFontAscent = mOutlineFont.getAscent();
        mOutlineFontDescent = mOutlineFont.getDescent();
   
        Application.registerForEvent(this, -124);
    }
    
    // Background bitmap, held weakly so the GC can reclaim it.
    static WeakReference  sCustomBackground;
}
