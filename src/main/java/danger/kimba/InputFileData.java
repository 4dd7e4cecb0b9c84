/*
 * Bundles a content type, a charset and a byte array, all set by the constructor.
 */
package danger.kimba;

class InputFileData {
	String mContentType;
	String mCharset;
	byte[] mData;

	InputFileData(String contentType, String charset, byte[] data) {
		mContentType = contentType;
		mCharset = charset;
		mData = data;
	}
}
