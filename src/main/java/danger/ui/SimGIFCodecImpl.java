package danger.ui;

/** The simulator's GIF decoder, over javax.imageio (the first frame of an animation). */
public class SimGIFCodecImpl
{
	Bitmap decode(byte[] data, int offset, int length)
	{
		// Decoding goes through the shared ImageIO path, not a GIF-specific reader.
		return ImageCodec.decodeWithImageIO(data, offset, length);
	}
}
