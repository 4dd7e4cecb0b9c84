/*
 * Draws list items that each carry an AutoTextRule as their event argument. Each item appears as
 * the replaced text, an arrow glyph and the replacement text, and the glyph bitmap depends on
 * whether the list is enabled.
 */
package apps.launcher;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.MetaKeyDictionary;

// List of auto-text rules, each drawn as "replaced -> replacement".

public final class AutoTextListView extends ListView implements LauncherResources {

    private Bitmap mEnabledArrowGlyph;
    private Bitmap mDisabledArrowGlyph;

    /**
     * Load the arrow glyphs for this list
     */
    public AutoTextListView() 
    {
        mEnabledArrowGlyph = Launcher.sMe.getBitmap(43);
        mDisabledArrowGlyph = Launcher.sMe.getBitmap(42);
    }
    @Override
    public final void drawListItem( Pen p, MenuItem inItem, Rect inRect,
            boolean inValue ) 
    {
        Bitmap arrowGlyph = isEnabled() ? mEnabledArrowGlyph : mDisabledArrowGlyph;
        
        p.setColor(mStyle.getLabelColor(isEnabled(), inValue));
        Event e = inItem.getEvent();
        AutoTextRule atr = (AutoTextRule)e.argument;
        // MetaKeyDictionary may give a display form for the replacement; when it returns null the
        // raw replacement text is shown.
        String value = MetaKeyDictionary.getDisplayString(atr.replaceWith);
        if (value == null)
            value = atr.replaceWith;
        int xLoc = inRect.left;
        
        Font font = inItem.getFont(true);

        p.setFont( font );  
        p.drawText( xLoc, inRect.top + font.getAscent(), atr.replaced );
        // Positions advance left to right: text width plus a 2-pixel gap, then glyph width plus a
        // 2-pixel gap.
        xLoc += font.getWidth( atr.replaced ) + 2;
        p.drawBitmap( xLoc, inRect.top + 2, arrowGlyph, inValue );
        xLoc += mEnabledArrowGlyph.getWidth() + 2;
        p.drawText( xLoc, inRect.top + font.getAscent(), value );
    }

}
