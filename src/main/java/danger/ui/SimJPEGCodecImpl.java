/*
 * A simulator JPEG codec that backs the JPEGCodecImpl entry points with javax.imageio. The
 * byte-array and FileInputStream/FileOutputStream overloads all funnel into private
 * InputStream/OutputStream helpers. Encoding draws the Bitmap into an RGB BufferedImage through
 * SimPen and writes it with the first registered JPEG writer at the given quality. Decoding reads
 * with ImageIO.read into an IntBitmap and copies into a new Bitmap only when a reduced size or a
 * different format is asked for. The byte-array wrappers catch IOException, print it and return 0
 * or null. Thumbnail and date lookups always yield null, and setThumbnail copies bytes unchanged.
 */
package danger.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class SimJPEGCodecImpl extends JPEGCodecImpl	{

	///////////////////////////////////////////////////////////////////////////////////////////////
	//					Native Method Implementations																		///
	///////////////////////////////////////////////////////////////////////////////////////////////
	int encode(Bitmap inBitmap, byte[] inDest, int inQuality){
		// Same as the full byte-array encode, with no thumbnail and no comment.
		return encode(inBitmap,null,null,inDest,inQuality);
	}

	/**
	 * Encodes into an in-memory stream first, so the exact compressed size is known before
	 * anything touches inDest. On an IOException the error is printed, inDest is left alone and 0
	 * is returned.
	 */
	int encode(Bitmap inBitmap, Bitmap inThumb, String inComment, byte[] inDest, int inQuality){
		ByteArrayOutputStream	theStream = new ByteArrayOutputStream();

		try {
			encode(inBitmap, inThumb, theStream, inQuality);
		} catch (IOException err) {
			System.err.println("SimJPEGCodecImpl.encode() caught exception!");
			err.printStackTrace();
			return 0;
		}

		byte[]	theData = theStream.toByteArray();
		// The bytes are copied from index 0, so inDest must hold at least theData.length bytes, or
		// arraycopy throws IndexOutOfBoundsException. The return value is that byte count.
		System.arraycopy(theData, 0, inDest, 0, theData.length);
		return theData.length;
	}

	Bitmap decode(byte[] inSource, int inOffset, int inLength){
		// Format 773 with both limits set to -1 skips scaling, so the helper hands back the
		// decoded IntBitmap itself with no extra copy.
		return decode(inSource,inOffset,inLength,773,-1,-1);
	}

	Bitmap decode(byte[] inSource, int inOffset, int inLength, int inFormat, int inMaxWidth, int inMaxHeight){
		try {
			// The stream covers only inSource[inOffset .. inOffset+inLength), so bytes outside
			// that window are never read.
			return decode(new ByteArrayInputStream(inSource,inOffset,inLength), inFormat, inMaxWidth, inMaxHeight);
		} catch (IOException err) {
			System.err.println("SimJPEGCodecImpl.decode() caught io exception!");
			err.printStackTrace();
			return null;
		}
	}

	/**
	 * The stream helper never finds a thumbnail, so this returns null whether or not an exception
	 * occurs.
	 */
	Bitmap decodeThumbnail(byte[] inSource, int inOffset, int inLength, int inMaxWidth, int inMaxHeight){
		try {
			return decodeThumbnail(new ByteArrayInputStream(inSource,inOffset,inLength), inMaxWidth, inMaxHeight);
		} catch (IOException err) {
			System.err.println("SimJPEGCodecImpl.decodeThumbnail() caught io exception!");
			err.printStackTrace();
			return null;
		}
	}


	/**
	 * Like the thumbnail lookup, this always yields null.
	 */
	Date getDateTime(byte[] inSource, int inOffset, int inLength){
		try {
			return getDateTime(new ByteArrayInputStream(inSource,inOffset,inLength));
		} catch (IOException err) {
			System.err.println("SimJPEGCodecImpl.decodeDateTime() caught io exception!");
			err.printStackTrace();
			return null;
		}
	}

	/**
	 * Rotation is a full round trip. The data is decoded at the default format, rotated, and
	 * re-encoded at quality 95 into inDest. The returned count comes from the encode step.
	 */
	int rotate(byte[] inSource, int inOffset, int inLength, byte[] inDest, int inRotation){
		Bitmap	theBitmap = decode(inSource,inOffset,inLength);
		theBitmap = theBitmap.rotateBy(inRotation);
		return encode(theBitmap, inDest, 95);
	}

	int setThumbnail(byte[] inSource, int inOffset, int inLength, byte[] inDest, Bitmap inNewThumbnail, int inQuality){
		// The source window is copied byte for byte to the start of inDest. The new thumbnail and
		// the quality are not applied, and the length returned equals inLength.
		System.arraycopy(inSource,inOffset,inDest,0,inLength);
		return inLength;
	}

	/**
	 * Width and height come from the JPEG header through an ImageIO reader; null is returned on an
	 * IOException.
	 */
	Rect getDimensions(byte[] inSource, int inOffset, int inLength){
		try {
			return getDimensions(new ByteArrayInputStream(inSource,inOffset,inLength));
		} catch (IOException err) {
			System.err.println("SimJPEGCodecImpl.getDimensions() caught io exception!");
			err.printStackTrace();
			return null;
		}
	}


	//////
	//		FileInputStream / FileOutputStream Methods
	//////
	void encode(Bitmap inBitmap, FileOutputStream inFileOutputStream, int inQuality) throws IOException {
		// The file variant of encode, with no thumbnail and no comment.
		encode(inBitmap, null, null, inFileOutputStream, inQuality);
	}

	void encode(Bitmap inBitmap, Bitmap inThumb, String inComment, FileOutputStream inFileOutputStream, int inQuality) throws IOException {
		encode(inBitmap, inThumb, inFileOutputStream, inQuality);
	}

	Bitmap decode(FileInputStream inSource) throws IOException {
		return decode(inSource,773,-1,-1);
	}

	Bitmap decode(FileInputStream inFileInputStream, int inFormat, int inMaxWidth, int inMaxHeight) throws IOException {
		// The cast is needed. Without it, overload resolution would pick this FileInputStream
		// method again and recurse forever instead of reaching the private InputStream helper. The
		// same applies to the casts in the wrappers below.
		return decode((InputStream)inFileInputStream, inFormat, inMaxWidth, inMaxHeight);
	}

	Bitmap decodeThumbnail(FileInputStream inFileInputStream, int inMaxWidth, int inMaxHeight) throws IOException {
		// The cast steers the call to the private helper, which always returns null.
		return decodeThumbnail((InputStream)inFileInputStream, inMaxWidth, inMaxHeight);
	}

	Date getDateTime(FileInputStream inFileInputStream) throws IOException {
		return getDateTime((InputStream)inFileInputStream);
	}

	void rotate(FileInputStream inFileInputStream, FileOutputStream inFileOutputStream, int inRotation) throws IOException {
		// Both casts steer the call to the private stream overload of rotate rather than back to
		// this method.
		rotate((InputStream)inFileInputStream, (OutputStream)inFileOutputStream, inRotation);
	}

	void setThumbnail(FileInputStream inFileInputStream, FileOutputStream inFileOutputStream, Bitmap inNewThumbnail, int inQuality) throws IOException {
		// The casts reach the private helper, which just copies the input stream to the output
		// stream.
		setThumbnail((InputStream)inFileInputStream, (OutputStream)inFileOutputStream, inNewThumbnail, inQuality);
	}

	Rect getDimensions(FileInputStream inFileInputStream) throws IOException {
		// The cast selects the header-reading helper.
		return getDimensions((InputStream)inFileInputStream);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//					Utility Functions																									///
	///////////////////////////////////////////////////////////////////////////////////////////////

	//////
	//		Output Utility Functions
	//////
	private final void encode(Bitmap inBitmap, Bitmap inThumb, OutputStream inOutputStream, int inQuality) throws IOException {

		// writes whatever given into the OutputStream as a JPEG using ImageIO
		BufferedImage		theBufferedImage = new BufferedImage(inBitmap.getWidth(),inBitmap.getHeight(),BufferedImage.TYPE_INT_RGB);
		// The bitmap is painted at (0,0) onto a TYPE_INT_RGB image of the same size. That image
		// type has no alpha channel, so any transparency is dropped before encoding.
		Graphics2D			theGraphics = theBufferedImage.createGraphics();
		SimPen					thePen = new SimPen(theGraphics, 0, 0);
		thePen.drawBitmap(0,0,inBitmap);

		// Uses the first JPEG writer ImageIO has registered. Iterator.next() throws
		// NoSuchElementException if there is none.
		ImageWriter			theWriter = (ImageWriter)ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam	theWriteParam = theWriter.getDefaultWriteParam();
		theWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// Quality arrives on a 0–100 scale and is mapped to 0.0–1.0; for example, 95 becomes
		// 0.95f. ImageWriteParam rejects values outside 0–1, so inQuality must stay within 0..100.
		theWriteParam.setCompressionQuality((float)inQuality/100f);

		// Wraps the caller's stream so the ImageIO writer can target it.
		ImageOutputStream	theOutput = ImageIO.createImageOutputStream(inOutputStream);
		try {
			theWriter.setOutput(theOutput);
			// Null stream metadata and a null image metadata/thumbnail list make the writer use
			// its defaults, so no thumbnail is written into the output.
			theWriter.write(null, new IIOImage(theBufferedImage,null,null), theWriteParam);
		} finally {
			// The finally block releases the writer and closes the image stream even when write()
			// throws.
			theWriter.dispose();
			theOutput.close();
		}
	}

	//////
	//		Input Utility Functions
	//////
	private final Bitmap decode(InputStream inSource, int inFormat, int inMaxWidth, int inMaxHeight) throws IOException {

		// ImageIO.read returns null when no installed reader recognises the data, and that null is
		// passed straight back to the caller.
		BufferedImage theBufferedImage = ImageIO.read(inSource);
		if (theBufferedImage == null) return null;
		int theWidth = theBufferedImage.getWidth();
		int theHeight = theBufferedImage.getHeight();
		// getRGB with scansize equal to the width yields one packed int per pixel in row-major
		// order. For a 4x3 image that is 12 ints, which are wrapped as an IntBitmap in format 773.
		IntBitmap theBitmap = new IntBitmap(theBufferedImage.getRGB(0,0,theWidth,theHeight,null,0,theWidth),theWidth,theHeight,773,-1,0);

		// determine bitmap scale
		int theScale = 1;
		// Scaling applies only when both limits are positive. The largest factor of 8, 4 or 2 is
		// chosen for which both limits still fit within the reduced size. For a 1600x1200 image
		// with limits 200x150, the factor is 8 and the result is 200x150. With limits 300x200, the
		// factor is 4 and the result is 400x300, which is larger than the limits.
		if ((inMaxWidth > 0) && (inMaxHeight > 0)){
			if ((inMaxWidth <= theWidth / 8) && (inMaxHeight <= theHeight / 8)) theScale = 8;
			else if ((inMaxWidth <= theWidth / 4) && (inMaxHeight <= theHeight / 4)) theScale = 4;
			else if ((inMaxWidth <= theWidth / 2) && (inMaxHeight <= theHeight / 2)) theScale = 2;
		}

		// if unscaled and already in the default format, return the bitmap as is
		if ((theScale == 1) && (inFormat == 773)) return theBitmap;

		// otherwise create a new bitmap with the correct format and scale and draw into this one
		Bitmap theDestBitmap = new Bitmap(null,theWidth / theScale,theHeight / theScale,inFormat,-1,0);
		// The destination is sized by integer division; for example, 1601/8 gives 200. It is
		// created with no pixel array and then filled from the decoded IntBitmap.
		theDestBitmap.copyScaled(theBitmap);
		return theDestBitmap;
	}

	private final Bitmap decodeThumbnail(InputStream inSource, int inMaxWidth, int inMaxHeight) throws IOException {

		// embedded EXIF thumbnails are not parsed here, so there is never one to return
		return null;
	}


	private final Date getDateTime(InputStream inSource) throws IOException {

		// EXIF creation dates are not parsed here, so there is never one to return
		return null;
	}


	private final void rotate(InputStream inSource, OutputStream inDest, int inRotation) throws IOException {

		// Same round trip as the byte-array rotate: decode at the default format with no size
		// limit, rotate, then encode at quality 95 with no thumbnail.
		encode(decode(inSource, 773, -1, -1).rotateBy(inRotation), null, inDest, 95);
	}

	private final void setThumbnail(InputStream inSource, OutputStream inDest, Bitmap inNewThumbnail, int inQuality) throws IOException {

		// EXIF thumbnails are not handled, so the source is simply copied unchanged
		int	theRead;
		while ((theRead = inSource.read()) != -1) inDest.write(theRead);
	}

	private final Rect getDimensions(InputStream inSource) throws IOException {

		// Only the header of image index 0 is consulted for its size, so the pixel data is not
		// decoded. The first registered JPEG reader is used.
		ImageReader theDecoder = (ImageReader)ImageIO.getImageReadersByFormatName("jpeg").next();
		theDecoder.setInput(ImageIO.createImageInputStream(inSource));
		int theWidth = theDecoder.getWidth(0);
		int theHeight = theDecoder.getHeight(0);
		// The Rect is built from the width and height alone.
		Rect theRect = new Rect(theWidth,theHeight);
		theDecoder.dispose();
		return theRect;
	}
}
