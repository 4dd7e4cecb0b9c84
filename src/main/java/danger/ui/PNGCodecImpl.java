package danger.ui;

/**
 * A PNG decoder into raw planes: allocate() fills in size and format of the plane and returns the
 * bytes it needs, decode() fills the plane's pixels.
 */
public abstract class PNGCodecImpl
{
	/**
	 * Called before decode; the plane gets its size and format here, and the result is the number
	 * of bytes it needs.
	 */
	abstract int allocate(byte[] data, int offset, int length, Bitmap plane);

	abstract void decode(byte[] data, int offset, int length, Bitmap plane);
}
