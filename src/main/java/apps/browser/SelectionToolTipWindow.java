/*
 * Tooltip strip for selection mode that draws a label and forwards input to the browser. Every
 * widget, key, shortcut and pulse handler looks up the current browser instance's BrowserWindow
 * and returns that window's result. Each falls back to the DialogWindow default only when that
 * window is null. paint fills a rounded rectangle the width of the screen and WINDOW_HEIGHT high,
 * then draws a resource string centered in white with an outline. The outline font is shared by
 * all instances and looked up on first construction.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Screen;

/**
 * Special case DialogWindow subclass to be a tooltip display
 * for selection/cutnpaste mode. Automatically redirects event handling
 * to the browser window.
 *
 */
public final class SelectionToolTipWindow extends DialogWindow {
    /**
     * Shared by all instances; set once by the first constructor and used by paint for width,
     * ascent and drawing.
     */
    private static Font sFont;

    /**
     * Height of the painted strip, passed to the fill as its vertical extent.
     */
    private static int WINDOW_HEIGHT   = 17;
    private static int BACKGROUNDCOLOR = 0x304070;

    /**
     * Nothing to set up after decoding; all drawing happens in paint.
     */
    public final void onDecoded() 
    {
    }

    public final boolean eventWidgetDown(int inWhichWidget, Event theEvent) {
        // Forwarding means input reaching this window acts on the browser window instead; the same
        // pattern repeats in each handler below.
        BrowserWindow browserWindow =
            Browser.getInstance().getCurrentBrowserInstance().getBrowserWindow();
        if (browserWindow != null) return browserWindow.eventWidgetDown(inWhichWidget, theEvent);
        return super.eventWidgetDown(inWhichWidget, theEvent);
    }

    public final boolean eventWidgetUp(int inWhichWidget, Event theEvent) {
        BrowserWindow browserWindow =
            Browser.getInstance().getCurrentBrowserInstance().getBrowserWindow();
        if (browserWindow != null) return browserWindow.eventWidgetUp(inWhichWidget, theEvent);
        return super.eventWidgetUp(inWhichWidget, theEvent);
    }

    public final boolean eventWidgetHeld(int inWhichWidget, Event theEvent) {
        BrowserWindow browserWindow =
            Browser.getInstance().getCurrentBrowserInstance().getBrowserWindow();
        if (browserWindow != null) return browserWindow.eventWidgetHeld(inWhichWidget, theEvent);
        return super.eventWidgetHeld(inWhichWidget, theEvent);
    }

    public final boolean eventKeyUp(char inKey, Event theEvent) {
        BrowserWindow browserWindow =
            Browser.getInstance().getCurrentBrowserInstance().getBrowserWindow();
        if (browserWindow != null) return browserWindow.eventKeyUp(inKey, theEvent);
        return super.eventKeyUp(inKey, theEvent);
    }

    public final boolean eventKeyDown(char inKey, Event theEvent) {
        BrowserWindow browserWindow =
            Browser.getInstance().getCurrentBrowserInstance().getBrowserWindow();
        if (browserWindow != null) return browserWindow.eventKeyDown(inKey, theEvent);
        return super.eventKeyDown(inKey, theEvent);
    }

    public final boolean eventRawKeyUp(int keycode, Event theEvent) {
        BrowserWindow browserWindow =
            Browser.getInstance().getCurrentBrowserInstance().getBrowserWindow();
        if (browserWindow != null) return browserWindow.eventRawKeyUp(keycode, theEvent);
        return super.eventRawKeyUp(keycode, theEvent);
    }

    public final boolean eventRawKeyHeld(int keycode, Event theEvent) {
        BrowserWindow browserWindow =
            Browser.getInstance().getCurrentBrowserInstance().getBrowserWindow();
        if (browserWindow != null) return browserWindow.eventRawKeyHeld(keycode, theEvent);
        return super.eventRawKeyHeld(keycode, theEvent);
    }

    public final boolean eventKeyRepeat(char inKey, Event theEvent) {
        BrowserWindow browserWindow =
            Browser.getInstance().getCurrentBrowserInstance().getBrowserWindow();
        if (browserWindow != null) return browserWindow.eventKeyRepeat(inKey, theEvent);
        return super.eventKeyRepeat(inKey, theEvent);
    }

    public final boolean eventPeriodicPulse(int timeOfLastPulse) {
        BrowserWindow browserWindow =
            Browser.getInstance().getCurrentBrowserInstance().getBrowserWindow();
        if (browserWindow != null) return browserWindow.eventPeriodicPulse(timeOfLastPulse);
        return super.eventPeriodicPulse(timeOfLastPulse);
    }

    public final boolean eventShortcut(char keyChar, Event theEvent) {
        BrowserWindow browserWindow =
            Browser.getInstance().getCurrentBrowserInstance().getBrowserWindow();
        if (browserWindow != null) return browserWindow.eventShortcut(keyChar, theEvent);
        return super.eventShortcut(keyChar, theEvent);
    }

    public final void paint(Pen pen) {  
        int arcSize = 7;        
        // The text outline color comes from the window style.
        int frameColor = mStyle.getColor(62); // dark line 

        int x = 0;
        int y = 0;
        int w = Screen.getWidth();
        int h = WINDOW_HEIGHT;

        pen.setColor(BACKGROUNDCOLOR);      
        pen.fillRoundRect(x, y, x + w, h, arcSize, arcSize);

        String selectString = Browser.getInstance().getString(148);
        int stringWidth = sFont.getWidth(selectString);

        pen.setColor(0xFFFFFF);                     
        pen.setTextOutlineColor(frameColor);        
        pen.setFont(sFont);

        // Centers the text horizontally: a screen 240 wide and text 100 wide give an offset of 70.
        int offset = (w - stringWidth) / 2;
        // The baseline sits at 2 plus the font ascent, so the glyph tops start 2 below the top
        // edge.
        int textY = 2 + sFont.getAscent();
        pen.drawText(offset, textY, selectString);
    }

    public SelectionToolTipWindow() 
    {
        setWindowStyle(1);
        
        // The lookup happens only once; later instances reuse the same font.
        if (sFont == null) {
            sFont = Font.findOutlineSystemFont();
        }
    }
}
