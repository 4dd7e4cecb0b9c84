package danger.audio;

// this is a non-public class in this file

class MimeType
{
    String mMime;  // eg, "audio/midi"
    int mType;
    /**
     * Compared with the first four stream bytes packed little-endian by isCodecSupported.
     */
    int mMagic;    /* first four bytes of such a stream in byte PC byteorder */
    
    MimeType(String mime, int type, int magic) {
	mMime = mime;
	mType = type;
	mMagic = magic;
    }
}
