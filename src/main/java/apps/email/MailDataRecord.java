/*
 * Stores one mail message's metadata in a DataRecord laid out as NUM_ROWS rows, each holding a
 * variable number of columns: row 0 packs scalar fields such as profile, flags, dates and size,
 * while other rows hold folder locations, the message ID with per-photo data, the subject, the
 * header, one column per recipient or attachment, and URLs. Every accessor goes through the
 * inherited putInt/getInt/putString/getString/byte-array calls, addressed by the row and column
 * constants below. Several getters first check countColumns, so a record whose row is shorter
 * returns a fallback value instead of reading that column. The compare methods rank records by
 * folder, subject, sender or recipient through the collators on Email. The Clear methods report
 * how many bytes mData shrank by.
 */
package apps.email;

import danger.app.DataRecord;
import danger.io.ObjectOutputStream;
import danger.util.BitUtils;
import danger.util.ByteArray;
import danger.util.Lzss;
import danger.util.StringUtils;

import java.io.IOException;

/**
 * Rows come in parallel pairs or groups, such as names and addresses or the attachment rows, where
 * column i in each row describes the same entry.
 */
public class MailDataRecord extends DataRecord {
	/**
	 * Row indices into the record; NUM_ROWS is the total passed to the DataRecord constructors.
	 */
	private static final int MISC_FIELDS_ROW = 0;
	private static final int FOLDER_NAME_ROW = 1;
	private static final int FOLDER_INDEX_ROW = 2;
	private static final int MESSAGE_ID_ROW = 3;
	private static final int SUBJECT_ROW = 4;
	private static final int HEADER_ROW = 5;
	private static final int FROM_NAMES_ROW = 6;
	private static final int FROM_ADDRESSES_ROW = 7;
	private static final int REPLY_TO_NAMES_ROW = 8;
	private static final int REPLY_TO_ADDRESSES_ROW = 9;
	private static final int TO_NAMES_ROW = 10;
	private static final int TO_ADDRESSES_ROW = 11;
	private static final int CC_NAMES_ROW = 12;
	private static final int CC_ADDRESSES_ROW = 13;
	private static final int BCC_NAMES_ROW = 14;
	private static final int BCC_ADDRESSES_ROW = 15;
	private static final int ATTACHMENT_NAMES_ROW = 16;
	private static final int ATTACHMENT_ORIGINAL_TYPE_ROW = 17;
	private static final int ATTACHMENT_ORIGINAL_SIZE_ROW = 18;
	private static final int ATTACHMENT_TRANSCODED_TYPE_ROW = 19;
	private static final int ATTACHMENT_TRANSCODED_SIZE_ROW = 20;
	private static final int ATTACHMENT_PART_ID_ROW = 21;
	private static final int ATTACHMENT_UID_ROW = 22;
	private static final int URLLIST_ROW = 23;
	private static final int NUM_ROWS = 24;

	/**
	 * Column positions inside MISC_FIELDS_ROW.
	 */
	private static final int ORIGINAL_ITEM_COLUMN = 0;
	private static final int PROFILE_COLUMN = 1;
	private static final int FLAGS_COLUMN = 2;
	private static final int DATE_COLUMN = 3;
	private static final int SIZE_COLUMN = 4;
	private static final int LAST_ACCESS_COLUMN = 5;
	private static final int INSERTION_POINT_COLUMN = 6;
	private static final int FULL_HEADER_UID_COLUMN = 7;
	private static final int SUBJECT_PREFIX_COLUMN = 8;
	private static final int SENT_DATE_COLUMN = 9;

	/**
	 * Columns shared by FOLDER_NAME_ROW and FOLDER_INDEX_ROW, so a folder name and its index sit
	 * at the same column number.
	 */
	private static final int CURRENT_LOCATION_COLUMN = 0;
	private static final int LAST_LOCATION_COLUMN = 1;
	private static final int REFERENCE_COLUMN = 2;

	/**
	 * Columns inside MESSAGE_ID_ROW; the photo and style columns hold byte arrays with one entry
	 * per numbered item rather than a single value.
	 */
	private static final int MESSAGE_ID_COLUMN = 0;
	private static final int THREAD_COLUMN = 1;
	private static final int IS_PHOTO_COLUMN = 2;
	private static final int PHOTO_REFERENCE_COLUMN = 3;
	private static final int STYLE_UID_COLUMN = 4;
	
	/**
	 * Swaps in inData as the backing array without copying it, so every later accessor reads those
	 * bytes in this class's row layout.
	 */
	public final void Overlay( byte[] inData ) { mData = inData; }

	public final void SetProfile( int inProfile ) 
	{ 
		putInt( MISC_FIELDS_ROW, PROFILE_COLUMN, inProfile ); 
	}
	
	/**
	 * Falls back to profile 0 when MailPrefs has no profile for the stored number.
	 */
	public final MailProfile GetProfile()
	{ 
		int profileNum = getInt( MISC_FIELDS_ROW, PROFILE_COLUMN );
		MailProfile profile = MailPrefs.GetProfile( profileNum );
		if ( profile == null )
		{
			profile = MailPrefs.GetProfile( 0 );
		}
		return profile;
	}
	
	public final int getProfileNumber(){ return getInt( MISC_FIELDS_ROW, PROFILE_COLUMN ); }

	public final void SetOriginalItemReference( int inUID ){ putInt( MISC_FIELDS_ROW, ORIGINAL_ITEM_COLUMN, inUID ); }
		
	public final int GetOriginalItemReference(){ return getInt( MISC_FIELDS_ROW, ORIGINAL_ITEM_COLUMN ); }

	public final void SetFlags( int inFlags ) { putInt( MISC_FIELDS_ROW, FLAGS_COLUMN, inFlags ); }
	
	public final int GetFlags() { return getInt( MISC_FIELDS_ROW, FLAGS_COLUMN ); }
	
	/**
	 * Read-modify-write of the whole flags word; e.g. flags 0x5 with bit 0x2 set becomes 0x7, and
	 * flags 0x5 with bit 0x4 cleared becomes 0x1.
	 */
	public final void SetFlag( int bit, boolean whether )
	{
		if ( whether )
		{
			SetFlags( GetFlags() | bit );
		}
		else
		{
			SetFlags( GetFlags() & ~bit );
		}
	}
	
	/**
	 * True if any bit of the given mask is set in the flags word.
	 */
	public final boolean GetFlag( int bit )
	{
		if ( ( GetFlags() & bit ) == 0 )
		{
			return false;
		}
		return true;
	}

	public final void SetDate( int inDate ) { putInt( MISC_FIELDS_ROW, DATE_COLUMN, inDate ); }
	
	public final int GetDate() { return getInt( MISC_FIELDS_ROW, DATE_COLUMN ); }
	
	public final void SetSentDate( int inDate )
	{
		putInt( MISC_FIELDS_ROW, SENT_DATE_COLUMN, inDate );
	}
			
	/**
	 * Uses the receipt date when the misc row does not reach SENT_DATE_COLUMN; e.g. a row with 9
	 * columns (0 to 8) returns the DATE_COLUMN value.
	 */
	public final int GetSentDate()
	{
		if ( countColumns( MISC_FIELDS_ROW ) > SENT_DATE_COLUMN )
			return getInt( MISC_FIELDS_ROW, SENT_DATE_COLUMN );
		else
			return getInt( MISC_FIELDS_ROW, DATE_COLUMN );
	}
	
	public final void SetLastAccess( int inDate )
	{
		putInt( MISC_FIELDS_ROW, LAST_ACCESS_COLUMN, inDate );
	}
		
	/**
	 * Returns 0 instead of reading when the misc row does not reach this column.
	 */
	public final int GetLastAccess()
	{ 
		if ( countColumns( MISC_FIELDS_ROW ) > LAST_ACCESS_COLUMN )
			return getInt( MISC_FIELDS_ROW, LAST_ACCESS_COLUMN );
		else
			return 0;
	}

	public final void SetInsertionPoint( int point )
	{
		putInt( MISC_FIELDS_ROW, INSERTION_POINT_COLUMN, point );
	}
		
	/**
	 * Same column-count guard as GetLastAccess, with 0 as the fallback.
	 */
	public final int GetInsertionPoint()
	{ 
		if ( countColumns( MISC_FIELDS_ROW ) > INSERTION_POINT_COLUMN )
			return getInt( MISC_FIELDS_ROW, INSERTION_POINT_COLUMN );
		else
			return 0;
	}
	
	public final void SetSize( int inSize ) { putInt( MISC_FIELDS_ROW, SIZE_COLUMN, inSize ); }
		
	public final int GetSize() { return getInt( MISC_FIELDS_ROW, SIZE_COLUMN ); }
	
	/**
	 * The index setters and getters pair with the folder-name accessors at the same column.
	 */
	public final void SetCurrentIndex( int inIndex ) 
	{ 
		putInt( FOLDER_INDEX_ROW, CURRENT_LOCATION_COLUMN, inIndex );
	}
	
	public final int GetCurrentIndex() 
	{ 
		return getInt( FOLDER_INDEX_ROW, CURRENT_LOCATION_COLUMN );
	}
	
	public final void SetLastIndex( int inIndex ) 
	{ 
		putInt( FOLDER_INDEX_ROW, LAST_LOCATION_COLUMN, inIndex );
	}
		
	public final int GetLastIndex() 
	{ 
		return getInt( FOLDER_INDEX_ROW, LAST_LOCATION_COLUMN );
	}
	
	public final void SetReferenceIndex( int inIndex ) 
	{ 
		putInt( FOLDER_INDEX_ROW, REFERENCE_COLUMN, inIndex );
	}
			
	public final int GetReferenceIndex() 
	{ 
		return getInt( FOLDER_INDEX_ROW, REFERENCE_COLUMN );
	}
	
	public final void SetCurrentFolder( String inFolder ) 
	{ 
		putString( FOLDER_NAME_ROW, CURRENT_LOCATION_COLUMN, inFolder ); 
	}
	
	/**
	 * This is the only folder getter that reads through getInternString; the others use getString.
	 */
	public final String GetCurrentFolder() 
	{ 
		return getInternString( FOLDER_NAME_ROW, CURRENT_LOCATION_COLUMN ); 
	}

	public final void SetLastFolder( String inFolder ) 
	{ 
		putString( FOLDER_NAME_ROW, LAST_LOCATION_COLUMN, inFolder ); 
	}
		
	public final String GetLastFolder() 
	{ 
		return getString( FOLDER_NAME_ROW, LAST_LOCATION_COLUMN ); 
	}
	
	public final void SetReferenceFolder( String inFolder ) 
	{ 
		putString( FOLDER_NAME_ROW, REFERENCE_COLUMN, inFolder ); 
	}
		
	public final String GetReferenceFolder() 
	{ 
		return getString( FOLDER_NAME_ROW, REFERENCE_COLUMN ); 
	}
	
	/**
	 * Copies mb's current folder and index together, so the reference folder and reference index
	 * describe the same location.
	 */
	public final void SetReference( MailBody mb )
	{
		SetReferenceFolder( mb.GetCurrentFolder() );
		SetReferenceIndex( mb.GetCurrentIndex() );
	}
			
	/**
	 * Orders records by current folder name with Email.sFolderNameCollator; the String overload
	 * compares against a bare name.
	 */
	public final int FolderNameCompareIgnoreCase( MailDataRecord other )
	{
		return collate( Email.sFolderNameCollator,
			FOLDER_NAME_ROW, CURRENT_LOCATION_COLUMN,
			other,
			FOLDER_NAME_ROW, CURRENT_LOCATION_COLUMN );
	}
	
	public final int FolderNameCompareIgnoreCase( String s )
	{
		return collate( Email.sFolderNameCollator,
			FOLDER_NAME_ROW, CURRENT_LOCATION_COLUMN, s );
	}
	
	/**
	 * offset and other_offset choose where each subject's comparison starts, e.g. a prefix length
	 * taken from GetSubjectPrefix.
	 */
	public final int SubjectCompareIgnoreCase( int offset, MailDataRecord other, int other_offset )
	{
		return collate( Email.sCollator,
			SUBJECT_ROW, 0, offset,
			other,
			SUBJECT_ROW, 0, other_offset );
	}
	
	/**
	 * Each side's sort key is its first From name, or its first From address when the name is
	 * empty; a side with no From entries or with both strings empty gets -1.
	 */
	public final int FromCompareIgnoreCase( MailDataRecord other )
	{
		int this_row;
		if ( NumFromAddresses() < 1 )
		{
			this_row = -1;
		}
		else if (getStringLength(FROM_NAMES_ROW, 0) != 0)
		{
			this_row = FROM_NAMES_ROW;
		}
		else if (getStringLength(FROM_ADDRESSES_ROW, 0) != 0)
		{
			this_row = FROM_ADDRESSES_ROW;
		}
		else
			this_row = -1;
		int other_row;
		if ( other.NumFromAddresses() < 1 )
		{
			other_row = -1;
		}
		else if (other.getStringLength(FROM_NAMES_ROW, 0) != 0)
		{
			other_row = FROM_NAMES_ROW;
		}
		else if (other.getStringLength(FROM_ADDRESSES_ROW, 0) != 0)
		{
			other_row = FROM_ADDRESSES_ROW;
		}
		else
			other_row = -1;
		// Records without a usable sender sort before those that have one, and two such records
		// compare equal.
		if ( this_row == -1 )
		{
			if ( other_row == -1 )
				return 0;
			else
				return -1;
		}
		if ( other_row == -1 )
			return 1;
		// Each side may be keyed on a different row, e.g. this record's name against the other
		// record's address.
		return collate( Email.sCollator,
			this_row, 0, other,
			other_row, 0 );
	}

	/**
	 * Same scheme as FromCompareIgnoreCase, keyed on the first To entry, and using the first CC
	 * entry when To gives no usable string.
	 */
	public final int ToCompareIgnoreCase( MailDataRecord other )
	{
		int this_row;
		if ( NumToAddresses() < 1 )
		{
			this_row = -1;
		}
		else if (getStringLength(TO_NAMES_ROW, 0) != 0)
		{
			this_row = TO_NAMES_ROW;
		}
		else if (getStringLength(TO_ADDRESSES_ROW, 0) != 0)
		{
			this_row = TO_ADDRESSES_ROW;
		}
		else
			this_row = -1;
		// The CC fallback runs only when the To lookup left -1.
		if ( this_row == -1 )
		{
			if ( NumCCAddresses() < 1 )
			{
				this_row = -1;
			}
			else if (getStringLength(CC_NAMES_ROW, 0) != 0)
			{
				this_row = CC_NAMES_ROW;
			}
			else if (getStringLength(CC_ADDRESSES_ROW, 0) != 0)
			{
				this_row = CC_ADDRESSES_ROW;
			}
			else
				this_row = -1;
		}
		int other_row;
		if ( other.NumToAddresses() < 1 )
		{
			other_row = -1;
		}
		else if (other.getStringLength(TO_NAMES_ROW, 0) != 0)
		{
			other_row = TO_NAMES_ROW;
		}
		else if (other.getStringLength(TO_ADDRESSES_ROW, 0) != 0)
		{
			other_row = TO_ADDRESSES_ROW;
		}
		else
			other_row = -1;
		if ( other_row == -1 )
		{
			if ( other.NumCCAddresses() < 1 )
			{
				other_row = -1;
			}
			else if (other.getStringLength(CC_NAMES_ROW, 0) != 0)
			{
				other_row = CC_NAMES_ROW;
			}
			else if (other.getStringLength(CC_ADDRESSES_ROW, 0) != 0)
			{
				other_row = CC_ADDRESSES_ROW;
			}
			else
				other_row = -1;
		}
		// A side with neither To nor CC sorts first; two such records compare equal.
		if ( this_row == -1 )
		{
			if ( other_row == -1 )
				return 0;
			else
				return -1;
		}
		if ( other_row == -1 )
			return 1;
		return collate( Email.sCollator,
			this_row, 0, other,
			other_row, 0 );
	}

	public final void SetMessageID( String inMessageID ) 
	{ 
		putString( MESSAGE_ID_ROW, MESSAGE_ID_COLUMN, inMessageID ); 
	}
		
	public final String GetMessageID() 
	{ 
		return getString( MESSAGE_ID_ROW, MESSAGE_ID_COLUMN ); 
	}
	
	/**
	 * The bit array starts as null when the column is absent; whatever BitUtils.stretchSet returns
	 * replaces the stored array.
	 */
	public final void SetIsPhoto( int number, boolean whether ) 
	{ 
		byte[] b;
		
		if ( countColumns( MESSAGE_ID_ROW ) <= IS_PHOTO_COLUMN )
			b = null;
		else
			b = getByteArray( MESSAGE_ID_ROW, IS_PHOTO_COLUMN );
		
		b = BitUtils.stretchSet( b, number, whether );
		
		putByteArray( MESSAGE_ID_ROW, IS_PHOTO_COLUMN, b );
	}
	
	/**
	 * Returns false when the column is absent; otherwise the bit is looked up by BitUtils.get.
	 */
	public final boolean GetIsPhoto( int number ) 
	{ 
		if ( countColumns( MESSAGE_ID_ROW ) > IS_PHOTO_COLUMN )
		{
			byte[] b = getByteArray( MESSAGE_ID_ROW, IS_PHOTO_COLUMN );
			return BitUtils.get( b, number );
		}
		else
			return false;
	}
	
	/**
	 * Stores ref as a 4-byte int in slot number and grows the array to (number+1)*4 bytes, copying
	 * the earlier slots; e.g. number 2 on a 4-byte array makes a 12-byte array and writes at
	 * offset 8.
	 */
	public final void SetPhotoReference( int number, int ref ) 
	{
		byte[] b;
		if ( countColumns( MESSAGE_ID_ROW ) <= PHOTO_REFERENCE_COLUMN )
			b = new byte[4];
		else
			b = getByteArray( MESSAGE_ID_ROW, PHOTO_REFERENCE_COLUMN );
		if ( ( number + 1 ) * 4 > b.length )
		{
			byte[] bb = new byte[ ( number + 1 ) * 4 ];
			System.arraycopy( b, 0, bb, 0, b.length );
			b = bb;
		}
		ByteArray.writeInt( b, number * 4, ref );
		putByteArray( MESSAGE_ID_ROW, PHOTO_REFERENCE_COLUMN, b );
	}

	/**
	 * Returns 0 when the column or the slot is absent; slot number covers bytes number*4 through
	 * number*4+3.
	 */
	public final int GetStyleUID( int number )
	{
		if ( countColumns( MESSAGE_ID_ROW ) <= STYLE_UID_COLUMN )
			return 0;
		byte[] b = getByteArray( MESSAGE_ID_ROW, STYLE_UID_COLUMN );
		if ( ( number + 1 ) * 4 > b.length )
			return 0;
		else
			return ByteArray.readInt( b, number * 4 );
	}

	/**
	 * Same slot growth as SetPhotoReference, applied to STYLE_UID_COLUMN.
	 */
	public final void SetStyleUID( int number, int uid )
	{
		byte[] b;
		if ( countColumns( MESSAGE_ID_ROW ) <= STYLE_UID_COLUMN )
			b = new byte[4];
		else
			b = getByteArray( MESSAGE_ID_ROW, STYLE_UID_COLUMN );
		if ( ( number + 1 ) * 4 > b.length )
		{
			byte[] bb = new byte[ ( number + 1 ) * 4 ];
			System.arraycopy( b, 0, bb, 0, b.length );
			b = bb;
		}
		ByteArray.writeInt( b, number * 4, uid );
		putByteArray( MESSAGE_ID_ROW, STYLE_UID_COLUMN, b );
	}

	/**
	 * Returns 0 when the column is absent or the array is shorter than (number+1)*4 bytes.
	 */
	public final int GetPhotoReference( int number ) 
	{ 
		if ( countColumns( MESSAGE_ID_ROW ) <= PHOTO_REFERENCE_COLUMN )
			return 0;

		byte[] b = getByteArray( MESSAGE_ID_ROW, PHOTO_REFERENCE_COLUMN );
		if ( ( number + 1 ) * 4 > b.length )
			return 0;
		else
			return ByteArray.readInt( b, number * 4 );
	}
	
	/**
	 * Replaces the photo bit array and the reference slots with empty arrays, but only if those
	 * columns exist, then returns how many bytes mData lost, or 0 if it did not shrink.
	 */
	public final int ClearPhotoReferences()
	{
		int before = mData.length;
		if ( countColumns( MESSAGE_ID_ROW ) > IS_PHOTO_COLUMN )
		{
			putByteArray( MESSAGE_ID_ROW, IS_PHOTO_COLUMN, new byte[0] );
		}
		if ( countColumns( MESSAGE_ID_ROW ) > PHOTO_REFERENCE_COLUMN )
		{
			putByteArray( MESSAGE_ID_ROW, PHOTO_REFERENCE_COLUMN, new byte[0] );
		}
		int after = mData.length;
		if ( after < before )
		{
			return before - after;
		}
		else
			return 0;
	}
	
	public final void SetSubject( String inString ) 
	{ 
		putString( SUBJECT_ROW, 0, inString ); 
	}
	
	/**
	 * SetSubject alone keeps the old stored prefix length, so this call also recomputes it from
	 * the new subject.
	 */
	public final void SetAndAssignSubject( String subject )
	{
		SetSubject( subject );
		AssignSubjectPrefix();
	}

	/**
	 * Looks for the first entry of MailRecordComparator.IGNORE_PREFIXES that starts the subject,
	 * ignoring case, and stores that prefix's length plus any spaces and tabs after it; e.g. a
	 * 3-character prefix followed by two spaces gives 5, and no match gives 0.
	 */
	public final void AssignSubjectPrefix()
	{
		String subject = GetSubject();
		int subjectLen = subject.length();
		final int igLen = MailRecordComparator.IGNORE_PREFIXES.length;
		int subject_prefix = 0;
		for ( int i = 0; i < igLen; i++ )
		{
			final String prefix = MailRecordComparator.IGNORE_PREFIXES[i];
			if ( StringUtils.startsWithIgnoreCase( subject, prefix ) )
			{
				// x stops at the first character that is neither a space (0x20) nor a tab (0x09),
				// or at the end of the subject.
				int x;
				for ( x = prefix.length(); x < subjectLen; x++ )
				{
					char c = subject.charAt( x );
					if ( c != 0x20 && c != 0x09 )
						break;
				}
				subject_prefix = x;
				// Only the first matching prefix is used, so the order of IGNORE_PREFIXES decides
				// which one wins when several match.
				break;
			}
		}
		SetSubjectPrefix( subject_prefix );
	}

	public final String GetSubject() 
	{ 
		return getString( SUBJECT_ROW, 0 ); 
	}
	
	public final String GetHeader() 
	{
		int flags = GetFlags();
		
		// 0x8000: header is LZSS-compressed; 0x80000: header is kept in the attachment database
		if ( ( flags & 0x8000 ) == 0 )
		{
			// An uncompressed header stored externally is fetched by GetHeaderUID and decoded with
			// the platform default charset.
			if ( ( flags & 0x80000 ) != 0 )
				return new String( DataManager.GetAttachmentData( GetHeaderUID() ) );
			else
				return getString( HEADER_ROW, 0 );
		}
		else
		{
			byte[] lzss;
			// With 0x80000 also set, the compressed bytes come from the attachment store;
			// otherwise they come from the header row.
			if ( ( flags & 0x80000 ) != 0 )
				lzss = DataManager.GetAttachmentData( GetHeaderUID() ); 
			else
				lzss = getByteArray( HEADER_ROW, 0 ); 
			// Fewer than four bytes cannot hold the length prefix, so the method logs and returns
			// an empty header.
			if ( lzss == null || lzss.length < 4 )
			{
				EmailUtils.Println( 0, "Impossibly short header" );
				return "";
			}
			else
			{
				// the first four bytes hold the uncompressed length
				byte[] uncompressed = new byte[ ByteArray.readInt( lzss, 0 ) ];
				final int arraySize = lzss.length;
				// Decodes the payload that follows the 4-byte length into a buffer sized from that
				// length.
				Lzss.decode( lzss, 4, arraySize - 4, uncompressed );
				return new String( uncompressed );
			}
		}
	}

	public final void SetHeaderUID( int uid )
	{
		putInt( MISC_FIELDS_ROW, FULL_HEADER_UID_COLUMN, uid );
	}
	
	public final int GetHeaderUID()
	{
		return getInt( MISC_FIELDS_ROW, FULL_HEADER_UID_COLUMN );
	}

	/**
	 * Returns how many bytes mData shrank by after the header row is cleared, or 0.
	 */
	public final int ClearHeader()
	{
		int before = mData.length;
		clearRowString( HEADER_ROW );
		int after = mData.length;
		if ( after < before )
			return before - after;
		else
			return 0;
	}
	
	public final void SetSubjectPrefix( int count )
	{
		putInt( MISC_FIELDS_ROW, SUBJECT_PREFIX_COLUMN, count );
	}

	public final int GetSubjectPrefix()
	{
		return getInt( MISC_FIELDS_ROW, SUBJECT_PREFIX_COLUMN );
	}
	
	/**
	 * The array length comes from the names row, so the addresses row is read at the same indices
	 * and entry i pairs name i with address i.
	 */
	public final Recipient[] GetRecipientList( int inNameRow, int inAddressRow )
	{
		Recipient[] r = null;
		
		int num = countColumns( inNameRow );
		r = new Recipient[num];
		for ( int i = 0; i < num; i++ )
		{
			r[i] = new Recipient();
			r[i].SetName( getString( inNameRow, i ) );
			r[i].SetAddress( getString( inAddressRow, i ) );
		}
		return r;
	}
	
	/**
	 * Overwrites columns 0 to r.length-1 and clears nothing; the Set*List callers clear both rows
	 * first, so a shorter list leaves no old entries behind.
	 */
	public final void SetRecipientList( Recipient[] r, int inNameRow, int inAddressRow )
	{
		for ( int i = 0; i < r.length; i++ )
		{
			putString( inNameRow, i, r[i].GetName() );
			putString( inAddressRow, i, r[i].GetAddress() );
		}
	}
	
	public final Recipient[] GetFromList() { return GetRecipientList( FROM_NAMES_ROW, FROM_ADDRESSES_ROW ); }
	
	public final void ClearFromAddresses()
	{
		clearRowString( FROM_NAMES_ROW );
		clearRowString( FROM_ADDRESSES_ROW );
	}
		
	/**
	 * Counts the names row only, as every Num*Addresses method does.
	 */
	public final int NumFromAddresses() 
	{ 
		return countColumns( FROM_NAMES_ROW );
	}
	
	public final void SetFromName( int inIndex, String inString ) 
	{ 
		putString( FROM_NAMES_ROW, inIndex, inString );
	}
	
	public final String GetFromName( int inIndex ) 
	{ 
		return getString( FROM_NAMES_ROW, inIndex );
	}
	
	public final void SetFromAddress( int inIndex, String inString ) 
	{ 
		putString( FROM_ADDRESSES_ROW, inIndex, inString );
	}
	
	public final String GetFromAddress( int inIndex ) 
	{ 
		return getString( FROM_ADDRESSES_ROW, inIndex );
	}
	
	public final int NumReplyToAddresses() 
	{ 
		return countColumns( REPLY_TO_NAMES_ROW );
	}
	
	public final void SetReplyToName( int inIndex, String inString ) 
	{ 
		putString( REPLY_TO_NAMES_ROW, inIndex, inString );
	}
	
	public final String GetReplyToName( int inIndex ) 
	{ 
		return getString( REPLY_TO_NAMES_ROW, inIndex );
	}
	
	public final void SetReplyToAddress( int inIndex, String inString ) 
	{ 
		putString( REPLY_TO_ADDRESSES_ROW, inIndex, inString );
	}
	
	public final String GetReplyToAddress( int inIndex ) 
	{ 
		return getString( REPLY_TO_ADDRESSES_ROW, inIndex );
	}
	
	public final void ClearToAddresses()
	{
		clearRowString( TO_NAMES_ROW );
		clearRowString( TO_ADDRESSES_ROW );
	}

	public final Recipient[] GetToList() { return GetRecipientList( TO_NAMES_ROW, TO_ADDRESSES_ROW ); }

	/**
	 * Clearing before writing keeps old columns past the new list's length from remaining.
	 */
	public final void SetToList( Recipient[] r )
	{
		ClearToAddresses();
		SetRecipientList( r, TO_NAMES_ROW, TO_ADDRESSES_ROW );
	}

	public final int NumToAddresses() 
	{ 
		return countColumns( TO_NAMES_ROW );
	}
	
	public final void SetToName( int inIndex, String inString ) 
	{ 
		putString( TO_NAMES_ROW, inIndex, inString );
	}
	
	public final String GetToName( int inIndex ) 
	{ 
		return getString( TO_NAMES_ROW, inIndex );
	}
	
	public final void SetToAddress( int inIndex, String inString ) 
	{ 
		putString( TO_ADDRESSES_ROW, inIndex, inString );
	}
	
	public final String GetToAddress( int inIndex ) 
	{ 
		return getString( TO_ADDRESSES_ROW, inIndex );
	}
	
	public final void ClearCCAddresses()
	{
		clearRowString( CC_NAMES_ROW );
		clearRowString( CC_ADDRESSES_ROW );
	}
	
	public final Recipient[] GetCCList() { return GetRecipientList( CC_NAMES_ROW, CC_ADDRESSES_ROW ); }

	public final void SetCCList( Recipient[] r )
	{
		ClearCCAddresses();
		SetRecipientList( r, CC_NAMES_ROW, CC_ADDRESSES_ROW );
	}

	public final int NumCCAddresses() 
	{ 
		return countColumns( CC_NAMES_ROW );
	}
	
	public final void SetCCName( int inIndex, String inString ) 
	{ 
		putString( CC_NAMES_ROW, inIndex, inString );
	}
	
	public final String GetCCName( int inIndex ) 
	{ 
		return getString( CC_NAMES_ROW, inIndex );
	}
	
	public final void SetCCAddress( int inIndex, String inString ) 
	{ 
		putString( CC_ADDRESSES_ROW, inIndex, inString );
	}
	
	public final String GetCCAddress( int inIndex ) 
	{ 
		return getString( CC_ADDRESSES_ROW, inIndex );
	}
	
	public final void ClearBCCAddresses()
	{
		clearRowString( BCC_NAMES_ROW );
		clearRowString( BCC_ADDRESSES_ROW );
	}
	
	public final Recipient[] GetBCCList() { return GetRecipientList( BCC_NAMES_ROW, BCC_ADDRESSES_ROW ); }

	public final void SetBCCList( Recipient[] r )
	{
		ClearBCCAddresses();
		SetRecipientList( r, BCC_NAMES_ROW, BCC_ADDRESSES_ROW );
	}

	public final int NumBCCAddresses() 
	{ 
		return countColumns( BCC_NAMES_ROW );
	}
	
	public final void SetBCCName( int inIndex, String inString ) 
	{ 
		putString( BCC_NAMES_ROW, inIndex, inString );
	}
	
	public final String GetBCCName( int inIndex ) 
	{ 
		return getString( BCC_NAMES_ROW, inIndex );
	}
	
	public final void SetBCCAddress( int inIndex, String inString ) 
	{ 
		putString( BCC_ADDRESSES_ROW, inIndex, inString );
	}
	
	public final String GetBCCAddress( int inIndex ) 
	{ 
		return getString( BCC_ADDRESSES_ROW, inIndex );
	}
	
	/**
	 * Attachment count is taken from the names row; the type, size, part ID and UID rows use the
	 * same column index for each attachment.
	 */
	public final int NumAttachments() 
	{ 
		return countColumns( ATTACHMENT_NAMES_ROW );
	}
	
	public final void SetAttachmentName( int inIndex, String inString ) 
	{ 
		putString( ATTACHMENT_NAMES_ROW, inIndex, inString );
	}
	
	public final String GetAttachmentName( int inIndex ) 
	{ 
		return getString( ATTACHMENT_NAMES_ROW, inIndex );
	}
	
	public final void SetAttachmentOriginalType( int inIndex, String inString ) 
	{ 
		putString( ATTACHMENT_ORIGINAL_TYPE_ROW, inIndex, inString );
	}
	
	public final String GetAttachmentOriginalType( int inIndex ) 
	{ 
		return getString( ATTACHMENT_ORIGINAL_TYPE_ROW, inIndex );
	}
	
	public final void SetAttachmentTranscodedType( int inIndex, String inString ) 
	{ 
		putString( ATTACHMENT_TRANSCODED_TYPE_ROW, inIndex, inString );
	}
	
	public final String GetAttachmentTranscodedType( int inIndex ) 
	{ 
		return getString( ATTACHMENT_TRANSCODED_TYPE_ROW, inIndex );
	}
	
	public final void SetAttachmentOriginalSize( int inIndex, int inSize )
	{
		putInt( ATTACHMENT_ORIGINAL_SIZE_ROW, inIndex, inSize );
	}
		
	public final int GetAttachmentOriginalSize( int inIndex )
	{
		return getInt( ATTACHMENT_ORIGINAL_SIZE_ROW, inIndex );
	}
	
	public final void SetAttachmentTranscodedSize( int inIndex, int inSize )
	{
		putInt( ATTACHMENT_TRANSCODED_SIZE_ROW, inIndex, inSize );
	}
	
	public final int GetAttachmentTranscodedSize( int inIndex )
	{
		return getInt( ATTACHMENT_TRANSCODED_SIZE_ROW, inIndex );
	}
	
	public final void SetAttachmentPartID( int inIndex, int inPart )
	{
		putInt( ATTACHMENT_PART_ID_ROW, inIndex, inPart );
	}
	
	public final int GetAttachmentPartID( int inIndex )
	{
		return getInt( ATTACHMENT_PART_ID_ROW, inIndex );
	}

	public final void SetAttachmentUID( int inIndex, int inSize )
	{
		putInt( ATTACHMENT_UID_ROW, inIndex, inSize );
	}
	
	public final int GetAttachmentUID( int inIndex )
	{
		return getInt( ATTACHMENT_UID_ROW, inIndex );
	}
	
	public final int NumURLs() { return countColumns( URLLIST_ROW ); }
	
	public final void SetURL( int inIndex, String inURL ) { putString( URLLIST_ROW, inIndex, inURL ); }
	
	public final String GetURL( int inIndex ) { return getString( URLLIST_ROW, inIndex ); }

	/**
	 * Returns how many bytes mData shrank by after the URL row is cleared, or 0.
	 */
	public final int ClearURLList()
	{
		int before = mData.length;
		clearRowString( URLLIST_ROW );
		int after = mData.length;
		if ( after < before )
			return before - after;
		else
			return 0;
	}
	
	public final void WriteToAddresses( ObjectOutputStream s ) throws IOException
	{
		WriteAddresses( s, TO_NAMES_ROW, TO_ADDRESSES_ROW );
	}
	
	public final void WriteCCAddresses( ObjectOutputStream s ) throws IOException
	{
		WriteAddresses( s, CC_NAMES_ROW, CC_ADDRESSES_ROW );
	}
	
	public final void WriteBCCAddresses( ObjectOutputStream s ) throws IOException
	{
		WriteAddresses( s, BCC_NAMES_ROW, BCC_ADDRESSES_ROW );
	}
	
	/**
	 * Writes a 16-bit count taken from the names row, then a name and an address string for each
	 * index; a reader must consume them in that order.
	 */
	public final void WriteAddresses( ObjectOutputStream s, int inNameRow, int inAddressRow ) 
		throws IOException
	{
		int numItems = countColumns( inNameRow );
		s.writeShort( (short) numItems );
		for ( int i = 0; i < numItems; i++ )
		{
			s.writeString( getString( inNameRow, i ) );
			s.writeString( getString( inAddressRow, i ) );
		}
	}

	/**
	 * Builds an empty NUM_ROWS layout and stores a size of 0 in the misc row.
	 */
	public MailDataRecord() 
	{ 
		super( NUM_ROWS ); 
		SetSize( 0 );
	}
	
	/**
	 * Wraps existing bytes with the same row count and, unlike the no-argument constructor, writes
	 * nothing.
	 */
	public MailDataRecord( byte[] inData ) { super( inData, NUM_ROWS ); }
}
