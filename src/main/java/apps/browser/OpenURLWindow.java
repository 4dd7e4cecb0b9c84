/*
 * Shows a single-row window as wide as the screen, with a label and a type-ahead text field fed by
 * the app's URL finder, placed at the top of the current browser window. show resets the field and
 * finder each time the window opens. Return or the matching widget event runs SelectURL, which
 * takes the chosen menu entry or the typed text. That text is either put back into the field (for
 * "edit:" entries and auto-menu picks) or sent to the app as a load event.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.TypeAheadTextField;
import danger.ui.Window;

public class OpenURLWindow extends Window implements Resources, BrowserStrings
{
    /**
     * Pixel spacing used by Layout to size the text field and the window height.
     */
    static final int LEFT_MARGIN = 5; // get rid of these
    static final int TOP_MARGIN = 1;
    static final int RIGHT_MARGIN = 6;
    static final int BOTTOM_MARGIN = 2;
    static final int COLUMN_GAP = 2;

    TypeAheadTextField mURLTextField;
    URLFinder          mURLFinder;

    /**
     * Builds the children and sizes the window. Example: with a width of 240 and a 30-pixel label,
     * the field gets 240 - (5 + 30 + 2 + 6) = 197 pixels; with a 20-pixel field the height is 1 +
     * 20 + 2 = 23, then 24 after the border adjustment.
     */
    void Layout()
    {
        Browser app = Browser.getInstance();

        int WindowHeight = 0;

        StaticText urlLabel = new StaticText(app.getString(22));

        urlLabel.setLeft(LEFT_MARGIN);
        urlLabel.setTransparent(true);
        urlLabel.setAlignment(2);

        urlLabel.setFont(Font.findBoldOutlineSystemFont());
        urlLabel.swapStyleColors(6, 7);

        urlLabel.show();
        addChild(urlLabel);

        mURLTextField = new TypeAheadTextField(mURLFinder);
        mURLTextField.setListener(this);
        mURLTextField.setMaxToolTipLines(5);
        mURLTextField.setUpdateMenuTimeout(250);
        mURLTextField.setAdvanceFocusOnReturnKey(false);
        mURLTextField.setWidth((getWidth() - (LEFT_MARGIN + urlLabel.getWidth() + COLUMN_GAP + RIGHT_MARGIN)));

        Layout.positionToRight(mURLTextField, urlLabel, COLUMN_GAP);

        mURLTextField.show();
        addChild(mURLTextField);

        WindowHeight += TOP_MARGIN + mURLTextField.getHeight() + BOTTOM_MARGIN;

        // The width always becomes the full screen width, whatever width the field was sized
        // against above.
        setSize(Screen.getWidth(), WindowHeight);

        // Needs a current browser instance with a window, so the window cannot be built before one
        // exists.
        SetPosition();

        // Centering runs after the final size is set, so it uses the new height.
        Layout.centerVertical(urlLabel);
        Layout.centerVertical(mURLTextField);

        setHeight(getHeight() + 1); // add border height to y value

        setFocusedChild(mURLTextField);
    }

    void associateOwnerWindow(Window owner)
    {
        mURLTextField.setOwnerWindow(owner);
    }

    /**
     * Places the window at the screen's left edge, level with the top of the current browser
     * window; it is called again on each show in case that window has moved.
     */
    void SetPosition()
    {
        Browser theApp = Browser.getInstance();
        BrowserInstance theBrowser = theApp.getCurrentBrowserInstance();
        BrowserWindow theBrowserWindow = theBrowser.getBrowserWindow();

        setPosition(0, theBrowserWindow.getTop());
    }

    void SetURL(String url, boolean selectIt)
    {
        mURLTextField.setText(url);
        if (selectIt)
            mURLTextField.selectAll();
    }

    void ClearURL()
    {
        mURLTextField.clear();
    }

    String GetURL()
    {
        String url;
        url = mURLTextField.toString();
        return url;
    }

    /**
     * Exceptions thrown while drawing are printed and not passed on.
     */
    public void paint(Pen pen)
    {
        try
        {
            DrawBackground(pen);
            paintChildren(pen);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the bounds grown by one pixel on the left, top and right with the background colour.
     * It then puts those edges back and raises the bottom by one, filling that smaller rectangle
     * with the frame colour, so the background colour shows only as a thin outer band.
     */
    void DrawBackground(Pen pen)
    {
        Rect rect = getBounds();

        pen.setColor(mStyle.getBackgroundColor(true, false));
        rect.left--;
        rect.top--;
        rect.right++;
        pen.fillRoundRect(rect, 7, 9);

        rect.left++;
        rect.top++;
        rect.right--;
        rect.bottom--;
        pen.setColor(mStyle.getFrameColor(true));
        pen.fillRoundRect(rect, 7, 9);
    }

    public void show()
    {
        try
        {
            SetPosition();
            // Clears any earlier menu choice so SelectURL falls back to the typed text until a new
            // choice is made.
            mURLTextField.setUserData(null);
            mURLFinder.reset();
            mURLTextField.show();

            setFocusedChild(mURLTextField);

            BrowserWindow browserWindow;

            Browser browserApp = Browser.getInstance();
            BrowserInstance browser = browserApp.getCurrentBrowserInstance();

            browserWindow = browser.getBrowserWindow();
            associateOwnerWindow(browserWindow);

            super.show();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void hide()
    {
        setFocusedChild(null);
        super.hide();
    }

    /**
     * Widgets -20 and -3 close the window, and -2 selects the URL using the event's modifiers;
     * anything else goes to the base class.
     */
    public boolean eventWidgetUp(int whichWidget, Event event)
    {
        boolean result = false;

        switch (whichWidget)
        {
            case -20:
            case -3:
                hide();
                result = true;
                break;

            case -2:
                SelectURL(event.modifiers);
                result = true;
                break;

            default:
                result = super.eventWidgetUp(whichWidget, event);
                break;
        }

        return result;
    }

    public boolean eventWidgetDown(int whichWidget, Event event)
    {
        // widget -9 is left unhandled here

        if (whichWidget == -9)
            return false;

        return super.eventWidgetDown(whichWidget, event);
    }

    /**
     * Return selects the URL like widget -2; other keys go to the base class.
     */
    public boolean eventKeyUp(char which, Event evt)
    {
        boolean result;

        switch (which)
        {
            case '\r':
                SelectURL(evt.modifiers);
                result = true;
                break;

            default:
                result = super.eventKeyUp(which, evt);
                break;
        }

        return result;
    }

    /**
     * Prefers the URL stored as the field's user data over the field text.
     */
    void SelectURL(int modifiers)
    {
        String urlStr = (String)mURLTextField.getUserData();
        if (urlStr == null)
            urlStr = GetURL();

        // Example: "edit:example.org/page" puts "example.org/page" into the field to be edited and
        // loads nothing.
        if (urlStr.startsWith("edit:"))
        {
            urlStr = urlStr.substring("edit:".length());
            mURLTextField.setText(urlStr);
            mURLTextField.setUserData(null);
            return;
        }

        // If we got here in response to an auto-menu selection (modifier bit 1),
        // we just set the input text field to the text of the selection
        // and don't load it, so the user can add arguments.
        // Search requests are always loaded.

        if ((modifiers & 1) != 0 && !urlStr.startsWith("search:"))
        {
            mURLTextField.setText(urlStr);
            mURLTextField.setUserData(null);
            mURLTextField.hideMenu();
            return;
        }

        // The window hides first, and an empty URL then closes it without sending a load event.
        hide();
        // 32813: load the URL
        if (urlStr.length() != 0)
            Browser.getInstance().sendEvent(32813, 0, 0, urlStr);
    }

    /**
     * The URL finder must be fetched before Layout, which passes it to the new text field; any
     * exception is only printed, so the window may be left partly built.
     */
    public OpenURLWindow()
    {
        try
        {
            dropOrphanedEvents(false);

            mURLFinder = Browser.getInstance().getURLFinder();

            Layout();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
