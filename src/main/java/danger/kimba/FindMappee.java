/*
 * Gathers a document's text, in search order, into a sliding byte buffer and matches the UTF-8
 * encoded keyword against it with a shared collator. mappee is called per node: text nodes feed
 * textNodeMappee, and elements may add a boundary separator or return -1. Each candidate start is
 * the position right after a decoded character, so whole-word mode can test that preceding
 * character. When a start matches, makeSelection finds where the match ends and maps buffer
 * positions back to text-node offsets, storing a Selection in mResult. finishSearching scans
 * whatever the walk left in the buffer.
 */
package danger.kimba;

import danger.text.DangerCollator;
import danger.util.ByteArray;

class FindMappee implements KDMapChildrenArg {
   
    // Shared collator used for matching.
    private static DangerCollator sCollator;

    // Longest expansion that we're worried about.
    private static final int MAX_EXPANSION = 3;

    /**
     * Together with MAX_EXPANSION this sizes the retained buffer: keyword bytes times
     * MAX_EXPANSION plus two characters of this many bytes, so a 3-byte keyword keeps 3*3 + 2*3 =
     * 15 bytes.
     */
    private static final int MAX_CHAR_BYTES = 3;
    protected byte[] mKeyword;
    protected SearchState mBuffer;
    protected boolean mMatchWholeWord;
    protected boolean mForward;
    protected Selection mResult;
    protected FindManager mFindMgr;
    protected KDHTMLDocument mDocument;
    UTF8ByteArrayReader mUTF8Reader;
    private byte[] mSpace;
    /**
     * Strength flags used for every collator comparison, set once in the constructor from
     * matchCase.
     */
    private int mCollatorFlags;
    /**
     * Text node and byte offset of the cursor; in that node, text before the offset (forward) or
     * from the offset on (backward) is not buffered.
     */
    private KDNode mSkipNode;
    private int mSkipOffset;

    Selection getResult() { return mResult;  }
    void setForward(boolean forward) {mForward = forward;}
    /**
     * Returns 1 once a match has been selected, -1 for the stop types and for any element not
     * visible in mDocument, and 0 otherwise. An invisible element still adds its boundary, because
     * the visibility check runs after the switch.
     */
    public int mappee(KDNode node) {
        int type = node.getHTMLType();
        int retVal = 0;
        if (type == 43) { //leaf node
            return textNodeMappee((KDText) node);
        } else  if (node instanceof KDHTMLElement) {
            KDHTMLElement htmlElem = (KDHTMLElement) node;
            switch(type) {
                case 1:
                case 3:
                case 8:
                case 12:
                case 31:
                case 41:
                case 44:
                case 64:
                case 65:
                case 66:
                case 69:
                case 70:
                case 74:
                case 79:
                case 80:
                case 81:
                case 84:
                case 85:
                case 86:
                case 87:
                case 88:
                case 89:
                case 90:
                case 93:
                    // these need no boundary.
                break;
                case 14:
                case 24:
                case 28:
                    // these need boundaries, but you stop searching after you see them.
                    insertBoundary();
                    retVal = -1;
                    break;
                default:
                    // Other elements need boundaries.
                    insertBoundary();
                    break;
            }
            if (!htmlElem.isVisible(mDocument)) { return -1; }
        }
        return retVal;
    }

    /**
     * Adds a space, the boundary character and a space on the side the buffer is growing, unless
     * that exact sequence is already there, so a run of elements leaves only one separator. The
     * bytes are built once and cached in mSpace.
     */
    public void insertBoundary() {
       if (mSpace == null) { mSpace = (" " + FindManager.BOUNDARY + " ").getBytes(); }
        if (mForward) {
            if ((mBuffer.mLength < mSpace.length) || (!ByteArray.regionMatches(mBuffer.mBytes, 
                    mBuffer.mStart+mBuffer.mLength-mSpace.length, mSpace, 0, mSpace.length))) {
                mBuffer.append(mSpace, 0, mSpace.length, null, 0); 
            }
        } else {
            if ((mBuffer.mLength < mSpace.length) || (!ByteArray.regionMatches(mBuffer.mBytes, 
                    mBuffer.mStart, mSpace, 0, mSpace.length))) {
                mBuffer.prepend(mSpace, 0, mSpace.length, null, 0); 
            }
        }
    }

    /**
     * Adds the node's bytes from the document's content stream to the buffer, then scans for
     * matches, returning 1 when makeSelection succeeds and 0 otherwise. Each buffered position
     * keeps its node and offset, so a match can be traced back into the node.
     */
    int textNodeMappee(KDText textNode) {
        byte[] bytes = textNode.getDocument().getContentStream().getBytes();
        int textBegin = textNode.getTextOffset();
        int count = textNode.getTextLen();

        // A node with no extents adds nothing to the buffer and is not scanned.
        if (textNode.getNumExtents() == 0) { return 0; }
 
        if (mForward) { 
            // Add text to the end of the buffer
            if (textNode == mSkipNode) {
                // Only the part from the cursor offset on is searched, and offsets are recorded
                // from mSkipOffset so they still line up with the node.
                mBuffer.append(bytes, textBegin+mSkipOffset, count-mSkipOffset, textNode, mSkipOffset);
            } else {
                mBuffer.append(bytes, textBegin, count, textNode, 0);
            }
        } else {
            // Add text to the start of the buffer
            if (textNode == mSkipNode) {
                // Going backward, only the bytes before the cursor offset are taken.
                mBuffer.prepend(bytes, textBegin, mSkipOffset, textNode, 0);
            } else {
                mBuffer.prepend(bytes, textBegin, count, textNode, 0);
            }
        }
        if (mForward) {
            // See if we have a match somewhere in the beginning of the buffer.
            while (mBuffer.mLength > (mKeyword.length * MAX_EXPANSION + 2 * MAX_CHAR_BYTES)) {
                int c = ByteArray.decodeUtf8Char(mBuffer.mBytes, 
                                                                                    mBuffer.mStart, 
                                                                                    mBuffer.mStart + mBuffer.mLength);
                // The high 16 bits of the decoded value are used as the byte length of the
                // character and the low 16 bits as the character itself; a match is tried starting
                // just after it.
                int start = c >> 16;
                boolean possible = true;
                 if (mMatchWholeWord) {
                    // In whole-word mode a match may only follow a character that is not the
                    // boundary, not U+FFFD and not a letter or digit.
                    if (((char) c == FindManager.BOUNDARY) || ((char) c == '\uFFFD') || (Character.isLetterOrDigit((char) c))) {
                         possible = false;
                    }
                }
                if (possible && sCollator
                                   .startsWith(mBuffer.mBytes, 
                                                          mBuffer.mStart + start, mBuffer.mLength - start, 
                                                          mKeyword, 0, mKeyword.length, mCollatorFlags)) {
                        if (makeSelection(start)) {
                        return 1;
                            }
                }
                // Dropping the tested character makes the next pass try the position one character
                // later.
                mBuffer.delete(start);
            }
        } else {
            // See if we have a match somewhere at the end of the buffer. Even if the length is
            // short, look for the match.
            //
            // First skip the extra bytes that belong to no text node, so that a character
            // is not split.
            int insertionSize = count;
            if (textNode == mSkipNode) {
                insertionSize = mSkipOffset;
            }
            for (; 
                     mBuffer.mLength > insertionSize 
                         && mBuffer.mNodes[mBuffer.mStart + insertionSize] == null; 
                 ++insertionSize) {
            }
            // Starts are tried from the end of the new text down to the buffer start, so the
            // rightmost match, which is the nearest one going backward, wins.
            for (int i = insertionSize - 1; i >= 0; --i) {
                int c = ByteArray.decodeUtf8Char(mBuffer.mBytes, 
                                                                                    mBuffer.mStart+i, mBuffer.mStart + mBuffer.mLength);
                int start = c >> 16;
                boolean possible = true;
                 if (mMatchWholeWord) {
                    if (((char) c == FindManager.BOUNDARY) || ((char) c == '\uFFFD') || (Character.isLetterOrDigit((char) c))) {
                         possible = false;
                    }
                }
                if (possible && sCollator
                                   .startsWith(mBuffer.mBytes, 
                                                          mBuffer.mStart + i + start, 
                                                          mBuffer.mLength - i - start, 
                                                          mKeyword, 0, mKeyword.length, mCollatorFlags)) {
                    if (makeSelection(i + start)) {
                        return 1;
                            }
                }
            }

            // Cut off the stuff from the tail of the buffer we don't need any more.
            if (mBuffer.mLength > (mKeyword.length * MAX_EXPANSION + 2 * MAX_CHAR_BYTES)) {
                mBuffer.deleteFromEnd(mBuffer.mLength - (mKeyword.length * MAX_EXPANSION + 2 * MAX_CHAR_BYTES));
            }
        }

        return 0;
    }

    /**
     * Scans everything the walk left in the buffer, with no tail held back, because no more text
     * will arrive. The added separator gives a match at the edge of the buffer a neighbouring
     * character for the whole-word checks.
     */
    public void finishSearching() {
        // We need to simulate the extra space we put at the beginning of the
        // buffer
        // so that we catch any matches that started with the first character.
        insertBoundary();

        if (mForward) {
            // Search the buffer for a match.
            while (mBuffer.mLength > 1) {
                int c = ByteArray.decodeUtf8Char(mBuffer.mBytes, 
                                                                                    mBuffer.mStart,  mBuffer.mStart + mBuffer.mLength);
                int start = c >> 16;
                boolean possible = true;
                 if (mMatchWholeWord) {
                    if (((char) c == FindManager.BOUNDARY) || ((char) c == '\uFFFD') || (Character.isLetterOrDigit((char) c))) {
                         possible = false;
                    }
                }
                if (possible && sCollator
                                   .startsWith(mBuffer.mBytes, 
                                                          mBuffer.mStart + start, 
                                                          mBuffer.mLength - start,
                                                          mKeyword, 0, mKeyword.length,
                                                          mCollatorFlags)) {
                    if (makeSelection(start)) {
                        return;
                            }
                }
                mBuffer.delete(start);
            }
        } else {
            // Search the buffer for a match.
            for (int i = mBuffer.mLength - 1; i>= 0; --i) {
                int c = ByteArray.decodeUtf8Char(mBuffer.mBytes, 
                                                                                    mBuffer.mStart+i,  mBuffer.mStart + mBuffer.mLength);
                int start = c >> 16;
                boolean possible = true;
                 if (mMatchWholeWord) {
                    if (((char) c == FindManager.BOUNDARY) || ((char) c == '\uFFFD') || (Character.isLetterOrDigit((char) c))) {
                         possible = false;
                    }
                }
                if (possible && sCollator
                                   .startsWith(mBuffer.mBytes, 
                                                          mBuffer.mStart + start + i, 
                                                          mBuffer.mLength - i - start,
                                                          mKeyword, 0, mKeyword.length,mCollatorFlags)) {
                    if (makeSelection(i + start)) {
                        return;
                            }
                }
            }

            // Nothing. Free up all that memory
            mBuffer.deleteFromEnd(mBuffer.mLength);
        }
    }

    /**
     * Given the buffer index where a match begins, stores mResult and returns true, or returns
     * false when whole-word mode rejects the character after the match.
     */
    private final boolean makeSelection(int start) {
        int matches = mBuffer.mLength;

        // The start of the match is known. Find its end by shrinking the
        // length while the shorter prefix still matches the keyword.
        for ( int maybe = matches-1; 
                  maybe >= 0 &&
                     sCollator
                     .startsWith(mBuffer.mBytes, 
                                            mBuffer.mStart + start, 
                                            maybe - start,
                                            mKeyword, 0, mKeyword.length,
                                            mCollatorFlags);
                  --maybe)  {
                // The end is the shortest length that still matches. For example, with buffer
                // "xcat dog", start 1 and keyword "cat", the length shrinks from 7 while the
                // prefix still starts with "cat" and stops when "ca" fails, leaving matches at 4.
                matches = maybe;
            }

        // We might still have to check for whole word matches
        if (mMatchWholeWord) {
            // The character right after the match must also not be a letter, a digit, the boundary
            // or U+FFFD.
            int c = ByteArray.decodeUtf8Char(mBuffer.mBytes, mBuffer.mStart + matches, mBuffer.mStart + mBuffer.mLength);
            if (((char) c == FindManager.BOUNDARY) || ((char) c == '\uFFFD') || (Character.isLetterOrDigit((char) c))) {
                return false;
            }
        }
        
        //Find the text node containing the first character (skip chars placed prior to offset)
        for (; start < matches && mBuffer.mNodes[mBuffer.mStart + start] == null; start++) {}
        
        // Separator bytes have no node, so start has just moved forward to the first byte owned by
        // a text node, and begin uses that byte's recorded offset.
        KDText textNode = mBuffer.mNodes[mBuffer.mStart + start];
        int offset = mBuffer.mOffsets[mBuffer.mStart + start];
        TextCursor begin = new TextCursor(textNode, offset);
        TextCursor end = new TextCursor(textNode, offset);

        //Create a selection to pass back
        int length = 0;
        // The end cursor advances by the number of positions between start and matches that belong
        // to a text node, which leaves out separator bytes.
        for (int i = start; i < matches; i++) {
            if (mBuffer.mNodes[mBuffer.mStart + i] != null) length++;
        }
        end.advanceChars(true,length); //text nodes, not spaces
        mResult = Selection.make(mDocument, begin, end);
        if (KDEBUG.DEBUG_FIND){
            KDEBUG.print("findNext() result = " + mResult);}
        return true;
    }

 /**
  * Direction defaults to forward, so a backward search relies on setForward being called
  * afterwards. One collator is created and shared by all instances, and case matters only when
  * matchCase adds TERTIARY strength to the flags.
  */
 FindMappee(byte[] target, boolean matchCase,
               boolean matchWholeWord, SearchState searchBuffer, FindManager findMgr,
               KDHTMLDocument doc, KDNode skipNode, int skipOffset) {
        mKeyword = target;
        mMatchWholeWord = matchWholeWord;
        mForward = true;
        mResult = null;
        mFindMgr = findMgr;
        mDocument = doc;
        mBuffer = searchBuffer;
        mSkipNode = skipNode;
        mSkipOffset = skipOffset;
        if (sCollator == null) {
            sCollator = (DangerCollator) DangerCollator.getInstance();
            sCollator.setVariable(2);
        }
        mCollatorFlags = DangerCollator.PRIMARY | DangerCollator.IDENTICAL;
        if (matchCase) mCollatorFlags |= DangerCollator.TERTIARY;
    }
}
