/*
 * Base screen window that, on first construction, loads the system and bold system fonts and their
 * metrics into static fields shared by every later instance.
 */
package apps.telephone;

import danger.ui.Font;
import danger.ui.ScreenWindow;

class BaseEmergencyScreen extends ScreenWindow {
	protected static Font sFont;
	private static int sFontDescent;
	protected static Font sBoldFont;
	private static int sBoldFontAscent;
	private static int sBoldFontDescent;
	private static int sBoldFontHeight;
	
	public BaseEmergencyScreen() {
		super(false);
		// A null sFont means no instance has been built yet, so the fonts are looked up only once.
		if (sFont == null) {
			sFont = Font.findSystemFont();
			sFontDescent = sFont.getDescent();
			sBoldFont = Font.findBoldSystemFont();
			sBoldFontAscent = sBoldFont.getAscent();
			sBoldFontDescent = sBoldFont.getDescent();
			sBoldFontHeight = sBoldFontAscent + sBoldFontDescent;
		}
	}
}
