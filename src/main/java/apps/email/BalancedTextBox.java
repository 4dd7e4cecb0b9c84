package apps.email;

import danger.ui.LinkTextBox;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.BitUtils;
import danger.util.LineBreaker;

class BalancedTextBox extends LinkTextBox {

    /**
     * Rewraps lazily: only visible lines not yet marked in mRewrapped are rewrapped with the
     * balancing breaker, whole paragraphs at a time, and then repainted.
     */
    public void paint(Pen p)
    {
        if (!mRewrapping)
        {
            mRewrapping = true;
            // Created on the first paint with that paint's line count.
            mRewrapped = BitUtils.newBitVector(getLineCount());
        }

        int top = p.getVisibleTop();
        int bot = p.getVisibleBottom();

        // Adjust for clipping region.
        Rect r = new Rect();
        p.getClip(r);
        if (r.top > top) top = r.top;
        if (r.bottom < bot) bot = r.bottom;

        // Compute lines we need.  We use a pretty conservative algorithm
        // of checking every line currently displayed.
        int off = getTopBorder();
        int tline = getLineForVertical(top - off);
        int bline = getLineForVertical(bot - off);
        int first = -1;
        int last = -1;
        for (int i = tline; i <= bline; i++)
        {
            if (!BitUtils.get(mRewrapped, i))
            {
                if (first == -1) first = i;
                last = i;
            }
        }

        // We are fully laid out: do normal paint()
        if (first == -1)
        {
            super.paint(p);
            return;
        }

        // Otherwise, layout complete paragraph(s)
        first = getLineForOffset(getLineParagraphStart(first));
        int tchar = getLineStart(first);
        int bchar;
        if (last >= getLineCount() - 1)
        {
            bchar = length();
        }
        else
        {
            bchar = getLineStart(last + 1);
        }

        rewrap(tchar, bchar - tchar);

        // rewrap doesn't return excess lines
        // if they are encountered so find the last of them...
        int nl = getLineCount();
        while (last + 1 < nl && getLineParagraphStart(last + 1) != getLineStart(last + 1)) last++;

        // Mark the laid out size as valid
        for (int i = first; i <= last; i++) BitUtils.set(mRewrapped, i, true);

        // Redraw this glom of text
        invalidate();
    }

    /**
     * Gives the balancing breaker only after the first paint has begun.
     */
    protected LineBreaker newLineBreaker()
    {
        if (mRewrapping)
            return new BalancedLineBreaker(getDisplayText(), getFont(), getWrapWidth());
        return super.newLineBreaker();
    }

    // implementation details
    private boolean mRewrapping;
    byte[] mRewrapped;

    private final void initFields()
    {
        mRewrapping = false;
    }
    BalancedTextBox()
    {
        initFields();
    }
}
