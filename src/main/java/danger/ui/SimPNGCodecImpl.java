/*
 * A simulator PNG decoder split into two passes over the same Bitmap. allocate() builds a PNG over
 * the data with no destination buffer. It copies width, height, stride, colour space and
 * transparent colour into outPlane, then returns the byte count the pixel storage needs. decode()
 * parses again, writing into outPlane.mPixels cast to byte[]. Any Throwable is printed with a
 * "PNG: " prefix; allocate then returns 0.
 */
package danger.ui;

public class SimPNGCodecImpl extends PNGCodecImpl {

	///////////////////////////////////////////////////////////////////////////////////////////////
	//						Native Method Implementations																			///
	///////////////////////////////////////////////////////////////////////////////////////////////
	int allocate(byte[] inData, int inOffset, int inLength, Bitmap outPlane){
		try {
			PNG	thePNG = new PNG(inData,inOffset,inLength,null);
			outPlane.mWidth = thePNG.width;
			outPlane.mHeight = thePNG.height;
			outPlane.mStride = thePNG.stride;
			outPlane.mColorSpace = thePNG.colorspace;
			outPlane.mTransparentColor = thePNG.transparent;

			// pixel data size rounded up to a multiple of 4, plus room for any palette
			int		theLen = (thePNG.stride * thePNG.height + 0x03) & ~0x03;
			// The rows are rounded up to a 4-byte multiple. For example, stride 101 with height 3
			// gives 303, which rounds to 304, while 300 stays 300. Two palette types then add 2
			// bytes per entry and two others add 3 bytes per entry. With 16 entries at 3 bytes,
			// 304 becomes 352. For these types the total is ORed into the palette flags beside the
			// type bits; any other type adds nothing.
			outPlane.mPaletteFlags = thePNG.paletteType;
			switch (thePNG.paletteType){
				case 16777216:
				case 67108864:
					theLen += thePNG.paletteSize * 2;
					outPlane.mPaletteFlags |= (theLen);
					break;
				case 33554432:
				case 83886080:
					theLen += thePNG.paletteSize * 3;
					outPlane.mPaletteFlags |= (theLen);
					break;
			}
			// The total length is also the value stored in the flags whenever a palette was
			// counted.
			return theLen;
		} catch (Throwable inErr) {
			System.err.println(new StringBuffer("PNG: ").append(inErr.getMessage()).toString());
		}

		// Reached only after a failure, so 0 signals that nothing could be parsed.
		return 0;
	}

	void decode(byte[] inData, int inOffset, int inLength, Bitmap outPlane){
		try {
			// The second pass writes straight into the plane's pixel array. If that array is not a
			// byte[], the resulting ClassCastException is printed by the catch below.
			new PNG(inData,inOffset,inLength,(byte[])outPlane.mPixels);
		} catch (Throwable inErr) {
			System.err.println(new StringBuffer("PNG: ").append(inErr.getMessage()).toString());
		}
	}
}
