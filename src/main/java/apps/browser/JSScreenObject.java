/*
 * Gives scripts a read-only "screen" object whose sizes come from the browser window's frame
 * rectangle, captured once when the object is built. Color depth is chosen then too, from whether
 * the display is color. Reads work out each value from the stored Rect. Writes to the seven
 * properties are ignored, and since there are no methods, execMethod passes every id to the
 * superclass.
 */
package apps.browser;

import danger.ui.Rect;
import danger.ui.Screen;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunction;
import org.mozilla.javascript.IdScriptable;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

public final class JSScreenObject extends IdScriptable
{    
	public final String getClassName()
    {
        return "screen";
    }
	
    
    public final String getIdName(int methodId) {
        switch (methodId) {
            case Id_availHeight:    return "availHeight";
            case Id_availLeft:      return "availLeft";
            case Id_availTop:       return "availTop";
            case Id_availWidth:     return "availWidth";
            case Id_colorDepth:     return "colorDepth";
            case Id_height:         return "height";
            case Id_width:			return "width";
        }
        return null;
    }
    
    

// #string_id_map#
    protected final int mapNameToId(String s)
    {
        int id = 0;
        String X = null;
OL:     switch (s.length())
            {
            // The length picks one candidate name, and length 10 is split on a first character of
            // 'a'; the equals check below rejects near misses.
            case    5: 	X= "width";id=Id_width; break OL;
            case    6: 	X= "height";id=Id_height; break OL;
            case    8: 	X= "availTop";id=Id_availTop; break OL;
            case    9: 	X= "availLeft";id=Id_availLeft; break OL;
            case   10: 	if ( s.charAt(0) == 'a' ) { X= "availWidth";id=Id_availWidth; }
            			else { X= "colorDepth";id=Id_colorDepth; }
            			break OL;
            case   11: 	X= "availHeight";id=Id_availHeight; break OL;
            }
        if (X!=null && X!=s && !X.equals(s)) id = 0;
        return id;
    }

// #/string_id_map#

    protected final Object getIdValue(int id)
    {
        switch (id)
        {
        // width and availWidth are both right minus left, so a frame with left 0 and right 240
        // gives 240; height and availHeight are bottom minus top in the same way.
        case Id_width:     	return new Integer(rect.right - rect.left);
        case Id_height:     return new Integer(rect.bottom - rect.top);
        // availTop and availLeft are the frame's own top and left edges, not sizes.
        case Id_availTop:   return new Integer(rect.top);
        case Id_availLeft:  return new Integer(rect.left);
        case Id_availWidth: return new Integer(rect.right - rect.left);
        case Id_availHeight:return new Integer(rect.bottom - rect.top);
        // 16 on a color display and 2 otherwise, fixed when the object is built.
        case Id_colorDepth: return new Integer(colorDepth);
        }
        
        return super.getIdValue(id);
    }

    
    protected final void setIdValue(int id, Object value)
    {
        // Assignments to the seven screen properties are dropped, and only other ids reach the
        // superclass.
        switch (id)
        {
        case Id_width:     
        case Id_height:     
        case Id_availTop:   
        case Id_availLeft:  
        case Id_availWidth: 
        case Id_availHeight:
        case Id_colorDepth:
            return;
        }
        
        super.setIdValue(id, value);
    }

    public final Object execMethod(int methodId, IdFunction f,
                                   Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
            throws JavaScriptException
    {       
        switch(methodId)
        {
        }
        return super.execMethod(methodId, f, cx, scope, thisObj, args);
    }

    
    
    public final int maxInstanceId()
    {
        return MaxId;
    }
        
    public JSScreenObject(BrowserWindow w, JSWindowObject jsw)
    {
       	// The frame and color depth are read once here; getIdValue uses these fields and does not
       	// ask the window again.
       	rect = w.getFrame();
       	colorDepth = Screen.isColor() ? 16 : 2;
        
        setPrototype(null);
        setParentScope(jsw);
    }

    /**
     * The values are not in declaration order, but they must stay distinct, from 1 to 7, and below
     * MaxId of 8.
     */
    private static final int
        Id_height           = 6,
        Id_width            = 7,
        Id_availHeight      = 1,
        Id_availLeft		= 2,
        Id_availTop			= 3,
        Id_availWidth       = 4,
        Id_colorDepth       = 5,
        
        MaxId               = 8;
        
    /**
     * The window frame that all size properties are derived from.
     */
    private Rect rect;
    private int colorDepth;
}
