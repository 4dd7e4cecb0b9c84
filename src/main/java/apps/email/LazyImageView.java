/*
 * Shows an image scaled down to a maximum width. For PNG or JPEG data it sizes itself from the
 * header alone and decodes only on first paint. Other data is decoded in the constructor to learn
 * its size. The constructor that takes a photo record draws a white placeholder and lets the
 * record deliver the decoded bitmap later through receiveEvent, which then repaints.
 */
package apps.email;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;

import java.io.IOException;

class LazyImageView extends View {

    byte[] mBytes;
    Bitmap mBitmap;
    int    mWidth;
    public boolean mInvertBitmap;
    
    /**
     * Decodes mBytes and scales it down, keeping the aspect ratio, when it is wider than mWidth:
     * 800x600 at width 200 becomes 200x150. The raw bytes are dropped only on success. On failure
     * mBitmap stays null, and paint tries again.
     */
    void makeBitmap() {
        Bitmap b;
    	try {
            b = Bitmap.newFromEncodedData(mBytes);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            b = null;
        }
        if (b == null) {
            EmailUtils.Println(0, "bitmap decode failed");
            return;
        }
        if (b.getWidth() <= mWidth) {
            mBitmap = b;
            mBytes = null;
            return;
        }
        
        int scaled_ht = b.getHeight() * mWidth / b.getWidth();
        if (scaled_ht < 1) scaled_ht = 1;
        Bitmap out = new Bitmap(mWidth, scaled_ht);
        out.copyScaled(b);
        
        mBitmap = out;
        mBytes = null;
    }
    
    public void paint(Pen p) {
        if (mBitmap == null) makeBitmap();
        if (mBitmap != null) {
            if(mBitmap.canDrawInverted()) {
                p.drawBitmap(0, 0, mBitmap, mInvertBitmap);
            } else {
                p.drawBitmap(0, 0, mBitmap);
            }
        }
    }
    
    /**
     * Fills ret with width and height, or -1 for both when the data is neither PNG nor JPEG. For
     * PNG, these are big-endian ints at byte offsets 16 and 20, and the data must be longer than
     * 24 bytes.
     */
    static void imageSize(byte[] b, int[] ret) {
        ret[0] = ret[1] = -1;
        if ((b.length > 24) && (b[0] == (byte)0x89) &&
            (b[1] == (byte)'P') && (b[2] == (byte)'N') && (b[3] == (byte)'G')) {
            ret[0] = ((b[16] &0x00ff) << 24) | ((b[17] & 0x00ff) << 16) |
                     ((b[18] & 0x00ff) << 8) | (b[19] & 0x00ff);
            ret[1] = ((b[20] &0x00ff) << 24) | ((b[21] & 0x00ff) << 16) |
                     ((b[22] & 0x00ff) << 8) | (b[23] & 0x00ff);
            return;
        }
        if (ImageCodec.isJPEG(b)) {
            Rect r = ImageCodec.getJPEGDimensions(b);
            ret[0] = r.right;
            ret[1] = r.bottom;
        }
    }
        
    public boolean receiveEvent(Event e) {
        // photo data delivered by the PhotoRecord
        if ((e.type == -100)
            && (e.what == 16)) {
            mBitmap = ((PhotoRecord)e.argument).getDecodedBitmap(
                            false, null, null); 
            invalidate();
            return true;
        }
        return super.receiveEvent(e);
    }
    
    private final void initFields()	{
    	mBitmap = null;
    	mInvertBitmap = false;
    }
    
    public LazyImageView(byte[] b, int max_wid) {
    	initFields();
        int[] dim = new int[2];
        mBytes = b;
        mWidth = max_wid;
        imageSize(b, dim);
        // Size unknown from the header, so decode now; if that fails, the view keeps its default
        // size.
        if ((dim[0] < 0) || (dim[1] < 0)) {
            makeBitmap();
            if (mBitmap != null) {
                setSize(mBitmap.getWidth(), mBitmap.getHeight());
            }
        } else {
            if (dim[0] <= max_wid) setSize(dim[0], dim[1]);
            else {
                // Integer division with a floor of 1 pixel: 1000x3 at width 200 would give 0, so
                // the height becomes 1.
                int scaled_ht = (dim[1] * max_wid) / dim[0];
                if (scaled_ht < 1) scaled_ht = 1;
                setSize(max_wid, scaled_ht);
            }
        }
    }
    
    // constructor for a show photo operation
    public LazyImageView(PhotoRecord pr, byte[] b, int max_wid) {
        this(b, max_wid);
        if (mBitmap == null) {
            // create a placeholder bitmap and then have the PhotoRecord
            // swap in the real one when it's available:
            Bitmap bm = new Bitmap(getWidth(), getHeight());
            Pen p = bm.createPen();
            p.setColor(0x00FFFFFF);
            p.fillRect(0, 0, getWidth(), getHeight());
            mBitmap = pr.getDecodedBitmap(true, this, bm);
        }
    }
}
