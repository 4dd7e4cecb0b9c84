package danger.ui;

/** The JPEG codec that ImageCodec calls; the simulator installs one over javax.imageio. */
public abstract class JPEGCodecImpl
{
	abstract Bitmap decode(byte[] source, int offset, int length, int format, int maxWidth, int maxHeight);

	abstract int encode(Bitmap bitmap, byte[] dest, int quality);

	abstract Rect getDimensions(byte[] source, int offset, int length);
}
