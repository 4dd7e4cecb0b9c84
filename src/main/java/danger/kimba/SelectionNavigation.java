package danger.kimba;

import danger.util.ByteArray;

class SelectionNavigation
{
    static final int EXTEND_SELECTION = 0;
    static final int EXTEND_CURSOR = 1;

    // given a position within a byte array where the last character
    // ends, return the whole number of character bytes prior
    // to the current position encoded in UTF-8 format.
    // we must never return a skip that takes us beyond "start"
    static int skipPreviousUTF8Char( byte[] octets, int offset, int start )
    {
	// Optimal case first; single byte backward skip
	offset--;
	if (offset < start)
	    return 0;

	int skip = 1;
	for (int ch = (octets[offset] & 0xff);
	     ((ch & 0x80) != 0)
		 && ((ch & 0xc0) != 0xc0);
	     skip++, ch = (octets[offset] & 0xff))
	{
	    // second+ byte of a UTF-8 character does it
	    offset--;
	    if (offset < start)
		return 0;
	}
	return skip;
    }

    /**
     * Returns a signed byte delta: positive forward, negative backward, and 0 if there is no whole
     * character there.
     */
    static int characterMoveWithinTextNode( KDText pTextNode, int loc, boolean forward )
    {
    	int ret = 0;
    	int textLen =  pTextNode.getTextLen();
    	byte[] temp = pTextNode.getDocument().getContentStream().getBytes();
    	int textOffset = pTextNode.getTextOffset();
    
    	if ( forward == true ) {
	    	int charinfo = ByteArray.decodeUtf8Char(temp, textOffset + loc, textOffset + textLen );
	    	if ( (char)charinfo != '\uFFFD' ) {
	    		// decodeUtf8Char packs the byte length in the high 16 bits and the character in
	    		// the low 16 bits; U+FFFD marks a bad decode.
	    		ret = charinfo >> 16;
	    	}
	    } else {
	    	ret = -skipPreviousUTF8Char( temp, textOffset + loc, textOffset );
	    }
    	
    	return ret;
    }
 
    static int wordMoveWithinTextNode( KDText pTextNode, int loc, boolean forward )
    { 
    	return findNextWordBoundary( pTextNode, loc, forward, true );
    }
    
    /**
     * When skipWhiteSpace is true, leading whitespace is passed over, and the walk stops at the
     * next word's end. When it is false, the walk stops at the first non-space after trailing
     * whitespace. Hitting the line limit returns the full distance to endOfLineOffset instead of
     * ret.
     */
    static int findNextWordBoundary( KDText pTextNode, int loc, boolean forward, boolean skipWhiteSpace )
    {
    	int ret = 0;
 
    	int textLen =  pTextNode.getTextLen();
    	byte[] temp = pTextNode.getDocument().getContentStream().getBytes();
    	int textOffset = pTextNode.getTextOffset();
   	
    	int begin = loc;
    	int endOfLineOffset = pTextNode.getLineOffsetAfterCursor( loc, forward );
    	boolean foundTrailingWS = false;
    	
    	// Walk characters until a word boundary, the end of the text or the line boundary;
    	// in the backward direction the byte counts are negative
    	while ( true ) {
    		int charinfo;
    		int chLen;
    		if ( forward ) {
    			charinfo = ByteArray.decodeUtf8Char(temp, textOffset + loc, textOffset + textLen );
    			chLen = charinfo >> 16;
    		} else {
    			chLen = -skipPreviousUTF8Char( temp, textOffset + loc, textOffset );
    			if ( chLen == 0 ) {
    				return ret;
    			}
    			charinfo = ByteArray.decodeUtf8Char(temp, textOffset + loc + chLen, textOffset + textLen );
    		}
    		char ch = (char)charinfo;
    		boolean inNextLine = false;
    		
    		if ( ch == '\uFFFD' ) {
    	    	return ret;
    	    }
    	    
    		if ( Character.isWhitespace( ch ) ) {
     			
     			if ( skipWhiteSpace == false ) {
        			foundTrailingWS = true;
    			}
     			
    		} else {
    			if ( foundTrailingWS ) {
    				return ret;
    			}
    			skipWhiteSpace = false;
    		}
	    		    		
    		loc += chLen;
    		if ( forward ) {
    			if ( loc >= endOfLineOffset ) {
    				inNextLine = true;
    			}
    		} else if ( loc <= endOfLineOffset ) {
    			inNextLine = true;
    		}
    		if ( inNextLine ) {
    			break;
    		}

    		ret += chLen;
    	}
    	
    	ret = endOfLineOffset - begin;
    	return ret;
    }
	

}
