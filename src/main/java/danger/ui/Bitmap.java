package danger.ui;

import java.awt.Graphics2D;
import java.io.IOException;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

/**
 * A picture, kept in a java.awt.image.BufferedImage. New bitmaps are 32-bit ARGB (color space
 * 773) and start transparent; decoded ones keep the image the decoder gave (a palette image keeps
 * its palette until a pen draws into it).
 */
public class Bitmap
{
	/** Size and format as the decoders describe them. */
	int mWidth;
	int mHeight;
	int mStride;
	int mColorSpace = 773;
	int mTransparentColor = -1;
	int mPaletteFlags;
	/** Raw pixel data handed in by a decoder, if any. */
	Object mPixels;

	BufferedImage mImage;
	/** The AWT image pens draw this bitmap with: the backing image itself. */
	private Object mCache;

	public Bitmap(int width, int height)
	{
		// BufferedImage rejects a zero or negative size, so such a bitmap becomes 1 x 1, and
		// getWidth and getHeight report 1.
		this(new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB));
	}

	/** A bitmap of the given size holding a copy of src at its top left. */
	public Bitmap(Bitmap src, int width, int height)
	{
		// Source pixels beyond width and height are cut off; a smaller source leaves the rest
		// transparent.
		this(width, height);
		mColorSpace = src.mColorSpace;
		mTransparentColor = src.mTransparentColor;
		Graphics2D g = mImage.createGraphics();
		g.drawImage(src.mImage, 0, 0, null);
		g.dispose();
	}

	/**
	 * A bitmap in the given color space; pixels, when given, are ARGB ints in row order (other
	 * pixel data is not read here and the bitmap starts transparent).
	 */
	public Bitmap(Object pixels, int width, int height, int colorSpace, int transparentColor)
	{
		this(pixels, width, height, colorSpace, transparentColor, 0);
	}

	public Bitmap(Object pixels, int width, int height, int colorSpace, int transparentColor, int paletteFlags)
	{
		this(width, height);
		mColorSpace = colorSpace;
		mTransparentColor = transparentColor;
		mPaletteFlags = paletteFlags;
		// Only an int[] is copied, read with a row length of width, so it needs width * height
		// entries.
		if (pixels instanceof int[])
			mImage.setRGB(0, 0, width, height, (int[]) pixels, 0, width);
	}

	Bitmap(BufferedImage image)
	{
		setImage(image);
	}

	private final void setImage(BufferedImage image)
	{
		mImage = image;
		// Every new image also becomes the pen cache, so no pen keeps drawing into a replaced
		// image.
		mCache = image;
		mWidth = image.getWidth();
		mHeight = image.getHeight();
		// Four bytes per pixel, whatever the image type.
		mStride = mWidth * 4;
	}

	public final int getWidth()
	{
		return mWidth;
	}

	public final int getHeight()
	{
		return mHeight;
	}

	public final int getColorSpace()
	{
		return mColorSpace;
	}

	public final int getTransparentColor()
	{
		return mTransparentColor;
	}

	/** The ARGB color of a pixel; a point outside the bitmap reads as 0 (nothing there). */
	public final int getPoint(int x, int y)
	{
		if (x < 0 || y < 0 || x >= mWidth || y >= mHeight)
			return 0;
		return mImage.getRGB(x, y);
	}

	final Object getCache()
	{
		return mCache;
	}

	final void setCache(Object image)
	{
		mCache = image;
	}

	/** Every bitmap here can be drawn with its colors inverted. */
	public boolean canDrawInverted()
	{
		return true;
	}

	/** The pixels as bytes, four (A, R, G, B) per pixel in row order. */
	public byte[] getPixels()
	{
		byte[] out = new byte[mWidth * mHeight * 4];
		int k = 0;
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int p = mImage.getRGB(x, y);
				out[k++] = (byte) (p >>> 24);
				out[k++] = (byte) (p >> 16);
				out[k++] = (byte) (p >> 8);
				out[k++] = (byte) p;
			}
		}
		return out;
	}

	/** A pen drawing into this bitmap; a palette bitmap becomes ARGB first. */
	public Pen createPen()
	{
		// Pens draw into an ARGB image, so a palette image is converted before the pen is made.
		toARGB();
		return Screen.sRoot.createBitmapPen(this, mWidth, mHeight);
	}

	final void toARGB()
	{
		// Only a non-ARGB image is replaced; the pixels are kept and the palette goes with the old
		// image.
		if (mImage.getType() != BufferedImage.TYPE_INT_ARGB) {
			BufferedImage argb = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = argb.createGraphics();
			g.drawImage(mImage, 0, 0, null);
			g.dispose();
			setImage(argb);
		}
	}

	/** Takes over size, format and pixels of src. */
	public void copyFrom(Bitmap src)
	{
		// The result is ARGB even when src holds a palette.
		BufferedImage copy = new BufferedImage(src.mWidth, src.mHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = copy.createGraphics();
		g.drawImage(src.mImage, 0, 0, null);
		g.dispose();
		setImage(copy);
		mColorSpace = src.mColorSpace;
		mTransparentColor = src.mTransparentColor;
	}

	/** Draws all of src into this bitmap, scaled to this bitmap's size. */
	public void copyScaled(Bitmap src)
	{
		toARGB();
		Graphics2D g = mImage.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Src replaces destination pixels, alpha included, instead of blending over them.
		g.setComposite(java.awt.AlphaComposite.Src);
		g.drawImage(src.mImage, 0, 0, mWidth, mHeight, null);
		g.dispose();
	}

	public Bitmap scaleTo(int width, int height)
	{
		Bitmap b = new Bitmap(width, height);
		b.mColorSpace = mColorSpace;
		b.copyScaled(this);
		return b;
	}

	/** A copy turned clockwise by 90, 180 or 270 degrees. */
	public Bitmap rotateBy(int degrees)
	{
		// Normalises to 0..3 quarter turns: -90 gives 3, 450 gives 1, and 100 rounds toward zero
		// to 1.
		int turns = ((degrees / 90) % 4 + 4) % 4;
		int w = (turns % 2 == 0) ? mWidth : mHeight;
		int h = (turns % 2 == 0) ? mHeight : mWidth;
		Bitmap b = new Bitmap(w, h);
		b.mColorSpace = mColorSpace;
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int p = mImage.getRGB(x, y);
				switch (turns) {
				case 0: b.mImage.setRGB(x, y, p); break;
				// A quarter turn clockwise sends (x, y) to (height - 1 - y, x); in a 4 x 2 bitmap,
				// (0, 0) lands at (1, 0).
				case 1: b.mImage.setRGB(mHeight - 1 - y, x, p); break;
				case 2: b.mImage.setRGB(mWidth - 1 - x, mHeight - 1 - y, p); break;
				// Three quarter turns send (x, y) to (y, width - 1 - x).
				default: b.mImage.setRGB(y, mWidth - 1 - x, p); break;
				}
			}
		}
		return b;
	}

	/** Sets palette entry index to the RGB color; a bitmap without a palette has nothing to change. */
	public void replacePaletteColor(int index, int rgb)
	{
		if (!(mImage.getColorModel() instanceof IndexColorModel))
			return;
		IndexColorModel cm = (IndexColorModel) mImage.getColorModel();
		int n = cm.getMapSize();
		int[] colors = new int[n];
		cm.getRGBs(colors);
		// Only the RGB part changes; the entry keeps its alpha. An index outside the palette
		// throws.
		colors[index] = (colors[index] & 0xff000000) | (rgb & 0xffffff);
		IndexColorModel ncm = new IndexColorModel(cm.getPixelSize(), n, colors, 0, cm.hasAlpha(), cm.getTransparentPixel(),
				mImage.getSampleModel().getDataType());
		// The new image shares the raster, so the pixel indices stay and only their colors change.
		setImage(new BufferedImage(ncm, mImage.getRaster(), false, null));
	}

	/** Copies the part from of this bitmap into the part to of dest, scaling when the sizes differ. */
	public void copyBitsTo(Bitmap dest, Rect to, Rect from)
	{
		copyBits(dest, to, this, from);
	}

	public static void copyBits(Bitmap dest, Rect to, Bitmap src, Rect from)
	{
		// Converted first, so when src is dest the copy below reads the ARGB image.
		dest.toARGB();
		BufferedImage source = src.mImage;
		if (src == dest) {
			// copy first, so overlapping parts move correctly
			source = new BufferedImage(src.mWidth, src.mHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D cg = source.createGraphics();
			cg.drawImage(src.mImage, 0, 0, null);
			cg.dispose();
		}
		Graphics2D g = dest.mImage.createGraphics();
		g.setComposite(java.awt.AlphaComposite.Src);
		// Destination corners, then source corners; right and bottom are exclusive, and differing
		// sizes scale.
		g.drawImage(source, to.left, to.top, to.right, to.bottom, from.left, from.top, from.right, from.bottom, null);
		g.dispose();
	}

	/** The same pixels in the screen's color space. */
	public static Bitmap convertToScreenColorSpace(Bitmap src)
	{
		Bitmap b = new Bitmap(src, src.mWidth, src.mHeight);
		b.mColorSpace = 773;
		return b;
	}

	/** Flattened form: width and height (4 bytes each, big-endian), then one ARGB int per pixel. */
	public static int getFlattenedSize(Bitmap b)
	{
		// A 2 x 3 bitmap takes 8 + 4 * 6 = 32 bytes.
		return 8 + 4 * b.mWidth * b.mHeight;
	}

	public static void flatten(Bitmap b, byte[] dest, int offset)
	{
		// dest needs getFlattenedSize(b) bytes from offset, or this throws part way.
		putInt(dest, offset, b.mWidth);
		putInt(dest, offset + 4, b.mHeight);
		int k = offset + 8;
		for (int y = 0; y < b.mHeight; y++) {
			for (int x = 0; x < b.mWidth; x++) {
				putInt(dest, k, b.mImage.getRGB(x, y));
				k += 4;
			}
		}
	}

	public static Bitmap newFromFlattenedData(byte[] data, int offset)
	{
		int w = getInt(data, offset);
		int h = getInt(data, offset + 4);
		// A flattened width or height of 0 comes back as a 1 x 1 transparent bitmap; data shorter
		// than the header says throws.
		Bitmap b = new Bitmap(w, h);
		int k = offset + 8;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				b.mImage.setRGB(x, y, getInt(data, k));
				k += 4;
			}
		}
		return b;
	}

	private static void putInt(byte[] d, int i, int v)
	{
		d[i] = (byte) (v >>> 24);
		d[i + 1] = (byte) (v >> 16);
		d[i + 2] = (byte) (v >> 8);
		d[i + 3] = (byte) v;
	}

	private static int getInt(byte[] d, int i)
	{
		// Masking with 0xff stops the sign extension of bytes above 0x7f.
		return ((d[i] & 0xff) << 24) | ((d[i + 1] & 0xff) << 16) | ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
	}

	/** A PNG, JPEG or GIF image; IOException when the data is none of these or cannot be read. */
	public static Bitmap newFromEncodedData(byte[] data) throws IOException
	{
		Bitmap b = ImageCodec.decodeImage(data, 0, data.length);
		// The decoder reports failure as null; callers get an IOException instead.
		if (b == null)
			throw new IOException("not an image");
		return b;
	}

	/** IOException when the data is no PNG that can be decoded. */
	public static Bitmap newFromPNGData(byte[] data) throws IOException
	{
		Bitmap b = ImageCodec.decodePNG(data);
		if (b == null)
			throw new IOException("not a PNG image");
		return b;
	}

	/** IOException when the data is no JPEG that can be decoded. */
	public static Bitmap newFromJPEGData(byte[] data) throws IOException
	{
		Bitmap b = ImageCodec.decodeJPEG(data, 0, data.length, 773, -1, -1);
		if (b == null)
			throw new IOException("not a JPEG image");
		return b;
	}
}
