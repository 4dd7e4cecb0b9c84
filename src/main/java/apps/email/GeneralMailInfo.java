/*
 * Holds general mail preferences as a Storable record: a short of bit flags, auto-purge and
 * trash-spam periods, a maximum attachment size, a comma-separated list of rejected attachment
 * kinds and a text encoding. The data lives in two forms: a stored form (seconds, bytes, token
 * string) that readFromStream and writeToStream exchange, and a menu form (size menu index, purge
 * days, attachment bit mask) that the accessors use. Interpret turns the stored form into the menu
 * form after construction or a read. PrepForSend turns it back before each write, so edits made
 * through the accessors reach the stream only through writeToStream. Which fields are in the
 * stream depends on the version taken from ProfileTransaction.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;
import java.util.StringTokenizer;

public class GeneralMailInfo implements Storable
{
	//
	//	Flags
	//
	private static final int SAVE_COPIES =			1;
	/**
	 * Bit values packed into mFlags; the value 2 has no constant in this class.
	 */
	private static final int AUTO_EMPTY_TRASH = 	4;
	private static final int AUTO_PURGE		= 		8;
	private static final int QUOTE_REPLIES	=		16;
	private static final int FILTER_SPAM	=		32;
	private	static final int FORWARD_ATTACH	=		64;
	private	static final int DONT_FETCH_BODIES =	128;
	private	static final int TRASH_OLD_SPAM	=		256;

	/**
	 * Tokens kept in mValidAttachmentList, each matched to one of the masks below by
	 * BuildAttachmentListString and ParseAttachmentListString.
	 */
	private static final String IMAGE 			= 	"image";
	private static final String MULTIMEDIA 		= 	"av";
	private static final String PDF				=	"pdf";
	private static final String WORD			=	"doc";
	private static final String EXCEL			=	"xls";
	private static final String POWERPOINT		=	"ppt";
	private static final String SUPPORTED_AUDIO	=	"sound";
	private static final String UNSUPPORTED_AUDIO =	"unsup";
	private static final String OTHER			=	"other";
	
	/**
	 * Bits of mValidAttachmentFlags; a set bit makes the matching Rejects getter return true.
	 */
	private static final int IMAGE_MASK			=	0x0001;
	private static final int MULTIMEDIA_MASK	=	0x0002;
	private static final int PDF_MASK			=	0x0004;
	private static final int WORD_MASK			=	0x0008;
	private static final int EXCEL_MASK			=	0x0010;
	private static final int POWERPOINT_MASK	=	0x0020;
	private static final int OTHER_MASK			=	0x0040;
	private	static final int SUPPORTED_AUDIO_MASK=	0x0080;
	private	static final int UNSUPPORTED_AUDIO_MASK=0x0100;

	//	7*24*60*60 seconds in 7 days
	private	static final int SEVEN_DAYS_IN_SECONDS = 604800;

	/**
	 * Byte limits offered by the size menu, indexed by mBytesMenuSelection: index 0 to 3 gives
	 * 102400, 256000, 512000 and 1048576. Interpret picks the first entry at least as large as the
	 * stored size, so the entries must stay in ascending order.
	 */
	private	static final int ATTACHMENT_SIZE_LIST[] = {
			100 * 1024,
			250 * 1024,
			500 * 1024,
			1024 * 1024
	};

	/**
	 * Written to the stream as a single short, and compared whole by Equals.
	 */
	public short mFlags;
//	Units are seconds
	private int mAutoPurgeSeconds;
	/**
	 * Only in the stream from version 2 on; Interpret reduces it to the TRASH_OLD_SPAM bit, and
	 * only exactly seven days sets that bit.
	 */
	private	int mTrashSpamSeconds;
//	Units are bytes
	private int mMaxAttachmentSize;
	/**
	 * Rebuilt from mValidAttachmentFlags before each write, and parsed back into that mask by
	 * Interpret, so it must not be null when Interpret runs.
	 */
	private String mValidAttachmentList; 
//
//	mBytesMenuSelection is -1 if no max file size is set.
	private int mBytesMenuSelection;
	/**
	 * Menu form of mAutoPurgeSeconds: 7 when the stored value is exactly seven days, else 0.
	 */
	private int mAutoPurgeDays;
	private int mValidAttachmentFlags;
	/**
	 * Equals calls equals on this field, so it must be non-null there; initFields gives it a
	 * default.
	 */
	private String mEncoding;

    public final int getClassID() { return 1; }
        
	/**
	 * Returns record version 2 when the profile's class version is 4 or more, else 1.
	 * writeToStream checks the same call to decide whether the encoding and trash-spam seconds are
	 * written.
	 */
	public final int getClassVersion() {
		ProfileTransaction p = new ProfileTransaction();
		return (p.getClassVersion() >= 4) ? 2 : 1;
	}

    /**
     * Reads fields in the order writeToStream writes them. Version-1 records have no encoding or
     * trash-spam seconds, so those fields keep their earlier values, and QUOTE_REPLIES is forced
     * on for such records.
     */
    public final void readFromStream(ObjectInputStream s, int version)
        throws IOException, ObjectFormatException
    {
        mFlags = s.readShort();
        mAutoPurgeSeconds = s.readInt();
        mMaxAttachmentSize = s.readInt();
        mValidAttachmentList = s.readString();
        if (version >= 2) {
            mEncoding = s.readString();
            mTrashSpamSeconds = s.readInt();
        }
        if (version < 2)
                mFlags |= QUOTE_REPLIES;
        // Runs last so that the menu index, purge days and attachment mask match the fields just
        // read.
        Interpret();
    }
    
    public final void writeToStream(ObjectOutputStream s)
        throws IOException
    {
        // Turns the menu form back into stored fields first; without this the stream would get
        // stale seconds, sizes and attachment list.
        PrepForSend(); 
        s.writeShort(mFlags);
        s.writeInt(mAutoPurgeSeconds);
        s.writeInt(mMaxAttachmentSize);
        s.writeString(mValidAttachmentList);
        if (getClassVersion() >= 2) {
            s.writeString(mEncoding);
            s.writeInt(mTrashSpamSeconds);
        }
    }
    
    
    private final void SetAttachmentFlag(int inMask, boolean inSet) {
        if (inSet)
            mValidAttachmentFlags |= inMask;
        else
            mValidAttachmentFlags &= ~(inMask);
    }
    
    private final boolean TestAttachmentFlag(int inMask) {
        return (mValidAttachmentFlags & inMask) != 0;
    }
    
    public final boolean RejectsImage() {
        return TestAttachmentFlag(IMAGE_MASK);
    }
    public final void RejectsImage(boolean inSet) {
        SetAttachmentFlag(IMAGE_MASK, inSet);
    }
    
    public final boolean RejectsMultimedia() {
        return TestAttachmentFlag(MULTIMEDIA_MASK);
    }
    public final void RejectsMultimedia(boolean inSet) {
        SetAttachmentFlag(MULTIMEDIA_MASK, inSet);
    }
    
    public final boolean RejectsPDF() {
        return TestAttachmentFlag(PDF_MASK);
    }
    public final void RejectsPDF(boolean inSet) {
        SetAttachmentFlag(PDF_MASK, inSet);
    }
    
    public final boolean RejectsWord() {
        return TestAttachmentFlag(WORD_MASK);
    }
    public final void RejectsWord(boolean inSet) {
        SetAttachmentFlag(WORD_MASK, inSet);
    }
    
    public final boolean RejectsExcel() {
        return TestAttachmentFlag(EXCEL_MASK);
    }
    public final void RejectsExcel(boolean inSet) {
        SetAttachmentFlag(EXCEL_MASK, inSet);
    }
    
    public final boolean RejectsPowerPoint() {
        return TestAttachmentFlag(POWERPOINT_MASK);
    }
    public final void RejectsPowerPoint(boolean inSet) {
        SetAttachmentFlag(POWERPOINT_MASK, inSet);
    }

	public final boolean RejectsSupportedAudio() {
		return TestAttachmentFlag(SUPPORTED_AUDIO_MASK);
	}
	public final void RejectsSupportedAudio(boolean inSet) {
		SetAttachmentFlag(SUPPORTED_AUDIO_MASK, inSet);
	}

	public final boolean RejectsUnsupportedAudio() {
		return TestAttachmentFlag(UNSUPPORTED_AUDIO_MASK);
	}
	public final void RejectsUnsupportedAudio(boolean inSet) {
		SetAttachmentFlag(UNSUPPORTED_AUDIO_MASK, inSet);
	}
    
	public final boolean RejectsOther() {
		return TestAttachmentFlag(OTHER_MASK);
	}
	public final void RejectsOther(boolean inSet) {
		SetAttachmentFlag(OTHER_MASK, inSet);
	}
    
    /**
     * Writes the tokens in a fixed order, whatever order the bits were set in. Example: image and
     * PDF rejected gives "image,pdf"; nothing rejected gives an empty string.
     */
    private final void BuildAttachmentListString() {
        StringBuffer string = new StringBuffer();
        if (RejectsImage())	AddToken(string, IMAGE);
        if (RejectsMultimedia()) AddToken(string, MULTIMEDIA);
        if (RejectsPDF()) AddToken(string, PDF);
        if (RejectsWord()) AddToken(string, WORD);
        if (RejectsExcel()) AddToken(string, EXCEL); 
        if (RejectsPowerPoint()) AddToken(string, POWERPOINT);
        if (RejectsSupportedAudio()) AddToken( string, SUPPORTED_AUDIO );
        if (RejectsUnsupportedAudio()) AddToken( string, UNSUPPORTED_AUDIO );
        if (RejectsOther()) AddToken( string, OTHER );
        mValidAttachmentList = string.toString();
    }
    
    /**
     * Puts a comma only between tokens, so the list never starts with a separator.
     */
    private final void AddToken(StringBuffer inString, String inToken) {
        if (inString.length() > 0) inString.append(',');
        inString.append(inToken);
    }
    
    
    /**
     * Clears the mask first, so the string replaces it entirely. Unknown tokens are skipped,
     * repeated ones have no further effect, and an empty string leaves the mask at 0.
     */
    private final void ParseAttachmentListString() {
        StringTokenizer t = new StringTokenizer(mValidAttachmentList, ",");
        mValidAttachmentFlags = 0;
        while (t.hasMoreTokens()) {
            String s = t.nextToken();
            if(s.equals(IMAGE)) RejectsImage(true);
            else if (s.equals(MULTIMEDIA)) RejectsMultimedia(true);
            else if (s.equals(PDF)) RejectsPDF(true);
            else if (s.equals(WORD)) RejectsWord(true);
            else if (s.equals(EXCEL)) RejectsExcel(true);
            else if (s.equals(POWERPOINT)) RejectsPowerPoint(true);
            else if (s.equals(SUPPORTED_AUDIO)) RejectsSupportedAudio(true);
            else if (s.equals(UNSUPPORTED_AUDIO)) RejectsUnsupportedAudio(true);
            else if (s.equals(OTHER)) RejectsOther(true);
        }
    }
	
	/**
	 * Rounds a stored maximum size up to the next menu entry. For example, 300000 bytes selects
	 * index 2 (512000). Sizes above 1048576 are clamped to index 3, and the stored size is
	 * rewritten to 1048576. A size of 0 means no limit and gives index -1.
	 */
	public final void Interpret()	{
		ParseAttachmentListString();
		if (mMaxAttachmentSize != 0) {
    		mBytesMenuSelection = -1;
    		int i;
			for (i = 0; i < ATTACHMENT_SIZE_LIST.length; i++) {
				if (ATTACHMENT_SIZE_LIST[i] >= mMaxAttachmentSize) {
					mBytesMenuSelection = i;
					break;
				}
			}
			// The loop reaches the end only when every entry is smaller than the stored size.
			if (i == ATTACHMENT_SIZE_LIST.length
				&& mMaxAttachmentSize != 0) {
				//
				//	OK - no lesser size.  Set menu item to max possible,
				//	and store the size back as that.
				//
				mBytesMenuSelection = i - 1;
				mMaxAttachmentSize = ATTACHMENT_SIZE_LIST[i - 1];
			}
		}
		else mBytesMenuSelection = -1;
		
		// Any other nonzero period becomes 0 days, and PrepForSend then writes 0 seconds.
		if (mAutoPurgeSeconds == SEVEN_DAYS_IN_SECONDS)
			mAutoPurgeDays = 7;
		else mAutoPurgeDays = 0;
		
		// Overwrites whatever TRASH_OLD_SPAM bit was read with the value derived from the seconds.
		if (mTrashSpamSeconds == SEVEN_DAYS_IN_SECONDS)
			SetTrashOldSpam(true);
		else SetTrashOldSpam(false);
	}
	
	/**
	 * Compares the menu form, not the stored seconds, size or token list. Trash-spam state is
	 * compared only through its bit in mFlags.
	 */
	public final boolean Equals(GeneralMailInfo inInfo) {
	    if (mFlags != inInfo.mFlags)	return false;
	    if (mBytesMenuSelection != inInfo.mBytesMenuSelection)	return false;
	    if (mAutoPurgeDays != inInfo.mAutoPurgeDays)	return false;
	    if (mValidAttachmentFlags != inInfo.mValidAttachmentFlags)	return false;
	    if (!mEncoding.equals(inInfo.mEncoding)) return false;
		return true;
	}
	
	public final int BytesMenuSelection() {
		return mBytesMenuSelection;
	}
	/**
	 * No range check is made here. PrepForSend indexes ATTACHMENT_SIZE_LIST with this value, so it
	 * must be -1 or 0 to 3.
	 */
	public final void BytesMenuSelection(int inSelection) {
		mBytesMenuSelection = inSelection;
	}
	
	/**
	 * True for any nonzero day count, not only 7.
	 */
	public final boolean AutoPurgeWeekly() {
		return mAutoPurgeDays != 0;
	}
	
	public final void SaveCopies( boolean inFlag ) {
		if (inFlag)
			mFlags |= SAVE_COPIES;
		else
			mFlags &= ~SAVE_COPIES;
	}
	
	public final boolean SaveCopies() {
		return ((mFlags & SAVE_COPIES) != 0);
	}
	
	public final void AutoEmptyTrash( boolean inFlag ) {
		if (inFlag)	mFlags |= AUTO_EMPTY_TRASH;
		else mFlags &= ~(AUTO_EMPTY_TRASH);
	}
	
	public final boolean AutoEmptyTrash() {
		return (mFlags & AUTO_EMPTY_TRASH) != 0;
	}
	
	public final void AutoPurge(boolean inFlag) {
		if (inFlag)	mFlags |= AUTO_PURGE;
		else mFlags &= ~(AUTO_PURGE);
	}
	
	public final boolean AutoPurge() {
		return (mFlags & AUTO_PURGE) != 0;
	}
	
	/**
	 * PrepForSend writes any nonzero value as seven days.
	 */
	public final void AutoPurgeDays(int inDays) {
		mAutoPurgeDays = inDays;
	}
	
	public final int GetAutoPurgeDays() {
		return mAutoPurgeDays;
	}
	
	public final void SetQuoteReplies(boolean inFlag) {
		if (inFlag)	mFlags |= QUOTE_REPLIES;
		else mFlags &= ~(QUOTE_REPLIES);
	}
	
	public final boolean GetQuoteReplies() {
		return (mFlags & QUOTE_REPLIES) != 0;
	}
	
	public final void SetFilterSpam(boolean inFlag) {
		if (inFlag)	mFlags |= FILTER_SPAM;
		else mFlags &= ~(FILTER_SPAM);
	}
	
	public final boolean GetFilterSpam() {
		return (mFlags & FILTER_SPAM) != 0;
	}
	
	public final void SetTrashOldSpam(boolean inFlag) {
		if (inFlag)	mFlags |= TRASH_OLD_SPAM;
		else mFlags &= ~(TRASH_OLD_SPAM);
	}
	
	public final boolean GetTrashOldSpam() {
		return (mFlags & TRASH_OLD_SPAM) != 0;
	}
	
	
	public final void setDontFetchBodies(boolean inFlag) {
		if (inFlag)	mFlags |= DONT_FETCH_BODIES;
		else mFlags &= ~(DONT_FETCH_BODIES);
	}
	public final boolean getDontFetchBodies() {
		return (mFlags & DONT_FETCH_BODIES) != 0;
	}
	
    
	/**
	 * Copies field by field over an instance the constructor has already set up. Trash-spam state
	 * carries over through the TRASH_OLD_SPAM bit in mFlags.
	 */
	public final GeneralMailInfo Clone() {
		GeneralMailInfo g = new GeneralMailInfo();
		g.mFlags = mFlags;
		g.mAutoPurgeSeconds = mAutoPurgeSeconds;
		g.mMaxAttachmentSize = mMaxAttachmentSize;
		g.mValidAttachmentList = mValidAttachmentList;
		g.mBytesMenuSelection = mBytesMenuSelection;
		g.mAutoPurgeDays	= mAutoPurgeDays;
		g.mValidAttachmentFlags = mValidAttachmentFlags;
		g.mEncoding = mEncoding;
		return g;
	}
	
	/**
	 * Example: 7 purge days, menu index 1 and TRASH_OLD_SPAM set give 604800 purge seconds, 256000
	 * bytes and 604800 trash-spam seconds.
	 */
	private final void PrepForSend() {
	    mAutoPurgeSeconds = (mAutoPurgeDays == 0) ? 0 :  SEVEN_DAYS_IN_SECONDS;
	    mMaxAttachmentSize = (mBytesMenuSelection != -1) ? ATTACHMENT_SIZE_LIST[mBytesMenuSelection] : 0;
	    mTrashSpamSeconds = (GetTrashOldSpam() == true) ? SEVEN_DAYS_IN_SECONDS : 0;
	    BuildAttachmentListString();
	}
	
	/**
	 * The maximum size and periods are left at 0, which Interpret reads as no limit and no
	 * purging.
	 */
	private final void initFields() {
		//
		//	Quote replies by default.
		mFlags = QUOTE_REPLIES;
		mValidAttachmentList = "";
		mBytesMenuSelection = -1;
		//
		//	If we don't have any encoding info, assume ISO 8859-1/Latin 1.
		//
		mEncoding = "ISO-8859-1";
	}
	
	/**
	 * Interpret runs on the defaults, so the size menu starts at -1 and TRASH_OLD_SPAM starts
	 * cleared.
	 */
	public GeneralMailInfo() {
		initFields();
		Interpret();
	}

}
