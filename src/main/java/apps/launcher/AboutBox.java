/*
 * Runs the About window, which cycles through three credit pages and scrolls each page's lines
 * upward inside a band between kTop and kBottom. The constructor loads the pages, icons and fonts
 * and starts a repeating Timer. An event of type -26 moves the shared offset adjust and
 * invalidates, and paint draws from adjust, shading rows near the band edges. paint also sets the
 * next and secret flags, which receiveEvent and adjustActionMenuState then act on. Letter keys set
 * targetAdjust so that later -26 events scroll quickly to a point in page 1 instead of stepping
 * one pixel.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.internal.DangerLicenseWindow;
import danger.system.Config;
import danger.text.span.CharacterSpan;
import danger.text.span.HTML;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.util.MetaStrings;

/**
 * The "About" window. Scrolls the credit pages upward, fading the text
 * in and out at the top and bottom of the scroll area.
 */
final class AboutBox extends ModuleWindow implements LauncherResources {

    // The fading gradient for the About box

    private static int kFadeGradient[] = new int[16];

    /* Initialize fading gradient */
    static {
        kFadeGradient[ 0] = 16777215;
        kFadeGradient[ 1] = 15658734;
        kFadeGradient[ 2] = 14540253;
        kFadeGradient[ 3] = 13421772;
        kFadeGradient[ 4] = 12303291;
        kFadeGradient[ 5] = 11184810;
        kFadeGradient[ 6] = 10066329;
        kFadeGradient[ 7] =  8947848;
        kFadeGradient[ 8] =  7829367;
        kFadeGradient[ 9] =  6710886;
        kFadeGradient[10] =  5592405;
        kFadeGradient[11] =  4473924;
        kFadeGradient[12] =  3355443;
        kFadeGradient[13] =  2236962;
        kFadeGradient[14] =  1118481;
        kFadeGradient[15] =        0;
    }

    private static final int kIndent = 10;
    /**
     * kTop and kBottom bound the vertical band the body text scrolls through: rows at or above
     * kTop are not drawn, and paint stops its loop once a row passes kBottom.
     */
    private static final int kTop = 75, kBottom = 140;
    /**
     * Vertical step between consecutive body lines, also used as the width of the fade zones at
     * each band edge.
     */
    private static final int SPACING = 13;
    private static final int NUM_CREDITS = 3;            // the number of credits categories

    private Timer timer;
    /**
     * While true, -26 events return without moving the text; the space key toggles it.
     */
    private boolean pause;
    private Font BigFont;
    private Font SmallFont;
    /**
     * Offset of the first body line below kTop; decremented to scroll up. The start value 78 puts
     * that line at y 153, below kBottom 140, so each page enters from the bottom.
     */
    private int adjust;
    private int targetAdjust; // scroll target when jumping by letter; 0 when not jumping
    private String[][] m_credits;                        // array of credits, with [x][0] being the 
    // page header
    private int m_currCreditsIndex;                        // index into m_credits, the first dimension array being shown
    private DangerLicenseWindow mLicenseWindow;
    /**
     * Written by paint; adjustActionMenuState shows menu item 1 only while it is true.
     */
    private boolean secret;
    private Bitmap bitmap;
    /**
     * Set by paint once every line has scrolled above kTop; the next -26 event clears it and
     * restarts the scroll.
     */
    private boolean next;
    private Bitmap[] mIcons;

    /**
     * When false, finishing a page restarts the same page instead of advancing; typing a letter
     * forces it true.
     */
    private boolean mShowCredits;

    public static final ModuleWindow createAndShow() {
        ModuleWindow window = new AboutBox();
        window.show();
        return window;
    }

    final int getPrefsSubMenuItemID() {
        return 16;
    }

    @Override final public boolean receiveEvent(Event e) 
    {
        switch (e.type) {
            // When next is set the page restarts at adjust 78 and, if credits are shown, advances
            // modulo NUM_CREDITS, skipping one following empty page so paint never reads header
            // [0] of an empty array.
            case -26:
                if (pause) return true;
                if (next) {
                    next = false;
                    adjust = 78;
                    if (mShowCredits) {
                        m_currCreditsIndex = (m_currCreditsIndex + 1) % NUM_CREDITS;
                        if (m_credits[m_currCreditsIndex].length == 0) {
                            m_currCreditsIndex = (m_currCreditsIndex + 1) % NUM_CREDITS;
                        }
                    }
                } else {
                    // A pending jump moves 5 pixels per event. Example: from adjust 78 to
                    // targetAdjust -1482, adjust drops 5 at a time to -1477, where the gap is 5,
                    // so targetAdjust is cleared and normal one-pixel scrolling resumes.
                    if (targetAdjust != 0) {
                        if (m_currCreditsIndex == 1 && (adjust - targetAdjust) <= 5) {
                            // A target below the current text (targetAdjust more than 5 above
                            // adjust) scrolls back down 5 at a time.
                            if ((targetAdjust - adjust) > 5) {
                                adjust += 5; // scroll back down
                            } else {
                                targetAdjust = 0; // back to main scroll loop
                                adjust--;
                            }
                        } else {
                            adjust -= 5;
                        }
                    } else {
                        adjust--;
                    }
                    invalidate();
                }
                return true;



            case EVENT_VIEW_LICENSE:
                if (mLicenseWindow == null) {
                    mLicenseWindow = new DangerLicenseWindow(false);
                }
                mLicenseWindow.show();
                return true;



            case EVENT_SECRET:
                secret();
                return true;
        }

        return super.receiveEvent(e);
    }

    /**
     * Callers pass the current page index plus or minus one, so wrapping a single step past either
     * end is enough here.
     */
    private final Bitmap Icon(int index)
    {
        // wrap around at both ends of the icon list
        if (index < 0) return mIcons[mIcons.length - 1];
        if (index >= mIcons.length) return mIcons[0];
        return mIcons[index];
    }

    public final void paint(Pen p) 
    {
        getHeight();
        int x, y, color;
        boolean saw_it = false;
        String is;
        String currCredits[] = m_credits[m_currCreditsIndex];

        clear(p);
        p.drawBitmap(0, 10, bitmap);
        // Current page icon in the middle, the next page's icon above it and the previous page's
        // icon below it.
        p.drawBitmap(185, 49, Icon(m_currCreditsIndex));
        p.drawBitmap(216, 19, Icon(m_currCreditsIndex + 1));
        p.drawBitmap(216, 81, Icon(m_currCreditsIndex - 1));

        color = 0xffffff;
        x = 6 + 10;
        y = 4 + 22;

        p.setColor(color);
        p.setFont(BigFont);
        if (Config.hasOption("draw_device_name_in_credits") == true) {
            p.drawText(x, y, MetaStrings.get(2));
        }
        // Element 0 of each page is its header, drawn in the big font; body lines start at element
        // 1.
        p.drawText(20 + kIndent, 26 + 2 * SPACING, currCredits[0]);

        color = kFadeGradient[15];
        p.setColor(color);
        p.setFont(SmallFont);
        p.setClip(0, kTop, getWidth(), kBottom);

        // Both coordinates start from adjust and grow by SPACING for each line.
        x = kIndent + adjust;
        y = kTop + adjust;
        int numStrings = currCredits.length;
        for (int index = 1; index < numStrings; index++) {
            is = currCredits[index];

            // A line starting with "!" makes the secret menu item appear
            // while that line has been scrolled through.
            if (is.length() > 0) {
                if (is.charAt(0) == '!') {
                    is = is.substring(1);
                    saw_it = true;
                }
                // "image:N" lines draw bitmap N centered within two thirds of the width; a
                // non-numeric N makes Integer.parseInt throw out of paint.
                if (is.startsWith("image:")) {
                    int arg = Integer.parseInt(is.substring(6));
                    Bitmap b = Launcher.sMe.getBitmap(arg);

                    if ((y + b.getHeight()) > kTop) {
                        p.drawBitmap(x + ((getWidth() * 2 / 3) - b.getWidth()) / 2,
                                y - SPACING + 2,
                                b);
                    }
                    // Together with the SPACING added below, this advances by the bitmap height
                    // plus 2, so the next text line starts under the image.
                    x += b.getHeight() - SPACING + 2;
                    y += b.getHeight() - SPACING + 2;
                } else {
                    // Rows fade within 13 pixels of either band edge. Example: y 80 gives 15 - (88
                    // - 80) = 7; y 135 gives 15 - (135 - 127) = 7; rows between 88 and 127 use
                    // entry 15.
                    if (y > kTop) {
                        if (y < (kTop + 13)) {
                            color = 15 - (kTop + 13 - y);
                        } else if (y > (kBottom - 13)) {
                            color = 15 - (y - (kBottom - 13));
                        } else {
                            color = 15;
                        }
                        // Clamping keeps the index within 4..15 of kFadeGradient, so rows far
                        // outside the band still get a valid entry.
                        if (color < 4) color = 4;
                        if (color > 15) color = 15;

                        p.setColor(kFadeGradient[color]);

                        // Lines starting with "<html" are parsed as HTML spans; all others are
                        // drawn as plain text.
                        if (is.startsWith("<html")) {
                            CharacterSpan.Series.drawText(p, x, y, HTML.fromHTML(is));
                        } else {
                            p.drawText(x, y, is);
                        }
                    }
                }
            }
            x += SPACING;
            y += SPACING;
            // Stopping at the first row past kBottom means secret only reflects '!' lines among
            // the rows reached; the loop does not reach the end-of-page check on this path.
            if (y > kBottom) {
                secret = saw_it;
                return;
            }
        }

        /* All lines have scrolled past the top; move on to the next page */
        if (y < kTop) next = true;
    }

    public final void adjustActionMenuState(Menu menu) 
    {
        menu.showItemWithID(1, secret);
        super.adjustActionMenuState(menu);
    }

    @Override final public boolean eventKeyUp(char key, Event e) 
    {
        // Any key-up reaching this window closes it.
        hide();
        return true;
    }

    @Override final public boolean eventShortcut(char key, Event e) 
    {
        int d = e.data;

        // Key data 56 with modifier 1 or 2 opens the snow window as well.
        if ((d == 56) && (e.modifierIsActive(2) ||
                e.modifierIsActive(1))) {
            secret();
            return true;
        }

        if (key == ' ') {
            pause = !pause;
            return true;

        }
        // Only lowercase letters jump; every other key goes to ModuleWindow.
        if (key < 'a' || key > 'z') {
            return super.eventShortcut(key, e);
        }
        // On page 1 a letter picks a proportional slot. Example: 260 entries and 'm' give
        // skipNames 260 * 12 / 26 = 120 and targetAdjust 78 - 13 * 120 = -1482.
        if (m_currCreditsIndex == 1) {
            /*  for a sorted name list with 26 letters we divide skip list into 26 pieces
             *  and jump to that into that index
             */
            final int skipNames = (m_credits[1].length * (key - 'a')/26);
            targetAdjust = 78 - (SPACING * skipNames);
        } else {
            // On any other page the first letter only switches to page 1 from the start; a second
            // letter then jumps.
            mShowCredits = true;
            m_currCreditsIndex = 1;
            next = false;
            adjust = 78;
        }
        return true;
    }

    private final void secret()
    {
        new SnowWindow().show();
    }

    @Override final public boolean eventWidgetUp(int i, Event e) 
    {
        boolean wasHandled = false;
        switch (i) {
            // -3 and -2 fall through to hide and report the event handled; -9 hides but still
            // passes the event to ModuleWindow.
            case -3:
            case -2:
                wasHandled = true;
            case -9:
                hide();
                break;
        }

        if (wasHandled)
            return true;
        else
            return super.eventWidgetUp(i, e);
    }

    protected final void onHide() 
    {
        // Stops the repeating timer started in the constructor, so no more -26 scrolling events
        // come from it once hidden.
        timer.stop();
        super.onHide();
    }

    /**
     * Creates another array with one field for each \n detected.
     * Each field holds one line of the source strings.
     * 
     * Used to make the fields shorter so they will fit on one line
     */
    private final String[] split(String[] src)
    {
        // First pass counts newlines, so the result needs one slot per source string plus one per
        // newline.
        int i, numLines = 0;
        for (i = 0; i < src.length; i++) {
            int e;

            e = src[i].indexOf('\n');
            while (e != -1) {
                numLines++;
                e = src[i].indexOf('\n', e + 1);
            }
        }

        String dest[] = new String[src.length + numLines];
        int j = 0;

        for (i = 0; i < src.length; i++) {
            int s, e;

            s = 0;
            e = src[i].indexOf('\n');
            while (e != -1) {
                // Each newline ends a line. Example: "a\nb" yields "a" and "b", and "a\n" yields
                // "a" and "".
                dest[j++] = src[i].substring(s, e);
                s = e + 1;
                e = src[i].indexOf('\n', s);
            }
            // Strings with no newline are stored as they are.
            if (s == 0) {
                dest[j++] = src[i];
            } else {
                dest[j++] = src[i].substring(s);
            }
        }

        return dest;
    }

    private final void resetCreditsIndex() {
        m_currCreditsIndex = 0;
    }
    
    private AboutBox() 
    {
        super(true);
        resetCreditsIndex();
        // The hide_credits option stops page cycling until a letter key turns it back on.
        mShowCredits = !Config.hasOption("hide_credits");
        setupMenu(185, 2);

        ResourceDatabase rdb = Launcher.sMe.getResources();
        m_credits = new String[NUM_CREDITS][];
        // Page 0 is split on newlines; page 1 joins two string arrays, the second copied starting
        // at offset c1; page 2 is used as loaded.
        m_credits[0] = split(rdb.getStringArray(46));
        int c1 = rdb.getStringArraySize(53);
        int c2 = rdb.getStringArraySize(96);
        m_credits[1] = new String[c1 + c2];
        rdb.getStringArray(53, m_credits[1], 0);
        rdb.getStringArray(96, m_credits[1], c1);
        m_credits[2] = rdb.getStringArray(181);
        m_currCreditsIndex = 0;

        /* Initialize the bitmap array */
        bitmap = Launcher.sMe.getBitmap(18);

        // One icon per credit page, in page order, since Icon indexes this array by page number.
        mIcons = new Bitmap[NUM_CREDITS];
        mIcons[0] = Launcher.sMe.getBitmap(19);
        mIcons[1] = Launcher.sMe.getBitmap(25);
        mIcons[2] = Launcher.sMe.getBitmap(21);

        BigFont = Font.findFont("BortBold12");
        SmallFont = Font.findFont("BortBold9");
        // The repeating timer fires every 100 units with this window as target; onHide stops it.
        timer = new Timer(100, true, this);
        timer.start();
        adjust = 78;
        targetAdjust = 0;
    }
}
