package apps.browser;

import danger.io.ProgressiveInputStream;
import danger.system.Hardware;
import danger.util.URLHelper;

import java.io.IOException;

/** Metadata wrapper for a top level page in the browsing cache. */
public class CacheEntry {
	
	/** Sentinel expiration marking an entry without a known expiration time. */
	static final int kInvalidExpiration = -999;
	
	/**
	 * Flag bit marking content stored compressed; only set during parsing for JavaScript whose
	 * content type contains "compressed".
	 */
	static final int kDataCompressed = 0x00000002;
	
	/** Cache Entry has been truncated; follow up with a range request */
	static final int TRUNCATED = 0x00000020;
	
	/** Indicates the type of data in the entry. */
	static final int kDataType_Kbc		  = 1;
	/**
	 * Image, JavaScript and audio are subresource types; every type other than Kbc counts as a
	 * subresource.
	 */
	static final int kDataType_Image	  = 2;
	static final int kDataType_Javascript = 3;
	static final int kDataType_Audio	  = 4;
	
	/* The following are substrings of HTTP Content-Type values. */
	
	static final String CONTENT_TYPE_IMAGE		  = "image";
	static final String CONTENT_TYPE_AUDIO		  = "audio";
	static final String CONTENT_TYPE_JAVASCRIPT	  = "javascript";
	static final String CONTENT_TYPE_COMPRESSED	  = "compressed";
	
	/** Stream of input bytes from a particular HTTP response. */
	ProgressiveInputStream mStream;
	
	/** Our offset to the actual content within the stream. */
	int mContentOffset;
	
	/** Entry flags. */
	int mFlags;
	
	/** The data type, as one of the above kData... constants. */
	int mDataType;
	
	/** Version number of the data. */
	int mDataVersion;
	
	/** URL from which the data was loaded. */
	String mURL;
	
	/** The length of the decompressed content (if necessary). */
	int mFlatLength;
	
	/** Expiration in the number of seconds since the epoch (Jan 1, 1970). */
	int mExpiration;
	
	/** Checksum of the entry. */
	int mChecksum;
	
	/** HTTP status code produced when this content was fetched. */
	int mStatus;
	
	/** The value of the HTTP Content-Type header, if one was received. */
	String mContentType;

	/** A sequence id read from the entry header. */
	short mSequenceID;
	
	/** Hash of canonicalized URL, sent in cache update messages. */ 
	int mURLHash;
	
	/* The next cache entry in the global linked list. */
	CacheEntry mNext;
	
	/* The previous cache entry in the global linked list. */
	CacheEntry mPrev;
	
	/** Unique ID of the entry's record in the database, or -1. */
	int mUID;
	
	/* Parses the metadata of the given HTTP response in bytes into this
	 * object.  The stream will be reset before returning. */
	int initialize() {
		// Parses the header into this entry and leaves the stream reset to its mark. Returns the
		// status read (200, 304, etc.), 1003 for an unknown entry type, or 500 if reading failed.
		ProgressiveInputStream stream = this.mStream;
		// Defaults to 200 so a header that never sets a status still reports success.
		this.mStatus = 200;
		
		// Holds the stream's read lock so no other reader moves the read position between mark and
		// reset.
		synchronized (stream.getReadLock()) {
			try {
				/* Load the data header. */
				stream.mark(500);
				stream.resetStream();

				// Entry type 9 is a top-level Kbc page; 59 is a subresource. Any other type makes
				// this return 1003.
				int entryType = stream.readShort();
				int ver = stream.readShort();
				
				// This prints the values held before this call, not the type and version just
				// read.
				if (BDEBUG.CACHE_VERBOSE)
				BDEBUG.print("CE.init: type=" + this.mDataType + ",ver=" + this.mDataVersion);

				this.setDataVersion(ver);
				
				switch (entryType) {
					case 9:
						{
							this.setDataType(kDataType_Kbc);
							// Field order must match the stored header exactly; setURL also
							// computes the URL hash.
							this.setURL(stream.readString());
							this.setSequenceID(stream.readShort());
							this.mStatus = stream.readShort();
	
							this.setExpiration(stream.readInt());
							this.setChecksum(stream.readInt());
							
							// Header versions above 1 carry one extra int, which is read and
							// dropped to keep the stream aligned.
							if (ver > 1) {
								stream.readInt(); //ignore this value
							}
						}
						break;
					// Subresource headers store the content type and one further string in front
					// of the status field.
					case 59:
						{
							/* Read in the subresource header. */
							this.setURL(stream.readString());
							this.setSequenceID(stream.readShort());
							this.setContentType(stream.readString());
							// This string is read only to move past it.
							stream.readString();
		
							this.mStatus = stream.readShort();

							/* Based on the mime type, assign each entry a broad category. */
							if (this.mContentType.indexOf(CacheEntry.CONTENT_TYPE_IMAGE) != -1) {
								this.setDataType(kDataType_Image);
							} else if (this.mContentType.indexOf(CacheEntry.CONTENT_TYPE_AUDIO) != -1) {
								this.setDataType(kDataType_Audio);
							} else if (this.mContentType.indexOf(CacheEntry.CONTENT_TYPE_JAVASCRIPT) != -1) {
								this.setDataType(kDataType_Javascript);

								// Only JavaScript can be flagged compressed; an image or audio
								// type that contains "compressed" is not.
								if (this.mContentType.indexOf("compressed") != -1) {
									this.setCompressed(true);
								}
							}
		
							this.setExpiration(stream.readInt());
							this.setChecksum(stream.readInt());
						}
						break;
					default:
						// Returns before the stream is reset, so the read position stays inside
						// the header.
						return 1003;
				}
				
				/* A Not Modified reply carries no content; stop here. */
			
				if (this.mStatus == 304) {

					// A 304 has no length or content, so the content offset stays unset (-1 from
					// the constructor).
					return this.mStatus;
				}
				
				// read the content length
				final int size = stream.readVarLength();
				
				// sanity test for easy debug
				if (size == 0) {
					if (BDEBUG.CACHE_INFO) {
						BDEBUG.print("Got zero size resource: " + mURL);
					}
				}
					
				// set the proper entry flags (check the data type first).
				if (this.isJavascript() && this.isCompressed()) {
					// set the uncompressed content length
					this.setDecompressedContentLength(stream.readInt());
				}
				
			
				/* Record the starting offset of the content and reset the stream. */
				this.setContentOffset(stream.getReadOffset());
				// Moves the read position back to the mark; callers index the raw bytes using the
				// content offset.
				stream.reset();

			} catch (IOException ioe) {
				if (BDEBUG.CACHE_ERROR)
				BDEBUG.print("CE.init: caught " + ioe);
				// Any read failure is reported as 500, which restore() turns into an IOException.
				this.mStatus = 500;
			}

		}
		
		return mStatus;
	}
	
	/** Returns the underlying progressive input stream for this cache entry.*/
	ProgressiveInputStream getStream() {
		return this.mStream;
	}
	
	/** Initializes the stream of the cache entry from a byte array. @exception IOException if loading the resource failed. */
	void restore(byte src[], int rowId, int rowFlags) throws IOException {
		// Rebuilds an entry from a stored row, and throws if its header parses to anything but
		// 200.
		mUID = rowId;
		// The low four bits of the row flags are local and are dropped; persisted bits such as
		// TRUNCATED are kept.
		mFlags = rowFlags & ~15; // ignoring local flags
		mStream = new ProgressiveInputStream(src);
		// The whole array already holds data, so the write offset is set to its full length.
		mStream.setWriteOffset(src.length);
		
		int status = initialize();
		switch (status) {
			case 200:
				if (BDEBUG.CACHE_VERBOSE) {
					BDEBUG.print("CE.restore: url=" + this.mURL);
				}

				// setting expiration to invalid
				// to signal the fact that the cache
				// entry has been restored from db
				this.mExpiration = CacheEntry.kInvalidExpiration;

				// mark the stream as truncated if the entry is
				mStream.setIsTruncated(this.isTruncated());
				
				return;
				
			default:
				if (BDEBUG.CACHE_ERROR) {
					BDEBUG.print("CE.restore: err=" + status);
				}
				// Non-200 statuses, including 304, make the restore fail.
				throw new IOException();
		}
	}
	
	/** Returns the data type, as one of the kDataType_ constants. */
	public int getDataType() {
		return this.mDataType;
	}
	
	/** Sets the data type, as one of the kDataType_ constants. */
	void setDataType(int toThis) {
		this.mDataType = toThis;
	}
	
	/** Returns the version number of this top-level resource data. */
	public int getDataVersion() {
		return this.mDataVersion;
	}
	
	/** Sets the version number of this top-level resource data. */
	void setDataVersion(int toThis) {
		this.mDataVersion = toThis;
	}
	
	/** Returns if the entry is a kbc data type. */
	boolean isKbc() {
		boolean doesIt = false;
		
		if (this.mDataType == kDataType_Kbc) {
			doesIt = true;
		}
		
		return doesIt;
	}
	
	/**
	 * True for every type other than Kbc, including a type that was never set (0).
	 */
	boolean isSubresource() {
		boolean doesIt = false;
		
		if (this.mDataType != kDataType_Kbc) {
			doesIt = true;
		}
		
		return doesIt;
	}
	
	/** Returns if the entry is a subresource image. */
	boolean isImage() {
		boolean doesIt = false;
		
		if (mDataType == kDataType_Image) {
			doesIt = true;
		}
		
		return doesIt;
	}
	
	/** Returns if the entry is a subresource containing an audio file. */
	boolean isAudio() {
		boolean yes = false;
		
		if (this.mDataType == kDataType_Audio) {
			yes = true;
		}
				
		return yes;
	}
	
	boolean isJavascript() {
		boolean doesIt = false;
		
		if (this.mDataType == kDataType_Javascript) {
			doesIt = true;
		}
		
		return doesIt;
	}
	
	int getContentOffset() {
		if (this.mContentOffset < 0) {
		}
		
		return this.mContentOffset;
	}
	
	void setContentOffset(int toThis) {
		this.mContentOffset = toThis;
	}
	
	/** Returns the sequence id read from the entry header. */
	short getSequenceID() {
		return this.mSequenceID;
	}
	
	/** Sets the sequence id. */
	void setSequenceID(short toThis) {
		this.mSequenceID = toThis;
	}
	
	/** Returns true if the entry's expiration date has already passed. */
	boolean hasExpired() {
		final int expires = this.getExpiration();
		
		// Compares the expiration with the device date in epoch seconds; kInvalidExpiration always
		// counts as expired.
		if (expires < Hardware.getDate()) {
			if (BDEBUG.CACHE_VERBOSE) {
				BDEBUG.print("CacheEntry expired:");
				BDEBUG.print("  expires = " + expires);
				BDEBUG.print("  now = " + Hardware.getDate());
			}
			return true;
		} else {
			return false;
		}
	}
	
	/** Returns the expiration time in seconds since the epoch. */
	public int getExpiration() {
		return this.mExpiration;
	}
	
	/** Sets the expiration time in seconds since the epoch (Jan 1, 1970). */
	void setExpiration(int atSeconds) {
		this.mExpiration = atSeconds;
	}
	
	/** Returns the checksum which is used to determine if we need to fetch from the server. */
	public int getChecksum() {
		return this.mChecksum;
	}
	
	/** Sets the checksum. */
	void setChecksum(int toThis) {
		this.mChecksum = toThis;
	}
	
	/** Returns true if the entry has a mStatus other than HTTP 200 or 304. */
	boolean hasError() {
		boolean err = false;
		
		// 304 is not counted as an error even though it carries no content.
		if (this.mStatus != 200 && this.mStatus != 304) {
			err = true;
		}
		
		return err;
	}
	
	/** Returns the HTTP mStatus code, e.g. 200, 403, etc. */
	int getStatus() { 
		return this.mStatus;
	}
	
	/** Sets the HTTP mStatus code. */
	void setStatus(int toThis) {
		this.mStatus = toThis;
	}
	
	/** Returns the URL from which the data was originally loaded.   */
	public String getURL() {
		return this.mURL; 
	}
	
	public int getURLHash() {
		return (this.mURLHash);
	}
	
	/** Sets the URL from which the data in this entry was loaded.   */
	void setURL(String toThis) {
		// The stored URL is canonicalized first, so getURL may differ from the string passed in.
		this.mURL = URLHelper.canonicalizeURL(toThis);

		// generate hash
		String noAnchor = this.mURL;
		// The hash ignores the fragment, so "a#x" and "a#y" hash the same while the stored URL
		// still holds the fragment.
		int offset = noAnchor.indexOf('#');
		
		if (offset != -1) {
			noAnchor = noAnchor.substring(0, offset);
		}
		
		this.mURLHash = Utils.getHash(noAnchor);
	}
	
	/** Returns the type of content (probably more useful for images than for entire pages. */
	public String getContentType() {
		return this.mContentType;
	}

	/** Sets the type of content (probably more useful for images than for entire pages. */
	void setContentType(String toThis) {
		this.mContentType = toThis;
	}
	
	/** Returns the unique ID of the entry's database record. */
	int getCacheDBUid() {
		return this.mUID;
	}
	
	/** Sets the unique ID of the entry's database record. */
	void setCacheDBUid(int atUid) {
		this.mUID = atUid;
	}
	
	/** Sets or clears the compressed flag. */
	public void setCompressed(boolean isit) {
		if (isit) {
			this.mFlags |= CacheEntry.kDataCompressed;
		} else {
			this.mFlags &= ~CacheEntry.kDataCompressed;
		}
	}
	
	public boolean isCompressed() {
		boolean zip = false;
		
		if ((mFlags & CacheEntry.kDataCompressed) != 0) {
			zip = true;
		}
		
		return zip;
	}
	
	/** Enables/disables the Cache Entry to Truncated for the case of image fetch */
	public void setTruncated(boolean isit) {
		if (isit) {
			this.mFlags |= CacheEntry.TRUNCATED;
		} else {
			this.mFlags &= ~CacheEntry.TRUNCATED;
		}

		// persist the flags if the entry is in the database
		if (this.mUID != -1) {
			// Writes the flag change back to the database only when the entry has a record (mUID
			// other than -1).
			Cache.getTheCache().SetDBRecordFlagsByUid(this.mUID, this.mFlags);
		}
	}
	
	public boolean isTruncated() {
		boolean truncated = false;

		if ((mFlags & CacheEntry.TRUNCATED) != 0) {
			truncated = true;
		}

		return truncated;
	}
	
	/** Returns the number of bytes of this data. */
	public int getEntrySize() {
		// The size counts the header as well; content length is this size minus the content
		// offset.
		return this.mStream.getSize();
	}
	
	/** Returns the inflated size (in bytes) of the cache entry. */
	int getDecompressedContentLength() {
		return this.mFlatLength;
	}
	
	/** Sets the inflated size (in bytes) of the cache entry. */
	void setDecompressedContentLength(int flatLength) {
		this.mFlatLength = flatLength;
	}
	
	/** Constructs an empty CacheEntry. */
	public CacheEntry() {
		// No stream is set here, and mUID stays 0 rather than -1.
		this.mContentOffset = -1;
	}
	
	/** Constructs a CacheEntry with a stream to read its data from. */
	public CacheEntry(ProgressiveInputStream blah) {
		this.mStream = blah;
		this.mExpiration = kInvalidExpiration;
		this.mUID = -1;
		this.mContentOffset = -1;
	}
	
} /* CacheEntry */
