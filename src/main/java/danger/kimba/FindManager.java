/*
 * Runs a text search over an HTML document's body and remembers the last search string, the match
 * options and the last selection found. findNext builds a FindMappee over a fresh SearchState and
 * seeds it with a boundary or a cursor terminator. It then walks the body's children through it
 * and, when the walk yields nothing, flushes the buffer with finishSearching. setDocument must be
 * called first, because with no document findNext returns null.
 */
package danger.kimba;

import danger.util.StringUtils;

public class FindManager {

    public FindManager() {}
    
    public void clear() {
        mTarget = null;
        mCurrentSelection = null;
    }

    public void clearSelection() {
        mCurrentSelection = null;
    }

    public String getTarget() {
        return mTarget;
    }

    /**
     * Changing documents drops the old selection, since it refers to nodes of the previous
     * document; setting the same document again keeps it.
     */
    public void setDocument(KDHTMLDocument doc) { 
        if (mDocument != doc) {
            mDocument = doc; 
            clearSelection();
        }
    }

    public void setMatchCase(boolean matchCase) { mMatchCase = matchCase; }
    public boolean getMatchCase() { return mMatchCase; }
    public void setMatchWholeWord(boolean matchWholeWord) { mMatchWholeWord = matchWholeWord; }
    public boolean getMatchWholeWord() { return mMatchWholeWord; }
    public void setForward(boolean forward) {mForward = forward; }
    public boolean getForward() {return mForward; }
    
    public Selection findNext(TextCursor cursor, String target) {
        Selection retVal = null;
        if (mDocument == null) { return null; }
        // A null target repeats the last search. Any other value becomes the remembered target,
        // even an empty one, which makes this call and later repeat calls return null.
        if (target == null) { target = mTarget;}
        else { mTarget = target;}
        if (StringUtils.isEmpty(mTarget)) { return null;}

        KDNode body = (KDNode) mDocument.getBody();
        byte[] keyword = mTarget.getBytes();
        KDNode skipNode = null;
        int skipOffset = 0;
        if (cursor != null) { skipNode = cursor.node; skipOffset = cursor.offset; }
        if (KDEBUG.DEBUG_FIND) {
            KDEBUG.print("findNext() keyword = " + mTarget + ", matchcase = " + mMatchCase + ", mMatchWholeWord = "
                    + mMatchWholeWord + ", mForward = " + mForward + ", skipNode = " + skipNode + ", skipOffset = "
                    + skipOffset);
        }
        SearchState searchBuffer = new SearchState();
        FindMappee mappee = new FindMappee(keyword, mMatchCase, mMatchWholeWord, searchBuffer,
                                                             this,mDocument, skipNode, skipOffset);
        mappee.setForward(mForward);
        
        if (skipNode == null) {
            // No cursor: start the buffer with a boundary.
            mappee.insertBoundary();
        } else {
            // When searching from a cursor, a space and the boundary character are placed ahead of
            // the text in search order. They are appended when going forward and prepended when
            // going backward, so the first searched character has a separator before it.
            byte[] terminator;
            if (mForward) {
                terminator = " \uF100".getBytes();
                mappee.mBuffer.append(terminator, 0, terminator.length, null, 0);
            } else {
                terminator = "\uF100 ".getBytes();
                mappee.mBuffer.prepend(terminator, 0, terminator.length, null, 0);
            }
        }
        if (mForward) {
            body.mapChildren(true , mappee, skipNode, true);
        } else {
            body.mapChildren(false, mappee, skipNode, true);
        }
        retVal = mappee.getResult();
        if (retVal == null) {
            mappee.finishSearching();
            retVal = mappee.getResult();
        }
        // A failed search leaves the previous selection in place.
        if (retVal != null) {
            mCurrentSelection = retVal;
        }
        return retVal;
    }
    
    Selection mCurrentSelection;
    String mTarget;
    boolean mMatchCase;
    boolean mMatchWholeWord;
    boolean mForward = true;
    static final char BOUNDARY = '\uF100';
    KDHTMLDocument mDocument;
}
