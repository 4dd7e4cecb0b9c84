/*
 * Builds one attachment row: an icon or caller-supplied thumbnail in a left column, the attachment
 * name in a wrapping text box, and a "MIME type : size" line under it, then fits the container
 * around those children. Painting fills a rounded background and draws a two-pixel frame whose
 * color follows the focus state. A backspace key-up sends event type 35 toward the parent. Event
 * 55 hands an Attachment to the ToneGallery, which reports back as event 94 and is answered with
 * an alert. Both constructors set mAttachment and mSelectable before AddChildren, because the
 * layout reads them.
 */
package apps.email;

import danger.app.Event;
import danger.audio.ToneGallery;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.EditText;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.MetaBitmaps;
import danger.util.StringUtils;

public class AttachmentView extends Container
      implements EmailCommands, EmailResources
{

    /**
     * Lays children out from the top; thumbnail may be null. Audio types get the speaker icon,
     * vCards get bitmap 328, and anything else gets the generic icon only when there is no
     * thumbnail. Icons are centred in a left column of width margin: for example, margin 35 and a
     * 15-pixel icon give x = 10.
     */
    void AddChildren(View thumbnail)
    {
        ImageView b = null;
        StaticTextBox s = null;
        Attachment a = mAttachment;
        boolean isAudio = false;

        if (StringUtils.isEmpty(a.mName) &&
            a.mOriginalMIMEType.equalsIgnoreCase("text/plain"))
        {
            setHeight(5); // just to keep it from vanishing
            return;
        }

        String data =
            a.mOriginalMIMEType+" : "+StringUtils.makeSizeString(a.mOriginalSize);

        // Both icons live in static fields, loaded on first use and shared by every view
        // afterwards.
        if (sAttachmentIcon == null)
            sAttachmentIcon = Email.GetInstance().getBitmap(22);
        if (sSpeakerIcon == null)
            sSpeakerIcon = MetaBitmaps.get(300);

        // Selectable rows use a fixed 35-pixel column; other rows use just the generic icon's
        // width.
        int margin = mSelectable ? 35 : sAttachmentIcon.getWidth();

        if (StringUtils.startsWithIgnoreCase(a.mOriginalMIMEType, "audio/"))
        {
            b = new ImageView(sSpeakerIcon);
            isAudio = true;
        }
        else if (a.isVCard())
            b = new ImageView(Email.GetInstance().getBitmap(328));
        else if (thumbnail == null)
            b = new ImageView(sAttachmentIcon);

        if (b != null)
        {
            b.setPosition((margin - b.getWidth())/2, 0);
            addChild(b);
            b.show();
        }

        {
            View junk = new View();
            addChild(junk);
            junk.setPosition(0, 0);
            junk.show();
        }

        if (!StringUtils.isEmpty(a.mName))
        {
            // The name box spans the screen less 5, the margin and two 2-pixel gaps; for example,
            // a 240-pixel screen with margin 35 gives 196. An audio thumbnail sits on the right,
            // so the width shrinks by its width less 2: a 40-pixel thumbnail takes 38 off.
            int wid = Screen.getWidth() - 5 - margin - 2 - 2;

            if (thumbnail != null && isAudio)
                wid -= thumbnail.getWidth() - 2;

            s = new StaticTextBox();
            s.setHasBorder(false);
            s.setAutoResize(true);
            s.setWidth(wid);
            s.setText(a.mName);
            s.setPosition(margin+2, 0);
            addChild(s);
            s.show();
        }

        StaticText i = new StaticText(data);

        // The size line goes 2 pixels under the name, or at the top when there is no name.
        if (s != null)
            Layout.positionBelow(i, s, margin+2, 2);
        else
            i.setPosition(margin+2, 0);
        addChild(i);
        i.show();

        int bottom = i.getBottom();

        // The thumbnail is centred vertically against the bottom of the size line: bottom 30 and
        // height 20 give y = 5. Audio thumbnails sit 6 pixels in from the right edge, which uses
        // getWidth(), so only the four-argument constructor, which sets the width first, gives
        // them a sensible x. Others are centred in the margin column like the icons.
        if (thumbnail != null)
        {
            if (isAudio)
                thumbnail.setPosition(getWidth()-thumbnail.getWidth()-6,
                                      (bottom - thumbnail.getHeight())/2);
            else
                thumbnail.setPosition((margin - thumbnail.getWidth())/2,
                                      (bottom - thumbnail.getHeight())/2);
            addChild(thumbnail);
            thumbnail.show();
        }

        // Resizes the container around its children with 3 pixels on each side, so the height
        // follows whatever rows were added.
        snapToChildren(3, 3, 3, 3);
    }

    /**
     * The children are painted over the rounded background, then the frame is drawn last so it
     * sits on top. The frame uses the style's focused or unfocused color only while mFocusVisible
     * is set and the view accepts focus. Otherwise it takes the parent's background color, which
     * needs a parent, so the frame blends into the surroundings.
     */
    public final void paint(Pen p)
    {
        Rect r = getBounds();
        p.setColor(getBackgroundColor());
        p.fillRoundRect(r, 3, 3);
        paintChildren(p);

        if (mFocusVisible && getAcceptFocus())
        {
            if (!isFocused())
                p.setColor(mStyle.getFrameColor(true, false));
            else
                p.setColor(mStyle.getFrameColor(true, true));
        }
        else
            p.setColor(getParent().getBackgroundColor());
        p.setSize(2, 2);
        // Pulls the right and bottom edges in by one so the 2x2 pen stroke stays inside the
        // bounds.
        r.right-- ; r.bottom--;
        p.drawRoundRect(r, 3, 3);
    }

    /**
     * Focus is offered to the focusable children in the direction of travel, first or last child
     * first. The rectangle is shifted into child coordinates and back around each call, so the
     * caller's r comes back unchanged. The view judges itself only when no child is focusable; the
     * constructors turn off its own focus acceptance.
     */
    public boolean willFocusWithin(Rect r, boolean inFromAbove)
    {
        boolean				any_focusable = false;
        View				theFocus;
        boolean				result;

        // Find the child to check, based on the focus direction.
        if (inFromAbove)
            theFocus = getFirstFocusableChild();
        else
            theFocus = getLastFocusableChild();

        // Find out if any children accept focus.
        while (theFocus != null)
        {
            any_focusable = true;

            // Let this child decide if it will accept the focus.
            // Adjust the rectangle into the child's coordinates.
            r.translate(-getLeft(), -getTop());
            result = theFocus.willFocusWithin(r, inFromAbove);
            r.translate(getLeft(), getTop());

            // Accept the child's decision.
            if (result) return true;

            // Try the next child.
            if (inFromAbove)
                theFocus = getNextFocusableChild(theFocus);
            else
                theFocus = getPrevFocusableChild(theFocus);
        }

        // If no children accepted focus, then this container tries.
        if (!any_focusable)
        {
            // If partial focus is not allowed and we fit inside the
            // margins, we must be fully visible (no margins).
            if (!getPartialFocusOK()
                    && getHeight() <= (r.bottom - r.top - 2 * getScrollFocusMargin()) )
            {
                // A view that fits within r less both scroll margins must lie wholly inside r. For
                // example, with r from 0 to 100, margin 10 and height 80, 80 <= 80, so the full
                // view must be visible.
                return r.top <= getTop() && r.bottom >= getTop() + getHeight();
            }
            // Otherwise it is enough to overlap r once the margin is trimmed from its top and
            // bottom.
            return r.top + getScrollFocusMargin() <= getTop() + getHeight()
                    && r.bottom - getScrollFocusMargin() >= getTop();
        }

        // All children have refused the focus.
        return false;
    }

    /**
     * Acts on release rather than press; the event targets the parent and carries this view as its
     * argument. The key is consumed so the superclass never sees it.
     */
    public final boolean eventKeyUp(char inKey, Event e)
    {
        if (inKey == '\b')
        {
            sendEventToWindow(new Event(getParent(), 35, 0, 0, this));
            return true;
        }
        return super.eventKeyUp(inKey, e);
    }

    public void SetFocusVisible(boolean isVisible)
    {
        // Repaints so the frame color follows the new setting at once.
        mFocusVisible = isVisible;
        invalidate();
    }

    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
        case 55:
            // The argument must be an Attachment, because AddRingtone casts it.
            return AddRingtone(e.argument);

        // Ringtone gallery reported an error
        case 94:
        {
            int whatError = e.what;
            String errorString;

            // The what field holds the gallery's status code: -8 closes quietly with no alert,
            // while -6, -2, -1 and any other code each pick their own message under title string
            // 130.
            switch (whatError)
            {
                case -8:
                    return true;
                case -6:
                    errorString = Email.GetInstance().getString(326);
                    break;
                case -2:
                    errorString = Email.GetInstance().getString(324);
                    break;
                case -1:
                    errorString = Email.GetInstance().getString(325);
                    break;
                default:
                    errorString = Email.GetInstance().getString(329);
            }

            String title = Email.GetInstance().getString(130);
            AlertWindow failed = new AlertWindow (title, errorString);
            failed.show();
            break;
        }
        default:
            return super.receiveEvent(e);
        }
        return true;
    }

    /**
     * Passes the attachment's data and name to the ToneGallery along with Event(this, 94), so the
     * result comes back through receiveEvent. Returning true means only that the request was made.
     */
    private final boolean AddRingtone(Object obj)
    {
        Attachment sound = (Attachment)obj;

        ToneGallery.add (0,
                         DataManager.GetAttachmentData(sound),
                         sound.mName,
                         null,
                         null,
                         new Event(this, 94),
                         1,
                         0,
                         true);

        return true;
    }

    public String findReplyQuote()
    {
        int n = childCount();

        // This searches the children for any selected text and returns
        // the first selection found as a reply quote.

        for (int i=0; i<n; i++)
        {
            View v = getChildAt(i);
            // Only direct children are checked, in child order; a null or empty selection is
            // skipped.
            if (v instanceof EditText)
            {
                EditText et = (EditText)v;
                String s = et.grabSelection();
                if (s != null && s.length() != 0)
                    return s;
            }
        }
        return null;
    }

    // implementation details
    private static Bitmap sAttachmentIcon;
    private static Bitmap sSpeakerIcon;
    /**
     * AddChildren reads its name, original MIME type and original size.
     */
    public  Attachment mAttachment;
    /**
     * Starts true through initFields; when false, the frame is painted in the parent's color.
     */
    boolean mFocusVisible;
    /**
     * Widens the icon column to a fixed 35 pixels.
     */
    boolean mSelectable;
    private final void initFields()
    {
        mFocusVisible = true;
    }
    public AttachmentView(Attachment a, boolean selectable)
    {
        initFields();
        mAttachment = a;
        mSelectable = selectable;
        setAcceptFocus(false);
        // Passes no thumbnail, and the width is left unset.
        AddChildren(null);
    }
    public AttachmentView(Attachment a, boolean selectable, int width, View thumbnail)
    {
        initFields();
        mAttachment = a;
        mSelectable = selectable;
        setAcceptFocus(false);
        // The width must be set before AddChildren, because audio thumbnails are placed from
        // getWidth().
        setWidth(width);
        AddChildren(thumbnail);
    }
}
