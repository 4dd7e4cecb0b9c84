/*
 * Tracks, at one bit per pixel over a bounding box, which pixels a translucent draw has already
 * touched. maybeNewDirtyBuffer builds a buffer only for a pen whose graphics has an AlphaComposite
 * below full opacity, and sizes it from two corner points. testClean or a LoopTester then marks
 * each pixel the first time it is tested.
 */
package danger.ui;

import java.awt.AlphaComposite;
import java.awt.Composite;

// One bit per pixel, set once the pixel has been drawn, so that
// translucent drawing touches each pixel only once.
final class DirtyBuffer
{
    final boolean
    testClean(int xi, int yi)
    {
        int xs = xi - mLeftOffset;
        int ys = yi - mTopOffset;
        // Coordinates are absolute and must lie inside the box, or the index falls outside mBuf.
        // With offsets (10, 20) and stride 2, pixel (13, 21) uses byte 2 and mask 0x10.
        int de = mBuf[(xs>>3)+mStride*ys];
        int isBitSet = (1 << (7-(xs&7)));
        if ((de & isBitSet) == 0) {
            mBuf[(xs>>3)+mStride*ys] |= isBitSet;
            return true;
        }
        return false;
    }


    final LoopTester
    initCleanInLoop(int xi, int yi)
    {
        return new LoopTester(xi, yi);
    }


    /**
     * Moves one pixel to the right per call from its start, stepping to the next byte after bit 0.
     */
    final class LoopTester
    {
        final boolean
        testNextClean()
        {
            byte de = mBuf[mByteNum];
            boolean isClean = ((de&mMask) == 0);
            if (isClean) mBuf[mByteNum] |= mMask;
            mMask >>= 1;
            if (mMask == 0) {
                mMask = 0x80;
                ++mByteNum;
            }
            return isClean;
        }

        private LoopTester(int xi, int yi)
        {
            int xs = xi - mLeftOffset;
            int ys = yi - mTopOffset;
            mByteNum = (xs>>3)+mStride*ys;
            mMask = (1 << (7-(xs&7)));
        }

        private int mByteNum;
        private int mMask;
    }


    static final DirtyBuffer
    maybeNewDirtyBuffer(
        SimPen pen,
        int xt,
        int yt,
        int xb,
        int yb)
    {
        if (pen.mGraphics != null) {
            Composite c = pen.mGraphics.getComposite();
            if (c instanceof AlphaComposite) {
                AlphaComposite ac = (AlphaComposite)c;
                // Only translucent drawing needs the buffer.
                if (ac.getAlpha() < 1) {
                    return new DirtyBuffer(pen, xt, yt, xb, yb);
                }
            }
        }
        return null;
    }

    
    private DirtyBuffer(SimPen pen, // for offsets
            int xt,
            int yt,
            int xb,
            int yb)
    {
        // Cover the bounds of the two points plus the pen size.
        int x1 = xt + pen.mLeft;
        int y1 = yt + pen.mTop;
        int x2 = xb + pen.mLeft;
        int y2 = yb + pen.mTop;
        
        mLeftOffset = Math.min(x1, x2);
        int xMax = Math.max(x1, x2);
        int xoo = (xMax - mLeftOffset) + pen.mPenWidth;
        mTopOffset = Math.min(y1, y2);
        int yMax = Math.max(y1, y2);
        int yoo = (yMax - mTopOffset) + pen.mPenHeight;
        
        // Rows are padded to whole bytes; for example, x from 5 to 14 with pen width 2 gives 11
        // columns and a stride of 2.
        mStride = (xoo+7)>>3;
        mBuf = new byte[(yoo) * mStride];
    }


    final int mLeftOffset;
    final int mTopOffset;
    final int mStride;
    final byte[] mBuf;
}
