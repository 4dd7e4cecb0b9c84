/*
 * Reads a binary document stream in resumable steps and builds the document's node tree from it.
 * parse() drives a state machine: it reads a four-byte version header, then loops reading one type
 * byte per section and hands each section to its handler, which returns the machine to the ready
 * state. The handlers rewind the stream to the start of the unit they could not finish when data
 * runs out, and parse() saves that offset so the next call resumes there. A compressed section
 * swaps the document's content stream for an output stream that decompressKbz fills from the
 * original. Script elements are queued while the tree is built and run afterwards, and progress
 * blends bytes read with scripts run.
 */
package danger.kimba;

import danger.io.DataNotAvailableException;
import danger.io.ProgressiveInputStream;
import danger.system.Config;
import danger.ui.Rect;
import danger.util.Decompressor;
import danger.util.URLHelper;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Parser {
    public static final String sName = "kbcParser";

    static final String HEADER_KEY_CHARSET = "charset";
    static final String HEADER_KEY_USERAGENT = "useragent";

    // TODO: we should make this definable by the client / produc
    // ideally, we just need the kimba parser to mark when a layout is
    // needed, so that we can process meaningful chunks of document
    // again: make this a configurable option!
    static final boolean FIX_INLINE_ELEMENT_BOUNDING_BOX = true;

    static final boolean USE_TOP_LEVEL_ELEMS_ONLY = true;

    /**
     * Two version bytes plus a 16-bit flags field; parseHeader reads nothing until this many bytes
     * are available.
     */
    static final int HEADER_LENGTH = 4;
	
    static final int INT16_MAX = 0x7fff;
    static final int INT16_MIN = 0xffff8000;
    static final int UINT16_MAX = 0x0000ffff;
	
    /**
     * Percentage of the 0..100 progress value reserved for running batched scripts; reading the
     * stream accounts for the remaining 60.
     */
    static final int SCRIPT_PROGRESS_WEIGHT = 40;

    /**
     * parse() moves from none to header, then to ready. Ready reads a type byte and picks a
     * section state, and each section state returns to ready. Type 0 leads to finished, and
     * runBatchedScripts switches to run-script and back to finished.
     */
    static final int STATE_NONE = 0;
    static final int kState_ParseHeader = 1;
    static final int kState_ParseHeaderChunk = 2;
    static final int kState_ParseDocTree = 3;
    static final int kState_ParseStyleContext = 4;
    static final int kState_ParseStyleRules = 5;
    static final int kState_ParseStringTable = 6;
    static final int kState_ParseCompressed = 7;	
    static final int kState_Ready = 8;
    static final int kState_RunScript = 9;
    static final int kState_Finished = 10;
	
    /*
     * process kbz stream in blocks (true) or continuously (false)
     */
    static final boolean KBZ_STREAM_BLOCKING = false;
    
    /*
     * test progressive inflater
     */
    static final boolean TEST_PROGRESSIVE_DECOMPRESSION = false;
	
    // #debug
    static void _debug(String msg)
    {
        KDEBUG.print("[KbcParser] " + msg);
    }

    // #debug
    static void _debugKbz(String msg)
    {
        KDEBUG.print("[KbzParser] " + msg);
    }
    
    /**
     * True only in the finished state, reached on a type-0 section byte or when runBatchedScripts
     * ends.
     */
    public boolean isFinished() {
        boolean finished = false;
        if (mState == kState_Finished) 
            finished = true;
        return finished;
    }

    /**
     * Restores the parse cursor and form bookkeeping so the parser can start a new document. It
     * does not clear mAbort, mDocument, the script queue or a stored decompression error.
     * mActiveFormIndex starts at -1 so the first form gets index 0.
     */
    public void reset()		
    {
        mState = STATE_NONE;
        mSavedStreamOffset = -1;
        mCurrentStyleCtxIndex = 0;
        mCurrentStyleCtx = null;
        mCurrentNode = null;
        mCurrentPrevNode = null;
        mCurrentNode_HasAttr = false;
        mCurrentNode_HasChildren = false;
        mCurrentNode_LoadAttributesCompletedCalled = false;
        mActiveFormIndex = -1;
        mFormElementsVector = new Vector();
    }

    /**
     * Only sets a flag. Parsing stops at the next checkAbort, and the decompression loop checks
     * the flag on each pass; reset() never clears it.
     */
    public void abort()
    {
        // #debug
        if (KDEBUG.PARSER)
            _debug("abort!");

        mAbort = true;
    }

    /**
     * Throws a plain IOException, which parse() prints and rethrows, so an abort surfaces to the
     * caller like a stream error.
     */
    final void checkAbort() throws IOException
    {
        if (mAbort)
            throw new IOException();
    }

    /**
     * Only parseDocTree reads this budget. When it is positive, parseDocTree stops after the node
     * at which the bytes consumed in that call exceed it, and parse() saves the offset and returns
     * normally.
     */
    public void setMaxBytesToParseBeforeReturnToCaller(int size)
    {
        mMaxBytesToParseBeforeReturnToCaller = size;
    }
  
    /**
     * Runs the state machine until the data ends or the document is finished. It returns normally
     * when finished, when the header is not yet complete, or when the byte budget is spent. On a
     * data shortage it saves the resume offset and throws, or throws the stored decompression
     * failure instead if there is one.
     */
    public void parse(KDHTMLDocument doc) throws Throwable
    {
        ProgressiveInputStream stream = doc.getContentStream();
        if (mDocument != doc) {
            mDocument = doc;
        }
	
        // -1 means no saved position (set by reset). After any saved offset, each later call seeks
        // back to the point where the last one stopped.
        if (mSavedStreamOffset != -1) {
            stream.setReadOffset(mSavedStreamOffset);
        }
        
        try {
            for (boolean dataReady = true; dataReady; ) {
                switch (mState) {
                    case STATE_NONE:
                        mState = kState_ParseHeader;
                        break;
	      	  
                    // A false return consumed nothing, so leaving the loop without saving an
                    // offset is enough for the next call to retry the header.
                    case kState_ParseHeader:
                        if (parseHeader(stream, doc)) {
                            mState = kState_Ready;
                        }
                        else
                            dataReady = false;
                        break;

                    // If a handler throws on missing data, the state is not set back to ready. The
                    // next call re-enters the same handler at the offset it rewound to, which is
                    // just after the section's type byte.
                    case kState_ParseHeaderChunk:
                        parseHeaderChunk(doc, stream);
                        mState = kState_Ready;
                        break;
					
                    case kState_ParseDocTree:
                        parseDocTree(doc, stream);
                        mState = kState_Ready;
                        break;
					
                    case kState_ParseStyleContext:
                        parseStyleContext(doc, stream);
                        mState = kState_Ready;
                        break;
					
                    case kState_ParseStyleRules:
                        parseStyleRules(doc, stream);
                        mState = kState_Ready;
                        break;
					
                    case kState_ParseStringTable:
                        parseStringTable(doc, stream);
                        mState = kState_Ready;
                        break;

                    // parseKbz installs the decompression output as the document's content stream.
                    // Later sections and the offsets saved in the catch blocks must use that
                    // stream, not the compressed one.
                    case kState_ParseCompressed:
                        parseKbz(doc, stream);
                        
                        // the above call re-assigns the content stream of doc;
                        // it is required below !!
                        stream = doc.getContentStream();
                        mState = kState_Ready;
                        break;
					
                    case kState_Ready:
                        parseType(stream);
                        break;
	    
                    case kState_Finished:
                        dataReady = false;
                    	
                        // #debug
                        if (KDEBUG.PARSER)
                            _debug("got EOD");
	      
                        // #debug
                        if (KDEBUG.PARSER)
                            doc.dumpForms();

                        break;
                }
            }
        } catch (MaxBytesParsedException e) {
            // The byte budget was reached. Keeping the position lets the caller call parse() again
            // to continue the document tree.
            mSavedStreamOffset = stream.getReadOffset();
        } catch (DataNotAvailableException e) {
            mSavedStreamOffset = stream.getReadOffset();
            // A failure stored by decompressKbz takes priority over the data shortage and is
            // reported in its place.
            if (mKbzDecompressError != null)
                throw mKbzDecompressError;
	
            // allow the caller to handle this?!
            throw e;
        } catch (IOException e) {
            // #debug
            e.printStackTrace();
            throw e;
        }
    }
	    
    /**
     * Maps the section type byte to the next state: 0 end, 1 string table, 2 style rules, 3 style
     * context, 4 document tree, 5 compressed block, 6 header chunk. Any other value is treated as
     * a malformed stream. Checking abort here lets an abort take effect between sections.
     */
    void parseType(ProgressiveInputStream stream) throws IOException
    {
        int type = (((int)stream.readByte()) & (int)0xff);

        checkAbort();
		
        switch (type) {
            case 0:
                mState = kState_Finished;
                break;
			  
            case 1:
                mState = kState_ParseStringTable;
                break;
			  
            case 2:
                mState = kState_ParseStyleRules;
                break;
			  
            case 3:
                mState = kState_ParseStyleContext;
                break;
			  
            case 4:
                mState = kState_ParseDocTree;
                break;
				
            case 5:
                mState = kState_ParseCompressed;
                break;
				
            case 6:
                mState = kState_ParseHeaderChunk;
                break;
			  
            default:
                // #debug
                if (KDEBUG.PARSER)
                    KDEBUG.print("Parser.parseType: type=" + type + ", invalid type! Malformatted kbc!");
                throw new IOException();
        }
    }

    /**
     * Returns false without reading when fewer than four bytes are present. Otherwise it reads
     * major and minor version bytes and accepts only 1.5 or 1.6. For example, 1 and 5 combine to
     * (1<<8)|5 = 0x105, while 1 and 7 give 0x107 and are rejected with an IOException. The version
     * is kept on the parser because parseHeaderChunk picks its format from it. The flags field is
     * read as a signed short.
     */
    boolean parseHeader(ProgressiveInputStream in, KDHTMLDocument doc) throws IOException
    {
        // #debug
        if (KDEBUG.PARSER)
            _debug("parse header");

        if (in.available() < HEADER_LENGTH)
            return false; // NOT ready
	
        mMajorVersion = (int)in.readByte();
        mMinorVersion = (int)in.readByte();
		
        int majorMinor = ((mMajorVersion << 8) | mMinorVersion);

        // supported versions are (1,5) through (1,6)
        if (majorMinor >= 0x105 
                && majorMinor <= 0x106) {

            doc.mMajorVersion = mMajorVersion;
            doc.mMinorVersion = mMinorVersion;
            doc.mFlags = (int)in.readShort();	
        } else {
            // #debug
            if (KDEBUG.DEBUG_ERROR) {
                _debug("bad version info!");
		    
                _debug("got version (" 
                           + mMajorVersion + ',' + mMinorVersion 
                           + ')');
		    
                _debug("support version (1,6)");
            }
	    
            throw new IOException();
        }
    
        return true; // DONE!
    }

    /**
     * Reads two 32-bit sizes, compressed then decompressed, and rewinds to before them if either
     * is missing. A negative size is rejected. It then hands the compressed bytes that follow to a
     * KbzParser with an output stream of the decompressed size.
     */
    void parseKbz(KDHTMLDocument doc, ProgressiveInputStream stream) throws IOException { 
        int streamOffset = stream.getReadOffset();
        
        // #debug
        if (KDEBUG.PARSER)
            _debugKbz("parse kbz");
		
        int zSize;
        int flatSize;
        try {
            zSize = stream.readInt();
            flatSize = stream.readInt();
        } catch (DataNotAvailableException e) {
            // mSavedStreamOffset is reset by parse()
            stream.setReadOffset(streamOffset);
            throw e;
        }

        if (zSize < 0 || flatSize < 0) {
            // #debug
            if (KDEBUG.PARSER)
                _debugKbz("invalid kbz sizes: zSize=" + zSize + ", flatSize=" + flatSize);
            throw new IOException();
        }
            
        // Shared with decompressKbz. The original stream's read offset now points at the first
        // compressed byte, and zSize bytes are to be consumed from it.
        mKbzStream = stream;
        mKbzLength = zSize;
			
        ProgressiveInputStream outStream = new ProgressiveInputStream(flatSize);
	
        // From here on, the document reads its sections from the decompressed stream as it fills.
        doc.mContentStream = outStream;
        outStream.setIsBlocking(KBZ_STREAM_BLOCKING);
			
        // Cleared so a failure from an earlier compressed block is not reported for this one.
        mKbzDecompressError = null;
	    
        (new KbzParser(this, doc)).start();
    }

    /**
     * Inflates mKbzLength bytes of mKbzStream into the document's current content stream, the
     * buffer parseKbz sized to the decompressed length. It advances that stream's write offset
     * after each inflate so a reader can consume output as it appears. Any Throwable,
     * OutOfMemoryError included, is caught and stored in mKbzDecompressError for parse() to
     * report.
     */
    void decompressKbz(KDHTMLDocument doc)
    {
        // #debug
        if (KDEBUG.PARSER)
            _debugKbz("decompressKbz starts...");
		
        try {
            int zLen = mKbzLength;

            ProgressiveInputStream stream = doc.getContentStream();
            int outSize = stream.getSize();
			
            boolean bail = false;
            boolean truncated = false;

            Decompressor decompressor = new Decompressor();
            ProgressiveInputStream zStream = mKbzStream;
			
            ProgressiveInputStream flatStream = stream;
			
            zStream.setIsBlocking(KBZ_STREAM_BLOCKING);
            
            int inSize;

            // With this debug flag set and the "external" option absent, it simulates running out
            // of memory to exercise the error path.
            if (!Config.hasOption("external") && KDEBUG.LOW_MEM_TEST_KBZ_THREAD) {
                throw new OutOfMemoryError();
            }
            
            while (!bail && (zLen > 0)) {
                inSize = 0;
                // Polls every 100 ms until compressed bytes arrive. The wait ends early if the
                // parser is aborted or the input stream is marked truncated.
                while (inSize == 0) {
                    inSize = zStream.available();
                    if (mAbort) {
                        truncated = zStream.getIsTruncated();
                        break;
                    }
                    else if (inSize == 0) {
                        truncated = zStream.getIsTruncated();
                        if (truncated)
                            break;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                }
				
                if (mAbort || truncated)
                    break;

                // The compressed stream may already hold bytes of following sections. Clamping
                // keeps them unconsumed: with 300 compressed bytes left and 1000 available, only
                // 300 are fed.
                if (inSize > zLen)
                    inSize = zLen;
                int inOffset = zStream.getReadOffset();
	
                // #debug
                if (KDEBUG.PARSER)
                    _debugKbz("zBuffer: offset=" + inOffset 
                                 + "; avail=" + inSize);
			
                decompressor.setInput(zStream.getBytes(), inOffset, inSize);
                // Moves past the bytes just handed to the decompressor so the next available()
                // counts only new input.
                zStream.skipBytes(inSize); // advance read pointer
                zLen -= inSize;		
		    
                // loop on inflate
                while (true) {
                    int written = flatStream.getWriteOffset();
			    
                    // #debug
                    if (KDEBUG.PARSER)
                        _debugKbz("inflate: offset=" + written
                                     + ", size=" + (outSize - written));
			    
                    // The returned count is the number of bytes produced into the free space
                    // between the write offset and the declared decompressed size.
                    inSize = decompressor.inflate(
                            flatStream.getBytes(), written, outSize-written);
			    
                    if (inSize > 0) {
                        if (mAbort)
                            break;
				
                        written += inSize;
				
                        // #debug
                        if (KDEBUG.PARSER)
                            _debugKbz("decompressed: " + inSize
                                         + "; accum: " + written);
				
                        flatStream.setWriteOffset(written);
				
                        // Producing more than the declared decompressed size ends decompression
                        // altogether.
                        if (outSize < written) {
                            // #debug
                            if (KDEBUG.PARSER)
                                _debugKbz("output buffer overflow!");
				    
                            bail = true;
                            break;
                        }
                    }
                    else {
                        // Zero output while the decompressor wants input means the next compressed
                        // chunk must be fed. Zero output otherwise ends the outer loop too.
                        if (!decompressor.needsInput())
                            bail = true;
                        break;
                    }
                }
            }
	    
            decompressor.end();
	    
            // For example, a declared size of 5000 with 4800 written leaves 200 bytes short, and
            // the output is then marked truncated.
            int bytesShort = (outSize - flatStream.getWriteOffset());
			
            if (mAbort) {
                // #debug
                if (KDEBUG.PARSER)
                    _debugKbz("aborted");
            }
            else if (truncated) {
                // #debug
                if (KDEBUG.PARSER)
                    _debugKbz("kbz stream truncated");
            }
            else if (bytesShort > 0) {
                // #debug
                if (KDEBUG.DEBUG_ERROR)
                    _debugKbz("decompressed length short!");
            }
			
            // #debug
            if (KDEBUG.PARSER)
                _debugKbz("decompress ends");
	    
            // Marks the output stream truncated when the input ended early or fewer bytes than
            // declared were produced.
            if (truncated || bytesShort > 0) {
                // #debug
                if (KDEBUG.PARSER)
                    _debugKbz("kbc stream truncated.");
		    
                flatStream.setIsTruncated(true);
            }
        } catch (Throwable e) {
            // #debug
            if (KDEBUG.DEBUG_ERROR)
                _debugKbz("decompression caught " + e);
	    
            // #debug
            e.printStackTrace();
			
            mKbzDecompressError = e; 
        }	
    }

    /**
     * Consumes the section header, a 4-byte field and a 16-bit value, and discards both without
     * building a table. A shortage rewinds to the section start.
     */
    void parseStringTable(KDHTMLDocument doc, ProgressiveInputStream stream) throws IOException { 
        int streamOffset = stream.getReadOffset();

        // #debug
        if (KDEBUG.PARSER)
            _debug("parse string table");
		
        try {
            stream.skipBytes(4);
            stream.readShort();
        } catch (DataNotAvailableException e) {
            // mSavedStreamOffset is reset by parse()
            stream.setReadOffset(streamOffset);
            throw e;
        }
    }
	  
    /**
     * The 32-bit chunk size is counted from before the size field itself. From version 1.6 it
     * reads null-terminated key/value string pairs up to that end: at offset 100 with size 20,
     * pairs are read until offset 120, which is 16 bytes after the size. Older streams carry one
     * "key=value;key=value" string, and chunkSize is ignored. Only a charset key, matched
     * case-insensitively, is kept, so "charset=utf-8;x=1" stores utf-8 under the key "charset".
     */
    void parseHeaderChunk(KDHTMLDocument doc, ProgressiveInputStream stream) throws IOException { 
        int streamOffset = stream.getReadOffset();

        // #debug
        if (KDEBUG.PARSER)
            _debug("parse header chunk");
		
        try {
            int chunkSize = stream.readInt();
		
            if (mMajorVersion > 1 || (mMajorVersion == 1 && mMinorVersion >= 6)) {
                // new add headers
                int chunkEndPos = streamOffset + chunkSize;
			
                while (stream.getReadOffset() < chunkEndPos) {
                    String key = parseString(stream);
                    String value = parseString(stream);
				
                    doc.addHeaderString(key, value);
                }
            } else {
                // compatible mode
                String header = parseString(stream);
			
                if (header != null) {
                    StringTokenizer tokens = new StringTokenizer(header, ";");
				
                    while (tokens.hasMoreTokens()) {
                        String s = tokens.nextToken();
                        int equalSign = s.indexOf('=');
					
                        if (equalSign != -1) {
                            String key = s.substring(0, equalSign);
                            String value = s.substring(equalSign + 1);
						
                            if (key.equalsIgnoreCase(HEADER_KEY_CHARSET)) 
                                doc.addHeaderString(HEADER_KEY_CHARSET, value);
                        }
                    }
                }
            }
        } catch (DataNotAvailableException e) {
            // mSavedStreamOffset is reset by parse()
            stream.setReadOffset(streamOffset);
            throw e;
        }
    }

    /**
     * Reads a 32-bit length and skips that many bytes, so style rules are not retained. A shortage
     * rewinds to the section start.
     */
    void parseStyleRules(KDHTMLDocument doc, ProgressiveInputStream stream) throws IOException { 
        int streamOffset = stream.getReadOffset();

        // #debug
        if (KDEBUG.PARSER)
            _debug("parse stylerule table");
		
        try {
            int size = stream.readInt();
            stream.skipBytes(size);
        } catch (DataNotAvailableException e) {
            // mSavedStreamOffset is reset by parse()
            stream.setReadOffset(streamOffset);
            throw e;
        }
    }
	  
    /**
     * The table is created only on the first entry, sized by the 16-bit count that follows a
     * skipped 32-bit size. If the table's own parse runs out of data, a resumed call skips the
     * header read and goes straight back to the table. The rewind here only covers the header.
     */
    void parseStyleContext(KDHTMLDocument doc, ProgressiveInputStream stream) throws IOException { 
        // #debug
        if (KDEBUG.PARSER)
            _debug("parse stylectx table");
		
        if (doc.mStyleCtxTable == null) {
            int tableCount = 0;
            int streamOffset = stream.getReadOffset();
		
            try {
                /* skip table size */
                stream.readInt();
                tableCount = readU16(stream);
            } catch (DataNotAvailableException e) {
                // mSavedStreamOffset is reset by parse()
                stream.setReadOffset(streamOffset);
                throw e;
            }
	    
            // #debug
            if (KDEBUG.PARSER)
                _debug("style_ctx table count = " + tableCount);

            KStyleContextTable styleTable = new KStyleContextTable(tableCount);
            doc.mStyleCtxTable = styleTable;
            mStyleCtxTableCount = tableCount;
        }
	
        doc.mStyleCtxTable.parse(this, stream);
    }
	  
    /**
     * Builds the tree depth-first with mCurrentNode as a cursor held in fields, so the walk can
     * stop at any node and resume on a later call. Tag bytes use bit 7 clear for "has children",
     * bit 6 set for "has attributes", and the low six bits as the tag. The value 0x3f means the
     * real tag is in the next byte. For example, 0x7F followed by 0x5E is a document node with
     * children and attributes.
     */
    void parseDocTree(KDHTMLDocument doc, ProgressiveInputStream in) throws IOException { 
        boolean hasChildren = false;
        boolean hasAttributes = false;
        int streamOffset = in.getReadOffset();
	
        if (!Config.hasOption("external") && KDEBUG.LOW_MEM_TEST_PARSER_THREAD) {
            throw new OutOfMemoryError();
        }

        // Runs once per document. If the root tag is not the document tag, the cursor is left as
        // it was, and after reset that is null, so the loop below does nothing.
        if (!doc.mParsed) {
            // #debug
            if (KDEBUG.PARSER)
                _debug("parse DOC tree");

            try {
                in.readInt(); // $$fixme: skipping size is not necessary anymore
                int tag = in.readByte() & 0xff; // NOTE I need the unsigned value
                // bit 7 set: no children; bit 6 set: has attributes; low 6 bits: tag
                hasChildren = ((tag & 0x80) == 0);
                hasAttributes = ((tag & 0x40) != 0);
                tag &= 0x3f;
			
                if (tag == 0x3f) // extended tag follows in the next byte
                    tag = in.readByte() & 0xff; // NOTE I need the unsigned value
                    
                // $$fixme: give alert if (tag != 0x5e) !!
                if (tag == 0x5e/*KDOCUMENTNAME*/) {
                    mCurrentNode = doc;
                    mCurrentNode_HasAttr = hasAttributes;
                    mCurrentNode_HasChildren = hasChildren;
                    mCurrentNode_LoadAttributesCompletedCalled = false;
                    mCurrentPrevNode = null;
				
                    mPageCoordXOffset = 0;
                    mPageCoordYOffset = 0;
				
                    doc.mParsed = true;
				    
                    // #debug
                    if (KDEBUG.PARSER_VERBOSE)
                        KDNode.debugParseInit();

                }
            } catch (DataNotAvailableException e) {
                // mSavedStreamOffset is reset by parse()
                in.setReadOffset(streamOffset);
                throw e;
            }
        }

        checkAbort();
		
        KDNode newNode;
        boolean noMoreChild;

        // Each pass handles one step at the cursor: read its attributes, descend into one new
        // child, or finish the node and climb to its parent. Attributes are read only once because
        // the flag is cleared after they are parsed. loadAttributesCompleted runs once per node
        // because of its flag.
        while (mCurrentNode != null) {
            if ((mCurrentNode instanceof KDHTMLElement) 
                    || (mCurrentNode instanceof KDDocument)) {
                noMoreChild = true;
			
                // processing attributes
                if (mCurrentNode_HasAttr) {
                    mCurrentNode.setAttributeStreamOffset(in.getReadOffset());
				
                    parseAttributes(doc, in);
				
                    mCurrentNode_HasAttr = false;
				
                    if (mCurrentNode instanceof KDHTMLElement) {
                        KDHTMLElement currElem = (KDHTMLElement)mCurrentNode;
					
                        // Page offsets accumulate the element's position so that descendants and
                        // the bottom-edge calculation below work in page coordinates.
                        mPageCoordXOffset += currElem.mx;
                        mPageCoordYOffset += currElem.my;
                    }
                }
			
                if (!mCurrentNode_LoadAttributesCompletedCalled) {
                    mCurrentNode.loadAttributesCompleted(this);
				
                    mCurrentNode_LoadAttributesCompletedCalled = true;
                }
                        
                if (mCurrentNode_HasChildren) {
                    newNode = readNextChild(doc, in);
                    if (newNode != null) {
                        noMoreChild = false;

                        // #debug  
                        if (KDEBUG.PARSER_VERBOSE){
                            if (newNode instanceof KDHTMLElement) {
                                KDEBUG.print("parse: " 
                                                + newNode.getClass().getName()
                                                + ", " 
                                                + ((KDHTMLElement)newNode).m_tagId);
                            }
                        }
                    }
                }

                // A zero child tag ended the list. The node is finished, and its offsets are
                // subtracted again to restore the parent's coordinates.
                if (noMoreChild) {
                    if (mCurrentNode instanceof KDHTMLElement) {
                        KDHTMLElement currentElem = (KDHTMLElement)mCurrentNode;
                        
                        int pageY = 0;		
                        if (currentElem instanceof Focusable) {
                            // Bottom edge in page coordinates: with an accumulated Y of 200 and a
                            // height of 30, 230 is reported. A zero result is not reported.
                            pageY = mPageCoordYOffset + currentElem.mHeight;
                        }
                        else if (FIX_INLINE_ELEMENT_BOUNDING_BOX
                                    && currentElem.m_parentNode == doc.getBody()) {
                            // TODO: we should do this only for inline mCurrentNodes ????
                            pageY = mPageCoordYOffset + currentElem.mHeight;
                        }
                        
                        // update doc-accumulated height
                        if (pageY != 0)
                            doc.updateAvailablePageLength(pageY);

                        mPageCoordXOffset -= currentElem.mx;
                        mPageCoordYOffset -= currentElem.my;
                        
                        currentElem.loadChildrenCompleted(this);
                    }

                    // go up
                    mCurrentNode = mCurrentNode.m_parentNode;
                    // The parent already had its attributes handled. Setting it as having children
                    // makes the next pass read its next child, and taking its last child as the
                    // previous node makes that child link as a sibling.
                    mCurrentNode_LoadAttributesCompletedCalled = true;
                        
                    if (mCurrentNode != null) {
                        mCurrentNode_HasChildren = true;
                        mCurrentPrevNode = (KDNode)mCurrentNode.getLastChild();
                    }
                }
            } else if (mCurrentNode instanceof KDText) {
                ((KDText)mCurrentNode).parse(this, doc, in);
                mCurrentNode = mCurrentNode.m_parentNode;
                mCurrentNode_HasChildren = true;
                mCurrentNode_LoadAttributesCompletedCalled = true;
            }
		    
            // if mMaxBytesToParseBeforeReturnToCaller is not positive
            // then the whole stream will be parsed
            // otherwise we bound the bytes consumed on each parse
            // and return and continue parsing on the subsequent call.
            if (mMaxBytesToParseBeforeReturnToCaller > 0)
                if ((in.getReadOffset() - streamOffset) > mMaxBytesToParseBeforeReturnToCaller)
                    throw new MaxBytesParsedException();
		
            checkAbort();
        }
    }
	  
    /**
     * readNextChild resets this to the active form before each new node, so any override applies
     * only to the node being created.
     */
    void setContainingForm(int index)
    {
        mContainingFormIndex = index;
    }
	  
    /**
     * Each form gets the next index, starting at 0 after reset. The collection at that index is
     * shared, so controls added for that index land in the form's mElements.
     */
    void setActiveForm(KDHTMLFormElement form)
    {
        mActiveFormIndex++;
        form.mElements = getFormControlCollection(mActiveFormIndex);
        form.mElements.setParentScope(form);
    }

    /**
     * Grows the vector so index n exists, for example from size 0 to 3 for n=2, leaving the new
     * slots null. A collection is created only when an index is first requested.
     */
    private final KDHTMLCollection getFormControlCollection(int n)
    {
        if (mFormElementsVector.size() < n + 1)
            mFormElementsVector.setSize(n + 1);
        KDHTMLCollection controls = (KDHTMLCollection)mFormElementsVector.elementAt(n);
        
        if (controls == null) {
            controls = new KDHTMLCollection(null);
            mFormElementsVector.setElementAt(controls, n);
        }

        return controls;
    }

    /**
     * An index of -1 means the node is not inside any form, and it is ignored.
     */
    void addElementToContainingForm(KDHTMLElement node)
    {
        if (mContainingFormIndex == -1) {
            return;
        }
	    
        KDHTMLCollection controls = getFormControlCollection(mContainingFormIndex);
        controls.addItem(node);
    }
	  
    /**
     * Tag 0x5e builds a document, tag 43 a text node for parsing, and every other tag goes to the
     * document's element factory.
     */
    KDNode createNode(KDHTMLDocument doc, int tag)
    {
        if (tag == 0x5e)
            return new KDHTMLDocument();
        else if (43 == tag)
            return doc.createTextNode(true); // true, create text node for parsing kbc only
        else
            return doc.createElement(tag);
    }
	  
    /**
     * A zero tag byte ends the current node's child list and returns null. Otherwise it creates
     * the node and links it as the parent's first child or as the next sibling of the last node
     * linked. The new node becomes both the cursor and the previous node. On a shortage it rewinds
     * to the tag byte so the same child is read again.
     */
    private final KDNode readNextChild(KDHTMLDocument doc, ProgressiveInputStream in) throws IOException
    {
        KDNode prev, node = null;
        boolean hasAttributes = false;
        int streamOffset = in.getReadOffset();

        try {
            int tag = in.readByte() & 0xff; // NOTE unsigned value expected?!
            if (tag == 0)
                return null;
		
            boolean hasChildren = ((tag & 0x80) == 0);
            hasAttributes = ((tag & 0x40) != 0);
            tag &= 0x3f;

            if (tag == 0x3f) // extended tag follows in the next byte
                tag = in.readByte() & 0xff; // NOTE NEED unsigned value!

            mContainingFormIndex = mActiveFormIndex;
		
            node = createNode(doc, tag);

            if (node != null) {
                prev = mCurrentNode;
                mCurrentNode = node;
		    
                mCurrentNode_HasAttr = hasAttributes;
                mCurrentNode_HasChildren = hasChildren;
                mCurrentNode_LoadAttributesCompletedCalled = false;

                if (prev.getFirstChild() == null)
                    prev.setFirstChild(node);
                else if (mCurrentPrevNode != null) {
                    // In builds with this debug flag, a node that already has a next sibling is
                    // not linked again, and a message is printed instead.
                    if (KDEBUG.DEBUG_ERROR) {
                        if (node.m_nextSibling != null) {
					
                            // #debug
                            String name = node.getScriptableClassName();
                            String reason = " used for the second time.";
						
                            // #debug
                            KDEBUG.print("Node " + name + reason);
                        }
                        else
                            mCurrentPrevNode.m_nextSibling = node; 
				    
                    }
                    else {
                        mCurrentPrevNode.m_nextSibling = node; 
                    }
                }
			
                mCurrentPrevNode = node;
			
                node.m_parentNode = prev;
            }
		
            return node;
        }
        catch (DataNotAvailableException e) {
            // mSavedStreamOffset is reset by parse()
            in.setReadOffset(streamOffset);
            throw e;
        }
    }

    /**
     * Reads attribute tags, each followed by a value decoded by the node, up to a zero tag. On a
     * shortage it rewinds only to the start of the attribute that failed, so attributes already
     * loaded are not read again on resume.
     */
    void parseAttributes(KDHTMLDocument doc, ProgressiveInputStream in) throws IOException
    {
        int streamOffset = in.getReadOffset();
	
        try {
            for (;;) {
                streamOffset = in.getReadOffset();
                int attrTag = in.readByte() & 0xff; // NOTE NEED unsigned value!
			
                if (attrTag == 0)
                    break;
		    
                mCurrentNode.loadAttributeValue(this, in, attrTag);
            }
        }
        catch (DataNotAvailableException e) {
            // mSavedStreamOffset is reset by parse()
            in.setReadOffset(streamOffset);
            throw e;
        }
    }
	  
    /**
     * Consumes bytes up to and including the terminating zero byte.
     */
    static void skipString(ProgressiveInputStream in) throws IOException
    {
        int tmp = in.readByte();
        while (tmp != 0)
            tmp = in.readByte(); 
    }
	  
    /**
     * Length excludes the terminator. For 'a','b',0 starting at offset 10, the offset ends at 13
     * and the length is 13-10-1 = 2. The bytes are decoded with the platform default charset.
     */
    static String parseString(ProgressiveInputStream in) throws IOException
    {
	
        int offset = in.getReadOffset();

        int tmp = in.readByte();
        while (tmp != 0)
            tmp = in.readByte();
	
        int len = in.getReadOffset() - offset - 1;

        synchronized (in.getBytes()) {
            return new String(in.getBytes(), offset, len);
        }
    }
	  
    /**
     * Masks the signed short to 0..65535, so -1 becomes 65535.
     */
    static int readU16(ProgressiveInputStream in) throws IOException
    {
        return (in.readShort() & 0xffff);
    }
	  
    /**
     * The low bit of the unsigned value is the sign and the rest is the magnitude. 7 decodes to
     * -3, and 6 decodes to 3.
     */
    static int readSVL(ProgressiveInputStream in) throws IOException
    {
        int uvalue = readUVL(in);
        int value = uvalue >> 1;
        
        if ((uvalue & 1) != 0)
            value = -value;
        return value;
    }
	  
    /**
     * Base-128, most significant group first, where a set high bit means another byte follows. The
     * bytes 0x81 0x05 give (1<<7)+5 = 133.
     */
    static int readUVL(ProgressiveInputStream in) throws IOException
    {
        int value = 0;
        int data;
		
        do {
            data = in.read();
            value = (value << 7) + (data & 0x7f);
        }
        while ((data & 0x80) != 0);
		
        return value;
    }
	  
    /**
     * Coordinates are signed variable-length values, while dimensions and numbers below are
     * unsigned ones. Colors are a plain 32-bit int.
     */
    int readCoord(ProgressiveInputStream in) throws IOException
    {
        return readSVL(in);      
    }
	  
    int readDimension(ProgressiveInputStream in) throws IOException
    {
        return readUVL(in);        
    }      
	  
    int readNumber(ProgressiveInputStream in) throws IOException
    {
        return readUVL(in);
    }
	  
    int readColor(ProgressiveInputStream in) throws IOException
    {
        return in.readInt();
    }
	  
    /**
     * Interned, so repeated attribute strings share one instance.
     */
    String readString(ProgressiveInputStream in) throws IOException
    {
        return parseString(in).intern();
    }
	  
    /**
     * Keeps only the script's offset in the stream and the length returned by skipping its text.
     * The handler is built from those, without making a String here.
     */
    Object readScript(ProgressiveInputStream in, 
                      KDNode owner, String eventName) throws IOException
    {
        int offset = in.getReadOffset();
        int len = in.skipString();

        return new KDEventHandlerFunction(owner, eventName, offset, len);
    }
	  
    /**
     * Canonicalized with URLHelper and then interned.
     */
    String readURL(ProgressiveInputStream in) throws IOException
    {
        String url = parseString(in);
        url = URLHelper.canonicalizeURL(url).intern();
	
        return url;
    }

    /**
     * The queue is created on the first script, so runBatchedScripts does nothing when no script
     * was seen.
     */
    void batchScript(KDHTMLScriptElement elem)
    {
        if (mScriptQueue == null)
            mScriptQueue = new KQueue();
        mScriptQueue.enqueue(elem);
    }
	
    /*
     * script elements are batched during parsing and run here afterwards
     */
    public void runBatchedScripts()
    {
        if (mScriptQueue == null)
            return;

        mState = kState_RunScript;
        // The count at the start is the denominator that getParsingProgress uses while scripts
        // run.
        mTotalNumBatchedScripts = mScriptQueue.size();

        // #debug
        if (KDEBUG.DEBUG_INFO)
            KDEBUG.print("[kbcparser] start batched scripts");

        try {	
            int scriptCounter = 0;
            mWindow.setRunningBatchedScripts(true);

            while (!mScriptQueue.isEmpty()) {
                checkAbort();

                // #debug
                if (KDEBUG.SCRIPTING)
                    KDEBUG.print("[kbcparser] run script "
                                    + scriptCounter++);
			
                KDHTMLScriptElement scriptElem = (KDHTMLScriptElement)mScriptQueue.dequeue();
                scriptElem.runScript();
            }

            // #debug
            if (KDEBUG.DEBUG_VERBOSE)
                KDEBUG.print("[kbcparser] end batched scripts");		
			
            mWindow.runningBatchedScriptsComplete();
        } catch (JSAbortException e) {
            mWindow.getDocument().setError(4);
		
            // #debug
            if (KDEBUG.DEBUG_VERBOSE)
                KDEBUG.print(
                             "[kbcparser.runBatchedScript] caught "
                             + e
                             + ", ABORT!");
        } catch (IOException e) {
            mWindow.getDocument().setError(4);
		
            // #debug
            if (KDEBUG.DEBUG_VERBOSE)
                KDEBUG.print(
                             "[kbcparser.runBatchedScript] caught "
                             + e
                             + ", ABORT!");
        } catch (Throwable e) {
            mWindow.getDocument().setError(4);
		
            // #debug
            if (KDEBUG.DEBUG_VERBOSE)
                KDEBUG.print("[kbcparser.runBatchedScript] caught " + e);
        }
        finally { 
            mState = kState_Finished;	    
            mWindow.setRunningBatchedScripts(false);
        }
    }

    /**
     * The stream's read percentage is scaled to 60 points, and during script running the fraction
     * of scripts done adds up to 40. At 50% read with 6 of 10 scripts done, this gives 30 + 24 =
     * 54.
     */
    public int getParsingProgress()
    {
        int progress = 0;
	    
        if (mDocument != null) {
            ProgressiveInputStream stream = null;
		
            stream = mDocument.getContentStream();

            if (stream != null) 
                progress = stream.getPercentRead();

            progress = progress * (100 - SCRIPT_PROGRESS_WEIGHT) / 100;
		
            if (mState == kState_RunScript) {
                int remainingBatchedScripts = mScriptQueue.size();            
                progress += (mTotalNumBatchedScripts - remainingBatchedScripts) 
                    * SCRIPT_PROGRESS_WEIGHT / mTotalNumBatchedScripts;
            }
        }

        return progress;
    }

    public boolean isRunningScripts()
    {
        boolean running = false;
        if (mState == kState_RunScript)
            running = true;
        return running;
    }
    
    /**
     * The window is used only to run batched scripts and report their errors. reset() puts the
     * parser in its starting state.
     */
    public Parser(KWindow jsWindowObject)
    {
        mWindow = jsWindowObject;

        mTempRect = new Rect();
        reset();
    }
	
    /**
     * Header version, which parseHeaderChunk consults to choose its format.
     */
    int mMajorVersion;
    int mMinorVersion;

    int mState;
    /**
     * Stream position at which the next parse() call resumes, or -1 for none.
     */
    int mSavedStreamOffset;
    int mStyleCtxTableCount;
    int mCurrentStyleCtxIndex;
    int mMaxBytesToParseBeforeReturnToCaller;
    
    KDHTMLDocument mDocument;
    KStyleContext mCurrentStyleCtx;
    /**
     * Node whose attributes or children are being read. It persists across parse() calls and is
     * null once the walk climbs past the root.
     */
    KDNode mCurrentNode;
    /**
     * Last node linked into the tree, used to attach the next sibling.
     */
    KDNode mCurrentPrevNode;
    
    boolean mCurrentNode_HasAttr;
    boolean mCurrentNode_LoadAttributesCompletedCalled;		
    boolean mCurrentNode_HasChildren;
	
    boolean mAbort;	

    /**
     * Set by decompressKbz on any failure and thrown by parse() in place of the next data
     * shortage.
     */
    Throwable mKbzDecompressError;
	
    Rect mTempRect;

    /**
     * Sum of the positions of the elements on the current path, kept in page coordinates.
     */
    int mPageCoordXOffset;
    int mPageCoordYOffset;
	
    /**
     * Compressed source stream and the number of bytes to inflate from it, set by parseKbz for
     * decompressKbz.
     */
    protected ProgressiveInputStream mKbzStream;
    protected int mKbzLength;

    KWindow mWindow;
    private KQueue mScriptQueue;
    private int mTotalNumBatchedScripts;
	
    /**
     * Index of the last form started, or -1, and the form index for the node being created.
     */
    private int mActiveFormIndex;
    private int mContainingFormIndex;
    /**
     * Form control collections indexed by form number, filled on demand.
     */
    private Vector mFormElementsVector;
}
