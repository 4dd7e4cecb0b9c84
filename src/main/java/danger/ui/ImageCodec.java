package danger.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/**
 * Decodes and encodes images. JPEG goes through the installed JPEG codec; PNG and GIF are read
 * with javax.imageio (the installed PNG codec's raw planes are not used by the bitmaps here).
 */
public abstract class ImageCodec
{
	private static JPEGCodecImpl sJPEGImpl;
	private static PNGCodecImpl sPNGImpl;
	private static SimGIFCodecImpl sGIFImpl;

	/**
	 * Installs replace any earlier codec. The slots are static, so one installed codec serves
	 * every caller.
	 */
	public static void installJPEGImpl(JPEGCodecImpl impl)
	{
		sJPEGImpl = impl;
	}

	public static void installPNGImpl(PNGCodecImpl impl)
	{
		sPNGImpl = impl;
	}

	public static void installGIFImpl(SimGIFCodecImpl impl)
	{
		sGIFImpl = impl;
	}

	public static boolean isJPEG(byte[] data)
	{
		return isJPEG(data, 0, data.length);
	}

	private static boolean isJPEG(byte[] d, int off, int len)
	{
		// A JPEG starts with the SOI marker 0xFF 0xD8. Bytes are masked with 0xff because Java
		// bytes are signed. At least three bytes are required.
		return len > 2 && (d[off] & 0xff) == 0xff && (d[off + 1] & 0xff) == 0xd8;
	}

	private static boolean isPNG(byte[] d, int off, int len)
	{
		// Only the first four of the eight PNG signature bytes are compared, although more than
		// eight bytes are required.
		return len > 8 && (d[off] & 0xff) == 0x89 && d[off + 1] == 'P' && d[off + 2] == 'N' && d[off + 3] == 'G';
	}

	private static boolean isGIF(byte[] d, int off, int len)
	{
		// "GIF8" matches both GIF87a and GIF89a headers.
		return len > 6 && d[off] == 'G' && d[off + 1] == 'I' && d[off + 2] == 'F' && d[off + 3] == '8';
	}

	/** A PNG, JPEG or GIF image, told apart by its first bytes; null for anything else. */
	public static Bitmap decodeImage(byte[] data, int offset, int length)
	{
		// The signatures cannot overlap, so the order of the checks does not matter. A GIF with no
		// GIF codec installed falls through to null, like unknown data.
		if (isJPEG(data, offset, length))
			return decodeJPEG(data, offset, length, 773, -1, -1);
		if (isPNG(data, offset, length))
			return decodeWithImageIO(data, offset, length);
		// The limits of -1 ask for no scaling.
		if (isGIF(data, offset, length) && sGIFImpl != null)
			return sGIFImpl.decode(data, offset, length);
		return null;
	}

	public static Bitmap decodePNG(byte[] data)
	{
		// The signature is not checked, so any format that ImageIO can read decodes here too.
		return decodeWithImageIO(data, 0, data.length);
	}

	/** Decodes a JPEG into the given color space, scaled down to about maxWidth by maxHeight when given. */
	public static Bitmap decodeJPEG(byte[] data, int offset, int length, int colorSpace, int maxWidth, int maxHeight)
	{
		// No null check: installJPEGImpl must have run before any JPEG call.
		return sJPEGImpl.decode(data, offset, length, colorSpace, maxWidth, maxHeight);
	}

	/** Encodes bitmap as a JPEG into dest; returns the number of bytes written, 0 on failure. */
	public static int encodeJPEG(Bitmap bitmap, byte[] dest, int quality)
	{
		return sJPEGImpl.encode(bitmap, dest, quality);
	}

	/** The width and height of a JPEG as a rectangle at the origin. */
	public static Rect getJPEGDimensions(byte[] data)
	{
		return sJPEGImpl.getDimensions(data, 0, data.length);
	}

	static Bitmap decodeWithImageIO(byte[] data, int offset, int length)
	{
		try {
			// ImageIO.read returns null when no registered reader recognises the data.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data, offset, length));
			if (image == null)
				return null;
			return new Bitmap(image);
		} catch (Exception e) {
			System.err.println("ImageCodec: cannot decode image: " + e);
			return null;
		}
	}
}
