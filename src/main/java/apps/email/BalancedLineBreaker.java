/*
 * Wraps the platform LineBreaker so the lines of a paragraph come out at similar widths instead of
 * filling greedily and leaving a short last line. On a cache miss, calc breaks the paragraph
 * greedily to its end and records each line's metrics in mCalculated. It then tries narrower
 * widths that cover the same span in the same number of lines and keeps the first that fits. Later
 * calls for the paragraph's following offsets are answered from that cache by retrieve. Each
 * answer also loads the per-line fields read by the accessors, and setText empties the cache.
 */
package apps.email;

import danger.text.span.CharacterSpan;
import danger.ui.Font;
import danger.util.ArrayUtils;
import danger.util.LineBreaker;
import danger.util.TextBuffer;

// A scanner which generates balanced line breaks

public class BalancedLineBreaker extends LineBreaker {

    public void setText(TextBuffer text)
    {
        setText((CharSequence)text);
    }

    public void setText(String text)
    {
        setText((CharSequence)text);
    }

    public void setText(CharSequence text)
    {
        super.setText(text);
        mText = text;

        mOffset = 0;
        mNumCalculated = 0;
        mCalculated = null;
    }

    /**
     * mOffset is only ever set to 0, so a negative offset starts from the beginning of the text.
     */
    public int nextLineBreak(int offset, int waste)
    {
        if (offset < 0)
            offset  = mOffset;

        int pre = retrieve(offset, waste);
        if (pre >= 0)
            return pre;

        return calc(offset, waste);
    }

    public int lineWidth()
    {
        return mLineWidth;
    }

    public int getLineParagraphStart()
    {
        return mParagraphStart;
    }

    public int getNextParagraphStart()
    {
        return mNextParagraphStart;
    }

    public int getLineVisibleLength()
    {
        return mNumVisible;
    }

    public int getLineFlags()
    {
        return mFlags;
    }


    // implementation details
    private CharSequence mText;
    private Font         mFont;
    private int          mWidth;

    private int          mOffset;
    private int          mLineWidth;
    private int          mParagraphStart;
    private int          mNextParagraphStart;
    private int          mNumVisible;
    private int          mFlags;

    private int          mNumCalculated;
    private int[]        mCalculated;
    private int[]        mTemp;

    /**
     * Each cached line is a record of COUNT ints starting at i*COUNT, holding these fields; for
     * example, the third line's BREAK is at index 2*8+2 = 18.
     */
    private static final int OFFSET=           0;
    private static final int WASTE=            1;
    private static final int BREAK=            2;
    private static final int LINE_WIDTH=       3;
    private static final int PARAGRAPH_START=  4;
    private static final int NUM_VISIBLE=      5;
    private static final int FLAGS=            6;
    private static final int NEXT_PARAGRAPH_START=7;
    private static final int COUNT=            8;

    /**
     * Linear search keyed on both offset and waste. A hit loads that line's metrics into the
     * fields, and a miss returns -1. Because calc rebuilds the cache, only the most recently
     * calculated paragraph can be found here.
     */
    private final int retrieve(int offset, int waste)
    {
        for (int i=0; i<mNumCalculated; i++)
        {
            int v = i*COUNT;
            if (mCalculated[v+OFFSET] == offset && mCalculated[v+WASTE] == waste)
            {
                mLineWidth =mCalculated[v+LINE_WIDTH];
                mParagraphStart =mCalculated[v+PARAGRAPH_START];
                mNextParagraphStart =mCalculated[v+NEXT_PARAGRAPH_START];
                mNumVisible =mCalculated[v+NUM_VISIBLE];
                mFlags =mCalculated[v+FLAGS];
                return mCalculated[v+BREAK];
            }
        }
        return -1;
    }

    private final int calc(int offset, int waste)
    {
        int br = super.nextLineBreak(offset, waste);
        if (br == mText.length())
        {
            // don't balance this one -- it's the last one
            mLineWidth =super.lineWidth();
            mParagraphStart =super.getLineParagraphStart();
            mNextParagraphStart =super.getNextParagraphStart();
            mNumVisible =super.getLineVisibleLength();
            mFlags =super.getLineFlags();
            return br;
        }
        if (br>0)
        {
            // A break right after CR or LF ends the paragraph, so a one-line paragraph is returned
            // greedy.
            char c=mText.charAt(br-1);
            if (c == '\r' || c== '\n')
            {
                // don't balance this one -- hard return
                mLineWidth =super.lineWidth();
                mParagraphStart =super.getLineParagraphStart();
                mNextParagraphStart =super.getNextParagraphStart();
                mNumVisible =super.getLineVisibleLength();
                mFlags =super.getLineFlags();
                return br;
            }
        }

        // Record 0 holds the greedy first line, and resetting the count to 1 discards the previous
        // paragraph.
        if (mCalculated == null)
            mCalculated = new int[ArrayUtils.idealIntArrayLength(COUNT)];

        mCalculated[OFFSET] = offset;
        mCalculated[WASTE] = waste;
        mCalculated[BREAK] = br;
        mCalculated[LINE_WIDTH] =super.lineWidth();
        mCalculated[PARAGRAPH_START] =super.getLineParagraphStart();
        mCalculated[NEXT_PARAGRAPH_START] =super.getNextParagraphStart();
        mCalculated[NUM_VISIBLE] =super.getLineVisibleLength();
        mCalculated[FLAGS] =super.getLineFlags();
        mNumCalculated = 1;

        int next = mText.length();

        // Continues greedy breaking until the text ends or a line ends just after CR or LF.
        // Afterwards next is the end of the paragraph's last line, and the array grows as needed,
        // with old records copied over.
        for (int i=br;
                   i<mText.length() &&
            (mText.charAt(i-1) != '\r' &&
             mText.charAt(i-1) != '\n');
             i=next)
        {
            next = super.nextLineBreak(i, waste);

            int v = mNumCalculated*COUNT;
            if (v+COUNT > mCalculated.length)
            {
                int[] calced = new int[ArrayUtils.idealIntArrayLength(v+COUNT)];
                System.arraycopy(mCalculated, 0, calced, 0, mCalculated.length);
                mCalculated = calced;
            }

            mCalculated[v+OFFSET] = i;
            mCalculated[v+WASTE] = waste;
            mCalculated[v+BREAK] = next;
            mCalculated[v+LINE_WIDTH] =super.lineWidth();
            mCalculated[v+PARAGRAPH_START] =super.getLineParagraphStart();
            mCalculated[v+NEXT_PARAGRAPH_START] =super.getNextParagraphStart();
            mCalculated[v+NUM_VISIBLE] =super.getLineVisibleLength();
            mCalculated[v+FLAGS] =super.getLineFlags();
            mNumCalculated++;
        }

        // Paragraphs of four or more lines, or ones with a blank line both before and after, keep
        // their greedy first line.
        if (mNumCalculated >= 4 ||
            (blankBefore(mText, mCalculated[PARAGRAPH_START]) &&
             blankAfter(mText, mCalculated[(mNumCalculated-1)*COUNT+BREAK])))
        {
            mLineWidth =mCalculated[LINE_WIDTH];
            mParagraphStart =mCalculated[PARAGRAPH_START];
            mNextParagraphStart =mCalculated[NEXT_PARAGRAPH_START];
            mNumVisible =mCalculated[NUM_VISIBLE];
            mFlags =mCalculated[FLAGS];
            return mCalculated[BREAK];
        }

        if (mTemp == null || (mNumCalculated)*COUNT > mTemp.length)
            mTemp = new int[ArrayUtils.idealIntArrayLength(mNumCalculated*COUNT)];

        // The trial width starts at the paragraph's total advance divided by its line count and
        // rises by 10 up to the available width; for example, 300 pixels over 3 lines tries 100,
        // 110, 120 and so on. Each trial passes mWidth-w as waste, limiting its lines to w.
        int max_width = mWidth-waste;
        int advance = CharacterSpan.Series.getAdvance(mFont, mText,
                                               offset, next-offset);
        int w = advance/mNumCalculated;
        for (;w < max_width; w += 10)
        {
            int n = 0;

            br = next;

            int i=offset;
            for (;i<next && n < mNumCalculated; n++, i=br)
            {
                br = super.nextLineBreak(i, mWidth-w);

                int v = n*COUNT;
                mTemp[v+OFFSET] = i;
                mTemp[v+WASTE] = waste;
                mTemp[v+BREAK] = br;
                mTemp[v+LINE_WIDTH] =super.lineWidth();
                mTemp[v+PARAGRAPH_START] =super.getLineParagraphStart();
                mTemp[v+NEXT_PARAGRAPH_START] =super.getNextParagraphStart();
                mTemp[v+NUM_VISIBLE] =super.getLineVisibleLength();
                mTemp[v+FLAGS] =super.getLineFlags();
            }

            // The first width whose lines end exactly at next in the same count replaces the
            // cache. Each record keeps the caller's waste so later lookups match; if no width
            // qualifies, the greedy records stay.
            if (i == next && n == mNumCalculated)
            {
                System.arraycopy(mTemp, 0, mCalculated, 0, n*COUNT);
                break;
            }
        }

        mLineWidth =mCalculated[LINE_WIDTH];
        mParagraphStart =mCalculated[PARAGRAPH_START];
        mNextParagraphStart =mCalculated[NEXT_PARAGRAPH_START];
        mNumVisible =mCalculated[NUM_VISIBLE];
        mFlags =mCalculated[FLAGS];

        return mCalculated[BREAK];
    }

    /**
     * True at the start of the text or after two line-break characters. A CR LF pair counts, so
     * "a\r\nb" at index 3 is seen as blank.
     */
    private final boolean blankBefore(CharSequence text, int where)
    {
        if (where-1<0)
            return true;
        char c = text.charAt(where-1);

        if (c != '\r' && c!='\n')
            return false;

        if (where-2<0)
            return true;
        c = text.charAt(where-2);

        if (c != '\r' && c!='\n')
            return false;

        return true;
    }

    /**
     * True at or past the end of the text, or when the characters at where-1 and where are both CR
     * or LF.
     */
    private final boolean blankAfter(CharSequence text, int where)
    {
        int len = text.length();
        if (where == len)
            return true;

        if (where-1 >= len || (where-1) < 0)
            return true;

        char c = text.charAt(where-1);
        if (c != '\r' && c != '\n')
            return false;

        if (where >= len)
            return true;

        c = text.charAt(where);

        if (c != '\r' && c != '\n')
            return false;

        return true;
    }

    private final void initFields()
    {
        mOffset = 0;
    }
    /**
     * The width is kept as the full line width used in the balancing trials.
     */
    public BalancedLineBreaker(CharSequence text, Font font, int width)
    {
        super(text, font, width);
        initFields();
        mText = text;
        mFont = font;
        mWidth = width;
    }
}
