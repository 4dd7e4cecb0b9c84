package danger.kimba;

import danger.ui.Font;

/** A singleton class that manages a list of fonts.
 * Each font is looked up on its first get request and kept in an
 * array for faster later look-ups.
 *
 * Note that the IDs of the fonts are based on the array order of those
 * fonts, where the array of fonts is defined below. 
 */

public class KFontMgr
{
    /**
     * Created lazily and not synchronized, so two threads could briefly see separate instances.
     */
    static KFontMgr sMe = null;

    static final String[] sFontNames =
				 {
				     "Bort7",	"BortBold7",    "BortItalic7",	
				     "Bort9",	"BortBold9",    "BortItalic9",	
				     "Bort12",	"BortBold12",   "BortItalic12",	"BortBoldItalic12",	"BortBoldItalic7",	"BortBoldItalic9",	
				     "Knob6",	"Knob9",	"Knob12",	
				     "KnobBold6","KnobBold9",	"KnobBold12",	
				     "KnobItalic6","KnobItalic9",    "KnobItalic12",
				     "KnobBoldItalic6","KnobBoldItalic9","KnobBoldItalic12"	
				 };

    /** An application assumes this font in default cases.  You should only
     * change it if you know what you're doing.  It corresponds to a 
     * specific font ID in the sFontNames array above. */
    static final int DEFAULT_FONT_ID = 3; //"Bort9"
    
    private Font[] mFontArray = new Font[sFontNames.length];

    /** Get singleton instance */
    static KFontMgr getInstance()
    {
        if(sMe == null)
            sMe = new KFontMgr();
        return sMe;
    }
    
    /**
     * id must be in the range 0 to sFontNames.length-1, or this throws. A font that is not found
     * stays null and is looked up again on the next call.
     */
    public Font getFont(int id)
    {
        if (mFontArray[id] == null)
            mFontArray[id] = Font.findFont(sFontNames[id]);
        return mFontArray[id];
    }
}
